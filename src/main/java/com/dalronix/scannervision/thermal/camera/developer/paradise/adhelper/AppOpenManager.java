/*
 * Shows an app-open ad each time the whole process returns to the foreground, and keeps one ad
 * preloaded for the next time. The constructor registers two observers. The activity callbacks
 * track which activity is on top. The process-lifecycle ON_START event calls showAdIfAvailable. If
 * no ad is held or one is already on screen, it only starts a load. Otherwise it shows the held
 * ad. The full-screen callbacks then clear the held ad and load a replacement, so at most one ad
 * is held at a time.
 */
package com.dalronix.scannervision.thermal.camera.developer.paradise.adhelper;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.OnLifecycleEvent;
import androidx.lifecycle.ProcessLifecycleOwner;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.appopen.AppOpenAd;

import com.dalronix.scannervision.thermal.camera.developer.paradise.R;

import logging.Logger;

public class AppOpenManager implements Application.ActivityLifecycleCallbacks, LifecycleObserver {
    private AppOpenAd appOpenAd = null;
    /**
     * Static, so it is shared by every instance. It turns true only once the ad is actually on
     * screen and returns to false on dismissal. While it is true, showAdIfAvailable refuses to
     * show.
     */
    private static boolean isShowingAd = false;
    private final Pasa_N_Ac application;
    /**
     * Holds the last activity started or resumed. It becomes null when any activity is destroyed,
     * even one that is not the current one. This is the activity passed to show().
     */
    private Activity currentActivity;

    public AppOpenManager(Pasa_N_Ac application) {
        this.application = application;
        // Registering here means that constructing the object is all a caller needs to do to
        // enable the feature.
        this.application.registerActivityLifecycleCallbacks(this);
        // ON_START on the process owner fires when the app as a whole comes to the foreground, not
        // for each activity switch.
        ProcessLifecycleOwner.get().getLifecycle().addObserver(this);
    }

    private AdRequest createAdRequest() {
        return new AdRequest.Builder().build();
    }


    public void loadAd() {
        // Returns early while an ad is held, so repeated foreground events do not replace an ad
        // that has already loaded.
        if (isAdAvailable()) return;

        AppOpenAd.AppOpenAdLoadCallback loadCallback = new AppOpenAd.AppOpenAdLoadCallback() {
            @Override
            public void onAdLoaded(AppOpenAd ad) {
                appOpenAd = ad;
            }

            @Override
            public void onAdFailedToLoad(LoadAdError loadAdError) {
                // A failed load leaves appOpenAd null, so the next foreground event calls loadAd
                // again.
                Log.d("OpenAds", "onAdFailedToLoad: " + loadAdError.toString());
            }
        };
        AdRequest request = createAdRequest();
        AppOpenAd.load(application, application.getString(R.string.app_open_ad_unit_id), request, loadCallback);
    }

    public boolean isAdAvailable() {
        return appOpenAd != null;
    }

    public void showAdIfAvailable() {
        // When there is nothing to show, it starts a load so that the next foreground event finds
        // an ad ready.
        if (isShowingAd || !isAdAvailable()) {
            Logger.tag("AppOpenManager").log("Can not show ad.");
            loadAd();
            return;
        }

        Logger.tag("AppOpenManager").log("Will show ad.");

        FullScreenContentCallback fullScreenContentCallback = new FullScreenContentCallback() {
            @Override
            public void onAdDismissedFullScreenContent() {
                // The shown ad object is discarded so that isAdAvailable turns false and the
                // following loadAd actually fetches a new one.
                appOpenAd = null;
                isShowingAd = false;
                loadAd();
            }

            @Override
            public void onAdFailedToShowFullScreenContent(AdError adError) {
                // The ad is dropped and reloaded, but isShowingAd is not changed on this path.
                appOpenAd = null;
                loadAd();
            }

            @Override
            public void onAdShowedFullScreenContent() {
                isShowingAd = true;
            }
        };

        appOpenAd.setFullScreenContentCallback(fullScreenContentCallback);
        // The ad is shown on whichever activity was last recorded by the lifecycle callbacks
        // below.
        appOpenAd.show(currentActivity);
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_START)
    public void onStart() {
        showAdIfAvailable();
        Logger.tag("AppOpenManager").log("onStart");
    }

    @Override
    public void onActivityCreated(@NonNull Activity activity, @Nullable Bundle savedInstanceState) {
    }

    @Override
    public void onActivityPreCreated(@NonNull Activity activity, @Nullable Bundle savedInstanceState) {
    }

    @Override
    public void onActivityStarted(@NonNull Activity activity) {
        currentActivity = activity;
    }

    @Override
    public void onActivityResumed(@NonNull Activity activity) {
        currentActivity = activity;
    }

    @Override
    public void onActivityStopped(@NonNull Activity activity) {
    }

    @Override
    public void onActivityPaused(@NonNull Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(@NonNull Activity activity, @NonNull Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(@NonNull Activity activity) {
        currentActivity = null;
    }
}
