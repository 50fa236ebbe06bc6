/*
 * Robolectric tests, with native graphics, of the full-screen viewer PhotoViewActivitynew. setUp
 * writes three JPEGs into category 0 through GalleryMedia, and open() starts the viewer the way a
 * camera thumbnail does. Each test drives the pager, edit, delete and confirm views. It then
 * checks the files on disk, the trash folder, the trashed-originals list and the next started
 * activity. Deletion runs on a background worker, so confirmDelete always waits for it before any
 * assertion.
 */
package com.dalronix.scannervision.thermal.camera.developer.paradise;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import java.io.File;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PhotoViewActivitynewTest {
    /**
     * All three files are in category 0; the deletion test shows that the file named newest is the
     * page at position 0.
     */
    private File older, middle, newest;

    @Before
    public void setUp() throws Exception {
        Host.setUp();
        // Only the name and the last argument differ between the three files; the tests expect
        // c.jpg, made with the smallest last argument, to be the page at position 0.
        older = GalleryMedia.jpeg(0, "a.jpg", 40, 30, 300);
        middle = GalleryMedia.jpeg(0, "b.jpg", 40, 30, 200);
        newest = GalleryMedia.jpeg(0, "c.jpg", 40, 30, 100);
    }

    /** As a camera thumbnail starts it: pos 0, category, "photoview". */
    private PhotoViewActivitynew open(int category) {
        // The category goes in the "isNight" extra; the edit test reads the same "pos" and
        // "isNight" keys back from the editor Intent.
        Intent i = new Intent(RuntimeEnvironment.getApplication(), PhotoViewActivitynew.class)
                .putExtra("pos", 0).putExtra("isNight", category).putExtra("activity", "photoview");
        ActivityController<PhotoViewActivitynew> c = Robolectric.buildActivity(PhotoViewActivitynew.class, i).setup();
        // Gives the viewer 200 ms of idle time to lay out its pages before the caller looks up
        // views or view holders.
        Host.idle(200);
        return c.get();
    }

    private void confirmDelete(PhotoViewActivitynew a) {
        a.findViewById(R.id.photoViewDelete).performClick();
        // The confirmation is taken as the newest dialog; a dialog opened in between would make
        // this pick the wrong one.
        Dialog d = ShadowDialog.getLatestDialog();
        assertTrue(d.isShowing());
        d.findViewById(R.id.confirmYes).performClick();
        // The move to trash happens off the main thread, so file checks must wait for the trash
        // worker.
        GalleryMedia.waitForTrashWorker();
    }

    @Test
    public void deleteConfirmedMovesNewestFileToTrashAndShowsNext() throws Exception {
        PhotoViewActivitynew a = open(0);
        confirmDelete(a);

        assertFalse(newest.exists());
        File[] trashed = GalleryMedia.trashDir().listFiles();
        assertEquals(1, trashed.length);
        // The trashed copy is renamed; the assertion only fixes that it starts with the original
        // stem followed by an underscore.
        assertTrue(trashed[0].getName().startsWith("c_"));
        assertTrue(GalleryMedia.trashedOriginals().contains(newest.getAbsolutePath()));
        // Three pages minus the deleted one leaves two, and the viewer stays open on the next
        // page.
        assertEquals(2, ((ViewPager2) a.findViewById(R.id.photoViewPager)).getAdapter().getItemCount());
        assertFalse(a.isFinishing());
    }

    @Test
    public void swipeToNextThenEditOpensEditorOnThatPhoto() {
        PhotoViewActivitynew a = open(0);
        ((ViewPager2) a.findViewById(R.id.photoViewPager)).setCurrentItem(1);
        // The 500 ms idle lets the page change settle before Edit reads the current position.
        Host.idle(500);
        a.findViewById(R.id.photoViewEdit).performClick();

        Intent next = shadowOf(a).getNextStartedActivity();
        assertEquals(EditPhotoActivity.class.getName(), next.getComponent().getClassName());
        // The editor receives the current page index, 1, not the starting "pos" of 0, along with
        // the same category 0.
        assertEquals(1, next.getIntExtra("pos", -1));
        assertEquals(0, next.getIntExtra("isNight", -1));
    }

    @Test
    public void tappingAVideoOpensThePlayerWithItsPath() throws Exception {
        // This video is the only file in category 2; for it the viewer hides Edit as INVISIBLE, so
        // the button still takes up space.
        File video = GalleryMedia.mp4(2, "clip.mp4", 10);
        PhotoViewActivitynew a = open(2);
        assertEquals(View.INVISIBLE, a.findViewById(R.id.photoViewEdit).getVisibility());
        // ViewPager2 holds its pages in an inner RecyclerView as child 0, so the page's view
        // holder is reached through that view.
        RecyclerView pages = (RecyclerView) ((ViewPager2) a.findViewById(R.id.photoViewPager)).getChildAt(0);
        pages.findViewHolderForAdapterPosition(0).itemView.performClick();

        Intent next = shadowOf(a).getNextStartedActivity();
        assertEquals(VideoViewActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(video.getAbsolutePath(), next.getStringExtra("path"));
    }

    @Test
    public void cancelKeepsTheFileAndDeletingTheLastItemCloses() throws Exception {
        // This is the only file in category 3, so deleting it leaves the viewer with nothing to
        // show.
        File only = GalleryMedia.jpeg(3, "night.jpg", 20, 20, 10);
        PhotoViewActivitynew a = open(3);
        a.findViewById(R.id.photoViewDelete).performClick();
        // Cancelling leaves the file in place; the same Delete button is then used again and
        // confirmed.
        ShadowDialog.getLatestDialog().findViewById(R.id.confirmNo).performClick();
        assertTrue(only.exists());

        confirmDelete(a);
        assertFalse(only.exists());
        // Deleting the last item finishes the activity instead of leaving an empty pager.
        assertTrue(a.isFinishing());
    }

    @Test
    public void emptyCategoryCloses() {
        // setUp puts no files in category 1, so the viewer closes at once.
        assertTrue(open(1).isFinishing());
    }
}
