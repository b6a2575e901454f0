/*
 * Back-gesture callback that closes an FtcSendDialog on the first back event.
 */
package unnamed;

import android.window.OnBackInvokedCallback;
import android.window.OnBackInvokedDispatcher;

import com.hihonor.android.wfdft.ui.FtcSendDialog;

public class DialogBackCallback implements OnBackInvokedCallback {
    public final FtcSendDialog dialog;
    public final OnBackInvokedDispatcher dispatcher;

    public DialogBackCallback(FtcSendDialog dialog, OnBackInvokedDispatcher dispatcher) {
        this.dialog = dialog;
        this.dispatcher = dispatcher;
    }

    @Override
    public void onBackInvoked() {
        // Unregistering first stops later back events from reaching this callback; the dialog is
        // then closed through FtcSendDialog.requestClose.
        dispatcher.unregisterOnBackInvokedCallback(this);
        FtcSendDialog.requestClose(dialog);
    }
}
