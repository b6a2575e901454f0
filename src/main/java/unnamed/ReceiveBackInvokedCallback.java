/*
 * The owner registers it with the dispatcher it is given; the first back gesture removes it and
 * finishes the receive dialog.
 */
package unnamed;

import android.window.OnBackInvokedCallback;
import android.window.OnBackInvokedDispatcher;

import com.hihonor.android.wfdft.ui.FtsReceiveDialog;

/**
 * One-shot back handler that closes the receive dialog on a back gesture.
 */
public class ReceiveBackInvokedCallback implements OnBackInvokedCallback {
    public final FtsReceiveDialog dialog;
    public final OnBackInvokedDispatcher dispatcher;

    public ReceiveBackInvokedCallback(FtsReceiveDialog dialog, OnBackInvokedDispatcher dispatcher) {
        this.dialog = dialog;
        this.dispatcher = dispatcher;
    }

    @Override
    public void onBackInvoked() {
        // Unregistered before finishing, so this callback handles only one back gesture.
        dispatcher.unregisterOnBackInvokedCallback(this);
        FtsReceiveDialog.invokeFinishDialog(dialog);
    }
}
