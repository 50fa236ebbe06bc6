/*
 * Holds string resource identifiers as public static int fields; each value is an id, not text, so
 * callers turn it into a string with Context.getString or pass it to APIs that take a string
 * resource id, such as TextView.setText(int) or Toast.makeText. Literal ids sit next to fields
 * read from the generated R.string class when this class is initialized. No field is final, so any
 * code may reassign one and none can be used as a switch case label.
 */
package app.ui;

import com.dalronix.scannervision.thermal.camera.developer.paradise.R;

/** String resource identifiers, named after their hexadecimal value. */
public abstract class StringIds2 {
    /**
     * Literal ids are fixed numbers and do not follow R.string when the resource table is
     * regenerated; each field name repeats its value in hexadecimal.
     */
    public static int string_7f130005 = 2131951621;
    public static int string_7f130022 = 2131951650;
    public static int string_7f130025 = 2131951653;
    public static int string_7f130026 = 2131951654;
    public static int string_7f13002b = 2131951659;
    public static int string_7f13002c = 2131951660;
    public static int string_7f13003a = 2131951674;
    public static int string_7f130053 = 2131951699;
    public static int string_7f130054 = 2131951700;
    public static int string_7f130055 = 2131951701;
    public static int string_7f130056 = 2131951702;
    public static int string_7f130057 = 2131951703;
    public static int string_7f130058 = 2131951704;
    public static int string_7f130059 = 2131951705;
    public static int string_7f13005a = 2131951706;
    public static int string_7f130061 = 2131951713;
    public static int string_7f130064 = 2131951716;
    public static int string_7f13006c = 2131951724;
    public static int string_7f13006d = 2131951725;
    public static int string_7f13006f = 2131951727;
    public static int string_7f130070 = 2131951728;
    public static int string_7f13007a = 2131951738;
    public static int string_7f130080 = 2131951744;
    public static int string_7f130081 = 2131951745;
    public static int string_7f1300ee = 2131951854;
    public static int string_7f1300f7 = 2131951863;

    public static int string_7f130104 = 2131951876;
    public static int string_7f130105 = 2131951877;
    public static int string_7f130117 = 2131951895;
    public static int string_7f13011a = 2131951898;
    public static int string_7f130134 = 2131951924;
    /**
     * The three ad unit fields hold the ids of string resources; the unit identifiers themselves
     * come only from reading those resources at run time.
     */
    public static int interstitial_ad_unit_id = R.string.interstitial_ad_unit_id;
    public static int banner_ad_unit_id = R.string.banner_ad_unit_id;
    public static int native_ad_unit_id = R.string.native_ad_unit_id;
    public static int appName = R.string.app_name;
    public static int photoPermissionDenied = R.string.photo_permission_denied;
    public static int recordPermissionDenied = R.string.record_permission_denied;
    public static int permissionDenied = R.string.permission_denied;
    public static int imageName = R.string.image_name;
    public static int imageTitle = R.string.image_title;
    public static int captureLabel = R.string.captureLabel;
    public static int capturePermissionDenied = R.string.capturePermissionDenied;
    public static int cameraPermissionDenied = R.string.camera_permission_denied;
    public static int videoPermissionDenied = R.string.video_permission_denied;
    public static int videoDescription = R.string.video_description;
    /**
     * Upper-case names here still denote mutable fields, and they differ from the resource names
     * they read, such as thermalCameraPermissionText.
     */
    public static int CAMERA_PERMISSION_TEXT = R.string.thermalCameraPermissionText;
    public static int STORAGE_PERMISSION_TEXT = R.string.thermalStoragePermissionText;
    public static int videoPermissionRequired = R.string.video_permission_required;
    public static int videoTitle = R.string.video_title;
    public static int photoPermissionMessage = R.string.photo_permission_message;
    public static int videoPermissionMessage = R.string.video_permission_message;
    public static int cameraPermissionMessage = R.string.cameraPermissionMessage;
    /**
     * The font and location fields map one to one onto same-named string resources under R.string.
     */
    public static int fontDate = R.string.fontDate;
    public static int fontTime = R.string.fontTime;
    public static int locationDisabled = R.string.locationDisabled;
    public static int locationPermissionMessage = R.string.locationPermissionMessage;
    public static int locationSearching = R.string.locationSearching;
    public static int recordPermissionMessage = R.string.recordPermissionMessage;
}
