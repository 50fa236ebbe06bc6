/*
 * Gate screen for the camera permission. onResume forwards to MainActivity as soon as the camera
 * is granted; otherwise it requests the permission once, with request code 100. Both onResume and
 * the result callback can navigate, but the navigated latch starts MainActivity at most once.
 */
package com.dalronix.scannervision.thermal.camera.developer.paradise;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.view.View;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import app.ui.LayoutIds2;
import app.ui.ViewIds;

public class PermissionsActivity extends AppCompatActivity {

    private LinearLayout permissionLayout;
    /**
     * Latch that lets navigateToMain start MainActivity and finish only the first time it is
     * called.
     */
    private boolean navigated = false;
    /**
     * Prevents a new request on each onResume. The permission dialog pauses and resumes this
     * activity, which would otherwise request again in a loop.
     */
    private boolean permissionRequested = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LayoutIds2.activityPermissions);
        permissionLayout = findViewById(ViewIds.permissionLayout);
    }

    /* ---------------- UI Actions ---------------- */

    public void btnTurnOn_Click(View view) {
        // Open app settings
        Intent intent = new Intent();
        // Opens this app's system details page, where the user can grant the permission by hand.
        intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        intent.setData(Uri.fromParts("package", getPackageName(), null));
        startActivity(intent);
    }

    /* ---------------- Permission Result ---------------- */

    @Override
    public void onRequestPermissionsResult(
            int requestCode,
            @NonNull String[] permissions,
            @NonNull int[] grantResults) {

        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // Ignores results for other request codes; 100 matches the code used in onResume.
        if (requestCode != 100) return;

        // Any result other than granted sends the user to MainActivity. An empty grantResults
        // array skips the loop and falls through to showing the layout.
        for (int result : grantResults) {
            if (result != PackageManager.PERMISSION_GRANTED) {
                navigateToMain();
                return;
            }
        }

        // Reached only when every result is granted, or when no results were returned.
        permissionLayout.setVisibility(View.VISIBLE);
    }

    /* ---------------- Lifecycle ---------------- */

    @Override
    protected void onResume() {
        super.onResume();

        boolean cameraGranted =
                ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA)
                        == PackageManager.PERMISSION_GRANTED;

        if (cameraGranted) {
            navigateToMain();
            return;
        }

        // Request the permission only once
        if (!permissionRequested) {
            permissionRequested = true;
            ActivityCompat.requestPermissions(
                    this,
                    new String[]{Manifest.permission.CAMERA},
                    100
            );
        }
    }

    /* ---------------- Navigation ---------------- */

    private void navigateToMain() {
        if (!navigated) {
            navigated = true;
            startActivity(new Intent(PermissionsActivity.this, MainActivity.class));
            finish();
        }
    }
}
