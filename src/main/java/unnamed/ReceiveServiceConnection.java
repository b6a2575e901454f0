/*
 * ServiceConnection for FtsReceiveDialog: it stores the bound service in the dialog and registers
 * the dialog's receiving-info callback on it. On disconnect it clears the stored service, so stop
 * requests are dropped instead of sent.
 */
package unnamed;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.RemoteException;

import com.hihonor.android.wfdft.ui.FtsReceiveDialog;

/**
 * Connection of the receive dialog to the receiving service: once bound, the dialog's
 * receiving-info callback is registered so progress reaches the dialog.
 */
public class ReceiveServiceConnection implements ServiceConnection {
    public final FtsReceiveDialog dialog;

    public ReceiveServiceConnection(FtsReceiveDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onServiceConnected(ComponentName name, IBinder binder) {
        AppLogger.info("FtsReceiveDialog", "onServiceConnected");
        // The value returned by setRemoteService decides the next step; when it is null, no
        // callback is registered.
        FtsRemoteService service = FtsReceiveDialog.setRemoteService(dialog, FtsServiceInterfaceStub.asInterface(binder));
        if (service == null) {
            return;
        }
        try {
            service.registerReceivingInfoCallback(FtsReceiveDialog.getSendingInfoCallback(dialog));
        } catch (RemoteException e) {
            AppLogger.error("FtsReceiveDialog", "registerReceivingInfoCallback failed");
        }
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
        AppLogger.info("FtsReceiveDialog", "onServiceDisconnected");
        // After this, ReceiveDialogHandler's stop case finds null and logs instead of calling the
        // service.
        FtsReceiveDialog.setRemoteService(dialog, null);
    }
}
