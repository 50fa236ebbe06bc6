/*
 * Acts as the application object and the single static entry point for ads, billing and the cached
 * product price. At creation it stores the instance, starts MobileAds on a worker thread, builds
 * the billing connector, reads the stored premium flag and, only for non-premium users, creates
 * the app-open manager. Screens call the static navigate methods, which either start the intent
 * directly or show a loading dialog for one second before starting it and showing an interstitial.
 * The billing product callback looks up the price by reflection and pushes it to one registered
 * PriceListener on the main thread.
 */
package com.dalronix.scannervision.thermal.camera.developer.paradise.adhelper;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.ProcessLifecycleOwner;

import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;

import games.moisoni.google_iab.BillingConnector;

import java.util.ArrayList;
import java.util.List;

import ads.AdHelper;
import ads.AdLoadingDialog;

import base.BaseApplication;

import billing.BillingListener;

import billingmodels.BillingProduct;
import billingmodels.Purchase;
import billingmodels.QueryListener;

import billingtypes.BillingResult;

public class Pasa_N_Ac extends BaseApplication implements Application.ActivityLifecycleCallbacks {

    private static AppOpenManager appOpenManager;
    public static AdHelper adHelper;
    /**
     * Counts plain navigations made by navigateWithAd. Starting from 0, the first two calls only
     * navigate and raise it to 2. The third call enters the ad branch, and it is reset to 0 only
     * when an interstitial is actually shown.
     */
    private static int interstitialCounter = 0;
    private static BillingConnector billingConnector;
    public static String productId = "com.dalronix.scannervision.thermal.camera.developer.paradise";
    /**
     * Read only from SharedPreferences in loadPremiumState. Within a running process, nothing else
     * shown here changes it.
     */
    private static boolean isPremium = false;
    private static Pasa_N_Ac instance;
    /**
     * Set true on any activity resume and false on any pause, so it reflects whether some activity
     * is currently resumed.
     */
    private static boolean isActivityResumed = false;
    
    // Price storage and listener
    private static String price;
    private static PriceListener priceListener = null;
    /**
     * Bound to the main looper, so everything posted through it (the billing connect and the price
     * callbacks) runs on the UI thread whatever thread posts it.
     */
    private static final Handler mainHandler = new Handler(Looper.getMainLooper());
    
    // Pending ad system fields
    private static AdLoadingDialog activeDialog = null;
    private static android.os.Handler delayHandler = null;
    private static Runnable dismissRunnable = null;

    public interface PriceListener {
        void onPriceChanged(@NonNull String price);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Set first because loadPremiumState, initAppOpenManager and the AdHelper constructor all
        // reach the application through this static field.
        instance = this;
        registerActivityLifecycleCallbacks(this);
        
        // Initialize MobileAds on a background thread
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    MobileAds.initialize(Pasa_N_Ac.getInstance(), new OnInitializationCompleteListener() {
                        @Override
                        public void onInitializationComplete(@NonNull InitializationStatus initializationStatus) {
                            // Initialize adHelper on main thread after MobileAds initialization
                            new Handler(Looper.getMainLooper()).post(new Runnable() {
                                @Override
                                public void run() {
                                    // Both paths post to the main thread, so this null check
                                    // cannot race with the immediate creation at the end of
                                    // onCreate. Because that creation runs first, this normally
                                    // finds adHelper already set and does nothing.
                                    if (adHelper == null) {
                                        adHelper = new AdHelper(Pasa_N_Ac.getInstance());
                                    }
                                }
                            });
                        }
                    });
                } catch (Exception e) {
                    // Even if initialization throws, an AdHelper is still posted, so the ad
                    // methods below keep a non-null helper.
                    Log.e("Pasa_N_Ac", "Error initializing MobileAds: " + e.getMessage());
                    // Initialize adHelper anyway
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            if (adHelper == null) {
                                adHelper = new AdHelper(Pasa_N_Ac.getInstance());
                            }
                        }
                    });
                }
            }
        }).start();
        
        // Billing errors are logged and swallowed so that they cannot stop the ad setup that
        // follows.
        try {
            initBilling();
        } catch (Exception e) {
            Log.e("Pasa_N_Ac", "Error initializing billing: " + e.getMessage());
        }
        
        // Must run before initAppOpenManager, which decides from isPremium whether to create the
        // manager at all.
        loadPremiumState();
        initAppOpenManager();
        
        // Initialize adHelper immediately
        if (adHelper == null) {
            adHelper = new AdHelper(instance);
        }
    }

    public void initBilling() {
        try {
            // Exactly one product, productId, is requested, and the callback below only prices the
            // product that matches it.
            List<String> skuList = new ArrayList<>();
            skuList.add(Pasa_N_Ac.productId);

            // The connector is tied to the process lifecycle rather than to any activity, so it
            // lives as long as the app is in the foreground process.
            billingConnector = new BillingConnector(this, "YOUR_BASE64_LICENSE_KEY", ProcessLifecycleOwner.get().getLifecycle())
                    .u0(skuList)
                    .V()
                    .W()
                    .b0();
            // Of these callbacks, only product-list delivery, query errors and onProductDetails do
            // any work; the rest are empty.
            billingConnector.t0(new BillingListener() {
                        @Override
                        public void onPurchasesUpdated(@NonNull BillingResult billingResult, List<Purchase> list) {
                        }

                        @Override
                        public void onProductPurchased(@NonNull Purchase purchase) {
                        }

                        @Override
                        public void onPurchaseAcknowledged(@NonNull Purchase purchase) {
                        }

                        @Override
                        public void onSkuDetailsFetched(@NonNull List<BillingProduct> list) {
                            Log.d("inapp", "onProductsFetched: Received " + list.size() + " products");
                            
                            // The product type's accessors are not called directly. Each candidate
                            // getter is looked up by name, and the first one that returns non-null
                            // supplies the ID.
                            for (BillingProduct product : list) {
                                // Find matching product by checking product ID
                                String productIdFromProduct = null;
                                // Order matters. If "getProductId" exists and returns a value, the
                                // later names are never tried. A missing method is skipped
                                // silently, while any other failure is logged before the next name
                                // is tried.
                                String[] methodNames = {"getProductId", "getSku", "getId", "getProductSku", "getProduct"};
                                
                                for (String methodName : methodNames) {
                                    try {
                                        Object productIdObj = product.getClass().getMethod(methodName).invoke(product);
                                        if (productIdObj != null) {
                                            productIdFromProduct = productIdObj.toString();
                                            Log.d("inapp", "onProductsFetched: Found product ID using " + methodName + ": " + productIdFromProduct);
                                            break;
                                        }
                                    } catch (NoSuchMethodException e) {
                                        // Continue to next method name
                                    } catch (Exception e) {
                                        Log.w("inapp", "onProductsFetched: Error calling " + methodName + ": " + e.getMessage());
                                    }
                                }
                                
                                // Products without a readable ID, or with a different ID, are
                                // skipped. Only the first match is priced, and then the loop ends.
                                if (productIdFromProduct != null && productIdFromProduct.equals(Pasa_N_Ac.productId)) {
                                    Log.d("inapp", "onProductsFetched: Found matching product: " + productIdFromProduct);
                                    
                                    // Try to get price from ProductDetails first
                                    boolean priceFound = false;
                                    try {
                                        // First of five price sources, each tried only if all
                                        // earlier ones failed. The order is: the nested
                                        // ProductDetails one-time offer, the product's own
                                        // formatted-price getter, price micros, generic price
                                        // getters, and finally nested SkuDetails.
                                        Object productDetails = product.getClass().getMethod("getProductDetails").invoke(product);
                                        
                                        if (productDetails != null) {
                                            // Try getOneTimePurchaseOfferDetails
                                            Object oneTimeOffer = productDetails.getClass().getMethod("getOneTimePurchaseOfferDetails").invoke(productDetails);
                                            if (oneTimeOffer != null) {
                                                Object formattedPriceObj = oneTimeOffer.getClass().getMethod("getFormattedPrice").invoke(oneTimeOffer);
                                                if (formattedPriceObj != null) {
                                                    String formatted = formattedPriceObj.toString();
                                                    // The literal string "null" is rejected along with
                                                    // empty text, because toString() of a null-valued
                                                    // wrapper could otherwise be stored as the price.
                                                    if (formatted != null && !formatted.isEmpty() && !formatted.equals("null")) {
                                                        Pasa_N_Ac.setPrice(formatted);
                                                        Log.d("inapp", "onProductsFetched: Price from ProductDetails: " + Pasa_N_Ac.getPrice());
                                                        priceFound = true;
                                                    }
                                                }
                                            }
                                        }
                                    } catch (NoSuchMethodException e) {
                                        Log.d("inapp", "onProductsFetched: ProductDetails path not available");
                                    } catch (Exception e) {
                                        Log.w("inapp", "onProductsFetched: ProductDetails price error: " + e.getMessage());
                                    }
                                    
                                    // Try getOneTimePurchaseOfferFormattedPrice
                                    if (!priceFound) {
                                        try {
                                            Object formattedPriceObj = product.getClass().getMethod("getOneTimePurchaseOfferFormattedPrice").invoke(product);
                                            Log.d("inapp", "onProductsFetched: getOneTimePurchaseOfferFormattedPrice returned: " + (formattedPriceObj != null ? formattedPriceObj.toString() : "null"));
                                            if (formattedPriceObj != null) {
                                                String price = formattedPriceObj.toString();
                                                if (price != null && !price.isEmpty() && !price.equals("null")) {
                                                    Pasa_N_Ac.setPrice(price);
                                                    priceFound = true;
                                                    Log.d("inapp", "onProductsFetched: Found formatted price: " + Pasa_N_Ac.getPrice());
                                                }
                                            }
                                        } catch (NoSuchMethodException e) {
                                            Log.d("inapp", "onProductsFetched: getOneTimePurchaseOfferFormattedPrice does not exist");
                                        } catch (Exception e) {
                                            Log.w("inapp", "onProductsFetched: Error getting formatted price: " + e.getMessage());
                                        }
                                    }
                                    
                                    // If formatted price not found, try getting price micros
                                    if (!priceFound) {
                                        try {
                                            // If micros are used, the stored price is built here
                                            // instead of being taken from the store's formatted
                                            // string.
                                            Object priceMicrosObj = product.getClass().getMethod("getOneTimePurchaseOfferPriceAmountMicros").invoke(product);
                                            Log.d("inapp", "onProductsFetched: getOneTimePurchaseOfferPriceAmountMicros returned: " + (priceMicrosObj != null ? priceMicrosObj.toString() : "null"));
                                            if (priceMicrosObj != null) {
                                                // Convert micros to readable format (micros are 1/1,000,000th of currency unit)
                                                try {
                                                    long micros = Long.parseLong(priceMicrosObj.toString());
                                                    // For example, 1990000 micros divided by 1,000,000
                                                    // gives 1.99, and with the default currency code
                                                    // this becomes "USD 1.99".
                                                    double priceValue = micros / 1_000_000.0;

                                                    // Try to get currency code
                                                    String currencyCode = "USD"; // Default fallback
                                                    try {
                                                        // If this getter is missing or throws, the exception
                                                        // is swallowed and "USD" stays as the currency.
                                                        Object currencyCodeObj = product.getClass().getMethod("getOneTimePurchaseOfferPriceCurrencyCode").invoke(product);
                                                        if (currencyCodeObj != null) {
                                                            currencyCode = currencyCodeObj.toString();
                                                        }
                                                    } catch (Exception e) {
                                                        // Use default currency code
                                                    }

                                                    // Without an explicit Locale, %.2f uses the device's
                                                    // default format locale, so the decimal separator
                                                    // can be a comma, as in "USD 1,99".
                                                    String priceString = String.format("%s %.2f", currencyCode, priceValue);
                                                    Pasa_N_Ac.setPrice(priceString);
                                                    priceFound = true;
                                                    Log.d("inapp", "onProductsFetched: Converted micros to price: " + Pasa_N_Ac.getPrice());
                                                } catch (NumberFormatException e) {
                                                    Log.w("inapp", "onProductsFetched: Could not parse micros: " + priceMicrosObj.toString());
                                                }
                                            }
                                        } catch (NoSuchMethodException e) {
                                            Log.d("inapp", "onProductsFetched: getOneTimePurchaseOfferPriceAmountMicros does not exist");
                                        } catch (Exception e) {
                                            Log.w("inapp", "onProductsFetched: Error getting price micros: " + e.getMessage());
                                        }
                                    }
                                    
                                    // If still not found, try other common methods
                                    if (!priceFound) {
                                        // Generic names are tried in order and the first usable
                                        // text wins. Any exception, including a missing method,
                                        // just moves on to the next name.
                                        String[] priceMethods = {"getFormattedPrice", "getPrice", "getPriceString"};
                                        for (String methodName : priceMethods) {
                                            try {
                                                Object priceObj = product.getClass().getMethod(methodName).invoke(product);
                                                if (priceObj != null) {
                                                    String priceStr = priceObj.toString();
                                                    if (priceStr != null && !priceStr.isEmpty() && !priceStr.equals("null")) {
                                                        Pasa_N_Ac.setPrice(priceStr);
                                                        priceFound = true;
                                                        Log.d("inapp", "onProductsFetched: Found price using fallback method " + methodName + ": " + Pasa_N_Ac.getPrice());
                                                        break;
                                                    }
                                                }
                                            } catch (Exception e) {
                                                // Continue to next method
                                            }
                                        }
                                    }
                                    
                                    // Last resort: try to get SkuDetails and extract price from there
                                    if (!priceFound) {
                                        try {
                                            Object skuDetails = product.getClass().getMethod("getSkuDetails").invoke(product);
                                            if (skuDetails != null) {
                                                String[] skuDetailsMethods = {"getFormattedPrice", "getPrice", "getPriceString"};
                                                for (String methodName : skuDetailsMethods) {
                                                    try {
                                                        Object skuPriceObj = skuDetails.getClass().getMethod(methodName).invoke(skuDetails);
                                                        if (skuPriceObj != null) {
                                                            // Unlike the earlier sources, any non-null result is
                                                            // accepted here, with no check for empty or "null"
                                                            // text.
                                                            Pasa_N_Ac.setPrice(skuPriceObj.toString());
                                                            priceFound = true;
                                                            Log.d("inapp", "onProductsFetched: Found price from SkuDetails using " + methodName + ": " + Pasa_N_Ac.getPrice());
                                                            break;
                                                        }
                                                    } catch (Exception e) {
                                                        // Continue to next method
                                                    }
                                                }
                                            }
                                        } catch (Exception e) {
                                            Log.w("inapp", "onProductsFetched: Could not get SkuDetails: " + e.getMessage());
                                        }
                                    }
                                    
                                    // Listeners are notified only when a price was stored in this
                                    // pass. A product with no readable price leaves any previous
                                    // price in place and sends nothing.
                                    if (!priceFound) {
                                        Log.w("inapp", "onProductsFetched: Could not find price for product: " + productIdFromProduct);
                                    } else {
                                        // Notify listeners when price is found
                                        notifyPriceUpdated();
                                    }
                                    
                                    break; // Found our product, no need to continue
                                }
                            }
                        }

                        @Override
                        public void querySkuDetails(@NonNull String s, @Nullable QueryListener queryListener) {
                            // Logs the product ID and the listener's text so that a failing query
                            // can be matched against the configured productId.
                            Log.e("inapp", "onProductQueryError: productId=" + s + " response=" + (queryListener != null ? queryListener.toString() : "null") + ". Check product ID in Play Console matches: " + Pasa_N_Ac.productId);
                        }

                        @Override
                        public void onProductDetails(@NonNull List<Purchase> list) {
                            // Any call to this callback writes true under "value". Because
                            // isPremium is read only in loadPremiumState, the change takes effect
                            // at the next onCreate, not in the current session.
                            SharedPreferences.Editor editor = Pasa_N_Ac.getInstance().getSharedPreferences("HayYaNahe", MODE_PRIVATE).edit();
                            editor.putBoolean("value", true);
                            editor.apply();
                        }

                        @Override
                        public void connect(@NonNull BillingConnector billingConnector, @NonNull QueryListener queryListener) {
                        }
                    });
            
            // Connect on the main thread
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    try {
                        if (billingConnector != null) {
                            billingConnector.connect();
                            Log.d("inapp", "BillingConnector.connect() called on main thread");
                        }
                    } catch (Exception e) {
                        Log.e("Pasa_N_Ac", "Error connecting billing: " + e.getMessage());
                    }
                }
            });
        } catch (Exception e) {
            Log.e("Pasa_N_Ac", "Error in premiuim: " + e.getMessage());
        }
    }

    public static void purchase(Activity activity) {
        // Billing is set up lazily here if onCreate failed to create the connector.
        if (billingConnector == null) {
            Log.e("Pasa_N_Ac", "BillingConnector is null. Initializing billing...");
            Pasa_N_Ac instance = Pasa_N_Ac.getInstance();
            if (instance != null) {
                try {
                    instance.initBilling();
                    // Wait a bit for initialization to complete (with timeout)
                    int maxWaitCount = 20; // Maximum 2 seconds (20 * 100ms)
                    int waitCount = 0;
                    while (billingConnector == null && waitCount < maxWaitCount) {
                        try {
                            Thread.sleep(100);
                            waitCount++;
                        } catch (InterruptedException e) {
                            Log.e("Pasa_N_Ac", "Interrupted while waiting for billing: " + e.getMessage());
                            break;
                        }
                    }
                } catch (Exception e) {
                    Log.e("Pasa_N_Ac", "Error initializing billing in premiumversion: " + e.getMessage());
                }
            }
            
            // If still null after initialization attempt, show user-friendly error
            if (billingConnector == null) {
                Log.e("Pasa_N_Ac", "BillingConnector is still null after initialization attempt");
                Toast.makeText(activity, "Billing service is not ready. Please try again in a moment.", Toast.LENGTH_LONG).show();
                return;
            }
        }
        try {
            // Starts the purchase for the single configured productId. Any failure is reported to
            // the user with a short toast.
            billingConnector.o0(activity, productId);
        } catch (Exception e) {
            Log.e("Pasa_N_Ac", "Error calling purchase: " + e.getMessage());
            Toast.makeText(activity, "Unable to start purchase. Please try again.", Toast.LENGTH_SHORT).show();
        }
    }

    static BillingConnector getBillingConnector() {
        return billingConnector;
    }

    public static void loadPremiumState() {
        // Depends on instance, so it must not run before onCreate has set that field. A missing
        // key reads as false (not premium).
        SharedPreferences sPref = instance.getSharedPreferences("HayYaNahe", MODE_PRIVATE);
        isPremium = sPref.getBoolean("value", false);
    }

    public static void initAppOpenManager() {
        // Premium users never get an AppOpenManager, so the app-open ad is never registered for
        // them.
        if (isPremium) return;
        appOpenManager = new AppOpenManager(instance);
    }

    public static Context getContext() {
        return Pasa_N_Ac.getInstance();
    }

    static Pasa_N_Ac getInstance() {
        return Pasa_N_Ac.instance;
    }

    static String getPrice() {
        return price;
    }

    public static void showAd() {
        // Only requests an interstitial load through AdHelper. It checks neither isPremium nor the
        // counter.
        adHelper.loadInterstitialAd();
    }

    public static void showBanner(FrameLayout bannerContainer) {
        // Premium users get nothing loaded into the container, which is left as it is.
        if (isPremium) return;
        adHelper.loadBanner(bannerContainer);
    }

    public static void showNative(LinearLayout nativeShimmer, View nativeAdLayout) {
        if (isPremium) return;
        adHelper.loadNative(nativeShimmer, nativeAdLayout);
    }

    public static void navigateWithAd(Activity activity, Intent intent) {
        if (isPremium) { if (intent != null) activity.startActivity(intent); return; }

        // This is the throttling step: only the call made when the counter has reached 2 can show
        // an ad. If no ad was loaded at that moment, the counter stays at 2, so every later call
        // tries again.
        if (interstitialCounter < 2) {
            interstitialCounter++;
            if (intent != null) {
                activity.startActivity(intent);
            }
        } else {
            // Cancels any dialog or delayed task left by an earlier call before a new one is
            // created.
            dismissPendingAd();
            if (adHelper.getInterstitialAd() != null) {
                // The dialog covers the one-second delay before the ad, and the delayed task
                // removes it through resetPendingAd.
                activeDialog = new AdLoadingDialog(activity);
                activeDialog.show();

                // This removal is repeated by dismissPendingAd just above; it only matters if
                // dismissRunnable was non-null there.
                if (delayHandler != null && dismissRunnable != null) {
                    delayHandler.removeCallbacks(dismissRunnable);
                }

                // A no-argument Handler uses the calling thread's looper, so callers are expected
                // to be on the main thread.
                delayHandler = new android.os.Handler();
                dismissRunnable = new Runnable() {
                    @Override
                    public void run() {
                        try {
                            // Check if activity is still running
                            if (activity.isFinishing()) {
                                resetPendingAd();
                                return;
                            }
                            try {
                                // This check is wrapped separately so that an exception from it is
                                // ignored and the flow carries on to navigation.
                                if (activity.isDestroyed()) {
                                    resetPendingAd();
                                    return;
                                }
                            } catch (Exception e) {
                            }

                            // Start intent before showing ad
                            if (intent != null) {
                                activity.startActivity(intent);
                            }

                            // Show ad
                            if (adHelper.getInterstitialAd() != null) {
                                // The ad is re-checked after the delay. Only an actual show resets
                                // the counter, so the next two navigations are plain again.
                                adHelper.getInterstitialAd().show(activity);
                                setInterstitialCounter(0);
                            } else {
                                // If the ad went away during the delay, a load is requested
                                // instead and the counter stays at 2.
                                showAd();
                            }
                            resetPendingAd();
                        } catch (Exception e) {
                            e.printStackTrace();
                            resetPendingAd();
                        }
                    }
                };
                // One second passes between showing the dialog and starting the intent and the ad.
                delayHandler.postDelayed(dismissRunnable, 1000);
            } else {
                // With no interstitial ready, navigation is not delayed: a load is started and the
                // intent runs immediately.
                adHelper.loadInterstitialAd();
                if (intent != null) {
                    activity.startActivity(intent);
                }
            }
        }
    }

    public static void navigateWithInterstitial(Activity activity, Intent intent) {
        if (isPremium) { if (intent != null) activity.startActivity(intent); return; }
        // Unlike navigateWithAd, this ignores interstitialCounter and tries an ad on every call.
        // It does not reset the counter either.
        dismissPendingAd();
        if (adHelper.getInterstitialAd() != null) {
            activeDialog = new AdLoadingDialog(activity);
            activeDialog.show();

            if (delayHandler != null && dismissRunnable != null) {
                delayHandler.removeCallbacks(dismissRunnable);
            }

            delayHandler = new android.os.Handler();
            dismissRunnable = new Runnable() {
                @Override
                public void run() {
                    try {
                        // Check if activity is still running
                        if (activity.isFinishing()) {
                            resetPendingAd();
                            return;
                        }
                        try {
                            if (activity.isDestroyed()) {
                                resetPendingAd();
                                return;
                            }
                        } catch (Exception e) {
                        }

                        // Start intent before showing ad
                        if (intent != null) {
                            activity.startActivity(intent);
                        }

                        // Show ad
                        if (adHelper.getInterstitialAd() != null) {
                            // Same delayed show as navigateWithAd, except that showing the ad here
                            // leaves the counter untouched.
                            adHelper.getInterstitialAd().show(activity);
                        } else {
                            showAd();
                        }
                        resetPendingAd();
                    } catch (Exception e) {
                        e.printStackTrace();
                        resetPendingAd();
                    }
                }
            };
            delayHandler.postDelayed(dismissRunnable, 1000);
        } else {
            adHelper.loadInterstitialAd();
            if (intent != null) {
                activity.startActivity(intent);
            }
        }
    }

    static void setInterstitialCounter(int counter) {
        interstitialCounter = counter;
    }

    @Override
    public void onActivityCreated(@NonNull Activity activity, @Nullable Bundle savedInstanceState) {

    }

    @Override
    public void onActivityDestroyed(@NonNull Activity activity) {
    }

    @Override
    public void onActivityPaused(@NonNull Activity activity) {
        isActivityResumed = false;
    }

    @Override
    public void onActivityResumed(@NonNull Activity activity) {
        isActivityResumed = true;
    }

    @Override
    public void onActivitySaveInstanceState(@NonNull Activity activity, @NonNull Bundle outState) {
    }

    @Override
    public void onActivityStarted(@NonNull Activity activity) {
    }

    @Override
    public void onActivityStopped(@NonNull Activity activity) {
    }

    private static void dismissPendingAd() {
        if (activeDialog != null) {
            try {
                if (activeDialog.isShowing()) {
                    activeDialog.dismiss();
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                // The field is cleared in the finally block, so a dismiss that throws still leaves
                // no stale dialog behind.
                activeDialog = null;
            }
        }

        // Removing the task stops a pending navigation and ad. When this is called from inside the
        // task itself, removal is harmless because the task is already running.
        if (delayHandler != null && dismissRunnable != null) {
            delayHandler.removeCallbacks(dismissRunnable);
            dismissRunnable = null;
        }
    }

    static void resetPendingAd() {
        dismissPendingAd();
    }

    public static String getFormattedPrice() {
        return price;
    }

    /**
     * Set price listener to receive price updates
     */
    public static void setPriceListener(@Nullable PriceListener listener) {
        priceListener = listener;
        if (listener != null) {
            // The price is read once here, so the immediate callback delivers the value current at
            // registration. Only one listener is kept, and a new one replaces the old.
            final String currentPrice = price;
            if (currentPrice != null) {
                // If price is already available, notify immediately
                mainHandler.post(() -> listener.onPriceChanged(currentPrice));
            }
        }
    }

    /**
     * Clear price listener
     */
    public static void clearPriceListener() {
        priceListener = null;
    }

    /**
     * Internal method to set price
     */
    static void setPrice(@Nullable String newPrice) {
        // This only stores the price. Listeners hear about it only after notifyPriceUpdated is
        // called.
        price = newPrice;
    }

    /**
     * Notify price listeners that price has been updated
     */
    static void notifyPriceUpdated() {
        dispatchPrice();
    }

    private static void dispatchPrice() {
        // The price is captured now, but the listener is read when the posted task runs. A
        // listener cleared in between gets nothing, and a newly set one gets this captured value.
        final String currentPrice = price;
        if (currentPrice == null) return;
        mainHandler.post(() -> {
            PriceListener listener = priceListener;
            if (listener != null) {
                listener.onPriceChanged(currentPrice);
            }
        });
    }
}
