/*
 * Static helpers over a content provider with transfer and session tables: they delete all rows or
 * one session's rows, count the transfer rows that match a selection, and assemble per-session
 * result counts. Each call gets the Context from AppContextHolder, so it must be set first. Caught
 * resolver exceptions are logged and swallowed, leaving deletes undone and counts at 0. Storing
 * count info is handed to its own thread.
 */
package unnamed;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteException;
import android.net.Uri;

import java.util.ArrayList;

public class WifiDirectDbManager {
    public static void deleteAllRecords() {
        Uri transferUri = TransferTableUri.getContentUri();
        Uri sessionUri = SessionTableUri.getContentUri();
        deleteAll(transferUri);
        deleteAll(sessionUri);
    }

    public static void deleteAll(Uri uri) {
        if (uri == null) {
            AppLogger.log("WiFiDirectDbManager", "deleteAll uri is null");
            return;
        }
        Context context = AppContextHolder.getContext();
        try {
            ContentResolver resolver = context.getContentResolver();
            resolver.delete(uri, null, null);
        } catch (SQLException e) {
            AppLogger.log("WiFiDirectDbManager", "deleteAll delete failed for exception");
        }
    }

    public static void deleteBySessionId(String sessionId) {
        Uri transferUri = TransferTableUri.getContentUri();
        Uri sessionUri = SessionTableUri.getContentUri();
        String transferSelection = "session_id=?";
        String sessionSelection = "session_id=?";
        // One single-argument array serves both tables, and transfer rows are deleted before
        // session rows.
        String[] args = new String[]{sessionId};
        deleteWithSelection(transferUri, transferSelection, args);
        deleteWithSelection(sessionUri, sessionSelection, args);
    }

    public static void deleteWithSelection(Uri uri, String selection, String[] args) {
        Context context = AppContextHolder.getContext();
        try {
            ContentResolver resolver = context.getContentResolver();
            resolver.delete(uri, selection, args);
        } catch (SQLiteException e) {
            AppLogger.log("WiFiDirectDbManager", "delete uri failed");
        }
    }

    public static String buildTransferResultSelection(String selection) {
        // Appends an operator to transfer_result, so "=?" yields session_id=? and
        // transfer_result=?, which needs two arguments.
        return "session_id=? and transfer_result" + selection;
    }

    public static int getTransferCount(Uri uri, String selection, String[] args) {
        Context context = AppContextHolder.getContext();
        Cursor cursor = null;
        int count = 0;
        try {
            ContentResolver resolver = context.getContentResolver();
            // Only the row count is used; a null cursor counts as 0, and the finally block closes
            // the cursor even if counting throws.
            cursor = resolver.query(uri, SessionColumns.getTransferColumns(), selection, args, null);
            if (cursor != null) {
                count = cursor.getCount();
            }
        } catch (SQLException | IllegalArgumentException | SecurityException ex) {
            AppLogger.log("WiFiDirectDbManager", "getTransferCount query failed for exception");
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return count;
    }

    public static ArrayList queryTransferResultFromDb(String sessionId, int direction) {
        ArrayList list = new ArrayList(2);
        Uri transferUri = TransferTableUri.getContentUri();

        if (direction == 1) { // counts with transfer_result equal to 1 and different from 1
            String selectionSuccess = buildTransferResultSelection("=?");
            String selectionFail = buildTransferResultSelection("<>?");
            // Both selections share these arguments: sessionId, and "1" as the value
            // transfer_result is compared against.
            String[] args = new String[]{sessionId, String.valueOf(1)};
            int successCount = getTransferCount(transferUri, selectionSuccess, args);
            int failCount = getTransferCount(transferUri, selectionFail, args);

            // Direction 1 yields [count equal to 1, count different from 1]; any direction other
            // than 1 or 2 returns an empty list.
            list.add(0, Integer.valueOf(successCount));
            list.add(1, Integer.valueOf(failCount));
        } else if (direction != 2) {
            AppLogger.log("WiFiDirectDbManager", "queryTransferResultFromDb direction is not enable");
        } else {
            int receivedCount = 0;
            int failedReceivedCount = 0;
            Context context = AppContextHolder.getContext();
            Cursor cursor = null;
            Uri sessionUri = SessionTableUri.getContentUri();

            String transferSelection = "session_id=?";
            String sessionSelection = "session_id=?";
            String[] args = new String[]{sessionId};
            try {
                ContentResolver resolver = context.getContentResolver();
                cursor = resolver.query(sessionUri, SessionColumns.getSessionColumns(), sessionSelection, args, null);
                // Direction 2 puts this session's transfer-row count at index 0 and the session
                // row's column 5 value at index 1.
                failedReceivedCount = getTransferCount(transferUri, transferSelection, args);
                while (cursor != null && cursor.moveToNext()) {
                    // The loop overwrites the value on each row, so if several session rows match,
                    // the last one wins.
                    receivedCount = cursor.getInt(5);
                }
            } catch (SQLException | IllegalArgumentException | SecurityException ex) {
                AppLogger.log("WiFiDirectDbManager", "queryTransferResultFromDb failed");
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
                // Adding inside finally means a failed query still returns two entries, with 0 for
                // anything not yet read: if the session query throws, the list is [0, 0].
                list.add(0, failedReceivedCount);
                list.add(1, receivedCount);
            }
        }
        return list;
    }

    public static void storeTransferCountInfo(String sessionId, TransferCountInfo countInfo, String friendlyName) {
        // The write runs on a new named thread, so this method returns before the data is stored.
        new StoreTransferCountThread("storeTransferCountInfoToDbThread", sessionId, countInfo, friendlyName).start();
    }
}
