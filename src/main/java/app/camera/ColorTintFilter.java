/*
 * A GPUImage filter whose fragment shader recolours each pixel by its luminance, with the
 * intensity and tint colour supplied as uniforms. The setters store a value and push it to the GPU
 * only once the program is initialised. onInit looks up the uniform locations, and onInitialized
 * replays the stored values through the setters.
 */
package app.camera;

import android.opengl.GLES20;

import jp.co.cyberagent.android.gpuimage.filter.GPUImageFilter;

/**
 * Tints the image: each pixel's luminance is coloured with the tint RGBA and mixed with the
 * original by intensity (0 = original, 1 = fully tinted). The values given before the filter is
 * initialised are the ones it draws with.
 */
public class ColorTintFilter extends GPUImageFilter {

    /**
     * The tint's alpha scales the mix weight, so intensity 1 with alpha 0.5 blends halfway. E.g. a
     * pixel of luminance 0.5 under pure red (1, 0, 0) ends up halfway between its own colour and
     * (0.5, 0, 0).
     */
    private static final String TINT_FRAGMENT_SHADER = "" +
            "varying highp vec2 textureCoordinate;\n" +
            "\n" +
            "uniform sampler2D inputImageTexture;\n" +
            "uniform lowp float intensity;\n" +
            "uniform lowp vec4 filterColor;\n" +
            "\n" +
            "void main()\n" +
            "{\n" +
            "    lowp vec4 color = texture2D(inputImageTexture, textureCoordinate);\n" +
            "    mediump float lum = dot(color.rgb, vec3(0.299, 0.587, 0.114));\n" +
            "    lowp vec3 tinted = lum * filterColor.rgb;\n" +
            "    gl_FragColor = vec4(mix(color.rgb, tinted, intensity * filterColor.a), color.a);\n" +
            "}";

    private float intensity;
    private float[] filterColor;
    private int intensityLocation;
    private int filterColorLocation;

    public ColorTintFilter() {
        // The default tint is opaque white at intensity 1, which replaces each pixel with its grey
        // luminance.
        this(1.0f, new float[]{1.0f, 1.0f, 1.0f, 1.0f});
    }

    public ColorTintFilter(float intensity, float[] filterColor) {
        super(NO_FILTER_VERTEX_SHADER, TINT_FRAGMENT_SHADER);
        this.intensity = intensity;
        // The array is kept by reference, so changing its contents later changes what
        // onInitialized uploads.
        this.filterColor = filterColor;
    }

    @Override
    public void onInit() {
        super.onInit();
        intensityLocation = GLES20.glGetUniformLocation(getProgram(), "intensity");
        filterColorLocation = GLES20.glGetUniformLocation(getProgram(), "filterColor");
    }

    @Override
    public void onInitialized() {
        super.onInitialized();
        // Replays values set before the GL program existed, since the setters skipped the upload
        // then.
        setIntensity(intensity);
        setTint(filterColor);
    }

    public void setIntensity(float intensity) {
        this.intensity = intensity;
        if (isInitialized()) setFloat(intensityLocation, intensity);
    }

    public void setTint(float[] filterColor) {
        this.filterColor = filterColor;
        if (isInitialized()) setFloatVec4(filterColorLocation, filterColor);
    }

}
