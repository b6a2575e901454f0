/*
 * When the dialog is dismissed, removes managed dialog 2 so the activity rebuilds it on its next
 * show, then clears the activity's stored dialog reference.
 */
package unnamed;

import android.content.DialogInterface;

import com.hihonor.android.wfdft.ui.FTCHistoryListActivity;

public class HistoryDismissListener implements DialogInterface.OnDismissListener {

    public final FTCHistoryListActivity activity;

    public HistoryDismissListener(FTCHistoryListActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onDismiss(DialogInterface dialogInterface) {
        activity.removeDialog(2);
        FTCHistoryListActivity.setDialog(activity, null);
    }
}
