/*
 * Confirm-dialog listener tied to one photo viewer activity: when the dialog reports ready, it
 * asks that activity to move its current item to trash.
 */
package app.ui;

import com.dalronix.scannervision.thermal.camera.developer.paradise.PhotoViewActivitynew;

import dialogs.ConfirmDialog;

public final class PhotoViewReadyListener
implements ConfirmDialog.Listener {
    public final PhotoViewActivitynew activity;

    public PhotoViewReadyListener(PhotoViewActivitynew activity) {
        this.activity = activity;
    }

    @Override
    public final void onReady() {
        this.activity.moveCurrentToTrash();
    }
}
