/*
 * Runs the consent flow as soon as it is constructed. It requests a consent information update,
 * loads the form only if one is available, and shows the form only while consent is still
 * required. Dismissing a shown form loads it again, so the form keeps coming back until the status
 * changes. Errors from either step are only logged.
 */
package app.media;

import app.transfer.AppContext;

import consent.ConsentForm;
import consent.ConsentInfo;
import consent.ConsentParams;
import consent.FormError;
import consent.UserMessagingPlatform;

import app.common.AppLogger;

import kotlin.jvm.internal.Intrinsics;

public final class GdprConsentForm {
    private final AppContext activity;
    private ConsentInfo consentInformation;

    public GdprConsentForm(AppContext activity) {
        Intrinsics.checkNotNullParameter(activity, "activity");
        this.activity = activity;
        AppLogger.INSTANCE.log("GdprConsentForm called");
        // Under-age tagging is set to false in the parameters built here.
        ConsentParams params = new ConsentParams.Builder().setTagForUnderAgeOfConsent(false).build();
        ConsentInfo info = UserMessagingPlatform.getConsentInformation(activity);
        Intrinsics.checkNotNullExpressionValue(info, "getConsentInformation(...)");
        this.consentInformation = info;
        // Both callbacks run later, and nothing is loaded or shown until the update succeeds.
        this.consentInformation.requestConsentInfoUpdate(activity, params, () -> onConsentInfoUpdated(), formError -> onConsentInfoError(formError));
    }

    private void onConsentInfoUpdated() {
        if (this.consentInformation.isConsentFormAvailable()) {
            AppLogger.INSTANCE.log("ConsentForm available");
            loadForm();
        }
    }

    private static void onConsentInfoError(FormError formError) {
        AppLogger.INSTANCE.log("ConsentForm Error: " + formError.getMessage());
    }

    private final void loadForm() {
        UserMessagingPlatform.loadConsentForm(this.activity, consentForm -> onFormLoaded(consentForm), formError -> onLoadFormError(formError));
    }

    private void onFormLoaded(final ConsentForm consentForm) {
        // 2 = consent still required from the user
        if (this.consentInformation.getConsentStatus() == 2) {
            consentForm.show(this.activity, formError -> onConsentFormDismissed(formError));
        }
    }

    /**
     * Any dismissal error is ignored. Reloading leads back to onFormLoaded, which shows the form
     * again only if the status still has the required value.
     */
    private void onConsentFormDismissed(FormError formError) {
        loadForm();
    }

    private static void onLoadFormError(FormError formError) {
        AppLogger.INSTANCE.log("loadForm Error: " + formError.getMessage());
    }
}
