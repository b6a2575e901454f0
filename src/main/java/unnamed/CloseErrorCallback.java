package unnamed;

/**
 * After CloseSession for a session the peer reported as ERROR: shows the result as forced, with
 * the failure reason worked out before the session was cleared, and closes the send dialog.
 */
public class CloseErrorCallback implements ResultCallback {
    public final FileTransferManager owner;
    public final TransferSession session;
    public final int failedReason;
    public final String sessionId;

    public CloseErrorCallback(FileTransferManager owner, TransferSession session, int failedReason, String sessionId) {
        this.owner = owner;
        this.session = session;
        this.failedReason = failedReason;
        this.sessionId = sessionId;
    }

    @Override
    public void onResult(DeviceResult result) {
        owner.displaySentResult(session, true, failedReason);
        owner.finishFtcSendDialog(sessionId, false);
    }
}
