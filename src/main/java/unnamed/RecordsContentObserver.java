/*
 * On any change notification, clears the activity's failed session ids, queries the records again
 * for its session id and gives them to the adapter.
 */
package unnamed;

import android.database.ContentObserver;
import android.os.Handler;

import com.hihonor.android.wfdft.ui.FTSHistoryListActivity;

/**
 * Reloads the received history when its tables change.
 */
public class RecordsContentObserver extends ContentObserver {
    public final FTSHistoryListActivity activity;

    public RecordsContentObserver(FTSHistoryListActivity activity, Handler handler) {
        super(handler);
        this.activity = activity;
    }

    @Override
    public void onChange(boolean selfChange) {
        activity.failedSessionIds.clear();
        activity.records = activity.queryRecords(activity.sessionId);
        // The adapter may not exist yet; the fresh records are still kept on the activity.
        if (activity.adapter != null) {
            activity.adapter.setData(activity.records);
        }
    }
}
