// Stand-in for Google Mobile Ads (play-services-ads, not served here): only the members the app calls.
// No native ad is ever handed out here (every load fails with no fill).
package com.google.android.gms.ads.nativead;

public abstract class NativeAd {
    public interface OnNativeAdLoadedListener {
        void onNativeAdLoaded(NativeAd nativeAd);
    }
}
