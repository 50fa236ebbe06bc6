package app.ui;

import com.dalronix.scannervision.thermal.camera.developer.paradise.MainActivity;

import location.LocationResponse;
import tasks.ResultListener;

public final class ResultCallback
implements ResultListener {
    private final MainActivity activity;

    public ResultCallback(MainActivity mainActivity) {
        this.activity = mainActivity;
    }

    /**
     * A result that is not a LocationResponse throws ClassCastException before MainActivity is
     * reached.
     */
    @Override
    public final void onResult(Object object) {
        MainActivity.onLocationSuccess(this.activity, (LocationResponse)object);
    }
}
