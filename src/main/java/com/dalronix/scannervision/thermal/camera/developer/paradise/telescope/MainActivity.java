/*
 * Runs a camera screen that shows the live picture through a GPU filter chain, zooms, sets
 * exposure, white balance and a flash torch, and takes photos or records video into
 * FileTrashManager.telescopeDir. onCreate binds the views, builds the CameraLoader and restores
 * saved settings. Each onResume then builds a new GPUImageView, opens the camera, installs a
 * filter group of a transform filter followed by a MovieWriter, and starts the accelerometer and
 * the autofocus poll. onPause undoes those steps in reverse and saves the settings. Zoom is split
 * across two places: applyZoom picks a camera zoom ratio and puts any remaining magnification into
 * the GPU scale. Accelerometer jumps set focusNeeded, and a 500 ms timer starts an autofocus once
 * the device has been still for a second.
 */
package com.dalronix.scannervision.thermal.camera.developer.paradise.telescope;

import android.animation.Animator;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.Rect;
import android.hardware.Camera;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.opengl.Matrix;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.MotionEvent;
import android.view.OrientationEventListener;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AccelerateInterpolator;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.OnBackPressedCallback;
import androidx.appcompat.app.AppCompatActivity;

import app.camera.CameraLoader;
import app.camera.FileTrashManager;
import app.camera.TelescopePrefs;
import app.camera.WindowInsetsHelper;

import app.ui.IconIds;
import app.ui.LayoutIds2;
import app.ui.StringIds2;
import app.ui.ViewIds;

import jp.co.cyberagent.android.gpuimage.GPUImageView;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageFilterGroup;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageTransformFilter;

import com.bumptech.glide.Glide;
import com.dalronix.scannervision.thermal.camera.developer.paradise.PhotoViewActivitynew;
import com.dalronix.scannervision.thermal.camera.developer.paradise.adhelper.Pasa_N_Ac;
import com.dalronix.scannervision.thermal.camera.developer.paradise.telescope.whiteballance.CameraGridView;
import com.dalronix.scannervision.thermal.camera.developer.paradise.utils.SeekBaApps;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

import video.writer.MovieWriter;
import whitebalance.WhiteBalanceMenu;
import whitebalance.WhiteBalanceOption;
import whitebalance.WhiteBalancePopup;

public class MainActivity extends AppCompatActivity implements SensorEventListener, View.OnClickListener, SeekBar.OnSeekBarChangeListener {

    /**
     * Holds the camera used by this screen. Every parameter change in this class reads the camera
     * through getCamera(), and callers either check it for null or wrap the work in a try block.
     */
    private CameraLoader cameraController;

    /**
     * Written by the orientation listener and only ever set to 0, 90 or 270.
     */
    private int deviceOrientation = 0;
    /**
     * Saved under "show_grid". It drives both the grid overlay and the selected state of the grid
     * toggle.
     */
    private boolean gridVisible = true;
    private float pendingZoom;

    //Members
    private SeekBaApps zoomSeekBar;

    private SeekBaApps exposureSeekBar;

    /**
     * Created anew by setupPreview on each resume and removed from previewContainer in onPause, so
     * it is null before the first resume.
     */
    private GPUImageView previewView;

    private CameraGridView gridView;

    private boolean autoFocusEnabled, flashOn, hasFlash;
    private View photoModeButton, videoModeButton, recordingIndicator, blinkIndicator, autoFocusPanel, gridToggle,
            shutterOverlay;
    private ImageView switchCameraButton, recordButton, lastPhotoPreview, whiteBalanceButton, focusRing, shutterButton;
    private TextView recordingTimeText, zoomText, statusText, exposureText, autoFocusToggleText, flashText;
    private RelativeLayout previewContainer, whiteBalanceContainer;

    /**
     * Applies the GPU part of the zoom: applyZoom writes a uniform scale matrix of scaleFactor
     * into it. It is created in setupFilters, so applyZoom depends on setupFilters having run.
     */
    private GPUImageTransformFilter scaleFilter;
    /**
     * Last filter in the group, so it receives frames after they are scaled. startRecording and
     * stopRecording control it.
     */
    private MovieWriter videoRecorder;

    //Helpers
    private OrientationEventListener orientationListener;

    //Configurations
    private float zoomLevel = 1;

    /**
     * Portion of the zoom done on the GPU. It stays 1 while the camera's own ratios cover
     * zoomLevel; past the largest ratio it is zoomLevel divided by that ratio. Saved as
     * "currentScale".
     */
    private float scaleFactor = 1;

    /**
     * Elapsed recording seconds. The Timer thread increments it and the UI thread reads it to
     * format the clock.
     */
    private long recordSeconds = 0;

    private boolean recording;
    /**
     * Exposure as a 0..100 percentage of the camera's compensation range. applyExposure turns it
     * into a compensation step, and updateExposureText derives it back from the camera.
     */
    private float exposureLevel;

    /**
     * Supplies accelerometer readings to onSensorChanged. This activity registers for them in
     * onResume and unregisters in onPause.
     */
    private SensorManager sensorManager;

    private Sensor accelerometer;

    /**
     * Shared timer for the per-recording tick tasks. It lives as long as the activity; only its
     * tasks are cancelled.
     */
    private Timer recordingTimer;

    /**
     * Non-null only between startAutoFocusTimer and cancelAutoFocusTimer. The null check in start
     * stops a second resume from scheduling a second poll.
     */
    private Timer autoFocusTimer;

    /**
     * Shown when a permission result counts as denied. The back callback hides it before it will
     * finish the activity.
     */
    private View permissionPanel;
    /**
     * Display size in pixels, read once in onCreate and passed to the video recorder as the frame
     * size.
     */
    private int screenWidth;
    private int screenHeight;

    /**
     * lastInteractionTime is the last time motion or a tap asked for focus; the autofocus poll
     * waits until 1000 ms have passed since then. lastCaptureTime is stamped on each capture.
     */
    private long lastInteractionTime, lastCaptureTime;
    /**
     * Set by markFocusNeeded. triggerAutoFocus clears it only after it starts an autofocus in AUTO
     * or MACRO mode, so in other focus modes the flag stays set.
     */
    private boolean focusNeeded;

    /**
     * Main-thread handler used with a single hide runnable, so focusAt can cancel a pending hide
     * with removeCallbacks before showing the ring again.
     */
    private Handler uiHandler = new Handler();
    private Runnable hideFocusRunnable = new Runnable() {
        @Override
        public void run() {
            focusRing.setVisibility(View.GONE);
        }
    };

    /**
     * Target file of the current or most recent recording. stopRecording uses it to build the
     * MediaStore entry.
     */
    private File videoFile;
    private TimerTask recordingTimerTask;
    /**
     * Previous accelerometer reading on each axis, compared with the next reading in
     * onSensorChanged.
     */
    private float lastAccelX = 0;

    private float lastAccelY = 0;

    private float lastAccelZ = 0;
    /**
     * Stays false until the first reading seeds the previous values, so the first event gives zero
     * deltas instead of being compared against 0.
     */
    private boolean sensorInitialized;
    /**
     * Binds views and click listeners, builds the CameraLoader and restores the saved grid, zoom,
     * scale and autofocus settings. The camera is opened only later, in onResume.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Back press first closes the permission panel if it is visible, and finishes the activity
        // only when the panel is already hidden.
        getOnBackPressedDispatcher().addCallback(this, new OnBackPressedCallback(true) {
            @Override
            public void handleOnBackPressed() {
                if (permissionPanel.getVisibility() == View.VISIBLE) {
                    permissionPanel.setVisibility(View.GONE);
                } else {
                    finish();
                }
            }
        });
        // The window feature and fullscreen flag are set before setContentView, since a window
        // feature has to be requested before content is added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(LayoutIds2.activityTelescope);
        WindowInsetsHelper.applyBottomInsetPadding(getWindow(),
                getWindow().getDecorView().findViewById(android.R.id.content));

        //Get screen size
        readScreenMetrics();

        // Init Views
        gridView = findViewById(ViewIds.gridView);
        zoomSeekBar = findViewById(ViewIds.zoomSeekBar);
        exposureSeekBar = findViewById(ViewIds.exposureSeekBar);
        permissionPanel = findViewById(ViewIds.permissionPanel);
        photoModeButton = findViewById(ViewIds.photoModeButton);
        videoModeButton = findViewById(ViewIds.videoModeButton);
        autoFocusPanel = findViewById(ViewIds.autoFocusPanel);
        autoFocusToggleText = findViewById(ViewIds.autoFocusToggle);
        recordingIndicator = findViewById(ViewIds.recordingIndicator);
        blinkIndicator = findViewById(ViewIds.blinkIndicator);
        exposureText = findViewById(ViewIds.exposureText);
        statusText = findViewById(ViewIds.statusText);
        zoomText = findViewById(ViewIds.zoomText);
        whiteBalanceButton = findViewById(ViewIds.whiteBalanceButton);
        recordingTimeText = findViewById(ViewIds.recordingTimeText);
        whiteBalanceContainer = findViewById(ViewIds.whiteBalanceContainer);
        shutterOverlay = findViewById(ViewIds.shutterOverlay);
        previewContainer = findViewById(ViewIds.previewContainer);
        focusRing = findViewById(ViewIds.focusRing);
        flashText = findViewById(ViewIds.flashText);
        gridToggle = findViewById(ViewIds.gridToggle);
        shutterButton = findViewById(ViewIds.shutterButton);
        recordButton = findViewById(ViewIds.recordButton);
        lastPhotoPreview = findViewById(ViewIds.lastPhotoPreview);
        // Runs once after the white balance button's first layout. It copies the button's left
        // edge and width onto the popup container so the menu lines up under the button, then
        // removes itself so later layouts leave the container alone.
        whiteBalanceButton.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v, int left, int top, int right, int bottom, int lOld, int tOld, int rOld,
                                       int bOld) {
                whiteBalanceButton.removeOnLayoutChangeListener(this);
                RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) whiteBalanceContainer.getLayoutParams();
                lp.leftMargin = left;
                lp.width = right - left;
                whiteBalanceContainer.requestLayout();
            }
        });

        //Setup Views
        whiteBalanceButton.setOnClickListener(this);
        gridToggle.setOnClickListener(this);
        flashText.setOnClickListener(this);
        shutterButton.setOnClickListener(this);
        recordButton.setOnClickListener(this);
        lastPhotoPreview.setOnClickListener(this);
        photoModeButton.setOnClickListener(this);
        videoModeButton.setOnClickListener(this);
        autoFocusToggleText.setOnClickListener(this);

        // Init motion sensor
        sensorManager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
        accelerometer = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);

        // Init cameraController
        cameraController = new CameraLoader(this);

        switchCameraButton = findViewById(ViewIds.switchCameraButton);
        switchCameraButton.setOnClickListener(this);

        // With fewer than two cameras there is nothing to switch to. INVISIBLE hides the button
        // but keeps its space in the layout.
        if (cameraController.numberOfCameras < 2) {
            switchCameraButton.setVisibility(View.INVISIBLE);
        }

        // Init orientation listener
        orientationListener = new OrientationEventListener(this, SensorManager.SENSOR_DELAY_NORMAL) {
            @Override
            public void onOrientationChanged(int orientation) {
                if (orientation == ORIENTATION_UNKNOWN)
                    return;
                // Splits the 0..359 degree angle into quarters centred on 0, 90, 180 and 270, and
                // the 135..225 quarter also records 0. For example, 100 gives 90, 300 gives 270
                // and 180 gives 0.
                if (orientation >= 315 || orientation < 45) {
                    deviceOrientation = 0;
                } else if (orientation >= 45 && orientation < 135) {
                    deviceOrientation = 90;
                } else if (orientation >= 135 && orientation < 225) {
                    deviceOrientation = 0;
                } else if (orientation >= 225 && orientation < 315) {
                    deviceOrientation = 270;
                }
            }
        };

        // Init other views
        hasFlash = getApplicationContext().getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA_FLASH);
        photoModeButton.setSelected(true);
        recordingTimer = new Timer();

        // Each slider step goes to adjustZoom, which divides it by 100, so a step of 50 adds 0.5x
        // to zoomLevel.
        zoomSeekBar.setOnSeekBarChangeListener(new SeekBaApps.OnValueChangeListener() {
            @Override
            public void onValueChanged(double amount) {
                if (pendingZoom >= 1 && pendingZoom <= 35) {
                    pendingZoom += amount;
                }
                adjustZoom((float) amount);
            }

            @Override
            public void onValueChangeFinished(SeekBaApps slider, double amount) {

            }
        });

        exposureSeekBar.setOnSeekBarChangeListener(new SeekBaApps.OnValueChangeListener() {
            @Override
            public void onValueChanged(double amount) {
                // Moves exposureLevel by a tenth of the slider step, so a step of 25 adds 2.5
                // points. The clamps below keep the value in 0..100 even when a step overshoots;
                // for example, 98 plus 0.5 of a 5-step lands at 100.
                if (amount > 0 && exposureLevel < 100) {
                    exposureLevel += amount / 10;
                }
                if (amount < 0 && exposureLevel > 0) {
                    exposureLevel -= -amount / 10;
                }
                if (exposureLevel > 100) {
                    exposureLevel = 100;
                }
                if (exposureLevel < 0) {
                    exposureLevel = 0;
                }
                applyExposure();
            }

            @Override
            public void onValueChangeFinished(SeekBaApps slider, double amount) {

            }
        });

        // Restore application states
        gridVisible = TelescopePrefs.getBoolean(this, "show_grid", true);
        zoomLevel = TelescopePrefs.getFloat(this, "currentZoom", 1);
        scaleFactor = TelescopePrefs.getFloat(this, "currentScale", 1);
        autoFocusEnabled = TelescopePrefs.getBoolean(this, "autoFocusEnabled", true);
        cameraController.loadSettings(this);
        autoFocusToggleText.setSelected(autoFocusEnabled);
        autoFocusToggleText.setText(autoFocusEnabled ? "ON" : "OFF");
        // The autofocus panel appears after one second. The check inside the runnable skips it if
        // autofocus was switched off during the delay.
        if (autoFocusEnabled) {
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (autoFocusEnabled) {
                        autoFocusPanel.setVisibility(View.VISIBLE);
                    }
                }
            }, 1000);
        } else {
            autoFocusPanel.setVisibility(View.GONE);
        }
        updateGridVisibility();
    }

    /**
     * Handles request code 100 (photo capture) and 200 (recording). If every result is granted,
     * the blocked action is retried after one second; otherwise the status text and permission
     * panel are shown. Null or empty arrays, which Android delivers when the request is
     * interrupted, are treated as a denial.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (permissions == null || grantResults == null) {
            Log.e("MainActivity", "onRequestPermissionsResult: null arrays received");
            if (requestCode == 100) {
                statusText.setText(getString(StringIds2.cameraPermissionDenied));
                permissionPanel.setVisibility(View.VISIBLE);
            } else if (requestCode == 200) {

                statusText.setText(getString(StringIds2.videoPermissionDenied));
                permissionPanel.setVisibility(View.VISIBLE);
            }
            return;
        }
        if (permissions.length == 0 || grantResults.length == 0) {
            Log.e("MainActivity", "onRequestPermissionsResult: empty arrays received");
            if (requestCode == 100) {
                statusText.setText(getString(StringIds2.cameraPermissionDenied));
                permissionPanel.setVisibility(View.VISIBLE);
            } else if (requestCode == 200) {

                statusText.setText(getString(StringIds2.videoPermissionDenied));
                permissionPanel.setVisibility(View.VISIBLE);
            }
            return;
        }

        boolean granted = true;
        // A single entry that is not granted makes the whole request count as denied.
        for (int r : grantResults) {
            if (r != PackageManager.PERMISSION_GRANTED) {
                granted = false;
            }
        }

        switch (requestCode) {
            case 100:
                if (granted) {
                    // The retry runs only if a preview view exists, because both capture and
                    // recording go through it.
                    new Handler().postDelayed(new Runnable() {
                        public void run() {
                            if (previewView != null) {
                                focusAndCapture();
                            }
                        }
                    }, 1000);
                } else {
                    statusText.setText(getString(StringIds2.cameraPermissionDenied));
                    permissionPanel.setVisibility(View.VISIBLE);
                }
                break;
            case 200:
                if (granted) {
                    new Handler().postDelayed(new Runnable() {
                        public void run() {
                            if (previewView != null) {
                                toggleRecording();
                            }
                        }
                    }, 1000);
                } else {

                    statusText.setText(getString(StringIds2.videoPermissionDenied));
                    permissionPanel.setVisibility(View.VISIBLE);
                }
                break;
        }
    }

    /**
     * Adds a fresh GPUImageView at child index 0 so it draws behind the overlay controls, and
     * gives it to the CameraLoader. onResume calls this before openCamera.
     */
    void setupPreview() {
        previewView = new GPUImageView(this);
        previewContainer.addView(previewView, 0, new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));

        cameraController.setGpuImageView(previewView);

        previewView.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                // Tap-to-focus works only while automatic focus is off. The rectangle is centred
                // on the finger and sized by the touch ellipse's axes. Returning false leaves the
                // event for other handlers.
                if (motionEvent.getAction() == MotionEvent.ACTION_DOWN && !autoFocusEnabled) {
                    Rect rect = new Rect((int) (motionEvent.getX() - motionEvent.getTouchMajor() / 2),
                            (int) (motionEvent.getY() - motionEvent.getTouchMinor() / 2),
                            (int) (motionEvent.getTouchMajor() / 2 + motionEvent.getX()),
                            (int) (motionEvent.getTouchMinor() / 2 + motionEvent.getY()));
                    // Raw screen coordinates place the focus ring, while the view-relative
                    // rectangle sets the camera's focus area.
                    Point clickPosition = new Point((int) motionEvent.getRawX(), (int) motionEvent.getRawY());
                    focusAt(rect, clickPosition);
                }
                return false;
            }
        });
    }

    /**
     * The order matters: preview view, then camera, then filters. setupFilters attaches to the
     * preview view and creates the scaleFilter that applyZoom needs. Any exception stops the
     * remaining steps and is ignored.
     */
    @Override
    protected void onResume() {
        super.onResume();

        focusRing.setVisibility(View.GONE);
        try {
            setupPreview();

            cameraController.openCamera();

            updateWhiteBalanceButtonVisibility();
            updateExposureText();

            setupFilters();

            if (orientationListener.canDetectOrientation()) {
                orientationListener.enable();
            }

            startAutoFocusTimer();

            sensorManager.registerListener(this, accelerometer, SensorManager.SENSOR_DELAY_UI);
            // Loads the newest saved item into the thumbnail without the shutter flash.
            refreshThumbnail(false);
            FileTrashManager.getInstance().ensureTelescopeDirAsync();
        } catch (Exception ex) {
        }

    }

    /**
     * Undoes onResume. The torch is turned off and any recording stopped while the camera is still
     * open. The preview is then paused and detached, the camera released and the settings saved.
     */
    @Override
    protected void onPause() {
        super.onPause();

        turnFlashOff();

        sensorManager.unregisterListener(this);

        cancelAutoFocusTimer();

        stopRecording();
        if (previewView != null) {
            try {
                // Pauses the GL view, then blocks the main thread for 100 ms before removing it.
                // An interrupt during the sleep is re-flagged on the thread rather than dropped.
                previewView.onPause();

                // Short pause before the preview view is removed
                try {
                    Thread.sleep(100);
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                }

                previewContainer.removeView(previewView);
            } catch (Exception ex) {
                Log.e("MainActivity", "Error pausing GPUImageView: " + ex.getMessage());
            }
        }
        // Released after the preview is detached, so the next onResume starts with a new view and
        // a newly opened camera.
        cameraController.releaseCamera();
        orientationListener.disable();

        // Save application states
        savePreferences();
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }

    /**
     * Dispatches by view id. The flash toggle needs device flash support, and the capture actions
     * go through the helpers below.
     */
    @Override
    public void onClick(View view) {
        int clicked_id = view.getId();
        if (clicked_id == ViewIds.flashText) {
            if (!hasFlash) {
                Toast.makeText(Pasa_N_Ac.getContext(), "Sorry, your device doesn't support flash light!", Toast.LENGTH_SHORT).show();
            } else {
                if (flashOn) {
                    turnFlashOff();
                } else {
                    turnFlashOn();
                }
            }
        } else if (clicked_id == ViewIds.shutterButton) {
            focusAndCapture();
        } else if (clicked_id == ViewIds.gridToggle) {
            gridVisible = !gridVisible;
            updateGridVisibility();
        } else if (clicked_id == ViewIds.recordButton) {
            toggleRecording();
        } else if (clicked_id == ViewIds.switchCameraButton) {
            // Needs an open camera. The torch is turned off first because it belongs to the old
            // camera's parameters. After the switch, zoom, white balance visibility and exposure
            // text are reapplied for the new camera.
            if (getCamera() != null) {
                if (flashOn) {
                    turnFlashOff();
                }
                cameraController.switchCamera();
                applyZoom();
                updateWhiteBalanceButtonVisibility();
                updateExposureText();
            }
        } else if (clicked_id == ViewIds.lastPhotoPreview) {
            // Opens the viewer at position 0 only when FileTrashManager reports at least one saved
            // file.
            if (FileTrashManager.getInstance().getFilesCount(0) > 0) {
                Intent galleryIntent = new Intent(MainActivity.this, PhotoViewActivitynew.class);
                galleryIntent.putExtra("pos", 0);
                galleryIntent.putExtra("activity", "photoview");
                galleryIntent.putExtra("isNight", 0);
                startActivity(galleryIntent);
            }
        } else if (clicked_id == ViewIds.autoFocusToggle) {
            // Flips autofocus and updates the label. Turning it on reveals the panel after the
            // same one-second delay used in onCreate.
            autoFocusEnabled = !autoFocusEnabled;
            autoFocusToggleText.setSelected(autoFocusEnabled);
            autoFocusToggleText.setText(autoFocusEnabled ? "ON" : "OFF");
            if (autoFocusEnabled) {
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (autoFocusEnabled) {
                            autoFocusPanel.setVisibility(View.VISIBLE);
                        }
                    }
                }, 1000);
            } else {
                autoFocusPanel.setVisibility(View.GONE);
            }
        } else if (clicked_id == ViewIds.photoModeButton) {
            // Photo and video modes swap which capture button is visible. INVISIBLE keeps both
            // buttons' positions stable.
            photoModeButton.setSelected(true);
            videoModeButton.setSelected(false);
            cameraController.changeToPhoto();
            shutterButton.setVisibility(View.VISIBLE);
            recordButton.setVisibility(View.INVISIBLE);
        } else if (clicked_id == ViewIds.videoModeButton) {
            videoModeButton.setSelected(true);
            photoModeButton.setSelected(false);
            cameraController.changeToVideo();
            shutterButton.setVisibility(View.INVISIBLE);
            recordButton.setVisibility(View.VISIBLE);
        } else if (clicked_id == ViewIds.whiteBalanceButton) {
            showWhiteBalanceMenu();
        }
    }

    @Override
	public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

	}

    @Override
	public void onStartTrackingTouch(SeekBar seekBar) {

	}

    @Override
	public void onStopTrackingTouch(SeekBar seekBar) {

	}

    /**
     * Compares each axis with the previous reading. While autofocus is on, a jump above 0.5 on any
     * axis marks focus as needed; for example, x going from 0.2 to 0.9 does. The previous values
     * are updated on every event either way.
     */
    @Override
    public void onSensorChanged(SensorEvent event) {
        float x = event.values[0], y = event.values[1], z = event.values[2];

        if (!sensorInitialized) {
            lastAccelX = x;
            lastAccelY = y;
            lastAccelZ = z;
            sensorInitialized = true;
        }
        float dx = Math.abs(lastAccelX - x);
        float dy = Math.abs(lastAccelY - y);
        float dz = Math.abs(lastAccelZ - z);

        if (autoFocusEnabled) {
            if (dx > 0.5 || dy > 0.5 || dz > 0.5) {
                markFocusNeeded();
            }
        }

        lastAccelX = x;
        lastAccelY = y;
        lastAccelZ = z;
    }

    /**
     * Stores the display size in pixels. It is called once in onCreate, and startRecording uses
     * the result as the video size.
     */
    public void readScreenMetrics() {
        DisplayMetrics displaymetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
        screenWidth = displaymetrics.widthPixels;
        screenHeight = displaymetrics.heightPixels;
    }

    private void updateGridVisibility() {
        gridView.setShowGrid(gridVisible);
        gridToggle.setSelected(gridVisible);
    }

    private void updateFlashButton() {
        flashText.setSelected(flashOn);
    }

    /**
     * Splits zoomLevel between the camera and the GPU. It picks the camera ratio bracket that
     * holds zoomLevel, applies that index, and sets scaleFactor for whatever the camera cannot
     * reach. It then writes the scale matrix and the "N.Nx" label.
     */
    private void applyZoom() {
        try {
            Camera.Parameters parameters = getCamera().getParameters();
            if (parameters.isZoomSupported()) {
                List<Integer> zoomRatios = parameters.getZoomRatios();
                // A null or empty ratio list is treated as a single 100 (1.0x) entry. Index 0 is
                // then also the last index, so the GPU carries the whole zoom.
                if (zoomRatios == null || zoomRatios.size() == 0) {
                    zoomRatios = new ArrayList<Integer>();
                    zoomRatios.add(100);
                }
                int index = findZoomIndex(zoomRatios);
                // Parameters are written only when the index changes, which avoids a setParameters
                // call on every slider step.
                if (parameters.getZoom() != index) {
                    parameters.setZoom(index);
                    getCamera().setParameters(parameters);
                }
                // Below the last index, the camera ratio alone is used and the GPU does no
                // scaling. At the last index the GPU makes up the rest: with a largest ratio of
                // 400 and zoomLevel 10, scaleFactor becomes 10 / 4.0 = 2.5.
                if (index < zoomRatios.size() - 1) {
                    scaleFactor = 1;
                } else {
                    float ratio = zoomRatios.get(index) / 100f;
                    scaleFactor = zoomLevel / ratio;
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        // This runs even when the camera step threw an exception, so the GPU scale still follows
        // scaleFactor.
        final float[] matrix = new float[16];
        Matrix.setIdentityM(matrix, 0);
        Matrix.scaleM(matrix, 0, scaleFactor, scaleFactor, scaleFactor);
        scaleFilter.setTransform3D(matrix);

        zoomText.setText(String.format(Locale.US, "%.1fx", zoomLevel));
    }

    /**
     * Turns the camera's compensation step into a percentage and syncs exposureLevel with it. For
     * a range of -12..12 and a current step of 0: (0 - -12) / 24 * 100 = 50%.
     */
    private void updateExposureText() {
        if (cameraController.supportExposure()) {
            Camera.Parameters parameters = getCamera().getParameters();
            int current = cameraController.getExposure();
            int min = parameters.getMinExposureCompensation();
            int max = parameters.getMaxExposureCompensation();
            int diff = Math.abs(max - min);
            int exposure = (int) ((float) (current - min) / diff * 100f);
            exposureText.setText(String.format(Locale.US, "%d%%", exposure));
            exposureLevel = exposure;
        }
    }

    private void updateWhiteBalanceButtonVisibility() {
        if (cameraController.supportWhiteBalance()) {
            whiteBalanceButton.setVisibility(View.VISIBLE);
        } else {
            whiteBalanceButton.setVisibility(View.GONE);
        }
    }

    /**
     * Turns off the flash mode the torch uses. The flag and label change only after setParameters
     * succeeds, so a failed call leaves the state unchanged.
     */
    private void turnFlashOff() {
        if (flashOn) {
            try {
                Camera.Parameters params = getCamera().getParameters();
                params.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
                getCamera().setParameters(params);
                flashOn = false;
                updateFlashButton();
                flashText.setText("OFF");
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    /**
     * Uses torch mode, which keeps the flash lit continuously rather than firing once per shot.
     */
    private void turnFlashOn() {
        if (!flashOn) {
            try {
                Camera.Parameters params = getCamera().getParameters();
                params.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
                getCamera().setParameters(params);
                flashOn = true;
                updateFlashButton();
                flashText.setText("ON");
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    /**
     * Adds a hundredth of the slider step and clamps to 1..35. It sets scaleFactor to the full
     * zoom level; applyZoom then lowers it whenever the camera's own ratios can provide part of
     * the zoom.
     */
    public void adjustZoom(float val) {
        zoomLevel += val / 100;
        if (zoomLevel > 35) {
            zoomLevel = 35;
        } else if (zoomLevel < 1) {
            zoomLevel = 1;
        }
        scaleFactor = zoomLevel;

        applyZoom();
    }

    /**
     * Maps exposureLevel onto the compensation range; non-negative results are moved up by one.
     * For -12..12, diff is 23: 0% gives -12, 50% gives (int)(-0.5) = 0 and then 1, and 100% gives
     * 11 and then 12. The camera is written only when the value differs from the current one.
     */
    private void applyExposure() {
        exposureText.setText(String.format(Locale.US, "%d%%", (int) exposureLevel));

        try {
            Camera.Parameters parameters = getCamera().getParameters();

            int min = parameters.getMinExposureCompensation();
            int max = parameters.getMaxExposureCompensation();
            int current = parameters.getExposureCompensation();
            int diff = Math.abs(max - min - 1);
            float alpha = exposureLevel / 100f;
            int value = (int) (min + diff * alpha);
            if (value > -1) {
                value += 1;
            }
            if (current == value || value == 0) {
                return;
            }
            parameters.setExposureCompensation(value);
            // Recorded in the CameraLoader too, which keeps its own copy of the exposure value.
            cameraController.setExposure(value);
            try {
                getCamera().setParameters(parameters);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Builds the chain for each new preview view: the transform filter first, then the
     * MovieWriter, so recordings include the GPU zoom. It ends with applyZoom so the restored zoom
     * shows immediately.
     */
    private void setupFilters() {
        List filterList = new LinkedList<>();
        {
            scaleFilter = new GPUImageTransformFilter();
            filterList.add(scaleFilter);
        }
        {
            videoRecorder = new MovieWriter();
            filterList.add(videoRecorder);
        }
        previewView.setFilter(new GPUImageFilterGroup(filterList));
        applyZoom();
    }

    /**
     * While recording, the photo is taken at once. Continuous-picture focus mode also captures at
     * once. Other modes run one autofocus first and capture whether or not it succeeded, and any
     * exception still leads to a capture.
     */
    private void focusAndCapture() {
        if (getCamera() != null) {

            lastCaptureTime = System.currentTimeMillis();

            if (recording) {
                capturePhoto();
                return;
            }

            try {
                Camera.Parameters params = getCamera().getParameters();
                if (params.getFocusMode().equals(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE)) {
                    capturePhoto();
                } else {
                    getCamera().autoFocus(new Camera.AutoFocusCallback() {
                        @Override
                        public void onAutoFocus(boolean success, Camera camera) {
                            capturePhoto();
                        }
                    });
                }
            } catch (Exception ex) {
                capturePhoto();
            }
        }
    }

    /**
     * Saves the filtered preview frame at the view's current size, named by the current
     * milliseconds, into telescopeDir. When the save finishes, it refreshes the thumbnail with the
     * shutter flash and inserts an image row into MediaStore.
     */
    private void capturePhoto() {
        previewView.saveToPictures(FileTrashManager.telescopeDir, System.currentTimeMillis() + ".jpg",
                previewView.getWidth(), previewView.getHeight(), new GPUImageView.OnPictureSavedListener() {

                    @Override
                    public void onPictureSaved(Uri uri) {
                        FileTrashManager.getInstance().ensureTelescopeDirIfMissing(getRealPathFromUri(MainActivity.this, uri));
                        refreshThumbnail(true);
                        ContentValues image = new ContentValues();
                        image.put(MediaStore.Images.Media.TITLE, FileTrashManager.telescopeDir);
                        image.put(MediaStore.Images.Media.DESCRIPTION, FileTrashManager.telescopeDir);
                        image.put(MediaStore.Images.Media.DATE_TAKEN, System.currentTimeMillis());
                        // The bucket id is the hash of the lower-cased path and the bucket name is
                        // the lower-cased file name, both taken from the saved URI's path.
                        image.put(MediaStore.Images.ImageColumns.BUCKET_ID, new File(uri.getPath()).toString().toLowerCase(Locale.US).hashCode());
                        image.put(MediaStore.Images.ImageColumns.BUCKET_DISPLAY_NAME, new File(uri.getPath()).getName().toLowerCase(Locale.US));
                        image.put("_data", new File(uri.getPath()).getAbsolutePath());
                        createOutputFile(1);
                        try {
                            getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, image);
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                    }
                });
    }

    public String getRealPathFromUri(Context context, Uri uri) {
        Cursor cursor = null;
        try {
            String[] proj = {MediaStore.Images.Media.DATA};
            cursor = context.getContentResolver().query(uri, proj, null, null, null);

            if (cursor == null || cursor.getCount() == 0) {
                // Fallback for file:// URIs - return the path directly
                if (uri != null && "file".equals(uri.getScheme())) {
                    return uri.getPath();
                }
                return null;
            }

            int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
            if (cursor.moveToFirst()) {
                return cursor.getString(column_index);
            }
            return null;
        } catch (Exception e) {
            Log.e("MainActivity", "getRealPathFromURI error: " + e.getMessage());
            // Fallback for file:// URIs
            if (uri != null && "file".equals(uri.getScheme())) {
                return uri.getPath();
            }
            return null;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * Hides the permission panel and opens the system's app details screen for this package, where
     * the user can grant the denied permission.
     */
    public void btnTurnOn_Click(View v) {
        permissionPanel.setVisibility(View.GONE);

        Intent intent = new Intent();
        intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        Uri uri = Uri.fromParts("package", getPackageName(), null);
        intent.setData(uri);
        startActivity(intent);
    }

    /**
     * Loads the newest telescope item into the thumbnail with Glide when one exists. With animate,
     * it also flashes the shutter overlay to full opacity over 200 ms and snaps it back to 0 when
     * the animation ends.
     */
    private void refreshThumbnail(boolean animate) {
        String lastPictureUri = FileTrashManager.getInstance().getLatestTelescopeUri(0);
        if (lastPictureUri != null) {
            Glide.with(getApplicationContext())
                    .load(lastPictureUri)
                    .into(lastPhotoPreview);
        }

        if (animate) {
            shutterOverlay.animate().alpha(1).setDuration(200).setInterpolator(new AccelerateInterpolator()).setListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {
                }

                @Override
                public void onAnimationRepeat(Animator animation) {
                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    shutterOverlay.setAlpha(0);
                }

                @Override
                public void onAnimationCancel(Animator animation) {
                }
            }).start();
        }
    }

    /**
     * Polls every 500 ms, starting immediately, and hops to the UI thread for the check. Autofocus
     * starts only when focus is needed and more than 1000 ms have passed since the last motion or
     * tap, so a device that keeps moving is not refocused.
     */
    private void startAutoFocusTimer() {
        if (autoFocusTimer == null) {
            autoFocusTimer = new Timer();
            autoFocusTimer.schedule(new TimerTask() {
                @Override
                public void run() {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            long current = new Date().getTime();
                            if (focusNeeded && current - lastInteractionTime > 1000) {
                                triggerAutoFocus();
                            }
                        }
                    });
                }
            }, 0, 500);
        }
    }

    private void cancelAutoFocusTimer() {
        if (autoFocusTimer != null) {
            autoFocusTimer.cancel();
            autoFocusTimer = null;
        }
    }

    /**
     * Resets the stillness clock each time, so continuous motion keeps pushing the next autofocus
     * back.
     */
    private void markFocusNeeded() {
        focusNeeded = true;
        lastInteractionTime = new Date().getTime();
    }

    /**
     * Starts an autofocus only in AUTO or MACRO mode. The callback shows a focused or failed icon
     * and hides the ring one second later.
     */
    private void triggerAutoFocus() {
        if (getCamera() != null) {
            try {
                Camera.Parameters params = getCamera().getParameters();
                String focusMode = params.getFocusMode();
                if (focusMode.equals(Camera.Parameters.FOCUS_MODE_AUTO) || focusMode.equals(Camera.Parameters.FOCUS_MODE_MACRO)) {
                    getCamera().autoFocus(new Camera.AutoFocusCallback() {
                        @Override
                        public void onAutoFocus(boolean success, Camera camera) {
                            focusRing.setImageResource(success ? IconIds.focused : IconIds.focusFailed);
                            uiHandler.postDelayed(hideFocusRunnable, 1000);
                        }
                    });
                    focusNeeded = false;
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    /**
     * Sets a single focus area with weight 1000 from the touched rectangle and shows the focusing
     * ring at the touch point. Because it switches to AUTO mode, the poll's triggerAutoFocus will
     * run the focus once the device has been still.
     */
    private void focusAt(Rect touchRect, Point clickPosition) {
        if (getCamera() != null) {
            try {
                uiHandler.removeCallbacks(hideFocusRunnable);
                focusRing.setImageResource(IconIds.focusing);
                Camera.Parameters focusParams = getCamera().getParameters();
                if (focusParams.getMaxNumFocusAreas() != 0) {
                    // Map the touch rectangle to the camera's -1000..1000 focus coordinates
                    Rect targetRect = new Rect();

                    // Integer mapping from view pixels to -1000..1000. On a 1000-pixel-wide view,
                    // a left edge of 250 gives 250 * 2000 / 1000 - 1000 = -500.
                    targetRect.set(touchRect.left * 2000 / previewView.getWidth() - 1000, touchRect.top * 2000 / previewView.getHeight() - 1000,
                            touchRect.right * 2000 / previewView.getWidth() - 1000, touchRect.bottom * 2000 / previewView.getHeight() - 1000);

                    ArrayList<Camera.Area> resultArea = new ArrayList<Camera.Area>();
                    resultArea.add(new Camera.Area(targetRect, 1000));
                    // Switching to AUTO mode lets triggerAutoFocus run. The markFocusNeeded call below
                    // then has the timer start the actual focus about a second later.
                    focusParams.setFocusMode(Camera.Parameters.FOCUS_MODE_AUTO);
                    focusParams.setFocusAreas(resultArea);
                    getCamera().setParameters(focusParams);

                    RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                    // Centres the ring on the raw touch point using the ring's current measured
                    // size.
                    params.setMargins(clickPosition.x - focusRing.getWidth() / 2, clickPosition.y - focusRing.getHeight() / 2, 0, 0);

                    focusRing.setVisibility(View.VISIBLE);
                    focusRing.setLayoutParams(params);
                }
            } catch (Exception ex) {
                ex.printStackTrace();
                focusRing.setImageResource(IconIds.focusFailed);
                uiHandler.postDelayed(hideFocusRunnable, 1000);
            }
            // Runs whether or not focus areas were supported or an exception occurred, so the poll
            // always gets a new focus request after a tap.
            markFocusNeeded();
        }
    }

    /**
     * Inserts a video row into MediaStore. If the insert throws, it asks the media scanner to
     * index the file path instead.
     */
    private void addToMediaStore(File videoFile, ContentValues values) {
        try {
            ContentResolver contentResolver = getContentResolver();
            contentResolver.insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, values);
        } catch (Exception ex) {
            try {
                MediaScannerConnection.scanFile(MainActivity.this, new String[]{videoFile.getAbsolutePath()}, null, new MediaScannerConnection.OnScanCompletedListener() {
                    @Override
                    public void onScanCompleted(String path, Uri uri) {
                    }
                });
            } catch (Exception ex2) {
                ex2.printStackTrace();
            }
        }
    }

    private void toggleRecording() {
        if (!recording) {
            startRecording();
        } else {
            stopRecording();
        }
    }

    /**
     * Does nothing while already recording or with no camera. A null output file stops the start
     * with a toast before any state changes. While recording, the gallery thumbnail and camera
     * switch are disabled.
     */
    private void startRecording() {
        if (!recording && getCamera() != null) {
            videoFile = createOutputFile(2);
            if (videoFile == null) {
                Toast.makeText(this, "Unable to start recording. Could not create a file.", Toast.LENGTH_LONG).show();
                return;
            }
            recording = true;
            videoRecorder.startRecording(videoFile.getAbsolutePath(), screenWidth, screenHeight);
            lastPhotoPreview.setEnabled(false);
            switchCameraButton.setEnabled(false);
            startRecordingTimer();
            recordButton.setSelected(true);
        }
    }

    /**
     * The flag is cleared first, so a later call, such as from onPause after the user has already
     * stopped, does nothing.
     */
    private void stopRecording() {
        if (recording) {
            recording = false;
            videoRecorder.stopRecording();
            FileTrashManager.getInstance().ensureTelescopeDirIfMissing(videoFile);

            // The thumbnail is refreshed once immediately, with the flash, and again a second
            // later so the finished video can appear.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    refreshThumbnail(false);
                }
            }, 1000);

            refreshThumbnail(true);

            resetRecordingTimer();
            lastPhotoPreview.setEnabled(true);
            switchCameraButton.setEnabled(true);
            recordingIndicator.setVisibility(View.INVISIBLE);
            ContentValues values = new ContentValues();
            values.put(MediaStore.Video.Media.DESCRIPTION, getString(StringIds2.videoDescription));
            values.put(MediaStore.Video.Media.DATE_TAKEN, System.currentTimeMillis());
            values.put(MediaStore.Images.ImageColumns.BUCKET_ID, videoFile.toString().toLowerCase(Locale.US).hashCode());
            values.put(MediaStore.Images.ImageColumns.BUCKET_DISPLAY_NAME, videoFile.getName().toLowerCase(Locale.US));
            values.put("_data", videoFile.getAbsolutePath());
            // The video row uses the same bucket id and name scheme as photos, taken from
            // videoFile's path.
            addToMediaStore(videoFile, values);

            recordButton.setSelected(false);
        }
    }

    /**
     * Saves under the same keys onCreate reads, then lets the CameraLoader save its own settings.
     */
    private void savePreferences() {
        TelescopePrefs.putFloat(this, "currentZoom", zoomLevel);
        TelescopePrefs.putFloat(this, "currentScale", scaleFactor);
        TelescopePrefs.putBoolean(this, "autoFocusEnabled", autoFocusEnabled);
        TelescopePrefs.putBoolean(this, "show_grid", gridVisible);

        cameraController.saveSettings(this);
    }

    /* Create a File for saving an image or video */
    private File createOutputFile(int type) {
        // The directory is telescopeDir under the public Pictures folder. If mkdirs fails the
        // method returns null, which startRecording reports with a toast.
        File mediaStorageDir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), FileTrashManager.telescopeDir);

        // Create the storage directory if it does not exist
        if (!mediaStorageDir.exists()) {
            if (!mediaStorageDir.mkdirs()) {
                Log.d("MyCameraApp", "failed to create directory");
                return null;
            }
        }

        // Create a media file name
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US).format(new Date());
        File mediaFile;
        // Type 1 gives an IMG_ .jpg name, type 2 a VID_ .mp4 name, and any other type null. The
        // timestamp has one-second resolution, so two calls in the same second give the same name.
        if (type == 1) {
            mediaFile = new File(mediaStorageDir.getPath() + File.separator + "IMG_" + timeStamp + ".jpg");
        } else if (type == 2) {
            mediaFile = new File(mediaStorageDir.getPath() + File.separator + "VID_" + timeStamp + ".mp4");
        } else {
            return null;
        }

        return mediaFile;
    }

    public void onResetClicked(View v) {
        // 50% is the middle of the exposure range. scaleFactor goes back to the all-digital value,
        // as in adjustZoom; applyZoom recomputes it when the camera supports zoom.
        exposureLevel = 50;
        zoomLevel = 1;
        scaleFactor = zoomLevel;
        applyZoom();
        // For a -12..12 range, the 50% reset becomes compensation step 1, following the mapping in
        // applyExposure.
        applyExposure();
    }

    /**
     * Acts only while a tick task exists: it zeroes the counter and clock, hides the indicator and
     * cancels the task.
     */
    void resetRecordingTimer() {
        if (recordingTimerTask != null) {
            recordSeconds = 0;
            recordingTimeText.setText("00:00:00");
            recordingIndicator.setVisibility(View.INVISIBLE);

            recordingTimerTask.cancel();
            recordingTimerTask = null;
        }
    }

    /**
     * Schedules a new tick on the shared timer, first after one second and then every second,
     * after cancelling any previous task so only one counts at a time.
     */
    void startRecordingTimer() {
        recordingIndicator.setVisibility(View.VISIBLE);

        if (recordingTimerTask != null) {
            recordingTimerTask.cancel();
        }
        recordingTimerTask = new TimerTask() {
            @Override
            public void run() {
                recordSeconds++;
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Splits the count into hours, minutes and seconds; for example, 3725
                        // becomes h=1, m=2, s=5 and shows "01:02:05". Minutes and seconds below 10
                        // get a leading zero.
                        long h = recordSeconds / 3600;
                        long m = (recordSeconds - h * 3600) / 60;
                        long s = recordSeconds - h * 3600 - m * 60;
                        String mm, ss;
                        if (m < 10) {
                            mm = String.format(Locale.US, "0%d", m);
                        } else {
                            mm = String.valueOf(m);
                        }
                        if (s < 10) {
                            ss = String.format(Locale.US, "0%d", s);
                        } else {
                            ss = String.valueOf(s);
                        }
                        if (h == 0) {
                            recordingTimeText.setText("00:" + mm + ":" + ss);
                        } else {
                            recordingTimeText.setText("0" + h + ":" + mm + ":" + ss);
                        }
                        // Toggling visibility on each tick makes the indicator blink at a
                        // one-second rhythm.
                        blinkIndicator.setVisibility(blinkIndicator.getVisibility() == View.VISIBLE ? View.INVISIBLE : View.VISIBLE);
                    }
                });
            }
        };
        recordingTimer.schedule(recordingTimerTask, 1000, 1000);
    }

    /**
     * Works as a toggle: if the menu is open, it is closed and the button highlight cleared.
     * Otherwise it lists the camera's supported modes, highlights the button and applies the
     * selected mode to the camera.
     */
    private void showWhiteBalanceMenu() {
        if (whiteBalanceContainer.getChildCount() > 0) {
            whiteBalanceContainer.removeAllViews();
            whiteBalanceButton.setBackgroundColor(Color.TRANSPARENT);
            return;
        }
        if (getCamera() == null) {
            return;
        }
        whiteBalanceButton.setBackgroundColor(0xff24292d);
        try {
            final Camera.Parameters params = getCamera().getParameters();
            List<String> list = params.getSupportedWhiteBalance();
            String current = params.getWhiteBalance();
            if (list != null && list.size() > 0) {
                List<WhiteBalanceOption> options = new ArrayList<WhiteBalanceOption>();
                for (String s : list) {
                    // Each mode's label comes from a string resource named after the mode with '-'
                    // changed to '_', so "cloudy-daylight" looks up "cloudy_daylight". If no such
                    // resource exists, the raw mode string is shown.
                    int id = getResources().getIdentifier(s.replace('-', '_'), "string", getPackageName());
                    WhiteBalanceOption option = id == 0 ? new WhiteBalanceOption(s, s) : new WhiteBalanceOption(s, getResources().getString(id));
                    options.add(option);
                }
                // The current mode's position marks the selected entry. indexOf gives -1 when the
                // camera's current mode is not in the supported list.
                WhiteBalanceMenu menu = new WhiteBalanceMenu(options, list.indexOf(current));

                WhiteBalancePopup popup = new WhiteBalancePopup();
                popup.show(whiteBalanceContainer, menu);
                popup.setListener(new WhiteBalancePopup.OnOptionSelectedListener() {
                    @Override
                    public void onOptionSelected(WhiteBalanceOption option) {
                        whiteBalanceButton.setBackgroundColor(Color.TRANSPARENT);
                        try {
                            // Writes to the parameters read when the menu opened, and stores the
                            // choice in the CameraLoader too.
                            params.setWhiteBalance(option.getValue());
                            cameraController.setWhiteBalance(option.getValue());
                            getCamera().setParameters(params);
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                    }
                });
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    private Camera getCamera() {
        return cameraController.getCamera();
    }

    /**
     * Returns the index i where ratio[i] <= zoomLevel <= ratio[i+1]; for [100, 150, 200] and
     * zoomLevel 1.2 that is 0. When no bracket matches, as for 3.0 on that list, it returns the
     * last index.
     */
    private int findZoomIndex(List<Integer> list) {
        for (int i = 0; i < list.size() - 1; i++) {
            double upper = list.get(i + 1) / 100.0;
            double lower = list.get(i) / 100.0;
            if (lower <= zoomLevel && zoomLevel <= upper)
            {
                return i;
            }
        }
        return list.size() - 1;
    }

}
