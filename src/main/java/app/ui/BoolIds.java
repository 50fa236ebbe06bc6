/*
 * Static int ids, one literal constant and three read from the generated R.bool class.
 */
package app.ui;

import com.dalronix.scannervision.thermal.camera.developer.paradise.R;

public abstract class BoolIds {
    public static int boolEnabled = 2131034118;
    public static int forceLandscape = R.bool.force_landscape;
    public static int landscapeAllowed = R.bool.landscape_allowed;
    public static int isTablet = R.bool.isTablet;
}
