/*
 * Carries the details of one transfer peer between components as a Parcelable. One constructor
 * reads a UPnP Device and its description node, another takes a Wi-Fi P2P peer plus a given UDN,
 * and the Parcel constructor rebuilds an instance on the receiving side. writeToParcel and the
 * Parcel constructor share one field order: id, name, address, type, import flag. A field added to
 * one must be added to the other at the same position.
 */
package com.hihonor.android.wfdft.common;

import android.net.Uri;
import android.net.wifi.p2p.WifiP2pDevice;
import android.os.Parcel;
import android.os.Parcelable;

import org.cybergarage.upnp.Device;
import org.cybergarage.xml.Node;

/**
 * A transfer device as it crosses the binder: its UDN, name, IP address, P2P primary device type
 * and whether it accepts contact imports. Built from a UPnP device found by the control point, or
 * from a Wi-Fi P2P peer with a UDN-style key (then it has no IP address yet).
 */
public class DeviceItemParcelable implements Parcelable {
    /**
     * The Parcel framework uses this to rebuild instances and typed arrays; it goes through the
     * Parcel constructor.
     */
    public static final Creator<DeviceItemParcelable> CREATOR = new Creator<DeviceItemParcelable>() {
        @Override
        public DeviceItemParcelable createFromParcel(Parcel parcel) {
            return new DeviceItemParcelable(parcel);
        }

        @Override
        public DeviceItemParcelable[] newArray(int size) {
            return new DeviceItemParcelable[size];
        }
    };

    public String deviceId;

    public String deviceName;

    public String ipAddress;

    public String deviceType;

    /**
     * Stays false unless set from a description whose canImport element reads exactly "true".
     */
    public boolean canImport;

    /**
     * The IP address is the host of the device's description URL. The device type and the import
     * flag come from the description's primaryDeviceType and canImport elements.
     */
    public DeviceItemParcelable(Device device) {
        this.deviceId = device.getUDN();
        this.deviceName = device.getFriendlyName();
        String location = device.getLocation();
        this.ipAddress = location == null ? null : Uri.parse(location).getHost();
        Node deviceNode = device.getDeviceNode();
        // Without a description node the type stays null and the import flag stays false.
        if (deviceNode != null) {
            this.deviceType = deviceNode.getNodeValue("primaryDeviceType");
            // The comparison is case-sensitive and tolerates null: both "TRUE" and a missing
            // element give false.
            this.canImport = "true".equals(deviceNode.getNodeValue("canImport"));
        }
    }

    /**
     * The address stays null and the import flag false for a peer built this way.
     */
    public DeviceItemParcelable(WifiP2pDevice device, String udn) {
        this.deviceId = udn;
        this.deviceName = device.deviceName;
        this.deviceType = device.primaryDeviceType;
    }

    /**
     * Reads must follow the write order of writeToParcel exactly; a mismatch shifts every later
     * field.
     */
    public DeviceItemParcelable(Parcel parcel) {
        this.deviceId = parcel.readString();
        this.deviceName = parcel.readString();
        this.ipAddress = parcel.readString();
        this.deviceType = parcel.readString();
        this.canImport = parcel.readInt() != 0;
    }

    public String getDeviceId() {
        return this.deviceId;
    }

    public String getDeviceName() {
        return this.deviceName;
    }

    public String getIpAddress() {
        return this.ipAddress;
    }

    public String getDeviceType() {
        return this.deviceType;
    }

    public boolean isCanImport() {
        return this.canImport;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        parcel.writeString(this.deviceId);
        parcel.writeString(this.deviceName);
        parcel.writeString(this.ipAddress);
        parcel.writeString(this.deviceType);
        // The flag travels as 1 or 0, and any nonzero value reads back as true.
        parcel.writeInt(this.canImport ? 1 : 0);
    }
}
