/*
 * Robolectric tests for CameraLoader running against shadow cameras. Opening a camera applies the
 * stored white balance, and photo or video mode picks the matching focus mode. Switching walks
 * through the cameras with exposure and white balance kept per camera, and
 * saveSettings/loadSettings carry them over to a new loader. Calls on a loader with no open camera
 * change nothing.
 */
package app.camera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.hardware.Camera;

import com.dalronix.scannervision.thermal.camera.developer.paradise.Host;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowCamera;

@RunWith(RobolectricTestRunner.class)
public class CameraLoaderTest {
    private Activity activity;

    @Before
    public void setUp() throws Exception {
        Host.setUp();
        // A fully set-up activity serves as the Context for the preferences and the loader.
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    /** Opens the stored camera with its white balance, and photo/video modes pick the matching focus mode. */
    @Test
    public void openAppliesStoredWhiteBalanceAndFocusModes() {
        // Stored before the loader exists so loadSettings() picks it up; the key ends with camera
        // index 0.
        TelescopePrefs.putString(activity, "currentWhiteBalanceCam0", "daylight");
        CameraLoader loader = new CameraLoader(activity);
        // The test environment exposes two cameras unless a test adds more.
        assertEquals(2, loader.numberOfCameras);
        loader.loadSettings(activity);
        loader.openCamera();
        Camera camera = loader.getCamera();
        assertNotNull(camera);
        assertTrue(loader.supportWhiteBalance());
        assertEquals("daylight", camera.getParameters().getWhiteBalance());
        assertEquals(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE, camera.getParameters().getFocusMode());

        loader.changeToVideo();
        assertEquals(Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO, camera.getParameters().getFocusMode());
        loader.changeToPhoto();
        assertEquals(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE, camera.getParameters().getFocusMode());

        // After release no camera is open, so white balance is reported unsupported.
        loader.releaseCamera();
        assertNull(loader.getCamera());
        assertFalse(loader.supportWhiteBalance());
    }

    /** Switching moves to the next camera; exposure and white balance are kept per camera and restored. */
    @Test
    public void switchKeepsSettingsPerCameraAcrossRestart() {
        CameraLoader loader = new CameraLoader(activity);
        loader.loadSettings(activity);
        loader.openCamera();
        Camera back = loader.getCamera();
        // This -1 belongs to camera 0 and must survive switching away and coming back.
        loader.setExposure(-1);

        loader.switchCamera();
        Camera front = loader.getCamera();
        assertNotNull(front);
        assertNotSame(back, front);
        assertEquals(0, loader.getExposure());
        loader.setExposure(2);
        loader.setWhiteBalance("cloudy-daylight");
        loader.releaseCamera();
        // Settings are saved after release, while the front camera is the current one.
        loader.saveSettings(activity);

        CameraLoader restarted = new CameraLoader(activity);
        restarted.loadSettings(activity);
        // The restarted loader comes back on the front camera, so its stored exposure of 2 is
        // current even before opening.
        assertEquals(2, restarted.getExposure());
        restarted.openCamera();
        assertEquals("cloudy-daylight", restarted.getCamera().getParameters().getWhiteBalance());
        restarted.switchCamera();
        // Switching returns to camera 0, whose -1 was saved as well.
        assertEquals(-1, restarted.getExposure());
        restarted.releaseCamera();
    }

    /** On a device with a third camera, switching to it reads the default exposure. */
    @Test
    public void thirdCameraReadsTheDefaultExposure() {
        // Registers a camera at index 2. Two switches from camera 0 reach it, and with no stored
        // value it reads exposure 0.
        ShadowCamera.addCameraInfo(2, new Camera.CameraInfo());
        CameraLoader loader = new CameraLoader(activity);
        loader.loadSettings(activity);
        loader.openCamera();
        loader.switchCamera();
        loader.switchCamera();
        assertNotNull(loader.getCamera());
        assertEquals(0, loader.getExposure());
        loader.releaseCamera();
    }

    /** Every operation on a camera that is not open is a no-op. */
    @Test
    public void closedCameraIsIgnored() {
        CameraLoader loader = new CameraLoader(activity);
        // Neither call may throw when openCamera() was never called.
        loader.changeToPhoto();
        loader.changeToVideo();
        assertNull(loader.getCamera());
        assertFalse(loader.supportExposure());
        assertFalse(loader.supportWhiteBalance());
    }
}
