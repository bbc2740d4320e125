package l2;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Stored SAF settings: off, with no tree URI and no root path, until set.
 */
public final class SafSettings {
    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences("saf_settings", Context.MODE_PRIVATE);
    }

    public static boolean isSafEnabled(Context context) {
        return prefs(context).getBoolean("saf_enabled", false);
    }

    public static String getSafRootPath(Context context) {
        return prefs(context).getString("saf_root_path", "");
    }

    public static String getTreeUri(Context context) {
        return prefs(context).getString("tree_uri", "");
    }
}
