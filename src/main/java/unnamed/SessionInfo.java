/*
 * Mutable receive-session record: the id and sender are fixed, while status and itemCount are
 * volatile so updates made on one thread are visible to readers on others without locks.
 */
package unnamed;

/**
 * A receive session: its id, its state ("FINISHED", "READY_FOR_TRANSPORT", ...), the sender's
 * details, and how many items the sender has offered so far (the 1-based index of the current item).
 */
public class SessionInfo {
    public final String sessionId;
    public final SenderInfo senderInfo;
    public volatile String status;
    public volatile int itemCount = 0;

    public SessionInfo(String sessionId, String status, SenderInfo senderInfo) {
        this.sessionId = sessionId;
        this.status = status;
        this.senderInfo = senderInfo;
    }

    public String getSessionId() {
        return sessionId;
    }

    public SenderInfo getSenderInfo() {
        return senderInfo;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public int getItemCount() {
        return itemCount;
    }

    /**
     * This is a plain volatile write, so two threads that each read, add one and set can lose an
     * increment.
     */
    public void setItemCount(int itemCount) {
        this.itemCount = itemCount;
    }
}
