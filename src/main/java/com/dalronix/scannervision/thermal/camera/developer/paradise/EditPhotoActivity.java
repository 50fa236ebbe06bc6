/*
 * Runs a full-screen photo editor. It opens a picture through FileProvider from the path
 * FileTrashManager gives for the "pos" and "isNight" extras, and shows it in a GPUImageView behind
 * one chain of brightness, contrast, saturation, hue and sharpen filters. One SeekBar drives
 * whichever of four tool buttons is selected, and each filter's value lives in its own int
 * progress field that FilterAdjuster wrappers push into the shared filters. Crop hands the image
 * to UCrop, and onActivityResult reloads the cropped output. Save writes the filtered picture into
 * a folder chosen by photoType, adds a MediaStore row, then closes. In onCreate, bindViews must
 * run before createAdjusters, and both before setupListeners, because setupListeners loads and
 * shows the image using those views and the filter chain.
 */
package com.dalronix.scannervision.thermal.camera.developer.paradise;

import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.activity.OnBackPressedCallback;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;

import app.camera.FileTrashManager;
import app.camera.FilterAdjuster;

import jp.co.cyberagent.android.gpuimage.GPUImageView;
import jp.co.cyberagent.android.gpuimage.GPUImage;

import jp.co.cyberagent.android.gpuimage.filter.GPUImageBrightnessFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageContrastFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageFilterGroup;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageHueFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageSaturationFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageSharpenFilter;

import com.dalronix.scannervision.thermal.camera.developer.paradise.adhelper.Pasa_N_Ac;
import com.yalantis.ucrop.UCrop;

import java.io.File;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.LinkedList;
import java.util.Locale;

import app.ui.StringIds;
import app.ui.ViewIds;
import app.ui.LayoutIds2;
import app.ui.StringIds2;

import dialog.ExitDialog;

/**
 * Back and close both build an ExitDialog with this activity as its OnExitListener, so the
 * dialog's confirmation reaches onExit below.
 */
public class EditPhotoActivity extends AppCompatActivity implements ExitDialog.OnExitListener {

    // =========================
    // 界面与滤镜字段
    // =========================
    RelativeLayout topContainer;
    /**
     * Holds the GPUImageView that showImage rebuilds for every bitmap shown.
     */
    RelativeLayout imageContainer;
    ImageView closeButton;
    ImageView resetButton;
    ImageView restoreButton;
    TextView saveButton;
    ImageView resetProgressButton;
    ImageView brightnessButton;
    ImageView contrastButton;
    ImageView saturationButton;
    ImageView hueButton;
    ImageView cropButton;
    SeekBar seekBar;

    /**
     * Stays null until showImage first gets a decoded bitmap, and is replaced by a new instance on
     * each later showImage call, which is why several paths test it for null.
     */
    GPUImageView gpuImageView;
    /**
     * Built once in createAdjusters and attached to every new GPUImageView, so adjustments carry
     * over when the view is rebuilt after a crop or restore.
     */
    GPUImageFilterGroup filterChain;
    FilterAdjuster brightnessAdjuster;
    FilterAdjuster contrastAdjuster;
    FilterAdjuster saturationAdjuster;
    FilterAdjuster hueAdjuster;

    /**
     * A FileProvider content Uri on first load, the UCrop output Uri after a crop, or the value
     * restored from the instance-state bundle.
     */
    Uri sourceUri;
    /**
     * The bitmap currently shown. initialBitmap is a mutable copy that restoreOriginal shows
     * again.
     */
    Bitmap sourceBitmap;
    Bitmap initialBitmap;
    FilterAdjuster sharpnessAdjuster;

    /**
     * Seek positions kept per filter. The starting values match the defaultProgress each tool
     * button sets: 50 for brightness and saturation, 25 for contrast, and 0 for hue.
     */
    int brightnessProgress = 50;
    int contrastProgress   = 25;
    int hueProgress        = 0;
    int saturationProgress = 50;
    /**
     * No tool button selects sharpness, so this value changes only through resetFilters,
     * restoreOriginal, a crop result or the restored bundle.
     */
    int sharpnessProgress        = 50;

    ProgressDialog loadingDialog;
    /**
     * One timestamp is shared by back, close, save, reset and restore, so a tap on any of them
     * within 1000 ms of another accepted tap is ignored.
     */
    public long lastClickTime = 0;

    // 恢复用备份
    int savedBrightness = 50;
    /**
     * These hold the values the progress fields had when the image was loaded in setupListeners.
     * Restore and a crop result both return to them.
     */
    int savedContrast   = 25;
    int savedSaturation = 50;
    int savedHue        = 0;
    int savedSharpness = 50;

    /**
     * The reset-progress button moves the SeekBar here, and the SeekBar listener then applies it
     * to the selected tool, e.g. 25 while contrast is active.
     */
    int defaultProgress;     // 当前 SeekBar 的“中值”
    /**
     * Stored in the bundle under "selectedButtonTag", and onCreate replays the matching button
     * click after recreation.
     */
    int selectedTool = 0;    // 0 Brightness, 1 Contrast, 2 Saturation, 3 Hue

    /**
     * The index passed with photoType to FileTrashManager.getFilePath to find the picture to edit.
     * It is 0 when the intent has no extras.
     */
    int position;
    /**
     * This comes from the "isNight" extra. Values 0..3 choose the telescope, gps, thermal or night
     * directory in crop and save; any other value uses no subfolder.
     */
    int photoType = 0;

    /**
     * Used as the lower anchor of the image view in showImage.
     */
    LinearLayout bottomBar;
    android.view.View adContainer;

    // =========================
    // 屏幕尺寸
    // =========================
    int screenWidth;
    int screenHeight;

    // =========================
    // 退出对话框确认后关闭
    // =========================
    @Override
    public void onExit() {
        // Reached only through the OnExitListener callback that the dialog receives.
        finish();
    }

    // =========================
    // onCreate
    // =========================
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // 接管返回键，弹出退出对话框
        getOnBackPressedDispatcher().addCallback(this, new OnBackPressedCallback(true) {
            @Override
            public void handleOnBackPressed() {
                // Uses elapsedRealtime so wall-clock changes cannot affect the gate. For example,
                // an accepted tap at 5000 ms blocks any gated tap until 6000 ms, and because
                // lastClickTime starts at 0 the first tap passes.
                long ts = SystemClock.elapsedRealtime();
                if (ts - lastClickTime >= 1000) {
                    lastClickTime = SystemClock.elapsedRealtime();

                    ExitDialog exitDialog = new ExitDialog(EditPhotoActivity.this, EditPhotoActivity.this);
                    exitDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                    exitDialog.show();
                }

            }
        });

        // Window features must be requested before setContentView, or Android throws once content
        // exists.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON |
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        setContentView(LayoutIds2.activityEditPhoto);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

        position = 0;
        loadingDialog = new ProgressDialog(this);
        loadingDialog.setMessage("Data Loading....");

        // Without extras, position keeps the 0 set just above.
        if (getIntent() != null && getIntent().getExtras() != null) {
            position = getIntent().getIntExtra("pos", 0);
        }

        // This restore runs before setupListeners, so the load snapshot taken there records the
        // restored values, and a restored sourceUri, such as a cropped file, is reopened instead
        // of the FileTrashManager path.
        if (savedInstanceState != null) {
            brightnessProgress = savedInstanceState.getInt("brightnessProgress", brightnessProgress);
            contrastProgress   = savedInstanceState.getInt("contrastProgress", contrastProgress);
            saturationProgress = savedInstanceState.getInt("saturationProgress", saturationProgress);
            hueProgress        = savedInstanceState.getInt("hueProgress", hueProgress);
            sharpnessProgress = savedInstanceState.getInt("sharpnessProgress", sharpnessProgress);
            selectedTool       = savedInstanceState.getInt("selectedButtonTag", selectedTool);
            sourceUri          = savedInstanceState.getParcelable("sourceUri");
        }

        // Defaults to 0, which picks the telescope folder, when the extra is absent.
        photoType = getIntent().getIntExtra("isNight", 0);

        // read screen size
        readScreenSize();

        // ---- UI 绑定 ----
        bindViews();

        // ---- 初始化 Filter ----
        createAdjusters();

        // ---- 事件监听 ----
        setupListeners();

        // ==== 旋转恢复逻辑 ====
        if (savedInstanceState != null) {
            // Replaying the click sets the selection flags and moves the SeekBar to that tool's
            // stored value. The listener then applies it to the selected filter.
            if (selectedTool == 0)      brightnessButton.performClick();
            else if (selectedTool == 1) contrastButton.performClick();
            else if (selectedTool == 2) saturationButton.performClick();
            else if (selectedTool == 3) hueButton.performClick();

            // All four tools are pushed explicitly because the SeekBar listener only touches the
            // selected one, and only when the value actually changes.
            brightnessAdjuster.setProgress(brightnessProgress);
            contrastAdjuster.setProgress(contrastProgress);
            saturationAdjuster.setProgress(saturationProgress);
            hueAdjuster.setProgress(hueProgress);

            // Sharpness has no SeekBar path, so only this call and showImage's posted task apply
            // it.
            if (sharpnessAdjuster != null) sharpnessAdjuster.setProgress(sharpnessProgress);

            // gpuImageView stays null when no bitmap could be loaded, since showImage ignores null,
            // and the screen closes.
            if (gpuImageView == null) {
                finish();
                return;
            }
            gpuImageView.requestRender();
        } else {
            // On a first launch this selects brightness, shows the controls and puts the SeekBar
            // at brightnessProgress.
            brightnessButton.performClick();
        }
    }

    // =========================
    // 绑定 UI
    // =========================
    private void bindViews() {
        // findViewById returns null for ids absent from the layout. Among these views, only
        // controlsLayout is null-checked where it is used.
        closeButton = findViewById(ViewIds.previewButton);
        resetButton = findViewById(ViewIds.resetButton);
        restoreButton = findViewById(ViewIds.restoreButton);

        saveButton = findViewById(ViewIds.saveButton);
        resetProgressButton = findViewById(ViewIds.resetProgressButton);

        brightnessButton = findViewById(ViewIds.brightnessButton);
        contrastButton   = findViewById(ViewIds.contrastButton);
        saturationButton = findViewById(ViewIds.saturationButton);
        hueButton        = findViewById(ViewIds.hueButton);
        cropButton       = findViewById(ViewIds.cropButton);

        seekBar = findViewById(ViewIds.seekBar);
        imageContainer = findViewById(ViewIds.imageContainer);
        topContainer   = findViewById(ViewIds.topContainer);

        // AD 广告容器
        adContainer = findViewById(ViewIds.adContainer);

        bottomBar = findViewById(ViewIds.bottomBar);

        // 调节控件区域，按需显示/隐藏
        controlsLayout = findViewById(ViewIds.controlsLayout);
    }

    // =========================
    // 初始化 Filter
    // =========================
    private void createAdjusters() {
        // The constructor values for contrast and hue are placeholders that the adjusters
        // overwrite once showImage's posted task sets the progress fields.
        GPUImageBrightnessFilter           brightnessFilter   = new GPUImageBrightnessFilter();
        GPUImageContrastFilter         contrastFilter     = new GPUImageContrastFilter(1.0f);
        GPUImageSaturationFilter           saturationFilter   = new GPUImageSaturationFilter();
        GPUImageHueFilter               hueFilter          = new GPUImageHueFilter(0.0f);

        brightnessAdjuster = new FilterAdjuster(brightnessFilter);
        contrastAdjuster   = new FilterAdjuster(contrastFilter);
        saturationAdjuster = new FilterAdjuster(saturationFilter);
        hueAdjuster        = new FilterAdjuster(hueFilter);

        GPUImageSharpenFilter   sharpnessFilter = new GPUImageSharpenFilter();
        sharpnessAdjuster = new FilterAdjuster(sharpnessFilter);


        // An unsupported adjuster is only logged. It stays in use and in the chain.
        if (!brightnessAdjuster.isSupported()) Log.e("EditPhotoActivity", "BrightnessFilterAdjuster cannot adjust!");
        if (!contrastAdjuster.isSupported())   Log.e("EditPhotoActivity", "ContrastFilterAdjuster cannot adjust!");
        if (!saturationAdjuster.isSupported()) Log.e("EditPhotoActivity", "SaturationFilterAdjuster cannot adjust!");
        if (!hueAdjuster.isSupported())        Log.e("EditPhotoActivity", "HueFilterAdjuster cannot adjust!");
        if (!sharpnessAdjuster.isSupported()) Log.e("EditPhotoActivity", "SharpnessFilterAdjuster cannot adjust!");

        // List order is the order the group applies the passes: brightness first and sharpen last.
        LinkedList filters = new LinkedList<>();
        filters.add(brightnessFilter);
        filters.add(contrastFilter);
        filters.add(saturationFilter);
        filters.add(hueFilter);
        filters.add(sharpnessFilter);
        // The group holds the same filter instances the adjusters wrap, so any setProgress call
        // changes what the view renders.
        filterChain = new GPUImageFilterGroup(filters);
    }

    // =========================
    // 监听器
    // =========================
    private void setupListeners() {
        // Routing goes by each button's selected state, not selectedTool, and ignores fromUser.
        // Programmatic setProgress calls from the tool buttons, reset and restore therefore apply
        // values through this listener too.
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (brightnessButton.isSelected()) {
                    brightnessAdjuster.setProgress(progress);
                    brightnessProgress = progress;
                } else if (contrastButton.isSelected()) {
                    contrastAdjuster.setProgress(progress);
                    contrastProgress = progress;
                } else if (saturationButton.isSelected()) {
                    saturationAdjuster.setProgress(progress);
                    saturationProgress = progress;
                } else if (hueButton.isSelected()) {
                    hueAdjuster.setProgress(progress);
                    hueProgress = progress;
                }

                // A null view here means no image was ever shown, so the screen closes instead of
                // rendering.
                if (gpuImageView == null) { finish(); return; }
                gpuImageView.requestRender();
            }
            @Override public void onStartTrackingTouch(SeekBar seekBar) { }
            @Override public void onStopTrackingTouch(SeekBar seekBar) { }
        });


        // Uses the same debounce and dialog as the back callback.
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                long ts = SystemClock.elapsedRealtime();
                if (ts - lastClickTime >= 1000) {
                    lastClickTime = SystemClock.elapsedRealtime();

                    ExitDialog exitDialog = new ExitDialog(EditPhotoActivity.this, EditPhotoActivity.this);
                    exitDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                    exitDialog.show();

                }
            }
        });

        resetProgressButton.setOnClickListener(new View.OnClickListener() {
            // The value lands on the selected tool through the SeekBar listener. With no change in
            // value, nothing fires.
            @Override public void onClick(View v) { seekBar.setProgress(defaultProgress); }
        });

        // Gated by the shared one-second debounce so a double tap does not start two saves.
        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                long ts = SystemClock.elapsedRealtime();
                if (ts - lastClickTime >= 1000) {
                    lastClickTime = SystemClock.elapsedRealtime();
                    saveImage();

                    Pasa_N_Ac.navigateWithInterstitial(EditPhotoActivity.this, null);
                }
            }
        });

        // Loading here
        try {
            // This runs only when the bundle gave no Uri. If getUriForFile throws, the exception
            // is printed and sourceUri stays null. loadBitmap then returns null and no view is
            // created.
            if (sourceUri == null) {
                sourceUri = FileProvider.getUriForFile(
                        this,
                        "com.dalronix.scannervision.thermal.camera.developer.paradise.provider",
                        new File(FileTrashManager.getInstance().getFilePath(position, photoType)));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        sourceBitmap = loadBitmap(sourceUri);
        // The copy is mutable and separate from sourceBitmap. It stays null if decoding failed.
        if (sourceBitmap != null) initialBitmap = sourceBitmap.copy(sourceBitmap.getConfig(), true);

        // This takes the snapshot after any bundle restore, so restore returns to the values the
        // image opened with, not to fixed defaults.
        savedBrightness = brightnessProgress;
        savedContrast   = contrastProgress;
        savedSaturation = saturationProgress;
        savedHue        = hueProgress;
        savedSharpness = sharpnessProgress;

        // With a null bitmap showImage does nothing, and onCreate's null-view checks then close
        // the screen.
        showImage(sourceBitmap);

        // Each tool handler sets the selection flags before moving the SeekBar, so the listener
        // routes the stored value to this tool's filter.
        brightnessButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (controlsLayout != null) controlsLayout.setVisibility(android.view.View.VISIBLE);

                brightnessButton.setSelected(true);
                contrastButton.setSelected(false);
                saturationButton.setSelected(false);
                hueButton.setSelected(false);
                defaultProgress = 50;
                seekBar.setProgress(brightnessProgress);
                selectedTool = 0;
            }
        });

        // Same as brightness, with a reset point of 25.
        contrastButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (controlsLayout != null) controlsLayout.setVisibility(android.view.View.VISIBLE);

                brightnessButton.setSelected(false);
                contrastButton.setSelected(true);
                saturationButton.setSelected(false);
                hueButton.setSelected(false);
                defaultProgress = 25;
                seekBar.setProgress(contrastProgress);
                selectedTool = 1;
            }
        });

        // Same as brightness, with a reset point of 50.
        saturationButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (controlsLayout != null) controlsLayout.setVisibility(android.view.View.VISIBLE);

                brightnessButton.setSelected(false);
                contrastButton.setSelected(false);
                saturationButton.setSelected(true);
                hueButton.setSelected(false);
                defaultProgress = 50;
                seekBar.setProgress(saturationProgress);
                selectedTool = 2;
            }
        });

        // Same as brightness, with a reset point of 0.
        hueButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (controlsLayout != null) controlsLayout.setVisibility(android.view.View.VISIBLE);

                brightnessButton.setSelected(false);
                contrastButton.setSelected(false);
                saturationButton.setSelected(false);
                hueButton.setSelected(true);
                defaultProgress = 0;
                seekBar.setProgress(hueProgress);
                selectedTool = 3;
            }
        });

        // Builds the crop target as Pictures/<folder>/<currentTimeMillis>.jpg, with the folder
        // chosen by photoType like saveImage. For example, photoType 2 writes into thermalDir, and
        // any value outside 0..3 writes directly under Pictures.
        cropButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (controlsLayout != null) controlsLayout.setVisibility(android.view.View.VISIBLE);
                String cropPath="";
                cropPath=Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES+File.separator)+File.separator;
                Log.e("TAG", "onClick: "+Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES+File.separator) );
                if(photoType==0){
                    cropPath+=FileTrashManager.telescopeDir+ File.separator+System.currentTimeMillis()+".jpg";
                }else if(photoType==1){
                    cropPath+=FileTrashManager.gpsDir+ File.separator+System.currentTimeMillis()+".jpg";
                }else if(photoType==2){
                    cropPath+=FileTrashManager.thermalDir+ File.separator+System.currentTimeMillis()+".jpg";
                }else if(photoType==3){
                    cropPath+=FileTrashManager.nightDir+ File.separator+System.currentTimeMillis()+".jpg";
                }else{
                    cropPath+=System.currentTimeMillis()+".jpg";
                }

                Uri uri = Uri.fromFile(new File(cropPath));
                UCrop.Options opt = new UCrop.Options();
                opt.setToolbarColor(ContextCompat.getColor(getApplicationContext(), StringIds.cropToolbarColor));
                opt.setActiveControlsWidgetColor(ContextCompat.getColor(getApplicationContext(), StringIds.cropAccentColor));
                opt.setStatusBarColor(ContextCompat.getColor(getApplicationContext(), StringIds.cropAccentColor));
                opt.setToolbarWidgetColor(ContextCompat.getColor(getApplicationContext(), StringIds.cropWidgetColor));
                UCrop.of(sourceUri, uri).withOptions(opt).start(EditPhotoActivity.this);
            }
        });

        // The controls are hidden after resetFilters, which leaves their visibility unchanged.
        resetButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                long ts = SystemClock.elapsedRealtime();
                if (ts - lastClickTime >= 1000) {
                    lastClickTime = SystemClock.elapsedRealtime();
                    resetFilters();
                    if (controlsLayout != null) controlsLayout.setVisibility(android.view.View.INVISIBLE);
                }
            }
        });

        // Gated by the shared one-second debounce.
        restoreButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                long ts = SystemClock.elapsedRealtime();
                if (ts - lastClickTime >= 1000) {
                    lastClickTime = SystemClock.elapsedRealtime();
                    restoreOriginal();
                }
            }
        });
    }


    /**
     * Sets fixed presets instead of the load snapshot: 60/35/60/60/0 for photoType 1 or 3,
     * otherwise 0/33/58/58/0 for brightness, contrast, sharpness, saturation and hue.
     */
    private void resetFilters() {
        if (photoType == 1 || photoType == 3) {
            brightnessProgress = 60;
            contrastProgress = 35;
            sharpnessProgress = 60;
            saturationProgress = 60;
            hueProgress = 0;
        } else {
            brightnessProgress = 0;
            contrastProgress = 33;
            sharpnessProgress = 58;
            saturationProgress = 58;
            hueProgress = 0;
        }


        // Adjusters are set directly because the SeekBar listener reaches only the selected tool,
        // and not at all when the SeekBar already sits at the new value.
        if (brightnessAdjuster != null) brightnessAdjuster.setProgress(brightnessProgress);
        if (contrastAdjuster != null)   contrastAdjuster.setProgress(contrastProgress);
        if (sharpnessAdjuster != null) sharpnessAdjuster.setProgress(sharpnessProgress);
        if (saturationAdjuster != null) saturationAdjuster.setProgress(saturationProgress);
        if (hueAdjuster != null)        hueAdjuster.setProgress(hueProgress);

        brightnessButton.setSelected(true);
        contrastButton  .setSelected(false);
        saturationButton.setSelected(false);
        hueButton.setSelected(false);
        // After the selection, so the seekBar listener applies the value to brightness.
        seekBar.setProgress(brightnessProgress);
        selectedTool = 0;

        // Redraws only when a view exists. Without one, the new values take effect on the next
        // showImage.
        if (gpuImageView != null) gpuImageView.requestRender();
    }


    // =========================
    // 读屏幕宽高
    // =========================
    public void readScreenSize() {
        // Stores the pixel size of the default display in screenWidth and screenHeight.
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        screenWidth  = dm.widthPixels;
        screenHeight = dm.heightPixels;
    }

    /** 把 Uri 转成真实路径 */
    public String getPathFromUri(Uri uri) {
        // Queries with every column and reads "_data" from the first row. A null cursor falls back
        // to the Uri's own path, and an empty result returns null.
        android.database.Cursor cursor = getContentResolver().query(uri, null, null, null, null);
        if (cursor == null) return uri.getPath();
        String path = null;
        if (cursor.moveToFirst()) path = cursor.getString(cursor.getColumnIndex("_data"));
        cursor.close();
        return path;
    }

    /** 通过 _data 列取真实路径，失败时 file:// 直接取路径 */
    public String getRealPathFromUri(Context context, Uri uri) {
        Cursor cursor = null;
        try {
            cursor = context.getContentResolver().query(uri, new String[]{"_data"}, null, null, null);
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
            Log.e("EditPhotoActivity", "getRealPathFromURI error: " + e.getMessage());
            if (uri != null && "file".equals(uri.getScheme())) {
                return uri.getPath();
            }
            return null;
        } finally {
            if (cursor != null) cursor.close();
        }
    }

    /** 读取 Bitmap */
    private Bitmap loadBitmap(Uri uri) {
        // Decodes at full size with no options. An exception returns null, as does a stream
        // BitmapFactory cannot decode.
        InputStream is = null;
        try {
            is = getContentResolver().openInputStream(uri);
            return BitmapFactory.decodeStream(is, null, null);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        } finally {
            // A failed close does not discard a bitmap already decoded.
            if (is != null) try { is.close(); } catch (Exception e) { }
        }
    }

    private void restoreOriginal() {


        // Brings the progress fields back to the load snapshot. showImage's posted task then
        // pushes them into every adjuster.
        brightnessProgress = savedBrightness;
        contrastProgress   = savedContrast;
        saturationProgress = savedSaturation;
        hueProgress        = savedHue;
        sharpnessProgress = savedSharpness;

        // initialBitmap is handed over as is, not copied. After a crop it holds the cropped image,
        // so restore returns to the crop result rather than the original file.
        if (initialBitmap != null) {
            showImage(initialBitmap);
        } else if (sourceBitmap != null) {
            // 回退一个从 sourceUri 重新加载，确保真的从头开始
            Bitmap fresh = loadBitmap(sourceUri);
            // On a failed reload nothing changes and the current view stays.
            if (fresh != null) {
                sourceBitmap  = fresh;
                initialBitmap = fresh.copy(fresh.getConfig(), true);

                showImage(fresh);
            }
        }

        // Selection flags are set first so the SeekBar update below lands on brightness.
        brightnessButton.setSelected(true);
        contrastButton.setSelected(false);
        saturationButton.setSelected(false);
        hueButton.setSelected(false);
        // After the selection, so the seekBar listener applies the value to brightness.
        seekBar.setProgress(brightnessProgress);
        selectedTool = 0;

        // Unlike reset, restore leaves the controls visible.
        if (controlsLayout != null) controlsLayout.setVisibility(View.VISIBLE);
    }

    // =========================
    // 显示图
    // =========================
    private void showImage(Bitmap bitmap) {
        // On a null bitmap nothing changes and the previous view stays on screen.
        if (bitmap != null) {
            // Each call builds a new view, so the old one is removed first to keep one view in
            // the container.
            if (gpuImageView != null) imageContainer.removeView(gpuImageView);

            // The view spans the container, and the rules use topContainer and bottomBar ids to
            // fit it between the two bars.
            RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.MATCH_PARENT,
                    RelativeLayout.LayoutParams.MATCH_PARENT);

            lp.addRule(RelativeLayout.BELOW, topContainer.getId());
            lp.addRule(RelativeLayout.ABOVE, bottomBar.getId());
            lp.setMargins(0, 0, 0, 0);

            gpuImageView = new GPUImageView(this);
            // CENTER_CROP fills the area and trims whichever edges do not fit the bitmap's aspect
            // ratio.
            gpuImageView.setScaleType(GPUImage.ScaleType.CENTER_CROP);
            // Index 0 places the view beneath the container's other children, so they are drawn
            // over it.
            imageContainer.addView(gpuImageView, 0, lp);
            gpuImageView.setImage(bitmap);
            // Reusing one group keeps every filter value across view rebuilds.
            gpuImageView.setFilter(filterChain);

            // This is deferred until after the new view is queued. It pushes the current progress
            // fields into the adjusters and redraws, so a new view shows the same settings.
            gpuImageView.post(new Runnable() {
                @Override
                public void run() {
                    if (brightnessAdjuster != null) brightnessAdjuster.setProgress(brightnessProgress);
                    if (contrastAdjuster != null)   contrastAdjuster.setProgress(contrastProgress);
                    if (saturationAdjuster != null) saturationAdjuster.setProgress(saturationProgress);
                    if (hueAdjuster != null)        hueAdjuster.setProgress(hueProgress);
                    if (sharpnessAdjuster != null) sharpnessAdjuster.setProgress(sharpnessProgress);
                    if (gpuImageView != null) gpuImageView.requestRender();
                }
            });
        }
    }

    /**
     * Shown by the tool, crop and restore buttons and hidden by reset. Every use checks it for
     * null.
     */
    RelativeLayout controlsLayout;

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled crop or any other request leaves the editor unchanged.
        if (resultCode != RESULT_OK || requestCode != UCrop.REQUEST_CROP) return;

        final Uri resultUri = UCrop.getOutput(data);
        try {
            // If the cropped file does not decode, sourceBitmap becomes null, initialBitmap keeps
            // its previous copy, and showImage leaves the old view on screen.
            sourceBitmap  = loadBitmap(resultUri);
            if (sourceBitmap != null) initialBitmap = sourceBitmap.copy(sourceBitmap.getConfig(), true);

            // The load snapshot is not updated, so later restores still use the values from when
            // the image first opened.
            brightnessProgress = savedBrightness;
            contrastProgress   = savedContrast;
            saturationProgress = savedSaturation;
            hueProgress        = savedHue;
            sharpnessProgress = savedSharpness;

            showImage(sourceBitmap);
            // Assigned after showImage, and assigned even when decoding failed, so a later reload
            // or save to the bundle uses the crop output.
            sourceUri        = resultUri;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // =========================
    // 保存（交给 GPUImageView 保存逻辑）
    // =========================
    public void saveImage() {
        String folder;
        // Same photoType-to-folder mapping as crop, with an empty folder name for values outside
        // 0..3.
        if (photoType==0) folder=FileTrashManager.telescopeDir;
        else if (photoType==1) folder=FileTrashManager.gpsDir;
        else if (photoType==2) folder=FileTrashManager.thermalDir;
        else if (photoType==3) folder=FileTrashManager.nightDir;
        else folder="";

        // The file name is a Locale.US timestamp of year, month, day, an underscore, hour, minute
        // and second, plus ".jpg". Locale.US keeps the digits ASCII. The listener receives the Uri
        // of the saved picture.
        gpuImageView.saveToPictures(folder, new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US).format(new Date())+".jpg",
                new GPUImageView.OnPictureSavedListener() {
            @Override
            public void onPictureSaved(Uri uri) {
                // uri 是新保存的图片 Uri
                String path = getPathFromUri(uri);
                File file = new File(path);

                // Only photoType 0..3 passes a path to FileTrashManager. Any other value skips
                // this step.
                if(photoType==0){
                    FileTrashManager.getInstance().ensureTelescopeDirIfMissing(getRealPathFromUri(getApplicationContext(), uri));
                }else if(photoType==1){
                    FileTrashManager.getInstance().ensureGpsDirIfMissing(getRealPathFromUri(getApplicationContext(), uri));
                }else if(photoType==2){
                    FileTrashManager.getInstance().ensureThermalDirIfMissing(getRealPathFromUri(getApplicationContext(), uri));
                }else if(photoType==3){
                    FileTrashManager.getInstance().ensureNightDirIfMissing(getRealPathFromUri(getApplicationContext(), uri));
                }

                try {
                    ContentValues values = new ContentValues();
                    values.put(MediaStore.Images.Media.TITLE, getString(StringIds2.imageTitle));
                    values.put(MediaStore.Images.Media.DESCRIPTION, getString(StringIds2.imageTitle));
                    values.put(MediaStore.Images.Media.DATE_TAKEN, System.currentTimeMillis());
                    // The bucket id is the hashCode of the lower-cased full path, and the bucket
                    // name is the lower-cased file name.
                    values.put(MediaStore.Images.ImageColumns.BUCKET_ID,
                            file.toString().toLowerCase(Locale.US).hashCode());
                    values.put(MediaStore.Images.ImageColumns.BUCKET_DISPLAY_NAME,
                            file.getName().toLowerCase(Locale.US));
                    values.put("_data", file.getAbsolutePath());
                    ContentResolver cr = getContentResolver();
                    // Any failure in building or inserting the row is printed and swallowed, so
                    // the result and finish below still happen.
                    cr.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
                } catch (Exception e) { e.printStackTrace(); }

                // Reports RESULT_OK, then closes 1500 ms later through a posted Handler task.
                setResult(RESULT_OK);
                new android.os.Handler().postDelayed(new Runnable() {
                    @Override public void run() { finish(); }
                }, 1500);
            }
        });
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Keys must match the ones onCreate reads. selectedTool goes under "selectedButtonTag".
        outState.putInt("brightnessProgress", brightnessProgress);
        outState.putInt("contrastProgress",   contrastProgress);
        outState.putInt("saturationProgress", saturationProgress);
        outState.putInt("hueProgress",        hueProgress);
        outState.putInt("sharpnessProgress",        sharpnessProgress);

        outState.putInt("selectedButtonTag",  selectedTool);

        // Saving the Uri lets a cropped image survive recreation instead of reloading the
        // FileTrashManager file.
        if (sourceUri != null) outState.putParcelable("sourceUri", sourceUri);

        super.onSaveInstanceState(outState);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) { super.onWindowFocusChanged(hasFocus); }

}
