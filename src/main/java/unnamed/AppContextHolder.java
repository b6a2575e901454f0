/*
 * Holds one process-wide Android Context in a static field, which the database helpers read
 * through getContext.
 */
package unnamed;

import android.content.Context;

public class AppContextHolder {
    public static Context context;

    public static Context getContext() {
        return context;
    }

    public static void setContext(Context context) {
        AppContextHolder.context = context;
    }
}
