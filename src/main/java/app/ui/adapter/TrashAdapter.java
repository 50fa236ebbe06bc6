/*
 * Lists trashed files. Each card shows a thumbnail while the file still exists, a play marker for
 * .mp4 paths, the days left and restore and delete buttons. Taps, long presses, restores and
 * deletes are forwarded by current adapter position. The listener fields are read when each event
 * fires, so they can be set at any time. Selection is a set of positions shared by the selection
 * methods and bindItem, and each change refreshes rows and reports the count. updateList replaces
 * the list with a copy and clears the selection.
 */
package app.ui.adapter;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import app.camera.FileTrashManager;

import com.dalronix.scannervision.thermal.camera.developer.paradise.TrashItems;

import java.io.File;
import java.util.ArrayList;
import java.util.HashSet;

import app.ui.IconIds;
import app.ui.ViewIds;
import app.ui.LayoutIds2;

public class TrashAdapter extends RecyclerView.Adapter {

    /**
     * Replaced by a fresh copy in updateList, so after the first update the list passed to the
     * constructor is no longer the backing list.
     */
    private ArrayList<FileTrashManager.TrashItem> items;
    private Context context;
    private OnTrashItemClickListener itemClickListener;
    private OnTrashItemLongClickListener itemLongClickListener;
    private OnRestoreClickListener restoreListener;

    private OnDeleteClickListener deleteListener;
    private boolean selectionMode = false;
    /**
     * Positions of selected rows, valid only for the current contents of items.
     */
    private HashSet<Integer> selectedPositions = new HashSet<>();
    private OnTrashSelectionChangedListener selectionChangedListener;

    public interface OnTrashItemClickListener { void onItemClick(int pos); }
    public interface OnTrashItemLongClickListener { boolean onItemLongClick(int pos); }
    public interface OnTrashSelectionChangedListener { void onSelectionChanged(int count); }

    public interface OnRestoreClickListener { void onRestoreClick(int pos); }
    public interface OnDeleteClickListener { void onDeleteClick(int pos); }

    public TrashAdapter(Context context, ArrayList<FileTrashManager.TrashItem> items) {
        this.context = context;
        this.items = items;
    }

    public void setItemClickListener(OnTrashItemClickListener listener) { this.itemClickListener = listener; }
    public void setItemLongClickListener(OnTrashItemLongClickListener listener) { this.itemLongClickListener = listener; }
    public void setSelectionChangedListener(OnTrashSelectionChangedListener listener) { this.selectionChangedListener = listener; }
    public void setRestoreListener(OnRestoreClickListener listener) { this.restoreListener = listener; }

    public void setDeleteListener(OnDeleteClickListener listener) { this.deleteListener = listener; }

    public void setSelectionMode(boolean enabled) {
        this.selectionMode = enabled;
        // Disabling goes through clearSelection, which already refreshes and reports 0. The
        // refresh and report below then run again with the count still 0. Enabling keeps earlier
        // picks.
        if (!enabled) clearSelection();
        notifyDataSetChanged();
        if (selectionChangedListener != null) selectionChangedListener.onSelectionChanged(selectedPositions.size());
    }

    /**
     * Card taps only forward the position, so this method is how a row gets toggled. Only that row
     * is rebound.
     */
    public void toggleSelection(int position) {
        if (selectedPositions.contains(position)) selectedPositions.remove(position);
        else selectedPositions.add(position);
        notifyItemChanged(position);
        if (selectionChangedListener != null) selectionChangedListener.onSelectionChanged(selectedPositions.size());
    }

    /**
     * Selects every index from 0 to size-1, so five items give {0, 1, 2, 3, 4} and a count of 5.
     */
    public void selectAll() {
        selectedPositions.clear();
        for (int i = 0; i < items.size(); i++) selectedPositions.add(i);
        notifyDataSetChanged();
        if (selectionChangedListener != null) selectionChangedListener.onSelectionChanged(selectedPositions.size());
    }

    public void clearSelection() {
        selectedPositions.clear();
        notifyDataSetChanged();
        if (selectionChangedListener != null) selectionChangedListener.onSelectionChanged(0);
    }

    /**
     * Returns a copy, so the caller cannot change the adapter's selection through it.
     */
    public HashSet<Integer> getSelectedItems() { return new HashSet<>(selectedPositions); }
    public int getSelectedCount() { return selectedPositions.size(); }

    @NonNull
    @Override
    public TrashViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(LayoutIds2.trashItem, parent, false);
        return new TrashViewHolder(view);
    }

    /**
     * Listeners are attached on every bind, so a recycled holder forwards to the current listener
     * fields for its current position.
     */
    public void bindItem(TrashViewHolder holder, int position) {
        FileTrashManager.TrashItem item = items.get(position);
        File file = new File(item.filePath);

        // A thumbnail loads only when the file exists. For a missing file, the thumbnail and play
        // icon a recycled holder kept from its previous item are cleared.
        if (file.exists()) {
            com.bumptech.glide.Glide.with(context).load(file.getAbsolutePath()).into(holder.thumbnail);
            // A substring test on the path, so 'clip.mp4' shows the play icon and 'photo.jpg'
            // hides it.
            holder.playIcon.setVisibility(item.filePath.contains(".mp4") ? View.VISIBLE : View.GONE);
        } else {
            com.bumptech.glide.Glide.with(context).clear(holder.thumbnail);
            holder.playIcon.setVisibility(View.GONE);
        }

        // A result of 3 shows '3 days left'. The number is printed as returned, with no clamping
        // or singular form.
        int daysRemaining = TrashItems.getDaysRemaining(item.deletionDate);
        holder.daysLeftText.setText(daysRemaining + " days left");

        // Selected cards are drawn at 0.7 alpha with a full checkbox, and others at full alpha
        // with a faded empty box. Both branches set alpha so a recycled holder resets.
        if (selectionMode) {
            if (holder.selectionIcon != null) {
                holder.selectionIcon.setVisibility(View.VISIBLE);
                if (selectedPositions.contains(position)) {
                    holder.selectionIcon.setImageResource(IconIds.checkboxOn);
                    holder.selectionIcon.setAlpha(1.0f);
                    holder.cardView.setAlpha(0.7f);
                } else {
                    holder.selectionIcon.setImageResource(android.R.drawable.checkbox_off_background);
                    holder.selectionIcon.setAlpha(0.5f);
                    holder.cardView.setAlpha(1.0f);
                }
            }
            // The overlay is hidden in both modes.
            if (holder.overlayView != null) holder.overlayView.setVisibility(View.GONE);
        } else {
            if (holder.selectionIcon != null) {
                holder.selectionIcon.setVisibility(View.GONE);
            }
            if (holder.overlayView != null) {
                holder.overlayView.setVisibility(View.GONE);
            }
            // Undoes dimming left by an earlier bind in selection mode.
            holder.cardView.setAlpha(1.0f);
        }

        holder.cardView.setOnClickListener(v -> {
            if (itemClickListener != null) {
                // The position is read at tap time, and a tap on a holder without a position is
                // dropped.
                int pos = holder.getAdapterPosition();
                if (pos != RecyclerView.NO_POSITION) {
                    itemClickListener.onItemClick(pos);
                }
            }
        });

        holder.cardView.setOnLongClickListener(v -> {
            if (itemLongClickListener != null) {
                int pos = holder.getAdapterPosition();
                if (pos != RecyclerView.NO_POSITION) {
                    return itemLongClickListener.onItemLongClick(pos);
                }
            }
            return false;
        });

        if (holder.restoreButton != null) {
            holder.restoreButton.setOnClickListener(v -> {
                if (restoreListener != null) {
                    // Unlike the card listeners, this position is passed on unchecked. It can
                    // therefore be RecyclerView.NO_POSITION (-1) while the holder has no place in
                    // the data.
                    int pos = holder.getAdapterPosition();
                    restoreListener.onRestoreClick(pos);
                }
            });
        }

        if (holder.deleteButton != null) {
            holder.deleteButton.setOnClickListener(v -> {
                if (deleteListener != null) {
                    int pos = holder.getAdapterPosition();
                    deleteListener.onDeleteClick(pos);
                }
            });
        }
    }

    public void updateList(ArrayList<FileTrashManager.TrashItem> src) {
        if (src == null) src = new ArrayList<>();

        // Force complete refresh
        items = new ArrayList<>(src);
        // Positions from the old list no longer match, so the selection is emptied and the
        // listener is told 0.
        selectedPositions.clear();
        
        // Force RecyclerView refresh
        notifyDataSetChanged();

        if (selectionChangedListener != null) {
            selectionChangedListener.onSelectionChanged(0);
        }
    }

    @Override
    public int getItemCount() { return items.size(); }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        bindItem((TrashViewHolder) holder, position);
    }

    /**
     * Inner class, so the constructor can use the adapter's context to build the selection icon.
     */
    public class TrashViewHolder extends RecyclerView.ViewHolder {
        CardView cardView;
        ImageView thumbnail, playIcon, restoreButton, deleteButton;
        TextView daysLeftText;
        View overlayView;
        ImageView selectionIcon;

        public TrashViewHolder(@NonNull View v) {
            super(v);
            cardView = v.findViewById(ViewIds.cardView);
            thumbnail = v.findViewById(ViewIds.thumbnail);
            playIcon = v.findViewById(ViewIds.videoIcon);
            daysLeftText = v.findViewById(ViewIds.daysLeftText);
            restoreButton = v.findViewById(ViewIds.restoreButton);
            deleteButton = v.findViewById(ViewIds.deleteButton);
            overlayView = v.findViewById(ViewIds.overlayView);

            // Create the selection icon programmatically and add it to the card
            selectionIcon = new ImageView(context);
            selectionIcon.setId(View.generateViewId());

            FrameLayout.LayoutParams iconParams = new FrameLayout.LayoutParams(
                    FrameLayout.LayoutParams.WRAP_CONTENT,
                    FrameLayout.LayoutParams.WRAP_CONTENT
            );
            iconParams.gravity = Gravity.TOP | Gravity.END;
            iconParams.setMargins(8, 8, 8, 8);
            selectionIcon.setLayoutParams(iconParams);
            selectionIcon.setImageResource(IconIds.checkboxOn);
            selectionIcon.setVisibility(View.GONE);

            // The icon goes into the card's first child when that child is a ViewGroup, and
            // otherwise into the card itself. Top-end gravity applies when that parent is a
            // FrameLayout, as the card is. With no card, the icon is never attached and stays
            // hidden.
            if (cardView != null && cardView.getChildCount() > 0) {
                View child = cardView.getChildAt(0);
                if (child instanceof ViewGroup) {
                    ((ViewGroup) child).addView(selectionIcon);
                } else if (cardView != null) {
                    cardView.addView(selectionIcon);
                }
            } else if (cardView != null) {
                cardView.addView(selectionIcon);
            }
        }
    }
}
