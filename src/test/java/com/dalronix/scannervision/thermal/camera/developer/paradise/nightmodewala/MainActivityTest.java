/*
 * Robolectric tests that drive the night camera MainActivity through its own views. Each test
 * calls open() first, then clicks buttons or sends synthetic touches, and checks the labels, the
 * camera parameters, the GPU filter chain and the saved preferences. Hold-to-repeat buttons are
 * tested as a DOWN touch, Host.idle to let the repeats run, then UP or CANCEL. The SavedPicture
 * shadow records the folder a photo is requested into, and deliver() completes it, so the save and
 * viewer steps can be checked without a real camera.
 */
package com.dalronix.scannervision.thermal.camera.developer.paradise.nightmodewala;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.hardware.SensorManager;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;

import app.camera.ColorTintFilter;
import app.camera.FileTrashManager;
import app.ui.IconIds;
import app.ui.ViewIds;

import com.dalronix.scannervision.thermal.camera.developer.paradise.CameraScreen;
import com.dalronix.scannervision.thermal.camera.developer.paradise.Host;
import com.dalronix.scannervision.thermal.camera.developer.paradise.PhotoViewActivitynew;
import com.dalronix.scannervision.thermal.camera.developer.paradise.SavedPicture;

import java.io.File;
import java.lang.reflect.Field;
import java.util.List;

import jp.co.cyberagent.android.gpuimage.filter.GPUImageExposureFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageTransformFilter;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowMediaScannerConnection;

import video.writer.MovieWriter;

/** nightmodewala.MainActivity: one test per job of the hold-button night camera. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = SavedPicture.class, instrumentedPackages = "jp.co.cyberagent.android.gpuimage")
public class MainActivityTest extends CameraScreen<MainActivity> {

    /**
     * Passes CameraScreen the screen under test, the activity field name "cameraLoader" and the id
     * of the container the GPU preview lives in.
     */
    public MainActivityTest() {
        super(MainActivity.class, "cameraLoader", ViewIds.gpuContainer);
    }

    @Before
    public void setUp() {
        // Runs in @Before, before any test's open(), so the activity starts on a device that
        // reports a flash; the torch assertion in flashSwitchCompassAndAutofocusButtons relies on
        // it.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA_FLASH, true);
    }

    /**
     * Builds one MotionEvent at (5,5) with down time and event time both set to now and no meta
     * state, and dispatches it straight to the view; hold tests pair a DOWN with an UP or a
     * CANCEL.
     */
    private void touch(int id, int action) {
        view(id).dispatchTouchEvent(MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), action, 5, 5, 0));
    }

    /**
     * The chain runs transform, tint, exposure and then the writer last, so the writer takes
     * frames after tint and exposure; the activity itself must be registered as a sensor listener
     * once open.
     */
    @Test
    public void opensWithGreenTintAndExposureAheadOfTheWriterAndListensForMotion() throws Exception {
        open();
        assertNotNull(camera());
        List<GPUImageFilter> chain = chain();
        assertTrue(chain.get(0) instanceof GPUImageTransformFilter);
        assertTrue(chain.get(1) instanceof ColorTintFilter);
        assertTrue(chain.get(2) instanceof GPUImageExposureFilter);
        assertTrue(chain.get(3) instanceof MovieWriter);
        assertEquals(IconIds.effectGreenSelected, iconOf(ViewIds.effectGreenButton));
        SensorManager sensors = (SensorManager) activity.getSystemService(Context.SENSOR_SERVICE);
        assertTrue(shadowOf(sensors).hasListener(activity));
    }

    @Test
    public void holdingZoomInRepeatsWithGrowingStepUntilReleasedThenZoomOutTo1() throws Exception {
        open();
        touch(ViewIds.zoomInButton, MotionEvent.ACTION_DOWN);
        // The DOWN alone applies one step before any idle, so the label has already moved off 1x.
        assertEquals(" 1. 1 X ZOOM", text(ViewIds.zoomLabelText));
        // A quarter second of holding moves the label to 1.6, so the step repeats while the button
        // stays down.
        Host.idle(250);
        assertEquals(" 1.6 X ZOOM", text(ViewIds.zoomLabelText));
        touch(ViewIds.zoomInButton, MotionEvent.ACTION_UP);
        // Three seconds after UP the label is unchanged, which shows that release stops the
        // repeats.
        Host.idle(3000);
        assertEquals(" 1.6 X ZOOM", text(ViewIds.zoomLabelText));
        touch(ViewIds.zoomInButton, MotionEvent.ACTION_DOWN);
        Host.idle(4000);
        touch(ViewIds.zoomInButton, MotionEvent.ACTION_UP);
        Host.idle(200);
        // A four-second hold runs into the cap: the label stops at 45.0 while the camera's
        // hardware zoom index stops at 30.
        assertEquals("45.0 X ZOOM", text(ViewIds.zoomLabelText));
        assertEquals("00.0 X 0000", text(ViewIds.zoomValueText));
        assertEquals(30, camera().getParameters().getZoom());
        touch(ViewIds.zoomOutButton, MotionEvent.ACTION_DOWN);
        Host.idle(4000);
        touch(ViewIds.zoomOutButton, MotionEvent.ACTION_UP);
        // Holding zoom out for the same time clamps at 1.0, and no idle is needed after UP for the
        // label to read it.
        assertEquals(" 1.0 X ZOOM", text(ViewIds.zoomLabelText));
    }

    @Test
    public void aCancelledHoldStopsRepeating() throws Exception {
        open();
        touch(ViewIds.zoomInButton, MotionEvent.ACTION_DOWN);
        touch(ViewIds.zoomInButton, MotionEvent.ACTION_CANCEL);
        Host.idle(2000);
        assertEquals(" 1. 1 X ZOOM", text(ViewIds.zoomLabelText));
    }

    @Test
    public void holdingExposureUpAndDownMovesTheGpuExposureWithAmpLabel() throws Exception {
        open();
        touch(ViewIds.exposureUpButton, MotionEvent.ACTION_DOWN);
        // A tap, DOWN then UP with no idle, applies exactly one step and gives 30.000 % AMP.
        touch(ViewIds.exposureUpButton, MotionEvent.ACTION_UP);
        assertEquals("30.000 % AMP", text(ViewIds.ampText));
        touch(ViewIds.exposureUpButton, MotionEvent.ACTION_DOWN);
        Host.idle(4000);
        touch(ViewIds.exposureUpButton, MotionEvent.ACTION_UP);
        Host.idle(200);
        assertEquals(" 100 % AMP", text(ViewIds.ampText));
        // The test reads the filter's private "exposure" float by reflection to check the value
        // the GPU actually uses.
        Field f = GPUImageExposureFilter.class.getDeclaredField("exposure");
        f.setAccessible(true);
        // The label cap of 100 % matches an exposure of 5 on the filter.
        assertEquals(5f, f.getFloat(field("exposureFilter")), 0.001f);
        touch(ViewIds.exposureDownButton, MotionEvent.ACTION_DOWN);
        Host.idle(4000);
        touch(ViewIds.exposureDownButton, MotionEvent.ACTION_UP);
        // Holding down for four seconds bottoms out at an exposure of -2.
        assertEquals(-2f, f.getFloat(field("exposureFilter")), 0.001f);
        assertEquals("00.000 % 000", text(ViewIds.ampCounterText));
    }

    /**
     * The default effect is green, and each click of the effect button moves to yellow, then none,
     * then red.
     */
    @Test
    public void effectButtonCyclesYellowNoneRedGreen() throws Exception {
        open();
        view(ViewIds.effectButton).performClick();
        assertEquals(IconIds.effectYellowSelected, iconOf(ViewIds.effectYellowButton));
        assertEquals(IconIds.effectGreen, iconOf(ViewIds.effectGreenButton));
        view(ViewIds.effectButton).performClick();
        assertEquals(IconIds.effectNoneSelected, iconOf(ViewIds.effectNoneButton));
        // Choosing none drops the chain from the four filters seen on open to three.
        assertEquals(3, chain().size());
        view(ViewIds.effectButton).performClick();
        assertEquals(IconIds.effectRedSelected, iconOf(ViewIds.effectRedButton));
        activity.onPause();
        // onPause writes the current effect, and red is stored as 1; the -1 default proves the key
        // was written.
        assertEquals(1, prefs().getInt("currentEffect", -1));
    }

    @Test
    public void photoSavesIntoTelescopeFolderAndThumbnailOpensTheViewer() throws Exception {
        open();
        view(ViewIds.photoModeButton).performClick();
        // The shadow saw the photo requested into the telescope folder.
        assertEquals(FileTrashManager.telescopeDir, SavedPicture.folder);
        File photo = SavedPicture.deliver();
        // deliver() finishes the save and returns the file; the 600 ms idle lets the activity
        // finish handling it before the file count is checked.
        Host.idle(600);
        // Index 0 is the same value the viewer later receives as isNight.
        assertEquals(1, FileTrashManager.getInstance().getFilesCount(0));
        // One insert attempt per photo; the media provider refuses _data, so the scanner registers it.
        assertEquals(1, shadowOf(activity.getContentResolver()).getInsertStatements().size());
        assertTrue(ShadowMediaScannerConnection.getSavedPaths().contains(photo.getAbsolutePath()));

        // The thumbnail opens PhotoViewActivitynew with isNight 0 and the extra "activity" set to
        // "photoview".
        view(ViewIds.thumbnailView).performClick();
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(PhotoViewActivitynew.class.getName(), next.getComponent().getClassName());
        assertEquals(0, next.getIntExtra("isNight", -1));
        assertEquals("photoview", next.getStringExtra("activity"));
    }

    @Test
    public void videoButtonStartsAndStopsRecordingIntoTelescopeFolder() throws Exception {
        open();
        view(ViewIds.videoModeButton).performClick();
        // The first click starts recording into an .mp4 in the telescope folder, and the second
        // click stops it and resets the timer text.
        assertTrue((Boolean) field("recording"));
        File video = (File) field("recordingFile");
        assertEquals(FileTrashManager.telescopeDir, video.getParentFile().getName());
        assertTrue(video.getName().endsWith(".mp4"));
        view(ViewIds.videoModeButton).performClick();
        assertFalse((Boolean) field("recording"));
        assertEquals("00:00:00", text(ViewIds.recordTimeText));
        List<ShadowContentResolver.InsertStatement> rows = shadowOf(activity.getContentResolver()).getInsertStatements();
        // Stopping inserts the clip under the external video content URI, checked on the last
        // insert row.
        assertEquals(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, rows.get(rows.size() - 1).getUri());

        // A pause while recording stops it the whole way, registering the clip.
        view(ViewIds.videoModeButton).performClick();
        // The insert count is taken before pausing, so the +1 below proves that the stop run by
        // onPause registers the clip exactly once.
        int inserted = rows.size();
        activity.onPause();
        assertFalse((Boolean) field("recording"));
        // After the pause-driven stop the thumbnail must be enabled again.
        assertTrue(view(ViewIds.thumbnailView).isEnabled());
        assertEquals(inserted + 1, shadowOf(activity.getContentResolver()).getInsertStatements().size());
    }

    @Test
    public void flashSwitchCompassAndAutofocusButtons() throws Exception {
        // Flash turns on the torch and marks the button selected, and switching to camera 1 clears
        // that selection. The compass toggle hides the compass icon, and autofocus starts
        // selected, so one click deselects it.
        open();
        view(ViewIds.flashButton).performClick();
        assertEquals("torch", camera().getParameters().getFlashMode());
        assertTrue(view(ViewIds.flashButton).isSelected());
        view(ViewIds.switchCameraButton).performClick();
        assertEquals(1, ShadowCamera.getLastOpenedCameraId());
        assertFalse(view(ViewIds.flashButton).isSelected());
        view(ViewIds.compassToggle).performClick();
        assertEquals(View.GONE, view(ViewIds.compassIcon).getVisibility());
        view(ViewIds.autoFocusButton).performClick();
        assertFalse(view(ViewIds.autoFocusButton).isSelected());
    }
}
