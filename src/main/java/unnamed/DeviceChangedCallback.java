/*
 * Binder interface the service uses to push device events to a bound client. Single additions,
 * updates and removals carry a DeviceItemParcelable, while a whole-list change carries nothing.
 * Every call may throw RemoteException when the client process is gone.
 */
package unnamed;

import android.os.IInterface;
import android.os.RemoteException;

import com.hihonor.android.wfdft.common.DeviceItemParcelable;

/**
 * Device-change callback interface (descriptor com.hihonor.android.wfdft.ui.IDeviceChangedCallback):
 * FtcService tells its clients about found and lost transfer devices and asks them to close.
 */
public interface DeviceChangedCallback extends IInterface {
    void onDeviceAdded(DeviceItemParcelable device) throws RemoteException;

    void onDeviceUpdated(DeviceItemParcelable device) throws RemoteException;

    void onDeviceListChanged() throws RemoteException;

    void onDeviceRemoved(DeviceItemParcelable device) throws RemoteException;

    /**
     * Asks the client to close its screen.
     */
    void finishActivity() throws RemoteException;
}
