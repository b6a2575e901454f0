/*
 * Sends a spoken announcement through the platform accessibility service and stores a search label
 * for other screens to read. sendAnnouncement gets the manager from getAccessibilityManager, which
 * reads the shared app context from AppContextHolder. It sends only when a manager exists and
 * accessibility is turned on.
 */
package unnamed;

import android.content.Context;
import android.text.TextUtils;
import android.view.accessibility.AccessibilityEvent;
import android.view.accessibility.AccessibilityManager;

public class AccessibilityHelper {
    /**
     * Spoken label of the search action, set by the share screen from its Search menu text.
     */
    public static volatile String searchDescription;

    /**
     * The field is volatile, so a label written on one thread is seen by readers on other threads.
     */
    public static void setSearchDescription(String description) {
        searchDescription = description;
    }

    /**
     * Returns null when the holder has no context yet or the service is not an
     * AccessibilityManager, so callers must check the result.
     */
    public static AccessibilityManager getAccessibilityManager() {
        Context context = AppContextHolder.getContext();
        if (context != null) {
            Object systemService = context.getSystemService(Context.ACCESSIBILITY_SERVICE);
            if (systemService instanceof AccessibilityManager) {
                return (AccessibilityManager) systemService;
            }
        }
        return null;
    }

    /**
     * 发送辅助功能播报事件
     *
     * @param message 播报内容
     */
    public static void sendAnnouncement(String message) {
        // Null and empty text are logged and dropped before any event is built.
        if (TextUtils.isEmpty(message)) {
            AppLogger.e("AccessibilityEventHelper", "message is null or empty");
            return;
        }
        AccessibilityManager accessibilityManager = getAccessibilityManager();
        if (accessibilityManager == null || !accessibilityManager.isEnabled()) {
            return;
        }
        AccessibilityEvent event = AccessibilityEvent.obtain(AccessibilityEvent.TYPE_WINDOW_STATE_CHANGED);
        event.setPackageName("com.example.android.wfdft");
        event.getText().add(message);
        event.setAddedCount(message.length());
        accessibilityManager.sendAccessibilityEvent(event);
        // The event is recycled after it is sent; a failing recycle is only logged, so the
        // announcement has already gone out.
        try {
            event.recycle();
        } catch (IllegalArgumentException e) {
            AppLogger.e("AccessibilityEventHelper", "IllegalArgumentException:event has been recycled");
        } catch (Exception e2) {
            AppLogger.e("AccessibilityEventHelper", "event has been recycled");
        }
    }
}
