package app.camera;

import android.opengl.Matrix;

/**
 * Maps a 0–100 slider position onto the parameter of a supported filter.
 */
public class FilterAdjuster {

    private abstract class ValueAdjuster {
        private filters.ImageFilter filter;

        public abstract void applyProgress(int progress);

        public ValueAdjuster bindFilter(filters.ImageFilter filter) {
            this.filter = filter;
            return this;
        }

        public filters.ImageFilter getFilter() {
            return filter;
        }

        /**
         * Linear mapping: progress 0 gives min and 100 gives max. For exposure, 25 gives 8 × 25 /
         * 100 − 4 = −2.0. Values outside 0–100 are not clamped and land beyond the range.
         */
        protected float mapRange(int progress, float min, float max) {
            float range = max - min;
            return (range * progress) / 100 + min;
        }
    }

    private class ExposureAdjuster extends ValueAdjuster {
        @Override
        public void applyProgress(int progress) {
            filters.ExposureFilter filter = (filters.ExposureFilter) getFilter();
            filter.setExposure(mapRange(progress, -4.0f, 4.0f));
        }
    }

    private class ContrastAdjuster extends ValueAdjuster {
        @Override
        public void applyProgress(int progress) {
            filters.ContrastFilter filter = (filters.ContrastFilter) getFilter();
            // Progress 25 gives 1.0.
            filter.setContrast(mapRange(progress, 0.0f, 4.0f));
        }
    }

    private class GammaAdjuster extends ValueAdjuster {
        @Override
        public void applyProgress(int progress) {
            filters.GammaFilter filter = (filters.GammaFilter) getFilter();
            filter.setGamma(mapRange(progress, 0.0f, 3.0f));
        }
    }

    private class BrightnessAdjuster extends ValueAdjuster {
        @Override
        public void applyProgress(int progress) {
            filters.BrightnessFilter filter = (filters.BrightnessFilter) getFilter();
            filter.setBrightness(mapRange(progress, -1.0f, 1.0f));
        }
    }

    private class HueAdjuster extends ValueAdjuster {
        @Override
        public void applyProgress(int progress) {
            filters.HueFilter filter = (filters.HueFilter) getFilter();
            // Progress 50 gives 180 degrees.
            filter.setHue(mapRange(progress, 0.0f, 360.0f));
        }
    }

    private class SaturationAdjuster extends ValueAdjuster {
        @Override
        public void applyProgress(int progress) {
            filters.SaturationFilter filter = (filters.SaturationFilter) getFilter();
            filter.setSaturation(mapRange(progress, 0.0f, 2.0f));
        }
    }

    private class SharpnessAdjuster extends ValueAdjuster {
        @Override
        public void applyProgress(int progress) {
            filters.SharpnessFilter filter = (filters.SharpnessFilter) getFilter();
            filter.setSharpness(mapRange(progress, 0.0f, 5.0f));
        }
    }

    private class VignetteAdjuster extends ValueAdjuster {
        @Override
        public void applyProgress(int progress) {
            VignetteFilter filter = (VignetteFilter) getFilter();
            filter.setVignette(mapRange(progress, 0.0f, 1.0f));
        }
    }

    private class RotationAdjuster extends ValueAdjuster {
        @Override
        public void applyProgress(int progress) {
            filters.RotationFilter filter = (filters.RotationFilter) getFilter();
            final float[] rotationMatrix = new float[16];
            // Integer arithmetic truncates before the float conversion. Progress 33 gives 11880 /
            // 100 = 118 degrees, not 118.8.
            float angleInDegrees = (progress * 360) / 100;
            // Rotates about the z axis, in the image plane.
            Matrix.setRotateM(rotationMatrix, 0, angleInDegrees, 0.0f, 0.0f, 1.0f);
            filter.setRotationMatrix(rotationMatrix);
        }
    }

    private final ValueAdjuster adjuster;

    /**
     * The first matching type wins. Any other filter leaves adjuster null, and setProgress then
     * does nothing.
     */
    public FilterAdjuster(filters.ImageFilter filter) {
        if (filter instanceof filters.ExposureFilter) {
            adjuster = new ExposureAdjuster().bindFilter(filter);
        } else if (filter instanceof filters.ContrastFilter) {
            adjuster = new ContrastAdjuster().bindFilter(filter);
        } else if (filter instanceof filters.GammaFilter) {
            adjuster = new GammaAdjuster().bindFilter(filter);
        } else if (filter instanceof filters.BrightnessFilter) {
            adjuster = new BrightnessAdjuster().bindFilter(filter);
        } else if (filter instanceof filters.HueFilter) {
            adjuster = new HueAdjuster().bindFilter(filter);
        } else if (filter instanceof filters.SaturationFilter) {
            adjuster = new SaturationAdjuster().bindFilter(filter);
        } else if (filter instanceof filters.SharpnessFilter) {
            adjuster = new SharpnessAdjuster().bindFilter(filter);
        } else if (filter instanceof VignetteFilter) {
            adjuster = new VignetteAdjuster().bindFilter(filter);
        } else if (filter instanceof filters.RotationFilter) {
            adjuster = new RotationAdjuster().bindFilter(filter);
        } else {
            adjuster = null;
        }
    }

    public void setProgress(int progress) {
        if (adjuster != null) {
            adjuster.applyProgress(progress);
        }
    }

    /**
     * False when the constructor matched no supported type.
     */
    public boolean isSupported() {
        return adjuster != null;
    }

}
