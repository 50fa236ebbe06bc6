/*
 * A single manual test that runs real and simulated time side by side in 100 ms slices. Each slice
 * pairs a real sleep with an equal Host.idle, so background threads and the main looper advance
 * together. The only assertion is that the saved PNG is non-empty.
 */
package com.dalronix.scannervision.thermal.camera.developer.paradise;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import java.io.File;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * The run example: starts an Activity as a phone would, with the host's part done by {@link Host},
 * follows the Activities it starts for some seconds, prints the one on top and saves its PNG under
 * target/screens/. {@code -Dactivity=.MainActivity} names another Activity (default: the app's start,
 * SplashActivity_loading),
 * {@code -Dseconds=N} the time to run (default 12).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h720dp-xhdpi")
public class RunApp {
    @Test
    public void run() throws Exception {
        Host.setUp();
        String pkg = RuntimeEnvironment.getApplication().getPackageName();
        // Several screens have launcher icons; the app starts at the splash.
        String name = System.getProperty("activity", ".SplashActivity_loading");
        // A leading dot is expanded with the application's package name, so ".MainActivity"
        // becomes pkg + ".MainActivity"; a full class name is used as given.
        if (name.startsWith(".")) {
            name = pkg + name;
        }
        // asSubclass throws ClassCastException at once if the named class is not an Activity; an
        // unknown name throws ClassNotFoundException.
        Activity top = Robolectric.buildActivity(Class.forName(name).asSubclass(Activity.class)).setup().get();
        long seconds = Long.parseLong(System.getProperty("seconds", "12"));
        // Runs seconds * 10 steps of 100 ms each; the default of 12 seconds gives 120 steps.
        for (long t = 0; t < seconds * 10; t++) {
            Thread.sleep(100); // the app's own worker threads run in real time
            Host.idle(100);
            Activity next = Host.startNext();
            // A null from Host.startNext keeps the current top; a non-null result becomes the
            // activity that is shot at the end.
            if (next != null) top = next;
        }
        File png = Host.shot(top, top.getClass().getSimpleName());
        System.out.println("RunApp: on top: " + top.getClass().getName() + " -> " + png);
        assertTrue(png.length() > 0);
    }
}
