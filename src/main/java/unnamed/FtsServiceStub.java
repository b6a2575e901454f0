/*
 * Exposes session cancelling and receiving-info callback registration on the service over Binder.
 * Each call first enforces the access permission, which throws SecurityException for a caller
 * without it, so nothing after that line runs. Null callbacks are ignored, and a cancel is skipped
 * when the service has no transfer device manager.
 */
package unnamed;

import com.hihonor.android.wfdft.fts.FtsService;

public class FtsServiceStub extends FtsServiceInterfaceStub {

    public final FtsService service;

    public FtsServiceStub(FtsService service) {
        this.service = service;
    }

    @Override
    public void handleSession(String sessionID) {
        service.enforceCallingPermission("com.hihonor.android.wfdft.permission.ACCESS_INTERFACE", null);
        if (FtsService.getTransferDeviceManager(service) != null) {
            // handleSession cancels the session with the given ID through the manager.
            FtsService.getTransferDeviceManager(service).cancelSession(sessionID);
        }
    }

    @Override
    public void registerReceivingInfoCallback(FtsSendingInfoCallback callback) {
        service.enforceCallingPermission("com.hihonor.android.wfdft.permission.ACCESS_INTERFACE", null);
        if (callback != null) {
            AppLogger.info("FtsService", "registerReceivingInfoCallback");
            FtsService.getCallbackList(service).register(callback);
        }
    }

    @Override
    public void unregisterReceivingInfoCallback(FtsSendingInfoCallback callback) {
        service.enforceCallingPermission("com.hihonor.android.wfdft.permission.ACCESS_INTERFACE", null);
        if (callback != null) {
            AppLogger.info("FtsService", "unregisterReceivingInfoCallback");
            // Unregisters from the same callback list that register adds to.
            FtsService.getCallbackList(service).unregister(callback);
        }
    }
}
