/*
 * Click handler for the cancel button of the dialog warning that several devices are connected.
 */
package unnamed;

import android.content.DialogInterface;

import com.hihonor.android.wfdft.ui.FtcDeviceListActivity;

/**
 * Cancel of the "more than one device is connected, continue sharing?" dialog: the share is not
 * continued and the screen closes.
 */
public class DeviceDialogDismissListener implements DialogInterface.OnClickListener {
    public final FtcDeviceListActivity activity;

    public DeviceDialogDismissListener(FtcDeviceListActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // A null dialog is skipped. The screen closes whatever button index is passed.
        if (dialog != null) {
            dialog.dismiss();
        }
        activity.finish();
    }
}
