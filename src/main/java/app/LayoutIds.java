/*
 * Holds the R.layout.screen id in a static field for other code to read.
 */
package app;

import com.dalronix.scannervision.thermal.camera.developer.paradise.R;

/**
 * Non-final, so callers read the value at runtime instead of inlining it.
 */
public abstract class LayoutIds {
    public static int screen = R.layout.screen;
}
