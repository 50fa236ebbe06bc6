/*
 * Holds the generated font styleable array in a public static field.
 */
package styles;

import com.dalronix.scannervision.thermal.camera.developer.paradise.R;

/**
 * Non-final, so callers read the value at runtime. One string attribute: the font file name
 * under assets/fonts/.
 */
public abstract class FontStyleable {
    public static int[] fontAttrs = R.styleable.FontStyleable;
}
