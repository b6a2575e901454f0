/*
 * Server side of the transfer interface: a Binder that reads each transaction's arguments in the
 * layout FtcServiceProxy writes and calls the matching abstract method, which a concrete service
 * subclass supplies. Callers in the same process skip marshalling entirely, because asInterface
 * hands them this object itself. Remote callers get an FtcServiceProxy instead. Every handled code
 * answers with writeNoException, which the proxy's readException expects at the head of the reply.
 */
package unnamed;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import com.hihonor.android.wfdft.common.DeviceItemParcelable;

import java.util.List;

/**
 * Binder stub of the transfer interface. Subclasses implement the calls; transactions 1 to 13 are
 * unpacked here and dispatched to them, in the order FtcServiceProxy writes them.
 */
public abstract class FtcBinderBase extends Binder implements FtcServiceInterface {
    /**
     * Both sides write and check this token, so changing it breaks every call between the UI and
     * the service.
     */
    public static final String DESCRIPTOR = "com.hihonor.android.wfdft.ftc.IFtcService";

    public FtcBinderBase() {
        // Registering the descriptor lets queryLocalInterface find this object for in-process
        // callers.
        attachInterface(this, DESCRIPTOR);
    }

    /**
     * Returns the local object when the binder lives in this process, and otherwise wraps it in a
     * proxy. A null binder gives null.
     */
    public static FtcServiceInterface asInterface(IBinder iBinder) {
        if (iBinder == null) {
            return null;
        }
        IInterface iin = iBinder.queryLocalInterface(DESCRIPTOR);
        // A local interface of this type means caller and service share a process, so calls go
        // straight to the object without Parcels.
        if (iin instanceof FtcServiceInterface) {
            return (FtcServiceInterface) iin;
        }
        return new FtcServiceProxy(iBinder);
    }

    @Override
    public IBinder asBinder() {
        return this;
    }

    @Override
    public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
        // The framework's descriptor query is answered before the range check, because its code
        // lies outside 1 to 13.
        if (code == INTERFACE_TRANSACTION) {
            reply.writeString(DESCRIPTOR);
            return true;
        }
        // Codes outside 1 to 13 are left to Binder's default handling, which covers the
        // framework's own codes.
        if (code < 1 || code > 13) {
            return super.onTransact(code, data, reply, flags);
        }
        // Throws SecurityException when the caller's interface token differs, before any argument
        // is read.
        data.enforceInterface(DESCRIPTOR);
        switch (code) {
            case 1:
                // Lists are read with this class's loader so their element classes can be
                // resolved.
                checkFilePath(data.readArrayList(getClass().getClassLoader()));
                break;
            case 2:
                // Callbacks arrive as raw binders and are turned back into callback objects here.
                registerStateListener(SendingInfoCallbackStub.asInterface(data.readStrongBinder()));
                break;
            case 3:
                setNotificationEnabled(data.readInt() != 0);
                break;
            case 4:
                searchDevice();
                break;
            case 5:
                stopDiscovery();
                break;
            case 6:
                // A flag of 1 precedes the device data; 0 stands for a null device.
                List files = data.readArrayList(getClass().getClassLoader());
                DeviceItemParcelable device = data.readInt() != 0 ? DeviceItemParcelable.CREATOR.createFromParcel(data) : null;
                setTransferItem(files, device);
                break;
            case 7:
                // Only code 7 returns data, so it writes its own reply and returns early, and the
                // shared writeNoException below does not run a second time.
                List devices = getDeviceList();
                reply.writeNoException();
                reply.writeTypedList(devices);
                return true;
            case 8:
                cancelTransfer(data.readString());
                break;
            case 9:
                connectDevice(data.readString());
                break;
            case 10:
                unregisterStateListener(SendingInfoCallbackStub.asInterface(data.readStrongBinder()));
                break;
            case 11:
                registerDeviceCallback(DeviceChangedCallbackStub.asInterface(data.readStrongBinder()));
                break;
            case 12:
                unregisterDeviceCallback(DeviceChangedCallbackStub.asInterface(data.readStrongBinder()));
                break;
            default:
                // Reached only by code 13, because the range check has already filtered out every
                // other code.
                stopForegroundService();
                break;
        }
        reply.writeNoException();
        return true;
    }
}
