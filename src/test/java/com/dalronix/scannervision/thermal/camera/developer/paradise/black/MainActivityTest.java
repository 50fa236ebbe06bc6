/*
 * Tests the black MainActivity camera screen through the CameraScreen helpers. SavedPicture
 * shadows captures, and the GPU image package is instrumented so filter fields can be read. setUp
 * declares a camera flash for every test, and tests open the screen only after writing any
 * preference it should start with. Checks cover the filter chain, roller zoom, exposure, tint
 * cycling, camera switching, toggles, tap focus, photo saving with the interstitial counter,
 * recording and a denied permission.
 */
package com.dalronix.scannervision.thermal.camera.developer.paradise.black;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.SeekBar;

import app.camera.ColorTintFilter;
import app.camera.FileTrashManager;
import app.ui.IconIds;
import app.ui.StringIds2;
import app.ui.ViewIds;

import com.dalronix.scannervision.thermal.camera.developer.paradise.CameraScreen;
import com.dalronix.scannervision.thermal.camera.developer.paradise.Host;
import com.dalronix.scannervision.thermal.camera.developer.paradise.PhotoViewActivitynew;
import com.dalronix.scannervision.thermal.camera.developer.paradise.SavedPicture;
import com.dalronix.scannervision.thermal.camera.developer.paradise.adhelper.Pasa_N_Ac;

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

import video.writer.MovieWriter;

/** black.MainActivity: one test per job of the tinted roller-zoom camera. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = SavedPicture.class, instrumentedPackages = "jp.co.cyberagent.android.gpuimage")
public class MainActivityTest extends CameraScreen<MainActivity> {

    public MainActivityTest() {
        super(MainActivity.class, "cameraManager", ViewIds.previewContainer);
    }

    @Before
    public void setUp() {
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA_FLASH, true);
    }

    /**
     * Events carry the current uptime and a fixed y of 10, so only x varies; the roller test uses
     * this to drag horizontally.
     */
    private void touch(View v, int action, float x) {
        v.dispatchTouchEvent(MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), action, x, 10, 0));
    }

    @Test
    public void opensTheCameraWithBaseExposureTintWriterChain() throws Exception {
        // currentEffect 1 is written before open(), so the screen starts with the red tint, which
        // puts a ColorTintFilter between exposure and the writer.
        prefs().edit().putInt("currentEffect", 1).commit();
        open();
        assertNotNull(camera());
        List<GPUImageFilter> chain = chain();
        assertTrue(chain.get(0) instanceof GPUImageTransformFilter);
        assertTrue(chain.get(1) instanceof GPUImageExposureFilter);
        assertTrue(chain.get(2) instanceof ColorTintFilter);
        assertTrue(chain.get(3) instanceof MovieWriter);
        assertEquals(IconIds.effectRedSelected, iconOf(ViewIds.effectRedIcon));
    }

    @Test
    public void rollerDragZoomsBetween1And45WithLabel() throws Exception {
        open();
        View roller = view(ViewIds.rollerView);
        // A 200 px drag from x 0 zooms to 3.000 and sets camera zoom index 19.
        touch(roller, MotionEvent.ACTION_DOWN, 0);
        touch(roller, MotionEvent.ACTION_MOVE, 200);
        assertEquals("3.000", text(ViewIds.zoomText));
        assertEquals(19, camera().getParameters().getZoom());
        // Thirty more 200 px steps overshoot and clamp at 45.000, and a far negative move clamps
        // back to 1.000.
        for (int i = 0; i < 30; i++) touch(roller, MotionEvent.ACTION_MOVE, 200 + 200 * (i + 1));
        assertEquals("45.000", text(ViewIds.zoomText));
        touch(roller, MotionEvent.ACTION_MOVE, -100000);
        assertEquals("1.000", text(ViewIds.zoomText));
    }

    @Test
    public void exposureSeekBarSetsTheGpuExposure() throws Exception {
        open();
        ((SeekBar) view(ViewIds.exposureSeekBar)).setProgress(50);
        Field f = GPUImageExposureFilter.class.getDeclaredField("exposure");
        f.setAccessible(true);
        assertEquals(1.5f, f.getFloat(field("exposureFilter")), 0.001f);
        // onPause is called directly here, and it stores the exposure under currentExp.
        activity.onPause();
        assertEquals(1.5f, prefs().getFloat("currentExp", 0), 0.001f);
    }

    @Test
    public void effectButtonCyclesNoneRedGreenYellow() throws Exception {
        open();
        // With no tint the chain has 3 filters.
        assertEquals(3, chain().size());
        int[] icons = {ViewIds.effectNormalIcon, ViewIds.effectRedIcon, ViewIds.effectGreenIcon, ViewIds.effectYellowIcon};
        int[] selected = {IconIds.effectNormalSelected, IconIds.effectRedSelected, IconIds.effectGreenSelected, IconIds.effectYellowSelected};
        // Click i selects icon i % 4: 1 is red, 2 is green, 3 is yellow, and 4 wraps to 0, normal.
        // At that point the tint filter is dropped and the chain goes from 4 back to 3.
        for (int i = 1; i <= 4; i++) {
            view(ViewIds.effectButton).performClick();
            assertEquals(selected[i % 4], iconOf(icons[i % 4]));
            assertEquals(i % 4 == 0 ? 3 : 4, chain().size());
        }
        // After wrapping, the red icon is back to its unselected image.
        assertEquals(IconIds.effectRed, iconOf(ViewIds.effectRedIcon));
    }

    @Test
    public void switchCameraRunsItsAnimationThenOpensTheFrontCamera() throws Exception {
        open();
        view(ViewIds.switchCameraButton).performClick();
        // The switch button carries an animation right after the click, and the front camera, id
        // 1, opens only after the 1000 ms idle.
        assertNotNull(view(ViewIds.switchCameraButton).getAnimation());
        Host.idle(1000);
        assertEquals(1, ShadowCamera.getLastOpenedCameraId());
        assertNotNull(camera());
    }

    @Test
    public void compassAutofocusAndFlashToggles() throws Exception {
        open();
        // Each toggle flips one setting: the compass is hidden, autofocus is unchecked, and flash
        // goes to torch with its button selected. onPause then stores compassEnabled and
        // autoFocusEnabled as false.
        view(ViewIds.compassToggle).performClick();
        assertEquals(View.GONE, view(ViewIds.compassView).getVisibility());
        view(ViewIds.autoFocusToggle).performClick();
        assertFalse(((CompoundButton) view(ViewIds.autoFocusToggle)).isChecked());
        view(ViewIds.flashButton).performClick();
        assertEquals("torch", camera().getParameters().getFlashMode());
        assertTrue(view(ViewIds.flashButton).isSelected());
        activity.onPause();
        assertFalse(prefs().getBoolean("compassEnabled", true));
        assertFalse(prefs().getBoolean("autoFocusEnabled", true));
    }

    @Test
    public void tapFocusShowsTheFocusedIconWhenTheCameraReportsSuccess() throws Exception {
        open();
        Camera.Parameters p = camera().getParameters();
        // max-num-focus-areas set to 1 gives the camera focus-area support. Autofocus is then
        // switched off so the tap sets a focus area.
        p.set("max-num-focus-areas", "1");
        camera().setParameters(p);
        view(ViewIds.autoFocusToggle).performClick();
        // The tap at once shows the active focus icon and the rec indicator.
        touch(preview(), MotionEvent.ACTION_DOWN, 50);
        assertEquals(IconIds.focusActive, iconOf(ViewIds.focusIndicator));
        assertEquals(View.VISIBLE, view(ViewIds.recIndicator).getVisibility());
        // The autofocus request can arrive only after real time has passed, so the loop sleeps and
        // idles up to 30 times, about 3 s, before the success callback is fired.
        for (int i = 0; i < 30 && !shadowOf(camera()).hasRequestedAutoFocus(); i++) {
            Thread.sleep(100);
            Host.idle(10);
        }
        shadowOf(camera()).invokeAutoFocusCallback(true, camera());
        // A successful callback swaps in the focused icon and hides the rec indicator.
        assertEquals(IconIds.focused, iconOf(ViewIds.focusIndicator));
        assertEquals(View.INVISIBLE, view(ViewIds.recIndicator).getVisibility());
    }

    @Test
    public void photoSavesIntoTelescopeFolderThenAdAndThumbnailOpensTheViewer() throws Exception {
        // The static interstitialCounter is reset to 0 by reflection, so the single increment from
        // one photo can be checked exactly.
        Field counter = Pasa_N_Ac.class.getDeclaredField("interstitialCounter");
        counter.setAccessible(true);
        counter.setInt(null, 0);
        open();
        view(ViewIds.photoButton).performClick();
        // The photo targets telescopeDir, and after 600 ms the counter reads 1.
        assertEquals(FileTrashManager.telescopeDir, SavedPicture.folder);
        Host.idle(600);
        assertEquals(1, counter.getInt(null));

        // deliver() completes the recorded save. Category 0 then holds one file, and the thumbnail
        // opens the viewer at position 0 with isNight 0.
        SavedPicture.deliver();
        Host.idle(500);
        assertEquals(1, FileTrashManager.getInstance().getFilesCount(0));

        view(ViewIds.galleryThumb).performClick();
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(PhotoViewActivitynew.class.getName(), next.getComponent().getClassName());
        assertEquals(0, next.getIntExtra("pos", -1));
        assertEquals(0, next.getIntExtra("isNight", -1));
        assertEquals("photoview", next.getStringExtra("activity"));
    }

    @Test
    public void recordStartsIntoTelescopeFolderAndStops() throws Exception {
        open();
        view(ViewIds.recordButton).performClick();
        // recording and videoFile are private fields. The clip goes into telescopeDir, and the
        // thumbnail is disabled while recording.
        assertTrue((Boolean) field("recording"));
        File video = (File) field("videoFile");
        assertEquals(FileTrashManager.telescopeDir, video.getParentFile().getName());
        assertTrue(video.getName().startsWith("VID_") && video.getName().endsWith(".mp4"));
        assertFalse(view(ViewIds.galleryThumb).isEnabled());
        // Stopping re-enables the thumbnail, resets the timer and adds a row to the external video
        // table.
        view(ViewIds.recordButton).performClick();
        assertFalse((Boolean) field("recording"));
        assertTrue(view(ViewIds.galleryThumb).isEnabled());
        assertEquals("00:00:00", text(ViewIds.timerText));
        List<ShadowContentResolver.InsertStatement> rows = shadowOf(activity.getContentResolver()).getInsertStatements();
        assertEquals(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, rows.get(rows.size() - 1).getUri());

        // A pause while recording stops it the whole way, registering the clip.
        view(ViewIds.recordButton).performClick();
        int inserted = rows.size();
        // onPause during a recording stops it, re-enables the thumbnail and the switch button, and
        // adds exactly one insert.
        activity.onPause();
        assertFalse((Boolean) field("recording"));
        assertTrue(view(ViewIds.galleryThumb).isEnabled());
        assertTrue(view(ViewIds.switchCameraButton).isEnabled());
        assertEquals(inserted + 1, shadowOf(activity.getContentResolver()).getInsertStatements().size());
    }

    @Test
    public void deniedPhotoPermissionShowsTheMessageNotTheFolderName() throws Exception {
        open();
        // Opening starts no other activity. The denied CAMERA result for request 100 then shows
        // the prompt, with the denied message in the status text.
        assertNull(shadowOf(activity).getNextStartedActivity());
        activity.onRequestPermissionsResult(100, new String[]{"android.permission.CAMERA"}, new int[]{PackageManager.PERMISSION_DENIED});
        assertEquals(View.VISIBLE, view(ViewIds.permissionPrompt).getVisibility());
        assertEquals(activity.getString(StringIds2.cameraPermissionDenied), text(ViewIds.statusText));
    }
}
