/*
 * Handles message 1 by cancelling the notification whose id is the transfer's session id; all
 * other codes are ignored.
 */
package unnamed;

import android.app.NotificationManager;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

/**
 * Takes a fully successful send's result notification away again (message 1).
 */
public class NotificationHandler extends Handler {
    public final NotificationManager notificationManager;
    public final TransferInfo transferInfo;

    public NotificationHandler(Looper looper, NotificationManager notificationManager, TransferInfo transferInfo) {
        super(looper);
        this.notificationManager = notificationManager;
        this.transferInfo = transferInfo;
    }

    @Override
    public void handleMessage(Message msg) {
        if (msg.what == 1 && notificationManager != null) {
            // transferInfo is not null-checked, so it must be set whenever notificationManager is.
            // Cancelling an id that is already gone does nothing.
            notificationManager.cancel(transferInfo.getSessionId());
        }
    }
}
