/*
 * Checks the Pasa_N_Ac application class: how it wires up ads and billing at start, how a premium
 * purchase is recorded, and that premium users move between screens without ads. Assertions read
 * Robolectric's captured log through logged(), the premium flag stored as the value entry of the
 * HayYaNahe preferences, and started intents through the activity shadow.
 */
package com.dalronix.scannervision.thermal.camera.developer.paradise.adhelper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.ProcessLifecycleOwner;

import com.dalronix.scannervision.thermal.camera.developer.paradise.Host;
import com.dalronix.scannervision.thermal.camera.developer.paradise.PolicyPrivacy;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.util.Collections;

import billingmodels.Purchase;

@RunWith(RobolectricTestRunner.class)
public class Pasa_N_AcTest {

    /**
     * Returns true when any message logged under tag contains part. It is a substring match, so
     * the expected text can be just the start of a message, as with the ad error.
     */
    private static boolean logged(String tag, String part) {
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
            if (item.msg.contains(part)) return true;
        }
        return false;
    }

    @Test
    public void appStart_initialisesAdsAndBillingUnpaid_andAsksForAnAppOpenAdThatDoesNotFill() throws Exception {
        Host.setUp();
        Context app = RuntimeEnvironment.getApplication();
        assertTrue(app instanceof Pasa_N_Ac);
        assertSame(app, Pasa_N_Ac.getContext());
        assertNotNull(Pasa_N_Ac.adHelper);
        assertNotNull(Pasa_N_Ac.getBillingConnector());
        Host.idle(100);
        // billing answered: nothing owned, the product query failed, the premium flag stays off
        assertTrue(logged("inapp", "onProductQueryError: productId=" + Pasa_N_Ac.productId));
        assertFalse(app.getSharedPreferences("HayYaNahe", Context.MODE_PRIVATE).getBoolean("value", false));
        assertNull(Pasa_N_Ac.adHelper.getInterstitialAd());

        // the process comes to the foreground: the app-open ad is asked for, there is no fill
        Robolectric.setupContentProvider(androidx.startup.InitializationProvider.class);
        Activity activity = Robolectric.buildActivity(PolicyPrivacy.class).setup().get();
        assertTrue(ProcessLifecycleOwner.get().getLifecycle().getCurrentState().isAtLeast(Lifecycle.State.STARTED));
        Host.idle(100);
        assertTrue(logged("AppOpenManager", "Can not show ad."));
        assertTrue(logged("OpenAds", "onAdFailedToLoad: { Code: 3"));
        // nothing was shown over the screen
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertFalse(activity.isFinishing());
    }

    @Test
    public void billingNeverDeliversAPurchaseByItself_onlyAnOwnedPurchaseSetsPremium() throws Exception {
        // There is no Host.setUp call here; the test uses the application that Robolectric builds
        // for it.
        Context app = RuntimeEnvironment.getApplication();
        Activity activity = Robolectric.buildActivity(PolicyPrivacy.class).setup().get();
        // Starting a purchase with no store response must leave the premium flag false.
        Pasa_N_Ac.purchase(activity);
        Host.idle(100);
        assertFalse(app.getSharedPreferences("HayYaNahe", Context.MODE_PRIVATE).getBoolean("value", false));

        // the test itself delivers the owned purchase, as the store would
        billing.BillingListener listener = org.robolectric.util.ReflectionHelpers.getField(Pasa_N_Ac.getBillingConnector(), "listener");
        // The listener is read by reflection from the connector's listener field and given a
        // Purchase for productId, and that alone turns the flag on.
        listener.onProductDetails(Collections.singletonList(new Purchase(Pasa_N_Ac.productId)));
        assertTrue(app.getSharedPreferences("HayYaNahe", Context.MODE_PRIVATE).getBoolean("value", false));
    }

    @Test
    public void premiumUser_navigatesWithoutAds() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        app.getSharedPreferences("HayYaNahe", Context.MODE_PRIVATE).edit().putBoolean("value", true).commit();
        // The flag is written with commit() first, so loadPremiumState reads true synchronously.
        Pasa_N_Ac.loadPremiumState();
        Activity activity = Robolectric.buildActivity(PolicyPrivacy.class).setup().get();
        Intent next = new Intent(activity, PolicyPrivacy.class);
        // getNextStartedActivity removes the intent it returns, so each of the three calls must
        // start the target on its own.
        for (int i = 0; i < 3; i++) {
            Pasa_N_Ac.navigateWithAd(activity, next);
            assertEquals(PolicyPrivacy.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        }
        Pasa_N_Ac.navigateWithInterstitial(activity, next);
        assertEquals(PolicyPrivacy.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        // After a longer idle nothing else has been started, so no delayed ad step follows the
        // interstitial path.
        Host.idle(1500);
        assertNull(shadowOf(activity).getNextStartedActivity());
    }
}
