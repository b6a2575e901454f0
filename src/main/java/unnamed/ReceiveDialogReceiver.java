/*
 * Listens for the service-start broadcast; for that action only, it has the receive dialog bind
 * the receiving service again, and it ignores any other action.
 */
package unnamed;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.hihonor.android.wfdft.ui.FtsReceiveDialog;

/**
 * Rebinds the receive dialog when the receiving service (re)starts and announces itself.
 */
public class ReceiveDialogReceiver extends BroadcastReceiver {
    public final FtsReceiveDialog dialog;

    public ReceiveDialogReceiver(FtsReceiveDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if ("android.wifidirect.action.START_FTS_SERVICE".equals(IntentExtras.getAction(intent))) {
            AppLogger.info("FtsReceiveDialog", "FtsService started, bind it again");
            // This is the same bind step that ReceiveDialogHandler runs for message 3.
            FtsReceiveDialog.invokeBindFtsService(dialog);
        }
    }
}
