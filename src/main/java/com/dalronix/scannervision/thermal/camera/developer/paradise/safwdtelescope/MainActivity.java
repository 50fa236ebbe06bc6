/*
 * Runs a full-screen camera preview that passes each frame through a GPU filter chain for zoom,
 * colour tint, contrast and saturation, and saves the filtered output as photos or videos in a
 * shared folder. Lifecycle methods drive the work: onCreate binds views, listeners and stored
 * preferences, onResume builds a new preview view, opens the camera and rebuilds the filters, and
 * onPause stops everything, removes that preview view and saves the settings. Zoom is split
 * between hardware zoom steps and a digital scale on the transform filter. An accelerometer
 * listener and a 500 ms timer work together to refocus once the device has been still for a
 * second. Click handlers switch white balance, tint, flash and camera, take photos and toggle
 * recording, then refresh the gallery thumbnail and media store.
 */
package com.dalronix.scannervision.thermal.camera.developer.paradise.safwdtelescope;

import android.animation.Animator;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.Typeface;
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
import android.widget.ToggleButton;

import androidx.activity.OnBackPressedCallback;
import androidx.appcompat.app.AppCompatActivity;

import app.camera.CameraLoader;
import app.camera.CompassSensorListener;
import app.camera.FileTrashManager;
import app.camera.TelescopePrefs;
import app.camera.ColorTintFilter;
import app.camera.WindowInsetsHelper;

import jp.co.cyberagent.android.gpuimage.filter.GPUImageContrastFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageFilterGroup;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageTransformFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageSaturationFilter;

import jp.co.cyberagent.android.gpuimage.GPUImageView;

import app.ui.BoolIds;
import app.ui.IconIds;
import app.ui.LayoutIds2;
import app.ui.StringIds2;
import app.ui.ViewIds;

import com.bumptech.glide.Glide;
import com.dalronix.scannervision.thermal.camera.developer.paradise.PhotoViewActivitynew;
import com.dalronix.scannervision.thermal.camera.developer.paradise.adhelper.Pasa_N_Ac;
import com.dalronix.scannervision.thermal.camera.developer.paradise.utils.CompassView_sw;
import com.dalronix.scannervision.thermal.camera.developer.paradise.widgets.RollerView_sw;
import com.dalronix.scannervision.thermal.camera.developer.paradise.widgets.VerticalSeekBar;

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

/**
 * Serves as its own click, seek-bar and sensor listener; the seek-bar callbacks here do nothing
 * because both seek bars get their own anonymous listeners in onCreate.
 */
public class MainActivity extends AppCompatActivity implements SeekBar.OnSeekBarChangeListener, View.OnClickListener, SensorEventListener {

    /**
     * Digital scale applied by the transform filter; applyZoom sets it to 1 while hardware zoom
     * covers zoomLevel, and to the leftover factor beyond the last hardware step.
     */
    private float zoomScale=1;
    /**
     * Total zoom the user asked for, clamped by adjustZoom to 1..45 and shown in zoomText.
     */
    private float zoomLevel=1;
    /**
     * Seconds since recording began; the timer thread increments it and the UI thread reads it to
     * format the clock.
     */
    private long recordSeconds=0;
    private float lastAccX=0;
    private float lastAccY=0;
    private float lastAccZ=0;
    /**
     * False until the first accelerometer reading, which becomes the baseline instead of being
     * compared with the zero-initialised values above.
     */
    private boolean sensorInitialized = false;

    /**
     * X position of the previous touch event on the zoom roller, so each move zooms only by the
     * distance since the last event.
     */
    private float lastTouchX;
    private int screenWidth;
    private int screenHeight;
    private long lastCaptureTime;
    /**
     * Created by startAutoFocusTimer and set back to null by cancelAutoFocusTimer, so a paused
     * activity gets a new timer on resume.
     */
    private Timer autoFocusTimer;
    /**
     * Set by markUserInteraction and cleared only after triggerAutoFocus actually starts a focus
     * run.
     */
    private boolean pendingAutoFocus;
    /**
     * The time of the last user interaction or movement. The autofocus timer waits until it is
     * more than 1 s old.
     */
    private long lastInteractionTime;

    /**
     * Device rotation rounded to 0, 90 or 270 by the orientation listener in onCreate.
     */
    private int orientation=0;
    private boolean hasFlash;
    private boolean flashOn;
    private boolean recording;
    private File videoFile;
    private MovieWriter movieWriter;
    private GPUImageSaturationFilter saturationFilter;
    private GPUImageContrastFilter contrastFilter;
    private ColorTintFilter tintFilter;
    private GPUImageTransformFilter matrixFilter;
    private SensorManager sensorManager;
    private Sensor accelerometer;
    private boolean autoFocusEnabled;
    /**
     * Tint choice: 0 none, 1 red, 2 green, 3 orange, as read by applyEffect and
     * updateEffectButtons.
     */
    private int effectMode;
    /**
     * White balance choice from 1 (auto) to 5 (cloudy), as read by applyWhiteBalance.
     */
    private int whiteBalanceMode;
    private CompassSensorListener compassListener;
    private VerticalSeekBar saturationSeekBar;
    private VerticalSeekBar contrastSeekBar;
    private View permissionPrompt;
    private TextView permissionMessage;
    private TextView zoomText;
    private TextView recordTimeText;
    private ImageView focusIndicator;
    private ToggleButton autoFocusToggle;
    private ImageView flashButton;
    private ImageView captureButton;
    private ImageView recordButton;
    private ImageView lastPhotoThumbnail;
    private View thumbnailFlash;
    private ImageView cameraSwitchButton;
    private ImageView effectNoneButton;
    private ImageView effectRedButton;
    private ImageView effectGreenButton;
    private ImageView effectOrangeButton;
    private ImageView wbAutoButton;
    private ImageView wbDaylightButton;
    private ImageView wbFluorescentButton;
    private ImageView wbIncandescentButton;
    private ImageView wbCloudyButton;
    private RelativeLayout previewContainer;
    private CameraLoader cameraLoader;
    private OrientationEventListener orientationListener;
    private GPUImageView previewView;
    private TimerTask recordTimerTask;
    private Timer recordTimer;
    /**
     * Built while the activity is constructed on the main thread, so runnables posted to it touch
     * views on that thread.
     */
    private Handler handler = new Handler();
    /**
     * Hides the focus indicator. focusAt removes any pending copy before showing
     * a new indicator, so an older hide cannot cut a new one short.
     */
    private Runnable hideFocusRunnable = new Runnable() {
        @Override
        public void run() {
            focusIndicator.setVisibility(View.GONE);
        }
    };

    /**
     * Does nothing unless a timer task exists; otherwise resets the counter and the shown clock to
     * zero and cancels the task.
     */
    void resetRecordTimer() {
        if (recordTimerTask != null) {
            recordSeconds = 0;
            recordTimeText.setText("00:00:00");
            recordTimerTask.cancel();
            recordTimerTask = null;
        }
    }

    /**
     * Cancels any earlier task first so two tasks never increment recordSeconds together.
     */
    void startRecordTimer() {
        if (recordTimerTask != null) {
            recordTimerTask.cancel();
        }
        recordTimerTask = new TimerTask() {
            public void run() {
                recordSeconds++;
                MainActivity.this.runOnUiThread(new Runnable() {
                    public void run() {
                        // Splits the total into parts; for example 3725 seconds gives 1 hour,
                        // (3725 - 3600) / 60 = 2 minutes and 3725 - 3720 = 5 seconds, shown as
                        // "01:02:05".
                        long hours = recordSeconds / 3600L;
                        long minutes = (recordSeconds - hours * 3600L) / 60L;
                        long seconds = recordSeconds - (hours * 3600L + minutes * 60L);
                        String minutesStr = minutes < 10L ? String.format(Locale.US, "0%d", minutes) : String.valueOf(minutes);
                        String secondsStr = seconds < 10L ? String.format(Locale.US, "0%d", seconds) : String.valueOf(seconds);
                        if (hours == 0L) {
                            MainActivity.this.recordTimeText.setText("00:" + minutesStr + ":" + secondsStr);
                        } else {
                            MainActivity.this.recordTimeText.setText("0" + hours + ":" + minutesStr + ":" + secondsStr);
                        }
                    }
                });
            }
        };
        // First tick comes one second after start and then every second, so the clock shows whole
        // elapsed seconds.
        recordTimer.schedule(recordTimerTask, 1000L, 1000L);
    }

    /**
     * Converts a finger movement in pixels to zoom at 100 pixels per 1x; for example dragging 50
     * pixels right from 2.0 gives 2.5, and dragging left below 1.0 stops at 1.0.
     */
    public void adjustZoom(float delta) {
        zoomLevel += delta / 100.0F;
        if (zoomLevel > 45.0F) {
            zoomLevel = 45.0F;
        } else if (zoomLevel < 1.0F) {
            zoomLevel = 1.0F;
        }

        // Starts the digital scale equal to the whole zoom; applyZoom then hands as much as it can
        // to hardware zoom and cuts this back.
        zoomScale = zoomLevel;
        applyZoom();
    }

    /**
     * Stores the display size in pixels, later used as the video size when recording starts.
     */
    public void readScreenSize() {
        DisplayMetrics metrics = new DisplayMetrics();
        this.getWindowManager().getDefaultDisplay().getMetrics(metrics);
        this.screenWidth = metrics.widthPixels;
        this.screenHeight = metrics.heightPixels;
    }

    /**
     * Hides the permission prompt and opens the system details screen for this app's package,
     * where the user can grant permissions themselves.
     */
    public void btnTurnOn_Click(View v) {
        permissionPrompt.setVisibility(View.GONE);
        Intent intent = new Intent();
        intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        Uri uri = Uri.fromParts("package", this.getPackageName(), null);
        intent.setData(uri);
        this.startActivity(intent);
    }
    public String getRealPathFromURI(Context context, Uri contentUri) {
        Cursor cursor = null;
        try {
            String[] proj = { MediaStore.Images.Media.DATA };
            cursor = context.getContentResolver().query(contentUri, proj, null, null, null);
            if (cursor != null && cursor.getCount() != 0) {
                int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
                if (cursor.moveToFirst()) {
                    return cursor.getString(column_index);
                }
                return null;
            } else {
                // Fall back to the path of a file:// URI
                if (contentUri != null && "file".equals(contentUri.getScheme())) {
                    return contentUri.getPath();
                }
                return null;
            }
        } catch (Exception e) {
            Log.e("MainActivity", "getRealPathFromURI error: " + e.getMessage());
            if (contentUri != null && "file".equals(contentUri.getScheme())) {
                return contentUri.getPath();
            }
            return null;
        } finally {
            // The finally block closes the cursor on every path, including the early returns
            // inside the try.
            if (cursor != null) {
                cursor.close();
            }
        }
    }


    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // While the permission prompt is showing, back only hides it; otherwise the callback
        // disables itself and re-dispatches back so the default handling runs, and it stays
        // disabled afterwards.
        getOnBackPressedDispatcher().addCallback(this, new OnBackPressedCallback(true) {
            @Override
            public void handleOnBackPressed() {
                if (MainActivity.this.permissionPrompt.getVisibility() == View.VISIBLE) {
                    MainActivity.this.permissionPrompt.setVisibility(View.GONE);
                } else {
                    setEnabled(false);
                    MainActivity.this.getOnBackPressedDispatcher().onBackPressed();
                }
            }
        });
        // Locks the screen to landscape only when the boolean resource asks for it.
        if(this.getResources().getBoolean(BoolIds.forceLandscape)){
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        }
        // Window features must be requested before setContentView, or the call throws.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        this.setContentView(LayoutIds2.mainScreen);
        // Pads the content view at the bottom by the window inset so the controls are not hidden
        // behind the system bars.
        WindowInsetsHelper.applyBottomInsetPadding(this.getWindow(),
                this.getWindow().getDecorView().findViewById(android.R.id.content));
        this.readScreenSize();
        // Sets the compass strip to start at 0 degrees over a 270-degree range; the
        // CompassSensorListener updates it and the degrees text once its sensors are registered in
        // onResume.
        CompassView_sw compassView = this.findViewById(ViewIds.compassView);
        compassView.setDegrees(0.0F);
        compassView.setBackgroundColor(Color.parseColor("#232323"));
        compassView.setLineColor(Color.WHITE);
        compassView.setTextColor(Color.WHITE);
        compassView.setShowMarker(false);
        compassView.setRangeDegrees(270.0F);
        this.compassListener = new CompassSensorListener(this);
        this.compassListener.setCompassView(compassView);
        this.compassListener.setDegreesText(this.findViewById(ViewIds.compassDegreesText), true);
        this.permissionPrompt = this.findViewById(ViewIds.permissionLayout);
        this.permissionMessage = this.findViewById(ViewIds.permissionText);
        this.zoomText = this.findViewById(ViewIds.zoomText);
        Typeface zoomTextFont = Typeface.createFromAsset(this.getAssets(), "fonts/digital.ttf");
        this.zoomText.setTypeface(zoomTextFont);
        this.autoFocusToggle = this.findViewById(ViewIds.autoFocusToggle);
        this.recordTimeText = this.findViewById(ViewIds.recordTimeText);
        Typeface recordTimeFont = Typeface.createFromAsset(this.getAssets(), "fonts/digital.ttf");
        this.recordTimeText.setTypeface(recordTimeFont);
        this.thumbnailFlash = this.findViewById(ViewIds.thumbnailFlash);
        this.previewContainer = this.findViewById(ViewIds.previewContainer);
        this.focusIndicator = this.findViewById(ViewIds.focusIndicator);
        this.flashButton = this.findViewById(ViewIds.flashButton);
        this.captureButton = this.findViewById(ViewIds.captureButton);//capture photo
        this.recordButton = this.findViewById(ViewIds.recordButton);//record video
        this.lastPhotoThumbnail = this.findViewById(ViewIds.lastPhotoThumbnail);
        this.effectNoneButton = this.findViewById(ViewIds.effectNone);
        this.effectRedButton = this.findViewById(ViewIds.effectRed);
        this.effectGreenButton = this.findViewById(ViewIds.effectGreen);
        this.effectOrangeButton = this.findViewById(ViewIds.effectOrange);
        this.wbAutoButton = this.findViewById(ViewIds.wbAuto);
        this.wbDaylightButton = this.findViewById(ViewIds.wbDaylight);
        this.wbFluorescentButton = this.findViewById(ViewIds.wbFluorescent);
        this.wbIncandescentButton = this.findViewById(ViewIds.wbIncandescent);
        this.wbCloudyButton = this.findViewById(ViewIds.wbCloudy);
        // White balance auto gets its own listener, which is why onClick has a separate branch for
        // it and never handles it through the shared listener.
        this.wbAutoButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                MainActivity.this.whiteBalanceMode = 1;
                MainActivity.this.applyWhiteBalance();
            }
        });
        this.wbDaylightButton.setOnClickListener(this);
        this.wbFluorescentButton.setOnClickListener(this);
        this.wbIncandescentButton.setOnClickListener(this);
        this.wbCloudyButton.setOnClickListener(this);
        this.effectNoneButton.setOnClickListener(this);
        this.effectRedButton.setOnClickListener(this);
        this.effectGreenButton.setOnClickListener(this);
        this.effectOrangeButton.setOnClickListener(this);
        this.autoFocusToggle.setOnClickListener(this);
        this.flashButton.setOnClickListener(this);
        this.captureButton.setOnClickListener(this);
        this.recordButton.setOnClickListener(this);
        this.lastPhotoThumbnail.setOnClickListener(this);
        this.sensorManager = (SensorManager)this.getSystemService(Context.SENSOR_SERVICE);
        // One accelerometer feeds both the compass listener and this activity's own movement check
        // in onSensorChanged.
        this.accelerometer = this.sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        this.cameraLoader = new CameraLoader(this);
        this.cameraSwitchButton = this.findViewById(ViewIds.switchCameraButton);
        this.cameraSwitchButton.setOnClickListener(this);
        // With fewer than two cameras there is nothing to switch to, so the switch button is
        // hidden but still takes up its space.
        if (this.cameraLoader.numberOfCameras < 2) {
            this.cameraSwitchButton.setVisibility(View.INVISIBLE);
        }
        // The listener is enabled in onResume and disabled in onPause.
        this.orientationListener = new OrientationEventListener(this, SensorManager.SENSOR_DELAY_NORMAL) {
            public void onOrientationChanged(int val) {
                // ORIENTATION_UNKNOWN is reported when the device lies flat. Such readings leave
                // the field unchanged.
                if (val != ORIENTATION_UNKNOWN) {
                    // Readings are in degrees; 45..134 becomes 90, 225..314 becomes 270, and the
                    // other two ranges both become 0.
                    if (val >= 45 && val < 135) {
                        MainActivity.this.orientation = 90;
                    }
                    if (val >= 135 && val < 225) {
                        MainActivity.this.orientation = 0;
                    }
                    if (val >= 225 && val < 315) {
                        MainActivity.this.orientation = 270;
                    }
                    if (val >= 315 || val < 45) {
                        MainActivity.this.orientation = 0;
                    }
                }
            }
        };
        PackageManager pm = this.getApplicationContext().getPackageManager();
        // Checked once here so the flash button can show a message on devices without a flash
        // instead of touching camera parameters.
        this.hasFlash = pm.hasSystemFeature(PackageManager.FEATURE_CAMERA_FLASH);
        this.recordTimer = new Timer();
        final RollerView_sw roller = this.findViewById(ViewIds.zoomRoller);
        roller.setOnTouchListener(new View.OnTouchListener() {
            public boolean onTouch(View view, MotionEvent event) {
                try {
                    // ACTION_DOWN only records the start x. ACTION_MOVE zooms by the horizontal
                    // movement since the previous event.
                    if (event.getAction() == MotionEvent.ACTION_DOWN) {
                        MainActivity.this.lastTouchX = event.getX();
                    } else if (event.getAction() == MotionEvent.ACTION_MOVE) {
                        // Zooms by the horizontal distance since the last event; for example a
                        // move from x = 300 to x = 340 gives a delta of 40, or +0.4x.
                        float delta = event.getX() - MainActivity.this.lastTouchX;
                        MainActivity.this.lastTouchX = event.getX();
                        // Movements under one pixel are ignored and the event is not consumed.
                        if (Math.abs(delta) < 1.0F) {
                            return false;
                        } else {
                            MainActivity.this.adjustZoom(delta);
                            // The roller animates only while zoom is strictly inside 1..45, so it
                            // stops turning once a limit is reached.
                            if (MainActivity.this.zoomLevel > 1.0F && MainActivity.this.zoomLevel < 45.0F) {
                                roller.setStep(delta);
                                roller.invalidate();
                            }

                            return true;
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return true;
            }
        });
        this.saturationSeekBar = this.findViewById(ViewIds.saturationSeekBar);
        this.saturationSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            public void onStopTrackingTouch(SeekBar seekBar) {
            }

            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Maps seek-bar progress to saturation over 0..5; for example progress 20 gives
                // 1.0.
                MainActivity.this.saturationFilter.setSaturation(MainActivity.this.mapProgress(progress, 0.0F, 5.0F));
            }
        });
        this.contrastSeekBar = this.findViewById(ViewIds.contrastSeekBar);
        this.contrastSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            public void onStopTrackingTouch(SeekBar seekBar) {
            }

            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Maps seek-bar progress to contrast over 0..2; for example progress 50 gives 1.0.
                MainActivity.this.contrastFilter.setContrast(MainActivity.this.mapProgress(progress, 0.0F, 2.0F));
            }
        });
        // Restores the zoom, autofocus, effect and white balance values saved by savePrefs; they
        // only take effect once onResume builds the filters and opens the camera.
        this.zoomLevel = TelescopePrefs.getFloat(this, "currentZoom", 1.0F);
        this.zoomScale = TelescopePrefs.getFloat(this, "currentScale", 1.0F);
        this.autoFocusEnabled = TelescopePrefs.getBoolean(this, "autoFocusEnabled", true);
        this.effectMode = TelescopePrefs.getInt(this, "currentEffect", 0);
        this.whiteBalanceMode = TelescopePrefs.getInt(this, "currentWhiteBalance", 1);
        this.cameraLoader.loadSettings(this);
        // Keeps the toggle in step with the restored flag, since onClick flips the flag rather
        // than reading the toggle.
        this.autoFocusToggle.setChecked(this.autoFocusEnabled);
    }

    protected void onDestroy() {
        // The record timer's thread is made in onCreate, so it ends here.
        this.recordTimer.cancel();
        super.onDestroy();
    }

    protected void onPause() {
        super.onPause();
        // Stops sensors, flash, autofocus and recording while the camera is still open, since
        // turnFlashOff and the recorder use it.
        this.compassListener.stop();
        this.turnFlashOff();
        this.sensorManager.unregisterListener(this);
        this.cancelAutoFocusTimer();
        // Recording has to end before the preview is paused and removed, because the movie writer
        // is the last filter in that view's chain.
        this.stopRecording();
        if (this.previewView != null) {
            try {
                this.previewView.onPause();
                // Blocks the UI thread for 100 ms after pausing the preview before removing it.
                try { Thread.sleep(100); } catch (InterruptedException ie) { Thread.currentThread().interrupt(); }
                // onResume adds a new preview view every time, so the old one must be removed here,
                // or previews would pile up in the container.
                this.previewContainer.removeView(this.previewView);
            } catch (Exception e) {
                Log.e("MainActivity", "Error pausing GPUImageView: " + e.getMessage());
            }
        }
        // Kamerayı serbest bırak
        this.cameraLoader.releaseCamera();
        this.orientationListener.disable();
        // Saves settings last, after zoom, effect and white balance can no longer change.
        this.savePrefs();
    }

    /**
     * Maps progress linearly from 0..100 onto min..max; for example progress 40 with range 0..5
     * gives 2 * 1 + 0 = 2.0.
     */
    private float mapProgress(int progress, float min, float max) {
        return (max - min) * progress / 100.0F + min;
    }

    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
    }

    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    public void onStopTrackingTouch(SeekBar seekBar) {
    }

    /**
     * Request code 100 repeats a photo capture and 200 toggles recording once permissions are
     * granted, each after one second and only if a preview exists; a refusal, or empty arrays,
     * shows the permission prompt instead.
     */
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (permissions != null && grantResults != null) {
            if (permissions.length != 0 && grantResults.length != 0) {
                boolean granted = true;

                for (int grantResult : grantResults) {
                    // A single refusal marks the whole request as denied.
                    if (grantResult != PackageManager.PERMISSION_GRANTED) {
                        granted = false;
                        break;
                    }
                }

                // Codes other than 100 and 200 are ignored even when granted.
                switch(requestCode) {
                    case 100:
                        if (granted) {
                            (new Handler()).postDelayed(new Runnable() {
                                public void run() {
                                    if (MainActivity.this.previewView != null) {
                                        MainActivity.this.autoFocusAndCapture();//capture photo
                                    }

                                }
                            }, 1000L);
                        } else {
                            this.permissionMessage.setText(this.getString(StringIds2.permissionDenied));
                            this.permissionPrompt.setVisibility(View.VISIBLE);
                        }
                        break;
                    case 200:
                        if (granted) {
                            (new Handler()).postDelayed(new Runnable() {
                                public void run() {
                                    if (MainActivity.this.previewView != null) {
                                        MainActivity.this.toggleRecording();
                                    }

                                }
                            }, 1000L);
                        } else {
                            this.permissionMessage.setText(this.getString(StringIds2.permissionDenied));
                            this.permissionPrompt.setVisibility(View.VISIBLE);
                        }
                }
            } else {
                this.permissionMessage.setText(this.getString(StringIds2.permissionDenied));
                this.permissionPrompt.setVisibility(View.VISIBLE);
            }
        } else {
            Log.e("MainActivity", "onRequestPermissionsResult: null arrays received");
        }
    }

    /**
     * Order matters. setupPreview creates the preview view that setupFilters and the camera loader
     * need. The camera opens before setupFilters, whose applyZoom sets the hardware zoom. The
     * filters must exist before applyEffect and the seek-bar update touch them. Any
     * failure skips the remaining steps and is only logged.
     */
    protected void onResume() {
        super.onResume();
        // Reloads the camera settings before opening the camera, so a camera choice saved in
        // onPause is used again.
        this.cameraLoader.loadSettings(this);
        this.focusIndicator.setVisibility(View.GONE);
        // The compass listener does not register itself; onPause stops it.
        this.sensorManager.registerListener(this.compassListener, this.accelerometer, SensorManager.SENSOR_DELAY_GAME);
        this.sensorManager.registerListener(this.compassListener, this.sensorManager.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD), SensorManager.SENSOR_DELAY_GAME);
        try {
            this.setupPreview();
            // A failure in any later step is caught below, so the steps after it, such as the
            // autofocus timer and thumbnail refresh, are skipped for this resume.
            this.cameraLoader.openCamera();
            this.setupFilters();
            this.updateEffectButtons();
            this.updateSeekBarFilters();
            this.applyEffect();
            this.applyWhiteBalance();
            if (this.orientationListener.canDetectOrientation()) {
                this.orientationListener.enable();
            }

            this.startAutoFocusTimer();
            // Registered after the autofocus timer is running, so the movement readings it feeds
            // are acted on.
            this.sensorManager.registerListener(this, this.accelerometer, SensorManager.SENSOR_DELAY_UI);
            this.refreshLastThumbnail(false);
            // Starts creating the output folder in the background, so it exists before the first
            // capture or recording.
            FileTrashManager.getInstance().ensureThermalDirAsync();
        } catch (Exception e) {
            Log.e("camera",""+e.getMessage());
        }
    }

    /**
     * Movement of more than 0.5 on any axis (m/s²) between two readings counts as interaction.
     * Each such event pushes lastInteractionTime forward, so autofocus fires only after the device has
     * been still for over a second. The baseline is updated on every reading.
     */
    public void onSensorChanged(SensorEvent sensorEvent) {
        // Values are acceleration along the device's x, y and z axes.
        float accelX = sensorEvent.values[0];
        float accelY = sensorEvent.values[1];
        float accelZ = sensorEvent.values[2];
        float deltaX;
        float deltaY;
        float deltaZ;
        if (!sensorInitialized) {
            lastAccX = accelX;
            lastAccY = accelY;
            lastAccZ = accelZ;
            sensorInitialized = true;
        } else {

            deltaX = Math.abs(lastAccX - accelX);
            deltaY = Math.abs(lastAccY - accelY);
            deltaZ = Math.abs(lastAccZ - accelZ);
            // With autofocus off, movement is ignored, so pendingAutoFocus is only set by a touch
            // in focusAt.
            if (autoFocusEnabled && (deltaX > 0.5 || deltaY > 0.5 || deltaZ > 0.5)) {
                markUserInteraction(); // yalnızca autofocus aktifse
            }
            lastAccX = accelX;
            lastAccY = accelY;
            lastAccZ = accelZ;
        }
    }

    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }

    /**
     * Can return null while no camera is open, which is why most callers check it first.
     */
    private Camera getCamera() {
        return this.cameraLoader.getCamera();
    }

    private void startAutoFocusTimer() {
        if (this.autoFocusTimer == null) {
            this.autoFocusTimer = new Timer();
            // Ticks start at once and repeat every 500 ms, each posted to the UI thread because
            // the camera and views are used there.
            this.autoFocusTimer.schedule(new TimerTask() {
                public void run() {
                    MainActivity.this.runOnUiThread(new Runnable() {
                        public void run() {
                            long now = (new Date()).getTime();
                            // For example, after a touch at t = 0 the ticks at 500 and 1000 ms
                            // wait, and the first tick past 1000 ms starts focusing, so focus
                            // begins 1 to 1.5 s after the last movement.
                            if (MainActivity.this.pendingAutoFocus && now - MainActivity.this.lastInteractionTime > 1000L) {
                                MainActivity.this.triggerAutoFocus();
                            }

                        }
                    });
                }
            }, 0L, 500L);
        }

    }

    /**
     * Both values are read by the autofocus timer; each call restarts the one-second wait.
     */
    private void markUserInteraction() {
        this.pendingAutoFocus = true;
        this.lastInteractionTime = (new Date()).getTime();
    }

    private void triggerAutoFocus() {
        if (this.getCamera() != null) {
            try {
                // Focus is only started in auto or macro mode; in any other mode the pending flag
                // stays set and every later tick checks again.
                String mode = this.getCamera().getParameters().getFocusMode();
                if (mode.equals(Camera.Parameters.FOCUS_MODE_AUTO) || mode.equals(Camera.Parameters.FOCUS_MODE_MACRO)) {
                    this.getCamera().autoFocus(new Camera.AutoFocusCallback() {
                        public void onAutoFocus(boolean success, Camera camera) {
                            // Shows success or failure on the indicator and hides it one second
                            // later; the indicator is only visible if focusAt has shown it.
                            MainActivity.this.focusIndicator.setImageResource(success ? IconIds.focusSuccess : IconIds.focusFailed);
                            MainActivity.this.handler.postDelayed(MainActivity.this.hideFocusRunnable, 1000L);
                        }
                    });
                    this.pendingAutoFocus = false;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    }

    /**
     * Cancelling ends the timer thread, and clearing the field lets startAutoFocusTimer build a
     * new one.
     */
    private void cancelAutoFocusTimer() {
        if (this.autoFocusTimer != null) {
            this.autoFocusTimer.cancel();
            this.autoFocusTimer = null;
        }

    }

    /**
     * Marks only the button for the current mode as selected, then sends the matching setting to
     * the camera; a mode outside 1..5 leaves every button unselected and sends the parameters
     * unchanged.
     */
    private void applyWhiteBalance() {
        this.wbAutoButton.setSelected(false);
        this.wbDaylightButton.setSelected(false);
        this.wbFluorescentButton.setSelected(false);
        this.wbIncandescentButton.setSelected(false);
        this.wbCloudyButton.setSelected(false);
        switch(this.whiteBalanceMode) {
            case 1:
                this.wbAutoButton.setSelected(true);
                break;
            case 2:
                this.wbDaylightButton.setSelected(true);
                break;
            case 3:
                this.wbFluorescentButton.setSelected(true);
                break;
            case 4:
                this.wbIncandescentButton.setSelected(true);
                break;
            case 5:
                this.wbCloudyButton.setSelected(true);
        }
        try {
            // With no camera open only the buttons change; the stored mode is sent again when
            // onResume calls this after opening the camera.
            if (this.getCamera() != null) {
                Camera.Parameters params = this.getCamera().getParameters();
                if (params != null) {
                    android.util.Log.e("current", "updateWhiteBalance: " + this.whiteBalanceMode);
                    switch(this.whiteBalanceMode) {
                        case 1:
                            params.setWhiteBalance(Camera.Parameters.WHITE_BALANCE_AUTO);
                            android.util.Log.e("current_auto", "updateWhiteBalance: " + this.whiteBalanceMode);
                            break;
                        case 2:
                            params.setWhiteBalance(Camera.Parameters.WHITE_BALANCE_DAYLIGHT);
                            android.util.Log.e("current_daylight", "updateWhiteBalance: " + this.whiteBalanceMode);
                            break;
                        case 3:
                            params.setWhiteBalance(Camera.Parameters.WHITE_BALANCE_FLUORESCENT);
                            android.util.Log.e("current_floroscent", "updateWhiteBalance: " + this.whiteBalanceMode);
                            break;
                        case 4:
                            params.setWhiteBalance(Camera.Parameters.WHITE_BALANCE_INCANDESCENT);
                            android.util.Log.e("current_incadescnt", "updateWhiteBalance: " + this.whiteBalanceMode);
                            break;
                        case 5:
                            params.setWhiteBalance(Camera.Parameters.WHITE_BALANCE_CLOUDY_DAYLIGHT);
                            android.util.Log.e("current_cloudy-daylight", "updateWhiteBalance: " + this.whiteBalanceMode);
                    }

                    this.getCamera().setParameters(params);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Any value outside 0..3 leaves the tint filter as it is.
     */
    private void applyEffect() {
        switch(this.effectMode) {
            case 0:
                this.clearTint();
                break;
            case 1:
                this.setTintRed();
                break;
            case 2:
                this.setTintGreen();
                break;
            case 3:
                this.setTintOrange();
        }

    }

    /**
     * Torch mode keeps the light on continuously while the preview runs; flashOn and the icon
     * change only after the camera accepts the parameters, so a failure leaves both as they were.
     */
    private void turnFlashOn() {
        if (!this.flashOn) {
            try {
                Camera.Parameters params = this.getCamera().getParameters();
                params.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
                this.getCamera().setParameters(params);
                this.flashOn = true;
                this.updateFlashIcon();
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    }

    /**
     * onPause and the camera switch call this too, so the light is off before the camera is
     * released or replaced.
     */
    private void turnFlashOff() {
        if (this.flashOn) {
            try {
                Camera.Parameters params = this.getCamera().getParameters();
                params.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
                this.getCamera().setParameters(params);
                this.flashOn = false;
                this.updateFlashIcon();
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    }

    /**
     * While recording, the photo is taken at once without refocusing; in continuous-picture mode
     * focusing is also skipped, and in other modes the photo is taken after an autofocus run
     * whether or not it succeeded.
     */
    private void autoFocusAndCapture() {
        if (this.getCamera() != null) {
            this.lastCaptureTime = System.currentTimeMillis();
            if (this.recording) {
                this.capturePhoto();
            } else {
                try {
                    String mode = this.getCamera().getParameters().getFocusMode();
                    if (mode.equals(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE)) {
                        this.capturePhoto();
                    } else {
                        this.getCamera().autoFocus(new Camera.AutoFocusCallback() {
                            public void onAutoFocus(boolean success, Camera camera) {
                                MainActivity.this.capturePhoto();//capture photo
                            }
                        });
                    }
                } catch (Exception e) {
                    this.capturePhoto();//capture photo
                }

            }
        }
    }
/**capture photo save*/
    private void capturePhoto() {
        // Requires a live previewView. The file name is the current time in milliseconds.
        previewView.saveToPictures(
                FileTrashManager.thermalDir,
                System.currentTimeMillis()+".jpg",
                previewView.getWidth(),
                previewView.getHeight(),
                new GPUImageView.OnPictureSavedListener() {
                    @Override
                    public void onPictureSaved(Uri uri) {
                        // Photo saved, update gallery
                        FileTrashManager manager = FileTrashManager.getInstance();

                        // The real path is passed to the folder helper; it can be null if the
                        // lookup fails.
                        String filePathString = getRealPathFromURI(MainActivity.this.getApplicationContext(), uri);

                        manager.ensureThermalDirIfMissing(filePathString);
                        // Refreshes the thumbnail with the flash animation so the user sees the
                        // new photo.
                        refreshLastThumbnail(true);
                        ContentValues values = new ContentValues();
                        values.put("title", MainActivity.this.getString(StringIds2.imageTitle));
                        values.put("description", "quch be");
                        values.put("datetaken", System.currentTimeMillis());
                        // The bucket id is the hash of the lowercased path; the fields are then
                        // inserted into the images table by insertMediaRecord.
                        values.put("bucket_id", (new File(uri.getPath())).toString().toLowerCase(Locale.US).hashCode());
                        values.put("bucket_display_name", (new File(uri.getPath())).getName().toLowerCase(Locale.US));
                        values.put("_data", (new File(uri.getPath())).getAbsolutePath());
                        MainActivity.this.insertMediaRecord(new File(uri.getPath()), values);
                    }
                }
        );
    }


        /**
         * Also called after a granted permission request, so it checks recording state itself
         * rather than relying on the button state.
         */
        private void toggleRecording() {
        if (this.recording) {
            this.stopRecording();
        } else {
            this.startRecording();
        }

    }

    /**
     * Does nothing while already recording or with no camera open; the file name is a timestamp in
     * the shared pictures folder, and the movie writer records the filter chain's output at the
     * screen's size.
     */
    private void startRecording() {
        if (!this.recording && this.getCamera() != null) {
            this.recordButton.setSelected(true);
            this.videoFile = this.getOutputMediaFile(2);
            if (this.videoFile == null) {
                Toast.makeText(this, "Unable to start recording. Could not create a file.", Toast.LENGTH_LONG).show();
            } else {
                this.recording = true;
                this.movieWriter.startRecording(this.videoFile.getAbsolutePath(), this.screenWidth, this.screenHeight);
                // The thumbnail and camera switch are disabled during recording, since leaving for
                // the viewer or changing camera would interrupt the writer.
                this.lastPhotoThumbnail.setEnabled(false);
                this.cameraSwitchButton.setEnabled(false);
                this.startRecordTimer();
            }
        }

    }

    /**
     * Safe to call when not recording, which onPause depends on; it stops the writer, registers
     * the file with the folder helper and the media store, and re-enables the controls.
     */
    private void stopRecording() {
        if (this.recording) {
            this.recordButton.setSelected(false);
            this.recording = false;
            this.movieWriter.stopRecording();
            FileTrashManager.getInstance().ensureThermalDirIfMissing(this.videoFile);
            (new Handler()).postDelayed(new Runnable() {
                public void run() {
                    MainActivity.this.refreshLastThumbnail(false);
                }
            }, 1000L);
            this.refreshLastThumbnail(true);
            this.resetRecordTimer();
            this.lastPhotoThumbnail.setEnabled(true);
            this.cameraSwitchButton.setEnabled(true);
            ContentValues values = new ContentValues();
            values.put("title", FileTrashManager.thermalDir);
            values.put("description", FileTrashManager.thermalDir);
            values.put("datetaken", System.currentTimeMillis());
            // The same bucket fields as for photos, but taken from the video file;
            // insertMediaRecord picks the video table because the name ends in .mp4.
            values.put("bucket_id", this.videoFile.toString().toLowerCase(Locale.US).hashCode());
            values.put("bucket_display_name", this.videoFile.getName().toLowerCase(Locale.US));
            values.put("_data", this.videoFile.getAbsolutePath());
            this.insertMediaRecord(this.videoFile, values);
        }

    }

    /**
     * Writes the same keys onCreate reads, then lets the camera loader save its own settings.
     */
    private void savePrefs() {
        TelescopePrefs.putFloat(this, "currentZoom", this.zoomLevel);
        TelescopePrefs.putFloat(this, "currentScale", this.zoomScale);
        TelescopePrefs.putBoolean(this, "autoFocusEnabled", this.autoFocusEnabled);
        TelescopePrefs.putInt(this, "currentEffect", this.effectMode);
        TelescopePrefs.putInt(this, "currentWhiteBalance", this.whiteBalanceMode);
        this.cameraLoader.saveSettings(this);
    }

    /**
     * Sets the hardware zoom step just below the requested zoom and covers the rest with a digital
     * scale; for example with ratios up to 400 (4x) and zoomLevel 10, the last step is used and
     * the scale becomes 10 / 4 = 2.5.
     */
    private void applyZoom() {
        try {
            Camera.Parameters params = this.getCamera().getParameters();

            if (params.isZoomSupported()) {
                List<Integer> ratios = params.getZoomRatios();
                // An empty or missing list is replaced by a single 1x entry, so the index is 0 and
                // the whole zoom becomes digital scale.
                if (ratios == null || ratios.size() == 0) {
                    ratios = new ArrayList();
                    ratios.add(100);
                }

                int index = this.findZoomIndex(ratios);
                // Parameters are only sent when the step changes, so small drags inside one step
                // do not reconfigure the camera.
                if (params.getZoom() != index) {
                    params.setZoom(index);
                    this.getCamera().setParameters(params);
                }

                // Below the last step, hardware zoom alone handles the request and the digital
                // scale is 1.
                if (index < ratios.size() - 1) {
                    this.zoomScale = 1.0F;
                } else {
                    this.zoomScale = this.zoomLevel / (ratios.get(index) / 100.0F);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        float[] matrix = new float[16];
        Matrix.setIdentityM(matrix, 0);
        Matrix.scaleM(matrix, 0, this.zoomScale, this.zoomScale, this.zoomScale);
        this.matrixFilter.setTransform3D(matrix);
        // Shows two decimals and puts a space before each digit 1; for example 1.25 shows as "
        // 1.25" and 2.50 stays "2.50".
        this.zoomText.setText((String.format(Locale.US, "%.2f", this.zoomLevel)).replace("1", " 1"));
    }

    /**
     * Returns the first step i where zoomLevel lies between ratio i and ratio i+1 (ratios are in
     * percent); for example with 100, 150 and 200 and zoom 1.7 it returns 1, and any zoom past the
     * last ratio returns the last index.
     */
    private int findZoomIndex(List<Integer> ratios) {
        for(int i = 0; i < ratios.size() - 1; ++i) {
            double upper = ratios.get(i + 1) / 100.0D;
            double lower = ratios.get(i) / 100.0D;
            if (this.zoomLevel >= lower && this.zoomLevel <= upper) {
                return i;
            }
        }
        return ratios.size() - 1;
    }

    /**
     * Builds a new preview view at index 0, behind the other controls, filling the container.
     */
    void setupPreview() {
        this.previewView = new GPUImageView(this);
        this.previewContainer.addView(this.previewView, 0, new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
        this.cameraLoader.setGpuImageView(this.previewView);
        // Touch-to-focus works only while autofocus is off; the touch area is a box of the
        // finger's contact size centred on the touch, and false is returned so the touch is not
        // consumed.
        this.previewView.setOnTouchListener(new View.OnTouchListener() {
            public boolean onTouch(View view, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    if (MainActivity.this.autoFocusEnabled) {
                        return false;
                    }
                    float pointerX = event.getRawX();
                    float pointerY = event.getRawY();
                    float touchX = event.getX();
                    float touchY = event.getY();
                    float width = event.getTouchMajor();
                    float height = event.getTouchMinor();
                    Rect boundBox = new Rect((int)(touchX - width / 2.0F), (int)(touchY - height / 2.0F), (int)(touchX + width / 2.0F), (int)(touchY + height / 2.0F));
                    MainActivity.this.focusAt(boundBox, new Point((int)pointerX, (int)pointerY));
                }

                return false;
            }
        });
    }

    /**
     * Builds a chain in which the movie writer comes after transform, tint, contrast and
     * saturation, so recorded video carries every effect; a new writer is made on each resume.
     */
    private void setupFilters() {
        List filterList = new LinkedList();
        this.matrixFilter = new GPUImageTransformFilter();
        filterList.add(this.matrixFilter);
        this.tintFilter = new ColorTintFilter();
        filterList.add(this.tintFilter);
        this.contrastFilter = new GPUImageContrastFilter(1.0F);
        filterList.add(this.contrastFilter);
        // Starts at saturation 0, but updateSeekBarFilters below sets it from the seek bar at
        // once.
        this.saturationFilter = new GPUImageSaturationFilter(0.0F);
        filterList.add(this.saturationFilter);
        this.movieWriter = new MovieWriter();
        filterList.add(this.movieWriter);
        this.previewView.setFilter(new GPUImageFilterGroup(filterList));
        // Needs the camera opened beforehand, because applyZoom sets the hardware zoom as well as
        // the transform.
        this.applyZoom();
        this.updateSeekBarFilters();
    }

    private void setTintGreen() {
        // Tints are RGBA arrays at full intensity; clearTint only sets intensity to 0 and leaves
        // the last tint colour in place.
        this.tintFilter.setIntensity(1.0F);
        this.tintFilter.setTint(new float[]{0.0F, 1.0F, 0.0F, 1.0F});
    }

    private void setTintRed() {
        this.tintFilter.setIntensity(1.0F);
        this.tintFilter.setTint(new float[]{1.0F, 0.0F, 0.0F, 1.0F});
    }

    private void setTintOrange() {
        this.tintFilter.setIntensity(1.0F);
        this.tintFilter.setTint(new float[]{1.0F, 0.8235294F, 0.0F, 1.0F});
    }

    private void clearTint() {
        this.tintFilter.setIntensity(0.0F);
    }

    /**
     * Called after building filters and after a camera switch, so the effect values always match
     * the seek bars.
     */
    private void updateSeekBarFilters() {
        this.saturationFilter.setSaturation(this.mapProgress(this.saturationSeekBar.getProgress(), 0.0F, 5.0F));
        this.contrastFilter.setContrast(this.mapProgress(this.contrastSeekBar.getProgress(), 0.0F, 2.0F));
    }

    /**
     * Type 1 gives a .jpg and type 2 an .mp4 name under the pictures folder; any other type, or a
     * folder that cannot be created, gives null.
     */
    private File getOutputMediaFile(int type) {
        File mediaStorageDir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), FileTrashManager.thermalDir);
        if (!mediaStorageDir.exists() && !mediaStorageDir.mkdirs()) {
            Log.d("MyCameraApp", "failed to create directory");
            return null;
        } else {
            // Timestamps only go down to the second, so two files of the same type made within one
            // second get the same name.
            String timeStamp = (new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US)).format(new Date());
            if (type == 1) {
                return new File(mediaStorageDir.getPath() + File.separator + timeStamp + ".jpg");
            } else {
                return type == 2 ? new File(mediaStorageDir.getPath() + File.separator + timeStamp + ".mp4") : null;
            }
        }
    }

    private void updateFlashIcon() {
        this.flashButton.setSelected(this.flashOn);
    }

    /**
     * Marks only the current effect button as selected, matching the value applyEffect uses.
     */
    private void updateEffectButtons() {
        this.effectNoneButton.setSelected(false);
        this.effectRedButton.setSelected(false);
        this.effectGreenButton.setSelected(false);
        this.effectOrangeButton.setSelected(false);
        switch(this.effectMode) {
            case 0:
                this.effectNoneButton.setSelected(true);
                break;
            case 1:
                this.effectRedButton.setSelected(true);
                break;
            case 2:
                this.effectGreenButton.setSelected(true);
                break;
            case 3:
                this.effectOrangeButton.setSelected(true);
        }

    }

    /**
     * Needs a live camera and previewView. Marks interaction even when the device has no focus
     * areas or the parameters fail, so the timer may still try to focus.
     */
    private void focusAt(Rect coordBox, Point screenPoint) {
        if (this.getCamera() != null) {
            try {
                this.handler.removeCallbacks(this.hideFocusRunnable);
                this.focusIndicator.setImageResource(IconIds.focusPending);
                Camera.Parameters params = this.getCamera().getParameters();
                // Devices with no focus areas skip the area setup and the indicator is not shown.
                if (params.getMaxNumFocusAreas() != 0) {
                    Rect nativeBox = new Rect();
                    // Maps view pixels to the camera's -1000..1000 area space; for example x = 250
                    // in a 1000-pixel-wide view gives 250 * 2000 / 1000 - 1000 = -500.
                    nativeBox.set(coordBox.left * 2000 / this.previewView.getWidth() - 1000, coordBox.top * 2000 / this.previewView.getHeight() - 1000, coordBox.right * 2000 / this.previewView.getWidth() - 1000, coordBox.bottom * 2000 / this.previewView.getHeight() - 1000);
                    List<Camera.Area> focusAreas = new ArrayList();
                    focusAreas.add(new Camera.Area(nativeBox, 1000));
                    params.setFocusMode(Camera.Parameters.FOCUS_MODE_AUTO);
                    params.setFocusAreas(focusAreas);
                    this.getCamera().setParameters(params);
                    RelativeLayout.LayoutParams lparams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                    // Margins centre the indicator on the touch's raw screen point rather than on
                    // the view coordinates used for the focus box.
                    lparams.setMargins(screenPoint.x - this.focusIndicator.getWidth() / 2, screenPoint.y - this.focusIndicator.getHeight() / 2, 0, 0);
                    this.focusIndicator.setVisibility(View.VISIBLE);
                    this.focusIndicator.setLayoutParams(lparams);
                }
            } catch (Exception e) {
                e.printStackTrace();
                this.focusIndicator.setImageResource(IconIds.focusFailed);
                this.handler.postDelayed(this.hideFocusRunnable, 1000L);
            }

            // Sets pendingAutoFocus, so the timer starts the focus run on the new area after a
            // second of stillness.
            this.markUserInteraction();
        }
    }

    public void onClick(View view) {
        int id = view.getId();
        // The wbAuto check only guards the big dispatch, since auto white balance has its own
        // listener; every id then falls to the tag check at the end unless a branch returns first.
        if (id != ViewIds.wbAuto) {
            if (id == ViewIds.captureButton) {
                // Switches the loader to photo mode before capturing; after 500 ms it calls
                // Pasa_N_Ac.navigateWithAd whether or not the photo has been saved.
                this.cameraLoader.changeToPhoto();
                this.autoFocusAndCapture();//capture photo
                (new Handler()).postDelayed(new Runnable() {
                    public void run() {
                        Pasa_N_Ac.navigateWithAd(MainActivity.this, null);
                    }
                }, 500L);
            } else if (id == ViewIds.autoFocusToggle) {
                this.autoFocusEnabled = !this.autoFocusEnabled;
                this.autoFocusToggle.setChecked(this.autoFocusEnabled);
            } else if (id == ViewIds.lastPhotoThumbnail && FileTrashManager.getInstance().getFilesCount(2) >0) {
                Intent intent = new Intent(this, PhotoViewActivitynew.class);
                intent.putExtra("pos", 0);
                intent.putExtra("isNight", 2);
                intent.putExtra("activity", "photoview");
                this.startActivity(intent);
                return;
            }

            if (id == ViewIds.wbFluorescent) {
                this.whiteBalanceMode = 3;
                this.applyWhiteBalance();
                return;
            }

            if (id == ViewIds.wbCloudy) {
                this.whiteBalanceMode = 5;
                this.applyWhiteBalance();
                return;
            }

            if (id == ViewIds.wbIncandescent) {
                this.whiteBalanceMode = 4;
                this.applyWhiteBalance();
            } else if (id == ViewIds.wbDaylight) {
                this.whiteBalanceMode = 2;
                this.applyWhiteBalance();
            } else if (id == ViewIds.wbAuto) {
                this.whiteBalanceMode = 1;
                this.applyWhiteBalance();
            } else if (id == ViewIds.flashButton) {
                if (!this.hasFlash) {
                    Toast.makeText(Pasa_N_Ac.getContext(), "Sorry, your device doesn't support flash light!", Toast.LENGTH_SHORT).show();
                    return;
                }

                // Toggles the torch; the two helpers keep flashOn and the icon in step.
                if (!this.flashOn) {
                    this.turnFlashOn();
                } else {
                    this.turnFlashOff();
                }
            } else if (id == ViewIds.effectGreen) {
                this.effectMode = 2;
                this.applyEffect();
                this.effectRedButton.setSelected(false);
                this.effectNoneButton.setSelected(false);
                this.effectOrangeButton.setSelected(false);
                view.setSelected(true);
            } else if (id == ViewIds.effectNone) {
                this.effectMode = 0;
                this.effectRedButton.setSelected(false);
                this.effectGreenButton.setSelected(false);
                this.effectOrangeButton.setSelected(false);
                view.setSelected(true);
                this.applyEffect();
                return;
            } else if (id == ViewIds.effectRed) {
                this.effectMode = 1;
                this.effectGreenButton.setSelected(false);
                this.effectNoneButton.setSelected(false);
                this.effectOrangeButton.setSelected(false);
                view.setSelected(true);
                this.applyEffect();
                return;
            } else if (id == ViewIds.recordButton) {
                // Switches the loader to video mode before starting or stopping the recording.
                this.cameraLoader.changeToVideo();
                this.toggleRecording();
            } else {
                // Any id not matched above ends here. Only the orange effect changes the effect
                // selection.
                if (id == ViewIds.switchCameraButton) {
                    if (this.getCamera() != null) {
                        if (this.flashOn) {
                            this.turnFlashOff();
                        }
                        // The flash is turned off before the switch, and zoom and seek-bar effects
                        // are re-applied to the new camera afterwards.
                        this.cameraLoader.switchCamera();
                        this.applyZoom();
                        this.updateSeekBarFilters();
                    }
                } else if (id == ViewIds.effectOrange) {
                    this.effectMode = 3;
                    this.applyEffect();
                    this.effectNoneButton.setSelected(false);
                    this.effectRedButton.setSelected(false);
                    this.effectGreenButton.setSelected(false);
                    view.setSelected(true);
                }
            }
        }

        try {
            // A view whose tag is a number sets white balance to that number; a view with no tag
            // makes String.valueOf return "null", so parseInt throws and the click changes nothing
            // more.
            this.whiteBalanceMode = Integer.parseInt(String.valueOf(view.getTag()));
            this.applyWhiteBalance();
        } catch (NumberFormatException ignored) {
            // Not a white balance button, ignore
        }
    }

    /**
     * Shows the latest file of type 2 from the folder helper, or a placeholder when there is none;
     * with animate set, an overlay fades in over 200 ms and then drops back to transparent.
     */
    private void refreshLastThumbnail(boolean animate) {
        String filePath = FileTrashManager.getInstance().getLatestThermalUri(2);
        if (filePath == null) {
            this.lastPhotoThumbnail.setImageResource(IconIds.noThumbnail);
        } else {
            // Skips the image load once the activity is finishing, since the delayed call from
            // stopRecording can arrive after that.
            if (!this.isFinishing()) {
                Glide.with(this).load(filePath).into(this.lastPhotoThumbnail);
            }
        }

        if (animate) {
            this.thumbnailFlash.animate().alpha(1.0F).setDuration(200L).setInterpolator(new AccelerateInterpolator()).setListener(new Animator.AnimatorListener() {
                public void onAnimationStart(Animator animation) {
                }

                public void onAnimationEnd(Animator animation) {
                    MainActivity.this.thumbnailFlash.setAlpha(0.0F);
                }

                public void onAnimationCancel(Animator animation) {
                }

                public void onAnimationRepeat(Animator animation) {
                }
            }).start();
        }
    }

    /**
     * Picks the video table for .mp4 names and the images table otherwise; if the insert fails,
     * asks the media scanner to index the file instead and ignores the result.
     */
    private void insertMediaRecord(File mediaFile, ContentValues values) {
        try {
            this.getContentResolver().insert(mediaFile.getName().endsWith(".mp4") ? MediaStore.Video.Media.EXTERNAL_CONTENT_URI : MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
        } catch (Exception e) {
            try {
                MediaScannerConnection.scanFile(this, new String[]{mediaFile.getAbsolutePath()}, null, new MediaScannerConnection.OnScanCompletedListener() {
                    public void onScanCompleted(String path, Uri uri) {
                    }
                });
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }
}
