/*
 * Robolectric tests drive the telescope MainActivity through its views and check the results in
 * the shadow camera's parameters, the GPUImage filter chain, saved preferences and started
 * intents. Each test first calls open() from the CameraScreen base, then works the screen with
 * clicks, synthetic touches and Host.idle waits. SavedPicture is installed as a shadow, so a
 * shutter press can be checked through the folder it recorded and finished with deliver(). setUp
 * reports a camera flash on the emulated device before any screen opens.
 */
package com.dalronix.scannervision.thermal.camera.developer.paradise.telescope;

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
import android.widget.TextView;

import app.camera.FileTrashManager;
import app.ui.StringIds2;
import app.ui.ViewIds;

import com.dalronix.scannervision.thermal.camera.developer.paradise.CameraScreen;
import com.dalronix.scannervision.thermal.camera.developer.paradise.Host;
import com.dalronix.scannervision.thermal.camera.developer.paradise.PhotoViewActivitynew;
import com.dalronix.scannervision.thermal.camera.developer.paradise.R;
import com.dalronix.scannervision.thermal.camera.developer.paradise.SavedPicture;

import java.io.File;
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

/** telescope.MainActivity: one test per job of the jog-slider telescope screen. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = SavedPicture.class, instrumentedPackages = "jp.co.cyberagent.android.gpuimage")
public class MainActivityTest extends CameraScreen<MainActivity> {

    public MainActivityTest() {
        super(MainActivity.class, "cameraController", ViewIds.previewContainer);
    }

    @Before
    public void setUp() {
        // This marks the emulated package manager as having a camera flash, which
        // flashTurnsTheTorchOnAndOff relies on to see torch mode reach the camera.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA_FLASH, true);
    }

    private void touch(View v, int action, float x) {
        // This builds a one-pointer event at horizontal position x and at the view's vertical
        // middle. Down time and event time are both the current uptime, and the meta state is 0.
        v.dispatchTouchEvent(MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), action, x, v.getHeight() / 2f, 0));
    }

    /**
     * The view is pressed at x, held for ms of Host.idle waiting, then released at the same x, so
     * a jog slider acts for about ms before it stops.
     */
    private void hold(int id, float x, long ms) {
        View slider = view(id);
        touch(slider, MotionEvent.ACTION_DOWN, x);
        Host.idle(ms);
        touch(slider, MotionEvent.ACTION_UP, x);
    }

    @Test
    public void opensWithPreviewCameraChainAndSavedSettings() throws Exception {
        // The preferences are written before open() so the screen restores them on start. The
        // saved zoom of 2.0 must show as "2.0x" and reach the camera as zoom index 9.
        prefs().edit().putFloat("currentZoom", 2.0f).putBoolean("show_grid", false).putBoolean("autoFocusEnabled", false).commit();
        open();
        assertNotNull(camera());
        // The preview's filter is a group whose first stage is the transform filter and whose
        // second is the MovieWriter.
        List<GPUImageFilter> chain = ((GPUImageFilterGroup) preview().getFilter()).getFilters();
        assertTrue(chain.get(0) instanceof GPUImageTransformFilter);
        assertTrue(chain.get(1) instanceof MovieWriter);
        assertEquals("2.0x", text(ViewIds.zoomText));
        assertEquals(9, camera().getParameters().getZoom());
        assertFalse(view(ViewIds.gridToggle).isSelected());
        assertEquals("OFF", text(ViewIds.autoFocusToggle));
        assertEquals(View.VISIBLE, view(ViewIds.whiteBalanceButton).getVisibility());
    }

    @Test
    public void flashTurnsTheTorchOnAndOff() throws Exception {
        open();
        // One click sets "torch" and shows "ON". A second click sets "off" and shows "OFF", so the
        // control alternates between the two.
        view(ViewIds.flashText).performClick();
        assertEquals("torch", camera().getParameters().getFlashMode());
        assertEquals("ON", text(ViewIds.flashText));
        view(ViewIds.flashText).performClick();
        assertEquals("off", camera().getParameters().getFlashMode());
        assertEquals("OFF", text(ViewIds.flashText));
    }

    @Test
    public void gridAndAutofocusTogglesAreSavedOnPause() throws Exception {
        open();
        // Grid and autofocus start on, since one click of each turns it off. With autofocus off,
        // the autofocus panel is gone.
        view(ViewIds.gridToggle).performClick();
        view(ViewIds.autoFocusToggle).performClick();
        assertFalse(view(ViewIds.gridToggle).isSelected());
        assertEquals("OFF", text(ViewIds.autoFocusToggle));
        assertEquals(View.GONE, view(ViewIds.autoFocusPanel).getVisibility());
        // onPause is called directly. The reads use true as their default, so they pass only if
        // false was actually stored under both keys.
        activity.onPause();
        assertFalse(prefs().getBoolean("show_grid", true));
        assertFalse(prefs().getBoolean("autoFocusEnabled", true));
    }

    @Test
    public void switchCameraOpensTheFrontCamera() throws Exception {
        open();
        // After the switch, camera id 1 must be the last one opened, and camera() must still find
        // an open camera.
        view(ViewIds.switchCameraButton).performClick();
        assertEquals(1, ShadowCamera.getLastOpenedCameraId());
        assertNotNull(camera());
    }

    @Test
    public void photoAndVideoModeButtonsSwapShutterAndRecord() throws Exception {
        open();
        view(ViewIds.videoModeButton).performClick();
        assertEquals(View.VISIBLE, view(ViewIds.recordButton).getVisibility());
        assertEquals(View.INVISIBLE, view(ViewIds.shutterButton).getVisibility());
        assertTrue(view(ViewIds.videoModeButton).isSelected());
        view(ViewIds.photoModeButton).performClick();
        assertEquals(View.VISIBLE, view(ViewIds.shutterButton).getVisibility());
        assertEquals(View.INVISIBLE, view(ViewIds.recordButton).getVisibility());
    }

    @Test
    public void zoomJogHeldRightZoomsInUpTo35x() throws Exception {
        open();
        View slider = view(ViewIds.zoomSeekBar);
        // A press at width - 1 lands on the right end of the slider, the zoom-in end.
        touch(slider, MotionEvent.ACTION_DOWN, slider.getWidth() - 1);
        Host.idle(250);
        // After 250 ms the level must already be above 1.5x but still below the 35x cap, which
        // shows that zoom grows over time while held.
        float zoom = Float.parseFloat(text(ViewIds.zoomText).replace("x", ""));
        assertTrue(zoom > 1.5f && zoom < 35f);
        // Five more seconds is long enough to hit the cap. At 35.0x the camera's zoom index must
        // be 30.
        Host.idle(5000);
        touch(slider, MotionEvent.ACTION_UP, slider.getWidth() - 1);
        assertEquals("35.0x", text(ViewIds.zoomText));
        assertEquals(30, camera().getParameters().getZoom());
    }

    @Test
    public void exposureJogHeldLeftSetsTheMinimumCompensationAndResetRestores() throws Exception {
        open();
        // Exposure starts at 50%. Holding the left end for 8 s drives it to 0%, and the camera's
        // compensation must then equal its minimum.
        assertEquals("50%", text(ViewIds.exposureText));
        hold(ViewIds.exposureSeekBar, 0, 8000);
        assertEquals("0%", text(ViewIds.exposureText));
        assertEquals(camera().getParameters().getMinExposureCompensation(), camera().getParameters().getExposureCompensation());
        // A short zoom hold first moves zoom off 1.0x, so the reset has both zoom and exposure to
        // restore.
        hold(ViewIds.zoomSeekBar, view(ViewIds.zoomSeekBar).getWidth() - 1, 500);
        // The reset control is found by its tele_reset string text, not by id.
        findByText(activity.getWindow().getDecorView(), activity.getString(R.string.tele_reset)).performClick();
        assertEquals("1.0x", text(ViewIds.zoomText));
        assertEquals("50%", text(ViewIds.exposureText));
        assertEquals(0, camera().getParameters().getZoom());
    }

    @Test
    public void resetOnACameraWithoutZoomDropsTheDigitalScale() throws Exception {
        open();
        Camera.Parameters p = camera().getParameters();
        // With zoom-supported set to false, the jog is expected to show in the x scale of the
        // first transform stage, which is element 0 of its matrix. Reset must bring that scale
        // back to exactly 1.
        p.set("zoom-supported", "false");
        camera().setParameters(p);
        hold(ViewIds.zoomSeekBar, view(ViewIds.zoomSeekBar).getWidth() - 1, 500);
        assertTrue(((GPUImageTransformFilter) chain().get(0)).getTransform3D()[0] > 1f);
        findByText(activity.getWindow().getDecorView(), activity.getString(R.string.tele_reset)).performClick();
        assertEquals("1.0x", text(ViewIds.zoomText));
        assertEquals(1f, ((GPUImageTransformFilter) chain().get(0)).getTransform3D()[0], 0f);
    }

    @Test
    public void whiteBalancePopupListsTheCameraModesAndSetsThePickedOne() throws Exception {
        open();
        view(ViewIds.whiteBalanceButton).performClick();
        ViewGroup container = view(ViewIds.whiteBalanceContainer);
        ViewGroup rows = (ViewGroup) container.getChildAt(0);
        // The popup container holds one child, and its five rows list the camera's modes. Row 0
        // starts selected, and row 3 is labelled "Daylight".
        assertEquals(5, rows.getChildCount());
        assertTrue(rows.getChildAt(0).isSelected());
        assertEquals("Daylight", ((TextView) rows.getChildAt(3)).getText().toString());
        // Picking a row sets the lower-case camera value and empties the container, which closes
        // the popup.
        rows.getChildAt(3).performClick();
        assertEquals("daylight", camera().getParameters().getWhiteBalance());
        assertEquals(0, container.getChildCount());
        // Two further clicks open and then close the popup, so the button toggles it.
        view(ViewIds.whiteBalanceButton).performClick();
        view(ViewIds.whiteBalanceButton).performClick();
        assertEquals(0, container.getChildCount());
    }

    @Test
    public void tapOnPreviewWithAutofocusOffFocusesThere() throws Exception {
        open();
        Camera.Parameters p = camera().getParameters();
        // Allowing one focus area lets the shadow camera take a focus area. Autofocus starts on,
        // so the click below turns it off before the tap.
        p.set("max-num-focus-areas", "1");
        camera().setParameters(p);
        view(ViewIds.autoFocusToggle).performClick();
        // A touch down at x 50 must show the focus ring, set focus mode "auto" and give the camera
        // exactly one focus area.
        touch(preview(), MotionEvent.ACTION_DOWN, 50);
        assertEquals(View.VISIBLE, view(ViewIds.focusRing).getVisibility());
        assertEquals("auto", camera().getParameters().getFocusMode());
        assertEquals(1, camera().getParameters().getFocusAreas().size());
    }

    @Test
    public void shutterSavesIntoTelescopeFolderAndThumbnailOpensViewer() throws Exception {
        open();
        // Before any photo exists, a thumbnail click starts nothing.
        view(ViewIds.lastPhotoPreview).performClick();
        assertEquals(null, shadowOf(activity).getNextStartedActivity());
        view(ViewIds.shutterButton).performClick();
        // SavedPicture.folder holds the folder the shutter asked to save into, and it must be the
        // telescope folder.
        assertEquals(FileTrashManager.telescopeDir, SavedPicture.folder);

        // After SavedPicture.deliver() and a 500 ms wait, gallery category 0 must count exactly
        // one file.
        SavedPicture.deliver();
        Host.idle(500);
        assertEquals(1, FileTrashManager.getInstance().getFilesCount(0));

        view(ViewIds.lastPhotoPreview).performClick();
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(PhotoViewActivitynew.class.getName(), next.getComponent().getClassName());
        // The viewer intent carries pos 0, isNight 0 and activity "photoview". The thumbnail opens
        // the viewer only once the file above exists.
        assertEquals(0, next.getIntExtra("pos", -1));
        assertEquals(0, next.getIntExtra("isNight", -1));
        assertEquals("photoview", next.getStringExtra("activity"));
    }

    @Test
    public void recordStartsIntoTelescopeFolderAndStops() throws Exception {
        open();
        view(ViewIds.videoModeButton).performClick();
        // Recording marks the button selected, shows the indicator and disables the camera switch
        // until it stops.
        view(ViewIds.recordButton).performClick();
        assertTrue(view(ViewIds.recordButton).isSelected());
        assertEquals(View.VISIBLE, view(ViewIds.recordingIndicator).getVisibility());
        assertFalse(view(ViewIds.switchCameraButton).isEnabled());
        // videoFile is read from the activity by reflection. Its parent folder name must be the
        // telescope folder, and its name must end in .mp4.
        File video = field("videoFile");
        assertEquals(FileTrashManager.telescopeDir, video.getParentFile().getName());
        assertTrue(video.getName().endsWith(".mp4"));
        view(ViewIds.recordButton).performClick();
        assertFalse(view(ViewIds.recordButton).isSelected());
        assertTrue(view(ViewIds.switchCameraButton).isEnabled());
        // Stopping resets the timer text to 00:00:00.
        assertEquals("00:00:00", text(ViewIds.recordingTimeText));

        // A pause while recording stops it the whole way.
        view(ViewIds.recordButton).performClick();
        // The record click above starts a second recording, so onPause has one to end. The screen
        // must then show the stopped state, with the private recording flag read by reflection.
        activity.onPause();
        assertFalse((Boolean) field("recording"));
        assertFalse(view(ViewIds.recordButton).isSelected());
        assertTrue(view(ViewIds.switchCameraButton).isEnabled());
    }

    @Test
    public void deniedPermissionShowsPanelWhoseButtonOpensAppSettings() throws Exception {
        open();
        // Request code 100 with CAMERA denied must show the panel and the denied message in the
        // status text.
        activity.onRequestPermissionsResult(100, new String[]{"android.permission.CAMERA"}, new int[]{PackageManager.PERMISSION_DENIED});
        View panel = view(ViewIds.permissionPanel);
        assertEquals(View.VISIBLE, panel.getVisibility());
        assertEquals(activity.getString(StringIds2.cameraPermissionDenied), text(ViewIds.statusText));
        ((ViewGroup) panel).getChildAt(1).performClick();
        // The click on child 1 of the panel must hide the panel and open this app's details
        // settings through a "package:" URI.
        assertEquals(View.GONE, panel.getVisibility());
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, next.getAction());
        assertEquals("package:" + activity.getPackageName(), next.getDataString());
    }
}
