package app.ui;

import com.dalronix.scannervision.thermal.camera.developer.paradise.MainActivity;

import com.google.android.gms.tasks.OnFailureListener;

/**
 * Every error is forwarded to MainActivity.onLocationSettingsFailure together with the flag given at
 * construction.
 */
public final class FailureCallback
implements OnFailureListener {
    private MainActivity activity;
    private boolean flag;

    public FailureCallback(MainActivity mainActivity, boolean flag) {
        this.activity = mainActivity;
        this.flag = flag;
    }

    @Override
    public final void onFailure(Exception exception) {
        MainActivity.onLocationSettingsFailure(this.activity, this.flag, exception);
    }
}
