/*
 * The receiving side of the listener interface. A subclass supplies removeDialog and
 * updateReceivingInfo, and onTransact unpacks each incoming parcel and calls them. asInterface
 * turns any binder into a callable listener, whether it lives in this process or another.
 */
package unnamed;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Binder stub for the receiving-info callback. Subclasses implement the callbacks; transaction 1
 * is removeDialog and 2 is updateReceivingInfo.
 */
public abstract class FtsSendingInfoCallbackStub extends Binder implements FtsSendingInfoCallback {
    /**
     * Must equal the token the proxy writes, because enforceInterface rejects a parcel that
     * carries any other token.
     */
    public static final String DESCRIPTOR = "com.hihonor.android.wfdft.ui.IReceiveCallback";

    public FtsSendingInfoCallbackStub() {
        // Registering this object under the descriptor lets queryLocalInterface find it in the
        // same process, so local callers skip the parcel.
        attachInterface(this, DESCRIPTOR);
    }

    /**
     * A null binder gives null. A binder in this process returns its local callback, any other
     * binder is wrapped in a proxy.
     */
    public static FtsSendingInfoCallback asInterface(IBinder iBinder) {
        if (iBinder == null) {
            return null;
        }
        IInterface queryLocalInterface = iBinder.queryLocalInterface(DESCRIPTOR);
        if (queryLocalInterface instanceof FtsSendingInfoCallback) {
            return (FtsSendingInfoCallback) queryLocalInterface;
        }
        return new FtsSendingInfoCallbackProxy(iBinder);
    }

    @Override
    public IBinder asBinder() {
        return this;
    }

    @Override
    public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
        // This is the platform's interface query, answered with the descriptor alone.
        if (code == IBinder.INTERFACE_TRANSACTION) {
            reply.writeString(DESCRIPTOR);
            return true;
        }
        if (code == 1) {
            data.enforceInterface(DESCRIPTOR);
            // Read order matches the proxy: a string, then an int read as a boolean.
            removeDialog(data.readString(), data.readInt() != 0);
            reply.writeNoException();
            return true;
        }
        if (code == 2) {
            data.enforceInterface(DESCRIPTOR);
            // Java evaluates the arguments left to right, so these reads follow the proxy's write
            // order.
            updateReceivingInfo(data.readString(), data.readString(), data.readString(), data.readLong(),
                    data.readLong(), data.readInt());
            reply.writeNoException();
            return true;
        }
        // Codes other than 1 and 2 fall back to Binder's default handling.
        return super.onTransact(code, data, reply, flags);
    }
}
