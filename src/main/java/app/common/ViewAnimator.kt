/*
 * Fade helpers for any View. The file name annotation lets Java call them as static methods of
 * ViewAnimator, with the view passed first.
 */
@file:JvmName("ViewAnimator")

package app.common

import android.view.View

fun View.fadeIn(durationMillis: Long) {
    // Cancelling first also drops a running fade-out's end action, so the view is not set GONE
    // after being shown.
    animate().cancel()
    alpha = 0f
    visibility = View.VISIBLE
    animate().alpha(1f).setDuration(durationMillis).setListener(null)
}

fun View.fadeOut(durationMillis: Long) {
    animate().cancel()
    animate().alpha(0f).setDuration(durationMillis).withEndAction { visibility = View.GONE }
}

fun animateVisibility(view: View, visible: Boolean, durationMillis: Long) {
    if (visible) view.fadeIn(durationMillis) else view.fadeOut(durationMillis)
}
