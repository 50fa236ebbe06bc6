/*
 * Shows one tappable icon per entry of IconResources.icons and reports each tap by position to the
 * OnToolClickListener given at construction. Positions 1 and 4 also show an option marker.
 */
package app.ui.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import app.camera.IconResources;

import app.ui.ViewIds;
import app.ui.LayoutIds2;

public class ToolAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    OnToolClickListener listener;
    public ToolAdapter(OnToolClickListener listener){

        this.listener = listener;
    }

    @Override
    public int getItemCount() {

        // The item count follows the icon array, so positions index it directly from 0 to
        // length-1.
        return IconResources.icons.length;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {

        ToolViewHolder toolHolder = (ToolViewHolder) holder;

        // Only positions 1 and 4 keep the option marker. A recycled holder may have it hidden, so
        // it is shown again for them.
        if (position != 1 && position != 4) {

            toolHolder.optionView.setVisibility(View.GONE);
        } else {
            toolHolder.optionView.setVisibility(View.VISIBLE);
        }

        toolHolder.iconView.setImageResource(IconResources.icons[position]);

        // A new listener is set on each bind, so a recycled view reports the position it was last
        // bound to. The listener is called without a null check and must be non-null.
        toolHolder.iconView.setOnClickListener(v -> listener.onToolClick(position));
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

        View view = LayoutInflater.from(
                parent.getContext()
        ).inflate(LayoutIds2.toolItem, parent, false);

        return new ToolViewHolder(view);
    }

    public interface OnToolClickListener {

        void onToolClick(int position);
    }

    private class ToolViewHolder extends RecyclerView.ViewHolder {

        ImageView iconView, optionView;

        public ToolViewHolder(View v) {

            super(v);

            iconView = v.findViewById(ViewIds.toolIcon);
            // Both views must exist in the tool layout, because bind uses them without null
            // checks.
            optionView = v.findViewById(ViewIds.toolOptionIcon);
        }
    }
}
