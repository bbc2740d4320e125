// Stand-in for the Google Mobile Ads SDK (not served here): blank ads that load at once, no network.
package com.google.android.gms.ads.nativead;

import android.graphics.drawable.Drawable;

/** A blank native ad: every field is null. */
public class NativeAd {
    public NativeAd() {
    }

    public String getHeadline() {
        return null;
    }

    public String getBody() {
        return null;
    }

    public String getCallToAction() {
        return null;
    }

    public Image getIcon() {
        return null;
    }

    public abstract static class Image {
        public abstract Drawable getDrawable();
    }

    public interface OnNativeAdLoadedListener {
        void onNativeAdLoaded(NativeAd nativeAd);
    }
}
