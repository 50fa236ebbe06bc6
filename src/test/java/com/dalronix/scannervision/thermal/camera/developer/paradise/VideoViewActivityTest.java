/*
 * Drives VideoViewActivity under Robolectric with a generated mp4 and checks playback, fullscreen
 * handling, pause and resume, and the no-path case. Each test goes through play(), which builds
 * the activity from an Intent carrying the path extra and runs it to the resumed state before
 * anything is asserted.
 */
package com.dalronix.scannervision.thermal.camera.developer.paradise;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.universalvideoview.UniversalVideoView;

import java.io.File;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class VideoViewActivityTest {
    private File video;

    @Before
    public void setUp() throws Exception {
        Host.setUp();
        // A new clip is made for every test, and play() receives its absolute path.
        video = GalleryMedia.mp4(2, "clip.mp4", 5);
    }

    /**
     * setup() takes the activity through create, start and resume. The idle that follows gives
     * playback time to begin, which playsTheGivenPath relies on when it checks isPlaying.
     */
    private ActivityController<VideoViewActivity> play(String path) {
        Intent i = new Intent(RuntimeEnvironment.getApplication(), VideoViewActivity.class).putExtra("path", path);
        ActivityController<VideoViewActivity> c = Robolectric.buildActivity(VideoViewActivity.class, i).setup();
        Host.idle(200);
        return c;
    }

    @Test
    public void playsTheGivenPath() {
        VideoViewActivity a = play(video.getAbsolutePath()).get();
        UniversalVideoView view = a.findViewById(R.id.video_view);
        assertEquals(video.getAbsolutePath(), shadowOf(view).getVideoPath());
        assertTrue(view.isPlaying());
    }

    @Test
    public void fullscreenToggleHidesTheActionBarAndBackLeavesFullscreen() {
        VideoViewActivity a = play(video.getAbsolutePath()).get();
        assertTrue(a.getSupportActionBar().isShowing());
        a.findViewById(R.id.media_controller).findViewWithTag("fullscreen").performClick();
        Host.idle(500);
        assertFalse(a.getSupportActionBar().isShowing());

        // Back while in fullscreen must leave fullscreen and bring the action bar back rather than
        // finish the activity, which the isFinishing check confirms.
        a.getOnBackPressedDispatcher().onBackPressed();
        Host.idle(500);
        assertTrue(a.getSupportActionBar().isShowing());
        assertFalse(a.isFinishing());
    }

    @Test
    public void pauseKeepsThePositionAndResumeGoesBackToIt() {
        ActivityController<VideoViewActivity> c = play(video.getAbsolutePath());
        UniversalVideoView view = c.get().findViewById(R.id.video_view);
        view.seekTo(4200);
        c.pause();
        assertFalse(view.isPlaying());
        // Moving the view to 0 after the pause shows that resume restores the position saved at
        // pause (4200) and does not keep whatever the view currently holds.
        view.seekTo(0);

        c.resume();
        assertEquals(4200, view.getCurrentPosition());
        assertTrue(view.isPlaying());
    }

    @Test
    public void missingPathFinishes() {
        // A null path makes the activity finish right after setup.
        assertTrue(play(null).get().isFinishing());
    }
}
