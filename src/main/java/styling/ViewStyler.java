/*
 * Builder that stores a colour and a target view; apply() then sets a RippleDrawable in that
 * colour as the view's foreground.
 */
package styling;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.drawable.RippleDrawable;
import android.view.View;

/**
 * Gives a view a touch ripple in the chosen colour, drawn over its content.
 * Usage: ViewStyler.create().color(Color.WHITE).target(view).apply(context).
 */
public class ViewStyler {

    private int color;
    private View target;

    public static ViewStyler create() {
        return new ViewStyler();
    }

    public ViewStyler color(int color) {
        this.color = color;
        return this;
    }

    public ViewStyler target(View target) {
        this.target = target;
        return this;
    }

    public void apply(Context context) {
        // With no target nothing happens. A colour that was never set stays 0.
        if (target == null) return;
        target.setForeground(new RippleDrawable(ColorStateList.valueOf(color), null, null));
    }
}
