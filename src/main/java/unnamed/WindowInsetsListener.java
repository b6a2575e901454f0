/*
 * Stateless listener that can be shared by several views. It hands back the insets with the
 * display cutout part consumed, so views further down do not pad for the cutout.
 */
package unnamed;

import android.view.View;
import android.view.WindowInsets;

/**
 * Lets the share screen's toolbar and window, and the received history's window, draw into the
 * display cutout.
 */
public class WindowInsetsListener implements View.OnApplyWindowInsetsListener {
    @Override
    public WindowInsets onApplyWindowInsets(View view, WindowInsets windowInsets) {
        // Null is passed straight back, after logging, instead of being dereferenced.
        if (windowInsets == null) {
            AppLogger.error("FtcDeviceListActivity", "onApplyWindowInsets insets is null");
            return windowInsets;
        }
        return windowInsets.consumeDisplayCutout();
    }
}
