/*
 * Wraps an EGL window surface over a Surface for one EglCore. Call makeCurrent() before drawing
 * and swapBuffers() to deliver the frame; release() frees the EGL surface and, when this object
 * owns it, the Surface too.
 */
package encoder;

import android.opengl.EGLSurface;
import android.view.Surface;

/**
 * An EGL window surface over a Surface (here the video encoder's input): draw after makeCurrent(),
 * then swapBuffers() hands the frame to the Surface's consumer.
 */
public class SurfaceSink {
    private EglCore eglCore;
    private EGLSurface eglSurface;
    private Surface surface;
    private final boolean releaseSurface;

    /**
     * @param releaseSurface whether release() also releases the Surface.
     */
    public SurfaceSink(EglCore eglCore, Surface surface, boolean releaseSurface) {
        this.eglCore = eglCore;
        this.surface = surface;
        this.releaseSurface = releaseSurface;
        eglSurface = eglCore.createWindowSurface(surface);
    }

    /** Makes this surface and its EglCore's context current, so the next draw lands here. */
    public void makeCurrent() {
        eglCore.makeCurrent(eglSurface);
    }

    /** Sends the drawn frame, stamped with the current time, to the consumer. */
    public boolean swapBuffers() {
        // The frame is stamped with System.nanoTime() before the swap, because the stamp applies
        // to the frame being swapped.
        eglCore.setPresentationTime(eglSurface, System.nanoTime());
        return eglCore.swapBuffers(eglSurface);
    }

    public void release() {
        if (eglSurface != null) {
            eglCore.releaseSurface(eglSurface);
            eglSurface = null;
        }
        if (releaseSurface && surface != null) surface.release();
        surface = null;
        // After release() the sink holds no EglCore and must not be drawn to again. A second
        // release() only drops references.
        eglCore = null;
    }
}
