/*
 * Wraps one WifiP2pDevice as a non-persistent Preference row titled from the device. It also keeps
 * the list position and list kind for whatever lays out the row. The three public constructors
 * cover the usual cases and all end in the private one, which fills in a default for the setting
 * they leave out.
 */
package com.hihonor.android.wfdft.common;

import android.content.Context;
import android.net.wifi.p2p.WifiP2pDevice;
import android.preference.Preference;
import android.text.TextUtils;

/**
 * A list row for one Wi-Fi P2P device: its name, or its address when it has no name.
 */
public class WifiP2pPeer extends Preference {
    /**
     * Position of the row in a run of device rows: 0 alone, 1 first, 2 in the middle, 3 last.
     */
    public final int position;

    /**
     * True on the connected-devices screen, where the rows stand for connected or invited peers.
     */
    public final boolean isConnectedList;

    public final WifiP2pDevice device;

    public WifiP2pPeer(Context context, WifiP2pDevice device) {
        // A plain row: not on the connected list, and at position 0, which means alone.
        this(context, device, false, 0);
    }

    public WifiP2pPeer(Context context, WifiP2pDevice device, boolean isConnectedList) {
        this(context, device, isConnectedList, 0);
    }

    public WifiP2pPeer(Context context, WifiP2pDevice device, int position) {
        this(context, device, false, position);
    }

    private WifiP2pPeer(Context context, WifiP2pDevice device, boolean isConnectedList, int position) {
        super(context);
        this.device = device;
        this.isConnectedList = isConnectedList;
        this.position = position;
        // The row stores nothing in shared preferences; it only displays the device.
        setPersistent(false);
        // TextUtils.isEmpty treats null and "" alike, so either one falls back to the device
        // address.
        setTitle(TextUtils.isEmpty(device.deviceName) ? device.deviceAddress : device.deviceName);
    }

    public WifiP2pDevice getDevice() {
        return device;
    }
}
