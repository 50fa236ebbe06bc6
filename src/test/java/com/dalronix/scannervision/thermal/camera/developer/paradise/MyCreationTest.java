/*
 * Runs MyCreation, a paged gallery of saved media, under Robolectric over files that setUp writes
 * through GalleryMedia in three categories: two in 0, one in 1, and a photo and a video in 2. The
 * asserted counts and page sizes place category 2 on the thermal tab, 1 on GPS and 0 on telescope,
 * while page 0 lists all five. Helpers find the current page's fragment by its pager tag and reach
 * cards through its RecyclerView. The tests cover opening items, multi-select with delete to
 * trash, the selection ending on a tab change, and the options popup.
 */
package com.dalronix.scannervision.thermal.camera.developer.paradise;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.io.File;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MyCreationTest {
    /**
     * Kept so tests can check the first thermal card's path, the viewer extras and whether the
     * photo was moved to trash.
     */
    private File thermalVideo, thermalPhoto;

    @Before
    public void setUp() throws Exception {
        Host.setUp();
        GalleryMedia.jpeg(0, "t1.jpg", 20, 20, 500);
        GalleryMedia.jpeg(0, "t2.jpg", 20, 20, 400);
        GalleryMedia.jpeg(1, "g1.jpg", 20, 20, 300);
        thermalPhoto = GalleryMedia.jpeg(2, "h1.jpg", 20, 20, 200);
        thermalVideo = GalleryMedia.mp4(2, "h2.mp4", 100);
    }

    private MyCreation open() {
        MyCreation a = Robolectric.buildActivity(MyCreation.class).setup().get();
        // Lets the media loading and the pager's first page finish before tests read counts.
        Host.idle(500);
        return a;
    }

    private CreationFragment page(MyCreation a) {
        // Relies on page fragments being tagged "f" plus the page index. Returns null for a page
        // that has not been created yet.
        return (CreationFragment) a.getSupportFragmentManager().findFragmentByTag("f" + a.binding.viewPager.getCurrentItem());
    }

    private View card(MyCreation a, int position) {
        RecyclerView grid = (RecyclerView) page(a).getView();
        // The page fragment's root view is the RecyclerView itself.
        return grid.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.cardView);
    }

    private String text(MyCreation a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    @Test
    public void tabsShowTheirFilesAndCounts() {
        MyCreation a = open();
        assertEquals("2", text(a, R.id.thermalCount));
        assertEquals("1", text(a, R.id.gpsCount));
        assertEquals("2", text(a, R.id.telescopeCount));
        assertEquals("0", text(a, R.id.nightCount));
        assertEquals(5, page(a).getAdapter().getItemCount());
        // The video from category 2 is first on the all page.
        assertEquals(thermalVideo.getAbsolutePath(), page(a).getFilePaths().get(0));

        int[] tabs = {R.id.tabThermal, R.id.tabGps, R.id.tabTelescope, R.id.tabNight};
        int[] sizes = {2, 1, 2, 0};
        // Tab i moves the pager to page i + 1, because page 0 is the all page.
        for (int i = 0; i < 4; i++) {
            a.findViewById(tabs[i]).performClick();
            Host.idle(300);
            assertEquals(i + 1, a.binding.viewPager.getCurrentItem());
            assertEquals(sizes[i], page(a).getAdapter().getItemCount());
        }
    }

    @Test
    public void tapOpensThePlayerForAVideoAndTheViewerForAPhoto() {
        MyCreation a = open();
        a.findViewById(R.id.tabThermal).performClick();
        Host.idle(300);
        card(a, 0).performClick();
        Intent player = shadowOf(a).getNextStartedActivity();
        assertEquals(VideoViewActivity.class.getName(), player.getComponent().getClassName());
        // The player receives the file's absolute path.
        assertEquals(thermalVideo.getAbsolutePath(), player.getStringExtra("path"));

        card(a, 1).performClick();
        Intent viewer = shadowOf(a).getNextStartedActivity();
        assertEquals(PhotoViewActivitynew.class.getName(), viewer.getComponent().getClassName());
        // pos is the card's index in the thermal list, and the category arrives as isNight 2.
        assertEquals(1, viewer.getIntExtra("pos", -1));
        assertEquals(2, viewer.getIntExtra("isNight", -1));
    }

    @Test
    public void longPressSelectAllAndDeleteMovesEverythingToTrash() throws Exception {
        MyCreation a = open();
        // A long press starts selection mode with that one card selected.
        card(a, 0).performLongClick();
        Button delete = a.findViewById(R.id.deleteButton);
        assertEquals(View.VISIBLE, a.findViewById(R.id.selectionActions).getVisibility());
        assertEquals("Delete (1)", delete.getText().toString());
        a.findViewById(R.id.selectAllButton).performClick();
        // Select all on the all page selects all five files.
        assertEquals("Delete (5)", delete.getText().toString());

        delete.performClick();
        // Deletion finishes asynchronously, so the test waits until the thermal count label
        // reaches 0.
        GalleryMedia.sleepUntil(() -> "0".equals(text(a, R.id.thermalCount)));
        assertEquals(5, GalleryMedia.trashDir().listFiles().length);
        assertFalse(thermalPhoto.exists());
        assertEquals("0", text(a, R.id.telescopeCount));
        assertEquals(0, page(a).getAdapter().getItemCount());
        // The trash records each file's original path so it can be put back.
        assertTrue(GalleryMedia.trashedOriginals().contains(thermalPhoto.getAbsolutePath()));
        assertEquals(View.GONE, a.findViewById(R.id.selectionActions).getVisibility());
    }

    @Test
    public void changingTabEndsTheSelectionOnThePageItWasMadeOn() {
        MyCreation a = open();
        // Keeps the All page fragment, then leaves and returns to it, so the selection made
        // afterwards is on this same instance and can be checked after leaving again.
        CreationFragment all = page(a);
        a.findViewById(R.id.tabThermal).performClick();
        Host.idle(300);
        a.findViewById(R.id.tabAll).performClick();
        Host.idle(300);
        card(a, 0).performLongClick();
        assertEquals(1, all.getAdapter().getSelectedCount());
        // Leaving the page must hide the action bar and clear that adapter's selection as well.
        a.findViewById(R.id.tabThermal).performClick();
        Host.idle(300);
        assertEquals(View.GONE, a.findViewById(R.id.selectionActions).getVisibility());
        assertEquals(0, all.getAdapter().getSelectedCount());
    }

    @Test
    public void optionsPopupSelectsOrOpensTrash() {
        MyCreation a = open();
        a.findViewById(R.id.optionsButton).performClick();
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        popup.getContentView().findViewById(R.id.optionSelect).performClick();
        // Choosing an option dismisses the popup and enters selection mode with no card pressed.
        assertFalse(popup.isShowing());
        assertEquals(View.VISIBLE, a.findViewById(R.id.selectionActions).getVisibility());
        a.findViewById(R.id.cancelButton).performClick();
        assertEquals(View.GONE, a.findViewById(R.id.selectionActions).getVisibility());

        a.findViewById(R.id.optionsButton).performClick();
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
                .findViewById(R.id.optionTrash).performClick();
        assertEquals(TrashItems.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());

        // The trash button opens TrashItems directly, with no popup.
        a.findViewById(R.id.trashButton).performClick();
        assertEquals(TrashItems.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
    }
}
