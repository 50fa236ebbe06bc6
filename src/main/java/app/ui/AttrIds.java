package app.ui;

/**
 * Non-final, so callers read the value at runtime instead of inlining it.
 */
public abstract class AttrIds {
    public static int styleAttr = 2130772012;
}
