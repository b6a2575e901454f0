/*
 * Receives the service's per-session callbacks and posts every effect to the dialog's main-looper
 * handler, so dialog fields and views change only on the UI thread.
 */
package unnamed;

import com.hihonor.android.wfdft.ui.FtsReceiveDialog;

/**
 * The receive dialog's receiving-info callback: progress of its session redraws the dialog, and a
 * finished transfer turns Stop/Hide into Open; the service closes the dialog through removeDialog.
 */
public class ReceiveSendingInfoCallback extends FtsSendingInfoCallbackStub {
    public final FtsReceiveDialog dialog;

    public ReceiveSendingInfoCallback(FtsReceiveDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void removeDialog(String sessionId, boolean isServiceDestroyed) {
        // A destroyed service closes the dialog whatever the session. Otherwise only the dialog's
        // own session id closes it, and a null id never does.
        if (isServiceDestroyed || (sessionId != null && sessionId.equals(FtsReceiveDialog.getSessionId(dialog)))) {
            FtsReceiveDialog.getHandler(dialog).post(() -> FtsReceiveDialog.invokeFinishDialog(dialog));
        }
    }

    @Override
    public void updateReceivingInfo(String sessionId, String senderName, String fileName, long downloadBytes,
            long totalBytes, int totalCount) {
        if (sessionId == null || !sessionId.equals(FtsReceiveDialog.getSessionId(dialog))) {
            return;
        }
        FtsReceiveDialog.getHandler(dialog).post(() -> {
            FtsReceiveDialog.invokeUpdateTransferInfo(dialog, senderName, fileName, totalBytes, downloadBytes);
            FtsReceiveDialog.setReceiveType(dialog, totalCount);
            dialog.savedFilePath = WiFiDirectFtUtils.getSavedFilePath(fileName);
            FtsReceiveDialog.invokeUpdateViews(dialog);
            // totalBytes != 0 keeps a 0-of-0 report from counting as done. At 1000 of 1000 bytes,
            // the finished flag is set once and message 1 redraws the buttons; later reports skip
            // this because the flag is already true.
            if (totalBytes != 0 && downloadBytes == totalBytes && !FtsReceiveDialog.getFinished(dialog)) {
                FtsReceiveDialog.setFinished(dialog, true);
                FtsReceiveDialog.getHandler(dialog).sendEmptyMessage(1);
            }
        });
    }
}
