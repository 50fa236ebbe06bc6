/*
 * Shows captured media in five ViewPager2 pages (All, thermal, GPS, telescope, night), each a
 * CreationFragment, and lets the user select items on the current page and move them into the
 * trash directory that FileTrashManager reports. The tab buttons, the page callback and the
 * fragment callbacks keep a cached currentFragment pointing at the visible page. Selection mode,
 * the Select All button and the Delete button all act through that fragment. Deleting ends
 * selection mode and hands the chosen paths to a worker thread, which moves each file with
 * moveFileToTrashDirectly and collects originals that need the user's confirmation as PendingMove
 * entries. Back on the UI thread those entries go into pendingMoves and one system delete request,
 * whose result arrives in onActivityResult and is settled by finishTrashResult; per-category
 * counts and fragment lists are reloaded after moves and on every resume.
 */
package com.dalronix.scannervision.thermal.camera.developer.paradise;

import android.app.PendingIntent;
import android.app.RecoverableSecurityException;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Intent;
import android.content.IntentSender;
import android.database.Cursor;
import android.graphics.drawable.ColorDrawable;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.OnBackPressedCallback;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.viewpager2.widget.ViewPager2;

import app.ui.adapter.CreationAdapter;
import app.ui.adapter.CreationPagerAdapter;
import app.camera.FileTrashManager;
import app.camera.WindowInsetsHelper;
import databinding.CreationBinding;
import app.ui.IconIds;
import app.ui.LayoutIds2;
import app.ui.ViewIds;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * Everything is wired in onCreate through setupListeners. onResume brings the counts and the
 * visible page up to date each time the activity returns to the foreground.
 */
public class MyCreation extends AppCompatActivity {

    /**
     * Created in onCreate. Every tab, pager and count view is reached through it, so the other
     * methods assume onCreate got past inflation; when inflation throws, the activity finishes
     * instead.
     */
    public CreationBinding binding;

    /**
     * Cached page fragment that selection and delete act on. It is set by
     * updateCurrentFragmentRef, onSelectionRequested and onFragmentSelected. findCurrentFragment
     * looks it up again only when it is null or detached, so it can briefly lag behind the pager.
     */
    private CreationFragment currentFragment;

    // Bar shown while in selection mode
    private View selectionBar;
    /**
     * Holds the elapsedRealtime of the last accepted back-button click. A click less than 1000 ms
     * after it is ignored.
     */
    public long lastBackPressTime = 0;

    /**
     * These come from the selection bar and may be null when the layout lacks them, which is why
     * initViews and updateDeleteButton check each one before use.
     */
    private Button selectAllButton, deleteButton, cancelButton;
    /**
     * The isShowing check, not the null check alone, decides whether a tap on the options button
     * closes or opens a popup, because an outside touch dismisses the popup without clearing this
     * field.
     */
    private PopupWindow optionsPopup;
    /**
     * True from beginSelectionMode until endSelectionMode. Back press, the trash button and a page
     * change each end it before doing anything else.
     */
    private boolean selectionMode = false;

    // Tab click listener
    private final View.OnClickListener tabClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            int id = view.getId();
            if (id == binding.tabAll.getId()) {
                binding.viewPager.setCurrentItem(0);
                updateTabHighlight(0);
            } else if (id == binding.tabThermal.getId()) {
                binding.viewPager.setCurrentItem(1);
                updateTabHighlight(1);
            } else if (id == binding.tabGps.getId()) {
                binding.viewPager.setCurrentItem(2);
                updateTabHighlight(2);
            } else if (id == binding.tabTelescope.getId()) {
                binding.viewPager.setCurrentItem(3);
                updateTabHighlight(3);
            } else if (id == binding.tabNight.getId()) {
                binding.viewPager.setCurrentItem(4);
                updateTabHighlight(4);
            }
        }
    };

    // ViewPager page change callback
    private final ViewPager2.OnPageChangeCallback pageChangeCallback = new ViewPager2.OnPageChangeCallback() {
        @Override
        public void onPageScrollStateChanged(int state) {
            super.onPageScrollStateChanged(state);
        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            super.onPageScrolled(position, positionOffset, positionOffsetPixels);
        }

        @Override
        public void onPageSelected(int position) {
            super.onPageSelected(position);
            // The highlight follows swipes as well as tab taps, because both end up here.
            updateTabHighlight(position);

            // If the page changes while in selection mode, cancel selection mode on the page it
            // was made on, before the reference moves to the new page
            if (selectionMode) {
                endSelectionMode();
            }
            // Matches the new page to its fragment by the fragment's "isNight" argument. This runs
            // after endSelectionMode so the old page's adapter is the one switched out of
            // selection mode.
            updateCurrentFragmentRef();
        }
    };

    /**
     * Reloads only CreationFragments that are attached and visible; off-screen pages are reloaded
     * by the delayed pass in deleteSelectedFiles. An exception is printed and swallowed, so a
     * failed reload cannot break onResume or the trash result handling that call this.
     */
    private void refreshFragments() {
        if (binding.viewPager.getAdapter() != null) {
            // Reload attached creation fragments
            try {
                for (Fragment fragment : getSupportFragmentManager().getFragments()) {
                    if (fragment instanceof CreationFragment && fragment.isAdded()) {
                        CreationFragment f = (CreationFragment) fragment;
                        if (f.isVisible()) {
                            f.reloadItems();
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Receives the results of system dialogs. For REQUEST_BATCH_TRASH, RESULT_OK means the user
     * allowed the originals to be removed, so finishTrashResult registers the trash copies; any
     * other code, such as a cancelled dialog, makes it discard them.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, android.content.Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_DELETE_PERMISSION) {
            if (resultCode == RESULT_OK) {
                onDeleteConfirmed(true);
            } else {
                Toast.makeText(this, "Delete cancelled", Toast.LENGTH_SHORT).show();
                onDeleteConfirmed(false);
            }
        } else if (requestCode == REQUEST_BATCH_TRASH) {
            finishTrashResult(resultCode == RESULT_OK);
        }
    }

    private void onDeleteConfirmed(boolean confirmed) {
    }

    private static final int REQUEST_DELETE_PERMISSION = 1002;
    /**
     * Request code passed to startIntentSenderForResult in requestBatchTrashPermission;
     * onActivityResult routes on it.
     */
    private static final int REQUEST_BATCH_TRASH = 1006;

    /**
     * Records a file whose copy already sits in the trash directory but whose original can only be
     * removed after the user confirms. Its paths and category let finishTrashResult either
     * register the copy or delete it.
     */
    private static class PendingMove {
        final String sourcePath;
        final String trashPath;
        /**
         * Uses the same numbering as pageToCategory: telescope 0, GPS 1, thermal 2, night 3.
         */
        final int category;

        PendingMove(String sourcePath, String trashPath, int category) {
            this.sourcePath = sourcePath;
            this.trashPath = trashPath;
            this.category = category;
        }
    }

    private IntentSender pendingDeleteIntent;
    private final ArrayDeque<String> pendingQueue = new ArrayDeque<>();

    /**
     * Filled on the UI thread with the batch waiting for confirmation. finishTrashResult copies
     * and clears it before acting, so a second result for the same batch finds it empty and
     * returns.
     */
    private ArrayList<PendingMove> pendingMoves = new ArrayList<>();

    /**
     * The back callback is registered before the layout is built, so system back already honours
     * selection mode. Any failure while binding or wiring logs and finishes the activity.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Handle back press khi đang selection
        getOnBackPressedDispatcher().addCallback(this, new OnBackPressedCallback(true) {
            @Override
            public void handleOnBackPressed() {
                // Back while selecting only leaves selection mode; a second back then finishes the
                // activity.
                if (selectionMode) {
                    endSelectionMode();
                } else {
                    finish();
                }
            }
        });

        try {
            binding = CreationBinding.inflate(getLayoutInflater());
            setContentView(binding.getRoot());

            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                    WindowManager.LayoutParams.FLAG_FULLSCREEN);

            WindowInsetsHelper.applyInsetPadding(
                    getWindow(),
                    getWindow().getDecorView().findViewById(android.R.id.content)
            );

            setupListeners();

            binding.backButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Debounce: clicks at 5000 ms and 5600 ms keep only the first, since 600 <
                    // 1000, while a click at 6100 ms passes. onBackPressed goes through the
                    // dispatcher to the callback above, so this button also ends selection mode
                    // before it closes the screen.
                    if (SystemClock.elapsedRealtime() - lastBackPressTime >= 1000) {
                        lastBackPressTime = SystemClock.elapsedRealtime();
                        onBackPressed();
                    }
                }
            });

        } catch (NoSuchMethodError e) {
            Log.e("MyCreation", "onCreate: NoSuchMethodError - " + e.getMessage());
            e.printStackTrace();
            finish();
        } catch (Exception e) {
            Log.e("MyCreation", "onCreate: Exception - " + e.getMessage());
            e.printStackTrace();
            finish();
        }
    }

    /**
     * Wires tabs, trash and options, then builds the selection bar and counts, and sets up the
     * pager last. The callback is registered before setCurrentItem, so the move to the starting
     * page goes through onPageSelected.
     */
    private void setupListeners() {
        binding.tabAll.setOnClickListener(tabClickListener);
        binding.tabTelescope.setOnClickListener(tabClickListener);
        binding.tabThermal.setOnClickListener(tabClickListener);
        binding.tabGps.setOnClickListener(tabClickListener);
        // The night tab, trash button and count views are null-checked wherever they are used, so
        // layouts without them still work.
        if (binding.tabNight != null) {
            binding.tabNight.setOnClickListener(tabClickListener);
        }

        // Trash button
        if (binding.trashButton != null) {
            binding.trashButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Nếu đang selection thì thoát selection
                    if (selectionMode) {
                        endSelectionMode();
                        return;
                    }
                    Intent i = new Intent(MyCreation.this, TrashItems.class);
                    startActivity(i);
                }
            });
        }

        // Options button (ImageView) -> show popup
        ImageView optionsBtn = findViewById(ViewIds.optionsButton);
        if (optionsBtn != null) {
            optionsBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showOptionsPopup(v);
                }
            });
        }

        initViews();
        refreshCounts();

        // Starting page; it stays 0 (All) unless the launching intent carries a known category.
        int pos = 0;
        int categoryExtra = getIntent().getIntExtra("isNight", -1);
        // Maps the "isNight" extra to a pager position, the reverse of pageToCategory. A missing
        // extra reads as -1 and opens the All tab.
        switch (categoryExtra) {
            case 0:
                pos = 3;
                break;
            case 1:
                pos = 2;
                break;
            case 2:
                pos = 1;
                break;
            case 3:
                pos = 4;
                break;
            default:
                pos = 0;
                break;
        }

        // The adapter is built with this activity's fragment manager and lifecycle, which is why
        // getSupportFragmentManager().getFragments() later finds the page fragments.
        binding.viewPager.setAdapter(new CreationPagerAdapter(getSupportFragmentManager(), getLifecycle()));
        binding.viewPager.registerOnPageChangeCallback(pageChangeCallback);
        // The explicit highlight below also covers the case where the pager is already on pos and
        // no page change is reported.
        binding.viewPager.setCurrentItem(pos);
        updateTabHighlight(pos);
    }

    /**
     * Looks up the selection bar and its three buttons, attaches their handlers, and leaves the
     * bar hidden so it appears only in selection mode.
     */
    private void initViews() {
        // This view is the selection action bar; showSelectionBar and hideSelectionBar toggle it.
        selectionBar = findViewById(ViewIds.selectionActions);
        selectAllButton = findViewById(ViewIds.selectAllButton);
        deleteButton = findViewById(ViewIds.deleteButton);
        cancelButton = findViewById(ViewIds.cancelButton);

        // Select All button listener
        if (selectAllButton != null) {
            selectAllButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    toggleSelectAllItems();
                }
            });
        }

        // Delete button - delete selected items
        if (deleteButton != null) {
            deleteButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    deleteSelectedFiles();
                }
            });
        }

        // Cancel button - exit selection mode
        if (cancelButton != null) {
            cancelButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    endSelectionMode();
                }
            });
        }

        hideSelectionBar();
    }

    /**
     * Toggles the options popup. The layout is inflated without a parent, measured with
     * UNSPECIFIED specs so it reports its natural size, and that size becomes the window size;
     * focusable is true so taps outside close it.
     */
    private void showOptionsPopup(View anchor) {
        // Nếu đang hiện popup -> đóng và trả về
        if (optionsPopup != null && optionsPopup.isShowing()) {
            optionsPopup.dismiss();
            optionsPopup = null;
            return;
        }

        View popupView = LayoutInflater.from(this).inflate(LayoutIds2.popupOptions, null);

        // Các item click listeners
        View optSelect = popupView.findViewById(ViewIds.optionSelect);
        View optTrash = popupView.findViewById(ViewIds.optionTrash);

        // Closes the popup first, then enters selection mode only when it is not already active,
        // so a repeated choice does not re-register listeners.
        optSelect.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (optionsPopup != null) {
                    optionsPopup.dismiss();
                    optionsPopup = null;
                }
                if (!selectionMode) beginSelectionMode();
            }
        });

        // Opens the trash screen even during selection mode; selection stays on until the user
        // ends it.
        optTrash.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (optionsPopup != null) {
                    optionsPopup.dismiss();
                    optionsPopup = null;
                }
                Intent i = new Intent(MyCreation.this, TrashItems.class);
                startActivity(i);
            }
        });

        // Tạo PopupWindow
        popupView.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        optionsPopup = new PopupWindow(popupView,
                popupView.getMeasuredWidth(),
                popupView.getMeasuredHeight(),
                true);

        optionsPopup.setBackgroundDrawable(new ColorDrawable(0x00000000)); // transparent background
        // Outside touches dismiss the popup, and the dismissal leaves optionsPopup non-null but
        // not showing.
        optionsPopup.setOutsideTouchable(true);
        optionsPopup.setTouchable(true);

        // Hiện popup dưới anchor, căn mép phải, lệch xuống 8dp
        int yOffset = (int) (8 * getResources().getDisplayMetrics().density);
        // Example: an anchor 48 px wide and a popup 300 px wide give xOffset -252, which shifts
        // the popup left until the right edges line up. With density 2.75 the 8 dp drop is 22 px.
        int xOffset = anchor.getWidth() - popupView.getMeasuredWidth();
        optionsPopup.showAsDropDown(anchor, xOffset, yOffset);
    }

    // Toggle select all items in current fragment
    private void toggleSelectAllItems() {
        // Works on whatever findCurrentFragment returns; with no fragment or adapter yet, only a
        // toast is shown.
        CreationFragment fragment = findCurrentFragment();
        if (fragment != null && fragment.getAdapter() != null) {
            CreationAdapter adapter = fragment.getAdapter();
            int totalItems = adapter.getItemCount();
            int selectedCount = adapter.getSelectedCount();

            // If all items are selected, deselect all; otherwise select all
            if (selectedCount == totalItems && totalItems > 0) {
                adapter.clearSelection();
            } else {
                adapter.selectAll();
            }

            // The count is read back after the change, so the button matches the adapter whether
            // or not a selection listener fired.
            updateDeleteButton(adapter.getSelectedCount());
        } else {
            Toast.makeText(this, "Please wait for gallery to load", Toast.LENGTH_SHORT).show();
        }
    }

    // Update delete button text with count
    private void updateDeleteButton(int count) {
        // Example: count 3 shows "Delete (3)" enabled, and count 0 shows "Delete (0)" disabled.
        if (deleteButton != null) {
            deleteButton.setText("Delete (" + count + ")");
            deleteButton.setEnabled(count > 0);
        }
    }
    /**
     * Outcomes of deleteFileViaMediaStore. NEEDS_CONFIRMATION means the original is still on disk
     * and can only go after the user approves a system dialog.
     */
    private enum DeleteResult {
        DELETED,
        NEEDS_CONFIRMATION,
        FAILED
    }

    /**
     * Removes an original through MediaStore or the file system. On Android 11+ any file
     * MediaStore knows returns NEEDS_CONFIRMATION without a delete attempt. The lookup can involve
     * several scans with waits of 600 ms and 1000 ms, so it runs only on the worker thread from
     * deleteSelectedFiles. Unknown files go on to the Android 10+ block, and older versions go
     * straight to File.delete.
     */
    private DeleteResult deleteFileViaMediaStore(File file) {
        // A null or missing file fails at once and skips the file-system fallbacks below.
        if (file == null || !file.exists()) return DeleteResult.FAILED;

        try {
            pendingDeleteIntent = null;
            ContentResolver cr = getContentResolver();
            String filePath = file.getAbsolutePath();

            // Android 11+: a file known to MediaStore needs user confirmation
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                Uri uri = findOrScanMediaUri(filePath);
                if (uri != null) {
                         return DeleteResult.NEEDS_CONFIRMATION;
                }
                // Scan again and re-check
                final CountDownLatch scanLatch = new CountDownLatch(1);
                MediaScannerConnection.scanFile(this, new String[]{filePath}, null, new MediaScannerConnection.OnScanCompletedListener() {
                    @Override
                    public void onScanCompleted(String p, Uri scannedUri) {
                        scanLatch.countDown();
                    }
                });
                try {
                    // The wait ends on the scanner callback or after 1000 ms. The result of await
                    // is ignored, so the re-check runs either way; an interrupt restores the flag
                    // and carries on.
                    scanLatch.await(1000, TimeUnit.MILLISECONDS);
                } catch (InterruptedException ie) {
                    Thread.currentThread().interrupt();
                }
                if (findOrScanMediaUri(filePath) != null) {
                    return DeleteResult.NEEDS_CONFIRMATION;
                }
            }

            // On Android 11+ this block is reached only when the lookups above found nothing. It
            // tries one more lookup and then a delete through the content resolver.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                String[] projection = new String[]{MediaStore.MediaColumns._ID};
                String selection = MediaStore.MediaColumns.DATA + "=?";
                String[] selectionArgs = new String[]{filePath};

                Uri uri = findOrScanMediaUri(filePath);
                if (uri == null) {
                    // Scan again before giving up
                    final CountDownLatch scanLatch = new CountDownLatch(1);
                    MediaScannerConnection.scanFile(this, new String[]{filePath}, null, new MediaScannerConnection.OnScanCompletedListener() {
                        @Override
                        public void onScanCompleted(String p, Uri scannedUri) {
                            scanLatch.countDown();
                        }
                    });
                    try {
                        scanLatch.await(1000, TimeUnit.MILLISECONDS);
                    } catch (InterruptedException ie) {
                        Thread.currentThread().interrupt();
                    }
                    uri = findOrScanMediaUri(filePath);
                    if (uri == null) {
                        return DeleteResult.FAILED;
                    }
                }

                // Queries the found item URI with the same path filter, so a row comes back only
                // when that item still has this DATA path.
                Cursor cursor = cr.query(uri, projection, selection, selectionArgs, null);
                try {
                    if (cursor != null && cursor.moveToFirst()) {
                        long id = cursor.getLong(cursor.getColumnIndexOrThrow(MediaStore.MediaColumns._ID));
                        // uri already ends in an id, so the id goes onto its table.
                        Uri mediaUri = ContentUris.withAppendedId(ContentUris.removeId(uri), id);

                        try {
                            // A positive row count ends with DELETED. Zero falls through past the
                            // finally to File.delete below.
                            int deleted = cr.delete(mediaUri, null, null);
                            if (deleted > 0) {
                                Log.d("MyCreation", "File deleted via MediaStore: " + filePath);
                                return DeleteResult.DELETED;
                            }
                        } catch (SecurityException se) {
                            // On Android 10 MediaStore asks for the user's consent with a
                            // RecoverableSecurityException. That becomes NEEDS_CONFIRMATION; any
                            // other SecurityException falls through to File.delete.
                            if (se instanceof RecoverableSecurityException) {
                                RecoverableSecurityException rse = (RecoverableSecurityException) se;
                                pendingDeleteIntent = rse.getUserAction().getActionIntent().getIntentSender();

                                return DeleteResult.NEEDS_CONFIRMATION;
                            }
                        }
                    }
                } finally {
                    if (cursor != null) cursor.close();
                }
            }

             // Reached below Android 10, or when the MediaStore steps neither deleted the file nor
             // asked for confirmation. The plain file-system result then decides the outcome.
             boolean deleted = file.delete();
             if (deleted) {
                 Log.d("MyCreation", "File deleted using File.delete(): " + filePath);
             } else {
                 Log.w("MyCreation", "File.delete() failed: " + filePath);
             }
                return deleted ? DeleteResult.DELETED : DeleteResult.FAILED;

        } catch (Exception e) {
            Log.e("MyCreation", "deleteFileUsingMediaStore error: " + e.getMessage());
            e.printStackTrace();

            // Any exception above gets one more File.delete attempt; file is non-null here because
            // null returned earlier.
            if (file.delete()) {
                return DeleteResult.DELETED;
            } else {
                return DeleteResult.FAILED;
            }
        }
    }

    /**
     * Looks the path up in the DATA column of the external images, video and audio collections, in
     * that order, and returns the first match as a content URI with its id appended. It returns
     * null when none match or when a query throws.
     */
    private Uri findMediaStoreUri(String filePath) {
        android.content.ContentResolver cr = getContentResolver();

        Cursor cursor = null;
        try {
            String[] projection = new String[]{MediaStore.MediaColumns._ID};
            String selection = MediaStore.MediaColumns.DATA + "=?";
            String[] selectionArgs = new String[]{filePath};

            cursor = cr.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, projection, selection, selectionArgs, null);
            if (cursor != null && cursor.moveToFirst()) {
                long id = cursor.getLong(cursor.getColumnIndexOrThrow(MediaStore.MediaColumns._ID));
                return ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, id);
            }
            // Closed before the variable is reused, so the earlier cursor is not lost when the
            // next query overwrites it; the finally closes whichever cursor is still open.
            if (cursor != null) {
                cursor.close();
                cursor = null;
            }

            cursor = cr.query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, projection, selection, selectionArgs, null);
            if (cursor != null && cursor.moveToFirst()) {
                long id = cursor.getLong(cursor.getColumnIndexOrThrow(MediaStore.MediaColumns._ID));
                return ContentUris.withAppendedId(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, id);
            }
            if (cursor != null) {
                cursor.close();
                cursor = null;
            }

            cursor = cr.query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, projection, selection, selectionArgs, null);
            if (cursor != null && cursor.moveToFirst()) {
                long id = cursor.getLong(cursor.getColumnIndexOrThrow(MediaStore.MediaColumns._ID));
                return ContentUris.withAppendedId(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, id);
            }

            return null;

        } catch (Exception e) {
            Log.e("MyCreation", "getMediaStoreMediaUriForPath error: " + e.getMessage());
            return null;
        } finally {
            if (cursor != null) cursor.close();
        }
    }

    // Try to scan the file so MediaStore picks it up, then return a content URI (if available)
    private Uri findOrScanMediaUri(String path) {
        Uri found = findMediaStoreUri(path);
        if (found != null) return found;

        // The scanner calls back on another thread and counts the latch down. The wait ends at
        // that callback or after 600 ms, and the path is queried again either way, so a slower
        // scan still yields null.
        final java.util.concurrent.CountDownLatch latch = new java.util.concurrent.CountDownLatch(1);
        MediaScannerConnection.scanFile(this, new String[]{path}, null, new MediaScannerConnection.OnScanCompletedListener() {
            @Override
            public void onScanCompleted(String p, Uri uri) {
                latch.countDown();
            }
        });

        try {
            // wait a short time for scanner to finish
            latch.await(600, TimeUnit.MILLISECONDS);
        } catch (InterruptedException ie) {
            Thread.currentThread().interrupt();
        }

        return findMediaStoreUri(path);
    }

    /**
     * SUCCESS means the copy is in trash and registered with FileTrashManager. PENDING means the
     * copy is in trash and a PendingMove was queued while the original waits for confirmation.
     * FAILED paths remove any copy they made.
     */
    private enum MoveResult {
        SUCCESS,
        PENDING,
        FAILED
    }

    // Move file directly to trash directory
    private MoveResult moveFileToTrashDirectly(String sourcePath, int category, ArrayList<PendingMove> pendingOut) {
        FileInputStream fis = null;
        FileOutputStream fos = null;

        try {
            File sourceFile = new File(sourcePath);
            if (!sourceFile.exists()) {
                Log.e("MyCreation", "moveFileToTrashDirectly: Source file does not exist: " + sourcePath);
                return MoveResult.FAILED;
            }

            if (!sourceFile.canRead()) {
                Log.e("MyCreation", "moveFileToTrashDirectly: Cannot read source file: " + sourcePath);
                return MoveResult.FAILED;
            }

            // Get trash directory
            String trashPath = FileTrashManager.getInstance().getTrashDir();
            File trashDir = new File(trashPath);

            // Create trash directory if it doesn't exist
            if (!trashDir.exists()) {
                boolean created = trashDir.mkdirs();
                if (!created) {
                    Log.e("MyCreation", "moveFileToTrashDirectly: Failed to create trash directory: " + trashDir.getAbsolutePath());
                    return MoveResult.FAILED;
                }
            }

            if (!trashDir.canWrite()) {
                Log.e("MyCreation", "moveFileToTrashDirectly: Cannot write to trash directory: " + trashDir.getAbsolutePath());
                return MoveResult.FAILED;
            }

            // Generate unique filename in trash
            String fileName = sourceFile.getName();
            String nameWithoutExt;
            String extension;
            int lastDotIndex = fileName.lastIndexOf('.');
            if (lastDotIndex > 0) {
                nameWithoutExt = fileName.substring(0, lastDotIndex);
                extension = fileName.substring(lastDotIndex);
            } else {
                nameWithoutExt = fileName;
                extension = "";
            }

            String trashFileName = nameWithoutExt + "_" + System.currentTimeMillis() + extension;
            File trashFile = new File(trashDir, trashFileName);

            // Try renameTo first
            boolean moved = sourceFile.renameTo(trashFile);

            // If rename failed, try copy and delete
            if (!moved) {
                Log.d("MyCreation", "renameTo failed, trying copy and delete for: " + sourcePath);
                fis = null;
                fos = null;
                try {
                    fis = new FileInputStream(sourceFile);
                    fos = new FileOutputStream(trashFile);
                    byte[] buffer = new byte[8192];
                    int bytesRead;
                    while ((bytesRead = fis.read(buffer)) != -1) {
                        fos.write(buffer, 0, bytesRead);
                    }
                    // Both streams are closed and nulled before the size check, so the lengths
                    // reflect flushed data and the catch and finally do not close them again.
                    fos.flush();
                    fos.close();
                    fos = null;
                    fis.close();
                    fis = null;

                    // Verify the copy was successful before deleting original
                    long sourceSize = sourceFile.length();
                    long trashSize = trashFile.length();
                    // Requires equal, non-zero sizes; a zero-byte source therefore counts as a
                    // failed copy and its empty trash file is removed.
                    if (trashSize == sourceSize && trashSize > 0) {
                        // Wait briefly before deleting the original
                        try {
                            Thread.sleep(50);
                        } catch (InterruptedException ie) {
                            Thread.currentThread().interrupt();
                        }
                        // Try normal delete first, fallback to MediaStore delete if necessary
                        if (sourceFile.delete()) {
                            moved = true;
                        } else {
                            // Try MediaStore delete
                            DeleteResult deleteResult = deleteFileViaMediaStore(sourceFile);
                            if (deleteResult == DeleteResult.DELETED) {
                                moved = true;
                            } else if (deleteResult == DeleteResult.NEEDS_CONFIRMATION) {
                                // user needs to confirm deletion via system dialog
                                if (pendingOut != null) pendingOut.add(new PendingMove(sourceFile.getAbsolutePath(), trashFile.getAbsolutePath(), category));
                                return MoveResult.PENDING;
                            } else if (findOrScanMediaUri(sourcePath) != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                                // MediaStore-managed file; queue for user confirmation
                                if (pendingOut != null) pendingOut.add(new PendingMove(sourceFile.getAbsolutePath(), trashFile.getAbsolutePath(), category));
                                return MoveResult.PENDING;
                            } else {
                                // Rename the original to a ".delete_" name, then delete it
                                String parent = sourceFile.getParent();
                                File renamed = new File(parent, ".delete_" + System.currentTimeMillis() + "_" + sourceFile.getName());
                                if (sourceFile.renameTo(renamed)) {
                                    moved = renamed.delete();
                                }
                            }
                        }
                        // If the original is still there, Android 11+ MediaStore files are queued
                        // for confirmation and keep their copy; otherwise the copy is deleted so
                        // the file does not exist twice.
                        if (!moved) {
                            Log.e("MyCreation", "moveFileToTrashDirectly: Could not delete original file: " + sourcePath);
                            if (findOrScanMediaUri(sourcePath) != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                                // MediaStore-managed file; queue for user confirmation
                                if (pendingOut != null) pendingOut.add(new PendingMove(sourceFile.getAbsolutePath(), trashFile.getAbsolutePath(), category));
                                return MoveResult.PENDING;
                            }
                            // Delete the copy since original couldn't be deleted
                            if (trashFile.exists()) {
                                trashFile.delete();
                            }
                            return MoveResult.FAILED;
                        }
                    } else {
                        Log.e("MyCreation", "moveFileToTrashDirectly: Copy size mismatch. Source: " + sourceSize + ", Trash: " + trashSize);
                        // Delete the incomplete copy
                        if (trashFile.exists()) {
                            trashFile.delete();
                        }
                        return MoveResult.FAILED;
                    }
                } catch (Exception copyException) {
                    Log.e("MyCreation", "moveFileToTrashDirectly: Failed to copy file: " + copyException.getMessage());
                    copyException.printStackTrace();
                    // Clean up: close streams and delete incomplete trash file
                    if (fis != null) {
                        try { fis.close(); } catch (Exception e) {}
                    }
                    if (fos != null) {
                        try { fos.close(); } catch (Exception e) {}
                    }
                    if (trashFile.exists()) {
                        trashFile.delete();
                    }
                    return MoveResult.FAILED;
                }
            }

            // moved alone is not enough; the trash copy must exist before a TrashItem is created
            // with the trash path, the original path, the current time and the category.
            if (moved && trashFile.exists()) {
                // Create TrashItem entry
                String trashFilePath = trashFile.getAbsolutePath();
                long timestamp = System.currentTimeMillis();
                FileTrashManager.TrashItem trashItem = new FileTrashManager.TrashItem(
                    trashFilePath,
                    sourcePath,
                    timestamp,
                    category
                );

                // Add to trash manager items list
                FileTrashManager.getInstance().addTrashItemSync(trashItem);

                // Notify trash manager of the completed move
                FileTrashManager.getInstance().onTrashMoveDone(sourcePath, category);

                Log.d("MyCreation", "File successfully moved to trash: " + sourcePath + " -> " + trashFile.getAbsolutePath());
                return MoveResult.SUCCESS;
            } else {
                Log.e("MyCreation", "moveFileToTrashDirectly: File move failed or trash file doesn't exist");
                return MoveResult.FAILED;
            }

        } catch (Exception e) {
            Log.e("MyCreation", "moveFileToTrashDirectly error: " + e.getMessage());
            e.printStackTrace();
            return MoveResult.FAILED;
        } finally {
            // Ensure streams are closed
            if (fis != null) {
                try { fis.close(); } catch (Exception e) {}
            }
            if (fos != null) {
                try { fos.close(); } catch (Exception e) {}
            }
        }
    }

    /**
     * Sets the flag and shows the bar first. If no fragment or adapter is ready, endSelectionMode
     * undoes both after the toast. The listener keeps the Delete button text in step with the
     * adapter's selected count.
     */
    private void beginSelectionMode() {
        selectionMode = true;
        showSelectionBar();

        CreationFragment fragment = findCurrentFragment();
        if (fragment != null && fragment.getAdapter() != null) {
            fragment.getAdapter().setSelectionMode(true);
            fragment.getAdapter().setSelectionListener(new CreationAdapter.OnSelectionChangedListener() {
                @Override
                public void onSelectionChanged(int count) {
                    updateDeleteButton(count);
                }
            });
        } else {
            Toast.makeText(MyCreation.this, "Please wait for gallery to load", Toast.LENGTH_SHORT).show();
            endSelectionMode();
        }
    }

    /**
     * Switches off selection on the fragment findCurrentFragment returns, so it has to run before
     * currentFragment moves to another page. Calling it when not in selection mode just hides the
     * bar again.
     */
    private void endSelectionMode() {
        selectionMode = false;
        hideSelectionBar();

        CreationFragment fragment = findCurrentFragment();
        if (fragment != null && fragment.getAdapter() != null) {
            fragment.getAdapter().setSelectionMode(false);
        }
    }

    /**
     * Case-insensitive suffix test: "A.JPG" and "clip.MOV" count, while "a.webp" and "a.jpg.tmp"
     * do not.
     */
    private boolean isMediaFile(String fileName) {
        String lower = fileName.toLowerCase();
        return lower.endsWith(".jpg") || lower.endsWith(".jpeg") ||
                lower.endsWith(".png") ||
                lower.endsWith(".mp4") || lower.endsWith(".3gp") ||
                lower.endsWith(".mov");
    }

    /**
     * Null and empty input are returned unchanged. Example: "C:\Data\Thermal" becomes
     * "c:/data/thermal".
     */
    private String normalizePath(String path) {
        if (path == null || path.isEmpty()) return path;
        // Convert to lowercase and replace backslashes with forward slashes for comparison
        return path.toLowerCase().replace("\\", "/");
    }

    /**
     * Builds one system delete request covering every pending original, and its result returns
     * through onActivityResult with REQUEST_BATCH_TRASH. Entries with no MediaStore URI are logged,
     * left out of the request and their trash copies deleted. Every failure path reports a refusal
     * through finishTrashResult(false), which removes the trash copies.
     */
    private void requestBatchTrashPermission(ArrayList<PendingMove> moves) {
        if (moves == null || moves.isEmpty()) return;

        try {
            android.content.ContentResolver cr = getContentResolver();
            ArrayList<Uri> uris = new ArrayList<>();

            // Each path that MediaStore does not already know costs a scan wait of up to 600 ms
            // inside findOrScanMediaUri.
            for (PendingMove pm : moves) {
                Uri found = findOrScanMediaUri(pm.sourcePath);
                if (found != null) {
                    uris.add(found);
                } else {
                    Log.w("MyCreation", "Could not find MediaStore URI for: " + pm.sourcePath);
                    // Its original stays, so its copy goes and is not registered as trashed.
                    new File(pm.trashPath).delete();
                }
            }

            if (uris.isEmpty()) {
                Log.e("MyCreation", "No valid URIs found for batch move to trash");
                finishTrashResult(false);
                return;
            }

            // MediaStore.createDeleteRequest exists from Android 11. On Android 10, where PENDING
            // comes from a RecoverableSecurityException, the batch is refused, the copies are
            // removed and the originals stay.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                PendingIntent pi = MediaStore.createDeleteRequest(cr, uris);
                Log.d("MyCreation", "Created batch move to trash request for " + uris.size() + " files");
                // Opens the system confirmation dialog; its answer comes back through
                // onActivityResult with REQUEST_BATCH_TRASH.
                startIntentSenderForResult(pi.getIntentSender(), REQUEST_BATCH_TRASH, null, 0, 0, 0);
            } else {
                Log.w("MyCreation", "Batch move to trash not supported on Android 10");
                finishTrashResult(false);
            }
        } catch (Exception e) {
            Log.e("MyCreation", "requestBatchMoveToTrashPermission error: " + e.getMessage());
            e.printStackTrace();
            finishTrashResult(false);
        }
    }

    /**
     * Snapshots and clears pendingMoves before acting, so only the first call per batch does
     * anything. With true, each copy still on disk is registered as a trash item and the views are
     * refreshed; with false, every copy is deleted and the originals are left in place.
     */
    private void finishTrashResult(boolean allRemoved) {
        if (pendingMoves == null || pendingMoves.isEmpty()) {
            return;
        }

        ArrayList<PendingMove> processed = new ArrayList<>(pendingMoves);
        pendingMoves.clear();

        if (allRemoved) {
            for (PendingMove pm : processed) {
                File trashFile = new File(pm.trashPath);
                if (trashFile.exists()) {
                    FileTrashManager.TrashItem trashItem = new FileTrashManager.TrashItem(
                            trashFile.getAbsolutePath(),
                            pm.sourcePath,
                            System.currentTimeMillis(),
                            pm.category
                    );
                    FileTrashManager.getInstance().addTrashItemSync(trashItem);
                    FileTrashManager.getInstance().onTrashMoveDone(pm.sourcePath, pm.category);
                }
            }
            // The toast counts every processed entry.
            Toast.makeText(this, processed.size() + " items moved to trash", Toast.LENGTH_SHORT).show();
            refreshFragments();
            refreshCounts();
        } else {
            for (PendingMove pm : processed) {
                File trashFile = new File(pm.trashPath);
                if (trashFile.exists()) {
                    trashFile.delete();
                }
            }
            Toast.makeText(this, "Delete cancelled", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Collects file paths for the selected positions on the current page, ends selection mode, and
     * moves the files on a worker thread. Results, confirmation requests and reloads are then
     * scheduled back on the UI thread.
     */
    private void deleteSelectedFiles() {
        final CreationFragment fragment = findCurrentFragment();
        if (fragment == null || fragment.getAdapter() == null) {
            Toast.makeText(this, "Please wait for gallery to load", Toast.LENGTH_SHORT).show();
            return;
        }

        CreationAdapter adapter = fragment.getAdapter();
        int selectedCount = adapter.getSelectedCount();
        if (selectedCount == 0) {
            Toast.makeText(this, "No items selected", Toast.LENGTH_SHORT).show();
            return;
        }

        // Positions index into fragment.getFilePaths(); an out-of-range position or an empty path
        // is skipped. Example: {2, 7, 4} is processed as 7, 4, 2.
        final HashSet<Integer> selectedPositions = adapter.getSelectedItems();
        final ArrayList<String> paths = new ArrayList<>();

        // Sort positions in descending order
        ArrayList<Integer> sortedPositions = new ArrayList<>(selectedPositions);
        Collections.sort(sortedPositions, Collections.reverseOrder());

        for (Integer pos : sortedPositions) {
            if (pos >= 0 && pos < fragment.getFilePaths().size()) {
                String p = fragment.getFilePaths().get(pos);
                if (p != null && !p.isEmpty()) {
                    paths.add(p);
                }
            }
        }

        if (paths.isEmpty()) {
            Toast.makeText(this, "No valid files to delete", Toast.LENGTH_SHORT).show();
            return;
        }

        // Exit selection mode before deleting
        endSelectionMode();

        // Process deletion in background thread
        new Thread(new Runnable() {
            @Override
            public void run() {
                int currentCategory = fragment.getCurrentCategory();
                final ArrayList<String> deletedPaths = new ArrayList<>();
                final ArrayList<String> failedPaths = new ArrayList<>();
                ArrayList<PendingMove> pending = new ArrayList<>();
                int successCount = 0;
                int failCount = 0;

                for (String path : paths) {
                    // Determine category from file path if currentCategory is -1
                    int category = currentCategory;
                    // A category of -1 comes from the All tab, so the category is taken from the
                    // file's directory instead. The numbers match pageToCategory: telescope 0,
                    // gps 1, thermal 2, night 3. This is a substring match on lowercased,
                    // slash-normalised paths, and telescope is tested first. A path that matches
                    // more than one directory therefore takes the first match, and a path that
                    // matches none falls back to 0.
                    if (category == -1) {
                        // Determine category from file path
                        String normalizedPath = normalizePath(path);
                        // The directories are normalised the same way as the path, so the
                        // substring test compares like with like.
                        String telescopeDir = normalizePath(FileTrashManager.getInstance().getTelescopeDir());
                        String thermalDir = normalizePath(FileTrashManager.getInstance().getThermalDir());
                        String gpsDir = normalizePath(FileTrashManager.getInstance().getGpsDir());
                        String nightDir = normalizePath(FileTrashManager.getInstance().getNightDir());

                        if (normalizedPath.contains(telescopeDir)) {
                            category = 0;
                        } else if (normalizedPath.contains(thermalDir)) {
                            category = 2;
                        } else if (normalizedPath.contains(gpsDir)) {
                            category = 1;
                        } else if (normalizedPath.contains(nightDir)) {
                            category = 3;
                        } else {
                            category = 0; // Default to 0 if can't determine
                        }
                    }

                    // PENDING results add their PendingMove to pending and are counted neither as
                    // success nor as failure.
                    MoveResult result = moveFileToTrashDirectly(path, category, pending);

                    if (result == MoveResult.SUCCESS) {
                        successCount++;
                        deletedPaths.add(path);
                        Log.d("MyCreation", "Successfully moved file: " + path);
                    } else if (result == MoveResult.PENDING) {
                        Log.d("MyCreation", "Delete needs user confirmation: " + path);
                    } else {
                        // A direct failure is handed to FileTrashManager.moveToTrashAsync, and
                        // after 200 ms the source is checked. If it is gone, the failure is turned
                        // into a success; for example, one failure that vanishes makes failCount 0
                        // and successCount 1. A move slower than 200 ms still counts as failed
                        // here.
                        failCount++;
                        Log.w("MyCreation", "Direct move failed, trying FileManagerCreation method for: " + path);
                        FileTrashManager.getInstance().moveToTrashAsync(path, category);
                        try {
                            Thread.sleep(200);
                        } catch (InterruptedException e) {
                            Thread.currentThread().interrupt();
                        }
                        File file = new File(path);
                        if (!file.exists()) {
                            successCount++;
                            failCount--;
                            deletedPaths.add(path);
                            Log.d("MyCreation", "File moved via FileManagerCreation: " + path);
                        } else {
                            failedPaths.add(path);
                            Log.e("MyCreation", "Failed to move file: " + path);
                        }
                    }
                }

                // Copied into final locals so the UI runnable can read them after the loop.
                final int finalSuccessCount = successCount;
                final int finalFailCount = failCount;
                final int finalPendingCount = pending.size();
                final ArrayList<PendingMove> pendingCopy = new ArrayList<>(pending);

                // Update UI on main thread
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (finalSuccessCount > 0) {
                            Toast.makeText(MyCreation.this, finalSuccessCount + " items moved to trash", Toast.LENGTH_SHORT).show();
                        }
                        if (!pendingCopy.isEmpty()) {
                            // pendingMoves is assigned before the request because
                            // requestBatchTrashPermission can call finishTrashResult(false) at
                            // once, which reads this field.
                            pendingMoves = pendingCopy;
                            requestBatchTrashPermission(pendingCopy);
                            if (finalPendingCount > 0) {
                                Toast.makeText(MyCreation.this, "Confirm delete to move " + finalPendingCount + " items to trash", Toast.LENGTH_SHORT).show();
                            }
                        }
                        if (finalFailCount > 0) {
                            Toast.makeText(MyCreation.this, finalFailCount + " items failed to move", Toast.LENGTH_SHORT).show();
                        }

                        // Moved paths are removed from the fragment's list and a fresh copy is
                        // given to the adapter, so the grid changes before the delayed reloads.
                        if (!deletedPaths.isEmpty()) {
                            // Update fragment's list immediately for responsive UI
                            fragment.getFilePaths().removeAll(deletedPaths);

                            // Update adapter immediately
                            if (fragment.getAdapter() != null) {
                                ArrayList<String> newList = new ArrayList<>(fragment.getFilePaths());
                                fragment.getAdapter().updateList(newList);
                            }
                        }

                        // Refresh directories, then reload fragments
                        new android.os.Handler(android.os.Looper.getMainLooper()).postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                FileTrashManager.getInstance().ensureTelescopeDirAsync();
                                FileTrashManager.getInstance().ensureThermalDirAsync();
                                FileTrashManager.getInstance().ensureGpsDirAsync();
                                FileTrashManager.getInstance().ensureNightDirAsync();

                                // Reload current selected fragment
                                CreationFragment currentFragment = findCurrentFragment();
                                if (currentFragment != null && currentFragment.isAdded()) {
                                    currentFragment.reloadItems();
                                }

                                // Also reload other attached fragments to keep all tabs up-to-date
                                new android.os.Handler(android.os.Looper.getMainLooper()).postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        try {
                                            List<Fragment> fragments = getSupportFragmentManager().getFragments();
                                            for (Fragment f : fragments) {
                                                // Here currentFragment is the local from the
                                                // enclosing runnable, not the field, so the page
                                                // already reloaded is skipped.
                                                if (f instanceof CreationFragment && f != currentFragment) {
                                                    CreationFragment cf = (CreationFragment) f;
                                                    if (cf.isAdded()) {
                                                        cf.reloadItems();
                                                    }
                                                }
                                            }
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                        refreshCounts();
                                    }
                                }, 300);
                            }
                        }, 300);
                    }
                });
            }
        }).start();
    }

    /**
     * Counts media files in each category directory and writes them to the tab badges; the All tab
     * has no count here. The night count view is looked up by id and skipped when absent.
     */
    private void refreshCounts() {
        int thermalCount = countMediaFiles(FileTrashManager.getInstance().getThermalDir());
        int telescopeCount = countMediaFiles(FileTrashManager.getInstance().getTelescopeDir());
        int gpsCount = countMediaFiles(FileTrashManager.getInstance().getGpsDir());
        int nightCount = countMediaFiles(FileTrashManager.getInstance().getNightDir());

        if (binding.thermalCount != null) {
            binding.thermalCount.setText(String.valueOf(thermalCount));
        }
        if (binding.telescopeCount != null) {
            binding.telescopeCount.setText(String.valueOf(telescopeCount));
        }
        if (binding.gpsCount != null) {
            binding.gpsCount.setText(String.valueOf(gpsCount));
        }
        TextView nightCountView = findViewById(ViewIds.nightCount);
        if (nightCountView != null) {
            nightCountView.setText(String.valueOf(nightCount));
        }
    }

    /**
     * Non-recursive: subdirectories and non-media files are skipped. A missing path, a
     * non-directory or a null listFiles result gives 0.
     */
    private int countMediaFiles(String path) {
        File dir = new File(path);
        if (!dir.exists() || !dir.isDirectory()) return 0;
        File[] items = dir.listFiles();
        if (items == null) return 0;
        int count = 0;
        for (File f : items) {
            if (f.isFile() && isMediaFile(f.getName())) {
                count++;
            }
        }
        return count;
    }

    private void showSelectionBar() {
        if (selectionBar != null) selectionBar.setVisibility(View.VISIBLE);
    }

    private void hideSelectionBar() {
        if (selectionBar != null) selectionBar.setVisibility(View.GONE);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Đóng popup nếu đang hiện khi pause
        if (optionsPopup != null && optionsPopup.isShowing()) {
            optionsPopup.dismiss();
            optionsPopup = null;
        }
    }

    /**
     * Closes any leftover popup, ensures the category directories, and refreshes the counts and
     * visible pages, so file changes made while the activity was paused show up.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if (optionsPopup != null && optionsPopup.isShowing()) {
            optionsPopup.dismiss();
            optionsPopup = null;
        }

        FileTrashManager.getInstance().ensureTelescopeDirAsync();
        FileTrashManager.getInstance().ensureThermalDirAsync();
        FileTrashManager.getInstance().ensureGpsDirAsync();
        FileTrashManager.getInstance().ensureNightDirAsync();
        refreshCounts();
        refreshFragments();
    }

    /**
     * Dismisses any popup still attached to the activity's window.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Ensure popup dismissed
        if (optionsPopup != null) {
            optionsPopup.dismiss();
            optionsPopup = null;
        }
    }

    /**
     * Converts a pager position to the category number that fragments carry in their "isNight"
     * argument; this is the reverse of the mapping in setupListeners. Example: page 3 gives 0
     * (telescope). Page 0 and any unknown page give -1.
     */
    private int pageToCategory(int page) {
        switch (page) {
            case 1:
                return 2; // THERMAL
            case 2:
                return 1; // GPS
            case 3:
                return 0; // TELESCOPE
            case 4:
                return 3; // NIGHT
            default:
                return -1;
        }
    }

    /**
     * First looks for an attached CreationFragment whose "isNight" argument equals the page's
     * category; a missing key reads as -1, which matches the All page. Example: page 2 expects 1,
     * so the fragment with isNight 1 is picked. Next it tries the tag "f" plus the page number,
     * and when neither matches it leaves currentFragment unchanged.
     */
    private void updateCurrentFragmentRef() {
        int page = binding.viewPager.getCurrentItem();
        int expect = pageToCategory(page);
        FragmentManager fm = getSupportFragmentManager();

        try {
            List<Fragment> fragments = fm.getFragments();
            for (Fragment f : fragments) {
                if (f instanceof CreationFragment && f.isAdded()) {
                    Bundle args = f.getArguments();
                    if (args != null && args.getInt("isNight", -1) == expect) {
                        currentFragment = (CreationFragment) f;
                        return;
                    }
                }
            }

            Fragment byTag = fm.findFragmentByTag("f" + page);
            if (byTag instanceof CreationFragment) {
                currentFragment = (CreationFragment) byTag;
            }
        } catch (Exception e) {
            Log.e("MyCreation", "Error updating current fragment: " + e.getMessage());
        }
    }

    /**
     * The cached fragment is looked up again only when it is null or when isAdded() returns false.
     */
    private CreationFragment findCurrentFragment() {
        if (currentFragment == null || !currentFragment.isAdded()) {
            updateCurrentFragmentRef();
        }
        return currentFragment;
    }

    /**
     * Called with the fragment that asks for selection mode. It is ignored while already selecting
     * or when given null; otherwise the source becomes currentFragment, so the bar and buttons act
     * on it.
     */
    public void onSelectionRequested(CreationFragment source) {
        if (selectionMode || source == null) return;
        currentFragment = source;
        beginSelectionMode();
    }

    /**
     * Accepts the fragment only when its "isNight" argument matches the current page's category,
     * so a fragment belonging to another page, or one without arguments, does not replace the
     * reference.
     */
    public void onFragmentSelected(CreationFragment fragment) {
        if (fragment != null) {
            Bundle args = fragment.getArguments();
            if (args != null) {
                int expect = pageToCategory(binding.viewPager.getCurrentItem());
                if (args.getInt("isNight", -1) == expect) {
                    currentFragment = fragment;
                }
            }
        }
    }

    /**
     * Resets every tab to unselected and then marks one. A position outside 0 to 4, or 4 without a
     * night tab, leaves all tabs unselected.
     */
    public void updateTabHighlight(int position) {
        binding.tabAll.setBackgroundResource(IconIds.tabUnselected);
        binding.tabThermal.setBackgroundResource(IconIds.tabUnselected);
        binding.tabGps.setBackgroundResource(IconIds.tabUnselected);
        binding.tabTelescope.setBackgroundResource(IconIds.tabUnselected);
        if (binding.tabNight != null) {
            binding.tabNight.setBackgroundResource(IconIds.tabUnselected);
        }

        if (position == 0) binding.tabAll.setBackgroundResource(IconIds.tabSelected);
        else if (position == 1) binding.tabThermal.setBackgroundResource(IconIds.tabSelected);
        else if (position == 2) binding.tabGps.setBackgroundResource(IconIds.tabSelected);
        else if (position == 3) binding.tabTelescope.setBackgroundResource(IconIds.tabSelected);
        else if (position == 4 && binding.tabNight != null) binding.tabNight.setBackgroundResource(IconIds.tabSelected);
    }
}
