/*
 * Per-session sender record read across threads: identity fields are fixed at construction, totals
 * are set once announced, and running counters grow as items end. Fields are volatile so readers
 * see the latest value. The two adders are synchronized because a read-modify-write on a volatile
 * field is not atomic.
 */
package unnamed;

/**
 * The sender of a receive session as CreateSession describes it (id, friendly name, message and
 * transport description, which tells a normal share from a contacts import), with the totals it
 * announced and the running counts of the download.
 */
public class SenderInfo {
    public final String sessionId;
    public final String senderName;
    public final String message;
    public final String direction;
    public volatile int totalCount = 0;
    public volatile long totalBytes = 0L;
    public volatile long downloadBytes = 0L;
    public volatile int finishedCount = 0;
    public volatile int successCount = 0;
    /**
     * Name of the file being received. Until the first item arrives it is the message, which
     * carries the first file's name.
     */
    public volatile String currentFileName;

    public SenderInfo(String sessionId, String senderName, String message, String direction) {
        this.sessionId = sessionId;
        this.senderName = senderName;
        this.message = message;
        this.direction = direction;
        this.currentFileName = message;
    }

    public String getSessionId() {
        return sessionId;
    }

    public String getSenderName() {
        return senderName;
    }

    public String getMessage() {
        return message;
    }

    public String getDirection() {
        return direction;
    }

    public int getTotalCount() {
        return totalCount;
    }

    /**
     * Setters are plain volatile writes and do not take the lock the adders use.
     */
    public void setTotalCount(int totalCount) {
        this.totalCount = totalCount;
    }

    public long getTotalBytes() {
        return totalBytes;
    }

    public void setTotalBytes(long totalBytes) {
        this.totalBytes = totalBytes;
    }

    public long getDownloadBytes() {
        return downloadBytes;
    }

    /**
     * Synchronized so concurrent additions are not lost: two threads each adding 100 from 0 always
     * leave 200.
     */
    public synchronized void addDownloadBytes(long bytes) {
        downloadBytes += bytes;
    }

    public int getFinishedCount() {
        return finishedCount;
    }

    public int getSuccessCount() {
        return successCount;
    }

    /**
     * Counts an item that ended, and also as a success when it arrived whole.
     */
    public synchronized void addFinishedItem(boolean isSuccess) {
        // A failed item raises finishedCount only; for example, three items with one failure leave
        // finishedCount at 3 and successCount at 2.
        finishedCount++;
        if (isSuccess) {
            successCount++;
        }
    }

    public String getCurrentFileName() {
        return currentFileName;
    }

    public void setCurrentFileName(String fileName) {
        this.currentFileName = fileName;
    }
}
