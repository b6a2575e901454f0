/*
 * Runnable scheduled against one FtsReceiveConfirmDialog; when it fires, it logs the timeout and
 * asks that dialog to finish without any other check.
 */
package unnamed;

import com.hihonor.android.wfdft.ui.FtsReceiveConfirmDialog;

/**
 * Closes the import progress dialog when its time is up.
 */
public class ProgressTimeoutTask implements Runnable {
    public final FtsReceiveConfirmDialog dialog;

    public ProgressTimeoutTask(FtsReceiveConfirmDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void run() {
        AppLogger.info("FtsReceiveConfirmDialog", "import progress timeout");
        FtsReceiveConfirmDialog.requestFinish(dialog);
    }
}
