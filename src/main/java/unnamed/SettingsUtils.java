/*
 * A single stateless static helper that forwards the context to
 * AnnouncementSettings.needsNavigationPadding and returns its answer.
 */
package unnamed;

import android.content.Context;

/**
 * Window settings of the list screens.
 */
public class SettingsUtils {
    /**
     * True when the device shows a navigation bar, so the list must apply the window insets to keep
     * its end clear of the bar.
     */
    public static boolean shouldApplyWindowInsets(Context context) {
        return AnnouncementSettings.needsNavigationPadding(context);
    }
}
