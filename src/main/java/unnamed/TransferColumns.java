/*
 * Keeps one fixed column array and hands each caller its own copy, so a caller that changes its
 * array cannot alter later projections.
 */
package unnamed;

/**
 * Projection of the transfer table for the sent-files history, which reads the cursor by index:
 * 0 _id, 2 file path, 3 size, 4 path, 5 type, 6 direction, 7 result, 9 date; the device name by
 * name.
 */
public class TransferColumns {
    private static final String[] PROJECTION = {
        "_id", "session_id", "file_path", "file_size", "file_path", "mime_type", "transfer_direction",
        "transfer_result", "failed_reason", "complete_time", "friendly_name"
    };

    public static String[] getProjection() {
        return PROJECTION.clone();
    }
}
