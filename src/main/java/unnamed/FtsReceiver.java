/*
 * Entry point for every broadcast FtsService listens to, sorted by action string. Dialog, Wi-Fi,
 * P2P and user-switch events go to FtsService's static access helpers with the whole intent, so
 * the service reads the extras it needs. Only acceptance is resolved here: agreeReceive looks up
 * the sender info and posts message 1003 to FtsHandler, so the acceptance runs on the main thread.
 */
package unnamed;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.NetworkInfo;

import com.hihonor.android.wfdft.fts.FtsService;

/**
 * FtsService's broadcast receiver: the confirm dialog's answers and timeouts, the session-finished
 * report, and the Wi-Fi, P2P and user-switch broadcasts, each handed to the service.
 */
public class FtsReceiver extends BroadcastReceiver {
    private static final String TAG = "FtsService";

    public final FtsService service;

    public FtsReceiver(FtsService service) {
        this.service = service;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = IntentExtras.getAction(intent);
        // A switch on a null String throws NullPointerException, so a null action is rejected
        // first.
        if (action == null) {
            AppLogger.error(TAG, "onReceive action is null");
            return;
        }
        AppLogger.info(TAG, "onReceive action = " + action);
        switch (action) {
            case "android.intent.action.AGREE_RECEIVE_FILES":
                // Only the session id is passed on, and agreeReceive looks up the sender info from
                // it.
                agreeReceive(IntentExtras.getStringExtra(intent, "SessionID"));
                break;
            case "android.intent.action.AGREE_IMPORT":
                // FtcService answers an import request with its own transfer; here the request's
                // incoming-files notification goes, and its accept timeout, which would otherwise
                // cancel the answered request and tell the requester it timed out.
                FileTransferNotifier.cancelNotification(
                        WiFiDirectFtUtils.parseSessionId(IntentExtras.getStringExtra(intent, "SessionID")));
                // The timeout is cancelled with the raw SessionID extra, while the notification
                // above uses the form parseSessionId gives.
                FtsService.getTransferDeviceManager(service).transferService.cancelSessionTimeout(
                        IntentExtras.getStringExtra(intent, "SessionID"));
                break;
            case "android.intent.action.REFUSE_RECEIVE_FILES":
                // A refusal passes the whole intent on, and the service reads the session from it.
                FtsService.accessCancelSession(service, intent);
                break;
            case "android.intent.action.RECEIVE_CONFIRM_DIALOG_TIMEOUT":
                FtsService.accessConfirmDialogFinish(service, intent);
                break;
            case "android.intent.action.TRANSPORT_DIALOG_TIMEOUT":
                FtsService.accessTransportTimeout(service, intent);
                break;
            case "android.intent.action.FTS_SESSION_FINISHED":
                FtsService.accessFirstSessionReceived(service, intent);
                break;
            case "android.net.wifi.STATE_CHANGE":
                // Wi-Fi lost: the open sessions can no longer finish and are reported as failed.
                Object networkInfo = IntentExtras.getParcelableExtra(intent, "networkInfo");
                // The instanceof check also rejects a missing extra, and only DISCONNECTED counts,
                // so other state changes are ignored.
                if (networkInfo instanceof NetworkInfo
                        && ((NetworkInfo) networkInfo).getState() == NetworkInfo.State.DISCONNECTED) {
                    FtsService.accessShowNoActiveSessionNotification(service);
                }
                break;
            case "android.net.wifi.p2p.THIS_DEVICE_CHANGED":
                FtsService.accessP2pDeviceChanged(service, intent);
                break;
            case "android.net.wifi.p2p.CONNECTION_STATE_CHANGE":
                FtsService.accessP2pConnectChange(service, intent);
                break;
            case "android.intent.action.USER_SWITCHED":
                // This case passes the receiver's context instead of the intent.
                FtsService.accessUserSwitch(service, context);
                break;
            default:
                // Actions outside this list are logged and ignored.
                AppLogger.error(TAG, "onReceive action is not handled");
                break;
        }
    }

    /**
     * The user accepted the session: its sender info goes to the service handler as message 1003,
     * the same way an import transfer confirms itself.
     */
    public final void agreeReceive(String sessionId) {
        SenderInfo senderInfo = FtsService.getTransferDeviceManager(service).getSenderInfo(sessionId);
        // A null result means the manager has no sender for this id, so nothing is posted.
        if (senderInfo == null) {
            AppLogger.error(TAG, "agreeReceive senderInfo is null");
            return;
        }
        // Posting instead of calling handleSession directly moves the acceptance onto the main
        // looper and sends it down the same 1003 path as every other accepted session.
        FtsService.getMessageHandler(service).sendMessage(
                FtsService.getMessageHandler(service).obtainMessage(FtsHandler.MSG_CONFIRM_DIALOG_FINISHED, senderInfo));
    }
}
