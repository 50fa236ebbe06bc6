/*
 * Robolectric tests of the TrashItems screen over a trash filled through FileTrashManager. setUp
 * writes a photo in category 0 and a video in category 2, moves both to trash and waits for the
 * worker, so every test starts with two trashed entries. Tests act through list rows, the
 * selection bar, and the "trashList" string in the "TrashItems" preferences. They always wait for
 * the trash worker before checking files. getDaysRemaining is also checked on its own against a
 * seven-day window.
 */
package com.dalronix.scannervision.thermal.camera.developer.paradise;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.io.File;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import app.camera.FileTrashManager;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class TrashItemsTest {
    /**
     * Milliseconds in one day: 24 * 60 * 60 * 1000 = 86,400,000.
     */
    private static final long DAY = 24L * 60 * 60 * 1000;
    private File photo, video;

    @Before
    public void setUp() throws Exception {
        Host.setUp();
        photo = GalleryMedia.jpeg(0, "star.jpg", 30, 30, 20);
        video = GalleryMedia.mp4(2, "heat.mp4", 10);
        // The second argument repeats the category number each file was created with.
        FileTrashManager.getInstance().moveToTrashAsync(photo.getAbsolutePath(), 0);
        FileTrashManager.getInstance().moveToTrashAsync(video.getAbsolutePath(), 2);
        GalleryMedia.waitForTrashWorker();
    }

    private TrashItems open() {
        TrashItems a = Robolectric.buildActivity(TrashItems.class).setup().get();
        // The purge test expects opening to remove expired entries, so the worker is awaited
        // before idling for the list to draw.
        GalleryMedia.waitForTrashWorker();
        Host.idle(300);
        return a;
    }

    private View item(TrashItems a, int position, int id) {
        RecyclerView list = a.findViewById(R.id.trashRecycler);
        // Throws NullPointerException if the row at that position has not been laid out yet.
        return list.findViewHolderForAdapterPosition(position).itemView.findViewById(id);
    }

    private String trashList(TrashItems a) {
        // Returns an empty string when the key is absent; after everything is deleted it holds
        // "[]".
        return a.getSharedPreferences("TrashItems", Context.MODE_PRIVATE).getString("trashList", "");
    }

    @Test
    public void listsTrashedItemsWithDaysLeft() {
        TrashItems a = open();
        assertEquals(2, ((RecyclerView) a.findViewById(R.id.trashRecycler)).getAdapter().getItemCount());
        // Row 0 was trashed moments ago, so it shows the full 7 days.
        assertEquals("7 days left", ((TextView) item(a, 0, R.id.daysLeftText)).getText().toString());
        assertEquals(View.GONE, a.findViewById(R.id.trashEmpty).getVisibility());
    }

    @Test
    public void restorePutsTheFileBackWithoutOverwriting() throws Exception {
        // Writes a different, smaller star.jpg at the original path, so the restore must choose a
        // new name rather than overwrite it.
        File taken = GalleryMedia.jpeg(0, "star.jpg", 10, 10, 0);
        long takenSize = taken.length();
        TrashItems a = open();
        item(a, 0, R.id.restoreButton).performClick();
        GalleryMedia.waitForTrashWorker();

        assertEquals(takenSize, taken.length());
        // The restored photo sits beside the new file under the _1 suffix, so star.jpg comes back
        // as star_1.jpg.
        assertTrue(new File(photo.getParentFile(), "star_1.jpg").exists());
        // The trash list no longer holds the trashed name, which began with star_.
        assertFalse(trashList(a).contains("star_"));
        assertEquals(1, ((RecyclerView) a.findViewById(R.id.trashRecycler)).getAdapter().getItemCount());
    }

    @Test
    public void deleteRemovesTheItemForGood() {
        TrashItems a = open();
        // Each delete removes row 0, so the second click hits the row that moved up; the idle lets
        // the list rebind in between.
        item(a, 0, R.id.deleteButton).performClick();
        Host.idle(100);
        item(a, 0, R.id.deleteButton).performClick();
        GalleryMedia.waitForTrashWorker();

        assertEquals(0, GalleryMedia.trashDir().listFiles().length);
        // A permanent delete leaves neither the originals nor the trashed copies.
        assertFalse(photo.exists());
        assertFalse(video.exists());
        assertEquals("[]", trashList(a));
        assertEquals(View.VISIBLE, a.findViewById(R.id.trashEmpty).getVisibility());
    }

    @Test
    public void itemsOlderThanSevenDaysArePurgedOnOpen() throws Exception {
        File old = new File(GalleryMedia.trashDir(), "old_1.jpg");
        assertTrue(old.createNewFile());
        // Adds an entry directly, with its time set 8 days back, for a file that already sits in
        // the trash folder.
        FileTrashManager.getInstance().addTrashItemSync(new FileTrashManager.TrashItem(
                old.getAbsolutePath(), "", System.currentTimeMillis() - 8 * DAY, 1));
        TrashItems a = open();

        assertFalse(old.exists());
        assertFalse(trashList(a).contains("old_1"));
        // The two fresh entries from setUp remain after the purge.
        assertEquals(2, ((RecyclerView) a.findViewById(R.id.trashRecycler)).getAdapter().getItemCount());
    }

    @Test
    public void longPressSelectsAndSelectAllRestoresEverything() {
        TrashItems a = open();
        // A long press on one card enters selection mode, and Select all then covers both rows.
        item(a, 0, R.id.cardView).performLongClick();
        assertEquals(View.VISIBLE, a.findViewById(R.id.trashSelectionBar).getVisibility());
        a.findViewById(R.id.trashSelectAll).performClick();
        a.findViewById(R.id.trashRestoreSelected).performClick();
        GalleryMedia.waitForTrashWorker();

        assertTrue(photo.exists());
        assertTrue(video.exists());
        assertEquals(0, GalleryMedia.trashDir().listFiles().length);
        assertEquals(View.GONE, a.findViewById(R.id.trashSelectionBar).getVisibility());
    }

    @Test
    public void daysRemainingCountsAStartedDayAndStopsAtZero() {
        long now = System.currentTimeMillis();
        // Worked cases: 0 elapsed gives 7; 6.5 days elapsed gives 1, because a started day still
        // counts; 8 days gives 0 rather than a negative number.
        assertEquals(7, TrashItems.getDaysRemaining(now));
        assertEquals(1, TrashItems.getDaysRemaining(now - 6 * DAY - DAY / 2));
        assertEquals(0, TrashItems.getDaysRemaining(now - 8 * DAY));
    }
}
