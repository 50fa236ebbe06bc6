/*
 * AAC-encodes microphone audio. prepare() builds the AudioRecord and a started codec, and
 * startRecording() then launches one capture thread. That thread reads 1024-sample blocks, passes
 * each to encode() with a getPTSUs() timestamp and calls frameAvailableSoon(). The loop ends once
 * isCapturing drops or requestStop or isEOS is set, and the thread then stops and releases the
 * recorder itself. release() waits for that thread before the base class cleans up.
 */
package encoder;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaFormat;
import android.media.MediaRecorder;
import android.util.Log;

import java.io.IOException;
import java.nio.ByteBuffer;

/**
 * Audio encoder: records the microphone with AudioRecord (44.1 kHz mono PCM 16) on its own thread
 * and encodes it to AAC for the Muxer's audio track. Needs the RECORD_AUDIO permission.
 */
public class Renderer extends MediaEncoder {
    private static final String TAG = "Renderer";
    private static final String MIME_TYPE = MediaFormat.MIMETYPE_AUDIO_AAC;
    private static final int SAMPLE_RATE = 44100;
    private static final int BIT_RATE = 64000;
    private static final int SAMPLES_PER_FRAME = 1024;

    private AudioRecord audioRecord;
    private Thread audioThread;

    public Renderer(Muxer muxer, EncoderListener listener) {
        super(muxer, listener);
    }

    @Override
    void prepare() throws IOException {
        isEOS = false;
        int minBuffer = AudioRecord.getMinBufferSize(SAMPLE_RATE, AudioFormat.CHANNEL_IN_MONO,
                AudioFormat.ENCODING_PCM_16BIT);
        // Holds at least 25 frames: 1024 samples × 2 bytes × 25 = 51,200 bytes, about 0.58 s at
        // 44.1 kHz. The platform minimum is used instead when it is larger.
        int bufferSize = Math.max(minBuffer, SAMPLES_PER_FRAME * 2 * 25);
        try {
            audioRecord = new AudioRecord(MediaRecorder.AudioSource.MIC, SAMPLE_RATE,
                    AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT, bufferSize);
        } catch (RuntimeException e) {
            throw new IOException("AudioRecord failed: " + e.getMessage(), e);
        }
        if (audioRecord.getState() != AudioRecord.STATE_INITIALIZED) {
            // Released and cleared so startRecording() never starts a capture thread on a recorder
            // that failed to initialise.
            audioRecord.release();
            audioRecord = null;
            throw new IOException("AudioRecord not initialized");
        }
        MediaFormat format = MediaFormat.createAudioFormat(MIME_TYPE, SAMPLE_RATE, 1);
        format.setInteger(MediaFormat.KEY_AAC_PROFILE, MediaCodecInfo.CodecProfileLevel.AACObjectLC);
        format.setInteger(MediaFormat.KEY_CHANNEL_MASK, AudioFormat.CHANNEL_IN_MONO);
        format.setInteger(MediaFormat.KEY_BIT_RATE, BIT_RATE);
        format.setInteger(MediaFormat.KEY_CHANNEL_COUNT, 1);
        codec = MediaCodec.createEncoderByType(MIME_TYPE);
        codec.configure(format, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
        codec.start();
        if (listener != null) listener.onStart();
    }

    @Override
    void startRecording() {
        super.startRecording();
        // At most one capture thread, and only after prepare() produced a working recorder.
        if (audioThread == null && audioRecord != null) {
            audioThread = new Thread(this::captureAudio, "AudioCapture");
            audioThread.start();
        }
    }

    /** Reads the microphone and queues the samples until recording stops. */
    private void captureAudio() {
        // Local copy, because release() clears the field while this loop may still be running and
        // the finally block still needs the recorder.
        AudioRecord record = audioRecord;
        ByteBuffer buffer = ByteBuffer.allocateDirect(SAMPLES_PER_FRAME * 2);
        try {
            record.startRecording();
            while (isCapturing && !requestStop && !isEOS) {
                buffer.clear();
                int read = record.read(buffer, SAMPLES_PER_FRAME * 2);
                if (read > 0) {
                    // AudioRecord.read() into a ByteBuffer leaves its position alone, so the
                    // position is set to the byte count and flipped to expose exactly those bytes.
                    // Zero or negative read results are skipped.
                    buffer.position(read);
                    buffer.flip();
                    encode(buffer, read, getPTSUs());
                    frameAvailableSoon();
                }
            }
        } catch (Exception e) {
            Log.e(TAG, "audio capture failed: " + e.getMessage());
        } finally {
            try {
                // Errors from stop() are swallowed so that release() always runs.
                record.stop();
            } catch (Exception ignored) {
            }
            record.release();
        }
    }

    @Override
    protected void release() {
        Thread thread = audioThread;
        audioThread = null;
        // Joining the current thread would never return, so that case is skipped. Otherwise the
        // call waits up to 1 s for the capture loop to exit and release the recorder itself.
        if (thread != null && thread != Thread.currentThread()) {
            try {
                thread.join(1000);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        } else if (thread == null && audioRecord != null) {
            audioRecord.release();
        }
        audioRecord = null;
        super.release();
    }
}
