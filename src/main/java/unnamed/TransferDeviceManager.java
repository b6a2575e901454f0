/*
 * A lazily built singleton guarded by the static lock. Building it loads the device and service
 * descriptions, wires TransferService in as action, query, session listener and confirm callback,
 * writes the local identity into the description and queues a start. All start, restart, announce
 * and byebye work runs one task at a time on deviceWorker. runDevice starts the device only once a
 * P2P address exists, so setP2pConnected is what brings up a device built too early. Session
 * events from TransferService become messages on the callback handler, and the public session
 * methods forward to TransferService.
 */
package unnamed;

import android.net.wifi.p2p.WifiP2pDevice;
import android.os.Handler;
import android.os.Message;

import org.cybergarage.net.HostInterface;
import org.cybergarage.upnp.Service;
import org.cybergarage.upnp.device.InvalidDescriptionException;
import org.cybergarage.xml.Node;
import org.cybergarage.xml.ParserException;

import java.io.IOException;
import java.io.InputStream;
import java.util.LinkedList;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Owner of the receiving side: builds the UPnP FileTransferServer device from the description
 * files shipped on the class path (upnp/FileTransferServer.xml, upnp/FileTransport.xml), named
 * and identified after the local Wi-Fi Direct device, with a TransferService answering its
 * FileTransport actions, and starts it on the P2P address. FtsService reaches the sessions through
 * it, and gets the session events as messages on its callback handler: 7004 session created, 7003
 * session accepted and ready, 7012 progress, 7010 finished, 7011 failed, 7013 cancelled.
 */
public class TransferDeviceManager implements SessionListener, ConfirmCallback {
    private static final String TAG = "TransferDeviceManager";

    /**
     * The service looked up in the device description; the SCPD is loaded into this service, so
     * both resource files must agree on this type.
     */
    private static final String SERVICE_TYPE = "urn:samsung.com:service:FileTransport:1";

    /**
     * The UDN is this prefix and the P2P MAC address without ':' in upper case, the form
     * FtcDeviceListActivity gives its peers and DeviceIdProvider.getDeviceId returns.
     */
    private static final String UDN_PREFIX = "uuid:d85d0132-a132-14d1-8095-";

    /**
     * Guards creation of instance and, in the setters, the local name and type together with the
     * description update they trigger.
     */
    public static final Object lock = new Object();
    /**
     * Set only in getInstance and cleared only in destroyInstance, both under lock; resetSessions
     * reads it without the lock.
     */
    public static TransferDeviceManager instance = null;

    public TransferServerDevice device;
    public TransferService transferService;
    /**
     * Null until setCallbackHandler is called; events sent before that are logged and lost.
     */
    public Handler callbackHandler = null;
    /**
     * Starts, restarts and announces the device off the caller's (main) thread, one at a time.
     */
    public final ExecutorService deviceWorker = Executors.newSingleThreadExecutor(
            runnable -> new Thread(runnable, "Transfer Device Worker"));
    /**
     * Written on deviceWorker; volatile so other threads see the latest result of device.start.
     */
    public volatile boolean deviceStarted = false;
    /**
     * A name given by updateLocalDeviceInfo or setLocalDeviceName wins over DeviceIdProvider's;
     * while it is null, DeviceIdProvider's name is used.
     */
    public String localDeviceName = null;
    /**
     * While null, primaryDeviceType keeps the value from the description.
     */
    public String localDeviceType = null;

    public TransferDeviceManager() throws InvalidDescriptionException, ParserException, IOException {
        // try-with-resources closes the stream once the device has parsed it.
        try (InputStream description = openResource("/upnp/FileTransferServer.xml")) {
            device = new TransferServerDevice(description);
        }
        Service service = device.getService(SERVICE_TYPE);
        try (InputStream scpd = openResource("/upnp/FileTransport.xml")) {
            service.loadSCPD(scpd);
        }
        transferService = new TransferService(service);
        transferService.setListener(this);
        transferService.setCallback(this);
        // TransferService is registered before startDevice, so the device answers actions from its
        // first start.
        device.setActionListener(transferService);
        device.setQueryListener(transferService);
        // The identity goes in before the first start, so peers never see the description's
        // default name and UDN. Any restart this queues finds deviceStarted false and does
        // nothing.
        applyLocalDevice();
        startDevice();
    }

    private static InputStream openResource(String path) throws IOException {
        // getResourceAsStream returns null for a missing path; the IOException turns that into the
        // same failure getInstance catches.
        InputStream in = TransferDeviceManager.class.getResourceAsStream(path);
        if (in == null) {
            throw new IOException("missing resource " + path);
        }
        return in;
    }

    /**
     * Builds and starts the device on first use. Returns null when the description files can't be
     * read.
     */
    public static TransferDeviceManager getInstance() {
        synchronized (lock) {
            if (instance == null) {
                try {
                    // A failed build leaves instance null, so every later call tries again and
                    // callers must handle a null return.
                    instance = new TransferDeviceManager();
                } catch (InvalidDescriptionException | ParserException | IOException e) {
                    AppLogger.error(TAG, "getInstance: device description failed: " + e.getMessage());
                }
            }
            return instance;
        }
    }

    /**
     * Stops the sessions' threads and drops the instance; the next getInstance builds a new one.
     * FtsService stops the device itself on its "stop devices worker" thread.
     */
    public static void destroyInstance() {
        synchronized (lock) {
            if (instance == null) {
                return;
            }
            // Only the session threads stop here. shutdown lets device tasks already queued finish
            // but accepts no new ones.
            instance.transferService.stopService();
            instance.deviceWorker.shutdown();
            instance = null;
        }
    }

    /**
     * Drops the accepted sessions still waiting in the queue and clears the running flag, so the
     * queue starts empty for the sessions that come next.
     */
    public static void resetSessions() {
        // Reads instance without the lock; a null instance means there is nothing queued to drop.
        TransferDeviceManager manager = instance;
        if (manager == null) {
            return;
        }
        TransferService service = manager.transferService;
        synchronized (service.queueLock) {
            // Cleared under queueLock, the same lock SessionsManagerThread holds while it reads
            // the queue.
            service.confirmedQueue.clear();
        }
        // Clearing the flag keeps the next accepted session from being held behind a session that
        // no longer runs.
        service.setCurrentSessionRunning(false);
    }

    public static void setLocalDevice(WifiP2pDevice device) {
        // Only DeviceIdProvider keeps the device; an existing instance puts the new MAC into its
        // UDN the next time applyLocalDevice runs.
        DeviceIdProvider.setLocalDevice(device);
    }

    public void setCallbackHandler(Handler handler) {
        callbackHandler = handler;
    }

    public Set getSessionIds() {
        return transferService.getSessionIds();
    }

    public SenderInfo getSenderInfo(String sessionId) {
        // A null id returns null without a map lookup.
        if (sessionId == null) {
            return null;
        }
        SessionInfo sessionInfo = (SessionInfo) transferService.getSessionMap().get(sessionId);
        // An unknown session id also gives null.
        return sessionInfo == null ? null : sessionInfo.getSenderInfo();
    }

    public void removeSession(String sessionId) {
        transferService.removeSession(sessionId);
    }

    public int getSessionSize() {
        return transferService.getSessionCount();
    }

    /**
     * The user accepted the session: it is queued for receiving.
     */
    public void handleSession(String sessionId) {
        transferService.addToConfirmedQueue(sessionId);
    }

    /**
     * The user declined or stopped the session (reason 2).
     */
    public void cancelSession(String sessionId) {
        transferService.rejectReceive(sessionId);
    }

    public void updateSessionState(String sessionId, String state) {
        transferService.setServiceTransferStatus(sessionId, state);
    }

    public LinkedList getSessionList() {
        return transferService.getConfirmedQueue();
    }

    /**
     * A new P2P link starts the device if it could not start before (no P2P address yet), or
     * announces it again; a lost link says byebye.
     */
    public void setP2pConnected(boolean isConnected) {
        // Queued on deviceWorker, so it runs after any pending start or restart and never blocks
        // the caller.
        deviceWorker.execute(() -> {
            if (!isConnected) {
                // Byebye goes out only for a started device. deviceStarted stays true, so the next
                // link announces the device again instead of restarting it.
                if (deviceStarted) {
                    device.byebye();
                }
                return;
            }
            if (!deviceStarted) {
                // A device built before the P2P address existed starts here, on the first link.
                runDevice();
            } else {
                device.announce();
            }
        });
    }

    public void updateLocalDeviceInfo(String name, String type) {
        synchronized (lock) {
            // A null name keeps the earlier one, but a null type replaces the stored type;
            // applyLocalDevice then leaves the description's type node as it is.
            if (name != null) {
                localDeviceName = name;
            }
            localDeviceType = type;
            // Applied under lock, so concurrent updates write one identity at a time.
            applyLocalDevice();
        }
    }

    public void setLocalDeviceName(String name) {
        synchronized (lock) {
            if (name != null) {
                localDeviceName = name;
                applyLocalDevice();
            }
        }
    }

    /**
     * Puts the local device's name, P2P type and MAC-based UDN into the description. A running
     * device whose identity changed is restarted, so the peers see it announced anew.
     */
    private void applyLocalDevice() {
        // If no name was set and DeviceIdProvider gives none, the friendly name stays as the
        // description has it.
        String name = localDeviceName != null ? localDeviceName : DeviceIdProvider.getDeviceName();
        String type = localDeviceType;
        String deviceId = DeviceIdProvider.getDeviceId();
        boolean isChanged = false;
        if (name != null && !name.equals(device.getFriendlyName())) {
            device.setFriendlyName(name);
            isChanged = true;
        }
        // With an id of "A1B2C3D4E5F6", the UDN becomes UDN_PREFIX followed by that id; a null id
        // keeps the current UDN.
        if (deviceId != null && !(UDN_PREFIX + deviceId).equals(device.getUDN())) {
            device.setUDN(UDN_PREFIX + deviceId);
            isChanged = true;
        }
        // A description without this element gives a null node, and the type is then not set.
        Node typeNode = device.getDeviceNode().getNode("primaryDeviceType");
        if (type != null && typeNode != null && !type.equals(typeNode.getValue())) {
            typeNode.setValue(type);
            isChanged = true;
        }
        // The restart runs on deviceWorker and checks deviceStarted there, so a device that has
        // not started yet simply gets the new identity at its first start.
        if (isChanged) {
            deviceWorker.execute(() -> {
                if (deviceStarted) {
                    AppLogger.info(TAG, "applyLocalDevice: device info changed, restart the device");
                    // The device is stopped before it is started, and deviceStarted is cleared in
                    // between, so a runDevice that finds no address leaves the device recorded as
                    // stopped.
                    device.stop();
                    deviceStarted = false;
                    runDevice();
                }
            });
        }
    }

    private void startDevice() {
        // Queued instead of run, so the constructor returns without waiting on the network.
        deviceWorker.execute(this::runDevice);
    }

    /**
     * Starts HTTP and SSDP on the P2P address only. Without one yet the device waits for the P2P
     * link (setP2pConnected).
     */
    private void runDevice() {
        // An empty address ends the attempt with deviceStarted unchanged, which is false on a
        // first start.
        String localIp = NetworkAddressUtils.getLocalIp();
        if (localIp.length() == 0) {
            AppLogger.warn(TAG, "startDevice: no P2P address yet, the device starts on the P2P link");
            return;
        }
        // Set through a static call just before start, so the HTTP and SSDP servers bind to the
        // P2P address only.
        HostInterface.setInterface(localIp);
        // The start result is kept; false leaves the device to be retried by the next P2P link.
        deviceStarted = device.start();
        AppLogger.info(TAG, "startDevice on " + localIp + ": " + deviceStarted);
    }

    private void sendCallbackMessage(int what, Object obj) {
        // The handler is read once into a local, so the null check and the send use the same
        // handler.
        Handler handler = callbackHandler;
        if (handler == null) {
            AppLogger.error(TAG, "sendCallbackMessage: no callback handler for " + what);
            return;
        }
        Message msg = handler.obtainMessage(what, obj);
        handler.sendMessage(msg);
    }

    @Override
    public void onSessionCreated(SenderInfo senderInfo) {
        sendCallbackMessage(7004, senderInfo);
    }

    @Override
    public void onSenderAdded(SenderInfo senderInfo) {
        sendCallbackMessage(7003, senderInfo);
    }

    @Override
    public void onSenderCanceled(SenderInfo senderInfo) {
        // A session cancelled before it ran and one cancelled during transfer both send 7013, with
        // the SenderInfo as payload in each case.
        sendCallbackMessage(7013, senderInfo);
    }

    @Override
    public void onProgressUpdated(ProgressItem item) {
        // Progress is the only event that carries a ProgressItem instead of a SenderInfo, so the
        // handler must cast according to what.
        sendCallbackMessage(7012, item);
    }

    @Override
    public void onTransferFinished(SenderInfo senderInfo) {
        sendCallbackMessage(7010, senderInfo);
    }

    @Override
    public void onTransferFailed(SenderInfo senderInfo) {
        sendCallbackMessage(7011, senderInfo);
    }

    @Override
    public void onTransferCanceled(SenderInfo senderInfo) {
        sendCallbackMessage(7013, senderInfo);
    }
}
