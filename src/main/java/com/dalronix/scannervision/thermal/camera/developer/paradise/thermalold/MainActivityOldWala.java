/*
 * Runs a full-screen camera screen that shows the live camera feed through a chain of GPUImage
 * filters, saves photos of that filtered view, records video through a MovieWriter stage at the
 * end of the chain, and offers fifteen thermal-style effects. onCreate binds views and wires
 * listeners. Each onResume then creates a fresh GPUImageView, opens the camera through the inner
 * CameraController, and rebuilds the filter chain from the preset selection and thermalEffect;
 * onPause stops recording, releases the camera and removes that view. User effect changes go
 * through applyThermalEffect, which refuses while recording and calls one applyEffectN or
 * applyThermalPalette to build a new chain, replacing the filter fields that applySliderValues
 * writes to. Photo and video mode are told apart by which of shutterButton and videoModeView is
 * visible, and handleShutterClick routes a press to a countdown, a capture or a recording toggle.
 */
package com.dalronix.scannervision.thermal.camera.developer.paradise.thermalold;

import android.animation.Animator;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Rect;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.hardware.SensorManager;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.OrientationEventListener;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AccelerateInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.OnBackPressedCallback;
import androidx.appcompat.app.AppCompatActivity;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;

import com.bumptech.glide.Glide;
import com.permissionx.guolindev.PermissionX;

import jp.co.cyberagent.android.gpuimage.GPUImageView;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageExposureFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageFilterGroup;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageGammaFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageSaturationFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageSharpenFilter;

import app.camera.CameraOrientation;
import app.camera.ColorTintFilter;
import app.camera.FileTrashManager;
import app.camera.FilterAdjuster;
import app.camera.GradientMapFilter;
import camera.PresetFilter;
import app.camera.ShutterSoundPlayer;
import camera.ThermalPaletteFilter;
import app.camera.WindowInsetsHelper;

import video.writer.MovieWriter;

import com.dalronix.scannervision.thermal.camera.developer.paradise.PhotoViewActivitynew;
import com.dalronix.scannervision.thermal.camera.developer.paradise.adhelper.Pasa_N_Ac;
import com.dalronix.scannervision.thermal.camera.developer.paradise.bigtelescope.M_Ac;
import com.dalronix.scannervision.thermal.camera.developer.paradise.thermal.MainActivity;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

import app.ui.IconIds;
import app.ui.LayoutIds2;
import app.ui.StringIds2;
import app.ui.ViewIds;

public class MainActivityOldWala extends AppCompatActivity
        implements SeekBar.OnSeekBarChangeListener, View.OnClickListener {
    /**
     * Bound to the exposure stage of whatever chain was built last (for effects 10 to 14, the
     * palette chain's own exposure stage) and moved by filterSeekBar through onProgressChanged.
     * Every chain builder assigns a new one, so it always follows the chain on screen.
     */
    private FilterAdjuster filterAdjuster;
    /**
     * Set only by applyEffect0, to its saturation stage, and driven by secondFilterSeekBar. It
     * stays null until effect 0 has been built once, which onProgressChanged checks before using
     * it.
     */
    private FilterAdjuster secondFilterAdjuster;
    /**
     * The group last passed to gpuImageView.setFilter; each chain builder creates a new group and
     * the previous one is dropped.
     */
    private GPUImageFilter filterGroup;
    /**
     * The file of the current or last recording. toggleRecording sets it when recording starts and
     * reads it again when recording stops, to register the file with FileTrashManager and
     * MediaStore.
     */
    File recordFile;

    /**
     * These point at stages inside the current chain, so applySliderValues can change live values
     * without rebuilding the chain. Each chain builder reassigns the ones its chain contains.
     */
    private GPUImageExposureFilter exposureFilter;
    private GPUImageSaturationFilter saturationFilter;
    private GPUImageGammaFilter gammaFilter;
    private GPUImageSharpenFilter sharpenFilter;
    private ColorTintFilter colorTintFilter;
    private ThermalPaletteFilter thermalPaletteFilter;

    /**
     * These defaults are where the slider formulas come out neutral: (0.75 - 0.75) * 3 = 0 for
     * exposureFilter and 0.6 * 0.833 + 0.5 ≈ 1.0 for gammaFilter. As seek bar progress they are
     * 75 and 60.
     */
    private float exposureValue = 0.75f;
    /**
     * Effect 0 maps this through saturationValue * 1.4 + 0.3, so the default 0.6 gives 1.14.
     * Effects 8 and 9 map it through (saturationValue - 0.6) * 2, which the default makes 0.
     */
    private float saturationValue = 0.6f;

    /**
     * A new MovieWriter is created with every chain and added as its last stage, so
     * toggleRecording starts and stops the writer of the chain on screen. applyThermalEffect
     * refuses while recording, so user effect changes cannot replace the writer in the middle of a
     * recording.
     */
    private MovieWriter movieWriter;
    private GPUImageView gpuImageView;
    /**
     * Owns the open Camera. The outer class also reads its camera field directly for zoom, flash
     * and focus parameters, and treats null as no open camera.
     */
    private CameraController cameraController;
    /**
     * Opens cameras, counts them and reports orientation and facing for CameraController. It must
     * exist before any CameraController method runs, since each one goes through it.
     */
    private CameraOrientation cameraProvider;
    private ShutterSoundPlayer shutterSound;
    /**
     * Created in setupSeekBarListeners, enabled in onResume when the sensor can report
     * orientation, and disabled in onPause.
     */
    private OrientationEventListener orientationListener;
    private int deviceOrientation = 0;

    /**
     * Pixel size of the default display, read once in onCreate. It sets the frame size passed to
     * the recorder and the placement of the side panels.
     */
    private int screenWidth;
    private int screenHeight;
    private long launchTimeMillis;
    /**
     * Read from the system feature list once in onCreate; when it is false, the flash button only
     * shows a toast.
     */
    private boolean hasFlash;
    /**
     * True while the torch is lit. Only turnFlashOn and turnFlashOff change it, and only after the
     * camera has accepted the new flash mode.
     */
    private boolean flashOn;
    /**
     * Chooses between effect 0 (true) and the green effect 8 (false) when preset C is pressed; the
     * two filter toggles in onClick change it.
     */
    private boolean filterOn = true;
    /**
     * Set and cleared only inside toggleRecording. While it is true, effect changes, camera
     * refresh, switching to photo mode and shutter-button photos are refused, and a shutter press
     * stops the recording instead.
     */
    private boolean recording = false;
    private boolean startupFlag = true;
    /**
     * Index 0 to 14 of the effect in use, in the same order as onEffectClick,
     * updateLayoutSelection and updateEffectLabel. onResume reads it to rebuild the chain, and
     * applySliderValues reads it to pick the stages the sliders drive. It starts at 1, the effect
     * setupEffectPanel highlights.
     */
    private int thermalEffect = 1;
    /**
     * When true, every chain builder puts a sharpen stage at strength 1 after its colour stage;
     * onEdgeEnhanceClick flips it and rebuilds the current effect.
     */
    private boolean edgeEnhanceEnabled = true;
    private boolean gridEnabled = true;
    /**
     * Tap-to-focus in the preview touch listener only runs while this is true; setFocusLocked
     * keeps it in step with the two focus texts.
     */
    private boolean focusLocked = false;
    /**
     * Taken from the "selected_mode" intent extra when one is present, and used only to highlight
     * the matching mode button and background.
     */
    private String selectedMode = "thermal";
    /**
     * Mirrors whether modeSelectionLayout is visible, so showModeSelection and hideModeSelection
     * skip calls that would change nothing.
     */
    private boolean modeSelectionShown = false;

    /**
     * The header's y position, captured at the first global layout. Once it is above zero,
     * layoutSidePanels turns an INVISIBLE zoomMenu into GONE.
     */
    private float headerY = 0.0f;
    /**
     * Seconds to wait before a photo, chosen from zoomMenu's children: tags 1 to 7 give 0, 3, 10,
     * 15, 20, 25 and 30. At 0, the shutter captures at once.
     */
    private int countdownSeconds = 0;
    /**
     * Counts down from countdownSeconds on the UI thread. The capture happens on the tick after it
     * reaches 0.
     */
    private int remainingSeconds = 0;
    /**
     * Incremented on the stopwatch Timer's thread and formatted on the UI thread; stopStopwatch
     * resets it to 0.
     */
    private long elapsedSeconds = 0L;
    /**
     * Each Timer is created once in onCreate and reused. Tasks are cancelled and replaced rather
     * than the Timers themselves, so a new countdown or stopwatch never runs alongside an older
     * one.
     */
    private Timer stopwatchTimer;
    private Timer countdownTimer;
    private TimerTask stopwatchTask;
    private TimerTask countdownTask;

    /**
     * Created while the activity is constructed on the main thread, so it posts to the main
     * looper. focusAt uses it to hide the focus ring one second after a focus attempt.
     */
    private Handler uiHandler = new Handler();
    /**
     * focusAt removes this before each new attempt, so a hide scheduled by an earlier tap cannot
     * hide the ring of a newer one.
     */
    private Runnable hideFocusRunnable = new Runnable() {
        @Override
        public void run() {
            focusRing.setVisibility(View.GONE);
        }
    };

    private View headerView;
    private View rightPanel;
    private View leftPanel;
    private View permissionPrompt;
    private View toggleMenu;
    /**
     * Holds the zoom slider. onResume shows it only when the camera supports zoom, and
     * layoutSidePanels positions it.
     */
    private View zoomBar;
    private View captureFlashView;
    private ConstraintLayout previewContainer;
    /**
     * Holds the countdown choices, not zoom steps: setupCameraSelectorButtons tags its children
     * and maps each one to countdownSeconds.
     */
    private ConstraintLayout zoomMenu;
    /**
     * Visible exactly in photo mode. showPhotoModeLayout and showVideoModeLayout swap it with
     * videoModeView, and handleShutterClick reads its visibility to decide whether a countdown may
     * start.
     */
    private ImageView shutterButton;
    /**
     * Selected means video mode for the record-mode toggle handled in onClick.
     */
    private ImageView toggleButton;
    private ImageView filterToggle;
    private ImageView flashButton;
    private ImageView altFilterToggle;
    /**
     * Its visibility is the video-mode flag: handleCaptureClick, startTimer and
     * onSnapshotTimerClick all treat VISIBLE as video mode.
     */
    private ImageView videoModeView;
    private ImageView refreshButton;
    private ImageView switchCameraButton;
    private ImageView presetButtonA;
    private ImageView presetButtonB;
    private ImageView presetButtonC;
    private ImageView zoomMenuToggle;
    private ImageView modeIndicator;
    private ImageView recordDot;
    private ImageView focusRing;
    private ImageView thumbnailButton;
    private ImageView soundButton;
    private ImageView soundButtonSecondary;
    private SeekBar filterSeekBar;
    private SeekBar secondFilterSeekBar;
    private SeekBar zoomSeekBar;
    private SeekBar exposureSeekBar;
    private SeekBar saturationSeekBar;
    private TextView recordTimeText;
    private TextView permissionText;
    private TextView countdownText;
    private TextView countdownOverlayText;
    private TextView zoomText;
    private TextView effectNameText;
    private TextView gridStatusText;
    private TextView focusLockOnText;
    private TextView focusLockOffText;
    private TextView exposureValueText;
    private TextView saturationValueText;
    private TextView edgeEnhanceValueText;
    private TextView audioStatusText;
    private TextView photoModeLabel;
    private TextView videoModeLabel;
    private View recordingStatusView;
    private View shutterView;
    private View modePanel;
    private View extraPanel;
    private View settingsPanel;
    private View hintView;
    private View gridOverlay;
    private LinearLayout effectSelectorLayout;
    private LinearLayout gridToggleLayout;
    private LinearLayout focusLockLayout;
    private LinearLayout snapshotTimerLayout;
    private LinearLayout edgeEnhanceLayout;
    private LinearLayout soundToggleLayout;
    private LinearLayout effectLayout0;
    private LinearLayout effectLayout1;
    private LinearLayout effectLayout2;
    private LinearLayout effectLayout3;
    private LinearLayout effectLayout4;
    private LinearLayout effectLayout5;
    private LinearLayout effectLayout6;
    private LinearLayout effectLayout7;
    private LinearLayout effectLayout8;
    private LinearLayout effectLayout9;
    private LinearLayout effectLayout10;
    private LinearLayout effectLayout11;
    private LinearLayout effectLayout12;
    private LinearLayout effectLayout13;
    private LinearLayout effectLayout14;
    private ConstraintLayout modeSelectorButton;
    private ConstraintLayout modeSelectionLayout;
    private ImageView modeThermalButton;
    private ImageView modeNightButton;
    private ImageView modeGpsButton;
    private ImageView modeHdZoomButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Back first closes the permission prompt if it is showing. Otherwise the callback
        // disables itself and dispatches back again, so the second dispatch reaches the default
        // handling instead of this callback.
        getOnBackPressedDispatcher().addCallback(this, new OnBackPressedCallback(true) {
            @Override
            public void handleOnBackPressed() {
                if (permissionPrompt.getVisibility() == View.VISIBLE) {
                    permissionPrompt.setVisibility(View.GONE);
                } else {
                    setEnabled(false);
                    MainActivityOldWala.this.getOnBackPressedDispatcher().onBackPressed();
                }
            }
        });
        // Window features must be requested before setContentView. The fullscreen flag is set on
        // the same window before the layout is inflated.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(LayoutIds2.ACTIVITY_MAIN_OLD);
        WindowInsetsHelper.applyBottomInsetPadding(
                getWindow(), getWindow().getDecorView().findViewById(android.R.id.content));

        launchTimeMillis = System.currentTimeMillis();

        // screenWidth and screenHeight are needed later by layoutSidePanels and toggleRecording,
        // so they are read before any of that code can run.
        loadScreenSize();

        // bindViews must come first, because the two setup calls after it dereference the bound
        // views without null checks.
        bindViews();
        setupCameraSelectorButtons();
        setupSeekBarListeners();

        // Neither object opens a camera here. The camera is opened in onResume, once a
        // GPUImageView exists to attach it to.
        cameraProvider = new CameraOrientation();
        cameraController = new CameraController();

        if (!cameraProvider.hasFrontCamera() || !cameraProvider.hasBackCamera()) {
            // Hide camera switching if device does not have both front/back cameras
            switchCameraButton.setVisibility(View.GONE);
        }

        hasFlash = getApplicationContext().getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA_FLASH);
        // The seek bar listener is already attached, but filterAdjuster is still null, so any
        // progress change made here is ignored.
        filterSeekBar.setProgress(0);
        presetButtonC.setSelected(true);

        stopwatchTimer = new Timer();
        countdownTimer = new Timer();
        shutterSound = new ShutterSoundPlayer(this);
        // Sets the sound button's icon from the player's current state and wires its click.
        setupShutterSound();
        setupModeSelectionUI();
        setupEffectPanel();
    }

    // ── Lifecycle ─────────────────────────────────────────────────────────────
    @Override protected void onDestroy() {
        if (shutterSound != null) {
            shutterSound.release();
        }
        super.onDestroy();
    }

    @Override protected void onPause() {
        super.onPause();

        // The flash is turned off while the camera is still open, since turnFlashOff needs
        // cameraController.camera to change the flash mode.
        turnFlashOff();

        // A running recording is stopped now, while the chain holding its MovieWriter is still
        // attached, so the file is closed and registered before the preview is torn down.
        if (recording) {
            toggleRecording();
        }

        // Cancelling a pending countdown here keeps its capture from firing after the preview is
        // gone.
        stopStopwatch();
        stopTimer();

        cameraController.pausePreview(); // stops preview & releases camera
        // setupTouchListener in onResume creates and inserts a new GPUImageView each time, so
        // removing the old one here keeps a single preview in the container.
        previewContainer.removeView(gpuImageView);
        orientationListener.disable();

        if (shutterSound != null) {
            shutterSound.release();
        }
    }

    /**
     * Shared by filterSeekBar, zoomSeekBar and secondFilterSeekBar, told apart by view id. The
     * exposure and saturation bars of the effect panel have their own listeners in
     * setupEffectPanel.
     */
    @Override public void onProgressChanged(SeekBar sb, int value, boolean fromUser) {
        if (sb.getId() == ViewIds.SEEKBAR_EXPOSURE_VALUE) {
            if (filterAdjuster != null) {
                // The raw progress goes to filterAdjuster, which targets the exposure stage of the
                // current chain.
                filterAdjuster.setProgress(value);
            }
        }
        else if (sb.getId() == ViewIds.SEEKBAR_ZOOM) {
            // The progress is a zoom index whose upper bound onResume sets to getMaxZoom.
            // releaseCamera also lands here when it resets the bar to 0 while the camera is still
            // open, so the outgoing camera gets zoom 0.
            try {
                if (cameraController != null && cameraController.camera != null) {
                    android.hardware.Camera.Parameters params = cameraController.camera.getParameters();
                    if (params.isZoomSupported()) {
                        // Ensure value is within valid zoom range
                        if (value >= 0 && value <= params.getMaxZoom()) {
                            params.setZoom(value);
                            cameraController.camera.setParameters(params);

                            // Update zoom text with actual zoom ratio
                            java.util.List<Integer> zoomList = params.getZoomRatios();
                            // Zoom ratios are in hundredths, so an index whose ratio is 150 shows
                            // "x 1.5". If the list is missing or too short, the raw index is shown
                            // instead, as "x 3" for index 3.
                            if (zoomList != null && value < zoomList.size()) {
                                float actualZoom = zoomList.get(value) / 100f;
                                zoomText.setText(String.format(java.util.Locale.US, "x %.1f", actualZoom));
                            } else {
                                zoomText.setText(String.format(java.util.Locale.US, "x %d", value));
                            }
                        }
                    }
                }
            } catch (Exception e) {
                // Parameter calls can throw on a busy or released camera. The failure is only
                // logged, and the zoom label keeps its previous text.
                e.printStackTrace();
                android.util.Log.e("Zoom", "Error updating zoom: " + e.getMessage());
            }
        }
        else if (sb.getId() == ViewIds.SEEKBAR_COLOR_SATURATION) {
            if (secondFilterAdjuster != null) {
                secondFilterAdjuster.setProgress(value);
            }
        }
    }


    @Override public void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override public void onStopTrackingTouch(SeekBar seekBar) {
    }


    @Override public void onRequestPermissionsResult(int code, String[] perms, int[] results) {
        super.onRequestPermissionsResult(code, perms, results);
        // Only a null or empty result is acted on. Request code 100 reopens the prompt with the
        // camera text, 200 reopens it with the storage text, and other codes are only logged.
        if (perms == null || results == null || perms.length == 0 || results.length == 0) {
            android.util.Log.e("MainActivityOldWala", perms == null || results == null
                    ? "onRequestPermissionsResult: null arrays received"
                    : "onRequestPermissionsResult: empty arrays received");
            if (code == 100) {
                permissionText.setText(getString(StringIds2.CAMERA_PERMISSION_TEXT));
                permissionPrompt.setVisibility(View.VISIBLE);
            } else if (code == 200) {
                permissionText.setText(getString(StringIds2.STORAGE_PERMISSION_TEXT));
                permissionPrompt.setVisibility(View.VISIBLE);
            }
            return;
        }
        for (int r : results) if (r != PackageManager.PERMISSION_GRANTED) return;
    }

    @Override
    protected void onResume() {
        super.onResume();
        try {
            // The preview view must exist before resumePreview, because setUpCamera returns
            // without attaching the camera when gpuImageView or its GPUImage is null.
            setupTouchListener();
            if (cameraController != null) {
                cameraController.resumePreview();
            }

            // The base chain follows the preset selection: C with altFilterToggle gives effect 8,
            // C alone gives 0, A gives 1, and anything else gives 3. applyThermalEffect sets the
            // presets so that effects 0, 1, 3 and 8 come out of this step unchanged.
            if (presetButtonC != null && presetButtonC.isSelected()
                    && altFilterToggle != null && altFilterToggle.isSelected()) {
                applyEffect8(true);
            } else if (presetButtonC != null && presetButtonC.isSelected()) {
                applyEffect0(true);
            } else if (presetButtonA != null && presetButtonA.isSelected()) {
                applyEffect1(true);
            } else {
                applyEffect3(true);
            }

            // For the other effects a second chain replaces the base one, since the last setFilter
            // wins. For example, thermalEffect 6 selects preset A, so applyEffect1 runs first and
            // applyEffect6 after it. These calls bypass applyThermalEffect, so there is no
            // recording check and no label update; onPause has already stopped any recording.
            if (thermalEffect == 2) applyEffect2(true);
            else if (thermalEffect == 4) applyEffect4(true);
            else if (thermalEffect == 5) applyEffect5(true);
            else if (thermalEffect == 6) applyEffect6(true);
            else if (thermalEffect == 7) applyEffect7(true);
            else if (thermalEffect == 9) applyEffect9(true);
            else if (thermalEffect >= 10 && thermalEffect <= 14) applyThermalPalette(thermalEffect - 10);

            updateAudioUI();

            // The listener stays off on devices whose sensor cannot report orientation.
            if (orientationListener != null && orientationListener.canDetectOrientation()) {
                orientationListener.enable();
            }

            updateThumbnail(false);
            FileTrashManager.getInstance().ensureThermalDirAsync();

            // If the camera failed to open, camera is null and this line throws. The catch below
            // then skips the zoom setup and leaves zoomBar as it was.
            android.hardware.Camera.Parameters params = cameraController.camera.getParameters();
            zoomBar.setVisibility(params.isZoomSupported() ? View.VISIBLE : View.GONE);
            if (params.isZoomSupported()) {
                // The seek bar's range becomes 0 to the camera's maximum zoom index, which
                // onProgressChanged relies on when it checks the value.
                zoomSeekBar.setMax(params.getMaxZoom());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void loadScreenSize() {
        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        screenWidth = metrics.widthPixels;
        screenHeight = metrics.heightPixels;
    }

    /**
     * Some field names differ from their ids (shutterButton is bound to successful_image,
     * flashButton to camera_layout_recording). onClick compares against these same ids, so a
     * renamed id must change in both places.
     */
    private void bindViews() {
        modeIndicator = findViewById(ViewIds.MODE_INDICATOR);
        toggleMenu = findViewById(ViewIds.TOGGLE_MENU);
        presetButtonA = findViewById(ViewIds.PRESET_A);
        presetButtonB = findViewById(ViewIds.PRESET_B);
        presetButtonC = findViewById(ViewIds.PRESET_C);
        permissionPrompt = findViewById(ViewIds.PERMISSION_PROMPT);
        permissionText = findViewById(ViewIds.PERMISSION_TEXT);
        countdownText = findViewById(ViewIds.COUNTDOWN_TEXT);
        countdownOverlayText = findViewById(ViewIds.COUNTDOWN_OVERLAY_TEXT);
        recordTimeText = findViewById(ViewIds.RECORD_TIME_TEXT);
        captureFlashView = findViewById(ViewIds.CAPTURE_FLASH_VIEW);
        previewContainer = findViewById(ViewIds.PREVIEW_CONTAINER);
        rightPanel = findViewById(ViewIds.RIGHT_PANEL);
        focusRing = findViewById(ViewIds.FOCUS_RING);
        flashButton = findViewById(ViewIds.camera_layout_recording);
        filterToggle = findViewById(ViewIds.second_filter_toggle);
        shutterButton = findViewById(ViewIds.successful_image);
        videoModeView = findViewById(ViewIds.button_take_photo);
        altFilterToggle = findViewById(ViewIds.first_filter_toggle);
        toggleButton = findViewById(ViewIds.button_switch_record_mode);
        thumbnailButton = findViewById(ViewIds.button_photo_thumbnail);
        refreshButton = findViewById(ViewIds.imageBtnRefresh);
        recordDot = findViewById(ViewIds.RECORD_DOT);
        zoomMenuToggle = findViewById(ViewIds.zoom_menu_toggle);
        zoomMenu = findViewById(ViewIds.ZOOM_MENU);
        headerView = findViewById(ViewIds.HEADER_VIEW);
        zoomSeekBar = findViewById(ViewIds.SEEKBAR_ZOOM);
        leftPanel = findViewById(ViewIds.LEFT_PANEL);
        zoomBar = findViewById(ViewIds.ZOOM_BAR);
        zoomText = findViewById(ViewIds.ZOOM_TEXT);
        filterSeekBar = findViewById(ViewIds.SEEKBAR_EXPOSURE_VALUE);
        secondFilterSeekBar = findViewById(ViewIds.SEEKBAR_COLOR_SATURATION);
        switchCameraButton = findViewById(ViewIds.camera_switcher);
        soundButton = findViewById(ViewIds.SOUND_BUTTON);
        recordingStatusView = findViewById(ViewIds.RECORDING_STATUS);
        shutterView = findViewById(ViewIds.SHUTTER_VIEW);
        effectSelectorLayout = findViewById(ViewIds.EFFECT_SELECTOR);
        effectNameText = findViewById(ViewIds.EFFECT_NAME_TEXT);
        gridOverlay = findViewById(ViewIds.GRID_OVERLAY);
        gridToggleLayout = findViewById(ViewIds.GRID_TOGGLE);
        gridStatusText = findViewById(ViewIds.GRID_STATUS_TEXT);
        focusLockLayout = findViewById(ViewIds.FOCUS_LOCK_LAYOUT);
        focusLockOnText = findViewById(ViewIds.FOCUS_LOCK_ON);
        focusLockOffText = findViewById(ViewIds.FOCUS_LOCK_OFF);
        exposureSeekBar = findViewById(ViewIds.EXPOSURE_SEEKBAR);
        saturationSeekBar = findViewById(ViewIds.SATURATION_SEEKBAR);
        exposureValueText = findViewById(ViewIds.EXPOSURE_VALUE_TEXT);
        saturationValueText = findViewById(ViewIds.SATURATION_VALUE_TEXT);
        edgeEnhanceValueText = findViewById(ViewIds.EDGE_ENHANCE_VALUE_TEXT);
        audioStatusText = findViewById(ViewIds.AUDIO_STATUS_TEXT);
        soundButtonSecondary = findViewById(ViewIds.SOUND_BUTTON_SECONDARY);
        snapshotTimerLayout = findViewById(ViewIds.SNAPSHOT_TIMER_LAYOUT);
        photoModeLabel = findViewById(ViewIds.PHOTO_MODE_LABEL);
        videoModeLabel = findViewById(ViewIds.VIDEO_MODE_LABEL);
        edgeEnhanceLayout = findViewById(ViewIds.EDGE_ENHANCE_LAYOUT);
        soundToggleLayout = findViewById(ViewIds.SOUND_TOGGLE_LAYOUT);
        effectLayout0 = findViewById(ViewIds.LAYOUT_EFF_CLASSIC_THERMAL);
        effectLayout1 = findViewById(ViewIds.LAYOUT_EFF_FIRE_THERMAL);
        effectLayout2 = findViewById(ViewIds.LAYOUT_EFF_FIRE_THERMAL2);
        effectLayout3 = findViewById(ViewIds.LAYOUT_EFF_FIRE_THERMAL3);
        effectLayout4 = findViewById(ViewIds.LAYOUT_EFF_ORENGE);
        effectLayout5 = findViewById(ViewIds.LAYOUT_EFF_RED);
        effectLayout6 = findViewById(ViewIds.LAYOUT_EFF_WHITEHOT);
        effectLayout7 = findViewById(ViewIds.LAYOUT_EFF_YELLOW);
        effectLayout8 = findViewById(ViewIds.LAYOUT_EFF_GREEN1);
        effectLayout9 = findViewById(ViewIds.LAYOUT_EFF_GREEN2);
        effectLayout10 = findViewById(ViewIds.LAYOUT_EFF_GREEN3);
        effectLayout11 = findViewById(ViewIds.LAYOUT_EFF_YELLOW1);
        effectLayout12 = findViewById(ViewIds.LAYOUT_EFF_PURPLE1);
        effectLayout13 = findViewById(ViewIds.LAYOUT_EFF_WHITEHOT5);
        effectLayout14 = findViewById(ViewIds.LAYOUT_EFF_WHITEHOT1);
        modePanel = findViewById(ViewIds.MODE_PANEL);
        extraPanel = findViewById(ViewIds.EXTRA_PANEL);
        settingsPanel = findViewById(ViewIds.SETTINGS_PANEL);
    }

    /**
     * Flips between starting and stopping a recording. The stop branch closes the writer, restores
     * the controls and registers the file; the start branch creates an .mp4 path and starts the
     * writer of the current chain.
     */
    private void toggleRecording() {
        if (recording) {
            // recording is cleared before setLayoutsAlpha, which reads it to restore the effect
            // tiles to full opacity.
            recording = false;
            movieWriter.stopRecording();
            setLayoutsAlpha();
            FileTrashManager.getInstance().ensureThermalDirIfMissing(recordFile);
            // The thumbnail is refreshed twice: once right away with the capture flash, and once
            // more 1000 ms later without it.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    updateThumbnail(false);
                }
            }, 1000L);

            updateThumbnail(true);
            stopStopwatch();
            // The two filter toggles rebuild the chain and the thumbnail opens another screen, so
            // all three were disabled for the length of the recording.
            thumbnailButton.setEnabled(true);
            filterToggle.setEnabled(true);
            altFilterToggle.setEnabled(true);

            try {
                // The row uses raw MediaStore column names; bucket_id is the hashCode of the
                // lower-cased path string. A failed insert is only printed and does not affect the
                // recording state.
                ContentValues contentValues = new ContentValues();
                contentValues.put("title", FileTrashManager.thermalDir);
                contentValues.put("description", FileTrashManager.thermalDir);
                contentValues.put("datetaken", System.currentTimeMillis());
                contentValues.put("bucket_id", recordFile.toString().toLowerCase(Locale.US).hashCode());
                contentValues.put("bucket_display_name", recordFile.getName().toLowerCase(Locale.US));
                contentValues.put("_data", recordFile.getAbsolutePath());

                getContentResolver().insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, contentValues);
            } catch (Exception e) {
                e.printStackTrace();
            }

        } else {
            // recording is set before the file exists so that setLayoutsAlpha dims the tiles; it
            // is cleared again if no file can be made.
            recording = true;
            // Type 2 gives a timestamped .mp4 in the thermal folder under Pictures, or null when
            // that folder cannot be created.
            recordFile = createOutputFile(2);

            if (recordFile != null) {
                // The frame size passed to the writer is the display size in pixels read by
                // loadScreenSize.
                movieWriter.startRecording(recordFile.getAbsolutePath(), screenWidth, screenHeight);
                thumbnailButton.setEnabled(false);
                filterToggle.setEnabled(false);
                altFilterToggle.setEnabled(false);
                setLayoutsAlpha();
                startStopwatch();
            } else {
                recording = false;
                Toast.makeText(this, "Can't crate file for record.", Toast.LENGTH_LONG).show();
            }
        }
    }

    // ── Photo ─────────────────────────────────────────────────────────────────

    private void capturePhoto() {
        // The shutter sound plays when the capture starts, before the image is written.
        if (shutterSound != null) {
            shutterSound.play();
        }
        // The timestamp has one-second resolution, so two captures within the same second get the
        // same file name.
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US).format(new Date());
        // Where saveToPictures writes the file; the Uri handed back is the scanner's content Uri.
        File savedFile = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), FileTrashManager.thermalDir + File.separator + timeStamp + ".jpg");
        // The image is saved at the preview view's current size. onPictureSaved runs later, after
        // the save, so the call at the end of this method does not wait for it.
        gpuImageView.saveToPictures(FileTrashManager.thermalDir, timeStamp + ".jpg", gpuImageView.getWidth(), gpuImageView.getHeight(),
                new GPUImageView.OnPictureSavedListener() {
                    @Override
                    public void onPictureSaved(Uri uri) {
                        // The content Uri handed back is turned into a file path for
                        // FileTrashManager; getRealPathFromUri gives null when no path can be
                        // found.
                        FileTrashManager.getInstance().ensureThermalDirIfMissing(getRealPathFromUri(getApplicationContext(), uri));
                        updateThumbnail(true);
                        try {
                            ContentValues contentValues = new ContentValues();
                            contentValues.put("title", FileTrashManager.thermalDir);
                            contentValues.put("description", FileTrashManager.thermalDir);
                            contentValues.put("datetaken", System.currentTimeMillis());
                            // Unlike the video row, bucket_id here comes from the Uri string
                            // rather than from the file path.
                            contentValues.put("bucket_id", uri.toString().toLowerCase(Locale.US).hashCode());
                            contentValues.put("bucket_display_name", savedFile.getName().toLowerCase(Locale.US));
                            contentValues.put("_data", savedFile.getAbsolutePath());
                            getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, contentValues);
                            // Besides the MediaStore insert, the file path is also handed to the
                            // media scanner.
                            addToGallery(savedFile, contentValues);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
        Pasa_N_Ac.navigateWithAd(this, null);
    }

    /**
     * Only the path is used: the scan runs with no MIME types and no completion callback, and
     * contentValues is not read.
     */
    private void addToGallery(File file, ContentValues contentValues) {
        MediaScannerConnection.scanFile(this, new String[]{file.getAbsolutePath()}, null, null);
    }

    /**
     * The single route to capturePhoto: the countdown tick, an immediate capture in photo mode and
     * the volume keys all come here. The countdown overlay is hidden before the capture.
     */
    private void onCountdownFinished() {
        if (countdownOverlayText != null) {
            countdownOverlayText.setVisibility(View.GONE);
        }
        capturePhoto();
    }

    /**
     * Switches only when video mode is not already showing. A recording can only start in video
     * mode, so a recording never needs this switch.
     */
    private void onVideoModeLabelClick(View v) {
        if (videoModeView.getVisibility() != View.VISIBLE) {
            showVideoModeLayout();
        }
    }

    /**
     * The snapshot timer row is a photo-only control, so in video mode the press is refused with a
     * toast. Otherwise each press flips the row's visibility.
     */
    private void onSnapshotTimerClick(View v) {
        if (videoModeView.getVisibility() == View.VISIBLE) {
            Toast.makeText(this, "Snapshot timer is available in Photo mode only", Toast.LENGTH_SHORT).show();
            return;
        }
        if (snapshotTimerLayout != null) {
            snapshotTimerLayout.setVisibility(
                    snapshotTimerLayout.getVisibility() == View.VISIBLE
                            ? View.GONE : View.VISIBLE);
        }
    }

    /**
     * gridEnabled starts as true, so the first press hides the grid and shows "Grid: OFF".
     */
    private void onGridToggleClick(View v) {
        gridEnabled = !gridEnabled;
        if (gridOverlay != null) gridOverlay.setVisibility(gridEnabled ? View.VISIBLE : View.GONE);
        if (gridStatusText != null) gridStatusText.setText(gridEnabled ? "Grid: ON" : "Grid: OFF");
    }

    /**
     * focusLockOnText is wired to this handler in setupEffectPanel, so the "on" text unlocks and
     * the "off" text locks.
     */
    private void onFocusUnlockClick(View v) {
        setFocusLocked(false);
    }

    private void onFocusLockClick(View v) {
        setFocusLocked(true);
    }

    /**
     * Maps each effect tile to its index, in the same order as the tile array in
     * updateLayoutSelection and the names in updateEffectLabel. A click from any other view does
     * nothing.
     */
    private void onEffectClick(View v) {
        int id = v.getId();
        if (id == ViewIds.LAYOUT_EFF_CLASSIC_THERMAL) applyThermalEffect(0);
        else if (id == ViewIds.LAYOUT_EFF_FIRE_THERMAL) applyThermalEffect(1);
        else if (id == ViewIds.LAYOUT_EFF_FIRE_THERMAL2) applyThermalEffect(2);
        else if (id == ViewIds.LAYOUT_EFF_FIRE_THERMAL3) applyThermalEffect(3);
        else if (id == ViewIds.LAYOUT_EFF_ORENGE) applyThermalEffect(4);
        else if (id == ViewIds.LAYOUT_EFF_RED) applyThermalEffect(5);
        else if (id == ViewIds.LAYOUT_EFF_WHITEHOT) applyThermalEffect(6);
        else if (id == ViewIds.LAYOUT_EFF_YELLOW) applyThermalEffect(7);
        else if (id == ViewIds.LAYOUT_EFF_GREEN1) applyThermalEffect(8);
        else if (id == ViewIds.LAYOUT_EFF_GREEN2) applyThermalEffect(9);
        else if (id == ViewIds.LAYOUT_EFF_GREEN3) applyThermalEffect(10);
        else if (id == ViewIds.LAYOUT_EFF_YELLOW1) applyThermalEffect(11);
        else if (id == ViewIds.LAYOUT_EFF_PURPLE1) applyThermalEffect(12);
        else if (id == ViewIds.LAYOUT_EFF_WHITEHOT5) applyThermalEffect(13);
        else if (id == ViewIds.LAYOUT_EFF_WHITEHOT1) applyThermalEffect(14);
    }

    /**
     * sharpenFilter can only be added or removed by rebuilding the chain. This is therefore
     * refused while recording and reapplied through applyThermalEffect with the current index.
     */
    private void onEdgeEnhanceClick(View v) {
        if (recording) {
            Toast.makeText(this, "Stop recording before changing Edge Enhance", Toast.LENGTH_SHORT).show();
            return;
        }
        edgeEnhanceEnabled = !edgeEnhanceEnabled;
        if (edgeEnhanceValueText != null) {
            edgeEnhanceValueText.setText(edgeEnhanceEnabled ? "Enabled" : "Disabled");
            // The amber 0xFFF9B606 is the same colour used for the selected effect name and the
            // enabled audio status; the grey marks the disabled state.
            edgeEnhanceValueText.setTextColor(edgeEnhanceEnabled ? 0xFFF9B606 : 0xFF8D93A0);
        }
        // Rebuilding through applyThermalEffect also resets the preset selection and the slider
        // controls for the current effect.
        applyThermalEffect(thermalEffect);
    }

    /**
     * Effects 2, 4, 5, 6 and 7 share this shape and differ only in the PresetFilter index: preset,
     * optional sharpenFilter, exposureFilter, gammaFilter, and movieWriter last.
     * keepFilterSetting is not read.
     */
    private void applyEffect7(boolean keepFilterSetting) {
        rightPanel.setVisibility(View.GONE);
        List<GPUImageFilter> filterList = new LinkedList<>();
        // PresetFilter index 3 belongs to effect 7; effects 4, 5, 6 and 2 use indices 0, 1, 2 and
        // 4.
        filterList.add(new PresetFilter(3));
        if (edgeEnhanceEnabled) {
            sharpenFilter = new GPUImageSharpenFilter(1f);
            filterList.add(sharpenFilter);
        }
        // With a slider maximum of 100, exposureValue runs from 0 to 1, so this stage spans -2.25
        // to 0.75. For example, progress 90 gives (0.9 - 0.75) * 3 = 0.45.
        exposureFilter = new GPUImageExposureFilter((exposureValue - 0.75f) * 3f);
        filterList.add(exposureFilter);
        // saturationValue from 0 to 1 maps to gamma 0.5 to 1.333. For example, progress 30 gives
        // 0.3 * 0.833 + 0.5 ≈ 0.75.
        gammaFilter = new GPUImageGammaFilter(saturationValue * 0.833f + 0.5f);
        filterList.add(gammaFilter);
        // MovieWriter goes last, so it follows every visual stage of the chain.
        movieWriter = new MovieWriter();
        filterList.add(movieWriter);
        // From here on, filterSeekBar drives this chain's exposure stage instead of the previous
        // chain's.
        filterAdjuster = new FilterAdjuster(exposureFilter);
        // References to stage types this chain does not contain are dropped.
        colorTintFilter = null;
        thermalPaletteFilter = null;
        filterGroup = new GPUImageFilterGroup(filterList);
        gpuImageView.setFilter(filterGroup);
    }

    /**
     * Effect 5: the same shape as applyEffect7, with PresetFilter index 1.
     */
    private void applyEffect5(boolean keepFilterSetting) {
        rightPanel.setVisibility(View.GONE);
        List<GPUImageFilter> filterList = new LinkedList<>();
        filterList.add(new PresetFilter(1));
        if (edgeEnhanceEnabled) {
            sharpenFilter = new GPUImageSharpenFilter(1f);
            filterList.add(sharpenFilter);
        }
        exposureFilter = new GPUImageExposureFilter((exposureValue - 0.75f) * 3f);
        filterList.add(exposureFilter);
        gammaFilter = new GPUImageGammaFilter(saturationValue * 0.833f + 0.5f);
        filterList.add(gammaFilter);
        movieWriter = new MovieWriter();
        filterList.add(movieWriter);
        filterAdjuster = new FilterAdjuster(exposureFilter);
        colorTintFilter = null;
        thermalPaletteFilter = null;
        filterGroup = new GPUImageFilterGroup(filterList);
        gpuImageView.setFilter(filterGroup);
    }

    /**
     * Effect 2: the same shape as applyEffect7, with PresetFilter index 4.
     */
    private void applyEffect2(boolean keepFilterSetting) {
        rightPanel.setVisibility(View.GONE);
        List<GPUImageFilter> filterList = new LinkedList<>();
        filterList.add(new PresetFilter(4));
        if (edgeEnhanceEnabled) {
            sharpenFilter = new GPUImageSharpenFilter(1f);
            filterList.add(sharpenFilter);
        }
        exposureFilter = new GPUImageExposureFilter((exposureValue - 0.75f) * 3f);
        filterList.add(exposureFilter);
        gammaFilter = new GPUImageGammaFilter(saturationValue * 0.833f + 0.5f);
        filterList.add(gammaFilter);
        movieWriter = new MovieWriter();
        filterList.add(movieWriter);
        filterAdjuster = new FilterAdjuster(exposureFilter);
        colorTintFilter = null;
        thermalPaletteFilter = null;
        filterGroup = new GPUImageFilterGroup(filterList);
        gpuImageView.setFilter(filterGroup);
    }

    /**
     * Effect 0 has exposure, then saturation, then the optional sharpen, and no gamma stage.
     * gammaFilter is cleared so no reference to an older chain remains.
     */
    private void applyEffect0(boolean keepFilterSetting) {
        rightPanel.setVisibility(View.GONE);
        List<GPUImageFilter> filterList = new LinkedList<>();
        // The exposure stage comes first here, unlike the preset effects, where the colour stage
        // leads.
        exposureFilter = new GPUImageExposureFilter((exposureValue - 0.75f) * 3f);
        filterList.add(exposureFilter);
        // Saturation runs from 0.3 (slider at 0) to 1.7 (slider at 100). The default 0.6 gives
        // 1.14, a little above the unchanged value of 1.
        saturationFilter = new GPUImageSaturationFilter(saturationValue * 1.4f + 0.3f);
        filterList.add(saturationFilter);
        if (edgeEnhanceEnabled) {
            sharpenFilter = new GPUImageSharpenFilter(1f);
            filterList.add(sharpenFilter);
        }
        movieWriter = new MovieWriter();
        filterList.add(movieWriter);
        // This is the only builder that sets secondFilterAdjuster, so secondFilterSeekBar acts on
        // effect 0's saturation stage.
        secondFilterAdjuster = new FilterAdjuster(saturationFilter);
        filterAdjuster = new FilterAdjuster(exposureFilter);
        gammaFilter = null;
        colorTintFilter = null;
        filterGroup = new GPUImageFilterGroup(filterList);
        gpuImageView.setFilter(filterGroup);
    }

    private void setFocusLocked(boolean focusLocked) {
        // This flag is what allows tap-to-focus in the preview's touch listener, so locking also
        // enables tapping to choose a focus point.
        this.focusLocked = focusLocked;
        // The unlock text (focusLockOnText) is drawn selected while unlocked, and the lock text
        // while locked. 0x88FFFFFF is the dimmed colour of whichever one is unselected.
        if (focusLockOnText != null) {
            focusLockOnText.setBackgroundResource(focusLocked ? IconIds.OPTION_UNSELECTED_BG : IconIds.OPTION_SELECTED_BG);
            focusLockOnText.setTextColor(focusLocked ? 0x88FFFFFF : 0xFF000000);
        }
        if (focusLockOffText != null) {
            focusLockOffText.setBackgroundResource(focusLocked ? IconIds.OPTION_SELECTED_BG : IconIds.OPTION_UNSELECTED_BG);
            focusLockOffText.setTextColor(focusLocked ? 0xFF000000 : 0x88FFFFFF);
        }

        if (focusLocked) {
            // Cancelling the running auto focus keeps the lens at its current position
            boolean locked = false;
            // With no open camera the lock cannot be applied, which the toast and the revert below
            // report.
            if (cameraController != null && cameraController.camera != null) {
                try {
                    cameraController.camera.cancelAutoFocus();
                    locked = true;
                } catch (Exception e) {
                    Log.e("ThermalCam", "cancelAutoFocus failed", e);
                }
            }
            Toast.makeText(this,
                    locked ? "Focus locked at current position"
                            : "Focus lock not supported on this device",
                    Toast.LENGTH_SHORT).show();
            // The revert call takes the unlock branch, which never calls setFocusLocked again, so
            // the recursion stops after one level.
            if (!locked) {
                // Revert the UI when the lock could not be applied
                setFocusLocked(false);
            }
        } else {
            // Restore autofocus so normal operation resumes
            if (cameraController != null && cameraController.camera != null) {
                try {
                    android.hardware.Camera.Parameters params =
                            cameraController.camera.getParameters();
                    // Continuous-picture focus is requested even if the device does not list it.
                    // If the device rejects it, setParameters throws and the failure is only
                    // logged.
                    params.setFocusMode(android.hardware.Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
                    cameraController.camera.setParameters(params);
                } catch (Exception e) {
                    Log.e("ThermalCam", "restoreAutofocus failed", e);
                }
            }
        }
    }

    /**
     * Effect 8: a green tint whose intensity is exposureValue, an optional sharpen stage, an
     * exposure stage driven by saturationValue, and a fixed gamma stage. The two sliders swap
     * roles compared with the other effects, and applySliderValues follows the same swap.
     */
    private void applyEffect8(boolean keepFilterSetting) {
        rightPanel.setVisibility(View.GONE);
        List<GPUImageFilter> filterList = new LinkedList<>();
        // RGBA {0, 1, 0, 1} is pure green at full alpha.
        colorTintFilter = new ColorTintFilter(exposureValue, new float[]{0.0f, 1.0f, 0.0f, 1.0f});
        filterList.add(colorTintFilter);
        if (edgeEnhanceEnabled) {
            sharpenFilter = new GPUImageSharpenFilter(1f);
            filterList.add(sharpenFilter);
        }
        // Here the saturation slider sets exposure: (saturationValue - 0.6) * 2 runs from -1.2 at
        // 0 to 0.8 at 100, and the default 0.6 gives 0.
        exposureFilter = new GPUImageExposureFilter((saturationValue - 0.6f) * 2f);
        filterList.add(exposureFilter);
        // This fixed stage at 1 is not stored in gammaFilter, so the sliders never reach it.
        filterList.add(new GPUImageGammaFilter(1f));
        movieWriter = new MovieWriter();
        filterList.add(movieWriter);
        filterAdjuster = new FilterAdjuster(exposureFilter);
        gammaFilter = null;
        filterGroup = new GPUImageFilterGroup(filterList);
        gpuImageView.setFilter(filterGroup);
    }

    /**
     * Like applyEffect1, but a GPUImageSaturationFilter at 0 follows GradientMapFilter. That stage is not kept in a
     * field, so the sliders do not reach it.
     */
    private void applyEffect3(boolean keepFilterSetting) {
        rightPanel.setVisibility(View.GONE);
        List<GPUImageFilter> filterList = new LinkedList<>();
        filterList.add(new GradientMapFilter());
        // Saturation 0 turns the gradient-mapped image grey before the sharpen and exposure
        // stages.
        filterList.add(new GPUImageSaturationFilter(0f));
        if (edgeEnhanceEnabled) {
            sharpenFilter = new GPUImageSharpenFilter(1f);
            filterList.add(sharpenFilter);
        }
        exposureFilter = new GPUImageExposureFilter((exposureValue - 0.75f) * 3f);
        filterList.add(exposureFilter);
        gammaFilter = new GPUImageGammaFilter(saturationValue * 0.833f + 0.5f);
        filterList.add(gammaFilter);
        movieWriter = new MovieWriter();
        filterList.add(movieWriter);
        filterAdjuster = new FilterAdjuster(exposureFilter);
        colorTintFilter = null;
        filterGroup = new GPUImageFilterGroup(filterList);
        gpuImageView.setFilter(filterGroup);
    }

    /**
     * Effect 4: the same shape as applyEffect7, with PresetFilter index 0.
     */
    private void applyEffect4(boolean keepFilterSetting) {
        rightPanel.setVisibility(View.GONE);
        List<GPUImageFilter> filterList = new LinkedList<>();
        filterList.add(new PresetFilter(0));
        if (edgeEnhanceEnabled) {
            sharpenFilter = new GPUImageSharpenFilter(1f);
            filterList.add(sharpenFilter);
        }
        exposureFilter = new GPUImageExposureFilter((exposureValue - 0.75f) * 3f);
        filterList.add(exposureFilter);
        gammaFilter = new GPUImageGammaFilter(saturationValue * 0.833f + 0.5f);
        filterList.add(gammaFilter);
        movieWriter = new MovieWriter();
        filterList.add(movieWriter);
        filterAdjuster = new FilterAdjuster(exposureFilter);
        colorTintFilter = null;
        thermalPaletteFilter = null;
        filterGroup = new GPUImageFilterGroup(filterList);
        gpuImageView.setFilter(filterGroup);
    }

    /**
     * Effect 6: the same shape as applyEffect7, with PresetFilter index 2.
     */
    private void applyEffect6(boolean keepFilterSetting) {
        rightPanel.setVisibility(View.GONE);
        List<GPUImageFilter> filterList = new LinkedList<>();
        filterList.add(new PresetFilter(2));
        if (edgeEnhanceEnabled) {
            sharpenFilter = new GPUImageSharpenFilter(1f);
            filterList.add(sharpenFilter);
        }
        exposureFilter = new GPUImageExposureFilter((exposureValue - 0.75f) * 3f);
        filterList.add(exposureFilter);
        gammaFilter = new GPUImageGammaFilter(saturationValue * 0.833f + 0.5f);
        filterList.add(gammaFilter);
        movieWriter = new MovieWriter();
        filterList.add(movieWriter);
        filterAdjuster = new FilterAdjuster(exposureFilter);
        colorTintFilter = null;
        thermalPaletteFilter = null;
        filterGroup = new GPUImageFilterGroup(filterList);
        gpuImageView.setFilter(filterGroup);
    }

    /**
     * Builds effects 10 to 14, where paletteIndex 0 to 4 selects the palette. The slider values go
     * into ThermalPaletteFilter itself rather than into separate exposure and gamma stages.
     */
    private void applyThermalPalette(int paletteIndex) {
        if (rightPanel != null) {
            rightPanel.setVisibility(View.GONE);
        }
        List<GPUImageFilter> filterList = new LinkedList<>();
        // This exposure stage starts neutral at 0 and is reached only by filterSeekBar through
        // filterAdjuster. The panel sliders do not change it, because applySliderValues returns
        // after updating the palette filter.
        GPUImageExposureFilter paletteExposure = new GPUImageExposureFilter(0f);
        exposureFilter = paletteExposure;
        filterAdjuster = new FilterAdjuster(paletteExposure);
        thermalPaletteFilter = new ThermalPaletteFilter(paletteIndex, exposureValue, saturationValue);
        filterList.add(thermalPaletteFilter);
        if (edgeEnhanceEnabled) {
            sharpenFilter = new GPUImageSharpenFilter(1f);
            filterList.add(sharpenFilter);
        }
        filterList.add(paletteExposure);
        movieWriter = new MovieWriter();
        filterList.add(movieWriter);
        filterGroup = new GPUImageFilterGroup(filterList);
        if (gpuImageView != null) {
            gpuImageView.setFilter(filterGroup);
        }
    }

    /**
     * Effect 9: the same shape as applyEffect8, with a yellow tint of RGBA {1, 0.831, 0, 1}.
     */
    private void applyEffect9(boolean keepFilterSetting) {
        rightPanel.setVisibility(View.GONE);
        List<GPUImageFilter> filterList = new LinkedList<>();
        colorTintFilter = new ColorTintFilter(exposureValue, new float[]{1.0f, 0.831f, 0.0f, 1.0f});
        filterList.add(colorTintFilter);
        if (edgeEnhanceEnabled) {
            sharpenFilter = new GPUImageSharpenFilter(1f);
            filterList.add(sharpenFilter);
        }
        exposureFilter = new GPUImageExposureFilter((saturationValue - 0.6f) * 2f);
        filterList.add(exposureFilter);
        filterList.add(new GPUImageGammaFilter(1f));
        movieWriter = new MovieWriter();
        filterList.add(movieWriter);
        filterAdjuster = new FilterAdjuster(exposureFilter);
        gammaFilter = null;
        filterGroup = new GPUImageFilterGroup(filterList);
        gpuImageView.setFilter(filterGroup);
    }

    /**
     * Turns a downward swipe on the given view into hideModePanel; a null view is ignored.
     */
    private void attachSwipeDownToClose(View view) {
        if (view == null) {
            return;
        }
        view.setOnTouchListener(new View.OnTouchListener() {
            private float startY;
            private float startX;
            private boolean handled;

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // 56 dp in pixels: at density 3.0, a swipe must travel more than 168 px.
                float threshold = getResources().getDisplayMetrics().density * 56.0f;
                switch (event.getActionMasked()) {
                    case MotionEvent.ACTION_DOWN:
                        startY = event.getRawY();
                        startX = event.getRawX();
                        handled = false;
                        // Consuming ACTION_DOWN is what makes the view receive the MOVE and UP
                        // events of the gesture. Every action returns true, so the view's own
                        // click handling never runs.
                        return true;
                    case MotionEvent.ACTION_MOVE: {
                        float dy = event.getRawY() - startY;
                        float dx = Math.abs(event.getRawX() - startX);
                        // handled limits the close to once per gesture, on the first MOVE that is
                        // far enough and more vertical than horizontal.
                        if (!handled && dy > threshold && dy > dx) {
                            handled = true;
                            hideModePanel();
                        }
                        return true;
                    }
                    case MotionEvent.ACTION_UP:
                        // A quick swipe may deliver no MOVE that qualifies, so UP checks the same
                        // distance and direction again.
                        if (!handled) {
                            float dy = event.getRawY() - startY;
                            float dx = Math.abs(event.getRawX() - startX);
                            if (dy > threshold && dy > dx) {
                                hideModePanel();
                            }
                        }
                        return true;
                    case MotionEvent.ACTION_CANCEL:
                        handled = false;
                        return true;
                    default:
                        return true;
                }
            }
        });
    }

    /**
     * Mirror of attachSwipeDownToClose for upward swipes: dy must be below -threshold and larger
     * in size than the horizontal travel, and the panel only opens while modePanel is not already
     * visible.
     */
    private void attachSwipeUpToOpen(View view) {
        if (view == null) {
            return;
        }
        view.setOnTouchListener(new View.OnTouchListener() {
            private float startY;
            private float startX;
            private boolean handled;

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                float threshold = getResources().getDisplayMetrics().density * 56.0f;
                switch (event.getActionMasked()) {
                    case MotionEvent.ACTION_DOWN:
                        startY = event.getRawY();
                        startX = event.getRawX();
                        handled = false;
                        return true;
                    case MotionEvent.ACTION_MOVE: {
                        float dy = event.getRawY() - startY;
                        float dx = Math.abs(event.getRawX() - startX);
                        if (!handled && modePanel != null && modePanel.getVisibility() != View.VISIBLE
                                && dy < -threshold && Math.abs(dy) > dx) {
                            handled = true;
                            showModePanel();
                        }
                        return true;
                    }
                    case MotionEvent.ACTION_UP:
                        if (!handled) {
                            float dy = event.getRawY() - startY;
                            float dx = Math.abs(event.getRawX() - startX);
                            if (modePanel != null && modePanel.getVisibility() != View.VISIBLE
                                    && dy < -threshold && Math.abs(dy) > dx) {
                                showModePanel();
                            }
                        }
                        return true;
                    case MotionEvent.ACTION_CANCEL:
                        handled = false;
                        return true;
                    default:
                        return true;
                }
            }
        });
    }

    /**
     * The path for user effect changes. It refuses while recording so the chain and its
     * MovieWriter are not replaced mid-recording, stores the index, refreshes the tile highlight,
     * label and sliders, then sets the preset buttons to the pattern onResume reads back, and
     * builds the chain.
     */
    private void applyThermalEffect(int effectIndex) {
        if (recording) {
            Toast.makeText(this, "Stop recording before changing thermal effect", Toast.LENGTH_SHORT).show();
            return;
        }
        // An index outside 0 to 14 is still stored, but no tile is highlighted, the label keeps
        // its text and no case builds a chain.
        thermalEffect = effectIndex;
        updateLayoutSelection(effectIndex);
        updateEffectLabel(effectIndex);
        resetEffectControls();

        switch (effectIndex) {
            case 0:
                if (presetButtonC != null) presetButtonC.setSelected(true);
                if (presetButtonA != null) presetButtonA.setSelected(false);
                if (presetButtonB != null) presetButtonB.setSelected(false);
                // Effect 0 clears altFilterToggle and effect 8 sets it; that toggle is how
                // onResume tells the two apart, since both select preset C.
                if (altFilterToggle != null) altFilterToggle.setSelected(false);
                applyEffect0(false);
                break;
            case 1:
                if (presetButtonC != null) presetButtonC.setSelected(false);
                if (presetButtonA != null) presetButtonA.setSelected(true);
                if (presetButtonB != null) presetButtonB.setSelected(false);
                applyEffect1(false);
                break;
            case 2:
                if (presetButtonA != null) presetButtonA.setSelected(true);
                if (presetButtonC != null) presetButtonC.setSelected(false);
                if (presetButtonB != null) presetButtonB.setSelected(false);
                applyEffect2(false);
                break;
            case 3:
                if (presetButtonC != null) presetButtonC.setSelected(false);
                if (presetButtonA != null) presetButtonA.setSelected(false);
                if (presetButtonB != null) presetButtonB.setSelected(true);
                applyEffect3(false);
                break;
            case 4:
                if (presetButtonA != null) presetButtonA.setSelected(true);
                if (presetButtonC != null) presetButtonC.setSelected(false);
                if (presetButtonB != null) presetButtonB.setSelected(false);
                applyEffect4(false);
                break;
            case 5:
                if (presetButtonA != null) presetButtonA.setSelected(true);
                if (presetButtonC != null) presetButtonC.setSelected(false);
                if (presetButtonB != null) presetButtonB.setSelected(false);
                applyEffect5(false);
                break;
            case 6:
                if (presetButtonA != null) presetButtonA.setSelected(true);
                if (presetButtonC != null) presetButtonC.setSelected(false);
                if (presetButtonB != null) presetButtonB.setSelected(false);
                applyEffect6(false);
                break;
            case 7:
                if (presetButtonA != null) presetButtonA.setSelected(true);
                if (presetButtonC != null) presetButtonC.setSelected(false);
                if (presetButtonB != null) presetButtonB.setSelected(false);
                applyEffect7(false);
                break;
            case 8:
                if (presetButtonC != null) presetButtonC.setSelected(true);
                if (presetButtonA != null) presetButtonA.setSelected(false);
                if (presetButtonB != null) presetButtonB.setSelected(false);
                if (altFilterToggle != null) altFilterToggle.setSelected(true);
                applyEffect8(false);
                break;
            case 9:
                if (presetButtonC != null) presetButtonC.setSelected(true);
                if (presetButtonA != null) presetButtonA.setSelected(false);
                if (presetButtonB != null) presetButtonB.setSelected(false);
                if (altFilterToggle != null) altFilterToggle.setSelected(false);
                applyEffect9(false);
                break;
            // Indices 10 to 14 become palettes 0 to 4; for example, effect 12 builds palette 2.
            case 10:
            case 11:
            case 12:
            case 13:
            case 14:
                if (presetButtonA != null) presetButtonA.setSelected(true);
                if (presetButtonC != null) presetButtonC.setSelected(false);
                if (presetButtonB != null) presetButtonB.setSelected(false);
                applyThermalPalette(effectIndex - 10);
                break;
        }
    }

    /**
     * Effect 1, also the first chain built after launch: gradient map, an optional sharpen stage,
     * exposure and gamma, with the writer last.
     */
    private void applyEffect1(boolean keepFilterSetting) {
        rightPanel.setVisibility(View.GONE);
        List<GPUImageFilter> filterList = new LinkedList<>();
        filterList.add(new GradientMapFilter());
        if (edgeEnhanceEnabled) {
            sharpenFilter = new GPUImageSharpenFilter(1f);
            filterList.add(sharpenFilter);
        }
        exposureFilter = new GPUImageExposureFilter((exposureValue - 0.75f) * 3f);
        filterList.add(exposureFilter);
        gammaFilter = new GPUImageGammaFilter(saturationValue * 0.833f + 0.5f);
        filterList.add(gammaFilter);
        movieWriter = new MovieWriter();
        filterList.add(movieWriter);
        filterAdjuster = new FilterAdjuster(exposureFilter);
        colorTintFilter = null;
        filterGroup = new GPUImageFilterGroup(filterList);
        gpuImageView.setFilter(filterGroup);
    }

    /**
     * modePanel and settingsPanel are shown one at a time: showing either one hides the other.
     */
    private void showModePanel() {
        if (modePanel != null) {
            modePanel.setVisibility(View.VISIBLE);
        }
        if (settingsPanel != null) {
            settingsPanel.setVisibility(View.GONE);
        }
    }

    private void hideModePanel() {
        if (modePanel != null) {
            modePanel.setVisibility(View.GONE);
        }
        if (settingsPanel != null) {
            settingsPanel.setVisibility(View.VISIBLE);
        }
    }

    /**
     * True for the palette effects 10 to 14, the only ones whose slider values live inside
     * ThermalPaletteFilter.
     */
    private boolean thermalEffectUsesSliders(int thermalEffectId) {
        return thermalEffectId >= 10;
    }

    // Pushes the exposure/saturation slider values into the filters of the current effect
    private void applySliderValues() {
        // Palette effects take both values directly. The null check covers a call made before a
        // palette chain exists.
        if (thermalEffectUsesSliders(thermalEffect) && thermalPaletteFilter != null) {
            thermalPaletteFilter.setExposure(exposureValue);
            thermalPaletteFilter.setSaturation(saturationValue);
            return;
        }
        // Effects 8 and 9 swap the sliders: exposure sets the tint intensity, and saturation sets
        // the exposure stage.
        if ((thermalEffect == 8 || thermalEffect == 9) && colorTintFilter != null) {
            colorTintFilter.setIntensity(exposureValue);
            if (exposureFilter != null) {
                exposureFilter.setExposure((saturationValue - 0.6f) * 2f);
            }
            return;
        }
        // Every remaining effect maps exposureValue onto its exposure stage; for example, progress
        // 50 gives (0.5 - 0.75) * 3 = -0.75.
        if (exposureFilter != null) {
            exposureFilter.setExposure((exposureValue - 0.75f) * 3f);
        }
        // Effect 0 has a saturation stage and no gamma stage, so it returns here, and progress 100
        // gives 1.7. Effects 1 to 7 fall through to gamma.
        if (thermalEffect == 0 && saturationFilter != null) {
            saturationFilter.setSaturation(saturationValue * 1.4f + 0.3f);
            return;
        }
        if (gammaFilter != null) {
            gammaFilter.setGamma(saturationValue * 0.833f + 0.5f);
        }
    }

    private void hideModeSelection() {
        if (modeSelectionLayout != null && modeSelectionShown) {
            modeSelectionShown = false;
            modeSelectionLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Does nothing when the layout was not found; otherwise it flips between the two states
     * tracked by modeSelectionShown.
     */
    private void toggleModeSelection() {
        if (modeSelectionLayout == null) return;
        if (modeSelectionShown) {
            hideModeSelection();
        } else {
            showModeSelection();
        }
    }

    private void showModeSelection() {
        if (modeSelectionLayout != null && !modeSelectionShown) {
            modeSelectionShown = true;
            modeSelectionLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Only reorders the arguments for startActivityWithPermissions.
     */
    private void openModeActivity(String mode, Class<?> targetClass) {
        startActivityWithPermissions(targetClass, mode);
    }

    /**
     * Starts targetClass, passing mode as the "selected_mode" extra when mode is not null, and
     * finishes this activity. If any permission is missing, it first requests the whole set
     * through PermissionX.
     */
    private void startActivityWithPermissions(Class<?> targetClass, String mode) {
        String[] permissions = {
                "android.permission.RECORD_AUDIO",
                "android.permission.CAMERA",
                "android.permission.READ_EXTERNAL_STORAGE",
                "android.permission.WRITE_EXTERNAL_STORAGE"
        };
        // From Android 13 (TIRAMISU), the two storage permissions are replaced by the media image
        // and media video permissions.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            permissions = new String[]{
                    "android.permission.RECORD_AUDIO",
                    "android.permission.CAMERA",
                    "android.permission.READ_MEDIA_IMAGES",
                    "android.permission.READ_MEDIA_VIDEO"
            };
        }
        for (String permission : permissions) {
            // The first missing permission triggers a request for the full array, not just that
            // one, and the method returns. startActivityAfterPermissions continues once the user
            // answers.
            if (ContextCompat.checkSelfPermission(this, permission) != PackageManager.PERMISSION_GRANTED) {
                PermissionX.init(this).permissions(permissions)
                        .onExplainRequestReason((scope, deniedList) -> scope.showRequestReasonDialog(deniedList,
                                "Core fundamental are based on these permissions", "OK", "Cancel"))
                        .onForwardToSettings((scope, deniedList) -> scope.showForwardToSettingsDialog(deniedList,
                                "You need to allow necessary permissions in Settings manually", "OK", "Cancel"))
                        .request((allGranted, grantedList, deniedList) ->
                                startActivityAfterPermissions(targetClass, mode, allGranted, grantedList, deniedList));
                return;
            }
        }
        Intent intent = new Intent(this, targetClass);
        if (mode != null) intent.putExtra("selected_mode", mode);
        startActivity(intent);
        // finish removes this screen, so pressing back in the target does not return here.
        finish();
    }

    /**
     * Type 1 gives a .jpg and type 2 an .mp4, both named yyyyMMdd_HHmmss inside the thermal folder
     * under Pictures. Any other type, or a folder that cannot be created, gives null.
     */
    private File createOutputFile(int type) {
        File mediaStorageDir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), FileTrashManager.thermalDir);
        if (!mediaStorageDir.exists()) {
            if (!mediaStorageDir.mkdirs()) {
                Log.d("MyCameraApp", "failed to create directory");
                return null;
            }
        }
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US).format(new Date());
        return type == 1 ?
                new File(mediaStorageDir.getPath() + File.separator + timeStamp + ".jpg") :
                type == 2 ?
                        new File(mediaStorageDir.getPath() + File.separator + timeStamp + ".mp4") : null;
    }

    /**
     * A mode outside the four known strings selects no button and keeps the default background.
     * The try covers a failure to load the background drawable, which is only logged.
     */
    private void updateModeSelectionUI() {
        if (modeThermalButton != null) modeThermalButton.setSelected("thermal".equals(selectedMode));
        if (modeNightButton != null) modeNightButton.setSelected("night".equals(selectedMode));
        if (modeGpsButton != null) modeGpsButton.setSelected("gps".equals(selectedMode));
        if (modeHdZoomButton != null) modeHdZoomButton.setSelected("hd_zoom".equals(selectedMode));

        if (modeSelectorButton != null) {
            try {
                int resId = IconIds.MODE_DEFAULT_BG;
                if ("thermal".equals(selectedMode)) resId = IconIds.MODE_THERMAL_BG;
                else if ("night".equals(selectedMode)) resId = IconIds.MODE_NIGHT_BG;
                else if ("gps".equals(selectedMode)) resId = IconIds.MODE_GPS_BG;
                else if ("hd_zoom".equals(selectedMode)) resId = IconIds.MODE_HD_ZOOM_BG;
                modeSelectorButton.setBackgroundResource(resId);
            } catch (Exception ex) {
                Log.e("MainActivityOldWala", "updateModeSelectionUI drawable error: " + ex.getMessage());
            }
        }
    }

    /**
     * The array order is the effect index order used by onEffectClick. Each tile's second child,
     * when it is a TextView, is treated as its label and coloured amber when selected. An index
     * out of range leaves every tile unselected.
     */
    private void updateLayoutSelection(int selectedIndex) {
        LinearLayout[] layouts = {
                effectLayout0, effectLayout1, effectLayout2, effectLayout3, effectLayout4,
                effectLayout5, effectLayout6, effectLayout7, effectLayout8, effectLayout9,
                effectLayout10, effectLayout11, effectLayout12, effectLayout13, effectLayout14
        };

        for (int i = 0; i < layouts.length; i++) {
            if (layouts[i] == null) continue;
            layouts[i].setSelected(i == selectedIndex);
            if (layouts[i].getChildCount() > 1) {
                View child = layouts[i].getChildAt(1);
                if (child instanceof TextView) {
                    ((TextView) child).setTextColor(i == selectedIndex ? 0xFFF9B606 : 0xFFD8DCE5);
                }
            }
        }
    }

    /**
     * Names are indexed by effect number, so 0 shows "Original Camera" and 13 shows "White Hot".
     * An index out of range leaves the current text in place.
     */
    private void updateEffectLabel(int effectIndex) {
        if (effectNameText == null) return;
        String[] labels = {
                "Original Camera",
                "Classic Thermal",
                "Reverse Thermal",
                "Mono Thermal",
                "Emerald Thermal",
                "Aqua Thermal",
                "Lime Heat",
                "Blue Flame",
                "Green Vision",
                "Yellow Vision",
                "Green Heatmap",
                "Flame Thermal",
                "Violet Thermal",
                "White Hot",
                "Shadow Thermal"
        };
        if (effectIndex >= 0 && effectIndex < labels.length) {
            effectNameText.setText(labels[effectIndex]);
        }
    }

    /**
     * Returns early if either the status text or the player is missing; otherwise it refreshes the
     * text and then both sound icons.
     */
    private void updateAudioUI() {
        if (audioStatusText == null || shutterSound == null) return;
        boolean enabled = shutterSound.isEnabled();
        audioStatusText.setText(enabled ? "Enabled" : "Muted");
        audioStatusText.setTextColor(enabled ? 0xFFF9B606 : 0xFF8D93A0);
        updateAudioIcons();
    }

    private void updateAudioIcons() {
        if (shutterSound == null) return;
        int icon = shutterSound.isEnabled() ? IconIds.SOUND_ON_ICON : IconIds.SOUND_OFF_ICON;
        if (soundButton != null) soundButton.setImageResource(icon);
        if (soundButtonSecondary != null) soundButtonSecondary.setImageResource(icon);
    }

    /**
     * The top sound button only refreshes the icons. The status text is refreshed through
     * updateAudioUI, by the sound row in the effect panel and by onResume.
     */
    private void setupShutterSound() {
        if (soundButton != null) {
            updateAudioIcons();
            soundButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (shutterSound != null) {
                        shutterSound.toggleEnabled();
                        updateAudioIcons();
                    }
                }
            });
        }
    }

    /**
     * Wires the shared onClick and onProgressChanged handlers, the orientation listener, a
     * one-time layout pass, the settings button and the preset buttons. All views used here must
     * already be bound, since none of them are null-checked.
     */
    private void setupSeekBarListeners() {
        zoomSeekBar.setOnSeekBarChangeListener(this);
        refreshButton.setOnClickListener(this);
        flashButton.setOnClickListener(this);
        filterToggle.setOnClickListener(this);
        shutterButton.setOnClickListener(this);
        videoModeView.setOnClickListener(this);
        altFilterToggle.setOnClickListener(this);
        toggleButton.setOnClickListener(this);
        thumbnailButton.setOnClickListener(this);
        // Selected to match filterOn's starting value of true.
        filterToggle.setSelected(true);
        zoomMenuToggle.setOnClickListener(this);
        filterSeekBar.setOnSeekBarChangeListener(this);
        secondFilterSeekBar.setOnSeekBarChangeListener(this);
        switchCameraButton.setOnClickListener(this);
        orientationListener = new OrientationEventListener(this, SensorManager.SENSOR_DELAY_NORMAL) {
            @Override
            public void onOrientationChanged(int orientation) {
                // ORIENTATION_UNKNOWN is reported for example when the device lies flat.
                if (orientation == ORIENTATION_UNKNOWN) {
                    return;
                }
                if (orientation < 315 && orientation >= 45) {
                    if (orientation >= 45 && orientation < 135) {
                        deviceOrientation = 90;
                    } else if (orientation >= 135 && orientation < 225) {
                        deviceOrientation = 0;
                    } else if (orientation >= 225 && orientation < 315) {
                        deviceOrientation = 270;
                    }
                }
                deviceOrientation = 0;
            }
        };

        // The first global layout is the earliest point at which the panels have measured sizes.
        // The listener removes itself so the placement runs only once.
        rightPanel.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                MainActivityOldWala.this.rightPanel.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                if (headerY == 0.0f) {
                    headerY = headerView.getY();
                }
                layoutSidePanels();
            }
        });
        findViewById(ViewIds.SETTINGS_BUTTON).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (toggleMenu.getVisibility() == View.VISIBLE) {
                    // INVISIBLE rather than GONE, so a hidden menu keeps its space in the layout.
                    toggleMenu.setVisibility(View.INVISIBLE);
                } else {
                    toggleMenu.setVisibility(View.VISIBLE);
                }
            }
        });

        // Preset A applies effect 1, B applies effect 3, and C applies effect 0 or 8. Each one
        // refuses while recording and closes toggleMenu, and applyThermalEffect sets the same
        // preset selection again.
        presetButtonA.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (recording) {
                    Toast.makeText(MainActivityOldWala.this, "Please Stop Recording First", Toast.LENGTH_SHORT).show();
                    return;
                }
                presetButtonA.setSelected(true);
                presetButtonB.setSelected(false);
                presetButtonC.setSelected(false);
                filterToggle.setSelected(false);
                altFilterToggle.setSelected(false);
                toggleMenu.setVisibility(View.INVISIBLE);
                modeIndicator.setImageResource(IconIds.MODE_ICON_PRESET_A);
                applyThermalEffect(1);
            }
        });
        presetButtonB.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (recording) {
                    Toast.makeText(MainActivityOldWala.this, "Please Stop Recording First", Toast.LENGTH_SHORT).show();
                    return;
                }
                presetButtonA.setSelected(false);
                presetButtonB.setSelected(true);
                presetButtonC.setSelected(false);
                filterToggle.setSelected(false);
                altFilterToggle.setSelected(false);
                toggleMenu.setVisibility(View.INVISIBLE);
                modeIndicator.setImageResource(IconIds.MODE_ICON_PRESET_B);
                applyThermalEffect(3);
            }
        });
        presetButtonC.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (recording) {
                    Toast.makeText(MainActivityOldWala.this, "Please Stop Recording First", Toast.LENGTH_SHORT).show();
                    return;
                }
                selectPhotoModeUi();
                // filterOn chooses between effect 0 and the green effect 8.
                if (filterOn) {
                    applyThermalEffect(0);
                } else {
                    applyThermalEffect(8);
                }
            }
        });
    }

    /**
     * Places zoomBar half off the left edge and rightPanel half off the right edge, each pulled 32
     * dp back towards the centre, and centres both vertically in the height left after the header.
     */
    private void layoutSidePanels() {
        // For a 200 px bar with dpToPx(32) = 96, x = -100 + 96 = -4. The integer division
        // truncates odd half-widths.
        zoomBar.setX(-zoomBar.getWidth() / 2 + dpToPx(32));
        if (headerView.getHeight() > 0) {
            // For example, a 1920 px screen, a 600 px bar and a 120 px header give y = (1920 - 600
            // - 120) / 2 = 600.
            zoomBar.setY((screenHeight - zoomBar.getHeight() - headerView.getHeight()) / 2);
        } else {
            zoomBar.setY((screenHeight - zoomBar.getHeight()) / 2);
        }
        if (findViewById(ViewIds.RIGHT_PANEL_ANCHOR) != null) {
            rightPanel.setX(screenWidth - rightPanel.getWidth() / 2 - dpToPx(32));
        } else {
            rightPanel.setX(screenWidth - rightPanel.getWidth() / 2 - dpToPx(32));
        }
        if (headerView.getHeight() > 0) {
            rightPanel.setY((screenHeight - rightPanel.getHeight() - headerView.getHeight()) / 2);
        } else {
            rightPanel.setY((screenHeight - rightPanel.getHeight()) / 2);
        }
        // Once headerY has been captured, an INVISIBLE zoomMenu is switched to GONE so it no
        // longer takes space.
        if (zoomMenu.getVisibility() == View.INVISIBLE && headerY > 0.0f) {
            zoomMenu.setVisibility(View.GONE);
        }
    }

    /**
     * Copies filterOn onto filterToggle and its opposite onto altFilterToggle, which onResume and
     * the refresh button read as effect 8.
     */
    private void selectPhotoModeUi() {
        presetButtonA.setSelected(false);
        presetButtonB.setSelected(false);
        presetButtonC.setSelected(true);
        toggleMenu.setVisibility(View.INVISIBLE);
        modeIndicator.setImageResource(IconIds.MODE_ICON_ORIGINAL);
        filterToggle.setSelected(filterOn);
        altFilterToggle.setSelected(!filterOn);
    }

    /**
     * Runs on every effect change and leaves both panel sliders, and their value texts, enabled
     * and fully opaque.
     */
    private void resetEffectControls() {
        if (exposureSeekBar != null) {
            exposureSeekBar.setEnabled(true);
            exposureSeekBar.setAlpha(1f);
        }
        if (saturationSeekBar != null) {
            saturationSeekBar.setEnabled(true);
            saturationSeekBar.setAlpha(1f);
        }
        if (exposureValueText != null) exposureValueText.setAlpha(1f);
        if (saturationValueText != null) saturationValueText.setAlpha(1f);
        if (hintView != null) hintView.setVisibility(View.GONE);
    }

    /**
     * Finds the mode selector, hides the mode list, reads the mode passed in by the starting
     * intent, and wires the four mode buttons. An exception is logged and leaves whatever follows
     * it unwired.
     */
    private void setupModeSelectionUI() {
        try {
            modeSelectorButton = findViewById(ViewIds.MODE_SELECTOR_BUTTON);
            modeSelectionLayout = findViewById(ViewIds.MODE_SELECTION_LAYOUT);

            if (modeSelectionLayout != null) {
                modeSelectionLayout.setVisibility(View.GONE);
            }

            if (modeSelectionLayout != null) {
                modeThermalButton = modeSelectionLayout.findViewById(ViewIds.MODE_THERMAL);
                modeNightButton = modeSelectionLayout.findViewById(ViewIds.MODE_NIGHT);
                modeGpsButton = modeSelectionLayout.findViewById(ViewIds.MODE_GPS);
                modeHdZoomButton = modeSelectionLayout.findViewById(ViewIds.MODE_HD_ZOOM);
            }

            // The extra carries the mode name chosen on another screen, such as "night", and only
            // decides which button is highlighted.
            if (getIntent() != null && getIntent().hasExtra("selected_mode")) {
                selectedMode = getIntent().getStringExtra("selected_mode");
            }

            if (modeSelectorButton != null) {
                modeSelectorButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        toggleModeSelection();
                    }
                });
            }

            View thermalModeRoot = findViewById(ViewIds.MODE_SELECTOR_ROOT);
            if (thermalModeRoot != null) {
                thermalModeRoot.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        toggleModeSelection();
                    }
                });
            }

            // The thermal mode is this screen, so its button only closes the list.
            if (modeThermalButton != null) {
                modeThermalButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (modeSelectionLayout != null) {
                            hideModeSelection();
                        }
                    }
                });
            }

            // Night and GPS open two different activities that are both named MainActivity, in
            // separate packages; each start finishes this activity.
            if (modeNightButton != null) {
                modeNightButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        openModeActivity("night", MainActivity.class);
                    }
                });
            }

            if (modeGpsButton != null) {
                modeGpsButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        openModeActivity("gps", com.dalronix.scannervision.thermal.camera.developer.paradise.MainActivity.class);
                    }
                });
            }

            if (modeHdZoomButton != null) {
                modeHdZoomButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        openModeActivity("hd_zoom", M_Ac.class);
                    }
                });
            }

            updateModeSelectionUI();

        } catch (Exception e) {
            Log.e("MainActivityOldWala", "initModeSelectionUI error: " + e.getMessage());
        }
    }

    private void setupEffectPanel() {
        // This replaces onCreate's selection of preset C with preset A, so the first onResume
        // builds effect 1, matching thermalEffect's starting value.
        if (presetButtonA != null) presetButtonA.setSelected(true);
        if (presetButtonC != null) presetButtonC.setSelected(false);
        if (effectSelectorLayout != null) {
            effectSelectorLayout.setOnClickListener(v -> onModePanelToggle(v));
        }
        attachSwipeDownToClose(findViewById(ViewIds.SWIPE_DOWN_AREA));
        attachSwipeUpToOpen(settingsPanel);
        if (shutterView != null) {
            shutterView.setOnClickListener(v -> onShutterClick(v));
        }
        if (photoModeLabel != null) {
            photoModeLabel.setOnClickListener(v -> onPhotoModeLabelClick(v));
        }
        if (videoModeLabel != null) {
            videoModeLabel.setOnClickListener(v -> onVideoModeLabelClick(v));
        }
        View snapshotTimerButton = findViewById(ViewIds.SNAPSHOT_TIMER_BUTTON);
        if (snapshotTimerButton != null) {
            snapshotTimerButton.setOnClickListener(v -> onSnapshotTimerClick(v));
        }
        if (gridToggleLayout != null) {
            gridToggleLayout.setOnClickListener(v -> onGridToggleClick(v));
        }
        if (focusLockOnText != null) {
            focusLockOnText.setOnClickListener(v -> onFocusUnlockClick(v));
        }
        if (focusLockOffText != null) {
            focusLockOffText.setOnClickListener(v -> onFocusLockClick(v));
        }

        // One listener serves all fifteen tiles; onEffectClick reads the clicked view's id.
        View.OnClickListener effectClickListener = v -> onEffectClick(v);
        LinearLayout[] layouts = {
                effectLayout0, effectLayout1, effectLayout2, effectLayout3, effectLayout4,
                effectLayout5, effectLayout6, effectLayout7, effectLayout8, effectLayout9,
                effectLayout10, effectLayout11, effectLayout12, effectLayout13, effectLayout14
        };
        for (LinearLayout layout : layouts) {
            if (layout != null) layout.setOnClickListener(effectClickListener);
        }

        if (exposureSeekBar != null) {
            exposureSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                @Override
                public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                    // Progress is divided by 100, so with a maximum of 100 the value runs from 0
                    // to 1, and 90 gives 0.9. applySliderValues then pushes it into whichever
                    // stages the current effect uses.
                    exposureValue = progress / 100.0f;
                    if (exposureValueText != null) {
                        exposureValueText.setText(progress + "%");
                    }
                    applySliderValues();
                }

                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {
                }

                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {
                }
            });
        }
        if (saturationSeekBar != null) {
            saturationSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                @Override
                public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                    // The same mapping for saturation: progress 60 gives the neutral 0.6.
                    saturationValue = progress / 100.0f;
                    if (saturationValueText != null) {
                        saturationValueText.setText(progress + "%");
                    }
                    applySliderValues();
                }

                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {
                }

                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {
                }
            });
        }
        if (edgeEnhanceLayout != null) {
            edgeEnhanceLayout.setOnClickListener(v -> onEdgeEnhanceClick(v));
        }
        if (soundToggleLayout != null) {
            soundToggleLayout.setOnClickListener(v -> onSoundToggleClick(v));
        }
        // The panel starts out showing effect 1, in step with thermalEffect's initial value.
        updateAudioUI();
        resetEffectControls();
        updateLayoutSelection(1);
        updateEffectLabel(1);
    }

    /**
     * Dims the effect tiles to 45 % opacity while recording, when applyThermalEffect refuses their
     * clicks. Callers must set recording before calling.
     */
    private void setLayoutsAlpha() {
        float alpha = recording ? 0.45f : 1f;
        LinearLayout[] layouts = {
                effectLayout0, effectLayout1, effectLayout2, effectLayout3, effectLayout4,
                effectLayout5, effectLayout6, effectLayout7, effectLayout8, effectLayout9,
                effectLayout10, effectLayout11, effectLayout12, effectLayout13, effectLayout14
        };
        for (LinearLayout layout : layouts) {
            if (layout != null) layout.setAlpha(alpha);
        }
    }

    /**
     * Each child of zoomMenu gets tag 1, 2, 3 and so on, and a click selects only that child and
     * sets countdownSeconds from its tag. The first child starts selected, matching the initial
     * value of 0. A tag above 7 leaves countdownSeconds unchanged.
     */
    private void setupCameraSelectorButtons() {
        zoomMenu.getChildAt(0).setSelected(true);
        for (int i = 0; i < zoomMenu.getChildCount(); i++) {
            View child = zoomMenu.getChildAt(i);
            child.setTag(i + 1);
            child.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    for (int j = 0; j < zoomMenu.getChildCount(); j++) {
                        zoomMenu.getChildAt(j).setSelected(false);
                    }
                    view.setSelected(true);
                    switch ((Integer) view.getTag()) {
                        case 1: countdownSeconds = 0; break;
                        case 2: countdownSeconds = 3; break;
                        case 3: countdownSeconds = 10; break;
                        case 4: countdownSeconds = 15; break;
                        case 5: countdownSeconds = 20; break;
                        case 6: countdownSeconds = 25; break;
                        case 7: countdownSeconds = 30; break;
                    }
                }
            });
        }
    }

    /**
     * When allGranted is false the request starts again through startActivityWithPermissions, so
     * the target only starts once every permission is granted.
     */
    private void startActivityAfterPermissions(Class<?> targetClass, String mode, boolean allGranted, List<String> grantedList, List<String> deniedList) {
        if (allGranted) {
            Intent intent = new Intent(this, targetClass);
            if (mode != null) intent.putExtra("selected_mode", mode);
            startActivity(intent);
            finish();
        } else {
            startActivityWithPermissions(targetClass, mode);
        }
    }

    /**
     * A null modePanel counts as hidden, so showModePanel runs and only settingsPanel changes.
     */
    private void onModePanelToggle(View v) {
        if (modePanel != null && modePanel.getVisibility() == View.VISIBLE) {
            hideModePanel();
        } else {
            showModePanel();
        }
    }

    private void onShutterClick(View v) {
        handleShutterClick();
    }

    private void onSoundToggleClick(View v) {
        if (shutterSound != null) {
            shutterSound.toggleEnabled();
            updateAudioUI();
        }
    }

    /**
     * Refused while recording, since photo mode hides videoModeView, which is the control that
     * stops the recording.
     */
    private void onPhotoModeLabelClick(View v) {
        if (shutterButton.getVisibility() != View.VISIBLE && !recording) {
            showPhotoModeLayout();
        }
    }

    /**
     * Showing shutterButton and hiding videoModeView is what switches the mode for every check
     * that reads their visibility. The camera moves to continuous-picture focus and the countdown
     * row is shown.
     */
    private void showPhotoModeLayout() {
        shutterButton.setVisibility(View.VISIBLE);
        videoModeView.setVisibility(View.INVISIBLE);
        zoomMenuToggle.setVisibility(View.VISIBLE);
        // With no open camera, the exception this raises is caught inside enableContinuousPicture.
        cameraController.enableContinuousPicture();
        recordTimeText.setVisibility(View.GONE);
        if (recordingStatusView != null) recordingStatusView.setVisibility(View.GONE);
        if (snapshotTimerLayout != null) snapshotTimerLayout.setVisibility(View.VISIBLE);
        if (photoModeLabel != null) {
            photoModeLabel.setBackgroundResource(IconIds.MODE_LABEL_SELECTED_BG);
            photoModeLabel.setTextColor(0xFF000000);
        }
        if (videoModeLabel != null) {
            videoModeLabel.setBackgroundResource(IconIds.MODE_LABEL_UNSELECTED_BG);
            videoModeLabel.setTextColor(0x66FFFFFF);
        }
        if (shutterView != null) shutterView.setBackgroundResource(IconIds.SHUTTER_PHOTO_BG);
    }

    /**
     * The reverse swap. The countdown row and the zoomMenu toggle are hidden because countdowns
     * only apply in photo mode.
     */
    private void showVideoModeLayout() {
        shutterButton.setVisibility(View.INVISIBLE);
        videoModeView.setVisibility(View.VISIBLE);
        zoomMenuToggle.setVisibility(View.INVISIBLE);
        cameraController.enableContinuousVideo();
        if (recordingStatusView != null) recordingStatusView.setVisibility(View.GONE);
        if (snapshotTimerLayout != null) snapshotTimerLayout.setVisibility(View.GONE);
        if (photoModeLabel != null) {
            photoModeLabel.setBackgroundResource(IconIds.MODE_LABEL_UNSELECTED_BG);
            photoModeLabel.setTextColor(0x66FFFFFF);
        }
        if (videoModeLabel != null) {
            videoModeLabel.setBackgroundResource(IconIds.MODE_LABEL_SELECTED_BG);
            videoModeLabel.setTextColor(0xFF000000);
        }
        if (shutterView != null) shutterView.setBackgroundResource(IconIds.SHUTTER_VIDEO_BG);
    }

    private void updateFlashButton() {
        flashButton.setSelected(flashOn);
    }

    /**
     * Acts only when the torch is on and a camera is open. flashOn changes only after
     * setParameters succeeds, so a failure leaves both the state and the button as they were.
     */
    private void turnFlashOff() {
        try {
            if (flashOn && cameraController.camera != null) {
                Camera.Parameters parameters = cameraController.camera.getParameters();
                parameters.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
                cameraController.camera.setParameters(parameters);
                flashOn = false;
                updateFlashButton();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Uses torch mode, which keeps the light on continuously rather than firing it only at
     * capture.
     */
    private void turnFlashOn() {
        try {
            if (!flashOn && cameraController.camera != null) {
                Camera.Parameters parameters = cameraController.camera.getParameters();
                parameters.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
                cameraController.camera.setParameters(parameters);
                flashOn = true;
                updateFlashButton();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Glide refuses loads for a destroyed activity, so nothing happens once the activity is
     * finishing or destroyed. The latest file's path is loaded into the thumbnail button when one
     * exists.
     */
    private void updateThumbnail(boolean animate) {
        if (!isFinishing() && !isDestroyed()) {
            String latestPath = FileTrashManager.getInstance().getLatestThermalUri(2);
            if (latestPath != null) {
                Glide.with(this).load(latestPath).into(thumbnailButton);
            }
            if (animate) {
                // captureFlashView fades to full opacity over 200 ms and is set back to
                // transparent when the animation ends.
                captureFlashView.animate().alpha(1.0f).setDuration(200L).setInterpolator(new AccelerateInterpolator())
                        .setListener(new Animator.AnimatorListener() {
                            @Override
                            public void onAnimationCancel(Animator animator) {
                            }

                            @Override
                            public void onAnimationEnd(Animator animator) {
                                captureFlashView.setAlpha(0.0f);
                            }

                            @Override
                            public void onAnimationRepeat(Animator animator) {
                            }

                            @Override
                            public void onAnimationStart(Animator animator) {
                            }
                        }).start();
            }
        }
    }

    /**
     * In video mode this toggles recording at once. In photo mode it starts a countdown that ends
     * in onCountdownFinished.
     */
    void startTimer() {
        if (videoModeView.getVisibility() == View.VISIBLE) {
            handleCaptureClick();
            return;
        }

        if (countdownSeconds > 0) {
            countdownOverlayText.setVisibility(View.VISIBLE);
            countdownOverlayText.setText(String.valueOf(countdownSeconds));
        }

        countdownText.setVisibility(View.VISIBLE);
        remainingSeconds = countdownSeconds;
        countdownText.setText(String.format(Locale.US, "00:%02d", remainingSeconds));

        // Only one countdown task runs at a time: an earlier task is cancelled before the new one
        // is scheduled.
        if (countdownTask != null) countdownTask.cancel();
        countdownTask = new TimerTask() {
            @Override
            public void run() {
                // Timer runs its tasks on a background thread, so the view updates are posted to
                // the UI thread.
                MainActivityOldWala.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // With countdownSeconds 3, the display reads 3, then 2, 1 and 0 at
                        // one-second steps, and the capture happens on the next tick, four seconds
                        // after the start.
                        if (remainingSeconds > 0) {
                            remainingSeconds--;
                            countdownText.setText(String.format(Locale.US, "00:%02d", remainingSeconds));
                            countdownOverlayText.setText(String.valueOf(remainingSeconds));
                        } else {
                            stopTimer();
                            onCountdownFinished();
                        }
                    }
                });
            }
        };
        countdownTimer.schedule(countdownTask, 1000, 1000);
    }

    /**
     * Moves the focus ring to the touch point, switches to auto focus mode with a focus and
     * metering area around that point, and runs one auto focus pass.
     */
    void focusAt(MotionEvent event) {
        if (cameraController == null || cameraController.camera == null) return;

        uiHandler.removeCallbacks(hideFocusRunnable);
        focusRing.setX(event.getX() - focusRing.getWidth() / 2);
        focusRing.setY(event.getY() - focusRing.getHeight() / 2);
        focusRing.setImageResource(IconIds.FOCUS_RING);
        focusRing.setVisibility(View.VISIBLE);

        Camera camera = cameraController.camera;
        try {
            // Cancelling first stops any focus pass that is still running before the parameters
            // change.
            camera.cancelAutoFocus();
            android.hardware.Camera.Parameters parameters = camera.getParameters();
            if (!parameters.getFocusMode().contentEquals(android.hardware.Camera.Parameters.FOCUS_MODE_AUTO)) {
                parameters.setFocusMode(android.hardware.Camera.Parameters.FOCUS_MODE_AUTO);
            }

            int width = gpuImageView != null ? gpuImageView.getWidth() : 0;
            int height = gpuImageView != null ? gpuImageView.getHeight() : 0;
            // On a 1080 x 1920 view, a tap at (540, 960) maps to (0, 0) and gives the area (-150,
            // -150, 150, 150). A tap at x = 0 maps to -1000, and the left edge is clamped at
            // -1000.
            if (width > 0 && height > 0) {
                // Camera focus areas use coordinates from -1000 to 1000
                int realX = (int) (event.getX() / (float) width * 2000f) - 1000;
                int realY = (int) (event.getY() / (float) height * 2000f) - 1000;
                int halfArea = 150;
                int left = Math.max(-1000, realX - halfArea);
                int top = Math.max(-1000, realY - halfArea);
                int right = Math.min(1000, realX + halfArea);
                int bottom = Math.min(1000, realY + halfArea);
                Rect focusArea = new Rect(left, top, right, bottom);
                List<android.hardware.Camera.Area> areas = new ArrayList<>();
                // 1000 is the highest weight a camera area can have.
                areas.add(new android.hardware.Camera.Area(focusArea, 1000));
                // Focus and metering areas are only set when the camera reports support for at
                // least one of each.
                if (parameters.getMaxNumFocusAreas() > 0) {
                    parameters.setFocusAreas(areas);
                }
                if (parameters.getMaxNumMeteringAreas() > 0) {
                    parameters.setMeteringAreas(areas);
                }
            }

            camera.setParameters(parameters);
            camera.autoFocus(new android.hardware.Camera.AutoFocusCallback() {
                @Override
                public void onAutoFocus(boolean success, android.hardware.Camera camera) {
                    // The ring shows success or failure for one second, and then hideFocusRunnable
                    // hides it.
                    focusRing.setImageResource(success ? IconIds.FOCUS_RING_SUCCESS : IconIds.FOCUS_RING_FAILED);
                    uiHandler.postDelayed(hideFocusRunnable, 1000L);
                }
            });
        } catch (Exception e) {
            // A failure anywhere above shows the failed ring and hides it after the same
            // one-second delay.
            e.printStackTrace();
            focusRing.setImageResource(IconIds.FOCUS_RING_FAILED);
            uiHandler.postDelayed(hideFocusRunnable, 1000L);
        }
    }

    void startStopwatch() {
        if (recordingStatusView != null) recordingStatusView.setVisibility(View.VISIBLE);
        recordTimeText.setVisibility(View.VISIBLE);
        if (stopwatchTask != null) stopwatchTask.cancel();
        stopwatchTask = new TimerTask() {
            @Override
            public void run() {
                // Incremented on the Timer thread before the post, so the UI always shows the
                // count after the increment.
                elapsedSeconds++;
                MainActivityOldWala.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // 3725 seconds gives 1 hour, 2 minutes and 5 seconds, shown as "1:02:05".
                        // Under an hour, only minutes and seconds are shown, as "02:05" for 125
                        // seconds.
                        long hours = elapsedSeconds / 3600;
                        long minutes = (elapsedSeconds - hours * 3600) / 60;
                        long seconds = elapsedSeconds - (hours * 3600 + minutes * 60);
                        String minuteText = minutes < 10 ? String.format(Locale.US, "0%d", minutes) : String.valueOf(minutes);
                        String secondText = seconds < 10 ? String.format(Locale.US, "0%d", seconds) : String.valueOf(seconds);
                        if (hours == 0) {
                            recordTimeText.setText(minuteText + ":" + secondText);
                        } else {
                            recordTimeText.setText(hours + ":" + minuteText + ":" + secondText);
                        }
                        // Toggled on every tick, so the dot blinks with a two-second cycle.
                        if (recordDot.getVisibility() != View.VISIBLE) {
                            recordDot.setVisibility(View.VISIBLE);
                        } else {
                            recordDot.setVisibility(View.GONE);
                        }
                    }
                });
            }
        };
        stopwatchTimer.schedule(stopwatchTask, 1000, 1000);
    }

    /**
     * Does nothing when no countdown is pending. Otherwise it resets and hides both countdown
     * texts and clears countdownTask, which handleShutterClick and the mode and camera switches
     * check.
     */
    void stopTimer() {
        if (countdownTask != null) {
            countdownText.setText("00:00");
            countdownText.setVisibility(View.GONE);
            countdownOverlayText.setVisibility(View.GONE);
            countdownTask.cancel();
            countdownTask = null;
        }
    }

    // Turn On Button Click when permission not allowed on start
    public void btnTurnOn_Click(View v) {
        // Hides the prompt and opens this app's details page in system settings, where the
        // permissions can be granted. The public (View) signature is the one a layout onClick
        // attribute needs.
        permissionPrompt.setVisibility(View.GONE);
        Intent intent = new Intent();
        intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        Uri uri = Uri.fromParts("package", getPackageName(), null);
        intent.setData(uri);
        startActivity(intent);
    }

    /**
     * Only acts while a stopwatch task exists. It resets elapsedSeconds and the time text, hides
     * the dot and the status view, and cancels the task.
     */
    void stopStopwatch() {
        if (stopwatchTask != null) {
            elapsedSeconds = 0;
            recordTimeText.setText("00:00:00");
            recordDot.setVisibility(View.GONE);
            stopwatchTask.cancel();
            stopwatchTask = null;
            if (recordingStatusView != null) recordingStatusView.setVisibility(View.GONE);
        }
    }

    // Volume Button Click Start
    @Override
    public boolean dispatchKeyEvent(KeyEvent keyEvent) {
        // Both volume keys take a photo immediately on key down, skipping any countdown, and do
        // nothing while recording. Returning true consumes both down and up, so the system volume
        // does not change. Other keys go to the default dispatch.
        int keyAction = keyEvent.getAction();
        switch (keyEvent.getKeyCode()) {
            case KeyEvent.KEYCODE_VOLUME_DOWN:
                if (keyAction == KeyEvent.ACTION_DOWN) {
                    if (!recording) {
                        onCountdownFinished();
                    }
                }
                return true;

            default:
                break;

            case KeyEvent.KEYCODE_VOLUME_UP:
                if (keyAction == KeyEvent.ACTION_DOWN) {
                    if (!recording) {
                        onCountdownFinished();
                    }
                }
                return true;
        }
        return super.dispatchKeyEvent(keyEvent);
    }

    /**
     * Scales by the display's horizontal dots per inch over 160; for example, with an xdpi of 480,
     * 32 dp becomes 96 px.
     */
    public int dpToPx(int dp) {
        return Math.round(dp * (getResources().getDisplayMetrics().xdpi / DisplayMetrics.DENSITY_DEFAULT));
    }

    /**
     * Looks up the DATA column for the Uri. With no rows, or on any exception, a file-scheme Uri
     * falls back to its own path and any other Uri gives null. The cursor is closed in every case.
     */
    public String getRealPathFromUri(Context context, Uri contentUri) {
        Cursor cursor = null;
        try {
            String[] projection = {MediaStore.Images.Media.DATA};
            cursor = context.getContentResolver().query(contentUri, projection, null, null, null);

            if (cursor == null || cursor.getCount() == 0) {
                if (contentUri != null && ContentResolver.SCHEME_FILE.equals(contentUri.getScheme())) {
                    return contentUri.getPath();
                }
                return null;
            }

            int columnIndex = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
            if (cursor.moveToFirst()) {
                return cursor.getString(columnIndex);
            }
            return null;
        } catch (Exception e) {
            Log.e("MainActivityOldWala", "getRealPathFromURI error: " + e.getMessage());
            return contentUri != null && ContentResolver.SCHEME_FILE.equals(contentUri.getScheme())
                    ? contentUri.getPath()
                    : null;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    void setupTouchListener() {
        // Called from each onResume to create the preview that CameraController attaches the
        // camera to; onPause removes it again. It is inserted at index 0 so it is drawn beneath
        // the other children of the container.
        this.gpuImageView = new GPUImageView(this);
        // The preview fills the container in both directions.
        this.previewContainer.addView(this.gpuImageView, 0, new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
        this.gpuImageView.setOnTouchListener(new View.OnTouchListener() {
            private float downX;
            private float downY;
            // 200 pixels: a finger that moves more than this between down and up in either
            // direction does not count as a tap.
            private int touchSlop = 200;

            private boolean withinSlop(float x1, float x2, float y1, float y2) {
                return Math.abs(x1 - x2) <= this.touchSlop && Math.abs(y1 - y2) <= this.touchSlop;
            }

            @Override
            public boolean onTouch(View v, MotionEvent ev) {
                // With no camera the touch is not consumed, so the rest of that gesture does not
                // come back to this listener.
                if (cameraController == null || cameraController.camera == null) {
                    return false;
                }
                // Only single-finger taps focus, and only while focusLocked is true.
                if (ev.getPointerCount() == 1 && MainActivityOldWala.this.focusLocked) {
                    int action = ev.getAction();
                    if (action == MotionEvent.ACTION_DOWN) {
                        this.downX = ev.getX();
                        this.downY = ev.getY();
                    } else if (action == MotionEvent.ACTION_UP && withinSlop(this.downX, ev.getX(), this.downY, ev.getY())) {
                        focusAt(ev);
                    }
                }
                // Consuming every event keeps the UP of a gesture coming to this listener after
                // its DOWN.
                return true;
            }
        });
    }

    @Override
    public void onClick(View view) {
        // Handles clicks for every view that was given this activity as its listener, told apart
        // by id.
        int id = view.getId();
        if (id == ViewIds.successful_image) {
            if (recording) {
                Toast.makeText(this, "Please stop recording first", Toast.LENGTH_SHORT).show();
                return;
            }
            // The mode list is closed before the capture, and modeSelectionShown is kept in step
            // with it.
            if (modeSelectionLayout != null) {
                modeSelectionLayout.setVisibility(View.GONE);
                modeSelectionShown = false;
            }
            handleShutterClick();
            // A further call to Pasa_N_Ac.navigateWithAd is posted 1000 ms after the shutter
            // handling.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    Pasa_N_Ac.navigateWithAd(MainActivityOldWala.this, null);
                }
            }, 1000L);

        } else if (id == ViewIds.button_switch_record_mode) {
            // Ignored while a countdown is pending, so the pending capture happens in the mode it
            // was started in, and while recording, so the record button stays there to stop it.
            if (countdownTask != null || recording) {
                return;
            }

            // The new selection state decides the layout: unselected shows photo mode and selected
            // shows video mode.
            toggleButton.setSelected(!toggleButton.isSelected());
            if (!toggleButton.isSelected()) {
                showPhotoModeLayout();
            } else {
                showVideoModeLayout();
            }

        } else if (id == ViewIds.second_filter_toggle) {
            // Alternates between effect 0 (filterOn) and effect 8; selectPhotoModeUi then copies
            // filterOn onto filterToggle and its opposite onto altFilterToggle.
            if (filterOn) {
                applyThermalEffect(8);
                filterOn = false;
                filterToggle.setSelected(false);
            } else {
                applyThermalEffect(0);
                filterOn = true;
                filterToggle.setSelected(true);
            }
            selectPhotoModeUi();
        } else if (id == ViewIds.camera_layout_recording) {
            // Without a flash the press only shows a toast; with one it flips between the torch on
            // and off.
            if (hasFlash) {
                if (!flashOn) {
                    turnFlashOn();
                } else {
                    turnFlashOff();
                }
            } else {
                Toast.makeText(Pasa_N_Ac.getContext(), "Sorry, your device doesn't support flash light!", Toast.LENGTH_SHORT).show();
            }
        } else if (id == ViewIds.first_filter_toggle) {
            // Forces effect 8 and sets filterOn to false, so the next preset C press also gives
            // effect 8.
            filterOn = false;
            filterToggle.setSelected(false);
            altFilterToggle.setSelected(true);
            applyThermalEffect(8);
            selectPhotoModeUi();

        } else if (id == ViewIds.button_take_photo) {
            // videoModeView's click takes the same route as the shutter view, which in video mode
            // toggles the recording.
            handleShutterClick();

        } else if (id == ViewIds.imageBtnRefresh) {
            if (recording) {
                Toast.makeText(this, "Please Stop Recording First", Toast.LENGTH_SHORT).show();
                refreshButton.setSelected(false);
                return;
            }
            if (cameraController == null) {
                refreshButton.setSelected(false);
                return;
            }
            refreshButton.setSelected(false);
            // refreshCamera sleeps 500 + 300 + 300 = 1100 ms in total on the calling
            // thread, which here is the UI thread. The chain is then rebuilt from the preset
            // selection: neither C nor A gives 3, A gives 1, C gives 0 or 8 depending on
            // altFilterToggle.
            try {
                cameraController.refreshCamera();
                filterSeekBar.setProgress(0);
                if (!presetButtonC.isSelected()) {
                    if (!presetButtonA.isSelected()) {
                        applyThermalEffect(3);
                    } else {
                        applyThermalEffect(1);
                    }
                } else if (!altFilterToggle.isSelected()) {
                    applyThermalEffect(0);
                } else {
                    applyThermalEffect(8);
                }
            } catch (Exception e) {
                e.printStackTrace();
                Toast.makeText(this, "Camera refresh failed", Toast.LENGTH_SHORT).show();
            } finally {
                refreshButton.setSelected(false);
            }
        } else if (id == ViewIds.camera_switcher) {
            // Ignored while a countdown is pending. The torch is turned off first so that flashOn
            // and the flash button stay in step, since switchCamera releases the current camera
            // when it switches.
            if (countdownTask != null) {
                return;
            }
            if (flashOn) {
                turnFlashOff();
            }
            cameraController.switchCamera();

        } else if (id == ViewIds.zoom_menu_toggle) {
            zoomMenuToggle.setSelected(!zoomMenuToggle.isSelected());
            if (!zoomMenuToggle.isSelected()) {
                zoomMenu.setVisibility(View.GONE);
            } else {
                zoomMenu.setVisibility(View.VISIBLE);
            }

        } else if (id == ViewIds.button_photo_thumbnail) {
            FileTrashManager.getInstance().ensureThermalDirAsync();
            // The viewer opens only when FileTrashManager reports a count above zero, and it
            // starts at position 0.
            int filesCount = FileTrashManager.getInstance().getFilesCount(2);
            if (filesCount > 0) {
                Intent intent = new Intent(this, PhotoViewActivitynew.class);
                intent.putExtra("pos", 0);
                intent.putExtra("isNight", 2);
                intent.putExtra("activity", "photoview");
                startActivity(intent);
            }
        }
    }

    /**
     * The order matters. A recording is stopped first; a pending countdown is cut short and the
     * capture happens at once; in photo mode with a countdown set, a new countdown starts;
     * otherwise the capture or recording toggle happens now. With a 10-second countdown running, a
     * second press captures immediately.
     */
    private void handleShutterClick() {
        if (recording) {
            handleCaptureClick();
        } else if (countdownTask != null) {
            stopTimer();
            handleCaptureClick();
        } else if (shutterButton.getVisibility() == View.VISIBLE && countdownSeconds > 0) {
            startTimer();
        } else {
            handleCaptureClick();
        }
    }

    /**
     * Video mode toggles the recording; photo mode captures through onCountdownFinished.
     */
    private void handleCaptureClick() {
        if (videoModeView.getVisibility() == View.VISIBLE) {
            toggleRecording();
        } else {
            onCountdownFinished();
        }
    }

    /**
     * Owns this screen's open camera. setUpCamera opens it and attaches it to the current
     * preview's GPUImage, releaseCamera tears it down, and refreshCamera and switchCamera chain
     * the two. camera is null whenever no camera is open, which callers check.
     */
    private class CameraController {
        private Camera camera;
        /**
         * Index into the device's cameras, kept across pause and resume, so resumePreview reopens
         * the camera that was chosen last.
         */
        private int cameraId = 0;

        // Guards against overlapping refreshCamera() calls
        private volatile boolean isRefreshing = false;

        /**
         * Points the camera's preview at a new, unused texture, so it no longer renders into the
         * texture GPUImage gave it before the camera is released. A failure is only logged.
         */
        private void disconnectSurfaceTexture(Camera cam) {
            try {
                cam.setPreviewTexture(new SurfaceTexture(0));
            } catch (Exception e) {
                Log.w("MainActivityOldWala", "disconnectSurfaceTexture: " + e.getMessage());
            }
        }

        /**
         * Returns null instead of throwing when the camera cannot be opened.
         */
        private Camera openCamera(int id) {
            try {
                return cameraProvider.openCamera(id);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        /**
         * Opens camera id, sets continuous-picture focus when it is supported, then attaches the
         * camera to gpuImageView's GPUImage with the display rotation, mirrored for front cameras.
         * An exception from the parameter calls releases the camera and leaves camera null.
         */
        private void setUpCamera(int id) {
            camera = openCamera(id);

            if (camera == null) {
                android.util.Log.e("MainActivityOldWala", "setUpCamera: Camera instance is null");
                return;
            }

            try {
                android.hardware.Camera.Parameters cameraParameters = camera.getParameters();

                if (cameraParameters != null) {
                    cameraParameters.get("iso-values");

                    if (cameraParameters.getSupportedFocusModes() != null &&
                            cameraParameters.getSupportedFocusModes().contains(android.hardware.Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE)) {
                        cameraParameters.setFocusMode(android.hardware.Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
                    }

                    camera.setParameters(cameraParameters);
                }
            } catch (RuntimeException e) {
                android.util.Log.e("MainActivityOldWala", "setUpCamera: Camera is being used after release: " + e.getMessage());
                if (camera != null) {
                    try {
                        camera.release();
                    } catch (Exception releaseEx) {
                        android.util.Log.e("MainActivityOldWala", "Error releasing camera: " + releaseEx.getMessage());
                    }
                    camera = null;
                }
                return;
            } catch (Exception e) {
                android.util.Log.e("MainActivityOldWala", "setUpCamera: Exception: " + e.getMessage());
                e.printStackTrace();
            }

            // Without a preview view or GPUImage the method ends here, with the camera open but
            // not attached.
            if (camera == null || gpuImageView == null || gpuImageView.getGPUImage() == null) {
                return;
            }

            try {
                if (camera == null) {
                    android.util.Log.e("MainActivityOldWala", "setUpCamera: Camera instance is null before setUpCamera call");
                    return;
                }

                // An exception from the orientation or camera info calls reaches the outer
                // catches, which release the camera. One thrown inside GPUImage.setUpCamera is
                // caught just below and only logged, and the camera stays open.
                int rotation = cameraProvider.getCameraDisplayOrientation(MainActivityOldWala.this, cameraId);
                CameraOrientation.CameraInfoHolder cameraInfo = new CameraOrientation.CameraInfoHolder();
                cameraProvider.getCameraInfo(cameraId, cameraInfo);
                // Front cameras are mirrored horizontally; the last argument leaves the image
                // unflipped vertically.
                boolean flipHorizontal = cameraInfo.facing == android.hardware.Camera.CameraInfo.CAMERA_FACING_FRONT;

                if (camera != null && gpuImageView != null && gpuImageView.getGPUImage() != null) {
                    try {
                        if (camera != null) {
                            gpuImageView.getGPUImage().setUpCamera(camera, rotation, flipHorizontal, false);
                        }
                    } catch (NullPointerException npe) {
                        android.util.Log.e("MainActivityOldWala", "setUpCamera: NPE in GPUImage.setUpCamera - GL thread may be using null camera: " + npe.getMessage());
                    } catch (RuntimeException re) {
                        android.util.Log.e("MainActivityOldWala", "setUpCamera: RuntimeException in GPUImage.setUpCamera: " + re.getMessage());
                    }
                } else {
                    android.util.Log.e("MainActivityOldWala", "setUpCamera: Camera or GPUImageView became null before setUpCamera call");
                }
            } catch (NullPointerException npe) {
                android.util.Log.e("MainActivityOldWala", "setUpCamera: NullPointerException in setUpCamera: " + npe.getMessage());
                if (camera != null) {
                    try {
                        camera.release();
                    } catch (Exception releaseEx) {
                        android.util.Log.e("MainActivityOldWala", "Error releasing camera: " + releaseEx.getMessage());
                    }
                    camera = null;
                }
            } catch (RuntimeException re) {
                android.util.Log.e("MainActivityOldWala", "setUpCamera: Failed to set up camera in GPUImageView: " + re.getMessage());
                if (camera != null) {
                    try {
                        camera.release();
                    } catch (Exception releaseEx) {
                        android.util.Log.e("MainActivityOldWala", "Error releasing camera: " + releaseEx.getMessage());
                    }
                    camera = null;
                }
            }
        }

        /**
         * Also clears any focus area left by focusAt. Any exception, including one from a null
         * camera, is printed and leaves the parameters unchanged.
         */
        void enableContinuousPicture() {
            try {
                Camera.Parameters params = camera.getParameters();
                if (params.getSupportedFocusModes()
                        .contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE)) {
                    params.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
                }
                if (params.getMaxNumFocusAreas() > 0) {
                    params.setFocusAreas(null);
                }
                camera.setParameters(params);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        /**
         * Same as enableContinuousPicture, but with continuous-video focus for video mode.
         */
        void enableContinuousVideo() {
            try {
                Camera.Parameters params = camera.getParameters();
                if (params.getSupportedFocusModes()
                        .contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO)) {
                    params.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO);
                }
                if (params.getMaxNumFocusAreas() > 0) {
                    params.setFocusAreas(null);
                }
                camera.setParameters(params);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        /**
         * The GL view is paused and given 100 ms before the camera is released. The wait happens
         * on the calling thread, which is the UI thread when called from onPause.
         */
        void pausePreview() {
            // Pause the preview view before the camera is released
            if (gpuImageView != null) {
                try {
                    gpuImageView.onPause();
                    try {
                        Thread.sleep(100);
                    } catch (InterruptedException ie) {
                        Thread.currentThread().interrupt();
                    }
                } catch (Exception e) {
                    android.util.Log.e("MainActivityOldWala", "Error pausing GPUImageView: " + e.getMessage());
                }
            }
            releaseCamera();
        }

        void resumePreview() {
            setUpCamera(cameraId);
        }

        /**
         * Pauses the view, releases and reopens the same camera, then resumes the view, sleeping
         * between the steps. A second call while one is running, or a call during recording, does
         * nothing.
         */
        void refreshCamera() {

            if (isRefreshing) {
                Log.w("MainActivityOldWala", "Refresh already in progress, ignoring");
                return;
            }
            try {
                if (recording) return;
                if (gpuImageView != null) {
                    // The flag is only set when there is a view to pause. The finally clears it on
                    // every exit, including the early return during recording.
                    isRefreshing = true;
                    try {
                        gpuImageView.onPause();
                        Thread.sleep(500);
                    } catch (Exception e) {
                        android.util.Log.e("MainActivityOldWala", "Error pausing GPUImageView: " + e.getMessage());
                    }

                    // Release camera and wait before proceeding
                    releaseCamera();
                    Thread.sleep(300);

                    setUpCamera(cameraId);
                    Thread.sleep(300);

                    if (gpuImageView != null) {
                        try {
                            gpuImageView.onResume();
                        } catch (Exception e) {
                            android.util.Log.e("MainActivityOldWala", "Error resuming GPUImageView: " + e.getMessage());
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                isRefreshing = false;
            }
        }

        void releaseCamera() {
            // Reset before the release, while camera is still open, so onProgressChanged sets zoom
            // 0 on the outgoing camera and the bar starts at 0 for the next one.
            zoomSeekBar.setProgress(0);
            if (camera != null) {
                try {
                    // Each teardown step has its own try, so a failing step does not stop release
                    // from running.
                    camera.setPreviewCallback(null);
                } catch (Exception e) {
                    android.util.Log.e("MainActivityOldWala", "releaseCamera: setPreviewCallback error: " + e.getMessage());
                }
                try {
                    camera.stopPreview();
                } catch (Exception e) {
                    android.util.Log.e("MainActivityOldWala", "releaseCamera: stopPreview error: " + e.getMessage());
                }
                disconnectSurfaceTexture(camera);
                try {
                    camera.release();
                } catch (Exception e) {
                    android.util.Log.e("MainActivityOldWala", "releaseCamera: release error: " + e.getMessage());
                }
                camera = null;
            }
        }

        void switchCamera() {

            // With no cameras, the switch button is hidden and the current camera is kept.
            if (cameraProvider.getNumberOfCameras() == 0) {
                switchCameraButton.setVisibility(View.GONE);
                return;
            }

            releaseCamera();

            try {
                // The id cycles through all cameras: with two, 0 becomes 1 and 1 becomes 0; with
                // one, the same camera is reopened.
                cameraId = (cameraId + 1) % cameraProvider.getNumberOfCameras();
            } catch (Exception e) {
                e.printStackTrace();
            }

            setUpCamera(cameraId);
        }
    }
}
