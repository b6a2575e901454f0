/*
 * Binder stub that receives IDeviceChangedCallback transactions and dispatches each one to the
 * matching abstract callback method. asInterface returns the local object when the binder lives in
 * the same process and wraps a remote binder in DeviceChangedCallbackProxy otherwise. For every
 * data transaction, the interface token is checked first. Item-carrying codes then read an int
 * flag, and only a nonzero flag is followed by a DeviceItemParcelable. When the flag is zero, the
 * callback receives null.
 */
package unnamed;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import com.hihonor.android.wfdft.common.DeviceItemParcelable;

public abstract class DeviceChangedCallbackStub extends Binder implements DeviceChangedCallback {
    public static DeviceChangedCallback getDefaultImpl() {
        return DeviceChangedCallbackProxy.defaultImpl;
    }

    public static DeviceChangedCallback asInterface(IBinder iBinder) {
        // A null binder yields null rather than a proxy.
        if (iBinder == null) {
            return null;
        }
        IInterface queryLocalInterface = iBinder.queryLocalInterface("com.hihonor.android.wfdft.ui.IDeviceChangedCallback");
        // Same-process binders return the local implementation directly, skipping parceling.
        if (queryLocalInterface != null && (queryLocalInterface instanceof DeviceChangedCallback)) {
            return (DeviceChangedCallback) queryLocalInterface;
        }
        return new DeviceChangedCallbackProxy(iBinder);
    }

    @Override
    public IBinder asBinder() {
        return this;
    }

    @Override
    public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
        DeviceItemParcelable deviceItemParcelable = null;
        // Code 1 reaches onDeviceAdded, 2 onDeviceUpdated and 3 onDeviceListChanged, which reads
        // nothing after the token.
        if (code != 1) {
            if (code != 2) {
                if (code == 3) {
                    data.enforceInterface("com.hihonor.android.wfdft.ui.IDeviceChangedCallback");
                    onDeviceListChanged();
                } else if (code == 4) {
                    // Code 4 is a removal, with the same flag-then-item layout as an add.
                    data.enforceInterface("com.hihonor.android.wfdft.ui.IDeviceChangedCallback");
                    if (data.readInt() != 0) {
                        deviceItemParcelable = DeviceItemParcelable.CREATOR.createFromParcel(data);
                    }
                    onDeviceRemoved(deviceItemParcelable);
                } else if (code == 5) {
                    // Code 5 asks the client to close and carries no payload.
                    data.enforceInterface("com.hihonor.android.wfdft.ui.IDeviceChangedCallback");
                    finishActivity();
                } else if (code != INTERFACE_TRANSACTION) {
                    return super.onTransact(code, data, reply, flags);
                } else {
                    reply.writeString("com.hihonor.android.wfdft.ui.IDeviceChangedCallback");
                    return true;
                }
            } else {
                data.enforceInterface("com.hihonor.android.wfdft.ui.IDeviceChangedCallback");
                if (data.readInt() != 0) {
                    deviceItemParcelable = DeviceItemParcelable.CREATOR.createFromParcel(data);
                }
                onDeviceUpdated(deviceItemParcelable);
            }
        } else {
            data.enforceInterface("com.hihonor.android.wfdft.ui.IDeviceChangedCallback");
            if (data.readInt() != 0) {
                deviceItemParcelable = DeviceItemParcelable.CREATOR.createFromParcel(data);
            }
            onDeviceAdded(deviceItemParcelable);
        }
        // Every dispatched code writes the no-exception header so the caller's reply parcel reads
        // as a success.
        reply.writeNoException();
        return true;
    }

    public DeviceChangedCallbackStub() {
        // Attaching the descriptor is what lets queryLocalInterface in asInterface return this
        // object in-process.
        attachInterface(this, "com.hihonor.android.wfdft.ui.IDeviceChangedCallback");
    }
}
