/*
 * Robolectric tests of PremiumActivity's price label and buttons. The label reads the static field
 * price of Pasa_N_Ac. That field is cleared before each test because static state outlives a
 * single activity. Each test then supplies a price either through the billing listener or by
 * writing the field directly. The tests check the label, the purchase path and the back button.
 */
package com.dalronix.scannervision.thermal.camera.developer.paradise;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.widget.TextView;

import com.dalronix.scannervision.thermal.camera.developer.paradise.adhelper.Pasa_N_Ac;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.Collections;

import app.ui.ViewIds;
import billing.BillingListener;
import billingmodels.BillingProduct;

@RunWith(RobolectricTestRunner.class)
public class PremiumActivityTest {

    @Before
    public void noPriceYet() {
        // Without this, a price left by an earlier test would show at once and the "Loading
        // price..." checks would fail.
        ReflectionHelpers.setStaticField(Pasa_N_Ac.class, "price", null);
    }

    /**
     * Reaches the listener held by the static billingConnector through reflection, so a test can
     * play the billing callback itself.
     */
    private static BillingListener billing() {
        Object connector = ReflectionHelpers.getStaticField(Pasa_N_Ac.class, "billingConnector");
        return ReflectionHelpers.getField(connector, "listener");
    }

    @Test
    public void showsThePriceWhenBillingReportsIt() {
        PremiumActivity activity = Robolectric.buildActivity(PremiumActivity.class).setup().get();
        TextView price = activity.findViewById(ViewIds.price_text);
        Host.idle(100);
        assertEquals("Loading price...", price.getText().toString());

        // Delivers a single product with the app's productId and "$2.99"; the label shows that
        // price after a short idle.
        billing().onSkuDetailsFetched(Collections.singletonList(new BillingProduct(Pasa_N_Ac.productId, "$2.99")));
        Host.idle(10);
        assertEquals("$2.99", price.getText().toString());
    }

    @Test
    public void pollsForThePriceWhileItHasNone() {
        PremiumActivity activity = Robolectric.buildActivity(PremiumActivity.class).setup().get();
        TextView price = activity.findViewById(ViewIds.price_text);
        // After 1200 ms the label is still waiting. The field is then set directly, with no
        // callback, and the activity's own polling picks the price up within the next 500 ms.
        Host.idle(1200);
        ReflectionHelpers.setStaticField(Pasa_N_Ac.class, "price", "EUR 1.49");
        assertEquals("Loading price...", price.getText().toString());
        Host.idle(500);
        assertEquals("EUR 1.49", price.getText().toString());
    }

    @Test
    public void buyAsksBillingAndStaysUnpaid_backLeaves() {
        PremiumActivity activity = Robolectric.buildActivity(PremiumActivity.class).setup().get();
        activity.findViewById(ViewIds.purchase_button).performClick();
        Host.idle(100);
        assertNull(ShadowToast.getLatestToast());
        // Tapping buy shows no toast and leaves the "value" flag in the "HayYaNahe" preferences
        // false.
        assertFalse(RuntimeEnvironment.getApplication().getSharedPreferences("HayYaNahe", Context.MODE_PRIVATE).getBoolean("value", false));

        activity.findViewById(ViewIds.back_button).performClick();
        assertTrue(activity.isFinishing());
    }
}
