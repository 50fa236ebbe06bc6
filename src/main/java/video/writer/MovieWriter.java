/*
 * A GPUImage filter that draws each frame to its normal target and, while recording, draws the
 * same texture a second time into a video encoder's input surface. startRecording and
 * stopRecording queue their work with runOnDraw, so setup and teardown happen on the GL thread
 * between draws. onDraw builds the encoder's EGL core and surface sink on the first recording
 * frame whose encoder surface is valid. Each later frame makes that sink current, redraws, swaps,
 * notifies the encoder and then restores the caller's EGL display, context and surfaces. The
 * recording and destroyed flags decide whether onDraw touches any encoding resource. onDestroy
 * tears everything down directly instead of queuing it.
 */
package video.writer;

import android.opengl.EGL14;
import android.util.Log;
import android.view.Surface;

import jp.co.cyberagent.android.gpuimage.filter.GPUImageFilter;

import encoder.EglCore;
import encoder.MediaEncoder;
import encoder.Muxer;
import encoder.Renderer;
import encoder.SurfaceSink;
import encoder.VideoEncoder;

import java.nio.FloatBuffer;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLContext;
import javax.microedition.khronos.egl.EGLDisplay;
import javax.microedition.khronos.egl.EGLSurface;

public class MovieWriter extends GPUImageFilter {
    private Muxer muxer;
    private VideoEncoder videoEncoder;
    private SurfaceSink inputSurface;
    private EglCore eglCore;
    /**
     * Built on the same muxer and listener as the video encoder; it is only assigned here and
     * cleared on a failed start or in onDestroy.
     */
    private Renderer audioEncoder;
    /**
     * True from a successful start until a stop, a failed surface setup or a draw failure; onDraw
     * does nothing extra while it is false.
     */
    private boolean recording = false;
    /**
     * Set while a queued stop is running and left set after onDestroy, so queued starts and
     * encoder draws are skipped in both windows.
     */
    private boolean destroyed = false;

    /**
     * These EGL10 handles are captured in onInit, while the draw and stop paths query EGL14 state
     * afresh each time.
     */
    private EGL10 egl;
    private EGLDisplay eglDisplay;
    private EGLContext eglContext;
    private EGLSurface eglSurface;

    /**
     * All callbacks are empty; the listener is handed to both encoders built in startRecording.
     */
    private final MediaEncoder.EncoderListener listener = new MediaEncoder.EncoderListener() {
        @Override
        public void onStart() {
        }

        @Override
        public void onStop(MediaEncoder encoder) {
        }

        @Override
        public void onRelease(MediaEncoder encoder) {
        }
    };

    /**
     * The sink is released before the EGL core it was created with. Each release has its own try,
     * so a failure in the first still lets the second run. A field is nulled only when its release
     * returns normally.
     */
    private void releaseEncoders() {
        // Release input surface first, then the EGL core
        try {
            if (inputSurface != null) {
                inputSurface.release();
                inputSurface = null;
            }
        } catch (Exception e) {
            Log.e("GPUImageMovieWriter", "Error releasing codec input: " + e.getMessage());
        }
        
        try {
            if (eglCore != null) {
                eglCore.release();
                eglCore = null;
            }
        } catch (Exception e) {
            Log.e("GPUImageMovieWriter", "Error releasing EGL core: " + e.getMessage());
        }
    }

    /**
     * The path, width and height are captured by the queued task and used only when it runs on the
     * GL thread before a later draw.
     */
    public void startRecording(final String outputPath, final int width, final int height) {
        runOnDraw(new Runnable() {
            @Override
            public void run() {
                // destroyed is true only during a stop or after onDestroy. A start queued then, or
                // while a recording is still running, is dropped.
                if (destroyed || recording) return;
                try {
                    muxer = new Muxer(outputPath);
                    videoEncoder = new VideoEncoder(muxer, listener, width, height);
                    audioEncoder = new Renderer(muxer, listener);
                    // recording becomes true only after both muxer calls succeed, so onDraw never
                    // sees a half-built recorder.
                    muxer.start();
                    muxer.begin();
                    recording = true;
                } catch (Exception e) {
                    Log.e("GPUImageMovieWriter", "startRecording failed: " + e.getMessage(), e);
                    // Drop all references on error
                    muxer = null;
                    videoEncoder = null;
                    audioEncoder = null;
                }
            }
        });
    }

    public void stopRecording() {
        runOnDraw(new Runnable() {
            @Override
            public void run() {
                // A stop with nothing recording returns at once, so a second stop in a row does
                // nothing.
                if (!recording) return;

                // Raising destroyed before any release makes onDraw skip the encoder path and
                // drops any start queued while teardown runs.
                destroyed = true;
                recording = false;

                // Save current EGL context before releasing
                android.opengl.EGLDisplay savedDisplay = null;
                android.opengl.EGLContext savedContext = null;
                android.opengl.EGLSurface savedSurface = null;
                android.opengl.EGLSurface savedReadSurface = null;
                
                try {
                    // The current EGL14 state is captured so it can be rebound both before and
                    // after the encoder objects are torn down.
                    savedDisplay = EGL14.eglGetCurrentDisplay();
                    savedContext = EGL14.eglGetCurrentContext();
                    savedSurface = EGL14.eglGetCurrentSurface(EGL14.EGL_DRAW);
                    savedReadSurface = EGL14.eglGetCurrentSurface(EGL14.EGL_READ);
                } catch (Exception e) {
                    Log.e("GPUImageMovieWriter", "Error saving context before stop: " + e.getMessage());
                }
                
                // Re-bind the saved context before releasing the encoder surface
                try {
                    // The rebind is skipped when no sink or core exists, as when a stop comes
                    // before the first recording frame created them.
                    if (inputSurface != null && eglCore != null && savedDisplay != null && savedContext != null) {
                        EGL14.eglMakeCurrent(savedDisplay, savedSurface, savedReadSurface, savedContext);
                    }
                } catch (Exception e) {
                    Log.e("GPUImageMovieWriter", "Error switching context before stop: " + e.getMessage());
                }

                // Release encoders first (inputSurface, eglCore)
                releaseEncoders();

                // Stop muxer last
                try {
                    if (muxer != null) {
                        muxer.stop();
                    }
                } catch (Exception e) {
                    Log.e("GPUImageMovieWriter", "Error stopping muxer: " + e.getMessage());
                } catch (Error e) {
                    Log.e("GPUImageMovieWriter", "Critical error stopping muxer: " + e.getMessage());
                }
                
                // Restore the original EGL context
                try {
                    // Unlike the earlier rebind, this one also rejects EGL_NO_DISPLAY and
                    // EGL_NO_CONTEXT, so no binding is attempted when nothing was current.
                    if (savedDisplay != null && savedDisplay != EGL14.EGL_NO_DISPLAY &&
                        savedContext != null && savedContext != EGL14.EGL_NO_CONTEXT) {
                        EGL14.eglMakeCurrent(savedDisplay, savedSurface, savedReadSurface, savedContext);
                    }
                } catch (Exception e) {
                    Log.e("GPUImageMovieWriter", "Error restoring context after stop: " + e.getMessage());
                }

                // Clearing destroyed only at the end lets the next queued start proceed once
                // teardown has finished.
                destroyed = false;
            }
        });
    }

    @Override
    public void onDestroy() {
        try {
            recording = false;
            destroyed = true;

            // Stop muxer if it exists
            if (muxer != null) {
                try {
                    muxer.stop();
                } catch (Exception e1) {
                    Log.e("GPUImageMovieWriter", "Error stopping muxer in onDestroy: " + e1.getMessage());
                }
            }

            // Release input surface
            if (inputSurface != null) {
                try {
                    inputSurface.release();
                } catch (Exception e1) {
                    Log.e("GPUImageMovieWriter", "Error releasing codec input in onDestroy: " + e1.getMessage());
                }
                inputSurface = null;
            }
            
            // Release EGL core
            if (eglCore != null) {
                try {
                    eglCore.release();
                } catch (Exception e1) {
                    Log.e("GPUImageMovieWriter", "Error releasing EGL core in onDestroy: " + e1.getMessage());
                }
                eglCore = null;
            }

            videoEncoder = null;
            audioEncoder = null;
            muxer = null;
        } catch (Exception e) {
            Log.e("GPUImageMovieWriter", "Error in onDestroy: " + e.getMessage());
        } catch (Error e) {
            Log.e("GPUImageMovieWriter", "Critical error in onDestroy: " + e.getMessage());
        } finally {
            super.onDestroy();
        }
    }

    @Override
    public void onDraw(int textureId, FloatBuffer cubeBuffer, FloatBuffer textureBuffer) {
        // The frame is drawn to the current target first, whether or not recording is active.
        super.onDraw(textureId, cubeBuffer, textureBuffer);

        // Only touch encoding resources while recording and not stopping
        if (!recording || destroyed || videoEncoder == null) {
            return;
        }

        // Original EGL context and surfaces
        android.opengl.EGLDisplay display = null;
        android.opengl.EGLContext context = null;
        android.opengl.EGLSurface draw = null;
        android.opengl.EGLSurface read = null;

        try {
            // Save current EGL state
            display = EGL14.eglGetCurrentDisplay();
            context = EGL14.eglGetCurrentContext();
            draw = EGL14.eglGetCurrentSurface(EGL14.EGL_DRAW);
            read = EGL14.eglGetCurrentSurface(EGL14.EGL_READ);

            // Initialize encoder surface if needed
            if (inputSurface == null && videoEncoder != null) {
                Surface surface = videoEncoder.getInputSurface();
                if (surface != null && surface.isValid()) {
                    try {
                        // The core is built from the context current on this thread, with the
                        // recordable flag, and the sink wraps the encoder's surface.
                        eglCore = new EglCore(context, EglCore.FLAG_RECORDABLE);
                        inputSurface = new SurfaceSink(eglCore, surface, false);
                    } catch (Exception e) {
                        Log.e("GPUImageMovieWriter", "Error creating encoder surface: " + e.getMessage());
                        // An EGL core built before the failure is released, not left for the
                        // next attempt to overwrite.
                        releaseEncoders();
                        // A failed setup ends recording, so later frames skip the encoder until a
                        // new start succeeds.
                        recording = false;
                        return;
                    }
                }
            }

            // Only draw if we have a valid encoder surface and we're not stopping
            if (inputSurface != null && videoEncoder != null && !destroyed) {
                try {
                    // Make encoder surface current
                    inputSurface.makeCurrent();

                    // Draw the texture
                    super.onDraw(textureId, cubeBuffer, textureBuffer);

                    // Swap buffers
                    inputSurface.swapBuffers();

                    // The encoder is told about the frame only after the swap has handed the
                    // buffer to its surface.
                    videoEncoder.onFrameDrawn();
                } catch (Exception e) {
                    Log.e("GPUImageMovieWriter", "Error drawing to encoder: " + e.getMessage());
                    // A failed encoder draw stops further encoder draws, but the sink and core
                    // stay allocated.
                    recording = false;
                } finally {
                    // Always restore original EGL context, even if there was an error
                    if (display != null && display != EGL14.EGL_NO_DISPLAY &&
                        context != null && context != EGL14.EGL_NO_CONTEXT) {
                        try {
                            EGL14.eglMakeCurrent(display, draw, read, context);
                        } catch (Exception e) {
                            Log.e("GPUImageMovieWriter", "Error restoring EGL context: " + e.getMessage());
                        }
                    }
                }
            } else {
                // If we can't draw, restore context immediately
                if (display != null && display != EGL14.EGL_NO_DISPLAY &&
                    context != null && context != EGL14.EGL_NO_CONTEXT) {
                    try {
                        EGL14.eglMakeCurrent(display, draw, read, context);
                    } catch (Exception e) {
                        Log.e("GPUImageMovieWriter", "Error restoring EGL context (no draw): " + e.getMessage());
                    }
                }
            }
        } catch (Exception e) {
            // Exceptions outside the inner blocks, such as in the state queries or in
            // getInputSurface, end recording, and the saved context is still restored when valid.
            Log.e("GPUImageMovieWriter", "Error during recording draw: " + e.getMessage());
            recording = false;
            // Try to restore the saved EGL context on any error
            if (display != null && display != EGL14.EGL_NO_DISPLAY &&
                context != null && context != EGL14.EGL_NO_CONTEXT) {
                try {
                    EGL14.eglMakeCurrent(display, draw, read, context);
                } catch (Exception e2) {
                    Log.e("GPUImageMovieWriter", "Error restoring EGL context (error case): " + e2.getMessage());
                }
            }
        }
    }

    @Override
    public void onInit() {
        super.onInit();
        // The EGL10 display, context and draw surface current on the GL thread are captured once,
        // after the parent filter has initialised.
        egl = (EGL10) EGLContext.getEGL();
        eglDisplay = egl.eglGetCurrentDisplay();
        eglContext = egl.eglGetCurrentContext();
        eglSurface = egl.eglGetCurrentSurface(EGL14.EGL_DRAW);
    }
}
