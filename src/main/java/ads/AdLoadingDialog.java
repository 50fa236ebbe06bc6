/*
 * Shows a modal dialog with a centred text that the user cannot cancel, so only code holding the
 * dialog can dismiss it.
 */
package ads;

import android.app.Activity;
import android.app.Dialog;
import android.view.Gravity;
import android.widget.TextView;

/** The short modal "Loading ad..." shown before an interstitial. */
public class AdLoadingDialog extends Dialog {
    public AdLoadingDialog(Activity activity) {
        super(activity);
        setCancelable(false);
        TextView text = new TextView(activity);
        text.setText("Loading Ad...");
        text.setGravity(Gravity.CENTER);
        // 24 dp converted to pixels with the screen density, e.g. 72 px at density 3.
        int pad = (int) (24 * activity.getResources().getDisplayMetrics().density);
        text.setPadding(pad, pad, pad, pad);
        setContentView(text);
    }
}
