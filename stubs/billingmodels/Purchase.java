// Stand-in for the in-app billing library games.moisoni:google-inapp-billing (not served here), named as the app calls it.
package billingmodels;

public class Purchase {
    private final String product;

    public Purchase(String product) {
        this.product = product;
    }

    @Override
    public String toString() {
        return "Purchase{" + product + "}";
    }
}
