/*
 * A Robolectric shadow that replaces GPUImageView's saveToPictures with a recorder. Both overloads
 * store the request in static fields. A test later calls deliver() to write a small JPEG at the
 * recorded Pictures path and invoke the stored listener. Because the state is static, it is shared
 * across tests until reset() clears it, and target() and deliver() need a recorded call first.
 */
package com.dalronix.scannervision.thermal.camera.developer.paradise;

import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;

import java.io.File;
import java.io.FileOutputStream;

import jp.co.cyberagent.android.gpuimage.GPUImageView;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowViewGroup;

/**
 * TEST HELPER: GPUImage needs OpenGL to save, which no machine here has. This shadow of
 * GPUImageView records the saveToPictures call (folder, file name, listener) so a test can hand
 * back a real file. Use with
 * {@code @Config(shadows = SavedPicture.class, instrumentedPackages = "jp.co.cyberagent.android.gpuimage")}.
 */
@Implements(GPUImageView.class)
public class SavedPicture extends ShadowViewGroup {
    /**
     * Set by the last saveToPictures call; null before any call and after reset().
     */
    public static String folder, file;
    public static GPUImageView.OnPictureSavedListener listener;

    @Implementation
    protected void saveToPictures(String folderName, String fileName, GPUImageView.OnPictureSavedListener l) {
        folder = folderName;
        file = fileName;
        listener = l;
    }

    @Implementation
    protected void saveToPictures(String folderName, String fileName, int w, int h, GPUImageView.OnPictureSavedListener l) {
        // Width and height are dropped, so deliver() always writes an 8x8 image.
        saveToPictures(folderName, fileName, l);
    }

    /** Forgets the last call (for @Before). */
    public static void reset() {
        folder = file = null;
        listener = null;
    }

    /** Writes an 8x8 JPEG into f (making its folder) and returns f. */
    public static File writeJpeg(File f) throws Exception {
        return write(f, Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888));
    }

    /** Writes b as a JPEG into f (making its folder) and returns f. */
    public static File write(File f, Bitmap b) throws Exception {
        // The result of mkdirs is ignored; an existing folder is fine, and a real failure surfaces
        // as an exception from FileOutputStream.
        f.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(f)) {
            // Compresses at JPEG quality 90; try-with-resources closes the stream before the
            // caller reads the file.
            b.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        return f;
    }

    /** The file the recorded call would have written: Pictures/folder/file. */
    public static File target() {
        // Both folder and file come from the recorded call; if they are still null after reset(),
        // the File constructor throws NullPointerException.
        return new File(new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), folder), file);
    }

    /** As GPUImage would: writes an 8x8 JPEG where the recorded call asked and calls its listener with the file's Uri. */
    public static File deliver() throws Exception {
        File photo = writeJpeg(target());
        // The listener receives a file Uri built with Uri.fromFile; a null listener throws
        // NullPointerException here.
        listener.onPictureSaved(Uri.fromFile(photo));
        return photo;
    }
}
