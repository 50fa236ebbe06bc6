/*
 * Builds gallery fixtures in Robolectric's storage. dir() maps a category number to its Pictures
 * subfolder and creates it, while jpeg() and mp4() write files there with a chosen age. The
 * remaining helpers wait for FileTrashManager's background worker and read back what it stored.
 * File age sets ordering, because setLastModified backdates each file.
 */
package com.dalronix.scannervision.thermal.camera.developer.paradise;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Environment;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.CountDownLatch;

import app.camera.FileTrashManager;

/**
 * TEST HELPER (gallery tests): writes JPEG/MP4 files into the Pictures category folders
 * (0 telescope, 1 GPS, 2 thermal, 3 night) and waits for FileTrashManager's worker.
 */
final class GalleryMedia {
    private GalleryMedia() {}

    static File dir(int category) {
        // Index order is the category number, so 0 to 3 are the only valid categories; any other
        // value throws ArrayIndexOutOfBoundsException.
        String[] names = {FileTrashManager.telescopeDir, FileTrashManager.gpsDir, FileTrashManager.thermalDir, FileTrashManager.nightDir};
        File dir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), names[category]);
        // Runs on every call so callers never meet a missing folder; its false result when the
        // folder already exists is ignored.
        dir.mkdirs();
        return dir;
    }

    /** A w x h JPEG in one colour, last modified ageSeconds ago. */
    static File jpeg(int category, String name, int w, int h, long ageSeconds) throws Exception {
        File f = new File(dir(category), name);
        Bitmap b = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        b.eraseColor(Color.rgb(200, 60, 40));
        try (FileOutputStream out = new FileOutputStream(f)) {
            b.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        // Age in seconds becomes a past modification time; for example, 100 gives now minus 100
        // 000 ms.
        f.setLastModified(System.currentTimeMillis() - ageSeconds * 1000);
        return f;
    }

    /** An MP4 file (an ftyp box only), last modified ageSeconds ago. */
    static File mp4(int category, String name, long ageSeconds) throws Exception {
        File f = new File(dir(category), name);
        try (FileOutputStream out = new FileOutputStream(f)) {
            out.write(new byte[]{0, 0, 0, 20, 'f', 't', 'y', 'p', 'i', 's', 'o', 'm', 0, 0, 2, 0, 'i', 's', 'o', 'm'});
        }
        f.setLastModified(System.currentTimeMillis() - ageSeconds * 1000);
        return f;
    }

    /** Runs the main looper until every task queued on FileTrashManager's worker so far has run. */
    static void waitForTrashWorker() {
        CountDownLatch latch = new CountDownLatch(1);
        // The latch counts down from the callback queued after all earlier worker tasks, so
        // reaching zero is taken to mean those tasks are done.
        FileTrashManager.getInstance().initTrashPathsAsync(latch::countDown);
        sleepUntil(() -> latch.getCount() == 0);
    }

    /** Lets real time pass (worker threads) while running the main looper, until done or 5 s. */
    static void sleepUntil(java.util.function.BooleanSupplier done) {
        // 250 rounds of a 20 ms sleep make the 5 s limit. Each round also idles the main looper 20
        // ms, so callbacks the worker posted there can run.
        for (int i = 0; i < 250 && !done.getAsBoolean(); i++) {
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
            Host.idle(20);
        }
        // Checks once more after the loop, so a condition met during the final idle still passes.
        if (!done.getAsBoolean()) throw new AssertionError("timed out");
    }

    /** The originalPath of every entry in prefs "TrashItems"/"trashList". */
    static java.util.List<String> trashedOriginals() throws Exception {
        String json = org.robolectric.RuntimeEnvironment.getApplication()
                .getSharedPreferences("TrashItems", android.content.Context.MODE_PRIVATE).getString("trashList", "[]");
        org.json.JSONArray list = new org.json.JSONArray(json);
        java.util.List<String> out = new java.util.ArrayList<>();
        for (int i = 0; i < list.length(); i++) out.add(list.getJSONObject(i).getString("originalPath"));
        return out;
    }

    static File trashDir() {
        // The trash path comes from FileTrashManager's singleton, and mkdirs makes sure it exists
        // before tests write into it.
        File dir = new File(FileTrashManager.getInstance().getTrashDir());
        dir.mkdirs();
        return dir;
    }
}
