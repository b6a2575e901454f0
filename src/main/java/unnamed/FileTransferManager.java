/*
 * Runs the sender side of peer-to-peer file transfers. addSessionInfo asks the peer for a session
 * and records it in sessions. Each READY_FOR_TRANSPORT status leads to sendItem for the next file,
 * and progress callbacks add to sentBytes, restart the per-session timeout and refresh the ongoing
 * notification. CANCELED, ERROR, a repeated status, termination or completion end in
 * clearResourceBySessionId, usually followed by a CloseSession command and displaySentResult.
 * Per-file outcomes go to a content-provider table, and UI updates are queued as messages on
 * handler or sent to the remote callbacks in sendingInfoCallbacks.
 */
package unnamed;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ActivityNotFoundException;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.SQLException;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.BadParcelableException;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.RemoteCallbackList;
import android.os.RemoteException;
import android.provider.Settings;
import android.text.TextUtils;
import android.text.format.Formatter;

import com.hihonor.android.content.ContextEx;
import com.hihonor.android.os.SystemPropertiesEx;
import com.hihonor.android.os.UserHandleEx;
import com.hihonor.android.util.NoExtAPIException;
import com.hihonor.android.wfdft.R;
import com.hihonor.android.wfdft.common.DeviceItemParcelable;
import com.hihonor.android.wfdft.ui.FtcSendDialog;
import com.hihonor.android.wfdft.ui.FtsReceiveConfirmDialog;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import org.cybergarage.upnp.Device;
import org.cybergarage.upnp.DeviceList;
import org.cybergarage.upnp.Service;

public class FileTransferManager implements TransportListener, TransportStatusListener {
    /**
     * Wi-Fi lock shared by every send; acquireWifiLock creates it once, and releaseWifiLock drops
     * it and sets it back to null only when no session is open.
     */
    public static WifiManager.WifiLock wifiLock;
    /**
     * Lazy singleton, built by getInstance and cleared by reset, both under instanceLock.
     */
    public static FileTransferManager instance;
    public static final Object instanceLock = new Object();
    public NotificationManager notificationManager;
    public Uri fileUri;
    /**
     * Remote listeners for sending progress; each broadcast over them brackets getBroadcastItem
     * between beginBroadcast and finishBroadcast.
     */
    public final RemoteCallbackList sendingInfoCallbacks = new RemoteCallbackList();
    /**
     * Open sender sessions keyed by session ID, each value a TransferSession; addSessionInfo puts
     * only non-import sessions here, and removeSenderSession re-enables WiFiDirectFtUtils once the
     * map empties.
     */
    public ConcurrentHashMap sessions = new ConcurrentHashMap();
    /**
     * Session IDs cancelled from this side through cancelSession; a later CANCELED status for such
     * an ID is reported with reason 1 instead of 2.
     */
    public ConcurrentHashMap cancelledSessions = new ConcurrentHashMap();
    /**
     * At most one SessionTimeoutTask per session ID, posted on timeoutHandler;
     * scheduleSessionTimeout reuses the entry and removeSessionTimeout drops it.
     */
    public ConcurrentHashMap sessionTimeouts = new ConcurrentHashMap();
    /**
     * Newest UdnTimeoutTask per target UDN, posted on handler by postUdnTimeout and withdrawn by
     * removeSameTargetSessionsTimeout.
     */
    public ConcurrentHashMap udnTimeouts = new ConcurrentHashMap();
    /**
     * Start time in milliseconds per session, created on first read by getSessionStartTime and
     * removed by clearResourceBySessionId.
     */
    public ConcurrentHashMap startTimes = new ConcurrentHashMap();
    /**
     * Full status string, session prefix included, last recorded by onTransportStatusChanged;
     * handleTransportStatus treats an identical repeat as a stall. One field serves all sessions.
     */
    public String lastTransportStatus = null;
    /**
     * Holds only the most recently started ClearResourceThread; earlier threads are no longer
     * referenced here.
     */
    public ClearResourceThread clearResourceThread = null;
    public TransferControlPoint controlPoint;
    public Handler timeoutHandler;
    public Handler handler;

    /**
     * Registers this instance as listener on the shared TransferControlPoint and on its file
     * server, so their callbacks reach the on* methods below. setControlPoint can later swap the
     * field, but the listeners stay on the original.
     */
    public FileTransferManager() {
        controlPoint = TransferControlPoint.getInstance();
        controlPoint.setEventListener(this);
        controlPoint.getFileServer().setListener(this);
        // Both handlers run on the main looper, whichever thread builds the manager.
        timeoutHandler = new Handler(Looper.getMainLooper());
        handler = new FileTransferHandler(this);
    }

    /**
     * Synchronized on instanceLock so concurrent first callers all receive the same instance.
     */
    public static FileTransferManager getInstance() {
        synchronized (instanceLock) {
            if (instance == null) {
                instance = new FileTransferManager();
            }
            return instance;
        }
    }

    /**
     * Resolves the canonical path; a null file or an IOException gives null, the latter after
     * logging.
     */
    public static String getFilePath(File file) {
        if (file == null) {
            return null;
        }
        try {
            return file.getCanonicalPath();
        } catch (IOException e) {
            AppLogger.error("FileTransferManager", "get path failed");
            return null;
        }
    }

    /**
     * Frees the lock only when isSessionEmpty, because another send may still be running. Being
     * static synchronized, it locks the class, not instanceLock, and getInstance here builds a
     * manager if none exists.
     */
    public static synchronized void releaseWifiLock() {
        Context context = AppContextHolder.getContext();
        int oldStatus = Settings.Global.getInt(context.getContentResolver(), "wifi_suspend_optimizations_enabled", 1);
        if (wifiLock != null) {
            FileTransferManager ftsManager = getInstance();
            if (ftsManager.isSessionEmpty()) {
                AppLogger.info("FileTransferManager", "sWifiLock.release");
                wifiLock.release();
                wifiLock = null;
            } else {
                AppLogger.info("FileTransferManager", "sWifiLock not release, because: ftcSessionSize = " + ftsManager.getSessionCount());
            }
        }
        // Runs whether or not the lock was freed, so wifi_suspend_optimizations_enabled goes back
        // to 1 even while other sessions keep the lock.
        if (oldStatus != 1) {
            Settings.Global.putInt(context.getContentResolver(), "wifi_suspend_optimizations_enabled", 1);
        }
    }

    /**
     * Drops the singleton so the next getInstance builds a fresh manager that registers its
     * listeners again; the old instance's maps and pending handler tasks are left as they are.
     * Re-enables WiFiDirectFtUtils, as removeSenderSession does when the last session leaves.
     */
    public static void reset() {
        synchronized (instanceLock) {
            instance = null;
            WiFiDirectFtUtils.setEnabled(true);
        }
    }

    /**
     * Creates the lock on first use and acquires it on every call, then switches suspend
     * optimizations off while a transfer runs.
     */
    public static synchronized void acquireWifiLock() {
        Context context = AppContextHolder.getContext();
        if (wifiLock == null) {
            Object wifiManager = context.getSystemService(Context.WIFI_SERVICE);
            if (wifiManager instanceof WifiManager) {
                wifiLock = ((WifiManager) wifiManager).createWifiLock(WifiManager.WIFI_MODE_FULL_HIGH_PERF, "FileTransferManager");
                // Not reference counted, so any number of acquire calls is undone by the single
                // release in releaseWifiLock.
                wifiLock.setReferenceCounted(false);
            }
        }
        AppLogger.info("FileTransferManager", "sWifiLock.acquire");
        wifiLock.acquire();
        // Only a current value of 1 (also the default when unset) is changed to 0; releaseWifiLock
        // later forces it back to 1.
        int oldStatus = Settings.Global.getInt(context.getContentResolver(), "wifi_suspend_optimizations_enabled", 1);
        if (oldStatus == 1) {
            AppLogger.info("FileTransferManager", "old status = " + oldStatus);
            Settings.Global.putInt(context.getContentResolver(), "wifi_suspend_optimizations_enabled", 0);
        }
    }

    /**
     * Each command runs in its own SendCommandTask holding action, device and session ID; callers
     * pass callback objects that carry the session and failure reason needed for the follow-up
     * work.
     */
    public void sendCommand(DeviceItemParcelable deviceItem, String sessionId, String action, ResultCallback cb) {
        SendCommandTask sendCommandTask = new SendCommandTask(action, deviceItem, sessionId, cb);
        sendCommandTask.execute(new Void[0]);
    }

    /**
     * Called for READY_FOR_TRANSPORT; true tells the caller to stop, false to go on to
     * handleReadyAndFinishedStatus and send the next file. A repeat of the previous status closes
     * the session, an index of 1 or more records the current file as done, and -1 only drops the
     * timeout.
     */
    public final boolean handleTransportStatus(String status, String sessionId, TransferSession sessionInfo) {
        int failedReason;
        // The same status received twice means the peer did not advance; close the session
        if (status.equals(this.lastTransportStatus)) {
            // The reason is read before clearing, because clearResourceBySessionId removes the
            // session from the map; the callback keeps the sessionInfo object itself.
            failedReason = getFailedReason(sessionInfo);
            clearResourceBySessionId(sessionId);
            sendCommand(sessionInfo.getDeviceItem(), sessionId, "CloseSession", new DelayedResultCallback(this, sessionInfo, failedReason, sessionId));
            return true;
        }
        // A fresh status from the peer shows it is alive, so any pending UDN timeout for its
        // target is withdrawn.
        removeSameTargetSessionsTimeout(sessionId);
        int currentFileIndex = sessionInfo.getCurrentFileIndex();
        // Example: with currentFileIndex 2 and sentFileIndex 1, the current file's row gets
        // transfer_result 1 and sentFileIndex becomes 2.
        if (currentFileIndex >= 1) {
            AppLogger.info("FileTransferManager", "onTransportStatusChanged() sessionId currentFileIndex >=1 ");
            updateFileStatusInDb(sessionInfo.getCurrentFile(), sessionId);
            sessionInfo.setSentFileIndex(sessionInfo.getSentFileIndex() + 1);
            return false;
        } else if (currentFileIndex == -1) {
            AppLogger.error("FileTransferManager", "onTransportStatusChanged() currentFileIndex is -1.");
            removeSessionTimeout(sessionId);
            return true;
        } else {
            AppLogger.error("FileTransferManager", "onTransportStatusChanged currentFileIndex is not enable");
            return false;
        }
    }

    /**
     * Tells every registered remote listener that the send UI for sessionId is done, passing
     * bForced through; a RemoteException from one listener is logged and the loop goes on with the
     * rest.
     */
    public void finishFtcSendDialog(String sessionId, boolean bForced) {
        AppLogger.info("FileTransferManager", "finishFtcSendDialogOnTerminated , bForced = " + bForced);
        if (this.sendingInfoCallbacks == null) {
            AppLogger.error("FileTransferManager", "finishFtcSendDialogOnTerminated mSendingInfoCallbacks is null.");
            return;
        }
        int n = this.sendingInfoCallbacks.beginBroadcast();

        for (int i = 0; i < n; ++i) {
            try {
                ((SendingInfoCallback) this.sendingInfoCallbacks.getBroadcastItem(i)).
                        finishSendingInfo(sessionId, bForced);
            } catch (RemoteException e) {
                AppLogger.error("FileTransferManager", "RemoteException: finishFTCSendDialog failed");
            }
        }

        // Must pair with beginBroadcast, or RemoteCallbackList refuses the next broadcast.
        this.sendingInfoCallbacks.finishBroadcast();
    }

    /**
     * Returns the paths recorded for the session with transfer_result 1, in row order; the list is
     * empty when none match or the query fails.
     */
    public final List queryFileList(String sessionId) {
        ArrayList<String> fileDirList = new ArrayList();
        queryRecords(fileDirList, sessionId);
        AppLogger.info("FileTransferManager", "getFileListFromDb :" + fileDirList.size());
        return fileDirList;
    }

    /**
     * Extension taken from the first dot: "a.tar.gz" gives ".tar.gz", "README" gives "", and null
     * gives "" after logging.
     */
    public final String getFileType(String fileName) {
        if (fileName == null) {
            AppLogger.error("FileTransferManager", "getFileType fileName is null");
            return "";
        }
        int index = fileName.indexOf(".");
        return index >= 0 ? fileName.substring(index) : "";
    }

    public int getSessionCount() {
        return this.sessions.size();
    }

    /**
     * Finds this device among those the control point knows by matching the UDN suffix against
     * DeviceIdProvider's ID; null when either is missing or nothing matches.
     */
    public Device getLocalDevice() {
        String localMacAddr = DeviceIdProvider.getDeviceId();
        if (this.controlPoint == null || localMacAddr == null) {
            AppLogger.error("FileTransferManager", "getLocalDevice mTransferControlPoint or MAC is null.");
            return null;
        }
        DeviceList deviceList = this.controlPoint.getDeviceList();
        int deviceCount = deviceList.size();
        AppLogger.info("FileTransferManager", "getLocalDevice size = " + deviceCount);

        for (int i = 0; i < deviceCount; i++) {
            Device localDevice = deviceList.getDevice(i);
            // A device matches when its UDN ends with the local MAC, so the UDN's leading
            // characters still match.
            if (localDevice != null && localDevice.getUDN() != null && localDevice.getUDN().endsWith(localMacAddr)) {
                return localDevice;
            }
        }

        AppLogger.error("FileTransferManager", "getLocalDevice LocalDevice is null.");
        return null;
    }

    /**
     * Builds the ongoing progress notification, whose tap opens FtcSendDialog with the session's
     * details. The request code is the parsed session ID, the same number showNotification uses as
     * notification ID, so each session has its own intent and FLAG_UPDATE_CURRENT refreshes its
     * extras on every update.
     */
    public Notification buildNotification(TransferSession info, long startTime) {
        if (info == null) {
            AppLogger.error("FileTransferManager", "getNotification sessionInfo is null");
            return null;
        }

        PendingIntent pIntent;
        Context context = AppContextHolder.getContext();

        Intent sendDialogIntent = buildSendDialogIntent(context, info);
        pIntent = null;
        int requestCode = WiFiDirectFtUtils.parseSessionId(info.getSessionId());
        try {
            pIntent = PendingIntent.getActivity(context, requestCode, sendDialogIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        } catch (BadParcelableException e) {
            AppLogger.error("FileTransferManager", "PendingIntent get data failed");
        }

        int totalInt, sentBytesInt;
        // Large sizes are scaled down so they fit into the int progress values
        if (info.getTotalSize() > 524288000) {
            totalInt = (int) (info.getTotalSize() / 100);
            sentBytesInt = (int) (info.getSentBytes() / 100);
        } else {
            totalInt = (int) info.getTotalSize();
            sentBytesInt = (int) info.getSentBytes();
        }
        // A negative int left by the cast is flipped positive so setProgress gets non-negative
        // arguments.
        if (totalInt < 0 || sentBytesInt < 0) {
            AppLogger.info("FileTransferManager", "getNotification TotalSize or downloadsize < 0");
            totalInt = Math.abs(totalInt);
            sentBytesInt = Math.abs(sentBytesInt);
        }

        AppLogger.info("FileTransferManager", "getNotification build version = " + Build.VERSION.SDK_INT);
        // The percent text comes from the unscaled long values, so it reads the same in both size
        // branches.
        int downloadPercentInt = getProgressPercent(info);
        String title = context.getResources().getString(R.string.file_sending_result_summary_change)
                + " "
                + info.getCurrentFile().getName();
        Notification.Builder builder = new Notification.Builder(context);
        // This channel ID must match the one createNotificationChannel registers, which
        // showNotification does before building.
        builder.setChannelId("WifiDirect FileTransferManager");
        builder.setContentTitle(title);
        builder.setSubText(context.getString(R.string.transmission_notification_new,
                FileTransferNotifier.formatPercent(downloadPercentInt)));
        builder.setProgress(totalInt, sentBytesInt, false);
        builder.setContentIntent(pIntent);
        builder.setSmallIcon(android.R.drawable.stat_sys_upload);
        builder.setShowWhen(false);
        // Ongoing keeps it until it is cancelled or replaced, and setOnlyAlertOnce keeps repeated
        // progress updates under the same ID silent.
        builder.setOngoing(true);
        builder.setOnlyAlertOnce(true);
        return builder.build();
    }

    public RemoteCallbackList getSendingInfoCallbacks() {
        return sendingInfoCallbacks;
    }

    /**
     * The session ID is the text before the first colon, e.g. "s7:READY_FOR_TRANSPORT" gives "s7";
     * a null status or one without a colon gives null.
     */
    public String getSessionIdFromStatus(String status) {
        if (status == null) {
            AppLogger.error("FileTransferManager", "getSessionIdFromStatus status is null.");
            return status;
        }
        String sessionId = null;
        int index = status.indexOf(":");
        if (index != -1) {
            return status.substring(0, index);
        }
        AppLogger.error("FileTransferManager", "getSessionIdFromStatus Session ID is null.");
        return sessionId;
    }

    /**
     * Live key view of sessions, so it changes as sessions are added or removed.
     */
    public Set getSessionIds() {
        return sessions.keySet();
    }

    /**
     * Gives "" when the ID is empty, the session is unknown or it has no device item, so callers
     * test the result with TextUtils.isEmpty.
     */
    public final String getTargetUdnBySessionId(final String sessionId) {
        if (TextUtils.isEmpty(sessionId)) {
            AppLogger.error("FileTransferManager", "getTargetUdnBySessionId sessionId is null");
            return "";
        }

        TransferSession sessionInfo = (TransferSession) this.sessions.get(sessionId);
        if (sessionInfo == null) {
            AppLogger.error("FileTransferManager", "getTargetUdnBySessionId sessionInfo is null.");
            return "";
        }

        DeviceItemParcelable deviceItem = sessionInfo.getDeviceItem();
        if (deviceItem == null) {
            AppLogger.error("FileTransferManager", "getTargetUdnBySessionId deviceItem is null.");
            return "";
        }

        return deviceItem.getDeviceId();
    }

    /**
     * Records the first-seen time lazily; putIfAbsent followed by a re-read makes concurrent first
     * callers all return the one stored value. An empty or null ID returns 0 and stores nothing.
     */
    public long getSessionStartTime(String sessionId) {
        if (TextUtils.isEmpty(sessionId)) {
            return 0;
        } else {
            Long startTime = (Long) this.startTimes.get(sessionId);
            if (startTime == null) {
                long now = System.currentTimeMillis();
                this.startTimes.putIfAbsent(sessionId, now);
                startTime = (Long) this.startTimes.get(sessionId);
            }
            return startTime;
        }
    }

    /**
     * Handles statuses other than FINISHED and READY_FOR_TRANSPORT by suffix: TRANSPORTING,
     * CANCELED and ERROR, while anything else is only logged.
     */
    public final void handleOtherStatus(String sessionId, TransferSession mSessionInfo, String transferStatusNewValue) {
        int failedReason;
        if (sessionId == null || mSessionInfo == null || transferStatusNewValue == null) {
            AppLogger.error("FileTransferManager", "handleOtherStatus sessionId/sessionInfo/transferStatusNewValue is null");
        } else if (transferStatusNewValue.endsWith("TRANSPORTING")) {
            AppLogger.info("FileTransferManager", "handleOtherStatus response TRANSPORTING");
            // While the peer reports transporting, the session timeout is dropped; onProgress
            // schedules a new one as bytes flow.
            removeSessionTimeout(sessionId);
        } else if (transferStatusNewValue.endsWith("CANCELED")) {
            AppLogger.info("FileTransferManager", "handleOtherStatus Get response CANCELED");
            // Reason 1 when the cancel started here through cancelSession, 2 when CANCELED arrives
            // without a local cancel.
            if (cancelledSessions.containsKey(sessionId)) {
                failedReason = 1;
            } else {
                AppLogger.info("FileTransferManager", "handleOtherStatus() cancel by receiver");
                failedReason = 2;
            }
            // Clears before showing the result; displaySentResult gets the session object
            // directly, so its removal from the map does not matter. Unlike the ERROR branch, no
            // CloseSession is sent.
            clearResourceBySessionId(sessionId);
            displaySentResult(mSessionInfo, true, failedReason);
            finishFtcSendDialog(sessionId, false);
        } else if (transferStatusNewValue.endsWith("ERROR")) {
            AppLogger.error("FileTransferManager", "handleOtherStatus Get response ERROR");
            // Reason 2 if the file at sentFileIndex still exists, else 5; the result is left to
            // CloseErrorCallback after CloseSession.
            failedReason = getFailedReason(mSessionInfo);
            clearResourceBySessionId(sessionId);
            CloseErrorCallback callback = new CloseErrorCallback(this, mSessionInfo, failedReason, sessionId);
            sendCommand(mSessionInfo.getDeviceItem(), sessionId, "CloseSession", callback);
        } else {
            AppLogger.error("FileTransferManager", "handleOtherStatus transferStatusNewValue is not enable");
        }
    }

    /**
     * Either closes a session whose files are all transferred, or advances to the next file and
     * sends it. A missing file is marked with transfer_result 3 and skipped by calling this method
     * again, each call advancing through getFileAndMoveNext.
     */
    public final void handleReadyAndFinishedStatus(TransferSession mSessionInfo, String transferStatusNewValue) {
        AppLogger.info("FileTransferManager", "handleReadyAndFinishedStatus : Get response " + transferStatusNewValue);
        Context context = AppContextHolder.getContext();
        if (mSessionInfo.isAllFilesTransferred()) {
            AppLogger.info("FileTransferManager", "handleReadyAndFinishedStatus() All Files Transfer.");
            // The session is cleared before CloseSession goes out; CloseFinishedCallback holds the
            // context and the session object it needs afterwards.
            clearResourceBySessionId(mSessionInfo.getSessionId());
            CloseFinishedCallback callback = new CloseFinishedCallback(this, context, mSessionInfo);
            sendCommand(mSessionInfo.getDeviceItem(), mSessionInfo.getSessionId(), "CloseSession", callback);
            return;
        }
        File nextFile = mSessionInfo.getFileAndMoveNext();

        AppLogger.info("FileTransferManager",
                "handleReadyAndFinishedStatus after getFileAndMoveNext: currentIndex = " + mSessionInfo.getCurrentFileIndex() + "fileNumber = " + mSessionInfo.getFileNumber());
        if (nextFile == null || !nextFile.exists()) {
            // Mark a missing file as failed and continue with the next one
            String exMsg = "handleReadyAndFinishedStatus: nextFile is null";
            // Only an existing File object can be marked in the database; if getCanonicalPath
            // throws, control falls to the log and the same retry below without a database update.
            if (nextFile != null) {
                exMsg = "updateTransferResultWhenFileNotExits: get path failed";
                try {
                    updateTransferResultWhenFileNotExist(mSessionInfo.getSessionId(), nextFile.getCanonicalPath());
                    handleReadyAndFinishedStatus(mSessionInfo, transferStatusNewValue);
                    return;
                } catch (IOException e) {
                }
            }
            AppLogger.error("FileTransferManager", exMsg);
            handleReadyAndFinishedStatus(mSessionInfo, transferStatusNewValue);
            return;
        }

        // Reached only with a file that exists on disk; it is sent under this session to the
        // session's device.
        sendItem(mSessionInfo.getDeviceItem(), mSessionInfo.getSessionId(), nextFile);
    }

    /**
     * Ends every open session at once: clears resources and queues a 1002 message with isForce
     * false for each, without sending CloseSession. Keys are copied first so the loop covers
     * exactly the sessions present at the call while each is removed from the map.
     */
    public void showAllSessionSentResultImmediately() {
        AppLogger.info("FileTransferManager", "immediateShowAllSessionSentResult");
        Object[] keys = sessions.keySet().toArray();
        for (Object key : keys) {
            if (key instanceof String) {
                String sessionId = (String) key;
                clearResourceBySessionId(sessionId);
                sendSendingInfoMessage(1002, false, sessionId);
            }
        }
    }

    /**
     * Called on every showNotification; creating a channel with an existing ID does not add a
     * second channel.
     */
    public final void createNotificationChannel(NotificationManager manager) {
        NotificationChannel channel = new NotificationChannel("WifiDirect FileTransferManager",
                "FileTransferManager Channel", NotificationManager.IMPORTANCE_DEFAULT);
        channel.setDescription("FileTransferManager notifications");
        manager.createNotificationChannel(channel);
    }

    /**
     * Inserts one row per path with transfer_result 2 and failed_reason set to transferResult.
     * updateFileStatusInDb later turns rows for sent files to 1, and
     * updateTransferResultWhenFileNotExist turns missing ones to 3.
     */
    public void insertFilesInfoInDb(TransferSession mSessionInfo, ArrayList filePathList,
                                    int transferResult) {
        if (mSessionInfo == null || filePathList == null) {
            AppLogger.error("FileTransferManager", "insertFilesInfoInDb SessionInfo or filePathList is null.");
            return;
        }

        String sessionId = mSessionInfo.getSessionId();
        Iterator iterator = filePathList.iterator();
        while (iterator.hasNext()) {
            String filePathStr = (String) iterator.next();
            // Returns rather than skipping: for paths [a, contactsRequest…, b] only a is inserted,
            // and every later path is dropped.
            if (filePathStr.startsWith("contactsRequest")) {
                AppLogger.info("FileTransferManager", "insertFilesInfoInDb If contactsRequest, don't save into DB.");
                return;
            }
            File filePath = new File(filePathStr);
            ContentValues values = new ContentValues();
            values.put("session_id", sessionId);

            // On failure the row has no file_path, so the later updates that match on session and
            // path do not reach it.
            try {
                values.put("file_path", filePath.getCanonicalPath());
            } catch (IOException e) {
                AppLogger.info("FileTransferManager", "insertFilesInfoInDb get path failed");
            }

            // File.length gives 0 for a file that does not exist.
            long size = filePath.length();

            values.put("file_size", size);

            String deviceId;
            String deviceName;

            DeviceItemParcelable deviceItem = mSessionInfo.getDeviceItem();
            if (deviceItem != null) {
                deviceId = deviceItem.getDeviceId();
                deviceName = deviceItem.getDeviceName();
            } else {
                deviceId = "";
                deviceName = "";
            }
            values.put("device_uuid", deviceId);
            values.put("friendly_name", deviceName);

            values.put("transfer_direction", 1);
            values.put("transfer_result", 2);
            values.put("failed_reason", transferResult);

            // Minute precision in the default time zone, the same format updateFileStatusInDb
            // writes.
            @SuppressLint("HwHardCodeDateFormat") SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
            String completeTime = sdf.format(new Date());
            values.put("complete_time", completeTime);
            Uri uri = TransferTableUri.getContentUri();
            AppContextHolder.getContext().getContentResolver().insert(uri, values);
        }
    }

    public boolean isSessionEmpty() {
        return sessions.isEmpty();
    }

    /**
     * True only for a ShareContacts session whose current file is android.vcf, the temporary file
     * displaySentResult deletes; getCurrentFile must be non-null, which displaySentResult checks
     * first.
     */
    public final boolean isShareContactsSession(TransferSession info) {
        return "ShareContacts".equals(info.getFileType()) && "android.vcf".equals(info.getCurrentFile().getName());
    }

    /**
     * Also stores the table URI in fileUri. Rows come in _id order, and only those with
     * transfer_result 1 add their path to fileDirList.
     */
    public final void queryRecords(ArrayList fileDirList, String sessionId) {
        this.fileUri = TransferTableUri.getContentUri();
        String[] selectionArgs = new String[]{sessionId};
        String selection = "session_id" + "=?";
        Cursor transferCursor = null;
        try {
            transferCursor = AppContextHolder.getContext().getContentResolver().query(this.fileUri, TransferColumns.getProjection(), selection, selectionArgs, "_id ASC");
            if (transferCursor != null) {
                // On an empty cursor moveToFirst leaves it after the last row, so the loop body
                // never runs.
                transferCursor.moveToFirst();
                // Collect only the files that were transferred successfully
                while (!transferCursor.isAfterLast()) {
                    int isSuccess = transferCursor.getInt(transferCursor.getColumnIndexOrThrow("transfer_result"));
                    String filePath = transferCursor.getString(transferCursor.getColumnIndexOrThrow("file_path"));
                    if (isSuccess == 1) {
                        fileDirList.add(filePath);
                    }
                    transferCursor.moveToNext();
                }
            }
        } catch (SQLException | IllegalArgumentException | SecurityException e) {
            AppLogger.error("FileTransferManager", "queryRecords query failed for exception");
        } finally {
            // The cursor is closed in finally on every path, including after a failed read.
            if (transferCursor != null) {
                try {
                    transferCursor.close();
                } catch (SQLException e) {
                    AppLogger.error("FileTransferManager", "transferCursor close failed");
                }
            }
        }
    }

    /**
     * Cancels the pending UDN timeout for this session's target; the udnTimeouts entry itself
     * stays in the map.
     */
    public final void removeSameTargetSessionsTimeout(String sessionId) {
        String udn = getTargetUdnBySessionId(sessionId);
        if (TextUtils.isEmpty(udn)) {
            AppLogger.error("FileTransferManager", "removeSameTargetSessionsTimeout udn is null.");
            return;
        }

        UdnTimeoutTask task = (UdnTimeoutTask) this.udnTimeouts.get(udn);
        this.handler.removeCallbacks(task);
    }

    /**
     * Removes the session from both sessions and cancelledSessions, re-enabling WiFiDirectFtUtils
     * once none is left, the reverse of setEnabled(false) in addSessionInfo.
     */
    public void removeSenderSession(String sessionId) {
        if (sessionId == null) {
            AppLogger.error("FileTransferManager", "removeSenderSessionById sessionId is null");
            return;
        }

        sessions.remove(sessionId);
        if (sessions.isEmpty()) {
            WiFiDirectFtUtils.setEnabled(true);
        }
        cancelledSessions.remove(sessionId);
    }

    /**
     * Cancels the pending run and forgets the task, so the next scheduleSessionTimeout creates a
     * new task object.
     */
    public void removeSessionTimeout(String sessionId) {
        if (sessionId == null) {
            AppLogger.error("FileTransferManager", "removeSessionTimeout sessionId is null");
            return;
        }

        SessionTimeoutTask timeoutTask = (SessionTimeoutTask) this.sessionTimeouts.get(sessionId);
        if (timeoutTask != null) {
            this.timeoutHandler.removeCallbacks(timeoutTask);
            this.sessionTimeouts.remove(sessionId);
        }
    }

    @Override
    public void onFinished(String sessionId, long downloadSize) {
        AppLogger.info("FileTransferManager", "onFinished progress = " + downloadSize);
        TransferSession sessionInfo = updateSentBytes(sessionId, downloadSize);
        if (sessionInfo == null) {
            AppLogger.error("FileTransferManager", "onFinished SessionInfo is null.");
        } else {
            // Removing before resetting discards the old task, and a fresh one is posted instead
            // of the same object being moved.
            removeSessionTimeout(sessionId);
            resetSessionTimeout(sessionId);
            long startTime = getSessionStartTime(sessionId);
            showNotification(sessionInfo, startTime);
        }
    }

    @Override
    public void onStarted(String sessionId) {
        AppLogger.info("FileTransferManager", "onStarted ");
        if (sessionId == null) {
            AppLogger.error("FileTransferManager", "onStarted sessionId is null");
            return;
        }
        TransferSession sessionInfo = (TransferSession) sessions.get(sessionId);
        if (sessionInfo != null && sessionInfo.getSentBytes() > 524288000)
            AppLogger.info("FileTransferManager", "onStarted TotalSize is LARGE_SIZE");

        long startTime = getSessionStartTime(sessionId);
        showNotification(sessionInfo, startTime);
    }

    /**
     * Posts a UdnTimeoutTask for this session's target on handler. The map keeps only the newest
     * task per UDN, so removeSameTargetSessionsTimeout can cancel only that one.
     */
    public final void postUdnTimeout(String sessionId, long timeoutInMillis) {
        String udn = getTargetUdnBySessionId(sessionId);
        if (TextUtils.isEmpty(udn))
            return;

        UdnTimeoutTask task = new UdnTimeoutTask(this, udn);
        udnTimeouts.put(udn, task);
        handler.postDelayed(task, timeoutInMillis);
    }

    @Override
    public void onProgress(String sessionId, long progress) {
        if (progress > 0) {
            resetSessionTimeout(sessionId);
        }
        TransferSession info = updateSentBytes(sessionId, progress);
        long startTime = getSessionStartTime(sessionId);
        showNotification(info, startTime);
        // The remote listeners are not called here; a 1001 message with isForce false is queued on
        // handler.
        sendSendingInfoMessage(1001, false, sessionId);
    }

    /**
     * 15,000 ms when ro.config.wfdft_time_out_short is true, else 30,000 ms; either way any
     * pending run for the session is replaced.
     */
    public final void resetSessionTimeout(String sessionId) {
        if (SystemPropertiesEx.getBoolean("ro.config.wfdft_time_out_short", false)) {
            scheduleSessionTimeout(sessionId, 15000);
            AppLogger.info("FileTransferManager", "onProgress set short time out");
        } else {
            scheduleSessionTimeout(sessionId, 30000);
        }
    }

    @Override
    public void onTerminated(String sessionId) {
        AppLogger.info("FileTransferManager", "onTerminated");
        if (sessionId == null) {
            AppLogger.error("FileTransferManager", "onTerminated sessionId is null");
            return;
        }

        TransferSession sessionInfo = (TransferSession) sessions.get(sessionId);
        if (sessionInfo != null) {
            DeviceItemParcelable mDeviceItem = sessionInfo.getDeviceItem();
            CloseTerminatedCallback callback = new CloseTerminatedCallback(this, sessionInfo);
            sendCommand(mDeviceItem, sessionId, "CloseSession", callback);
        }
        // Runs after sessionInfo has been read, because clearing removes the session from the map.
        clearResourceBySessionId(sessionId);
        sendSendingInfoMessage(1002, true, sessionId);
    }

    /**
     * Keeps at most one pending run per session: the task is shared through the map, where
     * putIfAbsent and a re-read make concurrent callers end with the same object, and
     * removeCallbacks before postDelayed moves the deadline instead of stacking runs.
     */
    public final void scheduleSessionTimeout(String sessionId, long timeoutInMillis) {
        AppLogger.info("FileTransferManager", "scheduleSessionTimeout.");
        if (sessionId == null) {
            AppLogger.error("FileTransferManager", "scheduleSessionTimeout sessionId is null");
            return;
        }
        SessionTimeoutTask sessionTimeoutTask = (SessionTimeoutTask) this.sessionTimeouts.get(sessionId);
        if (sessionTimeoutTask == null) {
            sessionTimeoutTask = new SessionTimeoutTask(this, sessionId);
            this.sessionTimeouts.putIfAbsent(sessionId, sessionTimeoutTask);
            sessionTimeoutTask = (SessionTimeoutTask) this.sessionTimeouts.get(sessionId);
        }
        this.timeoutHandler.removeCallbacks(sessionTimeoutTask);
        this.timeoutHandler.postDelayed(sessionTimeoutTask, timeoutInMillis);
    }

    @Override
    public void onTransportStatusChanged(String sessionId, String status) {
        TransferSession sessionInfo;
        String sessionId2 = getSessionIdFromStatus(status);
        if (sessionId2 != null) {
            sessionInfo = (TransferSession) sessions.get(sessionId2);
            // The session may not be registered yet, so retry a few times
            for (int i = 0; i <= 3; i++) {
                if (sessionInfo != null) {
                    break;
                }
                // A CANCELED status for a session never found still posts 1006 and drops any
                // timeout, so the cancellation reaches the handler.
                if (i == 3) {
                    if (status.endsWith("CANCELED")) {
                        AppLogger.info("FileTransferManager", "onTransportStatusChanged /transferStatusNewValue is CANCELED.");
                        handler.sendEmptyMessage(1006);
                        removeSessionTimeout(sessionId2);
                    }
                    AppLogger.error("FileTransferManager", "onTransportStatusChanged sessionInfo still is null, after try 3 times.");
                    return;
                }
                try {
                    Thread.sleep(500);
                } catch (InterruptedException e) {
                    AppLogger.error("FileTransferManager", "Thread sleep failed");
                } catch (Exception e2) {
                    AppLogger.error("FileTransferManager", "Exception: wait onTransportStatusChanged");
                }
                sessionInfo = (TransferSession) sessions.get(sessionId2);
            }
        } else {
            AppLogger.error("FileTransferManager", "onTransportStatusChanged /sessionId is null");
            return;
        }
        if (sessionInfo == null) {
            AppLogger.error("FileTransferManager", "onTransportStatusChanged the sessionInfo is null");
            return;
        }
        // FINISHED only restarts the timeout; the next file is sent when READY_FOR_TRANSPORT
        // arrives.
        if (status.endsWith("FINISHED")) {
            AppLogger.info("FileTransferManager", "onTransportStatusChanged transferStatusNewValue is FINISHED. do nothing when " + status);
            //success when finish, cancel timeout message
            removeSessionTimeout(sessionId2);
            resetSessionTimeout(sessionId2);
        } else if (status.endsWith("READY_FOR_TRANSPORT")) {
            removeSessionTimeout(sessionId2);
            resetSessionTimeout(sessionId2);
            // True means the session was closed for a repeated status or the timeout dropped for
            // index -1; returning here leaves lastTransportStatus unchanged.
            if (this.handleTransportStatus(status, sessionId2, sessionInfo)) {
                return;
            }
            handleReadyAndFinishedStatus(sessionInfo, status);
        } else {
            handleOtherStatus(sessionId2, sessionInfo, status);
        }
        // Reached after FINISHED, after READY_FOR_TRANSPORT with a false result, and after the
        // other statuses; early returns keep the previous value.
        this.lastTransportStatus = status;
    }

    /**
     * Looks up the peer on the control point by its device ID and hands the file to transportFile
     * under this session.
     */
    public final void sendItem(DeviceItemParcelable deviceItem, String sessionId, File mCurrentFile) {
        if (deviceItem == null || this.controlPoint == null) {
            AppLogger.error("FileTransferManager", "sendItem deviceItem or mTransferControlPoint is null.");
            return;
        }

        AppLogger.info("FileTransferManager", "sendItem Receive READY_FOR_TRANSPORT, and prepare to send files");
        String targetUdn = deviceItem.getDeviceId();
        Device targetDevice = this.controlPoint.getDevice(targetUdn);
        this.controlPoint.transportFile(targetDevice, sessionId, mCurrentFile);
    }

    /**
     * Broadcasts a summary only to receivers that hold the permission, then queues 1003 for
     * success or 1004 for failure. Failure means a forced close or sentFileIndex differing from
     * fileNumber; e.g. 3 of 4 files sent gives 1004 with arg1 sentFail, arg2 the reason and obj
     * the session.
     */
    public final void sendFinishedBroadcast(TransferSession mSessionInfo, boolean isForceClosed, int failedReason, int sentSuccess, int sentFail) {
        Intent intent = new Intent("android.intent.action.FTC_SESSION_FINISHED");
        intent.putExtra("FirstFriendName", mSessionInfo.getDeviceItem().getDeviceName());
        intent.putExtra("FirstSuccNum", sentSuccess);
        intent.putExtra("FirstFaildNum", sentFail);
        // The session ID goes out as its parsed int, the same number used for its notification.
        intent.putExtra("FirstSessionId", WiFiDirectFtUtils.parseSessionId(mSessionInfo.getSessionId()));
        intent.putExtra("FirstFaildReason", failedReason);

        Context ctx = AppContextHolder.getContext();
        ctx.sendBroadcastAsUser(intent, UserHandleEx.getUserHandle(-2), "com.hihonor.android.wfdft.permission.ACCESS_INTERFACE");
        String filename = mSessionInfo.getCurrentFile().getName();

        Message tempMsg = null;
        if (isForceClosed || mSessionInfo.getSentFileIndex() != mSessionInfo.getFileNumber()) {
            // Reports 1 on the failure path and 0 on success, together with the extension from
            // getFileType.
            DialogReporter.reportSendResult(ctx, 1, getFileType(filename));
            AppLogger.info("FileTransferManager", "displaySentResult SHOW_SEND_RESULT_FAILED");
            tempMsg = handler.obtainMessage(1004);
            tempMsg.arg1 = sentFail;
            tempMsg.obj = mSessionInfo;
            tempMsg.arg2 = failedReason;

        } else {
            DialogReporter.reportSendResult(ctx, 0, getFileType(filename));
            AppLogger.info("FileTransferManager", "displaySentResult SHOW_SEND_RESULT_SUCCESS");
            tempMsg = handler.obtainMessage(1003);
        }
        handler.sendMessage(tempMsg);
    }

    /**
     * Packs isForce and the session ID into a Bundle; only 1001 and 1002 set what, and any other
     * code is logged while the message still goes out with what as Message.obtain left it.
     */
    public void sendSendingInfoMessage(int what, boolean isForce, String sessionId) {
        Message msg = Message.obtain();
        Bundle data = new Bundle();
        data.putBoolean("FinishFlag", isForce);
        data.putString("SessionID", sessionId);
        switch (what) {
            case 1001:
                msg.what = 1001;
                break;
            case 1002:
                msg.what = 1002;
                break;
            default:
                AppLogger.error("FileTransferManager", "setSendingInfoHandle index is not enable");
                break;
        }
        msg.setData(data);
        this.handler.sendMessage(msg);
    }

    public void setControlPoint(TransferControlPoint transferControlPoint) {
        this.controlPoint = transferControlPoint;
    }

    /**
     * Fetches the notification manager on each call and keeps it in the field; posting under the
     * parsed session ID makes repeated calls replace that session's notification.
     */
    public final void showNotification(TransferSession sessionInfo, long startTime) {
        if (sessionInfo == null) {
            AppLogger.error("FileTransferManager", "showAndUpdateNotification sessionInfo is null.");
            return;
        }
        Object systemService = AppContextHolder.getContext().getSystemService(Context.NOTIFICATION_SERVICE);
        if (systemService instanceof NotificationManager) {
            notificationManager = (NotificationManager) systemService;
            createNotificationChannel(notificationManager);
            int notificationId = WiFiDirectFtUtils.parseSessionId(sessionInfo.getSessionId());
            Notification notification = buildNotification(sessionInfo, startTime);
            if (notification != null) {
                notificationManager.notify(notificationId, notification);
            }
        }
    }

    /**
     * Picks the file at sentFileIndex, clamped into the list: -1 becomes 0, and 5 with 3 files
     * becomes 2; an index already in range is used unchanged, the else branch only logging.
     * Returns 2 if that file is still on disk, 5 if it is gone.
     */
    public final int getFailedReason(TransferSession info) {
        ArrayList fileList = info.getFilePathList();
        int sentFile = info.getSentFileIndex();
        if (sentFile < 0) {
            sentFile = 0;
        } else if (fileList.size() <= sentFile) {
            sentFile = fileList.size() - 1;
        } else {
            AppLogger.error("FileTransferManager", "updateFailedFilesReasonWhenError sentCount is not enable");
        }
        return new File((String) fileList.get(sentFile)).exists() ? 2 : 5;
    }

    /**
     * Sets the row for this file in this session to transfer_result 1 with a completion time; it
     * matches on the canonical path, the same form insertFilesInfoInDb stores.
     */
    @SuppressLint("HwHardCodeDateFormat")
    public final void updateFileStatusInDb(File currentFile, String sessionId) {
        if (currentFile == null) {
            AppLogger.error("FileTransferManager", "updateFileStatusInDb file is null");
            return;
        }
        Uri uri = TransferTableUri.getContentUri();
        String selection = "session_id" + " = ? and " + "file_path" + "=?";
        String[] selectionArgs = new String[0];
        try {
            selectionArgs = new String[]{sessionId, currentFile.getCanonicalPath()};
        } catch (IOException ex) {
            AppLogger.error("FileTransferManager", "updateFileStatusInDb get path failed");
        }

        ContentValues values = new ContentValues();
        values.put("transfer_result", 1);
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        String completeTime = sdf.format(new Date());
        values.put("complete_time", completeTime);
        Context context = AppContextHolder.getContext();
        try {
            context.getContentResolver().update(uri, values, selection, selectionArgs);
        } catch (SQLException e) {
            AppLogger.error("FileTransferManager", "updateFileStatusInDb update exception failed");
        }
    }

    /**
     * Sends the session's peer name, current file name, formatted total size and percent to every
     * remote listener; e.g. 250 of 1,000 bytes gives 25. Unknown sessions or sessions without a
     * current file produce no callback.
     */
    public final void notifySendingInfo(boolean isForce, String sessionId) {
        if (sessionId == null) {
            AppLogger.error("FileTransferManager", "updateSendingInfoCallBack sessionId is null");
            return;
        }
        TransferSession sessionInfo = (TransferSession) sessions.get(sessionId);
        AppLogger.info("FileTransferManager", "handleMsg UPDATE_SENDING_INFO");
        if (sessionInfo != null && sessionInfo.getCurrentFile() != null) {
            String targetDevName = sessionInfo.getDeviceItem().getDeviceName();
            String sendingFileName = sessionInfo.getCurrentFile().getName();
            long sentSize = sessionInfo.getSentBytes();
            long totalSize = sessionInfo.getTotalSize();
            int downloadPercentInt = totalSize > 0 ? (int) ((100 * sentSize) / totalSize) : 0;
            String totalSizeStr = Formatter.formatFileSize(AppContextHolder.getContext(), totalSize);
            if (this.sendingInfoCallbacks == null) {
                AppLogger.error("FileTransferManager", "updateSendingInfoCallBack mSendingInfoCallbacks is null.");
                return;
            }
            int n = this.sendingInfoCallbacks.beginBroadcast();
            for (int i = 0; i < n; i++) {
                try {
                    ((SendingInfoCallback) this.sendingInfoCallbacks.getBroadcastItem(i)).updateSendingInfo(sessionId, isForce, targetDevName, sendingFileName, totalSizeStr, downloadPercentInt);
                } catch (RemoteException e) {
                    AppLogger.error("FileTransferManager", "RemoteException: updateSendingInfo failed");
                }
            }
            this.sendingInfoCallbacks.finishBroadcast();
        }
    }

    /**
     * Adds downloadSize to the stored sentBytes and returns the session; a null or unknown ID
     * returns null and changes nothing.
     */
    public final TransferSession updateSentBytes(String sessionId, long downloadSize) {
        if (sessionId == null) {
            AppLogger.error("FileTransferManager", "updateSentBytes sessionId is null");
            return null;
        }
        TransferSession sessionInfo = (TransferSession) sessions.get(sessionId);
        if (sessionInfo != null) {
            sessionInfo.setSentBytes(downloadSize + sessionInfo.getSentBytes());
        }
        return sessionInfo;
    }

    /**
     * Asks the peer for a session and, on success, stores the ID in sessionInfo and, for
     * non-import requests, registers it and disables WiFiDirectFtUtils. Returns the new ID, or ""
     * on failure.
     */
    public String addSessionInfo(TransferSession sessionInfo) {
        AppLogger.info("FileTransferManager", "addSessionInfo ");
        String sessionId = "";
        if (sessionInfo == null) {
            AppLogger.error("FileTransferManager", "addSessionInfo : the SessionInfo is null");
            return sessionId;
        }
        // The sender name is what the request carries as its udn.
        String udn = sessionInfo.getSenderName();
        String deviceFriendlyName = null;
        Device localDevice = getLocalDevice();
        // deviceFriendlyName carries the local UDN (ending in the MAC), the device name or the
        // current file name, depending on the request kind.
        if ("ImportRequest".equals(sessionInfo.getFileType())) {
            AppLogger.info("FileTransferManager", "addSessionInfo SenderDescription is IMPORT_REQUEST.");
            if (localDevice != null) {
                deviceFriendlyName = localDevice.getUDN();
            } else {
                deviceFriendlyName = DeviceIdProvider.getDeviceName();
            }
        } else if (sessionInfo.getCurrentFile() != null) {
            deviceFriendlyName = sessionInfo.getCurrentFile().getName();
        } else {
            AppLogger.error("FileTransferManager", "addSessionInfo failed");
        }
        SessionRequest sessionRequest = new SessionRequest(udn, deviceFriendlyName, sessionInfo.getFileType());
        sessionRequest.setFileCount(sessionInfo.getFileNumber());
        sessionRequest.setTotalSize(sessionInfo.getTotalSize());
        sessionId = createSession(sessionInfo.getDeviceItem(), sessionRequest);
        if (!TextUtils.isEmpty(sessionId)) {
            sessionInfo.setSessionId(sessionId);
            // Import requests get an ID but stay out of sessions, so later lookups by that ID,
            // including status callbacks, do not find them.
            if (!"ImportRequest".equals(sessionInfo.getFileType())) {
                AppLogger.info("FileTransferManager", "addSessionInfo SenderDescription is not IMPORT_REQUEST.");
                sessions.put(sessionId, sessionInfo);
                WiFiDirectFtUtils.setEnabled(false);
            }
            // True only when the map is still empty after the put, i.e. an import request with no
            // other session open; the timeout is then started for it.
            if (sessions.size() == 0) {
                AppLogger.info("FileTransferManager", "addSessionInfo mSessions size is 0 scheduleSessionTimeout");
                resetSessionTimeout(sessionId);
            }
            return sessionId;
        }
        AppLogger.error("FileTransferManager", "addSessionInfo : the sessionId is null");
        return "";
    }

    /**
     * Sets the row for this session and path to transfer_result 3; filePath must be the canonical
     * form to match the inserted row.
     */
    public final void updateTransferResultWhenFileNotExist(String sessionId, String filePath) {
        if (sessionId == null) {
            AppLogger.error("FileTransferManager", "updateTransferResultWhenFileNotExits sessionId is null. ");
            return;
        }
        String[] selectionArgs = new String[]{sessionId, filePath};
        ContentValues values = new ContentValues();
        values.put("transfer_result", Integer.valueOf(3));
        Context context = AppContextHolder.getContext();
        Uri uri = TransferTableUri.getContentUri();
        context.getContentResolver().update(uri, values, "session_id = ? and file_path=?", selectionArgs);
    }

    /**
     * Marks the session cancelled so a later CANCELED reply is reported with reason 1, and
     * restarts rather than removes its timeout, so that task still runs unless a reply cancels it.
     * Unknown sessions are ignored.
     */
    public void cancelSession(String sessionId) {
        AppLogger.info("FileTransferManager", "cancelSession().");
        if (sessionId == null) {
            AppLogger.error("FileTransferManager", "cancelSession sessionId is null");
            return;
        }
        TransferSession sessionInfo = (TransferSession) sessions.get(sessionId);
        if (sessionInfo == null) {
            AppLogger.error("FileTransferManager", "cancelSession() sessionInfo is null.");
            return;
        }
        DeviceItemParcelable mDeviceItem = sessionInfo.getDeviceItem();
        cancelledSessions.put(sessionId, Boolean.TRUE);
        resetSessionTimeout(sessionId);
        CancelSessionCallback callback = new CancelSessionCallback(this, sessionId);
        sendCommand(mDeviceItem, sessionId, "CancelSession", callback);
    }

    /**
     * Has the file server forget the session through clearSession and removeSession; needs a
     * non-null controlPoint and does nothing when there is no file server.
     */
    public final void clearSessionRecords(String sessionId) {
        SimpleFileServer fileServer = this.controlPoint.getFileServer();
        if (fileServer != null) {
            fileServer.clearSession(sessionId);
            fileServer.removeSession(sessionId);
        }
    }

    /**
     * Tears down local state in order: timeout, session entry (possibly re-enabling
     * WiFiDirectFtUtils), start time and file-server records, then starts a ClearResourceThread
     * for the rest. The session object is gone from the map afterwards, so callers read it first.
     */
    public final void clearResourceBySessionId(String sessionId) {
        if (sessionId == null) {
            AppLogger.error("FileTransferManager", "clearResourceBySessionId sessionId is null");
            return;
        }
        removeSessionTimeout(sessionId);
        removeSenderSession(sessionId);
        startTimes.remove(sessionId);
        clearSessionRecords(sessionId);
        ClearResourceThread clearResourceThread = new ClearResourceThread(this, sessionId);
        this.clearResourceThread = clearResourceThread;
        clearResourceThread.start();
    }

    /**
     * Checks up to 3 times, with no pause, whether the control point is subscribed to the peer's
     * file-transport service, stopping at the first true; this method does not subscribe itself.
     */
    public boolean connectToDevice(DeviceItemParcelable deviceItem) {
        AppLogger.info("FileTransferManager", "connectToDevice");
        boolean isConnected = false;

        if (deviceItem == null) {
            AppLogger.error("FileTransferManager", "connectToDevice deviceItem is null.");
            return false;
        }

        String targetUdn = deviceItem.getDeviceId();
        if (this.controlPoint == null) {
            AppLogger.error("FileTransferManager", "connectToDevice mTransferControlPoint is null.");
            return false;
        }

        Device targetDevice = this.controlPoint.getDevice(targetUdn);
        if (targetDevice == null) {
            AppLogger.error("FileTransferManager", "connectToDevice device is null.");
            return false;
        }

        Service fts1Service = targetDevice.getService("urn:samsung.com:service:FileTransport:1");
        if (fts1Service == null) {
            AppLogger.error("FileTransferManager", "connectToDevice service is null.");
            return false;
        }
        int count = 1;
        while (!isConnected) {
            if (count > 3) {
                break;
            }
            isConnected = this.controlPoint.isSubscribedToService(fts1Service);
            count++;
        }
        AppLogger.info("FileTransferManager", "connectToDevice isSubscribedToDevice = " + isConnected);
        return isConnected;
    }

    /**
     * Carries the session ID, peer name, file name, formatted total size and percent for
     * FtcSendDialog; the session must have a device item and a current file.
     */
    public final Intent buildSendDialogIntent(Context ctx, TransferSession info) {
        Intent intent = new Intent(ctx, FtcSendDialog.class);
        String sessionId = info.getSessionId();
        String peerName = info.getDeviceItem().getDeviceName();
        String fileName = info.getCurrentFile().getName();
        String totalSize = Formatter.formatFileSize(ctx, info.getTotalSize());

        intent.putExtra("SessionID", sessionId);
        intent.putExtra("TargetDevice", peerName);
        intent.putExtra("FileName", fileName);
        intent.putExtra("TotalSize", totalSize);
        intent.putExtra("PercentInt", getProgressPercent(info));
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        return intent;
    }

    /**
     * Resolves the target through TransferControlPoint.getInstance() rather than the controlPoint
     * field and returns its session ID; a null deviceItem returns "".
     */
    public final String createSession(final DeviceItemParcelable deviceItem, SessionRequest sessionRequest) {
        String sessionId = "";
        AppLogger.info("FileTransferManager", "createSession().");
        if (deviceItem == null) {
            AppLogger.error("FileTransferManager", "deviceItem is null");
            return sessionId;
        }
        String deviceId = deviceItem.getDeviceId();
        TransferControlPoint transferControlPoint = TransferControlPoint.getInstance();
        Device targetDevice = transferControlPoint.getDevice(deviceId);
        return TransferControlPoint.getInstance().createSession(targetDevice, sessionRequest);
    }

    /**
     * Integer percent rounded down, with the product taken in long: 333 of 1,000 gives 33, and a
     * total of 0 or less gives 0.
     */
    public final int getProgressPercent(TransferSession mSessionInfo) {
        long sentBytes = mSessionInfo.getSentBytes();
        long totalSize = mSessionInfo.getTotalSize();
        if (totalSize <= 0) {
            return 0;
        }
        return (int) ((100 * sentBytes) / totalSize);
    }

    /**
     * Successes are the first element returned by queryTransferResultFromDb for value 1, and
     * failures are fileNumber minus that, floored at 0 (5 files, 3 successes give 2). It then
     * broadcasts, shows the result notification and deletes the shared contacts file.
     */
    public final void displaySentResult(TransferSession mSessionInfo, boolean isForceClosed, int failedReason) {
        if (mSessionInfo == null) {
            AppLogger.error("FileTransferManager", "displaySentResult sessionInfo is null");
            return;
        }

        int fileNumber = mSessionInfo.getFileNumber();
        int sentSuccess = (Integer) WifiDirectDbManager.queryTransferResultFromDb(mSessionInfo.getSessionId(), 1).get(0);

        int sentFail = fileNumber - sentSuccess;
        if (sentFail < 0) {
            AppLogger.error("FileTransferManager", "displaySentResult failedCnt < 0. failed count = " + sentFail);
            sentFail = 0;
        }

        sendFinishedBroadcast(mSessionInfo, isForceClosed, failedReason, sentSuccess, sentFail);
        // The notification is skipped only for an import request with reason 2, which
        // handleCancelByReceiver deals with; reason 3 is shown by the block below, so every other
        // case shows exactly one notification.
        if (!"ImportRequest".equals(mSessionInfo.getFileType()) || failedReason != 2) {
            AppLogger.info("FileTransferManager", "displaySentResult displayResultOnlyByNotification failedReasonInt = " + failedReason);
            if (failedReason != 3) {
                TransferInfo mTransferInfo = new TransferInfo(WiFiDirectFtUtils.parseSessionId(mSessionInfo.getSessionId()), sentSuccess, sentFail, 1, mSessionInfo.getDeviceItem().getDeviceName());
                FileTransferNotifier.showResultNotification(mTransferInfo, failedReason);
            }
        }

        if (failedReason == 3) {
            AppLogger.info("FileTransferManager", "displaySentResult TRANSFER_FAILED_REASON_NETWORK ");
            TransferInfo mTransferInfo = new TransferInfo(
                    WiFiDirectFtUtils.parseSessionId(mSessionInfo.getSessionId()), sentSuccess, sentFail, 1, mSessionInfo.getDeviceItem().getDeviceName());
            FileTransferNotifier.showResultNotification(mTransferInfo, failedReason);
        }

        if (mSessionInfo.getCurrentFile() != null && isShareContactsSession(mSessionInfo)) {
            try {
                AppLogger.info("FileTransferManager", "displaySentResult delete temp file");
                // deleteFile removes the file from the app's private files directory.
                AppContextHolder.getContext().deleteFile("android.vcf");
            } catch (SecurityException e) {
                AppLogger.error("FileTransferManager", "delete shared file failed");
            }
        }
    }

    /**
     * Works only while the session is still in sessions; after clearResourceBySessionId the lookup
     * gives null and displaySentResult just logs.
     */
    public void displaySentResultById(String sessionId, boolean isForceClosed, int failedReason) {
        if (sessionId == null) {
            AppLogger.error("FileTransferManager", "displaySentResult sessionId is null");
        } else {
            displaySentResult((TransferSession) this.sessions.get(sessionId), isForceClosed, failedReason);
        }
    }

    /**
     * Acts only when msg.arg2 is 2, opening the refusal dialog as the same user handle the
     * broadcast uses, and only when Wi-Fi Direct is not connected. Both start failures are logged,
     * and sessionInfo must have a device item.
     */
    public final void handleCancelByReceiver(Message msg, TransferSession sessionInfo) {
        if (msg.arg2 == 2) {
            AppLogger.info("FileTransferManager", "handleMessage() IMPORT_REQUEST had been canceled by receiver.");
            Context context = AppContextHolder.getContext();
            Intent intent = new Intent(context, FtsReceiveConfirmDialog.class);
            intent.putExtra("direction", "refuse");
            intent.putExtra("SenderFriendlyName", sessionInfo.getDeviceItem().getDeviceName());
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            AppLogger.info("FileTransferManager", "handleMessage() isWiFiDirectConnected = " + DeviceIdProvider.isWifiDirectConnected());
            if (!DeviceIdProvider.isWifiDirectConnected()) {
                try {
                    ContextEx.startActivityAsUser(context, intent, null, UserHandleEx.getUserHandle(-2));
                } catch (ActivityNotFoundException e) {
                    AppLogger.error("FileTransferManager", "doFileTransferCancelByReceiver startActivityAsUser failed");
                } catch (NoExtAPIException e2) {
                    AppLogger.error("FileTransferManager", "doFileTransferCancelByReceiver startActivityAsUser failed");
                }
            }
        }
    }
}
