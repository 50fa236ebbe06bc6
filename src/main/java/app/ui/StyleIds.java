package app.ui;

import com.dalronix.scannervision.thermal.camera.developer.paradise.R;

/** Resource identifiers of type 0x12, named after their hexadecimal value. */
public abstract class StyleIds {
    /**
     * 0x7f120000 is 2131886080, and entry 0x0009 adds 9 to give 2131886089.
     */
    public static int res_7f120000 = 2131886080;
    public static int res_7f120009 = 2131886089;
    public static int shutterSound = R.raw.shutter_sound;
    public static int loadingAnimation = R.raw.scroll_loading;
}
