/*
 * Routes the broadcasts the share screen registers for by their action. P2P on/off, peer list,
 * connection and discovery changes go to the screen's static handlers. This device's details
 * rebuild the "my device" row, and the service's start announcement binds the screen to
 * FtcService. Every extra is read through IntentExtras, so a malformed broadcast yields defaults
 * instead of crashing the receiver.
 */
package unnamed;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.p2p.WifiP2pDevice;
import android.net.wifi.p2p.WifiP2pManager;
import android.os.Parcelable;
import android.preference.PreferenceGroup;

import com.hihonor.android.wfdft.ftc.FtcService;
import com.hihonor.android.wfdft.ui.FtcDeviceListActivity;
import com.hihonor.android.wfdft.ui.MyDevicePreference;

/**
 * Wi-Fi P2P broadcasts for the share screen, and FtcService's start announcement, which makes the
 * screen bind to the service.
 */
public class P2pReceiver extends BroadcastReceiver {
    public final FtcDeviceListActivity activity;

    public P2pReceiver(FtcDeviceListActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = IntentExtras.getAction(intent);
        AppLogger.info("FtcDeviceListActivity", "P2pReceiver action = " + action);
        if (WifiP2pManager.WIFI_P2P_STATE_CHANGED_ACTION.equals(action)) {
            // A missing or unreadable state counts as disabled, so only an explicit enabled value
            // turns P2P on for the screen.
            int state = IntentExtras.getIntExtra(intent, WifiP2pManager.EXTRA_WIFI_STATE,
                WifiP2pManager.WIFI_P2P_STATE_DISABLED);
            FtcDeviceListActivity.setWifiP2pEnabled(activity, state == WifiP2pManager.WIFI_P2P_STATE_ENABLED);
            // The flag is stored before the handler runs, so the handler sees the new state.
            FtcDeviceListActivity.callHandleP2pStateChanged(activity);
        } else if (WifiP2pManager.WIFI_P2P_PEERS_CHANGED_ACTION.equals(action)) {
            FtcDeviceListActivity.callHandlePeersChanged(activity, intent);
        } else if (WifiP2pManager.WIFI_P2P_CONNECTION_CHANGED_ACTION.equals(action)) {
            FtcDeviceListActivity.callHandleConnectionChanged(activity, intent);
        } else if (WifiP2pManager.WIFI_P2P_THIS_DEVICE_CHANGED_ACTION.equals(action)) {
            Parcelable extra = IntentExtras.getParcelableExtra(intent, WifiP2pManager.EXTRA_WIFI_P2P_DEVICE);
            // instanceof also filters out a null extra, so an unreadable device leaves the row
            // untouched.
            if (extra instanceof WifiP2pDevice) {
                WifiP2pDevice device = FtcDeviceListActivity.setPendingDevice(activity, (WifiP2pDevice) extra);
                // The "my device" row is rebuilt with this device's name and type.
                PreferenceGroup group = FtcDeviceListActivity.getMyDeviceGroup(activity);
                if (group != null) {
                    // Clearing first keeps exactly one row in the group, however often the
                    // broadcast repeats.
                    group.removeAll();
                    group.addPreference(new MyDevicePreference(activity.getApplicationContext(), device));
                }
            }
        } else if (WifiP2pManager.WIFI_P2P_DISCOVERY_CHANGED_ACTION.equals(action)) {
            FtcDeviceListActivity.callHandleDiscoveryChanged(activity, intent);
        } else if ("android.wifidirect.action.START_FTC_SERVICE".equals(action)) {
            Intent service = new Intent(activity, FtcService.class);
            // BIND_AUTO_CREATE starts the service if needed. A false result means the bind could
            // not be made, and it is only logged.
            boolean isBound = activity.bindService(service,
                FtcDeviceListActivity.getFtcServiceConnection(activity), Context.BIND_AUTO_CREATE);
            AppLogger.info("FtcDeviceListActivity", "START_FTC_SERVICE bind FtcService: " + isBound);
        } else {
            AppLogger.error("FtcDeviceListActivity", "P2pReceiver action is not enable");
        }
    }
}
