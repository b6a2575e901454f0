/*
 * TransferDeviceManager implements these three callbacks and turns each one into a message on its
 * callback handler.
 */
package unnamed;

/**
 * Told by TransferService about the life of a receive session: a sender created it, the user's
 * accept queued it, or it was cancelled before it ran.
 */
public interface SessionListener {
    void onSessionCreated(SenderInfo senderInfo);

    void onSenderAdded(SenderInfo senderInfo);

    void onSenderCanceled(SenderInfo senderInfo);
}
