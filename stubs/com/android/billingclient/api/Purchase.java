// Stand-in for the Google Play Billing Library (not served here): connects at once, offers no product, finds no purchase (unpaid).
package com.android.billingclient.api;

import java.util.List;

/** Never produced by this stand-in: it finds no purchase. */
public abstract class Purchase {
    public abstract int getPurchaseState();

    public abstract List<String> getProducts();

    public abstract boolean isAcknowledged();

    public abstract String getPurchaseToken();

    public static final class PurchaseState {
        public static final int PURCHASED = 1;

        private PurchaseState() {
        }
    }
}
