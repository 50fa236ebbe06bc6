/*
 * Holds one literal int id in a non-final static field.
 */
package app.ui;

public abstract class LayoutIds {
    public static int layoutMain = 2130903040;
}
