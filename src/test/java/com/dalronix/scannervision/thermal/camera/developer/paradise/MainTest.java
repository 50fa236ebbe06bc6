/*
 * Runs the Main activity under Robolectric and checks its three-tile grid: the icon each tile
 * shows, the activity each tile starts, the toolbar back button, rebinding a recycled tile and the
 * local broadcast receiver's lifetime. setUp makes the activity visible so the RecyclerView lays
 * out its holders, which tile() looks up by adapter position.
 */
package com.dalronix.scannervision.thermal.camera.developer.paradise;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.RecyclerView;

import app.ui.IconIds;
import app.ui.ViewIds;
import app.ui.adapter.ToolAdapter;

import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

/** Main: the two-column tool grid. */
@RunWith(RobolectricTestRunner.class)
public class MainTest {

    private Main activity;

    @Before
    public void setUp() throws Exception {
        Host.setUp();
        // visible() attaches the window so layout runs. Without it no view holders exist for
        // tile() to find.
        activity = Robolectric.buildActivity(Main.class).setup().visible().get();
        Host.idle(100);
    }

    private View tile(int position) {
        RecyclerView grid = activity.findViewById(ViewIds.recyclerView);
        // Throws NullPointerException if no holder is laid out for the position.
        return grid.findViewHolderForAdapterPosition(position).itemView.findViewById(ViewIds.toolIcon);
    }

    @Test
    public void gridShowsTheThreeToolTiles() {
        RecyclerView grid = activity.findViewById(ViewIds.recyclerView);
        assertEquals(3, grid.getAdapter().getItemCount());
        assertEquals(3, grid.getChildCount());
        int[] icons = {IconIds.iconLowerB0, IconIds.iconLowerC0, IconIds.iconLowerD0};
        for (int i = 0; i < 3; i++) {
            // Checks the drawable's source resource, not its pixels.
            assertEquals(icons[i], shadowOf(((ImageView) tile(i)).getDrawable()).getCreatedFromResId());
        }
    }

    @Test
    public void tilesOpenTheGpsHubTheBlackCameraAndTheNightCamera() {
        Class<?>[] targets = {MainActivity.class,
                com.dalronix.scannervision.thermal.camera.developer.paradise.black.MainActivity.class,
                com.dalronix.scannervision.thermal.camera.developer.paradise.thermal.MainActivity.class};
        for (int i = 0; i < 3; i++) {
            // Each click queues one start, read back immediately, so the order matches targets.
            tile(i).performClick();
            assertEquals(targets[i].getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        }
    }

    @Test
    public void toolbarBackFinishes() {
        ViewGroup toolbar = activity.findViewById(ViewIds.toolbar);
        for (int i = 0; i < toolbar.getChildCount(); i++) {
            // Clicks every ImageButton child, which includes the navigation button.
            if (toolbar.getChildAt(i) instanceof ImageButton) toolbar.getChildAt(i).performClick();
        }
        assertTrue(activity.isFinishing());
    }

    @Test
    public void aTileRecycledForTheSecondPositionShowsItsOptionMarker() {
        RecyclerView grid = activity.findViewById(ViewIds.recyclerView);
        RecyclerView.ViewHolder first = grid.findViewHolderForAdapterPosition(0);
        ((ToolAdapter) grid.getAdapter()).bindViewHolder(first, 1);
        assertEquals(View.VISIBLE, first.itemView.findViewById(ViewIds.toolOptionIcon).getVisibility());
    }

    private static int telescopeReceivers() {
        // Reads LocalBroadcastManager's private mActions map, keyed by action. A missing key
        // counts as zero receivers.
        Map<String, List<?>> actions = ReflectionHelpers.getField(LocalBroadcastManager.getInstance(RuntimeEnvironment.getApplication()), "mActions");
        return actions.containsKey("alltelescope") ? actions.get("alltelescope").size() : 0;
    }

    @Test
    public void destroyUnregistersTheTelescopeReceiver() {
        // A second instance is built so the count includes it. Destroying only that one must drop
        // the count by exactly one while setUp's activity stays registered.
        ActivityController<Main> other = Robolectric.buildActivity(Main.class).setup();
        int open = telescopeReceivers();
        other.destroy();
        assertEquals(open - 1, telescopeReceivers());
    }
}
