/*
 * The shader is the whole filter, with no uniforms or setters. E.g. a channel at 0.25 has a curve
 * value of 0.15625 and becomes 0.25 + 0.33 * (0.15625 - 0.25) ≈ 0.219.
 */
package app.camera;

import jp.co.cyberagent.android.gpuimage.filter.GPUImageFilter;

/**
 * Gentle tone curve: mixes each channel a third of the way towards a smooth S-curve, deepening
 * shadows and lifting highlights while keeping black, mid-grey and white in place.
 */
public class ToneFilter extends GPUImageFilter {

    private static final String TONE_FRAGMENT_SHADER = "" +
            "varying highp vec2 textureCoordinate;\n" +
            "\n" +
            "uniform sampler2D inputImageTexture;\n" +
            "\n" +
            "void main()\n" +
            "{\n" +
            "    lowp vec4 color = texture2D(inputImageTexture, textureCoordinate);\n" +
            "    lowp vec3 curve = color.rgb * color.rgb * (3.0 - 2.0 * color.rgb);\n" +
            "    gl_FragColor = vec4(mix(color.rgb, curve, 0.33), color.a);\n" +
            "}";

    public ToneFilter() {
        super(NO_FILTER_VERTEX_SHADER, TONE_FRAGMENT_SHADER);
    }
}
