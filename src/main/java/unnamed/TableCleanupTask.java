/*
 * Takes the caller's row count, works out how many rows exceed the limit, and deletes that many
 * rows with the lowest _id in one provider delete, returning the number deleted.
 */
package unnamed;

import android.database.SQLException;
import android.os.AsyncTask;

import com.hihonor.android.wfdft.provider.WiFiDirectProvider;

/**
 * Trims the transfer table to 10000 rows in the background, deleting the oldest rows first. The
 * parameter is the current row count.
 */
public class TableCleanupTask extends AsyncTask<Integer, Void, Integer> {
    private static final int MAX_ROWS = 10000;

    @Override
    protected Integer doInBackground(Integer... counts) {
        // For example, a count of 10250 gives 250 rows to delete; a count of 10000 or less returns
        // 0 without any query.
        int excess = counts[0] - MAX_ROWS;
        if (excess <= 0) {
            return 0;
        }
        // The subquery picks the excess rows by ascending _id, and the limit is passed as a bound
        // argument instead of being built into the string.
        String where = "_id IN (SELECT _id FROM " + WiFiDirectProvider.TRANSFER_TABLE + " ORDER BY _id ASC LIMIT ?)";
        try {
            int deleted = AppContextHolder.getContext().getContentResolver()
                    .delete(TransferTableUri.getContentUri(), where, new String[]{String.valueOf(excess)});
            AppLogger.info("TableCleanupTask", "deleted rows: " + deleted);
            return deleted;
        } catch (SQLException e) {
            AppLogger.error("TableCleanupTask", "trim transfer table failed for exception");
        }
        return 0;
    }
}
