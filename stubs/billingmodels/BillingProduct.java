// Stand-in for the in-app billing library games.moisoni:google-inapp-billing (not served here), named as the app calls it.
// A product with its id and formatted price; the app reads both by reflection.
package billingmodels;

public class BillingProduct {
    private final String product;
    private final String formattedPrice;

    public BillingProduct(String product, String formattedPrice) {
        this.product = product;
        this.formattedPrice = formattedPrice;
    }

    public String getProduct() {
        return product;
    }

    public String getOneTimePurchaseOfferFormattedPrice() {
        return formattedPrice;
    }
}
