/*
 * Receives the result of posting CancelSession for one session.
 */
package unnamed;

/**
 * After CancelSession. When the peer took it, its CANCELED status ends the session. When the
 * action could not be posted, no status will come, so the session ends here as cancelled by the
 * sender.
 */
public class CancelSessionCallback implements ResultCallback {
    public final FileTransferManager owner;
    public final String sessionId;

    public CancelSessionCallback(FileTransferManager owner, String sessionId) {
        this.owner = owner;
        this.sessionId = sessionId;
    }

    @Override
    public void onResult(DeviceResult result) {
        if (result.isSuccess()) {
            AppLogger.info("FileTransferManager", "CancelSession posted, wait for CANCELED");
            // Nothing is cleaned up here; on success the session is left open.
            return;
        }
        AppLogger.error("FileTransferManager", "CancelSession failed");
        // On failure it shows the result, frees the session's resources, then closes the send
        // dialog for that session.
        owner.displaySentResultById(sessionId, true, 1);
        owner.clearResourceBySessionId(sessionId);
        owner.finishFtcSendDialog(sessionId, false);
    }
}
