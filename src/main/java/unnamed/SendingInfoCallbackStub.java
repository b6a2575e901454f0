/*
 * Binder stub for the sending-info callback interface: it unpacks incoming transactions into calls
 * to the abstract updateSendingInfo and finishSendingInfo. asInterface returns the local object
 * when the binder lives in this process and otherwise wraps the binder in a proxy.
 */
package unnamed;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public abstract class SendingInfoCallbackStub extends Binder implements SendingInfoCallback {
    public static SendingInfoCallback asInterface(IBinder object) {
        if (object == null) {
            return null;
        } else {
            IInterface iin = object.queryLocalInterface("com.hihonor.android.wfdft.ui.ISendingInfoCallback");
            // A local interface of some other type also falls back to the proxy.
            return (iin == null || !(iin instanceof SendingInfoCallback)) ? new SendingInfoCallbackProxy(object) : (SendingInfoCallback) iin;
        }
    }

    @Override
    public IBinder asBinder() {
        return this;
    }

    public static SendingInfoCallback getDefaultImpl() {
        return SendingInfoCallbackProxy.sendingInfoCallbackListenerDefault;
    }

    @Override
    public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
        // Code 1 reads a string, a boolean sent as an int, three strings and an int, in that
        // order; code 2 reads a string and a boolean. The reads must follow the sender's write
        // order exactly.
        if (code != IBinder.INTERFACE_TRANSACTION) {
            if (code == 1) {
                data.enforceInterface("com.hihonor.android.wfdft.ui.ISendingInfoCallback");
                updateSendingInfo(data.readString(), data.readInt() != 0, data.readString(), data.readString(), data.readString(), data.readInt());
                reply.writeNoException();
                return true;
            } else if (code != 2) {
                return super.onTransact(code, data, reply, flags);
            } else {
                data.enforceInterface("com.hihonor.android.wfdft.ui.ISendingInfoCallback");
                finishSendingInfo(data.readString(), data.readInt() != 0);
                reply.writeNoException();
                return true;
            }
        } else {
            reply.writeString("com.hihonor.android.wfdft.ui.ISendingInfoCallback");
            return true;
        }
    }

    public SendingInfoCallbackStub() {
        // Registers this object under the descriptor so that queryLocalInterface finds it within
        // the same process.
        attachInterface(this, "com.hihonor.android.wfdft.ui.ISendingInfoCallback");
    }
}
