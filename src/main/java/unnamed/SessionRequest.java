/*
 * Holds a CreateSession request's values. The three strings are fixed at construction, while the
 * item count and the byte total stay mutable and are filled in afterwards through setFileCount and
 * setTotalSize.
 */
package unnamed;

/**
 * The arguments of a CreateSession action: who sends, the message, the transport description,
 * and the number and total size of the items.
 */
public class SessionRequest {
    public final String senderName;
    public final String message;
    public final String transportDescription;
    /**
     * Stays 0 until setFileCount is called; this public field and the setter hold the same value.
     */
    public int totalCount;
    /**
     * Stays 0 until setTotalSize is called; the field is public, so it can also be written
     * directly.
     */
    public long totalBytes;

    public SessionRequest(String senderName, String message, String transportDescription) {
        this.senderName = senderName;
        this.message = message;
        this.transportDescription = transportDescription;
    }

    public String getSenderName() {
        return senderName;
    }

    public String getMessage() {
        return message;
    }

    public String getTransportDescription() {
        return transportDescription;
    }

    public int getTotalCount() {
        return totalCount;
    }

    public void setFileCount(int fileCount) {
        this.totalCount = fileCount;
    }

    public long getTotalBytes() {
        return totalBytes;
    }

    public void setTotalSize(long totalSize) {
        this.totalBytes = totalSize;
    }
}
