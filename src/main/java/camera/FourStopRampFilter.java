/*
 * Shared base of the four-stop thermal filters: subclasses build their fragment shader from
 * RAMP_UNIFORMS and RAMP, and supply the colours through stops(). onInit looks up the uniforms
 * color0 to color3 in the linked program. onInitialized uploads the four stops once, so stops()
 * must return four RGB triples that are ready by the time the program initialises.
 */
package camera;

import android.opengl.GLES20;

import jp.co.cyberagent.android.gpuimage.filter.GPUImageFilter;

/**
 * Base of the thermal filters: the fragment shader maps the pixel's luminance onto four colour
 * stops (cold to hot). It declares RAMP_UNIFORMS, computes lum (0..1) and then RAMP gives ramp;
 * the stops come from stops().
 */
public abstract class FourStopRampFilter extends GPUImageFilter {

    /** The four stops, cold to hot. */
    static final String RAMP_UNIFORMS = "" +
            "uniform lowp vec3 color0;\n" +
            "uniform lowp vec3 color1;\n" +
            "uniform lowp vec3 color2;\n" +
            "uniform lowp vec3 color3;\n";

    /** lum (0..1) onto the stops, a third of the range between each two. */
    static final String RAMP = "" +
            "    lowp vec3 ramp;\n" +
            "    if (lum < 0.3333) {\n" +
            "        ramp = mix(color0, color1, lum * 3.0);\n" +
            "    } else if (lum < 0.6667) {\n" +
            "        ramp = mix(color1, color2, (lum - 0.3333) * 3.0);\n" +
            "    } else {\n" +
            "        ramp = mix(color2, color3, (lum - 0.6667) * 3.0);\n" +
            "    }\n";

    /**
     * Uniform locations, with index i for color i, filled in onInit.
     */
    private final int[] colorLocations = new int[4];

    protected FourStopRampFilter(String fragmentShader) {
        super(NO_FILTER_VERTEX_SHADER, fragmentShader);
    }

    /** The four stops (RGB, cold to hot) to draw with. */
    protected abstract float[][] stops();

    @Override
    public void onInit() {
        super.onInit();
        for (int i = 0; i < 4; i++) {
            colorLocations[i] = GLES20.glGetUniformLocation(getProgram(), "color" + i);
        }
    }

    @Override
    public void onInitialized() {
        super.onInitialized();
        float[][] stops = stops();
        for (int i = 0; i < 4; i++) {
            // E.g. lum 0.5 falls in the middle third at (0.5 - 0.3333) * 3 ≈ 0.5, halfway from
            // color1 to color2.
            setFloatVec3(colorLocations[i], stops[i]);
        }
    }
}
