/*
 * The mode string is stored as the NamedItem key, so getValue() simply returns getKey().
 */
package whitebalance;

import app.camera.NamedItem;

/**
 * One white-balance choice: the Camera.Parameters mode string (the item's key) and the label shown for it.
 */
public class WhiteBalanceOption extends NamedItem {

    public WhiteBalanceOption(String value, String label) {
        super(value, label);
    }

    public String getValue() {
        return getKey();
    }
}
