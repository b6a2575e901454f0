/*
 * Main-looper handler owned by FtsReceiveDialog: each message code sent to it runs the matching
 * dialog step, so view updates and service calls happen on the UI thread.
 */
package unnamed;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.RemoteException;

import com.hihonor.android.wfdft.ui.FtsReceiveDialog;

/**
 * The receive dialog's UI handler: 1 redraws the buttons for the finished state, 2 stops the
 * session (Stop), 3 binds the receiving service.
 */
public class ReceiveDialogHandler extends Handler {
    public final FtsReceiveDialog dialog;

    public ReceiveDialogHandler(FtsReceiveDialog dialog) {
        // Bound to the main looper whatever thread constructs it, so the button redraw in case 1
        // touches views on the UI thread.
        super(Looper.getMainLooper());
        this.dialog = dialog;
    }

    @Override
    public void handleMessage(Message msg) {
        switch (msg.what) {
            case 1:
                FtsReceiveDialog.invokeUpdateButtons(dialog, FtsReceiveDialog.getFinished(dialog));
                break;
            case 2:
                FtsRemoteService service = FtsReceiveDialog.getRemoteService(dialog);
                // The service is null until the connection binds and again after a disconnect; the
                // stop request is then dropped with only a log.
                if (service == null) {
                    AppLogger.error("FtsReceiveDialog", "stop: service is not bound");
                    return;
                }
                try {
                    service.handleSession(FtsReceiveDialog.getSessionId(dialog));
                } catch (RemoteException e) {
                    AppLogger.error("FtsReceiveDialog", "handleSession failed");
                }
                break;
            case 3:
                FtsReceiveDialog.invokeBindFtsService(dialog);
                break;
            default:
                break;
        }
    }
}
