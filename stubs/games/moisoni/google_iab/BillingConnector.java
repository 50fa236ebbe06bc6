// Stand-in for the in-app billing library games.moisoni:google-inapp-billing (not served here), named as the app calls it.
// No Play Store is reachable: connect reports nothing owned and the product query fails; a purchase
// never completes (it reports BILLING_UNAVAILABLE). onProductDetails and onProductPurchased are never
// called from here, so the app stays unpaid.
package games.moisoni.google_iab;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import androidx.lifecycle.Lifecycle;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import billing.BillingListener;
import billingmodels.QueryListener;
import billingtypes.BillingResult;

public class BillingConnector {
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final List<String> productIds = new ArrayList<>();
    private BillingListener listener;
    private boolean connected;

    public BillingConnector(Context context, String base64Key, Lifecycle lifecycle) {
    }

    /** setConsumableIds */
    public BillingConnector u0(List<String> ids) {
        productIds.clear();
        productIds.addAll(ids);
        return this;
    }

    /** autoAcknowledge */
    public BillingConnector V() {
        return this;
    }

    /** autoConsume */
    public BillingConnector W() {
        return this;
    }

    /** enableLogging */
    public BillingConnector b0() {
        return this;
    }

    /** setBillingEventListener */
    public BillingConnector t0(BillingListener listener) {
        this.listener = listener;
        return this;
    }

    public void connect() {
        connected = true;
        handler.post(() -> {
            if (listener == null) return;
            listener.onPurchasesUpdated(new BillingResult(BillingResult.OK, "no purchases owned"), Collections.emptyList());
            for (String id : productIds) {
                listener.querySkuDetails(id, new QueryListener(BillingResult.BILLING_UNAVAILABLE, "no Play Store on this device"));
            }
        });
    }

    /** purchase: never completes here. */
    public void o0(Activity activity, String productId) {
        handler.post(() -> {
            if (listener == null) return;
            listener.onPurchasesUpdated(new BillingResult(BillingResult.BILLING_UNAVAILABLE,
                    connected ? "no Play Store on this device" : "not connected"), Collections.emptyList());
        });
    }
}
