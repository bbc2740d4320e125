package app.ads

import android.content.Context
import androidx.preference.PreferenceManager

/**
 * Stored flags of the main screen: the asked flag flipped after each finished move, the rated flag
 * and the start counter of the rate prompt.
 */
object AllFilesAccess {
    private fun prefs(context: Context) = PreferenceManager.getDefaultSharedPreferences(context)

    fun isAsked(context: Context): Boolean = prefs(context).getBoolean("asked", false)

    fun setAsked(context: Context, asked: Boolean) {
        prefs(context).edit().putBoolean("asked", asked).apply()
    }

    fun isPromptSkipped(context: Context): Boolean = prefs(context).getBoolean("rated", false)

    fun setSkipPrompt(context: Context, skip: Boolean) {
        prefs(context).edit().putBoolean("rated", skip).apply()
    }

    fun promptCount(context: Context): Int = prefs(context).getInt("prompt_count", 1)

    fun setPromptCount(context: Context, count: Int) {
        prefs(context).edit().putInt("prompt_count", count).apply()
    }
}
