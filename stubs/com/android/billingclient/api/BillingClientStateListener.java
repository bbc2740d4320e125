// Stand-in for the Google Play Billing Library (not served here): connects at once, offers no product, finds no purchase (unpaid).
package com.android.billingclient.api;

public interface BillingClientStateListener {
    void onBillingSetupFinished(BillingResult billingResult);

    void onBillingServiceDisconnected();
}
