/*
 * WifiP2pManager action listener whose outcome is only logged: success as info, failure as an
 * error with the framework's reason code. Nothing is retried and the service is left unchanged.
 */
package unnamed;

import android.net.wifi.p2p.WifiP2pManager;

import com.hihonor.android.wfdft.fts.FtsService;

/**
 * Result of the P2P group removal FtsService asks for on a user switch.
 */
public class RemoveGroupListener implements WifiP2pManager.ActionListener {
    public final FtsService service;

    public RemoveGroupListener(FtsService service) {
        this.service = service;
    }

    @Override
    public void onSuccess() {
        AppLogger.info("FtsService", "removeGroup onSuccess");
    }

    @Override
    public void onFailure(int reason) {
        AppLogger.error("FtsService", "removeGroup onFailure reason = " + reason);
    }
}
