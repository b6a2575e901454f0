/*
 * Gives the received-history screen the same reaction as the sent-history receiver, but works
 * through the activity's public fields instead of static accessors.
 */
package unnamed;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.hihonor.android.wfdft.ui.FTSHistoryListActivity;

/**
 * The history store was cleared: the received history drops its rows and shows the empty view.
 */
public class ClearReceiver extends BroadcastReceiver {
    public final FTSHistoryListActivity activity;

    public ClearReceiver(FTSHistoryListActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (!"android.action.CLEAR_DATA_FROM_DB".equals(IntentExtras.getAction(intent))) {
            return;
        }
        // The rows are cleared before notifyDataSetChanged, so the adapter redraws from an empty
        // list. The adapter and menu item are null-checked because they may not be set up yet.
        activity.records.clear();
        if (activity.adapter != null) {
            activity.adapter.notifyDataSetChanged();
        }
        activity.emptyView.setVisibility(View.VISIBLE);
        activity.recyclerView.setVisibility(View.GONE);
        if (activity.menuItem != null) {
            activity.menuItem.setVisible(false);
        }
    }
}
