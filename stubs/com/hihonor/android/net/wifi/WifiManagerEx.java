// Stand-in for the phone maker's com.hihonor.android.net.wifi.WifiManagerEx. Here it asks the
// WifiManager whether the Wi-Fi hotspot (soft AP) is on.
package com.hihonor.android.net.wifi;

import android.net.wifi.WifiManager;

public class WifiManagerEx {
    public static boolean isWifiApEnabled(WifiManager wifiManager) {
        return wifiManager.isWifiApEnabled();
    }
}
