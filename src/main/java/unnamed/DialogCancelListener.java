/*
 * Cancel handler for the progress dialog the share screen shows while collecting files.
 */
package unnamed;

import android.content.DialogInterface;

import com.hihonor.android.wfdft.ui.FtcDeviceListActivity;

/**
 * Cancel (Back) of the progress dialog shown while the shared files are collected: the dialog is
 * dropped and the screen closes.
 */
public class DialogCancelListener implements DialogInterface.OnCancelListener {
    public final FtcDeviceListActivity activity;

    public DialogCancelListener(FtcDeviceListActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        // The activity's dialog reference is cleared before finish, so no later code tries to
        // dismiss or reuse the dialog already cancelled.
        FtcDeviceListActivity.setProgressDialog(activity, null);
        activity.finish();
    }
}
