/*
 * Computes how far to rotate a camera preview from the display rotation and the camera's facing
 * and sensor angle, reading camera details through a CameraBackend. The no-argument constructor
 * wires the legacy Camera API backend, and the remaining methods forward straight to it.
 */
package app.camera;

import android.app.Activity;
import android.hardware.Camera;
import android.view.Display;
import android.view.Surface;

public class CameraOrientation {
    public interface CameraBackend {
        void getInfo(int cameraId, CameraInfoHolder out);

        boolean hasCamera(int facing);

        Camera open(int cameraId);

        int getNumberOfCameras();
    }

    /**
     * Filled by CameraBackend.getInfo; a fresh holder starts at 0, which matches
     * CAMERA_FACING_BACK, so a failed lookup reads as a back camera mounted at 0 degrees.
     */
    public static class CameraInfoHolder {
        public int facing; // e.g., Camera.CameraInfo.CAMERA_FACING_FRONT/BACK
        public int orientation; // sensor mounting angle
    }

    private final CameraBackend backend;

    public CameraOrientation() {
        this.backend = new CameraApiBackend();
    }

    /**
     * Front cameras add the display angle, back cameras subtract it. Example: front sensor 270 at
     * ROTATION_270 gives (270 + 270) % 360 = 180; back sensor 90 at ROTATION_0 gives 90.
     */
    public int getCameraDisplayOrientation(final Activity activity, int cameraId) {
        int degrees = 0;
        Display display = activity.getWindowManager().getDefaultDisplay();
        switch (display.getRotation()) {
            case Surface.ROTATION_0:
                degrees = 0;
                break;
            case Surface.ROTATION_90: // 1
                degrees = 90;
                break;
            case Surface.ROTATION_180:
                degrees = 180;
                break;
            case Surface.ROTATION_270:
                degrees = 270;
                break;
        }

        CameraInfoHolder info = new CameraInfoHolder();
        getCameraInfo(cameraId, info);
        int camOrientation = info.orientation;
        int facing = info.facing;

        if (facing == Camera.CameraInfo.CAMERA_FACING_FRONT)
            degrees = (camOrientation + degrees) % 360;
        else
            degrees = (camOrientation - degrees + 360) % 360;

        return degrees;
    }

    // Convenience wrappers that delegate to the configured backend
    public void getCameraInfo(int cameraId, CameraInfoHolder out) {
        backend.getInfo(cameraId, out);
    }

    public int getNumberOfCameras() {
        return backend.getNumberOfCameras();
    }

    /**
     * Returns whether a back-facing camera exists.
     */
    public boolean hasBackCamera() {
        return backend.hasCamera(Camera.CameraInfo.CAMERA_FACING_BACK);
    }

    public boolean hasFrontCamera() {
        return backend.hasCamera(Camera.CameraInfo.CAMERA_FACING_FRONT);
    }

    public Camera openCamera(int cameraId) {
        return backend.open(cameraId);
    }
}
