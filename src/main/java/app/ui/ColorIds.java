package app.ui;

/**
 * Non-final fields, so callers read each value at runtime, not inlined.
 */
public abstract class ColorIds {
    public static int colorAccent = 2130968991;
    public static int colorBackground = 2130969623;
    public static int colorPrimary = 2130968652;
    public static int colorText = 2130969358;
}
