/*
 * Declares the two calls the service makes back on each registered listener;
 * FtsSendingInfoCallbackProxy sends them as transactions 1 and 2, and FtsSendingInfoCallbackStub
 * dispatches them.
 */
package unnamed;

import android.os.IInterface;
import android.os.RemoteException;

/**
 * The receiving-info callback FtsService calls on its registered listeners (the receive dialog):
 * progress of a session and the request to close its dialog.
 */
public interface FtsSendingInfoCallback extends IInterface {
    void removeDialog(String sessionId, boolean isServiceDestroyed) throws RemoteException;

    void updateReceivingInfo(String sessionId, String senderName, String fileName, long downloadBytes,
            long totalBytes, int totalCount) throws RemoteException;
}
