/*
 * The client side of the service's binder. handleSession sends a session id as transaction 1. Both
 * callback calls go through transactCallback, which sends the listener's binder under code 2 or 3.
 * Every call waits for the reply and rethrows a remote exception.
 */
package unnamed;

import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Client-side proxy of FtsService's binder. Codes and data layout match FtsServiceInterfaceStub.
 */
public class FtsServiceProxy implements FtsRemoteService {
    public IBinder remote;

    public FtsServiceProxy(IBinder iBinder) {
        remote = iBinder;
    }

    @Override
    public IBinder asBinder() {
        return remote;
    }

    @Override
    public void handleSession(String sessionId) throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
            data.writeInterfaceToken(FtsServiceInterfaceStub.DESCRIPTOR);
            data.writeString(sessionId);
            remote.transact(1, data, reply, 0);
            reply.readException();
        } finally {
            reply.recycle();
            data.recycle();
        }
    }

    @Override
    public void registerReceivingInfoCallback(FtsSendingInfoCallback callback) throws RemoteException {
        // Registration and unregistration differ only in the code, so their parcels are identical.
        transactCallback(2, callback);
    }

    @Override
    public void unregisterReceivingInfoCallback(FtsSendingInfoCallback callback) throws RemoteException {
        transactCallback(3, callback);
    }

    public final void transactCallback(int code, FtsSendingInfoCallback callback) throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
            data.writeInterfaceToken(FtsServiceInterfaceStub.DESCRIPTOR);
            // The listener goes over as its binder, and a null listener goes as a null binder,
            // which the stub turns back into null.
            data.writeStrongBinder(callback != null ? callback.asBinder() : null);
            remote.transact(code, data, reply, 0);
            // Rethrows an exception that the service wrote into the reply.
            reply.readException();
        } finally {
            reply.recycle();
            data.recycle();
        }
    }
}
