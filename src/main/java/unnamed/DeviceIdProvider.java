/*
 * Static holder whose fields are all volatile, so a write on the receiver thread is seen by the
 * next read on any thread. Related fields are not updated as a group. Getters return the last
 * value written, or false or null before anything is set.
 */
package unnamed;

import android.content.Context;
import android.net.wifi.p2p.WifiP2pDevice;
import android.net.wifi.p2p.WifiP2pManager;

import java.util.Locale;

/**
 * Process-wide Wi-Fi Direct state: the P2P switch and link, the group owner's address, this
 * device's name and address, and the peer the user chose to connect to. The state receiver and
 * the UI write it; the services read it.
 */
public class DeviceIdProvider {
    /**
     * True while a P2P group link is up, as last set through setWifiDirectConnected.
     */
    public static volatile boolean wifiDirectConnected = false;

    public static volatile boolean wifiP2pEnabled = false;

    public static volatile boolean groupOwner = false;

    /**
     * Read back through isSearchTimeout; no getter carries this field's name.
     */
    public static volatile boolean connecting = false;

    /**
     * The group owner's full dotted address, kept as given; getHostAddressPrefix derives its
     * prefix from it.
     */
    public static volatile String groupOwnerAddress;

    public static volatile String deviceName;

    public static volatile String macAddress;

    /**
     * Name of the peer picked for sending. It is null before a choice and stays until replaced.
     */
    public static volatile String sendDevice;

    public static boolean isWifiDirectConnected() {
        return wifiDirectConnected;
    }

    public static void setWifiDirectConnected(boolean connected) {
        wifiDirectConnected = connected;
    }

    public static boolean isWifiP2pEnabled() {
        return wifiP2pEnabled;
    }

    public static void setP2pEnabled(boolean enabled) {
        wifiP2pEnabled = enabled;
    }

    public static void setGroupOwner(boolean isGroupOwner) {
        groupOwner = isGroupOwner;
    }

    /**
     * Set when the share screen closes and leaves a connect request to a chosen device behind
     * (with its "Connecting to" notification 101). The state receiver passes it to FtcService as
     * SearchTimeout, which then gives the device 60 s to show up.
     */
    public static void setConnecting(boolean isConnecting) {
        connecting = isConnecting;
    }

    public static boolean isSearchTimeout() {
        return connecting;
    }

    public static void setGroupOwnerAddress(String hostAddress) {
        groupOwnerAddress = hostAddress;
    }

    /**
     * The group owner's address up to and including its last '.', for example "192.168.49." for
     * "192.168.49.1": every address in the P2P group starts with it. Null before a connection.
     */
    public static String getHostAddressPrefix() {
        // The address is read once into a local, so both lastIndexOf calls see the same value even
        // if another thread stores a new address meanwhile. An address with no dot gives null.
        String address = groupOwnerAddress;
        if (address == null || address.lastIndexOf('.') < 0) {
            return null;
        }
        return address.substring(0, address.lastIndexOf('.') + 1);
    }

    /**
     * Stores this device's P2P name and MAC address from a THIS_DEVICE_CHANGED broadcast.
     */
    public static void setLocalDevice(WifiP2pDevice device) {
        // The two fields are written separately, so a reader on another thread can briefly see the
        // new name with the old address.
        deviceName = device.deviceName;
        macAddress = device.deviceAddress;
    }

    public static String getDeviceName() {
        return deviceName;
    }

    /**
     * This device's id as it ends its UPnP UDN: the MAC address without ':' in upper case, for
     * example "021A2B3C4D5E". Null until the local device is known.
     */
    public static String getDeviceId() {
        // Copied to a local for the same reason as in getHostAddressPrefix. Locale.ROOT keeps the
        // upper-casing independent of the device language.
        String address = macAddress;
        if (address == null) {
            return null;
        }
        return address.replace(":", "").toUpperCase(Locale.ROOT);
    }

    public static String getSendDevice() {
        return sendDevice;
    }

    public static void setSendDevice(String name) {
        sendDevice = name;
    }

    /**
     * Asks the P2P framework to stop the running peer search. Failures are only logged.
     */
    public static void stopPeerDiscovery(Context context) {
        // If the system service is missing or is not a P2P manager, the method only logs and
        // returns.
        Object service = context.getSystemService(Context.WIFI_P2P_SERVICE);
        if (!(service instanceof WifiP2pManager)) {
            AppLogger.error("DeviceIdProvider", "stopPeerDiscovery WifiP2pManager is null.");
            return;
        }
        WifiP2pManager manager = (WifiP2pManager) service;
        // A new channel is created on each call, tied to the main looper, with no channel
        // listener.
        WifiP2pManager.Channel channel = manager.initialize(context, context.getMainLooper(), null);
        if (channel == null) {
            AppLogger.error("DeviceIdProvider", "stopPeerDiscovery channel is null.");
            return;
        }
        manager.stopPeerDiscovery(channel, null);
    }
}
