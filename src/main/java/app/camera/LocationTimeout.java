/*
 * A Runnable holding a SolarCompass; its run method takes no action.
 */
package app.camera;

public final class LocationTimeout implements Runnable {
    private final SolarCompass owner;

    public LocationTimeout(SolarCompass owner) {
        this.owner = owner;
    }

    @Override
    public final void run() {
    }
}
