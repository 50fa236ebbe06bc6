/*
 * Robolectric tests of StartActivity's buttons, its PermissionX permission flow, the consent
 * dialog and the exit dialog. start() builds the activity and idles past the one-second tap guard.
 * answer() plays the system's reply to the last permission prompt. nextStarted() skips the
 * prompt's own intents to report the next real destination. The permission test runs in a fixed
 * order: deny with rationale, accept the reason dialog, deny for good, go to settings, grant
 * there, and return.
 */
package com.dalronix.scannervision.thermal.camera.developer.paradise;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.app.Dialog;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.pm.PermissionGroupInfo;
import android.provider.Settings;
import android.view.View;

import androidx.appcompat.app.AlertDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.util.Arrays;

import app.dialogs.ConsentDialog;
import app.ui.ViewIds;

@RunWith(RobolectricTestRunner.class)
public class StartActivityTest {
    /**
     * The four permissions the first button must ask for; the test checks that the request
     * contains all of them, not that it holds only these.
     */
    private static final String[] ASKED = {Manifest.permission.RECORD_AUDIO, Manifest.permission.CAMERA,
            Manifest.permission.READ_MEDIA_IMAGES, Manifest.permission.READ_MEDIA_VIDEO};

    /** The phone's permission groups, which PermissionX's reason dialog lists. */
    private static void addPermissionGroups() {
        for (String g : new String[]{"CAMERA", "MICROPHONE", "READ_MEDIA_VISUAL", "READ_MEDIA_AURAL", "STORAGE"}) {
            PermissionGroupInfo info = new PermissionGroupInfo();
            info.name = "android.permission-group." + g;
            info.packageName = "android";
            info.labelRes = android.R.string.untitled;
            info.icon = android.R.drawable.ic_menu_camera;
            shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addPermissionGroupInfo(info);
        }
    }

    /** The user answers the last permission prompt; the system hands the answer back. */
    private static void answer(StartActivity activity, int result) {
        // Reuses the names and request code of the last prompt, so every permission asked receives
        // the same result.
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        int[] results = new int[request.requestedPermissions.length];
        Arrays.fill(results, result);
        // Packs the names and results under the PackageManager extras that Activity's result
        // dispatch reads, in the form the system prompt returns them.
        Intent data = new Intent().putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES, request.requestedPermissions)
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_RESULTS, results);
        // dispatchRequestPermissionsResult is not public API, so it is called through reflection,
        // the way the framework delivers a prompt's result.
        ReflectionHelpers.callInstanceMethod(Activity.class, activity, "dispatchRequestPermissionsResult",
                ClassParameter.from(int.class, request.requestCode), ClassParameter.from(Intent.class, data));
        Host.idle(100);
    }

    private static StartActivity start() {
        StartActivity activity = Robolectric.buildActivity(StartActivity.class).setup().get();
        Host.idle(1100); // the phone has been up for more than the 1 s tap guard
        return activity;
    }

    private static String nextStarted(StartActivity activity) {
        Intent next = shadowOf(activity).getNextStartedActivity();
        // The system prompt is itself recorded as a started activity with the REQUEST_PERMISSIONS
        // action; these entries are skipped so only the app's own navigation is compared.
        while (next != null && "android.content.pm.action.REQUEST_PERMISSIONS".equals(next.getAction())) {
            next = shadowOf(activity).getNextStartedActivity(); // the system's permission prompt
        }
        // Returns the class name for explicit intents and the action for implicit ones, such as
        // the settings screen; returns null when nothing else was started.
        return next == null ? null : next.getComponent() == null ? next.getAction() : next.getComponent().getClassName();
    }

    @Test
    public void start_withPermissionsGranted_opensTheHub_andTapsWithinASecondAreDropped() throws Exception {
        // Only this test calls Host.setUp(), and here the first button goes straight to
        // MainActivity with no prompt.
        Host.setUp();
        StartActivity activity = start();
        activity.findViewById(ViewIds.first_button).performClick();
        assertEquals(MainActivity.class.getName(), nextStarted(activity));
        // These two taps follow the first within the one-second guard, so neither a start nor a
        // dialog follows.
        activity.findViewById(ViewIds.first_button).performClick();
        activity.findViewById(ViewIds.second_button).performClick();
        assertNull(nextStarted(activity));
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void start_withPermissionsDenied_asksWithReasonThenViaSettings_andAFullGrantOpensTheHub() {
        addPermissionGroups();
        StartActivity activity = start();
        activity.findViewById(ViewIds.first_button).performClick();
        Host.idle(100);
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        // containsAll still passes if PermissionX adds further permissions to the same request.
        assertTrue(Arrays.asList(request.requestedPermissions).containsAll(Arrays.asList(ASKED)));

        // denied once, with the system's "show rationale": PermissionX's reason dialog appears
        for (String p : request.requestedPermissions) {
            // Setting rationale to true for every requested permission makes the denial a soft
            // one, which is what brings up PermissionX's reason dialog.
            shadowOf(activity.getPackageManager()).setShouldShowRequestPermissionRationale(p, true);
        }
        answer(activity, PackageManager.PERMISSION_DENIED);
        Dialog reason = ShadowDialog.getLatestDialog();
        assertTrue(reason.isShowing());
        // positiveBtn asks again, and that second prompt is also answered through answer().
        reason.findViewById(com.permissionx.guolindev.R.id.positiveBtn).performClick();
        Host.idle(100);

        // asked again and denied for good: PermissionX's settings dialog sends the user to the app's settings
        for (String p : ASKED) {
            // Only the four asked permissions are reset to no rationale before the second denial.
            shadowOf(activity.getPackageManager()).setShouldShowRequestPermissionRationale(p, false);
        }
        answer(activity, PackageManager.PERMISSION_DENIED);
        Dialog toSettings = ShadowDialog.getLatestDialog();
        // The reference check makes sure this is a new dialog, not the reason dialog still on top.
        assertTrue(toSettings != reason && toSettings.isShowing());
        toSettings.findViewById(com.permissionx.guolindev.R.id.positiveBtn).performClick();
        Host.idle(100);
        // peek leaves the request recorded and keeps its Intent, so the settings screen can be
        // answered through receiveResult below.
        Intent settings = shadowOf(activity).peekNextStartedActivityForResult().intent;
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, nextStarted(activity));

        // everything is granted there; back in the app the hub opens
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(ASKED);
        // The result code is RESULT_CANCELED; it is the grant made just before this call, not the
        // code, that leads to MainActivity.
        shadowOf(activity).receiveResult(settings, Activity.RESULT_CANCELED, null);
        Host.idle(100);
        assertEquals(MainActivity.class.getName(), nextStarted(activity));
    }

    @Test
    public void info_showsTheConsentDialog_privacyOpensThePolicy_noAdsLeavesTheAppUnpaid() {
        StartActivity activity = start();
        // Without Host.setUp() here, the second button opens a ConsentDialog, and agreeing
        // dismisses it.
        activity.findViewById(ViewIds.second_button).performClick();
        Dialog consent = ShadowDialog.getLatestDialog();
        assertTrue(consent instanceof ConsentDialog);
        assertTrue(consent.isShowing());
        consent.findViewById(ViewIds.consentAgree).performClick();
        assertFalse(consent.isShowing());

        // Waits out the tap guard again; without this wait, the next tap would be dropped.
        Host.idle(1100);
        activity.findViewById(ViewIds.third_button).performClick();
        assertEquals(PolicyPrivacy.class.getName(), nextStarted(activity));

        // With no billing reply, the no-ads tap must neither show a toast nor set "value" in the
        // "HayYaNahe" preferences.
        activity.findViewById(ViewIds.no_ads_button).performClick();
        Host.idle(100);
        assertNull(ShadowToast.getLatestToast());
        assertFalse(RuntimeEnvironment.getApplication().getSharedPreferences("HayYaNahe", Context.MODE_PRIVATE)
                .getBoolean("value", false));
    }

    @Test
    public void back_showsTheExitDialog_continueDismisses_exitClosesTheApp() {
        StartActivity activity = start();
        activity.getOnBackPressedDispatcher().onBackPressed();
        AlertDialog exit = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(exit.isShowing());
        Host.idle(100);
        // the native ad did not fill, so its container is hidden
        assertEquals(View.GONE, exit.findViewById(ViewIds.native_ad_container).getVisibility());
        // Continue only dismisses the dialog; the activity keeps running, and back can open the
        // dialog again.
        exit.findViewById(ViewIds.continue_button).performClick();
        assertFalse(exit.isShowing());
        assertFalse(activity.isFinishing());

        activity.getOnBackPressedDispatcher().onBackPressed();
        // A fresh dialog is fetched after the second back press, and its exit button finishes the
        // activity.
        exit = (AlertDialog) ShadowDialog.getLatestDialog();
        exit.findViewById(ViewIds.exit_button).performClick();
        assertTrue(activity.isFinishing());
    }
}
