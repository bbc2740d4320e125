package app.common;

import android.content.Context;

/**
 * Start-up switch of the consent request that the main screen's GdprConsentForm makes.
 */
public final class ConsentHelper {
    private static boolean enabled;

    public static void init(Context context, boolean enabled) {
        ConsentHelper.enabled = enabled;
        AppLogger.INSTANCE.log("consent request enabled: " + enabled);
    }
}
