/*
 * A GPUImage filter that multiplies each pixel's colour by a shade factor that falls with distance
 * from the image centre, with the strength set by the vignette uniform. setVignette stores the
 * value and uploads it only after initialisation. onInit finds the uniform and onInitialized
 * uploads the stored value.
 */
package app.camera;

import android.opengl.GLES20;

import jp.co.cyberagent.android.gpuimage.filter.GPUImageFilter;

/**
 * Darkens the image towards its corners. Vignette 0 leaves the image as it is; 1 takes the
 * corners to black.
 */
public class VignetteFilter extends GPUImageFilter {

    /**
     * Shading starts 0.25 from the centre in texture coordinates and reaches full strength at
     * 0.75. Corners lie about 0.707 away, so they get smoothstep ≈ 0.98 of the strength, and
     * vignette 1 leaves them at a shade of about 0.02.
     */
    private static final String VIGNETTE_FRAGMENT_SHADER = "" +
            "varying highp vec2 textureCoordinate;\n" +
            "\n" +
            "uniform sampler2D inputImageTexture;\n" +
            "uniform lowp float vignette;\n" +
            "\n" +
            "void main()\n" +
            "{\n" +
            "    lowp vec4 color = texture2D(inputImageTexture, textureCoordinate);\n" +
            "    mediump float d = distance(textureCoordinate, vec2(0.5, 0.5));\n" +
            "    mediump float shade = 1.0 - vignette * smoothstep(0.25, 0.75, d);\n" +
            "    gl_FragColor = vec4(color.rgb * shade, color.a);\n" +
            "}";

    /**
     * Starts at 0, so without a setVignette call the filter draws the image unchanged.
     */
    private float vignette = 0.0f;
    private int vignetteLocation;

    public VignetteFilter() {
        super(NO_FILTER_VERTEX_SHADER, VIGNETTE_FRAGMENT_SHADER);
    }

    @Override
    public void onInit() {
        super.onInit();
        vignetteLocation = GLES20.glGetUniformLocation(getProgram(), "vignette");
    }

    @Override
    public void onInitialized() {
        super.onInitialized();
        setVignette(vignette);
    }

    public void setVignette(float vignette) {
        this.vignette = vignette;
        if (isInitialized()) setFloat(vignetteLocation, vignette);
    }
}
