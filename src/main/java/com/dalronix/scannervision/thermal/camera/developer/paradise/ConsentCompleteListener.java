/*
 * Singleton ConsentDialog completion callback: INSTANCE is its only object, and onComplete
 * forwards to StartActivity.onConsentComplete.
 */
package com.dalronix.scannervision.thermal.camera.developer.paradise;

import app.dialogs.ConsentDialog;

public final class ConsentCompleteListener implements ConsentDialog.CompleteListener {
    public static final ConsentCompleteListener INSTANCE = new ConsentCompleteListener();

    private ConsentCompleteListener() {
    }

    @Override
    public final void onComplete() {
        StartActivity.onConsentComplete();
    }
}
