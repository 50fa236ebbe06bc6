/*
 * Lists trashed items in a three-column grid and hands each restore or permanent delete to
 * FileTrashManager. Each item leaves the local list at once, so the grid updates without waiting
 * for the file work. The items list is what every click handler indexes into, and it is handed to
 * the adapter through showItems, so every change to it must be followed by showItems to keep
 * positions in step. reload refills the list from the manager and leaves selection mode; it runs
 * on every resume and again when the asynchronous purge finishes.
 */
package com.dalronix.scannervision.thermal.camera.developer.paradise;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.Collections;

import app.camera.FileTrashManager;
import app.ui.adapter.TrashAdapter;

/**
 * The trash: items moved to Pictures/TrashItems, kept for seven days. Each item can be restored
 * to its folder or deleted for good; a long press or "Select all" starts selection mode, where the
 * bar restores or deletes the selected items. Opening the screen runs the seven-day purge.
 */
public class TrashItems extends AppCompatActivity {

    private static final long DAY_MS = 24L * 60 * 60 * 1000;
    private static final long KEEP_MS = 7 * DAY_MS;

    private final ArrayList<FileTrashManager.TrashItem> items = new ArrayList<>();
    private TrashAdapter adapter;
    private View selectionBar;
    private View emptyText;
    private boolean selectionMode;

    /** Whole days left of the seven-day keep, counting a started day; 0 once expired. */
    public static int getDaysRemaining(long deletionDate) {
        // deletionDate is taken as the moment of trashing, and expiry falls seven days later.
        // Example: an item trashed 6.5 days ago has 0.5 days left, and (left + DAY_MS - 1) /
        // DAY_MS rounds that up to 1.
        long left = deletionDate + KEEP_MS - System.currentTimeMillis();
        return left <= 0 ? 0 : (int) ((left + DAY_MS - 1) / DAY_MS);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_trash_items);
        // List again once the purge has run, so expired items drop out.
        FileTrashManager.getInstance().initTrashPathsAsync(() -> {
            // The callback can arrive after the activity is gone; isDestroyed then keeps it from
            // touching views.
            if (!isDestroyed()) reload();
        });

        selectionBar = findViewById(R.id.trashSelectionBar);
        emptyText = findViewById(R.id.trashEmpty);
        RecyclerView recycler = findViewById(R.id.trashRecycler);
        recycler.setLayoutManager(new GridLayoutManager(this, 3));
        // Starts empty; reload, run from onResume, fills it.
        adapter = new TrashAdapter(this, new ArrayList<>());
        adapter.setItemClickListener(position -> {
            // Outside selection mode a tap does nothing here; restore and delete arrive through
            // their own listeners.
            if (selectionMode) adapter.toggleSelection(position);
        });
        adapter.setItemLongClickListener(position -> {
            setSelectionMode(true);
            adapter.toggleSelection(position);
            return true;
        });
        adapter.setRestoreListener(position -> {
            // Drops a stale position, such as a second tap on a row the adapter still shows after
            // the list shrank.
            if (position == RecyclerView.NO_POSITION || position >= items.size()) return;
            // The item is removed before the async call, so the grid never shows an item that has
            // already been handed off.
            FileTrashManager.getInstance().restoreFromTrashAsync(items.remove(position));
            showItems();
        });
        adapter.setDeleteListener(position -> {
            if (position == RecyclerView.NO_POSITION || position >= items.size()) return;
            FileTrashManager.getInstance().deletePermanentlyAsync(items.remove(position));
            showItems();
        });
        recycler.setAdapter(adapter);

        findViewById(R.id.trashBack).setOnClickListener(v -> finish());
        Button selectAll = findViewById(R.id.trashSelectAll);
        selectAll.setOnClickListener(v -> {
            setSelectionMode(true);
            // When everything is already selected the button clears the selection instead, and
            // selection mode stays on.
            if (adapter.getSelectedCount() == items.size()) adapter.clearSelection();
            else adapter.selectAll();
        });
        findViewById(R.id.trashRestoreSelected).setOnClickListener(v -> actOnSelected(true));
        findViewById(R.id.trashDeleteSelected).setOnClickListener(v -> actOnSelected(false));
        findViewById(R.id.trashCancel).setOnClickListener(v -> setSelectionMode(false));
    }

    @Override
    protected void onResume() {
        super.onResume();
        reload();
    }

    private void reload() {
        items.clear();
        items.addAll(FileTrashManager.getInstance().getTrashItems());
        // Every reload ends selection mode, since any selected positions were taken against the
        // previous list.
        setSelectionMode(false);
        showItems();
    }

    private void setSelectionMode(boolean enabled) {
        selectionMode = enabled;
        adapter.setSelectionMode(enabled);
        selectionBar.setVisibility(enabled ? View.VISIBLE : View.GONE);
    }

    private void actOnSelected(boolean restore) {
        ArrayList<Integer> positions = new ArrayList<>(adapter.getSelectedItems());
        // Removing from the highest position down keeps lower positions valid: with 1 and 3
        // selected, removing 3 first leaves index 1 on the same item.
        Collections.sort(positions, Collections.reverseOrder());
        for (int position : positions) {
            // Skips positions past the end, such as ones left from a list that has since shrunk.
            if (position >= items.size()) continue;
            FileTrashManager.TrashItem item = items.remove(position);
            if (restore) FileTrashManager.getInstance().restoreFromTrashAsync(item);
            else FileTrashManager.getInstance().deletePermanentlyAsync(item);
        }
        setSelectionMode(false);
        showItems();
    }

    private void showItems() {
        adapter.updateList(items);
        emptyText.setVisibility(items.isEmpty() ? View.VISIBLE : View.GONE);
    }
}
