/*
 * Back-gesture handler for the receive confirm dialog. It removes itself from the dispatcher, then
 * asks the dialog to finish.
 */
package unnamed;

import android.window.OnBackInvokedCallback;
import android.window.OnBackInvokedDispatcher;

import com.hihonor.android.wfdft.ui.FtsReceiveConfirmDialog;

/**
 * One-shot back handler that closes the confirm dialog on a back gesture.
 */
public class ConfirmDialogBackCallback implements OnBackInvokedCallback {
    public final FtsReceiveConfirmDialog dialog;
    public final OnBackInvokedDispatcher dispatcher;

    public ConfirmDialogBackCallback(FtsReceiveConfirmDialog dialog, OnBackInvokedDispatcher dispatcher) {
        this.dialog = dialog;
        this.dispatcher = dispatcher;
    }

    @Override
    public void onBackInvoked() {
        // Unregistering comes first, so a second back gesture during finishing is not routed here
        // again.
        dispatcher.unregisterOnBackInvokedCallback(this);
        FtsReceiveConfirmDialog.requestFinish(dialog);
    }
}
