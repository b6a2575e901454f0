/*
 * Adapter between the UPnP library's device-change callbacks and FtcService. Each event is logged
 * and forwarded unchanged through the service's static dispatch helpers, on whatever thread the
 * library calls from.
 */
package unnamed;

import com.hihonor.android.wfdft.ftc.FtcService;

import org.cybergarage.upnp.Device;
import org.cybergarage.upnp.device.DeviceChangeListener;

/**
 * Passes the control point's found and lost devices on to FtcService.
 */
public class FileTransferListener implements DeviceChangeListener {
    public final FtcService service;

    public FileTransferListener(FtcService service, Object unused) {
        this.service = service;
    }

    @Override
    public void deviceAdded(Device device) {
        AppLogger.info("FtcService", "deviceAdded");
        // The device object is passed on as received, and FtcService decides what to do with it.
        FtcService.dispatchDeviceAdded(service, device);
    }

    @Override
    public void deviceRemoved(Device device) {
        AppLogger.info("FtcService", "deviceRemoved");
        FtcService.dispatchDeviceRemoved(service, device);
    }
}
