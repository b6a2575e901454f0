/*
 * Keeps all radio state in static fields shared by every WifiP2pManager instance. Nothing empties
 * them except clear(). The state, device and connection helpers send sticky broadcasts, so a
 * receiver registered afterwards still gets the latest one. Discovery and requestPeers copy peers
 * when called, so later edits to the list do not change a list already delivered. Every
 * ActionListener gets onSuccess at once, on the calling thread.
 */
package com.hihonor.android.wfdft;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.p2p.WifiP2pConfig;
import android.net.wifi.p2p.WifiP2pDevice;
import android.net.wifi.p2p.WifiP2pDeviceList;
import android.net.wifi.p2p.WifiP2pInfo;
import android.net.wifi.p2p.WifiP2pManager;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowWifiP2pManager;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.List;

/**
 * Test helper: the phone's Wi-Fi P2P radio as the system runs it (Robolectric's own shadow only
 * hands out a channel). Discovery reports {@link #peers} through the PEERS_CHANGED broadcast and
 * requestPeers; connect, cancelConnect and removeGroup are recorded in {@link #calls}; the state
 * and connection broadcasts go out as the system sends them.
 */
@Implements(WifiP2pManager.class)
public class P2pRadio extends ShadowWifiP2pManager {
    /**
     * Devices that discovery and requestPeers report; tests add to it before searching.
     */
    public static final List<WifiP2pDevice> peers = new ArrayList<>();

    /**
     * The call log in call order, and connect entries include the target address.
     */
    public static final List<String> calls = new ArrayList<>();

    public static WifiP2pConfig lastConfig;

    /**
     * Empties all three statics, since they would otherwise carry over between tests.
     */
    public static void clear() {
        peers.clear();
        calls.clear();
        lastConfig = null;
    }

    /**
     * Every device built here has the same primaryDeviceType string and the given name, address
     * and status.
     */
    public static WifiP2pDevice peer(String name, String mac, int status) {
        WifiP2pDevice device = new WifiP2pDevice();
        device.deviceName = name;
        device.deviceAddress = mac;
        device.status = status;
        device.primaryDeviceType = "10-0050F204-5";
        return device;
    }

    private static Context context() {
        return RuntimeEnvironment.getApplication();
    }

    /** P2P switched on: the sticky STATE_CHANGED broadcast. */
    public static void switchOn() {
        // Sticky, so a receiver that registers later still learns that P2P is on.
        context().sendStickyBroadcast(new Intent(WifiP2pManager.WIFI_P2P_STATE_CHANGED_ACTION)
            .putExtra(WifiP2pManager.EXTRA_WIFI_STATE, WifiP2pManager.WIFI_P2P_STATE_ENABLED));
    }

    /** This phone's own P2P device: the sticky THIS_DEVICE_CHANGED broadcast. */
    public static void thisDevice(String name, String mac) {
        context().sendStickyBroadcast(new Intent(WifiP2pManager.WIFI_P2P_THIS_DEVICE_CHANGED_ACTION)
            .putExtra(WifiP2pManager.EXTRA_WIFI_P2P_DEVICE, peer(name, mac, WifiP2pDevice.AVAILABLE)));
    }

    /** The group came up (this phone a client of the owner at ownerAddress) or went down. */
    public static void sendConnection(boolean connected, String ownerAddress) throws UnknownHostException {
        // A P2P network info marked available, with subtype 0, whose detailed and plain states
        // both follow connected.
        NetworkInfo networkInfo = ShadowNetworkInfo.newInstance(
            connected ? NetworkInfo.DetailedState.CONNECTED : NetworkInfo.DetailedState.DISCONNECTED,
            ConnectivityManager.TYPE_WIFI_P2P, 0, true,
            connected ? NetworkInfo.State.CONNECTED : NetworkInfo.State.DISCONNECTED);
        WifiP2pInfo info = new WifiP2pInfo();
        info.groupFormed = connected;
        // When disconnected, the group is not formed and the owner address is null. getByName on
        // an address literal does not do a name lookup.
        info.groupOwnerAddress = connected ? InetAddress.getByName(ownerAddress) : null;
        context().sendStickyBroadcast(new Intent(WifiP2pManager.WIFI_P2P_CONNECTION_CHANGED_ACTION)
            .putExtra(WifiP2pManager.EXTRA_NETWORK_INFO, networkInfo)
            .putExtra(WifiP2pManager.EXTRA_WIFI_P2P_INFO, info));
    }

    @Implementation
    protected void discoverPeers(WifiP2pManager.Channel channel, WifiP2pManager.ActionListener listener) {
        // Logged before the listener runs, so the log order matches the order of calls.
        calls.add("discoverPeers");
        if (listener != null) {
            listener.onSuccess();
        }
        // The broadcast is sent after onSuccess and reaches receivers when the main looper runs.
        context().sendBroadcast(new Intent(WifiP2pManager.WIFI_P2P_PEERS_CHANGED_ACTION)
            .putExtra(WifiP2pManager.EXTRA_P2P_DEVICE_LIST, new WifiP2pDeviceList(new ArrayList<>(peers))));
    }

    @Implementation
    protected void requestPeers(WifiP2pManager.Channel channel, WifiP2pManager.PeerListListener listener) {
        // The listener is called synchronously and must not be null.
        listener.onPeersAvailable(new WifiP2pDeviceList(new ArrayList<>(peers)));
    }

    @Implementation
    protected void stopPeerDiscovery(WifiP2pManager.Channel channel, WifiP2pManager.ActionListener listener) {
        calls.add("stopPeerDiscovery");
        if (listener != null) {
            listener.onSuccess();
        }
    }

    @Implementation
    protected void connect(WifiP2pManager.Channel channel, WifiP2pConfig config,
        WifiP2pManager.ActionListener listener) {
        // Only the call is recorded; no connection broadcast follows, so tests send it with
        // sendConnection.
        calls.add("connect " + config.deviceAddress);
        lastConfig = config;
        if (listener != null) {
            listener.onSuccess();
        }
    }

    @Implementation
    protected void cancelConnect(WifiP2pManager.Channel channel, WifiP2pManager.ActionListener listener) {
        calls.add("cancelConnect");
        if (listener != null) {
            listener.onSuccess();
        }
    }

    @Implementation
    protected void removeGroup(WifiP2pManager.Channel channel, WifiP2pManager.ActionListener listener) {
        // Group removal is only recorded; no disconnect broadcast is sent from here.
        calls.add("removeGroup");
        if (listener != null) {
            listener.onSuccess();
        }
    }
}
