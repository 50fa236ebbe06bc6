/*
 * Loads a saved picture into a bitmap with Glide off the main thread, then shows it in the given
 * ImageView. After showing it, the task makes the capture overlay visible and re-lays it out. It
 * then schedules DeleteOldFileRunnable 500 ms later with the same bitmap; that runnable deletes
 * the source file and then saves the bitmap.
 */
package com.dalronix.scannervision.thermal.camera.developer.paradise;

import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;

class LoadBitmapTask extends AsyncTask<Void, Void, Bitmap> {

    final Uri uri;
    final ImageView imageView;
    final PickedImageHandler pickedHandler;

    LoadBitmapTask(PickedImageHandler handler, Uri uri, ImageView imageView) {
        this.pickedHandler = handler;
        this.uri = uri;
        this.imageView = imageView;
    }

    @Override
    protected Bitmap doInBackground(Void... params) {
        try {

            RequestBuilder<Bitmap> requestBuilder = Glide
                    .with(pickedHandler.activity.getApplicationContext())
                    .asBitmap();
            return requestBuilder.load(pickedHandler.activity.getRealPathFromURI(
                        pickedHandler.activity.getApplication(),
                            uri))
                    .submit()
                    .get();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    @Override
    protected void onPostExecute(Bitmap bitmap) {
        // A null bitmap ends the chain: nothing is shown, deleted or saved.
        if (bitmap != null) {
            Log.e("TAG", "onPostExecute: " + pickedHandler.activity.getRealPathFromURI(pickedHandler.activity.getApplicationContext(),uri));
            Glide.with(pickedHandler.activity.getApplicationContext()).load(bitmap).into(imageView);

            // new Handler() binds to the current looper. onPostExecute runs on the main thread, so
            // the delayed runnable runs there as well.
            final Handler handler = new Handler();
            MainActivity.getCaptureOverlay(pickedHandler.activity).setVisibility(View.VISIBLE);
            MainActivity.getCaptureOverlay(pickedHandler.activity).requestLayout();
            handler.postDelayed(new DeleteOldFileRunnable(this,bitmap), 500);
        }
    }

}
