/*
 * One listener serves both buttons of the disconnect dialog on the connected-devices screen; the
 * button index decides what happens.
 */
package unnamed;

import android.content.DialogInterface;
import android.net.wifi.p2p.WifiP2pManager;

import com.hihonor.android.wfdft.ui.FtcConnectDeviceListActivity;

/**
 * Buttons of the disconnect dialog: Yes removes the P2P group; No only closes the dialog.
 */
public class DisconnectClickListener implements DialogInterface.OnClickListener {
    public final FtcConnectDeviceListActivity activity;

    public DisconnectClickListener(FtcConnectDeviceListActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Any button other than positive does nothing here.
        if (which != DialogInterface.BUTTON_POSITIVE) {
            return;
        }
        WifiP2pManager manager = FtcConnectDeviceListActivity.getP2pManager(activity);
        // Without the activity's P2P manager there is nothing to call removeGroup on, so the click
        // only logs.
        if (manager == null) {
            AppLogger.error("FtcConnectDeviceListActivity", "disconnect wifiP2pManager is null");
            return;
        }
        // removeGroup uses the activity's channel. Its result goes to a ChannelActionListener
        // labelled removeGroup.
        manager.removeGroup(FtcConnectDeviceListActivity.getP2pChannel(activity),
            new ChannelActionListener("removeGroup"));
    }
}
