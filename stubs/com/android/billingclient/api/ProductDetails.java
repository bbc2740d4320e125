// Stand-in for the Google Play Billing Library (not served here): connects at once, offers no product, finds no purchase (unpaid).
package com.android.billingclient.api;

/** Never produced by this stand-in: it offers no product. */
public abstract class ProductDetails {
    public abstract OneTimePurchaseOfferDetails getOneTimePurchaseOfferDetails();

    public abstract static class OneTimePurchaseOfferDetails {
        public abstract String getFormattedPrice();
    }
}
