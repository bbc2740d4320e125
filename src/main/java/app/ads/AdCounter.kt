package app.ads

import android.content.Context
import androidx.preference.PreferenceManager

/**
 * Stored count of interstitial chances since the last one shown.
 */
object AdCounter {
    fun getCount(context: Context): Int =
        PreferenceManager.getDefaultSharedPreferences(context).getInt("full_ad_count", 1)

    fun setCount(context: Context, count: Int) {
        PreferenceManager.getDefaultSharedPreferences(context).edit().putInt("full_ad_count", count).apply()
    }
}
