package unnamed;

import android.content.DialogInterface;

import com.hihonor.android.wfdft.ui.FtcDeviceListActivity;

public class DeviceListCancelListener implements DialogInterface.OnClickListener {

    public final FtcDeviceListActivity activity;

    public DeviceListCancelListener(FtcDeviceListActivity ftcdevicelistactivity) {
        activity = ftcdevicelistactivity;
    }

    @Override
    public void onClick(DialogInterface dialoginterface, int i) {
        if (dialoginterface == null) {
            AppLogger.error("FtcDeviceListActivity", "onClick dialog is null");
            return;
        } else {
            dialoginterface.cancel();
            activity.finish();
            return;
        }
    }
}
