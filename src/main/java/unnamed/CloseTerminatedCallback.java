package unnamed;

/**
 * After CloseSession for a session whose download was cut off: shows the result as forced. The
 * send dialog is closed by onTerminated itself.
 */
public class CloseTerminatedCallback implements ResultCallback {
    public final FileTransferManager owner;
    public final TransferSession session;

    public CloseTerminatedCallback(FileTransferManager owner, TransferSession session) {
        this.owner = owner;
        this.session = session;
    }

    @Override
    public void onResult(DeviceResult result) {
        owner.displaySentResult(session, true, owner.getFailedReason(session));
    }
}
