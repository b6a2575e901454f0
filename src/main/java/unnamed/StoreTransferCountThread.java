/*
 * Gathers the session's counts, direction, friendly name and the current time into one
 * ContentValues and writes it to the session table through the app context's ContentResolver. The
 * update is tried first, and an insert follows only when no row matched the session id.
 */
package unnamed;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.SQLException;
import android.net.Uri;

/**
 * Writes the summary row of one session: the row of that session is updated, or inserted when the
 * session has none yet.
 */
public class StoreTransferCountThread extends Thread {
    private final String sessionId;
    private final TransferCountInfo countInfo;
    private final String friendlyName;

    public StoreTransferCountThread(String name, String sessionId, TransferCountInfo countInfo, String friendlyName) {
        super(name);
        this.sessionId = sessionId;
        this.countInfo = countInfo;
        this.friendlyName = friendlyName;
    }

    @Override
    public void run() {
        ContentValues values = new ContentValues();
        values.put("session_id", sessionId);
        values.put("total_count", countInfo.getTotalCount());
        values.put("failed_count", countInfo.getFailedCount());
        values.put("failed_reason", countInfo.getFailedReason());
        values.put("transfer_direction", countInfo.getDirection());
        values.put("friendly_name", friendlyName);
        // The time of this write in epoch milliseconds, stored whether or not anything failed.
        values.put("failed_time", System.currentTimeMillis());
        Uri uri = SessionTableUri.getContentUri();
        try {
            ContentResolver resolver = AppContextHolder.getContext().getContentResolver();
            // Update first, then insert: a second call for the same session overwrites its row
            // instead of adding another.
            if (resolver.update(uri, values, "session_id=?", new String[]{sessionId}) == 0) {
                resolver.insert(uri, values);
            }
        } catch (SQLException | IllegalArgumentException e) {
            AppLogger.error("WiFiDirectDbManager", "storeTransferCountInfo failed for exception");
        }
    }
}
