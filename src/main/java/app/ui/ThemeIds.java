package app.ui;

/** Style resource identifier, named after its hexadecimal value. */
public abstract class ThemeIds {
    /**
     * 0x7f140000 is 2132017152, and entry 0x334 (820) gives 2132017972.
     */
    public static int style_7f140334 = 2132017972;
}
