/*
 * A gallery tab that lists saved files from FileTrashManager for one category, or for all four, in
 * a three-column grid through CreationAdapter. listFiles builds the path list; filePaths is the
 * list the adapter was given, and reloadItems passes a freshly built list to the adapter. A tap
 * goes to openItem, which opens VideoViewActivity for an .mp4 and otherwise finds the file's
 * category and index to open PhotoViewActivitynew. A long press asks the host MyCreation for
 * selection mode and toggles the item, and onResume reports this fragment to the host as the
 * current one.
 */
package com.dalronix.scannervision.thermal.camera.developer.paradise;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;

import app.camera.FileTrashManager;
import app.ui.adapter.CreationAdapter;

/**
 * One gallery tab: a grid of the saved media of category "isNight" (FileTrashManager numbering,
 * -1 = all four folders), newest first. A tap opens the viewer, or the player for a video; a long
 * press asks MyCreation for selection mode.
 */
public class CreationFragment extends Fragment {

    /**
     * Cleared and refilled in onViewCreated; openItem indexes into it by adapter position.
     */
    private final ArrayList<String> filePaths = new ArrayList<>();
    private CreationAdapter adapter;

    public static CreationFragment newInstance(int category) {
        CreationFragment fragment = new CreationFragment();
        Bundle args = new Bundle();
        // The key is "isNight" whatever the category; getCurrentCategory reads it back.
        args.putInt("isNight", category);
        fragment.setArguments(args);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_creation, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        RecyclerView recycler = view.findViewById(R.id.creationRecycler);
        recycler.setLayoutManager(new GridLayoutManager(requireContext(), 3));
        // Cleared first because onViewCreated runs again whenever the view is recreated, while the
        // fragment and this field live on.
        filePaths.clear();
        filePaths.addAll(listFiles());
        adapter = new CreationAdapter(requireContext(), filePaths);
        // Set before the first layout: the adapter hands the click listener to each new holder.
        adapter.setItemClickListener(this::openItem);
        adapter.setItemLongClickListener(position -> {
            if (getActivity() instanceof MyCreation) {
                ((MyCreation) getActivity()).onSelectionRequested(this);
                // Toggles only when the host is MyCreation; the listener returns true either way,
                // consuming the long press.
                adapter.toggleSelection(position);
            }
            return true;
        });
        recycler.setAdapter(adapter);
    }

    @Override
    public void onResume() {
        super.onResume();
        if (getActivity() instanceof MyCreation) {
            ((MyCreation) getActivity()).onFragmentSelected(this);
        }
    }

    public CreationAdapter getAdapter() {
        return adapter;
    }

    public ArrayList<String> getFilePaths() {
        return filePaths;
    }

    public int getCurrentCategory() {
        // Without arguments the fragment falls back to -1, meaning all categories.
        return getArguments() != null ? getArguments().getInt("isNight", -1) : -1;
    }

    public void reloadItems() {
        // Before onViewCreated there is no adapter, and the call does nothing.
        if (adapter != null) adapter.updateList(listFiles());
    }

    private ArrayList<String> listFiles() {
        int category = getCurrentCategory();
        ArrayList<String> paths = new ArrayList<>();
        FileTrashManager manager = FileTrashManager.getInstance();
        for (int c = 0; c <= 3; c++) {
            // Category -1 visits all of 0 to 3. Any other value keeps only its own, so a value
            // outside 0..3 yields an empty list.
            if (category != -1 && category != c) continue;
            int count = manager.getFilesCount(c);
            for (int i = 0; i < count; i++) {
                String path = manager.getFilePath(i, c);
                // Null paths from the manager are skipped, so list positions may not match the
                // manager's indices.
                if (path != null) paths.add(path);
            }
        }
        if (category == -1) {
            // The four merged folders are sorted newest first by modification time, with b before
            // a in the comparison; File.lastModified gives 0 for a missing file, so such files
            // sort last. A single category keeps the manager's order.
            Collections.sort(paths, (a, b) -> Long.compare(new File(b).lastModified(), new File(a).lastModified()));
        }
        return paths;
    }

    private void openItem(int position) {
        // Guards against a stale position after the list has changed.
        if (position < 0 || position >= filePaths.size()) return;
        String path = filePaths.get(position);
        // Only the extension decides: .mp4 in any letter case counts as a video.
        if (path.toLowerCase().endsWith(".mp4")) {
            Intent intent = new Intent(requireContext(), VideoViewActivity.class);
            intent.putExtra("path", path);
            startActivity(intent);
            return;
        }
        // The viewer pages through one category, so find the file's category and its place there.
        FileTrashManager manager = FileTrashManager.getInstance();
        // A path not found in any category opens nothing.
        for (int c = 0; c <= 3; c++) {
            int count = manager.getFilesCount(c);
            for (int i = 0; i < count; i++) {
                if (path.equals(manager.getFilePath(i, c))) {
                    Intent intent = new Intent(requireContext(), PhotoViewActivitynew.class);
                    // pos is the file's manager index within category c, paired with c under
                    // "isNight".
                    intent.putExtra("pos", i);
                    intent.putExtra("isNight", c);
                    intent.putExtra("activity", "photoview");
                    startActivity(intent);
                    return;
                }
            }
        }
    }
}
