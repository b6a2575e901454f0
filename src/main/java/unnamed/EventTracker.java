/*
 * Builds one fixed-format message per sensitive operation, logs it under the caller's tag and may
 * also append it to the current log file.
 */
package unnamed;

import android.content.Context;

/**
 * Records the sensitive operations the app performs (reading contacts, the app list, turning on
 * WLAN, reading a shared file): always to the log, and to the log file when file logging is on.
 */
public class EventTracker {
    public static void trackEvent(String tag, String operation, String method) {
        String message = "sensitive operation: " + operation + " in " + method;
        AppLogger.info(tag, message);
        Context context = AppContextHolder.getContext();
        // The file write needs a context to find the log directory, so before the app context is
        // set the event reaches only the regular log.
        if (context != null && AppLogger.isFileLogEnabled()) {
            String fileName = AppLogger.getLogFileName(context);
            AppLogger.writeLog(AppLogger.getLogDirectory(context, fileName), fileName, tag, message);
        }
    }
}
