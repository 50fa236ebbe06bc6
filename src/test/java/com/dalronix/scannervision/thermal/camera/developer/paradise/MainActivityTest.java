/*
 * Drives MainActivity under Robolectric on a fixed 360x720dp xhdpi screen and checks the camera,
 * the preview filter chain, capture, recording, zoom, white balance, flash, focus, compass, sun
 * and moon markers, location, permissions and mode navigation. Each test calls open(), which
 * builds the activity through its full lifecycle and then settles background work. Helpers find
 * views by ViewIds, read private fields by reflection and inspect the GPUImage filter group behind
 * the preview. Before every test setUp prepares Host and the pictures folder named by
 * FileTrashManager.gpsDir, and it swaps the default time zone, which tearDown restores.
 */
package com.dalronix.scannervision.thermal.camera.developer.paradise;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.hardware.Camera;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.location.Address;
import android.location.Geocoder;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Environment;
import android.os.SystemClock;
import android.provider.Settings;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;
import android.widget.TextView;
import androidx.appcompat.app.AlertDialog;
import androidx.constraintlayout.widget.ConstraintLayout;
import app.camera.CameraLoader;
import app.camera.FileTrashManager;
import app.camera.SolarCompass;
import app.camera.SunMoonCalculator;
import app.camera.ToneFilter;
import app.ui.StringIds2;
import app.ui.ViewIds;
import com.dalronix.scannervision.thermal.camera.developer.paradise.bigtelescope.M_Ac;
import com.dalronix.scannervision.thermal.camera.developer.paradise.thermalold.MainActivityOldWala;
import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;
import jp.co.cyberagent.android.gpuimage.GPUImageView;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageExposureFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageFilterGroup;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageSaturationFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageTransformFilter;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import video.writer.MovieWriter;

/**
 * Native graphics mode gives real bitmap compress, decode and per-pixel reads, which the overlay
 * test needs. The qualifiers fix the screen size that preview and container widths are measured
 * from.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h720dp-xhdpi")
public class MainActivityTest {
    /**
     * Captured when the test instance is built, before setUp changes the default, so tearDown can
     * put the JVM zone back for tests that run later in the same process.
     */
    private final TimeZone zone = TimeZone.getDefault();
    /**
     * Set by open(). v, text and click always read from the activity opened most recently, so a
     * second open() in one test redirects them.
     */
    private MainActivity activity;
    /**
     * Pictures and videos land here. It is created up front so the overlay test can write its fake
     * shot into it and so the recording test's parent-folder comparison holds.
     */
    private File gpsDir;

    @Before
    public void setUp() throws Exception {
        // This zone has a non-zero offset from GMT, so the GMT clock assertion fails if the
        // activity formats the time in the device zone.
        TimeZone.setDefault(TimeZone.getTimeZone("Asia/Kolkata"));
        Host.setUp();
        gpsDir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), FileTrashManager.gpsDir);
        gpsDir.mkdirs();
    }

    @After
    public void tearDown() {
        TimeZone.setDefault(zone);
    }

    private MainActivity open() throws Exception {
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        settle();
        return activity;
    }

    // The screen hands work to threads that post back to the main looper.
    private static void settle() throws Exception {
        // Alternates Host.idle with a real sleep, 15 rounds with 20 ms each, so background threads
        // get wall time to run and the work they post runs on the next pass.
        for (int i = 0; i < 15; i++) {
            Host.idle(100);
            Thread.sleep(20);
        }
    }

    /**
     * The cast is unchecked and the caller's expected type decides it, so a wrong id fails with
     * ClassCastException where the value is used.
     */
    private <T extends View> T v(int id) {
        return activity.findViewById(id);
    }

    private String text(int id) {
        return ((TextView) v(id)).getText().toString();
    }

    private void click(int id) throws Exception {
        v(id).performClick();
        settle();
    }

    /**
     * Looks the field up on c rather than on o's runtime class, because getDeclaredField does not
     * search superclasses. For example, forceSize is declared on GPUImageView.
     */
    private static Object get(Object o, Class<?> c, String name) throws Exception {
        Field f = c.getDeclaredField(name);
        f.setAccessible(true);
        return f.get(o);
    }

    private Camera camera() throws Exception {
        return ((CameraLoader) get(activity, MainActivity.class, "cameraManager")).getCamera();
    }

    private GPUImageView preview() {
        // Assumes the GPUImageView is the first child of previewContainer.
        return (GPUImageView) ((ViewGroup) v(ViewIds.previewContainer)).getChildAt(0);
    }

    private List<GPUImageFilter> chain() {
        // Fails with ClassCastException if the preview filter is not a group. The list is in
        // render order, which the tests index by position: 0 transform, 2 saturation, 3 exposure.
        return ((GPUImageFilterGroup) preview().getFilter()).getFilters();
    }

    /**
     * Compares classes because the filter instances belong to the activity, and only their types
     * and order can be predicted.
     */
    private static List<Class<?>> classes(List<GPUImageFilter> filters) {
        List<Class<?>> out = new ArrayList<>();
        for (GPUImageFilter f : filters) out.add(f.getClass());
        return out;
    }

    /**
     * Builds a one-pointer event that carries a contact size. The focus test passes 40 by 30, and
     * the roller drags pass 1 by 1.
     */
    private static MotionEvent touch(int action, float x, float y, float major, float minor) {
        MotionEvent.PointerProperties p = new MotionEvent.PointerProperties();
        MotionEvent.PointerCoords c = new MotionEvent.PointerCoords();
        c.x = x;
        c.y = y;
        c.touchMajor = major;
        c.touchMinor = minor;
        long t = SystemClock.uptimeMillis();
        return MotionEvent.obtain(t, t, action, 1, new MotionEvent.PointerProperties[]{p},
                new MotionEvent.PointerCoords[]{c}, 0, 0, 1, 1, 0, 0, 0, 0);
    }

    /**
     * Each call removes the intent from Robolectric's queue, so tests call it once for each
     * expected start, in click order.
     */
    private static Intent nextStarted() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    @Test
    public void openBuildsPreviewChainClockAndCompass() throws Exception {
        open();
        assertNotNull(camera());
        // MovieWriter is already the fifth filter right after opening. The recording test expects
        // only four once recording stops.
        assertEquals(Arrays.asList(GPUImageTransformFilter.class, ToneFilter.class, GPUImageSaturationFilter.class,
                GPUImageExposureFilter.class, MovieWriter.class), classes(chain()));
        // The "GMT" clock shows GMT, not the device zone.
        SimpleDateFormat gmt = new SimpleDateFormat("HH:mma", Locale.getDefault());
        gmt.setTimeZone(TimeZone.getTimeZone("GMT"));
        long now = System.currentTimeMillis();
        String shown = text(ViewIds.gmtTimeText);
        // Accepts the current minute or the one before it, since the minute can roll over between
        // the activity drawing the label and this check.
        assertTrue(shown, shown.equals(" GMT " + gmt.format(new Date(now))) || shown.equals(" GMT " + gmt.format(new Date(now - 60000))));
        SensorManager sensors = (SensorManager) activity.getSystemService(Context.SENSOR_SERVICE);
        boolean compass = false;
        // Passes if any registered sensor listener is a SolarCompass instance.
        for (Object l : shadowOf(sensors).getListeners()) compass |= l instanceof SolarCompass;
        assertTrue(compass);
    }

    @Test
    public void captureSavesFromPreviewAndIsRefusedWhileRecording() throws Exception {
        open();
        click(ViewIds.captureButton);
        // saveToPictures has started the capture at the preview's size (GPUImage renders nothing here).
        Object size = get(preview(), GPUImageView.class, "forceSize");
        assertNotNull(size);
        assertEquals(preview().getWidth(), get(size, size.getClass(), "width"));

        // Recording starts first, so the second capture press must be turned down with a toast
        // instead of saving.
        click(ViewIds.recordButton);
        click(ViewIds.captureButton);
        assertEquals("Please stop recording first", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void savedPictureGetsOverlayInGpsFolder() throws Exception {
        open();
        View root = v(ViewIds.previewContainer);
        // The frame matches the container size, so the stamped output can be compared by width.
        // Solid red makes the overlay's dark panel measurable.
        Bitmap frame = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        frame.eraseColor(Color.RED);
        File shot = new File(gpsDir, "gpuimage.jpg");
        try (FileOutputStream out = new FileOutputStream(shot)) {
            frame.compress(Bitmap.CompressFormat.JPEG, 100, out);
        }
        // The handler is handed the file as if GPUImage had saved it, and it is expected to
        // replace that file with a stamped copy.
        new PickedImageHandler(activity).onPictureSaved(Uri.fromFile(shot));
        // Glide decodes on its own threads: wait for the chain to write the stamped copy.
        for (int i = 0; i < 100 && (shot.exists() || gpsDir.listFiles().length == 0); i++) {
            Host.idle(100);
            Thread.sleep(50);
        }
        settle();

        // Only the stamped copy may remain. The original gpuimage.jpg is deleted.
        assertFalse(shot.exists());
        File[] saved = gpsDir.listFiles();
        assertEquals(1, saved.length);
        // The name is eight digits, an underscore, then six digits, the same timestamp shape the
        // recording file uses.
        assertTrue(saved[0].getName(), saved[0].getName().matches("\\d{8}_\\d{6}\\.jpg"));
        byte[] jpeg = java.nio.file.Files.readAllBytes(saved[0].toPath());
        Bitmap out = BitmapFactory.decodeByteArray(jpeg, 0, jpeg.length);
        assertEquals(frame.getWidth(), out.getWidth());
        // The stamp panel (dark, at the bottom of the overlay) is drawn in; the top stays red.
        assertTrue(Color.red(out.getPixel(out.getWidth() / 2, 4)) > 200);
        assertTrue(Color.red(out.getPixel(4, out.getHeight() - 4)) < 160);
        assertEquals(View.GONE, v(ViewIds.captureOverlay).getVisibility());
        // Category 1 is the index the thumbnail test receives as isNight for this folder.
        assertEquals(1, FileTrashManager.getInstance().getFilesCount(1));
    }

    @Test
    public void recordRunsTimerWithHoursAndStops() throws Exception {
        open();
        click(ViewIds.recordButton);
        assertTrue(v(ViewIds.recordButton).isSelected());
        assertFalse(v(ViewIds.lastPhotoThumbnail).isEnabled());
        assertFalse(v(ViewIds.switchCameraButton).isEnabled());
        File file = (File) get(activity, MainActivity.class, "recordingFile");
        assertEquals(gpsDir, file.getParentFile());
        assertTrue(file.getName().matches("\\d{8}_\\d{6}\\.mp4"));

        Field seconds = MainActivity.class.getDeclaredField("recordingSeconds");
        seconds.setAccessible(true);
        // 3724 s is 1 h 2 min 4 s. After 1.3 s the label is expected to show one more second, 3725
        // s, which reads 01:02:05.
        seconds.setLong(activity, 3724L);
        Thread.sleep(1300);
        settle();
        assertEquals("01:02:05", text(ViewIds.elapsedTimeText));

        click(ViewIds.recordButton);
        assertFalse(v(ViewIds.recordButton).isSelected());
        assertEquals("00:00:00", text(ViewIds.elapsedTimeText));
        assertTrue(v(ViewIds.lastPhotoThumbnail).isEnabled());
        // Stopping drops MovieWriter from the group, so the five filters seen at open become four.
        assertEquals(4, chain().size());
    }

    @Test
    public void rollerSeekBarsAndReset() throws Exception {
        open();
        View roller = v(ViewIds.roller);
        // A 100 px drag gives 2.0X with hardware zoom index 9, and a 700 px drag gives 8.0X with
        // index 30.
        roller.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, 10, 10, 1, 1));
        roller.dispatchTouchEvent(touch(MotionEvent.ACTION_MOVE, 110, 10, 1, 1));
        assertEquals("2.0X", text(ViewIds.zoomLabel));
        assertEquals(9, camera().getParameters().getZoom());
        // Past the last hardware step (4.0x) the rest is the GPU transform: 8.0 / 4.0 = 2.
        roller.dispatchTouchEvent(touch(MotionEvent.ACTION_MOVE, 710, 10, 1, 1));
        assertEquals("8.0X", text(ViewIds.zoomLabel));
        assertEquals(30, camera().getParameters().getZoom());
        // Element 0 of the 4x4 transform matrix is its x scale.
        assertEquals(2f, ((GPUImageTransformFilter) chain().get(0)).getTransform3D()[0], 1e-4);

        ((SeekBar) v(ViewIds.exposureSeekBar)).setProgress(80);
        ((SeekBar) v(ViewIds.saturationSeekBar)).setProgress(100);
        // Both fields are private. A progress of 80 on exposure and 100 on saturation each come
        // out as 2.0.
        assertEquals(2f, (float) get(chain().get(3), GPUImageExposureFilter.class, "exposure"), 1e-4);
        assertEquals(2f, (float) get(chain().get(2), GPUImageSaturationFilter.class, "saturation"), 1e-4);

        click(ViewIds.resetButton);
        assertEquals("1.0X", text(ViewIds.zoomLabel));
        assertEquals(0, camera().getParameters().getZoom());
        // Reset restores exposure to -0.1, not zero, and saturation to 1.0.
        assertEquals(-0.1f, (float) get(chain().get(3), GPUImageExposureFilter.class, "exposure"), 1e-4);
        assertEquals(1f, (float) get(chain().get(2), GPUImageSaturationFilter.class, "saturation"), 1e-4);
    }

    @Test
    public void whiteBalanceButtonsSetCameraAndSelection() throws Exception {
        open();
        click(ViewIds.wbDaylight);
        // These are the Camera.Parameters white balance strings. Selecting one button also clears
        // the selection of the other.
        assertEquals("daylight", camera().getParameters().getWhiteBalance());
        assertTrue(v(ViewIds.wbDaylight).isSelected());
        click(ViewIds.wbCloudy);
        assertEquals("cloudy-daylight", camera().getParameters().getWhiteBalance());
        assertTrue(v(ViewIds.wbCloudy).isSelected());
        assertFalse(v(ViewIds.wbDaylight).isSelected());
    }

    @Test
    public void flashTurnsTorchOnOff() throws Exception {
        // The feature is set before open() so it is present whenever the activity queries it.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA_FLASH, true);
        open();
        click(ViewIds.flashButton);
        assertEquals("torch", camera().getParameters().getFlashMode());
        assertTrue(v(ViewIds.flashButton).isSelected());
        click(ViewIds.flashButton);
        assertEquals("off", camera().getParameters().getFlashMode());
        assertFalse(v(ViewIds.flashButton).isSelected());
    }

    @Test
    public void noFlashShowsToast() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA_FLASH, false);
        open();
        click(ViewIds.flashButton);
        assertEquals("Sorry, your device doesn't support flash light!", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void autofocusOffThenTapFocusesArea() throws Exception {
        open();
        click(ViewIds.autoFocusToggle);
        assertFalse(v(ViewIds.autoFocusToggle).isSelected());
        Camera.Parameters p = camera().getParameters();
        // Reporting one focus area on the camera parameters makes area focus available to the tap
        // handler.
        p.set("max-num-focus-areas", "1");
        camera().setParameters(p);
        GPUImageView gpu = preview();
        // A tap at the preview centre must switch to auto focus with a non-empty focus rectangle
        // and show the indicator.
        gpu.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, gpu.getWidth() / 2f, gpu.getHeight() / 2f, 40, 30));
        p = camera().getParameters();
        assertEquals("auto", p.getFocusMode());
        assertTrue(p.getFocusAreas().get(0).rect.height() > 0);
        assertEquals(View.VISIBLE, v(ViewIds.focusIndicator).getVisibility());
    }

    @Test
    public void switchCameraOpensFrontOrIsHiddenWithOne() throws Exception {
        open();
        click(ViewIds.switchCameraButton);
        // Switching opens camera id 1.
        assertEquals(1, ShadowCamera.getLastOpenedCameraId());

        // Leaves a single camera info and opens a fresh activity. The button is then INVISIBLE,
        // not GONE, so it keeps its space in the layout.
        ShadowCamera.clearCameraInfo();
        ShadowCamera.addCameraInfo(0, new Camera.CameraInfo());
        open();
        assertEquals(View.INVISIBLE, v(ViewIds.switchCameraButton).getVisibility());
    }

    @Test
    public void compassAndTargetToggles() throws Exception {
        open();
        click(ViewIds.compassToggle);
        assertEquals(View.GONE, v(ViewIds.compassGroup).getVisibility());
        // Hiding the compass group also fades the compass image to alpha 0.
        assertEquals(0f, v(ViewIds.compassImage).getAlpha(), 0);
        click(ViewIds.targetToggle);
        assertEquals(View.GONE, v(ViewIds.targetGroup).getVisibility());
        click(ViewIds.targetToggle);
        assertEquals(View.VISIBLE, v(ViewIds.targetGroup).getVisibility());
    }

    @Test
    public void sunMoonTimesAndMarkersFromLocation() throws Exception {
        open();
        Calendar utc = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
        // Expected times are recomputed with the same calculator from the current UTC time. The
        // month gets +1 because Calendar.MONTH starts at zero, and the coordinates are given in
        // radians, longitude first.
        SunMoonCalculator c = new SunMoonCalculator(utc.get(Calendar.YEAR), utc.get(Calendar.MONTH) + 1,
                utc.get(Calendar.DAY_OF_MONTH), utc.get(Calendar.HOUR_OF_DAY), utc.get(Calendar.MINUTE),
                utc.get(Calendar.SECOND), Math.toRadians(Host.LONGITUDE), Math.toRadians(Host.LATITUDE));
        c.calculate();
        double[] jd = {c.sun.rise, c.sun.set, c.sun.transit, c.moon.rise, c.moon.set, c.moon.transit};
        int[] views = {ViewIds.txtSunRise, ViewIds.txtSunSet, ViewIds.txtSunTransit, ViewIds.txtMoonRise, ViewIds.txtMoonSet, ViewIds.txtMoonTransit};
        for (int i = 0; i < 6; i++) {
            // Indices 3 and 4 of the time array are the hour and minute used in the expected
            // label.
            int[] t = SunMoonCalculator.toTimeArray(jd[i]);
            assertTrue(text(views[i]), text(views[i]).endsWith(String.format(Locale.US, "%02d:%02d GMT", t[3], t[4])));
        }

        // Device flat, top to magnetic north: heading 0, so each marker sits at its body's azimuth.
        SensorManager sensors = (SensorManager) activity.getSystemService(Context.SENSOR_SERVICE);
        // Gravity lies along +z, so the device is flat and face up, and the magnetic field has +y
        // with -z, so its horizontal part points along the device top. Sixty pairs are sent before
        // anything is checked.
        for (int i = 0; i < 60; i++) {
            shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder(
                    sensors.getDefaultSensor(Sensor.TYPE_ACCELEROMETER), new float[]{0, 0, 9.81f}).build());
            shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder(
                    sensors.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD), new float[]{0, 22, -40}).build());
        }
        assertEquals("N", text(ViewIds.sunsetLabel));
        float sunAt = ((ConstraintLayout.LayoutParams) v(ViewIds.sunView).getLayoutParams()).circleAngle;
        float moonAt = ((ConstraintLayout.LayoutParams) v(ViewIds.moonView).getLayoutParams()).circleAngle;
        // circleAngle may be negative. Adding 360 and taking mod 360 maps it into 0 to 360, and
        // the check allows 1 degree of tolerance.
        assertEquals(Math.toDegrees(c.sun.azimuth), (sunAt + 360) % 360, 1.0);
        assertEquals(Math.toDegrees(c.moon.azimuth), (moonAt + 360) % 360, 1.0);

        click(ViewIds.sunMoonToggle);
        assertEquals(View.GONE, v(ViewIds.sunMoonGroup).getVisibility());
        assertEquals(0f, v(ViewIds.sunNeedle).getAlpha(), 0);
    }

    /**
     * Replaces Geocoder.getFromLocation in one test. It returns the same single address whatever
     * coordinates or max are passed.
     */
    @Implements(Geocoder.class)
    public static class ShadowGeocoderWithAddress {
        @Implementation
        protected List<Address> getFromLocation(double latitude, double longitude, int max) {
            Address a = new Address(Locale.US);
            a.setAddressLine(0, "Champ de Mars, Paris");
            return Collections.singletonList(a);
        }
    }

    @Test
    @Config(shadows = ShadowGeocoderWithAddress.class)
    public void locationShownWithAddressAndToggled() throws Exception {
        open();
        assertEquals(String.valueOf(Host.LATITUDE), text(ViewIds.latitudeText));
        assertEquals(String.valueOf(Host.LONGITUDE), text(ViewIds.longitudeTextGmt));
        assertEquals("Champ de Mars, Paris", text(ViewIds.txtDate));
        assertEquals("Champ de Mars, Paris", text(ViewIds.txtDatea));
        // The top status line is hidden once a location and address are shown.
        assertEquals(View.GONE, v(ViewIds.locationStatusTop).getVisibility());
        assertEquals(View.VISIBLE, v(ViewIds.locationGroup).getVisibility());
        click(ViewIds.locationToggle);
        assertEquals(View.GONE, v(ViewIds.locationGroup).getVisibility());
        // A later resume keeps the user's choice.
        activity.onPause();
        activity.onResume();
        settle();
        assertEquals(View.GONE, v(ViewIds.locationGroup).getVisibility());
    }

    @Test
    public void gpsOffOffersLocationSettings() throws Exception {
        LocationManager lm = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        // Disabled before open(), so the startup settings check already sees GPS off.
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        open();
        // The settings check failed with a resolution that opens the location settings.
        assertEquals(104, shadowOf(activity).getLastIntentSenderRequest().requestCode);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // The positive button of the latest dialog opens the system location settings.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, nextStarted().getAction());

        // A cancelled result for the same request code leaves the status line showing the
        // locationDisabled string.
        activity.onActivityResult(104, Activity.RESULT_CANCELED, null);
        assertEquals(activity.getString(StringIds2.locationDisabled), text(ViewIds.locationStatusTop));
    }

    @Test
    public void shutterSoundToggleIsKept() throws Exception {
        open();
        // Reads the "Telescope" preferences with default true, the same default the later read
        // uses, so the toggle must flip whatever was stored.
        boolean before = activity.getSharedPreferences("Telescope", Context.MODE_PRIVATE).getBoolean("shutter_sound_enabled", true);
        click(ViewIds.shutterSoundToggle);
        assertEquals(!before, activity.getSharedPreferences("Telescope", Context.MODE_PRIVATE).getBoolean("shutter_sound_enabled", true));
    }

    @Test
    public void thumbnailOpensViewerOnGpsCategory() throws Exception {
        // The file name follows the timestamp pattern the activity writes itself.
        SavedPicture.writeJpeg(new File(gpsDir, "20240101_120000.jpg"));
        open();
        click(ViewIds.lastPhotoThumbnail);
        Intent viewer = nextStarted();
        assertEquals(PhotoViewActivitynew.class.getName(), viewer.getComponent().getClassName());
        // The viewer opens at position 0 of the GPS category, which it receives as isNight 1.
        assertEquals(0, viewer.getIntExtra("pos", -1));
        assertEquals(1, viewer.getIntExtra("isNight", -1));
        assertEquals("photoview", viewer.getStringExtra("activity"));
    }

    @Test
    public void modeMenuStartsOtherCameras() throws Exception {
        open();
        click(ViewIds.modeSelectionLayout);
        assertEquals(View.VISIBLE, v(ViewIds.modeMenuLayout).getVisibility());
        // The GPS icon only closes the menu here. The loop below expects no intent from it.
        click(ViewIds.gpsModeIcon);
        assertEquals(View.GONE, v(ViewIds.modeMenuLayout).getVisibility());
        Object[][] modes = {{ViewIds.thermalModeIcon, MainActivityOldWala.class, "thermal"},
                {ViewIds.nightModeIcon, com.dalronix.scannervision.thermal.camera.developer.paradise.thermal.MainActivity.class, "night"},
                {ViewIds.hdZoomModeIcon, M_Ac.class, "hd_zoom"}};
        // Each icon starts its own activity with a selected_mode extra, and the intents are taken
        // from the queue in click order.
        for (Object[] m : modes) {
            click((Integer) m[0]);
            Intent next = nextStarted();
            assertEquals(((Class<?>) m[1]).getName(), next.getComponent().getClassName());
            assertEquals(m[2], next.getStringExtra("selected_mode"));
        }
        // Switching mode finishes this activity.
        assertTrue(activity.isFinishing());
    }

    @Test
    public void permissionPromptOpensAppSettings() throws Exception {
        open();
        // Request code 103 with empty result arrays is enough to bring up the permission prompt.
        activity.onRequestPermissionsResult(103, new String[0], new int[0]);
        assertEquals(View.VISIBLE, v(ViewIds.permissionPrompt).getVisibility());
        assertEquals(activity.getString(StringIds2.locationPermissionMessage), text(ViewIds.permissionMessage));
        ((ViewGroup) v(ViewIds.permissionPrompt)).getChildAt(1).performClick();
        assertEquals(View.GONE, v(ViewIds.permissionPrompt).getVisibility());
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, nextStarted().getAction());
    }
}
