/*
 * Runs a full-screen camera preview that sends each frame through a GPUImage filter chain and uses
 * the result for photos and video. The chain holds a transform filter for digital zoom, exposure
 * and saturation filters, an optional colour tint and a MovieWriter. onCreate binds the views and
 * restores the saved settings. onResume adds a new GPUImageView, opens the camera and rebuilds the
 * chain, and onPause undoes this and saves the settings. Accelerometer events and a 500 ms poll
 * timer start auto focus once the device stops moving. The mode icons ask for runtime permissions
 * through PermissionX, then open another activity and finish this one.
 */
package com.dalronix.scannervision.thermal.camera.developer.paradise.bigtelescope;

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
import android.os.Build;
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
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import androidx.activity.OnBackPressedCallback;
import androidx.appcompat.app.AppCompatActivity;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;

import app.camera.CameraLoader;
import app.camera.ColorTintFilter;
import app.camera.DpUtils;
import app.camera.FileTrashManager;
import app.camera.ShutterSoundPlayer;
import app.camera.TelescopePrefs;
import app.camera.WindowInsetsHelper;

import app.camera.FontCache;

import app.ui.AttrIds;
import app.ui.DimenIds;
import app.ui.IconIds;
import app.ui.LayoutIds2;
import app.ui.StringIds2;
import app.ui.ViewIds;


import com.bumptech.glide.Glide;
import com.dalronix.scannervision.thermal.camera.developer.paradise.PhotoViewActivitynew;
import com.dalronix.scannervision.thermal.camera.developer.paradise.adhelper.Pasa_N_Ac;
import com.dalronix.scannervision.thermal.camera.developer.paradise.thermal.MainActivity;
import com.dalronix.scannervision.thermal.camera.developer.paradise.thermalold.MainActivityOldWala;
import com.dalronix.scannervision.thermal.camera.developer.paradise.widgets.Mobiapps_My_ProgressBar;
import com.dalronix.scannervision.thermal.camera.developer.paradise.widgets.VerticalSeekBar;

import com.permissionx.guolindev.PermissionX;

import jp.co.cyberagent.android.gpuimage.GPUImageView;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageExposureFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageFilterGroup;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageSaturationFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageTransformFilter;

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

/**
 * Acts as the click, seek-bar and accelerometer listener for its own views. Both seek bars get
 * their own anonymous listeners in onCreate, so the three SeekBar callbacks on the activity have
 * empty bodies.
 */
public class M_Ac extends AppCompatActivity implements SeekBar.OnSeekBarChangeListener, View.OnClickListener, SensorEventListener {

    private RelativeLayout previewContainer;
    private View permissionOverlay;
    private Mobiapps_My_ProgressBar progressBar;
    private TextView statusText;
    /**
     * Replaced each time a filter chain is built. setSaturation writes to whichever instance is
     * current, so a chain must exist before it is called.
     */
    private GPUImageSaturationFilter saturationFilter;
    /**
     * The first filter of every chain. applyZoomToCamera writes the digital zoom scale into it as
     * a 3D transform.
     */
    private GPUImageTransformFilter baseFilter;
    private ToggleButton autoFocusToggle;
    private View effectButton;
    private Button compassButton;
    private Button eclipseButton;
    private ToggleButton photoModeToggle;
    private ToggleButton videoModeToggle;
    private View compassView;
    private View eclipseView;
    private View eclipseLayer;
    private View eclipseControls;
    private TextView digitalClockText;
    private TextView timerText;
    private TextView recordStatusText;
    private TextView zoomText;
    private View captureOverlay;
    private ImageView focusIndicator;
    private ImageView flashButton;
    private ImageView captureButton;
    private ImageView recordButton;
    private ImageView galleryThumbnail;
    private ImageView thermalModeIcon;
    private ImageView nightModeIcon;
    private ImageView gpsModeIcon;
    private ImageView hdZoomModeIcon;
    private VerticalSeekBar saturationSeekBar;
    private VerticalSeekBar exposureSeekBar;
    private ConstraintLayout modeRoot;
    private ConstraintLayout modePanel;
    private View focusRingView;
    private TextView modeLabel;
    /**
     * Indexed by currentEffect, in the same 0 to 3 order as effectIconsOn, effectIconsOff and the
     * cases in applyEffect.
     */
    private ImageView[] effectIcons = new ImageView[4];

    /**
     * The last stage of each chain, so it receives frames after zoom, exposure, saturation and
     * tint. stopRecording sets it to null, and the next applyEffect puts a new one in place.
     */
    private MovieWriter movieWriter;
    private GPUImageExposureFilter exposureFilter;
    private ShutterSoundPlayer shutterSoundPlayer;
    private ImageView switchCameraButton;
    private int screenWidth;
    private int screenHeight;
    private GPUImageView gpuImageView;
    private int[] effectIconsOff = new int[4];
    private int[] effectIconsOn = new int[4];
    /**
     * Effect index in the range 0 to 3. It picks the filter chain in applyEffect and the
     * highlighted icon in refreshEffectIcons.
     */
    private int currentEffect;
    private boolean flashAvailable;
    private boolean flashOn;
    private int orientation = 0;
    /**
     * Blocks repeated taps on the switch button while a flip animation and the camera switch are
     * still running.
     */
    private boolean switchingCamera;
    private SensorManager sensorManager;
    private Sensor accelerometer;
    private OrientationEventListener orientationListener;
    private CameraLoader cameraManager;
    /**
     * Step size for the hold-to-repeat buttons. It starts at 0.01 on each press and grows by 0.1
     * per repeat tick.
     */
    private float zoomStep = 0.1F;
    /**
     * Requested zoom factor, kept between 1 and 45 by setZoom and saved under "currentZoom".
     */
    private float zoom = 1.0F;
    /**
     * Digital scale passed to baseFilter: the part of zoom the camera's optical zoom ratios do not
     * cover.
     */
    private float zoomScale = 1.0F;
    private boolean holding = false;
    /**
     * Set by beginFocusWait. runAutoFocus clears it only once a camera autoFocus call has been
     * issued, so until then the poller keeps retrying.
     */
    private boolean focusing;
    private boolean autoFocusEnabled;
    private boolean compassEnabled;
    private boolean eclipseEnabled;
    private boolean videoMode;
    private long focusWaitStartTime;
    /**
     * Null whenever the poller is stopped. startFocusPoller uses that to avoid creating a second
     * timer.
     */
    private Timer focusPollTimer;
    private ImageView recordIndicator;
    /**
     * Created once in onCreate and never cancelled in this class. Each recording schedules its own
     * task on it.
     */
    private Timer clockTimer;
    private TimerTask recordTimerTask;
    private long recordSeconds = 0L;
    /**
     * Eclipse overlay side length as a percentage of screen width, from 0 to 100.
     */
    private float eclipseSize = 50.0F;
    /**
     * Alpha of the eclipse overlay, from 0 to 1.
     */
    private float eclipseOpacity = 1.0F;
    private boolean recording;
    private File outputFile;
    /**
     * Kept between 0 and 2 by setSaturation. onCreate overwrites this initial 0 with the saved
     * value or 1.0.
     */
    private float saturation = 0.0F;
    /**
     * Kept between -2 and 5 by setExposure.
     */
    private float exposure = 0.0F;

    /**
     * Built while the activity is constructed, so its posts run on the main thread, where the
     * focus indicator can be changed.
     */
    private Handler focusHandler = new Handler();
    private Runnable hideFocusRunnable = new Runnable() {
        @Override
        public void run() {
            focusIndicator.setVisibility(View.GONE);
        }
    };
    /**
     * Runs zoomRepeatRunnable on the main thread so each repeat can touch views directly.
     */
    private final Handler holdHandler = new Handler();
    private ImageView soundToggleIcon;
    /**
     * Remembered by handleAdjustClick so the repeat loop can reapply the same button's action
     * without a new touch event.
     */
    private View lastTouchedView;
    /**
     * False until the first accelerometer sample, which seeds the last values so that the first
     * delta is zero.
     */
    private boolean sensorInitialized;
    private float lastAccelX = 0.0F;
    private float lastAccelY = 0.0F;
    private float lastAccelZ = 0.0F;
    /**
     * Starts as "hd_zoom", the mode this screen itself serves. An incoming "selected_mode" extra
     * replaces it in initModeSelectionUI.
     */
    private String modeName = "hd_zoom";

    /**
     * Set to the wall-clock time each time triggerCapture finds a camera.
     */
    private long lastCaptureTime;

    /**
     * Turns a touch on the preview into a focus rectangle centred on the finger, sized by half the
     * contact ellipse's axes. It returns false, so the event is not consumed.
     */
    private View.OnTouchListener focusTouchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            // Tap-to-focus runs only while auto focus is off.
            if (event.getAction() == MotionEvent.ACTION_DOWN
                    && !autoFocusEnabled) {
                float rawX = event.getRawX();
                float rawY = event.getRawY();
                float x = event.getX();
                float y = event.getY();
                // Worked example: a touch at (300, 400) with touchMajor 40 and touchMinor 20 gives
                // half sizes 20 and 10, so the rectangle is (280, 390, 320, 410).
                float touchMajor = event.getTouchMajor() / 2.0F;
                float touchMinor = event.getTouchMinor() / 2.0F;
                // The rectangle is in preview-view coordinates, for the camera focus area. The raw
                // point is in screen coordinates and only places the indicator image.
                applyTouchFocus(new Rect((int) (x - touchMajor), (int) (y - touchMinor), (int) (x + touchMajor), (int) (y + touchMinor)), new Point((int) rawX, (int) rawY));
            }
            return false;
        }
    };

    /**
     * Shared by the zoom in/out and eclipse size/opacity buttons. It reacts to touch rather than
     * click so that holding a button repeats its action.
     */
    View.OnTouchListener zoomButtonListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            int action = event.getAction();
            // The press applies one small 0.01 step before the repeat loop takes over.
            if (action == MotionEvent.ACTION_DOWN) {
                holding = true;
                zoomStep = 0.01F;
                // handleAdjustClick also stores v as lastTouchedView, which the repeat loop
                // reuses.
                handleAdjustClick(v);
                holdHandler.post(zoomRepeatRunnable);
            } else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
                holding = false;
            }
            return false;
        }
    };
    /**
     * Each tick makes the step 0.1 larger, so a long hold speeds up. The press uses 0.01, then the
     * ticks at 100, 200 and 300 ms use 0.11, 0.21 and 0.31.
     */
    private final Runnable zoomRepeatRunnable = new Runnable() {
        @Override
        public void run() {
            if (holding) {
                zoomStep = (float) (zoomStep + 0.1);
                handleAdjustClick(lastTouchedView);
                // Reposts only while holding. ACTION_UP or ACTION_CANCEL clears the flag and the
                // loop ends on its next tick.
                holdHandler.postDelayed(this, 100L);
            }
        }
    };

    private boolean modePanelShown = false;

    /**
     * Marks the icon matching modeName as selected and gives the mode button a background for that
     * mode. An unrecognised modeName keeps the default background.
     */
    private void updateModeSelectionUI() {
        if (thermalModeIcon != null) {
            thermalModeIcon.setSelected("thermal".equals(modeName));
        }
        if (nightModeIcon != null) {
            nightModeIcon.setSelected("night".equals(modeName));
        }
        if (gpsModeIcon != null) {
            gpsModeIcon.setSelected("gps".equals(modeName));
        }
        if (hdZoomModeIcon != null) {
            hdZoomModeIcon.setSelected("hd_zoom".equals(modeName));
        }
        if (modeRoot != null) {
            try {
                int drawableRes = IconIds.modeDefaultBackground;
                if ("thermal".equals(modeName)) {
                    drawableRes = IconIds.modeThermalBackground;
                } else if ("night".equals(modeName)) {
                    drawableRes = IconIds.modeNightBackground;
                } else if ("gps".equals(modeName)) {
                    drawableRes = IconIds.modeGpsBackground;
                } else if ("hd_zoom".equals(modeName)) {
                    drawableRes = IconIds.modeHdZoomBackground;
                }
                // A failing resource lookup is only logged, so a bad drawable cannot stop the
                // screen from starting.
                modeRoot.setBackgroundResource(drawableRes);
            } catch (Exception e) {
                Log.e("M_Ac", "updateModeSelectionUI drawable error: " + e.getMessage());
            }
        }
    }

    /**
     * The modePanelShown guard makes repeated show calls do nothing.
     */
    private void showModePanel() {
        if (modePanel != null && !modePanelShown) {
            modePanelShown = true;
            modePanel.setVisibility(View.VISIBLE);
        }
    }

    /**
     * The same guard makes repeated hide calls do nothing.
     */
    private void hideModePanel() {
        if (modePanel != null && modePanelShown) {
            modePanelShown = false;
            modePanel.setVisibility(View.GONE);
        }
    }

    private void togglePanelVisibility() {
        if (modePanel == null) return;
        if (modePanelShown) {
            hideModePanel();
        } else {
            showModePanel();
        }
    }

    /**
     * Forwards to requestPermissionsAndOpen, which takes the same arguments in the other order.
     */
    private void startModeActivity(String mode, Class target) {
        requestPermissionsAndOpen(target, mode);
    }

    /**
     * From API 33 it asks for the media-specific read permissions; below that, the legacy storage
     * read and write permissions. Audio and camera are asked for on every version.
     */
    private void requestPermissionsAndOpen(Class target, String mode) {
        String[] permissions;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            permissions = new String[]{"android.permission.RECORD_AUDIO", "android.permission.CAMERA",
                    "android.permission.READ_MEDIA_IMAGES", "android.permission.READ_MEDIA_VIDEO"};
        } else {
            permissions = new String[]{"android.permission.RECORD_AUDIO", "android.permission.CAMERA",
                    "android.permission.READ_EXTERNAL_STORAGE", "android.permission.WRITE_EXTERNAL_STORAGE"};
        }
        // The check stops at the first permission not yet granted. When all are granted the target
        // opens straight away.
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(this, permission) != PackageManager.PERMISSION_GRANTED) {
                // If any permission is missing, the whole array goes to PermissionX and this method
                // returns. The target opens only from onPermissionResult.
                PermissionX.init(this).permissions(permissions)
                        .onExplainRequestReason((scope, deniedList) -> scope.showRequestReasonDialog(deniedList, "Core fundamental are based on these permissions", "OK", "Cancel"))
                        .onForwardToSettings((scope, deniedList) -> scope.showForwardToSettingsDialog(deniedList, "You need to allow necessary permissions in Settings manually",
                                "OK", "Cancel"))
                        .request((allGranted, grantedList, deniedList) -> onPermissionResult(target, mode, allGranted, grantedList, deniedList));
                return;
            }
        }
        // The mode reaches the target as the "selected_mode" extra. finish() removes this screen
        // from the back stack.
        Intent intent = new Intent(this, target);
        if (mode != null) {
            intent.putExtra("selected_mode", mode);
        }
        startActivity(intent);
        finish();
    }

    /**
     * Called by PermissionX once the dialogs are done. grantedList and deniedList are not read;
     * only allGranted decides the path.
     */
    private void onPermissionResult(Class target, String mode, boolean allGranted, List grantedList, List deniedList) {
        if (allGranted) {
            Intent intent = new Intent(this, target);
            if (mode != null) {
                intent.putExtra("selected_mode", mode);
            }
            startActivity(intent);
            finish();
            return;
        }
        // Ask again until every permission is granted
        requestPermissionsAndOpen(target, mode);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The first back press hides the permission overlay if it is showing. Otherwise the
        // callback disables itself and dispatches again, so the default back handling runs.
        getOnBackPressedDispatcher().addCallback(this, new OnBackPressedCallback(true) {
            @Override
            public void handleOnBackPressed() {
                if (permissionOverlay.getVisibility() == View.VISIBLE) {
                    permissionOverlay.setVisibility(View.GONE);
                } else {
                    setEnabled(false);
                    getOnBackPressedDispatcher().onBackPressed();
                }
            }
        });
        // Window features must be requested before setContentView, so this comes first.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(LayoutIds2.cameraScreen);
        WindowInsetsHelper.applyBottomInsetPadding(getWindow(),
            getWindow().getDecorView().findViewById(android.R.id.content));

        // setupLayoutScale runs before anything else reads the screen size. updateEclipseSize,
        // called at the end of onCreate, needs screenWidth.
        this.previewContainer = this.findViewById(ViewIds.previewContainer);

        setupLayoutScale();

        this.permissionOverlay = this.findViewById(ViewIds.permissionOverlay);
        this.statusText = this.findViewById(ViewIds.permissionMessage);
        this.zoomText = this.findViewById(ViewIds.zoomText);
        this.digitalClockText = this.findViewById(ViewIds.digitalClock);
        this.autoFocusToggle = this.findViewById(ViewIds.autoFocusToggle);
        this.effectButton = this.findViewById(ViewIds.effectButton);
        this.compassButton = this.findViewById(ViewIds.compassButton);
        this.eclipseButton = this.findViewById(ViewIds.eclipseButton);
        this.photoModeToggle = this.findViewById(ViewIds.photoModeToggle);
        this.videoModeToggle = this.findViewById(ViewIds.videoModeToggle);
        this.compassView = this.findViewById(ViewIds.compass);
        this.eclipseView = this.findViewById(ViewIds.eclipse);
        this.eclipseLayer = this.findViewById(ViewIds.eclipseLayer);
        this.eclipseControls = this.findViewById(ViewIds.eclipseControls);
        this.timerText = this.findViewById(ViewIds.timerText);
        this.captureOverlay = this.findViewById(ViewIds.captureOverlay);
        this.focusIndicator = this.findViewById(ViewIds.focusIndicator);
        this.flashButton = this.findViewById(ViewIds.flashButton);
        this.captureButton = this.findViewById(ViewIds.captureButton);
        this.recordButton = this.findViewById(ViewIds.recordButton);
        this.galleryThumbnail = this.findViewById(ViewIds.galleryThumbnail);
        this.recordIndicator = this.findViewById(ViewIds.recordIndicator);
        this.focusRingView = this.findViewById(ViewIds.focusRing);
        this.recordStatusText = this.findViewById(ViewIds.recordStatusText);
        this.modeLabel = this.findViewById(ViewIds.modeLabel);
        this.progressBar = this.findViewById(ViewIds.focusProgress);

        // The slot order sets what each effect index means: 0 plain, 1 to 3 the three tinted
        // chains chosen in applyEffect.
        this.effectIcons[0] = this.findViewById(ViewIds.effectNormalIcon);
        this.effectIcons[1] = this.findViewById(ViewIds.effectRedIcon);
        this.effectIcons[2] = this.findViewById(ViewIds.effectGreenIcon);
        this.effectIcons[3] = this.findViewById(ViewIds.effectYellowIcon);

        effectIconsOff[0] = IconIds.effectNormalOff;
        effectIconsOff[1] = IconIds.effectRedOff;
        effectIconsOff[2] = IconIds.effectGreenOff;
        effectIconsOff[3] = IconIds.effectYellowOff;

        effectIconsOn[0] = IconIds.effectNormalOn;
        effectIconsOn[1] = IconIds.effectRedOn;
        effectIconsOn[2] = IconIds.effectGreenOn;
        effectIconsOn[3] = IconIds.effectYellowOn;

        this.digitalClockText.setTypeface(FontCache.loadTypeface(this, "digital.ttf"));

        this.autoFocusToggle.setOnClickListener(this);
        this.effectButton.setOnClickListener(this);
        this.compassButton.setOnClickListener(this);
        this.eclipseButton.setOnClickListener(this);
        this.photoModeToggle.setOnClickListener(this);
        this.videoModeToggle.setOnClickListener(this);
        this.flashButton.setOnClickListener(this);
        this.captureButton.setOnClickListener(this);
        this.recordButton.setOnClickListener(this);
        this.galleryThumbnail.setOnClickListener(this);

        // All six adjust buttons share zoomButtonListener. handleAdjustClick tells them apart by
        // view id.
        View eclipseSizeUpButton = this.findViewById(ViewIds.eclipseSizeUp);
        eclipseSizeUpButton.setOnTouchListener(this.zoomButtonListener);
        View eclipseSizeDownButton = this.findViewById(ViewIds.eclipseSizeDown);
        eclipseSizeDownButton.setOnTouchListener(this.zoomButtonListener);
        View eclipseOpacityUpButton = this.findViewById(ViewIds.eclipseOpacityUp);
        eclipseOpacityUpButton.setOnTouchListener(this.zoomButtonListener);
        View eclipseOpacityDownButton = this.findViewById(ViewIds.eclipseOpacityDown);
        eclipseOpacityDownButton.setOnTouchListener(this.zoomButtonListener);
        View zoomInButton = this.findViewById(ViewIds.zoomIn);
        zoomInButton.setOnTouchListener(this.zoomButtonListener);
        View zoomOutButton = this.findViewById(ViewIds.zoomOut);
        zoomOutButton.setOnTouchListener(this.zoomButtonListener);

        // The accelerometer is fetched once here. onResume registers it and onPause unregisters
        // it.
        this.sensorManager = (SensorManager) this.getSystemService(Context.SENSOR_SERVICE);
        this.accelerometer = this.sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        this.cameraManager = new CameraLoader(this);
        this.shutterSoundPlayer = new ShutterSoundPlayer(this);
        this.soundToggleIcon = this.findViewById(ViewIds.soundToggle);
        this.setupSoundToggleIcon();
        this.switchCameraButton = this.findViewById(ViewIds.switchCamera);
        this.switchCameraButton.setOnClickListener(this);
        // INVISIBLE rather than GONE, so the button keeps its place in the layout.
        if (this.cameraManager.numberOfCameras < 2) {
            this.switchCameraButton.setVisibility(View.INVISIBLE);
        }

        // Enabled in onResume only when the device can detect orientation, and disabled in
        // onPause.
        this.orientationListener = new OrientationEventListener(this, SensorManager.SENSOR_DELAY_NORMAL) {
            @Override
            public void onOrientationChanged(int degrees) {
                if (degrees != OrientationEventListener.ORIENTATION_UNKNOWN) {
                    if (degrees < 315 && degrees >= 45) {
                        if (degrees >= 45 && degrees < 135) {
                            orientation = 90;
                        } else if (degrees >= 135 && degrees < 225) {
                            orientation = 0;
                        } else if (degrees >= 225 && degrees < 315) {
                            orientation = 270;
                        }
                    }
                    orientation = 0;
                }
            }
        };
        this.flashAvailable = this.getApplicationContext().getPackageManager()
                .hasSystemFeature(PackageManager.FEATURE_CAMERA_FLASH);
        // Shared by every recording session to run the once-per-second record timer task.
        this.clockTimer = new Timer();

        this.exposureSeekBar = this.findViewById(ViewIds.exposureSeekBar);
        // Runs only after a chain has built exposureFilter, so moves before onResume are ignored.
        this.exposureSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (exposureFilter != null) {
                    // Maps progress p to p * 7 / 100 - 2. For example 0 gives -2, 50 gives 1.5 and
                    // 100 gives 5, the range setExposure allows.
                    exposure = (progress * 7.0F / 100.0F - 2.0F);
                    setExposure(exposure);
                }
            }
        });

        this.saturationSeekBar = this.findViewById(ViewIds.saturationSeekBar);
        this.saturationSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (saturationFilter != null) {
                    // Maps progress p to p * 2 / 100. For example 50 gives 1.0 and 100 gives 2.0,
                    // the range setSaturation allows.
                    saturation = (progress * 2.0F / 100.0F + 0.0F);
                    setSaturation(saturation);
                }
            }
        });

        // Each layout pass of the bottom bar pushes the stored exposure and saturation back into
        // the seek bars. This fires their listeners, which apply the values again.
        this.findViewById(ViewIds.bottomBar).addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                updateExposureSeekBar();
                updateSaturationSeekBar();
            }
        });

        // Restored before any filter exists. The values reach the filters when applyEffect builds
        // a chain in onResume.
        this.zoom = TelescopePrefs.getFloat(this, "currentZoom", 1.0F);
        this.zoomScale = TelescopePrefs.getFloat(this, "currentScale", 1.0F);
        this.autoFocusEnabled = TelescopePrefs.getBoolean(this, "autoFocusEnabled", true);
        this.compassEnabled = TelescopePrefs.getBoolean(this, "compassEnabled", true);
        this.eclipseEnabled = TelescopePrefs.getBoolean(this, "eclipseEnabled", false);
        this.videoMode = TelescopePrefs.getBoolean(this, "videoMode", false);
        this.currentEffect = TelescopePrefs.getInt(this, "currentEffect", 0);
        this.exposure = TelescopePrefs.getFloat(this, "currentExp", 0.0F);
        // The saved saturation falls back to 1.0 here, not to the field's initial 0.
        this.saturation = TelescopePrefs.getFloat(this, "currentSat", 1.0F);
        this.eclipseSize = TelescopePrefs.getFloat(this, "eclipseSize", 50.0F);
        this.eclipseOpacity = TelescopePrefs.getFloat(this, "eclipseOpacity", 0.8F);

        // Brings the views in line with the restored flags before the first frame is drawn.
        this.autoFocusToggle.setChecked(this.autoFocusEnabled);
        this.recordIndicator.setVisibility(View.INVISIBLE);
        this.updateCompassVisibility();
        this.updateEclipseVisibility();
        this.updateEclipseSize();
        this.refreshEffectIcons();
        this.updateVideoModeUI();
        this.initModeSelectionUI();
    }

    /**
     * The whole setup sits in a try block, so a missing mode view only logs an error and the
     * camera screen still works.
     */
    private void initModeSelectionUI() {
        try {
            modeRoot = findViewById(ViewIds.modeRoot);
            modePanel = findViewById(ViewIds.modePanel);
            if (modePanel != null) {
                modePanel.setVisibility(View.GONE);
            }
            if (modePanel != null) {
                thermalModeIcon = modePanel.findViewById(ViewIds.thermalMode);
                nightModeIcon = modePanel.findViewById(ViewIds.nightMode);
                gpsModeIcon = modePanel.findViewById(ViewIds.gpsMode);
                hdZoomModeIcon = modePanel.findViewById(ViewIds.hdZoomMode);
            }
            // A mode passed in by the launching activity overrides the default "hd_zoom" before
            // the icons are marked.
            if (getIntent() != null && getIntent().hasExtra("selected_mode")) {
                modeName = getIntent().getStringExtra("selected_mode");
            }
            if (modeRoot != null) {
                modeRoot.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        togglePanelVisibility();
                    }
                });
            }
            // The thermal, night and gps icons each leave this screen through the permission flow.
            // The hd_zoom icon only closes the panel, since that mode is this screen.
            if (thermalModeIcon != null) {
                thermalModeIcon.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        startModeActivity("thermal", MainActivityOldWala.class);
                    }
                });
            }
            if (nightModeIcon != null) {
                nightModeIcon.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        startModeActivity("night", MainActivity.class);
                    }
                });
            }
            if (gpsModeIcon != null) {
                gpsModeIcon.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        startModeActivity("gps", com.dalronix.scannervision.thermal.camera.developer.paradise.MainActivity.class);
                    }
                });
            }
            if (hdZoomModeIcon != null) {
                hdZoomModeIcon.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (modePanel != null) {
                            hideModePanel();
                        }
                    }
                });
            }
            updateModeSelectionUI();
        } catch (Exception e) {
            Log.e("M_Ac", "initModeSelectionUI error: " + e.getMessage());
        }
    }

    /**
     * Scales the top and bottom bars so their designed width fills the screen. For example, with a
     * 1080 px screen and a 360 px bar width the factor is 3.
     */
    public void setupLayoutScale() {
        DisplayMetrics displayMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        screenWidth = displayMetrics.widthPixels;
        screenHeight = displayMetrics.heightPixels;

        int topBarWidth = getResources().getDimensionPixelSize(DimenIds.topBarWidth);
        int targetTopBarHeight = getResources().getDimensionPixelSize(DimenIds.topBarHeight);

        ConstraintLayout topBarContainer = findViewById(ViewIds.topBarContainer);
        View topBar = findViewById(ViewIds.topBar);

        float topBarScaleFactor = (float) screenWidth / (float) topBarWidth;

        // setScaleX and setScaleY only change drawing, not layout bounds. That is why the margins
        // below are computed by hand from the same factor.
        topBar.setScaleX(topBarScaleFactor);
        topBar.setScaleY(topBarScaleFactor);

        View focusRing = findViewById(ViewIds.focusRing);
        RelativeLayout.LayoutParams focusRingLayoutParams = (RelativeLayout.LayoutParams) focusRing.getLayoutParams();
        // The focus ring sits 10 dp below the scaled top bar. A 40 px bar height at factor 3 gives
        // a top margin of 120 px plus 10 dp.
        focusRingLayoutParams.topMargin = (int) ((targetTopBarHeight * topBarScaleFactor) + DpUtils.dpToPx(10.0F));
        focusRing.setLayoutParams(focusRingLayoutParams);

        int bottomBarWidth = getResources().getDimensionPixelSize(DimenIds.bottomBarWidth);
        int targetBottomBarHeight = getResources().getDimensionPixelSize(DimenIds.bottomBarHeight);

        FrameLayout bottomContainer = findViewById(ViewIds.bottomContainer);
        View bottomBar = findViewById(ViewIds.bottomBar);

        float bottomBarScaleFactor = (float) screenWidth / (float) bottomBarWidth;

        bottomBar.setScaleX(bottomBarScaleFactor);
        bottomBar.setScaleY(bottomBarScaleFactor);

        View compassLayout = findViewById(ViewIds.compass);
        RelativeLayout.LayoutParams compassLayoutParams = (RelativeLayout.LayoutParams) compassLayout.getLayoutParams();
        // The compass margin of 185.1 dp grows with the bottom bar's scale factor, keeping it
        // above the scaled bar.
        compassLayoutParams.bottomMargin = (int) (DpUtils.dpToPx(185.1F) * bottomBarScaleFactor);
        compassLayout.setLayoutParams(compassLayoutParams);

        View eclipseLayout = findViewById(ViewIds.eclipse);
        RelativeLayout.LayoutParams eclipseLayoutParams = (RelativeLayout.LayoutParams) eclipseLayout.getLayoutParams();
        // The eclipse overlay is centred in its parent, and its bottom margin is cleared so it
        // does not pull off centre.
        eclipseLayoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
        eclipseLayoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        eclipseLayoutParams.bottomMargin = 0;
        eclipseLayout.setLayoutParams(eclipseLayoutParams);
    }

    @Override
    protected void onDestroy() {
        if (this.shutterSoundPlayer != null) {
            this.shutterSoundPlayer.release();
        }
        super.onDestroy();
    }

    /**
     * Tears down in dependency order. The flash turns off while the camera is still open,
     * recording stops while its writer and camera exist, and the camera is released after the GL
     * view is removed.
     */
    @Override
    protected void onPause() {
        super.onPause();
        this.turnFlashOff();

        this.sensorManager.unregisterListener(this);
        this.stopFocusPoller();
        this.stopRecording();

        if (this.gpuImageView != null) {
            try {
                // The GL view is paused, given 100 ms on the main thread, and then removed.
                // onResume always adds a new one, so views do not pile up.
                this.gpuImageView.onPause();
                try {
                    Thread.sleep(100L);
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                }
                this.previewContainer.removeView(this.gpuImageView);
            } catch (Exception e) {
                Log.e("MainActivity", "Error pausing GPUImageView: " + e.getMessage());
            }
        }

        this.cameraManager.releaseCamera();
        this.orientationListener.disable();
        // Settings are saved last, after recording and flash state have been reset.
        this.saveSettings();
        if (this.shutterSoundPlayer != null) {
            this.shutterSoundPlayer.release();
        }
    }

    /**
     * Request code 100 belongs to photo capture and 200 to recording. Any denial shows the overlay
     * with the matching message; a grant retries the action after 1 s.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        if (permissions == null || grantResults == null) {
            Log.e("M_Ac", "onRequestPermissionsResult: null arrays received");
            if (requestCode == 100) {
                this.statusText.setText(this.getString(StringIds2.capturePermissionDenied));
                this.permissionOverlay.setVisibility(View.VISIBLE);
            } else if (requestCode == 200) {
                this.statusText.setText(this.getString(StringIds2.recordPermissionDenied));
                this.permissionOverlay.setVisibility(View.VISIBLE);
            }
            return;
        }

        boolean granted = true;
        // granted starts true, so an empty results array passes the loop. The length checks below
        // catch that case.
        for (int result : grantResults) granted &= result == PackageManager.PERMISSION_GRANTED;
        if (permissions.length == 0 || grantResults.length == 0 || !granted) {
            Log.e("M_Ac", "onRequestPermissionsResult: empty arrays received or denied");
            if (requestCode == 100) {
                this.statusText.setText(this.getString(StringIds2.capturePermissionDenied));
                this.permissionOverlay.setVisibility(View.VISIBLE);
            } else if (requestCode == 200) {
                this.statusText.setText(this.getString(StringIds2.recordPermissionDenied));
                this.permissionOverlay.setVisibility(View.VISIBLE);
            }
            return;
        }

        if (requestCode == 100) {
            // The 1 s delay and the null check on gpuImageView let the camera preview come back
            // before the retried action runs.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (gpuImageView != null) {
                        triggerCapture();
                    }
                }
            }, 1000L);
        } else if (requestCode == 200) {
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (gpuImageView != null) {
                        toggleRecording();
                    }
                }
            }, 1000L);
        }
    }

    /**
     * Any Throwable during resume is swallowed, so a camera that fails to open leaves the screen
     * showing without a preview and without a crash.
     */
    @Override
    protected void onResume() {
        super.onResume();
        this.cameraManager.loadSettings(this);
        this.focusIndicator.setVisibility(View.GONE);

        try {
            // The new GPUImageView is handed to cameraManager before openCamera. applyEffect has
            // to follow, since it calls setZoom, which reads the camera and writes to the newly
            // created baseFilter.
            this.setupGpuView();
            this.cameraManager.openCamera();
            this.applyEffect();
            this.startFocusPoller();
            this.sensorManager.registerListener(this, this.accelerometer, SensorManager.SENSOR_DELAY_UI);

            this.updateThumbnail(false);
            // The directory check for saved media runs in the background.
            FileTrashManager.getInstance().ensureNightDirAsync();

            if (this.orientationListener.canDetectOrientation()) {
                this.orientationListener.enable();
            }
        } catch (Throwable ignored) {
        }
    }

    /**
     * Adds the view at child index 0, so it draws beneath every overlay in previewContainer.
     */
    void setupGpuView() {
        this.gpuImageView = new GPUImageView(this);
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        this.previewContainer.addView(this.gpuImageView, 0, layoutParams);
        this.cameraManager.setGpuImageView(this.gpuImageView);
        this.gpuImageView.setOnTouchListener(this.focusTouchListener);
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();

        if (id == ViewIds.effectButton) {
            // Blocked while recording, because building a new chain would replace the MovieWriter
            // that is receiving frames.
            if (this.recording) return;
            // Cycles 0→1→2→3→0. The value indexes effectIcons and both icon arrays.
            this.currentEffect = (this.currentEffect + 1) % 4;
            this.refreshEffectIcons();
            this.applyEffect();
        } else if (id == ViewIds.switchCamera) {
            if (!this.switchingCamera && this.getCamera() != null) {
                // switchingCamera blocks repeated taps until 100 ms after the flip animation ends. It is
                // cleared even when the switch fails.
                this.switchingCamera = true;
                // The flash is turned off first, while it is still tied to the camera being
                // closed.
                if (this.flashOn) {
                    this.turnFlashOff();
                }

                Animation flipAnimation = AnimationUtils.loadAnimation(this.getApplicationContext(), AttrIds.styleAttr);
                flipAnimation.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {
                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        // The switch runs 100 ms after the flip animation ends. Zoom is then
                        // reapplied to the new camera and the seek bars are resynced.
                        switchCameraButton.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    cameraManager.switchCamera();
                                    applyZoomToCamera();
                                    updateExposureSeekBar();
                                    updateSaturationSeekBar();
                                } catch (Exception e) {
                                    Toast.makeText(M_Ac.this, "Unable to open the camera", Toast.LENGTH_LONG).show();
                                }
                                switchingCamera = false;
                            }
                        }, 100L);
                    }
                });
                this.switchCameraButton.startAnimation(flipAnimation);
            }
        } else if (id == ViewIds.compassButton) {
            this.compassEnabled = !this.compassEnabled;
            this.updateCompassVisibility();
        } else if (id == ViewIds.eclipseButton) {
            this.eclipseEnabled = !this.eclipseEnabled;
            this.updateEclipseVisibility();
        } else if (id == ViewIds.flashButton) {
            if (this.flashAvailable) {
                if (!this.flashOn) {
                    this.turnFlashOn();
                } else {
                    this.turnFlashOff();
                }
            } else {
                Toast.makeText(Pasa_N_Ac.getContext(), "Sorry, your device doesn't support flash light!", Toast.LENGTH_SHORT).show();
            }
        } else if (id == ViewIds.autoFocusToggle) {
            this.autoFocusEnabled = !this.autoFocusEnabled;
            this.autoFocusToggle.setChecked(this.autoFocusEnabled);
        } else if (id == ViewIds.galleryThumbnail) {
            // Opens the viewer only when FileTrashManager reports at least one file for category
            // 3, the same category used for the thumbnail.
            if (FileTrashManager.getInstance().getFilesCount(3) > 0) {
                Intent intent = new Intent(M_Ac.this, PhotoViewActivitynew.class);
                intent.putExtra("pos", 0);
                intent.putExtra("activity", "photoview");
                intent.putExtra("isNight", 3);
                startActivity(intent);
            }
        } else if (id == ViewIds.captureButton) {
            // Closes the mode panel without showModePanel or hideModePanel, so modePanelShown is
            // reset by hand here.
            if (this.modePanel != null) { modePanel.setVisibility(View.GONE); modePanelShown=false; }

            this.cameraManager.changeToPhoto();
            this.triggerCapture();
             // Pasa_N_Ac.navigateWithAd is called 900 ms after the capture starts, whether or not
             // the photo has been saved by then.
             new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            Pasa_N_Ac.navigateWithAd(M_Ac.this, null);
                        }
                    }, 900);
        } else if (id == ViewIds.photoModeToggle) {
            this.videoMode = false;
            this.updateVideoModeUI();
        } else if (id == ViewIds.recordButton) {
            // The camera is switched to video before toggleRecording, which starts a recording or
            // stops the current one.
            this.cameraManager.changeToVideo();
            this.toggleRecording();
        } else if (id == ViewIds.videoModeToggle) {
            this.videoMode = true;
            this.updateVideoModeUI();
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

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }

    /**
     * Any axis changing by more than 0.5 between two samples restarts the focus wait. The last
     * values update on every event, so slow drift below 0.5 per sample never triggers it.
     */
    @Override
    public void onSensorChanged(SensorEvent sensorEvent) {
        float x = sensorEvent.values[0];
        float y = sensorEvent.values[1];
        float z = sensorEvent.values[2];

        if (!this.sensorInitialized) {
            this.lastAccelX = x;
            this.lastAccelY = y;
            this.lastAccelZ = z;
            this.sensorInitialized = true;
        }

        // Example: x moving from 0.1 to 0.7 gives deltaX 0.6, which passes the check even when y
        // and z are steady.
        float deltaX = Math.abs(this.lastAccelX - x);
        float deltaY = Math.abs(this.lastAccelY - y);
        float deltaZ = Math.abs(this.lastAccelZ - z);

        if (this.autoFocusEnabled && (deltaX > 0.5 || deltaY > 0.5 || deltaZ > 0.5)) {
            this.beginFocusWait();
        }

        this.lastAccelX = x;
        this.lastAccelY = y;
        this.lastAccelZ = z;
    }

    /**
     * Shows the focus ring and stamps the start time. The poller calls runAutoFocus once more than
     * 1 s has passed since the latest stamp.
     */
    private void beginFocusWait() {
        this.focusing = true;
        this.focusRingView.setVisibility(View.VISIBLE);
        this.progressBar.startAnimation();
        this.focusWaitStartTime = (new Date()).getTime();
    }

    /**
     * The timer fires right away and then every 500 ms on its own thread, so each check is posted
     * to the UI thread, which owns the views and focus fields.
     */
    private void startFocusPoller() {
        if (this.focusPollTimer == null) {
            this.focusPollTimer = new Timer();
            this.focusPollTimer.schedule(new TimerTask() {
                @Override
                public void run() {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            long currentTime = (new Date()).getTime();
                            // Every large motion resets focusWaitStartTime, so focus waits until the
                            // device has been still for more than 1 s. With motion at t=0, the
                            // poll at 1000 ms is not past the limit and the one at 1500 ms
                            // triggers focus.
                            if (focusing && currentTime - focusWaitStartTime > 1000L) {
                                runAutoFocus();
                            }
                        }
                    });
                }
            }, 0L, 500L);
        }
    }

    /**
     * The null check makes a second stop do nothing. Clearing the field lets startFocusPoller
     * create a new timer on the next resume.
     */
    private void stopFocusPoller() {
        if (this.focusPollTimer != null) {
            this.focusPollTimer.cancel();
            this.focusPollTimer = null;
            this.focusRingView.setVisibility(View.INVISIBLE);
            this.progressBar.stopAnimation();
        }
    }

    /**
     * The switch has no default, so a stored currentEffect outside 0 to 3 builds no chain.
     */
    private void applyEffect() {
        switch (this.currentEffect) {
            case 0:
                this.applyPlainFilterChain();
                break;
            case 1:
                this.applyRedFilterChain();
                break;
            case 2:
                this.applyGreenFilterChain();
                break;
            case 3:
                this.applyYellowFilterChain();
        }
    }

    /**
     * Only AUTO and MACRO focus modes issue an autoFocus call. In any other mode the ring hides
     * but focusing stays true, so each later poll repeats this check.
     */
    private void runAutoFocus() {
        if (this.getCamera() != null) {
            try {
                String focusMode = this.getCamera().getParameters().getFocusMode();
                if (!focusMode.equals(Camera.Parameters.FOCUS_MODE_AUTO) && !focusMode.equals(Camera.Parameters.FOCUS_MODE_MACRO)) {
                    this.focusRingView.setVisibility(View.INVISIBLE);
                    this.progressBar.stopAnimation();
                } else {
                    this.getCamera().autoFocus(new Camera.AutoFocusCallback() {
                        @Override
                        public void onAutoFocus(boolean success, Camera camera) {
                            focusRingView.setVisibility(View.INVISIBLE);
                            progressBar.stopAnimation();
                            focusIndicator.setImageResource(success ? IconIds.focusSucceededIcon : IconIds.focusFailedIcon);
                            focusHandler.postDelayed(hideFocusRunnable, 1000L);
                        }
                    });
                    // focusing is cleared as soon as the request is issued, before the callback,
                    // so the poller does not send a second request while the first is running.
                    this.focusing = false;
                }
            } catch (Exception e) {
                // If the parameters cannot be read, the ring is hidden, but focusing stays set and
                // the next poll tries again.
                this.focusRingView.setVisibility(View.INVISIBLE);
                this.progressBar.stopAnimation();
                e.printStackTrace();
            }
        }
    }

    /**
     * The filters are built with neutral values, then the stored zoom, exposure and saturation are
     * applied through the setters, which also clamp them.
     */
    private void applyPlainFilterChain() {
        List filterList = new LinkedList<>();

        GPUImageTransformFilter initialGPUImageFilter = this.baseFilter = new GPUImageTransformFilter();
        GPUImageExposureFilter exposureFilter = this.exposureFilter = new GPUImageExposureFilter(0.0F);
        GPUImageSaturationFilter saturationFilter = this.saturationFilter = new GPUImageSaturationFilter(1.0F);

        filterList.add(initialGPUImageFilter);
        filterList.add(exposureFilter);
        filterList.add(saturationFilter);
        this.movieWriter = new MovieWriter();
        filterList.add(this.movieWriter);
        this.gpuImageView.setFilter(new GPUImageFilterGroup(filterList));
        this.setZoom(this.zoom);
        this.setExposure(this.exposure);
        this.setSaturation(this.saturation);
    }

    /**
     * Same chain as the plain one, with a ColorTintFilter between saturation and the MovieWriter,
     * so recorded frames carry the tint.
     */
    private void applyYellowFilterChain() {
        List filterList = new LinkedList<>();

        GPUImageTransformFilter initialGPUImageFilter = this.baseFilter = new GPUImageTransformFilter();

        GPUImageExposureFilter exposureFilter = this.exposureFilter = new GPUImageExposureFilter(0.0F);
        GPUImageSaturationFilter saturationFilter = this.saturationFilter = new GPUImageSaturationFilter(1.0F);

        ColorTintFilter colorFilter = new ColorTintFilter(1.0F, new float[]{1.0F, 0.8235294F, 0.0F, 1.0F});

        filterList.add(initialGPUImageFilter);
        filterList.add(exposureFilter);
        filterList.add(saturationFilter);
        filterList.add(colorFilter);
        this.movieWriter = new MovieWriter();
        filterList.add(this.movieWriter);
        this.gpuImageView.setFilter(new GPUImageFilterGroup(filterList));
        this.setZoom(this.zoom);
        this.setExposure(this.exposure);
        this.setSaturation(this.saturation);
    }

    /**
     * Differs from the other tinted chains only in the tint colour passed to ColorTintFilter.
     */
    private void applyGreenFilterChain() {
        List filterList = new LinkedList<>();

        GPUImageTransformFilter initialGPUImageFilter = this.baseFilter = new GPUImageTransformFilter();

        GPUImageExposureFilter exposureFilter = this.exposureFilter = new GPUImageExposureFilter(0.0F);
        GPUImageSaturationFilter saturationFilter = this.saturationFilter = new GPUImageSaturationFilter(1.0F);

        ColorTintFilter colorFilter = new ColorTintFilter(1.0F, new float[]{0.39607844F, 1.0F, 0.0F, 1.0F});

        filterList.add(initialGPUImageFilter);
        filterList.add(exposureFilter);
        filterList.add(saturationFilter);
        filterList.add(colorFilter);
        this.movieWriter = new MovieWriter();
        filterList.add(this.movieWriter);
        this.gpuImageView.setFilter(new GPUImageFilterGroup(filterList));
        this.setZoom(this.zoom);
        this.setExposure(this.exposure);
        this.setSaturation(this.saturation);
    }

    /**
     * Differs from the other tinted chains only in the tint colour passed to ColorTintFilter.
     */
    private void applyRedFilterChain() {
        List filterList = new LinkedList<>();

        GPUImageTransformFilter initialGPUImageFilter = this.baseFilter = new GPUImageTransformFilter();

        GPUImageExposureFilter exposureFilter = this.exposureFilter = new GPUImageExposureFilter(0.0F);
        GPUImageSaturationFilter saturationFilter = this.saturationFilter = new GPUImageSaturationFilter(1.0F);

        ColorTintFilter colorFilter = new ColorTintFilter(1.0F, new float[]{1.0F, 0.0F, 0.0F, 1.0F});

        filterList.add(initialGPUImageFilter);
        filterList.add(exposureFilter);
        filterList.add(saturationFilter);
        filterList.add(colorFilter);
        this.movieWriter = new MovieWriter();
        filterList.add(this.movieWriter);
        this.gpuImageView.setFilter(new GPUImageFilterGroup(filterList));
        this.setZoom(this.zoom);
        this.setExposure(this.exposure);
        this.setSaturation(this.saturation);
    }

    /**
     * Sets one camera focus area and switches the camera to AUTO focus mode, which lets the
     * poller's runAutoFocus issue the focus call. A camera reporting zero focus areas gets no
     * change.
     */
    private void applyTouchFocus(Rect regionRect, Point screenPoint) {
        if (this.getCamera() != null) {
            try {
                // Cancels a pending hide from an earlier tap, so the new indicator is not removed
                // early.
                this.focusHandler.removeCallbacks(hideFocusRunnable);
                this.focusIndicator.setImageResource(IconIds.focusSucceededIcon);

                Camera.Parameters parameters = this.getCamera().getParameters();
                if (parameters.getMaxNumFocusAreas() != 0) {
                    int gpuWidth = gpuImageView.getWidth();
                    int gpuHeight = gpuImageView.getHeight();

                    // Camera focus areas use a -1000..1000 coordinate space
                    Rect normalizedRect = new Rect();
                    // Example: on a 1080 x 1920 view, left 280 gives 280 * 2000 / 1080 = 518
                    // (integer division), minus 1000 is -482. Top 390 gives 406, minus 1000 is
                    // -594.
                    normalizedRect.set(regionRect.left * 2000 / gpuWidth - 1000,
                            regionRect.top * 2000 / gpuHeight - 1000,
                            regionRect.right * 2000 / gpuWidth - 1000,
                            regionRect.bottom * 2000 / gpuHeight - 1000);

                    List<Camera.Area> focusAreas = new ArrayList<>();
                    focusAreas.add(new Camera.Area(normalizedRect, 1000));
                    parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_AUTO);
                    parameters.setFocusAreas(focusAreas);
                    this.getCamera().setParameters(parameters);

                    RelativeLayout.LayoutParams focusLayoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                    // The indicator is centred on the raw touch point by margins equal to the
                    // point minus half its own size.
                    focusLayoutParams.setMargins(screenPoint.x - this.focusIndicator.getWidth() / 2,
                            screenPoint.y - this.focusIndicator.getHeight() / 2, 0, 0);

                    this.focusIndicator.setVisibility(View.VISIBLE);
                    this.focusIndicator.setLayoutParams(focusLayoutParams);
                }
            } catch (Exception e) {
                e.printStackTrace();
                this.focusIndicator.setImageResource(IconIds.focusFailedIcon);
                this.focusHandler.postDelayed(hideFocusRunnable, 1000L);
            }

            // Runs whether or not setting the focus area worked, so the ring and the one-second
            // stillness wait begin after every tap.
            this.beginFocusWait();
        }
    }

    private void updateCompassVisibility() {
        if (this.compassEnabled) {
            this.compassView.setVisibility(View.VISIBLE);
        } else {
            this.compassView.setVisibility(View.GONE);
        }
    }

    /**
     * One step drives three scales. Zoom moves by zoomStep, opacity by zoomStep / 10 and size by
     * zoomStep * 10 percentage points. A first press moves zoom by 0.01, opacity by 0.001 and size
     * by 0.1.
     */
    private void handleAdjustClick(View view) {
        this.lastTouchedView = view;
        int id = view.getId();

        if (id == ViewIds.zoomOut) {
            // No clamp here, since setZoom keeps zoom between 1 and 45.
            this.setZoom(this.zoom - this.zoomStep);
        } else if (id == ViewIds.eclipseOpacityDown) {
            this.eclipseOpacity -= this.zoomStep / 10.0F;
            if (this.eclipseOpacity < 0.0F) {
                this.eclipseOpacity = 0.0F;
            }
            this.updateEclipseSize();
        } else if (id == ViewIds.eclipseOpacityUp) {
            this.eclipseOpacity += this.zoomStep / 10.0F;
            if (this.eclipseOpacity > 1.0F) {
                this.eclipseOpacity = 1.0F;
            }
            this.updateEclipseSize();
        } else if (id == ViewIds.zoomIn) {
            this.setZoom(this.zoom + this.zoomStep);
        } else if (id == ViewIds.eclipseSizeDown) {
            this.eclipseSize -= this.zoomStep * 10.0F;
            if (this.eclipseSize < 0.0F) {
                this.eclipseSize = 0.0F;
            }
            this.updateEclipseSize();
        } else if (id == ViewIds.eclipseSizeUp) {
            this.eclipseSize += this.zoomStep * 10.0F;
            if (this.eclipseSize > 100.0F) {
                this.eclipseSize = 100.0F;
            }
            this.updateEclipseSize();
        }
    }

    private void updateEclipseVisibility() {
        if (this.eclipseEnabled) {
            this.eclipseView.setVisibility(View.VISIBLE);
            this.eclipseControls.setVisibility(View.VISIBLE);
        } else {
            this.eclipseView.setVisibility(View.GONE);
            this.eclipseControls.setVisibility(View.GONE);
        }
    }

    /**
     * The overlay is a square whose side is the given percentage of screen width. For example, 50
     * on a 1080 px screen gives 540 px.
     */
    private void updateEclipseSize() {
        int newSize = (int) (this.screenWidth * this.eclipseSize / 100.0F);
        ViewGroup parent = (ViewGroup) this.eclipseLayer.getParent();

        if (parent instanceof RelativeLayout) {
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(newSize, newSize);
            // In a RelativeLayout the centre rule is enough. Other parents need the manual
            // centring below.
            params.addRule(RelativeLayout.CENTER_IN_PARENT);
            this.eclipseLayer.setLayoutParams(params);
        } else {
            ViewGroup.LayoutParams params = this.eclipseLayer.getLayoutParams();
            params.width = newSize;
            params.height = newSize;
            this.eclipseLayer.setLayoutParams(params);
            // The parent and child sizes are known only after the next layout pass, so centring is
            // posted rather than done now.
            this.eclipseLayer.post(new Runnable() {
                @Override
                public void run() {
                    ViewGroup parentView = (ViewGroup) eclipseLayer.getParent();
                    if (parentView != null) {
                        int parentWidth = parentView.getWidth();
                        int parentHeight = parentView.getHeight();
                        int childWidth = eclipseLayer.getWidth();
                        int childHeight = eclipseLayer.getHeight();
                        eclipseLayer.setX((float) (parentWidth - childWidth) / 2);
                        eclipseLayer.setY((float) (parentHeight - childHeight) / 2);
                    }
                }
            });
        }

        this.eclipseLayer.setAlpha(this.eclipseOpacity);
    }

    private void triggerCapture() {
        Camera camera = this.getCamera();
        if (camera == null) {
            return;
        }
        this.lastCaptureTime = System.currentTimeMillis();
        // A photo is refused during recording with a toast.
        if (this.recording) {
            Toast.makeText(this, "Please stop recording first", Toast.LENGTH_SHORT).show();
        } else {
            try {
                // In continuous-picture mode the photo is taken at once. Otherwise a single
                // autoFocus runs first and the photo follows in its callback, whether focus
                // succeeded or not.
                if (this.getCamera().getParameters().getFocusMode().equals(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE)) {
                    this.takePhoto();
                } else {
                    this.getCamera().autoFocus(new Camera.AutoFocusCallback() {
                        @Override
                        public void onAutoFocus(boolean success, Camera camera) {
                            takePhoto();
                        }
                    });
                }
            } catch (Exception e) {
                // If reading the focus mode or starting autoFocus throws, the photo is taken
                // without focusing.
                this.takePhoto();
            }
        }
    }

    private void takePhoto() {
        if (this.shutterSoundPlayer != null) {
            this.shutterSoundPlayer.play();
        }

        // Saves the rendered GPU frame, so zoom, exposure, saturation and tint are part of the
        // image. The name is the current epoch milliseconds.
        this.gpuImageView.saveToPictures(FileTrashManager.nightDir, System.currentTimeMillis() + ".jpg", this.gpuImageView.getWidth(), this.gpuImageView.getHeight(), new GPUImageView.OnPictureSavedListener() {
            @Override
            public void onPictureSaved(Uri imagePath) {
                // Hands FileTrashManager the file-system path resolved from the returned URI,
                // which can be null when it cannot be resolved.
                FileTrashManager.getInstance().ensureNightDirIfMissing(getRealPathFromUri(getApplicationContext(), imagePath));

                // Refreshes the thumbnail with the flash overlay as visible capture feedback.
                updateThumbnail(true);

                try {
                    ContentValues values = new ContentValues();
                    values.put("title", FileTrashManager.nightDir);
                    values.put("description", FileTrashManager.nightDir);
                    values.put("datetaken", System.currentTimeMillis());
                    // The bucket id is the hash of the lower-cased URI string. The display name is
                    // the lower-cased file name.
                    values.put("bucket_id", imagePath.toString().toLowerCase(Locale.US).hashCode());
                    values.put("bucket_display_name", new File(imagePath.getPath()).getName().toLowerCase(Locale.US));
                    values.put("_data", new File(imagePath.getPath()).getAbsolutePath());

                    registerMediaFile(new File(imagePath.getPath()), values);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Looks up the DATA column for the URI. When the query finds nothing or throws, a file URI
     * falls back to its own path; any other URI gives null. The finally block closes the cursor on
     * every path.
     */
    public String getRealPathFromUri(Context context, Uri uri) {
        Cursor cursor = null;
        try {
            String[] projection = { MediaStore.Images.Media.DATA };
            cursor = context.getContentResolver().query(uri, projection, null, null, null);

            if (cursor == null || cursor.getCount() == 0) {
                // Nothing in the media store, fall back to the path of a file URI
                if (uri != null && "file".equals(uri.getScheme())) {
                    return uri.getPath();
                }
                return null;
            }

            int columnIndex = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
            if (cursor.moveToFirst()) {
                return cursor.getString(columnIndex);
            }
            return null;
        } catch (Exception e) {
            Log.e("M_Ac", "getRealPathFromURI error: " + e.getMessage());
            // Fall back to the path of a file URI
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

    private void startRecording() {
        if (!this.recording && (this.getCamera() != null)) {
            try {
                // Type 2 asks createOutputFile for a VID_ .mp4 name in the Pictures subfolder. A
                // null result means the folder could not be created.
                this.outputFile = this.createOutputFile(2, 0);
                if (this.outputFile == null) {
                    Toast.makeText(this, "Unable to start recording. Could not create a file.",
                            Toast.LENGTH_LONG).show();
                    return;
                }

                // After stopRecording movieWriter can be null. applyEffect then replaces this new
                // writer with the one it puts in the chain, so recording drives the writer that
                // actually receives frames.
                if (this.movieWriter == null) {
                    this.movieWriter = new MovieWriter();
                    this.applyEffect();
                }

                // The flag is set before the writer starts, so both catch blocks can reset it if
                // starting fails.
                this.recording = true;
                // Video is encoded at the screen size stored by setupLayoutScale.
                this.movieWriter.startRecording(this.outputFile.getAbsolutePath(),
                        this.screenWidth, this.screenHeight);

                // Gallery and camera switching are disabled while recording. stopRecording turns
                // them back on.
                this.galleryThumbnail.setEnabled(false);
                this.switchCameraButton.setEnabled(false);
                this.startRecordTimer();

            } catch (Exception e) {
                this.recording = false;
                Toast.makeText(this, "Failed to start recording: " + e.getMessage(),
                        Toast.LENGTH_SHORT).show();
                e.printStackTrace();
            } catch (Error e) {
                this.recording = false;
                Log.e("Recording", "Critical error starting recording: " + e.getMessage(), e);
            }
        }
    }

    private void stopRecording() {
        // The early return makes a second call do nothing, and onPause can call it when nothing is
        // recording.
        if (!this.recording) return;

        try {
            this.recording = false;
            this.stopRecordTimer();

            // The file is moved into a local so the delayed registration step still has it after
            // outputFile is cleared.
            final File recordedFile = this.outputFile;
            this.outputFile = null;

            if (this.movieWriter != null) {
                try {
                    this.movieWriter.stopRecording();
                } catch (Exception e) {
                    Log.e("Recording", "Error stopping movie writer: " + e.getMessage(), e);
                } catch (Error e) {
                    Log.e("Recording", "Critical error stopping movie writer: " + e.getMessage(), e);
                } finally {
                    // The writer is dropped even if stopping it failed, so the next recording
                    // starts with a new one.
                    this.movieWriter = null;
                }
            }

            if (this.gpuImageView != null) {
                // After 100 ms the chain is rebuilt without a MovieWriter. The exposure and
                // saturation filters are created with the current values.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            List filterList = new LinkedList<>();
                            GPUImageTransformFilter initialFilter = baseFilter = new GPUImageTransformFilter();
                            filterList.add(initialFilter);

                            GPUImageExposureFilter exposureFilter = M_Ac.this.exposureFilter = new GPUImageExposureFilter(exposure);
                            filterList.add(exposureFilter);

                            GPUImageSaturationFilter saturationFilter = M_Ac.this.saturationFilter = new GPUImageSaturationFilter(saturation);
                            filterList.add(saturationFilter);

                            switch (currentEffect) {
                                case 1:
                                    filterList.add(new ColorTintFilter(1.0F, new float[]{1.0F, 0.0F, 0.0F, 1.0F}));
                                    break;
                                case 2:
                                    filterList.add(new ColorTintFilter(1.0F, new float[]{0.39607844F, 1.0F, 0.0F, 1.0F}));
                                    break;
                                case 3:
                                    filterList.add(new ColorTintFilter(1.0F, new float[]{1.0F, 0.8235294F, 0.0F, 1.0F}));
                                    break;
                            }

                            // Set the new filter chain
                            M_Ac.this.gpuImageView.setFilter(new GPUImageFilterGroup(filterList));

                            // Restore zoom, exposure, and saturation
                            setZoom(zoom);
                            setExposure(exposure);
                            setSaturation(saturation);

                        } catch (Exception e) {
                            Log.e("Recording", "Error updating filter chain: " + e.getMessage(), e);
                        } catch (Error e) {
                            Log.e("Recording", "Critical error updating filter chain: " + e.getMessage(), e);
                        }
                    }
                }, 100);
            }

            // Registration runs 100 ms later. The finally part re-enables the UI on the main
            // thread and rebuilds the full chain, new MovieWriter included, after another 200 ms.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    try {
                        if (recordedFile != null && recordedFile.exists()) {
                            FileTrashManager.getInstance().ensureNightDirIfMissing(recordedFile);

                            ContentValues values = new ContentValues();
                            values.put("title", FileTrashManager.nightDir);
                            values.put("description", FileTrashManager.nightDir);
                            values.put("datetaken", System.currentTimeMillis());
                            values.put("bucket_id", recordedFile.toString().toLowerCase(Locale.US).hashCode());
                            values.put("bucket_display_name", recordedFile.getName().toLowerCase(Locale.US));
                            values.put("_data", recordedFile.getAbsolutePath());

                            registerMediaFile(recordedFile, values);
                        }
                    } catch (Exception e) {
                        Log.e("Recording", "Error processing recorded file: " + e.getMessage(), e);
                    } finally {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                galleryThumbnail.setEnabled(true);
                                switchCameraButton.setEnabled(true);
                                recordIndicator.setVisibility(View.INVISIBLE);
                                updateThumbnail(true);

                                if (gpuImageView != null) {
                                    new Handler().postDelayed(new Runnable() {
                                        @Override
                                        public void run() {
                                            try {
                                                applyEffect();
                                            } catch (Exception e) {
                                                Log.e("Recording", "Error recreating filters: " + e.getMessage(), e);
                                            } catch (Error e) {
                                                Log.e("Recording", "Critical error recreating filters: " + e.getMessage(), e);
                                            }
                                        }
                                    }, 200);
                                }
                            }
                        });
                    }
                }
            }, 100);

        } catch (Exception e) {
            Log.e("Recording", "Failed to stop recording", e);
        } catch (Error e) {
            Log.e("Recording", "Critical error stopping recording", e);
        } finally {
            // Repeats the state reset, so the controls come back even if an earlier step threw.
            try {
                this.recording = false;
                this.stopRecordTimer();
                this.galleryThumbnail.setEnabled(true);
                this.switchCameraButton.setEnabled(true);
                this.recordIndicator.setVisibility(View.INVISIBLE);
            } catch (Exception e) {
                Log.e("Recording", "Error updating UI in finally block: " + e.getMessage(), e);
            }

            this.movieWriter = null;

            // Another applyEffect 200 ms after the stop. Together with the one above, the last
            // chain built contains a fresh MovieWriter, so startRecording finds movieWriter set.
            if (this.gpuImageView != null) {
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            applyEffect();
                        } catch (Exception e) {
                            Log.e("Recording", "Error resetting filters: " + e.getMessage(), e);
                        } catch (Error e) {
                            Log.e("Recording", "Critical error resetting filters: " + e.getMessage(), e);
                        }
                    }
                }, 200);
            }
        }
    }

    /**
     * Cancels any earlier task and schedules a new one on clockTimer, first after 1 s and then
     * every second. The count goes up on the timer thread; the text and indicator change on the UI
     * thread.
     */
    void startRecordTimer() {
        if (this.recordTimerTask != null) {
            this.recordTimerTask.cancel();
        }

        this.recordTimerTask = new TimerTask() {
            @Override
            public void run() {
                ++recordSeconds;
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Splits the count into hours, minutes and seconds. For example, 3725 s
                        // gives 1 hour, (3725 - 3600) / 60 = 2 minutes and 3725 - 3720 = 5
                        // seconds, shown as "01:02:05".
                        long hours = recordSeconds / 3600L;
                        long minutes = (recordSeconds - hours * 3600L) / 60L;
                        long seconds = recordSeconds - (hours * 3600L + minutes * 60L);

                        String minutesStr = "" + minutes;
                        if (minutes < 10L) {
                            minutesStr = String.format(Locale.US, "0%d", minutes);
                        }

                        String secondsStr = "" + seconds;
                        if (seconds < 10L) {
                            secondsStr = String.format(Locale.US, "0%d", seconds);
                        }

                        if (hours == 0L) {
                            timerText.setText("00:" + minutesStr + ":" + secondsStr);
                        } else {
                            timerText.setText("0" + hours + ":" + minutesStr + ":" + secondsStr);
                        }

                        // Blink the recording indicator every second
                        if (recordIndicator.getVisibility() != View.VISIBLE) {
                            recordIndicator.setVisibility(View.VISIBLE);
                        } else {
                            recordIndicator.setVisibility(View.GONE);
                        }
                    }
                });
            }
        };

        this.clockTimer.schedule(this.recordTimerTask, 1000L, 1000L);
    }

    /**
     * Resets the count and text only when a task exists, so calling it a second time does nothing.
     */
    void stopRecordTimer() {
        if (this.recordTimerTask != null) {
            this.recordSeconds = 0L;
            this.timerText.setText("00:00:00");
            this.recordIndicator.setVisibility(View.VISIBLE);
            this.recordTimerTask.cancel();
            this.recordTimerTask = null;
        }

    }

    /**
     * Only one of the capture and record buttons is visible at a time. The two toggles always show
     * opposite states.
     */
    private void updateVideoModeUI() {
        if (this.videoMode) {
            this.captureButton.setVisibility(View.INVISIBLE);
            this.recordButton.setVisibility(View.VISIBLE);
        } else {
            this.captureButton.setVisibility(View.VISIBLE);
            this.recordButton.setVisibility(View.INVISIBLE);
        }

        this.photoModeToggle.setChecked(!this.videoMode);
        this.videoModeToggle.setChecked(this.videoMode);
    }

    /**
     * flashOn and the icon change only after setParameters succeeds. A failure, including a null
     * camera, leaves both unchanged.
     */
    private void turnFlashOn() {
        if (!this.flashOn) {
            try {
                Camera.Parameters parameters = this.getCamera().getParameters();
                parameters.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);

                this.getCamera().setParameters(parameters);
                this.flashOn = true;
                this.updateFlashIcon();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }

    /**
     * Same pattern as turnFlashOn. The flashOn guard skips the camera call when the flash is
     * already off.
     */
    private void turnFlashOff() {
        if (this.flashOn) {
            try {
                Camera.Parameters parameters = this.getCamera().getParameters();
                parameters.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);

                this.getCamera().setParameters(parameters);
                this.flashOn = false;
                this.updateFlashIcon();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }

    /**
     * Shows the "on" icon for the slot matching currentEffect and the "off" icon for the other
     * three.
     */
    private void refreshEffectIcons() {
        for (int i = 0; i < 4; ++i) {
            if (this.currentEffect == i) {
                this.effectIcons[i].setImageResource(this.effectIconsOn[i]);
            } else {
                this.effectIcons[i].setImageResource(this.effectIconsOff[i]);
            }
        }

    }

    private void updateFlashIcon() {
        if (this.flashOn) {
            this.flashButton.setImageResource(IconIds.flashOnIcon);
        } else {
            this.flashButton.setImageResource(IconIds.flashOffIcon);
        }

    }

    /**
     * Chooses start or stop from the recording flag.
     */
    private void toggleRecording() {
        if (this.recording) {
            this.stopRecording();
        } else {
            this.startRecording();
        }

    }

    /**
     * Sets the icon once here, then again after each toggle.
     */
    private void setupSoundToggleIcon() {
        if (this.soundToggleIcon != null) {
            this.updateSoundToggleIcon();
            this.soundToggleIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The sound toggle only acts while shutterSoundPlayer exists. The icon is refreshed
                    // after each toggle.
                    if (shutterSoundPlayer != null) {
                        shutterSoundPlayer.toggleEnabled();
                        updateSoundToggleIcon();
                    }
                }
            });
        }

    }

    /**
     * Does nothing until both the icon and the player exist.
     */
    private void updateSoundToggleIcon() {
        if (this.soundToggleIcon != null && this.shutterSoundPlayer != null) {
            if (this.shutterSoundPlayer.isEnabled()) {
                this.soundToggleIcon.setImageResource(IconIds.soundOnIcon);
            } else {
                this.soundToggleIcon.setImageResource(IconIds.soundOffIcon);
            }
        }

    }

    /**
     * Builds the output path in a subfolder of the public Pictures directory, named from
     * FileTrashManager.nightDir. Type 1 gives "IMG_" + timestamp + ".jpg", type 2 gives "VID_" +
     * timestamp + ".mp4", and any other type gives null.
     */
    private File createOutputFile(int type, int index) {
        File mediaStorageDir = new File(
                Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), FileTrashManager.nightDir);

        if (!mediaStorageDir.exists() && !mediaStorageDir.mkdirs()) {
            Log.d("MyCameraApp", "failed to create directory");
            return null;
        }
        String timestamp =
                new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US).format(new Date());
        // A non-zero index is appended right after the seconds digits, so index 2 adds "2" to the
        // end of the timestamp.
        if (index != 0) {
            timestamp += index;
        }

        if (type == 1) {
            return new File(mediaStorageDir.getPath() + File.separator
                    + "IMG_" + timestamp + ".jpg");
        }
        if (type == 2) {
            return new File(mediaStorageDir.getPath() + File.separator
                    + "VID_" + timestamp + ".mp4");
        }
        return null;
    }

    private void updateExposureSeekBar() {
        // The inverse of the seek bar mapping: 1.5 gives (3.5 / 7) * 100 = 50. The int cast
        // truncates, so 0 gives 28, which the listener maps back to -0.04.
        int progress = (int) ((this.exposure + 2.0F) / Math.abs(7.0F) * 100.0F);
        this.exposureSeekBar.setProgress(progress);
    }

    private void updateSaturationSeekBar() {
        // The inverse of the saturation mapping: 1.0 gives 50 and 2.0 gives 100.
        int progress = (int) ((this.saturation - 0.0F) / Math.abs(2.0F) * 100.0F);
        this.saturationSeekBar.setProgress(progress);
    }

    /**
     * Clamps to the range -2 to 5; for example, 6 becomes 5. It needs exposureFilter, so a chain
     * must already exist.
     */
    public void setExposure(float exposure) {
        this.exposure = exposure;
        if (exposure > 5.0F) {
            this.exposure = 5.0F;
        } else if (exposure < -2.0F) {
            this.exposure = -2.0F;
        }
        this.exposureFilter.setExposure(this.exposure);
    }

    /**
     * Clamps to the range 0 to 2. It needs saturationFilter, so a chain must already exist.
     */
    public void setSaturation(float saturation) {
        this.saturation = saturation;
        if (saturation > 2.0F) {
            this.saturation = 2.0F;
        } else if (saturation < 0.0F) {
            this.saturation = 0.0F;
        }
        this.saturationFilter.setSaturation(this.saturation);
    }

    /**
     * zoomScale first takes the whole zoom. applyZoomToCamera narrows it when the camera supports
     * optical zoom; if it does not, or if that step throws, the full zoom stays digital.
     */
    public void setZoom(float zoom) {
        this.zoom = zoom;
        if (zoom > 45.0F) {
            this.zoom = 45.0F;
        } else if (zoom < 1.0F) {
            this.zoom = 1.0F;
        }
        this.zoomScale = this.zoom;
        this.applyZoomToCamera();
    }

    private void applyZoomToCamera() {
        try {
            Camera.Parameters parameters = this.getCamera().getParameters();
            if (parameters.isZoomSupported()) {
                // Zoom ratios come as integers in hundredths, so 200 means 2x. An empty list falls
                // back to a single 1x entry.
                List<Integer> zoomRatios = parameters.getZoomRatios();
                if (zoomRatios == null || zoomRatios.size() == 0) {
                    zoomRatios = new ArrayList<>();
                    zoomRatios.add(100);
                }
                // Example with ratios 100, 200, 400. Zoom 3.0 picks index 1, which is not the
                // last, so zoomScale becomes 1.0. Zoom 10 matches no pair, gets the last index
                // (4x) and a digital scale of 10 / 4 = 2.5.
                int zoomIndex = this.findZoomIndex(zoomRatios);
                // The parameters are written back only when the index changes, which saves a
                // camera call on each small zoom step.
                if (parameters.getZoom() != zoomIndex) {
                    parameters.setZoom(zoomIndex);
                    this.getCamera().setParameters(parameters);
                }

                // Beyond the camera's highest optical ratio the remainder is scaled digitally
                if (zoomIndex < zoomRatios.size() - 1) {
                    this.zoomScale = 1.0F;
                } else {
                    float remaining = zoomRatios.get(zoomIndex) / 100.0F;
                    this.zoomScale = this.zoom / remaining;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // The same scale on all three axes enlarges the frame evenly from its centre.
        float[] scaleMatrix = new float[16];
        Matrix.setIdentityM(scaleMatrix, 0);
        Matrix.scaleM(scaleMatrix, 0, this.zoomScale, this.zoomScale, this.zoomScale);
        this.baseFilter.setTransform3D(scaleMatrix);
        // Values below 10 get a leading space so the label keeps the same width as two-digit
        // values.
        if (this.zoom < 10.0F) {
            this.zoomText.setText(String.format(Locale.US, " %.1f X ZOOM", this.zoom));
        } else {
            this.zoomText.setText(String.format(Locale.US, "%.1f X ZOOM", this.zoom));
        }

    }

    /**
     * Returns the first i with ratio[i] / 100 <= zoom <= ratio[i + 1] / 100. When no pair matches,
     * it returns the last index.
     */
    private int findZoomIndex(List<Integer> zoomList) {
        for (int i = 0; i < zoomList.size() - 1; ++i) {
            double nextZoom = zoomList.get(i + 1) / 100.0;
            double currentZoom = zoomList.get(i) / 100.0;
            if (currentZoom <= (double) this.zoom && (double) this.zoom <= nextZoom) {
                return i;
            }
        }

        return zoomList.size() - 1;
    }

    /**
     * Can return null when no camera is open; several callers check for this.
     */
    private Camera getCamera() {
        return this.cameraManager.getCamera();
    }

    /**
     * Names ending in .mp4 go to the video table and all others to the images table. If the insert
     * throws, the file goes to the media scanner instead.
     */
    private void registerMediaFile(final File file, ContentValues values) {
        try {
            getContentResolver().insert(file.getName().endsWith(".mp4") ? MediaStore.Video.Media.EXTERNAL_CONTENT_URI : MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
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
     * Hides the permission overlay and opens this app's system details page, where the user can
     * grant the missing permissions by hand.
     */
    public void btnTurnOn_Click(View view) {
        this.permissionOverlay.setVisibility(View.GONE);

        Intent intent = new Intent();
        intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        Uri uri = Uri.fromParts("package", this.getPackageName(), null);
        intent.setData(uri);
        this.startActivity(intent);
    }

    private void updateThumbnail(final boolean animate) {
        // Glide rejects loads for a destroyed activity, so late callbacks from capture or
        // recording return here.
        if (isFinishing() || isDestroyed()) { return; }

        // The latest file in category 3 becomes the thumbnail. With none, a placeholder is shown.
        String src = FileTrashManager.getInstance().getLatestNightUri(3);

        Log.d("TAG", "displayImage:  " + src);

        if (src == null) {
            this.galleryThumbnail.setImageResource(IconIds.galleryPlaceholder);
        } else {
                 Glide.with(this)
                        .load(src)
                        .into(this.galleryThumbnail);
        }

        if (animate) {
            // The capture overlay fades in over 200 ms and then snaps back to transparent, giving
            // a short flash.
            this.captureOverlay.animate().alpha(1.0F).setDuration(200L).setInterpolator(new AccelerateInterpolator()).setListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {
                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    captureOverlay.setAlpha(0.0F);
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

    /**
     * Uses the same keys onCreate reads, so every value restored there is saved here on each
     * onPause.
     */
    private void saveSettings() {
        TelescopePrefs.putFloat(this, "currentZoom", this.zoom);
        TelescopePrefs.putFloat(this, "currentScale", this.zoomScale);
        TelescopePrefs.putBoolean(this, "autoFocusEnabled", this.autoFocusEnabled);
        TelescopePrefs.putBoolean(this, "compassEnabled", this.compassEnabled);
        TelescopePrefs.putBoolean(this, "eclipseEnabled", this.eclipseEnabled);
        TelescopePrefs.putBoolean(this, "videoMode", this.videoMode);
        TelescopePrefs.putInt(this, "currentEffect", this.currentEffect);
        TelescopePrefs.putFloat(this, "currentExp", this.exposure);
        TelescopePrefs.putFloat(this, "currentSat", this.saturation);
        TelescopePrefs.putFloat(this, "eclipseSize", this.eclipseSize);
        TelescopePrefs.putFloat(this, "eclipseOpacity", this.eclipseOpacity);
        this.cameraManager.saveSettings(this);
    }

}
