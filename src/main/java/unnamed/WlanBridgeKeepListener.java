/*
 * Button handler. It closes the dialog first, when one is given, and then always finishes the
 * activity, even when the dialog argument is null.
 */
package unnamed;

import android.content.DialogInterface;

import com.hihonor.android.wfdft.ui.FtcDeviceListActivity;

/**
 * "Keep" of the WLAN bridge (hotspot) dialog: the hotspot stays on, so nothing can be shared and
 * the screen closes.
 */
public class WlanBridgeKeepListener implements DialogInterface.OnClickListener {
    public final FtcDeviceListActivity activity;

    public WlanBridgeKeepListener(FtcDeviceListActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // The null guard lets the handler be called without a dialog; finish still runs.
        if (dialog != null) {
            dialog.dismiss();
        }
        activity.finish();
    }
}
