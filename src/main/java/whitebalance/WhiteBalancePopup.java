/*
 * Builds a vertical list of TextView rows inside a caller-supplied RelativeLayout, one row per
 * menu item. The row at the selected index gets the highlight colour and the selected state. Each
 * row's click handler empties the container and then passes its option to whatever listener is set
 * at the moment of the click.
 */
package whitebalance;

import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

/**
 * Lists a WhiteBalanceMenu's options as rows inside a container, the current one highlighted. A tap
 * on a row clears the container (the caller treats a non-empty container as "open") and reports the
 * option to the listener.
 */
public class WhiteBalancePopup {

    public interface OnOptionSelectedListener {
        void onOptionSelected(WhiteBalanceOption option);
    }

    private OnOptionSelectedListener listener;

    public WhiteBalancePopup() {
    }

    public void setListener(OnOptionSelectedListener listener) {
        this.listener = listener;
    }

    public void show(final RelativeLayout container, WhiteBalanceMenu menu) {
        // Clears any earlier rows, so calling show() again replaces the list instead of stacking a
        // second one.
        container.removeAllViews();
        LinearLayout list = new LinearLayout(container.getContext());
        list.setOrientation(LinearLayout.VERTICAL);
        list.setBackgroundColor(0xff24292d);
        float density = container.getResources().getDisplayMetrics().density;
        // 10 dp converted to pixels; a density of 2.0 gives 20 px on every side.
        int pad = (int) (10 * density);
        for (int i = 0; i < menu.getItems().size(); i++) {
            // Every item must be a WhiteBalanceOption, or this cast throws.
            final WhiteBalanceOption option = (WhiteBalanceOption) menu.getItems().get(i);
            TextView row = new TextView(container.getContext());
            row.setText(option.getLabel());
            row.setGravity(Gravity.CENTER);
            row.setPadding(pad, pad, pad, pad);
            // A selected index of -1 matches no row, so every row stays white.
            row.setTextColor(i == menu.getSelectedIndex() ? 0xffffc107 : Color.WHITE);
            row.setSelected(i == menu.getSelectedIndex());
            row.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Emptied before the callback runs, so the listener already sees the popup
                    // closed. With no listener set, a tap only closes the popup.
                    container.removeAllViews();
                    if (listener != null) {
                        listener.onOptionSelected(option);
                    }
                }
            });
            list.addView(row, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT));
        }
        container.addView(list, new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT));
    }
}
