/*
 * Main-looper handler for FtcSendDialog that runs the dialog step named by the message code, so
 * view updates and the cancel call reach the dialog on the UI thread.
 */
package unnamed;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.RemoteException;

import com.hihonor.android.wfdft.ui.FtcSendDialog;

/**
 * The send dialog's UI handler: 1 shows new sending info, 2 cancels the transfer (Stop), 3 binds
 * the sending service.
 */
public class SendDialogHandler extends Handler {
    public final FtcSendDialog dialog;

    public SendDialogHandler(FtcSendDialog dialog) {
        super(Looper.getMainLooper());
        this.dialog = dialog;
    }

    @Override
    public void handleMessage(Message msg) {
        switch (msg.what) {
            case 1:
                FtcSendDialog.updateViews(dialog);
                break;
            case 2:
                FtcServiceInterface service = FtcSendDialog.getTransferService(dialog);
                // Null until SendServiceConnection has bound and again after a disconnect; the
                // cancel is then lost with only a log.
                if (service == null) {
                    AppLogger.error("FtcSendDialog", "cancel transfer: service is not bound");
                    return;
                }
                try {
                    // The cancel targets only the dialog's current session id.
                    service.cancelTransfer(FtcSendDialog.getSessionId(dialog));
                } catch (RemoteException e) {
                    AppLogger.error("FtcSendDialog", "cancelTransfer failed");
                }
                break;
            case 3:
                FtcSendDialog.connectService(dialog);
                break;
            default:
                break;
        }
    }
}
