// Stand-in for the Google Play Billing Library (not served here): connects at once, offers no product, finds no purchase (unpaid).
package com.android.billingclient.api;

import java.util.List;

public interface PurchasesUpdatedListener {
    void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases);
}
