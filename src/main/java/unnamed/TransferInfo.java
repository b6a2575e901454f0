/*
 * Immutable value for one finished session. Every field is public and final and is set once in the
 * constructor, so reading a field directly and calling its getter give the same value.
 */
package unnamed;

/**
 * The result of one session for the notifications: its id, how many files succeeded and failed,
 * the direction (1 sent, 2 received) and the peer's name.
 */
public class TransferInfo {
    public final int sessionId;
    public final int successCount;
    public final int failedCount;
    public final int direction;
    public final String deviceName;

    /**
     * Stores the arguments unchecked. Any direction int is accepted, not only 1 or 2, and the
     * counts are not required to be non-negative.
     */
    public TransferInfo(int sessionId, int successCount, int failedCount, int direction, String deviceName) {
        this.sessionId = sessionId;
        this.successCount = successCount;
        this.failedCount = failedCount;
        this.direction = direction;
        this.deviceName = deviceName;
    }

    public int getSessionId() {
        return sessionId;
    }

    public int getSuccessCount() {
        return successCount;
    }

    public int getFailedCount() {
        return failedCount;
    }

    public int getDirection() {
        return direction;
    }

    public String getDeviceName() {
        return deviceName;
    }
}
