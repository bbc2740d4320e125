/*
 * Reads and writes a few app settings in the default shared preferences, where each getter falls
 * back to its own default when its key has never been written.
 */
package app.ads;

import android.content.Context;
import android.content.SharedPreferences;

import androidx.preference.PreferenceManager;

/**
 * Stored app settings. The theme is the string the settings screen's "app_theme_val" list writes.
 */
public final class AppPrefs {
    private static SharedPreferences prefs(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context);
    }

    /**
     * Returns "2" until the settings screen stores a theme choice.
     */
    public static String getThemeMode(Context context) {
        return prefs(context).getString("app_theme_val", "2");
    }

    /**
     * Reads true until setFirstLaunch stores a different value.
     */
    public static boolean isFirstLaunch(Context context) {
        return prefs(context).getBoolean("first_launch", true);
    }

    public static void setFirstLaunch(Context context, boolean firstLaunch) {
        prefs(context).edit().putBoolean("first_launch", firstLaunch).apply();
    }
}
