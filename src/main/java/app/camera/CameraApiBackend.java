/*
 * Backs CameraOrientation.CameraBackend with the legacy android.hardware.Camera API: it finds a
 * camera by facing, copies facing and sensor orientation into a holder, and opens or counts
 * cameras. Lookup errors are printed rather than thrown.
 */
package app.camera;

import android.hardware.Camera;

public class CameraApiBackend implements CameraOrientation.CameraBackend {
    /**
     * Returns the first id whose facing matches, or -1 when none does or the query throws.
     */
    private int findCameraId(int facing) {
        try {
            int count = Camera.getNumberOfCameras();
            Camera.CameraInfo info = new Camera.CameraInfo();
            for (int i = 0; i < count; i++) {
                Camera.getCameraInfo(i, info);
                if (info.facing == facing) return i;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return -1;
    }

    @Override
    public void getInfo(int cameraId, CameraOrientation.CameraInfoHolder out) {
        try {
            Camera.CameraInfo info = new Camera.CameraInfo();
            Camera.getCameraInfo(cameraId, info);
            // On failure the holder keeps whatever values it already had.
            out.facing = info.facing;
            out.orientation = info.orientation;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public boolean hasCamera(int facing) {
        return findCameraId(facing) != -1;
    }

    @Override
    public Camera open(int cameraId) {
        return Camera.open(cameraId);
    }

    @Override
    public int getNumberOfCameras() {
        return Camera.getNumberOfCameras();
    }
}
