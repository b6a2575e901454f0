/*
 * Handles the OK button of EmptyActivity's announcement dialog: it records consent in the
 * activity's config store and in AnnouncementSettings, then starts the permission flow.
 */
package unnamed;

import android.content.DialogInterface;

import com.hihonor.android.wfdft.ui.EmptyActivity;

/**
 * OK of EmptyActivity's announcement dialog: stores the consent, then asks for the nearby Wi-Fi
 * devices permission.
 */
public class PositiveClickListener implements DialogInterface.OnClickListener {
    public final EmptyActivity activity;

    public PositiveClickListener(EmptyActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        EmptyActivity.callRemoveLayoutListener(activity);
        EmptyActivity.getConfigStore(activity).putBoolean("isAllowAnnouncement", true);
        AnnouncementSettings.setEnabled(true);
        EmptyActivity.setDialogShowing(activity, false);
        // Runs last, so consent is already saved under isAllowAnnouncement before the permission
        // flow begins.
        EmptyActivity.callRequestNearbyWifiPermission(activity);
    }
}
