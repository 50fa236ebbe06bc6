/*
 * Loads and holds one interstitial ad, and fills containers that callers pass in with a banner or
 * native ad, all through the Google Mobile Ads SDK. The constructor starts the first interstitial
 * load. The load callback stores the ad or clears it, and getInterstitialAd() hands out whatever
 * is held. The interstitialLoading flag and the held ad together keep at most one interstitial
 * request in flight. Banner and native loads keep no state here: each call builds its own request
 * and shows or hides the given container from the SDK's callback.
 */
package ads;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;

import app.ui.StringIds2;

/** Loads the interstitial, banner and native ads; getInterstitialAd() is null while none is loaded. */
public class AdHelper {
    private final Context context;
    private InterstitialAd interstitialAd;
    private boolean interstitialLoading;

    public AdHelper(Context context) {
        // The application context outlives any Activity, so pending loads keep no Activity
        // reference through this field.
        this.context = context.getApplicationContext();
        loadInterstitialAd();
    }

    public void loadInterstitialAd() {
        // Returns at once while an ad is held or a request is in flight, so repeated calls never
        // start a second load.
        if (interstitialAd != null || interstitialLoading) return;
        interstitialLoading = true;
        InterstitialAd.load(context, context.getString(StringIds2.interstitial_ad_unit_id), new AdRequest.Builder().build(),
                new InterstitialAdLoadCallback() {
                    @Override
                    public void onAdLoaded(InterstitialAd ad) {
                        interstitialLoading = false;
                        interstitialAd = ad;
                    }

                    @Override
                    public void onAdFailedToLoad(LoadAdError loadAdError) {
                        // Clearing the flag after a failure lets the next loadInterstitialAd()
                        // call try again.
                        interstitialLoading = false;
                        interstitialAd = null;
                    }
                });
    }

    public InterstitialAd getInterstitialAd() {
        return interstitialAd;
    }

    public void loadBanner(FrameLayout container) {
        if (container == null) return;
        // The AdView is built on the container's own context, while the unit id is read from the
        // application context.
        AdView adView = new AdView(container.getContext());
        adView.setAdSize(AdSize.BANNER);
        adView.setAdUnitId(context.getString(StringIds2.banner_ad_unit_id));
        adView.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                container.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAdFailedToLoad(LoadAdError loadAdError) {
                // On failure the container is emptied and collapsed, so no blank space stays in
                // the layout.
                container.removeAllViews();
                container.setVisibility(View.GONE);
            }
        });
        // Any earlier view is removed first, so repeated calls leave exactly one banner in the
        // container.
        container.removeAllViews();
        container.addView(adView);
        adView.loadAd(new AdRequest.Builder().build());
    }

    public void loadNative(LinearLayout container, View nativeLayout) {
        if (container == null) return;
        AdLoader adLoader = new AdLoader.Builder(container.getContext(), context.getString(StringIds2.native_ad_unit_id))
                .forNativeAd(nativeAd -> {
                    // Once an ad arrives, whatever the container held is replaced by nativeLayout,
                    // if one was given, and the container is shown.
                    container.removeAllViews();
                    if (nativeLayout != null) container.addView(nativeLayout);
                    container.setVisibility(View.VISIBLE);
                })
                .withAdListener(new AdListener() {
                    @Override
                    public void onAdFailedToLoad(LoadAdError loadAdError) {
                        container.removeAllViews();
                        container.setVisibility(View.GONE);
                    }
                })
                .build();
        adLoader.loadAd(new AdRequest.Builder().build());
    }
}
