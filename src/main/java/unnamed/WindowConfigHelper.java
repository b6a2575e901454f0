/*
 * Holds one activity and applies a mode to its window on each apply call. Only mode 1 maps to
 * false for setDecorFitsSystemWindows; 0, 2 or any other value maps to true.
 */
package unnamed;

import android.app.Activity;
import android.view.Window;

/**
 * Applies the window layout mode of a screen. Mode 1 lays the content out edge to edge, under the
 * status and navigation bars whose colours the screen sets itself; any other mode lets the decor
 * fit the system windows.
 */
public class WindowConfigHelper {
    public final Activity activity;

    public WindowConfigHelper(Activity activity) {
        this.activity = activity;
    }

    public void apply(int mode) {
        Window window = activity.getWindow();
        // getWindow can return null, for example before the activity has a window. The call is
        // then logged and nothing changes.
        if (window == null) {
            AppLogger.error("WindowConfigHelper", "apply window is null");
            return;
        }
        window.setDecorFitsSystemWindows(mode != 1);
    }
}
