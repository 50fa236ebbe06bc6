/*
 * Shows media paths as cards with Glide thumbnails and a video marker, with a selection mode on
 * top. The item list holds path strings. The set of selected positions is shared by
 * setSelectionMode, toggleSelection, selectAll, clearSelection, the bind step and each holder's
 * card tap. Every change to that set is followed by a refresh and, when a listener is set, a
 * report of the count to OnSelectionChangedListener. updateList swaps the contents in place and
 * drops the selection, because positions then point at other items. Holders are inner objects that
 * read the adapter's mode, selection and listeners directly.
 */
package app.ui.adapter;

import android.content.Context;
import android.graphics.Color;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.HashSet;

import app.ui.IconIds;
import app.ui.ViewIds;
import app.ui.LayoutIds2;
import styling.ViewStyler;

public class CreationAdapter extends RecyclerView.Adapter {

    /**
     * Backing list of path strings. bindItem casts each entry to String, so an entry of any other
     * type fails when it is bound. updateList changes this same list object in place.
     */
    public ArrayList items;
    public Context context;
    private OnItemClickListener clickListener;
    private OnItemLongClickListener longClickListener;
    private OnSelectionChangedListener selectionListener;
    private boolean selectionMode = false;
    /**
     * Selection is kept by position, not by item, so it only holds for the current contents of
     * items.
     */
    private HashSet<Integer> selectedPositions = new HashSet<>();

    public CreationAdapter(Context context, ArrayList items) {
        this.context = context;
        this.items = items;
    }

    public void setItemClickListener(OnItemClickListener listener) {
        this.clickListener = listener;
    }

    public void setItemLongClickListener(OnItemLongClickListener listener) {
        this.longClickListener = listener;
    }

    public void setSelectionListener(OnSelectionChangedListener listener) {
        this.selectionListener = listener;
    }

    /**
     * Turning the mode off empties the selection, while turning it on keeps any earlier picks. A
     * full refresh is needed because every visible card shows or hides its checkbox.
     */
    public void setSelectionMode(boolean enabled) {
        this.selectionMode = enabled;
        if (!enabled) {
            selectedPositions.clear();
        }
        notifyDataSetChanged();
        if (selectionListener != null) {
            selectionListener.onSelectionChanged(selectedPositions.size());
        }
    }

    /**
     * Adds the position when it is absent and removes it when present, so toggling 3 twice leaves
     * the set as it was. Only that row is rebound.
     */
    public void toggleSelection(int position) {
        if (selectedPositions.contains(position)) {
            selectedPositions.remove(position);
        } else {
            selectedPositions.add(position);
        }
        notifyItemChanged(position);
        if (selectionListener != null) {
            selectionListener.onSelectionChanged(selectedPositions.size());
        }
    }

    /**
     * Fills the set with every index from 0 to size-1. On an empty list the set stays empty and 0
     * is reported.
     */
    public void selectAll() {
        selectedPositions.clear();
        for (int i = 0; i < items.size(); i++) {
            selectedPositions.add(i);
        }
        notifyDataSetChanged();
        if (selectionListener != null) {
            selectionListener.onSelectionChanged(selectedPositions.size());
        }
    }

    public void clearSelection() {
        selectedPositions.clear();
        notifyDataSetChanged();
        if (selectionListener != null) {
            selectionListener.onSelectionChanged(0);
        }
    }

    /**
     * Returns a copy, so callers can change it without touching the adapter's selection.
     */
    public HashSet<Integer> getSelectedItems() {
        return new HashSet<>(selectedPositions);
    }

    public int getSelectedCount() {
        return selectedPositions.size();
    }

    @NonNull
    @Override
    public CreationViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(LayoutIds2.creationItem, parent, false);
        // The click listener is handed over here and stays fixed for the holder's lifetime.
        // setItemClickListener therefore has to be called before holders are created; later calls
        // reach only new holders.
        return new CreationViewHolder(view, clickListener);
    }

    /**
     * Loads the thumbnail, wires long-press on both card and image, and draws the checkbox state
     * for this position.
     */
    public void bindItem(CreationViewHolder holder, int position) {

        String path = (String) items.get(position);

        // A substring test: 'clip.mp4' shows the video icon and 'photo.jpg' hides it.
        holder.videoIcon.setVisibility(path.contains(".mp4") ? View.VISIBLE : View.GONE);

        com.bumptech.glide.Glide.with(context).load(path).into(holder.thumbnail);

        // Reads the position and the adapter's long-click listener at press time. It therefore
        // still works after items move or after setItemLongClickListener is called late. With no
        // listener the press is not consumed.
        View.OnLongClickListener longClickListener = v -> {
            int pos = holder.getAdapterPosition();
            if (pos != RecyclerView.NO_POSITION && this.longClickListener != null) {
                return this.longClickListener.onItemLongClick(pos);
            }
            return false;
        };

        if (holder.cardView != null) {
            holder.cardView.setLongClickable(true);
            holder.cardView.setOnLongClickListener(longClickListener);
        }

        if (holder.thumbnail != null) {
            holder.thumbnail.setLongClickable(true);
            holder.thumbnail.setOnLongClickListener(longClickListener);
        }

        // Update selection UI
        if (selectionMode) {
            if (holder.selectionIcon != null) {
                holder.selectionIcon.setVisibility(View.VISIBLE);
                // Selected cards are dimmed to 0.7 alpha and show a full checkbox. Unselected ones
                // keep full alpha and show a half-transparent empty box. Both branches set alpha,
                // so a rebound holder never keeps the previous row's look.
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
        } else {
            // Outside selection mode the checkbox is hidden and any dimming from an earlier bind
            // is undone.
            if (holder.selectionIcon != null) holder.selectionIcon.setVisibility(View.GONE);
            holder.cardView.setAlpha(1.0f);
        }
    }

    public void updateList(ArrayList src) {

        if (src == null) {
            src = new ArrayList();
        }

        // Sizes are taken before items changes, because src may be the same list.
        int oldSize = items.size();
        int newSize = src.size();

        boolean areEqual = (oldSize == newSize);

        // The set comparison ignores order and duplicates: [a, b] and [b, a] count as equal, and
        // so do [a, a, b] and [a, b, b]. The result only feeds the log line below.
        if (areEqual) {
            // Compare contents regardless of order
            HashSet oldCopy = new HashSet<>(items);
            HashSet newCopy = new HashSet<>(src);
            areEqual = oldCopy.equals(newCopy);
        }

        // src may be items itself, so it is copied before items is cleared.
        ArrayList copy = new ArrayList(src);
        items.clear();
        items.addAll(copy);
        // Old positions no longer point at the same paths, so the selection is dropped and the
        // listener is told 0.
        selectedPositions.clear();
        notifyDataSetChanged();
        if (selectionListener != null) {
            selectionListener.onSelectionChanged(0);
        }
        Log.d("CreationAdapter", "List updated. Old size: " + oldSize + ", New size: " + newSize + ", Changed: " + !areEqual);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public long getItemId(int position) {
        // The id is the position itself.
        return position;
    }

    @Override
    public int getItemViewType(int position) {
        // Each position is its own view type, so RecyclerView only reuses a holder for the same
        // position. onCreateViewHolder ignores the type and inflates the same layout every time.
        return position;
    }


    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        bindItem((CreationViewHolder) holder, position);

    }

    public interface OnItemClickListener {
        void onItemClick(int position);
    }

    public interface OnItemLongClickListener {
        boolean onItemLongClick(int position);
    }


    public interface OnSelectionChangedListener {
        void onSelectionChanged(int selectedCount);
    }
    /**
     * Inner class, so it reads context, selectionMode, selectedPositions and the long-click
     * listener of the adapter that created it.
     */
    public class CreationViewHolder extends RecyclerView.ViewHolder {
        public ImageView selectionIcon;

        public ImageView thumbnail;
        public ImageView videoIcon;
        public CardView cardView;

        CreationViewHolder(View itemView, OnItemClickListener listener) {
            super(itemView);
            thumbnail  = itemView.findViewById(ViewIds.thumbnail);
            videoIcon  = itemView.findViewById(ViewIds.videoIcon);
            cardView   = itemView.findViewById(ViewIds.cardView);

            if (cardView != null) {
                cardView.setLongClickable(true);
            }

            // Selection icon is created programmatically and overlaid on the item
            selectionIcon = new ImageView(context);
            // A generated id keeps the added view from clashing with ids in the inflated layout.
            selectionIcon.setId(View.generateViewId());

            FrameLayout.LayoutParams iconParams = new FrameLayout.LayoutParams(
                    FrameLayout.LayoutParams.WRAP_CONTENT,
                    FrameLayout.LayoutParams.WRAP_CONTENT
            );
            // Top-end gravity and 8-pixel margins place the box in the upper corner. The gravity
            // only takes effect when the parent is a FrameLayout.
            iconParams.gravity = Gravity.TOP | Gravity.END;
            iconParams.setMargins(8, 8, 8, 8);
            selectionIcon.setLayoutParams(iconParams);
            selectionIcon.setImageResource(IconIds.checkboxOn);
            selectionIcon.setVisibility(View.GONE);
            // If the item view is not a ViewGroup, the icon is never attached and stays invisible
            // whatever the selection state.
            if (itemView instanceof FrameLayout) {
                ((FrameLayout) itemView).addView(selectionIcon);
            } else if (itemView instanceof ViewGroup) {
                ((ViewGroup) itemView).addView(selectionIcon);
            }
            ViewStyler.create().color(Color.WHITE).target(cardView).apply(context);
            ViewStyler.create().color(Color.WHITE).target(videoIcon).apply(context);

            cardView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // In selection mode a tap toggles the row the same way toggleSelection does.
                    // Otherwise the tap goes to the click listener given at creation. Taps while
                    // the holder has no adapter position are dropped.
                    int position = getAdapterPosition();
                    if (position != RecyclerView.NO_POSITION) {
                        if (selectionMode) {
                            // Toggle selection
                            if (selectedPositions.contains(position)) {
                                selectedPositions.remove(position);
                            } else {
                                selectedPositions.add(position);
                            }
                            CreationAdapter.this.notifyItemChanged(position);
                            
                            // Update selection count
                            if (selectionListener != null) {
                                selectionListener.onSelectionChanged(selectedPositions.size());
                            }
                        } else if (listener != null) {
                            listener.onItemClick(position);
                        }
                    }
                }
            });

            // Behaves like the listener bindItem installs, and each bind replaces this one on the
            // card and thumbnail.
            View.OnLongClickListener longClickListener = new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View view) {
                    int pos = getAdapterPosition();
                    if (pos != RecyclerView.NO_POSITION && CreationAdapter.this.longClickListener != null) {
                        return CreationAdapter.this.longClickListener.onItemLongClick(pos);
                    }
                    return false;
                }
            };

            cardView.setOnLongClickListener(longClickListener);

            if (thumbnail != null) {
                thumbnail.setLongClickable(true);
                thumbnail.setOnLongClickListener(longClickListener);
                // Also set click listener on thumbnail
                thumbnail.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Tapping the image replays a tap on the card, so both follow the
                        // selection and click logic above.
                        if (cardView != null) {
                            cardView.performClick();
                        }
                    }
                });
            }
        }

        }
}
