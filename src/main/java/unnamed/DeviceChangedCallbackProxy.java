package unnamed;

import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

import com.hihonor.android.wfdft.common.DeviceItemParcelable;

/**
 * Client-side Binder proxy. Codes 1 (added), 2 (updated), 3 (list changed), 4 (removed) and 5
 * (finish), and the data layout, must match the receiving stub exactly.
 */
public class DeviceChangedCallbackProxy implements DeviceChangedCallback {

    public static DeviceChangedCallback defaultImpl;
    public IBinder remote;

    public DeviceChangedCallbackProxy(IBinder ibinder) {
        remote = ibinder;
    }

    @Override
    public IBinder asBinder() {
        return remote;
    }

    @Override
    public void onDeviceAdded(DeviceItemParcelable deviceitemparcelable) throws RemoteException {
        Parcel parcel = Parcel.obtain();
        Parcel parcel1 = Parcel.obtain();
        try {
            // The receiving side checks this token, so it must equal that interface descriptor.
            parcel.writeInterfaceToken("com.hihonor.android.wfdft.ui.IDeviceChangedCallback");
            // A flag of 1 is followed by the item data, or 0 is sent alone for null. The reader
            // must take the flag first.
            if (deviceitemparcelable != null) {
                parcel.writeInt(1);
                deviceitemparcelable.writeToParcel(parcel, 0);
            } else {
                parcel.writeInt(0);
            }
            // transact returns false when the remote does not handle the code. In that case a
            // configured default implementation receives the call locally.
            if (!remote.transact(1, parcel, parcel1, 0) && DeviceChangedCallbackStub.getDefaultImpl() != null) {
                DeviceChangedCallbackStub.getDefaultImpl().onDeviceAdded(deviceitemparcelable);
                return;
            }
            // Rethrows any exception the remote wrote into the reply.
            parcel1.readException();
            return;
        } finally {
            // Both parcels are recycled on every path, including the early return and thrown
            // exceptions.
            parcel1.recycle();
            parcel.recycle();
        }
    }

    @Override
    public void onDeviceListChanged() throws RemoteException {
        Parcel parcel = Parcel.obtain();
        Parcel parcel1 = Parcel.obtain();
        try {
            parcel.writeInterfaceToken("com.hihonor.android.wfdft.ui.IDeviceChangedCallback");
            // No payload besides the token, so the reader must not expect a flag.
            if (!remote.transact(3, parcel, parcel1, 0) && DeviceChangedCallbackStub.getDefaultImpl() != null) {
                DeviceChangedCallbackStub.getDefaultImpl().onDeviceListChanged();
                return;
            }
            parcel1.readException();
        } finally {
            parcel1.recycle();
            parcel.recycle();
        }
    }

    @Override
    public void onDeviceUpdated(DeviceItemParcelable deviceitemparcelable) throws RemoteException {
        Parcel parcel = Parcel.obtain();
        Parcel parcel1 = Parcel.obtain();
        try {
            parcel.writeInterfaceToken("com.hihonor.android.wfdft.ui.IDeviceChangedCallback");
            if (deviceitemparcelable != null) {
                parcel.writeInt(1);
                deviceitemparcelable.writeToParcel(parcel, 0);
            } else {
                parcel.writeInt(0);
            }
            if (!remote.transact(2, parcel, parcel1, 0) && DeviceChangedCallbackStub.getDefaultImpl() != null) {
                DeviceChangedCallbackStub.getDefaultImpl().onDeviceUpdated(deviceitemparcelable);
                return;
            }
            parcel1.readException();
            return;
        } finally {
            parcel1.recycle();
            parcel.recycle();
        }
    }

    @Override
    public void onDeviceRemoved(DeviceItemParcelable deviceitemparcelable) throws RemoteException {
        Parcel parcel = Parcel.obtain();
        Parcel parcel1 = Parcel.obtain();
        try {
            parcel.writeInterfaceToken("com.hihonor.android.wfdft.ui.IDeviceChangedCallback");
            if (deviceitemparcelable != null) {
                parcel.writeInt(1);
                deviceitemparcelable.writeToParcel(parcel, 0);
            } else {
                parcel.writeInt(0);
            }
            if (!remote.transact(4, parcel, parcel1, 0) && DeviceChangedCallbackStub.getDefaultImpl() != null) {
                DeviceChangedCallbackStub.getDefaultImpl().onDeviceRemoved(deviceitemparcelable);
                return;
            }
            parcel1.readException();
        } finally {
            parcel1.recycle();
            parcel.recycle();
        }
    }

    @Override
    public void finishActivity() throws RemoteException {
        Parcel parcel = Parcel.obtain();
        Parcel parcel1 = Parcel.obtain();
        try {
            parcel.writeInterfaceToken("com.hihonor.android.wfdft.ui.IDeviceChangedCallback");
            if (!remote.transact(5, parcel, parcel1, 0) && DeviceChangedCallbackStub.getDefaultImpl() != null) {
                DeviceChangedCallbackStub.getDefaultImpl().finishActivity();
                return;
            }
            parcel1.readException();
        } finally {
            parcel1.recycle();
            parcel.recycle();
        }
    }
}
