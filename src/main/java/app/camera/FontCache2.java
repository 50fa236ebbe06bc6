/*
 * Loads typefaces from the app's assets under fonts/ and keeps each in a shared cache keyed by
 * file name, so a font is read from assets once.
 */
package app.camera;

import android.content.Context;
import android.graphics.Typeface;
import android.util.Log;

import java.util.Hashtable;

public abstract class FontCache2 {
    private static final Hashtable cache = new Hashtable();

    public static Typeface getTypeface(Context context, String font) {
        if (font == null) {
            return null;
        }
        if (font.length() == 0) {
            return null;
        }
        // The lock makes the check and insert atomic, so two threads can't both load the same
        // font.
        synchronized (cache) {
            if (!cache.containsKey(font)) {
                try {
                    cache.put(font, Typeface.createFromAsset(context.getAssets(), "fonts/" + font));
                } catch (Exception e) {
                    Log.e("Info", "Could not get typeface '" + font + "' because " + e.getMessage());
                }
            }
            return (Typeface) cache.get(font);
        }
    }
}
