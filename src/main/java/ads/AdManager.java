/*
 * Lazily creates one AdManager for the process; synchronized keeps two threads from each creating
 * one.
 */
package ads;

/** Process-wide ad manager; black.MainActivity only takes the instance. */
public class AdManager {
    private static AdManager instance;

    private AdManager() {
    }

    public static synchronized AdManager getInstance() {
        if (instance == null) {
            instance = new AdManager();
        }
        return instance;
    }
}
