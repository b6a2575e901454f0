/*
 * Button listener for a dialog shown by FtcDeviceListActivity that cancels the dialog, or logs and
 * returns when given a null dialog.
 */
package unnamed;

import android.content.DialogInterface;

import com.hihonor.android.wfdft.ui.FtcDeviceListActivity;

public class DeviceDialogCancelListener implements DialogInterface.OnClickListener {
    public final FtcDeviceListActivity activity;

    public DeviceDialogCancelListener(FtcDeviceListActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        if (dialog == null) {
            AppLogger.error("FtcDeviceListActivity", "DIALOG_MORE_THAN_ONE_DEVICES onClick dialog is null");
            return;
        }
        // cancel() also runs any OnCancelListener set on the dialog before dismissing it.
        dialog.cancel();
    }
}
