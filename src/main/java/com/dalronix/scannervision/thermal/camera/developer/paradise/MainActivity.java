/*
 * Runs a camera screen that shows a GPUImage-filtered live preview with hardware-plus-digital
 * zoom, exposure, saturation and white balance controls, overlaid with coordinates, local and GMT
 * time, sun and moon rise, set and transit times and a solar compass. onCreate looks up views,
 * wires listeners and restores saved settings. onResume then builds the preview view, opens the
 * camera through CameraLoader and installs a filter chain of transform, tone, saturation, exposure
 * and MovieWriter. onPause tears this down and saves the settings again. Location runs from
 * permission checks through a location-settings check into fused-provider requests, and the first
 * fix stored in lastLocation feeds the overlay, compass and sun/moon labels. A mode menu starts
 * other camera activities once camera, audio and media permissions are all granted.
 */
package com.dalronix.scannervision.thermal.camera.developer.paradise;

import android.Manifest;
import android.animation.Animator;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentSender;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Point;
import android.graphics.Rect;
import android.hardware.Camera;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.opengl.Matrix;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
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
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Group;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import app.camera.CameraLoader;
import app.camera.FileTrashManager;
import app.camera.FontSpan;
import app.camera.ShutterSoundPlayer;
import app.camera.SolarCompass;
import app.camera.SunMoonCalculator;
import app.camera.TelescopePrefs;
import app.camera.ToneFilter;
import app.camera.WindowInsetsHelper;

import app.camera.FontCache;

import app.ui.BoolIds;
import app.ui.FailureCallback;
import app.ui.GeocodeTask;
import app.ui.IconIds;
import app.ui.LayoutIds2;
import app.ui.PrintStackTraceHandler;
import app.ui.ResultCallback;
import app.ui.StringIds2;
import app.ui.ViewIds;

import jp.co.cyberagent.android.gpuimage.GPUImageView;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageExposureFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageFilterGroup;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageSaturationFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageTransformFilter;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;
import org.joda.time.base.AbstractDateTime;
import org.joda.time.base.AbstractInstant;
import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;

import com.bumptech.glide.Glide;
import com.google.android.gms.common.api.ResolvableApiException;
import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationResult;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.LocationSettingsRequest;
import com.google.android.gms.location.LocationSettingsResponse;
import com.google.android.gms.location.LocationSettingsStates;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.permissionx.guolindev.PermissionX;
import com.dalronix.scannervision.thermal.camera.developer.paradise.adhelper.Pasa_N_Ac;
import com.dalronix.scannervision.thermal.camera.developer.paradise.bigtelescope.M_Ac;
import com.dalronix.scannervision.thermal.camera.developer.paradise.thermalold.MainActivityOldWala;
import com.dalronix.scannervision.thermal.camera.developer.paradise.widgets.RollerView;

import video.writer.MovieWriter;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;
import java.util.Timer;
import java.util.TimerTask;

/**
 * The activity is its own click, seek bar and sensor listener: every view registered with
 * setOnClickListener(this) is routed through onClick, and onSensorChanged receives accelerometer
 * events between onResume and onPause.
 */
@SuppressLint({"ClickableViewAccessibility", "ResourceAsColor"})
public class MainActivity extends AppCompatActivity implements SeekBar.OnSeekBarChangeListener, View.OnClickListener, SensorEventListener {

    // Joda pattern for a full timestamp with milliseconds and a numeric zone offset.
    public static final DateTimeFormatter isoTimestampFormat = DateTimeFormat.forPattern("yyyy-MM-dd'T'HH:mm:ss.SSSZ");
    // 24-hour hours and minutes; updateSunMoonTimes formats both the LOC and the GMT half of each
    // label with it.
    public static final DateTimeFormatter hourMinuteFormat = DateTimeFormat.forPattern("HH:mm");

    // Set by markLastMotion and cleared only when startAutoFocus actually issues an autoFocus
    // call; the autofocus timer polls it every 500 ms.
    private boolean autoFocusPending;
    // When true, accelerometer motion schedules refocusing; when false, taps on the preview set
    // focus areas instead. Persisted under the key autoFocusEnabled.
    private boolean autoFocusEnabled;
    // Epoch millis of the last detected motion or focus tap; a refocus waits until more than 1000
    // ms have passed since this moment.
    private long lastMotionTime;
    // Digital scale applied to the preview by updateZoom. It stays 1 while the camera's zoom
    // ratios still cover zoomLevel, and carries the remaining magnification once the top ratio is
    // reached.
    private float zoomScale = 1.0F;
    private int deviceOrientation = 0;
    // Requested total magnification, kept in [1, 45] by changeZoom, shown by the zoom label and
    // persisted as currentZoom.
    private float zoomLevel = 1.0F;
    // 1 auto, 2 daylight, 3 fluorescent, 4 incandescent, 5 cloudy, as mapped in applyWhiteBalance;
    // taken from the tapped button's tag and persisted.
    private int whiteBalanceMode;
    // Shows the target group; toggled by its button and persisted as showTarget.
    private boolean targetEnabled;
    // Shows the compass group and icon; persisted as showCompass.
    private boolean compassEnabled;
    // Shows the sun/moon group and needles; flipping it also asks for a location fix. Persisted as
    // showSunMoon.
    private boolean sunMoonEnabled;
    // The four filter fields are created by setupFilterChain on each onResume and stay null before
    // that, which is why the seek bar listeners and recording code check them for null.
    private GPUImageExposureFilter exposureFilter;
    private GPUImageSaturationFilter saturationFilter;
    private GPUImageTransformFilter transformFilter;
    private ToneFilter toneFilter;
    // Enabled in onResume when the device can detect orientation and disabled in onPause.
    private OrientationEventListener orientationListener;
    // Read once in onCreate from the device's camera-flash feature; the flash button shows a toast
    // instead of toggling when it is false.
    private boolean hasFlash;
    // Owns the open camera; getCamera reads through it, and its open and release are paired with
    // onResume and onPause.
    private CameraLoader cameraManager;

    // Released in onPause; play is called on each picture when the player exists.
    private ShutterSoundPlayer shutterSound;
    private ImageView soundToggleIcon;

    //UI
    ConstraintLayout controlsLayout;
    // Drawn onto the saved photo bitmap at its own offset by savePictureWithOverlay and hidden
    // afterwards.
    private ConstraintLayout captureOverlay;
    // The GPUImageView is inserted here at index 0 on each resume, so the overlay children
    // declared in the layout draw above the preview, and removed again in onPause.
    private ConstraintLayout previewContainer;
    private ConstraintLayout modeSelectionLayout;
    private ConstraintLayout modeMenuLayout;

    // Recreated in every onResume by setupPreview; only the newest instance holds the filter chain
    // and touch listener.
    private GPUImageView gpuImageView;
    private ImageView thermalModeIcon;
    private ImageView nightModeIcon;
    private ImageView gpsModeIcon;
    private ImageView hdZoomModeIcon;
    private ImageView recordButton;
    private ImageView lastPhotoThumbnail;
    private ImageView switchCameraButton;
    private ImageView locationToggle;
    private ImageView compassToggle;
    private ImageView sunMoonToggle;
    private ImageView targetToggle;
    private ImageView flashButton;
    private ImageView autoWbButton;
    private ImageView daylightWbButton;
    private ImageView fluorescentWbButton;
    private ImageView incandescentWbButton;
    private ImageView cloudyWbButton;
    private ImageView compassIcon;
    private ImageView autoFocusToggle;
    private ImageView focusIndicator;
    private ImageView captureButton;

    private SeekBar exposureSeekBar;
    private TextView locationStatusTop;
    private TextView locationStatusBottom;
    private TextView zoomLabel;
    private TextView longitudeLabel;
    private TextView longitudeLabelGmt;
    private TextView latitudeLabel;
    private TextView latitudeLabelGmt;
    // US month abbreviation, day and year separated by two spaces; shown in both local date views
    // on every clock tick.
    SimpleDateFormat dateFormat = new SimpleDateFormat("MMM dd  yyyy", Locale.US);
    private TextView localDateText;
    private TextView localDateTextSecondary;
    private TextView gmtTimeTextSecondary;
    private TextView gmtTimeText;
    private TextView permissionMessage;
    // Shown with a permission-specific message after a denial; the back button hides it before it
    // leaves the screen.
    private View permissionPrompt;
    private TextView dateText;
    private TextView dateTextSecondary;
    private SeekBar saturationSeekBar;
    // Shows the recording time as HH:MM:SS, reset to 00:00:00 when a recording ends.
    private TextView elapsedTimeText;

    private Group sunMoonGroup;
    private Group targetGroup;
    private Group locationGroup;
    private Group compassGroup;
    // Both needles use alpha 1 or 0 with the sun/moon toggle so they stay laid out for
    // SolarCompass even while invisible.
    private View sunNeedleView;
    private View moonNeedleView;

    private SolarCompass solarCompass;
    private View thumbnailOverlay;

    // Mirrors whether torch mode was last applied successfully; the flash methods change it only
    // after setParameters succeeds.
    private boolean flashOn;
    // Guards recording: startRecording proceeds only when false, stopRecording only when true, and
    // photo capture refuses while it is set.
    private boolean isRecording;
    // Counts whole seconds of the current recording, incremented on the timer thread and reset by
    // resetRecordingTimer.
    private long recordingSeconds = 0L;

    private int screenWidth;
    private int screenHeight;

    // Created during activity construction on the main thread, so the focus indicator is hidden on
    // that thread.
    private Handler delayHandler = new Handler();
    // Posted one second after a focus result; focusOnArea removes any pending post first so a new
    // tap keeps the indicator up.
    private Runnable hideFocusRunnable = new Runnable() {
        @Override
        public void run() {
            focusIndicator.setVisibility(View.GONE);
        }
    };

    // Null until the first fix arrives. Several paths skip work once it is set, so only one fix is
    // requested per activity instance.
    private Location lastLocation;

    private SensorManager sensorManager;
    private Sensor accelerometer;
    // Previous accelerometer sample, per axis in m/s²; compared with each new sample to detect
    // movement.
    private float lastAccelX = 0.0F;
    private float lastAccelY = 0.0F;
    private float lastAccelZ = 0.0F;

    // The task currently counting recording seconds; cancelled and replaced when a recording
    // starts and cleared when it is reset.
    private TimerTask recordingTimerTask;
    // Non-null only between startAutoFocusTimer and stopAutoFocusTimer, which keeps a second timer
    // from being started.
    private Timer autoFocusTimer;

    // Created once in onCreate and shared by every recording; each recording schedules a fresh
    // task on it.
    private Timer elapsedTimer;

    // Last filter in the chain so it receives fully filtered frames. stopRecording sets it to
    // null, and the next startRecording then builds a new writer and chain.
    private MovieWriter movieRecorder;
    // Output file of the current or last recording; captured by stopRecording's delayed task
    // before the next recording can replace it.
    private File recordingFile;

    // Used only by requestLastLocation, which updates labels without storing lastLocation.
    private FusedLocationProviderClient lastLocationClient;
    // Used by fetchLocation and requestLocationWithFallback, both of which store the fix in
    // lastLocation.
    private FusedLocationProviderClient locationRequestClient;

    // Replaced by a new main-thread Handler on every startClockTicker call; stopClockTicker
    // removes the ticker from the current one.
    private Handler clockHandler;

    // X position of the previous roller touch event, used to turn each move into a pixel delta.
    private float lastRollerX;

    // False until the first accelerometer event, which seeds the previous sample so the first
    // delta is zero.
    private boolean sensorReady;

    // Set to GMT in onCreate; the local formatter keeps the device's default zone.
    SimpleDateFormat gmtTimeFormat = new SimpleDateFormat("HH:mm", Locale.US);
    SimpleDateFormat localTimeFormat = new SimpleDateFormat("HH:mm", Locale.US);

    // Re-posts itself one second after each run, so the clock keeps updating until stopClockTicker
    // removes it.
    private final Runnable clockTicker = new Runnable() {
        @Override
        public void run() {
            updateClock();
            clockHandler.postDelayed(this, 1000L);
        }
    };

    // One of thermal, night, gps or hd_zoom; restored from saved state or the launching intent and
    // used to highlight the mode menu.
    private String selectedMode = "gps";
    // Tracks the mode menu's visibility so show and hide change it only when it actually differs.
    private boolean modeMenuVisible = false;

    // Runs once per second from clockTicker. It writes the local date to both date views and a GMT
    // time in one-line and two-line forms; the formatters are built per call with the device
    // locale.
    private void updateClock() {
        // UI-only: update HUD and status texts without touching camera/MediaRecorder
        Date now = new Date();
        String datePart = "" + dateFormat.format(now);
        String timeLocal = localTimeFormat.format(now);
        String utc = gmtTimeFormat.format(now);

        // Time spans are built on every tick with the cached time typeface.
        SpannableString localTimeSpannableString = new SpannableString(timeLocal);
        localTimeSpannableString.setSpan(new FontSpan("", FontCache.loadTypeface(MainActivity.this, getString(StringIds2.fontTime))), 0, timeLocal.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        SpannableString gmtSpannableString = new SpannableString(utc);
        gmtSpannableString.setSpan(new FontSpan("", FontCache.loadTypeface(MainActivity.this, getString(StringIds2.fontTime))),
                0, timeLocal.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        // Bottom left text views
        localDateText.setText(TextUtils.concat(datePart));
        localDateTextSecondary.setText(TextUtils.concat(datePart));

        // GMT time for left sidebar (bottom left)
        Calendar calendar = Calendar.getInstance();
        // HH:mma prints the 24-hour clock followed by the AM/PM marker, for example 14:30PM; the
        // second pattern moves the marker onto its own line as 14:30 and PM.
        SimpleDateFormat gmtFormat = new SimpleDateFormat("HH:mma", Locale.getDefault());
        SimpleDateFormat gmtTwoLineFormat = new SimpleDateFormat("HH:mm\na", Locale.getDefault());
        // Both formatters are pinned to GMT, so the result does not depend on the device zone.
        gmtFormat.setTimeZone(TimeZone.getTimeZone("GMT"));
        gmtTwoLineFormat.setTimeZone(TimeZone.getTimeZone("GMT"));

        String gmtTimeFormatted = gmtFormat.format(calendar.getTime());
        String gmtTwoLineFormatted = gmtTwoLineFormat.format(calendar.getTime());

        // Produces text such as " GMT 14:30PM" in the one-line view and "GMT", "14:30", "PM" on
        // three lines in the secondary view.
        gmtTimeText.setText(TextUtils.concat(" GMT ", gmtTimeFormatted));
        gmtTimeTextSecondary.setText(TextUtils.concat("GMT\n", gmtTwoLineFormatted));
    }

    // Takes a roller drag in pixels, where 100 px is one magnification step: a 120 px drag from
    // 2.0 gives 3.2 and a -300 px drag from 2.0 clamps to 1. zoomScale is reset to the whole level
    // so updateZoom can then split it between hardware zoom and preview scaling.
    public void changeZoom(float zoom) {
        float newZoom = zoomLevel + zoom / 100.0F;
        zoomLevel = newZoom;
        if (newZoom > 45.0F) {
            zoomLevel = 45.0F;
        } else if (newZoom < 1.0F) {
            zoomLevel = 1.0F;
        }
        zoomScale = zoomLevel;
        updateZoom();
    }

    // Arms the autofocus timer: after more than a second with no further calls, the timer runs
    // startAutoFocus.
    private void markLastMotion() {
        autoFocusPending = true;
        lastMotionTime = new Date().getTime();
    }

    // Shoots a photo once the camera is focused. Nothing happens without a camera, and a toast
    // refuses while recording.
    private void focusAndTakePicture() {
        if (getCamera() == null) return;

        if (isRecording) {
            Toast.makeText(this, "Please stop recording first", Toast.LENGTH_SHORT).show();
            return;
        }

        try {
            // In continuous-picture mode the camera is already focusing, so the picture is taken
            // at once without an autoFocus call.
            if (getCamera().getParameters().getFocusMode().equals("continuous-picture")) {
                takePicture();
                return;
            }

            // The callback takes the picture whether focusing succeeded or failed.
            getCamera().autoFocus(new Camera.AutoFocusCallback() {
                @Override
                public void onAutoFocus(boolean success, Camera camera) {
                    takePicture();
                }
            });
        } catch (Exception e) {
            // An exception from reading the focus mode or starting autofocus falls back to taking
            // the picture directly.
            takePicture();
        }
    }

    // Needs either location permission plus an enabled GPS provider; otherwise nothing is
    // requested.
    private void fetchLocationIfEnabled() {
        // Check permissions
        boolean hasPermission = ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
                || ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED;

        if (hasPermission && isGpsEnabled()) {
            // After 200 ms it asks both for the last known fix, which only fills the coordinate
            // labels, and for a fix with live updates as a fallback, which also stores
            // lastLocation.
            new Handler().postDelayed(
                    new Runnable() {
                        @Override
                        public void run() {
                            requestLastLocation();
                            requestLocationWithFallback();
                        }
                    }, 200L
            );
        }
    }

    // Receives the result of the location-settings resolution started by onLocationSettingsFailure
    // with request code 104.
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (data != null) {
            LocationSettingsStates.fromIntent(data);
        }

        // Handle GPS settings result
        if (requestCode == 104) { // REQUEST_LOCATION_SETTINGS
            // On acceptance the status shows the searching text and fetchLocation is retried, now
            // that settings allow a fix.
            if (resultCode == RESULT_OK) {
                // GPS enabled successfully
                locationStatusTop.setText(getString(StringIds2.locationSearching));
                locationStatusBottom.setText(getString(StringIds2.locationSearching));
                // Request location again
                fetchLocation();
            } else if (resultCode == RESULT_CANCELED) {
                // User refused to enable GPS
                if (lastLocation == null) {
                    // The disabled text appears only when no fix is cached; an existing fix keeps
                    // its display.
                    locationStatusTop.setText(getString(StringIds2.locationDisabled));
                    locationStatusBottom.setText(getString(StringIds2.locationDisabled));
                    locationStatusTop.setVisibility(View.VISIBLE);
                    locationStatusBottom.setVisibility(View.VISIBLE);
                }
            }
        }
    }

    // Both fine and coarse permission must be granted to go straight to fetching; otherwise both
    // are requested with code 1, and the answer continues in onRequestPermissionsResult.
    private void ensureLocationPermission() {
        boolean fine = ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED;
        boolean coarse = ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED;

        if (fine && coarse) {
            // Permission already granted → fetch location
            fetchLocationIfEnabled();
        } else {
            // Permission not granted → request both
            ActivityCompat.requestPermissions(
                    this,
                    new String[]{
                            Manifest.permission.ACCESS_FINE_LOCATION,
                            Manifest.permission.ACCESS_COARSE_LOCATION
                    },
                    1 // PERMISSION_REQUEST_CODE
            );
        }
    }

    // No-op while the flash is already on. Torch mode keeps the light lit continuously, and
    // flashOn changes only after setParameters succeeds, so a failure leaves the state and icon
    // off.
    private void turnFlashOn() {
        if (!flashOn) {
            try {
                Camera.Parameters parameters = getCamera().getParameters();
                parameters.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
                getCamera().setParameters(parameters);

                flashOn = true;
                updateFlashIcon();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    // Mirror of turnFlashOn: no-op while off, and the state changes only after the camera accepts
    // FLASH_MODE_OFF. onPause and switching cameras call it so the torch does not stay lit.
    private void turnFlashOff() {
        if (flashOn) {
            try {
                Camera.Parameters parameters = getCamera().getParameters();
                parameters.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
                getCamera().setParameters(parameters);

                flashOn = false;
                updateFlashIcon();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    // The selected state drives the button's drawable, so it always reflects flashOn.
    private void updateFlashIcon() {
        // Update flash icon based on flash state
        flashButton.setSelected(flashOn);
    }

    // Needs both the icon and the player; the icon reflects the player's enabled state after every
    // toggle.
    private void updateSoundIcon() {
        if (soundToggleIcon == null || shutterSound == null) return;

        if (shutterSound.isEnabled()) {
            soundToggleIcon.setImageResource(IconIds.icSoundOn);
        } else {
            soundToggleIcon.setImageResource(IconIds.icSoundOff);
        }
    }

    // Cancelling a Timer cannot be undone, so the field is cleared to let startAutoFocusTimer
    // build a new one on the next resume.
    private void stopAutoFocusTimer() {
        if (autoFocusTimer != null) {
            autoFocusTimer.cancel();
            autoFocusTimer = null;
        }
    }

    // Starts one timer per resume that checks right away and then every 500 ms. Each tick hops to
    // the UI thread before touching the camera. Example: motion at t=0 is checked at 500 and 1000
    // ms, where 1000 is not more than 1000, and focuses at the 1500 ms tick.
    private void startAutoFocusTimer() {
        if (autoFocusTimer == null) {
            autoFocusTimer = new Timer();
            // Refocus once the device has been still for more than a second
            autoFocusTimer.schedule(new TimerTask() {
                @Override
                public void run() {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            long now = new Date().getTime();
                            if (autoFocusPending && now - lastMotionTime > 1000L) {
                                startAutoFocus();
                            }
                        }
                    });
                }
            }, 0L, 500L);
        }
    }

    // Issues autoFocus only in auto or macro focus mode; the callback shows a success or failure
    // icon and hides it one second later.
    private void startAutoFocus() {
        if (getCamera() == null) return;

        try {
            String focusMode = getCamera().getParameters().getFocusMode();

            if (focusMode.equals(Camera.Parameters.FOCUS_MODE_AUTO) || focusMode.equals(Camera.Parameters.FOCUS_MODE_MACRO)) {
                getCamera().autoFocus(new Camera.AutoFocusCallback() {
                    @Override
                    public void onAutoFocus(boolean success, Camera camera) {
                        focusIndicator.setImageResource(success ? IconIds.icFocusSuccess : IconIds.icFocusFailed);
                        delayHandler.postDelayed(hideFocusRunnable, 1000L);
                    }
                });
                // The pending flag is cleared only here, so in other focus modes it stays set and
                // every tick checks again without effect.
                autoFocusPending = false;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // Exposure maps progress linearly to EV as progress/20 - 2: 0 gives -2, 38 gives -0.1, 80
    // gives +2. Saturation maps 0..100 to 0..2, so 50 is 1.0, which is unchanged saturation.
    private void applySeekBarFilters() {
        float ev = exposureSeekBar.getProgress() / 20f - 2f;
        exposureFilter.setExposure(ev);

        float sat = mapPercentToRange(saturationSeekBar.getProgress(), 0.0F, 2.0F);
        saturationFilter.setSaturation(sat);
    }

    // Linear map of a percentage onto [min, max], e.g. 25 over [0, 2] gives 0.5; values outside
    // 0..100 extrapolate past the ends.
    private float mapPercentToRange(int percent, float min, float max) {
        return (max - min) * percent / 100.0F + min;
    }

    // Hides the permission prompt and opens this app's details page in system settings, where the
    // user can grant permissions by hand.
    public void btnTurnOn_Click(View view) {
        permissionPrompt.setVisibility(View.GONE);

        Intent settingsIntent = new Intent();
        settingsIntent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        Uri uri = Uri.fromParts("package", getPackageName(), null);
        settingsIntent.setData(uri);
        startActivity(settingsIntent);
    }

    // The dialog cannot be dismissed by tapping outside it; Yes opens the system location
    // settings, No only closes it.
    private void showGpsDisabledDialog() {
        // Notify that GPS is disabled
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        // Must run on the main thread; checkLocationServices posts it with runOnUiThread for that
        // reason.
        builder.setMessage("Your GPS seems to be disabled, do you want to enable it?").setCancelable(false).setPositiveButton("Yes", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
            }
        }).setNegativeButton("No", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                dialog.cancel();
            }
        });
        builder.create().show();
    }

    // This needs a cached location and is otherwise a no-op. Degrees become radians, so 90° is
    // π/2. Every label shows the value from toLocalDateTime as LOC, followed by the computed time as
    // GMT. Any exception leaves the previous texts unchanged.
    private void updateSunMoonTimes() {
        if (lastLocation != null) {
            int sunRiseTime[], sunSetTime[], sunTransitTime[];
            int moonRiseTime[], moonSetTime[], moonTransitTime[];

            // get the current time data
            AbstractDateTime now = DateTime.now(DateTimeZone.UTC);
            int year = now.getYear();
            int month = now.getMonthOfYear();
            int day = now.getDayOfMonth();
            int hour = now.getHourOfDay();
            int minute = now.getMinuteOfHour();
            int seconds = now.getSecondOfMinute();

            // get the longitude and latitude coordinate
            double longitude = (lastLocation.getLongitude());
            double latitude = (lastLocation.getLatitude());

            double convertedLongitude = longitude;
            double convertedLatitude = latitude;

            // put the longitude and latitude into radians instead of degrees
            convertedLongitude = convertedLongitude * (Math.PI / 180);
            convertedLatitude = convertedLatitude * (Math.PI / 180);

            try {
                // The calculator takes longitude before latitude, both in radians.
                SunMoonCalculator smCalc = new SunMoonCalculator(year, month, day, hour, minute, seconds, convertedLongitude, convertedLatitude);

                // calculate the sun and moon rise, set and transit for today's date
                smCalc.calcSunAndMoon();

                // Each time array is read by toDateTime as year, month, day, hour, minute, second.
                sunRiseTime = SunMoonCalculator.toTimeArray(smCalc.sun.rise);
                sunSetTime = SunMoonCalculator.toTimeArray(smCalc.sun.set);
                sunTransitTime = SunMoonCalculator.toTimeArray(smCalc.sun.transit);

                moonRiseTime = SunMoonCalculator.toTimeArray(smCalc.moon.rise);
                moonSetTime = SunMoonCalculator.toTimeArray(smCalc.moon.set);
                moonTransitTime = SunMoonCalculator.toTimeArray(smCalc.moon.transit);

                // The label views are looked up on every call rather than cached in fields.
                TextView txtSunRise = findViewById(ViewIds.txtSunRise);
                TextView txtMoonRise = findViewById(ViewIds.txtMoonRise);
                TextView txtSunSet = findViewById(ViewIds.txtSunSet);
                TextView txtSunTransit = findViewById(ViewIds.txtSunTransit);
                TextView txtDayName = findViewById(ViewIds.txtDayName);

                TextView txtMoonSet = findViewById(ViewIds.txtMoonSet);
                TextView txtMoonTransit = findViewById(ViewIds.txtMoonTransit);
                TextView txtDayName2 = findViewById(ViewIds.txtDayName2);

                // Each event is built as a UTC DateTime and then shifted to the device zone for
                // the LOC part; for a zone at UTC+5:30, a 06:12 GMT sunrise reads 11:42 LOC.
                DateTime sunRiseGmt = toDateTime(sunRiseTime);
                AbstractInstant sunRiseLocal = toLocalDateTime(sunRiseGmt);
                txtSunRise.setText(String.format("%s LOC\n%s GMT", sunRiseLocal.toString(hourMinuteFormat), sunRiseGmt.toString(hourMinuteFormat)));

                DateTime sunTransitGmt = toDateTime(sunTransitTime);
                AbstractInstant sunTransitLocal = toLocalDateTime(sunTransitGmt);
                txtSunTransit.setText(String.format("%s LOC\n%s GMT", sunTransitLocal.toString(hourMinuteFormat), sunTransitGmt.toString(hourMinuteFormat)));

                DateTime sunSetGmt = toDateTime(sunSetTime);
                AbstractInstant sunSetLocal = toLocalDateTime(sunSetGmt);
                txtSunSet.setText(String.format("%s LOC\n%s GMT", sunSetLocal.toString(hourMinuteFormat), sunSetGmt.toString(hourMinuteFormat)));

                DateTime moonRiseGmt = toDateTime(moonRiseTime);
                AbstractInstant moonRiseLocal = toLocalDateTime(moonRiseGmt);
                txtMoonRise.setText(String.format("%s LOC\n%s GMT", moonRiseLocal.toString(hourMinuteFormat), moonRiseGmt.toString(hourMinuteFormat)));

                // The day name comes from the device's local calendar date, not the UTC date used
                // for the calculation.
                String dayName = new SimpleDateFormat("EEEE", Locale.getDefault()).format(Calendar.getInstance().getTime());
                txtDayName.setText(dayName);
                txtDayName2.setText(dayName);

                DateTime moonTransitGmt = toDateTime(moonTransitTime);
                AbstractInstant moonTransitLocal = toLocalDateTime(moonTransitGmt);
                txtMoonTransit.setText(String.format("%s LOC\n%s GMT", moonTransitLocal.toString(hourMinuteFormat), moonTransitGmt.toString(hourMinuteFormat)));

                DateTime moonSetGmt = toDateTime(moonSetTime);
                AbstractInstant moonSetLocal = toLocalDateTime(moonSetGmt);
                txtMoonSet.setText(String.format("%s LOC\n%s GMT", moonSetLocal.toString(hourMinuteFormat), moonSetGmt.toString(hourMinuteFormat)));
            } catch (Exception ex) {
            }
        }
    }

    // This does nothing once a location is cached. The != PERMISSION_DENIED checks mean granted,
    // since checkSelfPermission returns only one of the two. Priority 100 is high accuracy. Only
    // the first non-null fix from updates is used; the callback then hands itself to removeLocationUpdates, the call
    // requestLocationWithFallback makes once its fix arrives.
    private void fetchLocation() {
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_DENIED
                && ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_DENIED
                && lastLocation == null) {
            locationRequestClient.getLastLocation().addOnSuccessListener(new OnSuccessListener<Location>() {
                @Override
                public void onSuccess(Location location) {
                    if (location == null) {
                        LocationRequest request = new LocationRequest();
                        request.setPriority(100);
                        request.setInterval(1000L);
                        request.setFastestInterval(5000L);
                        // onSuccess runs on the main thread, so Looper.myLooper() here is the main
                        // looper and updates are delivered there.
                        locationRequestClient.requestLocationUpdates(request, new LocationCallback() {
                            @Override
                            public void onLocationResult(LocationResult result) {
                                if (result != null) {
                                    for (Location found : result.getLocations()) {
                                        if (found != null) {
                                            lastLocation = found;
                                            LocationServices.getFusedLocationProviderClient(MainActivity.this).removeLocationUpdates(this);
                                            updateLocationOverlay();
                                            updateSunMoonTimes();
                                            return;
                                        }
                                    }
                                }
                            }
                        }, Looper.myLooper());
                        return;
                    }
                    lastLocation = location;
                    updateLocationOverlay();
                    updateSunMoonTimes();
                }
            }).addOnFailureListener(PrintStackTraceHandler.INSTANCE);
        }
    }

    // Gets a fix in two stages. The last known location is used when it exists; a null result or a
    // failed task starts high-accuracy updates on the main looper instead. The first non-null fix
    // then stores lastLocation, stops the updates and refreshes the overlay, the sun and moon
    // times and the coordinate labels.
    @SuppressLint("MissingPermission")
    private void requestLocationWithFallback() {
        // Returns only when both permissions are missing; either one is enough to continue.
        if ((ContextCompat.checkSelfPermission(MainActivity.this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) &&
                (ContextCompat.checkSelfPermission(MainActivity.this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED)) {
            return;
        }

        try {
            // A last-known fix is used as is, without waiting for a fresh update.
            locationRequestClient.getLastLocation().addOnSuccessListener(new OnSuccessListener<Location>() {
                @Override
                public void onSuccess(Location location) {
                    if (location != null) {
                        lastLocation = location;
                        updateLocationOverlay();
                        updateSunMoonTimes();
                        updateLocationDisplay(location.getLatitude(), location.getLongitude());
                        return;
                    }
                    // Updates are asked for every second, at most twice a second, at high
                    // accuracy; the callback removes itself after its first fix.
                    LocationRequest request = new LocationRequest();
                    request.setPriority(100);
                    request.setInterval(1000L);
                    request.setFastestInterval(500L);
                    // The one-element holder gives the anonymous callback a final reference to
                    // itself, so it can pass itself to removeLocationUpdates from inside onLocationResult.
                    final LocationCallback[] callbackHolder = new LocationCallback[1];
                    callbackHolder[0] = new LocationCallback() {
                        @Override
                        public void onLocationResult(LocationResult result) {
                            if (result != null) {
                                for (Location found : result.getLocations()) {
                                    if (found != null) {
                                        lastLocation = found;
                                        if (callbackHolder[0] != null) {
                                            locationRequestClient.removeLocationUpdates(callbackHolder[0]);
                                        }
                                        updateLocationOverlay();
                                        updateSunMoonTimes();
                                        updateLocationDisplay(found.getLatitude(), found.getLongitude());
                                        return;
                                    }
                                }
                            }
                        }
                    };
                    locationRequestClient.requestLocationUpdates(request, callbackHolder[0], Looper.getMainLooper());
                }
            }).addOnFailureListener(new OnFailureListener() {
                @Override
                public void onFailure(Exception error) {
                    LocationRequest request = new LocationRequest();
                    request.setPriority(100);
                    request.setInterval(1000L);
                    request.setFastestInterval(500L);
                    final LocationCallback[] callbackHolder = new LocationCallback[1];
                    callbackHolder[0] = new LocationCallback() {
                        @Override
                        public void onLocationResult(LocationResult result) {
                            if (result != null) {
                                for (Location found : result.getLocations()) {
                                    if (found != null) {
                                        lastLocation = found;
                                        if (callbackHolder[0] != null) {
                                            locationRequestClient.removeLocationUpdates(callbackHolder[0]);
                                        }
                                        updateLocationOverlay();
                                        updateSunMoonTimes();
                                        updateLocationDisplay(found.getLatitude(), found.getLongitude());
                                        return;
                                    }
                                }
                            }
                        }
                    };
                    locationRequestClient.requestLocationUpdates(request, callbackHolder[0], Looper.getMainLooper());
                }
            });
        } catch (Exception e) {
            // Errors thrown while scheduling the request are logged, and no fix is fetched on this
            // path.
            Log.e("MainActivity", "Error requesting location: " + e.getMessage());
        }
    }

    // Fills the coordinate labels and geocoded date text from the last known fix. It does not
    // store lastLocation, so the overlay and sun/moon times stay unchanged.
    @SuppressLint("MissingPermission")
    private void requestLastLocation() {
        boolean hasFineLocation = ContextCompat.checkSelfPermission(MainActivity.this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED;
        boolean hasCoarseLocation = ContextCompat.checkSelfPermission(MainActivity.this, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED;
        Task<Location> lastLocationTask;
        if (!hasFineLocation && !hasCoarseLocation) {
            return;
        }
        lastLocationTask = lastLocationClient.getLastLocation();

        // Passing the activity scopes the listener to it, so the listener is removed when the
        // activity stops.
        lastLocationTask.addOnSuccessListener(this, new OnSuccessListener<Location>() {
            @Override
            public void onSuccess(Location location) {
                if (location != null) {
                    double latitude = location.getLatitude();
                    double longitude = location.getLongitude();
                    updateLocationDisplay(latitude, longitude);
                }
            }
        });
    }

    /**
     * Update location display in UI
     */
    private void updateLocationDisplay(double latitude, double longitude) {
        // GeocodeTask receives both date views to fill in from the coordinates. The labels show
        // the raw doubles, such as 12.5 and -3.25, in both the local and GMT panels.
        new GeocodeTask(this, dateText, dateTextSecondary).execute(new Double[]{latitude, longitude});
        latitudeLabel.setText(String.valueOf(latitude));
        latitudeLabelGmt.setText(String.valueOf(latitude));
        longitudeLabel.setText(String.valueOf(longitude));
        longitudeLabelGmt.setText(String.valueOf(longitude));
    }

    // Stores the display size in pixels; the fields are only written here.
    public void measureScreen() {
        // measure and save screen size
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        screenWidth = dm.widthPixels;
        screenHeight = dm.heightPixels;
    }

    // Reads the camera held by CameraLoader; callers treat null as no open camera and return
    // early.
    private Camera getCamera() {
        return cameraManager.getCamera();
    }

    // The seek bars found in onCreate get their own anonymous listeners, so these interface bodies
    // stay empty.
    @Override
    public void onProgressChanged(
            SeekBar seekBar,
            int progress,
            boolean fromUser
    ) {

    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {

    }

    // Checks only the GPS provider; network-based location does not count as enabled here.
    private boolean isGpsEnabled() {
        return ((LocationManager) getSystemService(Context.LOCATION_SERVICE)).isProviderEnabled(LocationManager.GPS_PROVIDER);
    }

    // The order matters: window features before setContentView, view lookups after it, the sound
    // toggle after the ShutterSoundPlayer exists, and toggleLocation after the location views are
    // found. Each group of lookups is wrapped so a missing resource is logged instead of stopping
    // the rest.
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The first back press only hides a visible permission prompt; otherwise the callback
        // disables itself and dispatches again so the default back handling runs instead of this
        // callback.
        getOnBackPressedDispatcher().addCallback(this, new OnBackPressedCallback(true) {
            @Override
            public void handleOnBackPressed() {
                if (permissionPrompt.getVisibility() == View.VISIBLE) {
                    permissionPrompt.setVisibility(View.GONE);
                    return;
                }
                setEnabled(false);
                getOnBackPressedDispatcher().onBackPressed();
            }
        });
        try {
            // Tablets, flagged by a boolean resource, are locked to landscape.
            if (getResources().getBoolean(BoolIds.isTablet)) {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            }
        } catch (Resources.NotFoundException e) {
            Log.e("MainActivity", "onCreate: Resources$NotFoundException - " + e.getMessage());
        } catch (Exception e) {
            Log.e("MainActivity", "onCreate: Error checking tablet resource - " + e.getMessage());
        }

        // hide title bar
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        // make fullscreen
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

        // set current layout
        setContentView(LayoutIds2.activityMainGps);
        // Pads the content view at the bottom by the system inset so the controls stay clear of
        // the navigation bar.
        WindowInsetsHelper.applyBottomInsetPadding(getWindow(), getWindow().getDecorView().findViewById(android.R.id.content));

        // measure and save screen size
        measureScreen();

        // get accurate location client
        lastLocationClient = LocationServices.getFusedLocationProviderClient(this);

        // Move location operations to background thread
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // Runs off the main thread; the GPS dialog and the permission request are
                    // posted back to the main looper.
                    checkLocationServices();

                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            ensureLocationPermission();
                        }
                    });
                } catch (Exception e) {
                    Log.e("MainActivity", "onCreate: Error in background thread - " + e.getMessage());
                }
            }
        }).start();

        // Pins this formatter to GMT once, before the first clock tick uses it.
        gmtTimeFormat.setTimeZone(TimeZone.getTimeZone("GMT"));

        // Initialize views with exception handling
        try {
            sunNeedleView = findViewById(ViewIds.sunNeedle);
            moonNeedleView = findViewById(ViewIds.moonNeedle);

            compassGroup = findViewById(ViewIds.compassGroup);
            compassToggle = findViewById(ViewIds.compassToggle);
            compassIcon = findViewById(ViewIds.compassImage);

            // Initialize solar compass
            solarCompass = new SolarCompass(this);
            if (compassIcon != null) {
                solarCompass.setCompassImage(compassIcon);
            }

            // Set text views for sunrise/sunset display
            View sunriseLabel = findViewById(ViewIds.sunriseLabel);
            View sunsetLabel = findViewById(ViewIds.sunsetLabel);
            if (sunriseLabel != null && sunsetLabel != null) {
                solarCompass.setTextViews((TextView) sunriseLabel, (TextView) sunsetLabel);
            }

            // Set moon and sun views for label switching
            View sunView = findViewById(ViewIds.sunView);
            View moonView = findViewById(ViewIds.moonView);

            if (sunView != null) {
                solarCompass.setSunView(sunView);
            }
            if (moonView != null) {
                solarCompass.setMoonView(moonView);
            }
            // Set transparent needles for sun/moon visibility detection
            if (sunNeedleView != null && moonNeedleView != null) {
                // The needles are passed as moon first, then sun.
                solarCompass.setNeedleViews(moonNeedleView, sunNeedleView);
            }

            locationStatusTop = findViewById(ViewIds.locationStatusTop);
            locationStatusBottom = findViewById(ViewIds.locationStatusBottom);

            locationGroup = findViewById(ViewIds.locationGroup);
            locationToggle = findViewById(ViewIds.locationToggle);

            permissionPrompt = findViewById(ViewIds.permissionPrompt);
            controlsLayout = findViewById(ViewIds.controlsLayout);
            permissionMessage = findViewById(ViewIds.permissionMessage);
            zoomLabel = findViewById(ViewIds.zoomLabel);

            latitudeLabel = findViewById(ViewIds.latitudeText);
            latitudeLabelGmt = findViewById(ViewIds.latitudeTextGmt);
            longitudeLabel = findViewById(ViewIds.longitudeText);
            longitudeLabelGmt = findViewById(ViewIds.longitudeTextGmt);
            localDateText = findViewById(ViewIds.localDateText);
            localDateTextSecondary = findViewById(ViewIds.localDateTextSecondary);
            gmtTimeText = findViewById(ViewIds.gmtTimeText);
            gmtTimeTextSecondary = findViewById(ViewIds.gmtTimeTextSecondary);

            autoFocusToggle = findViewById(ViewIds.autoFocusToggle);

            dateText = findViewById(ViewIds.txtDate);
            dateTextSecondary = findViewById(ViewIds.txtDatea);
            elapsedTimeText = findViewById(ViewIds.elapsedTimeText);

            thumbnailOverlay = findViewById(ViewIds.thumbnailOverlay);
            previewContainer = findViewById(ViewIds.previewContainer);

            captureOverlay = findViewById(ViewIds.captureOverlay);
            focusIndicator = findViewById(ViewIds.focusIndicator);
            flashButton = findViewById(ViewIds.flashButton);
            captureButton = findViewById(ViewIds.captureButton);
            recordButton = findViewById(ViewIds.recordButton);
            lastPhotoThumbnail = findViewById(ViewIds.lastPhotoThumbnail);

            sunMoonToggle = findViewById(ViewIds.sunMoonToggle);
            sunMoonGroup = findViewById(ViewIds.sunMoonGroup);

            targetToggle = findViewById(ViewIds.targetToggle);
            targetGroup = findViewById(ViewIds.targetGroup);

            autoWbButton = findViewById(ViewIds.wbAuto);
            daylightWbButton = findViewById(ViewIds.wbDaylight);
            fluorescentWbButton = findViewById(ViewIds.wbFluorescent);
            incandescentWbButton = findViewById(ViewIds.wbIncandescent);
            cloudyWbButton = findViewById(ViewIds.wbCloudy);
            soundToggleIcon = findViewById(ViewIds.shutterSoundToggle);
        } catch (Resources.NotFoundException e) {
            Log.e("MainActivity", "onCreate: Resources$NotFoundException in findViewById - " + e.getMessage());
        } catch (Exception e) {
            Log.e("MainActivity", "onCreate: Error initializing views - " + e.getMessage());
        }

        try {
            if (autoWbButton != null) {
                autoWbButton.setOnClickListener(this);
            }
            if (daylightWbButton != null) {
                daylightWbButton.setOnClickListener(this);
            }
            if (fluorescentWbButton != null) {
                fluorescentWbButton.setOnClickListener(this);
            }
            if (incandescentWbButton != null) {
                incandescentWbButton.setOnClickListener(this);
            }
            if (cloudyWbButton != null) {
                cloudyWbButton.setOnClickListener(this);
            }
            if (targetToggle != null) {
                targetToggle.setOnClickListener(this);
            }
            if (compassToggle != null) {
                compassToggle.setOnClickListener(this);
            }
            if (sunMoonToggle != null) {
                sunMoonToggle.setOnClickListener(this);
            }
            if (locationToggle != null) {
                locationToggle.setOnClickListener(this);
            }

            // Tapping the location icon and both status texts also reaches onClick, where the
            // status texts retry the location request.
            View locationIcon = findViewById(ViewIds.locationIcon);
            if (locationIcon != null) {
                locationIcon.setOnClickListener(this);
            }
            if (locationStatusTop != null) {
                locationStatusTop.setOnClickListener(this);
            }
            if (locationStatusBottom != null) {
                locationStatusBottom.setOnClickListener(this);
            }
            if (autoFocusToggle != null) {
                autoFocusToggle.setOnClickListener(this);
            }
            if (flashButton != null) {
                flashButton.setOnClickListener(this);
            }
            if (captureButton != null) {
                captureButton.setOnClickListener(this);
            }
            if (recordButton != null) {
                recordButton.setOnClickListener(this);
            }
            if (lastPhotoThumbnail != null) {
                lastPhotoThumbnail.setOnClickListener(this);
            }

            View resetButton = findViewById(ViewIds.resetButton);
            if (resetButton != null) {
                resetButton.setOnClickListener(this);
            }
            if (dateText != null) {
                try {
                    // Both date views use the cached date typeface; a failure is logged and the
                    // default font stays.
                    dateText.setTypeface(FontCache.loadTypeface(this, getString(StringIds2.fontDate)));
                } catch (Exception e) {
                    Log.e("MainActivity", "onCreate: Error setting txtDate typeface - " + e.getMessage());
                }
            }
            if (dateTextSecondary != null) {
                try {
                    dateTextSecondary.setTypeface(FontCache.loadTypeface(this, getString(StringIds2.fontDate)));
                } catch (Exception e) {
                    Log.e("MainActivity", "onCreate: Error setting txtDatea typeface - " + e.getMessage());
                }
            }
        } catch (Resources.NotFoundException e) {
            Log.e("MainActivity", "onCreate: Resources$NotFoundException in setOnClickListener - " + e.getMessage());
        } catch (Exception e) {
            Log.e("MainActivity", "onCreate: Error setting click listeners - " + e.getMessage());
        }

        try {
            // The accelerometer stays null when the device has none, and onResume then skips
            // registering the listener.
            sensorManager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
            if (sensorManager != null) {
                accelerometer = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
            }
        } catch (Exception e) {
            Log.e("MainActivity", "onCreate: Error initializing sensor manager - " + e.getMessage());
        }

        // CameraLoader is created here, but the camera is opened only in onResume.
        cameraManager = new CameraLoader(this);
        shutterSound = new ShutterSoundPlayer(this);
        // Requires soundToggleIcon from the lookups above and the player created just before.
        initSoundToggle();
        // Flips the location toggle once from its layout state and shows or hides the group to
        // match, or asks for location permission with code 103 when it is missing.
        toggleLocation();

        try {
            switchCameraButton = findViewById(ViewIds.switchCameraButton);
            if (switchCameraButton != null) {
                switchCameraButton.setOnClickListener(this);
                // With fewer than two cameras the switch button keeps its space but cannot be
                // seen.
                if (cameraManager.numberOfCameras < 2) {
                    switchCameraButton.setVisibility(View.INVISIBLE);
                }
            }
        } catch (Resources.NotFoundException e) {
            Log.e("MainActivity", "onCreate: Resources$NotFoundException for btnSwitchCamera - " + e.getMessage());
        }

        // Orientation angles arrive in degrees; the listener is enabled and disabled with the
        // activity's resume and pause.
        orientationListener = new OrientationEventListener(this, SensorManager.SENSOR_DELAY_NORMAL) {
            @Override
            public void onOrientationChanged(int orientation) {
                // ORIENTATION_UNKNOWN readings are skipped.
                if (orientation != ORIENTATION_UNKNOWN) {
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
            }
        };

        // Checked through the application context; true when the device reports a camera flash.
        hasFlash = getApplicationContext().getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA_FLASH);

        locationRequestClient = LocationServices.getFusedLocationProviderClient(this);
        // One timer serves every recording in this activity's life.
        elapsedTimer = new Timer();

        // roller
        RollerView roller;
        try {
            roller = findViewById(ViewIds.roller);
        } catch (Resources.NotFoundException e) {
            Log.e("MainActivity", "onCreate: Resources$NotFoundException for roller - " + e.getMessage());
            roller = null;
        }

        // Horizontal drags on the roller drive the zoom: each move's pixel delta goes to
        // changeZoom.
        if (roller != null) {
            final RollerView rollerView = roller;
            roller.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View view, MotionEvent event) {
                    try {
                        if (event.getAction() == MotionEvent.ACTION_DOWN) {
                            // A new touch resets the reference point so the first move does not
                            // jump.
                            lastRollerX = event.getX();
                        } else if (event.getAction() == MotionEvent.ACTION_MOVE) {
                            float currentX = event.getX();
                            // Moving right makes dif positive and zooms in; moving left zooms out.
                            float dif = currentX - lastRollerX;
                            lastRollerX = currentX;
                            // Ignore micro moves to reduce UI recomputation
                            if (Math.abs(dif) < 1f) return false;

                            changeZoom(dif);

                            // The roller graphic advances only while zoom is strictly inside its
                            // range, so it stops scrolling at 1x and 45x.
                            if ((zoomLevel > 1f) && (zoomLevel < 45)) {
                                rollerView.setStep(dif);
                                rollerView.invalidate();
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // Consuming every event keeps the roller receiving the whole gesture.
                    return true;
                }
            });
        }

        try {
            exposureSeekBar = findViewById(ViewIds.exposureSeekBar);
        } catch (Resources.NotFoundException e) {
            Log.e("MainActivity", "onCreate: Resources$NotFoundException for exposureSeekBar - " + e.getMessage());
            exposureSeekBar = null;
        }

        // This listener also fires on programmatic setProgress when the value changes, such as the
        // reset to 38, and it skips updating until setupFilterChain has created the filter.
        if (exposureSeekBar != null) {
            exposureSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                @Override
                public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                    if (exposureFilter != null) {
                        // Same mapping as applySeekBarFilters: progress 38 gives -0.1 EV.
                        float ev = progress / 20f - 2f;
                        exposureFilter.setExposure(ev);
                    }
                }

                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {
                }

                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {
                }
            });
        }

        try {
            saturationSeekBar = findViewById(ViewIds.saturationSeekBar);
        } catch (Resources.NotFoundException e) {
            Log.e("MainActivity", "onCreate: Resources$NotFoundException for saturationSeekBar - " + e.getMessage());
            saturationSeekBar = null;
        }

        if (saturationSeekBar != null) {
            saturationSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                @Override
                public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                    if (saturationFilter != null) {
                        // Progress 50 gives saturation 1.0, unchanged color; 0 is grayscale and
                        // 100 doubles it.
                        float sat = mapPercentToRange(progress, 0.0F, 2.0F);
                        saturationFilter.setSaturation(sat);
                    }
                }

                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {
                }

                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {
                }
            });

            // Restoring settings and setting up the mode menu sit inside this block, so they run
            // only when the saturation seek bar was found.
            zoomLevel = TelescopePrefs.getFloat(this, "currentZoom", 1.0F);
            zoomScale = TelescopePrefs.getFloat(this, "currentScale", 1.0F);
            autoFocusEnabled = TelescopePrefs.getBoolean(this, "autoFocusEnabled", true);
            targetEnabled = TelescopePrefs.getBoolean(this, "showTarget", true);
            compassEnabled = TelescopePrefs.getBoolean(this, "showCompass", true);
            sunMoonEnabled = TelescopePrefs.getBoolean(this, "showSunMoon", true);
            whiteBalanceMode = TelescopePrefs.getInt(this, "currentWhiteBalance", 1);
            // Camera-specific settings are loaded by CameraLoader alongside these preferences and
            // saved with them in savePreferences.
            cameraManager.loadSettings(this);

            // Each toggle's selected state and its group's visibility are set together from the
            // restored flags, matching what onClick does on each tap.
            autoFocusToggle.setSelected(autoFocusEnabled);
            targetToggle.setSelected(targetEnabled);
            targetGroup.setVisibility(targetEnabled ? View.VISIBLE : View.GONE);
            compassToggle.setSelected(compassEnabled);

            // 1 or 0 is passed as a float alpha, so the view is either fully shown or
            // fully transparent.
            compassIcon.setAlpha(compassEnabled ? 1f : 0f);
            compassGroup.setVisibility(compassEnabled ? View.VISIBLE : View.GONE);

            sunMoonToggle.setSelected(sunMoonEnabled);
            sunMoonGroup.setVisibility(sunMoonEnabled ? View.VISIBLE : View.GONE);
            // Integer 1 or 0 passed as alpha shows the needle fully or makes it transparent while
            // it stays laid out.
            sunNeedleView.setAlpha(sunMoonEnabled ? 1 : 0);
            moonNeedleView.setAlpha(sunMoonEnabled ? 1 : 0);
            // Initialize Firebase on a background thread
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        // Enabling crash collection runs on its own thread so onCreate does not
                        // wait on it.
                        FirebaseCrashlytics.getInstance().setCrashlyticsCollectionEnabled(true);
                    } catch (Exception e) {
                        Log.e("MainActivity", "Firebase initialization error: " + e.getMessage());
                    }
                }
            }).start();

            // Initialize mode selection
            initModeSelection(savedInstanceState);
        }
    }

    // soundToggleIcon and shutterSound must both be set, so this runs after the view lookups and
    // after the ShutterSoundPlayer is created.
    private void initSoundToggle() {
        // Without the icon no listener is attached; each tap flips the player's enabled state and
        // refreshes the icon.
        if (soundToggleIcon == null) return;

        updateSoundIcon();
        soundToggleIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (shutterSound != null) {
                    shutterSound.toggleEnabled();
                    updateSoundIcon();
                }
            }
        });
    }

    // Tear-down order: sound, clock and compass stop, the torch goes off and motion sensing stops,
    // and any recording is finalized while the filter chain still exists. Then the preview is
    // paused and removed, the camera is released, and settings are saved last so they keep the
    // values as they stand.
    @Override
    protected void onPause() {
        super.onPause();
        if (shutterSound != null) {
            shutterSound.release();
        }
        stopClockTicker();
        solarCompass.stop();
        turnFlashOff();
        sensorManager.unregisterListener(this);
        stopAutoFocusTimer();
        // Stopping here finalizes the MovieWriter before the preview and camera go away.
        stopRecording();

        // release preview
        if (gpuImageView != null) {
            try {
                gpuImageView.onPause();
                try {
                    // Blocks the main thread for 100 ms after pausing the GL view before removing
                    // it from the container.
                    Thread.sleep(100L);
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                }
                previewContainer.removeView(gpuImageView);
            } catch (Exception e) {
                Log.e("MainActivity", "Error pausing GPUImageView: " + e.getMessage());
            }
        }

        // Released after the preview stops so it no longer draws frames from the camera.
        cameraManager.releaseCamera();

        orientationListener.disable();

        // Save current settings
        savePreferences();
    }

    // Handles codes 100 to 103, which name a camera, record or location action and retry it when
    // granted, and code 1 from ensureLocationPermission. Any denied entry shows the matching
    // explanation in the permission prompt.
    @Override
    public void onRequestPermissionsResult(
            int requestCode,
            String[] permissions,
            int[] grantResults
    ) {

        // Null arrays are replaced with empty ones so the length checks below are safe.
        if (permissions == null) {
            permissions = new String[0];
        }

        if (grantResults == null) {
            grantResults = new int[0];
        }

        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // An empty result, as when the request was interrupted, shows the prompt for codes 100 to
        // 103 and handles nothing else.
        if (permissions.length == 0 || grantResults.length == 0) {
            switch (requestCode) {
                case 100:
                    permissionMessage.setText(getString(StringIds2.cameraPermissionMessage));
                    permissionPrompt.setVisibility(View.VISIBLE);
                    break;
                case 101:
                    permissionMessage.setText(getString(StringIds2.recordPermissionMessage));
                    permissionPrompt.setVisibility(View.VISIBLE);
                    break;
                case 102:
                case 103:
                    permissionMessage.setText(getString(StringIds2.locationPermissionMessage));
                    permissionPrompt.setVisibility(View.VISIBLE);
                    break;
            }
            return;
        }

        // Setting permissions to null marks that at least one permission was denied; the switch
        // below and the code-1 check read it that way.
        for (int result : grantResults) {
            if (result != PackageManager.PERMISSION_GRANTED) {
                permissions = null;
                break;
            }
        }

        switch (requestCode) {
            case 100:
                if (permissions == null) {
                    permissionMessage.setText(getString(StringIds2.cameraPermissionMessage));
                    permissionPrompt.setVisibility(View.VISIBLE);
                } else {
                    // Using Handler to ensure camera is ready
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (gpuImageView != null) {
                                focusAndTakePicture();
                            }
                        }
                    }, 1000L);
                }
                break;
            case 101:
                if (permissions == null) {
                    permissionMessage.setText(getString(StringIds2.recordPermissionMessage));
                    permissionPrompt.setVisibility(View.VISIBLE);
                } else {
                    // Using Handler to ensure camera is ready
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (gpuImageView != null) {
                                toggleRecording();
                            }
                        }
                    }, 1000L);
                }
                break;
            case 102:
                if (permissions == null) {
                    permissionMessage.setText(getString(StringIds2.locationPermissionMessage));
                    permissionPrompt.setVisibility(View.VISIBLE);
                } else {
                    // A location grant fetches a fix and then repeats the action that asked for
                    // it: 102 retries the sun/moon toggle, 103 the location toggle.
                    fetchLocation();
                    requestLastLocation();
                    toggleSunMoon();
                }
                break;
            case 103:
                if (permissions == null) {
                    permissionMessage.setText(getString(StringIds2.locationPermissionMessage));
                    permissionPrompt.setVisibility(View.VISIBLE);
                } else {
                    fetchLocation();
                    requestLastLocation();
                    toggleLocation();
                }
                break;
        }

        // Handle location permission request
        if (requestCode == 1) {
            // Reaching here with permissions non-null already means every result was granted, so
            // the loop confirms that and fetching starts only if GPS is on.
            if (permissions != null && permissions.length > 0 && grantResults.length > 0) {
                boolean locationGranted = false;
                for (int result : grantResults) {
                    if (result == PackageManager.PERMISSION_GRANTED) {
                        locationGranted = true;
                    } else {
                        locationGranted = false;
                        break;
                    }
                }

                if (locationGranted) {
                    // Permission granted → fetch location
                    fetchLocationIfEnabled();
                } else {
                    Toast.makeText(this, "Location permission denied",
                            Toast.LENGTH_SHORT).show();
                }
            } else {
                Toast.makeText(this, "Location permission denied", Toast.LENGTH_SHORT).show();
            }
        }
    }

    // Restarts what onPause stopped, in this order: the clock, compass and location permission
    // check, then the camera, orientation listener, autofocus timer and accelerometer. Last come
    // the thumbnail, the media folder and a location request that does not show a settings dialog.
    @Override
    protected void onResume() {
        super.onResume();

        // Start clock updates
        startClockTicker();
        // The compass is guarded because onCreate creates it inside a try block.
        if (solarCompass != null) {
            solarCompass.start();
        }

        // Hide focus indicator
        if (focusIndicator != null) {
            focusIndicator.setVisibility(View.GONE);
        }

        // Either fetches location, if GPS is on, or shows the system permission dialog with code
        // 1.
        ensureLocationPermission();

        // The thread only posts to the main looper; every camera step below runs on the main
        // thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // Run camera operations on main thread using Handler
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                // Order matters: setupPreview creates the GPUImageView handed to
                                // CameraLoader, openCamera needs it, setupFilterChain installs
                                // filters on it, and white balance needs the open camera.
                                setupPreview();
                                cameraManager.openCamera();
                                setupFilterChain();
                                applySeekBarFilters();
                                applyWhiteBalance();
                            } catch (Exception e) {
                                Log.e("MainActivity", "onResume: Error initializing camera - " + e.getMessage());
                            }
                        }
                    });
                } catch (Exception e) {
                    Log.e("MainActivity", "onResume: Error in background thread - " + e.getMessage());
                }
            }
        }).start();

        // Listening only starts when the device can detect orientation.
        if (orientationListener != null && orientationListener.canDetectOrientation()) {
            orientationListener.enable();
        }

        // Safe to call every resume: an existing timer is kept and a missing one is started.
        startAutoFocusTimer();

        // Register sensor (guard null)
        if (sensorManager != null && accelerometer != null) {
            // UI-rate accelerometer events drive motion detection for autofocus.
            sensorManager.registerListener(this,
                    accelerometer, SensorManager.SENSOR_DELAY_UI);
        }

        // The thumbnail refresh is posted to the main thread. The media folder check runs on this
        // worker thread, and the final location request is posted after it.
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Load thumbnail on main thread
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        updateThumbnail(false);
                    }
                });

                // Refresh files in background
                FileTrashManager.getInstance().ensureGpsDirAsync();

                // false means a disabled location setting only shows the disabled status, without
                // a resolution dialog.
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        requestLocation(false);
                    }
                });
            }
        }).start();
    }

    // Routes every registered button by view id. White-balance buttons skip the first chain and
    // are handled by the tag check at the end, so only those five ids change whiteBalanceMode.
    @Override
    public void onClick(View view) {
        int id = view.getId();

        if (id != ViewIds.wbAuto) {
            if (id == ViewIds.captureButton) {
                // Hide mode menu
                if (modeMenuLayout != null) {
                    modeMenuLayout.setVisibility(View.GONE);
                    modeMenuVisible = false;
                }

                // CameraLoader is switched to photo mode before the focus-and-capture sequence
                // starts.
                cameraManager.changeToPhoto();
                focusAndTakePicture();

                // Pasa_N_Ac.navigateWithAd is called 500 ms after the capture begins.
                new Handler().postDelayed(
                        new Runnable() {
                            @Override
                            public void run() {
                                Pasa_N_Ac.navigateWithAd(MainActivity.this, null);
                            }
                        }, 500L
                );
            } else if (id == ViewIds.lastPhotoThumbnail) {
                // The viewer opens at position 0 only when getFilesCount(1) reports at least one
                // file.
                FileTrashManager.getInstance().ensureGpsDirAsync();
                if (FileTrashManager.getInstance().getFilesCount(1) > 0) {
                    Intent imageIntent = new Intent(this, PhotoViewActivitynew.class);
                    imageIntent.putExtra("pos", 0);
                    imageIntent.putExtra("activity", "photoview");
                    imageIntent.putExtra("isNight", 1);
                    startActivity(imageIntent);
                }
            } else if (id == ViewIds.compassToggle) {
                // Compass icon alpha and group visibility follow the toggled flag together.
                compassEnabled = !compassEnabled;
                compassToggle.setSelected(compassEnabled);
                compassIcon.setAlpha(compassEnabled ? 1f : 0f);
                compassGroup.setVisibility(compassEnabled ? View.VISIBLE : View.GONE);
            } else if (id == ViewIds.locationStatusTop || id == ViewIds.locationStatusBottom) {
                // Tapping a status text passes true, so a disabled location setting can raise the
                // resolution dialog.
                requestLocation(true);
            } else if (id == ViewIds.flashButton) {
                // Flash toggle
                if ((this.hasFlash) && (!flashOn)) {
                    turnFlashOn();
                } else if ((this.hasFlash) && (flashOn)) {
                    turnFlashOff();
                } else {
                    Toast flashLightToast = Toast
                            .makeText(
                                    Pasa_N_Ac.getContext(),
                                    "Sorry, your device doesn't support flash light!",
                                    Toast.LENGTH_SHORT);
                    flashLightToast.show();
                    return;
                }
            } else if (id == ViewIds.autoFocusToggle) {
                // Auto Focus toggle
                autoFocusEnabled = !autoFocusEnabled;
                autoFocusToggle.setSelected(autoFocusEnabled);
            } else if (id == ViewIds.locationToggle || id == ViewIds.locationIcon) {
                toggleLocation();
            } else if (id == ViewIds.recordButton) {
                // CameraLoader is switched to video mode before recording is toggled on or off.
                cameraManager.changeToVideo();
                toggleRecording();
            } else if (id == ViewIds.resetButton) {
                // Reset camera settings
                zoomLevel = 1f;
                // Reset restores 1x zoom, exposure progress 38 (-0.1 EV) and saturation progress
                // 50 (1.0), then reapplies the zoom.
                zoomScale = 1f;
                exposureSeekBar.setProgress(38);
                saturationSeekBar.setProgress(50);
                updateZoom();
            } else if (id == ViewIds.sunMoonToggle) {
                // SUN MOON toggle
                toggleSunMoon();
            } else if (id == ViewIds.switchCameraButton) {
                if (getCamera() != null) {
                    if (flashOn) {
                        turnFlashOff();
                    }
                    // The torch is turned off before switching, then zoom and filters are
                    // reapplied to the new camera.
                    cameraManager.switchCamera();
                    updateZoom();
                    applySeekBarFilters();
                }
            } else if (id == ViewIds.targetToggle) {
                // Target toggle
                targetEnabled = !targetEnabled;
                targetToggle.setSelected(targetEnabled);
                targetGroup.setVisibility(targetEnabled ? View.VISIBLE : View.GONE);
            }
        }

        // Each white-balance button's tag holds its mode number as text; a tag that does not parse
        // leaves the current mode unchanged.
        if (id == ViewIds.wbAuto ||
                id == ViewIds.wbDaylight ||
                id == ViewIds.wbFluorescent ||
                id == ViewIds.wbIncandescent ||
                id == ViewIds.wbCloudy) {
            try {
                this.whiteBalanceMode = Integer.parseInt(String.valueOf(view.getTag()));

                applyWhiteBalance();
            } catch (Exception err) {
            }
        }
    }

    /**
     * Initialize mode selection UI and functionality
     */
    private void initModeSelection(Bundle savedInstanceState) {
        // Looks up the mode menu, hides it, restores the selected mode, wires each mode icon and
        // highlights the current one. Any exception is logged and leaves the menu partly wired.
        try {
            modeSelectionLayout = findViewById(ViewIds.modeSelectionLayout);
            modeMenuLayout = findViewById(ViewIds.modeMenuLayout);
            if (modeMenuLayout != null) {
                modeMenuLayout.setVisibility(View.GONE);
            }
            if (modeMenuLayout != null) {
                thermalModeIcon = modeMenuLayout.findViewById(ViewIds.thermalModeIcon);
                nightModeIcon = modeMenuLayout.findViewById(ViewIds.nightModeIcon);
                gpsModeIcon = modeMenuLayout.findViewById(ViewIds.gpsModeIcon);
                hdZoomModeIcon = modeMenuLayout.findViewById(ViewIds.hdZoomModeIcon);
            }
            // Saved instance state wins over the launching intent's selected_mode extra; with
            // neither, the field keeps gps.
            if (savedInstanceState != null) {
                selectedMode = savedInstanceState.getString("selected_mode", "gps");
            } else if (getIntent() != null && getIntent().hasExtra("selected_mode")) {
                selectedMode = getIntent().getStringExtra("selected_mode");
            }
            if (modeSelectionLayout != null) {
                modeSelectionLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        toggleModeMenu();
                    }
                });
            }
            if (thermalModeIcon != null) {
                thermalModeIcon.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Other mode icons start the matching activity through the permission
                        // check and finish this one.
                        switchMode("thermal", MainActivityOldWala.class);
                    }
                });
            }
            if (nightModeIcon != null) {
                nightModeIcon.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        switchMode("night",
                                com.dalronix.scannervision.thermal.camera.developer.paradise.thermal.MainActivity.class);
                    }
                });
            }
            if (gpsModeIcon != null) {
                gpsModeIcon.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The gps icon only closes the menu, since this screen already serves gps
                        // mode.
                        if (modeMenuLayout != null) {
                            hideModeMenu();
                        }
                    }
                });
            }
            if (hdZoomModeIcon != null) {
                hdZoomModeIcon.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        switchMode("hd_zoom", M_Ac.class);
                    }
                });
            }
            updateModeSelectionUI();
        } catch (Exception e) {
            Log.e("MainActivity", "initModeSelection error: " + e.getMessage());
        }
    }

    // With both permissions present it flips the location toggle, shows or hides the coordinate
    // group, and asks for a fix when turned on. Otherwise it requests both permissions with code
    // 103, and a grant calls back into this method.
    private void toggleLocation() {
        String[] permissions = new String[]{
                Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION
        };
        // != PERMISSION_DENIED means granted, since checkSelfPermission returns only one of the
        // two.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_DENIED &&
                ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_DENIED) {
            locationToggle.setSelected(!locationToggle.isSelected());

            locationGroup.setVisibility(locationToggle.isSelected() ? View.VISIBLE : View.GONE);
            if (locationToggle.isSelected()) {
                requestLocation(true);
            }
        } else {
            ActivityCompat.requestPermissions(this, permissions, 103);
        }
    }

    // Same shape as toggleLocation, but it flips the sun/moon flag, group and needle alpha, and it
    // asks with code 102 when a permission is missing.
    private void toggleSunMoon() {
        String[] permissions = new String[]{
                Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION
        };
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_DENIED &&
                ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_DENIED) {
            sunMoonEnabled = !sunMoonEnabled;
            sunMoonToggle.setSelected(sunMoonEnabled);
            sunMoonGroup.setVisibility(sunMoonEnabled ? View.VISIBLE : View.GONE);
            sunNeedleView.setAlpha(sunMoonEnabled ? 1 : 0);
            moonNeedleView.setAlpha(sunMoonEnabled ? 1 : 0);
            if (sunMoonEnabled) {
                requestLocation(true);
            }
        } else {
            ActivityCompat.requestPermissions(this, permissions, 102);
        }
    }

    // A cached fix just hides the status texts. Otherwise it checks the device location settings
    // against a high-accuracy request; ResultCallback and FailureCallback receive the outcome,
    // with automatic passed on to the failure side.
    private void requestLocation(boolean automatic) {
        // Check if location is already cached/displayed
        if (lastLocation != null) {
            // Hide status texts when location data is displayed
            locationStatusTop.setVisibility(View.GONE);
            locationStatusBottom.setVisibility(View.GONE);
            return;
        }

        LocationRequest request = LocationRequest.create();
        request.setInterval(10000L);
        request.setFastestInterval(5000L);
        request.setPriority(100);

        // The request here is only used to check settings; the actual updates are requested later
        // in fetchLocation.
        Task<LocationSettingsResponse> settingsTask = LocationServices.getSettingsClient(this).checkLocationSettings(new LocationSettingsRequest.Builder().addLocationRequest(request).build());

        settingsTask.addOnSuccessListener(this, new ResultCallback(this));

        settingsTask.addOnFailureListener(this, new FailureCallback(this, automatic));
    }

    // Static and taking the activity as an argument, so it can be called from outside the
    // instance; it shows the searching status and starts fetchLocation.
    public static void onLocationSettingsSuccess(MainActivity activity, LocationSettingsResponse response) {
        activity.locationStatusTop.setText(activity.getString(StringIds2.locationSearching));
        activity.locationStatusBottom.setText(activity.getString(StringIds2.locationSearching));
        activity.fetchLocation();
    }

    // When automatic is false, only the disabled status is shown and no dialog appears. Only an
    // ResolvableApiException starts the resolution, with request code 104, and its result arrives in
    // onActivityResult. A failed intent send is ignored.
    public static void onLocationSettingsFailure(MainActivity activity, boolean automatic, Exception error) {
        if (!automatic) {
            activity.locationStatusTop.setText(activity.getString(StringIds2.locationDisabled));
            activity.locationStatusBottom.setText(activity.getString(StringIds2.locationDisabled));
            activity.locationStatusTop.setVisibility(View.VISIBLE);
            activity.locationStatusBottom.setVisibility(View.VISIBLE);
            return;
        }
        // Let the user enable location settings
        if (error instanceof ResolvableApiException) {
            try {
                ((ResolvableApiException) error).startResolutionForResult(activity, 104);
            } catch (IntentSender.SendIntentException ignored) {
            }
        }
    }

    // Hides both status texts and passes the fix to the compass; without a fix nothing changes.
    private void updateLocationOverlay() {
        if (lastLocation != null) {
            locationStatusTop.setVisibility(View.GONE);
            locationStatusBottom.setVisibility(View.GONE);
            solarCompass.updateLocation(lastLocation);
        }
    }

    // Creates a new GPUImageView for this resume, places it under the overlays and hands it to
    // CameraLoader before the camera opens. Its touch listener turns taps into focus areas when
    // autofocus is off.
    void setupPreview() {
        gpuImageView = new GPUImageView(this);
        previewContainer.addView(
                gpuImageView,
                0,
                new RelativeLayout.LayoutParams(
                        RelativeLayout.LayoutParams.MATCH_PARENT,
                        RelativeLayout.LayoutParams.MATCH_PARENT
                )
        );
        cameraManager.setGpuImageView(gpuImageView);
        // Set up tap to focus
        gpuImageView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent event) {

                // Tap-to-focus runs only on touch down and only in manual mode.
                if (event.getAction() == MotionEvent.ACTION_DOWN && !autoFocusEnabled) {

                    float rawX = event.getRawX();
                    float rawY = event.getRawY();

                    float x = event.getX();
                    float y = event.getY();

                    // The touch rectangle is the finger's contact ellipse around the tap: a 40 by
                    // 20 px contact at (300, 500) gives the rect 280,490 to 320,510 in view
                    // coordinates.
                    float halfMajor = event.getTouchMajor() / 2;
                    float halfMinor = event.getTouchMinor() / 2;

                    Rect touchRect = new Rect(
                            (int) (x - halfMajor),
                            (int) (y - halfMinor),
                            (int) (x + halfMajor),
                            (int) (y + halfMinor)
                    );

                    // Raw screen coordinates position the focus indicator; the view-relative
                    // rectangle is used for the camera focus area.
                    Point touchPoint = new Point((int) rawX, (int) rawY);

                    focusOnArea(touchRect, touchPoint);
                }
                // Returning false leaves the event unconsumed.
                return false;
            }
        });
    }

    // Cancels any previous counting task and schedules a new one whose first tick comes after one
    // second and then repeats every second; the counter itself is not reset here.
    void startElapsedTimer() {
        if (recordingTimerTask != null) {
            recordingTimerTask.cancel();
        }

        recordingTimerTask = new TimerTask() {
            @Override
            public void run() {
                recordingSeconds = recordingSeconds + 1L;
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Splits the second count into parts: 3725 s gives hourSeconds 3600,
                        // minutes (125)/60 = 2, seconds 3725 - 3720 = 5, displayed as 01:02:05.
                        long hourSeconds = recordingSeconds / 3600L * 3600L;
                        long minutes = (recordingSeconds - hourSeconds) / 60L;
                        long seconds = recordingSeconds - (hourSeconds + 60L * minutes);
                        String minutesText = minutes < 10L ? String.format(Locale.US, "0%d", minutes) : String.valueOf(minutes);
                        String secondsText = seconds < 10L ? String.format(Locale.US, "0%d", seconds) : String.valueOf(seconds);
                        elapsedTimeText.setText(String.format(Locale.US, "%02d:%s:%s", recordingSeconds / 3600L, minutesText, secondsText));
                    }
                });
            }
        };
        elapsedTimer.schedule(recordingTimerTask, 1000L, 1000L);
    }

    // Only acts when a counting task exists: it zeroes the counter, shows 00:00:00 and cancels the
    // task.
    void resetRecordingTimer() {
        if (recordingTimerTask != null) {
            recordingSeconds = 0L;
            elapsedTimeText.setText("00:00:00");
            recordingTimerTask.cancel();
            recordingTimerTask = null;
        }
    }

    // Sets auto focus mode with one focus area at the tapped spot and shows the indicator there.
    // The autoFocus call itself comes from the autofocus timer, because markLastMotion at the end
    // arms it to run about a second later.
    private void focusOnArea(Rect touchArea, Point position) {
        if (getCamera() == null) return;
        try {
            // A pending hide is cancelled first so the indicator stays up for the new tap.
            delayHandler.removeCallbacks(hideFocusRunnable);
            focusIndicator.setImageResource(IconIds.icFocus);

            Camera.Parameters params = getCamera().getParameters();
            // Cameras that support no focus areas get no focus change and no indicator.
            if (params.getMaxNumFocusAreas() != 0) {

                Rect targetRect = new Rect();

                // Map view coordinates to the camera's -1000..1000 focus space
                targetRect.set(touchArea.left * 2000 / gpuImageView.getWidth() - 1000,
                        touchArea.top * 2000 / gpuImageView.getHeight() - 1000,
                        touchArea.right * 2000 / gpuImageView.getWidth() - 1000,
                        touchArea.bottom * 2000 / gpuImageView.getHeight() - 1000);

                List<Camera.Area> focusAreas = new ArrayList<Camera.Area>();
                // Weight 1000 is the highest weight an area can have; with a single area it simply
                // marks that region.
                focusAreas.add(new Camera.Area(targetRect, 1000));

                // Auto mode is needed so the later autoFocus call from startAutoFocus uses these
                // areas.
                params.setFocusMode(Camera.Parameters.FOCUS_MODE_AUTO);

                params.setFocusAreas(focusAreas);

                getCamera().setParameters(params);

                ConstraintLayout.LayoutParams layoutParams = (ConstraintLayout.LayoutParams) focusIndicator.getLayoutParams();
                // Margins place the indicator's center on the raw touch point.
                layoutParams.setMargins(position.x - (focusIndicator.getWidth() / 2), position.y - (focusIndicator.getHeight() / 2), 0, 0);

                focusIndicator.setVisibility(View.VISIBLE);
                focusIndicator.setLayoutParams(layoutParams);
            }

        } catch (Exception e) {
            e.printStackTrace();
            // On an error the failure icon shows and is hidden one second later.
            focusIndicator.setImageResource(IconIds.icFocusFailed);
            delayHandler.postDelayed(hideFocusRunnable, 1000L);
        }
        // Arms the timer even after a failure, so a refocus is still attempted once things are
        // still.
        markLastMotion();
    }

    @Override
    public void onAccuracyChanged(
            Sensor sensor,
            int accuracy
    ) {
    }

    // A change above 0.5 m/s² on any axis between two samples counts as movement, and it arms the
    // autofocus timer only when autofocus is on. The latest sample always becomes the baseline for
    // the next event.
    @Override
    public void onSensorChanged(SensorEvent event) {

        float accelX = event.values[0];
        float accelY = event.values[1];
        float accelZ = event.values[2];

        // The first event seeds the baseline, so its deltas are zero and it never counts as
        // movement.
        if (!sensorReady) {
            lastAccelX = accelX;
            lastAccelY = accelY;
            lastAccelZ = accelZ;
            sensorReady = true;
        }
        float deltaX = Math.abs(lastAccelX - accelX);
        float deltaY = Math.abs(lastAccelY - accelY);
        float deltaZ = Math.abs(lastAccelZ - accelZ);
        boolean hasMovement = (deltaX > .5 || deltaY > .5 || deltaZ > .5);

        if (hasMovement) {
            if (autoFocusEnabled == true) {
                markLastMotion();
            }
        }
        lastAccelX = accelX;
        lastAccelY = accelY;
        lastAccelZ = accelZ;
    }

    // Called from the background thread in onCreate. A disabled GPS provider shows the enable
    // dialog on the UI thread; on API 28 and up, enabled location services also read the last
    // known fix for the labels.
    public void checkLocationServices() {
        LocationManager manager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        if (!manager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
            // Dialogs must be created on the main thread
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    showGpsDisabledDialog();
                }
            });
        }
        // isLocationEnabled exists only from API 28, hence the version check.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P && manager.isLocationEnabled()) {
            requestLastLocation();
        }
    }

    // Reads the calculator's array as year, month, day, hour, minute, second and fixes it in UTC
    // with zero milliseconds.
    private DateTime toDateTime(int[] date) {
        return new DateTime(date[0], date[1], date[2], date[3], date[4], date[5], 0, DateTimeZone.UTC);
    }

    // Same instant expressed in the device's default zone, which gives the LOC value.
    private DateTime toLocalDateTime(DateTime dateTime) {
        return new DateTime(dateTime.getMillis());
    }

    // Writes every persisted flag and value under the keys onCreate reads back, then lets
    // CameraLoader save its own settings.
    private void savePreferences() {
        TelescopePrefs.putFloat(this, "currentZoom", zoomLevel);
        TelescopePrefs.putFloat(this, "currentScale", zoomScale);
        TelescopePrefs.putBoolean(this, "autoFocusEnabled", autoFocusEnabled);
        TelescopePrefs.putBoolean(this, "showTarget", targetEnabled);
        TelescopePrefs.putBoolean(this, "showSunMoon", sunMoonEnabled);
        TelescopePrefs.putBoolean(this, "showCompass", compassEnabled);
        TelescopePrefs.putInt(this, "currentWhiteBalance", whiteBalanceMode);
        cameraManager.saveSettings(this);
    }

    /**
     * Setup filter chain with all filters for magnification effect
     */
    private void setupFilterChain() {
        // Filter chain: Transform -> Tone -> Saturation -> Exposure -> Movie writer
        List filters = new LinkedList<>();
        // Filters are stored in fields as they are built so later calls can retune each one
        // without rebuilding the group.
        filters.add(transformFilter = new GPUImageTransformFilter());
        filters.add(toneFilter = new ToneFilter());
        filters.add(saturationFilter = new GPUImageSaturationFilter(1.0F));
        // The initial -0.1 EV matches exposure progress 38, which is set just below.
        filters.add(exposureFilter = new GPUImageExposureFilter(-0.1F));
        // A fresh MovieWriter sits last in the chain on every resume, ready for the next
        // recording.
        filters.add(movieRecorder = new MovieWriter());
        gpuImageView.setFilter(new GPUImageFilterGroup(filters));

        // Apply any existing zoom transformation
        updateZoom();
        // Resets exposure to 38 on every resume, so a changed exposure is not kept across pause
        // and resume.
        if (exposureSeekBar != null) {
            exposureSeekBar.setProgress(38);
        }
        applySeekBarFilters();
    }

    // Clears all five buttons, selects the one for whiteBalanceMode and sets the camera's white
    // balance. A mode outside 1 to 5 selects no button and leaves the white balance as it was,
    // though setParameters still runs.
    private void applyWhiteBalance() {
        // Reset button backgrounds
        autoWbButton.setSelected(false);
        daylightWbButton.setSelected(false);
        fluorescentWbButton.setSelected(false);
        incandescentWbButton.setSelected(false);
        cloudyWbButton.setSelected(false);

        // Set selected button
        switch (whiteBalanceMode) {
            case 1:
                autoWbButton.setSelected(true);
                break;
            case 2:
                daylightWbButton.setSelected(true);
                break;
            case 3:
                fluorescentWbButton.setSelected(true);
                break;
            case 4:
                incandescentWbButton.setSelected(true);
                break;
            case 5:
                cloudyWbButton.setSelected(true);
                break;
        }

        // Apply white balance to camera
        try {
            // Without a camera only the buttons change; the camera picks up the mode on the next
            // call after it opens.
            if (getCamera() != null) {
                Camera.Parameters params = getCamera().getParameters();
                if (params != null) {
                    switch (whiteBalanceMode) {
                        case 1:
                            params.setWhiteBalance(Camera.Parameters.WHITE_BALANCE_AUTO);
                            break;
                        case 2:
                            params.setWhiteBalance(Camera.Parameters.WHITE_BALANCE_DAYLIGHT);
                            break;
                        case 3:
                            params.setWhiteBalance(Camera.Parameters.WHITE_BALANCE_FLUORESCENT);
                            break;
                        case 4:
                            params.setWhiteBalance(Camera.Parameters.WHITE_BALANCE_INCANDESCENT);
                            break;
                        case 5:
                            params.setWhiteBalance(Camera.Parameters.WHITE_BALANCE_CLOUDY_DAYLIGHT);
                            break;
                    }
                    getCamera().setParameters(params);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // Returns the index of the first ratio pair whose range, as ratio/100, contains zoomLevel.
    // With ratios 100, 150, 200, 300, a level of 1.7 gives index 1 and 1.5 gives index 0. Levels
    // beyond the last pair, or a single-entry list, give the last index.
    private int findZoomStepIndex(List<Integer> steps) {
        for (int i = 0; i < (steps.size() - 1); ++i) {
            double start = steps.get(i);
            double end = steps.get(i + 1);
            if ((start / 100) <= zoomLevel && zoomLevel <= (end / 100)) {
                return i;
            }
        }

        return steps.size() - 1;
    }

    // Splits zoomLevel into a hardware zoom index and a remaining digital scale, then scales the
    // preview and updates the label. Without a camera or its parameters it returns early, so
    // neither the transform nor the label changes.
    private void updateZoom() {
        try {
            Camera camera = getCamera();
            if (camera == null) {
                Log.w("MainActivity", "updateZoom: Camera is null");
                return;
            }

            Camera.Parameters params;
            try {
                params = camera.getParameters();
            } catch (RuntimeException e) {
                Log.e("MainActivity", "updateZoom: Camera is being used after release: " + e.getMessage());
                return;
            }

            if (params == null) {
                Log.w("MainActivity", "updateZoom: Camera parameters are null");
                return;
            }

            if (params.isZoomSupported()) {
                List<Integer> zoomRatios = params.getZoomRatios();
                // A missing or empty ratio list becomes the single ratio 100, which means 1x.
                if (zoomRatios == null || zoomRatios.size() == 0) {
                    zoomRatios = new ArrayList<>();
                    zoomRatios.add(100);
                }
                int nextZoomRatioIndex = findZoomStepIndex(zoomRatios);

                // Only set zoom if it's different from current
                if (params.getZoom() != nextZoomRatioIndex) {
                    // Parameters are written only when the index changes, which avoids a camera
                    // call on every small roller move.
                    params.setZoom(nextZoomRatioIndex);
                    try {
                        camera.setParameters(params);
                    } catch (RuntimeException e) {
                        Log.e("MainActivity", "updateZoom: Failed to set camera parameters: " + e.getMessage());
                    }
                }

                // Beyond the hardware maximum, the remaining zoom is done by scaling the preview
                if (nextZoomRatioIndex < zoomRatios.size() - 1) {
                    // Below the top index the hardware covers the level, although only to that
                    // step's ratio, so no preview scaling is added.
                    zoomScale = 1f;
                } else {
                    // At the top ratio the rest is digital: with a top ratio of 400 and zoomLevel
                    // 10, zoomScale is 10 / 4 = 2.5.
                    float allowedLevel = zoomRatios.get(nextZoomRatioIndex) / 100f;
                    zoomScale = zoomLevel / allowedLevel;
                }
            }
        } catch (Exception e) {
            Log.e("MainActivity", "updateZoom: Exception: " + e.getMessage());
            e.printStackTrace();
        }

        // Without zoom support zoomScale keeps the whole level from changeZoom, so all
        // magnification comes from this uniform scale matrix.
        float[] transform = new float[16];

        Matrix.setIdentityM(transform, 0);
        Matrix.scaleM(transform, 0, zoomScale, zoomScale, zoomScale);
        transformFilter.setTransform3D(transform);
        // One decimal place with an X suffix, such as 2.5X.
        zoomLabel.setText(String.format(Locale.US, "%.1fX", zoomLevel));
    }

    // Does nothing once the activity is finishing or destroyed. It loads the newest entry from
    // FileTrashManager into the thumbnail and, when asked, flashes the overlay.
    private void updateThumbnail(boolean shouldAnimate) {
        if (!isFinishing() && !isDestroyed()) {
            // Load the newest item for the thumbnail
            String thumbnailPath = FileTrashManager.getInstance().getLatestGpsUri(1);
            if (thumbnailPath != null) {
                Glide.with(this.getApplicationContext()).load(thumbnailPath).into(lastPhotoThumbnail);
            }
            if (shouldAnimate) {
                // The overlay fades up to fully opaque over 500 ms and then snaps back to
                // transparent, giving a capture flash.
                thumbnailOverlay.animate().alpha(1.0f).setDuration(500L).setInterpolator(new AccelerateInterpolator()).setListener(new Animator.AnimatorListener() {
                    @Override
                    public void onAnimationCancel(Animator animation) {
                    }

                    @Override
                    public void onAnimationEnd(Animator animation) {
                        thumbnailOverlay.setAlpha(0.0f);
                    }

                    @Override
                    public void onAnimationRepeat(Animator animation) {
                    }

                    @Override
                    public void onAnimationStart(Animator animation) {
                    }
                }).start();
            }
        }
    }

    // Builds a path under Pictures/ in FileTrashManager.gpsDir, creating the folder if needed.
    // mediaType 1 gives .jpg, 2 gives .mp4 and anything else gives null, as does a folder that
    // cannot be made. Names resolve to the second, so two calls within one second produce the same
    // path.
    private File createOutputFile(int mediaType) {
        File mediaStorageDir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), FileTrashManager.gpsDir);

        if (!mediaStorageDir.exists()) {
            if (!mediaStorageDir.mkdirs()) {
                Log.d("MyCameraApp", "failed to create directory");
                return null;
            }
        }
        // Create a media file name
        String timestamp = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US).format(new Date());
        File mediaFile;
        if (mediaType == 1) {
            mediaFile = new File(mediaStorageDir.getPath() + File.separator +
                    timestamp + ".jpg");
        } else if (mediaType == 2) {
            mediaFile = new File(mediaStorageDir.getPath() + File.separator +
                    timestamp + ".mp4");
        } else {
            return null;
        }

        return mediaFile;
    }

    // Plays the shutter sound and asks GPUImage to save the filtered preview at the view's current
    // size under FileTrashManager.gpsDir, with a timestamped name; PickedImageHandler receives the
    // result.
    private void takePicture() {
        if (shutterSound != null) {
            shutterSound.play();
        }
        String timestamp = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US).format(new Date());
        int width = gpuImageView.getWidth();
        int height = gpuImageView.getHeight();
        gpuImageView.saveToPictures(FileTrashManager.gpsDir, timestamp + ".jpg", width, height, new PickedImageHandler(this));
    }

    // These static helpers give code in the same package access to the private save method and the
    // two layouts.
    static void saveCapturedPicture(MainActivity activity, Bitmap bitmap) throws IOException {
        activity.savePictureWithOverlay(bitmap);
    }

    static ConstraintLayout getPreviewContainer(MainActivity activity) {
        return activity.previewContainer;
    }

    static ConstraintLayout getCaptureOverlay(MainActivity activity) {
        return activity.captureOverlay;
    }

    // Draws the capture overlay onto the given bitmap and writes it as a timestamped JPEG in the
    // gps folder, then hides the overlay, flashes the thumbnail and registers the path. When the
    // folder cannot be created no file is written, but the later steps still run.
    private void savePictureWithOverlay(Bitmap bitmap) throws IOException {
        File mediaStorageDir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), FileTrashManager.gpsDir);
        File pictureFile;
        if (!mediaStorageDir.exists() && !mediaStorageDir.mkdirs()) {
            pictureFile = null;
        } else {
            String timestamp = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US).format(new Date());
            StringBuilder path = new StringBuilder().append(mediaStorageDir.getPath()).append(File.separator).append(timestamp)
                    .append(".jpg");
            // Draw the info overlay onto the captured frame
            Canvas canvas = new Canvas(bitmap);
            canvas.save();
            // The canvas is shifted by the overlay's position in its parent so it lands where it
            // sits on screen; save and restore undo the shift.
            canvas.translate(captureOverlay.getLeft(), captureOverlay.getTop());
            captureOverlay.draw(canvas);
            canvas.restore();
            pictureFile = new File(String.valueOf(path));
            FileOutputStream stream = new FileOutputStream(pictureFile);
            // Quality 100 is the highest JPEG quality; the captured bitmap itself is modified by
            // the drawing above.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, stream);
            stream.flush();
            stream.close();
        }
        captureOverlay.setVisibility(View.GONE);
        updateThumbnail(true);
        FileTrashManager.getInstance().ensureGpsDirIfMissing(String.valueOf(pictureFile));
    }

    // Single entry for the record button: stops when recording, otherwise starts.
    private void toggleRecording() {
        if (isRecording) {
            stopRecording();
            return;
        }
        startRecording();
    }

    // Needs a camera and no running recording. It creates the .mp4 path, fixes the rotation and
    // display orientation, makes sure a MovieWriter is in the chain, and starts writing at the
    // preview size turned portrait. Any failure clears the recording state and shows the error
    // message.
    private void startRecording() {
        if (!isRecording && getCamera() != null) {
            try {
                if ((recordingFile = createOutputFile(2)) == null) {
                    Toast.makeText(this, "Unable to start recording. Could not create a file.", Toast.LENGTH_LONG).show();
                    return;
                }
                Camera.Parameters parameters = getCamera().getParameters();
                Camera.Size previewSize = parameters.getPreviewSize();
                int previewHeight = previewSize.height;
                int previewWidth = previewSize.width;
                // Round up to even dimensions for the encoder
                int recordWidth = previewHeight + 1 & ~1;
                // Preview width and height trade places and each is rounded up to even: a
                // 1920x1080 preview records at 1080x1920, and an odd 1081 becomes 1082. Addition
                // binds tighter than &, so this is (h + 1) & ~1.
                int recordHeight = previewWidth + 1 & ~1;
                // Display orientation is 90, or 270 when camera 0 faces front.
                int displayOrientation = 90;
                parameters.setRotation(90);
                getCamera().setParameters(parameters);
                if (cameraManager.numberOfCameras > 0) {
                    Camera.CameraInfo info = new Camera.CameraInfo();
                    Camera.getCameraInfo(0, info);
                    if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
                        displayOrientation = 270;
                    }
                }
                getCamera().setDisplayOrientation(displayOrientation);
                // After a stop the writer is null, so a new one is created and the chain is
                // rebuilt with it last.
                if (movieRecorder == null) {
                    MovieWriter writer = movieRecorder = new MovieWriter();
                    if (gpuImageView != null && transformFilter != null && toneFilter != null && saturationFilter != null && exposureFilter != null) {
                        List filters = new LinkedList<>();
                        filters.add(transformFilter);
                        filters.add(toneFilter);
                        filters.add(saturationFilter);
                        filters.add(exposureFilter);
                        filters.add(writer);
                        gpuImageView.setFilter(new GPUImageFilterGroup(filters));
                    }
                }
                recordButton.setSelected(true);
                isRecording = true;
                // isRecording and the button are set before writing starts, and the catch block
                // clears both again if startRecording throws.
                movieRecorder.startRecording(recordingFile.getAbsolutePath(), recordWidth, recordHeight);
                // The gallery thumbnail and camera switch are disabled while recording, and
                // stopRecording turns them back on.
                lastPhotoThumbnail.setEnabled(false);
                switchCameraButton.setEnabled(false);
                startElapsedTimer();
            } catch (Exception e) {
                // On failure the state flag and button return to idle; the output path may already
                // have been chosen.
                isRecording = false;
                recordButton.setSelected(false);
                Toast.makeText(this, "Failed to start recording: " + e.getMessage(), Toast.LENGTH_SHORT).show();
                e.printStackTrace();
            }
        }
    }

    // Clears the state at once, stops the writer, and 100 ms later rebuilds the chain without a
    // writer. The writer field is nulled, and 500 ms later an existing file is registered and the
    // thumbnail flashes. Writer errors, including Error subclasses, are logged instead of
    // rethrown.
    private void stopRecording() {
        if (isRecording) {
            try {
                // Clearing the flag first turns any repeated call, such as from onPause, into a
                // no-op.
                isRecording = false;
                recordButton.setSelected(false);
                MovieWriter writer = movieRecorder;
                if (writer != null) {
                    try {
                        writer.stopRecording();
                    } catch (Exception e) {
                        Log.e("Recording", "Error stopping movie writer: " + e.getMessage(), e);
                    } catch (Error e) {
                        Log.e("Recording", "Critical error stopping movie writer: " + e.getMessage(), e);
                    }
                }
                // The rebuild is delayed so the writer's stop is handled before it leaves the
                // chain.
                if (gpuImageView != null && transformFilter != null && toneFilter != null && saturationFilter != null && exposureFilter != null) {
                    // Rebuild the filter chain without the movie writer
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                List filters = new LinkedList<>();
                                filters.add(transformFilter);
                                filters.add(toneFilter);
                                filters.add(saturationFilter);
                                filters.add(exposureFilter);
                                gpuImageView.setFilter(new GPUImageFilterGroup(filters));
                            } catch (Exception e) {
                                Log.e("Recording", "Error updating filter chain: " + e.getMessage(), e);
                            } catch (Error e) {
                                Log.e("Recording", "Critical error updating filter chain: " + e.getMessage(), e);
                            }
                        }
                    }, 100L);
                }
                // Nulling the field makes the next startRecording build a fresh writer.
                movieRecorder = null;
                final File recordedFile = recordingFile;
                // The file reference is captured now so a new recording cannot change which file
                // gets registered.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            if (recordedFile != null && recordedFile.exists()) {
                                FileTrashManager.getInstance().ensureGpsDirIfMissing(recordedFile);
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        updateThumbnail(true);
                                    }
                                });
                            }
                        } catch (Exception e) {
                            Log.e("Recording", "Error processing recorded file: " + e.getMessage());
                        }
                    }
                }, 500L);
                resetRecordingTimer();
                lastPhotoThumbnail.setEnabled(true);
                switchCameraButton.setEnabled(true);
            } catch (Exception e) {
                Log.e("Recording", "Failed to stop recording properly", e);
            } catch (Error e) {
                Log.e("Recording", "Critical error stopping recording", e);
            } finally {
                // The finally block repeats the UI reset, so the button, timer and disabled views
                // recover even when a step above threw.
                try {
                    isRecording = false;
                    recordButton.setSelected(false);
                    resetRecordingTimer();
                    lastPhotoThumbnail.setEnabled(true);
                    switchCameraButton.setEnabled(true);
                } catch (Exception e) {
                    Log.e("Recording", "Error updating UI in finally block: " + e.getMessage(), e);
                }
            }
        }
    }

    // A new main-thread Handler is created on each resume and the first tick runs immediately.
    private void startClockTicker() {
        (clockHandler = new Handler()).post(clockTicker);
    }

    // Removes the pending tick so the clock stops updating while paused.
    private void stopClockTicker() {
        clockHandler.removeCallbacks(clockTicker);
    }

    // Looks up the _data column for the URI and returns it from the first row. A file: URI falls
    // back to its own path when the query gives no rows or throws, any other case gives null, and
    // the cursor is always closed.
    public String getRealPathFromURI(Context context, Uri uri) {
        Cursor cursor = null;
        try {
            String[] projection = {"_data"};
            cursor = context.getContentResolver().query(uri, projection, null, null, null);
            // A cursor whose moveToFirst fails, though it reports rows, gives null without trying
            // the file path.
            if (cursor != null && cursor.getCount() != 0) {
                int columnIndex = cursor.getColumnIndexOrThrow("_data");
                if (cursor.moveToFirst()) {
                    return cursor.getString(columnIndex);
                }
                return null;
            }
            if (uri != null && "file".equals(uri.getScheme())) {
                return uri.getPath();
            }
            return null;
        } catch (Exception e) {
            Log.e("MainActivity", "getRealPathFromURI error: " + e.getMessage());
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
     * Update Mode Selection UI to show current selected mode
     */
    private void updateModeSelectionUI() {
        // Exactly the icon matching selectedMode is selected; an unknown mode selects none.
        if (thermalModeIcon != null) {
            thermalModeIcon.setSelected("thermal".equals(selectedMode));
        }
        if (nightModeIcon != null) {
            nightModeIcon.setSelected("night".equals(selectedMode));
        }
        if (gpsModeIcon != null) {
            gpsModeIcon.setSelected("gps".equals(selectedMode));
        }
        if (hdZoomModeIcon != null) {
            hdZoomModeIcon.setSelected("hd_zoom".equals(selectedMode));
        }

        // Update mode selection background drawable safely
        if (modeSelectionLayout != null) {
            try {
                int bgRes;
                // An unrecognized mode keeps the default background.
                bgRes = IconIds.bgModeDefault;
                if ("thermal".equals(selectedMode)) {
                    bgRes = IconIds.bgModeThermal;
                } else if ("night".equals(selectedMode)) {
                    bgRes = IconIds.bgModeNight;
                } else if ("gps".equals(selectedMode)) {
                    bgRes = IconIds.bgModeGps;
                } else if ("hd_zoom".equals(selectedMode)) {
                    bgRes = IconIds.bgModeHdZoom;
                }
                modeSelectionLayout.setBackgroundResource(bgRes);
            } catch (Exception e) {
                Log.e("MainActivity", "updateModeSelectionUI drawable error: " + e.getMessage());
            }
        }
    }

    /**
     * Hide mode selection menu
     */
    private void hideModeMenu() {
        // Only hides when the menu exists and is marked visible, keeping the flag and visibility
        // in step.
        if (modeMenuLayout != null && modeMenuVisible) {
            modeMenuVisible = false;
            modeMenuLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Show mode selection menu
     */
    private void showModeMenu() {
        // Only shows when the menu exists and is hidden.
        if (modeMenuLayout != null && !modeMenuVisible) {
            modeMenuVisible = true;
            modeMenuLayout.setVisibility(View.VISIBLE);
        }
    }

    // Tapping the mode selector flips the menu; without a menu layout it does nothing.
    private void toggleModeMenu() {
        if (modeMenuLayout == null) {
            return;
        }
        if (modeMenuVisible) {
            hideModeMenu();
            return;
        }
        showModeMenu();
    }

    // Passes the target and mode straight to startModeActivity; the argument order differs between
    // the two methods.
    private void switchMode(String mode, Class activityClass) {
        startModeActivity(activityClass, mode);
    }

    /**
     * Start the selected mode activity after verifying permissions
     */
    private void startModeActivity(final Class activityClass, String mode) {

        // Audio, camera and external storage read and write below API 33; from API 33 the storage
        // pair is replaced by the media image and video permissions.
        String[] permissions = new String[]{Manifest.permission.RECORD_AUDIO, Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            permissions = new String[]{
                    Manifest.permission.RECORD_AUDIO,
                    Manifest.permission.CAMERA,
                    Manifest.permission.READ_MEDIA_IMAGES,
                    Manifest.permission.READ_MEDIA_VIDEO
            };
        }

        boolean allGranted = true;
        // The first missing permission is enough to go through PermissionX instead of starting the
        // activity.
        for (String perm : permissions) {
            if (ContextCompat.checkSelfPermission(this, perm) != PackageManager.PERMISSION_GRANTED) {
                allGranted = false;
                break;
            }
        }
        // PermissionX shows a reason dialog or a settings dialog as needed, and its result goes to
        // onPermissionsResolved.
        if (!allGranted) {
            PermissionX.init(this).permissions(permissions).onExplainRequestReason((dialog, toAskPermissions) -> {
                dialog.showRequestReasonDialog(toAskPermissions, "Core fundamental are based on these permissions", "OK", "Cancel");
            }).onForwardToSettings((dialog, toSettingsPermissions) -> {
                dialog.showForwardToSettingsDialog(toSettingsPermissions, "You need to allow necessary permissions in Settings manually",
                        "OK", "Cancel");
            }).request((allPermissionGranted, grantedPermissions, deniedPermissions) -> {
                onPermissionsResolved(activityClass, mode, allPermissionGranted, grantedPermissions, deniedPermissions);
            });
            return;
        }

        // The target activity gets the mode in the selected_mode extra, which initModeSelection
        // reads when that screen is this class.
        Intent intent = new Intent(this, activityClass);
        if (mode != null) {
            intent.putExtra("selected_mode", mode);
        }
        startActivity(intent);
        // Finishing removes this screen from the back stack, so modes replace each other.
        finish();
    }

    // A full grant starts the target and finishes this activity. Otherwise startModeActivity runs
    // again and asks for the permissions once more, so the request repeats until it is granted or
    // dismissed.
    private void onPermissionsResolved(Class activityClass, String mode, boolean allGranted, List grantedPermissions, List deniedPermissions) {
        if (allGranted) {
            Intent intent = new Intent(this, activityClass);
            if (mode != null) {
                intent.putExtra("selected_mode", mode);
            }
            startActivity(intent);
            finish();
            return;
        }
        startModeActivity(activityClass, mode);
    }
}
