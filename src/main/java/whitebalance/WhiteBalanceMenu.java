/*
 * Adds no behaviour of its own: the option list and the selected index pass straight to
 * SelectableList.
 */
package whitebalance;

import java.util.List;

import app.camera.SelectableList;

/**
 * The options of a white-balance popup and the index of the current one (-1 when none is current).
 */
public class WhiteBalanceMenu extends SelectableList {

    public WhiteBalanceMenu(List<WhiteBalanceOption> options, int selectedIndex) {
        super(options, selectedIndex);
    }
}
