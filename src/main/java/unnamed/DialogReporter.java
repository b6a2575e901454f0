/*
 * Static helpers that write each event as one log line: first the reporting package, then the
 * event kind and its numbers. Nothing is stored or sent anywhere else.
 */
package unnamed;

import android.content.Context;

/**
 * Usage events of the screens and transfers: which dialog was shown, which button was pressed,
 * how a send ended. Each event is written to the log under this class's tag with the package that
 * reported it.
 */
public class DialogReporter {
    private static final String TAG = "DialogReporter";

    /**
     * Event and dialog ids are logged as plain numbers; their meanings are known only to the
     * callers.
     */
    public static void report(Context context, int eventId) {
        AppLogger.info(TAG, source(context) + " event " + eventId);
    }

    public static void reportDialogAction(Context context, int dialogType, int action) {
        AppLogger.info(TAG, source(context) + " dialog " + dialogType + " action " + action);
    }

    public static void reportDialogActionWithChoice(Context context, int dialogType, int action, int choice) {
        AppLogger.info(TAG, source(context) + " dialog " + dialogType + " action " + action
            + " choice " + choice);
    }

    public static void reportSendResult(Context context, int result, String fileType) {
        AppLogger.info(TAG, source(context) + " send result " + result + " file type " + fileType);
    }

    /**
     * A null context is logged as unknown instead of throwing, so any caller can report.
     */
    private static String source(Context context) {
        return context == null ? "unknown" : context.getPackageName();
    }
}
