/*
 * Keeps the sent-history screen in step with its table. Once registered, each change reruns the
 * query for the screen's session, stores the result on the screen and pushes it into the list
 * adapter.
 */
package unnamed;

import android.database.ContentObserver;
import android.os.Handler;
import android.view.View;

import com.hihonor.android.wfdft.ui.FTCHistoryListActivity;

import java.util.List;

/**
 * Reloads the sent history when its table changes; an emptied list shows the empty page.
 */
public class HistoryContentObserver extends ContentObserver {
    public final FTCHistoryListActivity activity;

    public HistoryContentObserver(FTCHistoryListActivity activity, Handler handler) {
        // Change notices are delivered on this handler's thread, so onChange may touch the views
        // only if that is the main thread.
        super(handler);
        this.activity = activity;
    }

    @Override
    public void onChange(boolean selfChange) {
        // files is used below without a null check, so setTransferFileList must return a list,
        // which may be empty.
        List<TransferFile> files = FTCHistoryListActivity.setTransferFileList(activity,
                FTCHistoryListActivity.doQueryTransferFiles(activity, FTCHistoryListActivity.getSessionId(activity)));
        HistoryListAdapter adapter = FTCHistoryListActivity.getHistoryListAdapter(activity);
        if (adapter != null) {
            adapter.setData(files);
        }
        if (files.isEmpty()) {
            FTCHistoryListActivity.getEmptyView(activity).setVisibility(View.VISIBLE);
            FTCHistoryListActivity.getHistoryList(activity).setVisibility(View.GONE);
            if (FTCHistoryListActivity.getMenuItem(activity) != null) {
                FTCHistoryListActivity.getMenuItem(activity).setVisible(false);
            }
        }
    }
}
