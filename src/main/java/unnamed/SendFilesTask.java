/*
 * Runnable that passes a list of files and a target device to the FTC service held by
 * FTCHistoryListActivity, so a past send can be repeated.
 */
package unnamed;

import android.os.RemoteException;

import com.hihonor.android.wfdft.common.DeviceItemParcelable;
import com.hihonor.android.wfdft.ui.FTCHistoryListActivity;

import java.util.List;

/**
 * Hands the files to resend to the sending service, for the given device.
 */
public class SendFilesTask implements Runnable {
    public final FTCHistoryListActivity activity;
    public final List<String> files;
    public final DeviceItemParcelable device;

    public SendFilesTask(FTCHistoryListActivity activity, List<String> files, DeviceItemParcelable device) {
        this.activity = activity;
        this.files = files;
        this.device = device;
    }

    @Override
    public void run() {
        FtcServiceInterface service = FTCHistoryListActivity.getFtcService(activity);
        // When the service is not bound, the resend is dropped and only logged. A RemoteException
        // is likewise only logged, so the caller learns of neither.
        if (service == null) {
            AppLogger.error("FTCHistoryListActivity", "resend: service is not bound");
            return;
        }
        try {
            service.setTransferItem(files, device);
        } catch (RemoteException e) {
            AppLogger.error("FTCHistoryListActivity", "setTransferItem failed");
        }
    }
}
