/*
 * Builds a ListView popup over a SelectableList and adds it to a given container; tapping a row
 * reports the chosen item to the listener, if one is set, and then empties the container.
 */
package app.camera;

import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import app.ui.IconIds;

import com.dalronix.scannervision.thermal.camera.developer.paradise.adhelper.Pasa_N_Ac;

public class PopupListBuilder {
    private ItemSelectionListener listener;

    public interface ItemSelectionListener {
        void onItemSelected(NamedItem item);
    }

    /**
     * Scales by horizontal dpi over 160 and rounds, so 16 dp at an xdpi of 320 gives 32 px.
     */
    public int toPixels(int dp) {
        return Math.round(dp * (Pasa_N_Ac.getContext().getResources().getDisplayMetrics().xdpi / 160f));
    }

    public void setListener(ItemSelectionListener listener) {
        this.listener = listener;
    }

    public void showListIn(final ViewGroup container, final SelectableList list) {
        ListView listView = new ListView(Pasa_N_Ac.getContext());
        listView.setDivider(null);
        listView.setDividerHeight(0);
        listView.setBackgroundResource(IconIds.iconLowerC);
        listView.setPadding(0, toPixels(16), 0, toPixels(16));
        listView.setAdapter(new ItemListAdapter(Pasa_N_Ac.getContext(), list));
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView parent, View view, int position, long id) {
                // The listener is read at click time, so one set after showListIn still receives
                // the selection.
                if (listener != null) {
                    listener.onItemSelected((NamedItem) list.getItems().get(position));
                }
                // Removes every child of the container, not only this list.
                container.removeAllViews();
            }
        });
        container.addView(listView);
    }
}
