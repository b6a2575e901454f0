/*
 * OK handler that passes the group removal on to the share screen's callRemoveGroup.
 */
package unnamed;

import android.content.DialogInterface;

import com.hihonor.android.wfdft.ui.FtcDeviceListActivity;

/**
 * OK of the "searching again ends this connection" dialog: the P2P group is removed; the
 * disconnect broadcast then clears the list and starts a new search.
 */
public class DisconnectDialogListener implements DialogInterface.OnClickListener {
    public final FtcDeviceListActivity activity;

    public DisconnectDialogListener(FtcDeviceListActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // The button index is not checked, so any button this listener is attached to removes the
        // group.
        FtcDeviceListActivity.callRemoveGroup(activity);
    }
}
