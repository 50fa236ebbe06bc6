package app.ui;

import com.dalronix.scannervision.thermal.camera.developer.paradise.R;

/**
 * Non-final, so callers read the value at runtime instead of inlining it.
 */
public abstract class AttrIds {
    // An anim (0x7f01002c, the camera-switch flip): aapt 1 cannot pin anim ids, so it names R.
    public static int styleAttr = R.anim.switch_camera_flip;
}
