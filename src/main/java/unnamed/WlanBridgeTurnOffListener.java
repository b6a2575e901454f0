/*
 * Same call as the Wi-Fi switch dialog's turn-on button: the helper is called with true. The only
 * difference is the log line, which records whether the repeater was started before the call.
 */
package unnamed;

import android.content.DialogInterface;

import com.hihonor.android.wfdft.ui.FtcDeviceListActivity;

/**
 * "Turn off" of the WLAN bridge (hotspot) dialog: the hotspot is stopped, then Wi-Fi is turned on
 * or the search starts, the same way as from the Wi-Fi switch dialog.
 */
public class WlanBridgeTurnOffListener implements DialogInterface.OnClickListener {
    public final FtcDeviceListActivity activity;

    public WlanBridgeTurnOffListener(FtcDeviceListActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Logging only; the repeater state read here does not change what follows.
        AppLogger.info("FtcDeviceListActivity", "turn off wlan bridge, repeater started: "
            + FtcDeviceListActivity.isWifiRepeaterStarted(activity));
        FtcDeviceListActivity.callHandleWifiDisabled(activity, true);
    }
}
