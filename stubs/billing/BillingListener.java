// Stand-in for the in-app billing library games.moisoni:google-inapp-billing (not served here), named as the app calls it.
package billing;

import java.util.List;

import billingmodels.BillingProduct;
import billingmodels.Purchase;
import billingmodels.QueryListener;
import billingtypes.BillingResult;
import games.moisoni.google_iab.BillingConnector;

public interface BillingListener {
    void onPurchasesUpdated(BillingResult billingResult, List<Purchase> list);

    void onProductPurchased(Purchase purchase);

    void onPurchaseAcknowledged(Purchase purchase);

    void onSkuDetailsFetched(List<BillingProduct> list);

    void querySkuDetails(String productId, QueryListener queryListener);

    void onProductDetails(List<Purchase> list);

    void connect(BillingConnector billingConnector, QueryListener queryListener);
}
