/*
 * Converts dp to pixels, rounding; 10 dp at density 2.75 gives 28.
 */
package app.common

import android.content.Context

object DimensUtils {
    fun dpToPx(dp: Int, context: Context): Int = Math.round(dp * context.resources.displayMetrics.density)
}
