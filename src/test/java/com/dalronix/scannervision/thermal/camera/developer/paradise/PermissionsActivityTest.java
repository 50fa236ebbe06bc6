/*
 * Robolectric tests of PermissionsActivity's two outcomes. With Host.setUp() run first, the
 * activity forwards straight to MainActivity and finishes. Without it, the activity requests
 * CAMERA with request code 100. An empty permission result then reveals a panel, and the panel's
 * second child launches the system app-details settings for this package.
 */
package com.dalronix.scannervision.thermal.camera.developer.paradise;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import app.ui.ViewIds;

@RunWith(RobolectricTestRunner.class)
public class PermissionsActivityTest {

    @Test
    public void cameraGranted_opensTheHub() throws Exception {
        // Only this test calls Host.setUp() before building the activity; the other test skips it
        // and gets a CAMERA request instead of the forward to MainActivity.
        Host.setUp();
        PermissionsActivity activity = Robolectric.buildActivity(PermissionsActivity.class).setup().get();
        // getNextStartedActivity pops the first recorded start, so this checks the very first
        // activity launched.
        assertEquals(MainActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void cameraAskedOnce_theTurnOnButtonOpensTheAppSettings() {
        PermissionsActivity activity = Robolectric.buildActivity(PermissionsActivity.class).setup().get();
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        // The same code, 100, is fed back to onRequestPermissionsResult below, so the activity's
        // result handler must accept it.
        assertEquals(100, request.requestCode);
        assertEquals(Manifest.permission.CAMERA, request.requestedPermissions[0]);

        // a cancelled request (empty result) shows the "turn on in settings" panel
        activity.onRequestPermissionsResult(100, new String[0], new int[0]);
        ViewGroup panel = activity.findViewById(ViewIds.permissionLayout);
        assertEquals(View.VISIBLE, panel.getVisibility());
        // The button is found by position, so reordering the panel's children changes which view
        // this test presses.
        panel.getChildAt(1).performClick();
        Intent settings = shadowOf(activity).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
        // The data must be this app's package: URI, which opens the settings screen on this app's
        // own page.
        assertEquals("package:" + activity.getPackageName(), settings.getDataString());
    }
}
