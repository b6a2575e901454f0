/*
 * Called when the CloseSession post for a fully sent session returns. Whatever the post returned,
 * the session is shown as a normal, unforced end and its send dialog is closed.
 */
package unnamed;

import android.content.Context;

/**
 * After CloseSession for a session whose files have all gone out: shows the result and closes
 * the send dialog.
 */
public class CloseFinishedCallback implements ResultCallback {
    public final FileTransferManager owner;
    public final Context context;
    public final TransferSession session;

    public CloseFinishedCallback(FileTransferManager owner, Context context, TransferSession session) {
        this.owner = owner;
        this.context = context;
        this.session = session;
    }

    @Override
    public void onResult(DeviceResult result) {
        AppLogger.info("FileTransferManager", "CloseSession after all files, posted = " + result.isSuccess());
        // The post's outcome is only logged. Passing false and 0 means an unforced result with no
        // failure reason.
        owner.displaySentResult(session, false, 0);
        owner.finishFtcSendDialog(session.getSessionId(), false);
    }
}
