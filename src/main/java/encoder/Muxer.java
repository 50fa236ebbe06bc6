/*
 * Coordinates the encoders across threads through this object's monitor. Each encoder registers in
 * its constructor, calls addTrack and startMuxer on its first output format, writes samples, and
 * calls encoderReleased once its codec is gone. encoderCount is how many encoders are still
 * registered, and startedCount how many of them have added a track. The MediaMuxer starts when the
 * two meet, and it is stopped and released when encoderCount reaches zero. Encoders waiting for
 * the start wait on this object, so every start and every release notifies it.
 */
package encoder;

import android.media.MediaCodec;
import android.media.MediaFormat;
import android.media.MediaMuxer;
import android.util.Log;

import java.io.File;
import java.io.IOException;
import java.nio.ByteBuffer;

/**
 * Writes the tracks of one video encoder and one audio encoder into an MP4 file. The file is
 * started once every prepared encoder has added its track, and finished when the last one stops.
 * Use: new Muxer(path), new VideoEncoder(..), new Renderer(..), start() (prepare), begin()
 * (record), stop().
 */
public class Muxer {
    private static final String TAG = "Muxer";

    private final MediaMuxer mediaMuxer;
    private MediaEncoder videoEncoder;
    private MediaEncoder audioEncoder;
    private int encoderCount;
    private int startedCount;
    private boolean started;
    private boolean muxerReleased;

    /**
     * @param outputPath the MP4 file to write; its folder is created when missing.
     * @throws IOException when the path is empty, is not an .mp4 file or cannot be written.
     */
    public Muxer(String outputPath) throws IOException {
        if (outputPath == null || outputPath.isEmpty()) throw new IOException("No output path");
        // Checks only the extension, ignoring case: clip.MP4 passes, clip.mov is refused.
        if (!outputPath.toLowerCase().endsWith(".mp4")) {
            throw new IOException("Output must be an .mp4 file: " + outputPath);
        }
        File parent = new File(outputPath).getParentFile();
        // Fails only when a missing folder cannot be created; an existing folder, or a bare file
        // name with no parent, passes.
        if (parent != null && !parent.exists() && !parent.mkdirs()) {
            throw new IOException("Cannot create folder " + parent);
        }
        mediaMuxer = new MediaMuxer(outputPath, MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4);
    }

    /**
     * Prepares the encoders. An audio encoder that cannot start (no microphone or no permission)
     * is dropped, so the video is still recorded.
     */
    public void start() throws IOException {
        try {
            if (videoEncoder != null) videoEncoder.prepare();
        } catch (IOException | RuntimeException e) {
            // Without video there is nothing to record: end both encoders and close the file.
            MediaEncoder video = videoEncoder;
            MediaEncoder audio = audioEncoder;
            // Each release ends that encoder's thread, and once both are gone encoderReleased
            // closes the MediaMuxer.
            if (video != null) video.release();
            if (audio != null) audio.release();
            throw e;
        }
        if (audioEncoder != null) {
            try {
                audioEncoder.prepare();
            } catch (Exception e) {
                Log.e(TAG, "audio encoder not available, recording video only: " + e.getMessage());
                // Releasing the audio encoder lowers encoderCount to 1, so the file can start with
                // the video track alone.
                audioEncoder.release();
            }
        }
    }

    /** Starts capture on the prepared encoders. */
    public void begin() {
        if (videoEncoder != null) videoEncoder.startRecording();
        if (audioEncoder != null) audioEncoder.startRecording();
    }

    /**
     * Ends capture. The encoders drain to end of stream on their own threads; the last one to
     * finish closes the file.
     */
    public void stop() {
        if (videoEncoder != null) videoEncoder.stopRecording();
        if (audioEncoder != null) audioEncoder.stopRecording();
    }

    public synchronized boolean isStarted() {
        return started;
    }

    synchronized void addEncoder(MediaEncoder encoder) {
        // The slot is chosen by type, with a Renderer filling the audio slot; a second encoder of
        // either kind is refused.
        if (encoder instanceof VideoEncoder) {
            if (videoEncoder != null) throw new IllegalArgumentException("Video encoder already added");
            videoEncoder = encoder;
        } else if (encoder instanceof Renderer) {
            if (audioEncoder != null) throw new IllegalArgumentException("Audio encoder already added");
            audioEncoder = encoder;
        } else {
            throw new IllegalArgumentException("Unsupported encoder");
        }
        // Recounted from the slots rather than incremented, so it always equals the number of
        // non-null encoders.
        encoderCount = (videoEncoder != null ? 1 : 0) + (audioEncoder != null ? 1 : 0);
    }

    /**
     * Called by an encoder once its codec is released; hadTrack when it had added its track. The
     * last encoder to go closes the file.
     */
    synchronized void encoderReleased(MediaEncoder encoder, boolean hadTrack) {
        // An encoder that had added a track also comes off startedCount.
        if (hadTrack) startedCount--;
        if (encoder == videoEncoder) videoEncoder = null;
        if (encoder == audioEncoder) audioEncoder = null;
        encoderCount = (videoEncoder != null ? 1 : 0) + (audioEncoder != null ? 1 : 0);
        // Example: video has added its track (startedCount 1) and is waiting, then audio is
        // released without a track; encoderCount drops to 1 and the file starts for video.
        if (!started && encoderCount > 0 && startedCount > 0 && startedCount >= encoderCount) {
            // The remaining encoders already have their tracks.
            startMuxerLocked();
        }
        if (encoderCount == 0) releaseMuxer();
    }

    synchronized int addTrack(MediaFormat format) {
        // MediaMuxer takes tracks only before it starts, so a late track is refused here.
        if (started) throw new IllegalStateException("Muxer already started");
        return mediaMuxer.addTrack(format);
    }

    /** True once every encoder has its track and the file has been started. */
    synchronized boolean startMuxer() {
        // With two encoders, the first call reaches 1 of 2 and returns false; the second reaches 2
        // of 2, starts the file and returns true.
        startedCount++;
        if (encoderCount > 0 && startedCount >= encoderCount) startMuxerLocked();
        return started;
    }

    private void startMuxerLocked() {
        // Never starts twice, and never after the file has been closed.
        if (started || muxerReleased) return;
        mediaMuxer.start();
        started = true;
        // Wakes encoders waiting in drain for the start.
        notifyAll();
    }

    private void releaseMuxer() {
        if (muxerReleased) return;
        muxerReleased = true;
        try {
            // MediaMuxer stop is called only after a start; a file that never started is only
            // released.
            if (started) mediaMuxer.stop();
        } catch (Exception e) {
            Log.e(TAG, "MediaMuxer stop failed: " + e.getMessage());
        }
        try {
            mediaMuxer.release();
        } catch (Exception e) {
            Log.e(TAG, "MediaMuxer release failed: " + e.getMessage());
        }
        started = false;
        // Wakes any encoder still waiting on this object.
        notifyAll();
    }

    synchronized void writeSampleData(int trackIndex, ByteBuffer data, MediaCodec.BufferInfo info) {
        // Samples that arrive before the start or after the file is closed are dropped without
        // error.
        if (started && !muxerReleased) mediaMuxer.writeSampleData(trackIndex, data, info);
    }
}
