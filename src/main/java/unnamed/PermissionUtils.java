/*
 * Works out which runtime permissions a screen still lacks and asks for them. The check methods
 * build the list for the running Android version and filter it down to the ones not granted. The
 * request method asks for that list and raises the shared in-flight flag, which clearRequestState
 * lowers again. A refusal ends the screen.
 */
package unnamed;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Build;

import java.util.ArrayList;

/**
 * Runtime permissions of the screens. Requests use code 3333; a request in flight is flagged so the
 * screens' onResume checks do not stack a second one.
 */
public class PermissionUtils {
    private static final String TAG = "PermissionUtils";

    private static final int REQUEST_PERMISSIONS_CODE = 3333;

    /**
     * Static and volatile, so there is one flag for the whole process, read and written from any
     * screen. It is lowered only by clearRequestState or setRequesting.
     */
    private static volatile boolean isRequesting = false;

    public static void clearRequestState() {
        isRequesting = false;
    }

    public static boolean isRequesting() {
        return isRequesting;
    }

    public static void setRequesting(boolean requesting) {
        isRequesting = requesting;
    }

    /**
     * The file permissions a share needs and the activity lacks: the storage (or, from Android 13,
     * media) read permissions, and the contacts permission for a contacts share.
     */
    public static ArrayList<String> checkNeededFilePermissions(Activity activity, boolean isShareContacts) {
        ArrayList<String> needed = new ArrayList<String>();
        // From Android 13, the storage permissions give way to the three media read permissions,
        // so the list depends on the running version.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            needed.add(Manifest.permission.READ_MEDIA_IMAGES);
            needed.add(Manifest.permission.READ_MEDIA_VIDEO);
            needed.add(Manifest.permission.READ_MEDIA_AUDIO);
        } else {
            needed.add(Manifest.permission.READ_EXTERNAL_STORAGE);
            needed.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        }
        if (isShareContacts) {
            needed.add(Manifest.permission.READ_CONTACTS);
        }
        // An empty result means everything is granted, and checkAndRequestMorePermissions would
        // then return without asking.
        return getMissing(activity, needed);
    }

    /**
     * The nearby Wi-Fi devices permission (Android 13 and later) or, before that, the location
     * permission Wi-Fi P2P discovery needs, if the activity lacks it.
     */
    public static ArrayList<String> getDeniedPermissions(Activity activity) {
        ArrayList<String> needed = new ArrayList<String>();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            needed.add(Manifest.permission.NEARBY_WIFI_DEVICES);
        } else {
            needed.add(Manifest.permission.ACCESS_FINE_LOCATION);
        }
        return getMissing(activity, needed);
    }

    /**
     * Asks for the given permissions; the result comes to the activity's onRequestPermissionsResult
     * with code 3333.
     */
    public static void checkAndRequestMorePermissions(Activity activity, ArrayList<String> permissions) {
        // With nothing to ask for, the flag is left as it was.
        if (activity == null || permissions == null || permissions.isEmpty()) {
            return;
        }
        AppLogger.info(TAG, "request permissions " + permissions);
        // The flag is raised before the request, so a check that runs while the system dialog
        // opens already sees it.
        isRequesting = true;
        activity.requestPermissions(permissions.toArray(new String[0]), REQUEST_PERMISSIONS_CODE);
    }

    /**
     * The user refused permissions the screen cannot work without: the screen closes.
     */
    public static void showPermissionRationale(ArrayList<String> deniedPermissions, Activity activity) {
        AppLogger.error(TAG, "permissions denied " + deniedPermissions);
        WiFiDirectFtUtils.finishActivity(activity);
    }

    /**
     * Keeps the input order and returns a new list, which is empty when the activity holds every
     * permission.
     */
    private static ArrayList<String> getMissing(Activity activity, ArrayList<String> permissions) {
        ArrayList<String> missing = new ArrayList<String>();
        for (String permission : permissions) {
            if (activity.checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
                missing.add(permission);
            }
        }
        return missing;
    }
}
