/*
 * ServiceConnection for FtcSendDialog: it stores the bound service in the dialog and registers the
 * dialog's sending-info callback as a state listener. It clears the stored service when the
 * connection drops.
 */
package unnamed;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.RemoteException;

import com.hihonor.android.wfdft.ui.FtcSendDialog;

/**
 * Connection of the send dialog to the sending service: once bound, the dialog's sending-info
 * callback is registered so progress reaches the dialog.
 */
public class SendServiceConnection implements ServiceConnection {
    public final FtcSendDialog dialog;

    public SendServiceConnection(FtcSendDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onServiceConnected(ComponentName name, IBinder binder) {
        AppLogger.info("FtcSendDialog", "onServiceConnected");
        // The value returned by setTransferService decides the next step; when it is null, nothing
        // is registered.
        FtcServiceInterface service = FtcSendDialog.setTransferService(dialog, FtcBinderBase.asInterface(binder));
        if (service == null) {
            return;
        }
        try {
            service.registerStateListener(FtcSendDialog.getSendingInfoCallback(dialog));
        } catch (RemoteException e) {
            AppLogger.error("FtcSendDialog", "registerStateListener failed");
        }
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
        AppLogger.info("FtcSendDialog", "onServiceDisconnected");
        // SendDialogHandler's cancel case then finds null and logs rather than calling the
        // service.
        FtcSendDialog.setTransferService(dialog, null);
    }
}
