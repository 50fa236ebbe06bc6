package com.dalronix.scannervision.thermal.camera.developer.paradise.telescope;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.hardware.Camera;
import android.net.Uri;
import android.os.Environment;
import android.os.SystemClock;
import android.provider.Settings;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import app.camera.CameraLoader;
import app.camera.FileTrashManager;
import app.ui.StringIds2;
import app.ui.ViewIds;

import com.dalronix.scannervision.thermal.camera.developer.paradise.Host;
import com.dalronix.scannervision.thermal.camera.developer.paradise.PhotoViewActivitynew;
import com.dalronix.scannervision.thermal.camera.developer.paradise.R;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.util.List;

import jp.co.cyberagent.android.gpuimage.GPUImageView;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageFilterGroup;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageTransformFilter;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowViewGroup;

import video.writer.MovieWriter;

/** Issue 9, telescope.MainActivity: one test per job of the jog-slider telescope screen. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = MainActivityTest.SavedPicture.class, instrumentedPackages = "jp.co.cyberagent.android.gpuimage")
public class MainActivityTest {

    /** GPUImage needs OpenGL to save: this records the call so the test can hand back a real file. */
    @Implements(GPUImageView.class)
    public static class SavedPicture extends ShadowViewGroup {
        static String folder, file;
        static GPUImageView.OnPictureSavedListener listener;

        @Implementation
        protected void saveToPictures(String folderName, String fileName, int w, int h, GPUImageView.OnPictureSavedListener l) {
            folder = folderName;
            file = fileName;
            listener = l;
        }
    }

    private MainActivity activity;

    @Before
    public void setUp() throws Exception {
        Host.setUp();
        SavedPicture.listener = null;
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA_FLASH, true);
    }

    private void open() {
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        Host.idle(100);
    }

    private <T extends View> T view(int id) {
        return activity.findViewById(id);
    }

    private String text(int id) {
        return ((TextView) view(id)).getText().toString();
    }

    private Camera camera() throws Exception {
        Field f = MainActivity.class.getDeclaredField("cameraController");
        f.setAccessible(true);
        return ((CameraLoader) f.get(activity)).getCamera();
    }

    private GPUImageView preview() {
        return (GPUImageView) ((ViewGroup) view(ViewIds.previewContainer)).getChildAt(0);
    }

    private void touch(View v, int action, float x) {
        v.dispatchTouchEvent(MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), action, x, v.getHeight() / 2f, 0));
    }

    private void hold(int id, float x, long ms) {
        View slider = view(id);
        touch(slider, MotionEvent.ACTION_DOWN, x);
        Host.idle(ms);
        touch(slider, MotionEvent.ACTION_UP, x);
    }

    private static SharedPreferences prefs() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("Telescope", Context.MODE_PRIVATE);
    }

    @Test
    public void opensWithPreviewCameraChainAndSavedSettings() throws Exception {
        prefs().edit().putFloat("currentZoom", 2.0f).putBoolean("show_grid", false).putBoolean("autoFocusEnabled", false).commit();
        open();
        assertNotNull(camera());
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
        view(ViewIds.gridToggle).performClick();
        view(ViewIds.autoFocusToggle).performClick();
        assertFalse(view(ViewIds.gridToggle).isSelected());
        assertEquals("OFF", text(ViewIds.autoFocusToggle));
        assertEquals(View.GONE, view(ViewIds.autoFocusPanel).getVisibility());
        activity.onPause();
        assertFalse(prefs().getBoolean("show_grid", true));
        assertFalse(prefs().getBoolean("autoFocusEnabled", true));
    }

    @Test
    public void switchCameraOpensTheFrontCamera() throws Exception {
        open();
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
        touch(slider, MotionEvent.ACTION_DOWN, slider.getWidth() - 1);
        Host.idle(250);
        float zoom = Float.parseFloat(text(ViewIds.zoomText).replace("x", ""));
        assertTrue(zoom > 1.5f && zoom < 35f);
        Host.idle(5000);
        touch(slider, MotionEvent.ACTION_UP, slider.getWidth() - 1);
        assertEquals("35.0x", text(ViewIds.zoomText));
        assertEquals(30, camera().getParameters().getZoom());
    }

    @Test
    public void exposureJogHeldLeftSetsTheMinimumCompensationAndResetRestores() throws Exception {
        open();
        assertEquals("50%", text(ViewIds.exposureText));
        hold(ViewIds.exposureSeekBar, 0, 8000);
        assertEquals("0%", text(ViewIds.exposureText));
        assertEquals(camera().getParameters().getMinExposureCompensation(), camera().getParameters().getExposureCompensation());
        hold(ViewIds.zoomSeekBar, view(ViewIds.zoomSeekBar).getWidth() - 1, 500);
        findByText(activity.getWindow().getDecorView(), activity.getString(R.string.tele_reset)).performClick();
        assertEquals("1.0x", text(ViewIds.zoomText));
        assertEquals("50%", text(ViewIds.exposureText));
        assertEquals(0, camera().getParameters().getZoom());
    }

    private static View findByText(View v, String s) {
        if (v instanceof TextView && s.contentEquals(((TextView) v).getText())) return v;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View found = findByText(((ViewGroup) v).getChildAt(i), s);
                if (found != null) return found;
            }
        }
        return null;
    }

    @Test
    public void whiteBalancePopupListsTheCameraModesAndSetsThePickedOne() throws Exception {
        open();
        view(ViewIds.whiteBalanceButton).performClick();
        ViewGroup container = view(ViewIds.whiteBalanceContainer);
        ViewGroup rows = (ViewGroup) container.getChildAt(0);
        assertEquals(5, rows.getChildCount());
        assertTrue(rows.getChildAt(0).isSelected());
        assertEquals("Daylight", ((TextView) rows.getChildAt(3)).getText().toString());
        rows.getChildAt(3).performClick();
        assertEquals("daylight", camera().getParameters().getWhiteBalance());
        assertEquals(0, container.getChildCount());
        view(ViewIds.whiteBalanceButton).performClick();
        view(ViewIds.whiteBalanceButton).performClick();
        assertEquals(0, container.getChildCount());
    }

    @Test
    public void tapOnPreviewWithAutofocusOffFocusesThere() throws Exception {
        open();
        Camera.Parameters p = camera().getParameters();
        p.set("max-num-focus-areas", "1");
        camera().setParameters(p);
        view(ViewIds.autoFocusToggle).performClick();
        touch(preview(), MotionEvent.ACTION_DOWN, 50);
        assertEquals(View.VISIBLE, view(ViewIds.focusRing).getVisibility());
        assertEquals("auto", camera().getParameters().getFocusMode());
        assertEquals(1, camera().getParameters().getFocusAreas().size());
    }

    @Test
    public void shutterSavesIntoTelescopeFolderAndThumbnailOpensViewer() throws Exception {
        open();
        view(ViewIds.lastPhotoPreview).performClick();
        assertEquals(null, shadowOf(activity).getNextStartedActivity());
        view(ViewIds.shutterButton).performClick();
        assertEquals(FileTrashManager.telescopeDir, SavedPicture.folder);

        File dir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), SavedPicture.folder);
        dir.mkdirs();
        File photo = new File(dir, SavedPicture.file);
        try (FileOutputStream out = new FileOutputStream(photo)) {
            Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        SavedPicture.listener.onPictureSaved(Uri.fromFile(photo));
        Host.idle(500);
        assertEquals(1, FileTrashManager.getInstance().getFilesCount(0));

        view(ViewIds.lastPhotoPreview).performClick();
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(PhotoViewActivitynew.class.getName(), next.getComponent().getClassName());
        assertEquals(0, next.getIntExtra("pos", -1));
        assertEquals(0, next.getIntExtra("isNight", -1));
        assertEquals("photoview", next.getStringExtra("activity"));
    }

    @Test
    public void recordStartsIntoTelescopeFolderAndStops() throws Exception {
        open();
        view(ViewIds.videoModeButton).performClick();
        view(ViewIds.recordButton).performClick();
        assertTrue(view(ViewIds.recordButton).isSelected());
        assertEquals(View.VISIBLE, view(ViewIds.recordingIndicator).getVisibility());
        assertFalse(view(ViewIds.switchCameraButton).isEnabled());
        Field f = MainActivity.class.getDeclaredField("videoFile");
        f.setAccessible(true);
        File video = (File) f.get(activity);
        assertEquals(FileTrashManager.telescopeDir, video.getParentFile().getName());
        assertTrue(video.getName().endsWith(".mp4"));
        view(ViewIds.recordButton).performClick();
        assertFalse(view(ViewIds.recordButton).isSelected());
        assertTrue(view(ViewIds.switchCameraButton).isEnabled());
        assertEquals("00:00:00", text(ViewIds.recordingTimeText));
    }

    @Test
    public void deniedPermissionShowsPanelWhoseButtonOpensAppSettings() throws Exception {
        open();
        activity.onRequestPermissionsResult(100, new String[]{"android.permission.CAMERA"}, new int[]{PackageManager.PERMISSION_DENIED});
        View panel = view(ViewIds.permissionPanel);
        assertEquals(View.VISIBLE, panel.getVisibility());
        assertEquals(activity.getString(StringIds2.cameraPermissionDenied), text(ViewIds.statusText));
        ((ViewGroup) panel).getChildAt(1).performClick();
        assertEquals(View.GONE, panel.getVisibility());
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, next.getAction());
        assertEquals("package:" + activity.getPackageName(), next.getDataString());
    }
}
