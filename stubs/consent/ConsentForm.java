// Stand-in for the User Messaging Platform consent SDK (not served here): consent is never required, no form, no network.
package consent;

import android.app.Activity;

/** Never loaded by this stand-in; show() dismisses at once if ever called. */
public class ConsentForm {
    ConsentForm() {
    }

    public void show(Activity activity, OnConsentFormDismissedListener onDismissed) {
        onDismissed.onConsentFormDismissed(null);
    }

    public interface OnConsentFormDismissedListener {
        void onConsentFormDismissed(FormError formError);
    }
}
