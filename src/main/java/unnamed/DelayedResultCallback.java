package unnamed;

public class DelayedResultCallback implements ResultCallback {
    public final FileTransferManager owner;

    public final ImportMessage request;

    public final int position;

    public final String sessionId;

    public DelayedResultCallback(FileTransferManager owner, ImportMessage request, int position, String sessionId) {
        this.owner = owner;
        this.request = request;
        this.position = position;
        this.sessionId = sessionId;
    }

    @Override // ResultCallback
    public void onResult(boolean result) {
        FileTransferManager.showSentResult(this.owner, this.request, true, this.position);
        this.owner.finishFtcSendDialog(this.sessionId, false);
    }
}
