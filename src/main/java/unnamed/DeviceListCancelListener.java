/*
 * Dialog button listener that cancels the dialog and then finishes the device list activity; a
 * null dialog is only logged and leaves the activity open.
 */
package unnamed;

import android.content.DialogInterface;

import com.hihonor.android.wfdft.ui.FtcDeviceListActivity;

public class DeviceListCancelListener implements DialogInterface.OnClickListener {

    public final FtcDeviceListActivity activity;

    public DeviceListCancelListener(FtcDeviceListActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        if (dialog == null) {
            AppLogger.error("FtcDeviceListActivity", "onClick dialog is null");
            return;
        } else {
            dialog.cancel();
            activity.finish();
            return;
        }
    }
}
