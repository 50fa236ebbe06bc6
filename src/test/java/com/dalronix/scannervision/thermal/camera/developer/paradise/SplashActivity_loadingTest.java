/*
 * Checks that SplashActivity_loading fills its progress bar over real time, starts IntroActivity
 * exactly once and finishes. The loop sleeps on the wall clock and idles the main looper in 100 ms
 * steps, so the bar's worker thread and the posted UI updates both advance. On each step it polls
 * for the first started activity.
 */
package com.dalronix.scannervision.thermal.camera.developer.paradise;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;

import com.google.android.material.progressindicator.LinearProgressIndicator;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import app.ui.ViewIds;

@RunWith(RobolectricTestRunner.class)
public class SplashActivity_loadingTest {

    @Test
    public void barFills_thenIntroOpensOnce_andTheSplashFinishes() throws Exception {
        SplashActivity_loading activity = Robolectric.buildActivity(SplashActivity_loading.class).setup().get();
        LinearProgressIndicator bar = activity.findViewById(ViewIds.progress_indicator);
        assertEquals(View.VISIBLE, bar.getVisibility());
        // the bar's worker thread runs on the wall clock (about 10 s); the ad load fails with no fill
        Intent next = null;
        int midway = -1;
        // At most 200 steps, so the test gives up after about 20 s with next still null.
        for (int i = 0; i < 200 && next == null; i++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idle();
            // Samples the bar after about 4 s, at step 40; the value must fall strictly between 20
            // and 100 to show gradual filling.
            if (i == 40) midway = bar.getProgress();
            next = shadowOf(activity).getNextStartedActivity();
        }
        assertNotNull(next);
        assertTrue("bar was filling: " + midway, midway > 20 && midway < 100);
        assertEquals(IntroActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(activity.isFinishing());
        // Gives one more second of real time and idling; by then the bar must reach 100, and no
        // second start may be recorded.
        Thread.sleep(1000);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(100, bar.getProgress());
        assertNull(shadowOf(activity).getNextStartedActivity());
    }
}
