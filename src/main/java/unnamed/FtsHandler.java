/*
 * Runs FtsService's deferred work on the main thread: accepting a confirmed session and keeping
 * the PowerKit hold alive. Message 1006 re-posts itself each time it is handled, which turns it
 * into a repeating cycle.
 */
package unnamed;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.hihonor.android.wfdft.fts.FtsService;

/**
 * FtsService's own handler. 1003: the confirm step of a session finished (obj is its SenderInfo),
 * so the session is accepted for receiving. 1006: the PowerKit hold is about to run out while
 * sessions are still open, so it is taken again and the timeout re-armed.
 */
public class FtsHandler extends Handler {
    private static final String TAG = "FtsService";

    public static final int MSG_CONFIRM_DIALOG_FINISHED = 1003;

    public static final int MSG_POWER_KIT_RESOURCE_TIME_OUT = 1006;

    public final FtsService service;

    public FtsHandler(FtsService service) {
        // Bound to the main looper whatever thread constructs it, so both cases run on the UI
        // thread.
        super(Looper.getMainLooper());
        this.service = service;
    }

    @Override
    public void handleMessage(Message message) {
        switch (message.what) {
            case MSG_CONFIRM_DIALOG_FINISHED:
                // Any other obj, null included, is logged and the message dropped.
                if (!(message.obj instanceof SenderInfo)) {
                    AppLogger.error(TAG, "handleMessage confirm finished without sender info");
                    return;
                }
                SenderInfo senderInfo = (SenderInfo) message.obj;
                AppLogger.info(TAG, "handleMessage confirm finished, accept session " + senderInfo.getSessionId());
                FtsService.getTransferDeviceManager(service).handleSession(senderInfo.getSessionId());
                return;
            case MSG_POWER_KIT_RESOURCE_TIME_OUT:
                AppLogger.info(TAG, "handleMessage powerKit resource time out, apply again");
                // The hold is dropped and then taken again, in that order, to renew it.
                FtsService.accessReleaseResourceUse(service);
                FtsService.accessAcquireResourceUse(service);
                // 1,500,000 ms is 25 minutes, so the next renewal comes one full window after this
                // one.
                sendMessageDelayed(obtainMessage(MSG_POWER_KIT_RESOURCE_TIME_OUT), 1500000L);
                return;
            default:
                // Other codes fall to Handler's default, which does nothing.
                super.handleMessage(message);
        }
    }
}
