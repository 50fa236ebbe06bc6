package app.ui;

import com.dalronix.scannervision.thermal.camera.developer.paradise.R;

/**
 * Non-final fields, so callers read each value at runtime, not inlined.
 * These are attr ids (type 0x7f04), which aapt 1 cannot pin to fixed values, so they point at R.
 */
public abstract class ColorIds {
    public static int colorAccent = R.attr.rollPitchDegrees;
    public static int colorBackground = R.attr.rollPitchRangeDegrees;
    public static int colorPrimary = R.attr.rollPitchLineColor;
    public static int colorText = R.attr.rollPitchIndicatorColor;
}
