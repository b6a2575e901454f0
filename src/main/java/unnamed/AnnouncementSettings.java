/*
 * Holds static flags shared by every thread of the process, plus two checks on the device's
 * resources.
 */
package unnamed;

import android.content.Context;

/**
 * Process-wide switches of the share screens. The enabled flag gates the Wi-Fi P2P connection
 * handling of WiFiDirectStateReceiver: the announcement consent switches it on or off, and Wi-Fi
 * being off switches it off. It starts on, so a fresh process handles connections.
 */
public class AnnouncementSettings {
    /**
     * volatile makes a write from one thread visible to reads on other threads without locking.
     */
    private static volatile boolean enabled = true;
    private static volatile boolean noDeviceFaqShown = false;
    private static volatile boolean receiverRegistered = false;

    public static boolean isEnabled() {
        return enabled;
    }

    public static void setEnabled(boolean isEnabled) {
        enabled = isEnabled;
    }

    public static void setNoDeviceFaqShown(boolean shown) {
        noDeviceFaqShown = shown;
    }

    public static void setReceiverRegistered(boolean registered) {
        receiverRegistered = registered;
    }

    /**
     * True when the device shows a navigation bar, whose height the lists keep free.
     */
    public static boolean needsNavigationPadding(Context context) {
        // getIdentifier returns 0 when the framework has no such resource, and that counts as no
        // navigation bar.
        int id = context.getResources().getIdentifier("config_showNavigationBar", "bool", "android");
        return id != 0 && context.getResources().getBoolean(id);
    }

    /**
     * True on a large screen (smallest width of 600 dp or more).
     */
    public static boolean isLargeScreenEnabled(Context context) {
        // A smallest width of 600 dp counts as large; 599 dp does not.
        return context.getResources().getConfiguration().smallestScreenWidthDp >= 600;
    }
}
