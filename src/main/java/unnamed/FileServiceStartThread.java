/*
 * Named worker thread that keeps the device search off the caller's thread. It reads the service's
 * control point when it runs, not when it is built.
 */
package unnamed;

import com.hihonor.android.wfdft.ftc.FtcService;

/**
 * Runs once the P2P link is up: searches the link for file-transfer devices, whose answers come
 * back to FtcService as added devices.
 */
public class FileServiceStartThread extends Thread {
    public final FtcService service;

    public FileServiceStartThread(FtcService service, String name) {
        super(name);
        this.service = service;
    }

    @Override
    public void run() {
        TransferControlPoint controlPoint = FtcService.getP2pManager(service);
        // If the control point is absent, no search starts and nothing here retries.
        if (controlPoint == null) {
            AppLogger.error("FtcService", "fileServiceStartThread control point is null.");
            return;
        }
        controlPoint.searchDevices();
    }
}
