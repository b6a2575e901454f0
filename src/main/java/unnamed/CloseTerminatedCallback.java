/*
 * Captures the failure reason in the constructor and uses it in onResult, after the CloseSession
 * post returns. By then the session's cancel mark may already be gone.
 */
package unnamed;

/**
 * After CloseSession for a session whose download was cut off: shows the result as forced, as
 * cancelled by the sender when the user stopped it here (the receiver cuts the download when it
 * takes the cancel). The send dialog is closed by onTerminated itself.
 */
public class CloseTerminatedCallback implements ResultCallback {
    public final FileTransferManager owner;
    public final TransferSession session;
    public final int failedReason;

    /**
     * Must be built before onTerminated runs. A session id found in cancelledSessions gives reason
     * 1; any other session gets the owner's computed failure reason.
     */
    public CloseTerminatedCallback(FileTransferManager owner, TransferSession session) {
        this.owner = owner;
        this.session = session;
        // Read before onTerminated clears the session's cancel mark.
        failedReason = owner.cancelledSessions.containsKey(session.getSessionId()) ? 1 : owner.getFailedReason(session);
    }

    @Override
    public void onResult(DeviceResult result) {
        // Always shown as forced; the post's result is not read.
        owner.displaySentResult(session, true, failedReason);
    }
}
