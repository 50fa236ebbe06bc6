package camera;

import android.opengl.GLES20;

import jp.co.cyberagent.android.gpuimage.filter.GPUImageFilter;

/**
 * Thermal palette with its own exposure and saturation. The luminance is scaled by exposure
 * (0..1, 0.75 neutral: each 1/3 step is one stop), mapped onto a four-stop palette, and the colour
 * is then scaled by saturation (0..1, 0.6 neutral: 0 is grey, 1 is 5/3 of the palette's colour).
 * Palettes: 0 Green Heatmap, 1 Flame Thermal, 2 Violet Thermal, 3 White Hot, 4 Shadow Thermal
 * (black hot). Other values use palette 0.
 */
public class ThermalPaletteFilter extends GPUImageFilter {

    private static final String PALETTE_FRAGMENT_SHADER = "" +
            "varying highp vec2 textureCoordinate;\n" +
            "\n" +
            "uniform sampler2D inputImageTexture;\n" +
            "uniform lowp vec3 color0;\n" +
            "uniform lowp vec3 color1;\n" +
            "uniform lowp vec3 color2;\n" +
            "uniform lowp vec3 color3;\n" +
            "uniform mediump float exposure;\n" +
            "uniform mediump float saturation;\n" +
            "\n" +
            "void main()\n" +
            "{\n" +
            "    lowp vec4 color = texture2D(inputImageTexture, textureCoordinate);\n" +
            "    mediump float lum = dot(color.rgb, vec3(0.299, 0.587, 0.114));\n" +
            "    lum = clamp(lum * exp2((exposure - 0.75) * 3.0), 0.0, 1.0);\n" +
            "    lowp vec3 ramp;\n" +
            "    if (lum < 0.3333) {\n" +
            "        ramp = mix(color0, color1, lum * 3.0);\n" +
            "    } else if (lum < 0.6667) {\n" +
            "        ramp = mix(color1, color2, (lum - 0.3333) * 3.0);\n" +
            "    } else {\n" +
            "        ramp = mix(color2, color3, (lum - 0.6667) * 3.0);\n" +
            "    }\n" +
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
    private final int[] colorLocations = new int[4];
    private int exposureLocation;
    private int saturationLocation;

    public ThermalPaletteFilter(int palette, float exposure, float saturation) {
        super(NO_FILTER_VERTEX_SHADER, PALETTE_FRAGMENT_SHADER);
        this.palette = palette >= 0 && palette < PALETTES.length ? palette : 0;
        this.exposure = exposure;
        this.saturation = saturation;
    }

    @Override
    public void onInit() {
        super.onInit();
        for (int i = 0; i < 4; i++) {
            colorLocations[i] = GLES20.glGetUniformLocation(getProgram(), "color" + i);
        }
        exposureLocation = GLES20.glGetUniformLocation(getProgram(), "exposure");
        saturationLocation = GLES20.glGetUniformLocation(getProgram(), "saturation");
    }

    @Override
    public void onInitialized() {
        super.onInitialized();
        for (int i = 0; i < 4; i++) {
            setFloatVec3(colorLocations[i], PALETTES[palette][i]);
        }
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
