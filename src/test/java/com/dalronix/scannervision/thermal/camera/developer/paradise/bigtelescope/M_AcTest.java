package com.dalronix.scannervision.thermal.camera.developer.paradise.bigtelescope;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.hardware.Camera;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.camera.CameraLoader;
import app.camera.ColorTintFilter;
import app.camera.FileTrashManager;
import app.ui.IconIds;
import app.ui.ViewIds;

import com.dalronix.scannervision.thermal.camera.developer.paradise.Host;
import com.dalronix.scannervision.thermal.camera.developer.paradise.PhotoViewActivitynew;
import com.dalronix.scannervision.thermal.camera.developer.paradise.thermalold.MainActivityOldWala;
import com.dalronix.scannervision.thermal.camera.developer.paradise.widgets.VerticalSeekBar;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;
import java.util.Locale;

import jp.co.cyberagent.android.gpuimage.GPUImageView;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageExposureFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageFilterGroup;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageSaturationFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageTransformFilter;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import video.writer.MovieWriter;

@RunWith(RobolectricTestRunner.class)
public class M_AcTest {
    private ActivityController<M_Ac> controller;
    private M_Ac act;

    @Before
    public void setUp() throws Exception {
        Host.setUp();
    }

    private void start() {
        controller = Robolectric.buildActivity(M_Ac.class).setup();
        act = controller.get();
        Host.idle(100);
    }

    private GPUImageView preview() {
        return (GPUImageView) ((RelativeLayout) act.findViewById(ViewIds.previewContainer)).getChildAt(0);
    }

    private List<GPUImageFilter> chain() {
        return ((GPUImageFilterGroup) preview().getFilter()).getFilters();
    }

    private Camera camera() {
        return ((CameraLoader) ReflectionHelpers.getField(act, "cameraManager")).getCamera();
    }

    private void touch(int id, int action) {
        act.findViewById(id).dispatchTouchEvent(MotionEvent.obtain(0, 0, action, 5, 5, 0));
    }

    private void click(int id) {
        act.findViewById(id).performClick();
        Host.idle(50);
    }

    private String text(int id) {
        return ((TextView) act.findViewById(id)).getText().toString();
    }

    private int iconOf(int id) {
        return shadowOf(((ImageView) act.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    private static File nightFile(String name) {
        return new File(new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES),
                FileTrashManager.nightDir), name);
    }

    private static File writeJpeg(File f) throws Exception {
        f.getParentFile().mkdirs();
        try (FileOutputStream o = new FileOutputStream(f)) {
            Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, o);
        }
        return f;
    }

    /** Records the saveToPictures call that GL would answer on a phone. */
    static class SaveRecorder extends GPUImageView {
        String folder, name;
        OnPictureSavedListener listener;

        SaveRecorder(Context c) {
            super(c);
        }

        @Override
        public void saveToPictures(String folder, String name, int w, int h, OnPictureSavedListener l) {
            this.folder = folder;
            this.name = name;
            this.listener = l;
        }
    }

    // Job: open.
    @Test
    public void opensPreviewCameraAndFilterChain() {
        start();
        assertNotNull(preview());
        assertNotNull(camera());
        List<GPUImageFilter> f = chain();
        assertEquals(4, f.size());
        assertTrue(f.get(0) instanceof GPUImageTransformFilter);
        assertTrue(f.get(1) instanceof GPUImageExposureFilter);
        assertTrue(f.get(2) instanceof GPUImageSaturationFilter);
        assertTrue(f.get(3) instanceof MovieWriter);
        assertEquals(" 1.0 X ZOOM", text(ViewIds.zoomText));
        assertEquals(IconIds.effectNormalOn, iconOf(ViewIds.effectNormalIcon));
        assertEquals(IconIds.effectRedOff, iconOf(ViewIds.effectRedIcon));
    }

    // Job: hold zoom +/-; the repeat stops on release and on cancel.
    @Test
    public void holdZoomGrowsWhileHeldAndStopsOnUpAndCancel() {
        start();
        touch(ViewIds.zoomIn, MotionEvent.ACTION_DOWN);
        Host.idle(600);
        touch(ViewIds.zoomIn, MotionEvent.ACTION_UP);
        String held = text(ViewIds.zoomText);
        float zoom = ReflectionHelpers.getField(act, "zoom");
        assertTrue(zoom > 3.0F);
        assertEquals(String.format(Locale.US, " %.1f X ZOOM", zoom), held);
        assertTrue(camera().getParameters().getZoom() > 0);
        Host.idle(600);
        assertEquals(held, text(ViewIds.zoomText));

        touch(ViewIds.zoomOut, MotionEvent.ACTION_DOWN);
        Host.idle(300);
        touch(ViewIds.zoomOut, MotionEvent.ACTION_CANCEL);
        String cancelled = text(ViewIds.zoomText);
        assertNotEquals(held, cancelled);
        Host.idle(600);
        assertEquals(cancelled, text(ViewIds.zoomText));
    }

    // Job: exposure and saturation sliders drive the GPU filters.
    @Test
    public void slidersSetExposureAndSaturationFilters() {
        start();
        ((VerticalSeekBar) act.findViewById(ViewIds.exposureSeekBar)).setProgress(100);
        ((VerticalSeekBar) act.findViewById(ViewIds.saturationSeekBar)).setProgress(25);
        assertEquals(5.0F, (float) ReflectionHelpers.getField(chain().get(1), "exposure"), 1e-4);
        assertEquals(0.5F, (float) ReflectionHelpers.getField(chain().get(2), "saturation"), 1e-4);
        controller.pause();
        assertEquals(5.0F, act.getSharedPreferences("Telescope", 0).getFloat("currentExp", 0), 1e-4);
    }

    // Job: the effect button cycles the four tints, icons follow.
    @Test
    public void effectButtonCyclesTints() {
        start();
        click(ViewIds.effectButton);
        List<GPUImageFilter> f = chain();
        assertEquals(5, f.size());
        assertTrue(f.get(3) instanceof ColorTintFilter);
        assertTrue(f.get(4) instanceof MovieWriter);
        assertEquals(IconIds.effectRedOn, iconOf(ViewIds.effectRedIcon));
        assertEquals(IconIds.effectNormalOff, iconOf(ViewIds.effectNormalIcon));
        click(ViewIds.effectButton);
        click(ViewIds.effectButton);
        assertEquals(IconIds.effectYellowOn, iconOf(ViewIds.effectYellowIcon));
        click(ViewIds.effectButton);
        assertEquals(4, chain().size());
        assertEquals(IconIds.effectNormalOn, iconOf(ViewIds.effectNormalIcon));
    }

    // Job: compass view shown/hidden; eclipse overlay on/off, size and opacity held up/down.
    @Test
    public void compassAndEclipseOverlay() {
        start();
        View compass = act.findViewById(ViewIds.compass);
        assertEquals(View.VISIBLE, compass.getVisibility());
        click(ViewIds.compassButton);
        assertEquals(View.GONE, compass.getVisibility());
        click(ViewIds.compassButton);
        assertEquals(View.VISIBLE, compass.getVisibility());

        View controls = act.findViewById(ViewIds.eclipseControls);
        View layer = act.findViewById(ViewIds.eclipseLayer);
        assertEquals(View.GONE, controls.getVisibility());
        click(ViewIds.eclipseButton);
        assertEquals(View.VISIBLE, controls.getVisibility());
        assertEquals(View.VISIBLE, act.findViewById(ViewIds.eclipse).getVisibility());

        int size = layer.getLayoutParams().width;
        touch(ViewIds.eclipseSizeUp, MotionEvent.ACTION_DOWN);
        Host.idle(300);
        touch(ViewIds.eclipseSizeUp, MotionEvent.ACTION_UP);
        int bigger = layer.getLayoutParams().width;
        assertTrue(bigger > size);
        touch(ViewIds.eclipseSizeDown, MotionEvent.ACTION_DOWN);
        Host.idle(200);
        touch(ViewIds.eclipseSizeDown, MotionEvent.ACTION_UP);
        assertTrue(layer.getLayoutParams().width < bigger);

        float alpha = layer.getAlpha();
        touch(ViewIds.eclipseOpacityDown, MotionEvent.ACTION_DOWN);
        Host.idle(300);
        touch(ViewIds.eclipseOpacityDown, MotionEvent.ACTION_UP);
        float lower = layer.getAlpha();
        assertTrue(lower < alpha);
        touch(ViewIds.eclipseOpacityUp, MotionEvent.ACTION_DOWN);
        Host.idle(200);
        touch(ViewIds.eclipseOpacityUp, MotionEvent.ACTION_UP);
        assertTrue(layer.getAlpha() > lower);

        click(ViewIds.eclipseButton);
        assertEquals(View.GONE, controls.getVisibility());
    }

    // Job: photo into NightAcmeStudio; the saved file gives one MediaStore row and the thumbnail.
    @Test
    public void photoSavesIntoNightFolderAndRegistersOnce() throws Exception {
        start();
        SaveRecorder recorder = new SaveRecorder(act);
        ReflectionHelpers.setField(act, "gpuImageView", recorder);
        click(ViewIds.captureButton);
        assertEquals(FileTrashManager.nightDir, recorder.folder);
        assertTrue(recorder.name.endsWith(".jpg"));

        File saved = writeJpeg(nightFile(recorder.name));
        ShadowContentResolver resolver = shadowOf(act.getContentResolver());
        int before = resolver.getInsertStatements().size();
        recorder.listener.onPictureSaved(Uri.fromFile(saved));
        List<ShadowContentResolver.InsertStatement> rows = resolver.getInsertStatements();
        assertEquals(before + 1, rows.size());
        assertEquals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, rows.get(rows.size() - 1).getUri());
        assertEquals(saved.getAbsolutePath(), rows.get(rows.size() - 1).getContentValues().getAsString("_data"));
        assertTrue(FileTrashManager.getInstance().getLatestNightUri(3).endsWith(saved.getAbsolutePath()));
    }

    // Job: video start/stop; a photo is refused while recording.
    @Test
    public void videoStartStopAndPhotoRefusedWhileRecording() {
        start();
        SaveRecorder recorder = new SaveRecorder(act);
        click(ViewIds.videoModeToggle);
        assertEquals(View.VISIBLE, act.findViewById(ViewIds.recordButton).getVisibility());
        assertEquals(View.INVISIBLE, act.findViewById(ViewIds.captureButton).getVisibility());
        click(ViewIds.recordButton);
        assertTrue((boolean) ReflectionHelpers.getField(act, "recording"));
        File out = ReflectionHelpers.getField(act, "outputFile");
        assertEquals(FileTrashManager.nightDir, out.getParentFile().getName());
        assertTrue(out.getName().startsWith("VID_") && out.getName().endsWith(".mp4"));
        assertFalse(act.findViewById(ViewIds.galleryThumbnail).isEnabled());

        ReflectionHelpers.setField(act, "gpuImageView", recorder);
        click(ViewIds.photoModeToggle);
        click(ViewIds.captureButton);
        assertEquals("Please stop recording first", ShadowToast.getTextOfLatestToast());
        assertNull(recorder.listener);

        click(ViewIds.recordButton);
        assertFalse((boolean) ReflectionHelpers.getField(act, "recording"));
        assertTrue(act.findViewById(ViewIds.galleryThumbnail).isEnabled());
        assertEquals("00:00:00", text(ViewIds.timerText));
    }

    // Job: flash torch on/off, with the icon.
    @Test
    public void flashTogglesTorch() {
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .setSystemFeature(PackageManager.FEATURE_CAMERA_FLASH, true);
        start();
        click(ViewIds.flashButton);
        assertEquals("torch", camera().getParameters().getFlashMode());
        assertEquals(IconIds.flashOnIcon, iconOf(ViewIds.flashButton));
        click(ViewIds.flashButton);
        assertEquals("off", camera().getParameters().getFlashMode());
        assertEquals(IconIds.flashOffIcon, iconOf(ViewIds.flashButton));
    }

    // Job: switch camera after the flip animation.
    @Test
    public void switchCameraOpensTheFrontCamera() {
        start();
        assertEquals(0, ShadowCamera.getLastOpenedCameraId());
        click(ViewIds.switchCamera);
        Host.idle(1000);
        assertEquals(1, ShadowCamera.getLastOpenedCameraId());
        assertNotNull(camera());
        assertFalse((boolean) ReflectionHelpers.getField(act, "busy"));
    }

    // Job: autofocus toggle; with AF off a tap on the preview (not the bottom bar) sets a focus area.
    @Test
    public void autoFocusToggleAndTapToFocus() {
        start();
        Camera.Parameters p = camera().getParameters();
        p.set("max-num-focus-areas", "1");
        camera().setParameters(p);
        click(ViewIds.autoFocusToggle);
        assertFalse((boolean) ReflectionHelpers.getField(act, "autoFocusEnabled"));

        act.findViewById(ViewIds.bottomBar).dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, 5, 0));
        assertEquals("continuous-picture", camera().getParameters().getFocusMode());

        preview().layout(0, 0, 400, 600);
        preview().dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 200, 300, 0));
        assertEquals("auto", camera().getParameters().getFocusMode());
        assertEquals(View.VISIBLE, act.findViewById(ViewIds.focusIndicator).getVisibility());
        controller.pause();
        assertFalse(act.getSharedPreferences("Telescope", 0).getBoolean("autoFocusEnabled", true));
    }

    // Job: shutter-sound toggle is kept in prefs, with the icon.
    @Test
    public void soundToggleIsStored() {
        start();
        assertEquals(IconIds.soundOnIcon, iconOf(ViewIds.soundToggle));
        click(ViewIds.soundToggle);
        assertEquals(IconIds.soundOffIcon, iconOf(ViewIds.soundToggle));
        assertFalse(act.getSharedPreferences("Telescope", 0).getBoolean("shutter_sound_enabled", true));
    }

    // Job: thumbnail opens the viewer on category 3, only when the night folder has files.
    @Test
    public void thumbnailOpensViewerOnNightCategory() throws Exception {
        start();
        Application app = RuntimeEnvironment.getApplication();
        click(ViewIds.galleryThumbnail);
        assertNull(shadowOf(app).getNextStartedActivity());

        writeJpeg(nightFile("1000.jpg"));
        click(ViewIds.galleryThumbnail);
        Intent next = shadowOf(app).getNextStartedActivity();
        assertEquals(PhotoViewActivitynew.class.getName(), next.getComponent().getClassName());
        assertEquals(3, next.getIntExtra("isNight", -1));
        assertEquals(0, next.getIntExtra("pos", -1));
        assertEquals("photoview", next.getStringExtra("activity"));
    }

    // Job: the mode panel opens the thermal screen when the permissions are granted.
    @Test
    public void modePanelOpensThermalScreen() {
        start();
        View panel = act.findViewById(ViewIds.modePanel);
        assertEquals(View.GONE, panel.getVisibility());
        click(ViewIds.modeRoot);
        assertEquals(View.VISIBLE, panel.getVisibility());
        assertTrue(act.findViewById(ViewIds.hdZoomMode).isSelected());
        click(ViewIds.thermalMode);
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(MainActivityOldWala.class.getName(), next.getComponent().getClassName());
        assertEquals("thermal", next.getStringExtra("selected_mode"));
        assertTrue(act.isFinishing());
    }

    // Job: with a permission missing, the mode panel asks through PermissionX first; the GPS
    // screen opens once it is granted.
    @Test
    public void modePanelAsksForMissingPermissionThenOpensGps() {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).denyPermissions("android.permission.CAMERA");
        start();
        click(ViewIds.modeRoot);
        click(ViewIds.gpsMode);
        Host.idle(200);
        Intent ask = shadowOf(app).getNextStartedActivity();
        assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, ask.getAction());
        String[] names = ask.getStringArrayExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES");
        assertTrue(java.util.Arrays.asList(names).contains("android.permission.CAMERA"));
        assertFalse(act.isFinishing());

        shadowOf(app).grantPermissions(names);
        int[] results = new int[names.length];
        shadowOf(act).receiveResult(ask, android.app.Activity.RESULT_OK, new Intent()
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES", names)
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS", results));
        Host.idle(200);
        Intent next = shadowOf(app).getNextStartedActivity();
        assertEquals(com.dalronix.scannervision.thermal.camera.developer.paradise.MainActivity.class.getName(),
                next.getComponent().getClassName());
        assertEquals("gps", next.getStringExtra("selected_mode"));
        assertTrue(act.isFinishing());
    }

    // Rule: a denied permission result shows the overlay instead of retrying the capture.
    @Test
    public void deniedPermissionResultShowsOverlay() {
        start();
        act.onRequestPermissionsResult(100, new String[]{"android.permission.CAMERA"},
                new int[]{PackageManager.PERMISSION_DENIED});
        assertEquals(View.VISIBLE, act.findViewById(ViewIds.permissionOverlay).getVisibility());
        assertEquals(act.getString(app.ui.StringIds2.capturePermissionDenied), text(ViewIds.permissionMessage));
    }
}
