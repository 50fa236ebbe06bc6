/*
 * Checks how FilterAdjuster maps a 0..100 slider onto GPUImage filter parameters, reading each
 * filter's private field through Robolectric's ReflectionHelpers. It also checks that filters the
 * adjuster does not handle are reported unsupported and left unchanged.
 */
package app.camera;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.opengl.Matrix;

import jp.co.cyberagent.android.gpuimage.filter.GPUImageBrightnessFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageContrastFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageExposureFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageGammaFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageGrayscaleFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageHueFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageSaturationFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageSharpenFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageTransformFilter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class FilterAdjusterTest {

    /**
     * Fails early if the filter is unsupported; otherwise returns the field's value after
     * setProgress().
     */
    private static float valueAt(GPUImageFilter filter, String field, int progress) {
        FilterAdjuster adjuster = new FilterAdjuster(filter);
        assertTrue(adjuster.isSupported());
        adjuster.setProgress(progress);
        return ReflectionHelpers.<Float>getField(filter, field);
    }

    /** The slider's 0..100 lands on each filter's own range. */
    @Test
    public void sliderMapsOntoEachSupportedFilter() {
        // Exposure is linear from -4 to 4: progress 0, 50 and 100 give -4, 0 and 4.
        assertEquals(-4f, valueAt(new GPUImageExposureFilter(), "exposure", 0), 1e-5);
        assertEquals(0f, valueAt(new GPUImageExposureFilter(), "exposure", 50), 1e-5);
        assertEquals(4f, valueAt(new GPUImageExposureFilter(), "exposure", 100), 1e-5);
        // One point per filter, checked to within 1e-5: contrast 25 → 1, gamma 50 → 1.5, hue 50 →
        // 180, sharpness 100 → 5, vignette 75 → 0.75. Brightness and saturation sit at their
        // neutral 0 and 1 at 50.
        assertEquals(1f, valueAt(new GPUImageContrastFilter(), "contrast", 25), 1e-5);
        assertEquals(1.5f, valueAt(new GPUImageGammaFilter(), "gamma", 50), 1e-5);
        assertEquals(0f, valueAt(new GPUImageBrightnessFilter(), "brightness", 50), 1e-5);
        assertEquals(180f, valueAt(new GPUImageHueFilter(), "hue", 50), 1e-5);
        assertEquals(1f, valueAt(new GPUImageSaturationFilter(), "saturation", 50), 1e-5);
        assertEquals(5f, valueAt(new GPUImageSharpenFilter(), "sharpness", 100), 1e-5);
        assertEquals(0.75f, valueAt(new VignetteFilter(), "vignette", 75), 1e-5);

        GPUImageTransformFilter rotation = new GPUImageTransformFilter();
        // Rotation is set through the transform matrix: progress 25 must equal a 90° rotation
        // about the z axis built with Matrix.setRotateM.
        new FilterAdjuster(rotation).setProgress(25);
        float[] expected = new float[16];
        Matrix.setRotateM(expected, 0, 90f, 0f, 0f, 1f);
        assertArrayEquals(expected, rotation.getTransform3D(), 1e-5f);
    }

    /** Other filters are reported unsupported and the slider leaves them alone. */
    @Test
    public void unsupportedFiltersAreReportedAndUntouched() {
        assertFalse(new FilterAdjuster(new GPUImageFilter()).isSupported());
        assertFalse(new FilterAdjuster(new GPUImageGrayscaleFilter()).isSupported());
        // The intensity of 0.3 set by the constructor must still be 0.3 after setProgress(100).
        ColorTintFilter tint = new ColorTintFilter(0.3f, new float[]{0f, 1f, 0f, 1f});
        FilterAdjuster adjuster = new FilterAdjuster(tint);
        assertFalse(adjuster.isSupported());
        adjuster.setProgress(100);
        assertEquals(0.3f, ReflectionHelpers.<Float>getField(tint, "intensity"), 1e-5);
    }
}
