package camera;

import android.opengl.GLES20;

import jp.co.cyberagent.android.gpuimage.filter.GPUImageFilter;

/**
 * Thermal look: the pixel's luminance is mapped onto a four-stop colour ramp (cold to hot).
 * Presets: 0 Emerald Thermal, 1 Aqua Thermal, 2 Lime Heat, 3 Blue Flame, 4 Reverse Thermal
 * (the classic blue-to-red ramp with luminance inverted). Other values use preset 0.
 */
public class PresetFilter extends GPUImageFilter {

    private static final String PRESET_FRAGMENT_SHADER = "" +
            "varying highp vec2 textureCoordinate;\n" +
            "\n" +
            "uniform sampler2D inputImageTexture;\n" +
            "uniform lowp vec3 color0;\n" +
            "uniform lowp vec3 color1;\n" +
            "uniform lowp vec3 color2;\n" +
            "uniform lowp vec3 color3;\n" +
            "uniform lowp float invert;\n" +
            "\n" +
            "void main()\n" +
            "{\n" +
            "    lowp vec4 color = texture2D(inputImageTexture, textureCoordinate);\n" +
            "    mediump float lum = dot(color.rgb, vec3(0.299, 0.587, 0.114));\n" +
            "    lum = mix(lum, 1.0 - lum, invert);\n" +
            "    lowp vec3 ramp;\n" +
            "    if (lum < 0.3333) {\n" +
            "        ramp = mix(color0, color1, lum * 3.0);\n" +
            "    } else if (lum < 0.6667) {\n" +
            "        ramp = mix(color1, color2, (lum - 0.3333) * 3.0);\n" +
            "    } else {\n" +
            "        ramp = mix(color2, color3, (lum - 0.6667) * 3.0);\n" +
            "    }\n" +
            "    gl_FragColor = vec4(ramp, color.a);\n" +
            "}";

    /** Four stops (cold to hot) per preset. */
    private static final float[][][] RAMPS = {
            // 0 Emerald Thermal
            {{0.0f, 0.05f, 0.02f}, {0.0f, 0.35f, 0.2f}, {0.1f, 0.8f, 0.45f}, {0.8f, 1.0f, 0.85f}},
            // 1 Aqua Thermal
            {{0.0f, 0.02f, 0.15f}, {0.0f, 0.3f, 0.6f}, {0.0f, 0.8f, 0.9f}, {0.85f, 1.0f, 1.0f}},
            // 2 Lime Heat
            {{0.02f, 0.1f, 0.0f}, {0.2f, 0.5f, 0.0f}, {0.6f, 0.9f, 0.1f}, {1.0f, 1.0f, 0.3f}},
            // 3 Blue Flame
            {{0.0f, 0.0f, 0.1f}, {0.1f, 0.1f, 0.7f}, {0.3f, 0.6f, 1.0f}, {0.9f, 0.95f, 1.0f}},
            // 4 Reverse Thermal
            {{0.0f, 0.0f, 1.0f}, {0.0f, 1.0f, 0.0f}, {1.0f, 1.0f, 0.0f}, {1.0f, 0.0f, 0.0f}},
    };

    private final int preset;
    private final int[] colorLocations = new int[4];
    private int invertLocation;

    public PresetFilter(int preset) {
        super(NO_FILTER_VERTEX_SHADER, PRESET_FRAGMENT_SHADER);
        this.preset = preset >= 0 && preset < RAMPS.length ? preset : 0;
    }

    @Override
    public void onInit() {
        super.onInit();
        for (int i = 0; i < 4; i++) {
            colorLocations[i] = GLES20.glGetUniformLocation(getProgram(), "color" + i);
        }
        invertLocation = GLES20.glGetUniformLocation(getProgram(), "invert");
    }

    @Override
    public void onInitialized() {
        super.onInitialized();
        for (int i = 0; i < 4; i++) {
            setFloatVec3(colorLocations[i], RAMPS[preset][i]);
        }
        setFloat(invertLocation, preset == 4 ? 1.0f : 0.0f);
    }
}
