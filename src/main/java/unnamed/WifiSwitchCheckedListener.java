/*
 * Each change of the box, on or off, is passed at once to the activity's static save helper. The
 * stored value therefore follows the box's latest state, not a single final read.
 */
package unnamed;

import android.widget.CompoundButton;

import com.hihonor.android.wfdft.ui.FtcDeviceListActivity;

/**
 * The "remember" box of the Wi-Fi switch dialog: its state is stored as the user's choice.
 */
public class WifiSwitchCheckedListener implements CompoundButton.OnCheckedChangeListener {
    public final FtcDeviceListActivity activity;

    public WifiSwitchCheckedListener(FtcDeviceListActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        FtcDeviceListActivity.callSaveWifiApChoice(activity, isChecked);
    }
}
