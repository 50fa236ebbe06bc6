/*
 * Dimension id fields: four literal constants and four bar sizes read from R.dimen, all non-final,
 * so callers read them at runtime.
 */
package app.ui;

import com.dalronix.scannervision.thermal.camera.developer.paradise.R;

public abstract class DimenIds {
    public static int dimenA = 2131165285;
    public static int dimenB = 2131165286;
    public static int dimenC = 2131166260;
    public static int dimenD = 2131166261;
    public static int topBarWidth = R.dimen.topBarWidth;
    public static int topBarHeight = R.dimen.topBarHeight;
    public static int bottomBarWidth = R.dimen.bottomBarWidth;
    public static int bottomBarHeight = R.dimen.bottomBarHeight;
}
