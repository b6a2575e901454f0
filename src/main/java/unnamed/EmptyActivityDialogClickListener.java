/*
 * Dialog button handler that removes the activity's layout listener, records isAllowAnnouncement
 * as false both in the config store and in AnnouncementSettings, then finishes the activity.
 */
package unnamed;

import android.content.DialogInterface;

import com.hihonor.android.wfdft.ui.EmptyActivity;

public class EmptyActivityDialogClickListener implements DialogInterface.OnClickListener {
    public final EmptyActivity activity;

    public EmptyActivityDialogClickListener(EmptyActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        EmptyActivity.callRemoveLayoutListener(this.activity);
        EmptyActivity.getConfigStore(this.activity).putBoolean("isAllowAnnouncement", false);
        AnnouncementSettings.setEnabled(false);
        this.activity.finish();
    }
}
