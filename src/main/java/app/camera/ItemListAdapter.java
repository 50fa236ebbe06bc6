/*
 * Adapts a SelectableList to popup list rows, showing each item's label in upper case and marking
 * the row at the selected index as selected. Rows are recycled, with a view holder kept in each
 * row's tag so the label lookup runs once per row.
 */
package app.camera;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import app.ui.LayoutIds2;
import app.ui.ViewIds;

class ItemListAdapter extends ArrayAdapter {
    private static class ViewHolder {
        TextView label;
    }

    private final LayoutInflater inflater;
    private final SelectableList selection;

    ItemListAdapter(Context context, SelectableList selection) {
        super(context, LayoutIds2.popupListItem, selection.getItems());
        this.selection = selection;
        inflater = LayoutInflater.from(context);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        if (convertView == null) {
            convertView = inflater.inflate(LayoutIds2.popupListItem, parent, false);
            viewHolder = new ViewHolder();
            viewHolder.label = convertView.findViewById(ViewIds.popupItemLabel);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        // Items must be NamedItem instances or the cast throws; toUpperCase uses the default
        // locale.
        viewHolder.label.setText(((NamedItem) getItem(position)).getLabel().toUpperCase());
        // Set on every bind, because a recycled row may still carry the selected state of another
        // position.
        viewHolder.label.setSelected(position == selection.getSelectedIndex());
        return convertView;
    }
}
