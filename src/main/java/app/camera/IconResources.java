/*
 * Holds a public, mutable array of three icon resource ids.
 */
package app.camera;

import app.ui.IconIds;

public abstract class IconResources {
    public static int[] icons = new int[]{IconIds.iconLowerB0, IconIds.iconLowerC0, IconIds.iconLowerD0};
}
