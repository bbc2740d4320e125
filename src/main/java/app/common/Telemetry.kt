package app.common

/**
 * Whether usage data may be sent; MyApp turns it off at start.
 */
object Telemetry {
    var enabled = true
}
