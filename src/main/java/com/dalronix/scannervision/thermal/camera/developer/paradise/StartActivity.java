/*
 * Home screen that sends the user to the main screen, the consent dialog, the privacy page or a
 * purchase. Start checks the camera, audio and media or storage permissions, asks for any missing
 * ones through PermissionX, and moves on through Pasa_N_Ac.navigateWithAd; a denial leads to
 * asking again. Back opens an exit dialog built from one reused view that also hosts a native ad.
 * The three click handlers share lastClickTime as a one-second guard against repeated taps.
 */
package com.dalronix.scannervision.thermal.camera.developer.paradise;

import android.Manifest.permission;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.activity.OnBackPressedCallback;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import com.dalronix.scannervision.thermal.camera.developer.paradise.adhelper.Pasa_N_Ac;
import com.permissionx.guolindev.PermissionX;

import java.util.List;

import app.dialogs.ConsentDialog;
import app.ui.FirstClickListener;
import app.ui.LayoutIds2;
import app.ui.SecondClickListener;
import app.ui.ThirdClickListener;
import app.ui.ViewIds;

public class StartActivity extends AppCompatActivity {
    /**
     * Elapsed-realtime millisecond of the last accepted click, shared by onStartClick, onInfoClick
     * and onPrivacyClick. Example: after a click accepted at 5000, a tap at 5600 is ignored (600 <
     * 1000) and does not move the mark, so a tap at 6000 passes.
     */
    public long lastClickTime = 0;
    LinearLayout nativeAdContainer;
    
    
    /**
     * Used below API 33 (TIRAMISU); from API 33, mediaPermissions swaps the storage pair for
     * READ_MEDIA_IMAGES and READ_MEDIA_VIDEO.
     */
    String[] legacyPermissions = {

            permission.RECORD_AUDIO,
            permission.CAMERA,
            permission.READ_EXTERNAL_STORAGE,
            permission.WRITE_EXTERNAL_STORAGE
    };

    String[] mediaPermissions = {

            permission.RECORD_AUDIO,
            permission.CAMERA,
            permission.READ_MEDIA_IMAGES,
            permission.READ_MEDIA_VIDEO
    };
    ImageView privacyButton;
    ImageView infoButton;
    ImageView startButton;
    View dialogView;
    FrameLayout container;
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Enabled from the start and not disabled anywhere here, so back opens the exit dialog
        // instead of closing the screen.
        getOnBackPressedDispatcher().addCallback(this, new OnBackPressedCallback(true) {
            @Override
            public void handleOnBackPressed() {
                showExitDialog();
            }
        });
        setContentView(LayoutIds2.activity_start);

        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        startButton = findViewById(ViewIds.first_button);
        ImageView noads = findViewById(ViewIds.no_ads_button);
        infoButton = findViewById(ViewIds.second_button);
        privacyButton = findViewById(ViewIds.third_button);
        // Inflated once without a parent and reused by each showExitDialog call; its native ad
        // container is looked up here once.
        dialogView = getLayoutInflater().inflate(LayoutIds2.exit_dialog, null);
        nativeAdContainer = dialogView.findViewById(ViewIds.native_ad_container);
       container = findViewById(ViewIds.ad_container);


        noads.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Pasa_N_Ac.purchase(StartActivity.this);
            }
        });

        startButton.setOnClickListener(new FirstClickListener(this));
        infoButton.setOnClickListener(new SecondClickListener(this));
        privacyButton.setOnClickListener(new ThirdClickListener(this));
    }


    @Override
    protected void onResume() {
        super.onResume();
    
    
    }
    
    private void requestPermissions() {
        String[] permissions = Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU
                       ? mediaPermissions
                       : legacyPermissions;
        
        boolean anyDenied = false;
        // Stops at the first permission not granted; one is enough to send the whole array through
        // PermissionX.
        for (String p : permissions) {
            if (ContextCompat.checkSelfPermission(this, p) != PackageManager.PERMISSION_GRANTED) {
                anyDenied = true;
                break;
            }
        }
        
        if (!anyDenied) {
            // All permissions already granted → navigate immediately with ad
            Pasa_N_Ac.navigateWithAd(this,
                    new Intent(this, com.dalronix.scannervision.thermal.camera.developer.paradise.MainActivity.class));
            return;
        }
        
        // PermissionX requests the whole array. onExplainRequestReason shows a rationale for the
        // denied ones, and onForwardToSettings points to system settings for permanently denied
        // ones, before request reports the outcome.
        PermissionX.init(StartActivity.this)
                .permissions(permissions)
                .onExplainRequestReason((scope, deniedList) -> {
                    scope.showRequestReasonDialog(deniedList, "Core fundamental are based on these permissions", "OK", "Cancel");
                })
                .onForwardToSettings((scope, deniedList) -> {
                    scope.showForwardToSettingsDialog(deniedList, "You need to allow necessary permissions in Settings manually", "OK", "Cancel");
                })
                .request((allGranted, deniedList, deniedPermanent) -> onPermissionResult(allGranted, deniedList, deniedPermanent));
    }
    
    /**
     * Decides on allGranted alone. If granted, it starts MainActivity and then calls
     * navigateWithAd with no intent; otherwise it re-enters requestPermissions, which rechecks and
     * asks again.
     */
    private void onPermissionResult(boolean allGranted, List deniedPermissions, List deniedPermanently) {
        if (allGranted) {
            startActivity(new Intent(this, com.dalronix.scannervision.thermal.camera.developer.paradise.MainActivity.class));
            // Navigate with ad after permissions granted
            Pasa_N_Ac.navigateWithAd(this, null);
        } else {
            requestPermissions();
        }
    }
    
    final static void onConsentComplete() {
    
    
    }

    /**
     * A null intent starts nothing.
     */
    public static void launchIntent(StartActivity activity, Intent intent) {
        if (intent != null) {
            activity.startActivity(intent);
        }
    }

    public void onStartClick(View v) {
  if (SystemClock.elapsedRealtime() - lastClickTime < 1000) {
      return;
  }
  lastClickTime = SystemClock.elapsedRealtime();

        requestPermissions();
    }
    
    public void onInfoClick(View v) {
        if (SystemClock.elapsedRealtime() - lastClickTime < 1000) {
            return;
        }
        lastClickTime = SystemClock.elapsedRealtime();
        // Uses the shared ConsentCompleteListener.INSTANCE as the completion callback;
        // FEATURE_NO_TITLE must be requested before show, since window features are fixed once the
        // dialog's content is created.
        Dialog dialog = new ConsentDialog(this, ConsentCompleteListener.INSTANCE);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.show();
    }
    
    public void onPrivacyClick(View v) {
        
        if (SystemClock.elapsedRealtime() - lastClickTime < 1000) {
            return;
        }
        
        lastClickTime = SystemClock.elapsedRealtime();
        launchIntent(this, new Intent(this, PolicyPrivacy.class));
    }
    
    private void showExitDialog() {
        
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        
        
        // A view can have only one parent, so the reused dialogView is detached from the previous
        // dialog before builder.setView attaches it again; adding it otherwise throws
        // IllegalStateException.
        if (dialogView.getParent() != null) {
            ((ViewGroup) dialogView.getParent()).removeView(dialogView);
        }
        // A native ad is requested into the dialog's container each time the dialog opens.
        Pasa_N_Ac.showNative(nativeAdContainer,null);

        
        builder.setView(dialogView);
        
        AlertDialog alert = builder.create();
        if (alert.getWindow() != null) {
            // Removes the default dialog window background so only dialogView's own drawing is
            // visible.
            alert.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
        
        // Listeners are bound again on each show so they close the current AlertDialog, not one
        // from an earlier back press.
        dialogView.findViewById(ViewIds.exit_button).setOnClickListener(v -> onExitClick(alert, v));
        dialogView.findViewById(ViewIds.continue_button).setOnClickListener(v -> onContinueClick(alert, v));
        
        // Touches outside are ignored; back still cancels the dialog because cancelable keeps its
        // default.
        alert.setCanceledOnTouchOutside(false);
        alert.show();
        
        
    }
    
    private void onExitClick(AlertDialog alert, View v) {
        alert.dismiss();
        alert.cancel();
        // finishAffinity closes this activity and those below it in the task that share its
        // affinity.
        finishAffinity();
    }
    
    private void onContinueClick(AlertDialog alert, View v) {
        alert.dismiss();
        alert.cancel();
        // Navigate with ad when continuing from exit dialog
        Pasa_N_Ac.navigateWithAd(this, null);
    }
    
    @Override
    public void onDestroy() {
        super.onDestroy();
    }
}
