/*
 * Broadcast receiver bound to one FtsReceiveConfirmDialog. It asks the dialog to finish on every
 * action it receives, except a finish broadcast that carries a different session id.
 */
package unnamed;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.hihonor.android.wfdft.ui.FtsReceiveConfirmDialog;

/**
 * Closes the confirm dialog on the finish and timeout broadcasts. A finish broadcast that names a
 * session closes only that session's dialog.
 */
public class ReceiveBroadcastReceiver extends BroadcastReceiver {
    public final FtsReceiveConfirmDialog dialog;

    public ReceiveBroadcastReceiver(FtsReceiveConfirmDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = IntentExtras.getAction(intent);
        AppLogger.info("FtsReceiveConfirmDialog", "onReceive: " + action);
        if ("android.intent.action.RECEIVE_CONFIRM_DIALOG_FINISH".equals(action)) {
            String sessionId = IntentExtras.getStringExtra(intent, "SessionID");
            // A finish broadcast with no SessionID closes any dialog. One with SessionID B, while
            // this dialog holds A, returns here and leaves the dialog open.
            if (sessionId != null && !sessionId.equals(FtsReceiveConfirmDialog.getSessionId(dialog))) {
                return;
            }
        }
        FtsReceiveConfirmDialog.requestFinish(dialog);
    }
}
