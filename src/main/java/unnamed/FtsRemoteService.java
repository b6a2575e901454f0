/*
 * Declares the three calls a client makes on the service's binder; FtsServiceProxy sends them and
 * FtsServiceInterfaceStub receives them as transactions 1 to 3.
 */
package unnamed;

import android.os.IInterface;
import android.os.RemoteException;

/**
 * Client-side interface of FtsService's binder: stopping a session and the receiving-info
 * callbacks.
 */
public interface FtsRemoteService extends IInterface {
    void handleSession(String sessionId) throws RemoteException;

    void registerReceivingInfoCallback(FtsSendingInfoCallback callback) throws RemoteException;

    void unregisterReceivingInfoCallback(FtsSendingInfoCallback callback) throws RemoteException;
}
