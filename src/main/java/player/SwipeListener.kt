/*
 * Callbacks for brightness and volume swipes in either direction, and for the end of a swipe.
 */
package player

interface SwipeListener {
    fun onBrightnessSwipe(up: Boolean)
    fun onVolumeSwipe(up: Boolean)
    fun onSwipeEnd()
}
