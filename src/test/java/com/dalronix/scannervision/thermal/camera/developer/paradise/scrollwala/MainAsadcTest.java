/*
 * Robolectric tests for the slider telescope screen MainAsadc, whose camera field is
 * "cameraController". Its zoom and exposure seek bars are held at one end rather than dragged, and
 * the value keeps stepping until it reaches a limit. The tests cover saved settings on open,
 * flash, grid and autofocus toggles, the camera flip and the mode swap. They also cover reset, the
 * white-balance popup list, tap-to-focus, photo and video saving with the viewer launch, and the
 * panel shown when camera permission is denied. The static interstitial counter in Pasa_N_Ac is
 * reset by reflection, so the shot count does not depend on earlier tests.
 */
package com.dalronix.scannervision.thermal.camera.developer.paradise.scrollwala;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.os.SystemClock;
import android.provider.Settings;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import app.camera.FileTrashManager;
import app.ui.IconIds;
import app.ui.ViewIds;

import com.dalronix.scannervision.thermal.camera.developer.paradise.CameraScreen;
import com.dalronix.scannervision.thermal.camera.developer.paradise.Host;
import com.dalronix.scannervision.thermal.camera.developer.paradise.PhotoViewActivitynew;
import com.dalronix.scannervision.thermal.camera.developer.paradise.SavedPicture;
import com.dalronix.scannervision.thermal.camera.developer.paradise.adhelper.Pasa_N_Ac;

import java.io.File;
import java.lang.reflect.Field;
import java.util.List;

import jp.co.cyberagent.android.gpuimage.filter.GPUImageFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageFilterGroup;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageTransformFilter;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowCamera;

import video.writer.MovieWriter;

/** scrollwala.MainAsadc: one test per job of the slider telescope screen. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = SavedPicture.class, instrumentedPackages = "jp.co.cyberagent.android.gpuimage")
public class MainAsadcTest extends CameraScreen<MainAsadc> {

    /**
     * Passes the screen under test, the name of its camera field and the id of its preview
     * container to CameraScreen.
     */
    public MainAsadcTest() {
        super(MainAsadc.class, "cameraController", ViewIds.previewContainer);
    }

    @Before
    public void setUp() {
        // Reports a flash before open(), so the torch test has one.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA_FLASH, true);
    }

    /**
     * Touches at the given x and halfway down the view's laid-out height, with down time and event
     * time both set to now.
     */
    private void touch(View v, int action, float x) {
        v.dispatchTouchEvent(MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), action, x, v.getHeight() / 2f, 0));
    }

    @Test
    public void opensWithPreviewCameraFilterChainAndSavedSettings() throws Exception {
        // A 2.0 zoom and the grid turned off are stored before open() so the restore runs. The
        // chain here holds only transform and writer, with no tint stages.
        prefs().edit().putFloat("currentZoom", 2.0f).putBoolean("show_grid", false).commit();
        open();
        assertNotNull(preview());
        assertNotNull(camera());
        List<GPUImageFilter> chain = ((GPUImageFilterGroup) preview().getFilter()).getFilters();
        assertTrue(chain.get(0) instanceof GPUImageTransformFilter);
        assertTrue(chain.get(1) instanceof MovieWriter);
        assertEquals("2.0x", text(ViewIds.zoomText));
        // As on the compass screen, 2.0x maps to hardware index 9.
        assertEquals(9, camera().getParameters().getZoom());
        assertFalse(view(ViewIds.gridButton).isSelected());
        assertEquals(View.VISIBLE, view(ViewIds.whiteBalanceButton).getVisibility());
    }

    @Test
    public void flashButtonTurnsTheTorchOnAndOff() throws Exception {
        // Each click toggles the flash mode between "torch" and "off", and the selected state
        // follows it.
        open();
        view(ViewIds.flashButton).performClick();
        assertEquals("torch", camera().getParameters().getFlashMode());
        assertTrue(view(ViewIds.flashButton).isSelected());
        view(ViewIds.flashButton).performClick();
        assertEquals("off", camera().getParameters().getFlashMode());
        assertFalse(view(ViewIds.flashButton).isSelected());
    }

    @Test
    public void gridAndAutofocusTogglesAreSavedOnPause() throws Exception {
        open();
        // Grid and autofocus both start selected, so one click turns each off.
        view(ViewIds.gridButton).performClick();
        view(ViewIds.autoFocusButton).performClick();
        assertFalse(view(ViewIds.gridButton).isSelected());
        assertFalse(view(ViewIds.autoFocusButton).isSelected());
        activity.onPause();
        // The getBoolean default is true, so reading false proves onPause wrote both keys.
        assertFalse(prefs().getBoolean("show_grid", true));
        assertFalse(prefs().getBoolean("autoFocusEnabled", true));
    }

    @Test
    public void switchCameraOpensTheFrontCameraAfterTheFlip() throws Exception {
        open();
        view(ViewIds.switchCameraButton).performClick();
        // The front camera opens only after a one-second wait, once the flip has run.
        Host.idle(1000);
        assertEquals(1, ShadowCamera.getLastOpenedCameraId());
        assertNotNull(camera());
    }

    @Test
    public void modeToggleSwapsShutterAndRecordButtons() throws Exception {
        open();
        // The mode toggle swaps which capture button is visible. The hidden button is INVISIBLE
        // rather than GONE, and the mode icon changes to the video icon.
        view(ViewIds.modeToggle).performClick();
        assertEquals(View.VISIBLE, view(ViewIds.recordButton).getVisibility());
        assertEquals(View.INVISIBLE, view(ViewIds.shutterButton).getVisibility());
        assertEquals(IconIds.videoModeIcon, shadowOf(((android.widget.ImageView) view(ViewIds.modeIcon)).getDrawable()).getCreatedFromResId());
        view(ViewIds.modeToggle).performClick();
        assertEquals(View.VISIBLE, view(ViewIds.shutterButton).getVisibility());
        assertEquals(View.INVISIBLE, view(ViewIds.recordButton).getVisibility());
    }

    @Test
    public void zoomSliderHeldRightZoomsInUpTo32x() throws Exception {
        open();
        View slider = view(ViewIds.zoomSeekBar);
        // The touch lands on the slider's last pixel, width - 1, which holds it at the right end.
        touch(slider, MotionEvent.ACTION_DOWN, slider.getWidth() - 1);
        Host.idle(250);
        // The "x" suffix is stripped so the label can be parsed as a float.
        float zoom = Float.parseFloat(text(ViewIds.zoomText).replace("x", ""));
        // After 250 ms the zoom is above 1.5 but still below the cap, so it climbs step by step
        // rather than jumping.
        assertTrue(zoom > 1.5f && zoom < 32f);
        Host.idle(5000);
        touch(slider, MotionEvent.ACTION_UP, slider.getWidth() - 1);
        // Five more seconds reach the 32.0x cap, with the hardware index at 30.
        assertEquals("32.0x", text(ViewIds.zoomText));
        assertEquals(30, camera().getParameters().getZoom());
    }

    @Test
    public void exposureSliderHeldLeftLowersCompensationToMinimum() throws Exception {
        open();
        // Exposure opens at 50%. An eight-second hold at x 0 brings it to 0% and sets the camera's
        // exposure compensation to -6.
        assertEquals("50%", text(ViewIds.exposureText));
        View slider = view(ViewIds.exposureSeekBar);
        touch(slider, MotionEvent.ACTION_DOWN, 0);
        Host.idle(8000);
        touch(slider, MotionEvent.ACTION_UP, 0);
        assertEquals("0%", text(ViewIds.exposureText));
        assertEquals(-6, camera().getParameters().getExposureCompensation());
    }

    @Test
    public void resetPutsExposureAt50AndZoomAt1() throws Exception {
        open();
        View slider = view(ViewIds.zoomSeekBar);
        touch(slider, MotionEvent.ACTION_DOWN, slider.getWidth() - 1);
        Host.idle(500);
        touch(slider, MotionEvent.ACTION_UP, slider.getWidth() - 1);
        // The reset control is found by its label text, R.string.scroll_reset. After the zoom has
        // been raised, it must bring zoom back to 1.0x with hardware index 0, and exposure back to
        // 50%.
        findByText(activity.getWindow().getDecorView(), activity.getString(com.dalronix.scannervision.thermal.camera.developer.paradise.R.string.scroll_reset)).performClick();
        assertEquals("1.0x", text(ViewIds.zoomText));
        assertEquals("50%", text(ViewIds.exposureText));
        assertEquals(0, camera().getParameters().getZoom());
    }

    @Test
    public void resetOnACameraWithoutZoomDropsTheDigitalScale() throws Exception {
        open();
        Camera.Parameters p = camera().getParameters();
        // With "zoom-supported" set to false, the held slider has to zoom by scaling the transform
        // filter, so element 0 of its 3D transform grows past 1.
        p.set("zoom-supported", "false");
        camera().setParameters(p);
        View slider = view(ViewIds.zoomSeekBar);
        touch(slider, MotionEvent.ACTION_DOWN, slider.getWidth() - 1);
        Host.idle(500);
        touch(slider, MotionEvent.ACTION_UP, slider.getWidth() - 1);
        assertTrue(((GPUImageTransformFilter) chain().get(0)).getTransform3D()[0] > 1f);
        findByText(activity.getWindow().getDecorView(), activity.getString(com.dalronix.scannervision.thermal.camera.developer.paradise.R.string.scroll_reset)).performClick();
        assertEquals("1.0x", text(ViewIds.zoomText));
        // Reset must put that scale back to exactly 1 as well as reset the label.
        assertEquals(1f, ((GPUImageTransformFilter) chain().get(0)).getTransform3D()[0], 0f);
    }

    @Test
    public void whiteBalanceListShowsTheCameraModesAndSetsThePickedOne() throws Exception {
        open();
        view(ViewIds.whiteBalanceButton).performClick();
        ViewGroup container = view(ViewIds.whiteBalanceContainer);
        // The popup adds its ListView as the container's first child.
        ListView list = (ListView) container.getChildAt(0);
        assertEquals(5, list.getAdapter().getCount());
        // The camera reports five white-balance modes, and row 3 shows "DAYLIGHT". Row 0 is
        // selected while it is the current mode.
        View row = list.getAdapter().getView(3, null, list);
        assertEquals("DAYLIGHT", ((TextView) row.findViewById(ViewIds.popupItemLabel)).getText().toString());
        assertTrue(list.getAdapter().getView(0, null, list).findViewById(ViewIds.popupItemLabel).isSelected());
        // Picking row 3 sets "daylight" on the camera and removes the list from the container.
        list.performItemClick(row, 3, 3);
        assertEquals("daylight", camera().getParameters().getWhiteBalance());
        assertEquals(0, container.getChildCount());
    }

    @Test
    public void tapOnPreviewWithAutofocusOffFocusesThere() throws Exception {
        open();
        Camera.Parameters p = camera().getParameters();
        // One focus area is reported, so the tap can set an area once autofocus is turned off.
        p.set("max-num-focus-areas", "1");
        camera().setParameters(p);
        view(ViewIds.autoFocusButton).performClick();
        // The tap at x 50 shows the focus indicator, switches the focus mode to "auto" and sets
        // one focus area.
        touch(preview(), MotionEvent.ACTION_DOWN, 50);
        assertEquals(View.VISIBLE, view(ViewIds.focusIndicator).getVisibility());
        assertEquals("auto", camera().getParameters().getFocusMode());
        assertEquals(1, camera().getParameters().getFocusAreas().size());
    }

    @Test
    public void shutterSavesIntoTelescopeFolderShowsOverlayThenAdAndThumbnailOpensViewer() throws Exception {
        Field counter = Pasa_N_Ac.class.getDeclaredField("interstitialCounter");
        counter.setAccessible(true);
        // The counter is static, so it is set to 0 through reflection before open(); that lets the
        // test expect exactly 1 after a single shot.
        counter.setInt(null, 0);
        open();
        view(ViewIds.shutterButton).performClick();
        // The shutter shows the loading overlay right away, and requests the photo into the
        // telescope folder.
        assertEquals(View.VISIBLE, view(ViewIds.loadingOverlay).getVisibility());
        assertEquals(FileTrashManager.telescopeDir, SavedPicture.folder);
        // After 1600 ms the overlay is gone and the interstitial counter has gone up once.
        Host.idle(1600);
        assertEquals(View.GONE, view(ViewIds.loadingOverlay).getVisibility());
        assertEquals(1, counter.getInt(null));

        SavedPicture.deliver();
        Host.idle(500);
        // The delivered photo is counted under index 0. The thumbnail opens the viewer at pos 0
        // with isNight 0 and "activity" set to "photoview".
        assertEquals(1, FileTrashManager.getInstance().getFilesCount(0));

        view(ViewIds.thumbnail).performClick();
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(PhotoViewActivitynew.class.getName(), next.getComponent().getClassName());
        assertEquals(0, next.getIntExtra("pos", -1));
        assertEquals(0, next.getIntExtra("isNight", -1));
        assertEquals("photoview", next.getStringExtra("activity"));
    }

    @Test
    public void recordStartsTimerWithBlinkingDotIntoTelescopeFolderAndStops() throws Exception {
        open();
        // Recording needs video mode first, so the toggle is clicked before the record button.
        view(ViewIds.modeToggle).performClick();
        view(ViewIds.recordButton).performClick();
        assertEquals(View.VISIBLE, view(ViewIds.timerLayout).getVisibility());
        File video = field("videoFile");
        assertEquals(FileTrashManager.telescopeDir, video.getParentFile().getName());
        assertTrue(video.getName().endsWith(".mp4"));
        // The mode toggle is disabled while recording, so the mode can't be switched mid-clip.
        assertFalse(view(ViewIds.modeToggle).isEnabled());
        // Two ticks: the dot goes out and comes back.
        for (int i = 0; i < 25 && !"00:00:02".equals(text(ViewIds.recordTimeText)); i++) {
            Thread.sleep(100);
            Host.idle(10);
        }
        assertEquals("00:00:02", text(ViewIds.recordTimeText));
        assertEquals(View.VISIBLE, view(ViewIds.recordDot).getVisibility());
        view(ViewIds.recordButton).performClick();
        // Stopping hides the timer with INVISIBLE and enables the mode toggle again.
        assertEquals(View.INVISIBLE, view(ViewIds.timerLayout).getVisibility());
        assertTrue(view(ViewIds.modeToggle).isEnabled());

        // A pause while recording stops it the whole way.
        view(ViewIds.recordButton).performClick();
        activity.onPause();
        // After onPause, recording is false, and both the switch-camera button and the mode toggle
        // are enabled again.
        assertFalse((Boolean) field("recording"));
        assertTrue(view(ViewIds.switchCameraButton).isEnabled());
        assertTrue(view(ViewIds.modeToggle).isEnabled());
    }

    @Test
    public void deniedPermissionShowsPanelWhoseButtonOpensAppSettings() throws Exception {
        open();
        // The result for request code 100 with CAMERA denied shows the permission panel with the
        // photo-permission text.
        activity.onRequestPermissionsResult(100, new String[]{"android.permission.CAMERA"}, new int[]{PackageManager.PERMISSION_DENIED});
        View panel = view(ViewIds.permissionPanel);
        assertEquals(View.VISIBLE, panel.getVisibility());
        assertEquals(activity.getString(app.ui.StringIds2.photoPermissionDenied), text(ViewIds.permissionText));
        ((ViewGroup) panel).getChildAt(1).performClick();
        assertEquals(View.GONE, panel.getVisibility());
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, next.getAction());
        assertEquals("package:" + activity.getPackageName(), next.getDataString());
    }
}
