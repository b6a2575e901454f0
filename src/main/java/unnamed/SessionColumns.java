/*
 * Holds fixed column projections for the transfer and session tables. Readers address cursor
 * columns by position, so the order of each array is part of its contract. Each getter returns a
 * clone, so a caller that changes the returned array cannot alter what later callers get.
 */
package unnamed;

/**
 * Projections over both tables for the readers that read the cursor by index.
 */
public class SessionColumns {
    /** Transfer table in table order. */
    private static final String[] TRANSFER_COLUMNS = {
        "_id", "session_id", "file_path", "file_size", "device_uuid", "friendly_name", "transfer_direction",
        "transfer_result", "failed_reason", "complete_time", "mime_type"
    };

    /** Session table in table order: 4 friendly name, 5 failed count. */
    private static final String[] SESSION_COLUMNS = {
        "_id", "session_id", "total_count", "transfer_direction", "friendly_name", "failed_count",
        "failed_reason", "failed_time", "mime_type"
    };

    /** Received-files history, session rows: 1 session id, 3 direction, 4 mime type, 5 failed count,
     * 6 reason, 7 session id. */
    private static final String[] FAILED_PROJECTION = {
        "_id", "session_id", "total_count", "transfer_direction", "mime_type", "failed_count",
        "failed_reason", "session_id"
    };

    /** Received-files history, file rows: 0 _id, 3 size, 5 mime type, 9 session id (path by name). */
    private static final String[] SUCCESS_PROJECTION = {
        "_id", "session_id", "file_path", "file_size", "device_uuid", "mime_type", "transfer_direction",
        "transfer_result", "complete_time", "session_id"
    };

    /**
     * Reordering or inserting a name shifts the index of every later column for readers that use
     * positions.
     */
    public static String[] getTransferColumns() {
        return TRANSFER_COLUMNS.clone();
    }

    public static String[] getSessionColumns() {
        return SESSION_COLUMNS.clone();
    }

    /**
     * session_id appears twice, at 1 and 7, so both positions read the same value.
     */
    public static String[] getFailedProjection() {
        return FAILED_PROJECTION.clone();
    }

    public static String[] getSuccessProjection() {
        return SUCCESS_PROJECTION.clone();
    }
}
