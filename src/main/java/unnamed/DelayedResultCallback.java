/*
 * Callback that, once a result arrives, shows a transfer session's sent result with the stored
 * failure reason and then closes the send dialog for the stored session id.
 */
package unnamed;

public class DelayedResultCallback implements ResultCallback {
    public final FileTransferManager owner;

    public final TransferSession session;

    public final int failedReason;

    public final String sessionId;

    public DelayedResultCallback(FileTransferManager owner, TransferSession session, int failedReason, String sessionId) {
        this.owner = owner;
        this.session = session;
        this.failedReason = failedReason;
        this.sessionId = sessionId;
    }

    @Override
    public void onResult(DeviceResult result) {
        // The result argument is not read: the display always gets true, and then the dialog is
        // finished with false.
        this.owner.displaySentResult(this.session, true, this.failedReason);
        this.owner.finishFtcSendDialog(this.sessionId, false);
    }
}
