/*
 * Receives the URI of a picture saved from the GPU image view. It shows the picked-image view and
 * starts LoadBitmapTask to fill it. It copies the preview container's scale so the picture lines
 * up with the preview.
 */
package com.dalronix.scannervision.thermal.camera.developer.paradise;

import android.net.Uri;
import android.view.View;
import android.widget.ImageView;

import jp.co.cyberagent.android.gpuimage.GPUImageView;

import app.ui.ViewIds;

class PickedImageHandler implements GPUImageView.OnPictureSavedListener {

    final MainActivity activity;

    PickedImageHandler(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onPictureSaved(Uri uri) {

        ImageView imageView = activity.findViewById(ViewIds.pickedImage);
        imageView.setVisibility(View.VISIBLE);
        new LoadBitmapTask(this,uri,imageView).execute();

        // The scale is set after execute, but still before the task's onPostExecute, since both
        // run on the main thread.
        imageView.setScaleX(MainActivity.getPreviewContainer(activity).getScaleX());
        imageView.setScaleY(MainActivity.getPreviewContainer(activity).getScaleY());
    }

}
