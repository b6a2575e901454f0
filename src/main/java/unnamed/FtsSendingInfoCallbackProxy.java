/*
 * Turns each callback call into a synchronous binder transaction on the held remote binder. The
 * arguments are written after the interface token in a fixed order, and any exception the other
 * side reported is rethrown from the reply.
 */
package unnamed;

import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Client-side proxy of the receiving-info callback. Codes and data layout match
 * FtsSendingInfoCallbackStub.
 */
public class FtsSendingInfoCallbackProxy implements FtsSendingInfoCallback {
    public IBinder remote;

    public FtsSendingInfoCallbackProxy(IBinder iBinder) {
        remote = iBinder;
    }

    @Override
    public IBinder asBinder() {
        return remote;
    }

    @Override
    public void removeDialog(String sessionId, boolean isServiceDestroyed) throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
            data.writeInterfaceToken(FtsSendingInfoCallbackStub.DESCRIPTOR);
            data.writeString(sessionId);
            // A boolean travels as an int, 1 or 0, and the stub reads any nonzero value as true.
            data.writeInt(isServiceDestroyed ? 1 : 0);
            // Flags 0 makes the call wait, so the reply is filled before readException checks it.
            remote.transact(1, data, reply, 0);
            reply.readException();
        } finally {
            // Both parcels come from the pool and are returned to it even when the transaction
            // throws.
            reply.recycle();
            data.recycle();
        }
    }

    @Override
    public void updateReceivingInfo(String sessionId, String senderName, String fileName, long downloadBytes,
            long totalBytes, int totalCount) throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
            data.writeInterfaceToken(FtsSendingInfoCallbackStub.DESCRIPTOR);
            // The write order must match the stub's read order: three strings, then two longs,
            // then one int.
            data.writeString(sessionId);
            data.writeString(senderName);
            data.writeString(fileName);
            data.writeLong(downloadBytes);
            data.writeLong(totalBytes);
            data.writeInt(totalCount);
            remote.transact(2, data, reply, 0);
            reply.readException();
        } finally {
            reply.recycle();
            data.recycle();
        }
    }
}
