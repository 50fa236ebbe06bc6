/*
 * Runs a full-screen camera viewfinder that sends the camera preview through a GPU filter chain,
 * which applies zoom, exposure and an optional colour tint, and saves photos and videos from the
 * filtered output. onCreate wires the views and restores saved settings. onResume builds a fresh
 * GPUImageView, opens the camera and rebuilds the filter group, and onPause tears these down again
 * and saves the settings. Zoom is split between the camera's hardware zoom steps and a GPU scale
 * set on the transform filter. Focus requests from accelerometer movement or taps only mark a
 * pending flag; a 500 ms timer later starts autofocus once more than a second has passed since the
 * last request.
 */
package com.dalronix.scannervision.thermal.camera.developer.paradise.black;

import android.animation.Animator;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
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
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import androidx.activity.OnBackPressedCallback;
import androidx.appcompat.app.AppCompatActivity;

import ads.AdManager;

import app.camera.CameraLoader;
import app.camera.FileTrashManager;
import app.camera.FontCache;
import app.camera.TelescopePrefs;
import app.camera.ColorTintFilter;
import app.camera.WindowInsetsHelper;

import jp.co.cyberagent.android.gpuimage.filter.GPUImageTransformFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageExposureFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageFilterGroup;

import jp.co.cyberagent.android.gpuimage.GPUImageView;

import app.ui.AttrIds;
import app.ui.BoolIds;
import app.ui.IconIds;
import app.ui.LayoutIds2;
import app.ui.StringIds2;
import app.ui.ViewIds;

import video.writer.MovieWriter;

import com.bumptech.glide.Glide;
import com.dalronix.scannervision.thermal.camera.developer.paradise.PhotoViewActivitynew;
import com.dalronix.scannervision.thermal.camera.developer.paradise.R;
import com.dalronix.scannervision.thermal.camera.developer.paradise.adhelper.Pasa_N_Ac;
import com.dalronix.scannervision.thermal.camera.developer.paradise.widgets.Mobiapps_My_ProgressBar;
import com.dalronix.scannervision.thermal.camera.developer.paradise.widgets.RollerView;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Receives clicks from its own buttons and events from the accelerometer. The SeekBar callbacks it
 * implements are empty, because the exposure bar gets its own anonymous listener in onCreate.
 */
public class MainActivity extends AppCompatActivity implements SeekBar.OnSeekBarChangeListener, View.OnClickListener, SensorEventListener {

    /**
     * Request codes that onRequestPermissionsResult matches to decide whether a granted result
     * retries a photo capture or a recording.
     */
    private static final int PERMISSIONS_REQUEST_TAKE_PICTURE = 100;
    private static final int PERMISSIONS_REQUEST_START_VIDEO = 200;
    AdManager adManager;

    /**
     * Exposure passed to the GPU exposure filter. applyExposure keeps it within -2..5, and it is
     * saved under currentExp.
     */
    private float exposure = 0.0f;
    /**
     * GPU scale factor written into the transform filter's matrix. applyZoom sets it to 1 while a
     * hardware zoom step covers the request, and to the leftover factor beyond the camera's top
     * ratio.
     */
    private float scale = 1.0f;
    /**
     * Requested magnification. adjustZoomBy and setZoom clamp it to 1..45.
     */
    private float zoom = 1.0f;

    private long startTime;
    private TextView timerText;
    private ImageView recordIndicatorImage;
    /**
     * Seconds since the recording started. The Timer thread increments it and the UI thread
     * formats it into timerText.
     */
    private long elapsedSeconds = 0;
    /**
     * Main-thread handler that posts hideFocusRunnable, so that focusAtArea can cancel a pending
     * hide through the same instance.
     */
    private Handler handler = new Handler();
    private View recIndicator;
    private Mobiapps_My_ProgressBar loadingBar;
    private TimerTask videoTimerTask;
    /**
     * Timer shared by every recording-clock task. stopRecordingTimer cancels only the task, so the
     * timer stays usable for the next recording.
     */
    private Timer timer;

    /**
     * True from startRecording to stopRecording. Both methods check it to ignore repeated calls,
     * and onClick checks it to block effect changes.
     */
    private boolean recording;
    /**
     * MovieWriter placed last in the current filter group. Each apply*Effect call replaces it with
     * a new instance.
     */
    private MovieWriter recorder;
    private File videoFile;
    private CameraLoader cameraManager;
    private GPUImageExposureFilter exposureFilter;
    /**
     * Transform filter that applies the GPU zoom scale. Each apply*Effect recreates it, so
     * applyZoom needs an effect to have been applied first.
     */
    private GPUImageTransformFilter baseFilter;
    private TextView statusText;
    private long lastCaptureTime;
    /**
     * Time of the latest focus request. The poll in startFocusPolling waits until more than 1000
     * ms have passed since this time.
     */
    private long lastFocusTime;
    /**
     * Set when a camera switch starts and cleared in the delayed runnable once the switch has
     * finished.
     */
    private boolean switchingCamera;
    /**
     * Set by showFocusProgress and cleared once startAutoFocus has issued an autoFocus call.
     */
    private boolean focusPending;
    private boolean flashAvailable;

    private TextView digitalTextTop;
    private TextView digitalText;
    private ImageView recordButton;
    private ImageView focusIndicator;
    private TextView zoomText;
    private RelativeLayout previewContainer;
    private ImageView photoButton;
    private ToggleButton autoFocusToggle;
    /**
     * When true, accelerometer movement triggers a refocus. When false, tapping the preview
     * focuses on the touched area instead.
     */
    private boolean autoFocusEnabled;

    private ToggleButton compassToggle;
    private boolean compassEnabled;
    private View compassView;

    /**
     * Selects the effect in applyEffect: 0 none, 1 red, 2 green, 3 yellow. The same indices select
     * entries in effectIcons and the two icon-id arrays.
     */
    private int effectIndex;
    private OrientationEventListener orientationListener;

    private ImageView flashButton;
    private boolean flashOn;

    private View shutterOverlay;
    private ImageView galleryThumb;
    private ImageView switchCameraButton;
    private View effectButton;

    private GPUImageView gpuView;
    /**
     * Device orientation snapped to a multiple of 90 degrees, written by orientationListener.
     */
    private int orientation = 0;

    private Sensor accelerometer;
    private SensorManager sensorManager;
    /**
     * X position of the previous roller touch event, so each move is measured from the last event
     * rather than from the first touch.
     */
    private float lastTouchX;
    /**
     * Display size read in onCreate. startRecording passes it to the recorder as the video size.
     */
    private int screenWidth;
    private int screenHeight;
    private SeekBar exposureSeekBar;

    /**
     * Overlay shown after a permission is refused. While it is visible, the back key only hides
     * it.
     */
    private View permissionPrompt;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // While the permission prompt is showing, back hides the prompt instead of leaving the
        // screen.
        getOnBackPressedDispatcher().addCallback(this,new OnBackPressedCallback(true) {
            @Override
            public void handleOnBackPressed() {
                if(permissionPrompt.getVisibility()== View.VISIBLE){
                    permissionPrompt.setVisibility(View.GONE);
                }else {
                    // Disabling this callback before dispatching again lets the dispatcher fall
                    // through to the default back action instead of calling this callback a second
                    // time.
                    setEnabled(false);
                    getOnBackPressedDispatcher().onBackPressed();
                }

            }
        });

        if(getResources().getBoolean(BoolIds.boolEnabled)){
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        }
        // requestWindowFeature must run before setContentView; Android throws if a window feature
        // is requested after content has been set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(LayoutIds2.activityBlack);
        WindowInsetsHelper.applyBottomInsetPadding(getWindow(),
                getWindow().getDecorView().findViewById(android.R.id.content));

        // Screen size is captured here, once, and later used as the recording size.
        loadDisplayMetrics();
        startTime = System.currentTimeMillis();

        permissionPrompt = findViewById(ViewIds.permissionPrompt);
        statusText = findViewById(ViewIds.statusText);
        zoomText = findViewById(ViewIds.zoomText);
        digitalTextTop = findViewById(ViewIds.digitalTextTop);
        digitalText = findViewById(ViewIds.digitalText);
        autoFocusToggle = findViewById(ViewIds.autoFocusToggle);
        effectButton = findViewById(ViewIds.effectButton);
        compassToggle = findViewById(ViewIds.compassToggle);
        compassView = findViewById(ViewIds.compassView);
        timerText = findViewById(ViewIds.timerText);
        shutterOverlay = findViewById(ViewIds.shutterOverlay);
        previewContainer = findViewById(ViewIds.previewContainer);
        focusIndicator = findViewById(ViewIds.focusIndicator);
        flashButton = findViewById(ViewIds.flashButton);
        photoButton = findViewById(ViewIds.photoButton);
        recordButton = findViewById(ViewIds.recordButton);
        galleryThumb = findViewById(ViewIds.galleryThumb);
        recordIndicatorImage = findViewById(ViewIds.recordIndicatorImage);
        recIndicator = findViewById(ViewIds.recIndicator);
        loadingBar = findViewById(ViewIds.loadingBar);
        // Slots 0..3 of effectIcons, inactiveIconIds and activeIconIds line up with the
        // effectIndex values, and updateEffectIcons relies on that.
        effectIcons[0] = findViewById(ViewIds.effectNormalIcon);
        effectIcons[1] = findViewById(ViewIds.effectRedIcon);
        effectIcons[2] = findViewById(ViewIds.effectGreenIcon);
        effectIcons[3] = findViewById(ViewIds.effectYellowIcon);

        inactiveIconIds[0] = IconIds.effectNormal;
        inactiveIconIds[1] = IconIds.effectRed;
        inactiveIconIds[2] = IconIds.effectGreen;
        inactiveIconIds[3] = IconIds.effectYellow;

        activeIconIds[0] = IconIds.effectNormalSelected;
        activeIconIds[1] = IconIds.effectRedSelected;
        activeIconIds[2] = IconIds.effectGreenSelected;
        activeIconIds[3] = IconIds.effectYellowSelected;

        digitalTextTop.setTypeface(FontCache.loadTypeface(this, "digital.ttf"));
        digitalText.setTypeface(FontCache.loadTypeface(this, "digital.ttf"));
        autoFocusToggle.setOnClickListener(this);
        effectButton.setOnClickListener(this);
        compassToggle.setOnClickListener(this);
        flashButton.setOnClickListener(this);
        photoButton.setOnClickListener(this);
        recordButton.setOnClickListener(this);
        galleryThumb.setOnClickListener(this);

        adManager = AdManager.getInstance();
        sensorManager = (SensorManager)getSystemService(SENSOR_SERVICE);
        // onSensorChanged() reads the accelerometer's three axes to detect movement.
        accelerometer = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);

        // numberOfCameras is read from the loader right after it is built to decide whether the
        // switch button is shown.
        cameraManager = new CameraLoader(this);

        switchCameraButton = findViewById(ViewIds.switchCameraButton);
        switchCameraButton.setOnClickListener(this);

        if (cameraManager.numberOfCameras < 2) {
            switchCameraButton.setVisibility(View.INVISIBLE); // Single camera: hide switch button while keeping layout slot
        }

        // Turns raw sensor angles into orientation. ORIENTATION_UNKNOWN, reported when the device
        // lies flat, leaves the previous value in place.
        orientationListener = new OrientationEventListener(this, SensorManager.SENSOR_DELAY_NORMAL) {
            @Override
            public void onOrientationChanged(int rotation) {
                if (rotation == OrientationEventListener.ORIENTATION_UNKNOWN) {
                    return;
                }

                // Example: a reading of 100 falls in 45..135 and stores 90, and a reading of 350
                // falls in the first branch and stores 0.
                if (rotation >= 315 || rotation < 45) {
                    orientation = 0;
                } else if (rotation >= 45 && rotation < 135) {
                    orientation = 90;
                } else if (rotation >= 135 && rotation < 225) {
                    orientation = 0;
                } else if (rotation >= 225 && rotation < 315) {
                    orientation = 270;
                }
            }
        };

        // The flash click handler checks this and shows a toast instead of touching the camera
        // when there is no flash.
        flashAvailable = getApplicationContext().getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA_FLASH);
        timer = new Timer();
        final RollerView rollerView = findViewById(ViewIds.rollerView);
        // Horizontal drags on the roller change the zoom. Any exception is caught and logged, and
        // the event is still consumed.
        rollerView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                try {
                    if (event.getAction() == MotionEvent.ACTION_DOWN) {
                        lastTouchX = event.getX();
                    } else if (event.getAction() == MotionEvent.ACTION_MOVE) {
                        float diff = event.getX() - lastTouchX;
                        lastTouchX = event.getX();

                        // Moves smaller than one pixel are ignored and not consumed.
                        if (Math.abs(diff) < 1.0f) {
                            return false;
                        }

                        // Each pixel of drag changes zoom by 0.01, so dragging 50 px to the right
                        // adds 0.5.
                        adjustZoomBy(diff);
                        // The roller only animates while zoom is strictly inside its limits, so it
                        // stops turning once 1 or 45 is reached.
                        if (zoom > 1.0f && zoom < 45.0f) {
                            rollerView.setStep(diff);
                            rollerView.invalidate();
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return true;
            }
        });

        exposureSeekBar = findViewById(ViewIds.exposureSeekBar);
        exposureSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // The change is ignored until an effect has built exposureFilter, which first
                // happens in onResume.
                if (exposureFilter != null) {
                    // Maps progress linearly onto -2..5: progress 0 gives -2, progress 50 gives -2
                    // + 3.5 = 1.5, and progress 100 gives 5.
                    exposure = -2f + ((float)progress * Math.abs(5 - -2)) / 100f;
                    applyExposure(exposure);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) { }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) { }
        });

        // Saved settings are restored only after every view exists, because updateEffectIcons
        // needs the icon arrays filled above. Zoom and exposure reach the filters later, through
        // applyEffect in onResume.
        zoom = TelescopePrefs.getFloat(this, "currentZoom", 1.0f);
        scale = TelescopePrefs.getFloat(this, "currentScale", 1.0f);
        autoFocusEnabled = TelescopePrefs.getBoolean(this, "autoFocusEnabled", true);
        compassEnabled = TelescopePrefs.getBoolean(this, "compassEnabled", true);
        effectIndex = TelescopePrefs.getInt(this, "currentEffect", 0);
        exposure = TelescopePrefs.getFloat(this, "currentExp", 0.0f);
        autoFocusToggle.setChecked(autoFocusEnabled);
        compassToggle.setChecked(compassEnabled);
        updateCompassVisibility();
        updateEffectIcons();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // The flash is turned off while the camera is still open, since turnFlashOff reads and
        // writes the camera's parameters.
        turnFlashOff();
        sensorManager.unregisterListener(this);
        stopFocusPolling();
        // An active recording is stopped and registered before its GPU view is torn down.
        stopRecording();
        // The view must leave previewContainer because onResume adds a new GPUImageView on every
        // resume; without the removal, views would stack up in the container.
        if (gpuView != null) {
            try {
                // Stop rendering first
                gpuView.onPause();
                
                // Wait a bit for rendering to stop
                try {
                    // This sleep blocks the UI thread for 100 ms between pausing rendering and
                    // removing the view.
                    Thread.sleep(100);
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                }
                // Remove from container
                previewContainer.removeView(gpuView);
            } catch (Exception e) {
                android.util.Log.e("MainActivity", "Error pausing GPUImageView: " + e.getMessage());
            }
        }
        // Released after the preview is detached. onResume reacquires the camera through
        // openCamera().
        cameraManager.releaseCamera();
        orientationListener.disable();
        // Settings are written on every pause, so they are kept even if the activity is destroyed
        // afterwards.
        saveSettings();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Camera-side settings are reloaded before the camera is opened.
        cameraManager.loadSettings(this);
        focusIndicator.setVisibility(View.GONE);

        // Any exception silently skips the remaining steps. For example, a failing openCamera
        // leaves the effect, the focus poll and the sensor listener unstarted.
        try {
            // initGpuView must run before openCamera because it hands the new view to
            // cameraManager.
            this.initGpuView();
            this.cameraManager.openCamera();

            // On the first resume exposureFilter is still null, so the bar's listener leaves
            // exposure untouched. applyEffect then builds the filters and pushes the saved zoom
            // and exposure into them.
            updateExposureSeekBar();
            applyEffect();
            if (orientationListener.canDetectOrientation()) {
                orientationListener.enable();
            }
            startFocusPolling();
            // The accelerometer is registered only here and unregistered in onPause, so
            // movement-driven focus works only while the screen is in the foreground.
            sensorManager.registerListener(this, accelerometer, SensorManager.SENSOR_DELAY_UI);
            updateGalleryThumb(false);
            FileTrashManager.getInstance().ensureTelescopeDirAsync();
        } catch (Exception e) { }
    }

    /**
     * Checks the focus state every 500 ms, starting immediately, and starts autofocus when a
     * request is pending and more than one second old.
     */
    private void startFocusPolling() {
        // The null check ensures a second poll is never created while one is running.
        if (focusPollTimer == null) {
            focusPollTimer = new Timer();
            focusPollTimer.schedule(new TimerTask() {
                @Override
                public void run() {
                    // The check is posted to the UI thread so the focus flags and views are read
                    // on the same thread as the click and sensor callbacks.
                    MainActivity.this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            long curTime = new Date().getTime();
                            // Example: movement marks a request at t=0 and again at t=300. The
                            // poll at t=1000 sees only 700 ms elapsed; the poll at t=1500 sees
                            // 1200 ms and starts autofocus.
                            if (focusPending && (curTime - lastFocusTime) > 1000) {
                                startAutoFocus();
                            }
                        }
                    });
                }
            }, 0, 500);
        }
    }

    /**
     * A cancelled Timer cannot schedule further tasks, so it is dropped and startFocusPolling
     * builds a new one. The focus progress UI is hidden at the same time.
     */
    private void stopFocusPolling() {
        if (focusPollTimer != null) {
            focusPollTimer.cancel();
            focusPollTimer = null;
            recIndicator.setVisibility(View.INVISIBLE);
            loadingBar.stopAnimation();
        }
    }

    // type 1 creates an image file, type 2 a video file
    private File createOutputFile(int type, int filesCount) {
        // Files go under the public Pictures directory, in the folder named by
        // FileTrashManager.telescopeDir. If that folder is missing and cannot be created, the
        // method returns null, which startRecording reports with a toast.
        File mediaStorageDir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), FileTrashManager.telescopeDir);

        if (!mediaStorageDir.exists()) {
            if (!mediaStorageDir.mkdirs()) {
                Log.d("MyCameraApp", "failed to create directory");
                return null;
            }
        }

        // Locale.US keeps the timestamp in ASCII digits. A non-zero filesCount is appended after
        // the timestamp, so type 2 with filesCount 3 gives VID_<timestamp>3.mp4.
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US).format(new Date());
        String append = "";
        if (filesCount != 0) {
            append = String.valueOf(filesCount);
        }

        if (type == 1) {
            return new File(mediaStorageDir.getPath() + File.separator +
                    "IMG_" + timeStamp + append + ".jpg");
        } else if (type == 2) {
            return new File(mediaStorageDir.getPath() + File.separator +
                    "VID_" + timeStamp + append + ".mp4");
        } else {
            return null;
        }
    }

    private Camera getCamera() {
        return this.cameraManager.getCamera();
    }

    /**
     * Ratios are in hundredths, as the camera reports them. The method returns the lower index of
     * the first adjacent pair that encloses zoom, or the last index if no pair does. Example: with
     * ratios [100,150,200,300], zoom 1.7 gives 1, zoom 1.5 already matches the first pair and
     * gives 0, and zoom 4 gives 3.
     */
    private int findZoomIndex(List<Integer> ratios) {
        int zoomIndex = ratios.size() - 1;

        for (int i = 0; i < ratios.size() - 1; i++) {
            double upper = ratios.get(i + 1) / 100.0;
            double lower = ratios.get(i) / 100.0;

            if (lower <= zoom && zoom <= upper) {
                zoomIndex = i;
                break;
            }
        }

        return zoomIndex;
    }

    /**
     * Uses the nearest hardware zoom step at or below the requested zoom, then makes up the rest
     * with the GPU transform. It always rewrites the transform matrix and the zoom label, even
     * when the camera part fails.
     */
    private void applyZoom() {
        try {
            Camera camera = this.getCamera();
            Camera.Parameters params = camera.getParameters();

            if (params.isZoomSupported()) {
                List<Integer> ratios = params.getZoomRatios();

                // A missing or empty ratio list is treated as a single 1x step. Index 0 is then
                // also the last index, so any zoom above 1 is done entirely by the GPU scale.
                if (ratios == null || ratios.size() == 0) {
                    ratios = new ArrayList<>();
                    ratios.add(100);
                }

                int zoomIndex = findZoomIndex(ratios);

                // Parameters are written only when the step changes, so most roller moves do not
                // call setParameters.
                if (params.getZoom() != zoomIndex) {
                    params.setZoom(zoomIndex);
                    this.getCamera().setParameters(params);
                }

                // Below the top step the GPU scale is reset to 1, so the hardware step alone sets
                // the magnification. At the top step the GPU covers the remainder: with a top
                // ratio of 300, a zoom of 6 gives a scale of 6 / 3 = 2.
                if (zoomIndex < ratios.size() - 1) {
                    scale = 1.0f;
                } else {
                    scale = zoom / (ratios.get(zoomIndex) / 100.0f);
                }
            }
        } catch (Exception e) {
            // If the camera is null or a call throws, scale keeps the value the caller set, which
            // equals zoom, so the GPU does all of the magnification.
            e.printStackTrace();
        }

        // The uniform scale matrix enlarges the frame around its centre in the transform filter.
        float[] mat =  new float[16];
        Matrix.setIdentityM(mat, 0);
        Matrix.scaleM(mat, 0, scale, scale, scale);
        baseFilter.setTransform3D(mat);

        // The label shows three decimals, for example "2.500" for a zoom of 2.5.
        zoomText.setText(String.format(Locale.US, "%.3f", zoom));
    }

    public void adjustZoomBy(float dx) {
        zoom = zoom + dx / 100.0f;

        if (zoom > 45.0f) {
            zoom = 45.0f;
        } else if (zoom < 1.0f) {
            zoom = 1.0f;
        }

        // scale starts equal to zoom so the GPU alone magnifies when the camera lacks zoom
        // support; applyZoom replaces it otherwise.
        scale = zoom;
        applyZoom();
    }

    /**
     * Applies the same clamping as adjustZoomBy, but to an absolute value. Each effect method
     * calls it to push the saved zoom into its new transform filter.
     */
    public void setZoom(float zoom) {
        this.zoom = zoom;
        if (zoom > 45.0f) {
            this.zoom = 45.0f;
        } else if (zoom < 1.0f) {
            this.zoom = 1.0f;
        }
        scale = this.zoom;
        applyZoom();
    }

    /**
     * Values outside -2..5 are clamped before they reach the filter, so 7 is applied as 5.
     * exposureFilter must already exist, which applyEffect ensures.
     */
    public void applyExposure(float exposure) {
        this.exposure = exposure;

        if (exposure > 5.0f) {
            this.exposure = 5.0f;
        } else if (exposure < -2.0f) {
            this.exposure = -2.0f;
        }

        exposureFilter.setExposure(this.exposure);
    }

    public void loadDisplayMetrics() {
        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        screenWidth = metrics.widthPixels;
        screenHeight = metrics.heightPixels;
    }

    /**
     * Index 0 places the new view below the container's other children, so the overlays stay on
     * top of the preview.
     */
    void initGpuView() {
        gpuView = new GPUImageView(this);
        previewContainer.addView(gpuView, 0, new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
        cameraManager.setGpuImageView(gpuView);

        gpuView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Only ACTION_DOWN with autofocus off starts an area focus. Returning false lets
                // the touch continue to other handlers in every case.
                if (event.getAction() == MotionEvent.ACTION_DOWN && !autoFocusEnabled) {
                    float x = event.getRawX();
                    float y = event.getRawY();

                    float viewX = event.getX();
                    float viewY = event.getY();

                    // The focus rectangle is the touch centre plus or minus half the touch ellipse
                    // axes. Example: a touch at (300,400) with major 40 and minor 20 gives the
                    // rect (280,390,320,410).
                    float sizeX = event.getTouchMajor() / 2;
                    float sizeY = event.getTouchMinor() / 2;

                    Rect rect = new Rect((int) (viewX - sizeX), (int) (viewY - sizeY), (int) (sizeX + viewX), (int) (sizeY + viewY));
                    // The raw screen point positions the focus indicator, while the view-relative
                    // rect is what gets mapped to camera focus coordinates.
                    Point point = new Point((int)x, (int)y);

                    focusAtArea(rect, point);
                }
                return false;
            }
        });
    }

    /**
     * Writes the same keys onCreate reads, so the state survives restarts, then lets cameraManager
     * save its own settings.
     */
    private void saveSettings() {
        TelescopePrefs.putFloat(this, "currentZoom", zoom);
        TelescopePrefs.putFloat(this, "currentScale", scale);
        TelescopePrefs.putBoolean(this, "autoFocusEnabled", autoFocusEnabled);
        TelescopePrefs.putBoolean(this, "compassEnabled", compassEnabled);
        TelescopePrefs.putInt(this, "currentEffect", effectIndex);
        TelescopePrefs.putFloat(this, "currentExp", exposure);
        cameraManager.saveSettings(this);
    }

    void startRecordingTimer() {
        // Any previous task is cancelled first so that two tasks never advance the clock together.
        if (videoTimerTask != null) {
            videoTimerTask.cancel();
        }

        videoTimerTask = new TimerTask() {
            @Override
            public void run() {
                // Runs on the Timer thread; only the formatting and view updates are posted to the
                // UI thread.
                elapsedSeconds++;

                MainActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Example: 3725 seconds gives h=1, m=2, s=5, which is shown as "01:02:05".
                        long h = elapsedSeconds / 3600;
                        long m = (elapsedSeconds - (h * 3600)) / 60;
                        long s = elapsedSeconds - (h * 3600) - (m * 60);
                        String minute = m < 10 ? String.format(Locale.US, "0%d", m) : String.valueOf(m);
                        String second = s < 10 ? String.format(Locale.US, "0%d", s) : String.valueOf(s);
                        if (h == 0) {
                            timerText.setText("00:" + minute + ":" + second);
                        } else {
                            timerText.setText("0" + h + ":" + minute + ":" + second);
                        }

                        // Toggling on every tick makes the record indicator blink once per second.
                        if (recordIndicatorImage.getVisibility() != View.VISIBLE) {
                            recordIndicatorImage.setVisibility(View.VISIBLE);
                        } else {
                            recordIndicatorImage.setVisibility(View.GONE);
                        }
                    }
                });
            }
        };

        // The first tick comes after one second, so the display starts advancing from 00:00:01.
        timer.schedule(videoTimerTask, 1000, 1000);
    }

    void stopRecordingTimer() {
        if (videoTimerTask != null) {
            // Resets the counter and display and leaves the indicator visible. It does nothing
            // when no task is running.
            elapsedSeconds = 0;
            timerText.setText("00:00:00");
            recordIndicatorImage.setVisibility(View.VISIBLE);
            videoTimerTask.cancel();
            videoTimerTask = null;
        }
    }

    private void applyRedEffect() {
        // Builds the chain transform (zoom), then exposure, then tint, then recorder. Frames pass
        // through in that order, so recordings include every earlier stage.
        List filters = new LinkedList();

        baseFilter = new GPUImageTransformFilter();
        filters.add(baseFilter);

        // The new exposure filter starts at 0, and applyExposure at the end restores the saved
        // value.
        exposureFilter = new GPUImageExposureFilter(0.0f);
        filters.add(exposureFilter);

        filters.add(new ColorTintFilter(1, new float[]{1f, 0, 0, 1}));

        // Replaces the recorder field. This is why onClick refuses effect changes while recording:
        // stopRecording must reach the writer that started.
        recorder = new MovieWriter();
        filters.add(recorder);

        gpuView.setFilter(new GPUImageFilterGroup(filters));

        // setZoom and applyExposure run after the new filters exist, because both write into the
        // fields that were just replaced.
        setZoom(zoom);
        applyExposure(exposure);
    }

    /**
     * Same chain and ordering as applyRedEffect, with a different tint colour.
     */
    private void applyYellowEffect() {
        List filters = new LinkedList();

        baseFilter = new GPUImageTransformFilter();
        filters.add(baseFilter);

        exposureFilter = new GPUImageExposureFilter(0.0f);
        filters.add(exposureFilter);

        filters.add(new ColorTintFilter(1, new float[]{1f, 0.8235294f, 0.0f, 1f}));

        recorder = new MovieWriter();
        filters.add(recorder);

        gpuView.setFilter(new GPUImageFilterGroup(filters));

        setZoom(zoom);
        applyExposure(exposure);
    }

    /**
     * Same chain and ordering as applyRedEffect, with a different tint colour.
     */
    private void applyGreenEffect() {
        List filters = new LinkedList();

        baseFilter = new GPUImageTransformFilter();
        filters.add(baseFilter);

        exposureFilter = new GPUImageExposureFilter(0.0f);
        filters.add(exposureFilter);

        filters.add(new ColorTintFilter(1, new float[]{0.39607844f, 1f, 0.0f, 1f}));

        recorder = new MovieWriter();
        filters.add(recorder);

        gpuView.setFilter(new GPUImageFilterGroup(filters));

        setZoom(zoom);
        applyExposure(exposure);
    }

    /**
     * Same chain as the tinted effects but without a tint stage, so only zoom and exposure change
     * the image.
     */
    private void applyNoEffect() {
        List filters = new LinkedList();

        baseFilter = new GPUImageTransformFilter();
        filters.add(baseFilter);

        exposureFilter = new GPUImageExposureFilter(0.0f);
        filters.add(exposureFilter);

        recorder = new MovieWriter();
        filters.add(recorder);

        gpuView.setFilter(new GPUImageFilterGroup(filters));

        setZoom(zoom);
        applyExposure(exposure);
    }

    /**
     * An effectIndex outside 0..3 matches no case and builds no filter group.
     */
    private void applyEffect() {
        switch (effectIndex) {
            case 0:
                applyNoEffect();
                break;
            case 1:
                applyRedEffect();
                break;
            case 2:
                applyGreenEffect();
                break;
            case 3:
                applyYellowEffect();
                break;
        }
    }

    private void updateCompassVisibility() {
        if (compassEnabled) {
            compassView.setVisibility(View.VISIBLE);
        } else {
            compassView.setVisibility(View.GONE);
        }
    }

    /**
     * Shows the newest telescope file (category 0), or the placeholder when there is none. The flash fades the
     * overlay to opaque over 200 ms, then snaps it back to transparent.
     */
    private void updateGalleryThumb(boolean animation) {
        String lastImage = FileTrashManager.getInstance().getLatestTelescopeUri(0);

        if (lastImage == null) {
            galleryThumb.setImageResource(IconIds.galleryPlaceholder);
        } else {
            // Glide loads the URI asynchronously. Using the application context ties the request
            // to the application rather than to this activity.
            Glide.with(getApplicationContext()).load(lastImage).into(galleryThumb);
        }

        if (animation) {
            shutterOverlay.animate().alpha(1.0f).setDuration(200).setInterpolator(new AccelerateInterpolator()).setListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {
                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    shutterOverlay.setAlpha(0.0f);
                }

                @Override
                public void onAnimationCancel(Animator animation) {
                }

                @Override
                public void onAnimationRepeat(Animator animation) {
                }
            }).start();
        }
    }

    private void toggleRecording() {
        if (recording) {
            stopRecording();
        } else {
            startRecording();
        }
    }

    private void startRecording() {
        // Returns without doing anything if a recording is already running or no camera is open.
        if (recording) {
            return;
        }

        Camera camera = getCamera();

        if (camera == null) {
            return;
        }

        videoFile = createOutputFile(2, 0);

        if (videoFile == null) {
            Toast.makeText(this, "Unable to start recording. Could not create a file.", Toast.LENGTH_LONG).show();
            return;
        }

        // The flag is set before the writer starts, so a second tap is routed to stopRecording.
        recording = true;
        recorder.startRecording(videoFile.getAbsolutePath(), screenWidth, screenHeight);
        // Gallery and camera switch are disabled for the length of the recording; stopRecording
        // enables them again.
        galleryThumb.setEnabled(false);
        switchCameraButton.setEnabled(false);
        startRecordingTimer();
    }

    private void stopRecording() {
        if (!recording) {
            return;
        }

        // The flag is cleared first, so repeated calls from onPause or taps return early.
        recording = false;
        recorder.stopRecording();

        FileTrashManager.getInstance().ensureTelescopeDirIfMissing(videoFile);

        // The thumbnail is refreshed now with the shutter flash, and once more one second later
        // without it.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                updateGalleryThumb(false);
            }
        }, 1 * 1000);

        updateGalleryThumb(true);
        stopRecordingTimer();
        galleryThumb.setEnabled(true);
        switchCameraButton.setEnabled(true);

        ContentValues values = new ContentValues();
        values.put(MediaStore.Images.Media.TITLE, getString(StringIds2.videoTitle));
        values.put(MediaStore.Images.Media.DESCRIPTION, getString(StringIds2.videoTitle));
        values.put(MediaStore.Images.Media.DATE_TAKEN, System.currentTimeMillis());
        // bucket_id is the hash of the lowercased full path, and bucket_display_name is the
        // lowercased file name.
        values.put("bucket_id", videoFile.toString().toLowerCase(Locale.US).hashCode());
        values.put("bucket_display_name", videoFile.getName().toLowerCase(Locale.US));
        values.put("_data", videoFile.getAbsolutePath());

        // The .mp4 name sends this entry to the video collection.
        this.insertIntoMediaStore(videoFile, values);
    }

    private void turnFlashOn() {
        // flashOn and the icon change only after setParameters succeeds, so a camera error leaves
        // both unchanged. Torch mode keeps the light on continuously.
        if (flashOn) {
            return;
        }
        try {
            Camera cameraObject = getCamera();
            Camera.Parameters parameters = cameraObject.getParameters();
            parameters.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
            cameraObject.setParameters(parameters);
            flashOn = true;
            updateFlashIcon();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void turnFlashOff() {
        if (flashOn == false)
            return;
        try {
            Camera cameraObject = getCamera();
            Camera.Parameters parameters = cameraObject.getParameters();
            parameters.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
            cameraObject.setParameters(parameters);
            flashOn = false;
            updateFlashIcon();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The flash button's selected state mirrors flashOn, so its drawable can show on or off.
     */
    private void updateFlashIcon() {
        flashButton.setSelected(flashOn);
    }

    private void takePhoto() {
        // Saves the rendered GPU frame at the view's size, so the photo includes the zoom,
        // exposure and tint seen on screen. The file name is the current time in milliseconds plus
        // .jpg.
        gpuView.saveToPictures(FileTrashManager.telescopeDir, System.currentTimeMillis() + ".jpg", gpuView.getWidth(),
                gpuView.getHeight(), new GPUImageView.OnPictureSavedListener() {
                    @Override
                    public void onPictureSaved(Uri uri) {
                        // The listener receives a URI; the path resolved from it goes to
                        // FileTrashManager, and the shutter flash plays.
                        FileTrashManager.getInstance().ensureTelescopeDirIfMissing(getRealPathFromUri(getApplication(), uri));
                        updateGalleryThumb(true);

                        ContentValues values = new ContentValues();
                        values.put(MediaStore.Images.Media.TITLE, FileTrashManager.telescopeDir);
                        values.put(MediaStore.Images.Media.DESCRIPTION, "quch be");
                        values.put(MediaStore.Images.Media.DATE_TAKEN, System.currentTimeMillis());
                        // Uses the same MediaStore fields as stopRecording, derived from the URI's
                        // path.
                        values.put("bucket_id", new File(uri.getPath()).toString().toLowerCase(Locale.US).hashCode());
                        values.put("bucket_display_name", new File(uri.getPath()).getName().toLowerCase(Locale.US));
                        values.put("_data", new File(uri.getPath()).getAbsolutePath());

                        insertIntoMediaStore(new File(uri.getPath()), values);
                    }

        });
    }

    private void focusAndCapture() {
        // Returns without capturing when no camera is open.
        if (getCamera() == null)
        {
            return;
        }
        lastCaptureTime = System.currentTimeMillis();

        // While recording, the camera is not asked to focus and the frame is captured immediately.
        if (!recording) {
            try {
                Camera.Parameters parameters = getCamera().getParameters();
                String focusType = parameters.getFocusMode();

                // In continuous-picture mode the capture happens straight away. In any other mode
                // one autofocus runs first, and the callback captures whether focusing succeeded
                // or not.
                if (focusType.equals(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE)) {
                    takePhoto();
                } else {
                    // Perform autofocus and take a photo when finished
                    getCamera().autoFocus(new Camera.AutoFocusCallback() {

                        @Override
                        public void onAutoFocus(boolean success, Camera camera) {
                            takePhoto();
                        }
                    });
                }
            } catch(Exception e){
                // If reading the parameters or starting autofocus throws, the photo is still
                // taken.
                takePhoto();
            }
        } else {
            takePhoto();
        }
    }

    /**
     * Called from the poll once a request has settled. It runs a single autofocus and then shows
     * the success or failure icon.
     */
    private void startAutoFocus() {
        if (getCamera() != null) {
            try {
                Camera.Parameters parameters = getCamera().getParameters();
                String focusType = parameters.getFocusMode();

                // Only AUTO and MACRO modes run autoFocus. In any other mode the progress UI is
                // hidden and the method returns before focusPending is cleared, so the flag stays
                // set.
                if (focusType.equals(Camera.Parameters.FOCUS_MODE_AUTO) || focusType.equals(Camera.Parameters.FOCUS_MODE_MACRO)) {
                    getCamera().autoFocus(new Camera.AutoFocusCallback() {
                        @Override
                        public void onAutoFocus(boolean success, Camera camera) {
                            recIndicator.setVisibility(View.INVISIBLE);
                            loadingBar.stopAnimation();

                            focusIndicator.setImageResource(success ? IconIds.focused : IconIds.focusFailed);
                            // The result icon is hidden again one second after it appears.
                            handler.postDelayed(hideFocusRunnable, 1000);
                        }
                    });
                } else {
                    recIndicator.setVisibility(View.INVISIBLE);
                    loadingBar.stopAnimation();
                    return;
                }

                // The flag is cleared as soon as autoFocus is issued, not when its callback
                // arrives.
                focusPending = false;
            } catch (Exception e) {
                recIndicator.setVisibility(View.INVISIBLE);
                loadingBar.stopAnimation();
                e.printStackTrace();
            }
        }
    }

    /**
     * Only marks a request. Each call pushes lastFocusTime forward, so continuous movement delays
     * autofocus until more than a second has passed without a new request.
     */
    private void showFocusProgress() {
        focusPending = true;
        recIndicator.setVisibility(View.VISIBLE);
        loadingBar.startAnimation();
        lastFocusTime = new Date().getTime();
    }

    /**
     * Kept as a single instance so that focusAtArea can remove a pending hide before showing a new
     * indicator.
     */
    private Runnable hideFocusRunnable = new Runnable() {
        @Override
        public void run() {
            focusIndicator.setVisibility(View.GONE);
        }
    };

    private void focusAtArea(Rect rect, Point point) {
        if (getCamera() != null) {
            try {
                // A hide posted by an earlier focus is cancelled so it cannot hide the new
                // indicator.
                handler.removeCallbacks(hideFocusRunnable);
                focusIndicator.setImageResource(IconIds.focusActive);

                Camera.Parameters parameters = getCamera().getParameters();

                // Devices that report no focus areas skip the area setup and the indicator, but
                // still reach showFocusProgress.
                if (parameters.getMaxNumFocusAreas() != 0) {
                    // Map view coordinates to the camera's -1000..1000 focus space
                    Rect focusRect = new Rect();
                    // Integer arithmetic maps 0..width onto -1000..1000. Example: with a width of
                    // 1080, left 270 becomes 270*2000/1080 - 1000 = -500.
                    focusRect.set(rect.left * 2000 / gpuView.getWidth() - 1000, rect.top * 2000  / gpuView.getHeight() - 1000,
                            rect.right * 2000  / gpuView.getWidth() - 1000, rect.bottom * 2000  / gpuView.getHeight() - 1000);

                    List<Camera.Area> focusAreas = new ArrayList<>();
                    focusAreas.add(new Camera.Area(focusRect, 1000));

                    // AUTO mode is set here so that startAutoFocus passes its focus-mode check and
                    // runs autoFocus.
                    parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_AUTO);
                    parameters.setFocusAreas(focusAreas);
                    getCamera().setParameters(parameters);

                    RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                    // The margins centre the indicator on the raw touch point, using the
                    // indicator's current size.
                    params.setMargins(point.x - (focusIndicator.getWidth() / 2), point.y - (focusIndicator.getHeight() / 2), 0, 0);

                    focusIndicator.setVisibility(View.VISIBLE);
                    focusIndicator.setLayoutParams(params);
                }
            } catch (Exception e) {
                e.printStackTrace();
                focusIndicator.setImageResource(IconIds.focusFailed);
                handler.postDelayed(hideFocusRunnable, 1000);
            }

            // Any tap with a camera open queues a focus request, including after a camera error.
            showFocusProgress();
        }
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {}

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {}

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {}

    @Override
    public void onClick(View v) {
        int id = v.getId();

        if (id == ViewIds.photoButton) {
            // Switches the camera loader to photo mode before capturing.
            cameraManager.changeToPhoto();
            focusAndCapture();
            // Pasa_N_Ac.navigateWithAd runs with this activity 500 ms after the capture is
            // started.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    Pasa_N_Ac.navigateWithAd(MainActivity.this,null);
                }
            }, 500);
        } else if (id == ViewIds.recordButton ) {
            // Switches the camera loader to video mode, then starts or stops recording depending
            // on the current state.
            cameraManager.changeToVideo();
            toggleRecording();
        } else if (id == ViewIds.effectButton ) {
            // Blocked while recording, because a new effect replaces the recorder that
            // stopRecording must reach.
            if (!recording) {
                // The effect cycles 0, 1, 2, 3 and back to 0.
                effectIndex = (effectIndex + 1) % 4;
                
                // Update all effect icons to reflect the new current effect
                updateEffectIcons();
                
                applyEffect();
            }
        } else if (id == ViewIds.switchCameraButton ) {
            // switchingCamera blocks repeated taps until the switch completes in the delayed runnable.
            // The torch is turned off first because the next camera starts with the flash off.
            if (switchingCamera || getCamera() == null) {
                return;
            }
            switchingCamera = true;
            if(flashOn){
                turnFlashOff();
            }
            // The camera switch runs 100 ms after the button animation ends, not when the tap
            // happens.
            Animation anim = AnimationUtils.loadAnimation(getApplicationContext(), AttrIds.styleAttr);
            anim.setAnimationListener(new Animation.AnimationListener() {

                @Override
                public void onAnimationStart(Animation animation) { }

                @Override
                public void onAnimationRepeat(Animation animation) { }

                @Override
                public void onAnimationEnd(Animation animation) {
                    switchCameraButton.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            // The zoom is reapplied because the new camera has its own zoom
                            // ratios, and the exposure bar is reset from the current exposure
                            // before the guard is released.
                            cameraManager.switchCamera();
                            applyZoom();
                            updateExposureSeekBar();
                            switchingCamera = false;
                        }
                    }, 100);
                }

            });
            switchCameraButton.startAnimation(anim);
        } else if (id == ViewIds.compassToggle ) {
            // Only visibility changes; the new state is saved on the next pause.
            compassEnabled = !compassEnabled;
            compassToggle.setChecked(compassEnabled);
            updateCompassVisibility();
        } else if (id == ViewIds.autoFocusToggle ) {
            // Only the flag flips. onSensorChanged and the preview's touch listener read it on
            // their next event.
            autoFocusEnabled = !autoFocusEnabled;
            autoFocusToggle.setChecked(autoFocusEnabled);
        } else if (id == ViewIds.galleryThumb ) {
            // The viewer opens only when at least one telescope file (category 0, where photos and
            // videos are saved) exists.
            if(FileTrashManager.getInstance().getFilesCount(0)>0){
                // The viewer opens at position 0, with the extras it reads.
                Intent intent = new Intent(this,PhotoViewActivitynew.class);
                intent.putExtra("pos",0);
                intent.putExtra("isNight",0);
                intent.putExtra("activity","photoview");
                startActivity(intent);
            }
        }
        else if (id == ViewIds.flashButton) {
            // Devices without a flash only get a toast, and the camera is never touched.
            if (flashAvailable == false) {
                Toast.makeText(MainActivity.this,
                        "Sorry, your device doesn't support flash light!",
                        Toast.LENGTH_SHORT).show();
                return;
            }
            if (flashOn) {
                turnFlashOff();
            } else {
                turnFlashOn();
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Resolves a URI to a file path through the DATA column. When the query returns nothing or
     * throws, a file: URI falls back to its own path and anything else gives null. The cursor is
     * closed on every path in the finally block.
     */
    public String getRealPathFromUri(Context context, Uri contentUri) {
        Cursor cursor = null;
        try {
            String[] proj = { MediaStore.Images.Media.DATA };
            cursor = context.getContentResolver().query(contentUri, proj, null, null, null);
            if (cursor == null || cursor.getCount() == 0) {
                if (contentUri != null && "file".equals(contentUri.getScheme())) {
                    return contentUri.getPath();
                }
                return null;
            }
            int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
            // Only the first row is read; an empty result after moveToFirst gives null.
            if (cursor.moveToFirst()) {
                return cursor.getString(column_index);
            }
            return null;
        } catch (Exception e) {
            android.util.Log.e("MainActivity", "getRealPathFromURI error: " + e.getMessage());
            if (contentUri != null && "file".equals(contentUri.getScheme())) {
                return contentUri.getPath();
            }
            return null;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    private void updateExposureSeekBar() {
        // Inverse of the bar's listener: exposure 1.5 gives (3.5 / 7) * 100 = 50. The cast
        // truncates, so exposure 0 gives 28.57, which becomes 28.
        exposureSeekBar.setProgress((int) (((exposure - -2) / Math.abs(7)) * 100f));
    }

    private void updateEffectIcons() {
        // Exactly one icon, the one at effectIndex, shows its selected image.
        for (int i = 0; i < 4; i++) {
            if (effectIndex == i) {
                effectIcons[i].setImageResource(activeIconIds[i]);
            } else {
                effectIcons[i].setImageResource(inactiveIconIds[i]);
            }
        }
    }

    /**
     * The collection is chosen by the .mp4 suffix. If the insert throws, the media scanner is
     * asked to index the file instead, with an empty completion callback.
     */
    private void insertIntoMediaStore(File imageFile, ContentValues values) {
        try {
            getContentResolver().insert(imageFile.getName().endsWith(".mp4") ? MediaStore.Video.Media.EXTERNAL_CONTENT_URI : MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
        } catch (Exception e) {
            try {
                MediaScannerConnection.scanFile(this, new String[]{imageFile.getAbsolutePath()},
                        null, new MediaScannerConnection.OnScanCompletedListener() {
                            public void onScanCompleted(String path, Uri uri) {
                            }
                        });
            } catch (Exception e2) {
                e2.printStackTrace();
            }
        }
    }

    /**
     * Indexed by effectIndex and filled in onCreate.
     */
    private ImageView[] effectIcons = new ImageView[4];

    /**
     * Hides the prompt and opens this app's system details screen, where permissions can be
     * granted.
     */
    public void btnTurnOn_Click(View v) {
        permissionPrompt.setVisibility(View.GONE);

        Intent intent = new Intent();
        intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        Uri uri = Uri.fromParts("package", getPackageName(), null);
        intent.setData(uri);
        startActivity(intent);
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        float x = event.values[0];
        float y = event.values[1];
        float z = event.values[2];

        // The first event seeds the last readings, so it never counts as movement.
        if (!sensorInitialized) {
            lastSensorX = x;
            lastSensorY = y;
            lastSensorZ = z;
            sensorInitialized = true;
        }
        // Example: x going from 0.1 to 0.7 gives dx 0.6, which is above 0.5 and requests a refocus
        // when autofocus is on.
        float dx = Math.abs(lastSensorX - x);
        float dy = Math.abs(lastSensorY - y);
        float dz = Math.abs(lastSensorZ - z);

        // Refocus when the device moves noticeably
        if (autoFocusEnabled && (dx > 0.5 || dy > 0.5 || dz > 0.5)) {
            showFocusProgress();
        }

        // Each reading is compared with the previous one rather than a fixed reference, so slow
        // drift below 0.5 per event never triggers a refocus.
        lastSensorX = x;
        lastSensorY = y;
        lastSensorZ = z;
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }

    private float lastSensorX = 0;
    private float lastSensorY = 0;
    private float lastSensorZ = 0;
    private int[] inactiveIconIds = new int[4];
    private int[] activeIconIds = new int[4];
    /**
     * Focus poll timer; it is non-null only between startFocusPolling and stopFocusPolling.
     */
    private Timer focusPollTimer;
    /**
     * False until the first accelerometer event has seeded lastSensorX, lastSensorY and
     * lastSensorZ.
     */
    private boolean sensorInitialized;

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions,
                                           int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        
        // Null arrays are handled like a denial and show the prompt with the matching message.
        if (permissions == null || grantResults == null) {
            android.util.Log.e("MainActivity", "onRequestPermissionsResult: null arrays received");
            if (requestCode == PERMISSIONS_REQUEST_TAKE_PICTURE) {
                statusText.setText(getString(StringIds2.cameraPermissionDenied));
                permissionPrompt.setVisibility(View.VISIBLE);
            } else if (requestCode == PERMISSIONS_REQUEST_START_VIDEO) {
                statusText.setText(getString(StringIds2.videoPermissionRequired));
                permissionPrompt.setVisibility(View.VISIBLE);
            }
            return;
        }

        // Empty arrays, which Android delivers when the request is cancelled, are also handled as
        // a denial.
        if (permissions.length == 0 || grantResults.length == 0) {
            android.util.Log.e("MainActivity", "onRequestPermissionsResult: empty arrays received");
            if (requestCode == PERMISSIONS_REQUEST_TAKE_PICTURE) {
                statusText.setText(getString(StringIds2.cameraPermissionDenied));
                permissionPrompt.setVisibility(View.VISIBLE);
            } else if (requestCode == PERMISSIONS_REQUEST_START_VIDEO) {
                statusText.setText(getString(StringIds2.videoPermissionRequired));
                permissionPrompt.setVisibility(View.VISIBLE);
            }
            return;
        }
        
        // A single result that is not granted makes the whole request count as denied.
        boolean granted = true;

        for (int i : grantResults) {
            if (i != PackageManager.PERMISSION_GRANTED) {
                granted = false;
                break;
            }
        }
        
        switch (requestCode) {
            case PERMISSIONS_REQUEST_TAKE_PICTURE:
                if (granted) {
                    // After a grant, the original action is retried one second later, and only if
                    // a GPU view exists by then.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (gpuView != null) {
                                focusAndCapture();
                            }
                        }
                    }, 1 * 1000);
                } else {
                    statusText.setText(getString(StringIds2.cameraPermissionDenied));
                    permissionPrompt.setVisibility(View.VISIBLE);
                }
                break;

            case PERMISSIONS_REQUEST_START_VIDEO:
                if (granted) {
                    // The recording retry calls toggleRecording, so it starts a recording only if
                    // none is running at that moment.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (gpuView != null) {
                                toggleRecording();
                            }
                        }
                    }, 1 * 1000);
                } else {
                    statusText.setText(getString(StringIds2.videoPermissionDenied));
                    permissionPrompt.setVisibility(View.VISIBLE);
                }
                break;
        }
    }
}
