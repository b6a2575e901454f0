/*
 * Wraps the Intent getters that the receivers and screens use, so a null intent or an unreadable
 * extra yields the default instead of an exception. Each failure is logged with the key, never
 * with the value.
 */
package unnamed;

import android.content.Intent;
import android.os.BadParcelableException;
import android.os.Parcelable;

/**
 * Intent getters that swallow the errors a malformed parcel throws and return the default instead.
 */
public class IntentExtras {
    private static final String TAG = "IntentExtras";

    /**
     * Only a null intent needs guarding here, so there is no catch.
     */
    public static String getAction(Intent intent) {
        return intent == null ? null : intent.getAction();
    }

    public static String getStringExtra(Intent intent, String key) {
        try {
            // Reading an extra unparcels the bundle, and that is where a malformed or unknown
            // parcelable throws.
            return intent == null ? null : intent.getStringExtra(key);
        } catch (BadParcelableException | ClassCastException | IllegalArgumentException e) {
            AppLogger.error(TAG, "getStringExtra failed: " + key);
            return null;
        }
    }

    public static int getIntExtra(Intent intent, String key, int defaultValue) {
        try {
            return intent == null ? defaultValue : intent.getIntExtra(key, defaultValue);
        } catch (BadParcelableException | ClassCastException | IllegalArgumentException e) {
            AppLogger.error(TAG, "getIntExtra failed: " + key);
            return defaultValue;
        }
    }

    /**
     * A missing key and a failure both give 0, so callers cannot tell either apart from a stored
     * 0.
     */
    public static long getLongExtra(Intent intent, String key) {
        try {
            return intent == null ? 0L : intent.getLongExtra(key, 0L);
        } catch (BadParcelableException | ClassCastException | IllegalArgumentException e) {
            AppLogger.error(TAG, "getLongExtra failed: " + key);
            return 0L;
        }
    }

    public static boolean getBooleanExtra(Intent intent, String key) {
        try {
            return intent != null && intent.getBooleanExtra(key, false);
        } catch (BadParcelableException | ClassCastException | IllegalArgumentException e) {
            AppLogger.error(TAG, "getBooleanExtra failed: " + key);
            return false;
        }
    }

    public static <T extends Parcelable> T getParcelableExtra(Intent intent, String key) {
        try {
            // T is inferred at the call site, so a value of another type fails only when the
            // caller assigns it, outside this catch.
            return intent == null ? null : intent.getParcelableExtra(key);
        } catch (BadParcelableException | ClassCastException | IllegalArgumentException e) {
            AppLogger.error(TAG, "getParcelableExtra failed: " + key);
            return null;
        }
    }
}
