/*
 * Only message what 1 is handled; it calls WiFiDirectFtUtils.clearFilePathList, and every other
 * what value is ignored.
 */
package unnamed;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.hihonor.android.wfdft.WiFiDirectStateReceiver;

/**
 * Handler of WiFiDirectStateReceiver. Message 1 comes two minutes after a P2P disconnect that no
 * new connection followed: the files still waiting for that connection are dropped.
 */
public class StateReceiverHandler extends Handler {
    public StateReceiverHandler(WiFiDirectStateReceiver receiver) {
        // Bound to the main looper, so the clearing runs on the UI thread whichever thread posts
        // the message.
        super(Looper.getMainLooper());
    }

    @Override
    public void handleMessage(Message msg) {
        if (msg.what == 1) {
            AppLogger.info("WiFiDirectStateReceiver", "disconnected for two minutes, clear file path list");
            WiFiDirectFtUtils.clearFilePathList();
        }
    }
}
