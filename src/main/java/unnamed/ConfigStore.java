/*
 * Thin wrapper over a private SharedPreferences file chosen by name. Booleans are read with a
 * false default and written synchronously.
 */
package unnamed;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * A named SharedPreferences file holding the app's stored choices, such as the announcement
 * consent.
 */
public class ConfigStore {
    public final SharedPreferences preferences;

    public ConfigStore(Context context, String name) {
        // The preferences come from the application context, so any Context can be passed in.
        this.preferences = context.getApplicationContext().getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    /**
     * A key never stored reads as false.
     */
    public boolean getBoolean(String key) {
        return preferences.getBoolean(key, false);
    }

    public void putBoolean(String key, boolean value) {
        // commit() writes before returning, so a read right after sees the new value. Its boolean
        // result is ignored.
        preferences.edit().putBoolean(key, value).commit();
    }
}
