/*
 * Binder interface whose two methods carry, per session id, the sending progress and the end of
 * sending; SendingInfoCallbackProxy implements the calling side.
 */
package unnamed;

import android.os.IInterface;
import android.os.RemoteException;

/**
 * Sending-info callback interface (descriptor com.hihonor.android.wfdft.ui.ISendingInfoCallback):
 * FileTransferManager reports a session's progress and the closing of its send dialog through it.
 */
public interface SendingInfoCallback extends IInterface {
    /**
     * currentIndex travels as a String, not a number.
     */
    void updateSendingInfo(String sessionID, boolean isRetry, String deviceName, String fileName, String currentIndex, int total) throws RemoteException;

    void finishSendingInfo(String sessionID, boolean firstSending) throws RemoteException;
}
