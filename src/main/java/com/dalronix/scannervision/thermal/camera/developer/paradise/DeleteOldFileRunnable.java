/*
 * Runs 500 ms after a picked image is displayed. It resolves the picked URI to a filesystem path
 * and deletes that file if it exists. It then posts a SaveBitmapRunnable to the capture overlay's
 * queue, so the loaded bitmap is saved on the UI thread.
 */
package com.dalronix.scannervision.thermal.camera.developer.paradise;

import android.graphics.Bitmap;

import java.io.File;

class DeleteOldFileRunnable implements Runnable{

    final LoadBitmapTask task;
    final Bitmap bitmap;

    DeleteOldFileRunnable(LoadBitmapTask task, Bitmap bitmap) {
        this.task = task;
        this.bitmap = bitmap;
    }

    @Override
    public void run() {

        try {
            String filePath = task.pickedHandler.activity.getRealPathFromURI(
                    task.pickedHandler.activity.getApplicationContext(),
                    task.uri);
            // A null path skips the delete, but the save is still posted.
            if (filePath != null) {
                File file = new File(filePath);
                if (file.exists()) {
                    file.delete();
                }
            }
            MainActivity.getCaptureOverlay(task.pickedHandler.activity).post(new SaveBitmapRunnable(this));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
