/*
 * Receives sending progress calls for the send dialog and applies them only when they concern its
 * current session, after enforcing the access permission. finishSendingInfo closes the dialog for
 * a matching session, or for any session when firstSending is true. updateSendingInfo fills the
 * target device, file name and total size lines from localized format strings, with null strings
 * shown as empty. It then sets the percent from total and posts message 1 carrying isRetry to the
 * dialog's handler.
 */
package unnamed;

import android.os.Message;

import com.hihonor.android.wfdft.R;
import com.hihonor.android.wfdft.ui.FtcSendDialog;

import java.util.Locale;

public class SendDialogCallback extends SendingInfoCallbackStub {

    public final FtcSendDialog dialog;

    public SendDialogCallback(FtcSendDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void finishSendingInfo(String sessionID, boolean firstSending) {
        dialog.enforceCallingPermission("com.hihonor.android.wfdft.permission.ACCESS_INTERFACE", null);
        if (firstSending || FtcSendDialog.isSameSession(dialog, sessionID)) {
            FtcSendDialog.requestClose(dialog);
        }
    }

    @Override
    public void updateSendingInfo(String sessionID, boolean isRetry, String deviceName, String fileName, String currentIndex, int total) {
        dialog.enforceCallingPermission("com.hihonor.android.wfdft.permission.ACCESS_INTERFACE", null);
        if (FtcSendDialog.isSameSession(dialog, sessionID)) {
            Locale locale = Locale.ROOT;
            String text = dialog.getString(R.string.to_target_device);
            String shownName;
            if (deviceName == null) {
                shownName = "";
            } else {
                shownName = deviceName;
            }
            text = String.format(locale, text, shownName);
            FtcSendDialog.setTargetDevice(dialog, text);
            text = String.format(locale, dialog.getString(R.string.file_name_head), fileName==null?"":fileName);
            FtcSendDialog.setFileName(dialog, text);
            // currentIndex, not total, is what fills the total size line; total drives the percent
            // below.
            text = String.format(locale, dialog.getString(R.string.total_size_head), currentIndex==null?"":currentIndex);
            FtcSendDialog.setTotalSize(dialog, text);
            FtcSendDialog.setPercent(dialog, total);
            Message msg = Message.obtain();
            msg.what = 1;
            // The retry flag travels boxed in obj, so the handler must read it as a Boolean.
            msg.obj = Boolean.valueOf(isRetry);
            FtcSendDialog.getHandler(dialog).sendMessage(msg);
        }
    }
}
