/*
 * Runs the Wi-Fi Direct file-sending side of the app as an Android service. onStartCommand takes
 * the files to send as "type:path" strings, the target device name and an IP prefix. The service
 * then watches devices reported through the transfer control point and starts a TransferStarter
 * thread when the matching device appears. That thread calls back into sendTransferItem, which
 * connects to the device, turns HEIF images into JPEG copies, builds a TransferSession, registers
 * it with FileTransferManager, shows progress notifications and records the files in the database.
 * Helper classes reach the shared fields (pending file list, send thread, first-session results,
 * handlers) through the static dispatch and accessor methods. onCreate must finish before a start
 * command is handled, and onDestroy tears everything down and kills the process.
 */
package com.hihonor.android.wfdft.ftc;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.NetworkInfo;
import android.net.wifi.p2p.WifiP2pInfo;
import android.net.wifi.p2p.WifiP2pManager;
import android.os.BadParcelableException;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Parcelable;
import android.os.Process;
import android.os.RemoteCallbackList;
import android.os.RemoteException;
import android.os.UserHandle;
import android.provider.ContactsContract;
import android.text.TextUtils;
import android.widget.Toast;

import com.hihonor.android.content.ContextEx;
import com.hihonor.android.os.UserHandleEx;
import com.hihonor.android.util.NoExtAPIException;
import com.hihonor.android.wfdft.EmptyService;
import com.hihonor.android.wfdft.R;
import com.hihonor.android.wfdft.common.DeviceItemParcelable;
import com.hihonor.android.wfdft.provider.WiFiDirectProvider;
import com.hihonor.android.wfdft.ui.FtsReceiveConfirmDialog;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import unnamed.AppContextHolder;
import unnamed.AppLogger;
import org.cybergarage.upnp.Device;
import unnamed.ConfirmTimeoutTask;
import unnamed.ContactVcardReader;
import unnamed.DeviceAddTimeoutTask;
import unnamed.DeviceChangedCallback;
import unnamed.DeviceIdProvider;
import unnamed.DestroyDeviceApiThread;
import unnamed.EventHandler;
import unnamed.ConnectionReceiver;
import unnamed.FileServiceStartThread;
import unnamed.FileTransferListener;
import unnamed.FileTransferNotifier;
import unnamed.FtcBinderBase;
import unnamed.FtcServiceStub;
import unnamed.IntentExtras;
import unnamed.PowerKit;
import unnamed.PowerKitCallback;
import unnamed.PowerKitListener;
import unnamed.StartupTask;
import unnamed.TableCleanupTask;
import unnamed.TransferControlPoint;
import unnamed.TransferInfo;
import unnamed.FileTransferManager;
import unnamed.TransferReporter;
import unnamed.TransferSession;
import unnamed.TransferStarter;
import unnamed.WiFiDirectFtUtils;

public class FtcService extends Service {
    static {
        // These defaults stay in force when the WifiP2pManager fields cannot be read by
        // reflection. Both lookups share one try block, so if the first field is missing the
        // second lookup is skipped and connectionFailValue stays 3.
        connectionFailValue = 3;
        connectStateExtraKey = "extraState";
        try {
            Field wifiP2pStateChangeAction = WifiP2pManager.class.getField("EXTRA_WIFI_P2P_CONNECT_STATE");
            if (wifiP2pStateChangeAction != null) {
                String extraKey = String.valueOf(wifiP2pStateChangeAction.get(null));
                if (!extraKey.isEmpty()) {
                    connectStateExtraKey = extraKey;
                } else {
                    AppLogger.error("FtcService", "WifiP2pManager's EXTRA_WIFI_P2P_CONNECT_STATE is null.");
                }
            } else {
                AppLogger.error("FtcService", "EXTRA_WIFI_P2P_CONNECT_STATE field is null.");
            }
            // The fail value is taken only when the field holds an Integer; any other value leaves
            // the default of 3.
            Object connectionState = WifiP2pManager.class.getField("WIFI_P2P_STATE_CONNECTION_FAIL").get(null);
            if (connectionState instanceof Integer) {
                connectionFailValue = ((Integer) connectionState).intValue();
            } else {
                AppLogger.error("FtcService", "WifiP2pManager's WIFI_P2P_STATE_CONNECTION_FAIL is null.");
            }
        } catch (NoSuchFieldException | IllegalArgumentException | IllegalAccessException e) {
            AppLogger.error("FtcService", "get WifiP2pManager field failed");
        }
    }

    /**
     * Holds the remote DeviceChangedCallback listeners. handleDeviceAdded, notifyDeviceRemoved and
     * finishActivity broadcast to them, and onDestroy kills the list.
     */
    public final RemoteCallbackList callbackList = new RemoteCallbackList<>();

    public FileTransferManager fileTransferManager;

    public String localDeviceName;

    /**
     * The same binder instance is handed to every client in onBind.
     */
    public final FtcBinderBase binder = new FtcServiceStub(this);

    public boolean initialized = false;

    /**
     * Pending files for the next send, each entry shaped "type:path". onStartCommand replaces the
     * list from the intent, and clearFileList, stopForegroundService and onDestroy empty it.
     */
    public List sendFilePathList = new ArrayList<>();

    /**
     * A discovered device qualifies as the send target only if its IP address starts with this
     * prefix; isDeviceToSend rejects every device while it is null.
     */
    public String connectIpHead = null;

    /**
     * connectionFailValue and connectStateExtraKey are filled in by the static initializer and
     * read by handleWifiConnectionChanged.
     */
    public static int connectionFailValue;

    public static String connectStateExtraKey;

    /**
     * Comes from the start intent; readySendDevice refuses to start a transfer while it is false.
     */
    public boolean wifiDirectConnected = false;

    /**
     * The target device must report exactly this name, compared case-sensitively.
     */
    public String sendDeviceName;

    /**
     * While true, added devices are still forwarded to the callbacks but are never chosen as the
     * send target.
     */
    public boolean deviceAddDisabled = false;

    /**
     * Used as the sender name in fillSessionInfo only when getLocalDeviceName returns null.
     */
    public String defaultSenderName = "";

    /**
     * The random id of the last failed session created by showFailedSentResult; showSendFailed
     * parses it again to address the result notification.
     */
    public String sessionId;

    public FileTransferListener fileTransferListener;

    public boolean powerKitEnabled;

    /**
     * Copied from the intent and reset at once in onStartCommand; while set, it arms the 60-second
     * device-add timeout.
     */
    public boolean searchTimeout = false;

    /**
     * sessionFriendlyName and the first* fields hold the result of the session whose notification
     * made the service foreground. updateFirstSessionResult fills them, and stopForegroundService
     * and onDestroy use them to restore that notification.
     */
    public String sessionFriendlyName;

    public PowerKit powerKit;

    /**
     * Built during construction on the main thread, so its tasks run there. It carries the
     * 60-second device-add timeout and the 3-second startup task.
     */
    public Handler mainHandler = new Handler();

    /**
     * Runs confirmTimeoutTask 120 seconds after an ImportRequest session is started.
     */
    public Handler confirmHandler = new Handler();

    public ConfirmTimeoutTask confirmTimeoutTask = new ConfirmTimeoutTask(this);

    public DeviceAddTimeoutTask deviceAddTimeoutTask = new DeviceAddTimeoutTask(this);

    public int firstSuccNum = 0;

    public int firstFailedNum = 0;

    public long firstSessionTime = 0L;

    /**
     * 0 means no session currently owns the foreground notification. A nonzero value is the
     * notification id passed to startForeground.
     */
    public int foregroundSessionId = 0;

    public int firstFailedReason = 0;

    public StartupTask startupTask = new StartupTask(this);

    public TransferControlPoint p2pManager;

    /**
     * Non-null once a send thread has been started for the pending list; readySendDevice starts
     * another only while this is null. It is reset on a failed connection and in onDestroy.
     */
    public TransferStarter sendThread = null;

    /**
     * Receives message 1004 (a delayed timer armed in sendTransferItem), 1003 (failed result),
     * 8001 (send started) and 8002 (connection failed).
     */
    public Handler eventHandler = new EventHandler(this);

    /**
     * One receiver instance serves both filters registered in registerReceivers and is
     * unregistered in onDestroy.
     */
    public BroadcastReceiver connectionReceiver = new ConnectionReceiver(this);

    public PowerKitListener powerKitCallback = new PowerKitCallback(this);

    // Static accessors used by the helper classes of this service.
    public static void dispatchDeviceAdded(FtcService service, Device device) {
        service.handleDeviceAdded(device);
    }

    public static void dispatchDeviceRemoved(FtcService service, Device device) {
        service.notifyDeviceRemoved(device);
    }

    public static ConfirmTimeoutTask getConfirmTimeoutTask(FtcService service) {
        return service.confirmTimeoutTask;
    }

    public static Handler getConfirmHandler(FtcService service) {
        return service.confirmHandler;
    }

    public static void dispatchFirstSession(FtcService service, Intent intent) {
        service.handleFirstSession(intent);
    }

    public static void dispatchStopForeground(FtcService service) {
        service.stopForegroundService();
    }

    public static void dispatchDisplayResult(FtcService service) {
        service.displayResult();
    }

    public static boolean setPowerKitEnabled(FtcService service, boolean enabled) {
        service.powerKitEnabled = enabled;
        return enabled;
    }

    public static RemoteCallbackList getCallbackList(FtcService service) {
        return service.callbackList;
    }

    public static FileTransferManager getFileTransferManager(FtcService service) {
        return service.fileTransferManager;
    }

    public static TransferControlPoint getP2pManager(FtcService service) {
        return service.p2pManager;
    }

    public static TransferControlPoint setP2pManager(FtcService service, TransferControlPoint controlPoint) {
        service.p2pManager = controlPoint;
        return controlPoint;
    }

    public static String setDefaultSenderName(FtcService service, String senderName) {
        service.defaultSenderName = senderName;
        return senderName;
    }

    public static void dispatchSendFailed(FtcService service, Message msg) {
        service.showSendFailed(msg);
    }

    public static FileTransferListener getFileTransferListener(FtcService service) {
        return service.fileTransferListener;
    }

    public static TransferStarter setSendThread(FtcService service, TransferStarter thread) {
        service.sendThread = thread;
        return thread;
    }

    public static void dispatchSendTransferItem(FtcService service, List fileList, DeviceItemParcelable senderDevice) {
        service.sendTransferItem(fileList, senderDevice);
    }

    public static List getSendFilePathList(FtcService service) {
        return service.sendFilePathList;
    }

    public static void dispatchClearFileList(FtcService service) {
        service.clearFileList();
    }

    public static void dispatchReleasePowerKit(FtcService service) {
        service.releasePowerKit();
    }

    public static void dispatchAcquirePowerKit(FtcService service) {
        service.acquirePowerKit();
    }

    public static Handler getEventHandler(FtcService service) {
        return service.eventHandler;
    }

    public static Device findDevice(FtcService service, String deviceId) {
        return service.getDevice(deviceId);
    }

    public static void dispatchImportTransfer(FtcService service, DeviceItemParcelable device) {
        service.startImportTransfer(device);
    }

    public static void dispatchConnectionChanged(FtcService service, Intent intent) {
        service.handleWifiConnectionChanged(intent);
    }

    /**
     * First decides whether the added device is the pending send target, then reports the device
     * to every registered callback whether or not it was chosen.
     */
    public final void handleDeviceAdded(Device localDevice) {
        DeviceItemParcelable device;
        if (!this.deviceAddDisabled) {
            device = new DeviceItemParcelable(localDevice);
            if (isDeviceToSend(device)) {
                if (this.sendFilePathList != null && this.sendFilePathList.size() != 0) {
                    // readySendDevice may still decline, but the device-add timeout is cancelled
                    // in any case once a matching device shows up while files are pending.
                    readySendDevice(device);
                    this.mainHandler.removeCallbacks(this.deviceAddTimeoutTask);
                } else {
                    AppLogger.error("FtcService", "readySendDevice mSendFilePathList is empty.");
                }
            }
        }
        // beginBroadcast returns a snapshot count and must be paired with finishBroadcast;
        // getBroadcastItem is valid only between the two calls.
        int i = this.callbackList.beginBroadcast();
        int index = 0;
        while (index < i) {
            try {
                // Each callback gets its own freshly built parcelable instead of sharing one
                // object.
                device = new DeviceItemParcelable(localDevice);
                ((DeviceChangedCallback) this.callbackList.getBroadcastItem(index)).onDeviceAdded(device);
            } catch (RemoteException e) {
                AppLogger.error("FtcService", "device Added failed");
            } catch (Exception e) {
                AppLogger.error("FtcService", "device Added error");
            }
            index++;
        }
        this.callbackList.finishBroadcast();
    }

    public final boolean isDeviceToSend(DeviceItemParcelable deviceItem) {
        String deviceIp = deviceItem.getIpAddress();
        String deviceName = deviceItem.getDeviceName();
        AppLogger.info("FtcService", "isDeviceToSend:mSendDevice: " + this.sendDeviceName + "and the added device's name is: " + deviceName);
        if (deviceName == null || this.connectIpHead == null || deviceIp == null || this.sendDeviceName == null) {
            AppLogger.error("FtcService", "isDeviceToSend receiver,mConnectIpHead,deviceIp or mSendDevice is null.");
            return false;
        }
        if (WiFiDirectFtUtils.isMySelfDevice(deviceItem.getDeviceId()) || !deviceIp.startsWith(this.connectIpHead) || !this.sendDeviceName.equals(deviceName))
            return false;
        return true;
    }

    /**
     * The sendThread check keeps a single transfer per pending list; a second matching device
     * arriving before the thread is cleared is ignored.
     */
    public final void readySendDevice(DeviceItemParcelable device) {
        if (!this.wifiDirectConnected) {
            AppLogger.error("FtcService", "readySendDevice WiFiDirectConnected is false");
            return;
        }
        if (!WiFiDirectFtUtils.isMySelfDevice(device.getDeviceId()) && this.sendThread == null) {
            this.sendThread = new TransferStarter(this, this.sendFilePathList, device);
            this.sendThread.start();
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        AppLogger.info("FtcService", "onBind()");
        return this.binder;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        this.powerKit = PowerKit.getInstance(this, this.powerKitCallback);
        sendBroadcastAsUser(new Intent("android.wifidirect.action.START_FTC_SERVICE"), UserHandleEx.getUserHandle(-2), "com.hihonor.android.wfdft.permission.ACCESS_INTERFACE");
        this.p2pManager = TransferControlPoint.getInstance();
        this.fileTransferManager = FileTransferManager.getInstance();
        this.fileTransferManager.setControlPoint(this.p2pManager);
        this.fileTransferListener = new FileTransferListener(this, null);
        this.p2pManager.addDeviceChangeListener(this.fileTransferListener);
        this.p2pManager.start();
        registerReceivers();
        this.initialized = true;
        // When the provider table has 10000 rows or more, an asynchronous task receives the
        // current count; below that no cleanup is started.
        int tableTotalcount = WiFiDirectProvider.getTableTotalCount();
        if (tableTotalcount >= 10000) {
            AppLogger.info("FtcService", "mTableTotalCount is " + tableTotalcount);
            new TableCleanupTask().execute(new Integer[]{Integer.valueOf(tableTotalcount)});
        }
        // Stops any EmptyService left running, since startSendFiles is the place that starts it.
        stopEmptyService();
    }

    @Override
    public void onDestroy() {
        // Teardown runs in this order: restore the first-session notification, cancel the others,
        // report unfinished sessions, clear the pending files and UI, destroy the device API, then
        // release receivers and callback lists.
        this.sendThread = null;
        stopForeground(true);
        stopEmptyService();
        if (this.foregroundSessionId != 0 && this.sessionFriendlyName != null)
            FileTransferNotifier.recoverFirstNotification(new TransferInfo(this.foregroundSessionId, this.firstSuccNum, this.firstFailedNum, 1, this.sessionFriendlyName), this.firstFailedReason, this.firstSessionTime);
        AppLogger.info("FtcService", "FtcService: onDestroy mFirstFailedReason = " + this.firstFailedReason);
        this.foregroundSessionId = 0;
        cancelAllNotifications();
        // Reports each session still registered as ended with result type 3 and releases the Wi-Fi
        // lock.
        displayResult();
        WiFiDirectFtUtils.setEnabled(false);
        if (this.sendFilePathList != null) {
            AppLogger.info("FtcService", "onDestroy/Warning: Clear mSendFilePathList");
            this.sendFilePathList.clear();
        }
        finishActivity();
        if (this.fileTransferManager != null)
            this.fileTransferManager.finishFtcSendDialog(null, true);
        destroyDeviceApi();
        unregisterReceiver(this.connectionReceiver);
        DeviceIdProvider.setGroupOwner(false);
        this.callbackList.kill();
        if (this.fileTransferManager != null)
            this.fileTransferManager.getSendingInfoCallbacks().kill();
        if (this.fileTransferManager != null)
            FileTransferManager.reset();
        TransferReporter.getInstance().clear();
        super.onDestroy();
        // Killing the process means a later start re-runs the static initializer and onCreate
        // against fresh singletons.
        Process.killProcess(Process.myPid());
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // The initialized flag is set only in onCreate and cleared once an intent is handled, so
        // only the first start command after process creation is processed. Later commands return
        // at once until onDestroy kills the process and the service is created again.
        if (!this.initialized)
            return START_REDELIVER_INTENT;
        if (intent != null) {
            // Every extra is read on each handled start command, so a missing extra overwrites the
            // earlier value rather than keeping it.
            this.wifiDirectConnected = IntentExtras.getBooleanExtra(intent, "wifidirectConnected");
            this.connectIpHead = IntentExtras.getStringExtra(intent, "iphead");
            try {
                // A malformed parcel in the intent can throw while the list is unpacked; in that
                // case the previous file list is kept.
                ArrayList<String> filePathList = intent.getStringArrayListExtra("filepath");
                if (filePathList != null) {
                    this.sendFilePathList = filePathList;
                } else {
                    AppLogger.error("FtcService", "onStartCommand send file is null.");
                }
            } catch (ArrayIndexOutOfBoundsException | BadParcelableException e) {
                AppLogger.error("FtcService", "getStringArrayListExtra get data error");
            }
            this.localDeviceName = IntentExtras.getStringExtra(intent, "local_device");
            this.sendDeviceName = IntentExtras.getStringExtra(intent, "send_device");
            this.searchTimeout = IntentExtras.getBooleanExtra(intent, "SearchTimeout");
            (new FileServiceStartThread(this, "fileServiceStartThread")).start();
            this.initialized = false;
            if (this.searchTimeout) {
                this.searchTimeout = false;
                if (this.sendFilePathList != null && this.sendFilePathList.size() != 0) {
                    AppLogger.info("FtcService", "onStartCommand After 60s,DeviceAddTimeoutRunnable");
                    // The 60-second timeout is armed only when there are files waiting for a
                    // target device.
                    this.mainHandler.postDelayed(this.deviceAddTimeoutTask, 60000L);
                }
            }
            this.mainHandler.postDelayed(this.startupTask, 3000L);
        } else {
            AppLogger.error("FtcService", "onStartCommand intent is null.");
        }
        // START_REDELIVER_INTENT asks the system to redeliver the last intent if the process dies
        // before the command completes.
        return START_REDELIVER_INTENT;
    }

    /**
     * Decides connection state from the broadcast. A missing state extra reads as -1 and passes
     * the check, so the NetworkInfo connected flag decides alone.
     */
    public final void handleWifiConnectionChanged(Intent intent) {
        Parcelable networkExtra = IntentExtras.getParcelableExtra(intent, "networkInfo");
        Parcelable p2pInfo = IntentExtras.getParcelableExtra(intent, "wifiP2pInfo");
        NetworkInfo networkInfo = networkExtra instanceof NetworkInfo ? (NetworkInfo) networkExtra : null;
        WifiP2pInfo wifiP2pInfo = (p2pInfo instanceof WifiP2pInfo) ? (WifiP2pInfo) p2pInfo : null;
        if (networkInfo == null) {
            AppLogger.error("FtcService", "onReceive WIFI_P2P_CONNECTION_CHANGED_ACTION networkInfo is null. ");
            return;
        }
        // Example: with the default fail value 3, an intent whose state extra is 3 counts as
        // disconnected even if NetworkInfo reports connected, so the pending files are dropped.
        boolean connectionState = (IntentExtras.getIntExtra(intent, connectStateExtraKey, -1) != connectionFailValue && networkInfo.isConnected());
        if (!connectionState) {
            AppLogger.info("FtcService", "onReceive wifi p2p is not connected clearFile");
            clearFileList();
            return;
        }
        AppLogger.info("FtcService", "onReceive wifi p2p is connected. stopPeerDiscovery ");
        // The group-owner role is recorded only when the broadcast carries WifiP2pInfo; discovery
        // is stopped either way once connected.
        if (wifiP2pInfo != null)
            DeviceIdProvider.setGroupOwner(wifiP2pInfo.isGroupOwner);
        DeviceIdProvider.stopPeerDiscovery(getApplicationContext());
    }

    public final void clearFileList() {
        // Clears both the shared list held by WiFiDirectFtUtils and this service's pending list.
        WiFiDirectFtUtils.getFilePathList().clear();
        if (this.sendFilePathList != null)
            this.sendFilePathList.clear();
        AppLogger.warn("FtcService", "Warning: Clear mSendFilePathList");
    }

    /**
     * The missing-id default of -1 matches foregroundSessionId only if that id is -1, so intents
     * without an id normally update no stored result. When no sessions remain, the 1004 timer is
     * cancelled and the power-kit hold is released.
     */
    public final void handleFirstSession(Intent intent) {
        updateFirstSessionResult(IntentExtras.getIntExtra(intent, "FirstSessionId", -1), IntentExtras
                .getStringExtra(intent, "FirstFriendName"), IntentExtras.getIntExtra(intent, "FirstSuccNum", 0), IntentExtras
                .getIntExtra(intent, "FirstFaildNum", 0), IntentExtras.getIntExtra(intent, "FirstFaildReason", 0));
        if (this.fileTransferManager.isSessionEmpty()) {
            this.eventHandler.removeMessages(1004);
            releasePowerKit();
        }
    }

    public final void registerReceivers() {
        // Import and data actions need senders that hold the interface permission. Wi-Fi P2P
        // connection and user-switch broadcasts are accepted from any sender. Both filters are
        // registered for all users.
        IntentFilter importFilter = new IntentFilter();
        importFilter.addAction("android.intent.action.AGREE_IMPORT");
        importFilter.addAction("android.intent.action.FTC_SESSION_FINISHED");
        importFilter.addAction("android.action.CLEAR_DATA_FROM_DB");
        importFilter.addAction("android.intent.action.RECEIVE_IMPORT_VCARD");
        IntentFilter connectionFilter = new IntentFilter();
        connectionFilter.addAction("android.net.wifi.p2p.CONNECTION_STATE_CHANGE");
        connectionFilter.addAction("android.intent.action.USER_SWITCHED");
        try {
            UserHandle userAll = UserHandleEx.ALL;
            ContextEx.registerReceiverAsUser(this, this.connectionReceiver, userAll, importFilter, "com.hihonor.android.wfdft.permission.ACCESS_INTERFACE", null, Context.RECEIVER_EXPORTED);
            ContextEx.registerReceiverAsUser(this, this.connectionReceiver, userAll, connectionFilter, null, null, Context.RECEIVER_EXPORTED);
        } catch (IllegalStateException | NoExtAPIException e) {
            AppLogger.error("FtcService", "registerBroadcastReceiver registerReceiverAsUser failed");
        }
    }

    /**
     * Does nothing unless the power kit reported itself enabled. The requested hold lasts 30 × 60
     * × 1000 = 1,800,000 ms.
     */
    public final void acquirePowerKit() {
        if (this.powerKitEnabled)
            try {
                this.powerKit.applyForResourceUse("com.hihonor.android.wfdft", 65535, 30L * 60L * 1000L, "Send resource file to the end");
            } catch (RemoteException e) {
                AppLogger.error("FtcService", "calling power kit api error");
            }
    }

    /**
     * Each callback receives its own parcelable built from the removed device, and the broadcast
     * is closed with finishBroadcast.
     */
    public final void notifyDeviceRemoved(Device dc) {
        int i = this.callbackList.beginBroadcast();
        for (int idx = 0; idx < i; idx++) {
            try {
                DeviceItemParcelable device = new DeviceItemParcelable(dc);
                ((DeviceChangedCallback) this.callbackList.getBroadcastItem(idx)).onDeviceRemoved(device);
            } catch (RemoteException e) {
                AppLogger.error("FtcService", "deviceRemoved failed");
            }
        }
        this.callbackList.finishBroadcast();
    }

    /**
     * Builds a one-item list holding the contacts vCard entry and starts a separate
     * TransferStarter for it; the sendThread field is not set, so this does not block a pending
     * file send.
     */
    public final void startImportTransfer(DeviceItemParcelable device) {
        List list = new ArrayList();
        list.add(buildImportRequestItem());
        (new TransferStarter(this, list, device)).start();
    }

    /**
     * Synchronized so that send threads entering at the same time do not interleave connection and
     * session setup. Each call re-arms the 1004 timer 1,500,000 ms (25 minutes) ahead and acquires
     * the power kit before validating its arguments.
     */
    public final synchronized void sendTransferItem(List fileList, DeviceItemParcelable senderDevice) {
        AppLogger.info("FtcService", "enter sendTransferItem");
        FileTransferNotifier.cancelNotification(101);
        this.eventHandler.removeMessages(1004);
        acquirePowerKit();
        this.eventHandler.sendMessageDelayed(this.eventHandler.obtainMessage(1004), 1500000L);
        if (fileList != null && fileList.size() != 0 && senderDevice != null) {
            boolean isConnect = this.fileTransferManager.connectToDevice(senderDevice);
            AppLogger.info("FtcService", "sendTransferItem isConnected = " + isConnect);
            if (isConnect) {
                startSendFiles(fileList, senderDevice);
            } else {
                AppLogger.warn("FtcService", "sendTransferItem Failed to transfer because controlPoint is not connect");
                // On a failed connection the send thread is forgotten so a later device event can
                // retry. Message 8002 carries the file count in arg1 and fires after 3 seconds
                // unless sendSessionItem cancels it first.
                this.sendThread = null;
                Message msg = this.eventHandler.obtainMessage(8002);
                msg.arg1 = fileList.size();
                this.eventHandler.sendMessageDelayed(msg, 3000L);
            }
        } else {
            AppLogger.error("FtcService", "sendTransferItem fileList is illegal or item is null");
        }
    }

    /**
     * Keeps the transfer alive by starting EmptyService and taking the Wi-Fi lock, stops peer
     * discovery, then turns the "type:path" list into a session. The caller's list is copied
     * first, so conversion does not touch it.
     */
    public final void startSendFiles(List fileList, DeviceItemParcelable senderDevice) {
        Intent emptyIntent = new Intent(this, EmptyService.class);
        Intent emptyService = WiFiDirectFtUtils.createExplicitIntent(getApplicationContext(), emptyIntent);
        if (emptyService != null) {
            AppLogger.info("FtcService", "FTC start EmptyService");
            ContextEx.startServiceAsUser(this, emptyService, Process.myUserHandle());
        }
        FileTransferManager.acquireWifiLock();
        DeviceIdProvider.stopPeerDiscovery(getApplicationContext());
        AppLogger.info("FtcService", " stopPeerDiscovery in sendTransferItem");
        ArrayList<String> convertedFileList = new ArrayList();
        ArrayList<String> usefulFileList = new ArrayList();
        usefulFileList.addAll(fileList);
        int listSize = usefulFileList.size();
        ArrayList<String> sendFilePath = new ArrayList();
        convertHeifFiles(convertedFileList, usefulFileList, listSize, sendFilePath);
        TransferSession sessionInfo = constructSessionInfo(senderDevice, convertedFileList);
        // A null session means constructSessionInfo has already reported the failure, so nothing
        // more is shown here.
        if (sessionInfo == null) {
            AppLogger.error("FtcService", "sendTransferItem: Get session info failed");
            return;
        }
        if (sessionInfo.getFileType().startsWith("ImportRequest")) {
            // A receiver that cannot import gets a "notSupportImport" dialog and no session is
            // registered. Otherwise a 120-second confirmation timeout starts before the session is
            // sent.
            if (!senderDevice.isCanImport()) {
                Intent dialogIntent = new Intent(this, FtsReceiveConfirmDialog.class);
                dialogIntent.putExtra("direction", "notSupportImport");
                dialogIntent.putExtra("SenderFriendlyName", senderDevice.getDeviceName());
                // NEW_TASK is needed to start an activity from a non-activity context.
                dialogIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                try {
                    ContextEx.startActivityAsUser(AppContextHolder.getContext(), dialogIntent, null, UserHandleEx.getUserHandle(-2));
                } catch (ActivityNotFoundException | NoExtAPIException e) {
                    AppLogger.error("FtcService", "subscriptionTransferStatusEvent startActivityAsUser failed");
                }
                return;
            }
            this.confirmHandler.postDelayed(this.confirmTimeoutTask, 120000L);
        }
        sendSessionItem(senderDevice, convertedFileList, sendFilePath, sessionInfo);
    }

    /**
     * The name passed in the start intent wins. Otherwise the local device's friendly name is
     * used, and null is returned if neither exists.
     */
    public final String getLocalDeviceName() {
        Device device = this.fileTransferManager.getLocalDevice();
        String localNameValue = this.localDeviceName;
        if (localNameValue == null)
            if (device != null) {
                localNameValue = device.getFriendlyName();
            } else {
                AppLogger.error("FtcService", "localDeviceName is null");
            }
        return localNameValue;
    }

    /**
     * Walks the first listSize entries. Entries that are null or lack a colon are dropped from
     * both output lists. The two outputs stay aligned: convertedFileList gets the "type:path"
     * entry and sendFilePath gets the bare path.
     */
    public final void convertHeifFiles(ArrayList convertedFileList, ArrayList allFileList, int listSize, ArrayList sendFilePath) {
        for (int i = 0; i < listSize; i++) {
            String originFile = (String) allFileList.get(i);
            if (originFile == null)
                continue;
            String[] fileInfo = originFile.split(":");
            if (fileInfo.length <= 1)
                continue;
            String filePath = fileInfo[1];
            // The extension check is case-insensitive, so "IMG.heic" and "IMG.HEIF" are both
            // converted.
            if (filePath.toUpperCase(Locale.getDefault()).endsWith(".HEIC") || filePath.toUpperCase(Locale.getDefault()).endsWith(".HEIF")) {
                int result = -1;
                String jpgPath = getConvertedJpgPath(filePath);
                String fileName = fileInfo[0];
                String jpgFileList = (new StringBuilder(1024)).append(fileName).append(":").append(jpgPath).toString();
                try {
                    // The converter is looked up by reflection; if it is missing or throws, result
                    // stays -1 and the original file is sent unchanged.
                    Class<?> heifUtils = Class.forName("android.media.HeifUtilsEx");
                    Object retObject = heifUtils.getMethod("convertHeifToJpg", new Class[]{String.class, String.class}).invoke(heifUtils.newInstance(), new Object[]{filePath, jpgPath});
                    if (retObject instanceof Integer)
                        result = Integer.valueOf(((Integer) retObject).intValue()).intValue();
                } catch (ClassNotFoundException | InstantiationException | IllegalAccessException | NoSuchMethodException | InvocationTargetException e) {
                    AppLogger.errorWithCause("FtcService", "convert Heif To Jpg failed:", e.getMessage());
                }
                // Only return codes 0 and -6 switch the entry to the JPEG copy. Example:
                // "image:/sdcard/a.heic" becomes "image:<files dir>/a.jpg" on success.
                if (result == 0 || result == -6) {
                    originFile = jpgFileList;
                    filePath = jpgPath;
                }
            }
            sendFilePath.add(filePath);
            convertedFileList.add(originFile);
        }
    }

    /**
     * Replaces what follows the last dot of the final path segment with "jpg", so ".../a.heic"
     * becomes ".../a.jpg". A name with no dot, such as "photo", becomes "jpg". A null path is
     * returned unchanged.
     */
    public final String toJpgPath(String path) {
        if (path == null)
            return path;
        String[] pathSplitArr = path.split((File.separatorChar == '\\') ? "\\\\" : File.separator);
        int length = pathSplitArr.length;
        String fileName = pathSplitArr[length - 1];
        return path.replace(fileName, fileName.substring(0, fileName.lastIndexOf('.') + 1) + "jpg");
    }

    /**
     * Puts the converted copy in the app's private files directory under the source file name. If
     * the canonical path cannot be read, targetPath stays null and toJpgPath returns null.
     */
    public final String getConvertedJpgPath(String path) {
        String[] pathSplitArr = path.split((File.separatorChar == '\\') ? "\\\\" : File.separator);
        String fileName = pathSplitArr[pathSplitArr.length - 1];
        String targetPath = null;
        File filesDir = getFilesDir();
        try {
            targetPath = new StringBuilder(filesDir.getCanonicalPath()).append(File.separator).append(fileName).toString();
        } catch (IOException e) {
            AppLogger.errorWithCause("FtcService", "getFilesDir failed:", e.getMessage());
        }
        return toJpgPath(targetPath);
    }

    /**
     * Records a session that never started: it gets a random id from 0 to 2147483646, and if no
     * other session is active that id becomes the foreground id, so the result can later be stored
     * as the first session. Message 1003 carries the count, result type and device name after 3
     * seconds.
     */
    public final void showFailedSentResult(DeviceItemParcelable senderDevice, ArrayList fileList, int resultType) {
        AppLogger.info("FtcService", "showFailedSentResult");
        TransferSession sessionInfo = new TransferSession();
        sessionInfo.setDevice(senderDevice);
        SecureRandom random = new SecureRandom();
        this.sessionId = String.valueOf(random.nextInt(2147483647));
        sessionInfo.setSessionId(this.sessionId);
        if (this.fileTransferManager.isSessionEmpty())
            this.foregroundSessionId = WiFiDirectFtUtils.parseSessionId(this.sessionId);
        Message msg = this.eventHandler.obtainMessage(1003, fileList.size(), resultType, senderDevice.getDeviceName());
        this.eventHandler.sendMessageDelayed(msg, 3000L);
        this.fileTransferManager.insertFilesInfoInDb(sessionInfo, fileList, resultType);
    }

    /**
     * Sorts the listed files into zero-length, non-empty and missing groups and adds up the bytes
     * of the non-empty ones. The file type kept is that of the last accepted entry.
     */
    public final TransferSession constructSessionInfo(DeviceItemParcelable senderDevice, ArrayList fileList) {
        TransferSession sessionInfo = new TransferSession();
        sessionInfo.setDevice(senderDevice);
        AppLogger.info("FtcService", "constructSessionInfo");
        long totalSize = 0L;
        ArrayList<String> unCompleteList = new ArrayList();
        ArrayList<String> finalList = new ArrayList();
        ArrayList<String> sessionList = new ArrayList();
        String localDeviceName = getLocalDeviceName();
        for (String s : (ArrayList<String>) fileList) {
            if (s == null)
                continue;
            String[] fileInfo = s.split(":");
            if (fileInfo.length <= 0)
                continue;
            // An ImportRequest entry returns at once with only sender name and type set, and no
            // file list, provided a local name is known.
            if (localDeviceName != null && "ImportRequest".equals(fileInfo[0])) {
                sessionInfo.setSenderName(localDeviceName);
                sessionInfo.setFileType(fileInfo[0]);
                return sessionInfo;
            }
            // An entry with more than one colon is skipped, because its path would be cut at the
            // second colon.
            if (fileInfo.length > 2) {
                AppLogger.info("FtcService", "the path contains");
                continue;
            }
            File sendFile = new File(fileInfo[1]);
            if (sendFile.exists()) {
                if (sendFile.length() == 0L) {
                    sessionList.add(fileInfo[1]);
                } else {
                    finalList.add(fileInfo[1]);
                    totalSize += sendFile.length();
                }
            } else {
                unCompleteList.add(fileInfo[1]);
            }
            sessionInfo.setFileType(fileInfo[0]);
        }
        // Zero-length files go first, then non-empty files, and fillSessionInfo adds missing
        // files last. For example, a is 0 bytes, b is 10 bytes and c is missing: the list becomes
        // [a, b, c] and totalSize is 10.
        mergeFileLists(finalList, sessionList);
        // A missing-only list, or one with no usable entries, is reported as failure type 5 and
        // yields null.
        if (finalList.size() > 0)
            return fillSessionInfo(sessionInfo, finalList, unCompleteList, totalSize, localDeviceName);
        showFailedSentResult(senderDevice, unCompleteList, 5);
        return null;
    }

    /**
     * In both branches the zero-length files end up ahead of the non-empty ones.
     */
    public final void mergeFileLists(ArrayList finalList, ArrayList sessionList) {
        if (finalList.size() > 0) {
            finalList.addAll(0, sessionList);
        } else {
            finalList.addAll(sessionList);
        }
    }

    /**
     * Missing files go last, and the current file is the first list entry. For import transfers
     * the file count comes from the digits after "importTransfer", so "importTransfer42" gives 42
     * instead of the list size.
     */
    public final TransferSession fillSessionInfo(TransferSession sessionInfo, ArrayList finalList, ArrayList unCompleteList, long totalSize, String localDeviceName) {
        finalList.addAll(unCompleteList);
        sessionInfo.setFileList(finalList);
        sessionInfo.setCurrentIndex(0);
        sessionInfo.setCurrentFile(new File((String) finalList.get(0)));
        String senderName = this.defaultSenderName;
        if (localDeviceName != null)
            senderName = localDeviceName;
        sessionInfo.setSenderName(senderName);
        if (sessionInfo.getFileType().startsWith("importTransfer"))
            sessionInfo.setFileCount(WiFiDirectFtUtils.parseSessionId(sessionInfo.getFileType().substring("importTransfer".length())));
        else
            sessionInfo.setFileCount(finalList.size());
        sessionInfo.setTotalSize(totalSize);
        return sessionInfo;
    }

    /**
     * An empty id from addSessionInfo means the session was not accepted, and the converted paths
     * are recorded with failure type 3.
     */
    public final void sendSessionItem(DeviceItemParcelable senderDevice, ArrayList convertedFileList, ArrayList sendFilePath, TransferSession sessionInfo) {
        String sessionId = this.fileTransferManager.addSessionInfo(sessionInfo);
        if (TextUtils.isEmpty(sessionId)) {
            AppLogger.warn("FtcService", "sendTransferItem sessionId is null, Add session failed");
            showFailedSentResult(senderDevice, sendFilePath, 3);
            return;
        }
        // Progress notifications and the 8001 message are only for ordinary file sends; contact
        // imports and import requests skip them.
        if (!sessionInfo.getFileType().startsWith("importTransfer") && !"ImportRequest".equals(sessionInfo.getFileType())) {
            long currentTime = this.fileTransferManager.getSessionStartTime(sessionId);
            showAndUpdateNotification(sessionInfo, currentTime);
            Message msg = this.eventHandler.obtainMessage(8001, convertedFileList.size(), 0, senderDevice.getDeviceName());
            this.eventHandler.sendMessage(msg);
        }
        AppLogger.info("FtcService", "sendTransferItem clearFile");
        clearFileList();
        // Cancels any delayed 8002 failure posted by an earlier failed connection, then stores the
        // real paths with result 0.
        this.eventHandler.removeMessages(8002);
        this.fileTransferManager.insertFilesInfoInDb(sessionInfo, sendFilePath, 0);
    }

    /**
     * Exports the contacts first so the count is known. The entry reads like
     * "importTransfer3:<files dir>/all_vcard.vcf" for three contacts.
     */
    public final String buildImportRequestItem() {
        String vCardFilePath = getFilesDir().getPath() + File.separator + "all_vcard.vcf";
        int contactNum = exportVcardToFile();
        return "importTransfer" + Integer.toString(contactNum) + ":" + vCardFilePath;
    }

    /**
     * Recreates the vCard file in private mode (0) and appends one vCard per contact in _id order.
     * Returns 0 if the query cannot be opened.
     */
    public final int exportVcardToFile() {
        Context context = AppContextHolder.getContext();
        FileOutputStream outputStream = null;
        ContactVcardReader reader = null;
        int count = 0;
        try {
            deleteFile("all_vcard.vcf");
            outputStream = openFileOutput("all_vcard.vcf", 0);
            reader = new ContactVcardReader(context);
            if (!reader.open(ContactsContract.Contacts.CONTENT_URI, null, null, "_id")) {
                return 0;
            }
            while (!reader.isAfterLast()) {
                String vcardString = reader.nextVcard();
                // A contact is counted even when its write fails, so the count is the number of
                // contacts read, not the number written.
                count++;
                try {
                    outputStream.write(vcardString.getBytes("UTF-8"));
                } catch (IOException e) {
                    AppLogger.error("FtcService", "write vcard failed");
                }
            }
            return count;
        } catch (FileNotFoundException e) {
            AppLogger.error("FtcService", "write vcard failed");
            return count;
        } finally {
            try {
                if (outputStream != null)
                    outputStream.close();
            } catch (IOException e) {
                AppLogger.error("FtcService", "close vcard failed");
            }
            if (reader != null)
                reader.close();
        }
    }

    /**
     * Linear search of the control point's devices by UDN; returns null when none matches.
     */
    public final Device getDevice(String deviceId) {
        AppLogger.info("FtcService", "getDevice()");
        for (Device dc : (Iterable<Device>) this.p2pManager.getFileTransferDevices()) {
            if (dc.getUDN().equals(deviceId))
                return dc;
        }
        return null;
    }

    /**
     * Asks every registered client to close its activity; a client that throws RemoteException is
     * skipped after logging.
     */
    public void finishActivity() {
        int i = this.callbackList.beginBroadcast();
        for (int idx = 0; idx < i; idx++) {
            try {
                ((DeviceChangedCallback) this.callbackList.getBroadcastItem(idx)).finishActivity();
            } catch (RemoteException e) {
                AppLogger.error("FtcService", "finishActivity failed");
            }
        }
        this.callbackList.finishBroadcast();
    }

    /**
     * Notification ids are the numeric session ids; a non-numeric id aborts without a
     * notification. The first session promotes the service to the foreground and becomes
     * foregroundSessionId, and later sessions post ordinary notifications.
     */
    public final void showAndUpdateNotification(TransferSession sessionInfo, long sessionStartTime) {
        String failedMsg = null;
        if (sessionInfo == null) {
            failedMsg = "showAndUpdateNotification sessionInfo is null.";
        } else {
            Object serviceObj = AppContextHolder.getContext().getSystemService("notification");
            if (serviceObj instanceof NotificationManager) {
                NotificationManager notificationManager = (NotificationManager) serviceObj;
                String CHANNEL_ID = "WifiDirect FileTransferManager";
                // Creating an existing channel again leaves it in place.
                NotificationChannel channel = new NotificationChannel(CHANNEL_ID, "FileTransferManager Channel", NotificationManager.IMPORTANCE_DEFAULT);
                channel.setDescription("FileTransferManager notifications");
                notificationManager.createNotificationChannel(channel);
                int iNotificationNum = 0;
                try {
                    iNotificationNum = Integer.parseInt(sessionInfo.getSessionId());
                } catch (NumberFormatException e) {
                    AppLogger.error("FtcService", "getSessionId failed");
                    return;
                }
                Notification sentNotification = this.fileTransferManager.buildNotification(sessionInfo, sessionStartTime);
                if (sentNotification != null) {
                    if (this.fileTransferManager.getSessionCount() == 1) {
                        AppLogger.info("FtcService", "showAndUpdateNotification: FTC start Foreground");
                        this.foregroundSessionId = iNotificationNum;
                        startForeground(iNotificationNum, sentNotification);
                    } else if (this.fileTransferManager.getSessionCount() > 1) {
                        AppLogger.info("FtcService", "showAndUpdateNotification notify");
                        notificationManager.notify(iNotificationNum, sentNotification);
                    } else {
                        AppLogger.error("FtcService", "mFileTransferManager is not enable");
                    }
                } else {
                    failedMsg = "showAndUpdateNotification notification is null.";
                }
            }
        }
        if (failedMsg != null)
            AppLogger.error("FtcService", failedMsg);
    }

    /**
     * The message carries the failed count in arg1, the reason in arg2 and the device name in obj.
     * The result is filed under the session id last set by showFailedSentResult.
     */
    public final void showSendFailed(Message msg) {
        Context fileManagerContext = AppContextHolder.getContext();
        String showText = getString(R.string.file_sent_failed, new Object[]{Integer.valueOf(msg.arg1)});
        Toast.makeText(fileManagerContext, showText, Toast.LENGTH_SHORT).show();
        if (msg.obj instanceof String) {
            FileTransferNotifier.showResultNotification(new TransferInfo(WiFiDirectFtUtils.parseSessionId(this.sessionId), 0, msg.arg1, 1, (String) msg.obj), msg.arg2);
            updateFirstSessionResult(
                    WiFiDirectFtUtils.parseSessionId(this.sessionId), (String) msg.obj, 0, msg.arg1, msg.arg2);
            if (this.fileTransferManager.isSessionEmpty()) {
                this.eventHandler.removeMessages(1004);
                releasePowerKit();
            }
        }
    }

    /**
     * Cancels notifications for every registered session and every id the reporter holds; with no
     * manager only the reporter ids are cancelled.
     */
    public final void cancelAllNotifications() {
        AppLogger.info("FtcService", "cancelAllNotifications.");
        Set<String> allSessionId = null;
        if (this.fileTransferManager != null)
            allSessionId = this.fileTransferManager.getSessionIds();
        if (allSessionId != null)
            FileTransferNotifier.cancelNotifications(allSessionId);
        FileTransferNotifier.cancelNotifications(TransferReporter.getInstance().getNotificationIds());
    }

    /**
     * For each remaining session it shows the result with type 3, terminates the session and
     * removes it, then releases the Wi-Fi lock.
     */
    public final void displayResult() {
        if (this.fileTransferManager == null) {
            AppLogger.error("FtcService", "displayResult mFileTransferManager is null.");
            return;
        }
        Set<String> allSessionId = this.fileTransferManager.getSessionIds();
        for (String sId : allSessionId) {
            this.fileTransferManager.displaySentResultById(sId, true, 3);
            this.fileTransferManager.onTerminated(sId);
            this.fileTransferManager.removeSenderSession(sId);
        }
        FileTransferManager.releaseWifiLock();
    }

    public final void destroyDeviceApi() {
        (new DestroyDeviceApiThread(this, "DestroyDeviceApiThread")).start();
    }

    /**
     * Acts only when no session is left: it drops pending files, leaves the foreground, restores
     * the first-session notification removed by stopForeground and clears the foreground id. It
     * then undoes the Wi-Fi lock and EmptyService taken in startSendFiles.
     */
    public final void stopForegroundService() {
        if (this.fileTransferManager.isSessionEmpty()) {
            AppLogger.info("FtcService", "stopForeground FTC stop foreground and Clear mSendFilePathList");
            if (this.sendFilePathList != null)
                this.sendFilePathList.clear();
            stopForeground(true);
            if (this.foregroundSessionId != 0 && this.sessionFriendlyName != null)
                FileTransferNotifier.recoverFirstNotification(new TransferInfo(this.foregroundSessionId, this.firstSuccNum, this.firstFailedNum, 1, this.sessionFriendlyName), this.firstFailedReason, this.firstSessionTime);
            this.foregroundSessionId = 0;
            FileTransferManager.releaseWifiLock();
            stopEmptyService();
        }
    }

    public final void stopEmptyService() {
        Intent emptyIntent = new Intent(this, EmptyService.class);
        Intent emptyService = WiFiDirectFtUtils.createExplicitIntent(getApplicationContext(), emptyIntent);
        if (emptyService != null) {
            boolean stopResult = ContextEx.stopServiceAsUser(this, emptyService, Process.myUserHandle());
            AppLogger.info("FtcService", "FTC stop EmptyService stopResult = " + stopResult);
        }
    }

    /**
     * The result is stored only for the session that owns the foreground notification, and the
     * timestamp is the time of this call. stopForegroundService is called either way.
     */
    public final void updateFirstSessionResult(int sId, String friendName, int successNum, int failedNum, int failedReason) {
        if (sId == this.foregroundSessionId) {
            this.sessionFriendlyName = friendName;
            this.firstSuccNum = successNum;
            this.firstFailedNum = failedNum;
            this.firstSessionTime = System.currentTimeMillis();
            this.firstFailedReason = failedReason;
        }
        stopForegroundService();
    }

    /**
     * Mirrors acquirePowerKit with the same package and resource type; it does nothing while the
     * power kit is disabled.
     */
    public final void releasePowerKit() {
        if (this.powerKitEnabled)
            try {
                this.powerKit.unapplyForResourceUse("com.hihonor.android.wfdft", 65535);
            } catch (RemoteException e) {
                AppLogger.error("FtcService", "calling power kit api error");
            }
    }
}
