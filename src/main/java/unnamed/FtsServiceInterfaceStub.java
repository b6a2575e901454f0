/*
 * The receiving side of the service's binder. onTransact checks the interface token, unpacks the
 * arguments and calls the abstract methods a subclass implements. Callback binders that arrive in
 * transactions 2 and 3 become FtsSendingInfoCallback objects through
 * FtsSendingInfoCallbackStub.asInterface. A listener in the same process is then called directly,
 * and a remote one through a proxy.
 */
package unnamed;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Binder stub of FtsService. Transaction 1 is handleSession, 2 registerReceivingInfoCallback and
 * 3 unregisterReceivingInfoCallback; FtsServiceStub implements them and enforces the
 * ACCESS_INTERFACE permission.
 */
public abstract class FtsServiceInterfaceStub extends Binder implements FtsRemoteService {
    /**
     * Shared with FtsServiceProxy, which writes it as the token that is checked here.
     */
    public static final String DESCRIPTOR = "com.hihonor.android.wfdft.fts.IFtsService";

    public FtsServiceInterfaceStub() {
        attachInterface(this, DESCRIPTOR);
    }

    /**
     * A null binder gives null. In this process the service's own stub is returned, any other
     * binder is wrapped in a proxy.
     */
    public static FtsRemoteService asInterface(IBinder iBinder) {
        if (iBinder == null) {
            return null;
        }
        IInterface queryLocalInterface = iBinder.queryLocalInterface(DESCRIPTOR);
        if (queryLocalInterface instanceof FtsRemoteService) {
            return (FtsRemoteService) queryLocalInterface;
        }
        return new FtsServiceProxy(iBinder);
    }

    @Override
    public IBinder asBinder() {
        return this;
    }

    @Override
    public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
        switch (code) {
            case IBinder.INTERFACE_TRANSACTION:
                reply.writeString(DESCRIPTOR);
                return true;
            case 1:
                data.enforceInterface(DESCRIPTOR);
                handleSession(data.readString());
                reply.writeNoException();
                return true;
            case 2:
                data.enforceInterface(DESCRIPTOR);
                // A null binder gives a null callback, so the implementation receives null when
                // the client passed none.
                registerReceivingInfoCallback(FtsSendingInfoCallbackStub.asInterface(data.readStrongBinder()));
                reply.writeNoException();
                return true;
            case 3:
                data.enforceInterface(DESCRIPTOR);
                // For a remote listener, each call builds a new proxy, so this is not the same
                // object that was received at registration.
                unregisterReceivingInfoCallback(FtsSendingInfoCallbackStub.asInterface(data.readStrongBinder()));
                reply.writeNoException();
                return true;
            default:
                return super.onTransact(code, data, reply, flags);
        }
    }
}
