/*
 * A thermal filter that picks one of the RAMPS stop sets by preset index and feeds it to the
 * shared four-stop ramp. The index is clamped in the constructor, so stops() never reads out of
 * range. onInit also finds the invert uniform, and onInitialized sets it to 1 only for preset 4,
 * so that preset maps bright pixels to the cold end.
 */
package camera;

import android.opengl.GLES20;

/**
 * Thermal look: the pixel's luminance is mapped onto a four-stop colour ramp (cold to hot).
 * Presets: 0 Emerald Thermal, 1 Aqua Thermal, 2 Lime Heat, 3 Blue Flame, 4 Reverse Thermal
 * (the classic blue-to-red ramp with luminance inverted). Other values use preset 0.
 */
public class PresetFilter extends FourStopRampFilter {

    /**
     * invert is 0 or 1, so mix picks lum or 1 - lum. E.g. lum 0.8 under preset 4 becomes 0.2 and
     * lands in the first third, 60% of the way from blue to green.
     */
    private static final String PRESET_FRAGMENT_SHADER = "" +
            "varying highp vec2 textureCoordinate;\n" +
            "\n" +
            "uniform sampler2D inputImageTexture;\n" +
            RAMP_UNIFORMS +
            "uniform lowp float invert;\n" +
            "\n" +
            "void main()\n" +
            "{\n" +
            "    lowp vec4 color = texture2D(inputImageTexture, textureCoordinate);\n" +
            "    mediump float lum = dot(color.rgb, vec3(0.299, 0.587, 0.114));\n" +
            "    lum = mix(lum, 1.0 - lum, invert);\n" +
            RAMP +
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
    private int invertLocation;

    public PresetFilter(int preset) {
        super(PRESET_FRAGMENT_SHADER);
        // E.g. preset 7 or -1 falls back to 0.
        this.preset = preset >= 0 && preset < RAMPS.length ? preset : 0;
    }

    @Override
    protected float[][] stops() {
        return RAMPS[preset];
    }

    @Override
    public void onInit() {
        super.onInit();
        invertLocation = GLES20.glGetUniformLocation(getProgram(), "invert");
    }

    @Override
    public void onInitialized() {
        super.onInitialized();
        // Runs after super.onInitialized has uploaded the stops; the value never changes
        // afterwards, as preset is final.
        setFloat(invertLocation, preset == 4 ? 1.0f : 0.0f);
    }
}
