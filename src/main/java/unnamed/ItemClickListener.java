/*
 * Built with exactly one of the two screens, with the other field left null; onItemClick tells
 * them apart by which field is set.
 */
package unnamed;

import android.view.View;

import com.hihonor.android.wfdft.ui.FTCHistoryListActivity;
import com.hihonor.android.wfdft.ui.FTSHistoryListActivity;
import com.hihonor.uikit.hwrecyclerview.widget.HwRecyclerView;

/**
 * Row taps of the history lists. On the sent history a tap opens the row's details (and starts
 * watching the table); on the received history the screen handles the tap itself.
 */
public class ItemClickListener implements HwRecyclerView.OnItemClickListener {
    private final FTCHistoryListActivity sentHistory;
    private final FTSHistoryListActivity receivedHistory;

    public ItemClickListener(FTCHistoryListActivity activity) {
        this.sentHistory = activity;
        this.receivedHistory = null;
    }

    public ItemClickListener(FTSHistoryListActivity activity) {
        this.sentHistory = null;
        this.receivedHistory = activity;
    }

    @Override
    public boolean onItemClick(View view, int position, long id) {
        if (receivedHistory != null) {
            receivedHistory.handleItemClick(position);
            return true;
        }
        // The observer is registered once per screen, on the first tap, and the flag stops later
        // taps from adding it again.
        if (!FTCHistoryListActivity.isObserverRegistered(sentHistory)) {
            // With notifyForDescendants set to false, only changes reported on the table URI
            // itself reach the observer.
            sentHistory.getContentResolver().registerContentObserver(
                    FTCHistoryListActivity.getTableUri(sentHistory), false,
                    FTCHistoryListActivity.getObserver(sentHistory));
            FTCHistoryListActivity.setObserverRegistered(sentHistory, true);
        }
        FTCHistoryListActivity.setPosition(sentHistory, position);
        // The position is stored and the old selection is cleared before dialog 2 is requested.
        FTCHistoryListActivity.setSelectedFile(sentHistory, null);
        WiFiDirectFtUtils.showDialogSafely(sentHistory, 2);
        // Returning true marks the tap as handled.
        return true;
    }
}
