/*
 * Binder-side entry points for a file-transfer service. Each call checks that the caller holds the
 * service's access-interface permission, then forwards to helpers reached through static
 * FtcService accessors: the P2P manager for discovery and device lists, the file-transfer manager
 * for sending-state listeners and session cancel, and a callback list for device-change listeners.
 * enforceCallingPermission throws a SecurityException when the caller lacks the permission, so
 * nothing after it runs for such callers. Null listener and callback arguments are ignored rather
 * than registered.
 */
package unnamed;

import com.hihonor.android.wfdft.common.DeviceItemParcelable;
import com.hihonor.android.wfdft.ftc.FtcService;

import org.cybergarage.upnp.Device;

import java.util.AbstractCollection;
import java.util.ArrayList;
import java.util.List;

public class FtcServiceStub extends FtcBinderBase {
    /**
     * The owning service; every call is delegated through it or its static accessors.
     */
    public final FtcService ftcService;

    public FtcServiceStub(FtcService ftcService) {
        this.ftcService = ftcService;
    }

    // Only checks the argument and the caller's permission.
    @Override
    public void checkFilePath(List filePath) {
        // A null list is logged and the method returns before the permission check runs.
        if (filePath == null) {
            AppLogger.error("FtcService", "getFilePath filePath is null");
            return;
        }
        this.ftcService.enforceCallingPermission("com.hihonor.android.wfdft.permission.ACCESS_INTERFACE", null);
    }

    @Override
    public void registerStateListener(SendingInfoCallback stateListener) {
        this.ftcService.enforceCallingPermission("com.hihonor.android.wfdft.permission.ACCESS_INTERFACE", null);
        // The manager may be null; in that case, or for a null listener, the registration is
        // dropped without error.
        if (stateListener != null && FtcService.getFileTransferManager(this.ftcService) != null) {
            FtcService.getFileTransferManager(this.ftcService).getSendingInfoCallbacks().register(stateListener);
        }
    }

    // Only checks the caller's permission.
    @Override
    public void setNotificationEnabled(boolean enabled) {
        this.ftcService.enforceCallingPermission("com.hihonor.android.wfdft.permission.ACCESS_INTERFACE", null);
    }

    @Override
    public void searchDevice() {
        this.ftcService.enforceCallingPermission("com.hihonor.android.wfdft.permission.ACCESS_INTERFACE", null);
        AppLogger.info("FtcService", "searchDevice.");
        FtcService.getP2pManager(this.ftcService).searchDevices();
    }

    @Override
    public void stopDiscovery() {
        this.ftcService.enforceCallingPermission("com.hihonor.android.wfdft.permission.ACCESS_INTERFACE", null);
        FtcService.getP2pManager(this.ftcService).stopDiscovery();
    }

    @Override
    public void setTransferItem(List files, DeviceItemParcelable deviceItemParcelable) {
        this.ftcService.enforceCallingPermission("com.hihonor.android.wfdft.permission.ACCESS_INTERFACE", null);
        AppLogger.info("FtcService", "setTransferItem.");
        // An empty or null file list, or a missing target device, is only logged and no transfer
        // is started.
        if (files == null || files.size() == 0 || deviceItemParcelable == null) {
            AppLogger.error("FtcService", "setTransferItem mFiles or item is null.");
        } else {
            // The transfer work is handed to a TransferStarter built from the service, the files
            // and the device, which is then started.
            new TransferStarter(this.ftcService, files, deviceItemParcelable).start();
        }
    }

    @Override
    public List getDeviceList() {
        this.ftcService.enforceCallingPermission("com.hihonor.android.wfdft.permission.ACCESS_INTERFACE", null);
        ArrayList arrayList = new ArrayList();
        // Each discovered device is wrapped in a DeviceItemParcelable so it can cross the binder;
        // with no devices the result is an empty list.
        AbstractCollection<Device> devices = FtcService.getP2pManager(this.ftcService).getFileTransferDevices();
        AppLogger.info("FtcService", "getDeviceList devices = " + devices.size());
        for (Device configBase : devices) {
            arrayList.add(new DeviceItemParcelable(configBase));
        }
        return arrayList;
    }

    @Override
    public void cancelTransfer(String sessionId) {
        this.ftcService.enforceCallingPermission("com.hihonor.android.wfdft.permission.ACCESS_INTERFACE", null);
        // With no file-transfer manager the cancel request is ignored.
        if (FtcService.getFileTransferManager(this.ftcService) != null) {
            FtcService.getFileTransferManager(this.ftcService).cancelSession(sessionId);
        }
    }

    @Override
    public void connectDevice(String senderName) {
        this.ftcService.enforceCallingPermission("com.hihonor.android.wfdft.permission.ACCESS_INTERFACE", null);
        // Only passes the name to FtcService.setDefaultSenderName.
        FtcService.setDefaultSenderName(this.ftcService, senderName);
    }

    @Override
    public void unregisterStateListener(SendingInfoCallback stateListener) {
        this.ftcService.enforceCallingPermission("com.hihonor.android.wfdft.permission.ACCESS_INTERFACE", null);
        if (stateListener != null && FtcService.getFileTransferManager(this.ftcService) != null) {
            FtcService.getFileTransferManager(this.ftcService).getSendingInfoCallbacks().unregister(stateListener);
        }
    }

    @Override
    public void registerDeviceCallback(DeviceChangedCallback deviceChangedCallback) {
        this.ftcService.enforceCallingPermission("com.hihonor.android.wfdft.permission.ACCESS_INTERFACE", null);
        // Null callbacks are skipped; registration goes to the service's callback list, the same
        // list the matching unregister call removes from.
        if (deviceChangedCallback != null) {
            FtcService.getCallbackList(this.ftcService).register(deviceChangedCallback);
        }
    }

    @Override
    public void unregisterDeviceCallback(DeviceChangedCallback deviceChangedCallback) {
        this.ftcService.enforceCallingPermission("com.hihonor.android.wfdft.permission.ACCESS_INTERFACE", null);
        if (deviceChangedCallback != null) {
            FtcService.getCallbackList(this.ftcService).unregister(deviceChangedCallback);
        }
    }

    @Override
    public void stopForegroundService() {
        this.ftcService.enforceCallingPermission("com.hihonor.android.wfdft.permission.ACCESS_INTERFACE", null);
        // Passing true also removes the foreground notification.
        this.ftcService.stopForeground(true);
    }
}
