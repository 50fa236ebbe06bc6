/*
 * Lets a window draw behind the system bars and pads a view by the bar sizes so its content stays
 * clear of them.
 */
package app.camera;

import android.view.View;
import android.view.Window;

import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowCompat;
import androidx.core.view.WindowInsetsCompat;

public abstract class WindowInsetsHelper {
    public static void applyBottomInsetPadding(Window window, View view) {
        WindowCompat.setDecorFitsSystemWindows(window, false);
        ViewCompat.setOnApplyWindowInsetsListener(view, (v, windowInsets) -> {
            Insets insets = windowInsets.getInsets(WindowInsetsCompat.Type.navigationBars());
            // Keeps the view's own left, top and right padding and replaces only the bottom with
            // the navigation bar height.
            v.setPadding(v.getPaddingLeft(), v.getPaddingTop(), v.getPaddingRight(), insets.bottom);
            // Returning the insets unconsumed lets them continue on to the view's children.
            return windowInsets;
        });
    }

    public static void applyInsetPadding(Window window, View view) {
        WindowCompat.setDecorFitsSystemWindows(window, false);
        ViewCompat.setOnApplyWindowInsetsListener(view, (v, windowInsets) -> {
            Insets insets = windowInsets.getInsets(WindowInsetsCompat.Type.systemBars());
            // Overwrites all four padding values, so padding set in the layout is lost.
            v.setPadding(insets.left, insets.top, insets.right, insets.bottom);
            return windowInsets;
        });
    }
}
