/*
 * Registered on the activity's back dispatcher while the detail dialog is open; the first back
 * gesture closes the dialog through the activity.
 */
package unnamed;

import android.window.OnBackInvokedCallback;
import android.window.OnBackInvokedDispatcher;

import com.hihonor.android.wfdft.ui.FTCHistoryListActivity;

/**
 * One-shot back handler of the sent history's detail dialog: back closes it and resets the
 * dialog state, as the back key does.
 */
public class HistoryDialogBackCallback implements OnBackInvokedCallback {
    public final FTCHistoryListActivity activity;
    public final OnBackInvokedDispatcher dispatcher;

    public HistoryDialogBackCallback(FTCHistoryListActivity activity, OnBackInvokedDispatcher dispatcher) {
        this.activity = activity;
        this.dispatcher = dispatcher;
    }

    @Override
    public void onBackInvoked() {
        // Unregistering first makes the callback fire only once, so the next back press goes to
        // the normal back handling.
        dispatcher.unregisterOnBackInvokedCallback(this);
        FTCHistoryListActivity.doResetDialogState(activity);
    }
}
