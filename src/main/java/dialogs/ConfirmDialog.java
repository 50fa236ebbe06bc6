/*
 * A two-button dialog whose layout is built in onCreate, using the listener held since
 * construction. With a null listener, confirming only dismisses.
 */
package dialogs;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Window;

import com.dalronix.scannervision.thermal.camera.developer.paradise.R;

/**
 * Asks the user to confirm; confirming calls the listener's onReady, cancelling only dismisses.
 */
public class ConfirmDialog extends Dialog {

    public interface Listener {
        void onReady();
    }

    private final Listener listener;

    public ConfirmDialog(Context context, Listener listener) {
        super(context);
        this.listener = listener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The title feature must be requested before setContentView, or the platform throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_confirm);
        findViewById(R.id.confirmYes).setOnClickListener(v -> {
            // Closes first, so onReady runs with the dialog already dismissing.
            dismiss();
            if (listener != null) listener.onReady();
        });
        findViewById(R.id.confirmNo).setOnClickListener(v -> dismiss());
    }
}
