// Stand-in for the in-app billing library games.moisoni:google-inapp-billing (not served here), named as the app calls it.
// The answer to a product query (the app only prints it).
package billingmodels;

public class QueryListener {
    private final int responseCode;
    private final String message;

    public QueryListener(int responseCode, String message) {
        this.responseCode = responseCode;
        this.message = message;
    }

    @Override
    public String toString() {
        return "QueryResponse{code=" + responseCode + ", " + message + "}";
    }
}
