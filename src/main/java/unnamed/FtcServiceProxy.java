/*
 * Marshals each interface call into a Parcel for the remote FtcBinderBase. Every method follows
 * one pattern: start() opens a Parcel with the interface token, arguments are written in the order
 * the stub reads them, call() sends it under the method's code and checks for a remote exception,
 * and the method recycles the reply. Only getDeviceList reads anything from that reply.
 */
package unnamed;

import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import com.hihonor.android.wfdft.common.DeviceItemParcelable;

import java.util.List;

/**
 * Client-side Binder proxy of the transfer interface. Codes and data layout must match
 * FtcBinderBase.onTransact exactly.
 */
public class FtcServiceProxy implements FtcServiceInterface {
    /**
     * The binder every transaction goes to; asBinder returns it unchanged.
     */
    public IBinder remote;

    public FtcServiceProxy(IBinder ibinder) {
        remote = ibinder;
    }

    @Override
    public IBinder asBinder() {
        return remote;
    }

    /**
     * Sends one call and rethrows any exception the remote wrote into the reply. The reply is
     * returned unread beyond that, and the caller recycles it.
     */
    public final Parcel call(int code, Parcel data) throws RemoteException {
        Parcel reply = Parcel.obtain();
        try {
            // Flags 0 makes the call synchronous, so it blocks until the service has replied.
            remote.transact(code, data, reply, 0);
            // Rethrows an exception the stub recorded, or returns normally after the stub's
            // writeNoException.
            reply.readException();
        } catch (RemoteException | RuntimeException e) {
            // On failure the reply never reaches the caller, so it is recycled here before the
            // exception is rethrown.
            reply.recycle();
            throw e;
        } finally {
            // The request Parcel is always recycled here, so callers must not touch data after
            // call().
            data.recycle();
        }
        return reply;
    }

    public final Parcel start() {
        Parcel data = Parcel.obtain();
        // The token lets the stub's enforceInterface confirm that the caller speaks this
        // interface.
        data.writeInterfaceToken(FtcBinderBase.DESCRIPTOR);
        return data;
    }

    public static IBinder binderOf(IInterface listener) {
        // writeStrongBinder accepts null, so an absent listener is sent as a null binder instead
        // of failing here.
        return listener != null ? listener.asBinder() : null;
    }

    @Override
    public void checkFilePath(List filePath) throws RemoteException {
        Parcel data = start();
        data.writeList(filePath);
        call(1, data).recycle();
    }

    @Override
    public void registerStateListener(SendingInfoCallback stateListener) throws RemoteException {
        Parcel data = start();
        data.writeStrongBinder(binderOf(stateListener));
        call(2, data).recycle();
    }

    @Override
    public void setNotificationEnabled(boolean enabled) throws RemoteException {
        Parcel data = start();
        // The boolean goes as an int, and the stub treats any nonzero value as true.
        data.writeInt(enabled ? 1 : 0);
        call(3, data).recycle();
    }

    @Override
    public void searchDevice() throws RemoteException {
        // Calls without arguments send only the interface token.
        call(4, start()).recycle();
    }

    @Override
    public void stopDiscovery() throws RemoteException {
        call(5, start()).recycle();
    }

    @Override
    public void setTransferItem(List files, DeviceItemParcelable deviceItemParcelable) throws RemoteException {
        Parcel data = start();
        data.writeList(files);
        // The flag tells the stub whether device fields follow. A null device writes only 0, and
        // the stub reads null.
        if (deviceItemParcelable != null) {
            data.writeInt(1);
            deviceItemParcelable.writeToParcel(data, 0);
        } else {
            data.writeInt(0);
        }
        call(6, data).recycle();
    }

    @Override
    public List getDeviceList() throws RemoteException {
        Parcel reply = call(7, start());
        try {
            // Reads the list the stub wrote with writeTypedList, after call() has already consumed
            // the exception header.
            return reply.createTypedArrayList(DeviceItemParcelable.CREATOR);
        } finally {
            // Recycled in finally, so the Parcel is released even when reading the list throws.
            reply.recycle();
        }
    }

    @Override
    public void cancelTransfer(String sessionId) throws RemoteException {
        Parcel data = start();
        data.writeString(sessionId);
        call(8, data).recycle();
    }

    @Override
    public void connectDevice(String senderName) throws RemoteException {
        Parcel data = start();
        data.writeString(senderName);
        call(9, data).recycle();
    }

    @Override
    public void unregisterStateListener(SendingInfoCallback stateListener) throws RemoteException {
        Parcel data = start();
        data.writeStrongBinder(binderOf(stateListener));
        call(10, data).recycle();
    }

    @Override
    public void registerDeviceCallback(DeviceChangedCallback deviceChangedCallback) throws RemoteException {
        Parcel data = start();
        data.writeStrongBinder(binderOf(deviceChangedCallback));
        call(11, data).recycle();
    }

    @Override
    public void unregisterDeviceCallback(DeviceChangedCallback deviceChangedCallback) throws RemoteException {
        Parcel data = start();
        data.writeStrongBinder(binderOf(deviceChangedCallback));
        call(12, data).recycle();
    }

    @Override
    public void stopForegroundService() throws RemoteException {
        call(13, start()).recycle();
    }
}
