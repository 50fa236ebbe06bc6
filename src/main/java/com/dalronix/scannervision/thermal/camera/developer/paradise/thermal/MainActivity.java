/*
 * Runs a full-screen camera preview through a GPUImage filter chain, with zoom, exposure,
 * tap-to-focus, photo capture and video recording, and lets the user move to other mode screens
 * after a permission check. onCreate binds the views, creates the shared transform filter and the
 * CameraHolder. Each onResume builds a new GPUImageView, opens the camera into it and picks the
 * night or thermal chain from the selected mode button; onPause stops any recording, releases the
 * camera and removes that view. Every chain starts with transformFilter, which carries the preview
 * zoom scale, and ends with a new MovieWriter that toggleRecording starts and stops. updateZoom
 * splits zoom between hardware zoom steps and preview scaling, and captures are written to a
 * folder under public Pictures and registered in MediaStore.
 */
package com.dalronix.scannervision.thermal.camera.developer.paradise.thermal;

import android.Manifest;
import android.animation.Animator;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.hardware.Camera;
import android.hardware.SensorManager;
import android.net.Uri;
import android.opengl.Matrix;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.OrientationEventListener;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AccelerateInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;

import app.camera.CameraOrientation;
import app.camera.FileTrashManager;
import app.camera.FilterAdjuster;
import app.camera.GradientMapFilter;
import app.camera.ShutterSoundPlayer;
import app.camera.TelescopePrefs;
import app.camera.WindowInsetsHelper;

import jp.co.cyberagent.android.gpuimage.filter.GPUImageTransformFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageExposureFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageFilterGroup;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageSaturationFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageGammaFilter;

import com.permissionx.guolindev.PermissionX;

import jp.co.cyberagent.android.gpuimage.GPUImageView;

import app.ui.IconIds;
import app.ui.LayoutIds2;
import app.ui.ViewIds;

import com.bumptech.glide.Glide;
import com.dalronix.scannervision.thermal.camera.developer.paradise.PhotoViewActivitynew;
import com.dalronix.scannervision.thermal.camera.developer.paradise.adhelper.Pasa_N_Ac;
import com.dalronix.scannervision.thermal.camera.developer.paradise.bigtelescope.M_Ac;
import com.dalronix.scannervision.thermal.camera.developer.paradise.thermalold.MainActivityOldWala;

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
 * Acts as the click listener for the shutter, record, photo, video and gallery views; the four
 * zoom and exposure buttons use holdTouchListener instead.
 */
public class MainActivity extends AppCompatActivity implements View.OnClickListener {
    private static final String TAG = "MainActivity";

    /**
     * Preferences key from which bindViews seeds zoomLevel at start-up, defaulting to 1.
     */
    private static final String PREF_ZOOM = "currentZoom";
    /**
     * Mode strings passed between activities in the selected_mode extra and compared in
     * updateModeSelectionUI; an unknown string leaves no button selected and the default selector
     * background.
     */
    private static final String MODE_THERMAL = "thermal";
    private static final String MODE_NIGHT = "night";
    private static final String MODE_GPS = "gps";
    private static final String MODE_HD_ZOOM = "hd_zoom";
    
    /**
     * Bounds for exposureLevel, the integer that the exposure hold buttons step by one;
     * handleHoldButton maps it to adjuster progress.
     */
    private static final int MIN_EXPOSURE = 0;
    private static final int MAX_EXPOSURE = 30;

    /**
     * Type codes accepted by createOutputFile, which picks the .jpg or .mp4 extension from them
     * and returns null for any other value.
     */
    private static final int MEDIA_TYPE_IMAGE = 1;
    private static final int MEDIA_TYPE_VIDEO = 2;
    
    /**
     * Pattern for capture file names. It has one-second resolution, so two captures in the same
     * second get the same name.
     */
    private static final String TIMESTAMP_FORMAT = "yyyyMMdd_HHmmss";
    /**
     * Raw MediaStore column names that toggleRecording and takePhoto write when they register a
     * new file; _data carries the absolute file path.
     */
    private static final String COLUMN_MEDIA_TITLE = "title";
    private static final String COLUMN_MEDIA_DESCRIPTION = "description";
    private static final String COLUMN_MEDIA_DATETAKEN = "datetaken";
    private static final String COLUMN_MEDIA_BUCKET_ID = "bucket_id";
    private static final String COLUMN_MEDIA_BUCKET_DISPLAY_NAME = "bucket_display_name";
    private static final String COLUMN_MEDIA_DATA = "_data";
    
    /**
     * Both volume keys act as a shutter in dispatchKeyEvent.
     */
    private static final int KEY_VALUE_UP = KeyEvent.KEYCODE_VOLUME_UP;
    private static final int KEY_VALUE_DOWN = KeyEvent.KEYCODE_VOLUME_DOWN;
    /**
     * Request codes matched in onRequestPermissionsResult: 100 leads to toggleRecordingIfVisible
     * and 200 to toggleRecording, each one second after a full grant.
     */
    private static final int REQUEST_MULTIPLE_PERMISSION = 100;
    private static final int REQUEST_VIDEO_PERMISSION = 200;

    private OrientationEventListener orientationListener;
    private float lastZoom = 0;
    /**
     * Increment used by each hold-repeat tick of the zoom buttons; handleHoldButton raises it by
     * 0.1 per tick while the button is held and resets it to 0.1 on release.
     */
    float zoomStep = 0.1f;
    /**
     * Exposure step shown in exposureText, kept within MIN_EXPOSURE..MAX_EXPOSURE by
     * handleHoldButton.
     */
    int exposureLevel = 0;

    private ImageView zoomInButton;
    private ImageView zoomOutButton;
    private ImageView exposureDownButton;
    private ImageView exposureUpButton;
    private View permissionPrompt;
    private View topPanel;
    private View bottomPanel;

    private TextView timerText;
    private TextView timerTextSecondary;
    private TextView zoomLabel;
    private TextView auxText;
    private TextView exposureText;
    private ImageView soundIcon;

    private Timer elapsedTimer;
    private TimerTask elapsedTimerTask;
    private Timer auxTimer;
    private TimerTask secondaryTimerTask;

    private LinearLayout previewContainer;
    private GPUImageView gpuImageView;
    private ImageView photoModeButton;
    private ImageView modeToggle;
    private ImageView recordButton;
    private ImageView shutterButton;
    private ImageView videoModeButton;
    private ImageView galleryThumbnail;
    private View captureOverlay;
    private ImageView focusIndicator;
    private CameraOrientation cameraOrientation;
    /**
     * Owns the open Camera. Its camera field is null whenever no camera is open, and every method
     * here that touches the camera checks that first.
     */
    private CameraHolder cameraHolder;

    private boolean hasFlash;
    private boolean flashOn;

    /**
     * zoomLevel is the requested total magnification, clamped to 1..15 by setZoomLevel; zoomScale
     * is the part of it applied by scaling the preview after hardware zoom takes its share.
     */
    private float zoomLevel = 1.0f;
    private float zoomScale = 1.0f;

    private ShutterSoundPlayer shutterPlayer;
    /**
     * Checked by the preview touch listener; while it is true, taps on the preview start no focus.
     */
    private boolean touchConsumed = false;
    private int pendingOrientation = 0;
    private int screenHeight, screenWidth;
    /**
     * Recorder filter at the end of the current chain; each apply*FilterChain call replaces it
     * with a new instance.
     */
    private MovieWriter movieWriter;
    /**
     * File of the recording in progress, set when recording starts and registered in MediaStore
     * when it stops.
     */
    File recordFile;
    private int frameCounter = 0;
    /**
     * Seconds shown by the recording timer; it is incremented on the Timer thread and read on the
     * UI thread.
     */
    private long elapsedSeconds = 0;
    private boolean isRecording = false;
    private boolean autoFocusEnabled = true;

    /**
     * Bound to the thread that creates the activity, the main thread; used to hide the focus
     * indicator one second after focusing ends.
     */
    private Handler delayHandler = new Handler();
    private Runnable hideFocusRunnable = new Runnable() {
        @Override
        public void run() {
            focusIndicator.setVisibility(View.GONE);
        }
    };

    private int deviceOrientation = 0;
    /**
     * Created once in setupClickListeners and placed at the head of every chain, so the zoom scale
     * set by updateZoom survives chain rebuilds.
     */
    private GPUImageTransformFilter transformFilter;
    /**
     * Adjusters are rebuilt together with their chain, so exposure presses act on the exposure
     * filter of the chain last built; saturationAdjuster is set only by the photo chain.
     */
    private FilterAdjuster saturationAdjuster, exposureAdjuster;
    private GPUImageExposureFilter exposureFilter;
    private GPUImageSaturationFilter saturationFilter;
    private GPUImageFilter filterChain;


    private ConstraintLayout modeSelectorView;
    private ConstraintLayout modeMenuLayout;
    private ImageView thermalModeButton;
    private ImageView nightModeButton;
    private ImageView gpsModeButton;
    private ImageView hdZoomModeButton;

    /**
     * Starts as night; initModeSelectionUI replaces it with the selected_mode extra when the
     * launching intent carries one.
     */
    private String selectedMode = MODE_NIGHT;
    private boolean modeMenuVisible = false;

    /**
     * Starts or stops recording depending on isRecording. The stop branch finishes the writer and
     * refreshes the gallery thumbnail twice: at once with the capture flash, then one second later
     * without it. It then stops the timer, re-enables the buttons and inserts a MediaStore video
     * row for recordFile. The start branch records at the screen size read in readScreenSize.
     */
    private void toggleRecording() {
        if (isRecording) {
            isRecording = false;
            movieWriter.stopRecording();
            // The finished file goes to FileTrashManager before the thumbnail refresh below, which
            // reads the latest file from the same manager.
            FileTrashManager.getInstance().ensureTelescopeDirIfMissing(recordFile);
            Handler mediaLoadingHandler = new Handler();
            Runnable mediaLoadingRunnable = new Runnable() {
                @Override
                public void run() {
                    updateThumbnail(false);
                }
            };
            mediaLoadingHandler.postDelayed(mediaLoadingRunnable, 1000);
            updateThumbnail(true);
            stopElapsedTimer();

            galleryThumbnail.setEnabled(true);

            photoModeButton.setEnabled(true);
            videoModeButton.setEnabled(true);

            try {
                ContentValues content = new ContentValues();
                // Title and description both hold the folder name. The bucket id is the hash of
                // the lowercased full path, so it differs per file rather than per folder.
                content.put(COLUMN_MEDIA_TITLE, FileTrashManager.telescopeDir);
                content.put(COLUMN_MEDIA_DESCRIPTION, FileTrashManager.telescopeDir);
                content.put(COLUMN_MEDIA_DATETAKEN, System.currentTimeMillis());
                content.put(COLUMN_MEDIA_BUCKET_ID, recordFile.toString().toLowerCase(Locale.US).hashCode());
                content.put(COLUMN_MEDIA_BUCKET_DISPLAY_NAME, recordFile.getName().toLowerCase(Locale.US));
                content.put(COLUMN_MEDIA_DATA, recordFile.getAbsolutePath());
                // Insert failures are printed and ignored; the recording file stays on disk either
                // way.
                getContentResolver().insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, content);

            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            // isRecording is set before the file exists and cleared again when createOutputFile
            // returns null, so a failed start leaves the activity idle and shows a toast.
            isRecording = true;
            recordFile = createOutputFile(MEDIA_TYPE_VIDEO);
            if (recordFile != null) {
                // Width and height are the display metrics read in onCreate.
                movieWriter.startRecording(recordFile.getAbsolutePath(), screenWidth, screenHeight);
                // The photo and video handlers rebuild the chain and replace movieWriter. While
                // those buttons are disabled, movieWriter still points at the writer that
                // stopRecording must reach.
                galleryThumbnail.setEnabled(false);
                photoModeButton.setEnabled(false);
                videoModeButton.setEnabled(false);
                startElapsedTimer();
            } else {
                isRecording = false;
                Toast.makeText(MainActivity.this, "Can't crate file for record.", Toast.LENGTH_LONG).show();
            }
        }
    }

    private void releaseResources() {
    }

    /**
     * Builds transform, exposure 0.0 (neutral), saturation 1.0 (neutral) and a new MovieWriter, in
     * that order, and installs them on the preview as one group. The writer is last, so it gets
     * frames after every other filter. With isRefresh, the integer part of zoomLevel is sent as a
     * hardware zoom index, so 2.7 becomes index 2.
     */
    private void applyPhotoFilterChain(boolean isRefresh) {
        List filterList = new LinkedList<>();
        filterList.add(transformFilter);
        exposureFilter = new GPUImageExposureFilter(0.0f);
        filterList.add(exposureFilter);

        saturationFilter = new GPUImageSaturationFilter(1.0f);
        filterList.add(saturationFilter);

        movieWriter = new MovieWriter();
        filterList.add(movieWriter);
        saturationAdjuster = new FilterAdjuster(saturationFilter);
        exposureAdjuster = new FilterAdjuster(exposureFilter);
        filterChain = new GPUImageFilterGroup(filterList);
        gpuImageView.setFilter(filterChain);
        if (isRefresh) {
            applyZoomIndex((int) zoomLevel);
        }
    }

    /**
     * Thermal chain: transform, gradient map, saturation 0.0 (greyscale of the gradient map's
     * output), exposure, gamma 1.0 (neutral), then a new writer. Exposure sits after the colour
     * steps, so the exposure buttons brighten the mapped image rather than the camera input.
     */
    private void applyThermalFilterChain(boolean isRefresh) {
        List filterList = new LinkedList<>();
        filterList.add(transformFilter);
        filterList.add(new GradientMapFilter());
        filterList.add(new GPUImageSaturationFilter(0.0f));

        filterList.add(exposureFilter = new GPUImageExposureFilter(0.0f));
        filterList.add(new GPUImageGammaFilter(1.0f));
        
        filterList.add(movieWriter = new MovieWriter());
        
        exposureAdjuster = new FilterAdjuster(exposureFilter);
        filterChain = new GPUImageFilterGroup(filterList);
        gpuImageView.setFilter(filterChain);
        
        if (isRefresh) {
            applyZoomIndex((int) zoomLevel);
        }
    }

    /**
     * Night chain: the thermal chain without its saturation step, so the gradient map's colours
     * reach the output. onClick and onResume use it for photo mode.
     */
    private void applyNightFilterChain(boolean isRefresh) {
        List filterList = new LinkedList<>();
        filterList.add(transformFilter);
        filterList.add(new GradientMapFilter());
        
        exposureFilter = new GPUImageExposureFilter(0.0f);
        filterList.add(exposureFilter);
        
        filterList.add(new GPUImageGammaFilter(1.0f));
        
        movieWriter = new MovieWriter();
        filterList.add(movieWriter);
        
        exposureAdjuster = new FilterAdjuster(exposureFilter);
        filterChain = new GPUImageFilterGroup(filterList);
        gpuImageView.setFilter(filterChain);
        
        if (isRefresh) {
            applyZoomIndex((int) zoomLevel);
        }
    }

    /**
     * Does nothing when the menu view is absent or already shown, which keeps modeMenuVisible in
     * step with the view.
     */
    private void showModeMenu() {
        if (modeMenuLayout == null || modeMenuVisible) {
            return;
        }
        modeMenuVisible = true;
        modeMenuLayout.setVisibility(View.VISIBLE);
    }

    /**
     * Only reorders the arguments for openModeWithPermissions.
     */
    private void startModeActivity(String modeName, Class<?> activityClass) {
        openModeWithPermissions(activityClass, modeName);
    }

    /**
     * Opens another mode screen once its permission set is granted, then finishes this activity so
     * it leaves the back stack. On API 33 and above the set is audio, camera and media images and
     * video; below it, audio, camera and external storage read and write. The first missing
     * permission triggers one PermissionX request for the whole set and ends this call, and the
     * result comes back through onPermissionResult.
     */
    private void openModeWithPermissions(Class<?> targetActivity, String modeName) {
        String[] permissions = new String[]{
                Manifest.permission.RECORD_AUDIO,
                Manifest.permission.CAMERA,
                Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE};

        String[] mediaPermissions = Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU ? new String[]{
                Manifest.permission.RECORD_AUDIO,
                Manifest.permission.CAMERA,
                Manifest.permission.READ_MEDIA_IMAGES,
                Manifest.permission.READ_MEDIA_VIDEO} : new String[]{};

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            permissions = mediaPermissions;
        }

        // When every permission is already granted, the loop finishes without a request and the
        // intent below starts directly.
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(this, permission) != PackageManager.PERMISSION_GRANTED) {
                PermissionX.init(this)
                        .permissions(permissions)
                        .onExplainRequestReason((token, permissionsList) -> token.showRequestReasonDialog(permissionsList,
                                "Core fundamental are based on these permissions", "OK", "Cancel"))
                        .onForwardToSettings((token, permissionsList) -> token.showForwardToSettingsDialog(permissionsList,
                                "You need to allow necessary permissions in Settings manually", "OK", "Cancel"))
                        .request((allGranted, grantedPermissions, deniedPermissions) -> 
                                onPermissionResult(targetActivity, modeName, allGranted, grantedPermissions, deniedPermissions));
                return;
            }
        }

        // selected_mode tells the target screen which mode was picked; a null modeName sends no
        // extra.
        Intent intent = new Intent(this, targetActivity);
        if (modeName != null) {
            intent.putExtra("selected_mode", modeName);
        }
        startActivity(intent);
        finish();
    }

    /**
     * Single entry point for the shutter button and both volume keys.
     */
    private void handleShutter() {
        takePhoto();
    }

    /**
     * Plays the shutter sound, then saves the current filtered preview at the view's size through
     * GPUImageView.saveToPictures, as a timestamped .jpg in the telescopeDir folder of Pictures.
     * Once it is saved, the listener refreshes the thumbnail with the capture flash and registers
     * the file in MediaStore, taking path and name from savedFile and the bucket id from the Uri.
     */
    private void takePhoto() {
        if (shutterPlayer != null) {
            shutterPlayer.play();
        }
        String dateStr = new SimpleDateFormat(TIMESTAMP_FORMAT, Locale.US).format(new Date());
        String fileName = dateStr + ".jpg";
        // Where saveToPictures writes the file; the Uri handed back is the scanner's content Uri.
        File savedFile = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), FileTrashManager.telescopeDir + File.separator + fileName);
        gpuImageView.saveToPictures(FileTrashManager.telescopeDir, fileName, 
                gpuImageView.getWidth(), gpuImageView.getHeight(), 
                new GPUImageView.OnPictureSavedListener() {
                    @Override
                    public void onPictureSaved(Uri imageUri) {
                        // getRealPathFromUri resolves the Uri to a file path and returns null when
                        // neither a _data column nor a file Uri is available.
                        FileTrashManager.getInstance().ensureTelescopeDirIfMissing(
                                getRealPathFromUri(getApplicationContext(), imageUri));
                        updateThumbnail(true);
                        try {
                            ContentValues content = new ContentValues();
                            content.put(COLUMN_MEDIA_TITLE, FileTrashManager.telescopeDir);
                            content.put(COLUMN_MEDIA_DESCRIPTION, FileTrashManager.telescopeDir);
                            content.put(COLUMN_MEDIA_DATETAKEN, System.currentTimeMillis());
                            content.put(COLUMN_MEDIA_BUCKET_ID, imageUri.toString().toLowerCase(Locale.US).hashCode());
                            content.put(COLUMN_MEDIA_BUCKET_DISPLAY_NAME, 
                                    savedFile.getName().toLowerCase(Locale.US));
                            content.put(COLUMN_MEDIA_DATA, savedFile.getAbsolutePath());
                            // Errors from building or inserting the row are printed and ignored;
                            // the saved image remains.
                            getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, content);
                            addToGallery(savedFile, content);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
    }

    /**
     * Shows the recording timer and schedules a tick every second, the first after one second. The
     * count is reset only by stopElapsedTimer, not here. With 65 seconds the text is 01:05; with
     * 3725 seconds hours is 1, minutes 2 and seconds 5, giving 1:02:05.
     */
    void startElapsedTimer() {
        timerText.setVisibility(View.VISIBLE);
        // Cancelling any previous task first keeps a single task incrementing elapsedSeconds.
        if (elapsedTimerTask != null) {
            elapsedTimerTask.cancel();
        }
        elapsedTimerTask = new TimerTask() {
            @Override
            public void run() {
                elapsedSeconds += 1L;
                // The TimerTask runs on the Timer's background thread, so the text update is
                // posted to the UI thread.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        long hours = elapsedSeconds / 3600;
                        long minutes = (elapsedSeconds - (hours * 3600)) / 60;
                        long seconds = (elapsedSeconds - (hours * 3600)) - (minutes * 60);
                        String minutesStr = minutes < 10 ?
                                String.format(Locale.US, "0%d", minutes) : String.valueOf(minutes);
                        String secondsStr = seconds < 10 ?
                                String.format(Locale.US, "0%d", seconds) : String.valueOf(seconds);
                        if (hours == 0) {
                            timerText.setText(minutesStr + ":" + secondsStr);
                        } else {
                            timerText.setText(hours + ":" + minutesStr + ":" + secondsStr);
                        }
                    }
                });
            }
        };
        // elapsedTimer is created in onCreate, so this must not run before it.
        elapsedTimer.schedule(elapsedTimerTask, 1000L, 1000L);
    }

    /**
     * Acts only when a secondary task exists: it resets the secondary text to 00:00, hides it and
     * cancels the task.
     */
    void hideSecondaryTimer() {
        if (secondaryTimerTask != null) {
            timerTextSecondary.setText("00:00");
            timerTextSecondary.setVisibility(View.GONE);
            secondaryTimerTask.cancel();
            secondaryTimerTask = null;
        }
    }

    /**
     * Zeroes the count and cancels the task. With no running task nothing changes, so a second
     * call is harmless.
     */
    void stopElapsedTimer() {
        if (elapsedTimerTask != null) {
            elapsedSeconds = 0L;
            timerText.setText("00:00:00");
            elapsedTimerTask.cancel();
            elapsedTimerTask = null;
        }
    }

    /**
     * Clamps the requested magnification to 1..15 and applies it. zoomScale first takes the whole
     * level, so on a camera without zoom support updateZoom scales the preview by the full amount;
     * 3.0 gives a 3x preview scale.
     */
    public void setZoomLevel(float level) {
        zoomLevel = level;
        if (zoomLevel > 15.0f) {
            zoomLevel = 15.0f;
        } else if (zoomLevel < 1.0f) {
            zoomLevel = 1.0f;
        }
        zoomScale = zoomLevel;
        updateZoom();
    }

    /**
     * Splits zoomLevel between the camera's zoom steps and preview scaling, then sets the scale on
     * transformFilter and updates the label. A missing camera, a failed getParameters or null
     * parameters returns early and skips both the transform and the label; any other exception is
     * logged and still falls through to them.
     */
    private void updateZoom() {
        try {
            if (cameraHolder == null || cameraHolder.camera == null) {
                Log.w(TAG, "updateZoom: Camera instance is null");
                return;
            }
            
            Camera.Parameters params;
            try {
                params = cameraHolder.camera.getParameters();
            } catch (RuntimeException e) {
                Log.e(TAG, "updateZoom: Camera is being used after release: " + e.getMessage());
                return;
            }
            
            if (params == null) {
                Log.w(TAG, "updateZoom: Camera parameters are null");
                return;
            }
            
            if (params.isZoomSupported()) {
                // getZoomRatios gives magnifications times 100, one per zoom index; an absent or
                // empty list counts as a single 100 (1x) step.
                List<Integer> ratios = params.getZoomRatios();
                if (ratios == null || ratios.size() == 0) {
                    ratios = new ArrayList<>();
                    ratios.add(100);
                }

                // With ratios 100, 150, 200, 400, zoomLevel 1.7 lies between 1.5 and 2.0 and gives
                // index 1; zoomLevel 6.0 fits no pair and gives the last index, 3.
                int stepIndex = findZoomStepIndex(ratios);

                // setParameters runs only when the index changes, so hold ticks that stay on the
                // same step skip the camera call.
                if (params.getZoom() != stepIndex) {
                    params.setZoom(stepIndex);
                    try {
                        cameraHolder.camera.setParameters(params);
                    } catch (RuntimeException e) {
                        Log.e(TAG, "updateZoom: Failed to set camera parameters: " + e.getMessage());
                    }
                }

                // Past the last hardware step the rest of the zoom is done by scaling the preview
                if (stepIndex < ratios.size() - 1) {
                    // Below the last step no preview scaling is added, so a level between two
                    // steps shows the lower hardware ratio: 1.7 shows as the camera's 1.5x.
                    zoomScale = 1.0f;
                } else {
                    // With a last ratio of 400 and zoomLevel 6.0 this gives 6.0 / 4.0 = 1.5, and
                    // the camera's 4x times the 1.5x preview scale makes 6x.
                    zoomScale = zoomLevel / (ratios.get(stepIndex) / 100.0f);
                }
            }
        } catch (Exception e) {
            Log.e(TAG, "updateZoom: Exception: " + e.getMessage());
            e.printStackTrace();
        }
        
        // Uniform scale matrix in android.opengl.Matrix's column-major layout; x, y and z all get
        // zoomScale.
        float[] transform = new float[16];
        Matrix.setIdentityM(transform, 0);
        Matrix.scaleM(transform, 0, zoomScale, zoomScale, zoomScale);

        transformFilter.setTransform3D(transform);
        
        if (zoomLevel < 9.999f) {
            // Locale.US keeps a dot as the decimal separator whatever the device locale.
            String zoomText = String.format(Locale.US, "%.1f X ZOOM", zoomLevel).replace("1", " 1");
            zoomLabel.setText(zoomText);
        } else {
            String zoomText  = String.format(Locale.US, "%.1f X ZOOM", zoomLevel).replace("1", " 1");
            zoomLabel.setText(zoomText);
        }
    }

    private void updateFlashUi() {
    }

    private void addToGallery(File file, ContentValues values) {
    }

    /**
     * Switches the menu between shown and hidden through the two guarded helpers; without a menu
     * view it does nothing.
     */
    private void toggleModeMenu() {
        if (modeMenuLayout == null) {
            return;
        }
        if (modeMenuVisible) {
            hideModeMenu();
        } else {
            showModeMenu();
        }
    }

    private void hideModeMenu() {
        if (modeMenuLayout == null || !modeMenuVisible) {
            return;
        }
        modeMenuVisible = false;
        modeMenuLayout.setVisibility(View.GONE);
    }

    /**
     * Marks the button of selectedMode as selected and the others as not, then picks the selector
     * background for that mode. An unrecognised mode keeps modeSelectorDefault, and a resource
     * error is logged and leaves the old background.
     */
    private void updateModeSelectionUI() {
        if (thermalModeButton != null) {
            thermalModeButton.setSelected(MODE_THERMAL.equals(selectedMode));
        }
        if (nightModeButton != null) {
            nightModeButton.setSelected(MODE_NIGHT.equals(selectedMode));
        }
        if (gpsModeButton != null) {
            gpsModeButton.setSelected(MODE_GPS.equals(selectedMode));
        }
        if (hdZoomModeButton != null) {
            hdZoomModeButton.setSelected(MODE_HD_ZOOM.equals(selectedMode));
        }
        if (modeSelectorView != null) {
            try {
                int drawableRes = IconIds.modeSelectorDefault;
                if (MODE_THERMAL.equals(selectedMode)) {
                    drawableRes = IconIds.modeSelectorThermal;
                } else if (MODE_NIGHT.equals(selectedMode)) {
                    drawableRes = IconIds.modeSelectorNight;
                } else if (MODE_GPS.equals(selectedMode)) {
                    drawableRes = IconIds.modeSelectorGps;
                } else if (MODE_HD_ZOOM.equals(selectedMode)) {
                    drawableRes = IconIds.modeSelectorHdZoom;
                }
                modeSelectorView.setBackgroundResource(drawableRes);
            } catch (Exception e) {
                Log.e(TAG, "updateModeSelectionUI drawable error: " + e.getMessage());
            }
        }
    }

    /**
     * Shows shutterPlayer's enabled flag on the icon; it needs both the icon and the player to
     * exist.
     */
    private void updateSoundIcon() {
        if (soundIcon != null && shutterPlayer != null) {
            if (shutterPlayer.isEnabled()) {
                soundIcon.setImageResource(IconIds.soundOn);
            } else {
                soundIcon.setImageResource(IconIds.soundOff);
            }
        }
    }

    /**
     * Wraps the single Camera the activity uses, defaulting to the back-facing id. setUpCamera
     * opens it and wires it into the current GPUImageView, and pause tears it down. Other methods
     * reach camera directly and treat null as no camera.
     */
    private class CameraHolder {
        private Camera camera;
        private int cameraId = Camera.CameraInfo.CAMERA_FACING_BACK;
        private volatile boolean busy = false;

        /**
         * Returns null instead of throwing when CameraOrientation cannot open the id, so callers
         * only need a null check.
         */
        private Camera openCamera(int id) {
            try {
                return cameraOrientation.openCamera(id);
            } catch (Exception e) {
                e.printStackTrace();
                return null;
            }
        }

        /**
         * Opens the camera and selects continuous-picture focus when the device lists it. It then
         * resumes the GPUImageView and hands it the camera, with the display rotation and a
         * horizontal flip for front-facing cameras. A failure while setting parameters or wiring
         * the preview releases the camera and nulls the field, so later zoom and focus calls see
         * no camera rather than a broken one.
         */
        private void setUpCamera(int id) {
            camera = openCamera(id);
            if (camera == null) {
                Log.e(TAG, "setUpCamera: Camera instance is null");
                return;
            }

            try {
                Camera.Parameters params = camera.getParameters();
                if (params != null) {
                    params.get("iso-values");

                    // startFocusAt later switches to auto focus for tap-to-focus.
                    if (params.getSupportedFocusModes() != null &&
                            params.getSupportedFocusModes().contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE)) {
                        params.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
                    }

                    camera.setParameters(params);
                }
            } catch (RuntimeException e) {
                Log.e(TAG, "setUpCamera: Camera is being used after release: " + e.getMessage());
                if (camera != null) {
                    try {
                        camera.release();
                    } catch (Exception ex) {
                        Log.e(TAG, "Error releasing camera: " + ex.getMessage());
                    }
                    camera = null;
                }
                return;
            } catch (Exception e) {
                e.printStackTrace();
            }

            // Needs the preview view made by setupPreview, which onResume calls before resume.
            if (camera != null && gpuImageView != null && gpuImageView.getGPUImage() != null) {
                try {
                    if (camera == null) {
                        Log.e(TAG, "setUpCamera: Camera instance is null before setUpCamera call");
                        return;
                    }
                    if (gpuImageView != null) {
                        try {
                            // Resumes the view's GL rendering; pause calls the matching onPause.
                            gpuImageView.onResume();
                        } catch (Exception e) {
                            Log.w(TAG, "GPUImageView already resumed or error: " + e.getMessage());
                        }
                    }
                    
                    int rotation = cameraOrientation.getCameraDisplayOrientation(MainActivity.this, cameraId);
                    CameraOrientation.CameraInfoHolder cameraInfo = new CameraOrientation.CameraInfoHolder();
                    cameraOrientation.getCameraInfo(cameraId, cameraInfo);
                    // Front cameras are mirrored, so their preview is flipped horizontally.
                    boolean flipHorizontal = cameraInfo.facing == Camera.CameraInfo.CAMERA_FACING_FRONT;
                    
                    if (camera != null) {
                        // Locks on the CameraHolder while the camera is handed over, repeating the
                        // null checks inside the lock.
                        synchronized (this) {
                            if (camera != null && gpuImageView != null && gpuImageView.getGPUImage() != null) {
                                gpuImageView.getGPUImage().setUpCamera(camera, rotation, flipHorizontal, false);
                            }
                        }
                    } else {
                        Log.e(TAG, "setUpCamera: Camera became null before setUpCamera call");
                    }
                } catch (NullPointerException e) {
                    Log.e(TAG, "setUpCamera: NullPointerException in setUpCamera: " + e.getMessage());
                    if (camera != null) {
                        try {
                            camera.release();
                        } catch (Exception ex) {
                            Log.e(TAG, "Error releasing camera: " + ex.getMessage());
                        }
                        camera = null;
                    }
                } catch (RuntimeException e) {
                    Log.e(TAG, "setUpCamera: Failed to set up camera in GPUImageView: " + e.getMessage());
                    if (camera != null) {
                        try {
                            camera.release();
                        } catch (Exception ex) {
                            Log.e(TAG, "Error releasing camera: " + ex.getMessage());
                        }
                        camera = null;
                    }
                }
            }
        }

        /**
         * Detaches the preview callbacks and stops the preview before pausing the GL view, then
         * releases the camera last and nulls the field. Each camera step has its own try, so one
         * failure does not skip the rest and the release still runs.
         */
        void pause() {
            if (camera != null) {
                try {
                    camera.setPreviewCallback(null);
                } catch (Exception e) {
                }
                try {
                    camera.setPreviewCallbackWithBuffer(null);
                } catch (Exception e) {
                }
                try {
                    camera.stopPreview();
                } catch (Exception e) {
                }
            }
            if (gpuImageView != null) {
                try {
                    gpuImageView.onPause();
                } catch (Exception e) {
                    Log.e(TAG, "Error pausing GPUImageView: " + e.getMessage());
                }
            }
            
            if (camera != null) {
                try {
                    camera.release();
                } catch (Exception e) {
                    Log.e(TAG, "releaseCamera: release error: " + e.getMessage());
                }
                camera = null;
            }
        }

        /**
         * Reopens the camera with the current id; onResume calls it after a new GPUImageView
         * exists.
         */
        void resume() {
            setUpCamera(cameraId);
        }
    }



    // Repeats the held button's action every 100 ms, speeding up the zoom step, until it is released
    private void handleHoldButton(final View button) {
        // holdTouchListener clears touchHeld on release or cancel; this branch runs once per 100
        // ms tick until then.
        if (touchHeld) {

            int buttonId = button.getId();
            if (buttonId == ViewIds.zoomOutButton) {
                // zoomStep grows by 0.1 per tick, so the n-th tick moves zoom by 0.1·n and five
                // ticks add 0.1+0.2+0.3+0.4+0.5 = 1.5; setZoomLevel clamps the result to 1..15.
                setZoomLevel(zoomLevel - zoomStep);
            } else if (buttonId == ViewIds.zoomInButton) {
                setZoomLevel(zoomLevel + zoomStep);
            } else if (buttonId == ViewIds.exposureUpButton) {
                // Levels 0..30 drive the upper half of the adjuster's 0..100 (exposure 0..+4), so
                // level 0 is the neutral exposure every chain starts with.
                if (exposureLevel < MAX_EXPOSURE) {
                    exposureLevel = exposureLevel + 1;
                    if (exposureAdjuster != null) {
                        // Integer arithmetic: level 1 gives 50 + 50/30 = 51, level 15 gives 75 and
                        // level 30 gives 100.
                        exposureAdjuster.setProgress(50 + exposureLevel * 50 / MAX_EXPOSURE);
                    }
                    if (exposureText != null) {
                        exposureText.setText(String.valueOf(exposureLevel));
                    }
                }
            } else if (buttonId == ViewIds.exposureDownButton) {
                if (exposureLevel > MIN_EXPOSURE) {
                    exposureLevel = exposureLevel - 1;
                    if (exposureAdjuster != null) {
                        exposureAdjuster.setProgress(50 + exposureLevel * 50 / MAX_EXPOSURE);
                    }
                    if (exposureText != null) {
                        exposureText.setText(String.valueOf(exposureLevel));
                    }
                }
            }

            // This runs on the UI thread, so the Handler posts back to it. The pending tick still
            // runs once after release, finds touchHeld false and takes the reset branch.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    zoomStep += 0.1;
                    handleHoldButton(button);
                }
            }, 100);
        } else {
            zoomStep = 0.1f;
        }
    }

    /**
     * Acts only when flashOn is set and a camera is open; errors are printed and ignored so that
     * onPause goes on.
     */
    private void turnOffFlash() {
        try {
            if (flashOn && cameraHolder.camera != null) {
                Camera.Parameters params = cameraHolder.camera.getParameters();
                params.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
                cameraHolder.camera.setParameters(params);
                flashOn = false;
                updateFlashUi();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Shared by holdTouchListener and handleHoldButton; true from finger down until up or cancel.
     */
    boolean touchHeld = false;

    /**
     * Returns true for every event, so the view gets the whole gesture, including the up event
     * that ends the repeat. The pressed look stays for 100 ms after release.
     */
    View.OnTouchListener holdTouchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(final View button, MotionEvent event) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    touchHeld = true;
                    button.setPressed(true);
                    handleHoldButton(button);
                    break;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    touchHeld = false;
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            button.setPressed(false);
                        }
                    }, 100);
                    break;
            }
            return true;
        }
    };

    /**
     * transformFilter is created here, and updateZoom dereferences it, so this has to run before any
     * zoom update.
     */
    private void setupClickListeners() {
        transformFilter = new GPUImageTransformFilter();
        zoomInButton.setOnTouchListener(holdTouchListener);
        zoomOutButton.setOnTouchListener(holdTouchListener);
        exposureDownButton.setOnTouchListener(holdTouchListener);
        exposureUpButton.setOnTouchListener(holdTouchListener);
        photoModeButton.setOnClickListener(this);
        shutterButton.setOnClickListener(this);
        recordButton.setOnClickListener(this);
        videoModeButton.setOnClickListener(this);
        galleryThumbnail.setOnClickListener(this);
        
        // Photo mode is selected at start, and onResume reads that to pick the night chain.
        photoModeButton.setSelected(true);
        
        // onResume enables this listener only when the device can detect orientation, and onPause
        // disables it.
        orientationListener = new OrientationEventListener(this, SensorManager.SENSOR_DELAY_NORMAL) {
            @Override
            public void onOrientationChanged(int orientation) {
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
    }

    /**
     * Finds the mode menu and its buttons, hides the menu, takes the mode from the selected_mode
     * extra and wires the selector and buttons. The thermal, GPS and HD zoom buttons go to their
     * own activities through the permission check; the night button only closes the menu and stays
     * here. Each step allows for missing views, and an exception is logged so that onCreate goes
     * on.
     */
    private void initModeSelectionUI() {
        try {
            modeSelectorView = findViewById(ViewIds.modeSelector);
            modeMenuLayout = findViewById(ViewIds.modeMenu);
            if (modeMenuLayout != null) {
                modeMenuLayout.setVisibility(View.GONE);
            }
            if (modeMenuLayout != null) {
                thermalModeButton = modeMenuLayout.findViewById(ViewIds.thermalModeButton);
                nightModeButton = modeMenuLayout.findViewById(ViewIds.nightModeButton);
                gpsModeButton = modeMenuLayout.findViewById(ViewIds.gpsModeButton);
                hdZoomModeButton = modeMenuLayout.findViewById(ViewIds.hdZoomModeButton);
            }

            // An intent without the extra keeps the default night mode.
            if (getIntent() != null && getIntent().hasExtra("selected_mode")) {
                selectedMode = getIntent().getStringExtra("selected_mode");
            }

            if (modeSelectorView != null) {
                modeSelectorView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        toggleModeMenu();
                    }
                });
            }

            if (thermalModeButton != null) {
                thermalModeButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        startModeActivity(MODE_THERMAL, MainActivityOldWala.class);
                    }
                });
            }
            
            if (nightModeButton != null) {
                nightModeButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (modeMenuLayout != null) {
                            hideModeMenu();
                        }
                    }
                });
            }
            
            if (gpsModeButton != null) {
                gpsModeButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Fully qualified because that class has the same simple name as this one.
                        startModeActivity(MODE_GPS, com.dalronix.scannervision.thermal.camera.developer.paradise.MainActivity.class);
                    }
                });
            }
            
            if (hdZoomModeButton != null) {
                hdZoomModeButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        startModeActivity(MODE_HD_ZOOM, M_Ac.class);
                    }
                });
            }


            updateModeSelectionUI();

        } catch (Exception e) {
            Log.e(TAG, "initModeSelectionUI error: " + e.getMessage());
        }
    }

    /**
     * Sets the icon from the player's current state, then toggles the player and the icon together
     * on each tap.
     */
    private void setupSoundToggle() {
        if (soundIcon != null) {
            updateSoundIcon();
            soundIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    shutterPlayer.toggleEnabled();
                    updateSoundIcon();
                }
            });
        }
    }

    /**
     * Reads the display size in pixels; toggleRecording uses it as the recording size.
     */
    public void readScreenSize() {
        DisplayMetrics displayMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        screenWidth = displayMetrics.widthPixels;
        screenHeight = displayMetrics.heightPixels;
    }

    private void setupPlaceholder() {
    }

    /**
     * On a full grant, opens the target the same way openModeWithPermissions does and finishes.
     * Otherwise it calls openModeWithPermissions again, which requests the permissions once more.
     */
    private void onPermissionResult(Class<?> targetActivity, String modeName, boolean allGranted, 
                                   List<String> grantedPermissions, List<String> deniedPermissions) {
        if (allGranted) {
            Intent intent = new Intent(this, targetActivity);
            if (modeName != null) {
                intent.putExtra("selected_mode", modeName);
            }
            startActivity(intent);
            finish();
        } else {
            openModeWithPermissions(targetActivity, modeName);
        }
    }


    /**
     * Sets the camera to a zoom index, not a magnification, and labels it with that index's ratio;
     * the preview transform is left as it is. An index outside 0..size-1 or an empty ratio list is
     * logged and skipped: with ratios 100, 150, 200, index 2 gives "x 2.0" and index 3 is
     * rejected.
     */
    public void applyZoomIndex(int index) {
        try {
            if (cameraHolder == null || cameraHolder.camera == null) {
                Log.w(TAG, "onProgressChanged: Camera instance is null");
                return;
            }
            
            Camera.Parameters params;
            try {
                params = cameraHolder.camera.getParameters();
            } catch (RuntimeException e) {
                Log.e(TAG, "onProgressChanged: Camera is being used after release: " + e.getMessage());
                return;
            }
            
            if (params == null) {
                Log.w(TAG, "onProgressChanged: Camera parameters are null");
                return;
            }
            
            if (params.isZoomSupported()) {
                List<Integer> ratios = params.getZoomRatios();
                
                if (ratios != null && ratios.size() != 0 && index >= 0 && index < ratios.size()) {
                    params.setZoom(index);
                    try {
                        cameraHolder.camera.setParameters(params);
                    } catch (RuntimeException e) {
                        Log.e(TAG, "onProgressChanged: Failed to set camera parameters: " + e.getMessage());
                        return;
                    }
                    // Ratios are in hundredths, so 250 shows as x 2.5.
                    zoomLabel.setText(String.format(Locale.US, "x %.1f", ratios.get(index) / 100.0f));
                } else {
                    Log.w(TAG, "onProgressChanged: Invalid zoom index: " + index);
                }
            }
        } catch (Exception e) {
            Log.e(TAG, "onProgressChanged: Exception: " + e.getMessage());
            e.printStackTrace();
        }
    }

    /**
     * Builds a timestamped file path in telescopeDir under public Pictures, creating the folder
     * when missing but not the file. Returns null when the folder cannot be created or the type is
     * neither image nor video.
     */
    private File createOutputFile(int type) {
        File mediaStorageDir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), FileTrashManager.telescopeDir);
        // mkdirs runs only when the folder is absent; an existing folder goes straight to naming.
        if (!mediaStorageDir.exists() && !mediaStorageDir.mkdirs()) {
            Log.d("MyCameraApp", "failed to create directory");
            return null;
        } else {
            String timeStamp = (new SimpleDateFormat(TIMESTAMP_FORMAT, Locale.US)).format(new Date());

            if (type == MEDIA_TYPE_IMAGE) {
                return new File(mediaStorageDir.getPath() + File.separator + timeStamp + ".jpg");
            } else if (type == MEDIA_TYPE_VIDEO) {
                return new File(mediaStorageDir.getPath() + File.separator + timeStamp + ".mp4");
            } else {
                return null;
            }
        }
    }

    private void bindViews() {
        // zoomLevel is restored from preferences before any view lookup; applyZoomIndex applies it
        // later, when a chain is built with isRefresh.
        zoomLevel = TelescopePrefs.getFloat(this, PREF_ZOOM, 1f);
        zoomInButton = findViewById(ViewIds.zoomInButton);
        zoomOutButton = findViewById(ViewIds.zoomOutButton);
        exposureDownButton = findViewById(ViewIds.exposureDownButton);
        exposureUpButton = findViewById(ViewIds.exposureUpButton);
        permissionPrompt = findViewById(ViewIds.permissionPrompt);
        timerTextSecondary = findViewById(ViewIds.timerText);
        timerText = findViewById(ViewIds.timerText);
        captureOverlay = findViewById(ViewIds.captureOverlay);
        previewContainer = findViewById(ViewIds.previewContainer);
        focusIndicator = findViewById(ViewIds.focusIndicator);
        photoModeButton = findViewById(ViewIds.photoModeButton);
        modeToggle = findViewById(ViewIds.modeToggle);
        shutterButton = findViewById(ViewIds.shutterButton);
        recordButton = findViewById(ViewIds.recordButton);
        videoModeButton = findViewById(ViewIds.videoModeButton);
        galleryThumbnail = findViewById(ViewIds.galleryThumbnail);
        topPanel = findViewById(ViewIds.topPanel);
        bottomPanel = findViewById(ViewIds.bottomPanel);
        zoomLabel = findViewById(ViewIds.zoomLabel);
        auxText = findViewById(ViewIds.auxText);
        exposureText = findViewById(ViewIds.exposureText);
        soundIcon = findViewById(ViewIds.soundIcon);

    }

    /**
     * Loads the newest file reported by FileTrashManager into the gallery thumbnail and, if asked,
     * flashes captureOverlay. It returns at once when the activity is finishing or destroyed,
     * since Glide refuses loads for a destroyed activity.
     */
    private void updateThumbnail(boolean overlayVisible) {
        if (isFinishing() || isDestroyed()) return;
        String previewDir = FileTrashManager.getInstance().getLatestTelescopeUri(0);
        if (previewDir != null) {
            Glide.with(this)
                    .load(previewDir)
                    .into(galleryThumbnail);
        }
        if (overlayVisible) {
            // Fades the overlay in over 200 ms and snaps it back to transparent at the end, giving
            // a short flash.
            captureOverlay.animate()
                    .alpha(1f)
                    .setDuration(200)
                    .setInterpolator(new AccelerateInterpolator())
                    .setListener(new Animator.AnimatorListener() {
                        @Override
                        public void onAnimationStart(Animator animation) {
                        }

                        @Override
                        public void onAnimationEnd(Animator animation) {
                            captureOverlay.setAlpha(0f);
                        }

                        @Override
                        public void onAnimationCancel(Animator animation) {
                        }

                        @Override
                        public void onAnimationRepeat(Animator animation) {
                        }
                    })
                    .start();
        }
    }

    /**
     * Returns the first index i where ratio i and ratio i+1 bracket zoomLevel, both ends
     * inclusive, or the last index when none does. A level equal to a ratio matches the lower pair
     * first: with 100, 200, 400 and zoomLevel 2.0 the result is 0, not 1. A one-entry list gives
     * 0.
     */
    private int findZoomStepIndex(List<Integer> zoomRatios) {
        for (int i = 0; i < zoomRatios.size() - 1; i++) {
            double lowerStep = zoomRatios.get(i) / 100.0;
            double upperStep = zoomRatios.get(i + 1) / 100.0;
            if (lowerStep <= zoomLevel && zoomLevel <= upperStep) {
                return i;
            }
        }
        return zoomRatios.size() - 1;
    }

    /**
     * A new preview view is made on every resume and inserted at child index 0, so it sits under
     * the container's other children. tapSlop is in pixels.
     */
    void setupPreview() {
        gpuImageView = new GPUImageView(this);
        previewContainer.addView(gpuImageView, 0, new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
        gpuImageView.setOnTouchListener(new View.OnTouchListener() {
            private float downX;
            private float downY;
            private int tapSlop = 200;

            private boolean isTap(float x1, float x2, float y1, float y2) {
                return Math.abs(x1 - x2) <= tapSlop && Math.abs(y1 - y2) <= tapSlop;
            }

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Without a camera it returns false and leaves the touch unconsumed.
                if (cameraHolder == null || cameraHolder.camera == null) return false;
                // Only one-finger gestures count. A down and an up within tapSlop pixels on both
                // axes start a focus at the up position, so a 150 px drift still counts and a 250
                // px drift does not.
                if (event.getPointerCount() == 1 && !touchConsumed) {
                    switch (event.getAction()) {
                        case MotionEvent.ACTION_DOWN:
                            this.downX = event.getX();
                            this.downY = event.getY();
                            break;
                        case MotionEvent.ACTION_UP:
                            if (isTap(this.downX, event.getX(), this.downY, event.getY())) {
                                startFocusAt(event);
                            }
                            break;
                    }
                }
                // Returning true on the down event is what lets this listener receive the up event
                // that follows.
                return true;
            }
        });
    }

    /**
     * Centres the focus indicator on the touch point, switches the camera to auto focus and starts
     * a one-shot focus. When focusing ends, or the setup throws, the indicator changes to the done
     * icon and hides one second later.
     */
    void startFocusAt(MotionEvent event) {
        if (cameraHolder == null || cameraHolder.camera == null) return;
        // Removing any pending hide first keeps the previous tap's timer from hiding this new
        // indicator.
        delayHandler.removeCallbacks(hideFocusRunnable);
        // Integer division: a 100 px wide indicator moves left by 50 so that its centre lands on
        // the tap.
        focusIndicator.setX(event.getX() - focusIndicator.getWidth() / 2);
        focusIndicator.setY(event.getY() - focusIndicator.getHeight() / 2);
        focusIndicator.setImageResource(IconIds.focusStart);
        focusIndicator.setVisibility(View.VISIBLE);
        Camera camera;
        try {
            camera = cameraHolder.camera;
            camera.cancelAutoFocus();
            Camera.Parameters params = camera.getParameters();
            if (!params.getFocusMode().contentEquals(Camera.Parameters.FOCUS_MODE_AUTO)) {
                params.setFocusMode(Camera.Parameters.FOCUS_MODE_AUTO);
            }
            camera.cancelAutoFocus();
            camera.setParameters(params);
            // The preview is started before autoFocus, which works only while a preview runs.
            camera.startPreview();
            camera.autoFocus(new Camera.AutoFocusCallback() {
                @Override
                public void onAutoFocus(boolean success, Camera camera) {
                    focusIndicator.setImageResource(IconIds.focusDone);
                    delayHandler.postDelayed(hideFocusRunnable, 1000);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
            focusIndicator.setImageResource(IconIds.focusDone);
            delayHandler.postDelayed(hideFocusRunnable, 1000);
        }
    }

    /**
     * Toggles only when the record button is visible; used after a grant for request code 100.
     */
    private void toggleRecordingIfVisible() {
        if (recordButton.getVisibility() == View.VISIBLE) {
            toggleRecording();
        }
    }

    /**
     * Hides the permission prompt and opens this app's system details screen, where permissions
     * can be granted by hand.
     */
    public void btnTurnOn_Click(View view) {
        permissionPrompt.setVisibility(View.GONE);
        Intent intent = new Intent();
        intent.setAction("android.settings.APPLICATION_DETAILS_SETTINGS");
        intent.setData(Uri.fromParts("package", getPackageName(), null));
        startActivity(intent);
    }

    /**
     * Dispatches by view id. The shutter is refused while recording; otherwise it closes the mode
     * menu, takes a photo and calls Pasa_N_Ac.navigateWithAd one second later. Photo selects the
     * night chain and video the thermal chain, neither with a zoom refresh. The gallery thumbnail
     * opens PhotoViewActivitynew at position 0 only when FileTrashManager reports at least one
     * file.
     */
    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == ViewIds.shutterButton) {
            if (isRecording) {
                Toast.makeText(this, "Please stop recording first", Toast.LENGTH_SHORT).show();
                return;
            }
            if (modeMenuLayout != null) {
                modeMenuLayout.setVisibility(View.GONE);
                modeMenuVisible = false;
            }
            handleShutter();
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    Pasa_N_Ac.navigateWithAd(MainActivity.this, null);
                }
            }, 1000);


        } else if (id == ViewIds.photoModeButton) {
            modeToggle.setImageResource(IconIds.photoModeIcon);
            photoModeButton.setSelected(true);
            videoModeButton.setSelected(false);
            applyNightFilterChain(false);
        } else if (id == ViewIds.videoModeButton) {
            photoModeButton.setSelected(false);
            videoModeButton.setSelected(true);
            applyThermalFilterChain(false);
            modeToggle.setImageResource(IconIds.videoModeIcon);
        } else if (id == ViewIds.recordButton) {
            toggleRecording();
        } else if (id == ViewIds.galleryThumbnail) {
            if (FileTrashManager.getInstance().getFilesCount(0) > 0) {
                Intent intent = new Intent(this, PhotoViewActivitynew.class);
                intent.putExtra("pos", 0);
                intent.putExtra("isNight", 0);
                intent.putExtra("activity", "photoview");
                startActivity(intent);
            }
        }
    }

    /**
     * requestWindowFeature has to come before setContentView.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Sets up the views, filters, camera holder, timers and sound; the camera itself is opened
        // in onResume, not here.
        super.onCreate(savedInstanceState);
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(LayoutIds2.mainActivity);
        
        WindowInsetsHelper.applyBottomInsetPadding(getWindow(), getWindow().getDecorView().findViewById(android.R.id.content));
        readScreenSize();
        bindViews();
        if (exposureText != null) {
            exposureText.setText(String.valueOf(exposureLevel));
        }
        setupPlaceholder();
        // Must come after bindViews, since it attaches listeners to the bound buttons, and before
        // any chain is built, since it creates transformFilter.
        setupClickListeners();
        cameraOrientation = new CameraOrientation();
        // Created here so that onResume can call its resume; opening the camera needs
        // cameraOrientation from the line above.
        cameraHolder = new CameraHolder();
        if (cameraOrientation.hasFrontCamera()) {
            cameraOrientation.hasBackCamera();
        }
        hasFlash = getApplicationContext().getPackageManager().hasSystemFeature("android.hardware.camera.flash");
        // The timers last across pause and resume; only their tasks are cancelled.
        elapsedTimer = new Timer();
        auxTimer = new Timer();
        shutterPlayer = new ShutterSoundPlayer(this);
        setupSoundToggle();
        initModeSelectionUI();
    }

    @Override
    protected void onDestroy() {
        if (shutterPlayer != null) {
            shutterPlayer.release();
        }
        super.onDestroy();
    }

    /**
     * Turns the flash off, ends any recording so its file is closed and registered, stops the
     * timers, releases the camera and removes the preview view. The recording is stopped before
     * the camera and the view that feed it go away.
     */
    @Override
    protected void onPause() {
        super.onPause();
        turnOffFlash();
        if (isRecording) {
            toggleRecording();
        }
        stopElapsedTimer();
        hideSecondaryTimer();
        cameraHolder.pause();
        // Pairs with setupPreview adding a new view on each resume, so old previews do not pile up
        // in the container.
        previewContainer.removeView(gpuImageView);
        orientationListener.disable();
        releaseResources();
        if (shutterPlayer != null) {
            shutterPlayer.release();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        if (permissions == null || grantResults == null) {
            Log.e(TAG, "onRequestPermissionsResult: null arrays received");
            return;
        }

        // result stays true unless some entry is denied, so an empty grantResults array counts as
        // granted.
        boolean result = true;
        for (int grantResult : grantResults) {
            if (grantResult != PackageManager.PERMISSION_GRANTED) {
                result = false;
                break;
            }
        }

        if (requestCode == REQUEST_MULTIPLE_PERMISSION) {
            if (result) {
                // The one-second delay posts to the main thread, and the work runs only if a
                // preview view exists by then.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (gpuImageView != null) {
                            toggleRecordingIfVisible();
                        }
                    }
                }, 1000);
            } else {
                permissionPrompt.setVisibility(View.VISIBLE);
            }
        } else if (requestCode == REQUEST_VIDEO_PERMISSION) {
            if (result) {
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (gpuImageView != null) {
                            toggleRecording();
                        }
                    }
                }, 1000);
            } else {
                permissionPrompt.setVisibility(View.VISIBLE);
            }
        }
    }



    /**
     * Resolves a content Uri to a file path through the _data column. With no cursor or no rows,
     * and on any exception, a file: Uri falls back to its own path and anything else gives null.
     * The finally block closes the cursor in every case.
     */
    public String getRealPathFromUri(Context context, Uri contentUri) {
        Cursor cursor = null;
        try {
            String[] proj = new String[]{"_data"};
            cursor = context.getContentResolver().query(contentUri, proj, null, null, null);
            if (cursor != null && cursor.getCount() != 0) {
                int columnIndex = cursor.getColumnIndexOrThrow("_data");
                // A cursor with rows that cannot move to its first row falls through to the final
                // null.
                if (cursor.moveToFirst()) {
                    return cursor.getString(columnIndex);
                }
            } else {
                if (contentUri != null && "file".equals(contentUri.getScheme())) {
                    return contentUri.getPath();
                }
                return null;
            }
        } catch (Exception e) {
            Log.e(TAG, "getRealPathFromURI error: " + e.getMessage());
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
     * Starts a thread that posts its UI work back to the main looper. There it creates a new
     * preview view, builds the photo chain, opens the camera and then settles on the chain that
     * matches the selected mode button. The thread itself then asks FileTrashManager to prepare
     * its folder. An error in the UI part is logged and leaves the screen without a working
     * preview.
     */
    @Override
    protected void onResume() {
        super.onResume();
        
        new Thread(new Runnable() {
            @Override
            public void run() {
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            setupPreview();
                            // Runs before the camera opens, so applyZoomIndex finds no camera and
                            // returns without a zoom refresh.
                            applyPhotoFilterChain(true);
                            if (cameraHolder != null) {
                                cameraHolder.resume();
                            }
                            // Each apply call replaces the filter on the view, so only the last
                            // call counts: with photo selected the night chain with zoom refresh
                            // ends up active, with video the thermal chain.
                            if (photoModeButton != null && photoModeButton.isSelected()) {
                                applyThermalFilterChain(false);
                                applyNightFilterChain(true);
                                if (modeToggle != null) modeToggle.setImageResource(IconIds.photoModeIcon);
                            } else {
                                applyThermalFilterChain(true);
                                applyNightFilterChain(false);
                                if (modeToggle != null) modeToggle.setImageResource(IconIds.videoModeIcon);
                            }
                            // This second check settles the final chain from the video button
                            // alone. With the default selection, photo on and video off, both
                            // blocks end on the night chain.
                            if (videoModeButton != null && videoModeButton.isSelected()) {
                                if (modeToggle != null) modeToggle.setImageResource(IconIds.videoModeIcon);
                                applyNightFilterChain(false);
                                applyThermalFilterChain(true);
                            } else {
                                applyThermalFilterChain(false);
                                applyNightFilterChain(true);
                                if (modeToggle != null) modeToggle.setImageResource(IconIds.photoModeIcon);
                            }
                            if (orientationListener != null && orientationListener.canDetectOrientation()) {
                                orientationListener.enable();
                            }
                            updateThumbnail(false);
                        } catch (Exception e) {
                            Log.e(TAG, "onResume: Error initializing GPU/camera - " + e.getMessage());
                        }
                    }
                });

                // Runs on the background thread, not on the main looper.
                FileTrashManager.getInstance().ensureTelescopeDirAsync();
            }
        }).start();
    }

    /**
     * Consumes both volume keys for every action, so they never change the volume here. Only the
     * down action triggers a photo, and not while recording; other keys get the default handling.
     */
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        int keyAction = event.getAction();
        switch (event.getKeyCode()) {
            case KEY_VALUE_UP:
                if (keyAction == KeyEvent.ACTION_DOWN && !isRecording) {
                    handleShutter();
                }
                return true;
            case KEY_VALUE_DOWN:
                if (keyAction == KeyEvent.ACTION_DOWN && !isRecording) {
                    handleShutter();
                }
                return true;
            default:
                return super.dispatchKeyEvent(event);
        }
    }
}
