/*
 * Marshals the two callback calls into Parcels and sends them over the remote IBinder. Each call
 * writes the interface token, then the arguments in a fixed order, then transacts. It rethrows any
 * exception the other side wrote into the reply.
 */
package unnamed;

import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Client-side Binder proxy of the sending-info callback. Codes 1 (update) and 2 (finish), and the
 * data layout, must match SendingInfoCallbackStub exactly.
 */
public class SendingInfoCallbackProxy implements SendingInfoCallback {

    public static SendingInfoCallback sendingInfoCallbackListenerDefault;
    public IBinder remote;

    public SendingInfoCallbackProxy(IBinder remote) {
        this.remote = remote;
    }

    @Override
    public IBinder asBinder() {
        return remote;
    }

    @Override
    public void updateSendingInfo(String sessionID, boolean isRetry, String deviceName, String fileName, String currentIndex, int total) throws RemoteException {
        // Both parcels come from the pool and are recycled in finally, even when transact or
        // readException throws.
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
            data.writeInterfaceToken("com.hihonor.android.wfdft.ui.ISendingInfoCallback");
            data.writeString(sessionID);
            // Booleans go over the wire as 1 or 0; the argument order and types must be read back
            // exactly as written here.
            data.writeInt(isRetry ? 1 : 0);
            data.writeString(deviceName);
            data.writeString(fileName);
            data.writeString(currentIndex);
            data.writeInt(total);
            // When transact returns false and a default implementation is registered on the stub,
            // the call is made on it locally and the reply is not read.
            if (!remote.transact(1, data, reply, 0) && SendingInfoCallbackStub.getDefaultImpl() != null) {
                SendingInfoCallbackStub.getDefaultImpl().updateSendingInfo(sessionID, isRetry, deviceName, fileName, currentIndex, total);
                return;
            }
            reply.readException();
        } finally {
            reply.recycle();
            data.recycle();
        }
    }

    @Override
    public void finishSendingInfo(String sessionID, boolean firstSending) throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
            data.writeInterfaceToken("com.hihonor.android.wfdft.ui.ISendingInfoCallback");
            data.writeString(sessionID);
            data.writeInt(firstSending ? 1 : 0);
            if (!remote.transact(2, data, reply, 0) && SendingInfoCallbackStub.getDefaultImpl() != null) {
                SendingInfoCallbackStub.getDefaultImpl().finishSendingInfo(sessionID, firstSending);
                return;
            }
            reply.readException();
        } finally {
            reply.recycle();
            data.recycle();
        }
    }
}
