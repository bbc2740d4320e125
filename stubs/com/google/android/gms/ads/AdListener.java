// Stand-in for the Google Mobile Ads SDK (not served here): blank ads that load at once, no network.
package com.google.android.gms.ads;

public abstract class AdListener {
    public void onAdLoaded() {
    }

    public void onAdFailedToLoad(LoadAdError error) {
    }
}
