/*
 * FtcService schedules this after a start command; when it runs, the pending send is abandoned.
 */
package unnamed;

import com.hihonor.android.wfdft.ftc.FtcService;

/**
 * Runs when the target device has not shown up within 60 s of the start command: the queued
 * files are dropped and the connecting notification goes.
 */
public class DeviceAddTimeoutTask implements Runnable {
    public final FtcService service;

    public DeviceAddTimeoutTask(FtcService service) {
        this.service = service;
    }

    @Override
    public void run() {
        AppLogger.info("FtcService", "device add time out, clear the files to send");
        // The connecting notification 101 is cancelled, then the service's queued file list is
        // dropped.
        FileTransferNotifier.cancelNotification(101);
        FtcService.dispatchClearFileList(service);
    }
}
