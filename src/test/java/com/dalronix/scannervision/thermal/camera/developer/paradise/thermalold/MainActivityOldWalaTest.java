/*
 * Robolectric tests drive the thermal-mode MainActivityOldWala across its jobs: effect rows,
 * presets and filter toggles, sliders, settings toggles, photo capture with countdown, recording,
 * camera controls, gallery and mode menu. setUp reports a flash, builds the activity through an
 * ActivityController kept in a field so tests can pause and resume the same instance, and idles
 * 100 ms. Most checks read the GPUImage filter chain in order, or private filter fields by
 * reflection. assertEffect checks the three places an effect choice shows, while saves are
 * observed through the SavedPicture shadow and the shadow content resolver's insert rows.
 */
package com.dalronix.scannervision.thermal.camera.developer.paradise.thermalold;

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
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import app.camera.ColorTintFilter;
import app.camera.FileTrashManager;
import app.camera.GradientMapFilter;
import app.ui.ViewIds;
import camera.PresetFilter;
import camera.ThermalPaletteFilter;

import com.dalronix.scannervision.thermal.camera.developer.paradise.CameraScreen;
import com.dalronix.scannervision.thermal.camera.developer.paradise.Host;
import com.dalronix.scannervision.thermal.camera.developer.paradise.PhotoViewActivitynew;
import com.dalronix.scannervision.thermal.camera.developer.paradise.SavedPicture;
import com.dalronix.scannervision.thermal.camera.developer.paradise.bigtelescope.M_Ac;
import com.dalronix.scannervision.thermal.camera.developer.paradise.thermal.MainActivity;

import java.io.File;
import java.util.List;

import jp.co.cyberagent.android.gpuimage.filter.GPUImageExposureFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageGammaFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageSaturationFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageSharpenFilter;

import org.junit.Before;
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

/** thermalold.MainActivityOldWala (thermal mode): one test per job of the screen. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = SavedPicture.class, instrumentedPackages = "jp.co.cyberagent.android.gpuimage")
public class MainActivityOldWalaTest extends CameraScreen<MainActivityOldWala> {

    /**
     * The controller is kept so tests can call pause() and resume() on the same activity instance.
     */
    private ActivityController<MainActivityOldWala> controller;

    public MainActivityOldWalaTest() {
        super(MainActivityOldWala.class, "cameraController", ViewIds.PREVIEW_CONTAINER);
    }

    @Before
    public void setUp() throws Exception {
        // This reports a camera flash, so the flash control can set torch mode on the shadow
        // camera.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA_FLASH, true);
        controller = Robolectric.buildActivity(MainActivityOldWala.class).setup();
        activity = controller.get();
        // Work posted during start-up gets 100 ms to run before the test begins.
        Host.idle(100);
    }

    /**
     * An effect shows in three places: the effect label, the row's selected state, and the
     * highlight colour of the row's second child, its text.
     */
    private void assertEffect(int row, String label) {
        assertEquals(label, text(ViewIds.EFFECT_NAME_TEXT));
        ViewGroup rowView = activity.findViewById(row);
        assertTrue(rowView.isSelected());
        // The colour is compared as the full ARGB int that getCurrentTextColor returns.
        assertEquals(0xFFF9B606, ((TextView) rowView.getChildAt(1)).getCurrentTextColor());
    }

    static File thermalFolder() {
        // Thermal photos and videos go into the thermal folder under the public Pictures
        // directory, not the telescope folder.
        return new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), FileTrashManager.thermalDir);
    }

    // Job: open. Preview, camera 0 open, effect 1 chain, zoom bar max = camera max zoom.
    @Test
    public void opensPreviewCameraEffectOneAndZoomBar() throws Exception {
        assertNotNull(preview());
        assertNotNull(camera());
        // Camera 0 opens first. The start effect is Classic Thermal on the FIRE_THERMAL row, with
        // a five-stage chain headed by the gradient map.
        assertEquals(0, ShadowCamera.getLastOpenedCameraId());
        assertChain(GradientMapFilter.class, GPUImageSharpenFilter.class, GPUImageExposureFilter.class,
                GPUImageGammaFilter.class, MovieWriter.class);
        assertEffect(ViewIds.LAYOUT_EFF_FIRE_THERMAL, "Classic Thermal");
        assertEquals(View.VISIBLE, activity.findViewById(ViewIds.ZOOM_BAR).getVisibility());
        // The zoom bar's max equals the camera's max zoom index, 30, so one step of progress is
        // one camera zoom index.
        assertEquals(30, ((SeekBar) activity.findViewById(ViewIds.SEEKBAR_ZOOM)).getMax());
    }

    // Job: effects 0..14 from the rows rebuild the chain, highlight the row and set the label.
    @Test
    public void effectRowsRebuildChainRowAndLabel() {
        // Each group of effects has its own chain shape. The Original Camera row drops the
        // gradient map and gamma stages and puts exposure first.
        click(ViewIds.LAYOUT_EFF_CLASSIC_THERMAL);
        assertChain(GPUImageExposureFilter.class, GPUImageSaturationFilter.class, GPUImageSharpenFilter.class, MovieWriter.class);
        assertEffect(ViewIds.LAYOUT_EFF_CLASSIC_THERMAL, "Original Camera");
        assertFalse(activity.findViewById(ViewIds.LAYOUT_EFF_FIRE_THERMAL).isSelected());

        // Mono Thermal adds saturation between the gradient map and sharpen, for six stages.
        click(ViewIds.LAYOUT_EFF_FIRE_THERMAL3);
        assertChain(GradientMapFilter.class, GPUImageSaturationFilter.class, GPUImageSharpenFilter.class,
                GPUImageExposureFilter.class, GPUImageGammaFilter.class, MovieWriter.class);
        assertEffect(ViewIds.LAYOUT_EFF_FIRE_THERMAL3, "Mono Thermal");

        // Five rows share one shape with PresetFilter first. Each pass also checks that the row
        // and label follow the click.
        int[] presets = {ViewIds.LAYOUT_EFF_FIRE_THERMAL2, ViewIds.LAYOUT_EFF_ORENGE, ViewIds.LAYOUT_EFF_RED,
                ViewIds.LAYOUT_EFF_WHITEHOT, ViewIds.LAYOUT_EFF_YELLOW};
        String[] presetLabels = {"Reverse Thermal", "Emerald Thermal", "Aqua Thermal", "Lime Heat", "Blue Flame"};
        for (int i = 0; i < presets.length; i++) {
            click(presets[i]);
            assertChain(PresetFilter.class, GPUImageSharpenFilter.class, GPUImageExposureFilter.class,
                    GPUImageGammaFilter.class, MovieWriter.class);
            assertEffect(presets[i], presetLabels[i]);
        }

        // The two tint rows share ColorTintFilter at the head of the chain.
        click(ViewIds.LAYOUT_EFF_GREEN1);
        assertChain(ColorTintFilter.class, GPUImageSharpenFilter.class, GPUImageExposureFilter.class,
                GPUImageGammaFilter.class, MovieWriter.class);
        assertEffect(ViewIds.LAYOUT_EFF_GREEN1, "Green Vision");
        click(ViewIds.LAYOUT_EFF_GREEN2);
        assertEquals(ColorTintFilter.class, chain().get(0).getClass());
        assertEffect(ViewIds.LAYOUT_EFF_GREEN2, "Yellow Vision");

        // Palette rows use ThermalPaletteFilter and have no gamma stage, four stages in all.
        int[] palettes = {ViewIds.LAYOUT_EFF_GREEN3, ViewIds.LAYOUT_EFF_YELLOW1, ViewIds.LAYOUT_EFF_PURPLE1,
                ViewIds.LAYOUT_EFF_WHITEHOT5, ViewIds.LAYOUT_EFF_WHITEHOT1};
        String[] paletteLabels = {"Green Heatmap", "Flame Thermal", "Violet Thermal", "White Hot", "Shadow Thermal"};
        for (int i = 0; i < palettes.length; i++) {
            click(palettes[i]);
            assertChain(ThermalPaletteFilter.class, GPUImageSharpenFilter.class, GPUImageExposureFilter.class, MovieWriter.class);
            assertEffect(palettes[i], paletteLabels[i]);
        }
        // A palette selects preset A only.
        assertTrue(activity.findViewById(ViewIds.PRESET_A).isSelected());
        assertFalse(activity.findViewById(ViewIds.PRESET_B).isSelected());
    }

    // Job: presets A/B/C and the two filter toggles set the effect, its row and label; effect 8
    // stays effect 8 (and 0 stays 0) through pause and resume.
    @Test
    public void presetsAndFilterTogglesKeepEffectThroughResume() {
        // Preset B selects Mono Thermal, with the saturation stage at index 1.
        click(ViewIds.PRESET_B);
        assertEffect(ViewIds.LAYOUT_EFF_FIRE_THERMAL3, "Mono Thermal");
        assertEquals(GradientMapFilter.class, chain().get(0).getClass());
        assertEquals(GPUImageSaturationFilter.class, chain().get(1).getClass());

        click(ViewIds.PRESET_A);
        assertEffect(ViewIds.LAYOUT_EFF_FIRE_THERMAL, "Classic Thermal");

        // The first filter toggle selects Green Vision and also marks preset C as selected.
        click(ViewIds.first_filter_toggle);
        assertEffect(ViewIds.LAYOUT_EFF_GREEN1, "Green Vision");
        assertTrue(activity.findViewById(ViewIds.PRESET_C).isSelected());
        // After pause and resume, the tint chain and row must be rebuilt for the same effect
        // rather than falling back to the start effect.
        controller.pause().resume();
        assertEquals(ColorTintFilter.class, chain().get(0).getClass());
        assertEffect(ViewIds.LAYOUT_EFF_GREEN1, "Green Vision");

        click(ViewIds.second_filter_toggle);
        assertEffect(ViewIds.LAYOUT_EFF_CLASSIC_THERMAL, "Original Camera");
        // Original Camera must also come back with its own four-stage chain after resume.
        controller.pause().resume();
        assertChain(GPUImageExposureFilter.class, GPUImageSaturationFilter.class, GPUImageSharpenFilter.class, MovieWriter.class);

        // Preset C, tapped while Original Camera is active, leaves that effect in place.
        click(ViewIds.PRESET_C);
        assertEffect(ViewIds.LAYOUT_EFF_CLASSIC_THERMAL, "Original Camera");
    }

    // Job: zoom slider sets the camera zoom index and "x 2.5"; exposure slider drives the
    // exposure filter over -4..4; the panel sliders show "p%" and drive the chain's filters.
    @Test
    public void slidersDriveCameraZoomAndFilters() throws Exception {
        ((SeekBar) activity.findViewById(ViewIds.SEEKBAR_ZOOM)).setProgress(15);
        // Progress 15 of 30 must set camera zoom index 15 and read "x 2.5".
        assertEquals(15, camera().getParameters().getZoom());
        assertEquals("x 2.5", text(ViewIds.ZOOM_TEXT));

        // The start chain holds exposure at index 2. This reference is kept across two sliders, so
        // both must update the same instance.
        GPUImageExposureFilter exposure = (GPUImageExposureFilter) chain().get(2);
        ((SeekBar) activity.findViewById(ViewIds.SEEKBAR_EXPOSURE_VALUE)).setProgress(100);
        // Full progress of 100 gives exposure 4, the top of the -4..4 range.
        assertEquals(4f, (float) ReflectionHelpers.getField(exposure, "exposure"), 1e-4f);

        ((SeekBar) activity.findViewById(ViewIds.EXPOSURE_SEEKBAR)).setProgress(40);
        // The panel exposure slider gives (p − 0.75) × 3 for p%: 40% gives (0.40 − 0.75) × 3 =
        // −1.05.
        assertEquals("40%", text(ViewIds.EXPOSURE_VALUE_TEXT));
        assertEquals((0.40f - 0.75f) * 3f, (float) ReflectionHelpers.getField(exposure, "exposure"), 1e-4f);
        ((SeekBar) activity.findViewById(ViewIds.SATURATION_SEEKBAR)).setProgress(90);
        // In the start chain, the panel saturation slider drives gamma at index 3: 90% gives 0.9 ×
        // 0.833 + 0.5 ≈ 1.25.
        assertEquals("90%", text(ViewIds.SATURATION_VALUE_TEXT));
        assertEquals(0.9f * 0.833f + 0.5f, (float) ReflectionHelpers.getField(chain().get(3), "gamma"), 1e-4f);

        // Effect 0 takes the saturation slider on its saturation stage.
        click(ViewIds.LAYOUT_EFF_CLASSIC_THERMAL);
        ((SeekBar) activity.findViewById(ViewIds.SATURATION_SEEKBAR)).setProgress(50);
        // With Original Camera, 50% gives saturation 0.5 × 1.4 + 0.3 = 1.0 on the stage at index
        // 1.
        assertEquals(0.5f * 1.4f + 0.3f, (float) ReflectionHelpers.getField(chain().get(1), "saturation"), 1e-4f);
        ((SeekBar) activity.findViewById(ViewIds.SEEKBAR_COLOR_SATURATION)).setProgress(100);
        // The color saturation bar at 100 sets that same stage to 2.
        assertEquals(2f, (float) ReflectionHelpers.getField(chain().get(1), "saturation"), 1e-4f);

        // A palette takes both panel sliders.
        click(ViewIds.LAYOUT_EFF_GREEN3);
        ((SeekBar) activity.findViewById(ViewIds.EXPOSURE_SEEKBAR)).setProgress(20);
        // With a palette selected, the exposure slider still shows its plain percentage.
        assertEquals("20%", text(ViewIds.EXPOSURE_VALUE_TEXT));
    }

    // Job: edge enhance, grid, focus lock and sound toggles.
    @Test
    public void edgeGridFocusAndSoundToggles() throws Exception {
        // Edge enhance starts enabled. Disabling it removes sharpen from index 1, and enabling it
        // puts sharpen back there.
        click(ViewIds.EDGE_ENHANCE_LAYOUT);
        assertEquals("Disabled", text(ViewIds.EDGE_ENHANCE_VALUE_TEXT));
        assertChain(GradientMapFilter.class, GPUImageExposureFilter.class, GPUImageGammaFilter.class, MovieWriter.class);
        click(ViewIds.EDGE_ENHANCE_LAYOUT);
        assertEquals("Enabled", text(ViewIds.EDGE_ENHANCE_VALUE_TEXT));
        assertEquals(GPUImageSharpenFilter.class, chain().get(1).getClass());

        // The grid starts on, so the first click hides the overlay and shows "Grid: OFF".
        click(ViewIds.GRID_TOGGLE);
        assertEquals("Grid: OFF", text(ViewIds.GRID_STATUS_TEXT));
        assertEquals(View.GONE, activity.findViewById(ViewIds.GRID_OVERLAY).getVisibility());
        click(ViewIds.GRID_TOGGLE);
        assertEquals("Grid: ON", text(ViewIds.GRID_STATUS_TEXT));

        // Focus lock off shows a toast and changes that control's text colour. Focus lock on
        // returns the camera to continuous-picture focus.
        click(ViewIds.FOCUS_LOCK_OFF);
        assertEquals("Focus locked at current position", ShadowToast.getTextOfLatestToast());
        assertEquals(0xFF000000, ((TextView) activity.findViewById(ViewIds.FOCUS_LOCK_OFF)).getCurrentTextColor());
        click(ViewIds.FOCUS_LOCK_ON);
        assertEquals(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE, camera().getParameters().getFocusMode());

        // The preference is shutter_sound_enabled in the "Telescope" file, with true as default.
        // The layout and the button each flip the same stored value, so after both it is back
        // where it began.
        boolean before = activity.getSharedPreferences("Telescope", Context.MODE_PRIVATE).getBoolean("shutter_sound_enabled", true);
        click(ViewIds.SOUND_TOGGLE_LAYOUT);
        assertEquals(!before, activity.getSharedPreferences("Telescope", Context.MODE_PRIVATE).getBoolean("shutter_sound_enabled", true));
        assertEquals(before ? "Muted" : "Enabled", text(ViewIds.AUDIO_STATUS_TEXT));
        click(ViewIds.SOUND_BUTTON);
        assertEquals(before, activity.getSharedPreferences("Telescope", Context.MODE_PRIVATE).getBoolean("shutter_sound_enabled", true));
    }

    // Job: photo. Shutter and volume keys save into ThermalAcmeStudio; a countdown runs first
    // when chosen; the listener with a real file adds the MediaStore row of that file.
    @Test
    public void shutterVolumeKeysCountdownAndSavedListener() throws Exception {
        // The successful_image view is the shutter. It saves into the thermal folder under an
        // eight-digit, six-digit .jpg name.
        click(ViewIds.successful_image);
        assertEquals(FileTrashManager.thermalDir, SavedPicture.folder);
        assertTrue(SavedPicture.file.matches("\\d{8}_\\d{6}\\.jpg"));

        // Clearing folder lets the next check prove that the volume-up key started its own save.
        SavedPicture.folder = null;
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP));
        assertEquals(FileTrashManager.thermalDir, SavedPicture.folder);

        // Countdown 3 s: the shutter starts it instead of saving; a second tap captures at once.
        SavedPicture.folder = null;
        // The toggle opens the zoom menu, and its child 1 is the 3 s countdown choice.
        click(ViewIds.zoom_menu_toggle);
        ConstraintLayout menu = activity.findViewById(ViewIds.ZOOM_MENU);
        assertEquals(View.VISIBLE, menu.getVisibility());
        menu.getChildAt(1).performClick();
        // With a countdown chosen, the shutter starts it without saving: folder stays null, the
        // overlay shows "3" and the timer "00:03".
        click(ViewIds.successful_image);
        assertNull(SavedPicture.folder);
        assertEquals("3", text(ViewIds.COUNTDOWN_OVERLAY_TEXT));
        assertEquals("00:03", text(ViewIds.COUNTDOWN_TEXT));
        // Tapping SHUTTER_VIEW during the countdown must capture at once and hide the overlay.
        click(ViewIds.SHUTTER_VIEW);
        assertEquals(FileTrashManager.thermalDir, SavedPicture.folder);
        assertEquals(View.GONE, activity.findViewById(ViewIds.COUNTDOWN_OVERLAY_TEXT).getVisibility());

        // A real JPEG is written under the chosen name, so the listener's row can carry its path.
        // The row's _data must be that path, and its bucket_display_name the file name.
        File saved = SavedPicture.writeJpeg(new File(thermalFolder(), SavedPicture.file));
        SavedPicture.listener.onPictureSaved(Uri.parse("content://media/external/images/media/7"));
        Host.idle(300);
        List<ShadowContentResolver.InsertStatement> rows = shadowOf(activity.getContentResolver()).getInsertStatements();
        ContentValues row = rows.get(rows.size() - 1).getContentValues();
        assertEquals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, rows.get(rows.size() - 1).getUri());
        assertEquals(saved.getAbsolutePath(), row.getAsString("_data"));
        assertEquals(saved.getName(), row.getAsString("bucket_display_name"));
    }

    // Job: video. Mode switch, record start/stop into ThermalAcmeStudio/*.mp4 with the stopwatch;
    // while recording effects and the mode switch are refused; pause stops the recording.
    @Test
    public void recordStartStopRefusalsAndPause() throws Exception {
        // Record mode shows button_take_photo as the record control, hides the shutter and sets
        // continuous-video focus.
        click(ViewIds.button_switch_record_mode);
        assertEquals(View.VISIBLE, activity.findViewById(ViewIds.button_take_photo).getVisibility());
        assertEquals(View.INVISIBLE, activity.findViewById(ViewIds.successful_image).getVisibility());
        assertEquals(Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO, camera().getParameters().getFocusMode());

        // Starting a recording disables the thumbnail and dims the effect rows to alpha 0.45. An
        // effect tap is then refused with a toast, and the label stays Classic Thermal.
        click(ViewIds.button_take_photo);
        assertFalse(activity.findViewById(ViewIds.button_photo_thumbnail).isEnabled());
        assertEquals(0.45f, activity.findViewById(ViewIds.LAYOUT_EFF_RED).getAlpha(), 1e-4f);
        click(ViewIds.LAYOUT_EFF_RED);
        assertEquals("Stop recording before changing thermal effect", ShadowToast.getTextOfLatestToast());
        assertEquals("Classic Thermal", text(ViewIds.EFFECT_NAME_TEXT));
        // The mode switch and the photo label are both refused while recording, so the record
        // control stays visible.
        click(ViewIds.button_switch_record_mode);
        click(ViewIds.PHOTO_MODE_LABEL);
        assertEquals(View.VISIBLE, activity.findViewById(ViewIds.button_take_photo).getVisibility());
        // A real 1.3 s sleep followed by an idle lets the stopwatch reach at least 00:01. The
        // pattern accepts 00:01 to 00:09.
        Thread.sleep(1300);
        Host.idle(100);
        assertEquals(View.VISIBLE, activity.findViewById(ViewIds.RECORDING_STATUS).getVisibility());
        assertTrue(text(ViewIds.RECORD_TIME_TEXT).matches("00:0[1-9]"));

        // Stopping re-enables the thumbnail and inserts a video row whose path is an .mp4 directly
        // inside the thermal folder.
        click(ViewIds.button_take_photo);
        assertTrue(activity.findViewById(ViewIds.button_photo_thumbnail).isEnabled());
        List<ShadowContentResolver.InsertStatement> rows = shadowOf(activity.getContentResolver()).getInsertStatements();
        assertEquals(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, rows.get(rows.size() - 1).getUri());
        String path = rows.get(rows.size() - 1).getContentValues().getAsString("_data");
        assertTrue(path, path.startsWith(thermalFolder().getAbsolutePath() + "/") && path.endsWith(".mp4"));

        // A recording running at pause is stopped and its file registered; effects work again.
        click(ViewIds.button_take_photo);
        // The click above starts a second recording. Pause and resume must stop it and add exactly
        // one insert row, and the Aqua Thermal row must then be accepted.
        int before = rows.size();
        controller.pause().resume();
        assertEquals(before + 1, shadowOf(activity.getContentResolver()).getInsertStatements().size());
        click(ViewIds.LAYOUT_EFF_RED);
        assertEquals("Aqua Thermal", text(ViewIds.EFFECT_NAME_TEXT));
    }

    // Job: flash, switch camera, refresh.
    @Test
    public void flashSwitchCameraAndRefresh() throws Exception {
        // camera_layout_recording is the flash control: the first click turns the torch on and
        // selects the view, the second turns it off.
        click(ViewIds.camera_layout_recording);
        assertEquals(Camera.Parameters.FLASH_MODE_TORCH, camera().getParameters().getFlashMode());
        assertTrue(activity.findViewById(ViewIds.camera_layout_recording).isSelected());
        click(ViewIds.camera_layout_recording);
        assertEquals(Camera.Parameters.FLASH_MODE_OFF, camera().getParameters().getFlashMode());

        // The switcher alternates between camera ids 1 and 0.
        click(ViewIds.camera_switcher);
        assertEquals(1, ShadowCamera.getLastOpenedCameraId());
        assertNotNull(camera());
        click(ViewIds.camera_switcher);
        assertEquals(0, ShadowCamera.getLastOpenedCameraId());

        // Refresh must leave a different Camera object open. The ORENGE effect is picked first so
        // the return to Classic Thermal is visible.
        Camera old = camera();
        click(ViewIds.LAYOUT_EFF_ORENGE);
        click(ViewIds.imageBtnRefresh);
        assertNotNull(camera());
        assertTrue(old != camera());
        // Refresh rebuilds from the preset buttons and says so in the row and label.
        assertEffect(ViewIds.LAYOUT_EFF_FIRE_THERMAL, "Classic Thermal");
        assertEquals(GradientMapFilter.class, chain().get(0).getClass());
    }

    // Job: thumbnail opens the viewer on category 2 once a file exists.
    @Test
    public void thumbnailOpensViewerOnThermalCategory() throws Exception {
        // The thermal folder is emptied so the first thumbnail tap has nothing to open. The null
        // check covers a folder that does not exist.
        for (File f : thermalFolder().listFiles() == null ? new File[0] : thermalFolder().listFiles()) f.delete();
        click(ViewIds.button_photo_thumbnail);
        assertNull(shadowOf(activity).getNextStartedActivity());

        SavedPicture.writeJpeg(new File(thermalFolder(), "20240101_101010.jpg"));
        click(ViewIds.button_photo_thumbnail);
        Intent viewer = shadowOf(activity).getNextStartedActivity();
        assertEquals(PhotoViewActivitynew.class.getName(), viewer.getComponent().getClassName());
        assertEquals(0, viewer.getIntExtra("pos", -1));
        // This screen opens the viewer with isNight 2, while the telescope and night screens send
        // 0.
        assertEquals(2, viewer.getIntExtra("isNight", -1));
        assertEquals("photoview", viewer.getStringExtra("activity"));
    }

    // Job: the mode menu opens night, GPS and HD zoom with their selected_mode and finishes.
    @Test
    public void modeMenuOpensOtherModes() {
        // Choosing thermal mode, the current one, only closes the menu.
        click(ViewIds.MODE_SELECTOR_BUTTON);
        assertEquals(View.VISIBLE, activity.findViewById(ViewIds.MODE_SELECTION_LAYOUT).getVisibility());
        click(ViewIds.MODE_THERMAL);
        assertEquals(View.GONE, activity.findViewById(ViewIds.MODE_SELECTION_LAYOUT).getVisibility());

        int[] buttons = {ViewIds.MODE_NIGHT, ViewIds.MODE_GPS, ViewIds.MODE_HD_ZOOM};
        Class<?>[] targets = {MainActivity.class,
                com.dalronix.scannervision.thermal.camera.developer.paradise.MainActivity.class, M_Ac.class};
        String[] modes = {"night", "gps", "hd_zoom"};
        // Index 0 reuses the test's screen, and later passes build fresh activities because each
        // pick finishes its screen. On each screen MODE_SELECTOR_ROOT is clicked before the mode
        // button.
        for (int i = 0; i < buttons.length; i++) {
            MainActivityOldWala screen = i == 0 ? activity : Robolectric.buildActivity(MainActivityOldWala.class).setup().get();
            screen.findViewById(ViewIds.MODE_SELECTOR_ROOT).performClick();
            screen.findViewById(buttons[i]).performClick();
            Intent next = shadowOf(screen).getNextStartedActivity();
            assertEquals(targets[i].getName(), next.getComponent().getClassName());
            assertEquals(modes[i], next.getStringExtra("selected_mode"));
            assertTrue(screen.isFinishing());
        }
    }

    // Rule: an interrupted permission request shows the prompt, whose button opens the settings.
    @Test
    public void permissionPromptOpensAppSettings() {
        // Empty permission and result arrays, as an interrupted request gives, must still show the
        // prompt with the camera permission text.
        activity.onRequestPermissionsResult(100, new String[0], new int[0]);
        assertEquals(View.VISIBLE, activity.findViewById(ViewIds.PERMISSION_PROMPT).getVisibility());
        assertEquals(activity.getString(app.ui.StringIds2.CAMERA_PERMISSION_TEXT), text(ViewIds.PERMISSION_TEXT));
        ((ViewGroup) activity.findViewById(ViewIds.PERMISSION_PROMPT)).getChildAt(1).performClick();
        // The click on the prompt's child 1 must open the app's details settings through a
        // "package:" URI and hide the prompt.
        Intent settings = shadowOf(activity).getNextStartedActivity();
        assertEquals(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
        assertEquals("package:" + RuntimeEnvironment.getApplication().getPackageName(), settings.getDataString());
        assertEquals(View.GONE, activity.findViewById(ViewIds.PERMISSION_PROMPT).getVisibility());
    }
}
