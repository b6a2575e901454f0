/*
 * An immutable value of four ints that StoreTransferCountThread copies into the total_count,
 * failed_count, failed_reason and transfer_direction columns; the class gives them no range.
 */
package unnamed;

/**
 * Summary of one session as stored by WifiDirectDbManager.storeTransferCountInfo.
 */
public class TransferCountInfo {
    private final int totalCount;
    private final int failedCount;
    private final int failedReason;
    private final int direction;

    /**
     * Values are stored as given, without checks.
     */
    public TransferCountInfo(int totalCount, int failedCount, int failedReason, int direction) {
        this.totalCount = totalCount;
        this.failedCount = failedCount;
        this.failedReason = failedReason;
        this.direction = direction;
    }

    public int getTotalCount() {
        return totalCount;
    }

    public int getFailedCount() {
        return failedCount;
    }

    public int getFailedReason() {
        return failedReason;
    }

    public int getDirection() {
        return direction;
    }
}
