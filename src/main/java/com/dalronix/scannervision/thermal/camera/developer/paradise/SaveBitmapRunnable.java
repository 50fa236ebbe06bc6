/*
 * Final step of the picked-image chain. It passes the bitmap held by the preceding
 * DeleteOldFileRunnable to MainActivity.saveCapturedPicture and rethrows any IOException as an
 * unchecked exception.
 */
package com.dalronix.scannervision.thermal.camera.developer.paradise;

import java.io.IOException;

class SaveBitmapRunnable implements Runnable{
    final DeleteOldFileRunnable deleteRunnable;

    SaveBitmapRunnable(DeleteOldFileRunnable runnable) {
        this.deleteRunnable = runnable;
    }

    @Override
    public void run() {
        try {
            MainActivity.saveCapturedPicture(deleteRunnable.task.pickedHandler.activity, deleteRunnable.bitmap);
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }
}
