/*
 * A two-button dialog built in onCreate from dialog_exit. The listener, which may be null, runs
 * only from the exit button.
 */
package dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;

import com.dalronix.scannervision.thermal.camera.developer.paradise.R;

/**
 * Asks before leaving a screen: exit calls the listener's onExit, stay only dismisses.
 */
public class ExitDialog extends Dialog {

    public interface OnExitListener {
        void onExit();
    }

    private final OnExitListener listener;

    public ExitDialog(Context context, OnExitListener listener) {
        super(context);
        this.listener = listener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_exit);
        findViewById(R.id.exitYes).setOnClickListener(v -> {
            // Dismisses before the callback, so the dialog is already closing when onExit finishes
            // the screen or starts other work.
            dismiss();
            if (listener != null) listener.onExit();
        });
        findViewById(R.id.exitNo).setOnClickListener(v -> dismiss());
    }
}
