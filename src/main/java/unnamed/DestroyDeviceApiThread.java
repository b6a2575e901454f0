/*
 * Named worker thread that takes FtcService's control point down in order. The listener is
 * removed, the control point stopped, the singleton released, and finally the service's reference
 * cleared.
 */
package unnamed;

import com.hihonor.android.wfdft.ftc.FtcService;

/**
 * Tears the control point down off the main thread: the device listener is removed, the control
 * point stopped and its singleton released.
 */
public class DestroyDeviceApiThread extends Thread {
    public final FtcService service;

    public DestroyDeviceApiThread(FtcService service, String name) {
        super(name);
        this.service = service;
    }

    @Override
    public void run() {
        TransferControlPoint controlPoint = FtcService.getP2pManager(service);
        // There is nothing to take down if the control point was never created or was already
        // released.
        if (controlPoint == null) {
            AppLogger.error("FtcService", "DestroyDeviceApiThread control point is null.");
            return;
        }
        // The listener is removed before stop so device callbacks no longer reach the service
        // during shutdown.
        controlPoint.removeDeviceChangeListener(FtcService.getFileTransferListener(service));
        controlPoint.stop();
        TransferControlPoint.releaseInstance();
        // Cleared last, so later code sees null instead of the stopped instance.
        FtcService.setP2pManager(service, null);
    }
}
