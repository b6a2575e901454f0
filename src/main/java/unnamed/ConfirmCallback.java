/*
 * Listener contract for an accepted incoming transfer. Progress arrives per item as a
 * ProgressItem, and the session's end arrives through one of three methods, each carrying the
 * SenderInfo.
 */
package unnamed;

/**
 * Told by TransferService's handler how the accepted transfer goes: progress of an item, and the
 * end of the whole session (finished, failed or cancelled).
 */
public interface ConfirmCallback {
    void onProgressUpdated(ProgressItem item);

    void onTransferFinished(SenderInfo senderInfo);

    void onTransferFailed(SenderInfo senderInfo);

    void onTransferCanceled(SenderInfo senderInfo);
}
