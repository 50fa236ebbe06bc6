/*
 * Drives MovieWriter through one start and stop, and checks the argument checks in the Muxer and
 * VideoEncoder constructors. Whether encoding work is running is judged only by the names of live
 * threads. Start and stop both take effect only when a frame is drawn, so the tests call onDraw by
 * hand between steps.
 */
package video.writer;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.os.Environment;

import com.dalronix.scannervision.thermal.camera.developer.paradise.Host;

import encoder.MediaEncoder;
import encoder.Muxer;
import encoder.VideoEncoder;

import java.io.File;
import java.io.IOException;
import java.nio.FloatBuffer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * MediaCodec, MediaMuxer, AudioRecord and EGL are the host's stand-ins here: the encoders are set
 * up and torn down for real, but no frame reaches the encoder (no GL), so the MP4 has no samples.
 */
@RunWith(RobolectricTestRunner.class)
public class MovieWriterTest {
    private File folder;

    @Before
    public void setUp() throws Exception {
        Host.setUp();
        // All output goes to a fixed subfolder of the public Pictures directory.
        folder = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "GpsAcmeStudio");
    }

    /**
     * Texture 0 and two empty 8-float buffers, only to give the writer a frame tick.
     */
    private static void drawFrame(MovieWriter writer) {
        writer.onDraw(0, FloatBuffer.allocate(8), FloatBuffer.allocate(8));
    }

    /**
     * Scans every thread in the JVM; a live thread named VideoEncoder or Renderer counts as
     * encoding still running.
     */
    private static boolean encoderThreadsAlive() {
        for (Thread t : Thread.getAllStackTraces().keySet()) {
            if (t.isAlive() && (t.getName().equals("VideoEncoder") || t.getName().equals("Renderer"))) return true;
        }
        return false;
    }

    /** Start runs on the draw thread (next frame) and opens the MP4; stop ends and releases the encoders. */
    @Test
    public void startOnNextFrameAndStopReleasesEncoders() throws Exception {
        File clip = new File(folder, "20260101_120000.mp4");
        MovieWriter writer = new MovieWriter();
        // Before any frame, neither the file nor the encoder threads may exist.
        writer.startRecording(clip.getPath(), 721, 1280);
        assertFalse(clip.exists());
        assertFalse(encoderThreadsAlive());

        drawFrame(writer);
        assertTrue(clip.exists());
        assertTrue(encoderThreadsAlive());

        writer.stopRecording();
        // stopRecording alone leaves the threads running; the next frame carries the stop through,
        // and the loop waits up to 50 × 100 ms = 5 s for them to exit.
        assertTrue(encoderThreadsAlive());
        drawFrame(writer);
        for (int i = 0; i < 50 && encoderThreadsAlive(); i++) Thread.sleep(100);
        assertFalse(encoderThreadsAlive());
        // The file stays on disk after release even though it holds no samples.
        assertTrue(clip.exists());
    }

    /** The output must be an .mp4 path, and the video size must be at least 2x2. */
    @Test
    public void fileNameAndSizeChecks() throws Exception {
        // null, empty and a non-.mp4 extension must each make the Muxer constructor throw
        // IOException; fail is reached only if construction succeeds.
        for (String path : new String[]{null, "", new File(folder, "clip.avi").getPath()}) {
            try {
                new Muxer(path);
                fail("accepted " + path);
            } catch (IOException expected) {
            }
        }
        Muxer muxer = new Muxer(new File(folder, "clip.mp4").getPath());
        MediaEncoder.EncoderListener listener = new MediaEncoder.EncoderListener() {
            public void onStart() {}
            public void onStop(MediaEncoder encoder) {}
            public void onRelease(MediaEncoder encoder) {}
        };
        // Zero width, negative height and 1x1 must each be rejected with IllegalArgumentException.
        for (int[] size : new int[][]{{0, 480}, {640, -1}, {1, 1}}) {
            try {
                new VideoEncoder(muxer, listener, size[0], size[1]);
                fail("accepted " + size[0] + "x" + size[1]);
            } catch (IllegalArgumentException expected) {
            }
        }
        // Neither the accepted Muxer nor the rejected encoders may leave threads running.
        assertFalse(encoderThreadsAlive());
    }
}
