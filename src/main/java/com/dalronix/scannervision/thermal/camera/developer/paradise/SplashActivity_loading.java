/*
 * Holds a loading screen while an interstitial ad loads, then moves on to IntroActivity. onCreate
 * starts a background thread that raises the bar by 2 every 200 ms, and it requests the ad at the
 * same time. If the ad arrives first, handleAdLoaded stores it, sets adLoaded and calls runLoading
 * again to show it; dismissing the ad, or a failure to show it, opens the intro. If the bar
 * reaches 100 with no ad, the thread opens the intro itself.
 */
package com.dalronix.scannervision.thermal.camera.developer.paradise;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.material.progressindicator.LinearProgressIndicator;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;

import app.ui.LayoutIds2;
import app.ui.StringIds2;
import app.ui.ViewIds;

/**
 * Fills a progress bar while loadAd runs; the loaded-ad callback calls runLoading again once
 * adLoaded has been set.
 */
@SuppressLint("CustomSplashScreen")
public class SplashActivity_loading extends AppCompatActivity {

    private LinearProgressIndicator progressBar;
    /**
     * Written by the background thread and by runLoading on the main thread; it serves as both the
     * loop counter and the bar value.
     */
    private int progress = 0;
   /**
    * Static and public, so the loaded ad is held at class level rather than per activity instance.
    */
   public static InterstitialAd interstitialAd;

    private boolean adLoaded = false;
    private Handler handler;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LayoutIds2.activity_splash_loading);
        progressBar = findViewById(ViewIds.progress_indicator);
        handler = new Handler(Looper.getMainLooper());
        startLoading();
        loadAd();
    }

    private void startLoading() {
        progressBar.setVisibility(View.VISIBLE);
        progress = 0;
        runLoading();

    }

    /**
     * With adLoaded set, the bar jumps to 100 and interstitialAd.show(this) is called; otherwise a
     * background thread advances the bar.
     */
    private void runLoading() {
        if (adLoaded) {
            // A loop thread still running sees progress at 100 with adLoaded set, so its check
            // skips openIntro; it steps past 100 and ends.
            progressBar.setProgress(100);
            progress = 100;
            interstitialAd.show(this);

        } else {
                // Progress runs 0, 2, … 100, which is fifty steps of 200 ms, so with no ad the
                // intro opens about 10 seconds after onCreate.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        while (progress <= 100) {
                            if (progress == 100 && !adLoaded) {
                                // Posted to the main-looper handler because it starts an activity
                                // and finishes this one; the check fires only on the iteration
                                // where progress equals 100.
                                handler.post(() -> openIntro());

                            }
                            progress += 2;

                            // The bar may only change on the main thread; the posted Runnable
                            // reads progress when it runs, so it can show a later value than the
                            // one just set.
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    progressBar.setProgress(progress);
                                }
                            });
                            try {
                                Thread.sleep(200);
                            } catch (InterruptedException e) {
                                // An interrupt is only logged; the loop carries on with the next
                                // step.
                                e.printStackTrace();
                            }
                        }
                    }
                }).start();
        }

    }

    /**
     * Reached from the timer thread's post and from the ad's dismiss and show-failure callbacks;
     * finish removes this screen so back does not return to it.
     */
    public void openIntro() {
        Intent i = new Intent(this, IntroActivity.class);
        startActivity(i);
        finish();
    }

    public void loadAd() {
        InterstitialAdLoadCallback adLoadCallback =
                new InterstitialAdLoadCallback() {
                    @Override
                    public void onAdFailedToLoad(LoadAdError loadAdError) {
                        // Because adLoaded stays false, the timer thread's check at 100 opens the
                        // intro, so a failed load costs only the wait.
                        adLoaded = false;

                    }

                    @Override
                    public void onAdLoaded(InterstitialAd ad) {
                        // Once the timer has opened the intro, a late ad is not shown.
                        if (!isFinishing()) handleAdLoaded(ad);
                    }

                    // interstitialAd is assigned before adLoaded is set, because runLoading calls
                    // interstitialAd.show(this) as soon as it sees the flag.
                    public void handleAdLoaded(InterstitialAd ad) {
                        interstitialAd = ad;
                        adLoaded = true;
                        // The callback is attached before runLoading shows the ad, so the dismiss
                        // and show-failure events reach openIntro.
                        interstitialAd.setFullScreenContentCallback(new FullScreenContentCallback() {
                            @Override
                            public void onAdClicked() {
                                super.onAdClicked();
                            }

                            @Override
                            public void onAdDismissedFullScreenContent() {
                                super.onAdDismissedFullScreenContent();
                                // Of these overrides, only this one and the failure to show leave
                                // for IntroActivity; the others just call super.
                                openIntro();

                                Log.d("dissmised", "onAdDismissedFullScreenContent: ");
                            }

                            @Override
                            public void onAdFailedToShowFullScreenContent(AdError adError) {
                                super.onAdFailedToShowFullScreenContent(adError);
                                openIntro();
                            }

                            @Override
                            public void onAdImpression() {
                                super.onAdImpression();
                            }

                            @Override
                            public void onAdShowedFullScreenContent() {
                                super.onAdShowedFullScreenContent();
                            }
                        });
                        runLoading();

                    }

                };

        AdRequest adRequest = new AdRequest.Builder().build();
        // The ad unit id comes from a string resource, and the result arrives through
        // adLoadCallback above.
        InterstitialAd.load(this, getString(StringIds2.interstitial_ad_unit_id), adRequest, adLoadCallback);
    }


}
