/*
 * Walks IntroActivity's five-page ViewPager, checking each page's texts, feature rows, icons, dot
 * indicators and action label. It then covers the action card, back, skip and a second launch.
 * Both ways out open MainActivity, finish, and write firstLaunch false into IntroPrefs, which
 * makes a later IntroActivity forward to MainActivity at once.
 */
package com.dalronix.scannervision.thermal.camera.developer.paradise;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.ui.IconIds;
import app.ui.StringIds;
import app.ui.ViewIds;

@RunWith(RobolectricTestRunner.class)
public class IntroActivityTest {

    /**
     * Pages are found through the fragment manager by the page number in each fragment's
     * arguments; a page that has not been created fails with AssertionError.
     */
    private static View page(IntroActivity activity, int index) {
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (f.getArguments() != null && f.getArguments().getInt("page") == index) return f.getView();
        }
        throw new AssertionError("page " + index + " not created");
    }

    private static int colour(IntroActivity activity, int indicatorId) {
        // Assumes each indicator's background is a plain ColorDrawable; any other drawable throws
        // ClassCastException.
        return ((ColorDrawable) activity.findViewById(indicatorId).getBackground()).getColor();
    }

    private static void assertOpensHub(IntroActivity activity) {
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(activity.isFinishing());
        // The default is true, so this fails unless firstLaunch was written as false.
        assertFalse(RuntimeEnvironment.getApplication().getSharedPreferences("IntroPrefs", Context.MODE_PRIVATE)
                .getBoolean("firstLaunch", true));
    }

    @Test
    public void fivePages_nextCardWalksThemWithIndicators_getStartedOpensTheHub() {
        IntroActivity activity = Robolectric.buildActivity(IntroActivity.class).setup().get();
        Host.idle(100);
        ViewPager pager = activity.findViewById(ViewIds.viewPager);
        TextView skip = activity.findViewById(ViewIds.skipButton);
        assertEquals(5, pager.getAdapter().getCount());
        // Expected feature-row count for each of pages 0 to 4.
        int[] rows = {3, 3, 3, 2, 4};
        int[] dots = {ViewIds.indicator1, ViewIds.indicator2, ViewIds.indicator3, ViewIds.indicator4, ViewIds.indicator5};
        int inactive = activity.getResources().getColor(StringIds.indicatorInactive);
        int[] icons = {IconIds.thermalIcon, IconIds.nightIcon, IconIds.gpsIcon, IconIds.galleryIcon, IconIds.readyIcon};
        int[] images = {IconIds.thermalImage, IconIds.nightImage, IconIds.gpsImage, IconIds.galleryImage, IconIds.readyImage};
        for (int p = 0; p < 5; p++) {
            View view = page(activity, p);
            assertFalse(((TextView) view.findViewById(ViewIds.pageTitle)).getText().toString().isEmpty());
            assertFalse(((TextView) view.findViewById(ViewIds.pageDescription)).getText().toString().isEmpty());
            assertEquals(rows[p], ((LinearLayout) view.findViewById(ViewIds.featuresLayout)).getChildCount());
            assertEquals(icons[p], shadowOf(((ImageView) view.findViewById(ViewIds.leftIcon)).getDrawable()).getCreatedFromResId());
            assertEquals(images[p], shadowOf(((ImageView) view.findViewById(ViewIds.centerImage)).getDrawable()).getCreatedFromResId());
            assertEquals(p, pager.getCurrentItem());
            // Skip is visible on pages 0 to 3 and GONE on the last page.
            assertEquals(p < 4 ? View.VISIBLE : View.GONE, skip.getVisibility());
            for (int i = 0; i < 5; i++) {
                // Dots up to and including the current page are coloured and later ones stay
                // inactive; for example, on page 2 dots 0 to 2 are active and dots 3 and 4 are
                // inactive.
                assertEquals("page " + p + " dot " + i, i <= p, colour(activity, dots[i]) != inactive);
            }
            assertEquals(p < 4 ? "Next →" : "Get Started →",
                    ((TextView) view.findViewById(ViewIds.actionButton)).getText().toString());
            view.findViewById(ViewIds.actionCard).performClick();
            // 1000 ms lets the page change finish before the next round reads the new current
            // item.
            Host.idle(1000);
        }
        // After the last click, the fifth dot shows readyPrimary.
        assertEquals(activity.getResources().getColor(StringIds.readyPrimary), colour(activity, ViewIds.indicator5));
        assertOpensHub(activity);
    }

    @Test
    public void backGoesToThePreviousPage_skipOpensTheHub_nextStartSkipsTheIntro() {
        IntroActivity activity = Robolectric.buildActivity(IntroActivity.class).setup().get();
        Host.idle(100);
        ViewPager pager = activity.findViewById(ViewIds.viewPager);
        // Jumps straight to page 2 without smooth scrolling; back then goes to page 1 and leaves
        // the intro open.
        pager.setCurrentItem(2, false);
        activity.getOnBackPressedDispatcher().onBackPressed();
        Host.idle(1000);
        assertEquals(1, pager.getCurrentItem());
        assertFalse(activity.isFinishing());

        activity.findViewById(ViewIds.skipButton).performClick();
        assertOpensHub(activity);

        // With firstLaunch now false, a new IntroActivity starts MainActivity and finishes during
        // setup, with no idle needed.
        IntroActivity again = Robolectric.buildActivity(IntroActivity.class).setup().get();
        assertEquals(MainActivity.class.getName(), shadowOf(again).getNextStartedActivity().getComponent().getClassName());
        assertTrue(again.isFinishing());
    }
}
