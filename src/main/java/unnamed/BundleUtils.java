/*
 * Wraps the typed Bundle getters so callers need not check for a null bundle or catch unparcel
 * errors. Every failure is logged with its key and turned into the default or null.
 */
package unnamed;

import android.os.BadParcelableException;
import android.os.Bundle;
import android.os.Parcelable;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * Bundle getters that tolerate a null bundle and swallow the errors a malformed parcel throws.
 */
public class BundleUtils {
    private static final String TAG = "BundleUtils";

    /**
     * Returns defaultValue for a null bundle, a missing key or a failed read, so these cases look
     * the same to the caller.
     */
    public static int getInt(Bundle bundle, String key, int defaultValue) {
        try {
            return bundle == null ? defaultValue : bundle.getInt(key, defaultValue);
        } catch (BadParcelableException | ClassCastException e) {
            AppLogger.error(TAG, "getInt failed: " + key);
            return defaultValue;
        }
    }

    /**
     * Null here can mean a null bundle, a missing key, a stored null or a failed read; the caller
     * cannot tell them apart.
     */
    public static String getString(Bundle bundle, String key) {
        try {
            return bundle == null ? null : bundle.getString(key);
        } catch (BadParcelableException | ClassCastException e) {
            AppLogger.error(TAG, "getString failed: " + key);
            return null;
        }
    }

    public static CharSequence getCharSequence(Bundle bundle, String key) {
        try {
            return bundle == null ? null : bundle.getCharSequence(key);
        } catch (BadParcelableException | ClassCastException e) {
            AppLogger.error(TAG, "getCharSequence failed: " + key);
            return null;
        }
    }

    /**
     * Like getString, the caller gets null for every failure case.
     */
    public static Serializable getSerializable(Bundle bundle, String key) {
        try {
            return bundle == null ? null : bundle.getSerializable(key);
        } catch (BadParcelableException | ClassCastException e) {
            AppLogger.error(TAG, "getSerializable failed: " + key);
            return null;
        }
    }

    /**
     * T is inferred from the assignment at the call site.
     */
    public static <T extends Parcelable> T getParcelable(Bundle bundle, String key) {
        try {
            return bundle == null ? null : bundle.getParcelable(key);
        } catch (BadParcelableException | ClassCastException e) {
            AppLogger.error(TAG, "getParcelable failed: " + key);
            return null;
        }
    }

    /**
     * Returns the list the bundle holds, or null for a null bundle, a missing key or a failed
     * read.
     */
    public static <T extends Parcelable> ArrayList<T> getParcelableArrayList(Bundle bundle, String key) {
        try {
            return bundle == null ? null : bundle.getParcelableArrayList(key);
        } catch (BadParcelableException | ClassCastException e) {
            AppLogger.error(TAG, "getParcelableArrayList failed: " + key);
            return null;
        }
    }
}
