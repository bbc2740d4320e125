// Stand-in for the Google Play Billing Library (not served here): connects at once, offers no product, finds no purchase (unpaid).
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;

import java.util.ArrayList;

/**
 * Setup finishes at once with OK; product queries answer OK with an empty list, purchase queries
 * answer OK with an empty list. Never reaches a store.
 */
public class BillingClient {
    private boolean ready;

    private BillingClient() {
    }

    public static Builder newBuilder(Context context) {
        return new Builder();
    }

    public void startConnection(BillingClientStateListener stateListener) {
        ready = true;
        stateListener.onBillingSetupFinished(new BillingResult(BillingResponseCode.OK));
    }

    public boolean isReady() {
        return ready;
    }

    public ProductDetailsResult queryProductDetails(QueryProductDetailsParams params) {
        return new ProductDetailsResult(new BillingResult(BillingResponseCode.OK), new ArrayList<>());
    }

    public PurchasesResult queryPurchasesAsync(QueryPurchasesParams params) {
        return new PurchasesResult(new BillingResult(BillingResponseCode.OK), new ArrayList<>());
    }

    public BillingResult acknowledgePurchase(AcknowledgePurchaseParams params) {
        return new BillingResult(BillingResponseCode.OK);
    }

    /** No product is ever offered, so there is nothing to sell. */
    public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
        return new BillingResult(BillingResponseCode.ITEM_UNAVAILABLE);
    }

    public static class Builder {
        private Builder() {
        }

        public Builder setListener(PurchasesUpdatedListener listener) {
            return this;
        }

        public Builder enablePendingPurchases(PendingPurchasesParams params) {
            return this;
        }

        public BillingClient build() {
            return new BillingClient();
        }
    }

    public static final class BillingResponseCode {
        public static final int OK = 0;
        public static final int USER_CANCELED = 1;
        public static final int ITEM_UNAVAILABLE = 4;

        private BillingResponseCode() {
        }
    }

    public static final class ProductType {
        public static final String INAPP = "inapp";

        private ProductType() {
        }
    }
}
