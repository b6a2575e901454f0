/*
 * Method set shared by the in-process service object and FtcServiceProxy. Its declaration order
 * matches transaction codes 1 to 13 in FtcBinderBase and the proxy, so adding or reordering a
 * method means changing both sides' codes together. Any method may throw RemoteException when the
 * service side dies.
 */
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

    void setNotificationEnabled(boolean enabled) throws RemoteException;

    void searchDevice() throws RemoteException;

    void stopDiscovery() throws RemoteException;

    /**
     * A null device is allowed and travels as a 0 flag.
     */
    void setTransferItem(List files, DeviceItemParcelable deviceItemParcelable) throws RemoteException;

    /**
     * The only method with a result: a list of DeviceItemParcelable.
     */
    List getDeviceList() throws RemoteException;

    void cancelTransfer(String sessionId) throws RemoteException;

    void connectDevice(String senderName) throws RemoteException;

    void unregisterStateListener(SendingInfoCallback stateListener) throws RemoteException;

    void registerDeviceCallback(DeviceChangedCallback deviceChangedCallback) throws RemoteException;

    void unregisterDeviceCallback(DeviceChangedCallback deviceChangedCallback) throws RemoteException;

    void stopForegroundService() throws RemoteException;
}
