/*
 * Keeps at most one legacy Camera for a GPUImageView preview, guarded by one lock and a released
 * flag that getCamera, the focus changers and the support queries check first. openCamera opens
 * the camera at cameraId, sets continuous-picture focus and any stored white balance, then hands
 * it with a computed rotation to the view's GPUImage. releaseCamera, switchCamera and the internal
 * failure path tear down in one order: flag, clear callbacks, stop preview, detach texture,
 * release. Exposure and white balance are kept per camera id and persisted for ids 0 and 1 by
 * loadSettings and saveSettings.
 */
package app.camera;

import android.app.Activity;
import android.content.Context;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.util.Log;
import android.view.Display;
import android.view.Surface;

import jp.co.cyberagent.android.gpuimage.GPUImageView;

import java.util.HashMap;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

public class CameraLoader {
    /**
     * Null whenever no device is held; every teardown path sets it back to null after release.
     */
    private Camera camera;
    /**
     * Read once at construction, so switchCamera cycles over the count seen then.
     */
    public final int numberOfCameras;
    /**
     * Exposure value per camera id; getExposure and setExposure use the current cameraId as the
     * key.
     */
    private final HashMap<Integer, Integer> exposureMap = new HashMap<>();
    /**
     * White balance mode per camera id; an empty or missing entry means openCamera leaves the
     * device's mode alone.
     */
    private final HashMap<Integer, String> whiteBalanceMap = new HashMap<>();
    private Activity activity;
    private int cameraId;
    private GPUImageView gpuImageView;
    /**
     * Set true before teardown and after a failed open, and read together with camera under the
     * lock, so getCamera returns null for a released device.
     */
    private final AtomicBoolean released = new AtomicBoolean(false);
    /**
     * Guards camera and the released transitions; Java monitors are reentrant, so the failure
     * paths can call handleCameraRelease while already holding it.
     */
    private final Object lock = new Object();

    
    /**
     * Points the camera preview at a throwaway SurfaceTexture, detaching it from the current one.
     */
    private void disconnectSurfaceTexture(Camera cameraObj) {
        try {
            SurfaceTexture disconnectTexture = new SurfaceTexture(0);
            cameraObj.setPreviewTexture(disconnectTexture);
            // The preview is already stopped, so the throwaway texture's buffers are freed now.
            disconnectTexture.release();
        } catch (Exception e) {
            // Errors are only logged, so the caller still goes on to camera.release().
            Log.w("CameraLoader", "disconnectSurfaceTexture: " + e.getMessage());
        }
    }

    public CameraLoader(Activity activity) {
        this.activity = activity;
        numberOfCameras = Camera.getNumberOfCameras();
    }

    /**
     * Pauses rendering, then stops and releases the camera and marks it as released.
     */
    private void handleCameraRelease() {
        // 1. Pause rendering
        if (gpuImageView != null) {
            try {
                // Rendering is paused before taking the lock and before the camera stops feeding
                // frames.
                gpuImageView.onPause();
            } catch (Exception e) {
                Log.e("CameraLoader", "handleCameraRelease: onPause error: " + e.getMessage());
            }
        }

        // 2. Stop camera callbacks and preview
        // 3. Release camera hardware
        synchronized (lock) {
            // Flagged first so getCamera and the guarded methods stop using the device even if a
            // later step throws.
            released.set(true);
            if (camera != null) {
                try {
                    // Both callback kinds are cleared so no frame callback runs on a device about
                    // to be released; each step has its own try so one failure does not skip the
                    // rest.
                    camera.setPreviewCallback(null);
                } catch (Exception e) {
                    Log.e("CameraLoader", "handleCameraRelease: setPreviewCallback error: " + e.getMessage());
                }
                try {
                    camera.setPreviewCallbackWithBuffer(null);
                } catch (Exception e) {
                    Log.e("CameraLoader", "handleCameraRelease: setPreviewCallbackWithBuffer error: " + e.getMessage());
                }
                try {
                    camera.stopPreview();
                } catch (Exception e) {
                    Log.e("CameraLoader", "handleCameraRelease: stopPreview error: " + e.getMessage());
                }
                // Disconnect SurfaceTexture before release
                disconnectSurfaceTexture(camera);
                try {
                    camera.release();
                } catch (Exception e) {
                    Log.e("CameraLoader", "handleCameraRelease: release error: " + e.getMessage());
                }
                // Cleared even if release threw, so no later call reuses the old handle.
                camera = null;
            }
        }
    }

    public void changeToPhoto() {
        synchronized (lock) {
            // Does nothing before openCamera or after any release path.
            if (released.get() || camera == null) {
                Log.w("CameraLoader", "changeToPhoto: Camera is null or released");
                return;
            }
            try {
                Camera.Parameters params = camera.getParameters();
                if (params == null) return;

                // Continuous-picture focus is applied only when the device lists it; otherwise the
                // current mode is kept.
                if (params.getSupportedFocusModes() != null &&
                        params.getSupportedFocusModes().contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE)) {
                    params.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
                }

                if (params.getMaxNumFocusAreas() > 0) {
                    // A null focus area list hands area selection back to the camera driver.
                    params.setFocusAreas(null);
                }

                camera.setParameters(params);
            } catch (RuntimeException e) {
                Log.e("CameraLoader", "changeToPhoto: Camera is being used after release: " + e.getMessage());
                handleCameraRelease();
            } catch (Exception e) {
                Log.e("CameraLoader", "changeToPhoto: Error: " + e.getMessage());
            }
        }
    }

    /**
     * Same steps as changeToPhoto but with continuous-video focus; the same guard, fallback and
     * teardown on RuntimeException apply.
     */
    public void changeToVideo() {
        synchronized (lock) {
            if (released.get() || camera == null) {
                Log.w("CameraLoader", "changeToVideo: Camera is null or released");
                return;
            }
            try {
                Camera.Parameters params = camera.getParameters();
                if (params == null) return;

                if (params.getSupportedFocusModes() != null &&
                        params.getSupportedFocusModes().contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO)) {
                    params.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO);
                }

                if (params.getMaxNumFocusAreas() > 0) {
                    params.setFocusAreas(null);
                }

                camera.setParameters(params);
            } catch (RuntimeException e) {
                Log.e("CameraLoader", "changeToVideo: Camera is being used after release: " + e.getMessage());
                handleCameraRelease();
            } catch (Exception e) {
                Log.e("CameraLoader", "changeToVideo: Error: " + e.getMessage());
            }
        }
    }

    public Camera getCamera() {
        synchronized (lock) {
            // Returns null after any release path even before the field is cleared, and null
            // before openCamera.
            return released.get() ? null : camera;
        }
    }

    /**
     * Combines display rotation with the sensor angle: front cameras add, back cameras subtract.
     * Example: back sensor 90 at ROTATION_90 gives (90 - 90 + 360) % 360 = 0; front sensor 270 at
     * ROTATION_90 gives (270 + 90) % 360 = 0. An unmatched rotation keeps degrees at 0.
     */
    public int getCameraDisplayOrientation(final Activity activity, int cameraId) {
        int degrees = 0;
        Display display = activity.getWindowManager().getDefaultDisplay();
        switch (display.getRotation()) {
            case Surface.ROTATION_0:
                degrees = 0;
                break;

            case Surface.ROTATION_90:
                degrees = 90;
                break;

            case Surface.ROTATION_180:
                degrees = 180;
                break;

            case Surface.ROTATION_270:
                degrees = 270;
                break;
        }

        Camera.CameraInfo info = new Camera.CameraInfo();
        Camera.getCameraInfo(cameraId, info);
        int camOrientation = info.orientation;
        int facing = info.facing;

        if (facing == Camera.CameraInfo.CAMERA_FACING_FRONT)
            degrees = (camOrientation + degrees) % 360;
        else
            degrees = (camOrientation - degrees + 360) % 360;

        return degrees;
    }

    public int getExposure() {
        // A camera with no stored exposure (ids 2 and up, or any id before loadSettings) reads
        // as 0, the default loadSettings uses.
        return exposureMap.containsKey(cameraId) ? exposureMap.get(cameraId) : 0;
    }

    /**
     * Opens the current camera, applies focus and white balance settings and hands it to the
     * GPU image for preview.
     */
    public void openCamera() {
        synchronized (lock) {
            // An already open camera is released first so only one device handle is held; its
            // callback is cleared but its preview is not stopped here.
            if (camera != null && !released.get()) {
                try {
                    camera.setPreviewCallback(null);
                    camera.release();
                } catch (Exception e) {
                    Log.e("CameraLoader", "Error releasing existing camera: " + e.getMessage());
                }
                camera = null;
            }
            // Cleared before opening so the checks below, including supportWhiteBalance, see a
            // live camera.
            released.set(false);
            Camera opened;
            try {
                // Camera.open throws if the id is invalid or the device is busy; released is then
                // set back to true.
                opened = Camera.open(cameraId);
                camera = opened;
            } catch (Exception e) {
                Log.e("CameraLoader", "Failed to open camera: " + e.getMessage());
                released.set(true);
                return;
            }
            if (opened == null) {
                Log.e("CameraLoader", "Camera is null after opening");
                released.set(true);
                return;
            }
            try {
                Camera.Parameters params = opened.getParameters();
                if (params != null) {
                    if (params.getSupportedFocusModes() != null &&
                            params.getSupportedFocusModes().contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE)) {
                        params.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
                    }
                    // supportWhiteBalance re-enters the held lock and reads the new camera's
                    // parameters; the stored mode is applied only when the device lists any modes
                    // and the entry for this id is non-empty.
                    if (supportWhiteBalance() && whiteBalanceMap.get(cameraId) != null
                            && !whiteBalanceMap.get(cameraId).isEmpty()) {
                        params.setWhiteBalance(whiteBalanceMap.get(cameraId));
                    }
                    camera.setParameters(params);
                }
                // Rotation comes from the current display and this camera's sensor, and front
                // cameras are mirrored horizontally in the GPU view.
                int orientation = getCameraDisplayOrientation(activity, cameraId);
                Camera.CameraInfo info = new Camera.CameraInfo();
                Camera.getCameraInfo(cameraId, info);
                boolean flipHorizontal = info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT;
                // Without a view or GPUImage the camera stays open but is not connected to any
                // preview.
                if (!released.get() && camera != null
                        && gpuImageView != null && gpuImageView.getGPUImage() != null) {
                    try {
                        if (camera != null) {
                            gpuImageView.getGPUImage().setUpCamera(camera, orientation, flipHorizontal, false);
                        } else {
                            Log.e("CameraLoader", "Camera became null before setUpCamera call");
                        }
                    } catch (NullPointerException e) {
                        // A null pointer while wiring the preview releases the camera; any other
                        // exception is only logged and the camera stays open.
                        Log.e("CameraLoader", "NullPointerException in setUpCamera: " + e.getMessage());
                        handleCameraRelease();
                    } catch (Exception e) {
                        Log.e("CameraLoader", "Exception in setUpCamera: " + e.getMessage());
                    }
                }
            } catch (RuntimeException e) {
                Log.e("CameraLoader", "Camera is being used after Camera.release() was called: " + e.getMessage());
                handleCameraRelease();
            } catch (Exception e) {
                Log.e("CameraLoader", "Error setting up camera: " + e.getMessage());
                handleCameraRelease();
            }
        }
    }

    /**
     * Release camera resources in order:
     * 1. Pause rendering -> 2. Stop camera callbacks -> 3. Release camera hardware
     */
    public void releaseCamera() {
        // 1. Pause rendering
        if (gpuImageView != null) {
            try {
                gpuImageView.onPause();
            } catch (Exception e) {
                Log.e("CameraLoader", "releaseCamera: onPause error: " + e.getMessage());
            }
        }

        // 2. Stop camera callbacks and preview
        // 3. Release camera hardware
        synchronized (lock) {
            // Same teardown as handleCameraRelease: released is set first, then callbacks cleared,
            // preview stopped, texture detached and the device released, each step logged on
            // failure.
            released.set(true);
            if (camera != null) {
                try {
                    camera.setPreviewCallback(null);
                } catch (Exception e) {
                    Log.e("CameraLoader", "releaseCamera: setPreviewCallback error: " + e.getMessage());
                }
                try {
                    camera.setPreviewCallbackWithBuffer(null);
                } catch (Exception e) {
                    Log.e("CameraLoader", "releaseCamera: setPreviewCallbackWithBuffer error: " + e.getMessage());
                }
                try {
                    camera.stopPreview();
                } catch (Exception e) {
                    Log.e("CameraLoader", "releaseCamera: stopPreview error: " + e.getMessage());
                }
                // Disconnect SurfaceTexture before release
                disconnectSurfaceTexture(camera);
                try {
                    camera.release();
                } catch (Exception e) {
                    Log.e("CameraLoader", "releaseCamera: release error: " + e.getMessage());
                }
                camera = null;
            }
        }
    }

    /**
     * Only camera ids 0 and 1 are restored, defaulting to an empty white balance and exposure 0;
     * the restored cameraId takes effect at the next openCamera.
     */
    public void loadSettings(final Context context) {
        whiteBalanceMap.put(0, TelescopePrefs.getString(context, "currentWhiteBalanceCam0", ""));
        whiteBalanceMap.put(1, TelescopePrefs.getString(context, "currentWhiteBalanceCam1", ""));
        exposureMap.put(0, TelescopePrefs.getInt(context, "currentExposureCam0", 0));
        exposureMap.put(1, TelescopePrefs.getInt(context, "currentExposureCam1", 0));
        cameraId = TelescopePrefs.getInt(context, "currentCameraId", 0);
    }

    public void saveSettings(final Context context) {
        // Reads the entries for ids 0 and 1, so it expects loadSettings to have filled them.
        TelescopePrefs.putString(context, "currentWhiteBalanceCam0", whiteBalanceMap.get(0));
        TelescopePrefs.putString(context, "currentWhiteBalanceCam1", whiteBalanceMap.get(1));
        TelescopePrefs.putInt(context, "currentExposureCam0", exposureMap.get(0));
        TelescopePrefs.putInt(context, "currentExposureCam1", exposureMap.get(1));
        TelescopePrefs.putInt(context, "currentCameraId", cameraId);
    }

    /**
     * Stores the value under the current camera id for getExposure and saveSettings.
     */
    public void setExposure(int val) {
        exposureMap.put(cameraId, val);
    }

    /**
     * Stored under the current camera id and applied at the next openCamera.
     */
    public void setWhiteBalance(String whiteBalance) {
        whiteBalanceMap.put(cameraId, whiteBalance);
    }

    /**
     * Must be set before openCamera for the camera to be attached to the preview; the release
     * paths also pause it.
     */
    public void setGpuImageView(GPUImageView gpuImageView) {
        this.gpuImageView = gpuImageView;
    }

    public boolean supportExposure() {
        synchronized (lock) {
            if (released.get() || camera == null) return false;
            try {
                Camera.Parameters params = camera.getParameters();
                if (params == null) return false;
                // The legacy API reports 0 for both bounds when exposure compensation is
                // unsupported, so support is read as both bounds being nonzero.
                return (params.getMinExposureCompensation() != 0 && params.getMaxExposureCompensation() != 0);
            } catch (RuntimeException e) {
                Log.e("CameraLoader", "supportExposure: Camera is being used after release: " + e.getMessage());
                handleCameraRelease();
                return false;
            } catch (Exception e) {
                Log.e("CameraLoader", "supportExposure: Error: " + e.getMessage());
                return false;
            }
        }
    }

    public boolean supportWhiteBalance() {
        synchronized (lock) {
            if (released.get() || camera == null) return false;
            try {
                Camera.Parameters params = camera.getParameters();
                if (params == null) return false;
                List<String> whiteBalance = params.getSupportedWhiteBalance();
                // A null or empty list of modes means no white balance control.
                return whiteBalance != null && whiteBalance.size() > 0;
            } catch (RuntimeException e) {
                Log.e("CameraLoader", "supportWhiteBalance: Camera is being used after release: " + e.getMessage());
                handleCameraRelease();
                return false;
            } catch (Exception e) {
                Log.e("CameraLoader", "supportWhiteBalance: Error: " + e.getMessage());
                return false;
            }
        }
    }

    public void switchCamera() {
        // With one camera or none there is nothing to switch to, so the call does nothing.
        if (numberOfCameras > 1) {
            // 1. Stop camera callbacks and preview
            // 2. Release camera hardware and move to the next camera
            synchronized (lock) {
                released.set(true);
                if (camera != null) {
                    try {
                        camera.setPreviewCallback(null);
                    } catch (Exception e) {
                        Log.e("CameraLoader", "switchCamera: setPreviewCallback error: " + e.getMessage());
                    }
                    try {
                        camera.setPreviewCallbackWithBuffer(null);
                    } catch (Exception e) {
                        Log.e("CameraLoader", "switchCamera: setPreviewCallbackWithBuffer error: " + e.getMessage());
                    }
                    try {
                        camera.stopPreview();
                    } catch (Exception e) {
                        Log.e("CameraLoader", "switchCamera: stopPreview error: " + e.getMessage());
                    }
                    // Disconnect SurfaceTexture before release
                    disconnectSurfaceTexture(camera);
                    try {
                        camera.release();
                    } catch (Exception e) {
                        Log.e("CameraLoader", "switchCamera: release error: " + e.getMessage());
                    }
                    camera = null;
                }
                // Advances cyclically; with 2 cameras, id 1 becomes (1 + 1) % 2 = 0.
                cameraId = (cameraId + 1) % numberOfCameras;
            }
            // Reopened after the lock is released; openCamera takes it again itself, and a failed
            // open leaves released true.
            openCamera();
            if (gpuImageView != null) {
                try {
                    // Rendering is resumed even if openCamera failed, since its outcome is not
                    // checked here.
                    gpuImageView.onResume();
                } catch (Exception e) {
                    Log.e("CameraLoader", "switchCamera: onResume error: " + e.getMessage());
                }
            }
        }
    }
}
