/*
 * Exercises the M_Ac telescope camera screen one job at a time: opening, held zoom, GPU filter
 * sliders, tint cycling, the compass and eclipse overlay, photo and video saving, flash, camera
 * switching, focus, sound, gallery, the mode panel and permissions. It extends CameraScreen with
 * the activity class, the cameraManager field name and the preview container id, and uses its
 * helpers to reach the camera, preview, filter chain, texts and icons. SavedPicture is installed
 * as a shadow, so a capture records its folder, file name and listener instead of writing, and the
 * tests then call that listener themselves. start() keeps the controller so tests can pause the
 * activity and check stored preferences.
 */
package com.dalronix.scannervision.thermal.camera.developer.paradise.bigtelescope;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.net.Uri;
import android.os.Environment;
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
import com.dalronix.scannervision.thermal.camera.developer.paradise.thermalold.MainActivityOldWala;
import com.dalronix.scannervision.thermal.camera.developer.paradise.widgets.VerticalSeekBar;

import java.io.File;
import java.util.List;
import java.util.Locale;

import jp.co.cyberagent.android.gpuimage.filter.GPUImageExposureFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageSaturationFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageTransformFilter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import video.writer.MovieWriter;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = SavedPicture.class, instrumentedPackages = "jp.co.cyberagent.android.gpuimage")
public class M_AcTest extends CameraScreen<M_Ac> {
    private ActivityController<M_Ac> controller;

    public M_AcTest() {
        super(M_Ac.class, "cameraManager", ViewIds.previewContainer);
    }

    /**
     * The controller is kept for later pause() calls. The short idle lets work posted during setup
     * run before the first assertion.
     */
    private void start() {
        controller = Robolectric.buildActivity(M_Ac.class).setup();
        activity = controller.get();
        Host.idle(100);
    }

    /**
     * Sends a single event at (5,5) straight to the view, so held buttons see a DOWN and then a
     * separate UP or CANCEL with no click in between.
     */
    private void touch(int id, int action) {
        activity.findViewById(id).dispatchTouchEvent(MotionEvent.obtain(0, 0, action, 5, 5, 0));
    }

    /**
     * Builds Pictures/nightDir/name, the place where tests write files the activity should find.
     */
    private static File nightFile(String name) {
        return new File(new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES),
                FileTrashManager.nightDir), name);
    }

    // Job: open.
    @Test
    public void opensPreviewCameraAndFilterChain() {
        start();
        assertNotNull(preview());
        assertNotNull(camera());
        List<GPUImageFilter> f = chain();
        // With no tint the chain is transform, exposure, saturation and then the MovieWriter,
        // which stays last.
        assertEquals(4, f.size());
        assertTrue(f.get(0) instanceof GPUImageTransformFilter);
        assertTrue(f.get(1) instanceof GPUImageExposureFilter);
        assertTrue(f.get(2) instanceof GPUImageSaturationFilter);
        assertTrue(f.get(3) instanceof MovieWriter);
        // Zoom starts at 1.0, and the label has a leading space.
        assertEquals(" 1.0 X ZOOM", text(ViewIds.zoomText));
        assertEquals(IconIds.effectNormalOn, iconOf(ViewIds.effectNormalIcon));
        assertEquals(IconIds.effectRedOff, iconOf(ViewIds.effectRedIcon));
    }

    // Job: hold zoom +/-; the repeat stops on release and on cancel.
    @Test
    public void holdZoomGrowsWhileHeldAndStopsOnUpAndCancel() {
        start();
        // Holding for 600 ms lets the repeat run enough steps to pass 3.0. The label uses
        // Locale.US and one decimal, so for example a zoom of 3.4 shows as " 3.4 X ZOOM".
        touch(ViewIds.zoomIn, MotionEvent.ACTION_DOWN);
        Host.idle(600);
        touch(ViewIds.zoomIn, MotionEvent.ACTION_UP);
        String held = text(ViewIds.zoomText);
        float zoom = ReflectionHelpers.getField(activity, "zoom");
        assertTrue(zoom > 3.0F);
        assertEquals(String.format(Locale.US, " %.1f X ZOOM", zoom), held);
        assertTrue(camera().getParameters().getZoom() > 0);
        // A further 600 ms after UP leaves the label unchanged, which proves the repeat stopped on
        // release.
        Host.idle(600);
        assertEquals(held, text(ViewIds.zoomText));

        touch(ViewIds.zoomOut, MotionEvent.ACTION_DOWN);
        Host.idle(300);
        touch(ViewIds.zoomOut, MotionEvent.ACTION_CANCEL);
        String cancelled = text(ViewIds.zoomText);
        assertNotEquals(held, cancelled);
        // The same check for CANCEL: the label that zoom out reached after 300 ms stays put.
        Host.idle(600);
        assertEquals(cancelled, text(ViewIds.zoomText));
    }

    // Job: exposure and saturation sliders drive the GPU filters.
    @Test
    public void slidersSetExposureAndSaturationFilters() {
        start();
        ((VerticalSeekBar) activity.findViewById(ViewIds.exposureSeekBar)).setProgress(100);
        ((VerticalSeekBar) activity.findViewById(ViewIds.saturationSeekBar)).setProgress(25);
        // Progress 100 gives exposure 5.0 and progress 25 gives saturation 0.5, both read straight
        // from the filters' private fields.
        assertEquals(5.0F, (float) ReflectionHelpers.getField(chain().get(1), "exposure"), 1e-4);
        assertEquals(0.5F, (float) ReflectionHelpers.getField(chain().get(2), "saturation"), 1e-4);
        // Pausing stores the current exposure under currentExp in the Telescope preferences.
        controller.pause();
        assertEquals(5.0F, activity.getSharedPreferences("Telescope", 0).getFloat("currentExp", 0), 1e-4);
    }

    // Job: the effect button cycles the four tints, icons follow.
    @Test
    public void effectButtonCyclesTints() {
        start();
        click(ViewIds.effectButton);
        List<GPUImageFilter> f = chain();
        // The first click puts a ColorTintFilter before the writer, which grows the chain from 4
        // to 5; the red icon turns on and the normal one turns off.
        assertEquals(5, f.size());
        assertTrue(f.get(3) instanceof ColorTintFilter);
        assertTrue(f.get(4) instanceof MovieWriter);
        assertEquals(IconIds.effectRedOn, iconOf(ViewIds.effectRedIcon));
        assertEquals(IconIds.effectNormalOff, iconOf(ViewIds.effectNormalIcon));
        click(ViewIds.effectButton);
        click(ViewIds.effectButton);
        assertEquals(IconIds.effectYellowOn, iconOf(ViewIds.effectYellowIcon));
        // The fourth click wraps back to no tint, so the tint filter is removed and the chain
        // returns to 4.
        click(ViewIds.effectButton);
        assertEquals(4, chain().size());
        assertEquals(IconIds.effectNormalOn, iconOf(ViewIds.effectNormalIcon));
    }

    // Job: compass view shown/hidden; eclipse overlay on/off, size and opacity held up/down.
    @Test
    public void compassAndEclipseOverlay() {
        start();
        View compass = activity.findViewById(ViewIds.compass);
        assertEquals(View.VISIBLE, compass.getVisibility());
        // The compass button toggles the compass between VISIBLE and GONE.
        click(ViewIds.compassButton);
        assertEquals(View.GONE, compass.getVisibility());
        click(ViewIds.compassButton);
        assertEquals(View.VISIBLE, compass.getVisibility());

        View controls = activity.findViewById(ViewIds.eclipseControls);
        View layer = activity.findViewById(ViewIds.eclipseLayer);
        assertEquals(View.GONE, controls.getVisibility());
        // The eclipse controls start GONE; turning the overlay on shows them along with the
        // eclipse view.
        click(ViewIds.eclipseButton);
        assertEquals(View.VISIBLE, controls.getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(ViewIds.eclipse).getVisibility());

        // Size is read from the layer's layout width. Holding up for 300 ms must grow it, and
        // holding down for 200 ms must shrink it below the grown value, though not necessarily
        // back to where it started.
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

        // Opacity works the same way on the layer's alpha, first down and then up.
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

        // A second press hides the controls again.
        click(ViewIds.eclipseButton);
        assertEquals(View.GONE, controls.getVisibility());
    }

    // Job: photo into NightAcmeStudio; the saved file gives one MediaStore row and the thumbnail.
    @Test
    public void photoSavesIntoNightFolderAndRegistersOnce() throws Exception {
        start();
        click(ViewIds.captureButton);
        // The SavedPicture shadow catches the capture and records the target folder and a file
        // name ending in .jpg.
        assertEquals(FileTrashManager.nightDir, SavedPicture.folder);
        assertTrue(SavedPicture.file.endsWith(".jpg"));

        // A real JPEG is written where the save would have put it. The recorded listener is then
        // called with its file Uri, as a completed save would do.
        File saved = SavedPicture.writeJpeg(nightFile(SavedPicture.file));
        ShadowContentResolver resolver = shadowOf(activity.getContentResolver());
        int before = resolver.getInsertStatements().size();
        SavedPicture.listener.onPictureSaved(Uri.fromFile(saved));
        List<ShadowContentResolver.InsertStatement> rows = resolver.getInsertStatements();
        // Exactly one insert is expected: into the external images table, with the _data column
        // holding the file's absolute path. A duplicate registration would fail here.
        assertEquals(before + 1, rows.size());
        assertEquals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, rows.get(rows.size() - 1).getUri());
        assertEquals(saved.getAbsolutePath(), rows.get(rows.size() - 1).getContentValues().getAsString("_data"));
        // Category 3 is the one the thumbnail test expects as isNight, and its latest Uri must end
        // with the saved path.
        assertTrue(FileTrashManager.getInstance().getLatestNightUri(3).endsWith(saved.getAbsolutePath()));
    }

    // Job: video start/stop; a photo is refused while recording.
    @Test
    public void videoStartStopAndPhotoRefusedWhileRecording() throws Exception {
        start();
        // Video mode swaps the buttons: record becomes visible and capture becomes invisible.
        click(ViewIds.videoModeToggle);
        assertEquals(View.VISIBLE, activity.findViewById(ViewIds.recordButton).getVisibility());
        assertEquals(View.INVISIBLE, activity.findViewById(ViewIds.captureButton).getVisibility());
        click(ViewIds.recordButton);
        // The activity's private recording and outputFile fields are read by reflection. The file
        // sits in the night folder, and its name starts with VID_ and ends with .mp4.
        assertTrue((boolean) ReflectionHelpers.getField(activity, "recording"));
        File out = ReflectionHelpers.getField(activity, "outputFile");
        assertEquals(FileTrashManager.nightDir, out.getParentFile().getName());
        assertTrue(out.getName().startsWith("VID_") && out.getName().endsWith(".mp4"));
        // The gallery thumbnail stays disabled for as long as recording lasts.
        assertFalse(activity.findViewById(ViewIds.galleryThumbnail).isEnabled());

        click(ViewIds.photoModeToggle);
        // Capture is refused with a toast, and SavedPicture's listener stays null, so no picture
        // was handed to the shadow.
        click(ViewIds.captureButton);
        assertEquals("Please stop recording first", ShadowToast.getTextOfLatestToast());
        assertNull(SavedPicture.listener);

        assertTrue(out.createNewFile()); // what the encoder writes on a device
        ShadowContentResolver resolver = shadowOf(activity.getContentResolver());
        // Stopping registers the clip in the external video table, clears recording, re-enables
        // the thumbnail and resets the timer to 00:00:00.
        click(ViewIds.recordButton);
        Host.idle(200);
        List<ShadowContentResolver.InsertStatement> rows = resolver.getInsertStatements();
        assertEquals(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, rows.get(rows.size() - 1).getUri());
        assertFalse((boolean) ReflectionHelpers.getField(activity, "recording"));
        assertTrue(activity.findViewById(ViewIds.galleryThumbnail).isEnabled());
        assertEquals("00:00:00", text(ViewIds.timerText));

        // A pause while recording stops it the whole way, registering the clip.
        click(ViewIds.recordButton);
        // The second recording has its own outputFile, which is created here before the pause.
        ReflectionHelpers.<File>getField(activity, "outputFile").createNewFile();
        int inserted = resolver.getInsertStatements().size();
        // Pausing while recording must add exactly one more insert and re-enable the thumbnail.
        controller.pause();
        Host.idle(200);
        assertEquals(inserted + 1, resolver.getInsertStatements().size());
        assertTrue(activity.findViewById(ViewIds.galleryThumbnail).isEnabled());
    }

    // Job: flash torch on/off, with the icon.
    @Test
    public void flashTogglesTorch() {
        // The flash feature is declared before start(), so it is already present whenever the
        // activity checks for it.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .setSystemFeature(PackageManager.FEATURE_CAMERA_FLASH, true);
        start();
        click(ViewIds.flashButton);
        // Flash mode alternates between torch and off, and the icon follows.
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
        // The back camera, id 0, opens first. After the switch and 1000 ms for the flip animation,
        // the last opened id is 1 and switchingCamera is false again.
        assertEquals(0, ShadowCamera.getLastOpenedCameraId());
        click(ViewIds.switchCamera);
        Host.idle(1000);
        assertEquals(1, ShadowCamera.getLastOpenedCameraId());
        assertNotNull(camera());
        assertFalse((boolean) ReflectionHelpers.getField(activity, "switchingCamera"));
    }

    // Job: autofocus toggle; with AF off a tap on the preview (not the bottom bar) sets a focus area.
    @Test
    public void autoFocusToggleAndTapToFocus() {
        start();
        Camera.Parameters p = camera().getParameters();
        // Setting max-num-focus-areas to 1 makes the camera parameters report focus-area support,
        // which tap-to-focus needs.
        p.set("max-num-focus-areas", "1");
        camera().setParameters(p);
        click(ViewIds.autoFocusToggle);
        assertFalse((boolean) ReflectionHelpers.getField(activity, "autoFocusEnabled"));

        // A touch on the bottom bar must not focus, so the mode stays continuous-picture.
        activity.findViewById(ViewIds.bottomBar).dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, 5, 0));
        assertEquals("continuous-picture", camera().getParameters().getFocusMode());

        // The preview is laid out at 400 by 600 and touched at its centre (200, 300). That
        // switches the focus mode to auto and shows the indicator.
        preview().layout(0, 0, 400, 600);
        preview().dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 200, 300, 0));
        assertEquals("auto", camera().getParameters().getFocusMode());
        assertEquals(View.VISIBLE, activity.findViewById(ViewIds.focusIndicator).getVisibility());
        // Pausing stores autoFocusEnabled as false in the Telescope preferences.
        controller.pause();
        assertFalse(activity.getSharedPreferences("Telescope", 0).getBoolean("autoFocusEnabled", true));
    }

    // Job: shutter-sound toggle is kept in prefs, with the icon.
    @Test
    public void soundToggleIsStored() {
        start();
        assertEquals(IconIds.soundOnIcon, iconOf(ViewIds.soundToggle));
        // One click turns the sound off, updates the icon and writes shutter_sound_enabled as
        // false right away, with no pause needed.
        click(ViewIds.soundToggle);
        assertEquals(IconIds.soundOffIcon, iconOf(ViewIds.soundToggle));
        assertFalse(activity.getSharedPreferences("Telescope", 0).getBoolean("shutter_sound_enabled", true));
    }

    // Job: thumbnail opens the viewer on category 3, only when the night folder has files.
    @Test
    public void thumbnailOpensViewerOnNightCategory() throws Exception {
        start();
        Application app = RuntimeEnvironment.getApplication();
        // With the night folder empty, the thumbnail starts nothing.
        click(ViewIds.galleryThumbnail);
        assertNull(shadowOf(app).getNextStartedActivity());

        // Once one file exists, the viewer opens at position 0 on category 3 with activity set to
        // photoview.
        SavedPicture.writeJpeg(nightFile("1000.jpg"));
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
        View panel = activity.findViewById(ViewIds.modePanel);
        assertEquals(View.GONE, panel.getVisibility());
        // Opening the panel shows it with hdZoomMode selected. Choosing thermal then starts
        // MainActivityOldWala with selected_mode set to thermal and finishes this screen.
        click(ViewIds.modeRoot);
        assertEquals(View.VISIBLE, panel.getVisibility());
        assertTrue(activity.findViewById(ViewIds.hdZoomMode).isSelected());
        click(ViewIds.thermalMode);
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(MainActivityOldWala.class.getName(), next.getComponent().getClassName());
        assertEquals("thermal", next.getStringExtra("selected_mode"));
        assertTrue(activity.isFinishing());
    }

    // Job: with a permission missing, the mode panel asks through PermissionX first; the GPS
    // screen opens once it is granted.
    @Test
    public void modePanelAsksForMissingPermissionThenOpensGps() {
        Application app = RuntimeEnvironment.getApplication();
        // CAMERA is denied before start, so choosing GPS has to ask first. Robolectric records the
        // request as a started ACTION_REQUEST_PERMISSIONS intent, and the screen stays open.
        shadowOf(app).denyPermissions("android.permission.CAMERA");
        start();
        click(ViewIds.modeRoot);
        click(ViewIds.gpsMode);
        Host.idle(200);
        Intent ask = shadowOf(app).getNextStartedActivity();
        assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, ask.getAction());
        String[] names = ask.getStringArrayExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES");
        assertTrue(java.util.Arrays.asList(names).contains("android.permission.CAMERA"));
        assertFalse(activity.isFinishing());

        // The results array is all zeros, which equals PERMISSION_GRANTED for every name. Passed
        // back through receiveResult, it lets the pending GPS launch go ahead.
        shadowOf(app).grantPermissions(names);
        int[] results = new int[names.length];
        shadowOf(activity).receiveResult(ask, android.app.Activity.RESULT_OK, new Intent()
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES", names)
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS", results));
        Host.idle(200);
        Intent next = shadowOf(app).getNextStartedActivity();
        assertEquals(com.dalronix.scannervision.thermal.camera.developer.paradise.MainActivity.class.getName(),
                next.getComponent().getClassName());
        assertEquals("gps", next.getStringExtra("selected_mode"));
        assertTrue(activity.isFinishing());
    }

    // Rule: a denied permission result shows the overlay instead of retrying the capture.
    @Test
    public void deniedPermissionResultShowsOverlay() {
        start();
        // Request code 100 with CAMERA denied shows the permission overlay and the capture-denied
        // message.
        activity.onRequestPermissionsResult(100, new String[]{"android.permission.CAMERA"},
                new int[]{PackageManager.PERMISSION_DENIED});
        assertEquals(View.VISIBLE, activity.findViewById(ViewIds.permissionOverlay).getVisibility());
        assertEquals(activity.getString(app.ui.StringIds2.capturePermissionDenied), text(ViewIds.permissionMessage));
    }
}
