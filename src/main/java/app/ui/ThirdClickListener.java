/*
 * Click handler that forwards every click, with its view, to the start activity's onPrivacyClick,
 * holding only that activity reference.
 */
package app.ui;

import android.view.View;

import com.dalronix.scannervision.thermal.camera.developer.paradise.StartActivity;

public final class ThirdClickListener implements View.OnClickListener {
    public final StartActivity activity;

    public ThirdClickListener(StartActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View v) {
        activity.onPrivacyClick(v);
    }
}
