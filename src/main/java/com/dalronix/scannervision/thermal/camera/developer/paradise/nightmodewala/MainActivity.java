/*
 * Runs a full-screen camera screen that shows the live preview through a GPUImage filter chain,
 * with digital zoom, exposure boost, colour tints, torch, tap or motion-triggered focus, still
 * capture and video recording into a public Pictures subfolder that is then registered with
 * MediaStore. onCreate binds the views and restores the saved zoom, focus, compass and effect
 * settings; onResume builds a new preview view, opens the camera and rebuilds the filter chain;
 * onPause stops recording, tears the preview down, releases the camera and saves the settings.
 * Every effect change replaces transformFilter, exposureFilter and movieWriter, so updateZoom,
 * setExposure and recording always act on the newest chain. A 500 ms autofocus poll, the
 * accelerometer and tap-to-focus meet through autoFocusPending and lastMotionTime, and a separate
 * Timer drives the recording clock.
 */
package com.dalronix.scannervision.thermal.camera.developer.paradise.nightmodewala;

import android.animation.Animator;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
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
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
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
import app.camera.ColorTintFilter;
import app.camera.FileTrashManager;
import app.camera.TelescopePrefs;
import app.camera.WindowInsetsHelper;

import app.ui.BoolIds;
import app.ui.IconIds;
import app.ui.LayoutIds2;
import app.ui.StringIds2;
import app.ui.ViewIds;

import jp.co.cyberagent.android.gpuimage.GPUImageView;

import jp.co.cyberagent.android.gpuimage.filter.GPUImageExposureFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageFilterGroup;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageTransformFilter;

import com.bumptech.glide.Glide;
import com.dalronix.scannervision.thermal.camera.developer.paradise.PhotoViewActivitynew;
import com.dalronix.scannervision.thermal.camera.developer.paradise.R;
import com.dalronix.scannervision.thermal.camera.developer.paradise.adhelper.Pasa_N_Ac;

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
 * Serves as click handler for the toolbar buttons and as the accelerometer listener; the SeekBar
 * callbacks are implemented with empty bodies.
 */
public class MainActivity extends AppCompatActivity implements SeekBar.OnSeekBarChangeListener, View.OnClickListener, SensorEventListener {
    /**
     * Shared by all four hold-to-repeat buttons. ACTION_UP or ACTION_CANCEL clears it, which ends the repeat chain
     * in repeatAdjust.
     */
    boolean pressing = false;
    /**
     * Replaced each time an effect method rebuilds the chain; updateZoom writes its scale matrix
     * into whichever instance is current.
     */
    private GPUImageTransformFilter transformFilter;
    /**
     * Also rebuilt with each chain and dereferenced by setExposure, so a chain must exist before
     * setExposure runs.
     */
    private GPUImageExposureFilter exposureFilter;
    /**
     * Always the last stage of the chain, so what it records has already been zoomed, tinted and
     * exposed; start and stop recording go through it.
     */
    private MovieWriter movieWriter;
    /**
     * Kept within -2..5 by setExposure and carried over to each new chain.
     */
    private float exposureValue = 0.0f;
    /**
     * Preview scale left over after the hardware zoom: setZoom sets it to zoomLevel, and
     * updateZoom then lowers it to 1 or to the remaining factor.
     */
    private float zoomScale = 1.0f;
    /**
     * Requested total zoom, held within 1..45 by setZoom and saved in onPause.
     */
    private float zoomLevel = 1.0f;

    private RelativeLayout gpuContainer;
    private GPUImageView previewView;
    private OrientationEventListener orientationListener;

    private CameraLoader cameraLoader;

    /**
     * Filled by readScreenMetrics; used as the video size and for scaling previewLayout.
     */
    private int screenWidth;
    private int screenHeight;

    private ImageView flashButton;
    /**
     * Mirrors the torch state; the on and off methods return early when it already matches, and it
     * stays unchanged if the camera call throws.
     */
    private boolean flashOn;
    /**
     * When true, device motion schedules refocusing and taps on the preview are ignored; when
     * false, tap-to-focus is used instead.
     */
    private boolean autoFocusEnabled;
    private ToggleButton compassToggle;
    private boolean compassEnabled;
    /**
     * Set by markMotion and cleared only once triggerAutoFocus has actually asked the camera to
     * focus.
     */
    private boolean autoFocusPending;
    private TextView zoomLabelText;
    private TextView zoomValueText;
    private TextView ampText;
    private TextView ampCounterText;

    private ImageView photoModeButton;
    private ImageView videoModeButton;

    private ImageView recordIndicator;
    private View effectButton;
    /**
     * Always 0..3 after a click, indexing effectButtons, both icon arrays and the switch in
     * applyEffect.
     */
    private int effectIndex;
    private ImageView compassIcon;
    private ImageView autoFocusButton;
    private View permissionPrompt;
    private TextView permissionText;

    private ImageView switchCameraButton;
    private ImageView thumbnailView;
    /**
     * Wall-clock milliseconds of the last markMotion, compared against the current time in the
     * autofocus poll.
     */
    private long lastMotionTime;
    private View flashOverlay;

    private boolean hasFlash;
    private Timer recordTimer;
    private RelativeLayout previewLayout;
    /**
     * Layout y captured on the first global layout pass and used as the base offset in
     * updatePreviewScale.
     */
    private float initialY = 0;

    private long recordSeconds = 0;
    private TextView recordTimeText;
    private TimerTask recordTimerTask;
    private Timer autoFocusTimer;

    /**
     * Guards start and stop against running twice, blocks effect changes and makes photos skip
     * autofocus.
     */
    private boolean recording;
    private File recordingFile;
    /**
     * Shared handler for hideFocusRunnable, so removeCallbacks in focusAt can cancel a hide posted
     * from another path.
     */
    private Handler handler = new Handler();

    /**
     * Parallel to normalIcons and selectedIcons: index 0 none, 1 red, 2 green, 3 yellow, matching
     * applyEffect.
     */
    private ImageView[] effectButtons = new ImageView[4];
    private int[] normalIcons = new int[4];
    private int[] selectedIcons = new int[4];
    private int orientation = 0;
    private long startTime;
    private ImageView focusIndicator;

    /**
     * The selected state picks the lit or unlit flash icon.
     */
    private void updateFlashIcon() {
        flashButton.setSelected(flashOn);
    }

    /**
     * The first accelerometer event seeds the last values, so its delta is zero and it cannot
     * count as motion.
     */
    private boolean sensorInitialized;

    private void toggleRecording() {
        if (recording) {
            stopRecording();
        } else {
            startRecording();
        }
    }

    /**
     * Focuses on a view-space rectangle and places the indicator at point, which is in raw screen
     * coordinates. Without a camera nothing happens. On success the indicator stays until the
     * autofocus callback hides it; the closing markMotion makes the 500 ms poll call
     * triggerAutoFocus once a second passes with no new motion mark.
     */
    private void focusAt(Rect rect, Point point) {
        if (getCamera() == null) {
            return;
        }
        try {
            handler.removeCallbacks(hideFocusRunnable); // Remove previous posted callback
            focusIndicator.setImageResource(IconIds.focusTarget);
            Camera.Parameters parameters = getCamera().getParameters();


            // Zero means the camera takes no focus areas, so the tap changes no parameters and the
            // indicator is not moved or shown.
            if (parameters.getMaxNumFocusAreas() != 0) {

                // map view coordinates to the camera's -1000..1000 focus space
                Rect focusRect = new Rect();

                // Integer maths: on a 1080-wide view, left 540 gives 540*2000/1080-1000 = 0, left
                // 0 gives -1000 and right 1080 gives 1000.
                focusRect.set(rect.left * 2000 / previewView.getWidth() - 1000,
                        rect.top * 2000 / previewView.getHeight() - 1000,
                        rect.right * 2000 / previewView.getWidth() - 1000,
                        rect.bottom * 2000 / previewView.getHeight() - 1000);

                List<Camera.Area> focusList = new ArrayList<Camera.Area>();
                // A single area with weight 1000 holds all of the metering weight.
                Camera.Area focusArea = new Camera.Area(focusRect, 1000);
                focusList.add(focusArea);


                // AUTO mode is also what lets the later triggerAutoFocus pass its focus-mode check
                // and actually run a focus cycle.
                parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_AUTO);
                parameters.setFocusAreas(focusList);
                getCamera().setParameters(parameters);


                RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);

                // Margins centre the indicator on the raw touch point by subtracting half its
                // current width and height.
                params.setMargins(point.x - focusIndicator.getWidth() / 2,
                        point.y - focusIndicator.getHeight() / 2, 0, 0);
                focusIndicator.setVisibility(View.VISIBLE);
                focusIndicator.setLayoutParams(params);


            }

        } catch (Exception e) {
            e.printStackTrace();
            // On any failure the failure icon shows and is hidden again after one second.
            focusIndicator.setImageResource(IconIds.focusFailed);
            handler.postDelayed(hideFocusRunnable, 1000);
        }
        markMotion();
    }
    /**
     * Kept as a single instance so that removeCallbacks can find and cancel a hide that is still
     * pending.
     */
    private Runnable hideFocusRunnable = new Runnable() {
        @Override
        public void run() {

            focusIndicator.setVisibility(View.GONE);
        }
    };




    /**
     * Per-tick step shared by zoom and exposure; it grows by 0.1 each repeat while held and drops
     * back to 0.1 after release.
     */
    float zoomStep = 0.1f;
    /**
     * Returns true for every event so the view keeps getting the gesture, including the UP or
     * CANCEL that stops the repeat.
     */
    View.OnTouchListener repeatTouchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(final View v, MotionEvent event) {

            int action = event.getAction();

            if (action == MotionEvent.ACTION_DOWN) {

                pressing = true;
                v.setPressed(true);
                repeatAdjust(v);

            } else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {

                pressing = false;

                // The pressed look is cleared 100 ms later, so even a very short tap shows
                // feedback.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        v.setPressed(false);
                    }
                }, 100);
            }

            return true;
        }
    };




    /**
     * Applies one step, then posts itself 100 ms later with the step raised by 0.1. Holding
     * zoom-in from 1.0 gives 1.1, then 1.3, then 1.6, each value clamped by setZoom or
     * setExposure. The first call that finds pressing false ends the chain and resets the step.
     */
    private void repeatAdjust(final View v) {
        if (pressing) {

            int id = v.getId();

            if (id == ViewIds.exposureDownButton) {
                setExposure(exposureValue - zoomStep);
            } else if (id == ViewIds.exposureUpButton) {
                setExposure(exposureValue + zoomStep);
            } else if (id == ViewIds.zoomOutButton) {
                setZoom(zoomLevel - zoomStep);
            } else if (id == ViewIds.zoomInButton) {
                setZoom(zoomLevel + zoomStep);
            }
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    zoomStep += 0.1;
                    repeatAdjust(v);
                }
            }, 100);


        } else {
            zoomStep = 0.1f;
        }
    }
    /**
     * Only acts when the torch is on; leaves flashOn true if the camera call throws.
     */
    private void turnFlashOff() {
        if (!flashOn) return;
        try {

            Camera.Parameters params = getCamera().getParameters();
            params.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
            getCamera().setParameters(params);

            flashOn = false;
            updateFlashIcon();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    /**
     * TORCH mode keeps the light on continuously instead of firing once per shot.
     */
    private void turnFlashOn() {
        if (flashOn) return;
        try {
            Camera.Parameters params = getCamera().getParameters();
            params.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
            getCamera().setParameters(params);
            flashOn = true;
            updateFlashIcon();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }
    private void updateCompassIcon() {
        if (compassEnabled)
        {
            compassIcon.setVisibility(View.VISIBLE);
        }
        else
        {
            compassIcon.setVisibility(View.GONE);
        }
    }
    /**
     * An index outside 0..3 matches no case and leaves the current chain in place.
     */
    private void applyEffect() {
        switch (effectIndex) {
            case 0:
                this.applyNoFilter();
                break;
            case 1:
                this.applyRedFilter();
                break;
            case 2:
                this.applyGreenFilter();
                break;
            case 3:
                this.applyYellowFilter();
                break;
        }
    }
    /**
     * Gives exactly one of the four buttons its selected icon and the rest their normal icons.
     */
    private void updateEffectButtons() {
        for (int i = 0; i < 4; i++) {
            if (effectIndex == i) {
                effectButtons[i].setImageResource(selectedIcons[i]);
            } else {
                effectButtons[i].setImageResource(normalIcons[i]);
            }
        }
    }
    /**
     * Splits zoomLevel between hardware zoom and preview scaling. findZoomIndex picks the hardware
     * step, and zoomScale becomes 1 below the top step, or the remaining factor at the top. With
     * ratios up to 400 and zoomLevel 10: top step, 4.0x in hardware, zoomScale 10/4 = 2.5. Without
     * zoom support, or if the camera calls throw, zoomScale keeps the value set by setZoom and the
     * preview is scaled by the whole amount.
     */
    private void updateZoom() {
        try {
            Camera.Parameters params = cameraLoader.getCamera().getParameters();
            if (params.isZoomSupported()) {
                List<Integer> ratios = params.getZoomRatios();
                // A missing ratio list becomes a single 100 entry, so index 0 is the top step and
                // zoomScale = zoomLevel / 1.0.
                if (ratios == null || ratios.size() == 0) {
                    ratios = new ArrayList<Integer>();
                    ratios.add(100);
                }
                int index = findZoomIndex(ratios);
                // Parameters are written only when the step changes, which saves a camera round
                // trip on every repeat tick.
                if (params.getZoom() != index) {
                    params.setZoom(index);
                    cameraLoader.getCamera().setParameters(params);
                }
                if (index < ratios.size() - 1) {
                    zoomScale = 1.f;
                } else {
                    zoomScale = zoomLevel / ((float) ratios.get(index) / 100.f);
                }


            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // A uniform scale on the transform filter gives the digital zoom on the
        // preview.
        float[] matrix = new float[16];
        Matrix.setIdentityM(matrix, 0);
        Matrix.scaleM(matrix, 0, zoomScale, zoomScale, zoomScale);
        this.transformFilter.setTransform3D(matrix);

        // Chooses the wider fixed pattern once zoom has two integer digits. The label's replace
        // puts a space before every '1', so 1.5 becomes " 1.5 X ZOOM".
        if (zoomLevel < 9.999f) {
            zoomValueText.setText(String.format(Locale.US, "0.0 X 0000", zoomLevel));
            zoomLabelText.setText(String.format(Locale.US, "%.1f X ZOOM", zoomLevel).replace("1", " 1"));

        } else {
            zoomValueText.setText(String.format(Locale.US, "00.0 X 0000", zoomLevel));
            zoomLabelText.setText(String.format(Locale.US, "%.1f X ZOOM", zoomLevel).replace("1", " 1"));

        }
    }
    @Override
    public void onClick(View v) {


        int id = v.getId();

        // Switches the loader to photo mode and captures, then after 500 ms hands this activity to
        // Pasa_N_Ac.navigateWithInterstitial.
        if (id == ViewIds.photoModeButton) {
            this.cameraLoader.changeToPhoto();
            focusThenTakePicture();
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {

                    Pasa_N_Ac.navigateWithInterstitial(MainActivity.this, null);
                }
            }, 500);

        } else if (id == ViewIds.effectButton) {
            // Each effect method builds a new MovieWriter, so changing effects mid-recording would
            // replace the writer that is recording; the click is ignored instead.
            if (!recording) {
                effectIndex++;
                // Wraps 3 back to 0, cycling none, red, green, yellow.
                effectIndex = effectIndex % 4;
                updateEffectButtons();
                applyEffect();
            }
        } else if (id == ViewIds.flashButton) {
            // hasFlash comes from the FEATURE_CAMERA_FLASH system feature checked in onCreate.
            if (hasFlash) {
                if (!flashOn) {
                    this.turnFlashOn();
                } else {
                    this.turnFlashOff();
                }
            } else {
                Toast.makeText(Pasa_N_Ac.getContext(), "Sorry, your device doesn't support flash light!", Toast.LENGTH_SHORT).show();
            }
        } else if (id == ViewIds.videoModeButton) {
            this.cameraLoader.changeToVideo();
            this.toggleRecording();
        } else if (id == ViewIds.switchCameraButton) {
            // The torch goes off before the switch, then zoom and exposure are applied again for
            // the new camera.
            if (getCamera() != null) {
                if (flashOn) {
                    turnFlashOff();
                }
                this.cameraLoader.switchCamera();

                this.updateZoom();
                this.setExposure(this.exposureValue);
            }

        } else if (id == ViewIds.compassToggle) {
            compassEnabled = !compassEnabled;
            compassToggle.setChecked(compassEnabled);
            updateCompassIcon();
        } else if (id == ViewIds.autoFocusButton) {
            // The new value is written to preferences only in onPause, through saveSettings.
            autoFocusEnabled = !autoFocusEnabled;
            autoFocusButton.setSelected(autoFocusEnabled);
        } else if (id == ViewIds.thumbnailView) {
            // Opens the viewer only when slot 0 has at least one file, starting at position 0.
            FileTrashManager.getInstance().ensureTelescopeDirAsync();
            if (FileTrashManager.getInstance().getFilesCount(0) > 0) {
                Intent i = new Intent(this, PhotoViewActivitynew.class);
                i.putExtra("pos", 0);
                i.putExtra("isNight", 0);
                i.putExtra("activity", "photoview");
                startActivity(i);
            }
        }
    }
    /**
     * Polls every 500 ms on the UI thread. Autofocus fires once motion is marked and more than a
     * second has passed since the last mark, so it waits for the device to settle. The null check
     * keeps a single timer, and stopAutoFocusTimer clears it for the next start.
     */
    private void startAutoFocusTimer() {
        if (autoFocusTimer == null) {
            autoFocusTimer = new Timer();
            autoFocusTimer.schedule(new TimerTask() {
                @Override
                public void run() {
                    MainActivity.this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {


                            // Same wall-clock source as markMotion, so the difference is in
                            // milliseconds.
                            long curTime = new Date().getTime();


                            if (autoFocusPending) {

                                // Strictly more than 1000 ms; with 500 ms polling, focus starts
                                // between 1 and 1.5 s after the last motion mark.
                                if (curTime - lastMotionTime > 1000) {
                                    triggerAutoFocus();
                                }
                            }
                        }
                    });
                }
            }, 0, 500);
        }
    }
    /**
     * Setting the field to null lets the next startAutoFocusTimer create a new timer.
     */
    private void stopAutoFocusTimer() {
        if (autoFocusTimer != null) {
            autoFocusTimer.cancel();
            autoFocusTimer = null;
        }
    }
    /**
     * Called on tap and on accelerometer motion; each call pushes the pending autofocus back by
     * re-timestamping.
     */
    private void markMotion() {

        autoFocusPending = true;

        lastMotionTime = new Date().getTime();
    }
    /**
     * Runs a focus cycle only in AUTO or MACRO mode. In any other mode autoFocusPending stays
     * true, so the poll checks again every 500 ms.
     */
    private void triggerAutoFocus() {
        if (getCamera() == null) {
            return;
        }
        try {
            String focusMode = getCamera().getParameters().getFocusMode();
            if (focusMode.equals(Camera.Parameters.FOCUS_MODE_AUTO) || focusMode.equals(Camera.Parameters.FOCUS_MODE_MACRO)) {
                getCamera().autoFocus(new Camera.AutoFocusCallback() {
                    @Override
                    public void onAutoFocus(boolean success, Camera camera) {

                        // The result icon shows for one second, then the shared hide runnable
                        // removes it.
                        focusIndicator.setImageResource(success
                                ? IconIds.focused
                                : IconIds.focusFailed);

                        handler.postDelayed(hideFocusRunnable, 1000);


                    }
                });
                // Cleared as soon as focus is requested, not in the callback, so the next poll
                // does not start a second cycle while one is running.
                autoFocusPending = false;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    /**
     * Makes sure the shot is taken on every path. While recording it captures at once without a
     * focus cycle. In continuous-picture mode the camera is already focusing, and otherwise the
     * capture runs in the autofocus callback whether or not focus succeeded. An exception also
     * ends in an immediate capture.
     */
    private void focusThenTakePicture() {
        if (getCamera() == null) {
            return;
        }
        if (recording) {
            takePicture();
            return;
        }
        try {
            if (getCamera().getParameters().getFocusMode().equals(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE)) {
                takePicture();
            } else {
                getCamera().autoFocus(new Camera.AutoFocusCallback() {
                    @Override
                    public void onAutoFocus(boolean success, Camera camera) {
                        takePicture();
                    }
                });
            }
        } catch (Exception e) {
            takePicture();
        }
    }
    /**
     * Scales previewLayout so the previewFrame image spans the screen width. Screen 1080 and image
     * 720 give scale = 1.5 and x = (1080-720)/2 = 180 (integer division). A 400-high layout grows by
     * 200, so y moves down 100 from initialY. Only the bitmap's size is used.
     */
    private void updatePreviewScale() {

        Bitmap bitmap = BitmapFactory.decodeResource(getResources(), IconIds.previewFrame);
        if (screenWidth != bitmap.getWidth()) {
            float scale = (float) (screenWidth) / bitmap.getWidth();
            previewLayout.setScaleX(scale);
            previewLayout.setScaleY(scale);

            previewLayout.setX((screenWidth - bitmap.getWidth()) / 2);
            previewLayout.setY(initialY + Math.abs((previewLayout.getHeight() * scale - previewLayout.getHeight()) / 2.0f));
        } else {
            // When the widths already match only x is reset; scale and y keep their values.
            previewLayout.setX(0);
        }
    }
    /**
     * Stops before Glide is given a finishing or destroyed activity, which can happen for the
     * refresh posted 1 s after recording stops.
     */
    private void refreshThumbnail(boolean animated) {

        if (isFinishing() || isDestroyed())
            return;
        // Slot 0 holds this screen's saved media; with no entry the thumbnail keeps its current
        // image.
        String thumbUri = FileTrashManager.getInstance().getLatestTelescopeUri(0);
        if (thumbUri != null) {

            Glide.with(this).load(thumbUri).into(thumbnailView);
        }

        if (animated) {
            // The overlay fades to full opacity in 200 ms and then snaps back to transparent,
            // giving a capture flash.
            flashOverlay.animate().alpha(1.0f).setDuration(200).setInterpolator(new AccelerateInterpolator()).setListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {

                }

                @Override
                public void onAnimationEnd(Animator animation) {

                    flashOverlay.setAlpha(0.0f);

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
     * Returns the first index whose ratio span [ratio i, ratio i+1] contains zoomLevel, both ends
     * inclusive, or the last index. With ratios 100,150,200,400: zoom 1.7 gives 1, zoom 2.0 gives
     * 1 (first match), zoom 5 gives 3. A one-entry list skips the loop and gives 0.
     */
    private int findZoomIndex(List<Integer> ratios) {
        int index = 0;
        while (index < ratios.size() - 1) {
            double upper = (double) ratios.get(index + 1) / 100.0;
            double lower = (double) ratios.get(index) / 100.0;


            if (lower <= zoomLevel && zoomLevel <= upper)
                return index;

            index++;
        }
        return ratios.size() - 1;
    }
    /**
     * May return null when no camera is open; the focus, capture and switch paths check for this
     * first.
     */
    private Camera getCamera() {
        return this.cameraLoader.getCamera();
    }
    /**
     * Type 1 gives a .jpg path and type 2 an .mp4 path under Pictures/telescopeDir; any other
     * type, or a folder that cannot be created, gives null.
     */
    private File createOutputFile(int type) {
        String dirName = FileTrashManager.telescopeDir;
        File mediaStorageDir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), dirName);
        if (!mediaStorageDir.exists()) {
            if (!mediaStorageDir.mkdirs()) {
                Log.d("MyCameraApp", "failed to create directory");
                return null;
            }
        }
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US).format(new Date());
        if (type == 1) {
            return new File(mediaStorageDir.getPath() + File.separator + timeStamp + ".jpg");
        } else if (type == 2) {
            return new File(mediaStorageDir.getPath() + File.separator + timeStamp + ".mp4");
        }
        return null;
    }




    /**
     * Writes the same keys onCreate reads back, then lets the loader store its own settings.
     */
    private void saveSettings() {
        TelescopePrefs.putFloat(this, "currentZoom", zoomLevel);
        TelescopePrefs.putFloat(this, "currentScale", zoomScale);
        TelescopePrefs.putBoolean(this, "autoFocusEnabled", autoFocusEnabled);
        TelescopePrefs.putBoolean(this, "compassEnabled", compassEnabled);
        TelescopePrefs.putInt(this, "currentEffect", effectIndex);
        this.cameraLoader.saveSettings(this);
    }
    /**
     * Chain order is transform, tint, exposure, then movie writer, so the recorded frames include
     * every stage. The new filters start at identity and exposure 0, so the current zoom and
     * exposure are applied again.
     */
    private void applyGreenFilter() {
        List filters = new LinkedList<>();
        filters.add(this.transformFilter = new GPUImageTransformFilter());
        filters.add(new ColorTintFilter(1.0f, new float[] { 0.0f, 1.0f, 0.0f, 1.0f }));
        filters.add(this.exposureFilter = new GPUImageExposureFilter(0.0f));
        filters.add(this.movieWriter = new MovieWriter());
        this.previewView.setFilter(new GPUImageFilterGroup(filters));
        this.updateZoom();
        this.setExposure(this.exposureValue);
    }

    /**
     * Same chain and re-apply as the green effect, with a red tint.
     */
    private void applyRedFilter() {
        List filters = new LinkedList<>();
        filters.add(this.transformFilter = new GPUImageTransformFilter());
        filters.add(new ColorTintFilter(1.0f, new float[] { 1.0f, 0.0f, 0.0f, 1.0f }));
        filters.add(this.exposureFilter = new GPUImageExposureFilter(0.0f));
        filters.add(this.movieWriter = new MovieWriter());
        this.previewView.setFilter(new GPUImageFilterGroup(filters));
        this.updateZoom();
        this.setExposure(this.exposureValue);
    }

    /**
     * Same chain without a tint stage.
     */
    private void applyNoFilter() {
        List filters = new LinkedList<>();
        filters.add(this.transformFilter = new GPUImageTransformFilter());

        filters.add(this.exposureFilter = new GPUImageExposureFilter(0.0f));
        filters.add(this.movieWriter = new MovieWriter());
        this.previewView.setFilter(new GPUImageFilterGroup(filters));
        this.updateZoom();
        this.setExposure(this.exposureValue);
    }

    /**
     * Same chain with its own tint colour.
     */
    private void applyYellowFilter() {
        List filters = new LinkedList<>();
        filters.add(this.transformFilter = new GPUImageTransformFilter());
        filters.add(new ColorTintFilter(1.0f, new float[] { 1.0f, 0.8235294f, 0.0f, 1.0f }));
        filters.add(this.exposureFilter = new GPUImageExposureFilter(0.0f));
        filters.add(this.movieWriter = new MovieWriter());
        this.previewView.setFilter(new GPUImageFilterGroup(filters));
        this.updateZoom();
        this.setExposure(this.exposureValue);
    }
    /**
     * Picks the video or image collection by the .mp4 suffix. If the insert throws, it falls back
     * to a media scan of the path, and any error from that is only logged.
     */
    private void insertMediaEntry(File itemFile, ContentValues values) {

        try {
            getContentResolver().insert(itemFile.getName().endsWith(".mp4") ? MediaStore.Video.Media.EXTERNAL_CONTENT_URI : MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
        } catch (Exception e) {
            try {
                File f = new File(itemFile.getAbsolutePath());
                MediaScannerConnection.scanFile(this, new String[]{f.toString()}, null, new MediaScannerConnection.OnScanCompletedListener() {
                    @Override
                    public void onScanCompleted(String s, Uri uri) {

                    }
                });
            } catch (Exception ignored) {
                ignored.printStackTrace();
            }
        }
    }
    /**
     * Does nothing if already recording or no camera is open, and shows a toast if no file can be
     * made. Video is written at the screen size, and the viewer and camera switch are disabled
     * until stopRecording turns them back on.
     */
    private void startRecording() {
        if (recording) {
            return;
        }
        if (getCamera() == null) {
            return;
        }
        this.recordingFile = this.createOutputFile(2);
        if (this.recordingFile == null) {
            Toast.makeText(this, "Unable to start recording. Could not create a file.", Toast.LENGTH_LONG).show();
            return;
        }
        // The flag is set before the writer starts, so a second tap during start-up is ignored.
        recording = true;
        this.movieWriter.startRecording(this.recordingFile.getAbsolutePath(), this.screenWidth, this.screenHeight);
        thumbnailView.setEnabled(false);
        switchCameraButton.setEnabled(false);
        startRecordTimer();
    }
    /**
     * Also called from every onPause, so the early return keeps a pause that is not recording from
     * touching the writer or MediaStore.
     */
    private void stopRecording() {
        if (!recording) {
            return;
        }
        recording = false;
        this.movieWriter.stopRecording();

        FileTrashManager.getInstance().ensureTelescopeDirIfMissing(recordingFile);
        // The thumbnail refreshes twice: at once with the flash animation, and again 1 s later
        // without it.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                refreshThumbnail(false);
            }
        }, 1000);


        refreshThumbnail(true);

        resetRecordTimer();
        thumbnailView.setEnabled(true);
        switchCameraButton.setEnabled(true);

        // Image column names are used for the video too; insertMediaEntry picks the video
        // collection from the .mp4 name. The bucket id is the hash of the lower-cased path.
        ContentValues cv = new ContentValues();
        cv.put(MediaStore.Images.ImageColumns.DESCRIPTION, FileTrashManager.telescopeDir);
        cv.put(MediaStore.Images.ImageColumns.DATE_TAKEN, System.currentTimeMillis());
        cv.put(MediaStore.Images.ImageColumns.BUCKET_ID, recordingFile.toString().toLowerCase(Locale.US).hashCode());
        cv.put(MediaStore.Images.ImageColumns.BUCKET_DISPLAY_NAME, recordingFile.getName().toLowerCase(Locale.US));
        cv.put("_data", recordingFile.getAbsolutePath());

        insertMediaEntry(recordingFile, cv);
    }
    /**
     * Saves the current filtered frame at the preview view's size, named by a timestamp to the second.
     */
    private void takePicture() {
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US).format(new Date());

        this.previewView.saveToPictures(FileTrashManager.telescopeDir, timeStamp + ".jpg",  this.previewView.getWidth(),this.previewView.getHeight(), new GPUImageView.OnPictureSavedListener() {
            @Override
            public void onPictureSaved(Uri uri) {
                // The content Uri is resolved to a file path before being handed to
                // FileTrashManager.
                FileTrashManager.getInstance().ensureTelescopeDirIfMissing(getRealPathFromUri(getApplication(),uri));

                MainActivity.this.refreshThumbnail(true);

                try {
                    ContentValues cv = new ContentValues();
                    cv.put(MediaStore.Images.ImageColumns.DESCRIPTION, FileTrashManager.telescopeDir);
                    cv.put(MediaStore.Images.ImageColumns.DATE_TAKEN, System.currentTimeMillis());
                    // Unlike the video path, the bucket id here hashes the Uri string, not a file
                    // path.
                    cv.put(MediaStore.Images.ImageColumns.BUCKET_ID, uri.toString().toLowerCase(Locale.US).hashCode());
                    cv.put(MediaStore.Images.ImageColumns.BUCKET_DISPLAY_NAME, new File(uri.getPath()).getName().toLowerCase(Locale.US));
                    cv.put("_data", new File(uri.getPath()).getAbsolutePath());

                    insertMediaEntry(new File(uri.getPath()), cv);
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        });

    }
    /**
     * Clamps to 1..45, so 50 becomes 45 and 0.8 becomes 1. It resets zoomScale to the full level
     * so updateZoom can work out the part the hardware does not cover.
     */
    public void setZoom(float zoom)
    {
        this.zoomLevel = zoom;
        if (zoom > 45.0f) {
            this.zoomLevel = 45.0f;
        } else if (zoom < 1.0f) {
            this.zoomLevel = 1.0f;
        }
        this.zoomScale = this.zoomLevel;
        this.updateZoom();
    }
    /**
     * Hides the prompt and opens this app's system details page, where permissions can be granted.
     */
    public void btnTurnOn_Click(View view) {
        permissionPrompt.setVisibility(View.GONE);
        Intent intent = new Intent();
        intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        Uri uri = Uri.fromParts("package", getPackageName(), null);
        intent.setData(uri);
        startActivity(intent);
    }
    /**
     * Clamps exposure to -2..5 and turns it into a 0..100 amplification label. The value is
     * truncated to tenths, e.g. 1.3 gives (int)33 * 100 / 70 = 47.142857, shown as "47.143" with a
     * space put before its '1'. Only exposure 5 reaches exactly 100 and uses the fixed label;
     * values under 10 get two extra leading spaces.
     */
    public void setExposure(float exposure) {
        this.exposureValue = exposure;
        if (exposure > 5.0f) {
            this.exposureValue = 5.0f;
        } else if (exposure < -2.0f) {
            this.exposureValue = -2.0f;
        }
        this.exposureFilter.setExposure(this.exposureValue);

        float progress = (int)((exposureValue + 2) * 10.0f) * 100.0f / 70;
        if (progress == 100.0f){


            ampText.setText(" 100 % AMP");
            ampCounterText.setText("000 % 000");
        } else {
            ampCounterText.setText("00.000 % 000");
            if (progress < 10.0f) {


                ampText.setText(String.format(Locale.US, "  %.3f %% AMP", progress).replace("1", " 1"));

            } else {


                ampText.setText(String.format(Locale.US, "%.3f %% AMP", progress).replace("1", " 1"));

            }

        }


    }
    public String getRealPathFromUri(Context context, Uri contentUri) {
        Cursor cursor = null;
        try {
            String[] proj = {MediaStore.Images.Media.DATA};
            cursor = context.getContentResolver().query(contentUri, proj, null, null, null);
            if (cursor == null || cursor.getCount() == 0) {
                // fallback: if it's a file uri, return path directly
                if (contentUri != null && "file".equals(contentUri.getScheme())) {
                    return contentUri.getPath();
                }
                return null;
            }
            // Throws if the provider has no DATA column; the catch then uses the same file-scheme
            // fallback.
            int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
            if (cursor.moveToFirst()) {
                return cursor.getString(column_index);
            }
            return null;
        } catch (Exception e) {
            Log.e("MainActivity", "getRealPathFromURI error: " + e.getMessage());
            if (contentUri != null && "file".equals(contentUri.getScheme())) return contentUri.getPath();
            return null;
        } finally {
            if (cursor != null) cursor.close();
        }
    }
    /**
     * Builds a new preview view on each onResume and adds it at index 0, under the other children.
     * onPause removes it, so preview views don't pile up.
     */
    void setupPreview() {
        previewView = new GPUImageView(this);
        gpuContainer.addView(previewView, 0, new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        this.cameraLoader.setGpuImageView(this.previewView);


        previewView.setOnTouchListener(new View.OnTouchListener() {


            @Override
            public boolean onTouch(View v, MotionEvent event) {

                // Only ACTION_DOWN is handled, and only with autofocus off. Returning false means
                // the view gets no further events for that gesture.
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    if (!autoFocusEnabled) {
                        float posX = event.getRawX();
                        float posY = event.getRawY();

                        float x = event.getX();
                        float y = event.getY();
                        float touchMajor = event.getTouchMajor();
                        float touchMinor = event.getTouchMinor();

                        // A rectangle the size of the touch ellipse around the view-local point: x
                        // 300, y 300, major 40, minor 30 give (280, 285, 320, 315).
                        Rect touchRect = new Rect((int) (x - touchMajor / 2), (int) (y - touchMinor / 2), (int) (x + touchMajor / 2), (int) (y + touchMinor / 2));

                        focusAt(touchRect, new Point((int) posX, (int) posY));
                    }
                }

                return false;
            }
        });
    }
    /**
     * The default display's pixel size sets the video dimensions and the preview scaling target.
     */
    public void readScreenMetrics() {
        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        this.screenWidth = metrics.widthPixels;
        this.screenHeight = metrics.heightPixels;
    }
    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getOnBackPressedDispatcher().addCallback(this, new OnBackPressedCallback(true) {
            @Override
            public void handleOnBackPressed() {
                // hide permission prompt if visible
                if (permissionPrompt.getVisibility() == View.VISIBLE) {
                    permissionPrompt.setVisibility(View.GONE);
                } else {
                    // Disabling this callback before dispatching again passes the event to the
                    // next handler, by default finishing the activity, instead of back into this
                    // one.
                    setEnabled(false);
                    MainActivity.this.getOnBackPressedDispatcher().onBackPressed();
                }
            }
        });
        // When the landscapeAllowed resource is false the screen is locked to portrait, and the
        // preview scaling listener below is installed as well.
        if (!this.getResources().getBoolean(BoolIds.landscapeAllowed)) {
            this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        // The title feature must be requested before setContentView, which follows.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

        this.setContentView(LayoutIds2.activityNight);
        WindowInsetsHelper.applyBottomInsetPadding(this.getWindow(), this.getWindow().getDecorView().findViewById(android.R.id.content));

        startTime = System.currentTimeMillis();

        this.readScreenMetrics();


        this.previewLayout = findViewById(ViewIds.previewLayout);

        permissionPrompt = findViewById(ViewIds.permissionPrompt);

        permissionText = findViewById(ViewIds.permissionText);

        zoomLabelText = findViewById(ViewIds.zoomLabelText);
        zoomValueText = findViewById(ViewIds.zoomValueText);

        ampText = findViewById(ViewIds.ampText);
        ampCounterText = findViewById(ViewIds.ampCounterText);
        autoFocusButton = findViewById(ViewIds.autoFocusButton);
        effectButton = findViewById(ViewIds.effectButton);
        compassToggle = findViewById(ViewIds.compassToggle);
        recordTimeText = findViewById(ViewIds.recordTimeText);
        flashOverlay = findViewById(ViewIds.flashOverlay);
        this.gpuContainer = findViewById(ViewIds.gpuContainer);
        focusIndicator = findViewById(ViewIds.focusIndicator);
        flashButton = findViewById(ViewIds.flashButton);
        photoModeButton = findViewById(ViewIds.photoModeButton);
        videoModeButton = findViewById(ViewIds.videoModeButton);
        thumbnailView = findViewById(ViewIds.thumbnailView);
        recordIndicator = findViewById(ViewIds.recordIndicator);
        compassIcon = findViewById(ViewIds.compassIcon);
        effectButtons[0] = findViewById(ViewIds.effectNoneButton);
        effectButtons[1] = findViewById(ViewIds.effectRedButton);
        effectButtons[2] = findViewById(ViewIds.effectGreenButton);
        effectButtons[3] = findViewById(ViewIds.effectYellowButton);
        normalIcons[0] = IconIds.effectNone;
        normalIcons[1] = IconIds.effectRed;
        normalIcons[2] = IconIds.effectGreen;
        normalIcons[3] = IconIds.effectYellow;
        selectedIcons[0] = IconIds.effectNoneSelected;
        selectedIcons[1] = IconIds.effectRedSelected;
        selectedIcons[2] = IconIds.effectGreenSelected;
        selectedIcons[3] = IconIds.effectYellowSelected;
        autoFocusButton.setOnClickListener(this);
        effectButton.setOnClickListener(this);
        compassToggle.setOnClickListener(this);
        flashButton.setOnClickListener(this);
        photoModeButton.setOnClickListener(this);
        videoModeButton.setOnClickListener(this);
        thumbnailView.setOnClickListener(this);
        findViewById(ViewIds.zoomInButton).setOnTouchListener(this.repeatTouchListener);
        findViewById(ViewIds.zoomOutButton).setOnTouchListener(this.repeatTouchListener);
        findViewById(ViewIds.exposureUpButton).setOnTouchListener(this.repeatTouchListener);
        findViewById(ViewIds.exposureDownButton).setOnTouchListener(this.repeatTouchListener);

        // Created before numberOfCameras is read and before loadSettings, both of which use it.
        this.cameraLoader = new CameraLoader(this);

        switchCameraButton = findViewById(ViewIds.switchCameraButton);
        switchCameraButton.setOnClickListener(this);

        // INVISIBLE keeps the button's space in the layout, so the other controls stay where they
        // are.
        if (this.cameraLoader.numberOfCameras < 2) {
            switchCameraButton.setVisibility(View.INVISIBLE);
        }




        this.orientationListener = new OrientationEventListener(this, SensorManager.SENSOR_DELAY_NORMAL) {

            @Override
            public void onOrientationChanged(int orientation) {
                if (orientation == ORIENTATION_UNKNOWN) return;

                if (orientation < 340 && orientation >= 20) {
                    if (orientation >= 70 && orientation < 110) {
                        MainActivity.this.orientation = 90;
                    } else if (orientation >= 160 && orientation < 200) {
                        MainActivity.this.orientation = 0;
                    } else if (orientation >= 250 && orientation < 290) {
                        MainActivity.this.orientation = 270;
                    }
                }


                MainActivity.this.orientation = 0;


            }
        };
        PackageManager pm = getApplicationContext().getPackageManager();
        hasFlash = pm.hasSystemFeature(PackageManager.FEATURE_CAMERA_FLASH);


        // A single Timer for the activity's life; each recording schedules and cancels its own
        // task on it.
        recordTimer = new Timer();

        // Defaults on first run: zoom 1, scale 1, autofocus on, compass on, effect 2 (green).
        this.zoomLevel = TelescopePrefs.getFloat(this, "currentZoom", 1.0f);
        this.zoomScale = TelescopePrefs.getFloat(this, "currentScale", 1.0f);
        autoFocusEnabled = TelescopePrefs.getBoolean(this, "autoFocusEnabled", true);
        compassEnabled = TelescopePrefs.getBoolean(this, "compassEnabled", true);
        effectIndex = TelescopePrefs.getInt(this, "currentEffect", 2);

        this.cameraLoader.loadSettings(this);

        autoFocusButton.setSelected(autoFocusEnabled);
        compassToggle.setChecked(compassEnabled);
        updateCompassIcon();
        updateEffectButtons();
        if (!this.getResources().getBoolean(BoolIds.landscapeAllowed)) {
            previewLayout.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    // Removed on its first callback, so the scaling runs once per onCreate.
                    MainActivity.this.previewLayout.getViewTreeObserver().removeOnGlobalLayoutListener(this);

                    if (initialY == 0) { initialY = previewLayout.getY(); }
                    updatePreviewScale();
                }
            });
        }
    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
    /**
     * Order matters: the torch goes off while the camera is still open, and recording stops before
     * the preview and camera are torn down. Settings are saved last, once zoom and effect can no
     * longer change.
     */
    @Override
    protected void onPause() {
        super.onPause();
        turnFlashOff();
        ((SensorManager) getSystemService(SENSOR_SERVICE)).unregisterListener(this);
        stopAutoFocusTimer();
        stopRecording();

        // Releases and removes the preview view, so the next setupPreview adds a fresh one rather
        // than a second one.
        if (this.previewView != null) {
            try {

                this.previewView.onPause();

                try {
                    // Blocks the UI thread for 100 ms between pausing the preview view and
                    // removing it.
                    Thread.sleep(100);
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                }

                this.gpuContainer.removeView(this.previewView);
            } catch (Exception e) {
                Log.e("MainActivity", "Error pausing GPUImageView: " + e.getMessage());
            }
        }
        this.cameraLoader.releaseCamera();
        this.orientationListener.disable();
        this.saveSettings();
    }
    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
    }
    /**
     * Request code 100 is the photo flow and 200 the video flow. Every result must be granted.
     * Then the action is retried after 1 s if a preview view exists; otherwise the matching prompt is
     * shown.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // Handle null or empty arrays safely
        if (permissions == null || grantResults == null || permissions.length == 0 || grantResults.length == 0) {
            if (permissions == null || grantResults == null) {
                Log.e("MainActivity", "onRequestPermissionsResult: null arrays received");
            } else {
                Log.e("MainActivity", "onRequestPermissionsResult: empty arrays received");
            }
            // still try to handle some known request codes
            if (requestCode == 100) {
                permissionText.setText(this.getString(StringIds2.photoPermissionMessage));
                permissionPrompt.setVisibility(View.VISIBLE);
            } else if (requestCode == 200) {
                permissionText.setText(this.getString(StringIds2.videoPermissionMessage));
                permissionPrompt.setVisibility(View.VISIBLE);
            }
            return;
        }

        // One denied result is enough to show the prompt instead of retrying.
        boolean granted = true;
        for (int r : grantResults) {
            if (r != PackageManager.PERMISSION_GRANTED) {
                granted = false;
                break;
            }
        }

        switch (requestCode) {
            case 100:
                if (granted) {
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (previewView != null)
                                MainActivity.this.focusThenTakePicture();
                        }
                    }, 1000);
                } else {
                    permissionText.setText(this.getString(StringIds2.photoPermissionMessage));
                    permissionPrompt.setVisibility(View.VISIBLE);
                }
                break;
            case 200:
                if (granted) {
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (previewView != null)
                                MainActivity.this.toggleRecording();
                        }
                    }, 1000);
                } else {
                    permissionText.setText(this.getString(StringIds2.videoPermissionMessage));
                    permissionPrompt.setVisibility(View.VISIBLE);
                }
                break;
        }
    }
    @Override
    protected void onResume() {
        super.onResume();
        // Clears any focus indicator left from before the pause.
        focusIndicator.setVisibility(View.GONE);

        try {
            // Order matters: the preview view is handed to cameraLoader before openCamera, and
            // applyEffect creates exposureFilter before setExposure uses it. An exception here is
            // dropped and the rest of onResume still runs.
            this.setupPreview();
            this.cameraLoader.openCamera();
            this.applyEffect();
            this.setExposure(this.exposureValue);
        } catch (Exception ignored) {
        }
        // The listener is enabled only when the device can report orientation; onPause disables
        // it.
        if (this.orientationListener.canDetectOrientation()) {
            this.orientationListener.enable();
        }


        startAutoFocusTimer();
        SensorManager sensorManager = (SensorManager) getSystemService(SENSOR_SERVICE);
        // Accelerometer events arrive at UI rate until onPause unregisters the listener.
        sensorManager.registerListener(this, sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER), SensorManager.SENSOR_DELAY_UI);
        // Reloads the thumbnail without the flash, in case media changed while paused.
        refreshThumbnail(false);
        FileTrashManager.getInstance().ensureTelescopeDirAsync();
    }
    private float lastAccelX = 0;
    private float lastAccelY = 0;
    private float lastAccelZ = 0;
    @Override
    public void onSensorChanged(SensorEvent event) {


        // Accelerometer values are in m/s^2 along the device's x, y and z axes.
        float x = event.values[0];
        float y = event.values[1];
        float z = event.values[2];

        if (!sensorInitialized) {
            sensorInitialized = true;

            lastAccelX = x;
            lastAccelY = y;
            lastAccelZ = z;
        }
        // Change since the previous event: x going from 0.1 to 0.7 gives 0.6, above the 0.5
        // threshold, so motion is marked.
        float deltaX = lastAccelX - x;
        float deltaY = lastAccelY - y;
        float deltaZ = lastAccelZ - z;
        // With autofocus off, the deltas are still computed and the last values still updated, so
        // turning it back on does not compare against stale readings.
        if (autoFocusEnabled) {
            // Check if the device has moved significantly
            if (Math.abs(deltaX) > 0.5 || Math.abs(deltaY) > 0.5 || Math.abs(deltaZ) > 0.5) {

                markMotion();
            }
        }

        // Update last accelerometer values
        lastAccelX = x;
        lastAccelY = y;
        lastAccelZ = z;

    }
    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }
    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
    }
    /**
     * Ticks every second on recordTimer, starting 1 s after the call; any earlier task is
     * cancelled first. recordSeconds is bumped on the timer thread and shown on the UI thread.
     */
    void startRecordTimer() {
        if (recordTimerTask != null) recordTimerTask.cancel();
        recordTimerTask = new TimerTask() {
            @Override
            public void run() {

                // Incremented on the Timer thread; the UI runnable reads it when it runs.
                recordSeconds++;
                MainActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {

                        // 3725 s gives hours 1, minutes 2, seconds 5, shown as "01:02:05". After the
                        // '1' spacing it reads "0 1:02:05".
                        long hours = recordSeconds / 3600;
                        long minutes = (recordSeconds - hours * 3600) / 60;
                        long seconds = recordSeconds - (hours * 3600 + minutes * 60);

                        // Pads minutes and seconds below ten with a leading zero, so 5 becomes
                        // "05".
                        String minutesStr = minutes < 10 ? String.format(Locale.US, "0%d", minutes) : String.valueOf(minutes);
                        String secondsStr = seconds < 10 ? String.format(Locale.US, "0%d", seconds) : String.valueOf(seconds);

                        if (hours == 0) {
                            recordTimeText.setText(("00:" + minutesStr + ":" + secondsStr).replace("1", " 1"));
                        } else {
                            recordTimeText.setText(("0" + hours + ":" + minutesStr + ":" + secondsStr).replace("1", " 1"));
                        }

                        // Toggled each tick, so the indicator blinks: one second on, one second
                        // off.
                        if (recordIndicator.getVisibility() != View.VISIBLE) {
                            recordIndicator.setVisibility(View.VISIBLE);
                        } else {
                            recordIndicator.setVisibility(View.GONE);
                        }
                    }
                });
            }
        };
        recordTimer.schedule(recordTimerTask, 1000, 1000);
    }
    /**
     * Only acts while a task exists. It zeroes the count, shows 00:00:00 and leaves the indicator
     * visible before cancelling the task.
     */
    void resetRecordTimer() {
        if (recordTimerTask != null) {
            recordSeconds = 0;
            recordTimeText.setText("00:00:00");
            recordIndicator.setVisibility(View.VISIBLE);
            recordTimerTask.cancel();
            recordTimerTask = null;
        }
    }
}
