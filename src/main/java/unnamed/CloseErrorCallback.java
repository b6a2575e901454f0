/*
 * Adds nothing to DelayedResultCallback: the constructor passes the owner, session, failure reason
 * and session id through unchanged.
 */
package unnamed;

/**
 * After CloseSession for a session the peer reported as ERROR: shows the result as forced, with
 * the failure reason worked out before the session was cleared, and closes the send dialog. That
 * is what DelayedResultCallback does, so it does the work.
 */
public class CloseErrorCallback extends DelayedResultCallback {
    /**
     * The caller must compute failedReason before the session is cleared, because it is stored
     * exactly as given.
     */
    public CloseErrorCallback(FileTransferManager owner, TransferSession session, int failedReason, String sessionId) {
        super(owner, session, failedReason, sessionId);
    }
}
