package app.ui;

import com.dalronix.scannervision.thermal.camera.developer.paradise.MainActivity;

import tasks.ErrorListener;

/**
 * Every error is forwarded to MainActivity.onLocationResult together with the flag given at
 * construction.
 */
public final class FailureCallback
implements ErrorListener {
    private MainActivity activity;
    private boolean flag;

    public FailureCallback(MainActivity mainActivity, boolean flag) {
        this.activity = mainActivity;
        this.flag = flag;
    }

    @Override
    public final void onError(Exception exception) {
        MainActivity.onLocationResult(this.activity, this.flag, exception);
    }
}
