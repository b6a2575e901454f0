/*
 * Runs a UPnP control point, kept as a shared instance, that sends files to remote file-transfer
 * servers over a Wi-Fi Direct address. After getInstance and start, search finds devices,
 * getFileTransferDevices picks the servers, and createSession returns a session ID. transportFile
 * then registers a file with the embedded SimpleFileServer and posts its descriptor with a
 * /fileshare URL. The remote side fetches that URL, and httpRequestRecieved hands the request to
 * the same file server. TransportStatus notifications go to the one TransportStatusListener, and
 * releaseInstance stops the file server and drops the shared instance under the lock.
 */
package unnamed;

import org.cybergarage.http.HTTPRequest;
import org.cybergarage.net.HostInterface;
import org.cybergarage.upnp.Action;
import org.cybergarage.upnp.Argument;
import org.cybergarage.upnp.ControlPoint;
import org.cybergarage.upnp.Device;
import org.cybergarage.upnp.DeviceList;
import org.cybergarage.upnp.Service;
import org.cybergarage.upnp.event.EventListener;
import org.cybergarage.upnp.ssdp.HTTPUSocket;
import org.cybergarage.xml.Node;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.StandardSocketOptions;
import java.util.Locale;
import java.util.Vector;

public class TransferControlPoint extends ControlPoint implements EventListener {
    /**
     * Guards creation and release of instance; instance is also volatile, so its latest value is
     * visible across threads.
     */
    public static final Object lock = new Object();
    public static volatile TransferControlPoint instance = null;
    /**
     * The single receiver of TransportStatus changes; while it is null, those changes are dropped.
     */
    public TransportStatusListener listener = null;
    public SimpleFileServer fileServer = null;

    public TransferControlPoint() {
        // Clears the stored local address, so start refuses to run until getLocalIp returns a
        // non-empty value again.
        NetworkAddressUtils.setLocalIp("");
        this.fileServer = new SimpleFileServer();
        addEventListener(this);
    }

    public static void releaseInstance() {
        synchronized (lock) {
            if (instance == null) {
                return;
            }
            // Only the file server is stopped here; a later getInstance builds a new control point
            // with a new file server.
            SimpleFileServer fileSvr = instance.getFileServer();
            if (fileSvr != null) {
                fileSvr.stop();
            }
            instance = null;
        }
    }

    public static TransferControlPoint getInstance() {
        synchronized (lock) {
            // Created lazily on the first call; every caller gets the same instance until
            // releaseInstance clears it.
            if (instance == null) {
                instance = new TransferControlPoint();
            }
            return instance;
        }
    }

    @Override
    public boolean start() {
        // HTTP and SSDP are bound to the Wi-Fi Direct address only; without one nothing starts.
        String localIp = NetworkAddressUtils.getLocalIp();
        if (localIp.length() == 0) {
            AppLogger.e("TransferControlPoint", "start: no Wi-Fi Direct address");
            return false;
        }
        // search reads this address back through HostInterface.getInterface, so search depends on
        // start having run first.
        HostInterface.setInterface(localIp);
        return super.start();
    }

    /**
     * The stack opens its search sockets on the wildcard address, so a multicast M-SEARCH would
     * leave through the default route. Each search is sent out on the Wi-Fi Direct interface.
     */
    @Override
    public void search(String target, int mx) {
        try {
            // Finds the network interface that owns the address set in start.
            NetworkInterface netIf = NetworkInterface.getByInetAddress(InetAddress.getByName(HostInterface.getInterface()));
            // The socket list is a private ControlPoint field reached by reflection. If any step
            // fails, the error is logged and the search below still goes out without the option
            // set.
            Field socketList = ControlPoint.class.getDeclaredField("ssdpSearchResponseSocketList");
            socketList.setAccessible(true);
            for (Object socket : (Vector<?>) socketList.get(this)) {
                ((HTTPUSocket) socket).getDatagramSocket().setOption(StandardSocketOptions.IP_MULTICAST_IF, netIf);
            }
        } catch (IOException | ReflectiveOperationException | IllegalArgumentException e) {
            AppLogger.e("TransferControlPoint", "search: set multicast interface failed");
        }
        super.search(target, mx);
    }

    public void searchDevices() {
        search();
    }

    public boolean stopDiscovery() {
        // Delegates to the inherited stop and returns its result.
        return stop();
    }

    /**
     * Subscribes to the service's events unless a subscription is already held.
     */
    public boolean isSubscribedToService(Service service) {
        // Short-circuits: subscribe runs only when no subscription is held, and false means none
        // was held and subscribing failed.
        return isSubscribed(service) || subscribe(service);
    }

    /**
     * Drops the device once its announced lease has run out.
     */
    public void refreshDevice(Device device) {
        if (device.isExpired()) {
            removeDevice(device);
        }
    }

    @Override
    public void httpRequestRecieved(HTTPRequest httpReq) {
        if (httpReq == null) {
            AppLogger.e("TransferControlPoint", "httpRequestReceived httpReq is null");
        } else if (httpReq.getURI().startsWith("/fileshare")) {
            handleFileDownloadRequest(httpReq);
        } else {
            super.httpRequestRecieved(httpReq);
        }
    }

    @Override
    public void eventNotifyReceived(String uuid, long seq, String varName, String value) {
        String msg;
        if (varName == null) {
            msg = "eventNotifyReceived varName is null";
        } else if (uuid != null && "TransportStatus".equals(varName)) {
            if (this.listener != null) {
                AppLogger.i("TransferControlPoint", "eventNotifyReceived: onTransportStatusChanged from UPNP, value : " + value);
                this.listener.onTransportStatusChanged(uuid, value);
                return;
            }
            return;
        } else {
            msg = "/eventNotifyReceived: received abnormal event";
        }
        AppLogger.e("TransferControlPoint", msg);
    }

    public final String buildFileUrl(String fileId, String sessionId) {
        String fileUrl = null;
        String myIp = NetworkAddressUtils.getLocalIp();
        // Only an address without a colon, i.e. IPv4 form, gets a URL. An IPv6 address yields
        // null, which transportFile passes on to buildItemDescriptor as fileUri.
        if (myIp.indexOf(":") == -1) {
            int serverPort = super.getHTTPPort();
            // Locale.ROOT keeps the port digits ASCII. For example, port 8080, file 7 and session
            // s1 give a /fileshare path on port 8080 whose query carries file_id=7 and
            // session_id=s1.
            fileUrl = String.format(Locale.ROOT, "http://%s:%d/fileshare?file_id=%s&session_id=%s", myIp, serverPort, fileId, sessionId);
        }
        return fileUrl;
    }

    /**
     * Builds an Item node with Name, Type and Length plus a Location holding SourceURL and
     * TargetURL; transportFile sends its toString as the ItemDescriptor argument.
     */
    public final Node buildItemDescriptor(File file, String fileUri) {
        Node itemName = new Node("Name");
        String name = FileNameUtil.normalize(file.getName());
        itemName.setValue(name);
        Node itemType = new Node("Type");
        // The MIME type comes from the normalized name, not from the raw file name.
        String type = WiFiDirectFtUtils.getMimeType(name);
        itemType.setValue(type);
        Node itemLength = new Node("Length");
        // Length is the byte count as decimal text; File.length gives 0 for a missing file.
        long length = file.length();
        itemLength.setValue(String.valueOf(length));
        Node itemLocation = new Node("Location");
        Node itemSourceUrl = new Node("SourceURL");
        itemSourceUrl.setValue(fileUri);
        Node itemTargetUrl = new Node("TargetURL");
        try {
            // The canonical path fills TargetURL; if resolving it fails, TargetURL stays without a
            // value and the item is still built.
            String filePath = file.getCanonicalPath();
            itemTargetUrl.setValue(filePath);
        } catch (IOException e) {
            AppLogger.e("TransferControlPoint", "get path failed");
        }
        Node itemObject = new Node("Item");
        itemLocation.addNode(itemSourceUrl);
        itemLocation.addNode(itemTargetUrl);
        itemObject.addNode(itemName);
        itemObject.addNode(itemType);
        itemObject.addNode(itemLength);
        itemObject.addNode(itemLocation);
        return itemObject;
    }

    public void refreshDevices() {
        // Uses the size taken before the loop and passes the device at each index to
        // refreshDevice, which removes expired devices.
        DeviceList devices = getDeviceList();
        int deviceCount = devices.size();
        for (int i = 0; i < deviceCount; i++) {
            refreshDevice(devices.getDevice(i));
        }
    }

    public String createSession(Device device, SessionRequest request) {
        String msg;
        // Returns the SessionID value on success and null in every other case, logging the reason.
        if (device == null || request == null) {
            msg = "createSession : Device is not prepared ";
        } else {
            Action action = device.getAction("CreateSession");
            if (action == null) {
                msg = "createSession : action is null";
            } else {
                String postError;
                try {
                    Argument argSenderName = action.getArgument("SenderFriendlyName");
                    Argument argMessage = action.getArgument("Message");
                    Argument argTransportDes = action.getArgument("TransportDescription");
                    // A missing input argument aborts with null before the action is posted.
                    if (argSenderName == null || argMessage == null || argTransportDes == null) {
                        AppLogger.e("TransferControlPoint", "createSession argSenderName|argMessage|argTransportDes is null");
                        return null;
                    }
                    argSenderName.setValue(request.getSenderName());
                    argMessage.setValue(request.getMessage());
                    argTransportDes.setValue(request.getTransportDescription());
                    Argument argCount = action.getArgument("TotalCount");
                    Argument argBytes = action.getArgument("TotalBytes");
                    if (argCount == null || argBytes == null) {
                        AppLogger.e("TransferControlPoint", "createSession argTotalCount|argTotalBytes is null");
                        return null;
                    }
                    argCount.setValue(request.getTotalCount());
                    argBytes.setValue(String.valueOf(request.getTotalBytes()));
                    AppLogger.i("TransferControlPoint", "createSession : senderName " + argSenderName.getValue());
                } catch (IllegalArgumentException ex) {
                    AppLogger.e("TransferControlPoint", "get IllegalArgument error");
                } catch (Exception anyex) {
                    AppLogger.e("TransferControlPoint", "get Argument error");
                }
                // Reached even when filling the arguments threw, because those exceptions are only
                // logged. A failed post skips the wait and ends with the generic failure log and
                // null.
                if (action.postControlAction()) {
                    postError = "wait postControlAction or getArgument error";
                    try {
                        // Waits 500 ms after a successful post before reading the SessionID output
                        // argument.
                        Thread.sleep(500L);
                        Argument argSessionID = action.getArgument("SessionID");
                        if (argSessionID == null) {
                            AppLogger.e("TransferControlPoint", "createSession result is null.");
                            return null;
                        }
                        return argSessionID.getValue();
                    } catch (InterruptedException | IllegalArgumentException ex) {
                        // An interrupt or a bad argument during the wait or the read changes the
                        // logged message, and the method then returns null.
                        postError = "wait postControlAction or getArgument failed";
                    } catch (Exception anyex) {
                        // keeps the generic message
                    }
                    AppLogger.e("TransferControlPoint", postError);
                }
                msg = "createSession : failed";
            }
        }
        AppLogger.e("TransferControlPoint", msg);
        return null;
    }

    public boolean postSessionAction(Device device, String sessionid, String actionName) {
        // Sets SessionID on the named action and posts it. Returns false when the device is null,
        // the action is missing or the post fails.
        if (device != null) {
            Action action = device.getAction(actionName);
            if (action != null) {
                action.setArgumentValue("SessionID", sessionid);
                return action.postControlAction();
            }
        }
        return false;
    }

    public final DeviceList getDevicesByType(String type) {
        DeviceList deviceList = new DeviceList();
        DeviceList devices = getDeviceList();
        int size = devices.size();
        AppLogger.i("TransferControlPoint", "getDeviceList() Device count = " + size);
        for (int i = 0; i < size; i++) {
            Device device = devices.getDevice(i);
            // Null entries are skipped; adding to the returned list leaves the control point's own
            // device list unchanged.
            if (device != null && device.isDeviceType(type)) {
                deviceList.add(device);
            }
        }
        return deviceList;
    }

    public SimpleFileServer getFileServer() {
        return this.fileServer;
    }

    public DeviceList getFileTransferDevices() {
        // Filters by the fixed device type string of the file-transfer server.
        return getDevicesByType("urn:samsung.com:device:FileTransferServer:1");
    }

    public final void handleFileDownloadRequest(HTTPRequest httpReq) {
        // Without a file server the request is only logged, and nothing here answers it.
        if (this.fileServer == null) {
            AppLogger.e("TransferControlPoint", "httpFileDownloadRequestReceived mSimpleFileServer is null.");
        } else {
            this.fileServer.handleRequest(httpReq);
        }
    }

    public void setEventListener(TransportStatusListener listener) {
        // Replaces any earlier listener; passing null stops forwarding TransportStatus events.
        this.listener = listener;
    }

    public void transportFile(Device device, String sessionId, File file) {
        String msg;
        if (file == null || sessionId == null || device == null) {
            msg = "transportItem file sessionId device is null.";
        } else {
            Action action = device.getAction("TransportItem");
            if (action == null) {
                msg = "transportItem: the action is: null";
            } else {
                try {
                    Argument argSessionId = action.getArgument("SessionID");
                    Argument argDescriptor = action.getArgument("ItemDescriptor");
                    if (argSessionId == null || argDescriptor == null) {
                        AppLogger.e("TransferControlPoint", "transportItem argSessionId|argItemDescriptor is null");
                        return;
                    } else if (sessionId.length() <= 0 || !file.canRead()) {
                        // Reached for an empty session ID or an unreadable file; returns without
                        // logging.
                        return;
                    } else {
                        // The file is registered before its URL is built and the action is posted,
                        // so its file_id already exists when the remote side fetches it.
                        String fileId = this.fileServer.registerFile(sessionId, file);
                        String fileUrl = buildFileUrl(fileId, sessionId);
                        Node itemObject = buildItemDescriptor(file, fileUrl);
                        argSessionId.setValue(sessionId);
                        argDescriptor.setValue(itemObject.toString());
                        // This method returns nothing, so the post's outcome is not reported to
                        // the caller.
                        action.postControlAction();
                        return;
                    }
                } catch (IllegalArgumentException ex) {
                    // Any exception in this block is logged, and the method then returns.
                    AppLogger.e("TransferControlPoint", "transportItem getArgument failed");
                } catch (Exception anyex) {
                    AppLogger.e("TransferControlPoint", "transportItem getArgument error");
                }
                return;
            }
        }
        AppLogger.e("TransferControlPoint", msg);
    }
}
