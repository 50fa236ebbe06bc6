package app.ui;

import com.dalronix.scannervision.thermal.camera.developer.paradise.MainActivity;

import com.google.android.gms.tasks.OnFailureListener;

/**
 * Every error is forwarded to MainActivity.onLocationSettingsFailure together with the automatic flag
 * given at construction.
 */
public final class FailureCallback
implements OnFailureListener {
    private MainActivity activity;
    private boolean automatic;

    public FailureCallback(MainActivity mainActivity, boolean automatic) {
        this.activity = mainActivity;
        this.automatic = automatic;
    }

    @Override
    public final void onFailure(Exception exception) {
        MainActivity.onLocationSettingsFailure(this.activity, this.automatic, exception);
    }
}
