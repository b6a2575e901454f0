/*
 * Handles the buttons of FtcConnectDeviceListActivity's cancel-invitation dialog. It reads the
 * activity's P2P manager and channel through static accessors.
 */
package unnamed;

import android.content.DialogInterface;
import android.net.wifi.p2p.WifiP2pManager;

import com.hihonor.android.wfdft.ui.FtcConnectDeviceListActivity;

/**
 * Buttons of the cancel-invitation dialog: Yes cancels the pending P2P connection; No only closes
 * the dialog.
 */
public class CancelConnectClickListener implements DialogInterface.OnClickListener {
    public final FtcConnectDeviceListActivity activity;

    public CancelConnectClickListener(FtcConnectDeviceListActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Negative and neutral buttons end here without any request.
        if (which != DialogInterface.BUTTON_POSITIVE) {
            return;
        }
        WifiP2pManager manager = FtcConnectDeviceListActivity.getP2pManager(activity);
        // Without a manager nothing is sent and only an error is logged.
        if (manager == null) {
            AppLogger.error("FtcConnectDeviceListActivity", "cancelConnect wifiP2pManager is null");
            return;
        }
        // The request is asynchronous, and ChannelActionListener only logs its outcome.
        manager.cancelConnect(FtcConnectDeviceListActivity.getP2pChannel(activity),
            new ChannelActionListener("cancelConnect"));
    }
}
