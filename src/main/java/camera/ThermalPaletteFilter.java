/*
 * A thermal filter that maps luminance through one of the PALETTES stop sets, with exposure and
 * saturation as live uniforms. The constructor clamps the palette index and stores the two values.
 * onInit finds their uniforms after the base class finds the colour stops, and onInitialized
 * uploads the stored values through the setters. After that, setExposure and setSaturation update
 * the GPU directly; before it they only store the value.
 */
package camera;

import android.opengl.GLES20;

/**
 * Thermal palette with its own exposure and saturation. The luminance is scaled by exposure
 * (0..1, 0.75 neutral: each 1/3 step is one stop), mapped onto a four-stop palette, and the colour
 * is then scaled by saturation (0..1, 0.6 neutral: 0 is grey, 1 is 5/3 of the palette's colour).
 * Palettes: 0 Green Heatmap, 1 Flame Thermal, 2 Violet Thermal, 3 White Hot, 4 Shadow Thermal
 * (black hot). Other values use palette 0.
 */
public class ThermalPaletteFilter extends FourStopRampFilter {

    /**
     * Exposure acts as a power of two: 0.75 gives a factor of 1, 1.0 gives 2^0.75 ≈ 1.68, and
     * 0.4167 gives 0.5. The scaled lum is clamped to 0..1 before the ramp. Saturation mixes from
     * the ramp's own grey, so 0.3 weights the colour at 0.5, halfway to grey. Values above 0.6
     * push colours past the palette, and the result is clamped.
     */
    private static final String PALETTE_FRAGMENT_SHADER = "" +
            "varying highp vec2 textureCoordinate;\n" +
            "\n" +
            "uniform sampler2D inputImageTexture;\n" +
            RAMP_UNIFORMS +
            "uniform mediump float exposure;\n" +
            "uniform mediump float saturation;\n" +
            "\n" +
            "void main()\n" +
            "{\n" +
            "    lowp vec4 color = texture2D(inputImageTexture, textureCoordinate);\n" +
            "    mediump float lum = dot(color.rgb, vec3(0.299, 0.587, 0.114));\n" +
            "    lum = clamp(lum * exp2((exposure - 0.75) * 3.0), 0.0, 1.0);\n" +
            RAMP +
            "    lowp vec3 grey = vec3(dot(ramp, vec3(0.299, 0.587, 0.114)));\n" +
            "    gl_FragColor = vec4(clamp(mix(grey, ramp, saturation / 0.6), 0.0, 1.0), color.a);\n" +
            "}";

    /** Four stops (cold to hot) per palette. */
    private static final float[][][] PALETTES = {
            // 0 Green Heatmap
            {{0.0f, 0.0f, 0.0f}, {0.0f, 0.45f, 0.1f}, {0.5f, 0.9f, 0.1f}, {1.0f, 1.0f, 0.6f}},
            // 1 Flame Thermal
            {{0.0f, 0.0f, 0.0f}, {0.6f, 0.0f, 0.0f}, {1.0f, 0.5f, 0.0f}, {1.0f, 1.0f, 0.5f}},
            // 2 Violet Thermal
            {{0.0f, 0.0f, 0.05f}, {0.3f, 0.0f, 0.5f}, {0.85f, 0.2f, 0.8f}, {1.0f, 0.8f, 0.95f}},
            // 3 White Hot
            {{0.0f, 0.0f, 0.0f}, {0.3333f, 0.3333f, 0.3333f}, {0.6667f, 0.6667f, 0.6667f}, {1.0f, 1.0f, 1.0f}},
            // 4 Shadow Thermal
            {{1.0f, 1.0f, 1.0f}, {0.6667f, 0.6667f, 0.6667f}, {0.3333f, 0.3333f, 0.3333f}, {0.0f, 0.0f, 0.0f}},
    };

    private final int palette;
    private float exposure;
    private float saturation;
    private int exposureLocation;
    private int saturationLocation;

    public ThermalPaletteFilter(int palette, float exposure, float saturation) {
        super(PALETTE_FRAGMENT_SHADER);
        // Out-of-range palette values fall back to 0, so stops() stays within PALETTES.
        this.palette = palette >= 0 && palette < PALETTES.length ? palette : 0;
        this.exposure = exposure;
        this.saturation = saturation;
    }

    @Override
    protected float[][] stops() {
        return PALETTES[palette];
    }

    @Override
    public void onInit() {
        super.onInit();
        exposureLocation = GLES20.glGetUniformLocation(getProgram(), "exposure");
        saturationLocation = GLES20.glGetUniformLocation(getProgram(), "saturation");
    }

    @Override
    public void onInitialized() {
        super.onInitialized();
        setExposure(exposure);
        setSaturation(saturation);
    }

    public void setExposure(float exposure) {
        this.exposure = exposure;
        if (isInitialized()) setFloat(exposureLocation, exposure);
    }

    public void setSaturation(float saturation) {
        this.saturation = saturation;
        if (isInitialized()) setFloat(saturationLocation, saturation);
    }
}
