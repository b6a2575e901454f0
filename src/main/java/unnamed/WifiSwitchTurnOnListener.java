/*
 * Ignores both the dialog and the button index and always calls the activity's static helper with
 * true. It does not dismiss the dialog itself.
 */
package unnamed;

import android.content.DialogInterface;

import com.hihonor.android.wfdft.ui.FtcDeviceListActivity;

/**
 * "Turn on" of the Wi-Fi switch dialog: stops the hotspot if needed and turns Wi-Fi on.
 */
public class WifiSwitchTurnOnListener implements DialogInterface.OnClickListener {
    public final FtcDeviceListActivity activity;

    public WifiSwitchTurnOnListener(FtcDeviceListActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        FtcDeviceListActivity.callHandleWifiDisabled(activity, true);
    }
}
