/*
 * Dialog button handler for the device list screen: it removes the activity's layout listener,
 * stores isAllowAnnouncement as false in the activity's config store, then finishes the activity.
 */
package unnamed;

import android.content.DialogInterface;

import com.hihonor.android.wfdft.ui.FtcDeviceListActivity;

public class DeviceListDialogClickListener implements DialogInterface.OnClickListener {
    public final FtcDeviceListActivity activity;

    public DeviceListDialogClickListener(FtcDeviceListActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        FtcDeviceListActivity.callRemoveLayoutListener(this.activity);
        FtcDeviceListActivity.getConfigStore(this.activity).putBoolean("isAllowAnnouncement", false);
        this.activity.finish();
    }
}
