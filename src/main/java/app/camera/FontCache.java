/*
 * Loads typefaces from the fonts/ asset folder and caches them by path in one static table shared
 * by all callers; a null or empty path returns null.
 */
package app.camera;

import android.content.Context;
import android.graphics.Typeface;
import android.util.Log;

import java.util.Hashtable;

public abstract class FontCache {
    private static final Hashtable<String, Typeface> cache = new Hashtable<>();

    public static Typeface loadTypeface(final Context context, final String path) {
        if (path == null || path.length() == 0) {
            return null;
        }
        synchronized (cache) {
            // A failed load is not cached, so each later call retries and returns null until one
            // succeeds.
            if (!cache.containsKey(path)) {
                try {
                    cache.put(path, Typeface.createFromAsset(context.getAssets(), "fonts/" + path));
                } catch (final Exception e) {
                    Log.e("Info", "Could not get typeface '" + path + "' because " + e.getMessage());
                }
            }
            return cache.get(path);
        }
    }
}
