/*
 * Serves two SQLite tables, per-file transfers and per-session summaries, through a
 * ContentProvider whose uris are the authority followed by a table name. Every operation first
 * maps the uri to a table with getTable, which throws for anything else. It then hands the request
 * to a database that DatabaseHelper opens lazily. insert fills a missing mime type on transfer
 * rows from the file path. insert, update and delete notify the uri they touched, and query
 * cursors watch that same uri, so lists reload after each change. getTableTotalCount goes through
 * the content resolver rather than the helper, so it works from any component.
 */
package com.hihonor.android.wfdft.provider;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;

import unnamed.AppContextHolder;
import unnamed.AppLogger;
import unnamed.TransferTableUri;
import unnamed.WiFiDirectFtUtils;

/**
 * The history store behind both history screens: the per-file transfer table and the per-session
 * summary table. Every insert, update and delete notifies the uri it changed.
 */
public class WiFiDirectProvider extends ContentProvider {
    public static final String AUTHORITY = "com.hihonor.android.wfdft.provider";
    public static final String TRANSFER_TABLE = "transfer_files";
    public static final String SESSION_TABLE = "transfer_sessions";

    private static final String TAG = "WiFiDirectProvider";
    private static final String DATABASE_NAME = "wifidirect_transfer.db";
    /**
     * Raising this runs onUpgrade, which drops both tables and with them all history.
     */
    private static final int DATABASE_VERSION = 1;
    private static final int TRANSFER = 1;
    private static final int SESSION = 2;
    /**
     * Unregistered uris match NO_MATCH, which getTable turns into an IllegalArgumentException.
     */
    private static final UriMatcher URI_MATCHER = new UriMatcher(UriMatcher.NO_MATCH);

    static {
        URI_MATCHER.addURI(AUTHORITY, TRANSFER_TABLE, TRANSFER);
        URI_MATCHER.addURI(AUTHORITY, SESSION_TABLE, SESSION);
    }

    private DatabaseHelper dbHelper;

    /**
     * Number of rows in the transfer table, or 0 when the query fails.
     */
    public static int getTableTotalCount() {
        // Only _id is fetched, since only the row count is needed. An empty table and a failed
        // query both give 0.
        Cursor cursor = null;
        int count = 0;
        try {
            cursor = AppContextHolder.getContext().getContentResolver().query(TransferTableUri.getContentUri(),
                    new String[]{"_id"}, null, null, null);
            if (cursor != null) {
                count = cursor.getCount();
            }
        } catch (SQLException | IllegalArgumentException | SecurityException e) {
            AppLogger.error(TAG, "getTableTotalCount query failed for exception");
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return count;
    }

    /**
     * Only the bare table paths are registered. An item uri, such as one returned by insert ending
     * in /12, also throws here.
     */
    private static String getTable(Uri uri) {
        switch (URI_MATCHER.match(uri)) {
            case TRANSFER:
                return TRANSFER_TABLE;
            case SESSION:
                return SESSION_TABLE;
            default:
                throw new IllegalArgumentException("Unknown uri " + uri);
        }
    }

    @Override
    public boolean onCreate() {
        // No database is opened yet. The helper creates or opens the file on the first
        // getReadableDatabase or getWritableDatabase call.
        dbHelper = new DatabaseHelper(getContext());
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        String table = getTable(uri);
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        Cursor cursor = db.query(table, projection, selection, selectionArgs, null, null, sortOrder);
        // Ties the cursor to the uri, so a notifyChange on it from insert, update or delete
        // reaches the cursor's observers.
        cursor.setNotificationUri(getContext().getContentResolver(), uri);
        return cursor;
    }

    @Override
    public String getType(Uri uri) {
        // For the transfer table this gives
        // "vnd.android.cursor.dir/vnd.com.hihonor.android.wfdft.provider.transfer_files".
        return "vnd.android.cursor.dir/vnd." + AUTHORITY + "." + getTable(uri);
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        String table = getTable(uri);
        // Works on a copy, so adding the mime type leaves the caller's values unchanged.
        ContentValues row = new ContentValues(values);
        // Sent rows carry no mime type; it follows from the file name like for received rows.
        if (TRANSFER_TABLE.equals(table) && !row.containsKey("mime_type")) {
            row.put("mime_type", WiFiDirectFtUtils.getMimeType(row.getAsString("file_path")));
        }
        // SQLiteDatabase.insert returns -1 on failure rather than throwing. That case returns null
        // and sends no notification.
        long id = dbHelper.getWritableDatabase().insert(table, null, row);
        if (id < 0) {
            AppLogger.error(TAG, "insert failed for " + table);
            return null;
        }
        getContext().getContentResolver().notifyChange(uri, null);
        // Row id 12 on the transfer uri gives ".../transfer_files/12".
        return ContentUris.withAppendedId(uri, id);
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        // A null selection deletes every row of the table. Observers are told only when at least
        // one row went away.
        int count = dbHelper.getWritableDatabase().delete(getTable(uri), selection, selectionArgs);
        if (count > 0) {
            getContext().getContentResolver().notifyChange(uri, null);
        }
        return count;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        // Notifies only when at least one row changed, so an update that matched nothing stays
        // silent.
        int count = dbHelper.getWritableDatabase().update(getTable(uri), values, selection, selectionArgs);
        if (count > 0) {
            getContext().getContentResolver().notifyChange(uri, null);
        }
        return count;
    }

    /**
     * Creates the schema on first open of the file named by DATABASE_NAME and runs onUpgrade when
     * DATABASE_VERSION is higher than the stored one.
     */
    private static class DatabaseHelper extends SQLiteOpenHelper {
        DatabaseHelper(Context context) {
            super(context, DATABASE_NAME, null, DATABASE_VERSION);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            // transfer_direction: 1 send, 2 receive. transfer_result: 1 ok, 2 initial or failed,
            // 3 file missing. complete_time is "yyyy-MM-dd HH:mm".
            db.execSQL("CREATE TABLE " + TRANSFER_TABLE + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, "
                    + "session_id TEXT, file_path TEXT, file_size INTEGER, device_uuid TEXT, friendly_name TEXT, "
                    + "transfer_direction INTEGER, transfer_result INTEGER, failed_reason INTEGER, "
                    + "complete_time TEXT, mime_type TEXT)");
            // One summary row per session; failed_time is the time of its last write in ms.
            db.execSQL("CREATE TABLE " + SESSION_TABLE + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, "
                    + "session_id TEXT, total_count INTEGER, transfer_direction INTEGER, friendly_name TEXT, "
                    + "failed_count INTEGER, failed_reason INTEGER, failed_time INTEGER, mime_type TEXT)");
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            // Upgrades keep no data: both tables are dropped and built again empty.
            db.execSQL("DROP TABLE IF EXISTS " + TRANSFER_TABLE);
            db.execSQL("DROP TABLE IF EXISTS " + SESSION_TABLE);
            onCreate(db);
        }
    }
}
