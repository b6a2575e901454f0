/*
 * Runs the receiving side of Wi-Fi Direct file transfers as an Android service. onCreate gets the
 * PowerKit client and the TransferDeviceManager singleton, hands that manager an
 * FtsServiceHandler, creates the notification channel and registers broadcast receivers. A new
 * session goes through handleSessionCreated, which leases the power resource, shows the confirm
 * activity and a notification, and makes the first session the foreground one. Progress updates go
 * to ongoing notifications and remote callbacks. Each finished, cancelled or timed-out session
 * ends in displayReceiveResult, then updateFirstSession and stopReceiveService, which leave the
 * foreground state once at most one session remains. Helper classes reach the private state
 * through the static access and getter methods.
 */
package com.hihonor.android.wfdft.fts;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.Icon;
import android.net.NetworkInfo;
import android.net.wifi.p2p.WifiP2pDevice;
import android.net.wifi.p2p.WifiP2pManager;
import android.os.BadParcelableException;
import android.os.Handler;
import android.os.IBinder;
import android.os.RemoteCallbackList;
import android.os.RemoteException;

import com.hihonor.android.content.ContextEx;
import com.hihonor.android.os.UserHandleEx;
import com.hihonor.android.util.NoExtAPIException;
import com.hihonor.android.wfdft.EmptyService;
import com.hihonor.android.wfdft.R;
import com.hihonor.android.wfdft.ui.FtsReceiveConfirmDialog;
import com.hihonor.android.wfdft.ui.FtsReceiveDialog;

import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Set;

import unnamed.WiFiDirectFtUtils;
import unnamed.AppContextHolder;
import unnamed.DiscoverPeersListener;
import unnamed.FtsHandler;
import unnamed.AppLogger;
import unnamed.FileTransferNotifier;
import unnamed.FtsPowerKitListener;
import unnamed.FtsReceiver;
import unnamed.FtsServiceStub;
import unnamed.FtsSendingInfoCallback;
import unnamed.IntentExtras;
import unnamed.ProgressItem;
import unnamed.PowerKitListener;
import unnamed.PowerKit;
import unnamed.SessionInfo;
import unnamed.RemoveGroupListener;
import unnamed.ResourceCleanupRunnable;
import unnamed.SenderInfo;
import unnamed.StopDevicesRunnable;
import unnamed.FtsServiceHandler;
import unnamed.TransferDeviceManager;
import unnamed.TransferInfo;
import unnamed.TransferCountInfo;
import unnamed.WifiDirectDbManager;
import unnamed.DeviceIdProvider;

public class FtsService extends Service {

    /**
     * Action of a broadcast this service listens for in registerReceivers, alongside the
     * receive-confirm actions.
     */
    private static final String ACTION_AGREE_IMPORT_TRANS = "android.intent.action.AGREE_IMPORT";

    private static final String ACTION_FTS_SESSION_FINISHED = "android.intent.action.FTS_SESSION_FINISHED";

    private static final String ACTION_RECEIVE_CONFIRM_DIALOG_TIMEOUT = "android.intent.action"
            + ".RECEIVE_CONFIRM_DIALOG_TIMEOUT";

    /**
     * Broadcast sent instead of showing the confirm dialog when a session's direction starts with
     * importTransfer.
     */
    private static final String ACTION_RECEIVE_IMPORT_VCARD = "android.intent.action.RECEIVE_IMPORT_VCARD";

    private static final String ACTION_TRANSPORT_DIALOG_TIMEOUT = "android.intent.action"
            + ".TRANSPORT_DIALOG_TIMEOUT";

    /**
     * Channel for progress notifications and the group summary, created once in onCreate.
     */
    private static final String CHAN_ID = "WifiDirect FtsService";

    /**
     * Channel for the incoming-session notification, created again in each handleSessionCreated
     * call that shows the dialog.
     */
    private static final String CHAN_ID_1 = "WifiDirect FtsService Receive Notification";

    /**
     * Passed as the permission argument both when sending broadcasts and when registering the
     * first receiver filter, so only holders of it can send or receive those intents.
     */
    private static final String ID_CONFIRM_DIALOG_FINISHED = "com.hihonor.android.wfdft.permission"
            + ".ACCESS_INTERFACE";

    /**
     * Index of the success count in the list returned by
     * WifiDirectDbManager.queryTransferResultFromDb.
     */
    private static final int INDEX_ZERO = 0;

    /**
     * Sent to messageHandler with the SenderInfo as its object when an import transfer skips the
     * confirm dialog.
     */
    private static final int MSG_CONFIRM_DIALOG_FINISHED = 1003;

    /**
     * Delayed message armed in handleSessionCreated, and removed whenever the power resource is
     * released after a result.
     */
    private static final int MSG_POWER_KIT_RESOURCE_TIME_OUT = 1006;

    private static final String TAG = "FtsService";

    /**
     * Lease length in milliseconds passed to PowerKit, that is 30 minutes.
     */
    private static final long milliSecondsExceed = 1800000L;

    /**
     * Status value written into TransferCountInfo when a session ends by timeout or when no
     * session is active.
     */
    private static final int statusCancel = 3;

    /**
     * Passed as the handle argument to the database query and to every TransferInfo and
     * TransferCountInfo built here.
     */
    private static final int transferReceiveHandle = 2;

    /**
     * Static, so it is shared across service instances. It is set through setInterruptedSessionId.
     */
    public static String interruptedSessionId = "";

    /**
     * Binder returned from onBind for every client.
     */
    public final FtsServiceStub binder = new FtsServiceStub(this);

    /**
     * Remote callbacks that get removeDialog and updateReceivingInfo calls; each walk over it is
     * bracketed by beginBroadcast and finishBroadcast.
     */
    public final RemoteCallbackList callbackList = new RemoteCallbackList<>();

    /**
     * Number of receives seen since the last reset. A value above 1 makes
     * updateGroupSummaryProgress post the group summary, and it goes back to 1 once
     * pendingSessions empties.
     */
    public int activeReceiveCount = 0;

    /**
     * Latest progress item, set by helpers through setItemProgress and cleared after a transport
     * timeout.
     */
    public ProgressItem itemProgress;

    public SharedPreferences userChoicePrefs;

    /**
     * Listener handed to PowerKit.getInstance in onCreate.
     */
    public PowerKitListener transferListener = new FtsPowerKitListener(this);

    /**
     * Result of the foreground session, kept so that stopReceiveService can restore its
     * notification after stopForeground removes it.
     */
    public String firstFriendName;

    public int firstSuccessNumber = 0;

    public int firstFailedNumber = 0;

    public long firstTimestamp = 0L;

    /**
     * Notification id of the session that started the foreground state; 0 means none.
     */
    public int foregroundSessionId = 0;

    public int firstFailedReason = 0;

    /**
     * Set in onCreate and cleared by the first onStartCommand with a non-null intent, so only that
     * command sets the local device name.
     */
    public boolean rebootPending = false;

    public WifiP2pManager p2pManager;

    public WifiP2pManager.Channel p2pChannel = null;

    public TransferDeviceManager transferDeviceManager = null;

    /**
     * Handler registered with TransferDeviceManager; onDestroy also posts deviceStopTask to it.
     */
    public FtsServiceHandler transferCallback = null;

    /**
     * Stays null if the notification system service is not a NotificationManager, and then
     * registerReceivers is skipped too.
     */
    public NotificationManager notificationManager = null;

    /**
     * Sessions still in progress, keyed by session id string; when it becomes empty, the group
     * summary state resets.
     */
    public HashMap pendingSessions = new HashMap<>(16);

    /**
     * Keeps the download-icon group summary from being posted again until pendingSessions empties.
     */
    public boolean groupSummaryShown = false;

    public boolean lastUserChoice = false;

    public PowerKit powerResourceManager;

    /**
     * Gates both acquireResourceUse and releaseResourceUse; it is changed only through
     * setResourceHeld.
     */
    public boolean resourceHeld;

    /**
     * Handles MSG_CONFIRM_DIALOG_FINISHED and MSG_POWER_KIT_RESOURCE_TIME_OUT.
     */
    public Handler messageHandler = new FtsHandler(this);

    public BroadcastReceiver stateReceiver = new FtsReceiver(this);

    public Runnable deviceStopTask = new ResourceCleanupRunnable(this);

    // Static accessors used by the service's helper classes.
    public static void accessP2pConnectChange(FtsService service, Intent intent) {
        service.handleP2pConnectChange(intent);
    }

    public static void accessFirstSessionReceived(FtsService service, Intent intent) {
        service.handleFirstSessionReceived(intent);
    }

    public static Icon drawableToIcon(Context context, int drawableId) {
        // A null context yields no icon.
        if (context == null) {
            return null;
        }
        Drawable drawable = context.getResources().getDrawable(drawableId);
        if (drawable == null) {
            AppLogger.error(TAG, "drawable is null");
            return null;
        }
        int width = drawable.getIntrinsicWidth();
        int height = drawable.getIntrinsicHeight();
        // Renders the drawable at its intrinsic size, using ARGB_8888 unless the drawable reports
        // itself opaque, in which case RGB_565 drops the unused alpha channel.
        Bitmap bitmap = Bitmap.createBitmap(width, height,
                drawable.getOpacity() != PixelFormat.OPAQUE ? Bitmap.Config.ARGB_8888 : Bitmap.Config.RGB_565);
        Canvas canvas = new Canvas(bitmap);
        drawable.setBounds(0, 0, width, height);
        drawable.draw(canvas);
        return Icon.createWithBitmap(bitmap);
    }

    public static void accessReleaseResourceUse(FtsService service) {
        service.releaseResourceUse();
    }

    public static void accessAcquireResourceUse(FtsService service) {
        service.acquireResourceUse();
    }

    public static void accessUserSwitch(FtsService service, Context context) {
        service.handleUserSwitch(context);
    }

    public static RemoteCallbackList getCallbackList(FtsService service) {
        return service.callbackList;
    }

    public static boolean setResourceHeld(FtsService service, boolean resourceHeld) {
        // Returns the value just stored, not the previous one.
        service.resourceHeld = resourceHeld;
        return resourceHeld;
    }

    public static ProgressItem getItemProgress(FtsService service) {
        return service.itemProgress;
    }

    public static ProgressItem setItemProgress(FtsService service, ProgressItem itemProgress) {
        service.itemProgress = itemProgress;
        return itemProgress;
    }

    public static void accessUpdateFirstSession(FtsService service, int sessionId, String friendName, int successCount,
            int failedCount, int failedReason) {
        service.updateFirstSession(sessionId, friendName, successCount, failedCount, failedReason);
    }

    public static void accessShowNoActiveSessionNotification(FtsService service) {
        service.showNoActiveSessionNotification();
    }

    public static HashMap getPendingSessions(FtsService service) {
        return service.pendingSessions;
    }

    public static int incrementActiveReceiveCount(FtsService service) {
        // Post-increment: the caller gets the count before this receive is added.
        return service.activeReceiveCount++;
    }

    public static void accessShowOrUpdateNotification(FtsService service, SenderInfo senderInfo, String fileName,
            int status, long timestamp) {
        service.showOrUpdateNotification(senderInfo, fileName, status, timestamp);
    }

    public static void accessUpdateReceivingInfoCallBack(FtsService service, ProgressItem progress) {
        service.updateReceivingInfoCallBack(progress);
    }

    public static Handler getMessageHandler(FtsService service) {
        return service.messageHandler;
    }

    public static String getInterruptedSessionId() {
        return interruptedSessionId;
    }

    public static String setInterruptedSessionId(String sessionId) {
        // Writes the static field, so every instance sees the new id.
        interruptedSessionId = sessionId;
        return sessionId;
    }

    public static void accessDisplayReceiveResult(FtsService service, String sessionId, int totalCount,
            String senderName) {
        service.displayReceiveResultSimple(sessionId, totalCount, senderName);
    }

    public static void accessNotifyRemoveDialog(FtsService service, String sessionId, boolean isServiceDestroyed) {
        service.notifyRemoveDialog(sessionId, isServiceDestroyed);
    }

    public static void accessStopReceiveService(FtsService service) {
        service.stopReceiveService();
    }

    public static void accessDisplayReceiveResultWithDescription(FtsService service, String sessionId, int totalCount,
            String senderName, String description) {
        service.displayReceiveResult(sessionId, totalCount, senderName, description);
    }

    public static void accessHandleSessionCreated(FtsService service, SenderInfo senderInfo) {
        service.handleSessionCreated(senderInfo);
    }

    public static TransferDeviceManager getTransferDeviceManager(FtsService service) {
        return service.transferDeviceManager;
    }

    public static void accessCancelSession(FtsService service, Intent intent) {
        service.handleCancelSession(intent);
    }

    public static void accessConfirmDialogFinish(FtsService service, Intent intent) {
        service.handleConfirmDialogFinish(intent);
    }

    public static void accessTransportTimeout(FtsService service, Intent intent) {
        service.handleTransportTimeout(intent);
    }

    public static void accessP2pDeviceChanged(FtsService service, Intent intent) {
        service.handleP2pDeviceChanged(intent);
    }

    public final void acquireResourceUse() {
        // Nothing is requested unless resourceHeld is true; a failed remote call is only logged.
        if (resourceHeld) {
            try {
                // Leases the resource for this package for milliSecondsExceed.
                // handleSessionCreated arms a 1500000 ms timeout, so that timeout fires before
                // this lease would end.
                powerResourceManager.applyForResourceUse("com.hihonor.android.wfdft", 65535, milliSecondsExceed,
                        "receive resource file");
            } catch (RemoteException e) {
                AppLogger.error(TAG, "calling powerKit registerResourceUse api error");
            }
        }
    }

    public final void cancelCreateSessionNotifications() {
        // Cancels the notification of each session id the manager still knows; a null set cancels
        // nothing.
        Set set = transferDeviceManager.getSessionIds();
        if (set != null) {
            FileTransferNotifier.cancelNotifications(set);
        }
    }

    public final void displayAllResults() {
        // Gets the result of every remaining session, used on user switch and on destroy.
        TransferDeviceManager deviceManager = transferDeviceManager;
        if (deviceManager == null) {
            AppLogger.error(TAG, "displayResult mTransferDeviceManager is null.");
            return;
        }
        Set keys = deviceManager.getSessionIds();
        if (keys == null) {
            AppLogger.error(TAG, "displayResult keys is null.");
            return;
        }
        for (Object next : keys) {
            // The session is removed even when it has no SenderInfo; only the result display is
            // skipped.
            SenderInfo selfSenderInfo = transferDeviceManager.getSenderInfo((String) next);
            if (selfSenderInfo != null) {
                // Each call goes through updateFirstSession and stopReceiveService, so the
                // foreground state may end partway through this loop.
                displayReceiveResultSimple((String) next, selfSenderInfo.getTotalCount(),
                        selfSenderInfo.getSenderName());
            }
            transferDeviceManager.removeSession((String) next);
        }
        // Clears the manager's session state once every id has been handled.
        TransferDeviceManager.resetSessions();
    }

    public final void displayReceiveResult(String sessionId, int totalCount, String senderName, String description) {
        AppLogger.info(TAG, "displayReceiveResult:mTransferDeviceManager.getSessionSize() = "
                + transferDeviceManager.getSessionSize());
        // The success count is read back from the database, so callers must store the session's
        // counts first. For example, with totalCount 5 and a stored success count of 3,
        // failedCount is 2.
        int successCount = ((Integer) WifiDirectDbManager.queryTransferResultFromDb(sessionId, transferReceiveHandle)
                .get(INDEX_ZERO)).intValue();
        int failedCount = totalCount - successCount;
        int reportedFailedCount = 0;
        // Only a session with failures is dropped from pendingSessions here. If that empties the
        // map, the summary state resets and the summary is posted with the filled icon.
        if (failedCount > 0) {
            pendingSessions.remove(sessionId);
            int size = pendingSessions.size();
            if (size == 0) {
                groupSummaryShown = false;
                activeReceiveCount = 1;
                showGroupSummaryNotification(R.drawable.wfd_icsvg_hnwifi_directd_download_anim_filled);
            }
        }
        AppLogger.info(TAG,
                "displayReceiveResult() failedCount = " + failedCount + " successCount = " + successCount
                        + " totalCount = " + totalCount);

        // With no description, the counts from the database are shown and passed on. With
        // totalCount 5 and 3 successes, updateFirstSession gets 3 and 2.
        if (description == null) {
            AppLogger.error(TAG, "handleMessage /description is null.");
            FileTransferNotifier.displayTransferResult(
                    new TransferInfo(WiFiDirectFtUtils.parseSessionId(sessionId), successCount, failedCount,
                            transferReceiveHandle, senderName), true, 0);
            reportedFailedCount = failedCount;
        } else {
            // With a description, the result is shown as a full success: totalCount successes and
            // 0 failures are displayed and recorded, so the same session is passed on as 5 and 0.
            FileTransferNotifier.displayByToastAndNotification(
                    new TransferInfo(WiFiDirectFtUtils.parseSessionId(sessionId), totalCount, 0, transferReceiveHandle,
                            senderName), false, 0, description);
            successCount = totalCount;
        }
        updateFirstSession(WiFiDirectFtUtils.parseSessionId(sessionId), senderName, successCount, reportedFailedCount,
                0);
        // Once at most one session remains, the pending timeout is dropped and the power lease is
        // returned.
        if (transferDeviceManager.getSessionSize() <= 1) {
            messageHandler.removeMessages(MSG_POWER_KIT_RESOURCE_TIME_OUT);
            releaseResourceUse();
        }
    }

    public final void displayReceiveResultSimple(String sessionId, int totalCount, String senderName) {
        displayReceiveResult(sessionId, totalCount, senderName, null);
    }

    public final String formatProgressText(long downloadBytes, long totalBytes) {
        int percentage = 0;
        // A zero or negative total leaves 0%. The downloaded count is capped at the total, so 750
        // of 1000 gives 75 and 1200 of 1000 gives 100. Integer division rounds down.
        if (totalBytes > 0) {
            percentage = (int) ((downloadBytes > totalBytes ? totalBytes : downloadBytes) * 100 / totalBytes);
        }
        return getString(R.string.transmission_notification_new, FileTransferNotifier.formatPercent(percentage));
    }

    public final void handleCancelSession(Intent intent) {
        // Removes the session's notification, toasts the failed count, then cancels the session in
        // the manager and marks it CANCELED.
        FileTransferNotifier.cancelNotification(WiFiDirectFtUtils.parseSessionId(IntentExtras.getStringExtra(intent, "SessionID")));
        FileTransferNotifier.displayResultOnlyByToast(transferReceiveHandle, true,
                IntentExtras.getIntExtra(intent, "FailedCount", 0));
        transferDeviceManager.cancelSession(IntentExtras.getStringExtra(intent, "SessionID"));
        transferDeviceManager.updateSessionState(IntentExtras.getStringExtra(intent, "SessionID"), "CANCELED");
    }

    public final void handleConfirmDialogFinish(Intent intent) {
        // Removes the session's notification and toasts the total count as the result.
        FileTransferNotifier.cancelNotification(WiFiDirectFtUtils.parseSessionId(IntentExtras.getStringExtra(intent, "SessionID")));
        FileTransferNotifier.displayResultOnlyByToast(transferReceiveHandle, true,
                IntentExtras.getIntExtra(intent, "TotalCount", 0));

        // Tells listeners holding the permission that the confirm dialog is finished.
        sendBroadcastAsUser(new Intent("android.intent.action.RECEIVE_CONFIRM_DIALOG_FINISH"),
                UserHandleEx.getUserHandle(-2), ID_CONFIRM_DIALOG_FINISHED);
    }

    public final void handleFirstSessionReceived(Intent intent) {
        // updateFirstSession stores firstFailedReason only when the session id matches
        // foregroundSessionId.
        updateFirstSession(IntentExtras.getIntExtra(intent, "FirstSessionId", -1),
                IntentExtras.getStringExtra(intent, "FirstFriendName"),
                IntentExtras.getIntExtra(intent, "FirstSuccNum", 0), IntentExtras.getIntExtra(intent, "FirstFaildNum", 0),
                IntentExtras.getIntExtra(intent, "FirstFaildReason", 0));
        // Same release rule as in displayReceiveResult: with at most one session left, the timeout
        // and the power lease are dropped.
        if (transferDeviceManager.getSessionSize() <= 1) {
            messageHandler.removeMessages(MSG_POWER_KIT_RESOURCE_TIME_OUT);
            releaseResourceUse();
        }
    }

    public final void handleP2pConnectChange(Intent intent) {
        AppLogger.info(TAG, "doP2pConnectChangeAction");
        // A missing extra, or one that is not a NetworkInfo, leaves the manager's connection flag
        // unchanged.
        Object obj = IntentExtras.getParcelableExtra(intent, "networkInfo");
        NetworkInfo networkInfo = obj instanceof NetworkInfo ? (NetworkInfo) obj : null;
        if (networkInfo == null) {
            AppLogger.error(TAG, "onReceive: networkInfo is null.");
            return;
        }
        boolean isConnected = networkInfo.isConnected();
        AppLogger.info(TAG, "onReceive: WIFI_P2P_CONNECTION_CHANGED_ACTION p2p connect = " + isConnected);
        transferDeviceManager.setP2pConnected(isConnected);
    }

    public final void handleP2pDeviceChanged(Intent intent) {
        AppLogger.info(TAG, "doP2pDeviceChangedAction");
        Object obj = IntentExtras.getParcelableExtra(intent, "wifiP2pDevice");
        // An extra of any other type is treated as absent.
        WifiP2pDevice wifiP2pDevice = obj instanceof WifiP2pDevice ? (WifiP2pDevice) obj : null;
        if (wifiP2pDevice == null) {
            AppLogger.error(TAG, "onReceive: device is null.");
            return;
        }

        // Stores the device both in the manager's static slot and as its name and primary type.
        TransferDeviceManager.setLocalDevice(wifiP2pDevice);
        transferDeviceManager.updateLocalDeviceInfo(wifiP2pDevice.deviceName, wifiP2pDevice.primaryDeviceType);
    }

    public final void handleSessionCreated(SenderInfo senderInfo) {
        AppLogger.info(TAG, "sessionCreated: Deal with create session command");

        // Any earlier timeout is removed before the lease is renewed, so only one timeout message
        // is pending, due 1500000 ms (25 minutes) after the newest session.
        messageHandler.removeMessages(MSG_POWER_KIT_RESOURCE_TIME_OUT);
        acquireResourceUse();
        messageHandler.sendMessageDelayed(messageHandler.obtainMessage(MSG_POWER_KIT_RESOURCE_TIME_OUT),
                1500000L);

        // Import transfers skip the dialog and the notification: the handler gets the SenderInfo
        // and a broadcast is sent, then the method returns.
        if (senderInfo.getDirection().startsWith("importTransfer")) {
            messageHandler.sendMessage(messageHandler.obtainMessage(MSG_CONFIRM_DIALOG_FINISHED, senderInfo));
            sendBroadcastAsUser(new Intent(ACTION_RECEIVE_IMPORT_VCARD), UserHandleEx.getUserHandle(-2),
                    ID_CONFIRM_DIALOG_FINISHED);
            return;
        }

        Context context = AppContextHolder.getContext();

        Object systemService = context.getSystemService("notification");
        // If the notification system service cannot be obtained, neither the notification nor the
        // confirm activity is shown.
        if (systemService instanceof NotificationManager) {
            NotificationManager notificationManager = (NotificationManager) systemService;
            // Creating a channel whose id already exists only updates its name and description.
            NotificationChannel notificationChannel = new NotificationChannel(CHAN_ID_1, "FtsService Channel",
                    NotificationManager.IMPORTANCE_DEFAULT);
            notificationChannel.setDescription("FtsService ReceiverNotification");
            notificationManager.createNotificationChannel(notificationChannel);
            // Extras the confirm dialog needs to show the offer and to answer for this session.
            Intent intent = new Intent(context, FtsReceiveConfirmDialog.class);
            intent.putExtra("SenderFriendlyName", senderInfo.getSenderName());
            intent.putExtra("Message", senderInfo.getMessage());
            intent.putExtra("TotalCount", senderInfo.getTotalCount());
            intent.putExtra("TotalBytes", senderInfo.getTotalBytes());
            intent.putExtra("SessionID", senderInfo.getSessionId());
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.putExtra("direction", senderInfo.getDirection());
            AppLogger.info(TAG,
                    "sessionCreated :intent data: senderName is " + senderInfo.getSenderName() + " totalCount is "
                            + senderInfo.getTotalCount() + " totalBytes are " + senderInfo.getTotalBytes());

            // Posted before the activity starts, and this call sleeps 500 ms before returning.
            showCreateSessionNotification(senderInfo, context, notificationManager, intent);

            try {
                // A missing activity or an unavailable extension API is only logged; the
                // notification stays.
                ContextEx.startActivityAsUser(context, intent, null, UserHandleEx.getUserHandle(-2));
            } catch (ActivityNotFoundException | NoExtAPIException e) {
                AppLogger.error(TAG, "sessionCreated startActivityAsUser failed");
            }
        }
    }

    public final void handleTransportTimeout(Intent intent) {
        AppLogger.info(TAG, "doTransportTimeoutAction");
        String sessionId = IntentExtras.getStringExtra(intent, "SessionID");
        int totalCount = IntentExtras.getIntExtra(intent, "TotalCount", 0);
        int successCount = IntentExtras.getIntExtra(intent, "SuccessCount", 0);
        int failedCount = totalCount - successCount;
        // Clamped so that more reported successes than files never gives a negative count. Total 4
        // with 6 successes gives 0.
        if (failedCount < 0) {
            failedCount = 0;
        }
        String senderName = IntentExtras.getStringExtra(intent, "SenderFriendlyName");
        // Dialogs of remote clients for this session are closed before the result is recorded.
        notifyRemoveDialog(sessionId, false);
        // The result is recorded before displayReceiveResultSimple runs, because
        // displayReceiveResult reads the success count back from WifiDirectDbManager.
        WifiDirectDbManager.storeTransferCountInfo(sessionId,
                new TransferCountInfo(totalCount, failedCount, statusCancel, transferReceiveHandle), senderName);
        // The timed-out session leaves pendingSessions whether or not it had failures.
        pendingSessions.remove(sessionId);
        String friendlyName = IntentExtras.getStringExtra(intent, "SenderFriendlyName");
        AppLogger.info(TAG,
                " onReceive() WiFiDirectFtUtils.TRANSPORT_DIALOG_TIMEOUT failedCount = " + failedCount
                        + " successCount = " + successCount + " totalCount = " + totalCount);
        displayReceiveResultSimple(sessionId, totalCount, friendlyName);
        // The progress item is dropped after its session has ended.
        itemProgress = null;
    }

    public final void handleUserSwitch(Context context) {
        AppLogger.info(TAG, "doUserSwitchAction");
        // Nothing happens, not even showing results, unless a Wi-Fi Direct connection exists.
        if (!DeviceIdProvider.isWifiDirectConnected()) {
            AppLogger.warn(TAG, "No peers connected.");
            return;
        }
        Object systemService = context.getSystemService("wifip2p");
        if (systemService instanceof WifiP2pManager) {
            p2pManager = (WifiP2pManager) systemService;
        }
        if (p2pManager != null) {
            WifiP2pManager wifiP2pManager = p2pManager;
            // A fresh channel is made on the main looper for each switch and kept in p2pChannel.
            WifiP2pManager.Channel channel = wifiP2pManager.initialize(context, context.getMainLooper(), null);
            p2pChannel = channel;
            if (channel != null) {
                // The group is torn down and peer discovery restarts, then every pending session
                // result is shown.
                p2pManager.removeGroup(p2pChannel, new RemoveGroupListener(this));
                p2pManager.discoverPeers(p2pChannel, new DiscoverPeersListener(this));
            }
        }
        displayAllResults();
    }

    public final boolean loadUserChoice() {
        Context userContext = getApplicationContext();
        // The preference is reread on every call, and a missing key reads as false.
        userChoicePrefs = userContext.getSharedPreferences("receive_comfirm_dailog_user_choice",
                Context.MODE_MULTI_PROCESS);
        lastUserChoice = userChoicePrefs.getBoolean("ReceiveComfirmDailogUserChoice", false);
        AppLogger.info(TAG, "The user last choice = " + lastUserChoice);
        return lastUserChoice;
    }

    public final void notifyRemoveDialog(String sessionId, boolean isServiceDestroyed) {
        // beginBroadcast must always be paired with finishBroadcast, which is why the loop catches
        // per-callback failures and does not exit early.
        int beginBroadcast = callbackList.beginBroadcast();
        for (int i = INDEX_ZERO; i < beginBroadcast; i++) {
            // A failing client is logged and skipped, so the rest still get the call.
            try {
                ((FtsSendingInfoCallback) callbackList.getBroadcastItem(i)).removeDialog(sessionId, isServiceDestroyed);
            } catch (RemoteException e) {
                AppLogger.error(TAG, "removeDialog failed");
            }
        }
        callbackList.finishBroadcast();
    }

    public final void registerReceivers() {
        if (stateReceiver != null) {
            // Transfer control actions from this app, accepted only from senders holding the
            // permission.
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction("android.intent.action.AGREE_RECEIVE_FILES");
            intentFilter.addAction("android.intent.action.REFUSE_RECEIVE_FILES");
            intentFilter.addAction(ACTION_RECEIVE_CONFIRM_DIALOG_TIMEOUT);
            intentFilter.addAction(ACTION_TRANSPORT_DIALOG_TIMEOUT);
            intentFilter.addAction(ACTION_FTS_SESSION_FINISHED);
            intentFilter.addAction(ACTION_AGREE_IMPORT_TRANS);
            // Wi-Fi, P2P and user-switch broadcasts, registered without a permission.
            IntentFilter intentFilter2 = new IntentFilter();
            intentFilter2.addAction("android.net.wifi.STATE_CHANGE");
            intentFilter2.addAction("android.net.wifi.p2p.THIS_DEVICE_CHANGED");
            intentFilter2.addAction("android.net.wifi.p2p.CONNECTION_STATE_CHANGE");
            intentFilter2.addAction("android.intent.action.USER_SWITCHED");
            try {
                // Both filters use the same receiver and cover all users; a failure of either call
                // is only logged.
                ContextEx.registerReceiverAsUser(this, stateReceiver, UserHandleEx.ALL, intentFilter,
                        ID_CONFIRM_DIALOG_FINISHED, null);
                ContextEx.registerReceiverAsUser(this, stateReceiver, UserHandleEx.ALL, intentFilter2, null,
                        null);
            } catch (IllegalStateException | NoExtAPIException e) {
                AppLogger.error(TAG, "registerBroadcastReceiver registerReceiverAsUser failed");
            }
        }
    }

    public final void releaseResourceUse() {
        // Mirrors acquireResourceUse: it only acts while resourceHeld is true, and errors are only
        // logged.
        if (resourceHeld) {
            try {
                powerResourceManager.unapplyForResourceUse("com.hihonor.android.wfdft", 65535);
            } catch (RemoteException e) {
                AppLogger.error(TAG, "calling powerKit unregisterResourceUse api error");
            }
        }
    }

    public final void showCreateSessionNotification(SenderInfo senderInfo, Context context,
            NotificationManager notificationManager, Intent intent) {
        PendingIntent pendingIntent;
        // The session id doubles as the notification id, so a later notify for the same session
        // replaces this one.
        int notificationId = WiFiDirectFtUtils.parseSessionId(senderInfo.getSessionId());
        try {
            // The session id is the request code, so each session gets its own PendingIntent
            // instead of replacing another one built from an equal intent. It is made with
            // PendingIntent.FLAG_IMMUTABLE. A BadParcelableException leaves the notification
            // without a content intent.
            pendingIntent = PendingIntent.getActivity(context, notificationId, intent, PendingIntent.FLAG_IMMUTABLE);
        } catch (BadParcelableException e) {
            AppLogger.error(TAG, "PendingIntent get data failed");
            pendingIntent = null;
        }
        Notification.Builder builder = new Notification.Builder(context);
        builder.setChannelId(CHAN_ID_1);
        //通知Title
        builder.setContentTitle(getString(R.string.title_notification_incoming_files_change));
        //通知Contents
        builder.setContentText(getString(R.string.summary_notification_incoming_files));
        builder.setContentIntent(pendingIntent);
        // No timestamp is shown and only the default sound is used for alerting.
        builder.setShowWhen(false);
        //设置通知提醒方式为系统默认的提醒方式
        builder.setDefaults(Notification.DEFAULT_SOUND);
        //通知的Icon图片
        builder.setSmallIcon(drawableToIcon(context, R.drawable.wfd_icsvg_hnwifi_directd_connection_notify_wifi));
        // Only the first session (session count exactly 1) starts the foreground state, under its
        // own notification id. Its id becomes foregroundSessionId, which later decides whose
        // counts are reported on stop.
        if (transferDeviceManager.getSessionSize() == 1) {
            startForeground(notificationId, builder.build());
            foregroundSessionId = notificationId;
        }
        // When the saved user choice is true, no separate notification is posted, though the
        // foreground notification above may still be shown.
        if (!loadUserChoice()) {
            notificationManager.notify(notificationId, builder.build());
        }
        try {
            // Blocks the calling thread for 500 ms after posting; an interrupt is only logged.
            Thread.sleep(500);
        } catch (InterruptedException e2) {
            AppLogger.error(TAG, "wait sessionCreated failed");
        }
    }

    public final void showGroupSummaryNotification(int i) {
        // Every summary uses id 100 and the same group key, so each call replaces the previous
        // summary; the icon argument alone changes its look.
        Notification.Builder builder = new Notification.Builder(this);
        builder.setGroup("receive_notification_group_id");
        builder.setGroupSummary(true);
        builder.setSmallIcon(i);
        builder.setChannelId(CHAN_ID);
        // The summary disappears when the user taps it.
        builder.setAutoCancel(true);
        Notification build = builder.build();
        notificationManager.notify(100, build);
    }

    public final void showNoActiveSessionNotification() {
        AppLogger.info(TAG, "showNoActiveSessionNotification.");
        TransferDeviceManager deviceManager = transferDeviceManager;
        if (deviceManager == null) {
            AppLogger.error(TAG, "showNoActiveSessionNotification mTransferDeviceManager is null.");
            return;
        }
        LinkedList linkedList = deviceManager.getSessionList();
        // Iterates over a copy, so the loop is independent of changes made to the manager's list
        // while results are being displayed.
        LinkedList linkedList2 = new LinkedList(linkedList);
        Iterator it = linkedList2.iterator();
        while (it.hasNext()) {
            SessionInfo session = (SessionInfo) it.next();
            // Null entries and sessions without sender info are skipped.
            if (session == null) {
                continue;
            }
            SenderInfo senderInfo = session.getSenderInfo();
            if (senderInfo == null) {
                AppLogger.error(TAG, "showNoActiveSessionNotification senderInfo is null.");
                continue;
            }

            String sessionId = senderInfo.getSessionId();
            int totalCount = senderInfo.getTotalCount();
            String senderName = senderInfo.getSenderName();
            // Records every file of the session as failed with the cancel status before the result
            // is displayed.
            WifiDirectDbManager.storeTransferCountInfo(sessionId,
                    new TransferCountInfo(totalCount, totalCount, statusCancel, transferReceiveHandle), senderName);
            displayReceiveResultSimple(sessionId, totalCount, senderInfo.getSenderName());
        }
    }

    public final void showOrUpdateNotification(SenderInfo senderInfo, String fileName, int status, long timestamp) {
        // Tapping the progress notification opens the receive dialog for this session, with the
        // current byte counts.
        Intent intent = new Intent(this, FtsReceiveDialog.class);
        intent.putExtra("SessionID", senderInfo.getSessionId());
        intent.putExtra("SenderFriendlyName", senderInfo.getSenderName());
        intent.putExtra("FileName", fileName);
        intent.putExtra("DownloadBytes", senderInfo.getDownloadBytes());
        intent.putExtra("TotalBytes", senderInfo.getTotalBytes());
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        int notificationId = WiFiDirectFtUtils.parseSessionId(senderInfo.getSessionId());
        PendingIntent pendingIntent = null;
        try {
            // On a parcel error, the notification is still posted, only without a content intent.
            pendingIntent = PendingIntent.getActivity(this, notificationId, intent, PendingIntent.FLAG_IMMUTABLE);
        } catch (BadParcelableException e2) {
            AppLogger.error(TAG, "getActivity get data error");
        }
        AppLogger.info(TAG, "showOrUpdateNotification : totalSize = " + senderInfo.getTotalBytes() + " downloadSize = "
                + senderInfo.getDownloadBytes());
        long totalBytes = senderInfo.getTotalBytes();
        long totalBytesForMax = senderInfo.getTotalBytes();
        int max;
        long progressBytes;
        // Large sizes are scaled down so the progress values fit in an int.
        if (totalBytes > 524288000L) {
            max = (int) (totalBytesForMax / 100L);
            progressBytes = senderInfo.getDownloadBytes() / 100L;
        } else {
            max = (int) totalBytesForMax;
            progressBytes = senderInfo.getDownloadBytes();
        }
        int progress = (int) progressBytes;
        // A value that wrapped negative when cast is made positive instead of being passed to
        // setProgress.
        if (max < 0 || progress < 0) {
            max = Math.abs(max);
            progress = Math.abs(progress);
        }
        // The percent text uses the unscaled byte counts.
        String progressText = formatProgressText(senderInfo.getDownloadBytes(), senderInfo.getTotalBytes());
        String title = getResources().getString(R.string.receive_file_head, fileName);
        Notification.Builder builder = new Notification.Builder(this);
        builder.setChannelId(CHAN_ID);
        builder.setContentTitle(title);
        builder.setContentInfo(progressText);
        builder.setProgress(max, progress, false);
        builder.setContentIntent(pendingIntent);
        builder.setSmallIcon(android.R.drawable.stat_sys_download);
        builder.setShowWhen(false);
        // Ongoing and alert-once, so repeated updates under the same id neither sound again nor
        // can be swiped away.
        builder.setOngoing(true);
        builder.setOnlyAlertOnce(true);
        // Import transfers do not take part in the group summary.
        if (!senderInfo.getDirection().startsWith("importTransfer")) {
            updateGroupSummaryProgress(notificationId, max, progress);
        }
        builder.setGroup("receive_notification_group_id");
        // Session id is the notification id, so each update replaces the session's previous
        // progress notification.
        notificationManager.notify(notificationId, builder.getNotification());
    }

    public final void stopEmptyService() {
        Intent intent = new Intent(this, EmptyService.class);
        // Stops the service only when an explicit intent can be built, and only for the current
        // process's user.
        Intent serviceIntent = WiFiDirectFtUtils.createExplicitIntent(getApplicationContext(), intent);
        if (serviceIntent != null) {
            boolean flag = ContextEx.stopServiceAsUser(this, serviceIntent, android.os.Process.myUserHandle());
            AppLogger.info(TAG, "FTS stop EmptyService stopResult = " + flag);
        }
    }

    public final void stopReceiveService() {
        // The foreground state and the session bookkeeping are kept while more than one session is
        // active; EmptyService is stopped in either case.
        if (transferDeviceManager.getSessionSize() <= 1) {
            AppLogger.info(TAG,
                    "stopForeground: FTS stopForeground,mFirstFriendlyName = " + firstFriendName
                    + " mFirstSuccessNumber = " + firstSuccessNumber
                    + " mFirstFailedNumber = " + firstFailedNumber);
            // Removes the foreground notification along with the state, which is why the saved
            // first-session result is posted again right after.
            stopForeground(true);

            // Restored only if a foreground session was recorded and a result was saved for it.
            if (foregroundSessionId != 0 && firstFriendName != null) {
                FileTransferNotifier.recoverFirstNotification(new TransferInfo(foregroundSessionId,
                        firstSuccessNumber, firstFailedNumber, transferReceiveHandle, firstFriendName),
                        firstFailedReason, firstTimestamp);
            }

            // Reset so that the next session to be counted as the only one becomes foreground
            // again.
            foregroundSessionId = 0;
            TransferDeviceManager.resetSessions();
        }
        stopEmptyService();
    }

    public final void updateFirstSession(int sessionId, String friendName, int successCount, int failedCount,
            int failedReason) {
        AppLogger.info(TAG, "stopForeground");
        // Only the foreground session's result is kept. With foregroundSessionId 7, a call for 7
        // saves its counts and the current time, while a call for 9 saves nothing.
        if (sessionId == foregroundSessionId) {
            firstFriendName = friendName;
            firstSuccessNumber = successCount;
            firstFailedNumber = failedCount;
            firstTimestamp = System.currentTimeMillis();
            firstFailedReason = failedReason;
        }
        // Runs for every session, whether or not it matched.
        stopReceiveService();
    }

    public final void updateGroupSummaryProgress(int sessionId, int max, int progress) {
        // Float division, so a max of 0 gives NaN for progress 0, which never counts as complete,
        // and Infinity for positive progress, which does.
        float ratio = (float) progress / max;
        // The summary is posted once, on the first update while more than one receive is active.
        if (activeReceiveCount > 1 && !groupSummaryShown) {
            groupSummaryShown = true;
            showGroupSummaryNotification(android.R.drawable.stat_sys_download);
        }
        // A completed session leaves pendingSessions under the decimal string of its numeric id.
        // When the map empties, the summary switches to the filled icon and the counters reset.
        if (ratio >= 1.0f) {
            pendingSessions.remove(String.valueOf(sessionId));
            int size = pendingSessions.size();
            if (size == 0) {
                groupSummaryShown = false;
                activeReceiveCount = 1;
                showGroupSummaryNotification(R.drawable.wfd_icsvg_hnwifi_directd_download_anim_filled);
            }
        }
    }

    public final void updateReceivingInfoCallBack(ProgressItem progress) {
        // A null item is logged and ignored, so no callback is called.
        if (progress == null) {
            AppLogger.error(TAG, "updateReceivingInfoCallBack /itemProgress is null.");
            return;
        }
        // Values are read once before the broadcast, so every callback gets the same snapshot.
        String sessionId = progress.getSenderInfo().getSessionId();
        String senderName = progress.getSenderInfo().getSenderName();
        String fileName = progress.getFileName();
        long downloadBytes = progress.getSenderInfo().getDownloadBytes();
        long totalBytes = progress.getSenderInfo().getTotalBytes();
        int totalCount = progress.getSenderInfo().getTotalCount();
        int beginBroadcast = callbackList.beginBroadcast();
        // Each callback is tried on its own; a RemoteException from one does not stop the rest.
        for (int i = INDEX_ZERO; i < beginBroadcast; i++) {
            try {
                ((FtsSendingInfoCallback) callbackList.getBroadcastItem(i)).updateReceivingInfo(sessionId, senderName,
                        fileName, downloadBytes, totalBytes, totalCount);
            } catch (RemoteException e3) {
                AppLogger.error(TAG, "updateReceivingInfo failed");
            }
        }
        callbackList.finishBroadcast();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    @Override
    public void onCreate() {
        AppLogger.info(TAG, "onCreate ");
        super.onCreate();
        // The PowerKit client is obtained before anything can call acquireResourceUse.
        powerResourceManager = PowerKit.getInstance(this, transferListener);
        Intent intent = new Intent("android.wifidirect.action.START_FTS_SERVICE");
        // Announces the start to listeners holding the permission.
        sendBroadcastAsUser(intent, UserHandleEx.getUserHandle(-2), ID_CONFIRM_DIALOG_FINISHED);
        transferDeviceManager = TransferDeviceManager.getInstance();
        FtsServiceHandler callbackHandler;
        // Set before any onStartCommand, so the first start intent can supply the local device
        // name.
        rebootPending = true;
        transferCallback = callbackHandler = new FtsServiceHandler(this);
        // From here, the manager reports transfer events through this service's handler.
        transferDeviceManager.setCallbackHandler(callbackHandler);
        Object systemService = getSystemService("notification");
        if (systemService instanceof NotificationManager) {
            notificationManager = (NotificationManager) systemService;

            NotificationChannel pointToMultiPointChannel = new NotificationChannel(CHAN_ID, "FtsService Channel",
                    NotificationManager.IMPORTANCE_DEFAULT);
            pointToMultiPointChannel.setDescription("FtsService ReceiverNotification");
            notificationManager.createNotificationChannel(pointToMultiPointChannel);

            // Receivers are registered and EmptyService is stopped only after the notification
            // manager is obtained.
            registerReceivers();
            stopEmptyService();
        }
    }

    @Override
    public void onDestroy() {
        AppLogger.info(TAG, "onDestroy");
        // Remaining results are shown first, while the manager and its sessions still exist.
        displayAllResults();
        foregroundSessionId = 0;
        stopEmptyService();
        Intent intent = new Intent("android.intent.action.RECEIVE_CONFIRM_DIALOG_FINISH");
        sendBroadcastAsUser(intent, UserHandleEx.getUserHandle(-2), ID_CONFIRM_DIALOG_FINISHED);
        // A null session id with isServiceDestroyed true tells every client to close its dialogs.
        notifyRemoveDialog(null, true);
        // The singleton is destroyed, but the transferDeviceManager field still refers to it for
        // cancelling notifications below.
        TransferDeviceManager.destroyInstance();
        pendingSessions.clear();
        try {
            // Any exception while cancelling notifications is logged, so the rest of the shutdown
            // still runs.
            cancelCreateSessionNotifications();
        } catch (IllegalArgumentException e) {
            AppLogger.error(TAG, "onDestroy(): cancelAllCreateSessionNotifications failed.");
        } catch (Exception e2) {
            AppLogger.error(TAG, "onDestroy(): failed in cancelAllCreateSessionNotifications.");
        }
        if (transferCallback != null) {
            transferCallback.post(deviceStopTask);
        }

        // Device shutdown work runs on a separate named thread, alongside deviceStopTask posted to
        // the handler.
        Thread thread = new Thread(new StopDevicesRunnable(this));
        thread.setName("stop devices worker");
        thread.start();
        if (stateReceiver != null) {
            unregisterReceiver(stateReceiver);
        }
        AppLogger.info(TAG, "FtsService onDestroy(): FTS service is destroyed.");
        super.onDestroy();
        // The service ends by killing its own process.
        android.os.Process.killProcess(android.os.Process.myPid());
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        AppLogger.info(TAG, "onStartCommand ");
        // A restart of this sticky service can deliver a null intent, which skips this block and
        // leaves rebootPending unchanged.
        if (intent != null) {
            AppLogger.info(TAG, "onStartCommand mIsReboot = " + rebootPending);
            if (rebootPending) {
                String localDevice = IntentExtras.getStringExtra(intent, "local_device");
                AppLogger.info(TAG, "onStartCommand: localDevice name = " + localDevice);
                transferDeviceManager.setLocalDeviceName(localDevice);
            }
            // Cleared after the first non-null intent, so later start commands do not change the
            // local device name.
            rebootPending = false;
        }
        // Asks the system to recreate the service if its process is killed.
        return START_STICKY;
    }
}
