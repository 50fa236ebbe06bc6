/*
 * An immutable pair of a key and a display label, both set once in the constructor and read
 * through getters.
 */
package app.camera;

/**
 * One row of a PopupListBuilder list: the key the caller acts on and the label shown.
 */
public class NamedItem {
    private final String key;
    private final String label;

    public NamedItem(String key, String label) {
        this.key = key;
        this.label = label;
    }

    public String getKey() {
        return key;
    }

    public String getLabel() {
        return label;
    }
}
