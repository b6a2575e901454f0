/*
 * Runs transfer events for TransferService on the given Looper. handleMessage routes each message
 * code to a handler, and the handlers update the session status string. They also report progress
 * or results through service.callback and record transfer counts with WifiDirectDbManager.
 * Progress reports are throttled by progressStep, a single counter shared by every item. The
 * counter returns to 1 after a cancel, a failure, or an item whose downloaded bytes equal its
 * total. Sessions move through TRANSPORTING, READY_FOR_TRANSPORT, ERROR and CANCELED.
 */
package unnamed;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.util.ArrayList;

public class TransferHandler extends Handler {
    public final TransferService service;
    /**
     * Percent mark of the next progress report, starting at 1; there is one counter per handler,
     * not one per session.
     */
    public int progressStep = 1;

    public TransferHandler(TransferService service, Looper looper) {
        super(looper);
        this.service = service;
    }

    public void resetProgressStep() {
        progressStep = 1;
    }

    public final void handleItemStarted(Message msg) {
        // Messages whose obj is not a ProgressItem are dropped without logging.
        if (msg.obj instanceof ProgressItem) {
            ProgressItem item = (ProgressItem) msg.obj;
            String sessionId = item.getSenderInfo().getSessionId();
            // Canceling before scheduling restarts the 30000 ms transport timeout each time an
            // item starts, so it measures time since the latest item rather than since the session
            // began.
            service.cancelSessionTimeout(sessionId);
            service.scheduleSessionTimeout(sessionId, TimeoutType.TRANSPORT_TIMEOUT, 30000L);
            handleDownloadProgress(item);
        }
    }

    public final void handleCancelRequest(String transId, int flag) {
        AppLogger.info("TransferService", "handleCancelRequest ");
        // The current session is canceled by the download handler, which takes the flag before the
        // id.
        if (service.isCurrentSession(transId)) {
            service.downloadHandler.cancelTransfer(flag, transId);
            return;
        }
        if (transId == null) {
            return;
        }
        // Another known session notifies the listener and leaves the confirmed queue; its status
        // becomes CANCELED even when the id is absent from the session map.
        SessionInfo sessionInfo = (SessionInfo) service.getSessionMap().get(transId);
        if (sessionInfo != null) {
            SenderInfo sender = sessionInfo.getSenderInfo();
            service.listener.onSenderCanceled(sender);
            service.removeSessionFromConfirmedQueue(sender.getSessionId());
        }
        service.setServiceTransferStatus(transId, "CANCELED");
    }

    // Reports progress once per additional percent of the total size
    public final void handleDownloadProgress(ProgressItem item) {
        // Without a current session nothing is reported and progressStep stays unchanged.
        if (service.currentSession == null) {
            AppLogger.error("TransferService", "handleDownloadProgress mCurrentSession is null.");
            return;
        }
        SenderInfo sender = item.getSenderInfo();
        long totalSize = sender.getTotalBytes();
        long downloadSize = sender.getDownloadBytes();
        item.setCurrentIndex(service.currentSession.getItemCount());
        // The threshold uses integer division: a total of 1000 at step 3 gives 1000/100*3 = 30
        // bytes. A total under 100 bytes gives 0, so every call reports. The step rises by one per
        // report, so a jump from 5% to 40% reports on each following call until the step passes
        // 40.
        if (downloadSize >= totalSize / 100 * progressStep) {
            progressStep++;
            service.callback.onProgressUpdated(item);
            AppLogger.info("TransferService", "handleMessage: TRANSPORT_ITEM_FOR_PROGRESS:File Name: " + item.getFileName() + "File Index: " + item.getFileIndex() + "File Count: " + sender.getTotalCount() + "Download Size: " + sender.getDownloadBytes());
        }
    }

    public final void handleItemTransFailed(Message msg) {
        ProgressItem item = null;
        if (msg.obj instanceof ProgressItem) {
            item = (ProgressItem) msg.obj;
        }
        // Only arg1 equal to 6 keeps reason 6; any other value becomes reason 3.
        int failedReason = msg.arg1 == 6 ? 6 : 3;
        AppLogger.info("TransferService", "handleItemTransFailed : failedReason=" + failedReason);
        if (item == null) {
            AppLogger.error("TransferService", "handleItemTransFailed transfer item is null.");
            return;
        }
        SenderInfo sender = item.getSenderInfo();
        int successNum = sender.getTotalCount();
        if (service.currentSession != null) {
            item.setCurrentIndex(service.currentSession.getItemCount());
        }
        // successNum starts at the total count; if the query returns a row, it is reduced by the
        // first value and floored at 0, so 5 items with 2 give 3, and with 7 give 0.
        ArrayList<Integer> failedArr = WifiDirectDbManager.queryTransferResultFromDb(sender.getSessionId(), 2);
        if (failedArr.size() > 0) {
            successNum = sender.getTotalCount() - failedArr.get(0).intValue();
            if (successNum < 0) {
                successNum = 0;
            }
        }
        String senderName = sender.getSenderName();
        TransferCountInfo info = new TransferCountInfo(sender.getTotalCount(), successNum, failedReason, 2);
        WifiDirectDbManager.storeTransferCountInfo(sender.getSessionId(), info, senderName);
        service.callback.onTransferFailed(sender);
        service.setServiceTransferStatus(sender.getSessionId(), "ERROR");
        // The download handler is flagged as failed and the step restarts at 1 for the next
        // session.
        service.downloadHandler.setTransferFailed(true);
        resetProgressStep();
    }

    public final void handleItemFinished(Message msg) {
        ProgressItem item = null;
        if (msg.obj instanceof ProgressItem) {
            item = (ProgressItem) msg.obj;
        }
        if (item == null) {
            AppLogger.error("TransferService", "handleDownloadProgress finishedItem is null.");
            return;
        }
        SenderInfo sender = item.getSenderInfo();
        long downloadSize = sender.getDownloadBytes();
        long totalSize = sender.getTotalBytes();
        String transId = sender.getSessionId();
        int totalItemSize = sender.getTotalCount();
        String senderName = sender.getSenderName();
        // currentIndex stays 0 without a current session, so the completion checks below compare 0
        // with the item total.
        int currentIndex = 0;
        if (service.currentSession != null) {
            currentIndex = service.currentSession.getItemCount();
            item.setCurrentIndex(currentIndex);
        }
        service.callback.onProgressUpdated(item);
        // A partial item skips the session-end branches and only sets the status to
        // READY_FOR_TRANSPORT.
        if (downloadSize == totalSize) {
            // A what-21 message with the item is posted to service.serviceHandler 1000 ms later;
            // this handler treats what 21 as a repeat progress update.
            Message updateMsg = service.serviceHandler.obtainMessage(21, item);
            service.serviceHandler.sendMessageDelayed(updateMsg, 1000L);
            resetProgressStep();
            // When every item is counted, the total is recorded with zero counts and the session
            // is reported finished.
            if (currentIndex == totalItemSize) {
                TransferCountInfo info = new TransferCountInfo(sender.getTotalCount(), 0, 0, 2);
                WifiDirectDbManager.storeTransferCountInfo(sender.getSessionId(), info, senderName);
                service.callback.onTransferFinished(sender);
            } else if (!sender.getDirection().startsWith("importTransfer")) {
                int failedCount = sender.getTotalCount() - currentIndex;
                TransferCountInfo info = new TransferCountInfo(sender.getTotalCount(), failedCount, 5, 2);
                WifiDirectDbManager.storeTransferCountInfo(sender.getSessionId(), info, senderName);
                item.setCurrentIndex(currentIndex + 1);
                service.callback.onTransferFailed(sender);
                service.setServiceTransferStatus(transId, "ERROR");
                return;
            } else {
                // Import directions record a single item and report finished whatever the index.
                TransferCountInfo info = new TransferCountInfo(1, 0, 0, 2);
                WifiDirectDbManager.storeTransferCountInfo(sender.getSessionId(), info, senderName);
                service.callback.onTransferFinished(sender);
            }
        }
        service.setServiceTransferStatus(transId, "READY_FOR_TRANSPORT");
    }

    public final void handleTransportCanceled(Message msg) {
        ProgressItem itemCanceled = null;
        if (msg.obj instanceof ProgressItem) {
            itemCanceled = (ProgressItem) msg.obj;
        }
        if (itemCanceled == null) {
            AppLogger.error("TransferService", "handleTransportCanceled itemCanceled is null. ");
            return;
        }
        SenderInfo sender = itemCanceled.getSenderInfo();
        String sessionId = sender.getSessionId();
        if (service.currentSession != null) {
            itemCanceled.setCurrentIndex(service.currentSession.getItemCount());
        }
        // The index is refreshed first so the cancel callback sees the current count.
        service.callback.onTransferCanceled(sender);
        service.setServiceTransferStatus(sessionId, "CANCELED");
        resetProgressStep();
    }

    @Override
    public void handleMessage(Message msg) {
        // A null message is logged and dropped.
        if (msg == null) {
            AppLogger.error("TransferService", "handleMessage message is null");
            return;
        }
        int what = msg.what;
        // Codes 20 and 21 are tested before the switch; every switch case returns, so only what 21
        // reaches the repeat progress update below.
        if (what != 20) {
            if (what != 21) {
                switch (what) {
                    // 99000 marks the session named by a String obj as TRANSPORTING; an obj of any
                    // other type is ignored.
                    case 99000:
                        if (msg.obj instanceof String) {
                            String sessionId = (String) msg.obj;
                            service.setServiceTransferStatus(sessionId, "TRANSPORTING");
                            return;
                        }
                        return;
                    case 99001:
                        // 99001 is passed unchanged to service.sendDownloadMessage.
                        service.sendDownloadMessage(msg);
                        return;
                    case 99002:
                        // 99002 announces the sender of a SessionInfo obj to the listener.
                        if (msg.obj instanceof SessionInfo) {
                            SessionInfo session = (SessionInfo) msg.obj;
                            service.listener.onSenderAdded(session.getSenderInfo());
                            return;
                        }
                        return;
                    case 99003:
                        handleItemStarted(msg);
                        return;
                    case 99004:
                        handleItemFinished(msg);
                        return;
                    case 99005:
                        handleItemTransFailed(msg);
                        return;
                    default:
                        // The nested switch covers 99007 to 99009; 99006 and any other unlisted
                        // code fall to Handler.handleMessage.
                        switch (what) {
                            case 99007:
                                if (msg.obj instanceof String) {
                                    String transId = (String) msg.obj;
                                    // arg1 carries the flag that handleCancelRequest passes to the
                                    // download handler.
                                    handleCancelRequest(transId, msg.arg1);
                                    return;
                                }
                                return;
                            case 99008:
                                handleTransportCanceled(msg);
                                return;
                            case 99009:
                                service.handleTransferMessage(msg);
                                return;
                            default:
                                super.handleMessage(msg);
                                return;
                        }
                }
            }
            AppLogger.info("TransferService", "handleMessage() UPDATE_UI_AGAIN ");
            // The obj is cast without a type check, so a what-21 message must carry a ProgressItem
            // or null.
            ProgressItem item = (ProgressItem) msg.obj;
            service.callback.onProgressUpdated(item);
            return;
        }
        // What 20 only shows a toast, passing msg.arg1 with fixed arguments 2 and true.
        FileTransferNotifier.displayResultOnlyByToast(2, true, msg.arg1);
    }
}
