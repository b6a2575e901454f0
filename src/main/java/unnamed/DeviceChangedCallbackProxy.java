/*
 * Sends device change events across a Binder by packing each call into a Parcel and transacting it
 * on the remote object. Every method writes the interface token first. The three device events
 * then write a 1 followed by the device's own parcel data, or a lone 0 when the device is null. If
 * transact returns false and the stub has a default implementation, the call is handed to that
 * local object and the reply is never read. Both parcels are recycled in finally on every path,
 * including the early return after the fallback.
 */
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
    /**
     * Binder that every call is transacted on; asBinder returns it unchanged.
     */
    public IBinder remote;

    public DeviceChangedCallbackProxy(IBinder ibinder) {
        remote = ibinder;
    }

    @Override
    public IBinder asBinder() {
        return remote;
    }

    @Override
    public void onDeviceAdded(DeviceItemParcelable device) throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
            // The receiving stub checks this token before reading the rest, so the string must
            // equal its descriptor.
            data.writeInterfaceToken("com.hihonor.android.wfdft.ui.IDeviceChangedCallback");
            if (device != null) {
                // The 1 or 0 marker tells the receiver whether device data follows, so a null
                // device still produces a readable parcel.
                data.writeInt(1);
                device.writeToParcel(data, 0);
            } else {
                data.writeInt(0);
            }
            // transact returns false when the remote did not handle the code; only then is the
            // fallback used, and it receives the original device object, not a copy read back from
            // the parcel.
            if (!remote.transact(1, data, reply, 0) && DeviceChangedCallbackStub.getDefaultImpl() != null) {
                DeviceChangedCallbackStub.getDefaultImpl().onDeviceAdded(device);
                return;
            }
            // Rethrows on this side any exception the remote wrote into the reply.
            reply.readException();
            return;
        } finally {
            reply.recycle();
            data.recycle();
        }
    }

    @Override
    public void onDeviceListChanged() throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
            data.writeInterfaceToken("com.hihonor.android.wfdft.ui.IDeviceChangedCallback");
            // The list-changed event carries no payload beyond the interface token.
            if (!remote.transact(3, data, reply, 0) && DeviceChangedCallbackStub.getDefaultImpl() != null) {
                DeviceChangedCallbackStub.getDefaultImpl().onDeviceListChanged();
                return;
            }
            reply.readException();
        } finally {
            reply.recycle();
            data.recycle();
        }
    }

    @Override
    public void onDeviceUpdated(DeviceItemParcelable device) throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
            data.writeInterfaceToken("com.hihonor.android.wfdft.ui.IDeviceChangedCallback");
            if (device != null) {
                data.writeInt(1);
                device.writeToParcel(data, 0);
            } else {
                data.writeInt(0);
            }
            if (!remote.transact(2, data, reply, 0) && DeviceChangedCallbackStub.getDefaultImpl() != null) {
                DeviceChangedCallbackStub.getDefaultImpl().onDeviceUpdated(device);
                return;
            }
            reply.readException();
            return;
        } finally {
            reply.recycle();
            data.recycle();
        }
    }

    @Override
    public void onDeviceRemoved(DeviceItemParcelable device) throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
            data.writeInterfaceToken("com.hihonor.android.wfdft.ui.IDeviceChangedCallback");
            if (device != null) {
                data.writeInt(1);
                device.writeToParcel(data, 0);
            } else {
                data.writeInt(0);
            }
            if (!remote.transact(4, data, reply, 0) && DeviceChangedCallbackStub.getDefaultImpl() != null) {
                DeviceChangedCallbackStub.getDefaultImpl().onDeviceRemoved(device);
                return;
            }
            reply.readException();
        } finally {
            reply.recycle();
            data.recycle();
        }
    }

    @Override
    public void finishActivity() throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
            data.writeInterfaceToken("com.hihonor.android.wfdft.ui.IDeviceChangedCallback");
            // Like the list-changed event, this call sends only the token, under code 5.
            if (!remote.transact(5, data, reply, 0) && DeviceChangedCallbackStub.getDefaultImpl() != null) {
                DeviceChangedCallbackStub.getDefaultImpl().finishActivity();
                return;
            }
            reply.readException();
        } finally {
            reply.recycle();
            data.recycle();
        }
    }
}
