/*
 * Holds the dialog it was given. On the start action, read through IntentExtras.getAction, it
 * calls the dialog's static connectService; any other action is ignored.
 */
package unnamed;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.hihonor.android.wfdft.ui.FtcSendDialog;

/**
 * Rebinds the send dialog when the sending service (re)starts and announces itself.
 */
public class StartServiceReceiver extends BroadcastReceiver {
    public final FtcSendDialog dialog;

    /**
     * The second argument is not kept.
     */
    public StartServiceReceiver(FtcSendDialog dialog, Object unused) {
        this.dialog = dialog;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if ("android.wifidirect.action.START_FTC_SERVICE".equals(IntentExtras.getAction(intent))) {
            AppLogger.info("FtcSendDialog", "FtcService started, bind it again");
            FtcSendDialog.connectService(dialog);
        }
    }
}
