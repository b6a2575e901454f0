/*
 * Receiver tied to one activity. It ignores every broadcast except the hotspot state change, and
 * it acts only when the reported state is the enabled value, calling the activity's
 * dealWithWifiAp; every other state is only logged.
 */
package unnamed;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.hihonor.android.wfdft.ui.FtcDeviceListActivity;

/**
 * Hotspot state changes while the share screen is up: a hotspot that comes on brings up the WLAN
 * bridge warning.
 */
public class WifiApStateReceiver extends BroadcastReceiver {
    /**
     * WifiManager.WIFI_AP_STATE_ENABLED.
     */
    private static final int WIFI_AP_STATE_ENABLED = 13;

    public final FtcDeviceListActivity activity;

    /**
     * The second argument is accepted but not kept or used.
     */
    public WifiApStateReceiver(FtcDeviceListActivity activity, Object unused) {
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // The action is compared as a literal string, so any other action returns before the state
        // extra is read.
        if (!"android.net.wifi.WIFI_AP_STATE_CHANGED".equals(IntentExtras.getAction(intent))) {
            return;
        }
        // A missing extra gives -1, which never equals the enabled value, so such an intent is
        // only logged.
        int state = IntentExtras.getIntExtra(intent, "wifi_state", -1);
        AppLogger.info("FtcDeviceListActivity", "WIFI_AP_STATE_CHANGED state = " + state);
        if (state == WIFI_AP_STATE_ENABLED) {
            activity.dealWithWifiAp();
        }
    }
}
