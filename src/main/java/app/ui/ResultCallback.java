/*
 * Success listener for a location settings task that forwards the response, together with the
 * activity given at construction, to a static MainActivity handler.
 */
package app.ui;

import com.dalronix.scannervision.thermal.camera.developer.paradise.MainActivity;

import com.google.android.gms.location.LocationSettingsResponse;
import com.google.android.gms.tasks.OnSuccessListener;

public final class ResultCallback
implements OnSuccessListener<LocationSettingsResponse> {
    /**
     * Held for this listener's lifetime, so the activity stays reachable as long as the listener
     * is.
     */
    private final MainActivity activity;

    public ResultCallback(MainActivity mainActivity) {
        this.activity = mainActivity;
    }

    /**
     * Hands the settings check's success to MainActivity.
     */
    @Override
    public final void onSuccess(LocationSettingsResponse response) {
        MainActivity.onLocationSettingsSuccess(this.activity, response);
    }
}
