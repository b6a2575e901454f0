/*
 * Listener for the P2P connect call on the share screen. Success is only logged, because the link
 * itself arrives by broadcast. Failure undoes what the connect attempt set up.
 */
package unnamed;

import android.net.wifi.p2p.WifiP2pManager;

import com.hihonor.android.wfdft.ui.FtcDeviceListActivity;

/**
 * Result of the P2P connect request. A refused request drops the connecting notification and its
 * three-minute cancel timer.
 */
public class ConnectActionListener implements WifiP2pManager.ActionListener {
    public final FtcDeviceListActivity activity;

    public ConnectActionListener(FtcDeviceListActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onSuccess() {
        AppLogger.info("FtcDeviceListActivity", "connect onSuccess");
    }

    @Override
    public void onFailure(int reason) {
        AppLogger.error("FtcDeviceListActivity", "connect onFailure reason = " + reason);
        // Removing the pending STOP_CANCEL_CONNECT message keeps the delayed cancel from firing
        // for a connect that never started. The connecting notification 101 is then dropped.
        FtcDeviceListActivity.getHandler(activity).removeMessages(MessageHandler.STOP_CANCEL_CONNECT);
        FileTransferNotifier.cancelNotification(101);
    }
}
