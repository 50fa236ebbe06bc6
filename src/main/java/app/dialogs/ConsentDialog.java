/*
 * A Dialog that inflates its layout only in onCreate and wires the agree view: a click runs the
 * optional CompleteListener, then dismisses the dialog.
 */
package app.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;

import app.ui.LayoutIds2;
import app.ui.ViewIds;

/**
 * The info/consent dialog of StartActivity. Its content is set in onCreate, so the caller may call
 * requestWindowFeature after constructing it; confirming calls the listener and dismisses.
 */
public class ConsentDialog extends Dialog {
    private final CompleteListener listener;

    public interface CompleteListener {
        void onComplete();
    }

    public ConsentDialog(Context context, CompleteListener listener) {
        super(context);
        this.listener = listener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LayoutIds2.dialogConsent);
        findViewById(ViewIds.consentAgree).setOnClickListener(v -> {
            // A null listener is allowed, and the dialog still dismisses.
            if (listener != null) {
                listener.onComplete();
            }
            // Runs after onComplete, so the listener sees the dialog still showing.
            dismiss();
        });
    }
}
