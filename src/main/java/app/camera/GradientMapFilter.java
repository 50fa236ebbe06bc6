/*
 * GPUImage filter that recolours each pixel by its brightness along a blue, yellow, red ramp. The
 * vertex shader passes position and texture coordinate straight through. The fragment shader
 * averages R, G and B into lum, then blends between two of three fixed colours and sets alpha to
 * 1.
 */
package app.camera;

import android.opengl.GLES20;

import jp.co.cyberagent.android.gpuimage.filter.GPUImageFilter;

public class GradientMapFilter extends GPUImageFilter {

    private float intensity;
    private float[] filterColor;

    private int intensityLocation;
    private int filterColorLocation;

    /**
     * Defaults to an intensity of 1.0 and a warm RGBA colour.
     */
    public GradientMapFilter() {
        this(1.0f, new float[]{0.6f, 0.45f, 0.3f, 1.0f});
    }

    @Override
    public void onInit() {
        super.onInit();
        // Must run after super.onInit, which builds the program that getProgram returns.
        intensityLocation = GLES20.glGetUniformLocation(getProgram(), "intensity");
        filterColorLocation = GLES20.glGetUniformLocation(getProgram(), "filterColor");
    }

    @Override
    public void onInitialized() {
        super.onInitialized();
    }

    public GradientMapFilter(float intensity, float[] filterColor) {
        // When lum is below 0.5 the shader blends blue to yellow, otherwise yellow to red, with t
        // rescaled to 0 to 1 within each half. Example: lum 0.25 gives t = 0.5 and grey (0.5, 0.5,
        // 0.5); lum 0.75 gives orange (1, 0.5, 0); lum 1 gives pure red.
        super("attribute vec4 position;\n" +
                        "attribute vec4 inputTextureCoordinate;\n" +
                        " \n" +
                        "varying vec2 textureCoordinate;\n" +
                        " \n" +
                        "void main()\n" +
                        "{\n" +
                        "    gl_Position = position;\n" +
                        "    textureCoordinate = inputTextureCoordinate.xy;\n" +
                        "}",
                "varying highp vec2 textureCoordinate;\n" +
                        "\n" +
                        "uniform sampler2D inputImageTexture;\n" +
                        "\n" +
                        "void main()\n" +
                        "{\n" +
                        "    lowp vec3 tc = vec3(1.0, 0.0, 0.0);\n" +
                        "\n" +
                        "    lowp vec3 pixcol = texture2D(inputImageTexture, textureCoordinate).rgb;\n" +
                        "    lowp vec3 colors[3];\n" +
                        "    colors[0] = vec3(0.0, 0.0, 1.0);\n" +
                        "    colors[1] = vec3(1.0, 1.0, 0.0);\n" +
                        "    colors[2] = vec3(1.0, 0.0, 0.0);\n" +
                        "    mediump float lum = (pixcol.r + pixcol.g + pixcol.b) / 3.0;\n" +
                        "    int ix = (lum < 0.5)? 0:1;\n" +
                        "    tc = mix(colors[ix], colors[ix + 1], (lum - float(ix) * 0.5) / 0.5);\n" +
                        "\n" +
                        "    gl_FragColor = vec4(tc, 1.0);\n" +
                        "}"
        );

        this.intensity = intensity;
        this.filterColor = filterColor;
    }

}
