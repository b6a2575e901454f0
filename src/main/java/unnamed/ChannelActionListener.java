/*
 * A WifiP2pManager listener that only logs whether the named request succeeded or failed.
 */
package unnamed;

import android.net.wifi.p2p.WifiP2pManager;

/**
 * Logs the outcome of a P2P request (removeGroup, cancelConnect) under its name.
 */
public class ChannelActionListener implements WifiP2pManager.ActionListener {
    public final String action;

    public ChannelActionListener(String action) {
        this.action = action;
    }

    @Override
    public void onSuccess() {
        AppLogger.info("ChannelActionListener", action + " onSuccess");
    }

    @Override
    public void onFailure(int reason) {
        // reason is one of WifiP2pManager's failure codes, such as BUSY, and is logged as a
        // number.
        AppLogger.error("ChannelActionListener", action + " onFailure reason = " + reason);
    }
}
