/*
 * Reads the control point from FtcService, walks its list of file-transfer devices by index, and
 * passes each non-null device to FtcService.dispatchDeviceAdded.
 */
package unnamed;

import com.hihonor.android.wfdft.ftc.FtcService;

import org.cybergarage.upnp.Device;
import org.cybergarage.upnp.DeviceList;

/**
 * Runs 3 s after the start command: devices the control point found before the files were known
 * are offered again, so a matching one still receives them.
 */
public class StartupTask implements Runnable {
    public final FtcService service;

    public StartupTask(FtcService service) {
        this.service = service;
    }

    @Override
    public void run() {
        TransferControlPoint controlPoint = FtcService.getP2pManager(service);
        // Without a control point there is nothing to offer; the task logs and ends without a
        // retry.
        if (controlPoint == null) {
            AppLogger.error("FtcService", "StartupTask control point is null.");
            return;
        }
        DeviceList devices = controlPoint.getFileTransferDevices();
        AppLogger.info("FtcService", "StartupTask devices = " + devices.size());
        for (int i = 0; i < devices.size(); i++) {
            Device device = devices.getDevice(i);
            // Null entries in the list are skipped.
            if (device != null) {
                FtcService.dispatchDeviceAdded(service, device);
            }
        }
    }
}
