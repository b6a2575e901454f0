/*
 * Handles receive-side transfer events by dispatching on message.what to handlers that update
 * notifications, a per-session pending map and the service's current progress item. The pending
 * map links a session id to the timestamp of its notification. handleReadySession creates the
 * entry, and handleTransportProgress refreshes the notification only while a positive timestamp is
 * present. The finished, failed and canceled handlers cancel the notification, remove the entry
 * and clear the stored progress item. Finished and canceled sessions whose direction starts with
 * "importTransfer" skip the receive-result display.
 */
package unnamed;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.os.Process;

import com.hihonor.android.content.ContextEx;
import com.hihonor.android.os.UserHandleEx;
import com.hihonor.android.wfdft.EmptyService;
import com.hihonor.android.wfdft.fts.FtsService;

public class FtsServiceHandler extends Handler {
    public final FtsService ftsService;

    public FtsServiceHandler(FtsService ftsService) {
        this.ftsService = ftsService;
    }

    @Override
    public void handleMessage(Message message) {
        // A null message is logged and dropped before its code is read.
        if (message == null) {
            AppLogger.error("FtsService", "handleMessage message is null");
            return;
        }
        AppLogger.info("FtsService", "handleMessage: Received action event: " + message.what);
        int what = message.what;
        // 7003 goes to handleReadySession, 7004 reports a created session, 7010 finishes, 7011
        // fails, 7012 reports progress and 7013 cancels; any other code falls through to the base
        // Handler.
        if (what == 7003) {
            handleReadySession(message);
        } else if (what == 7004) {
            // Only a SenderInfo payload is forwarded; any other object is silently ignored.
            if (message.obj instanceof SenderInfo) {
                SenderInfo senderInfo = (SenderInfo) message.obj;
                if (senderInfo != null) {
                    FtsService.accessHandleSessionCreated(this.ftsService, senderInfo);
                }
            }
        } else if (what != 7010) {
            switch (what) {
                case 7011:
                    handleTransportFailed(message);
                    return;
                case 7012:
                    handleTransportProgress(message);
                    return;
                case 7013:
                    if (message.obj instanceof SenderInfo) {
                        handleTransportCanceled((SenderInfo) message.obj);
                        return;
                    }
                    return;
                default:
                    super.handleMessage(message);
                    return;
            }
        } else {
            handleTransportFinished(message);
        }
    }

    /**
     * Runs when a session is ready to receive. It starts EmptyService for the current user, makes
     * sure the session has a pending-map timestamp, shows the notification and stores an initial
     * count record.
     */
    public final void handleReadySession(Message message) {
        SenderInfo senderInfo;
        AppLogger.info("FtsService", "handleReadySession:Ready to receive files");
        if (message.obj instanceof SenderInfo) {
            senderInfo = (SenderInfo) message.obj;
        } else {
            senderInfo = null;
        }
        if (senderInfo == null) {
            AppLogger.error("FtsService", "handleReadySession: Ready session id is null");
            return;
        }
        // The explicit intent may be null, in which case EmptyService is not started but the
        // session setup still continues.
        Intent createExplicitIntent = WiFiDirectFtUtils.createExplicitIntent(this.ftsService.getApplicationContext(), new Intent(this.ftsService, EmptyService.class));
        if (createExplicitIntent != null) {
            AppLogger.info("FtsService", "FTS start EmptyService");
            ContextEx.startServiceAsUser(AppContextHolder.getContext(), createExplicitIntent, Process.myUserHandle());
        }
        AppLogger.info("FtsService", "handleReadySession ");
        if (FtsService.getPendingSessions(this.ftsService) == null) {
            AppLogger.error("FtsService", "handleReadySession mNotificationTimeStampMap is null");
            return;
        }
        Long timeStamp = (Long) FtsService.getPendingSessions(this.ftsService).get(senderInfo.getSessionId());
        // A missing or zero timestamp marks the session as new: the current time is stored and the
        // active receive count is incremented. A later ready message for the same session reuses
        // the stored time, so the count is not raised again.
        if (timeStamp == null || timeStamp.longValue() == 0) {
            timeStamp = Long.valueOf(System.currentTimeMillis());
            FtsService.getPendingSessions(this.ftsService).put(senderInfo.getSessionId(), timeStamp);
            FtsService.incrementActiveReceiveCount(this.ftsService);
        }
        // The notification is keyed by the stored timestamp, so later updates from
        // handleTransportProgress reach the same notification.
        FtsService.accessShowOrUpdateNotification(this.ftsService, senderInfo, senderInfo.getCurrentFileName(), 1, timeStamp);
        // The total count fills the first two slots, with 0 and 2 in the rest; the record is
        // stored under the session id together with the sender name.
        TransferCountInfo sessionRecord = new TransferCountInfo(senderInfo.getTotalCount(), senderInfo.getTotalCount(), 0, 2);
        WifiDirectDbManager.storeTransferCountInfo(senderInfo.getSessionId(), sessionRecord, senderInfo.getSenderName());
    }

    public final void handleTransportCanceled(SenderInfo senderInfo) {
        String sessionId;
        AppLogger.info("FtsService", "handleTransportCanceled ");
        // The progress item is cleared before the session id is checked, so it is reset even when
        // the cancel carries no usable sender.
        FtsService.setItemProgress(this.ftsService, null);
        if (senderInfo != null) {
            sessionId = senderInfo.getSessionId();
        } else {
            sessionId = null;
        }
        if (sessionId == null) {
            AppLogger.error("FtsService", "handleTransportCanceled senderSessionId is null.");
            return;
        }
        // Order: cancel the notification, drop the pending entry, then remove any dialog for the
        // session before optionally showing the result.
        FileTransferNotifier.cancelNotification(WiFiDirectFtUtils.parseSessionId(sessionId));
        FtsService.getPendingSessions(this.ftsService).remove(sessionId);
        FtsService.accessNotifyRemoveDialog(this.ftsService, sessionId, false);
        // Sessions whose source starts with "importTransfer" get no interruption notice. A null
        // source counts as a normal transfer, as in handleTransportFinished.
        if (senderInfo.getDirection() == null || !senderInfo.getDirection().startsWith("importTransfer")) {
            FtsService.accessDisplayReceiveResult(this.ftsService, sessionId, senderInfo.getTotalCount(), senderInfo.getSenderName());
        }
    }

    public final void handleTransportProgress(Message message) {
        ProgressItem progressItem;
        // A payload that is not a ProgressItem is treated as missing.
        if (message.obj instanceof ProgressItem) {
            progressItem = (ProgressItem) message.obj;
        } else {
            progressItem = null;
        }
        if (progressItem == null || FtsService.getPendingSessions(this.ftsService) == null) {
            AppLogger.error("FtsService", "handleTransportProgress itemProgress or mNotificationTimeStampMap is null");
            return;
        }
        Long timeStamp = (Long) FtsService.getPendingSessions(this.ftsService).get(progressItem.getSenderInfo().getSessionId());
        // Without a positive timestamp no notification is updated, but the receiving callbacks
        // still get the progress.
        if (timeStamp != null && timeStamp.longValue() > 0) {
            FtsService.accessShowOrUpdateNotification(this.ftsService, progressItem.getSenderInfo(), progressItem.getFileName(), progressItem.getStatus(), timeStamp);
        }
        FtsService.accessUpdateReceivingInfoCallBack(this.ftsService, progressItem);
        SenderInfo senderInfo = progressItem.getSenderInfo();
        AppLogger.info("FtsService", "handleTransportProgress");
        // Once the finished count equals the total, the stored item is cleared; otherwise this
        // item becomes the current progress. Example: 3 of 5 files stores it, 5 of 5 clears it.
        if (senderInfo.getFinishedCount() == senderInfo.getTotalCount()) {
            FtsService.setItemProgress(this.ftsService, null);
        } else {
            FtsService.setItemProgress(this.ftsService, progressItem);
        }
    }

    public final void handleTransportFinished(Message message) {
        AppLogger.info("FtsService", "handleTransportFinished");
        if (message.obj instanceof SenderInfo) {
            SenderInfo senderInfo = (SenderInfo) message.obj;
            // The progress item is cleared as soon as the payload is a SenderInfo, before any
            // other step.
            FtsService.setItemProgress(this.ftsService, null);
            if (senderInfo != null) {
                String sessionId = senderInfo.getSessionId();
                int totalCount = senderInfo.getTotalCount();
                FileTransferNotifier.cancelNotification(WiFiDirectFtUtils.parseSessionId(sessionId));
                FtsService.getPendingSessions(this.ftsService).remove(sessionId);
                AppLogger.info("FtsService", "handleTransportFinished() totalCnt = " + totalCount);
                String source = senderInfo.getDirection();
                // Normal transfers show a result that carries the direction; import transfers
                // instead stop the receive service and show no result.
                if (source == null || !source.startsWith("importTransfer")) {
                    AppLogger.info("FtsService", "handleTransportFinished:mTransferDeviceManager.getSessionSize() = " + FtsService.getTransferDeviceManager(this.ftsService).getSessionSize());
                    FtsService.accessDisplayReceiveResultWithDescription(this.ftsService, sessionId, totalCount, senderInfo.getSenderName(), source);
                } else {
                    FtsService.accessStopReceiveService(this.ftsService);
                }
            }
        }
    }

    public final void handleTransportFailed(Message message) {
        AppLogger.info("FtsService", "handleTransportFailed");
        if (message.obj instanceof SenderInfo) {
            SenderInfo senderInfo = (SenderInfo) message.obj;
            if (senderInfo != null) {
                String sessionId = senderInfo.getSessionId();
                // The result is shown and the id recorded only when this session differs from the
                // last interrupted id, or that recorded id is the empty string. A repeated failure
                // for the same session goes straight to dialog removal and the broadcast.
                if (!sessionId.equals(FtsService.getInterruptedSessionId()) || "".equals(FtsService.getInterruptedSessionId())) {
                    FileTransferNotifier.cancelNotification(WiFiDirectFtUtils.parseSessionId(sessionId));
                    FtsService.getPendingSessions(this.ftsService).remove(sessionId);
                    FtsService.accessDisplayReceiveResult(this.ftsService, sessionId, senderInfo.getTotalCount(), senderInfo.getSenderName());
                    FtsService.setInterruptedSessionId(sessionId);
                }
                FtsService.accessNotifyRemoveDialog(this.ftsService, sessionId, false);
                // The finish broadcast targets user handle -2 and requires receivers to hold the
                // access-interface permission.
                AppContextHolder.getContext().sendBroadcastAsUser(new Intent("android.intent.action.WIFI_FINISH_PROGRESS"), UserHandleEx.getUserHandle(-2), "com.hihonor.android.wfdft.permission.ACCESS_INTERFACE");
            }
            // Cleared after every failure with a SenderInfo payload, whether or not its result was
            // shown.
            FtsService.setItemProgress(this.ftsService, null);
        }
    }
}
