/*
 * Maps a 0 to 100 progress value onto the parameter of a GPUImage filter. The constructor checks
 * the filter's runtime type once and binds a matching inner adjuster, and setProgress forwards
 * each value to it. For an unrecognised filter no adjuster is bound, so setProgress does nothing
 * and isSupported returns false.
 */
package app.camera;

import android.opengl.Matrix;

import jp.co.cyberagent.android.gpuimage.filter.GPUImageBrightnessFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageContrastFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageExposureFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageGammaFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageHueFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageSaturationFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageSharpenFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageTransformFilter;

public class FilterAdjuster {

    /**
     * Holds the bound filter. Each subclass casts it to the filter type the constructor matched,
     * so bindFilter must receive a filter of that type.
     */
    private abstract class ValueAdjuster {
        private GPUImageFilter filter;

        public abstract void applyProgress(int progress);

        public ValueAdjuster bindFilter(GPUImageFilter filter) {
            this.filter = filter;
            return this;
        }

        public GPUImageFilter getFilter() {
            return filter;
        }

        /**
         * Maps 0 to 100 linearly onto min to max in float arithmetic. Example: progress 50 with -4
         * to 4 gives 8 × 50 / 100 − 4 = 0. Values outside 0 to 100 go past the ends of the range.
         */
        protected float mapRange(int progress, float min, float max) {
            float range = max - min;
            return (range * progress) / 100 + min;
        }
    }

    private class ExposureAdjuster extends ValueAdjuster {
        @Override
        public void applyProgress(int progress) {
            GPUImageExposureFilter filter = (GPUImageExposureFilter) getFilter();
            // Progress 0 gives -4, 50 gives 0 and 100 gives 4.
            filter.setExposure(mapRange(progress, -4.0f, 4.0f));
        }
    }

    private class ContrastAdjuster extends ValueAdjuster {
        @Override
        public void applyProgress(int progress) {
            GPUImageContrastFilter filter = (GPUImageContrastFilter) getFilter();
            // Progress 25 gives 1.0 and 100 gives 4.0.
            filter.setContrast(mapRange(progress, 0.0f, 4.0f));
        }
    }

    private class GammaAdjuster extends ValueAdjuster {
        @Override
        public void applyProgress(int progress) {
            GPUImageGammaFilter filter = (GPUImageGammaFilter) getFilter();
            // Progress 0 gives 0 and 100 gives 3.0.
            filter.setGamma(mapRange(progress, 0.0f, 3.0f));
        }
    }

    private class BrightnessAdjuster extends ValueAdjuster {
        @Override
        public void applyProgress(int progress) {
            GPUImageBrightnessFilter filter = (GPUImageBrightnessFilter) getFilter();
            // Progress 0 gives -1, 50 gives 0 and 100 gives 1.
            filter.setBrightness(mapRange(progress, -1.0f, 1.0f));
        }
    }

    private class HueAdjuster extends ValueAdjuster {
        @Override
        public void applyProgress(int progress) {
            GPUImageHueFilter filter = (GPUImageHueFilter) getFilter();
            // Progress 25 gives a hue of 90 degrees.
            filter.setHue(mapRange(progress, 0.0f, 360.0f));
        }
    }

    private class SaturationAdjuster extends ValueAdjuster {
        @Override
        public void applyProgress(int progress) {
            GPUImageSaturationFilter filter = (GPUImageSaturationFilter) getFilter();
            filter.setSaturation(mapRange(progress, 0.0f, 2.0f));
        }
    }

    private class SharpnessAdjuster extends ValueAdjuster {
        @Override
        public void applyProgress(int progress) {
            GPUImageSharpenFilter filter = (GPUImageSharpenFilter) getFilter();
            filter.setSharpness(mapRange(progress, 0.0f, 5.0f));
        }
    }

    private class VignetteAdjuster extends ValueAdjuster {
        @Override
        public void applyProgress(int progress) {
            VignetteFilter filter = (VignetteFilter) getFilter();
            // Progress 0 to 100 maps to 0.0 to 1.0, for example 40 gives 0.4.
            filter.setVignette(mapRange(progress, 0.0f, 1.0f));
        }
    }

    private class RotationAdjuster extends ValueAdjuster {
        @Override
        public void applyProgress(int progress) {
            GPUImageTransformFilter filter = (GPUImageTransformFilter) getFilter();
            final float[] rotationMatrix = new float[16];
            // The integer division happens before the conversion to float: 50 gives 180, and 33
            // gives 11880 / 100 = 118 degrees.
            float angleInDegrees = (progress * 360) / 100;
            // Rotates about the z axis (0, 0, 1), so the image turns within its own plane; the
            // result fills a 4×4 matrix starting at offset 0.
            Matrix.setRotateM(rotationMatrix, 0, angleInDegrees, 0.0f, 0.0f, 1.0f);
            filter.setTransform3D(rotationMatrix);
        }
    }

    private final ValueAdjuster adjuster;

    /**
     * The first matching instanceof check chooses the adjuster, and the choice is fixed for the
     * life of this object.
     */
    public FilterAdjuster(GPUImageFilter filter) {
        if (filter instanceof GPUImageExposureFilter) {
            adjuster = new ExposureAdjuster().bindFilter(filter);
        } else if (filter instanceof GPUImageContrastFilter) {
            adjuster = new ContrastAdjuster().bindFilter(filter);
        } else if (filter instanceof GPUImageGammaFilter) {
            adjuster = new GammaAdjuster().bindFilter(filter);
        } else if (filter instanceof GPUImageBrightnessFilter) {
            adjuster = new BrightnessAdjuster().bindFilter(filter);
        } else if (filter instanceof GPUImageHueFilter) {
            adjuster = new HueAdjuster().bindFilter(filter);
        } else if (filter instanceof GPUImageSaturationFilter) {
            adjuster = new SaturationAdjuster().bindFilter(filter);
        } else if (filter instanceof GPUImageSharpenFilter) {
            adjuster = new SharpnessAdjuster().bindFilter(filter);
        } else if (filter instanceof VignetteFilter) {
            adjuster = new VignetteAdjuster().bindFilter(filter);
        } else if (filter instanceof GPUImageTransformFilter) {
            adjuster = new RotationAdjuster().bindFilter(filter);
        } else {
            adjuster = null;
        }
    }

    /**
     * Values are passed through without clamping to 0 to 100.
     */
    public void setProgress(int progress) {
        if (adjuster != null) {
            adjuster.applyProgress(progress);
        }
    }

    public boolean isSupported() {
        return adjuster != null;
    }

}
