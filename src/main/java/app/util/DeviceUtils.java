package app.util;

import android.content.Context;
import android.os.Build;

public final class DeviceUtils {
    /**
     * SAF document trees exist from Android 5.0 (API 21).
     */
    public static boolean isSafSupported(Context context) {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP;
    }
}
