package app.ui;

/**
 * Non-final, so callers read the value at runtime instead of inlining it.
 */
public abstract class BoolIds {
    public static int boolEnabled = 2131034118;
}
