/*
 * Logs through android.util.Log with every tag prefixed, and offers short and long aliases that
 * end in the same few calls. It can also append timestamped lines to a file in the app's files
 * folder. isFileLogEnabled only checks the logging level of one prefixed tag. Writing the file is
 * left to writeLog, which callers invoke on their own.
 */
package unnamed;

import android.content.Context;
import android.util.Log;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * The app's logger: every message goes to logcat under the app's tag prefix; a file log is kept only
 * when the log.tag property of the app asks for it.
 */
public class AppLogger {
    /**
     * A tag "Foo" is logged as "WFDFT_Foo".
     */
    private static final String PREFIX = "WFDFT_";

    public static void info(String tag, String msg) {
        Log.i(PREFIX + tag, msg);
    }

    public static void warn(String tag, String msg) {
        Log.w(PREFIX + tag, msg);
    }

    public static void error(String tag, String msg) {
        Log.e(PREFIX + tag, msg);
    }

    /**
     * Message and detail are joined with no separator: "size=" and "5" give "size=5".
     */
    public static void infoDetail(String tag, String msg, String detail) {
        info(tag, msg + detail);
    }

    public static void errorDetail(String tag, String msg, String detail) {
        error(tag, msg + detail);
    }

    /**
     * Behaves exactly like errorDetail: the cause string is appended to the message.
     */
    public static void errorWithCause(String tag, String msg, String cause) {
        errorDetail(tag, msg, cause);
    }

    /**
     * The one-letter aliases map onto info, warn and error; d logs at debug level.
     */
    public static void i(String tag, String msg) {
        info(tag, msg);
    }

    public static void w(String tag, String msg) {
        warn(tag, msg);
    }

    public static void e(String tag, String msg) {
        error(tag, msg);
    }

    public static void d(String tag, String msg) {
        Log.d(PREFIX + tag, msg);
    }

    public static void log(String tag, String msg) {
        d(tag, msg);
    }

    public static boolean isFileLogEnabled() {
        // True when the tag WFDFT_FILE is loggable at DEBUG, for example after its log.tag
        // property is set to DEBUG or lower.
        return Log.isLoggable(PREFIX + "FILE", Log.DEBUG);
    }

    public static String getLogFileName(Context context) {
        return context.getPackageName() + ".log";
    }

    public static File getLogDirectory(Context context, String fileName) {
        // Always returns the "log" folder under the app's private files directory.
        return new File(context.getFilesDir(), "log");
    }

    public static void writeLog(File dir, String fileName, String tag, String msg) {
        // A missing folder is created. If that fails, the message is dropped without any error.
        if (!dir.isDirectory() && !dir.mkdirs()) {
            return;
        }
        // A new formatter is made per call because SimpleDateFormat is not safe to share across
        // threads. The time is local and to the second.
        String time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ROOT).format(new Date());
        // The file is opened in append mode and closed by try-with-resources. Each line reads
        // "time tag: msg".
        try (FileWriter writer = new FileWriter(new File(dir, fileName), true)) {
            writer.write(time + " " + tag + ": " + msg + "\n");
        } catch (IOException e) {
            // Write errors reach logcat only; the caller is never told.
            error("AppLogger", "writeLog failed");
        }
    }
}
