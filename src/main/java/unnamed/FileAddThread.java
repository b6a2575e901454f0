/*
 * Background step of the share screen: it gathers the paths to share into the activity, logs how
 * many were found and whether contacts are shared, then hands back to the activity's handler to
 * close the progress dialog.
 */
package unnamed;

import android.app.AlertDialog;

import com.hihonor.android.wfdft.ui.FtcDeviceListActivity;

/**
 * Collects the shared files off the main thread, then closes the progress dialog.
 */
public class FileAddThread extends Thread {
    public final FtcDeviceListActivity activity;

    public FileAddThread(FtcDeviceListActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        FtcDeviceListActivity.callAddShareFilePath(activity);
        AppLogger.info("FtcDeviceListActivity", "files added: "
            + FtcDeviceListActivity.getShareFilePathList(activity).size()
            + " contacts: " + FtcDeviceListActivity.isShareContacts(activity));
        // Dialog work must run on the handler's thread, so the dismissal is posted rather than
        // done here.
        FtcDeviceListActivity.getHandler(activity).post(() -> {
            AlertDialog dialog = FtcDeviceListActivity.getProgressDialog(activity);
            if (dialog != null && dialog.isShowing()) {
                dialog.dismiss();
            }
            // The field is cleared even when the dialog had already gone, so no old dialog stays
            // referenced.
            FtcDeviceListActivity.setProgressDialog(activity, null);
        });
    }
}
