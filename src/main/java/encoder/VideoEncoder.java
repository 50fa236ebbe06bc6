/*
 * Sets up an H.264 MediaCodec whose input is a Surface. prepare() configures the format, creates
 * the input surface and starts the codec, so anything drawn into getInputSurface() feeds the
 * encoder. onFrameDrawn() reports each frame through frameAvailableSoon(). End of stream goes to
 * the codec directly, because a surface-fed codec has no input buffers to carry an end flag.
 */
package encoder;

import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaFormat;
import android.view.Surface;

import java.io.IOException;

/**
 * H.264 encoder fed through an input Surface: frames drawn into getInputSurface() are encoded and
 * written to the Muxer's video track.
 */
public class VideoEncoder extends MediaEncoder {
    private static final String MIME_TYPE = MediaFormat.MIMETYPE_VIDEO_AVC;
    private static final int FRAME_RATE = 25;
    private static final float BPP = 0.25f;
    private static final int I_FRAME_INTERVAL = 10;

    private final int width;
    private final int height;
    private Surface inputSurface;

    /**
     * @throws IllegalArgumentException when a side is not positive. Odd sides are rounded down to
     *                                  even, which H.264 encoders require.
     */
    public VideoEncoder(Muxer muxer, EncoderListener listener, int width, int height) {
        // checkSize() runs inside the super() argument because nothing may run before the super
        // call. A side of 3 becomes 2 and 641 becomes 640, while 1 or 0 is rejected.
        super(checkSize(muxer, width, height), listener);
        this.width = width & ~1;
        this.height = height & ~1;
    }

    private static Muxer checkSize(Muxer muxer, int width, int height) {
        if (width < 2 || height < 2) {
            throw new IllegalArgumentException("Invalid video size " + width + "x" + height);
        }
        return muxer;
    }

    @Override
    void prepare() throws IOException {
        isEOS = false;
        MediaFormat format = MediaFormat.createVideoFormat(MIME_TYPE, width, height);
        format.setInteger(MediaFormat.KEY_COLOR_FORMAT, MediaCodecInfo.CodecCapabilities.COLOR_FormatSurface);
        // 0.25 bits per pixel at 25 fps; for example 1280×720 gives 0.25 × 25 × 921,600 =
        // 5,760,000 bit/s.
        format.setInteger(MediaFormat.KEY_BIT_RATE, (int) (BPP * FRAME_RATE * width * height));
        format.setInteger(MediaFormat.KEY_FRAME_RATE, FRAME_RATE);
        format.setInteger(MediaFormat.KEY_I_FRAME_INTERVAL, I_FRAME_INTERVAL);
        codec = MediaCodec.createEncoderByType(MIME_TYPE);
        codec.configure(format, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
        // The input surface must be created after configure() and before start().
        inputSurface = codec.createInputSurface();
        codec.start();
        if (listener != null) listener.onStart();
    }

    /** The Surface to draw frames into; null before the Muxer has been started. */
    public Surface getInputSurface() {
        return inputSurface;
    }

    /** Call after each frame drawn into the input surface; false when not recording. */
    public boolean onFrameDrawn() {
        return frameAvailableSoon();
    }

    @Override
    protected void signalEndOfInputStream() {
        if (codec != null) codec.signalEndOfInputStream();
        // Set even when there is no codec, so the end state is still recorded.
        isEOS = true;
    }

    @Override
    protected void release() {
        super.release();
        if (inputSurface != null) {
            inputSurface.release();
            inputSurface = null;
        }
    }
}
