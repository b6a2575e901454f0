/*
 * Dispatches FtcService's broadcasts by action string. Each case either hands the intent to a
 * FtcService static dispatch method or changes shared state directly, such as removing the import
 * timeout or clearing the TransferReporter. Unknown actions reach default and are ignored.
 */
package unnamed;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.hihonor.android.wfdft.common.DeviceItemParcelable;
import com.hihonor.android.wfdft.ftc.FtcService;

import org.cybergarage.upnp.Device;

/**
 * FtcService's broadcast receiver: import agreement and import arrival, session finish, history
 * cleared, P2P link changes and user switches.
 */
public class ConnectionReceiver extends BroadcastReceiver {
    public final FtcService service;

    public ConnectionReceiver(FtcService service) {
        this.service = service;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = IntentExtras.getAction(intent);
        AppLogger.info("FtcService", "onReceive action = " + action);
        // A broadcast without an action can match no case, and a switch on a null String would
        // throw NullPointerException.
        if (action == null) {
            return;
        }
        switch (action) {
            case "android.intent.action.AGREE_IMPORT":
                // The user agreed to a peer's import request: the contacts go to that peer.
                String deviceUuid = IntentExtras.getStringExtra(intent, "DeviceUUID");
                // The device is looked up by the intent's DeviceUUID. A missing or unknown id only
                // logs an error, and nothing is sent.
                Device device = FtcService.findDevice(service, deviceUuid);
                if (device != null) {
                    FtcService.dispatchImportTransfer(service, new DeviceItemParcelable(device));
                } else {
                    AppLogger.error("FtcService", "AGREE_IMPORT device is not found.");
                }
                break;
            case "android.intent.action.RECEIVE_IMPORT_VCARD":
                // The requested contacts are arriving, so the import request no longer times out.
                FtcService.getConfirmHandler(service).removeCallbacks(FtcService.getConfirmTimeoutTask(service));
                break;
            case "android.intent.action.FTC_SESSION_FINISHED":
                // The intent is passed on whole, so the service reads the finished session's
                // extras itself.
                FtcService.dispatchFirstSession(service, intent);
                break;
            case "android.action.CLEAR_DATA_FROM_DB":
                // The history is gone, so the result notifications leading to it go as well.
                FileTransferNotifier.cancelNotifications(TransferReporter.getInstance().getNotificationIds());
                // Runs after the ids were read for cancelling; in the other order there would be
                // nothing left to cancel.
                TransferReporter.getInstance().clear();
                break;
            case "android.net.wifi.p2p.CONNECTION_STATE_CHANGE":
                // The P2P state intent reaches the service unchanged, and the service reads the
                // link extras from it.
                FtcService.dispatchConnectionChanged(service, intent);
                break;
            case "android.intent.action.USER_SWITCHED":
                // Another user takes over: queued files are dropped and running sessions reported.
                FtcService.dispatchClearFileList(service);
                // Files are dropped first, so the reported sessions do not start queued files
                // afterwards.
                FtcService.dispatchDisplayResult(service);
                break;
            default:
                break;
        }
    }
}
