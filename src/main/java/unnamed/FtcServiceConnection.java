/*
 * Binds either the share screen or the history screen to FtcService, depending on which
 * constructor was used, so exactly one activity field is non-null. On connect, the binder becomes
 * a transfer interface stored in that activity. The share screen also marks itself bound,
 * registers its peer callback and asks for the current devices. On disconnect, the stored
 * interface is cleared again.
 */
package unnamed;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.RemoteException;

import com.hihonor.android.wfdft.ui.FTCHistoryListActivity;
import com.hihonor.android.wfdft.ui.FtcDeviceListActivity;

/**
 * Connection to FtcService for the share screen (which then registers its device callback and
 * lists the service's devices) and for the sent-files history (which resends through it).
 */
public class FtcServiceConnection implements ServiceConnection {
    public final FtcDeviceListActivity deviceListActivity;

    public final FTCHistoryListActivity historyActivity;

    public FtcServiceConnection(FtcDeviceListActivity activity) {
        this.deviceListActivity = activity;
        this.historyActivity = null;
    }

    public FtcServiceConnection(FTCHistoryListActivity activity) {
        this.deviceListActivity = null;
        this.historyActivity = activity;
    }

    @Override
    public void onServiceConnected(ComponentName name, IBinder binder) {
        AppLogger.info("FtcServiceConnection", "onServiceConnected");
        FtcServiceInterface service = FtcBinderBase.asInterface(binder);
        // The history screen only stores the interface, so it skips the bound flag and the
        // callback.
        if (historyActivity != null) {
            FTCHistoryListActivity.setFtcService(historyActivity, service);
            return;
        }
        FtcDeviceListActivity.setFtcService(deviceListActivity, service);
        FtcDeviceListActivity.setServiceBound(deviceListActivity, true);
        // asInterface gives null for a null binder. The screen is still marked bound, but no
        // callback is registered and no devices are listed.
        if (service == null) {
            return;
        }
        try {
            // The callback is registered before the list is requested, so a device that appears
            // after the list is taken still reaches the screen.
            service.registerDeviceCallback(FtcDeviceListActivity.getPeerCallback(deviceListActivity));
        } catch (RemoteException e) {
            // A failed registration is only logged, and the device list is still requested.
            AppLogger.error("FtcServiceConnection", "registerDeviceCallback failed");
        }
        FtcDeviceListActivity.callGetAllDevices(deviceListActivity);
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
        AppLogger.info("FtcServiceConnection", "onServiceDisconnected");
        if (historyActivity != null) {
            FTCHistoryListActivity.setFtcService(historyActivity, null);
            return;
        }
        FtcDeviceListActivity.setFtcService(deviceListActivity, null);
        // Both the interface and the bound flag return to their unconnected values.
        FtcDeviceListActivity.setServiceBound(deviceListActivity, false);
    }
}
