/*
 * Handles the OK button of the share screen's announcement dialog.
 */
package unnamed;

import android.content.DialogInterface;

import com.hihonor.android.wfdft.ui.FtcDeviceListActivity;

/**
 * OK of the share screen's announcement dialog: stores the consent (which also lets the state
 * receiver act on P2P connections again) and continues with the first-use checks (file
 * permissions, Wi-Fi state, collecting the shared files).
 */
public class AnnouncementOkListener implements DialogInterface.OnClickListener {
    public final FtcDeviceListActivity activity;

    public AnnouncementOkListener(FtcDeviceListActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Detached first, so no further layout passes are counted once the dialog is accepted.
        FtcDeviceListActivity.callRemoveLayoutListener(activity);
        // Saved under "isAllowAnnouncement" in the config store, so the consent is kept beyond the
        // process-wide flag set next.
        FtcDeviceListActivity.getConfigStore(activity).putBoolean("isAllowAnnouncement", true);
        AnnouncementSettings.setEnabled(true);
        // Clears the shown flag before continuing, because the dialog is being dismissed.
        FtcDeviceListActivity.setAnnouncementShown(activity, false);
        FtcDeviceListActivity.callHandleFirstUse(activity, true);
    }
}
