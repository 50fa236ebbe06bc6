/*
 * Non-final static int fields read at runtime: fourteen literal constants followed by fourteen ids
 * taken from R.color, covering crop widgets, primary and secondary pairs for several modes, and an
 * inactive indicator.
 */
package app.ui;

import com.dalronix.scannervision.thermal.camera.developer.paradise.R;

public abstract class StringIds {
    /**
     * Literal values are fixed in this source and do not follow any change in generated resource
     * ids, so they must be rechecked whenever resources change.
     */
    public static int stringA = 2131099704;
    public static int stringB = 2131099775;
    public static int stringC = 2131099778;
    public static int stringD = 2131099779;
    public static int stringE = 2131099780;
    public static int stringF = 2131099781;
    public static int stringG = 2131099782;
    public static int stringH = 2131099783;
    public static int stringI = 2131099784;
    public static int stringJ = 2131099785;
    public static int stringK = 2131099786;
    public static int stringL = 2131099787;
    public static int stringM = 2131100620;
    public static int stringN = 2131100682;
    /**
     * From here on each value comes from R.color, so it follows whatever id the generated class
     * assigns at build time.
     */
    public static int cropAccentColor = R.color.cropAccentColor;
    public static int cropToolbarColor = R.color.cropToolbarColor;
    public static int cropWidgetColor = R.color.cropWidgetColor;
    public static int thermalPrimary = R.color.thermalPrimary;
    public static int thermalSecondary = R.color.thermalSecondary;
    public static int nightPrimary = R.color.nightPrimary;
    public static int nightSecondary = R.color.nightSecondary;
    public static int gpsPrimary = R.color.gpsPrimary;
    public static int gpsSecondary = R.color.gpsSecondary;
    public static int galleryPrimary = R.color.galleryPrimary;
    public static int gallerySecondary = R.color.gallerySecondary;
    public static int readyPrimary = R.color.readyPrimary;
    public static int readySecondary = R.color.readySecondary;
    /**
     * Unlike the paired entries above, this color has no matching primary or secondary partner.
     */
    public static int indicatorInactive = R.color.indicatorInactive;
}
