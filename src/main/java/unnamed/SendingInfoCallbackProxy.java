package unnamed;

import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Client-side Binder proxy of the sending-info callback. Codes 1 (update) and 2 (finish), and the
 * data layout, must match SendingInfoCallbackStub exactly.
 */
public class SendingInfoCallbackProxy implements StateListener {

    public static StateListener sendingInfoCallbackListenerDefault;
    public IBinder remote;

    public SendingInfoCallbackProxy(IBinder ibinder) {
        remote = ibinder;
    }

    @Override
    public IBinder asBinder() {
        return remote;
    }

    @Override
    public void updateSendingInfo(String sessionID, boolean isRetry, String deviceName, String fileName, String currentIndex, int total) throws RemoteException {
        Parcel parcel = Parcel.obtain();
        Parcel parcel1 = Parcel.obtain();
        try {
            parcel.writeInterfaceToken("com.hihonor.android.wfdft.ui.ISendingInfoCallback");
            parcel.writeString(sessionID);
            parcel.writeInt(isRetry ? 1 : 0);
            parcel.writeString(deviceName);
            parcel.writeString(fileName);
            parcel.writeString(currentIndex);
            parcel.writeInt(total);
            if (!remote.transact(1, parcel, parcel1, 0) && SendingInfoCallbackStub.getDefaultImpl() != null) {
                SendingInfoCallbackStub.getDefaultImpl().updateSendingInfo(sessionID, isRetry, deviceName, fileName, currentIndex, total);
                return;
            }
            parcel1.readException();
        } finally {
            parcel1.recycle();
            parcel.recycle();
        }
    }

    @Override
    public void finishSendingInfo(String sessionID, boolean firstSending) throws RemoteException {
        Parcel parcel = Parcel.obtain();
        Parcel parcel1 = Parcel.obtain();
        try {
            parcel.writeInterfaceToken("com.hihonor.android.wfdft.ui.ISendingInfoCallback");
            parcel.writeString(sessionID);
            parcel.writeInt(firstSending ? 1 : 0);
            if (!remote.transact(2, parcel, parcel1, 0) && SendingInfoCallbackStub.getDefaultImpl() != null) {
                SendingInfoCallbackStub.getDefaultImpl().finishSendingInfo(sessionID, firstSending);
                return;
            }
            parcel1.readException();
        } finally {
            parcel1.recycle();
            parcel.recycle();
        }
    }
}
