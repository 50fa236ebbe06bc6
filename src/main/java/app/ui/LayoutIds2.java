/*
 * Holds layout resource identifiers as public static int fields for other code to pass wherever a
 * layout id is expected, such as setContentView or LayoutInflater.inflate. Two kinds of field sit
 * together: fixed integer literals, and fields copied from the generated R.layout class of the app
 * package when this class is initialized. None is final, so any code can reassign one, and none
 * counts as a compile-time constant, so none can serve as a case label in a switch.
 */
package app.ui;

import com.dalronix.scannervision.thermal.camera.developer.paradise.R;

/** Layout resource identifiers, named after their hexadecimal value. */
public abstract class LayoutIds2 {
    /**
     * Literal ids are taken as they stand; unlike the R.layout fields below, they do not follow
     * the resource table when it is regenerated, so a rebuilt table can leave one pointing at a
     * different layout.
     */
    public static int layout_7f0d001c = 2131558428;
    public static int layout_7f0d001d = 2131558429;
    public static int layout_7f0d001f = 2131558431;
    public static int layout_7f0d0021 = 2131558433;
    public static int layout_7f0d0022 = 2131558434;
    public static int layout_7f0d0023 = 2131558435;
    public static int layout_7f0d0024 = 2131558436;
    public static int layout_7f0d0025 = 2131558437;
    public static int layout_7f0d0026 = 2131558438;
    public static int layout_7f0d0028 = 2131558440;
    public static int layout_7f0d0029 = 2131558441;
    public static int layout_7f0d002b = 2131558443;
    public static int layout_7f0d002c = 2131558444;
    public static int layout_7f0d002d = 2131558445;
    public static int layout_7f0d002e = 2131558446;
    public static int layout_7f0d002f = 2131558447;
    public static int layout_7f0d0030 = 2131558448;
    public static int layout_7f0d0032 = 2131558450;
    public static int layout_7f0d0033 = 2131558451;
    public static int layout_7f0d0035 = 2131558453;
    public static int layout_7f0d0036 = 2131558454;
    public static int layout_7f0d0037 = 2131558455;
    public static int layout_7f0d0038 = 2131558456;
    public static int layout_7f0d003a = 2131558458;
    public static int layout_7f0d003e = 2131558462;
    public static int layout_7f0d0040 = 2131558464;

    /**
     * Each name repeats its own value in hexadecimal, so a field whose value changes should have
     * its name changed in step.
     */
    public static int layout_7f0d0043 = 2131558467;
    public static int layout_7f0d0045 = 2131558469;
    public static int layout_7f0d0055 = 2131558485;
    public static int layout_7f0d0056 = 2131558486;
    public static int layout_7f0d0057 = 2131558487;
    public static int layout_7f0d0058 = 2131558488;
    public static int layout_7f0d005a = 2131558490;
    public static int layout_7f0d005b = 2131558491;
    public static int layout_7f0d005c = 2131558492;
    public static int layout_7f0d005d = 2131558493;
    public static int layout_7f0d005e = 2131558494;
    public static int layout_7f0d005f = 2131558495;
    public static int layout_7f0d0065 = 2131558501;
    public static int layout_7f0d006d = 2131558509;
    public static int layout_7f0d009c = 2131558556;
    public static int layout_7f0d009d = 2131558557;
    public static int layout_7f0d009e = 2131558558;
    public static int layout_7f0d009f = 2131558559;
    public static int layout_7f0d00aa = 2131558570;
    public static int layout_7f0d00ab = 2131558571;
    public static int layout_7f0d00ac = 2131558572;
    public static int layout_7f0d00ad = 2131558573;
    public static int layout_7f0d00ae = 2131558574;
    public static int layout_7f0d00af = 2131558575;
    public static int layout_7f0d00b0 = 2131558576;
    public static int layout_7f0d00b1 = 2131558577;
    /**
     * From here on each field reads R.layout at class initialization, so its value tracks the
     * layout named in the reference, and the field name need not match the layout file name, as
     * main_tools under main shows.
     */
    public static int main = R.layout.main_tools;
    public static int mainHeader = R.layout.main_tools_header;
    public static int toolItem = R.layout.main_tool_item;
    public static int activityMainScroll = R.layout.activity_main_scroll;
    public static int mainScreen = R.layout.activity_main_safw;
    public static int popupListItem = R.layout.popup_list_item;
    public static int activityEditPhoto = R.layout.activity_edit_photo;
    public static int activity_video_view = R.layout.activity_video_view;
    public static int creationItem = R.layout.creation_item;
    public static int popupOptions = R.layout.popup_options_creation;
    public static int trashItem = R.layout.trash_item;
    public static int cameraScreen = R.layout.hd_camera_screen;
    public static int activityTelescope = R.layout.activity_telescope;
    public static int activity_splash_loading = R.layout.activity_splash_loading;
    public static int activity_start = R.layout.activity_start;
    public static int exit_dialog = R.layout.exit_dialog;
    public static int activity_premium = R.layout.activity_premium;
    public static int activityIntro = R.layout.activity_intro;
    public static int fragmentIntro = R.layout.fragment_intro;
    public static int itemIntroFeature = R.layout.item_intro_feature;
    public static int activityPermissions = R.layout.activity_permissions;
    public static int activityPolicyPrivacy = R.layout.activity_policy_privacy;
    public static int dialogConsent = R.layout.dialog_consent;
    /**
     * Upper-case naming here does not make the field constant; it is as reassignable as the
     * others.
     */
    public static int ACTIVITY_MAIN_OLD = R.layout.activity_thermal_old;
    /**
     * mainActivity resolves to the thermal_night layout, while ACTIVITY_MAIN_OLD above resolves to
     * thermal_old; callers choose by field, not by file name.
     */
    public static int mainActivity = R.layout.activity_thermal_night;
    public static int activityBlack = R.layout.activity_black;
    public static int activityNight = R.layout.activity_night_mode;
    public static int activityMainGps = R.layout.activity_main_gps;
}
