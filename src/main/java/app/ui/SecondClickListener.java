/*
 * Click handler that forwards every click, with its view, to the start activity's onInfoClick,
 * holding only that activity reference.
 */
package app.ui;

import android.view.View;

import com.dalronix.scannervision.thermal.camera.developer.paradise.StartActivity;

public final class SecondClickListener implements View.OnClickListener {
    public final StartActivity activity;

    public SecondClickListener(StartActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View v) {
        activity.onInfoClick(v);
    }
}
