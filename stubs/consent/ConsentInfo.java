// Stand-in for the User Messaging Platform consent SDK (not served here): consent is never required, no form, no network.
package consent;

import android.app.Activity;

/** The update request succeeds at once; consent is "not required" and no form is available. */
public class ConsentInfo {
    /** Consent status "not required" (2 would mean "required"). */
    private static final int NOT_REQUIRED = 1;

    ConsentInfo() {
    }

    public void requestConsentInfoUpdate(Activity activity, ConsentParams params,
            OnConsentInfoUpdateSuccessListener onSuccess,
            OnConsentInfoUpdateFailureListener onFailure) {
        onSuccess.onConsentInfoUpdateSuccess();
    }

    public boolean isConsentFormAvailable() {
        return false;
    }

    public int getConsentStatus() {
        return NOT_REQUIRED;
    }

    public interface OnConsentInfoUpdateSuccessListener {
        void onConsentInfoUpdateSuccess();
    }

    public interface OnConsentInfoUpdateFailureListener {
        void onConsentInfoUpdateFailure(FormError formError);
    }
}
