package unnamed;

import android.os.Message;

import com.hihonor.android.wfdft.R;
import com.hihonor.android.wfdft.ui.FtcSendDialog;

import java.util.Locale;

public class SendDialogCallback extends SendingInfoCallbackStub {

    public final FtcSendDialog dialog;

    public SendDialogCallback(FtcSendDialog ftcsenddialog) {
        dialog = ftcsenddialog;
    }

    @Override
    public void finishSendingInfo(String sessionID, boolean firstSending) {
        // Throws SecurityException unless the binder caller holds the interface permission.
        // Nothing else runs before this check.
        dialog.enforceCallingPermission("com.hihonor.android.wfdft.permission.ACCESS_INTERFACE", null);
        // A first sending closes the dialog whatever the session ID. Otherwise only the dialog's
        // current session closes it.
        if (firstSending || FtcSendDialog.isSameSession(dialog, sessionID)) {
            FtcSendDialog.requestClose(dialog);
        }
    }

    @Override
    public void updateSendingInfo(String sessionID, boolean isRetry, String deviceName, String fileName, String currentIndex, int total) {
        dialog.enforceCallingPermission("com.hihonor.android.wfdft.permission.ACCESS_INTERFACE", null);
        // Updates for any other session are ignored.
        if (FtcSendDialog.isSameSession(dialog, sessionID)) {
            FtcSendDialog ftcsenddialog = dialog;
            // Locale.ROOT keeps the formatting the same regardless of the device locale.
            Locale locale = Locale.ROOT;
            String s = dialog.getString(R.string.to_target_device);
            String s1;
            // Null values are shown as empty text, because String.format would otherwise print
            // "null".
            if (deviceName == null) {
                s1 = "";
            } else {
                s1 = deviceName;
            }
            String s4 = String.format(locale, s, s1);
            FtcSendDialog.setTargetDevice(ftcsenddialog, s4);
            ftcsenddialog = dialog;
            s = String.format(locale, dialog.getString(R.string.file_name_head), fileName==null?"":fileName);
            FtcSendDialog.setFileName(ftcsenddialog, s);
            ftcsenddialog = dialog;
            s = String.format(locale, dialog.getString(R.string.total_size_head), currentIndex==null?"":currentIndex);
            FtcSendDialog.setTotalSize(ftcsenddialog, s);
            FtcSendDialog.setPercent(dialog, total);
            // The retry flag goes to the UI handler as what 1, with obj holding a Boolean.
            Message msg = Message.obtain();
            msg.what = 1;
            Boolean boolean1 = Boolean.valueOf(isRetry);
            msg.obj = boolean1;
            FtcSendDialog.getHandler(dialog).sendMessage(msg);
            return;
        }
    }
}
