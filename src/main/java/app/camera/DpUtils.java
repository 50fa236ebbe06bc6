/*
 * Converts dp to pixels with the system display density, truncating; 16 dp at density 1.5 gives
 * 24.
 */
package app.camera;

import android.content.res.Resources;
import android.util.DisplayMetrics;

public abstract class DpUtils {
    public static int dpToPx(float dp) {
        DisplayMetrics displayMetrics = Resources.getSystem().getDisplayMetrics();
        return (int) (dp * displayMetrics.density);
    }
}
