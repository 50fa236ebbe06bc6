/*
 * Runs one drain thread per instance. The constructor registers with the Muxer, starts the thread
 * and blocks until run has reset its flags, so callers never signal a thread that is not yet
 * running. Cross-thread flags are changed under sync with a notifyAll, and the thread sleeps on
 * sync until a drain or stop request arrives. On stop it drains, queues end of stream, drains
 * again and releases, which informs the Muxer and the listener. The first output format adds this
 * encoder's track and waits until the Muxer has all tracks and has started.
 */
package encoder;

import android.media.MediaCodec;
import android.media.MediaFormat;
import android.util.Log;

import java.io.IOException;
import java.nio.ByteBuffer;

/**
 * One MediaCodec encoder feeding one track of a Muxer. Each encoder drains its codec on its own
 * thread: prepare() configures and starts the codec, startRecording() begins capture,
 * frameAvailableSoon() asks for a drain, stopRecording() ends the stream, after which the thread
 * drains to end of stream and releases the codec.
 */
public abstract class MediaEncoder implements Runnable {
    private static final String TAG = "MediaEncoder";
    /**
     * Timeout in microseconds (10 ms) for each dequeue of an input or output buffer.
     */
    protected static final int TIMEOUT_USEC = 10000;

    public interface EncoderListener {
        void onStart();

        void onStop(MediaEncoder encoder);

        void onRelease(MediaEncoder encoder);
    }

    protected final Object sync = new Object();
    protected final Muxer muxer;
    protected final EncoderListener listener;
    protected MediaCodec codec;
    /**
     * Volatile so the loops in encode and drain see a stop made on another thread; cleared at end
     * of stream and in release.
     */
    protected volatile boolean isCapturing;
    protected volatile boolean requestStop;
    protected boolean isEOS;
    private boolean muxerStarted;
    private int trackIndex = -1;
    /**
     * A count rather than a flag, so several frameAvailableSoon calls made before the thread wakes
     * each get a drain pass.
     */
    private int requestDrain;
    private boolean released;
    /**
     * Time of the last written sample; getPTSUs uses it so timestamps never go backwards.
     */
    private long prevPresentationTimeUs;
    private final MediaCodec.BufferInfo bufferInfo = new MediaCodec.BufferInfo();

    public MediaEncoder(Muxer muxer, EncoderListener listener) {
        if (muxer == null) throw new NullPointerException("Muxer is null");
        this.muxer = muxer;
        this.listener = listener;
        // Registers before the thread starts, so the Muxer counts this encoder before any track is
        // added.
        muxer.addEncoder(this);
        synchronized (sync) {
            Thread thread = new Thread(this, getClass().getSimpleName());
            thread.start();
            try {
                // Woken by the notifyAll at the top of run. The thread cannot notify before this
                // wait, because it needs sync, which stays held until wait releases it.
                sync.wait();
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
    }

    /** Creates, configures and starts the codec. */
    abstract void prepare() throws IOException;

    void startRecording() {
        synchronized (sync) {
            isCapturing = true;
            requestStop = false;
            sync.notifyAll();
        }
    }

    void stopRecording() {
        synchronized (sync) {
            // Ignored when not capturing or already stopping, so a second stop does not repeat the
            // end-of-stream sequence.
            if (!isCapturing || requestStop) return;
            requestStop = true;
            sync.notifyAll();
        }
    }

    /**
     * Asks the drain thread to collect encoded output. False when not capturing.
     */
    public boolean frameAvailableSoon() {
        synchronized (sync) {
            if (!isCapturing || requestStop) return false;
            requestDrain++;
            sync.notifyAll();
        }
        return true;
    }

    @Override
    public void run() {
        synchronized (sync) {
            // Clears requests left from before, then wakes the constructor waiting on sync.
            requestStop = false;
            requestDrain = 0;
            sync.notifyAll();
        }
        boolean localRequestStop;
        boolean localRequestDrain;
        while (true) {
            synchronized (sync) {
                localRequestStop = requestStop;
                localRequestDrain = requestDrain > 0;
                // One request is taken per pass; three pending requests give three drain passes
                // before the thread waits again.
                if (localRequestDrain) requestDrain--;
            }
            if (localRequestStop) {
                drain();
                // The first drain empties pending output so end of stream can be queued; the
                // second collects the rest, up to the end-of-stream buffer.
                signalEndOfInputStream();
                drain();
                release();
                break;
            }
            if (localRequestDrain) {
                drain();
            } else {
                synchronized (sync) {
                    // A release made elsewhere, as by Muxer.start for an encoder that could not
                    // prepare, sets released and notifies, which ends the thread here.
                    if (released) break;
                    try {
                        sync.wait();
                    } catch (InterruptedException e) {
                        break;
                    }
                }
            }
        }
        synchronized (sync) {
            // Leaves the flags so that later frameAvailableSoon and stopRecording calls return at
            // once.
            requestStop = true;
            isCapturing = false;
        }
    }

    /**
     * Ends the thread and frees the codec; called on the drain thread after end of stream, or by
     * the Muxer for an encoder that was never started.
     */
    protected void release() {
        synchronized (sync) {
            // The released flag makes the codec and Muxer be handled once, whichever thread calls
            // first.
            if (released) return;
            released = true;
            sync.notifyAll();
        }
        if (listener != null) {
            try {
                // Each callback and codec step is caught on its own, so one failure does not skip
                // the codec release or the Muxer notice.
                listener.onStop(this);
            } catch (Exception e) {
                Log.e(TAG, "onStop failed", e);
            }
        }
        isCapturing = false;
        if (codec != null) {
            try {
                codec.stop();
            } catch (Exception e) {
                Log.e(TAG, "codec stop failed", e);
            }
            try {
                codec.release();
            } catch (Exception e) {
                Log.e(TAG, "codec release failed", e);
            }
            codec = null;
        }
        // muxerStarted tells the Muxer whether this encoder's track was counted, so its started
        // count can be lowered.
        muxer.encoderReleased(this, muxerStarted);
        muxerStarted = false;
        if (listener != null) {
            try {
                listener.onRelease(this);
            } catch (Exception e) {
                Log.e(TAG, "onRelease failed", e);
            }
        }
    }

    protected void signalEndOfInputStream() {
        encode(null, 0, getPTSUs());
    }

    /**
     * Queues raw input (audio PCM); a null buffer queues end of stream.
     */
    protected void encode(ByteBuffer buffer, int length, long presentationTimeUs) {
        // Nothing is queued before capture begins or after release.
        if (!isCapturing || codec == null) return;
        while (isCapturing) {
            // Retries in 10 ms waits until an input buffer frees up or capture stops.
            int inputIndex = codec.dequeueInputBuffer(TIMEOUT_USEC);
            if (inputIndex >= 0) {
                ByteBuffer inputBuffer = codec.getInputBuffer(inputIndex);
                inputBuffer.clear();
                if (buffer != null) inputBuffer.put(buffer);
                // A zero or negative length, as from signalEndOfInputStream, queues an empty
                // buffer flagged end of stream and sets isEOS for drain.
                if (length <= 0) {
                    isEOS = true;
                    codec.queueInputBuffer(inputIndex, 0, 0, presentationTimeUs,
                            MediaCodec.BUFFER_FLAG_END_OF_STREAM);
                } else {
                    codec.queueInputBuffer(inputIndex, 0, length, presentationTimeUs, 0);
                }
                break;
            }
        }
    }

    /**
     * Moves encoded output into the muxer until the codec has none left (or end of stream).
     */
    protected void drain() {
        if (codec == null) return;
        int tries = 0;
        while (isCapturing) {
            int outputIndex;
            try {
                outputIndex = codec.dequeueOutputBuffer(bufferInfo, TIMEOUT_USEC);
            } catch (IllegalStateException e) {
                Log.e(TAG, "dequeueOutputBuffer failed", e);
                break;
            }
            if (outputIndex == MediaCodec.INFO_TRY_AGAIN_LATER) {
                // Once the input has ended, wait up to about a second for the end-of-stream buffer.
                if (!isEOS || ++tries > 100) break;
            } else if (outputIndex == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
                // The track can be added only once, so a repeated format change is treated as an
                // error.
                if (muxerStarted) throw new IllegalStateException("format changed twice");
                MediaFormat format = codec.getOutputFormat();
                trackIndex = muxer.addTrack(format);
                muxerStarted = true;
                // While other encoders still lack a track, this thread waits on the Muxer in 100
                // ms steps until it starts or a stop is requested; output stays in the codec
                // meanwhile.
                if (!muxer.startMuxer()) {
                    synchronized (muxer) {
                        while (!muxer.isStarted() && !requestStop) {
                            try {
                                muxer.wait(100);
                            } catch (InterruptedException e) {
                                break;
                            }
                        }
                    }
                }
            } else if (outputIndex >= 0) {
                ByteBuffer encoded = codec.getOutputBuffer(outputIndex);
                if ((bufferInfo.flags & MediaCodec.BUFFER_FLAG_CODEC_CONFIG) != 0) {
                    // Codec config travels in the track format, not as a sample.
                    bufferInfo.size = 0;
                }
                // Samples reach the file only once this track and the whole file are started;
                // otherwise the buffer is still released and its data dropped.
                if (bufferInfo.size != 0 && encoded != null && muxerStarted && muxer.isStarted()) {
                    tries = 0;
                    // The sample time is read from the clock at drain time, not taken from the
                    // codec's stamp, and getPTSUs keeps it no earlier than the previous sample.
                    bufferInfo.presentationTimeUs = getPTSUs();
                    muxer.writeSampleData(trackIndex, encoded, bufferInfo);
                    prevPresentationTimeUs = bufferInfo.presentationTimeUs;
                }
                // Returns the buffer to the codec without rendering; this must follow every
                // successful dequeue, whether or not the data was written.
                codec.releaseOutputBuffer(outputIndex, false);
                if ((bufferInfo.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0) {
                    // At end of stream, clearing isCapturing ends this loop and makes later encode
                    // and drain calls return at once.
                    isCapturing = false;
                    break;
                }
            }
        }
    }

    /**
     * Presentation time in microseconds, never earlier than the last written sample.
     */
    protected long getPTSUs() {
        // Example: if the clock reads 5000 µs but the last sample was written at 5200 µs, 5200 is
        // returned.
        long result = System.nanoTime() / 1000L;
        if (result < prevPresentationTimeUs) result = prevPresentationTimeUs;
        return result;
    }
}
