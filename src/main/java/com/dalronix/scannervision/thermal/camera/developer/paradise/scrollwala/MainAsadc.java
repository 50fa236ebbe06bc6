/*
 * Runs a full-screen camera screen. The camera preview is drawn through a GPUImage view, and
 * photos and video are taken from that filtered output; the user can also zoom, set exposure and
 * white balance, use the torch, show a grid and tap to focus. onResume adds a fresh preview view,
 * opens the camera through the CameraLoader and installs a filter group: a transform filter that
 * applies digital zoom, then a MovieWriter that records. onPause stops recording, removes the
 * view, releases the camera and saves settings. Zoom (1–32) and exposure (0–100%) are kept as UI
 * values and mapped onto Camera.Parameters on each change; zoom beyond the last hardware step is
 * applied as a scale matrix. A 500 ms timer fires a focus run once accelerometer motion or a tap
 * has been quiet for over a second.
 */
package com.dalronix.scannervision.thermal.camera.developer.paradise.scrollwala;

import android.animation.Animator;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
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

import androidx.activity.OnBackPressedCallback;
import androidx.appcompat.app.AppCompatActivity;

import app.camera.CameraLoader;
import app.camera.FileTrashManager;
import app.camera.NamedItem;
import app.camera.PopupListBuilder;
import app.camera.SelectableList;
import app.camera.TelescopePrefs;
import app.camera.WindowInsetsHelper;

import app.ui.AttrIds;
import app.ui.IconIds;
import app.ui.LayoutIds2;
import app.ui.StringIds2;
import app.ui.StyleIds;
import app.ui.ViewIds;

import jp.co.cyberagent.android.gpuimage.GPUImageView;

import jp.co.cyberagent.android.gpuimage.filter.GPUImageFilterGroup;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageTransformFilter;

import com.airbnb.lottie.LottieAnimationView;
import com.bumptech.glide.Glide;
import com.dalronix.scannervision.thermal.camera.developer.paradise.PhotoViewActivitynew;
import com.dalronix.scannervision.thermal.camera.developer.paradise.adhelper.Pasa_N_Ac;
import com.dalronix.scannervision.thermal.camera.developer.paradise.telescope.whiteballance.CameraGridView;
import com.dalronix.scannervision.thermal.camera.developer.paradise.utils.SeekBaApps;

import video.writer.MovieWriter;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

public class MainAsadc extends AppCompatActivity implements SeekBar.OnSeekBarChangeListener, View.OnClickListener, SensorEventListener {

    private float pinchZoom;
    private View timerLayout;
    private View recordDot;

    private View gridButton;
    RelativeLayout loadingOverlay;
    LottieAnimationView loadingAnimation;
    private ImageView modeIcon;
    private View modeToggle;
    private ImageView thumbnail;
    private ImageView recordButton;
    private ImageView shutterButton;
    private ImageView switchCameraButton;
    private View flashButton;
    private TextView recordTimeText;
    private ImageView autoFocusButton;
    private ImageView whiteBalanceButton;

    private CameraGridView gridView;

    private RelativeLayout whiteBalanceContainer;
    private TextView exposureText;
    private TextView zoomText;
    private TextView permissionText;
    private SeekBaApps exposureSeekBar;
    private SeekBaApps zoomSeekBar;
    private View permissionPanel;
    private RelativeLayout previewContainer;
    private View flashOverlayView;
    private ImageView focusIndicator;

    /**
     * Read once in onCreate from the FEATURE_CAMERA_FLASH system feature; the flash button shows a
     * toast instead of toggling the torch when this is false.
     */
    private boolean hasFlash;
    /**
     * Restored from and saved to TelescopePrefs. While true, taps on the preview do not focus and
     * accelerometer motion schedules focus runs; while false, only taps do.
     */
    private boolean autoFocusEnabled;
    /**
     * True from startRecording to stopRecording. While set, capturePhoto saves without a focus
     * step and the mode toggle, thumbnail and camera switch are disabled.
     */
    private boolean recording;
    /**
     * Mirrors the flash mode last applied successfully; turnOnTorch and turnOffTorch act only when
     * the state would change.
     */
    private boolean torchOn;
    /**
     * Set when a camera switch starts and cleared only after the new camera is set up, so taps in
     * between are ignored.
     */
    private boolean switchingCamera;
    /**
     * Total zoom the user asked for, clamped to 1–32 by adjustZoom and shown as "%.1fx". applyZoom
     * splits it into a hardware zoom index and digitalScale.
     */
    private float zoomRatio;
    /**
     * UI exposure from 0 to 100. applyExposure maps it onto the camera's compensation range and
     * updateExposureDisplay maps it back.
     */
    private float exposurePercent;

    private GPUImageView gpuView;
    /**
     * Non-null only while focus polling runs. stopAutoFocusPolling cancels and nulls it, so the
     * next onResume builds a new Timer.
     */
    private Timer autoFocusTimer;
    /**
     * Created once in onCreate; each recording schedules a new TimerTask on it.
     */
    private Timer recordingTimer;
    private TimerTask recordTimerTask;

    private long lastFocusTime;
    /**
     * Set with lastFocusTime by resetAutoFocusTimer. Polling runs a focus when this is set and
     * more than 1000 ms have passed since lastFocusTime.
     */
    private boolean autoFocusPending;
    private long lastCaptureTime;
    /**
     * Seconds recorded so far. It is incremented on the Timer thread and formatted on the UI
     * thread.
     */
    private long recordSeconds;

    /**
     * Read in onCreate; startRecording passes width and height as the video size.
     */
    private int screenWidth;
    private int screenHeight;
    private OrientationEventListener orientationListener;

    private SensorManager sensorManager;
    private Sensor accelerometer;
    private File videoFile;
    /**
     * Scale the transform filter applies to every frame. It stays 1 while hardware zoom covers the
     * request, and grows beyond the last hardware step.
     */
    private float digitalScale;
    private MovieWriter videoRecorder;
    private GPUImageTransformFilter transformFilter;
    private boolean gridVisible;
    private CameraLoader cameraController;

    /**
     * Created in the constructor without a Looper argument, so it posts to the thread that builds
     * the activity. It only schedules hideFocusRunnable.
     */
    private Handler handler;

    /**
     * Kept as one instance so focusAt can cancel a pending hide with removeCallbacks before
     * showing a new focus.
     */
    private Runnable hideFocusRunnable;

    /**
     * Previous accelerometer reading, compared per axis with each new reading.
     */
    private float lastAccelX, lastAccelY, lastAccelZ;
    private boolean sensorInitialized;

    /**
     * Set by the orientation listener from the sensor angle.
     */
    private int deviceOrientation;

    /**
     * Runs before onCreate, while the view fields are still null. hideFocusRunnable only touches
     * focusIndicator when it runs, by which time onCreate has set it.
     */
    public MainAsadc() {
        this.digitalScale = 1.0f;
        this.zoomRatio = 1.0f;
        this.recordSeconds = 0L;
        this.handler = new Handler();
        this.hideFocusRunnable = new Runnable() {
            @Override
            public void run() {
                focusIndicator.setVisibility(View.GONE);
            }
        };
        this.lastAccelX = 0.0f;
        this.lastAccelY = 0.0f;
        this.lastAccelZ = 0.0f;
        this.deviceOrientation = 0;
        this.gridVisible = true;
    }

    /**
     * Does nothing unless a tick task exists, so a second call is a no-op. Cancelling only the
     * TimerTask leaves recordingTimer usable for the next recording.
     */
    void resetRecordTimer() {
        if (this.recordTimerTask != null) {
            this.recordSeconds = 0L;
            this.recordTimeText.setText("00:00:00");
            this.timerLayout.setVisibility(View.INVISIBLE);
            this.recordTimerTask.cancel();
            this.recordTimerTask = null;
        }
    }

    /**
     * Called on every onResume because onPause removes the previous view. Index 0 puts the preview
     * under the container's other children so overlays draw above it. It runs before openCamera in
     * onResume, so the controller already has this view when the camera opens.
     */
    void setupGpuView() {
        this.gpuView = new GPUImageView(this);
        this.previewContainer.addView(this.gpuView, 0, new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
        this.cameraController.setGpuImageView(this.gpuView);
        this.gpuView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Only a touch-down while auto focus is off starts a focus. The rect is the
                // finger's contact area in view pixels: a touch at (300,400) with major 40 and
                // minor 30 gives (280,385,320,415). The raw screen point places the indicator.
                if (event.getAction() == MotionEvent.ACTION_DOWN && !autoFocusEnabled) {
                    // Get original touch coordinates
                    float touchRawX = event.getRawX();
                    float touchRawY = event.getRawY();

                    float touchX = event.getX();
                    float touchY = event.getY();

                    float touchMajor = event.getTouchMajor();
                    float touchMinor = event.getTouchMinor();

                    // Calculate focus area bounds
                    Rect focusRect = new Rect(
                            (int)(touchX - touchMajor / 2),
                            (int)(touchY - touchMinor / 2),
                            (int)(touchX + touchMajor / 2),
                            (int)(touchY + touchMinor / 2)
                    );

                    // Focus at the touched location
                    focusAt(focusRect, new Point((int)touchRawX, (int)touchRawY));
                }
                // Returning false leaves the down event unconsumed, so the view gets no further
                // events of that gesture and each new touch is a fresh tap.
                return false;
            }
        });
    }

    /**
     * Sets up the window, finds the views, wires listeners and restores saved zoom, scale, grid
     * and auto-focus state. The camera itself opens in onResume.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Back first closes the permission panel if it is showing. Otherwise the callback disables
        // itself and dispatches again, so the default back handling runs.
        getOnBackPressedDispatcher().addCallback(this, new OnBackPressedCallback(true) {
            @Override
            public void handleOnBackPressed() {
                if (permissionPanel.getVisibility() == View.VISIBLE) {
                    permissionPanel.setVisibility(View.GONE);
                    return;
                }
                setEnabled(false);
                getOnBackPressedDispatcher().onBackPressed();
            }
        });
        // requestWindowFeature has to come before setContentView, or the framework throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(LayoutIds2.activityMainScroll);
        View root = getWindow().getDecorView().findViewById(android.R.id.content);
        WindowInsetsHelper.applyBottomInsetPadding(getWindow(), root);
        // The pixel size read here is later the video size passed to the MovieWriter.
        readScreenMetrics();

        loadingOverlay = findViewById(ViewIds.loadingOverlay);
        loadingAnimation = findViewById(ViewIds.loadingAnimation);
        loadingAnimation.setAnimation(StyleIds.loadingAnimation);

        gridView = findViewById(ViewIds.gridView);
        zoomSeekBar = findViewById(ViewIds.zoomSeekBar);
        exposureSeekBar = findViewById(ViewIds.exposureSeekBar);
        permissionPanel = findViewById(ViewIds.permissionPanel);
        timerLayout = findViewById(ViewIds.timerLayout);
        recordDot = findViewById(ViewIds.recordDot);
        exposureText = findViewById(ViewIds.exposureText);
        permissionText = findViewById(ViewIds.permissionText);
        zoomText = findViewById(ViewIds.zoomText);
        autoFocusButton = findViewById(ViewIds.autoFocusButton);
        whiteBalanceButton = findViewById(ViewIds.whiteBalanceButton);
        recordTimeText = findViewById(ViewIds.recordTimeText);
        whiteBalanceContainer = findViewById(ViewIds.whiteBalanceContainer);
        flashOverlayView = findViewById(ViewIds.flashOverlay);
        previewContainer = findViewById(ViewIds.previewContainer);
        focusIndicator = findViewById(ViewIds.focusIndicator);
        flashButton = findViewById(ViewIds.flashButton);
        gridButton = findViewById(ViewIds.gridButton);
        shutterButton = findViewById(ViewIds.shutterButton);
        recordButton = findViewById(ViewIds.recordButton);
        thumbnail = findViewById(ViewIds.thumbnail);
        modeToggle = findViewById(ViewIds.modeToggle);
        modeIcon = findViewById(ViewIds.modeIcon);

        // click listeners
        whiteBalanceButton.setOnClickListener(this);
        autoFocusButton.setOnClickListener(this);
        gridButton.setOnClickListener(this);
        flashButton.setOnClickListener(this);
        shutterButton.setOnClickListener(this);
        recordButton.setOnClickListener(this);
        thumbnail.setOnClickListener(this);
        modeToggle.setOnClickListener(this);

        sensorManager = (SensorManager) getSystemService(SENSOR_SERVICE);
        accelerometer = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        cameraController = new CameraLoader(this);
        switchCameraButton = findViewById(ViewIds.switchCameraButton);
        switchCameraButton.setOnClickListener(this);
        // With fewer than two cameras the switch button stays in the layout but is hidden.
        if (cameraController.numberOfCameras < 2) {
            switchCameraButton.setVisibility(View.INVISIBLE);
        }

        // Buckets the sensor angle: 315–44 and 135–224 give 0, 45–134 gives 90, 225–314 gives 270.
        // For example, 100 gives 90 and 180 gives 0. Unknown readings keep the last value.
        orientationListener = new OrientationEventListener(this, SensorManager.SENSOR_DELAY_NORMAL) {
            @Override
            public void onOrientationChanged(int orientation) {
                if (orientation != ORIENTATION_UNKNOWN) {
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
            }
        };

        hasFlash = getApplicationContext().getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA_FLASH);

        recordingTimer = new Timer();
        // The slider reports a delta, and adjustZoom divides it by 100, so a value of 50 adds
        // 0.5x.
        zoomSeekBar.setOnSeekBarChangeListener(new SeekBaApps.OnValueChangeListener() {
            @Override
            public void onValueChanged(double value) {
                if (pinchZoom >= 1.0f && pinchZoom <= 32.0f) {
                    pinchZoom += value;
                }
                adjustZoom((float) value);
            }

            @Override
            public void onValueChangeFinished(SeekBaApps seekBa, double value) {
            }
        });
        // The delta is scaled by a tenth and added only while exposure is not already at the bound
        // in that direction, then clamped. For example, 42 at 95% gives 99.2%; 80 at 95% gives
        // 103%, clamped to 100%.
        exposureSeekBar.setOnSeekBarChangeListener(new SeekBaApps.OnValueChangeListener() {
            @Override
            public void onValueChanged(double value) {
                if (value > 0.0 && exposurePercent < 100.0f) {
                    exposurePercent += value / 10.0;
                }
                if (value < 0.0 && exposurePercent > 0.0f) {
                    // Subtracting the negated delta lowers exposure by |value|/10.
                    exposurePercent -= -value / 10.0;
                }
                if (exposurePercent > 100.0f) {
                    exposurePercent = 100.0f;
                }
                if (exposurePercent < 0.0f) {
                    exposurePercent = 0.0f;
                }
                applyExposure();
            }

            @Override
            public void onValueChangeFinished(SeekBaApps seekBa, double value) {
            }
        });

        // Keys match those written in saveSettings. The stored digitalScale is recomputed by
        // applyZoom whenever the camera supports zoom.
        gridVisible = TelescopePrefs.getBoolean(this, "show_grid", true);
        zoomRatio = TelescopePrefs.getFloat(this, "currentZoom", 1.0f);
        digitalScale = TelescopePrefs.getFloat(this, "currentScale", 1.0f);
        autoFocusEnabled = TelescopePrefs.getBoolean(this, "autoFocusEnabled", true);

        // Controller settings load here, before onResume opens the camera.
        cameraController.loadSettings(this);
        autoFocusButton.setSelected(autoFocusEnabled);
        updateGridVisibility();
    }

    public void readScreenMetrics() {
        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        screenWidth = metrics.widthPixels;
        screenHeight = metrics.heightPixels;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * Request code 100 retries a photo and 200 retries a recording. Null or empty arrays are
     * handled like a denial and show the permission panel with the matching message.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        
        // null / empty array guards
        if (permissions == null || grantResults == null) {
            Log.e("MainAsadc", "onRequestPermissionsResult: null arrays received");
            if (requestCode == 100) {
                permissionText.setText(getString(StringIds2.photoPermissionDenied));
                permissionPanel.setVisibility(View.VISIBLE);
            } else if (requestCode == 200) {
                permissionText.setText(getString(StringIds2.recordPermissionDenied));
                permissionPanel.setVisibility(View.VISIBLE);
            }
            return;
        }
        if (permissions.length == 0 || grantResults.length == 0) {
            Log.e("MainAsadc", "onRequestPermissionsResult: empty arrays received");
            if (requestCode == 100) {
                permissionText.setText(getString(StringIds2.photoPermissionDenied));
                permissionPanel.setVisibility(View.VISIBLE);
            } else if (requestCode == 200) {
                permissionText.setText(getString(StringIds2.recordPermissionDenied));
                permissionPanel.setVisibility(View.VISIBLE);
            }
            return;
        }

        // Check if all requested permissions are granted
        boolean allGranted = true;
        for (int i = 0; i < grantResults.length; i++) {
            if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                allGranted = false;
                break;
            }
        }
        
        switch (requestCode) {
            case 100:
                if (allGranted) {
                    // After a grant, the action is retried 1000 ms later, and only if a preview
                    // view exists by then.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (gpuView != null) {
                                capturePhoto();
                            }
                        }
                    }, 1000L);
                } else {
                    permissionText.setText(getString(StringIds2.photoPermissionDenied));
                    permissionPanel.setVisibility(View.VISIBLE);
                }
                break;
            case 200:
                if (allGranted) {
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (gpuView != null) {
                                toggleRecording();
                            }
                        }
                    }, 1000L);
                } else {
                    permissionText.setText(getString(StringIds2.recordPermissionDenied));
                    permissionPanel.setVisibility(View.VISIBLE);
                }
                break;
            default:
                // other request codes are ignored
                break;
        }
    }

    /**
     * All setup sits in one try, so an exception in any step, such as openCamera, shows the toast
     * and skips every later step. Focus polling and the accelerometer listener are then not
     * started.
     */
    @Override
    protected void onResume() {
        super.onResume();
        focusIndicator.setVisibility(View.GONE);
        // reopen camera and restart preview when activity resumes
        try {
            setupGpuView();  // add a fresh preview view
            cameraController.openCamera();
            updateWhiteBalanceVisibility();
            updateExposureDisplay();
            // setupFilters creates transformFilter and ends with applyZoom, which reads the camera
            // just opened above.
            setupFilters();
            if (orientationListener.canDetectOrientation()) {
                orientationListener.enable();
            }
            startAutoFocusPolling();
            // The listener is removed in onPause.
            sensorManager.registerListener(this, accelerometer, SensorManager.SENSOR_DELAY_UI);
            refreshThumbnail(false);
            FileTrashManager.getInstance().ensureTelescopeDirAsync();
        } catch (Exception e) {
            Toast.makeText(this, "Failed to open the camera", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * GPUImageFilterGroup applies filters in list order, so the MovieWriter receives frames
     * already scaled by the zoom matrix and recordings include digital zoom. A new transform
     * filter and writer are built on every resume, and applyZoom then loads the current matrix
     * into the new filter.
     */
    private void setupFilters() {
        List filterList = new LinkedList<>();
        transformFilter = new GPUImageTransformFilter();
        filterList.add(transformFilter);
        videoRecorder = new MovieWriter();
        filterList.add(videoRecorder);
        this.gpuView.setFilter(new GPUImageFilterGroup(filterList));
        applyZoom();
    }

    /**
     * Any previous task is cancelled first. The first tick comes after 1 s and then one each
     * second; the count increments on the Timer thread and the views update via runOnUiThread.
     */
    void startRecordTimer() {
        timerLayout.setVisibility(View.VISIBLE);
        if (recordTimerTask != null) {
            recordTimerTask.cancel();
        }
        recordTimerTask = new TimerTask() {
            @Override
            public void run() {
                recordSeconds++;
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Splits the count into h:mm:ss. For example, 3725 s gives 1 h, 2 min, 5 s
                        // and shows "01:02:05".
                        long hours = recordSeconds / 3600L;
                        long minutes = (recordSeconds - 3600L * hours) / 60L;
                        long seconds = recordSeconds - (3600L * hours + 60L * minutes);
                        String minText = minutes < 10L ? String.format(Locale.US, "0%d", minutes) : String.valueOf(minutes);
                        String secText = seconds < 10L ? String.format(Locale.US, "0%d", seconds) : String.valueOf(seconds);
                        if (hours == 0L) {
                            recordTimeText.setText("00:" + minText + ":" + secText);
                        } else {
                            recordTimeText.setText("0" + hours + ":" + minText + ":" + secText);
                        }
                        // The record icon alternates on even and odd seconds and the red dot
                        // toggles each tick, so both blink once per second.
                        if (recordSeconds % 2L == 0L) {
                            recordButton.setImageResource(IconIds.recordingIcon);
                        } else {
                            recordButton.setImageResource(IconIds.recordingAltIcon);
                        }
                        recordDot.setVisibility(recordDot.getVisibility() == View.VISIBLE ? View.INVISIBLE : View.VISIBLE);
                    }
                });
            }
        };
        recordingTimer.schedule(recordTimerTask, 1000L, 1000L);
    }

    /**
     * Does nothing unless recording, so onPause can always call it. The flag is cleared and the
     * writer stopped before the file is used. The thumbnail refreshes at once with the flash
     * effect and again 1000 ms later.
     */
    private void stopRecording() {
        if (recording) {
            modeToggle.setEnabled(true);
            recording = false;
            this.videoRecorder.stopRecording();
            FileTrashManager.getInstance().ensureTelescopeDirIfMissing(videoFile);

            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    refreshThumbnail(false);
                }
            }, 1000L);
            refreshThumbnail(true);
            resetRecordTimer();
            thumbnail.setEnabled(true);
            switchCameraButton.setEnabled(true);
            timerLayout.setVisibility(View.INVISIBLE);

            // Image column names are used for the video too. insertMediaStore picks the video
            // table from the .mp4 suffix. BUCKET_ID is the hash of the lower-cased full path.
            ContentValues contentValues = new ContentValues();
            contentValues.put(MediaStore.Images.Media.TITLE, this.getString(StringIds2.appName));
            contentValues.put(MediaStore.Images.Media.DESCRIPTION, this.getString(StringIds2.appName));
            contentValues.put(MediaStore.Images.Media.DATE_TAKEN, System.currentTimeMillis());
            contentValues.put(MediaStore.Images.Media.BUCKET_ID, videoFile.toString().toLowerCase(Locale.US).hashCode());
            contentValues.put(MediaStore.Images.Media.BUCKET_DISPLAY_NAME, videoFile.getName().toLowerCase(Locale.US));
            contentValues.put(MediaStore.Images.Media.DATA, videoFile.getAbsolutePath());
            insertMediaStore(videoFile, contentValues);
        }
    }

    /**
     * The file name is the current time in ms plus .jpg. The callback registers the saved file
     * with FileTrashManager, flashes the thumbnail and adds a MediaStore row built from the file's
     * real path (the URI's own path when none resolves).
     */
    private void savePhoto() {
        // The saved picture is the filtered preview at the view's current width and height, so
        // digital zoom is included and its size follows the on-screen view.
        this.gpuView.saveToPictures(FileTrashManager.telescopeDir, System.currentTimeMillis() + ".jpg", this.gpuView.getWidth(), this.gpuView.getHeight(), new GPUImageView.OnPictureSavedListener() {
            @Override
            public void onPictureSaved(Uri savedUri) {
                // This path can be null; the File built below then falls back to the URI's own
                // path.
                String realPath = getRealPathFromUri(MainAsadc.this.getApplication(), savedUri);
                FileTrashManager.getInstance().ensureTelescopeDirIfMissing(realPath);
                refreshThumbnail(true);
                File savedFile = new File(realPath != null ? realPath : savedUri.getPath());

                ContentValues contentValues = new ContentValues();
                contentValues.put(MediaStore.Images.Media.TITLE, MainAsadc.this.getString(StringIds2.appName));
                contentValues.put(MediaStore.Images.Media.DESCRIPTION, "quch be");
                contentValues.put(MediaStore.Images.Media.DATE_TAKEN, System.currentTimeMillis());
                contentValues.put(MediaStore.Images.Media.BUCKET_ID, savedFile.toString().toLowerCase(Locale.US).hashCode());
                contentValues.put(MediaStore.Images.Media.BUCKET_DISPLAY_NAME, savedFile.getName().toLowerCase(Locale.US));
                contentValues.put(MediaStore.Images.Media.DATA, savedFile.getAbsolutePath());
                insertMediaStore(savedFile, contentValues);
            }
        });
    }

    /**
     * Back to 50% exposure and 1x zoom. digitalScale goes back to the full ratio, as in
     * adjustZoom, for applyZoom to narrow when the camera supports zoom.
     */
    public void onResetClicked(View view) {
        exposurePercent = 50.0f;
        zoomRatio = 1.0f;
        digitalScale = zoomRatio;
        applyZoom();
        applyExposure();
    }

    /**
     * Hides the panel and opens this app's system details page, where the user can grant the
     * denied permission.
     */
    public void btnTurnOn_Click(View view) {
        permissionPanel.setVisibility(View.GONE);
        Intent intent = new Intent();
        intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        intent.setData(Uri.fromParts("package", this.getPackageName(), null));
        this.startActivity(intent);
    }

    /**
     * Loads the newest entry from FileTrashManager at index 0 into the thumbnail with Glide; when
     * there is none, the old image stays.
     */
    private void refreshThumbnail(boolean showEffect) {
        String lastUri = FileTrashManager.getInstance().getLatestTelescopeUri(0);
        if (lastUri != null) {
            Glide.with(getApplicationContext()).load(lastUri).into(thumbnail);
        }
        if (showEffect) {
            // quick flash simulation on capture
            flashOverlayView.animate().alpha(1.0f).setDuration(200L).setInterpolator(new AccelerateInterpolator())
                    .setListener(new Animator.AnimatorListener() {
                        @Override
                        public void onAnimationEnd(Animator animator) {
                            flashOverlayView.setAlpha(0.0f);
                        }

                        @Override
                        public void onAnimationStart(Animator animator) { }
                        @Override
                        public void onAnimationCancel(Animator animator) { }
                        @Override
                        public void onAnimationRepeat(Animator animator) { }
                    }).start();
        }
    }

    /**
     * The first reading seeds the previous values, so it never counts as motion. A change above
     * 0.5 m/s² on any axis while auto focus is on, such as x going from 0.1 to 0.7, marks a focus
     * as pending and restarts its 1 s quiet window. A focus therefore runs only after the device
     * has held still for over a second.
     */
    @Override
    public void onSensorChanged(SensorEvent event) {
        float x = event.values[0];
        float y = event.values[1];
        float z = event.values[2];
        if (!this.sensorInitialized) {
            this.lastAccelX = x;
            this.lastAccelY = y;
            this.lastAccelZ = z;
            this.sensorInitialized = true;
        }
        double deltaX = Math.abs(this.lastAccelX - x);
        double deltaY = Math.abs(this.lastAccelY - y);
        double deltaZ = Math.abs(this.lastAccelZ - z);
        if (this.autoFocusEnabled && (deltaX > 0.5d || deltaY > 0.5d || deltaZ > 0.5d)) {
            resetAutoFocusTimer();
        }
        this.lastAccelX = x;
        this.lastAccelY = y;
        this.lastAccelZ = z;
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {

    }

    /**
     * Example: at 2.0x, a delta of 150 gives 3.5x; at 31.8x, a delta of 50 gives 32.3x, clamped to
     * 32x. digitalScale is set to the full ratio so applyZoom can narrow it when hardware zoom
     * covers part of it.
     */
    public void adjustZoom(float delta) {
        float newZoom = zoomRatio + (delta / 100.0f);
        zoomRatio = newZoom;
        if (newZoom > 32.0f) {
            zoomRatio = 32.0f;
        } else if (newZoom < 1.0f) {
            zoomRatio = 1.0f;
        }
        digitalScale = zoomRatio;
        applyZoom();
    }

    /**
     * The torch is turned off while the camera is still open, since releaseCamera comes later.
     * Recording stops before the preview view is paused and removed, and settings are saved last.
     */
    @Override
    protected void onPause() {
        super.onPause();
        turnOffTorch();
        sensorManager.unregisterListener(this);
        stopAutoFocusPolling();
        stopRecording();
        if (gpuView != null) {
            try {
                gpuView.onPause();
                // short pause before the view is removed
                try {
                    // Blocks the main thread for 100 ms. An interrupt is not swallowed; the flag
                    // is set again.
                    Thread.sleep(100L);
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                }
                previewContainer.removeView(gpuView);
            } catch (Exception e) {
                Log.e("MainActivity", "Error pausing GPUImageView: " + e.getMessage());
            }
        }
        cameraController.releaseCamera();
        orientationListener.disable();
        saveSettings();
    }

    /**
     * A cancelled java.util.Timer cannot schedule again, which is why the field is nulled and
     * startAutoFocusPolling builds a new one.
     */
    private void stopAutoFocusPolling() {
        if (autoFocusTimer != null) {
            autoFocusTimer.cancel();
            autoFocusTimer = null;
        }
    }

    /**
     * The SeekBar callbacks are empty; both sliders report through the SeekBaApps listeners set in
     * onCreate.
     */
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
     * Dispatches every click on this activity's buttons by view id.
     */
    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == ViewIds.shutterButton) {
            // show loading while taking photo
            loadingOverlay.setVisibility(View.VISIBLE);
            loadingAnimation.setVisibility(View.VISIBLE);
            loadingAnimation.playAnimation();
            capturePhoto();

            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    Pasa_N_Ac.navigateWithAd(MainAsadc.this, null);
                    loadingOverlay.setVisibility(View.GONE);
                    loadingAnimation.cancelAnimation();
                    loadingAnimation.setVisibility(View.GONE);
                }
            }, 1500L);
        } else if (id == ViewIds.gridButton) {
            // Only toggles the flag and the view; the value is saved in onPause.
            gridVisible = !gridVisible;
            updateGridVisibility();
        } else if (id == ViewIds.recordButton) {
            toggleRecording();
        } else if (id == ViewIds.switchCameraButton) {
            // flip camera with animation
            if (!switchingCamera && getCamera() != null) {
                // switchingCamera blocks further switch taps until the new camera is set up.
                switchingCamera = true;
                 // Turning the torch off here leaves torchOn false when the other camera opens.
                 if (torchOn) {
                     turnOffTorch();
                 }
                // When the flip animation ends, the switch runs after another 100 ms. Zoom is then
                // reapplied to the new camera and exposure read back from the controller before
                // taps are allowed again.
                final Animation flipAnim = AnimationUtils.loadAnimation(getApplicationContext(), AttrIds.styleAttr);
                flipAnim.setAnimationListener(new Animation.AnimationListener() {
                    @Override public void onAnimationStart(Animation animation) { }
                    @Override public void onAnimationEnd(Animation animation) {
                        switchCameraButton.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                cameraController.switchCamera();
                                applyZoom();
                                updateExposureDisplay();
                                switchingCamera = false;
                            }
                        }, 100L);
                    }
                    @Override public void onAnimationRepeat(Animation animation) { }
                });
                switchCameraButton.startAnimation(flipAnim);
            }
        } else if (id == ViewIds.thumbnail) {
            // Opens the viewer at position 0 only when at least one file is stored.
            if (FileTrashManager.getInstance().getFilesCount(0) > 0) {
                final Intent intent = new Intent(MainAsadc.this, PhotoViewActivitynew.class);
                intent.putExtra("pos", 0);
                intent.putExtra("isNight", 0);
                intent.putExtra("activity", "photoview");
                startActivity(intent);
            }
        } else {
            if (id == ViewIds.modeToggle) {
                // Selected means video mode: the record button replaces the shutter button. This
                // toggle is disabled during recording, so the mode cannot change mid-recording.
                modeToggle.setSelected(!modeToggle.isSelected());
                 if (modeToggle.isSelected()) {
                     cameraController.changeToVideo();
                     modeIcon.setImageResource(IconIds.videoModeIcon);
                     shutterButton.setVisibility(View.INVISIBLE);
                     recordButton.setVisibility(View.VISIBLE);
                 } else {
                     cameraController.changeToPhoto();
                     shutterButton.setVisibility(View.VISIBLE);
                     recordButton.setVisibility(View.INVISIBLE);
                     modeIcon.setImageResource(IconIds.photoModeIcon);
                 }
            } else if (id == ViewIds.autoFocusButton) {
                // Turning auto focus off enables tap-to-focus. Polling keeps running, but motion
                // no longer marks focuses as pending.
                autoFocusEnabled = !autoFocusEnabled;
                autoFocusButton.setSelected(autoFocusEnabled);
            } else if (id == ViewIds.flashButton) {
                if (!hasFlash) {
                    Toast.makeText(Pasa_N_Ac.getContext(), "Sorry, your device doesn't support flash light!", Toast.LENGTH_SHORT).show();
                } else if (torchOn) {
                    turnOffTorch();
                } else {
                    turnOnTorch();
                }
            } else if (id == ViewIds.whiteBalanceButton) {
                showWhiteBalanceMenu();
            }
        }
    }

    private void updateGridVisibility() {
        gridView.setShowGrid(gridVisible);
        gridButton.setSelected(gridVisible);
    }

    /**
     * Acts as a toggle: a second tap clears the shown list. Each supported mode is labelled by the
     * string resource named after it with '-' replaced by '_', so "cloudy-daylight" looks up
     * "cloudy_daylight"; the raw key is used when no such resource exists (id 0). The preselected
     * index comes from indexOf(current), so it is -1 when the current mode is not in the list.
     */
    private void showWhiteBalanceMenu() {
        if (whiteBalanceContainer.getChildCount() > 0) {
            whiteBalanceContainer.removeAllViews();
        } else if (getCamera() != null) {
            try {
                final Camera.Parameters cameraParams = getCamera().getParameters();
                List<String> supported = cameraParams.getSupportedWhiteBalance();
                String current = cameraParams.getWhiteBalance();

                if (supported != null && supported.size() > 0) {
                    List<NamedItem> items = new ArrayList<>();

                    for (String mode : supported) {
                        int strId = getResources().getIdentifier(mode.replace('-', '_'), "string", getPackageName());
                        if (strId == 0) {
                            items.add(new NamedItem(mode, mode));
                        } else {
                            items.add(new NamedItem(mode, getResources().getString(strId)));
                        }
                    }

                    SelectableList selectableList = new SelectableList(items, supported.indexOf(current));
                    PopupListBuilder listBuilder = new PopupListBuilder();

                    listBuilder.showListIn(whiteBalanceContainer, selectableList);
                    listBuilder.setListener(new PopupListBuilder.ItemSelectionListener() {
                        @Override
                        public void onItemSelected(NamedItem namedItem) {
                            try {
                                // The chosen key goes into the parameters read when the list
                                // opened, and into the controller so its saved settings carry it.
                                cameraParams.setWhiteBalance(namedItem.getKey());
                                cameraController.setWhiteBalance(namedItem.getKey());
                                getCamera().setParameters(cameraParams);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    });

                } else {
                    return;
                }
            } catch (Exception e) {
                e.printStackTrace();
                return;
            }
        }
    }

    /**
     * The table is chosen by the .mp4 suffix. If the insert throws, the media scanner is asked to
     * index the path instead, with an empty completion callback.
     */
    private void insertMediaStore(File file, ContentValues values) {
        try {
            this.getContentResolver().insert(file.getName().endsWith(".mp4") ? MediaStore.Video.Media.EXTERNAL_CONTENT_URI : MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
        } catch (Exception e) {
            try {
                MediaScannerConnection.scanFile(this, new String[]{file.getAbsolutePath()}, null, new MediaScannerConnection.OnScanCompletedListener() {
                    @Override
                    public void onScanCompleted(String path, Uri uri) {
                    }
                });
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    /**
     * Ticks every 500 ms from time 0, and the check runs on the UI thread. Example: motion at t=0
     * sets lastFocusTime; the ticks at 500 and 1000 ms fail the strict "> 1000" test, and the one
     * near 1500 ms fires.
     */
    private void startAutoFocusPolling() {
        if (autoFocusTimer == null) {
            autoFocusTimer = new Timer();
            autoFocusTimer.schedule(new TimerTask() {
                @Override
                public void run() {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            long now = new Date().getTime();
                            if (autoFocusPending && now - lastFocusTime > 1000L) {
                                triggerAutoFocus();
                            }
                        }
                    });
                }
            }, 0L, 500L);
        }
    }

    /**
     * Only auto and macro focus modes run autoFocus and clear the pending flag. In other modes the
     * flag stays set and each tick checks again without effect. The result icon is hidden 1000 ms
     * after focusing ends.
     */
    private void triggerAutoFocus() {
        if (getCamera() != null) {
            try {
                String focusMode = getCamera().getParameters().getFocusMode();
                   if (focusMode.equals(Camera.Parameters.FOCUS_MODE_AUTO) || focusMode.equals(Camera.Parameters.FOCUS_MODE_MACRO)) {
                    getCamera().autoFocus(new Camera.AutoFocusCallback() {
                        @Override
                        public void onAutoFocus(boolean success, Camera camera) {
                            // focus icon on success, failed icon otherwise
                            focusIndicator.setImageResource(success ? IconIds.focusIcon : IconIds.focusFailedIcon);
                            handler.postDelayed(hideFocusRunnable, 1000L);
                        }
                    });
                    autoFocusPending = false;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Date.getTime gives wall-clock milliseconds, the same clock the polling tick compares
     * against.
     */
    private void resetAutoFocusTimer() {
        autoFocusPending = true;
        lastFocusTime = new Date().getTime();
    }

    /**
     * Writes the same keys onCreate reads, then lets the controller store its own state.
     */
    private void saveSettings() {
        TelescopePrefs.putFloat(this, "currentZoom", zoomRatio);
        TelescopePrefs.putFloat(this, "currentScale", digitalScale);
        TelescopePrefs.putBoolean(this, "autoFocusEnabled", autoFocusEnabled);
        TelescopePrefs.putBoolean(this, "show_grid", gridVisible);
        cameraController.saveSettings(this);
    }

    private void updateWhiteBalanceVisibility() {
        if (cameraController.supportWhiteBalance()) {
            whiteBalanceButton.setVisibility(View.VISIBLE);
        } else {
            whiteBalanceButton.setVisibility(View.GONE);
        }
    }

    /**
     * Runs only when the controller reports exposure support. Example with min -12 and max 12: a
     * stored value of 3 gives (15/24)·100 = 62.5, shown as 62%. The truncated value also replaces
     * exposurePercent.
     */
    private void updateExposureDisplay() {
        if (cameraController.supportExposure()) {
            Camera.Parameters cameraParameters = this.getCamera().getParameters();
            int exposureValue = cameraController.getExposure();
            int minExposure = cameraParameters.getMinExposureCompensation();
            int percent = (int) (((float) (exposureValue - minExposure)) / ((float) Math.abs(cameraParameters.getMaxExposureCompensation() - minExposure)) * 100.0f);
            this.exposureText.setText(String.format(Locale.US, "%d%%", percent));
            this.exposurePercent = percent;
        }
    }

    private void applyExposure() {
        this.exposureText.setText(String.format(Locale.US, "%d%%", (int) this.exposurePercent));
        try {
            Camera.Parameters cameraParams = this.getCamera().getParameters();
            int minExp = cameraParams.getMinExposureCompensation();
            int maxExp = cameraParams.getMaxExposureCompensation();
            int currentExposure = cameraParams.getExposureCompensation();

            // Maps exposurePercent (0–100) onto the camera's compensation range, the inverse of
            // updateExposureDisplay. With min -12 and max 12: 0% gives -12, 50% gives 0 and 100%
            // gives 12.
            int exposureValue = Math.round((this.exposurePercent / 100.0f) * (maxExp - minExp) + minExp);

            // The camera is only updated when the rounded step changes. With a range of 24 steps,
            // one percent is about a quarter step, so many small slider moves send no parameters.
            if (currentExposure != exposureValue) {
                cameraParams.setExposureCompensation(exposureValue);
                cameraController.setExposure(exposureValue);
                try {
                    this.getCamera().setParameters(cameraParams);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } catch (Exception e2) {
            e2.printStackTrace();
        }
    }

    /**
     * Example with hardware ratios 100–400 (1x–4x): at 2.5x the matching index is used and
     * digitalScale stays 1; at 6x the last index (4x) is used and digitalScale becomes 6/4 = 1.5.
     * If zoom is unsupported or the camera call throws, the matrix still applies whatever
     * digitalScale the caller set.
     */
    private void applyZoom() {
        try {
            Camera.Parameters cameraParams = getCamera().getParameters();
            if (cameraParams.isZoomSupported()) {
                List<Integer> zoomRatios = cameraParams.getZoomRatios();
                if (zoomRatios == null || zoomRatios.size() == 0) {
                    zoomRatios = new ArrayList<>();
                    zoomRatios.add(100);  // 1x zoom
                }
                int zoomIndex = this.findZoomIndex(zoomRatios);
                if (cameraParams.getZoom() != zoomIndex) {
                    cameraParams.setZoom(zoomIndex);
                    getCamera().setParameters(cameraParams);
                }
                if (zoomIndex < zoomRatios.size() - 1) {
                    digitalScale = 1.0f;
                } else {
                    digitalScale = zoomRatio / (((float) zoomRatios.get(zoomIndex)) / 100.0f);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // A uniform scale about the centre of the GL frame enlarges the picture; it is applied to
        // preview, photos and video alike.
        float[] matrix = new float[16];
        Matrix.setIdentityM(matrix, 0);
        Matrix.scaleM(matrix, 0, digitalScale, digitalScale, digitalScale);
        transformFilter.setTransform3D(matrix);
        zoomText.setText(String.format(Locale.US, "%.1fx", zoomRatio));
    }

    /**
     * Ratios are in hundredths (100 is 1x). Returns the first i with ratio[i] ≤ zoomRatio ≤
     * ratio[i+1], so a value on a boundary matches the lower segment. For ratios [100,150,200] and
     * 1.7x it returns 1 (1.5x). If no segment matches, or the list has one entry, it returns the
     * last index.
     */
    private int findZoomIndex(List<Integer> zoomRatios) {
        for (int i = 0; i < zoomRatios.size() - 1; i++) {
            double lower = (zoomRatios.get(i) / 100.0);
            double upper = (zoomRatios.get(i + 1) / 100.0);
            if (lower <= zoomRatio && zoomRatio <= upper) {
                return i;
            }
        }
        return zoomRatios.size() - 1;  // return max zoom index
    }

    /**
     * torchOn and the button change only after setParameters succeeds, so a failure leaves both as
     * they were.
     */
    private void turnOnTorch() {
        if (!torchOn) {
            try {
                Camera.Parameters cameraParams = getCamera().getParameters();
                cameraParams.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
                getCamera().setParameters(cameraParams);
                torchOn = true;
                refreshFlashState();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private void turnOffTorch() {
        if (torchOn) {
            try {
                Camera.Parameters cameraParams = getCamera().getParameters();
                cameraParams.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
                getCamera().setParameters(cameraParams);
                torchOn = false;
                refreshFlashState();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private void refreshFlashState() {
        flashButton.setSelected(torchOn);
    }

    /**
     * With no camera nothing happens. While recording, or in continuous-picture focus mode, the
     * frame is saved at once. Otherwise a focus runs first and the save happens in its callback
     * whether focusing succeeded or not. If reading the mode throws, it saves anyway.
     */
    private void capturePhoto() {
        if (getCamera() != null) {
            lastCaptureTime = System.currentTimeMillis();
            if (recording) {
                savePhoto();
            } else {
                try {
                    String focusMode = getCamera().getParameters().getFocusMode();
                    if (focusMode.equals(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE)) {
                        savePhoto();
                    } else {
                        getCamera().autoFocus(new Camera.AutoFocusCallback() {
                            @Override
                            public void onAutoFocus(boolean success, Camera camera) {
                                savePhoto();
                            }
                        });
                    }
                } catch (Exception e) {
                    savePhoto();
                }
            }
        }
    }

    private void toggleRecording() {
        if (recording) {
            stopRecording();
        } else {
            startRecording();
        }
    }

    /**
     * If the file cannot be created, a toast is shown and no state changes. Otherwise the mode
     * toggle, thumbnail and camera switch are disabled until stopRecording re-enables them.
     */
    private void startRecording() {
        if (!recording && getCamera() != null) {
            videoFile = createOutputFile(2);
            if (videoFile == null) {
                Toast.makeText(this, "Unable to start recording. Could not create a file.", Toast.LENGTH_LONG).show();
                return;
            }

            modeToggle.setEnabled(false);
            recording = true;
            videoRecorder.startRecording(videoFile.getAbsolutePath(), screenWidth, screenHeight);
            thumbnail.setEnabled(false);
            switchCameraButton.setEnabled(false);
            startRecordTimer();
        }
    }

    /**
     * Type 1 gives an IMG_ .jpg name, type 2 a VID_ .mp4 name, and any other type null, as does a
     * directory that cannot be made. Names have one-second resolution, so two calls in the same
     * second give the same path.
     */
    private File createOutputFile(int type) {
        File dir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), FileTrashManager.telescopeDir);
        if (!dir.exists() && !dir.mkdirs()) {
            Log.d("MyCameraApp", "failed to create directory");
            return null;
        }
        String timestamp = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US).format(new Date());
        if (type == 1) {
            return new File(dir.getPath() + File.separator + "IMG_" + timestamp + ".jpg");
        }
        if (type == 2) {
            return new File(dir.getPath() + File.separator + "VID_" + timestamp + ".mp4");
        }
        return null;
    }

    public String getRealPathFromUri(Context context, Uri contentUri) {
        Cursor cursor = null;
        try {
            String[] proj = {MediaStore.Images.Media.DATA};
            cursor = context.getContentResolver().query(contentUri, proj, null, null, null);
            if (cursor != null && cursor.getCount() != 0) {
                int columnIndex = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
                if (cursor.moveToFirst()) {
                    return cursor.getString(columnIndex);
                }
                return null;
            }
            // fallback if the uri isn't a proper content provider
            if (contentUri != null && "file".equals(contentUri.getScheme())) {
                return contentUri.getPath();
            }
        } catch (Exception e) {
            Log.e("MainAsadc", "getRealPathFromURI error: " + e.getMessage());
            if (contentUri != null && "file".equals(contentUri.getScheme())) {
                return contentUri.getPath();
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return null;
    }

    /**
     * Needs an open camera. Any pending hide is cancelled first, so an earlier focus result does
     * not hide this new indicator.
     */
    private void focusAt(Rect rect, android.graphics.Point screenPoint) {
        if (getCamera() != null) {
            try {
                handler.removeCallbacks(hideFocusRunnable);
                // show the focus icon while focusing
                focusIndicator.setImageResource(IconIds.focusIcon);

                Camera.Parameters params = getCamera().getParameters();
                // focus areas are only set when the camera supports them
                if (params.getMaxNumFocusAreas() != 0) {
                    // map screen coords to camera focus space (-1000 to 1000)
                    Rect focusRect = new Rect();
                    // View pixels map to the camera's -1000..1000 area space as p·2000/size − 1000
                    // in integer math. For a 1080-wide view, left 280 gives 518 − 1000 = -482.
                    focusRect.set(rect.left * 2000 / gpuView.getWidth() - 1000, rect.top * 2000 / gpuView.getHeight() - 1000,
                            rect.right * 2000 / gpuView.getWidth() - 1000, rect.bottom * 2000 / gpuView.getHeight() - 1000);

                    List<Camera.Area> areas = new ArrayList<>();
                    // Weight 1000 is the largest Camera.Area allows; with one area it has the
                    // whole say.
                    areas.add(new Camera.Area(focusRect, 1000));
                    // "auto" is one of the two modes triggerAutoFocus accepts, so the delayed focus run
                    // queued by resetAutoFocusTimer below uses these areas.
                    params.setFocusMode(Camera.Parameters.FOCUS_MODE_AUTO);
                    params.setFocusAreas(areas);

                    getCamera().setParameters(params);

                    RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                    // Margins from the raw screen point, less half the indicator's size, centre it
                    // on the finger.
                    layoutParams.setMargins(screenPoint.x - focusIndicator.getWidth() / 2,
                            screenPoint.y - focusIndicator.getHeight() / 2, 0, 0);
                    focusIndicator.setVisibility(View.VISIBLE);
                    focusIndicator.setLayoutParams(layoutParams);
                }
            } catch (Exception e) {
                e.printStackTrace();
                // failed focus - show the failed icon briefly
                focusIndicator.setImageResource(IconIds.focusFailedIcon);
                handler.postDelayed(hideFocusRunnable, 1000L);
            }
            // Runs even after a failure, so the polling timer starts a focus run about 1–1.5 s
            // later. Auto focus is off here, so no motion event pushes that time back.
            resetAutoFocusTimer();
        }
    }

    /**
     * Returns whatever camera the controller holds; several callers check it for null before use.
     */
    private Camera getCamera() {
        return this.cameraController.getCamera();
    }
}
