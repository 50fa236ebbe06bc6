/*
 * Robolectric tests for the compass telescope MainActivity. Preferences written before open() are
 * read when the screen starts, so saved zoom, effect and white balance can be checked right after
 * opening. Compass readings come from sensor events sent through the shadow SensorManager. The
 * roller, the seek bars and the effect and white-balance buttons are driven through their views,
 * and the state is read from camera parameters or from filter fields by reflection. The record
 * timer runs on real time, so that test sleeps in a loop while idling the main looper.
 */
package com.dalronix.scannervision.thermal.camera.developer.paradise.safwdtelescope;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Typeface;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.SeekBar;
import android.widget.TextView;

import app.camera.ColorTintFilter;
import app.camera.FileTrashManager;
import app.ui.ViewIds;

import com.dalronix.scannervision.thermal.camera.developer.paradise.CameraScreen;
import com.dalronix.scannervision.thermal.camera.developer.paradise.Host;
import com.dalronix.scannervision.thermal.camera.developer.paradise.PhotoViewActivitynew;
import com.dalronix.scannervision.thermal.camera.developer.paradise.SavedPicture;
import com.dalronix.scannervision.thermal.camera.developer.paradise.widgets.RollerView_sw;

import java.io.File;
import java.util.List;

import jp.co.cyberagent.android.gpuimage.filter.GPUImageContrastFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageSaturationFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageTransformFilter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.util.ReflectionHelpers;

import video.writer.MovieWriter;

/** safwdtelescope.MainActivity: one test per job of the compass telescope screen. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = SavedPicture.class, instrumentedPackages = "jp.co.cyberagent.android.gpuimage")
public class MainActivityTest extends CameraScreen<MainActivity> {

    /**
     * Here the camera field is also "cameraLoader", but the preview sits in previewContainer
     * rather than gpuContainer.
     */
    public MainActivityTest() {
        super(MainActivity.class, "cameraLoader", ViewIds.previewContainer);
    }

    @Test
    public void opensWithFilterChainDigitalFontAndRestoresZoomEffectAndWhiteBalance() throws Exception {
        // commit() writes synchronously, so the values are in place before open() restores them:
        // zoom 2.0, effect 1 and white balance 2.
        prefs().edit()
                .putFloat("currentZoom", 2.0f).putInt("currentEffect", 1).putInt("currentWhiteBalance", 2).commit();
        // Opening builds a five-stage chain: transform, tint, contrast, saturation, and the writer
        // last.
        open();
        List<GPUImageFilter> chain = chain();
        assertTrue(chain.get(0) instanceof GPUImageTransformFilter);
        assertTrue(chain.get(1) instanceof ColorTintFilter);
        assertTrue(chain.get(2) instanceof GPUImageContrastFilter);
        assertTrue(chain.get(3) instanceof GPUImageSaturationFilter);
        assertTrue(chain.get(4) instanceof MovieWriter);
        // The zoom is set on the camera once it is open (hardware step 1.9x, no digital scale).
        assertEquals("2.00", text(ViewIds.zoomText));
        assertEquals(9, camera().getParameters().getZoom());
        assertEquals(1.0f, (float) field("zoomScale"), 0f);
        // Stored effect 1 restores red, the same number the night screen stores for red.
        assertTrue(view(ViewIds.effectRed).isSelected());
        // Stored white balance 2 restores the camera's "daylight" mode and selects the matching
        // button.
        assertEquals("daylight", camera().getParameters().getWhiteBalance());
        assertTrue(view(ViewIds.wbDaylight).isSelected());
        // The zoom label no longer uses the default typeface, so a custom font was applied to it.
        assertNotEquals(Typeface.DEFAULT, ((TextView) view(ViewIds.zoomText)).getTypeface());
        // res/values bool force_landscape is false: the orientation is left to the device.
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED, activity.getRequestedOrientation());
    }

    @Test
    public void compassFollowsAccelerometerAndMagnetometer() throws Exception {
        // Gravity straight along z models a phone lying flat. The magnetometer's horizontal parts
        // are built from a 100.5° heading as (-30·sin h, 30·cos h), with -40 vertical. Twenty
        // identical pairs with rising timestamps are sent, and the label must then read 100°E.
        open();
        SensorManager sm = (SensorManager) activity.getSystemService(Context.SENSOR_SERVICE);
        Sensor acc = sm.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        Sensor mag = sm.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD);
        double heading = Math.toRadians(100.5);
        for (int i = 0; i < 20; i++) {
            shadowOf(sm).sendSensorEventToListeners(SensorEventBuilder.newBuilder().setSensor(acc)
                    .setValues(new float[]{0f, 0f, 9.81f}).setTimestamp(i).build());
            shadowOf(sm).sendSensorEventToListeners(SensorEventBuilder.newBuilder().setSensor(mag)
                    .setValues(new float[]{(float) (-30 * Math.sin(heading)), (float) (30 * Math.cos(heading)), -40f}).setTimestamp(i).build());
        }
        assertEquals("100°E", text(ViewIds.compassDegreesText));
        activity.onPause();
        // onPause must unregister the listener held in the "compassListener" field.
        assertFalse(shadowOf(sm).hasListener((android.hardware.SensorEventListener) field("compassListener")));
    }

    @Test
    public void rollerDragZoomsByPixelsOver100AndStopsAt45() throws Exception {
        // Dragging from x 10 to 260 moves 250 px, so the roller step is 250 and the zoom is 1 +
        // 250/100 = 3.50, which the camera maps to hardware index 24.
        open();
        RollerView_sw roller = view(ViewIds.zoomRoller);
        long t = SystemClock.uptimeMillis();
        roller.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 5, 0));
        roller.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 260, 5, 0));
        assertEquals("3.50", text(ViewIds.zoomText));
        assertEquals(250f, roller.getStep(), 0f);
        assertEquals(24, camera().getParameters().getZoom());
        // A drag to x 6000 would go far past the range, so zoom clamps at 45.00 with the hardware
        // index at 30. The rest of the zoom goes to zoomScale, 45/4 = 11.25.
        roller.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 6000, 5, 0));
        assertEquals("45.00", text(ViewIds.zoomText));
        assertEquals(30, camera().getParameters().getZoom());
        assertEquals(45f / 4f, (float) field("zoomScale"), 0.001f);
    }

    @Test
    public void saturationAndContrastSlidersSetTheirFilters() throws Exception {
        // Saturation progress 100 gives a filter saturation of 5.0, and contrast progress 25 gives
        // a contrast of 0.5, both read by reflection.
        open();
        ((SeekBar) view(ViewIds.saturationSeekBar)).setProgress(100);
        ((SeekBar) view(ViewIds.contrastSeekBar)).setProgress(25);
        assertEquals(5.0f, (float) ReflectionHelpers.getField(field("saturationFilter"), "saturation"), 0.001f);
        assertEquals(0.5f, (float) ReflectionHelpers.getField(field("contrastFilter"), "contrast"), 0.001f);
    }

    @Test
    public void effectButtonsTintThePreviewAndKeepTheirSelectionOnOtherClicks() throws Exception {
        open();
        // The tint filter object is taken once and reused, so every check reads the same filter
        // instance.
        Object tint = field("tintFilter");
        view(ViewIds.effectGreen).performClick();
        // Each colour button sets an RGBA colour on the tint, and a colour is applied at intensity
        // 1.
        assertArrayEquals(new float[]{0f, 1f, 0f, 1f}, (float[]) ReflectionHelpers.getField(tint, "filterColor"), 0f);
        view(ViewIds.effectOrange).performClick();
        assertArrayEquals(new float[]{1f, 0.8235294f, 0f, 1f}, (float[]) ReflectionHelpers.getField(tint, "filterColor"), 0f);
        assertEquals(1f, (float) ReflectionHelpers.getField(tint, "intensity"), 0f);
        view(ViewIds.effectRed).performClick();
        assertArrayEquals(new float[]{1f, 0f, 0f, 1f}, (float[]) ReflectionHelpers.getField(tint, "filterColor"), 0f);
        // Capture and switch-camera clicks must leave the red selection alone, and capture does
        // not stay selected.
        view(ViewIds.captureButton).performClick();
        view(ViewIds.switchCameraButton).performClick();
        assertTrue(view(ViewIds.effectRed).isSelected());
        assertFalse(view(ViewIds.captureButton).isSelected());
        // None keeps the tint filter but sets its intensity to 0, and moves the selection from red
        // to none.
        view(ViewIds.effectNone).performClick();
        assertEquals(0f, (float) ReflectionHelpers.getField(field("tintFilter"), "intensity"), 0f);
        assertTrue(view(ViewIds.effectNone).isSelected());
        assertFalse(view(ViewIds.effectRed).isSelected());
    }

    @Test
    public void whiteBalanceButtonsSetTheCameraMode() throws Exception {
        open();
        // Buttons and camera modes are paired by index.
        int[] buttons = {ViewIds.wbDaylight, ViewIds.wbFluorescent, ViewIds.wbIncandescent, ViewIds.wbCloudy, ViewIds.wbAuto};
        String[] modes = {"daylight", "fluorescent", "incandescent", "cloudy-daylight", "auto"};
        for (int i = 0; i < buttons.length; i++) {
            view(buttons[i]).performClick();
            assertEquals(modes[i], camera().getParameters().getWhiteBalance());
            assertTrue(view(buttons[i]).isSelected());
        }
        // After the loop ends on auto, cloudy is deselected, so white-balance selection is
        // exclusive.
        assertFalse(view(ViewIds.wbCloudy).isSelected());
    }

    @Test
    public void captureSavesIntoThermalFolderAndThumbnailOpensViewer() throws Exception {
        open();
        view(ViewIds.captureButton).performClick();
        // Capture requests the photo into the thermal folder instead of the telescope one.
        assertEquals(FileTrashManager.thermalDir, SavedPicture.folder);
        SavedPicture.deliver();
        Host.idle(600);
        // The thermal folder is counted under index 2, and the viewer receives 2 as isNight with
        // pos 0 for the first photo.
        assertEquals(1, FileTrashManager.getInstance().getFilesCount(2));
        view(ViewIds.lastPhotoThumbnail).performClick();
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(PhotoViewActivitynew.class.getName(), next.getComponent().getClassName());
        assertEquals(0, next.getIntExtra("pos", -1));
        assertEquals(2, next.getIntExtra("isNight", -1));
    }

    @Test
    public void recordStartsTimerIntoThermalFolderAndStops() throws Exception {
        open();
        view(ViewIds.recordButton).performClick();
        assertTrue(view(ViewIds.recordButton).isSelected());
        // While recording, the record button is selected and the thumbnail is disabled.
        assertFalse(view(ViewIds.lastPhotoThumbnail).isEnabled());
        File video = (File) field("videoFile");
        assertEquals(FileTrashManager.thermalDir, video.getParentFile().getName());
        assertTrue(video.getName().endsWith(".mp4"));
        // The timer follows real time, so the loop sleeps up to two seconds, idling the looper
        // after each sleep, until the label reads 00:00:01.
        for (int i = 0; i < 20 && !"00:00:01".equals(text(ViewIds.recordTimeText)); i++) {
            Thread.sleep(100);
            Host.idle(10);
        }
        assertEquals("00:00:01", text(ViewIds.recordTimeText));
        view(ViewIds.recordButton).performClick();
        // Stopping clears the selection, enables the thumbnail again and resets the timer to
        // 00:00:00.
        assertFalse(view(ViewIds.recordButton).isSelected());
        assertTrue(view(ViewIds.lastPhotoThumbnail).isEnabled());
        assertEquals("00:00:00", text(ViewIds.recordTimeText));
    }
}
