/*
 * Dispatches file transfer messages to the owning manager or to toast and dialog helpers, keyed by
 * message.what codes 1001 to 1006. Because the handler is bound to the main looper, every case
 * runs on the UI thread whichever thread sent the message. Codes 1001 and 1002 read the finish
 * flag and session ID from the message bundle, while 1004 and 1005 take their payload from obj.
 * Only unrecognised codes reach the superclass handleMessage; the known cases return before it.
 */
package unnamed;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

public class FileTransferHandler extends Handler {

    public final FileTransferManager owner;

    public FileTransferHandler(FileTransferManager manager) {
        super(Looper.getMainLooper());
        owner = manager;
    }

    @Override
    public void handleMessage(Message message) {
        if (message == null) {
            AppLogger.error("FileTransferManager", "handleMessage msg is null");
            return;
        }
        switch (message.what) {
            case 1001:
                // Note the argument order: here the flag comes first, while finishFtcSendDialog
                // below takes the session ID first.
                owner.notifySendingInfo(
                        message.getData().getBoolean("FinishFlag"), message.getData().getString("SessionID"));
                return;
            case 1002:
                AppLogger.info("FileTransferManager", "handleMessage() FINISH_SENDING_INFO");
                owner.finishFtcSendDialog(message.getData().getString("SessionID"),
                        message.getData().getBoolean("FinishFlag"));
                return;
            case 1003:
                AppLogger.info("FileTransferManager", "handleMessage() SHOW_SEND_RESULT_SUCCESS");
                // The success toast is shown without reading any field of the message.
                FileTransferNotifier.displayResultOnlyByToast(1, false, 0);
                return;
            case 1004:
                // Any obj that is not a TransferSession is ignored. Import requests go to
                // handleCancelByReceiver, and all other sessions show a toast with arg1 as its third
                // value.
                if (message.obj instanceof TransferSession) {
                    TransferSession session = (TransferSession) message.obj;
                    if ("ImportRequest".equals(session.getFileType())) {
                        AppLogger.info("FileTransferManager", "handleMessage() This is IMPORT_REQUEST.");
                        owner.handleCancelByReceiver(message, session);
                    } else {
                        FileTransferNotifier.displayResultOnlyByToast(1, true, message.arg1);
                    }
                }
                return;
            case 1005:
                AppLogger.info("FileTransferManager", "handleMessage() UPDATE_UI_AGAIN");
                if (message.obj instanceof String) {
                    // A non-String obj is ignored; the string is used as the session ID with the
                    // finish flag forced to false.
                    owner.finishFtcSendDialog((String) message.obj, false);
                }
                return;
            case 1006:
                AppLogger.info("FileTransferManager", "handleMessage() REMOVE_WAIT_DIALOG");
                FileTransferNotifier.sendVcardTimeout();
                return;
            default:
                // After logging, unknown codes fall through to the superclass handler.
                AppLogger.error("FileTransferManager", "handleMessage() default.");
                break;
        }
        super.handleMessage(message);
    }
}
