package app.ui;

/** Styleable attribute arrays and an index into them. */
public abstract class AttrIds2 {
    // Index of an attribute within its styleable array
    public static int pendingAttr;

    /**
     * Kept in ascending order, because arrays given to obtainStyledAttributes must be sorted.
     */
    public static int[] attrPairs = {2130969473, 2130969490};

    public static int[] attrSingle = {2130969167};
}
