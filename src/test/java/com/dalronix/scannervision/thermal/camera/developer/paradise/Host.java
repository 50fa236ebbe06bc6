/*
 * Fakes a phone for Robolectric tests. setUp() must run before an Activity opens, because it
 * grants permissions and registers the cameras, sensors, GPS fix and storage that screens read
 * when they start. idle() advances the main looper's clock, startNext() opens the Activity named
 * by the last started Intent, and shot() renders a window into a PNG. Every member is static, and
 * the state it sets lives in Robolectric's shadows.
 */
package com.dalronix.scannervision.thermal.camera.developer.paradise;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ConfigurationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.hardware.Camera;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowSensor;

/**
 * TEST HELPER: the host's part of a phone, for tests and the run example. Grants the app's
 * permissions, adds a back and a front camera with zoom, flash, white-balance, exposure and focus
 * parameters, reports a GLES 2 device, adds an accelerometer and a magnetometer, a GPS fix, and
 * makes the Pictures folder.
 */
public final class Host {
    /**
     * Coordinates of the simulated GPS fix, public so tests can compare against them.
     */
    public static final double LATITUDE = 48.8584, LONGITUDE = 2.2945;

    private Host() {}

    public static Application setUp() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        PackageInfo info = app.getPackageManager().getPackageInfo(app.getPackageName(), PackageManager.GET_PERMISSIONS);
        // Grants every permission the manifest requests, so the app's permission checks pass.
        shadowOf(app).grantPermissions(info.requestedPermissions);

        ConfigurationInfo gl = new ConfigurationInfo();
        // The GLES version packs the major version in the upper 16 bits, so 0x20000 reads as 2.0.
        gl.reqGlEsVersion = 0x20000;
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setDeviceConfigurationInfo(gl);

        // Clears cameras left over from an earlier test before ids 0 and 1 are added again.
        ShadowCamera.clearCameraInfo();
        for (int id = 0; id < 2; id++) {
            Camera.CameraInfo ci = new Camera.CameraInfo();
            ci.facing = id == 0 ? Camera.CameraInfo.CAMERA_FACING_BACK : Camera.CameraInfo.CAMERA_FACING_FRONT;
            ci.orientation = 90;
            ShadowCamera.addCameraInfo(id, ci);
            // Each camera is opened once here to store its parameters, then released so the app
            // can open it.
            Camera camera = Camera.open(id);
            Camera.Parameters p = camera.getParameters();
            StringBuilder ratios = new StringBuilder("100");
            // Builds 31 ratios, 100, 110 and so on up to 400, one per zoom step from 0 to 30 to
            // match max-zoom 30; for example, step 10 is 200.
            for (int z = 1; z <= 30; z++) ratios.append(',').append(100 + z * 10);
            p.set("zoom-supported", "true");
            p.set("smooth-zoom-supported", "false");
            p.set("max-zoom", "30");
            p.set("zoom", "0");
            p.set("zoom-ratios", ratios.toString());
            p.set("whitebalance-values", "auto,incandescent,fluorescent,daylight,cloudy-daylight");
            p.set("whitebalance", "auto");
            p.set("focus-mode-values", "auto,continuous-picture,continuous-video,fixed");
            // Only the back camera lists flash modes other than off.
            p.set("flash-mode-values", id == 0 ? "auto,on,off,torch" : "off");
            p.set("flash-mode", "off");
            p.set("picture-size-values", "640x480,1280x960");
            camera.setParameters(p);
            camera.release();
        }

        SensorManager sensors = (SensorManager) app.getSystemService(Context.SENSOR_SERVICE);
        // Registered so screens that ask the SensorManager for these types get a sensor instead of
        // null.
        shadowOf(sensors).addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
        shadowOf(sensors).addSensor(ShadowSensor.newInstance(Sensor.TYPE_MAGNETIC_FIELD));

        LocationManager lm = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(LATITUDE);
        fix.setLongitude(LONGITUDE);
        fix.setAccuracy(5);
        // Timestamped now so the fix is current when screens read it.
        fix.setTime(System.currentTimeMillis());
        // Both providers are enabled, but the fix is posted only as a GPS location.
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        shadowOf(lm).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
        shadowOf(lm).simulateLocation(fix);

        // As on a phone, Pictures sits in external storage (the FileProvider's external-path root).
        File pictures = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        // Setting the external storage root to the parent of Pictures keeps the Pictures path the
        // same before and after the call.
        ShadowEnvironment.setExternalStorageDirectory(pictures.getParentFile().toPath());
        pictures.mkdirs();
        return app;
    }

    /** Runs the main looper for this many milliseconds of clock time. */
    public static void idle(long ms) {
        // idleFor advances the shadow clock and runs every task that falls due within it, delayed
        // ones included.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /** Starts the Activity that the last started Intent names, as the phone would; null if none. */
    public static Activity startNext() throws Exception {
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        // A null Intent means nothing was started, and an Intent without a component cannot be
        // built here, so both return null.
        if (next == null || next.getComponent() == null) return null;
        // asSubclass throws ClassCastException if the named class is not an Activity.
        Class<? extends Activity> cls = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
        return Robolectric.buildActivity(cls, next).setup().get();
    }

    /** Draws the Activity's window into target/screens/NAME.png. */
    public static File shot(Activity activity, String name) throws Exception {
        View v = activity.getWindow().getDecorView();
        // Math.max(1, ...) keeps the bitmap size legal when the window has not been laid out and
        // measures 0.
        Bitmap b = Bitmap.createBitmap(Math.max(1, v.getWidth()), Math.max(1, v.getHeight()), Bitmap.Config.ARGB_8888);
        v.draw(new Canvas(b));
        // The path is relative to the working directory of the test run.
        File f = new File("target/screens/" + name + ".png");
        f.getParentFile().mkdirs();
        try (FileOutputStream o = new FileOutputStream(f)) {
            b.compress(Bitmap.CompressFormat.PNG, 100, o);
        }
        return f;
    }
}
