/*
 * Connects the confirming button of FtcDeviceListActivity's cancel-invitation dialog to the
 * activity's cancel-connect step; the button index is not checked.
 */
package unnamed;

import android.content.DialogInterface;

import com.hihonor.android.wfdft.ui.FtcDeviceListActivity;

/**
 * "Yes" of the cancel-invitation dialog: the pending P2P connection is cancelled.
 */
public class PositiveDialogListener implements DialogInterface.OnClickListener {
    public final FtcDeviceListActivity activity;

    public PositiveDialogListener(FtcDeviceListActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        FtcDeviceListActivity.callCancelConnect(activity);
    }
}
