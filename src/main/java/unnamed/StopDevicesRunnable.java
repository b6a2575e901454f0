/*
 * Reads the manager through FtsService's static accessor and calls stop on its device; a null
 * manager is logged and nothing is stopped.
 */
package unnamed;

import com.hihonor.android.wfdft.fts.FtsService;

/**
 * Runs on the "stop devices worker" thread when FtsService is destroyed: stops the service's UPnP
 * file-transfer device (byebye, HTTP and SSDP servers) off the main thread.
 */
public class StopDevicesRunnable implements Runnable {
    public final FtsService service;

    public StopDevicesRunnable(FtsService service) {
        this.service = service;
    }

    @Override
    public void run() {
        TransferDeviceManager manager = FtsService.getTransferDeviceManager(service);
        if (manager == null) {
            AppLogger.error("FtsService", "stop devices: mTransferDeviceManager is null.");
            return;
        }
        AppLogger.info("FtsService", "stop devices");
        manager.device.stop();
    }
}
