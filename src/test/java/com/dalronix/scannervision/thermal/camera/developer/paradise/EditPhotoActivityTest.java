/*
 * Drives EditPhotoActivity under Robolectric with native graphics. Setup writes two JPEGs into the
 * telescope folder, and the screen opens on the one at position 0. The tests then cover the
 * brightness, contrast, saturation and hue slider, the reset preset and restore, cropping through
 * UCrop, saving, the exit dialog, and closing when no photo exists. SavedPicture is installed as a
 * shadow that records the save call's folder, file name and listener, so the test can complete the
 * save itself. GPUImage classes are instrumented so their filters run and can be read.
 */
package com.dalronix.scannervision.thermal.camera.developer.paradise;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.yalantis.ucrop.UCrop;
import com.yalantis.ucrop.UCropActivity;

import java.io.File;
import java.lang.reflect.Field;
import java.util.List;

import jp.co.cyberagent.android.gpuimage.filter.GPUImageFilter;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import dialog.ExitDialog;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = SavedPicture.class, instrumentedPackages = "jp.co.cyberagent.android.gpuimage")
public class EditPhotoActivityTest {

    private File photo;

    @Before
    public void setUp() throws Exception {
        Host.setUp();
        // FileProvider caches its roots statically; each test has new storage folders.
        Field cache = androidx.core.content.FileProvider.class.getDeclaredField("sCache");
        cache.setAccessible(true);
        ((java.util.Map<?, ?>) cache.get(null)).clear();
        // older.jpg is 100 s old and moon.jpg is 10 s old. Opening pos 0 shows the 40x30 moon.jpg,
        // so position 0 is the newest file.
        GalleryMedia.jpeg(0, "older.jpg", 16, 16, 100);
        photo = GalleryMedia.jpeg(0, "moon.jpg", 40, 30, 10);
        // Forgets any earlier recorded save, so a check sees only this test's call.
        SavedPicture.reset();
    }

    private EditPhotoActivity open(int pos, int category) {
        Intent i = new Intent(RuntimeEnvironment.getApplication(), EditPhotoActivity.class)
                .putExtra("pos", pos).putExtra("isNight", category);
        EditPhotoActivity a = Robolectric.buildActivity(EditPhotoActivity.class, i).setup().get();
        // Idles 1100 ms of clock time so delayed work posted during opening has run before the
        // checks.
        Host.idle(1100);
        return a;
    }

    /**
     * Reads a private float field of the filter at the given index in the chain by reflection. As
     * the tests below use them, index 0 is brightness, 1 contrast, 2 saturation and 3 hue.
     */
    private static float value(EditPhotoActivity a, int index, String field) throws Exception {
        GPUImageFilter f = a.filterChain.getFilters().get(index);
        Field v = f.getClass().getDeclaredField(field);
        v.setAccessible(true);
        return v.getFloat(f);
    }

    @Test
    public void loadsThePhotoIntoThePreview() {
        EditPhotoActivity a = open(0, 0);
        assertEquals(40, a.sourceBitmap.getWidth());
        assertEquals(30, a.sourceBitmap.getHeight());
        assertSame(a.gpuImageView, a.imageContainer.getChildAt(0));
        assertTrue(a.brightnessButton.isSelected());
        assertEquals(50, a.seekBar.getProgress());
    }

    @Test
    public void toolsMoveTheSliderToTheirValueAndSetTheirFilter() throws Exception {
        EditPhotoActivity a = open(0, 0);
        a.seekBar.setProgress(75);
        // 50 maps to 0 and 75 to 0.5, consistent with brightness = (progress - 50) / 50, a range
        // of -1 to 1.
        assertEquals(0.5f, value(a, 0, "brightness"), 1e-4);

        a.contrastButton.performClick();
        assertTrue(a.contrastButton.isSelected());
        assertFalse(a.brightnessButton.isSelected());
        // Each tool keeps its own progress. Contrast opens at 25 and 50 gives 2.0, consistent with
        // contrast = progress / 25, so 25 is 1.0 and 33 is 1.32.
        assertEquals(25, a.seekBar.getProgress());
        a.seekBar.setProgress(50);
        assertEquals(2.0f, value(a, 1, "contrast"), 1e-4);

        a.saturationButton.performClick();
        // Saturation opens at 50 and 100 gives 2.0, consistent with saturation = progress / 50.
        assertEquals(50, a.seekBar.getProgress());
        a.seekBar.setProgress(100);
        assertEquals(2.0f, value(a, 2, "saturation"), 1e-4);

        a.hueButton.performClick();
        // Hue opens at 0 and 50 gives 180, consistent with 3.6 degrees per step.
        assertEquals(0, a.seekBar.getProgress());
        a.seekBar.setProgress(50);
        assertEquals(180f, value(a, 3, "hue"), 1e-4);

        a.brightnessButton.performClick();
        // Brightness kept its 75 from earlier, and the reset-progress button returns the selected
        // tool to 50.
        assertEquals(75, a.seekBar.getProgress());
        a.resetProgressButton.performClick();
        assertEquals(50, a.seekBar.getProgress());
    }

    @Test
    public void resetAppliesThePresetAndRestoreGoesBackToTheOpeningValues() throws Exception {
        EditPhotoActivity a = open(0, 0);
        a.seekBar.setProgress(80);
        // The preset writes 33 into contrastProgress, which at progress / 25 gives the 1.32
        // checked below; it also sets brightness progress to 0 and hides the controls layout.
        a.resetButton.performClick();
        assertEquals(0, a.brightnessProgress);
        assertEquals(33, a.contrastProgress);
        assertEquals(1.32f, value(a, 1, "contrast"), 1e-4);
        assertEquals(View.INVISIBLE, a.controlsLayout.getVisibility());

        Host.idle(1100);
        // Restore brings back the values from when the photo opened: the slider shows brightness's
        // 50, and contrast returns to 25, which is 1.0.
        a.restoreButton.performClick();
        Host.idle(100);
        assertEquals(50, a.seekBar.getProgress());
        assertEquals(25, a.contrastProgress);
        assertEquals(1.0f, value(a, 1, "contrast"), 1e-4);
    }

    @Test
    public void resetAndRestoreWithContrastSelectedKeepContrastsOwnValue() throws Exception {
        EditPhotoActivity a = open(0, 0);
        a.contrastButton.performClick();
        // With contrast selected, the preset still lands in contrastProgress, and restore still
        // returns it to 25, so the selected tool does not change what reset and restore write.
        a.resetButton.performClick();
        assertEquals(33, a.contrastProgress);
        assertEquals(1.32f, value(a, 1, "contrast"), 1e-4);

        Host.idle(1100);
        a.contrastButton.performClick();
        a.restoreButton.performClick();
        Host.idle(100);
        assertEquals(25, a.contrastProgress);
        assertEquals(1.0f, value(a, 1, "contrast"), 1e-4);
    }

    @Test
    public void cropReplacesTheSourceWithTheCroppedImage() throws Exception {
        EditPhotoActivity a = open(0, 0);
        a.cropButton.performClick();
        // The crop button starts UCrop for a result, and its output URI points into the same
        // telescope folder as the photo.
        Intent crop = shadowOf(a).getNextStartedActivityForResult().intent;
        Uri out = crop.getParcelableExtra(UCrop.EXTRA_OUTPUT_URI);
        assertEquals(GalleryMedia.dir(0), new File(out.getPath()).getParentFile());

        // UCrop is built from the same Intent the editor sent, so it crops the real file and
        // writes to the requested output.
        UCropActivity cropper = Robolectric.buildActivity(UCropActivity.class, crop).setup().get();
        Host.idle(100);
        ViewGroup root = cropper.findViewById(android.R.id.content);
        // The drag below is sent to the view at this position, and its size is used as the area
        // the image is fitted into.
        View frame = ((ViewGroup) root.getChildAt(0)).getChildAt(1);
        // The 40x30 image is fitted and centred: drag its bottom-right corner to its centre.
        float scale = Math.min(frame.getWidth() / 40f, frame.getHeight() / 30f);
        // For example, in a 400x400 frame the scale is min(10, 13.3) = 10, with left 0 and top 50,
        // so the corner sits at (400, 350) and the centre at (200, 200).
        float left = (frame.getWidth() - 40 * scale) / 2, top = (frame.getHeight() - 30 * scale) / 2;
        long t = SystemClock.uptimeMillis();
        frame.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, left + 40 * scale, top + 30 * scale, 0));
        frame.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, left + 20 * scale, top + 15 * scale, 0));
        frame.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, left + 20 * scale, top + 15 * scale, 0));
        // The done action is found by its tag; once it is clicked, the cropper reports RESULT_OK.
        root.findViewWithTag("done").performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(cropper).getResultCode());

        // Hands the cropper's result back to the editor as the result of the crop Intent, as the
        // system would.
        shadowOf(a).receiveResult(crop, Activity.RESULT_OK, shadowOf(cropper).getResultIntent());
        Host.idle(100);
        assertEquals(out, a.sourceUri);
        // the top-left quarter, to a pixel of rounding
        assertEquals(20, a.sourceBitmap.getWidth(), 1);
        assertEquals(15, a.sourceBitmap.getHeight(), 1);
    }

    @Test
    public void saveWritesIntoThePhotosFolderAndFinishesWithOk() throws Exception {
        EditPhotoActivity a = open(0, 0);
        a.saveButton.performClick();
        // The file name is checked only by pattern: eight digits, an underscore, six digits, then
        // .jpg.
        assertEquals("TelescopeAcmeStudio", SavedPicture.folder);
        assertTrue(SavedPicture.file.matches("\\d{8}_\\d{6}\\.jpg"));

        // The shadow only records the call, so the test writes the file itself and calls the
        // recorded listener as a finished save would.
        File saved = SavedPicture.write(new File(GalleryMedia.dir(0), SavedPicture.file), a.sourceBitmap);
        SavedPicture.listener.onPictureSaved(Uri.fromFile(saved));
        // The result is set when the save reports back, but finishing comes later, hence the 1600
        // ms idle before isFinishing is checked.
        assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
        Host.idle(1600);
        assertTrue(a.isFinishing());
    }

    @Test
    public void backAsksThroughExitDialog() {
        EditPhotoActivity a = open(0, 0);
        // Back goes through the dispatcher, so the editor's back callback shows ExitDialog instead
        // of closing.
        a.getOnBackPressedDispatcher().onBackPressed();
        Dialog d = ShadowDialog.getLatestDialog();
        assertTrue(d instanceof ExitDialog);
        // No leaves the editor open; after 1100 ms a second back shows a new dialog, and its Yes
        // finishes the editor.
        d.findViewById(R.id.exitNo).performClick();
        assertFalse(a.isFinishing());

        Host.idle(1100);
        a.getOnBackPressedDispatcher().onBackPressed();
        ShadowDialog.getLatestDialog().findViewById(R.id.exitYes).performClick();
        assertTrue(a.isFinishing());
    }

    @Test
    public void openingWithoutAPhotoCloses() {
        // Position 5 in category 3 has no file, so the editor finishes while opening.
        assertTrue(open(5, 3).isFinishing());
    }
}
