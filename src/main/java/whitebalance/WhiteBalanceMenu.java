package whitebalance;

import java.util.List;

/**
 * The options of a white-balance popup and the index of the current one (-1 when none is current).
 */
public class WhiteBalanceMenu {
    final List<WhiteBalanceOption> options;
    final int selectedIndex;

    public WhiteBalanceMenu(List<WhiteBalanceOption> options, int selectedIndex) {
        this.options = options;
        this.selectedIndex = selectedIndex;
    }
}
