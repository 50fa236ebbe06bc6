/*
 * Pairs a list of items with the index of the selected one; the list reference is stored as passed
 * and the index isn't range-checked.
 */
package app.camera;

import java.util.List;

public class SelectableList {
    private int selectedIndex;
    private final List items;

    public SelectableList(List items, int selectedIndex) {
        this.items = items;
        this.selectedIndex = selectedIndex;
    }

    public int getSelectedIndex() {
        return selectedIndex;
    }

    public List getItems() {
        return items;
    }
}
