/*
 * Keeps the connected-devices screen's peer list current from system broadcasts, reading every
 * extra through IntentExtras; its only state is the screen it was built with.
 */
package unnamed;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.p2p.WifiP2pManager;

import com.hihonor.android.wfdft.ui.FtcConnectDeviceListActivity;

/**
 * Wi-Fi P2P broadcasts for the connected-devices screen: P2P on starts a discovery (whose success
 * turns the peer queries on), P2P off stops them, and peer or connection changes refresh the list.
 */
public class PeerChangeReceiver extends BroadcastReceiver {
    public final FtcConnectDeviceListActivity activity;

    public PeerChangeReceiver(FtcConnectDeviceListActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = IntentExtras.getAction(intent);
        AppLogger.info("FtcConnectDeviceListActivity", "onReceive action = " + action);
        if (WifiP2pManager.WIFI_P2P_STATE_CHANGED_ACTION.equals(action)) {
            int state = IntentExtras.getIntExtra(intent, WifiP2pManager.EXTRA_WIFI_STATE,
                WifiP2pManager.WIFI_P2P_STATE_DISABLED);
            if (state == WifiP2pManager.WIFI_P2P_STATE_ENABLED) {
                FtcConnectDeviceListActivity.searchPeers(activity);
            } else {
                FtcConnectDeviceListActivity.setSearching(activity, false);
            }
        } else if (WifiP2pManager.WIFI_P2P_PEERS_CHANGED_ACTION.equals(action)
            || WifiP2pManager.WIFI_P2P_CONNECTION_CHANGED_ACTION.equals(action)) {
            FtcConnectDeviceListActivity.refreshPeers(activity);
        } else {
            // Any other action reaches here only if the screen's filter includes it, and it is
            // logged and ignored.
            AppLogger.error("FtcConnectDeviceListActivity", "onReceive action is not enable");
        }
    }
}
