/*
 * A full-screen pager over one category's files from FileTrashManager, with a RecyclerView adapter
 * drawing each page from the paths list. onCreate reads the category and start position, fills
 * paths, and finishes at once if it is empty. The page-change callback keeps the edit button in
 * step with the current page. onRestart rebuilds paths and returns to the same file, and
 * moveCurrentToTrash removes the current item from both the manager and the pager. The adapter,
 * the edit button and delete all index paths by the pager's current item.
 */
package com.dalronix.scannervision.thermal.camera.developer.paradise;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import com.bumptech.glide.Glide;

import java.io.File;
import java.util.ArrayList;

import app.camera.FileTrashManager;
import app.ui.PhotoViewReadyListener;
import dialogs.ConfirmDialog;

/**
 * Pages through the saved media of the category in extra "isNight" (FileTrashManager numbering),
 * newest first, starting at extra "pos". Delete asks through ConfirmDialog and moves the current
 * item to trash; edit opens EditPhotoActivity for a photo; tapping a video opens VideoViewActivity.
 */
public class PhotoViewActivitynew extends AppCompatActivity {

    private final ArrayList<String> paths = new ArrayList<>();
    private int category;
    private ViewPager2 viewPager;
    private View editButton;
    /**
     * The adapter reads paths directly, so every change to paths must be followed by a notify call
     * before the pager lays out again.
     */
    private final RecyclerView.Adapter<PageHolder> pagerAdapter = new RecyclerView.Adapter<PageHolder>() {
        @NonNull
        @Override
        public PageHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return new PageHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.photo_view_page, parent, false));
        }

        @Override
        public void onBindViewHolder(@NonNull PageHolder holder, int position) {
            String path = paths.get(position);
            Glide.with(PhotoViewActivitynew.this).load(new File(path)).into(holder.image);
            // The play overlay shows only on .mp4 pages.
            holder.play.setVisibility(isVideo(path) ? View.VISIBLE : View.GONE);
            // Only video pages react to a tap. The listener is set on every bind because holders
            // are reused for other paths.
            holder.itemView.setOnClickListener(v -> {
                if (isVideo(path)) {
                    Intent intent = new Intent(PhotoViewActivitynew.this, VideoViewActivity.class);
                    intent.putExtra("path", path);
                    startActivity(intent);
                }
            });
        }

        @Override
        public int getItemCount() {
            return paths.size();
        }
    };

    static class PageHolder extends RecyclerView.ViewHolder {
        final ImageView image;
        final View play;

        PageHolder(View v) {
            super(v);
            image = v.findViewById(R.id.photoPageImage);
            play = v.findViewById(R.id.photoPagePlay);
        }
    }

    private static boolean isVideo(String path) {
        return path.toLowerCase().endsWith(".mp4");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_photo_view_new);
        // Both the category and the start position default to 0 when the extras are absent.
        category = getIntent().getIntExtra("isNight", 0);
        int pos = getIntent().getIntExtra("pos", 0);
        viewPager = findViewById(R.id.photoViewPager);
        editButton = findViewById(R.id.photoViewEdit);
        loadPaths();
        // With nothing to show, the activity closes before the adapter or any listeners are set
        // up.
        if (paths.isEmpty()) {
            finish();
            return;
        }
        viewPager.setAdapter(pagerAdapter);
        viewPager.registerOnPageChangeCallback(new ViewPager2.OnPageChangeCallback() {
            @Override
            public void onPageSelected(int position) {
                updateEditButton();
            }
        });
        // The start position is clamped into the list, e.g. pos 9 with 4 files shows index 3;
        // false skips the scroll animation.
        viewPager.setCurrentItem(Math.max(0, Math.min(pos, paths.size() - 1)), false);
        // Set here as well, so the button is right even if no page-selected callback runs for the
        // start page.
        updateEditButton();
        findViewById(R.id.photoViewBack).setOnClickListener(v -> finish());
        findViewById(R.id.photoViewDelete).setOnClickListener(v ->
                new ConfirmDialog(this, new PhotoViewReadyListener(this)).show());
        editButton.setOnClickListener(v -> {
            Intent intent = new Intent(this, EditPhotoActivity.class);
            // EditPhotoActivity gets the pager index and this category as the same pos/isNight
            // pair this viewer was started with.
            intent.putExtra("pos", viewPager.getCurrentItem());
            intent.putExtra("isNight", category);
            startActivity(intent);
        });
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // An edit saves a new newest file: list again and stay on the same file.
        String current = paths.isEmpty() ? null : paths.get(viewPager.getCurrentItem());
        // Reloading can shift indices, so the current file is found again by its path.
        loadPaths();
        if (paths.isEmpty()) {
            finish();
            return;
        }
        pagerAdapter.notifyDataSetChanged();
        // If the file is gone, indexOf gives -1 and the pager goes to the first item.
        int index = current != null ? paths.indexOf(current) : -1;
        viewPager.setCurrentItem(Math.max(index, 0), false);
        updateEditButton();
    }

    private void loadPaths() {
        paths.clear();
        FileTrashManager manager = FileTrashManager.getInstance();
        int count = manager.getFilesCount(category);
        for (int i = 0; i < count; i++) {
            String path = manager.getFilePath(i, category);
            // Null entries are skipped, so an index here can differ from the manager's index when
            // any entry is null.
            if (path != null) paths.add(path);
        }
    }

    private void updateEditButton() {
        int current = viewPager.getCurrentItem();
        // The bounds check covers an empty list and a current item past the end. INVISIBLE rather
        // than GONE keeps the button's space in the layout.
        boolean photo = current < paths.size() && !isVideo(paths.get(current));
        editButton.setVisibility(photo ? View.VISIBLE : View.INVISIBLE);
    }

    /**
     * Called when ConfirmDialog confirms: the current file goes to the trash folder and the viewer
     * shows the next one, or closes when none is left.
     */
    public void moveCurrentToTrash() {
        if (paths.isEmpty()) return;
        int current = viewPager.getCurrentItem();
        // The move to trash runs asynchronously while the list entry is dropped at once, so the
        // pager does not wait for the file operation.
        FileTrashManager.getInstance().moveToTrashAsync(paths.get(current), category);
        paths.remove(current);
        // Notified after the removal, so the adapter's count matches paths; the pager then shows
        // whichever item moved into this index.
        pagerAdapter.notifyItemRemoved(current);
        if (paths.isEmpty()) {
            // With the last file gone, the viewer closes instead of showing an empty pager.
            finish();
            return;
        }
        updateEditButton();
    }
}
