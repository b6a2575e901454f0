/*
 * One listener class for three requesters, chosen by constructor. Each constructor sets the log
 * tag and at most one of the two activity fields, and the callbacks branch on whichever field is
 * non-null. With the FtsService constructor both fields are null, so the outcome is only logged.
 */
package unnamed;

import android.net.wifi.p2p.WifiP2pManager;

import com.hihonor.android.wfdft.fts.FtsService;
import com.hihonor.android.wfdft.ui.FtcConnectDeviceListActivity;
import com.hihonor.android.wfdft.ui.FtcDeviceListActivity;

/**
 * Result of a P2P peer discovery request, from FtsService (user switch) and from the two device
 * list screens. The outcome is logged under the requester's tag; the peers themselves arrive
 * through the PEERS_CHANGED broadcast. On the share screen a started search shows the
 * "only Honor devices" hint and a failed one resets the Search menu; on the connected-devices
 * screen a started search turns the peer queries on and lists the peers.
 */
public class DiscoverPeersListener implements WifiP2pManager.ActionListener {
    /**
     * The requester's tag, so these log lines read as if the requester wrote them.
     */
    public final String tag;

    public final FtcDeviceListActivity deviceListActivity;

    public final FtcConnectDeviceListActivity connectActivity;

    /**
     * The service itself is not kept, only its tag.
     */
    public DiscoverPeersListener(FtsService service) {
        tag = "FtsService";
        deviceListActivity = null;
        connectActivity = null;
    }

    public DiscoverPeersListener(FtcDeviceListActivity activity) {
        tag = "FtcDeviceListActivity";
        deviceListActivity = activity;
        connectActivity = null;
    }

    public DiscoverPeersListener(FtcConnectDeviceListActivity activity) {
        tag = "FtcConnectDeviceListActivity";
        deviceListActivity = null;
        connectActivity = activity;
    }

    @Override
    public void onSuccess() {
        AppLogger.info(tag, "discoverPeers onSuccess");
        // Only one branch can run, because no constructor sets both activities.
        if (deviceListActivity != null) {
            FtcDeviceListActivity.callShowOnlySupportToast(deviceListActivity);
        } else if (connectActivity != null) {
            // The searching flag goes on before refreshPeers runs.
            FtcConnectDeviceListActivity.setSearching(connectActivity, true);
            FtcConnectDeviceListActivity.refreshPeers(connectActivity);
        }
    }

    @Override
    public void onFailure(int reason) {
        AppLogger.error(tag, "discoverPeers onFailure reason = " + reason);
        // On failure, the share screen's Search menu is set back with false, and the
        // connected-devices screen's searching flag is turned off.
        if (deviceListActivity != null) {
            FtcDeviceListActivity.callUpdateSearchMenu(deviceListActivity, false);
        } else if (connectActivity != null) {
            FtcConnectDeviceListActivity.setSearching(connectActivity, false);
        }
    }
}
