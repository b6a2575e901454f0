/*
 * Handles the broadcast that empties the transfer history, on the sent-history screen. It resets
 * the screen's dialog state and empties the file list the adapter shows. It then swaps the list
 * for the empty view and hides the menu item. The activity's state is reached only through its
 * static accessors.
 */
package unnamed;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.hihonor.android.wfdft.ui.FTCHistoryListActivity;

/**
 * The history store was cleared: the sent history drops its rows and shows the empty page.
 */
public class ClearDataReceiver extends BroadcastReceiver {
    public final FTCHistoryListActivity activity;

    public ClearDataReceiver(FTCHistoryListActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // Any other action, or a null action, is ignored.
        if (!"android.action.CLEAR_DATA_FROM_DB".equals(IntentExtras.getAction(intent))) {
            return;
        }
        FTCHistoryListActivity.doResetDialogState(activity);
        FTCHistoryListActivity.getTransferFileList(activity).clear();
        // The adapter and menu item may not exist yet, so each is checked before use.
        if (FTCHistoryListActivity.getHistoryListAdapter(activity) != null) {
            FTCHistoryListActivity.getHistoryListAdapter(activity).notifyDataSetChanged();
        }
        FTCHistoryListActivity.getEmptyView(activity).setVisibility(View.VISIBLE);
        FTCHistoryListActivity.getHistoryList(activity).setVisibility(View.GONE);
        if (FTCHistoryListActivity.getMenuItem(activity) != null) {
            FTCHistoryListActivity.getMenuItem(activity).setVisible(false);
        }
    }
}
