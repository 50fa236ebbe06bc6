/*
 * Exposes the generated seek-bar styleable index array in a public static field for reading those
 * attributes.
 */
package styleable;

import com.dalronix.scannervision.thermal.camera.developer.paradise.R;

/**
 * Attribute set of utils.SeekBaApps (res/values/attrs_seekbaapps.xml), read by index: 0 background,
 * 1 track colour, 2 progress colour, 3 max, 4 min, 5 thumb, 6 pressed thumb.
 */
public abstract class SeekBarStyleable {
    public static int[] attrs = R.styleable.SeekBaApps;
}
