/*
 * Back handler for the share screen on the newer back dispatch. It logs the gesture and finishes
 * the activity; unlike the connected-devices handler, it cancels no notifications.
 */
package unnamed;

import android.window.OnBackInvokedCallback;

import com.hihonor.android.wfdft.ui.FtcDeviceListActivity;

/**
 * Back (API 33 and later) closes the share screen.
 */
public class DeviceListBackCallback implements OnBackInvokedCallback {
    public final FtcDeviceListActivity activity;

    public DeviceListBackCallback(FtcDeviceListActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onBackInvoked() {
        AppLogger.info("FtcDeviceListActivity", "onBackInvoked");
        activity.finish();
    }
}
