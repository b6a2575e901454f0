/*
 * Window-insets listener for the connected-device list screen that consumes the display-cutout
 * insets before they reach the view.
 */
package unnamed;

import android.view.View;
import android.view.WindowInsets;

import com.hihonor.android.wfdft.ui.FtcConnectDeviceListActivity;

public class ConnectDeviceInsetsListener implements View.OnApplyWindowInsetsListener {
    public final FtcConnectDeviceListActivity activity;

    public ConnectDeviceInsetsListener(FtcConnectDeviceListActivity activity) {
        this.activity = activity;
    }

    @Override
    public WindowInsets onApplyWindowInsets(View view, WindowInsets windowInsets) {
        // Null insets are logged and handed back as they are, because consumeDisplayCutout cannot
        // be called on null.
        if (windowInsets == null) {
            AppLogger.log("FtcConnectDeviceListActivity", "onApplyWindowInsets insets is null");
            return windowInsets;
        }
        return windowInsets.consumeDisplayCutout();
    }
}
