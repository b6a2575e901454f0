package unnamed;

public class DelayedResultCallback implements ResultCallback {
    public final FileTransferManager owner;

    public final TransferSession request;

    public final int position;

    public final String sessionId;

    public DelayedResultCallback(FileTransferManager owner, TransferSession request, int position, String sessionId) {
        this.owner = owner;
        this.request = request;
        this.position = position;
        this.sessionId = sessionId;
    }

    @Override // ResultCallback
    public void onResult(DeviceResult result) {
        this.owner.displaySentResult(this.request, true, this.position);
        this.owner.finishFtcSendDialog(this.sessionId, false);
    }
}
