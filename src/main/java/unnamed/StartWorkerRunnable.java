/*
 * Reads the activity's Wi-Fi and P2P managers through its static accessors and stores any new
 * channel back with setChannel; all of the state lives in the activity.
 */
package unnamed;

import android.net.wifi.WifiManager;
import android.net.wifi.p2p.WifiP2pManager;

import com.hihonor.android.wfdft.ui.FtcDeviceListActivity;

/**
 * Worker of the Wi-Fi check: once Wi-Fi is on, the P2P channel that discovery and connect need is
 * set up if the screen has none yet.
 */
public class StartWorkerRunnable implements Runnable {
    public final FtcDeviceListActivity activity;

    public StartWorkerRunnable(FtcDeviceListActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        WifiManager wifiManager = FtcDeviceListActivity.getWifiManager(activity);
        // If Wi-Fi is off or there is no manager, the check ends without a channel, so discovery
        // still has none.
        if (wifiManager == null || !wifiManager.isWifiEnabled()) {
            AppLogger.warn("FtcDeviceListActivity", "StartWorker wifi is not enabled");
            return;
        }
        WifiP2pManager p2pManager = FtcDeviceListActivity.getWifiP2pManager(activity);
        // An existing channel is kept, so running the worker again never replaces it; a null P2P
        // manager leaves the channel unset.
        if (p2pManager != null && FtcDeviceListActivity.getChannel(activity) == null) {
            AppLogger.info("FtcDeviceListActivity", "StartWorker initialize p2p channel");
            FtcDeviceListActivity.setChannel(activity,
                p2pManager.initialize(activity.getApplicationContext(), activity.getMainLooper(), null));
        }
    }
}
