package unnamed;

import android.os.IInterface;
import android.os.RemoteException;

import com.hihonor.android.wfdft.common.DeviceItemParcelable;

import java.util.List;

/**
 * The transfer interface FtcService offers to the UI (descriptor com.hihonor.android.wfdft.ftc.IFtcService).
 */
public interface FtcServiceInterface extends IInterface {
    void checkFilePath(List filePath) throws RemoteException;

    void registerStateListener(SendingInfoCallback stateListener) throws RemoteException;

    void setNotificationEnabled(boolean z) throws RemoteException;

    void searchDevice() throws RemoteException;

    void stopDiscovery() throws RemoteException;

    void setTransferItem(List list, DeviceItemParcelable deviceItemParcelable) throws RemoteException;

    List getDeviceList() throws RemoteException;

    void cancelTransfer(String str) throws RemoteException;

    void connectDevice(String str) throws RemoteException;

    void unregisterStateListener(SendingInfoCallback stateListener) throws RemoteException;

    void registerDeviceCallback(DeviceChangedCallback deviceChangedCallback) throws RemoteException;

    void unregisterDeviceCallback(DeviceChangedCallback deviceChangedCallback) throws RemoteException;

    void stopForegroundService() throws RemoteException;
}
