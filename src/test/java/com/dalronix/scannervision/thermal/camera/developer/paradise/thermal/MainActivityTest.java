/*
 * Robolectric tests drive the night-mode thermal MainActivity and check its filter chains,
 * hold-to-repeat zoom and exposure, photo saves, recording, tap focus, preferences and mode
 * switching. setUp builds every activity through start(), which waits for the preview that
 * onResume builds off the main thread, so each test begins with a preview and camera in place.
 * Tests then act through clicks and synthetic touches, wait with Host.idle, and read private
 * values such as zoomLevel and filter fields by reflection. Saves are observed through the
 * SavedPicture shadow's folder, file and listener fields, and MediaStore rows through the shadow
 * content resolver's insert statements.
 */
package com.dalronix.scannervision.thermal.camera.developer.paradise.thermal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.net.Uri;
import android.os.Environment;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.test.platform.app.InstrumentationRegistry;

import app.camera.FileTrashManager;
import app.camera.GradientMapFilter;
import app.ui.IconIds;
import app.ui.ViewIds;

import com.dalronix.scannervision.thermal.camera.developer.paradise.CameraScreen;
import com.dalronix.scannervision.thermal.camera.developer.paradise.Host;
import com.dalronix.scannervision.thermal.camera.developer.paradise.PhotoViewActivitynew;
import com.dalronix.scannervision.thermal.camera.developer.paradise.SavedPicture;
import com.dalronix.scannervision.thermal.camera.developer.paradise.bigtelescope.M_Ac;
import com.dalronix.scannervision.thermal.camera.developer.paradise.thermalold.MainActivityOldWala;

import java.io.File;
import java.util.List;

import jp.co.cyberagent.android.gpuimage.filter.GPUImageExposureFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageGammaFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageSaturationFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageTransformFilter;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import video.writer.MovieWriter;

/** thermal.MainActivity (night mode): one test per job of the screen. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = SavedPicture.class, instrumentedPackages = "jp.co.cyberagent.android.gpuimage")
public class MainActivityTest extends CameraScreen<MainActivity> {

    public MainActivityTest() {
        super(MainActivity.class, "cameraHolder", ViewIds.previewContainer);
    }

    @Before
    public void setUp() throws Exception {
        // Every test starts from a screen that is fully resumed and has its preview in place.
        activity = start();
    }

    private static MainActivity start() throws Exception {
        // setup() takes the activity through create, start and resume before waiting for the
        // preview.
        return awaitPreview(Robolectric.buildActivity(MainActivity.class).setup().get());
    }

    /** onResume builds the preview on a worker thread that posts to the main looper. */
    private static MainActivity awaitPreview(MainActivity a) throws Exception {
        // The preview counts as ready once the container has a child.
        ViewGroup container = a.findViewById(ViewIds.previewContainer);
        // The loop polls up to 150 times, each time with a 20 ms real sleep for the worker thread
        // and a 10 ms looper idle for what that thread posts. It gives up after about 3 s of real
        // time and returns the activity either way.
        for (int i = 0; i < 150 && container.getChildCount() == 0; i++) {
            Thread.sleep(20);
            Host.idle(10);
        }
        // A last 100 ms idle lets work posted after the preview appears run before the test starts
        // checking.
        Host.idle(100);
        return a;
    }

    private void touch(int id, int action) {
        long t = SystemClock.uptimeMillis();
        // This sends one pointer event at (10, 10) in the view. The tests send down and up
        // separately to make a hold.
        activity.findViewById(id).dispatchTouchEvent(MotionEvent.obtain(t, t, action, 10f, 10f, 0));
    }

    private float zoomLevel() throws Exception {
        // zoomLevel is a private float, read directly so the tests see the exact level the screen
        // holds rather than the rounded label.
        return ReflectionHelpers.getField(activity, "zoomLevel");
    }

    private static File folder() {
        // Night mode saves into the telescope folder under the public Pictures directory.
        return new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), FileTrashManager.telescopeDir);
    }

    // Job: open. Preview and camera; photo mode shows the night chain, video mode the thermal one.
    @Test
    public void opensNightChainAndSwitchesChainsByMode() throws Exception {
        assertNotNull(preview());
        assertNotNull(camera());
        // The photo-mode chain has five stages, with exposure at index 2. Video mode inserts
        // saturation at index 2 and shifts the rest back by one, and the later checks on index 2
        // rely on this.
        assertChain(GPUImageTransformFilter.class, GradientMapFilter.class, GPUImageExposureFilter.class,
                GPUImageGammaFilter.class, MovieWriter.class);

        click(ViewIds.videoModeButton);
        assertChain(GPUImageTransformFilter.class, GradientMapFilter.class, GPUImageSaturationFilter.class,
                GPUImageExposureFilter.class, GPUImageGammaFilter.class, MovieWriter.class);
        assertTrue(activity.findViewById(ViewIds.videoModeButton).isSelected());
        assertEquals(IconIds.videoModeIcon, iconOf(ViewIds.modeToggle));

        // Video mode survives a pause and resume with the thermal chain installed.
        InstrumentationRegistry.getInstrumentation().callActivityOnPause(activity);
        // Pause and resume rebuild the preview on the worker thread, so awaitPreview must run
        // again before the chain is read.
        InstrumentationRegistry.getInstrumentation().callActivityOnResume(activity);
        awaitPreview(activity);
        assertTrue(activity.findViewById(ViewIds.videoModeButton).isSelected());
        assertEquals(GPUImageSaturationFilter.class, chain().get(2).getClass());

        click(ViewIds.photoModeButton);
        assertEquals(GPUImageExposureFilter.class, chain().get(2).getClass());
        assertEquals(IconIds.photoModeIcon, iconOf(ViewIds.modeToggle));
    }

    // Job: zoom grows while held, stops on release or cancel; past the last camera step the rest
    // is the preview transform in the chain.
    @Test
    public void holdZoomGrowsUntilReleaseOrCancel() throws Exception {
        // A 350 ms hold raises the level to 2.0, and the camera's zoom index is then at least 9.
        touch(ViewIds.zoomInButton, MotionEvent.ACTION_DOWN);
        Host.idle(350);
        touch(ViewIds.zoomInButton, MotionEvent.ACTION_UP);
        Host.idle(50);
        assertEquals("2.0 X ZOOM", text(ViewIds.zoomLabel));
        assertTrue(camera().getParameters().getZoom() >= 9);
        // Another 500 ms wait after release must leave the level unchanged, which shows that the
        // repeat stopped.
        Host.idle(500);
        assertEquals(2.0f, zoomLevel(), 1e-3f);

        touch(ViewIds.zoomInButton, MotionEvent.ACTION_DOWN);
        // A 3 s hold reaches the 15x cap, and the camera's zoom index stops at 30.
        Host.idle(3000);
        touch(ViewIds.zoomInButton, MotionEvent.ACTION_UP);
        Host.idle(200);
        assertEquals(15f, zoomLevel(), 1e-3f);
        assertEquals(30, camera().getParameters().getZoom());
        // 15x over the camera's 4x: the preview transform scales by 3.75.
        assertEquals(3.75f, ((GPUImageTransformFilter) chain().get(0)).getTransform3D()[0], 1e-3f);

        // ACTION_CANCEL must stop the repeat just as an up does: the level read right after it
        // stays the same through another second.
        touch(ViewIds.zoomOutButton, MotionEvent.ACTION_DOWN);
        Host.idle(200);
        touch(ViewIds.zoomOutButton, MotionEvent.ACTION_CANCEL);
        float level = zoomLevel();
        assertTrue(level < 15f);
        Host.idle(1000);
        assertEquals(level, zoomLevel(), 1e-3f);
    }

    // Job: exposure held up/down moves within 0..30 from the neutral start.
    @Test
    public void holdExposureWithinRange() throws Exception {
        // The test keeps this one exposure filter reference across all the holds. Every change
        // must therefore land on this same instance rather than on a rebuilt chain.
        GPUImageExposureFilter exposure = (GPUImageExposureFilter) chain().get(2);
        assertEquals("0", text(ViewIds.exposureText));
        touch(ViewIds.exposureUpButton, MotionEvent.ACTION_DOWN);
        Host.idle(250);
        touch(ViewIds.exposureUpButton, MotionEvent.ACTION_UP);
        Host.idle(200);
        // A 250 ms hold gives 3 steps. The readings fit exposure = steps × 4 / 30: 3 gives 0.4, 0
        // gives 0 and 30 gives 4.
        assertEquals("3", text(ViewIds.exposureText));
        assertEquals(0.4f, (float) ReflectionHelpers.getField(exposure, "exposure"), 1e-4f);

        touch(ViewIds.exposureDownButton, MotionEvent.ACTION_DOWN);
        // A 1 s down hold more than undoes the 3 steps and stops at 0 rather than going negative.
        Host.idle(1000);
        touch(ViewIds.exposureDownButton, MotionEvent.ACTION_UP);
        Host.idle(200);
        assertEquals("0", text(ViewIds.exposureText));
        assertEquals(0f, (float) ReflectionHelpers.getField(exposure, "exposure"), 1e-4f);

        touch(ViewIds.exposureUpButton, MotionEvent.ACTION_DOWN);
        // A 5 s up hold stops at 30, which is exposure 4.
        Host.idle(5000);
        touch(ViewIds.exposureUpButton, MotionEvent.ACTION_UP);
        assertEquals("30", text(ViewIds.exposureText));
        assertEquals(4f, (float) ReflectionHelpers.getField(exposure, "exposure"), 1e-4f);
    }

    // Job: photo by shutter and volume keys into TelescopeAcmeStudio; the listener with a real
    // file adds the MediaStore row of that file.
    @Test
    public void shutterAndVolumeKeysSavePhotos() throws Exception {
        click(ViewIds.shutterButton);
        assertEquals(FileTrashManager.telescopeDir, SavedPicture.folder);
        // The file name must be eight digits, an underscore, six digits and .jpg.
        assertTrue(SavedPicture.file.matches("\\d{8}_\\d{6}\\.jpg"));
        // Clearing folder first lets the next check prove that the volume-down key started a save
        // of its own.
        SavedPicture.folder = null;
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_DOWN));
        assertEquals(FileTrashManager.telescopeDir, SavedPicture.folder);

        // A real JPEG is written under the name the shutter chose, so the saved listener finds an
        // existing file.
        File saved = SavedPicture.writeJpeg(new File(folder(), SavedPicture.file));
        // The listener gets a MediaStore content URI. After 300 ms, the last insert must go to the
        // external images table with _data set to the written file's absolute path.
        SavedPicture.listener.onPictureSaved(Uri.parse("content://media/external/images/media/9"));
        Host.idle(300);
        List<ShadowContentResolver.InsertStatement> rows = shadowOf(activity.getContentResolver()).getInsertStatements();
        ContentValues row = rows.get(rows.size() - 1).getContentValues();
        assertEquals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, rows.get(rows.size() - 1).getUri());
        assertEquals(saved.getAbsolutePath(), row.getAsString("_data"));
    }

    // Job: video start/stop into TelescopeAcmeStudio/*.mp4; the shutter is refused meanwhile.
    @Test
    public void recordStartStop() throws Exception {
        // While recording, the timer is visible and photo mode is disabled.
        click(ViewIds.recordButton);
        assertEquals(View.VISIBLE, activity.findViewById(ViewIds.timerText).getVisibility());
        assertFalse(activity.findViewById(ViewIds.photoModeButton).isEnabled());
        // The shutter is refused with a toast, and SavedPicture.folder is still null, which shows
        // no save was requested.
        click(ViewIds.shutterButton);
        assertEquals("Please stop recording first", ShadowToast.getTextOfLatestToast());
        assertNull(SavedPicture.folder);

        // Stopping re-enables photo mode and inserts a video row. Its _data must be an .mp4
        // directly inside the telescope folder.
        click(ViewIds.recordButton);
        assertTrue(activity.findViewById(ViewIds.photoModeButton).isEnabled());
        List<ShadowContentResolver.InsertStatement> rows = shadowOf(activity.getContentResolver()).getInsertStatements();
        assertEquals(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, rows.get(rows.size() - 1).getUri());
        String path = rows.get(rows.size() - 1).getContentValues().getAsString("_data");
        assertTrue(path, path.startsWith(folder().getAbsolutePath() + "/") && path.endsWith(".mp4"));
    }

    // Rule: a recording that could not start leaves the screen ready to take photos.
    @Test
    public void failedRecordStartDoesNotBlockShutter() throws Exception {
        // The folder cannot be made where a dangling link stands.
        File dir = folder();
        // The folder is emptied first because File.delete does not remove a directory that still
        // has entries. listFiles returns null when the folder is missing.
        File[] files = dir.listFiles();
        if (files != null) for (File f : files) f.delete();
        dir.delete();
        // The link points at a path that does not exist, so the folder path cannot be created as a
        // directory.
        java.nio.file.Files.createSymbolicLink(dir.toPath(), new File("/nonexistent-thermal-test/x").toPath());
        click(ViewIds.recordButton);
        // The record attempt must fail with this toast, and the shutter press that follows must
        // still save into the telescope folder.
        assertEquals("Can't crate file for record.", ShadowToast.getTextOfLatestToast());
        click(ViewIds.shutterButton);
        assertEquals(FileTrashManager.telescopeDir, SavedPicture.folder);
    }

    // Job: tap on the preview focuses there and shows the focus indicator.
    @Test
    public void tapFocusesCamera() throws Exception {
        long t = SystemClock.uptimeMillis();
        // Down and up, 50 ms apart and only 2 px and 1 px apart, form a tap rather than a drag.
        preview().dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 50f, 60f, 0));
        preview().dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 52f, 61f, 0));
        ImageView indicator = activity.findViewById(ViewIds.focusIndicator);
        assertEquals(View.VISIBLE, indicator.getVisibility());
        // The tap must request autofocus with focus mode auto while the indicator is already
        // showing.
        assertTrue(shadowOf(camera()).hasRequestedAutoFocus());
        assertEquals(Camera.Parameters.FOCUS_MODE_AUTO, camera().getParameters().getFocusMode());
        // A successful callback must swap the indicator to the focusDone icon, and 1.1 s later the
        // indicator is gone.
        shadowOf(camera()).invokeAutoFocusCallback(true, camera());
        assertEquals(IconIds.focusDone, shadowOf(indicator.getDrawable()).getCreatedFromResId());
        Host.idle(1100);
        assertEquals(View.GONE, indicator.getVisibility());
    }

    // Job: gallery thumbnail opens the viewer on category 0; sound toggle is kept in prefs.
    @Test
    public void thumbnailOpensViewerAndSoundToggles() throws Exception {
        // A file must exist in the folder before the thumbnail opens anything.
        SavedPicture.writeJpeg(new File(folder(), "20240101_101010.jpg"));
        click(ViewIds.galleryThumbnail);
        Intent viewer = shadowOf(activity).getNextStartedActivity();
        assertEquals(PhotoViewActivitynew.class.getName(), viewer.getComponent().getClassName());
        assertEquals(0, viewer.getIntExtra("isNight", -1));
        assertEquals(0, viewer.getIntExtra("pos", -1));
        assertEquals("photoview", viewer.getStringExtra("activity"));

        // The preference is shutter_sound_enabled in the "Telescope" file, read with true as
        // default. The click must flip the stored value and show the icon for the new state,
        // soundOff when sound was on.
        boolean before = activity.getSharedPreferences("Telescope", Context.MODE_PRIVATE).getBoolean("shutter_sound_enabled", true);
        click(ViewIds.soundIcon);
        assertEquals(!before, activity.getSharedPreferences("Telescope", Context.MODE_PRIVATE).getBoolean("shutter_sound_enabled", true));
        assertEquals(before ? IconIds.soundOff : IconIds.soundOn,
                iconOf(ViewIds.soundIcon));
    }

    // Job: the mode menu opens thermal, GPS and HD zoom with their selected_mode and finishes.
    @Test
    public void modeMenuOpensOtherModes() throws Exception {
        click(ViewIds.modeSelector);
        assertEquals(View.VISIBLE, activity.findViewById(ViewIds.modeMenu).getVisibility());
        // Choosing night mode, the current one, only closes the menu.
        click(ViewIds.nightModeButton);
        assertEquals(View.GONE, activity.findViewById(ViewIds.modeMenu).getVisibility());

        int[] buttons = {ViewIds.thermalModeButton, ViewIds.gpsModeButton, ViewIds.hdZoomModeButton};
        Class<?>[] targets = {MainActivityOldWala.class,
                com.dalronix.scannervision.thermal.camera.developer.paradise.MainActivity.class, M_Ac.class};
        String[] modes = {"thermal", "gps", "hd_zoom"};
        // Index 0 reuses the test's screen, and later passes start a fresh one with start(). This
        // is needed because each pick finishes the screen it was made on.
        for (int i = 0; i < buttons.length; i++) {
            MainActivity screen = i == 0 ? activity : start();
            // Each pick must start its target with the matching selected_mode extra and leave this
            // screen finishing.
            screen.findViewById(buttons[i]).performClick();
            Intent next = shadowOf(screen).getNextStartedActivity();
            assertEquals(targets[i].getName(), next.getComponent().getClassName());
            assertEquals(modes[i], next.getStringExtra("selected_mode"));
            assertTrue(screen.isFinishing());
        }
    }

    // Rule: a denied permission shows the prompt, whose button opens the app's settings page.
    @Test
    public void permissionPromptOpensSettings() {
        // Request code 100 with CAMERA denied must show the prompt. Child 1 of the prompt is the
        // button that opens the app's details settings through a "package:" URI and hides the
        // prompt.
        activity.onRequestPermissionsResult(100, new String[]{android.Manifest.permission.CAMERA},
                new int[]{PackageManager.PERMISSION_DENIED});
        ViewGroup prompt = activity.findViewById(ViewIds.permissionPrompt);
        assertEquals(View.VISIBLE, prompt.getVisibility());
        prompt.getChildAt(1).performClick();
        Intent settings = shadowOf(activity).getNextStartedActivity();
        assertEquals(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
        assertEquals("package:" + activity.getPackageName(), settings.getDataString());
        assertEquals(View.GONE, prompt.getVisibility());
    }
}
