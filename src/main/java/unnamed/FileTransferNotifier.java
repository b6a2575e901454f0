/*
 * Static helpers for the Wi-Fi Direct file transfer screens: they report a transfer result as a
 * toast and a summary notification, post a "connecting" notification, map failure codes to
 * localized text, build file URIs for opening or sharing, and answer a few layout, display, key
 * and storage questions. Result display runs from displayByToastAndNotification into
 * displayResultOnlyByToast and displayResultOnlyByNotification. The latter picks icon, title and
 * history screen by direction (1 sends, 2 receives), fills the intent through putTransferExtras
 * and posts it through buildSummaryNotification under the session id. Each notification path first
 * creates the shared channel "WifiDirect WiFiDirectFtUi", and every helper that takes no context
 * reads the one held by AppContextHolder.
 */
package unnamed;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ActivityNotFoundException;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.PixelFormat;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.Icon;
import android.net.Uri;
import android.os.BadParcelableException;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.StatFs;
import android.view.Display;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import com.hihonor.android.content.ContextEx;
import com.hihonor.android.fsm.HwFoldScreenManagerEx;
import com.hihonor.android.immersion.ImmersionStyle;
import com.hihonor.android.os.SystemPropertiesEx;
import com.hihonor.android.os.UserHandleEx;
import com.hihonor.android.util.NoExtAPIException;
import com.hihonor.android.wfdft.R;
import com.hihonor.android.wfdft.ui.FTCHistoryListActivity;
import com.hihonor.android.wfdft.ui.FTSHistoryListActivity;
import com.hihonor.android.wfdft.ui.FtcConnectDeviceListActivity;
import com.hihonor.android.wfdft.ui.FtsReceiveConfirmDialog;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.text.NumberFormat;
import java.util.Iterator;
import java.util.Locale;
import java.util.Set;

/**********************************************************
 * <p>Description: show notification and display result advice
 */
public class FileTransferNotifier {
    /**
     * Read during class initialization, so AppContextHolder must already hold a context the first
     * time any member of this class is used, or initialization throws.
     */
    public static final String connectingMessage = AppContextHolder.getContext().getResources().
            getString(R.string.notification_connecting_message);

    /**
     * getNotificationIcon indexes this by ActionIconType ordinal, so the entries must stay in the
     * order of that enum's constants.
     */
    public static final int[] defaultIcons = { R.drawable.wfd_icsvg_hnwifi_directd_scanning,
            R.drawable.wfd_icsvg_public_cancel,  R.drawable.wfd_icsvg_public_delete};

    /**
     * Same length and order as defaultIcons; only the first entry differs, giving the landscape
     * variant used on a dark-suggested foreground.
     */
    public static final int[] darkIcons = { R.drawable.wfd_icsvg_hnwifi_directd_search_dark,
            R.drawable.wfd_icsvg_public_cancel,  R.drawable.wfd_icsvg_public_delete};

    /**
     * The broadcast reaches only receivers of the current user that hold the interface permission
     * named as the third argument.
     */
    public static void sendVcardTimeout() {
        Context context = AppContextHolder.getContext();
        Intent intent = new Intent("android.intent.action.RECEIVE_VCARD_TIMEOUT");
        // -2 is the current user
        context.sendBroadcastAsUser(intent, UserHandleEx.getUserHandle(-2),
            "com.hihonor.android.wfdft.permission.ACCESS_INTERFACE");
    }

    /**
     * Returns senderReason for direction 1, receiverReason for direction 2 and null for any other
     * direction; the first assignment is overwritten on every branch. For example, direction 2
     * with ("A", "B") returns "B".
     */
    public static String chooseFailedReason(int direction, String senderReason, String receiverReason) {
        String failedReason = senderReason;
        if (direction == 1) {
            failedReason = senderReason;
        } else if (direction == 2) {
            failedReason = receiverReason;
        } else {
            AppLogger.error("WiFiDirectFtUi", "setFailedReason direction is not enable");
            failedReason = null;
        }
        return failedReason;
    }

    /**
     * Does nothing when detailActivity is null, which happens for an unknown direction. TotalCount
     * is derived, not read: 3 successes and 1 failure put TotalCount 4. SessionID is stored as a
     * String, while the counts and reason type are ints, so readers must use the matching getter.
     */
    public static void putTransferExtras(TransferInfo info, int failedReasonType,
        String transportDescription, Intent detailActivity) {
        if (detailActivity != null) {
            detailActivity.putExtra("TransportDescription",
                transportDescription == null ? "" : transportDescription);
            detailActivity.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            detailActivity.putExtra("SessionID", String.valueOf(info.getSessionId()));
            detailActivity.putExtra("TotalCount", info.getSuccessCount() + info.getFailedCount());
            detailActivity.putExtra("SuccessCount", info.getSuccessCount());
            detailActivity.putExtra("FailedCount", info.getFailedCount());
            detailActivity.putExtra("failedReasonType", failedReasonType);
        }
    }

    /**
     * Copies the content behind uri into the app-private file "android.vcf" and returns that
     * file's absolute path; a missing context or uri returns null before anything is touched.
     */
    public static String copyVcardToCache(Context context, Uri uri) {
        if (context == null || uri == null) {
            AppLogger.error("WiFiDirectFtUi", "shareVcardFromContacts context uri is null");
            return null;
        }
        final int bufferSize = 1024;
        ContentResolver contentResolver = context.getContentResolver();
        InputStream inStream = null;
        FileOutputStream outStream = null;
        try {
            inStream = contentResolver.openInputStream(uri);
            byte[] buffer = new byte[bufferSize];
            // Any earlier copy is removed first, so only the content of this uri is left in the
            // file.
            context.deleteFile("android.vcf");
            outStream = context.openFileOutput("android.vcf", Context.MODE_PRIVATE);
            // A null stream leaves "android.vcf" empty.
            if (inStream != null) {
                int length;
                // Copies in 1024-byte chunks until read returns -1, writing only the bytes
                // actually read in each pass.
                while ((length = inStream.read(buffer)) != -1) {
                    outStream.write(buffer, 0, length);
                }
            }
            return context.getFilesDir().getPath() + File.separator + "android.vcf";
        } catch (FileNotFoundException | SecurityException exception) {
            AppLogger.error("WiFiDirectFtUi", "shareVcardFromContacts failed");
        } catch (IOException exception) {
            AppLogger.error("WiFiDirectFtUi", "shareVcardFromContacts failed for exception");
        } catch (Exception exception) {
            AppLogger.error("WiFiDirectFtUi", "shareVcardFromContacts error");
        } finally {
            // Runs on success and on every caught failure; both streams are closed, output first,
            // and a failing close is only logged so the other stream still gets closed.
            if (outStream != null) {
                try {
                    outStream.close();
                } catch (IOException exception) {
                    AppLogger.error("WiFiDirectFtUi", "close out stream failed");
                }
            }
            if (inStream != null) {
                try {
                    inStream.close();
                } catch (IOException exception) {
                    AppLogger.error("WiFiDirectFtUi", "close in stream failed");
                }
            }
        }
        // A failed open or copy returns null, not the path of an empty or partial copy.
        return null;
    }

    /**
     * Keys are notification ids written as decimal strings. A null or non-numeric key is logged
     * and skipped so the remaining ids are still cancelled. Elements must be Strings: the cast
     * throws ClassCastException, and only NumberFormatException is caught.
     */
    public static void cancelNotifications(Set set) {
        if (set == null) {
            AppLogger.error("WiFiDirectFtUi", "cancelAllNotifications keys is null");
            return;
        }
        Iterator iterator = set.iterator();
        while (iterator.hasNext()) {
            String keyStr = (String) iterator.next();
            if (keyStr == null) {
                AppLogger.error("WiFiDirectFtUi", "cancelAllNotifications key is null");
                continue;
            }
            try {
                int key = Integer.parseInt(keyStr);
                cancelNotification(key);
            } catch (NumberFormatException exception) {
                AppLogger.error("WiFiDirectFtUi", "key is illegal");
            }
        }
    }

    /**
     * Quietly does nothing when there is no context or the service is not a NotificationManager.
     */
    public static void cancelNotification(int key) {
        Context context = AppContextHolder.getContext();
        if (context != null) {
            Object service = context.getSystemService(Context.NOTIFICATION_SERVICE);
            if (service instanceof NotificationManager) {
                NotificationManager notificationManager = (NotificationManager) service;
                notificationManager.cancel(key);
            }
        }
    }

    /**
     * Tablet builds, detected by the "tablet" build characteristic, get the default top padding;
     * all others get none. The window is switched to full screen in both cases.
     */
    public static void adjustLandscapeLayout(RelativeLayout contentView, Activity activity) {
        if (contentView == null || activity == null) {
            AppLogger.error("WiFiDirectFtUi", "changeWhenLandScape contentView or activity is null");
            return;
        }
        String tabletFlag = "tablet";
        String deviceType = SystemPropertiesEx.get("ro.build.characteristics");
        if (tabletFlag.equals(deviceType)) {
            int margin = activity.getResources().getDimensionPixelOffset(R.dimen.magic_dimens_default_top);
            contentView.setPadding(0, margin, 0, 0);
        } else {
            contentView.setPadding(0, 0, 0, 0);
        }
        Window window = activity.getWindow();
        window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }

    /**
     * Shorthand for displayByToastAndNotification with the "NormalShare" description.
     */
    public static void displayTransferResult(TransferInfo info, boolean isFailed, int failedReason) {
        displayByToastAndNotification(info, isFailed, failedReason, "NormalShare");
    }

    /**
     * Shows the toast first, then the notification with an elapsed time of 0; a null info returns
     * before either.
     */
    public static void displayByToastAndNotification(TransferInfo info, boolean isFailed, int failedReason,
        String transportDescription) {
        if (info == null) {
            AppLogger.error("WiFiDirectFtUi", "displayByToastAndNotification info is null");
            return;
        }
        AppLogger.info("WiFiDirectFtUi",
            "displayByToastAndNotification()  direction = " + info.getDirection()
                + " isFailed = " + isFailed + " failedCount = " + info.getFailedCount());
        displayResultOnlyByToast(info.getDirection(), isFailed, info.getFailedCount());
        displayResultOnlyByNotification(info, failedReason, transportDescription, 0L);
    }

    /**
     * The title is the titleNameId format string with notificationTitle as its argument, and
     * tapping the notification opens the connected-device list. If building the PendingIntent
     * throws, the notification is still posted, just without a tap action.
     */
    public static void displayConnectNotification(String notificationId, int notificationKey,
        String notificationTitle, int titleNameId) {
        Context context = AppContextHolder.getContext();
        Intent nextActivity = new Intent(context, FtcConnectDeviceListActivity.class);
        nextActivity.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        PendingIntent contentPIntent;
        try {
            contentPIntent = PendingIntent.getActivity(context, 0, nextActivity,
                PendingIntent.FLAG_IMMUTABLE);
        } catch (BadParcelableException exception) {
            AppLogger.error("WiFiDirectFtUi", "getActivity get data error");
            contentPIntent = null;
        }
        Object service = context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (service instanceof NotificationManager) {
            NotificationManager notificationManager = (NotificationManager) service;
            // The channel is created before building so the notification has a channel to post to.
            createNotificationChannel(notificationManager);
            Notification.Builder builder = new Notification.Builder(context);
            builder.setChannelId("WifiDirect WiFiDirectFtUi");
            builder.setContentTitle(context.getString(titleNameId, notificationTitle));
            builder.setContentIntent(contentPIntent);
            builder.setSmallIcon(getBitmapIcon(context, R.drawable.wfd_icsvg_hnwifi_directd_connection_notify_wifi));
            builder.setTicker(context.getString(R.string.notification_connecting_message));
            AppLogger.info("WiFiDirectFtUi", "displayConnectNotification notify" );
            notificationManager.notify(notificationKey, builder.getNotification());
        }
    }

    public static void showResultNotification(TransferInfo info, int failedReason) {
        displayResultOnlyByNotification(info, failedReason, "NormalShare", 0);
    }

    /**
     * Chooses icon, title format and history activity by direction, attaches the transfer extras,
     * then posts the summary notification. Only a send with no failures goes further: it queues
     * message 1 on a main-looper NotificationHandler 2000 ms later and reports the session as
     * finished to TransferReporter.
     */
    public static void displayResultOnlyByNotification(TransferInfo transferInfo, int failedReason,
        String transportDescription, long elapsedTime) {
        Context context = AppContextHolder.getContext();
        Resources resource = context.getResources();
        Class activityClass;
        int iconId;
        String notificationTitle = "";
        AppLogger.info("WiFiDirectFtUi", "displayResultOnlyByNotification().success: "
                + transferInfo.getSuccessCount() + ", fail: " + transferInfo.getFailedCount());
        if (transferInfo.getDirection() == 1) {
            iconId = R.drawable.wfd_icsvg_hnwifi_directd_upload_anim_filled;
            notificationTitle = String.format(Locale.ROOT, resource.getString(R.string.file_sent_result_title_change),
                    transferInfo.getDeviceName() != null ? transferInfo.getDeviceName() : "");
            activityClass = FTCHistoryListActivity.class;
        } else if (transferInfo.getDirection() == 2) {
            iconId = R.drawable.wfd_icsvg_hnwifi_directd_download_anim_filled;
            notificationTitle = String.format(Locale.ROOT, resource.getString(R.string.file_received_result_title_change),
                    transferInfo.getDeviceName() != null ? transferInfo.getDeviceName() : "");
            activityClass = FTSHistoryListActivity.class;
        } else {
            // An unknown direction leaves the title empty, the intent null and the icon -1.
            activityClass = null;
            AppLogger.error("WiFiDirectFtUi", "displayResultOnlyByNotification direction is not enable");
            iconId = -1;
        }
        Intent detailActivity = activityClass == null ? null : new Intent(context, activityClass);
        putTransferExtras(transferInfo, failedReason, transportDescription, detailActivity);
        NotificationManager notificationManager = buildSummaryNotification(transferInfo,
                notificationTitle, detailActivity, iconId);

        // The handler gets the manager returned by buildSummaryNotification and the same info, so
        // its delayed message acts on the notification just posted under the session id.
        Handler handler = new NotificationHandler(Looper.getMainLooper(), notificationManager, transferInfo);
        if (transferInfo.getDirection() == 1 && transferInfo.getFailedCount() == 0) {
            handler.sendMessageDelayed(handler.obtainMessage(1), 2000L);
            TransferReporter reporter = TransferReporter.getInstance();
            String mSessionId = String.valueOf(transferInfo.getSessionId());
            reporter.onSessionFinished(mSessionId);
        }
    }

    /**
     * Picks one string resource from the direction, isFailed and failedCount, then shows it as a
     * short toast.
     */
    public static void displayResultOnlyByToast(int direction, boolean isFailed, int failedCount) {
        int meassageResId = 0;
        String fileTransferResult = "";
        Context context = AppContextHolder.getContext();
        Resources resource = context.getResources();
        // A positive failedCount picks a "failed" text that includes the number. Zero with isFailed
        // picks the import-failed text.
        if (isFailed && failedCount > 0) {
            if (direction == 1) {
                fileTransferResult = resource.getString(R.string.file_sent_failed, failedCount);
            } else if (direction == 2) {
                fileTransferResult = resource.getString(R.string.file_received_failed, failedCount);
            } else {
                AppLogger.error("WiFiDirectFtUi",
                        "displayResultOnlyByToast direction is not enable");
            }
        } else if (isFailed && failedCount == 0) {
            meassageResId = R.string.import_failed_Toast;
            fileTransferResult = resource.getString(meassageResId);
        } else if (direction == 1) {
            meassageResId = R.string.file_sent_successfully_Toast;
            fileTransferResult = resource.getString(meassageResId);
        } else if (direction == 2) {
            meassageResId = R.string.file_received_successfully_Toast;
            fileTransferResult = resource.getString(meassageResId);
        } else {
            AppLogger.error("WiFiDirectFtUi", "displayResultOnlyByToast direction is error");
        }
        // An unknown direction leaves the text as "" and shows nothing.
        AppLogger.info("WiFiDirectFtUi", "fileTransferResult = " + fileTransferResult);
        if (!fileTransferResult.isEmpty()) {
            String text = fileTransferResult;
            // Posting to the main looper lets callers on any thread show the toast. The text is
            // copied into a local first because the lambda needs an effectively final value.
            new Handler(Looper.getMainLooper()).post(
                () -> Toast.makeText(context, text, Toast.LENGTH_SHORT).show());
        }
    }

    /**
     * Renders the drawable at its intrinsic size into a bitmap and wraps it as an Icon for
     * setSmallIcon. Opaque drawables use RGB_565, which has no alpha channel; any other opacity
     * keeps alpha with ARGB_8888.
     */
    public static Icon getBitmapIcon(Context context, int iconId) {
        Drawable drawable = context.getResources().getDrawable(iconId);
        if (drawable == null) {
            AppLogger.error("WiFiDirectFtUi", "getBitmapIcon drawable is null");
            return null;
        }
        int height = drawable.getIntrinsicHeight();
        int width = drawable.getIntrinsicWidth();
        Bitmap bitmap = drawable.getOpacity() != PixelFormat.OPAQUE
            ? Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
            : Bitmap.createBitmap(width, height, Bitmap.Config.RGB_565);
        Canvas canvas = new Canvas(bitmap);
        drawable.setBounds(0, 0, width, height);
        drawable.draw(canvas);
        return Icon.createWithBitmap(bitmap);
    }

    /**
     * Turns a whole percentage into the default locale's percent text with no fraction digits, for
     * example 45 to 0.45 to "45%". Zero and negative inputs stay at 0.0 and show as "0%".
     */
    public static String formatPercent(int percent) {
        NumberFormat percentFormat = null;
        float percentValue = 0.0f;
        if (percent >= 1) {
            percentValue = percent * 1.0f / 100;
        }
        AppLogger.info("WiFiDirectFtUi", "percentValue is " + percentValue);
        percentFormat = NumberFormat.getPercentInstance();
        percentFormat.setMinimumFractionDigits(0);
        return percentFormat.format(percentValue);
    }

    public static Uri getUriForFile(String filePath) {
        if (filePath == null) {
            return null;
        }
        String errorInfo = "getUriForFile error";
        File file = new File(filePath);
        if (file.exists()) {
            if (WiFiDirectFtUtils.isAndroidQOrLater() && "application/vnd.android.package-archive".equals(
                WiFiDirectFtUtils.getMimeType(filePath))) {
                AppLogger.info("WiFiDirectFtUi", "apk type");
                try {
                    Uri uriForFile = FileProvider.getUriForFile(AppContextHolder.getContext(),
                            "com.hihonor.wfdft.internal.app.file.provider", file);
                    // A content URI with no scheme falls back to the plain file URI.
                    if (uriForFile.getScheme() == null) {
                        uriForFile = Uri.fromFile(file);
                    }
                    return uriForFile;
                } catch (IllegalArgumentException exception) {
                    AppLogger.error("WiFiDirectFtUi", errorInfo);
                    return null;
                }
            } else {
                return Uri.fromFile(file);
            }
        } else {
            AppLogger.error("WiFiDirectFtUi", "file not exist");
            return null;
        }
    }

    /**
     * Any orientation other than landscape always uses the default set. Landscape uses the dark
     * set only when the immersion style suggests a foreground style above 0 for the primary color.
     * A null context or type gives -1.
     */
    public static int getNotificationIcon(Context context, ActionIconType iconType) {
        if (context == null || iconType == null) {
            return -1;
        }
        boolean isPortrait = context.getResources().getConfiguration().
            orientation != Configuration.ORIENTATION_LANDSCAPE;
        if (isPortrait) {
            return defaultIcons[iconType.ordinal()];
        }
        if (ImmersionStyle.getSuggestionForgroundColorStyle(ImmersionStyle.
            getPrimaryColor(context)) > 0) {
            return darkIcons[iconType.ordinal()];
        } else {
            return defaultIcons[iconType.ordinal()];
        }
    }

    /**
     * Posts the result notification under the session id and returns the manager so the caller can
     * update it later. Returns null when the notification service is missing.
     */
    public static NotificationManager buildSummaryNotification(TransferInfo info, String title,
        Intent ui, int icon) {
        Context context = AppContextHolder.getContext();

        Object service = context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (!(service instanceof NotificationManager)) {
            return null;
        }
        NotificationManager notificationManager = (NotificationManager) service;
        // The earlier notification with this session id is cancelled before the result replaces
        // it.
        notificationManager.cancel(info.getSessionId());
        createNotificationChannel(notificationManager);

        Resources resource = context.getResources();
        // Each count both picks the plural form and fills it in. For 3 successes and 1 failure,
        // quantity 3 selects one form of the first plural and quantity 1 selects one form of the
        // second; the summary format joins the two.
        String fileSummary1 = resource.getQuantityString(R.plurals.file_transfer_result_summary_1,
                info.getSuccessCount(), info.getSuccessCount());
        String fileSummary2 = resource.getQuantityString(R.plurals.file_transfer_result_summary_2,
                info.getFailedCount(), info.getFailedCount());
        PendingIntent contentPIntent = null;
        try {
            // The session id is also the request code, so PendingIntents for different sessions
            // stay distinct and do not overwrite each other's extras.
            contentPIntent = PendingIntent.getActivity(context, info.getSessionId(), ui,
                    PendingIntent.FLAG_IMMUTABLE);
        } catch (BadParcelableException exception) {
            AppLogger.error("WiFiDirectFtUi", "getActivity get data error");
        }

        String notificationContent = String.format(Locale.ENGLISH,
                resource.getString(R.string.file_transfer_result_summary), fileSummary1, fileSummary2);
        Notification.Builder builder = new Notification.Builder(context);
        builder.setChannelId("WifiDirect WiFiDirectFtUi");
        builder.setContentTitle(title);
        builder.setContentText(notificationContent);
        builder.setStyle(new Notification.BigTextStyle().bigText(notificationContent));
        // Auto-cancel removes the notification when it is tapped. The group id keeps result
        // notifications together.
        builder.setAutoCancel(true);
        builder.setGroup("receive_notification_group_id");
        builder.setContentIntent(contentPIntent);
        builder.setSmallIcon(getBitmapIcon(context, icon));
        builder.setShowWhen(false);
        builder.setOngoing(false);

        notificationManager.notify(info.getSessionId(), builder.build());
        return notificationManager;
    }

    public static Uri getShareUri(String filePath) {
        if (filePath == null) {
            return null;
        }
        final String errorInfo = "getUriForFile error";
        File file = new File(filePath);
        if (file.exists()) {
            if (isImageFile(filePath)) {
                return Uri.fromFile(file);
            } else {
                try {
                    Uri uriForFile = FileProvider.getUriForFile(AppContextHolder.getContext(),
                            "com.hihonor.wfdft.internal.app.file.provider", file);
                    return uriForFile.getScheme() == null ? Uri.fromFile(file) : uriForFile;
                } catch (IllegalArgumentException exception) {
                    AppLogger.error("WiFiDirectFtUi", errorInfo);
                    return null;
                }
            }
        } else {
            AppLogger.error("WiFiDirectFtUi", "file not exist");
            return null;
        }
    }

    /**
     * On API 30 and later this is the maximum window bounds height; earlier versions use the
     * default display size. It returns -1 when no WindowManager is available.
     */
    public static int getScreenHeight(Context context) {
        Object service = context.getSystemService(Context.WINDOW_SERVICE);
        if (service instanceof WindowManager) {
            WindowManager wm = (WindowManager) service;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                return wm.getMaximumWindowMetrics().getBounds().height();
            } else {
                Display display = wm.getDefaultDisplay();
                Point sizePoint = new Point();
                display.getSize(sizePoint);
                return sizePoint.y;
            }
        }
        return -1;
    }

    /**
     * With null type and package, the name must be fully qualified as "package:type/name". The
     * result is 0 when nothing matches or there is no context.
     */
    public static int getResourceIdByName(String resourceName) {
        int result = 0;
        Context context = AppContextHolder.getContext();
        if (context != null) {
            Resources resource = context.getResources();
            result = resource.getIdentifier(resourceName, null, null);
        }
        return result;
    }

    /**
     * Maps failure codes 0 to 6 to text for the side given by direction. Code 4, receiver
     * declined, uses the same text for both sides; every other code goes through
     * chooseFailedReason and yields null for a direction other than 1 or 2. Codes outside 0 to 6
     * and null resources give null. For example, code 6 with direction 2 gives the receiver
     * no-space text.
     */
    public static String getTransferFailedReason(int reason, Resources resources, int direction) {
        String transferFailedReason = null;
        String receiveFailedReason;
        String senderReason;
        String receiverReason;
        if (resources == null) {
            AppLogger.error("WiFiDirectFtUi", "getTransferFailedReason reason is null");
        } else {
            switch (reason) {
                case 0:
                    senderReason = resources.getString(R.string.transfer_no_failed_reason);
                    receiverReason = resources.getString(R.string.receiver_no_failed_reason);
                    transferFailedReason = chooseFailedReason(direction, senderReason, receiverReason);
                    break;
                case 1:
                    transferFailedReason = resources.getString(R.string.transfer_failed_by_sender);
                    receiveFailedReason = resources.getString(R.string.receive_failed_by_sender);
                    transferFailedReason = chooseFailedReason(direction, transferFailedReason, receiveFailedReason);
                    break;
                case 2:
                    senderReason = resources.getString(R.string.transfer_failed_by_receiver_stop);
                    receiverReason = resources.getString(R.string.transfer_failed_by_sender);
                    transferFailedReason = chooseFailedReason(direction, senderReason, receiverReason);
                    break;
                case 3:
                    senderReason = resources.getString(R.string.transfer_failed_by_wifi_Toast);
                    receiverReason = resources.getString(R.string.receiver_failed_by_wifi);
                    transferFailedReason = chooseFailedReason(direction, senderReason, receiverReason);
                    break;
                case 4:
                    transferFailedReason = resources.getString(R.string.transfer_failed_by_receiver_decline);
                    break;
                case 5:
                    senderReason = resources.getString(R.string.transfer_failed_file_not_exist);
                    receiverReason = resources.getString(R.string.receive_failed_by_sender);
                    transferFailedReason = chooseFailedReason(direction, senderReason, receiverReason);
                    break;
                case 6:
                    senderReason = resources.getString(R.string.transfer_failed_by_receiver_stop);
                    receiverReason = resources.getString(R.string.receiver_failed_no_space);
                    transferFailedReason = chooseFailedReason(direction, senderReason, receiverReason);
                    break;
                default:
                    break;
            }
        }
        return transferFailedReason;
    }

    /**
     * Opens the receive confirm dialog in its "importProgress" mode for the current user (-2, as
     * in sendVcardTimeout); a failed start is only logged.
     */
    public static void startProgressActivity() {
        Context context = AppContextHolder.getContext();
        Intent intent = new Intent(context, FtsReceiveConfirmDialog.class);
        intent.putExtra("direction", "importProgress");
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        try {
            ContextEx.startActivityAsUser(context, intent, null, UserHandleEx.getUserHandle(-2));
        } catch (ActivityNotFoundException exception) {
            AppLogger.error("WiFiDirectFtUi", "giveProgress startActivityAsUser failed");
        } catch (NoExtAPIException exception) {
            AppLogger.error("WiFiDirectFtUi", "giveProgress startActivityAsUser failed");
        }
    }

    /**
     * Returns true only when free space strictly exceeds fileSize. For example, 1000 free blocks
     * of 4096 bytes give 4,096,000 bytes, so a file of exactly that size returns false. A null or
     * empty save directory returns false.
     */
    public static boolean hasInternalMemorySpace(long fileSize) {
        String filePathLevel = WiFiDirectFtUtils.getSavedFileDir();
        String fileNameLevel = AppContextHolder.getContext().getString(R.string.apk_name);
        if (filePathLevel == null || filePathLevel.length() == 0) {
            return false;
        }
        String updateFilePath = filePathLevel;
        // The path is cut at the first occurrence of the app-name string, so StatFs queries the
        // parent volume path rather than the app's own folder.
        if (filePathLevel.contains(fileNameLevel)) {
            int index = filePathLevel.indexOf(fileNameLevel);
            updateFilePath = filePathLevel.substring(0, index);
        }
        StatFs testStat = new StatFs(updateFilePath);
        long blockSize = testStat.getBlockSize();
        long totalBlocks = testStat.getBlockCount();
        long availableBlocks = testStat.getAvailableBlocks();
        AppLogger.info("WiFiDirectFtUi", "hasInternalMemorySpace() availableBlocks = " + availableBlocks + " totalBlocks = " + totalBlocks);
        if (availableBlocks * blockSize > fileSize) {
            AppLogger.info("WiFiDirectFtUi", "hasInternalMemorySpace() return true");
            return true;
        } else {
            AppLogger.warn("WiFiDirectFtUi", "hasInternalMemorySpace() wrong");
            return false;
        }
    }

    /**
     * Called before every notify. The channel uses high importance, so its notifications may pop
     * up on screen.
     */
    public static void createNotificationChannel(NotificationManager notificationManger) {
        NotificationChannel androidChannel = new NotificationChannel("WifiDirect WiFiDirectFtUi",
                "WiFiDirectFtUi Channel", NotificationManager.IMPORTANCE_HIGH);
        androidChannel.setDescription("WiFiDirectFtUi notifications");
        notificationManger.createNotificationChannel(androidChannel);
    }

    /**
     * Decodes only the bounds, not the pixels. outWidth stays -1 when the file cannot be decoded
     * as an image, including a missing file.
     */
    public static boolean isImageFile(String filePath) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(filePath, options);
        return options.outWidth != -1;
    }

    /**
     * Sets the top margin to 30% of the screen height minus the primary and secondary text
     * margins, and only while the margin is still 0, so repeated calls keep the first value. For
     * example, height 2400 with margins 24 and 16 gives 720 - 40 = 680. The view's layout params
     * must be MarginLayoutParams, or the cast throws.
     */
    public static void adjustTopMargin(Context context, View textView) {
        if (context == null || textView == null) {
            return;
        }
        ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) textView.getLayoutParams();
        int height = getScreenHeight(context);
        int margin2 = context.getResources().getDimensionPixelSize(R.dimen.magic_dimens_text_margin_secondary);
        int margin1 = context.getResources().getDimensionPixelSize(R.dimen.magic_dimens_text_margin_primary);
        int realMargin = height * 3 / 10 - margin2 - margin1;
        if (layoutParams.topMargin == 0) {
            layoutParams.topMargin = realMargin;
        }
    }

    /**
     * Non-foldable devices return false at once. Otherwise the static method is looked up by name
     * through reflection, and a missing method, failed call or non-Boolean result also gives
     * false.
     */
    public static boolean isVerticalInwardFold() {
        if (!HwFoldScreenManagerEx.isFoldable()) {
            return false;
        }
        String methodName = "isVerticalInwardFoldDevice";
        try {
            Method method =  HwFoldScreenManagerEx.class.getMethod(methodName);
            Object result = method.invoke(null);
            if (result instanceof Boolean) {
                boolean status = (Boolean) result;
                AppLogger.info("WiFiDirectFtUi", methodName + " : " + status);
                return status;
            }
        } catch (NoSuchMethodException | IllegalAccessException | InvocationTargetException e) {
            AppLogger.warn("WiFiDirectFtUi", methodName + " Exception: ");
        }
        return false;
    }

    /**
     * True only on key release of Back or Search, so a single press does not trigger twice through
     * both its down and up events.
     */
    public static boolean isExitKeyAction(int keyCode, KeyEvent event) {
        if (event == null) {
            AppLogger.error("WiFiDirectFtUi", "judgeKeyAction event is null");
            return false;
        }
        if (event.getAction() == KeyEvent.ACTION_UP && (keyCode == KeyEvent.KEYCODE_BACK || keyCode == KeyEvent.KEYCODE_SEARCH)) {
            return true;
        }
        return false;
    }

    /**
     * Re-posts the result notification with the "NormalShare" description, passing pastTime as the
     * elapsed time.
     */
    public static void recoverFirstNotification(TransferInfo info, int failedReason, long pastTime) {
        AppLogger.info("WiFiDirectFtUi", "recoverFirstNotification().");
        displayResultOnlyByNotification(info, failedReason, "NormalShare", pastTime);
    }
}
