/*
 * Back handler for the connected-devices screen on the newer back dispatch.
 */
package unnamed;

import android.window.OnBackInvokedCallback;

import com.hihonor.android.wfdft.ui.FtcConnectDeviceListActivity;

/**
 * Back (API 33 and later) on the connected-devices screen: like Up, the connecting notifications
 * are cancelled and the screen closes.
 */
public class ConnectDeviceBackCallback implements OnBackInvokedCallback {
    public final FtcConnectDeviceListActivity activity;

    public ConnectDeviceBackCallback(FtcConnectDeviceListActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onBackInvoked() {
        // Both connection notifications are cancelled before finish, so none is left for a screen
        // that has closed.
        FileTransferNotifier.cancelNotification(101);
        FileTransferNotifier.cancelNotification(203);
        activity.finish();
    }
}
