/*
 * Runs off the UI thread to start a send. It reads the chosen device and the share paths through
 * the activity's static accessors and passes both to the bound FtcService's setTransferItem.
 */
package unnamed;

import android.os.RemoteException;

import com.hihonor.android.wfdft.common.DeviceItemParcelable;
import com.hihonor.android.wfdft.ui.FtcDeviceListActivity;

/**
 * Hands the collected share list and the chosen device to FtcService, which sends the files. An
 * import request to a device that cannot import shows the "not supported" dialog instead.
 */
public class SessionRequestThread extends Thread {
    public final FtcDeviceListActivity activity;

    public SessionRequestThread(FtcDeviceListActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        DeviceItemParcelable item = FtcDeviceListActivity.getSendingItem(activity);
        // Only an import request stops a device that cannot import. A null item skips this check
        // and goes on to the service as it is.
        if (FtcDeviceListActivity.isExistImportRequest(activity) && item != null && !item.isCanImport()) {
            FtcDeviceListActivity.callShowNotSupportedActivity(activity);
            return;
        }
        FtcServiceInterface service = FtcDeviceListActivity.getFtcService(activity);
        // With no bound service nothing is sent; the thread logs and ends.
        if (service == null) {
            AppLogger.error("FtcDeviceListActivity", "SessionRequest mFtcService is null.");
            return;
        }
        try {
            service.setTransferItem(FtcDeviceListActivity.getShareFilePathList(activity), item);
        } catch (RemoteException e) {
            AppLogger.error("FtcDeviceListActivity", "setTransferItem failed");
        }
    }
}
