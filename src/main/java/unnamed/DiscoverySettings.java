/*
 * Holds discovery configuration with defaults and lazily builds the multicast sender and receiver
 * from it. getSender and getReceiver each create their object on first call from the current
 * fields and then keep returning that cached instance. Later changes to port, local addresses,
 * multicast addresses, uuid or user agent therefore do not reach an object already built, so the
 * setters must run before the first get.
 */
package unnamed;

import java.io.File;
import java.net.InetAddress;

public class DiscoverySettings extends ServiceBase {

    public DiscoveryCallback callback;
    public String deviceName = null;
    public File file = null;
    public String label = "";
    public int timeout = 120;
    public MulticastSender sender = null;
    public InetAddress[] localAddresses = null;
    public int port = 4004;
    /**
     * A UniqueList, so adding an entry already present returns false and leaves the list
     * unchanged.
     */
    public UniqueList entries = new UniqueList();
    public MulticastReceiver receiver = null;
    public String uuid = IpConfig.getAddress();
    public String userAgent = SocketDefaults.getAddress();
    public int multicastPort = 1900;
    public InetAddress[] multicastAddresses = null;
    public DiscoveryListener listener = null;

    public DiscoveryCallback getCallback() {
        return callback;
    }

    public File getFile() {
        return file;
    }

    public String getDeviceName() {
        return deviceName;
    }

    public InetAddress[] getLocalAddresses() {
        return localAddresses;
    }

    public int getPort() {
        return port;
    }

    public MulticastSender getSender() {
        if (sender == null) {
            // Uses whatever localAddresses and port hold right now; localAddresses is still null
            // unless it was assigned first.
            sender = new MulticastSender(localAddresses, port);
        }
        return sender;
    }

    public int getTimeout() {
        return timeout;
    }

    public String getLabel() {
        return label;
    }

    public DiscoveryListener getListener() {
        return listener;
    }

    public MulticastReceiver getReceiver() {
        if (receiver == null) {
            // Snapshot of the multicast address, port, uuid and user agent at first call;
            // multicastAddresses stays null by default.
            receiver = new MulticastReceiver(multicastAddresses, multicastPort, uuid, userAgent);
        }
        return receiver;
    }

    public void setCallback(DiscoveryCallback callback) {
        this.callback = callback;
    }

    public void setFile(File file) {
        this.file = file;
    }

    public void setDeviceName(String deviceName) {
        this.deviceName = deviceName;
    }

    public void setPort(int i) {
        port = i;
    }

    public void setTimeout(int i) {
        timeout = i;
    }

    public void setListener(DiscoveryListener listener) {
        this.listener = listener;
    }

    public DiscoverySettings() {
    }
}
