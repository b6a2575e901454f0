/*
 * Receives files for a UPnP file-transport service. actionControlReceived checks each incoming
 * action for a SessionID and passes CreateSession, TransportItem, CloseSession and CancelSession
 * to their handle methods, which keep per-session state in the sessions map. Each session id has
 * at most one SessionTimeoutTask in timeoutMap, posted on the service HandlerThread and restarted
 * as actions and status changes arrive; status strings of the form "sessionId:STATUS" are handed
 * to StatusUpdateTask and checked against the TransportStatus state variable. queueLock guards
 * confirmedQueue and sessionRunning and is notified after changes to them, while the download
 * HandlerThread gets ProgressItem messages forwarded from the service side.
 */
package unnamed;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.SQLException;
import android.net.Uri;
import android.os.HandlerThread;
import android.os.Message;

import com.hihonor.android.os.UserHandleEx;

import org.cybergarage.upnp.Action;
import org.cybergarage.upnp.Argument;
import org.cybergarage.upnp.Service;
import org.cybergarage.upnp.StateVariable;
import org.cybergarage.upnp.control.ActionListener;
import org.cybergarage.upnp.control.QueryListener;

import java.io.Serializable;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public final class TransferService implements QueryListener, ActionListener {
    /**
     * Live sessions keyed by string session id; handleCreateSession adds entries except for
     * "ImportRequest" senders, and close, cancel or error status removes them.
     */
    public ConcurrentHashMap sessions;
    /**
     * Holds at most one SessionTimeoutTask per session id; the same task object is what gets
     * posted, so removeCallbacks can find and drop it later.
     */
    public final Map timeoutMap;
    /**
     * Sessions confirmed for receiving; read and written only while holding queueLock.
     */
    public final LinkedList confirmedQueue;
    /**
     * Monitor for confirmedQueue and sessionRunning; each change that can unblock a waiter ends
     * with notifyAll on it.
     */
    public final Object queueLock;
    public Service config;
    /**
     * The service's "TransportStatus" variable, set to "FINISHED" at construction; null when
     * config is null or lacks that variable.
     */
    public StateVariable transportStatus;
    /**
     * Source of the random numeric ids handed out for CreateSession.
     */
    public SecureRandom random;
    /**
     * Compared against by isCurrentSession; this class only reads it.
     */
    public SessionInfo currentSession;
    /**
     * Written only under queueLock; clearing it notifies queueLock waiters.
     */
    public boolean sessionRunning;
    /**
     * Guards assignment of listener in setListener.
     */
    public Object listenerLock;
    public SessionListener listener;
    /**
     * Guards assignment of callback in setCallback.
     */
    public Object callbackLock;
    public ConfirmCallback callback;
    public DownloadHandler downloadHandler;
    public HandlerThread downloadThread;
    /**
     * Runs timeout tasks, status updates and the message codes sent from this class; created only
     * when its thread has a looper.
     */
    public TransferHandler serviceHandler;
    public HandlerThread serviceThread;
    /**
     * Started at the end of the constructor and stopped by stopSessionQueueManager; it receives
     * this service instance.
     */
    public SessionsManagerThread sessionsManager;

    /**
     * 构造函数
     *
     * @param theConfig 服务配置启动参数
     */
    public TransferService(Service theConfig) {
        // Every field first gets a default, then the real objects are built in dependency order
        // below.
        sessions = new ConcurrentHashMap<>();
        timeoutMap = Collections.synchronizedMap(new HashMap<>());
        confirmedQueue = new LinkedList<>();
        queueLock = new Object();
        config = null;
        transportStatus = null;
        random = null;
        currentSession = null;
        sessionRunning = false;
        listenerLock = null;
        listener = null;
        callbackLock = null;
        callback = null;
        downloadHandler = null;
        downloadThread = null;
        serviceHandler = null;
        serviceThread = null;

        setConfig(theConfig);
        random = new SecureRandom();
        listenerLock = new Object();
        callbackLock = new Object();
        // HandlerThread.getLooper blocks until the started thread has prepared its looper and
        // returns null only if the thread is no longer alive, which is why each handler is created
        // conditionally.
        serviceThread = new HandlerThread("Transfer Service Worker");
        serviceThread.start();
        if (serviceThread.getLooper() != null) {
            serviceHandler = new TransferHandler(this, serviceThread.getLooper());
        }

        downloadThread = new HandlerThread("SimpleFile Downloader Worker");
        downloadThread.start();
        if (downloadThread.getLooper() != null) {
            downloadHandler = new DownloadHandler(downloadThread.getLooper());
            // The download handler must be given serviceHandler, so the service thread has to be
            // set up first.
            downloadHandler.setServiceHandler(serviceHandler);
        }

        if (config != null) {
            // The state variable starts as "FINISHED" so a query before any session sees a defined
            // value.
            transportStatus = config.getStateVariable("TransportStatus");
            if (transportStatus != null) {
                transportStatus.setValue("FINISHED");
            }
        }

        // Started last so the manager thread only runs once the queues, locks and both handlers
        // exist.
        sessionsManager = new SessionsManagerThread(this);
        sessionsManager.setName("Sessions Manager");
        startSessionsManager();
    }

    /**
     * 调用此接口取消接收文件
     *
     * @param sessionId    session id
     * @param failedReason reason of failure
     */
    public final void cancelReceiveFile(String sessionId, int failedReason) {
        // A null id is only logged; no message, notification or database record is produced.
        if (sessionId == null) {
            AppLogger.error("TransferService", "cancelReceiveFile sessionId is null");
            return;
        }

        AppLogger.info("TransferService", "cancelReceiveFile failedReason:" + failedReason);

        // sender stays null when the session is no longer in the map.
        SessionInfo sessionInfo = (SessionInfo) sessions.get(sessionId);
        SenderInfo sender = null;
        if (sessionInfo != null) {
            sender = sessionInfo.getSenderInfo();
        }

        // send a message to transfer handler
        sendCancelReceiveMessage(sessionId, failedReason);

        // finishReceiveSession does its own database lookup, notification and broadcast only when
        // sender is null and then returns true; with a known sender it returns false and the
        // counts are recorded below instead.
        boolean isFinish = finishReceiveSession(sessionId, failedReason, sender);

        if (isFinish) {
            return;
        }

        if (sender == null) {
            return;
        }

        String friendName = sender.getSenderName();
        // Failed count is total minus the first list entry, clamped at 0: total 10 with entry 7
        // gives 3, entry 12 gives 0, and an empty list leaves 0.
        ArrayList succCountList = WifiDirectDbManager.queryTransferResultFromDb(sender.getSessionId(), 2);
        int faildCount = 0;
        if (succCountList.size() > 0) {
            faildCount = sender.getTotalCount() - ((Integer) succCountList.get(0)).intValue();
            faildCount = faildCount >= 0 ? faildCount : 0;
        }

        // Stores the total, the computed failed count and the caller's failedReason under the
        // sender's session id.
        TransferCountInfo countInfo = new TransferCountInfo(sender.getTotalCount(), faildCount, failedReason, 2);
        WifiDirectDbManager.storeTransferCountInfo(sender.getSessionId(), countInfo, friendName);
    }

    /**
     * 用户拒绝文件接收
     *
     * @param sessionId session id
     */
    public void rejectReceive(String sessionId) {
        // Reason 2 is one of the two values sendCancelReceiveMessage copies into arg1.
        cancelReceiveFile(sessionId, 2);
    }

    /**
     * 用户终止文件接收
     *
     * @param sessionId session id
     */
    public void abortReceive(String sessionId) {
        // Reason 1, the other value copied into arg1; handleCancelSession uses this path for
        // transport-phase cancels.
        cancelReceiveFile(sessionId, 1);
    }

    /**
     * 发送下载消息
     *
     * @param msg 消息体
     */
    public final void sendDownloadMessage(Message msg) {
        // Only ProgressItem payloads are forwarded, re-wrapped as code 99001 on downloadHandler so
        // the work runs on the download thread; any other payload is dropped without a log.
        if (msg.obj instanceof ProgressItem) {
            ProgressItem item = (ProgressItem) msg.obj;
            Message newMsg = downloadHandler.obtainMessage(99001, item);
            downloadHandler.sendMessage(newMsg);
        }
    }

    /**
     * 传输消息对应处理
     *
     * @param msg 消息
     */
    public final void handleTransferMessage(Message msg) {
        // Two status changes in a row: the session ends in READY_FOR_TRANSPORT, the state
        // handleTransportItem requires, and each call restarts the 30-second transport timeout.
        if (msg.obj instanceof String) {
            String sessionId = (String) msg.obj;
            setServiceTransferStatus(sessionId, "FINISHED");
            setServiceTransferStatus(sessionId, "READY_FOR_TRANSPORT");
        }
    }

    /**
     * 返回确认队列
     *
     * @return 返回确认队列
     */
    public LinkedList getConfirmedQueue() {
        // The lock only covers reading the field; callers get the live list and must hold
        // queueLock themselves to iterate or change it.
        synchronized (queueLock) {
            return confirmedQueue;
        }
    }

    /**
     * 返回sessions的sessionIds集合
     *
     * @return 返回sessions的sessionIds集合
     */
    public Set getSessionIds() {
        // Returns the ConcurrentHashMap's live key view, so it reflects later additions and
        // removing a key through it removes that session.
        return sessions.keySet();
    }

    /**
     * 返回sessions的条目数
     *
     * @return 返回sessions的条目数
     */
    public int getSessionCount() {
        return sessions.size();
    }

    /**
     * 返回sessions
     *
     * @return 返回sessions
     */
    public ConcurrentHashMap getSessionMap() {
        return sessions;
    }

    /**
     * 结束会话
     *
     * @param sessionId  session id
     * @param failedReason reason of failure
     * @param senderInfo senderInfo
     * @return false 没有结束，true 结束了
     */
    public final boolean finishReceiveSession(String sessionId, int failedReason, SenderInfo senderInfo) {
        // Does its work only when senderInfo is null, taking the friendly name and failure count
        // from the session content provider row for this id instead of from memory.
        int failCount = 0;
        String friendly = "";
        if (senderInfo == null) {
            Uri queryUri = SessionTableUri.getContentUri();
            String where = "session_id=?";
            String[] whereArgs = {
                sessionId
            };
            Cursor failedCursor = null;
            try {
                failedCursor = AppContextHolder.getContext().getContentResolver().query(queryUri,
                    SessionColumns.getSessionColumns(), where, whereArgs, null);
                if (failedCursor != null) {
                    // Only the first matching row is read, using columns 4 and 5 of the
                    // SessionColumns projection.
                    if (failedCursor.moveToNext()) {
                        failCount = failedCursor.getInt(5);
                        friendly = failedCursor.getString(4);
                    }
                } else {
                    // A null cursor ends the call with true before any notification or broadcast.
                    AppLogger.error("TransferService", "cancelReceiveFile failedCur is null.");
                    return true;
                }
            } catch (SQLException | IllegalArgumentException | SecurityException e) {
                // On a query failure failCount stays 0 and friendly stays "", and the notification
                // and broadcast below still go out with those values.
                AppLogger.error("TransferService", "cancelReceiveFile query failed for exception");
            } finally {
                if (failedCursor != null) {
                    try {
                        failedCursor.close();
                    } catch (SQLException e) {
                        AppLogger.error("TransferService", "failedCursor close failed");
                    }
                }
            }

            // cancel the notification
            FileTransferNotifier.cancelNotification(WiFiDirectFtUtils.parseSessionId(sessionId));

            // This path always reports zero successes; failures come from the stored row.
            TransferInfo info = new TransferInfo(WiFiDirectFtUtils.parseSessionId(sessionId), 0, failCount,
                2, friendly);

            FileTransferNotifier.showResultNotification(info, failedReason);

            // The broadcast repeats the notification data so listeners holding the permission
            // learn the session ended with this reason.
            Intent intent = new Intent("android.intent.action.FTS_SESSION_FINISHED");
            intent.putExtra("FirstFriendName", friendly);
            intent.putExtra("FirstSuccNum", 0);
            intent.putExtra("FirstFaildNum", failCount);
            intent.putExtra("FirstSessionId", WiFiDirectFtUtils.parseSessionId(sessionId));
            intent.putExtra("FirstFaildReason", failedReason);
            AppContextHolder.getContext().sendBroadcastAsUser(intent, UserHandleEx.getUserHandle(-2),
                "com.hihonor.android.wfdft.permission.ACCESS_INTERFACE");
            return true;
        }
        return false;
    }

    /**
     * 判断当前接收会话
     *
     * @param sessionID session id
     * @return isCurrentSession
     */
    public final boolean isCurrentSession(String sessionID) {
        boolean ret;
        // False for a null id or when no current session is set.
        if (currentSession == null || sessionID == null) {
            AppLogger.error("TransferService", "isCurrentSessionId mCurrentSession or sessionId is null. ");
            ret = false;
        } else {
            ret = sessionID.equals(currentSession.getSessionId());
        }
        return ret;
    }

    /**
     * 判断会话是否为空
     *
     * @return true false
     */
    public boolean hasNoSessions() {
        return sessions.isEmpty();
    }

    /**
     * 删除会话
     *
     * @param sessionId session id
     */
    public void removeSession(String sessionId) {
        // 删除会话
        if (sessions.containsKey(sessionId)) {
            sessions.remove(sessionId);
        }
    }

    /**
     * 从确认列表队列删除会话
     *
     * @param sessionId sessionId
     */
    public final void removeSessionFromConfirmedQueue(String sessionId) {
        AppLogger.info("TransferService", "removeSessionFromConfirmedQueue");

        if (sessionId == null) {
            AppLogger.error("TransferService", "removeSessionFromConfirmedQueue sessionId is null.");
            return;
        }

        // The SessionInfo object is looked up from the map, so a session already removed from
        // sessions can't be taken off the queue here.
        SessionInfo theSession = (SessionInfo) sessions.get(sessionId);
        synchronized (queueLock) {
            if (theSession != null) {
                confirmedQueue.remove(theSession);
                // Waiters are woken after a removal so they re-check the queue.
                queueLock.notifyAll();
            }
        }
    }

    /**
     * 移除会话超时对应的任务
     *
     * @param sessionId session id
     */
    public void cancelSessionTimeout(String sessionId) {
        if (sessionId == null) {
            AppLogger.error("TransferService", "removeSessionTimeout sessionId is null");
            return;
        }
        // removeCallbacks runs before the map entry is dropped, while the posted task object is
        // still known; an id with no task is a no-op.
        SessionTimeoutTask oldTimeoutTask = (SessionTimeoutTask) timeoutMap.get(sessionId);
        if (oldTimeoutTask != null) {
            serviceHandler.removeCallbacks(oldTimeoutTask);
            synchronized (timeoutMap) {
                timeoutMap.remove(sessionId);
            }
            AppLogger.info("TransferService", "removeSessionTimeout" + oldTimeoutTask.getSessionId() + "timeoutMap size="
                + timeoutMap.size());
        }
    }

    /**
     * 设定会话超时的时间数定时器
     *
     * @param sessionId   session_id
     * @param timeoutType timeout_type
     * @param timeout     timeout
     */
    public void scheduleSessionTimeout(String sessionId, TimeoutType timeoutType, long timeout) {
        if (sessionId == null) {
            AppLogger.error("TransferService", "scheduleSessionTimeout sessionId is null");
            return;
        }
        // An existing task is reused and keeps its original timeout type, with the timeoutType
        // argument then only logged; actionControlReceived and setServiceTransferStatus cancel
        // first, so their calls always build a new task of the requested type.
        SessionTimeoutTask timeoutProcess = (SessionTimeoutTask) timeoutMap.get(sessionId);
        if (timeoutProcess == null) {
            timeoutProcess = new SessionTimeoutTask(this, sessionId, timeoutType);
            synchronized (timeoutMap) {
                timeoutMap.put(sessionId, timeoutProcess);
            }
        }

        AppLogger.info("TransferService", "scheduleSessionTimeout setTimer type:" + timeoutType + " timeoutMap size=" + timeoutMap.size());
        // Removing before posting makes a reschedule restart the countdown instead of queuing a
        // second run: with 30000L the task fires 30 s after the most recent call.
        serviceHandler.removeCallbacks(timeoutProcess);

        serviceHandler.postDelayed(timeoutProcess, timeout);
    }

    /**
     * 发送超时广播
     *
     * @param sessionId   sessionID
     * @param timeoutType 超时类型
     */
    public final void sendTimeoutBroadcast(String sessionId, TimeoutType timeoutType) {
        AppLogger.info("TransferService", "sendBroadcastToFtsService." + timeoutType);
        Intent intent = null;
        // Only the two known timeout types produce an intent; any other type still runs the
        // lookups below but sends nothing.
        if (timeoutType == TimeoutType.RECEIVE_ACCEPT_TIMEOUT) {
            intent = new Intent("android.intent.action.RECEIVE_CONFIRM_DIALOG_TIMEOUT");
        } else if (timeoutType == TimeoutType.TRANSPORT_TIMEOUT) {
            intent = new Intent("android.intent.action.TRANSPORT_DIALOG_TIMEOUT");
        } else {
            AppLogger.error("TransferService", "sendBroadcastToFtsService timeoutType is not enable");
        }

        int totalCount = 0;
        String friendlyName = "";
        ArrayList succCountList = WifiDirectDbManager.queryTransferResultFromDb(sessionId, 2);
        SessionInfo sessionInfo = (SessionInfo) sessions.get(sessionId);
        // With a live session the total and name come from its sender info.
        if (sessionInfo != null) {
            SenderInfo senderInfo = sessionInfo.getSenderInfo();
            totalCount = senderInfo.getTotalCount();
            friendlyName = senderInfo.getSenderName();
        } else if (succCountList.size() > 1) {
            totalCount = ((Integer) succCountList.get(0)).intValue() + ((Integer) succCountList.get(1)).intValue();
            friendlyName = "";
        }

        Context context = AppContextHolder.getContext();
        if (intent != null) {
            intent.putExtra("SessionID", sessionId);
            intent.putExtra("TotalCount", totalCount);
            // The first list entry is sent as the success count.
            intent.putExtra("SuccessCount", (Serializable) succCountList.get(0));
            intent.putExtra("SenderFriendlyName", friendlyName);
            context.sendBroadcastAsUser(intent, UserHandleEx.getUserHandle(-2),
                "com.hihonor.android.wfdft.permission.ACCESS_INTERFACE");
        }
    }

    /**
     * 发送会话超时取消消息
     *
     * @param sessionId    sessionid
     * @param failedReason 失败原因
     */
    public final void sendCancelReceiveMessage(String sessionId, int failedReason) {
        // Code 99007 carries the session id; arg1 is copied only for reasons 1 and 2, other
        // reasons keep the obtained message's arg1 of 0 and the message is still sent.
        Message msg = serviceHandler.obtainMessage(99007, sessionId);
        switch (failedReason) {
            case 1:
                msg.arg1 = 1;
                break;
            case 2:
                msg.arg1 = 2;
                break;
            default:
                AppLogger.error("TransferService", "cancelReceiveFile failedReason is not enable");
                break;
        }
        serviceHandler.sendMessage(msg);
    }

    /**
     * 设置当前会话是否运行
     *
     * @param isCurrentSessionRunning true or false
     */
    public void setCurrentSessionRunning(boolean isCurrentSessionRunning) {
        AppLogger.info("TransferService", "setCurrentSessionRunning isRunning:" + isCurrentSessionRunning);
        // Only clearing the flag notifies, waking threads waiting for the running session to end.
        synchronized (queueLock) {
            sessionRunning = isCurrentSessionRunning;
            if (!sessionRunning) {
                queueLock.notifyAll();
            }
        }
    }

    /**
     * 设置服务配置
     *
     * @param theConfig FileTransport service
     */
    public void setConfig(Service theConfig) {
        config = theConfig;
    }

    /**
     * 设置传输状态
     *
     * @param sessionID   sessionID
     * @param otherStatus 传输状态
     */
    public final void setOtherStatus(String sessionID, String otherStatus) {
        AppLogger.info("TransferService", "setOtherStatus : finalStatus = " + otherStatus);

        // endsWith matches both a bare status and a "sessionId:STATUS" string; a CANCELED or ERROR
        // ending clears the running flag for the current session and drops it from the map.
        if (otherStatus.endsWith("CANCELED") || otherStatus.endsWith("ERROR")) {
            if (isCurrentSession(sessionID)) {
                setCurrentSessionRunning(false);
            }
            removeSession(sessionID);
        }
        // The raw string is published even when it is neither a cancel nor an error.
        transportStatus.setValue(otherStatus);
    }

    /**
     * 设置传输状态
     *
     * @param sessionID   sessionID
     * @param readyOrFinishedState 传输状态
     */
    public final void setReadyOrFinishedStatus(String sessionID, String readyOrFinishedState) {
        AppLogger.info("TransferService", "setReadyOrFinishedStatus finalStatus: " + readyOrFinishedState);
        // Statuses for any session other than the current one are only logged.
        if (!isCurrentSession(sessionID)) {
            AppLogger.error("TransferService", "setReadyOrFinishedStatus it is not CurrentSession. ");
            return;
        }

        // Only the two non-terminal states are published here; anything else is logged and
        // ignored.
        if (readyOrFinishedState.endsWith("READY_FOR_TRANSPORT") || readyOrFinishedState.endsWith("FINISHED")) {
            transportStatus.setValue(readyOrFinishedState);
        } else {
            AppLogger.error("TransferService", "finalStatus is not enable");
        }
    }

    /**
     * 设置服务传输状态，并重新设定传输超时
     *
     * @param sessionId    session id
     * @param serviceState 会话状态
     */
    public void setServiceTransferStatus(String sessionId, String serviceState) {
        if (sessionId == null || serviceState == null) {
            AppLogger.error("TransferService", "setSessionTransferStatus sessionId or status is null. ");
            return;
        }
        AppLogger.info("TransferService", "setServiceTransferStatus : status= " + serviceState);
        // Order: store the status on the SessionInfo, drop the old timeout, post the status
        // update, then start a new timeout. For "123" and "READY_FOR_TRANSPORT" the posted string
        // is "123:READY_FOR_TRANSPORT" and a 30-second TRANSPORT_TIMEOUT follows.
        setSessionTransferStatus(sessionId, serviceState);
        String status = sessionId + ":" + serviceState;
        cancelSessionTimeout(sessionId);
        serviceHandler.post(new StatusUpdateTask(this, sessionId, status));
        // Exact comparison, so only the bare "CANCELED" and "ERROR" leave the session with no
        // pending timeout.
        if (!"CANCELED".equals(serviceState) && !"ERROR".equals(serviceState)) {
            scheduleSessionTimeout(sessionId, TimeoutType.TRANSPORT_TIMEOUT, 30000L);
        }
    }

    /**
     * 设置传输线程的传输状态监听类
     *
     * @see SessionListener
     */
    public void setListener(SessionListener theListener) {
        synchronized (listenerLock) {
            listener = theListener;
        }
    }

    /**
     * 设置会话传输状态
     *
     * @param sessionId   session id
     * @param transStatus 传输状态
     * @return 传输状态
     */
    public boolean setSessionTransferStatus(String sessionId, String transStatus) {
        if (sessions == null) {
            AppLogger.error("TransferService", "setSessionTransferStatus mSessions or sessionId is null.");
            return false;
        }

        // Returns false for an unknown id; the put writes back the same object just updated.
        if (sessions.containsKey(sessionId)) {
            SessionInfo sessionInfo = (SessionInfo) sessions.get(sessionId);
            if (sessionInfo != null) {
                sessionInfo.setStatus(transStatus);
                sessions.put(sessionId, sessionInfo);
                return true;
            }
        }
        AppLogger.warn("TransferService", "setSessionTransferStatus false. ");
        return false;
    }

    /**
     * 设置回调
     *
     * @param callback 回调
     */
    public void setCallback(ConfirmCallback callback) {
        synchronized (callbackLock) {
            this.callback = callback;
        }
    }

    /**
     * 传输状态变化回调，此处不处理
     *
     * @see QueryListener
     */
    @Override
    public boolean queryControlReceived(StateVariable ts) {
        // Returning false tells the UPnP library this listener did not answer the state query.
        return false;
    }

    public void startSessionsManager() {
        // The running flag is set before start; Thread.start throws IllegalThreadStateException if
        // the thread was already started, and the constructor has already called this once.
        sessionsManager.setRunning(true);
        sessionsManager.start();
    }

    /**
     * 处理收到的控制操作
     *
     * @param ca 控制操作
     * @return true or false
     */
    @Override
    public boolean actionControlReceived(Action ca) {
        // Every action must carry a SessionID argument; without one the call returns false before
        // any handler runs.
        boolean ret = false;
        boolean isError = false;
        if (ca == null) {
            AppLogger.error("TransferService", "actionControlReceived action is null");
            return false;
        }

        String action = ca.getName();
        if (action == null) {
            AppLogger.error("TransferService", "actionControlReceived actionName is null.");
            return false;
        }

        AppLogger.info("TransferService", "actionControlReceived: Received action = " + action);

        String sessionId = null;
        try {
            Argument argSessionId = ca.getArgument("SessionID");
            if (argSessionId == null) {
                AppLogger.error("TransferService", "actionControlReceived argSessionId is null");
                return false;
            }

            if ("CreateSession".equals(action)) {
                // For CreateSession the receiver chooses the id: a random int in [0,
                // Integer.MAX_VALUE) as a decimal string, drawn again until no session has that
                // key, then written into the SessionID argument that handleCreateSession reads.
                String sessionIdKey = String.valueOf(random.nextInt(Integer.MAX_VALUE));

                if (sessions != null) {
                    Set keySet = sessions.keySet();
                    while (keySet.contains(sessionIdKey)) {
                        sessionIdKey = String.valueOf(random.nextInt(Integer.MAX_VALUE));
                    }
                }
                argSessionId.setValue(sessionIdKey);
            }

            // Actions other than CreateSession use the id supplied by the sender.
            sessionId = argSessionId.getValue();
        } catch (IllegalArgumentException e) {
            isError = true;
            AppLogger.error("TransferService", "actionControlReceived getArgument failed!");
        } catch (Exception e) {
            isError = true;
            AppLogger.error("TransferService", "actionControlReceived getArgument error!");
        }
        if (isError) {
            return false;
        }
        // CreateSession gets a 30-second accept timeout after it is handled, whatever the result.
        if ("CreateSession".equals(action)) {
            cancelSessionTimeout(sessionId);
            ret = handleCreateSession(ca);
            scheduleSessionTimeout(sessionId, TimeoutType.RECEIVE_ACCEPT_TIMEOUT, 30000L);
        }
        // handleTransportItem cancels the timeout itself on success, and this line then starts a
        // fresh 30-second transport timeout, so the countdown restarts after every item request.
        if ("TransportItem".equals(action)) {
            cancelSessionTimeout(sessionId);
            ret = handleTransportItem(ca);
            scheduleSessionTimeout(sessionId, TimeoutType.TRANSPORT_TIMEOUT, 30000L);
        }
        // Closing only cancels the timeout; no new one is scheduled.
        if ("CloseSession".equals(action)) {
            cancelSessionTimeout(sessionId);
            ret = handleCloseSession(ca);
        }
        // No timeout change here, because handleCancelSession picks its path from the type of the
        // pending timeout task.
        if ("CancelSession".equals(action)) {
            ret = handleCancelSession(ca);
        }
        // Unknown action names fall through and return false.
        return ret;
    }

    /**
     * 停止服务的方法
     */
    public void stopService() {
        // The manager is released first, then both loopers quit; HandlerThread.quit discards
        // messages still waiting in the queue.
        stopSessionQueueManager();
        downloadThread.quit();
        serviceThread.quit();
    }

    /**
     * 停止维护会话队列的线程
     */
    public void stopSessionQueueManager() {
        AppLogger.info("TransferService", "stopSessionQueueManager is called!!!");
        sessionsManager.setRunning(false);
        synchronized (queueLock) {
            // Queuing a SessionInfo with a null id and clearing sessionRunning, then notifying,
            // wakes any thread waiting on queueLock for either a queue entry or the end of a
            // running session.
            confirmedQueue.add(new SessionInfo(null, "", null));
            sessionRunning = false;
            queueLock.notifyAll();
        }
    }

    /**
     * Cancel当前会话命令的行为，返回true或false
     *
     * @param ca 接收CA命令
     * @return true or false
     */
    public final boolean handleCancelSession(Action ca) {
        AppLogger.info("TransferService", "actionCancelSessionReceived: received cancelSession");
        if (ca != null) {
            String sessionId;
            try {
                Argument argSessionId = ca.getArgument("SessionID");
                if (argSessionId == null) {
                    AppLogger.error("TransferService", "actionCancelSessionReceived argSessionId is null");
                    return false;
                }
                sessionId = argSessionId.getValue();
            } catch (IllegalArgumentException e) {
                AppLogger.error("TransferService", "actionCancelSessionReceived getArgument failed!");
                return false;
            } catch (Exception e) {
                AppLogger.error("TransferService", "actionCancelSessionReceived getArgument error!");
                return false;
            }
            // The state variable already holding "sessionId:CANCELED" means this cancel was
            // handled before, so it returns at once.
            String currentStatus = transportStatus.getValue();
            if (currentStatus.equals(sessionId + ":" + "CANCELED")) {
                AppLogger.info("TransferService",
                    "actionCancelSessionReceived: current session already cancelled,no need to handle it any more.");
                return true;
            }
            // The path depends on the pending timeout type: a transport timeout means receiving is
            // under way and it is aborted with reason 1; an accept timeout means the confirm
            // dialog is still open.
            if (timeoutMap.containsKey(sessionId)) {
                SessionTimeoutTask timeoutProcess = (SessionTimeoutTask) timeoutMap.get(sessionId);
                if (timeoutProcess == null) {
                    AppLogger.error("TransferService", "actionCancelSessionReceived:timeoutProcess is null.");
                    return true;
                }

                TimeoutType timeoutType = timeoutProcess.getTimeoutType();
                if (timeoutType == TimeoutType.TRANSPORT_TIMEOUT) {
                    abortReceive(sessionId);
                    return true;
                }
                if (timeoutType == TimeoutType.RECEIVE_ACCEPT_TIMEOUT) {
                    // Closing the dialog and notification, reporting the total count through
                    // message 20, then setting CANCELED, which cancels the timeout without
                    // scheduling another.
                    Intent finishDialog = new Intent("android.intent.action.RECEIVE_CONFIRM_DIALOG_FINISH");
                    finishDialog.putExtra("SessionID", sessionId);
                    AppContextHolder.getContext().sendBroadcastAsUser(finishDialog, UserHandleEx.getUserHandle(-2),
                        "com.hihonor.android.wfdft.permission.ACCESS_INTERFACE");
                    FileTransferNotifier.cancelNotification(WiFiDirectFtUtils.parseSessionId(sessionId));
                    int totalCount = 0;
                    SessionInfo sessionInfo = (SessionInfo) sessions.get(sessionId);
                    if (sessionInfo != null) {
                        SenderInfo senderInfo = sessionInfo.getSenderInfo();
                        totalCount = senderInfo.getTotalCount();
                    }
                    Message msg = serviceHandler.obtainMessage(20);
                    msg.arg1 = totalCount;
                    serviceHandler.sendMessage(msg);

                    setServiceTransferStatus(sessionId, "CANCELED");
                    return true;
                }
                AppLogger.error("TransferService", "actionCancelSessionReceived getTimeoutType is not enable");
                return true;
            }
            // With no pending timeout the session is aborted as during transport. Every path after
            // argument parsing returns true.
            abortReceive(sessionId);
        } else {
            AppLogger.error("TransferService", "actionCancelSessionReceived action is null.");
            return false;
        }
        return true;
    }

    /**
     * 实现关闭当前会话传输的功能，然后返回true或false
     *
     * @param ca 接收CA命令
     * @return true or false
     */
    public final boolean handleCloseSession(Action ca) {
        AppLogger.info("TransferService", "actionCloseSessionReceived: received closeSession");
        if (ca == null) {
            AppLogger.info("TransferService", "actionCloseSessionReceived: action is null.");
            return false;
        }

        String sessionId;
        try {
            Argument argSessionId = ca.getArgument("SessionID");
            if (argSessionId == null) {
                AppLogger.error("TransferService", "actionCloseSessionReceived argSessionId is null");
                return false;
            }
            sessionId = argSessionId.getValue();
        } catch (IllegalArgumentException e) {
            AppLogger.error("TransferService", "actionCloseSessionReceived getArgument failed");
            return false;
        } catch (Exception e) {
            AppLogger.error("TransferService", "actionCloseSessionReceived getArgument error");
            return false;
        }
        // An id not in the map returns false without touching temp files or the wifi lock.
        SessionInfo sessionInfo = (SessionInfo) sessions.get(sessionId);
        if (sessionInfo == null) {
            AppLogger.info("TransferService", "actionCloseSessionReceived: sessionInfo is null.");
            return false;
        }

        SenderInfo senderInfo = sessionInfo.getSenderInfo();
        String typeTransportCallBack = senderInfo.getDirection();
        // The session leaves the map before the outcome check, so any later lookup of this id
        // misses.
        if (isCurrentSession(sessionId)) {
            setCurrentSessionRunning(false);
        }
        removeSession(sessionId);

        // Three outcomes: bytes and item count complete means nothing more to report; a null
        // direction or one starting with "importTransfer" is also silent; anything else is a
        // partial transfer reported with reason 3.
        if (senderInfo.getDownloadBytes() >= senderInfo.getTotalBytes() && senderInfo.getSuccessCount() == senderInfo.getTotalCount()) {
            // Item count is right.
        } else if (typeTransportCallBack == null || typeTransportCallBack.startsWith("importTransfer")) {
            // Check if retrieved for import.
        } else {
            // cancel the abnormal notification
            FileTransferNotifier.cancelNotification(WiFiDirectFtUtils.parseSessionId(sessionId));
            // Failed count is total minus successes: total 5 with 3 successes shows 3 received and
            // 2 failed.
            TransferInfo info = new TransferInfo(WiFiDirectFtUtils.parseSessionId(sessionId),
                senderInfo.getSuccessCount(), senderInfo.getTotalCount() - senderInfo.getSuccessCount(),
                2, senderInfo.getSenderName());
            FileTransferNotifier.showResultNotification(info, 3);

            WifiDirectDbManager.storeTransferCountInfo(sessionId, new TransferCountInfo(senderInfo.getTotalCount(),
                senderInfo.getTotalCount() - senderInfo.getSuccessCount(), 3,
                2), senderInfo.getSenderName());

            Intent intent = new Intent("android.intent.action.FTS_SESSION_FINISHED");
            intent.putExtra("FirstFriendName", senderInfo.getSenderName());
            intent.putExtra("FirstSuccNum", senderInfo.getSuccessCount());
            intent.putExtra("FirstFaildNum", senderInfo.getTotalCount() - senderInfo.getSuccessCount());
            intent.putExtra("FirstSessionId", WiFiDirectFtUtils.parseSessionId(sessionId));
            intent.putExtra("FirstFaildReason", 3);
            AppContextHolder.getContext().sendBroadcastAsUser(intent, UserHandleEx.getUserHandle(-2),
                "com.hihonor.android.wfdft.permission.ACCESS_INTERFACE");
        }
        // Temp files and the wifi lock are released whenever a known session is closed, whatever
        // the outcome.
        WiFiDirectFtUtils.deleteTempFiles(false);
        FileTransferManager.releaseWifiLock();
        return true;
    }

    /**
     * 处理CreateSession
     *
     * @param ca Action
     * @return true or false
     */
    public final boolean handleCreateSession(Action ca) {
        if (ca == null) {
            AppLogger.error("TransferService", "actionCreateSessionReceived action is null");
            return false;
        }

        try {
            Argument argSessionId = ca.getArgument("SessionID");
            Argument argSenderName = ca.getArgument("SenderFriendlyName");
            Argument argMessage = ca.getArgument("Message");
            Argument argTransportDescribe = ca.getArgument("TransportDescription");
            Argument argTotalCount = ca.getArgument("TotalCount");
            Argument argTotalBytes = ca.getArgument("TotalBytes");

            // All six arguments are required; a missing one returns false before any session is
            // built.
            if (argSessionId == null || argSenderName == null || argMessage == null) {
                AppLogger.error("TransferService", "actionCreateSessionReceived argSessionId|argSenderName|argMessage is null");
                return false;
            }
            if (argTransportDescribe == null || argTotalCount == null || argTotalBytes == null) {
                AppLogger.error("TransferService", "actionCreateSessionReceived argTransportDescribe|argTotalCount argTotalBytes is null");
                return false;
            }
            String sessionId = argSessionId.getValue();
            String senderName = argSenderName.getValue();
            String message = argMessage.getValue();
            String transportDescribe = argTransportDescribe.getValue();
            // parseInt and parseLong throw NumberFormatException, a subclass of
            // IllegalArgumentException, so a non-numeric count or size returns false.
            int totalCount = Integer.parseInt(argTotalCount.getValue());
            long totalBytes = Long.parseLong(argTotalBytes.getValue());

            SenderInfo senderInfo = new SenderInfo(sessionId, senderName, message, transportDescribe);
            senderInfo.setTotalCount(totalCount);
            senderInfo.setTotalBytes(totalBytes);
            // New sessions start as "FINISHED"; handleTransportItem accepts items only once the
            // status becomes READY_FOR_TRANSPORT.
            SessionInfo sessionInfo = new SessionInfo(sessionId, "FINISHED", senderInfo);
            // "ImportRequest" senders are not stored, so TransportItem or CloseSession for their
            // id fails the session lookup.
            if (!"ImportRequest".equals(senderInfo.getDirection())) {
                if (sessions != null) {
                    sessions.put(sessionId, sessionInfo);
                }
            }
            // The listener is told about every parsed session, including import requests that were
            // not stored.
            listener.onSessionCreated(senderInfo);
            WiFiDirectFtUtils.deleteTempFiles(false);
        } catch (IllegalArgumentException e) {
            AppLogger.error("TransferService", "actionCreateSessionReceived: parse data error !");
            return false;
        } catch (Exception e) {
            AppLogger.error("TransferService", "actionCreateSessionReceived: parse data error !");
            return false;
        }
        return true;
    }

    /**
     * 请求发送Item，然后返回true或false
     *
     * @param ca 接收CA命令
     * @return true or false
     */
    public final boolean handleTransportItem(Action ca) {
        AppLogger.info("TransferService", "actionTransportItemReceived: is called ");
        if (ca == null) {
            AppLogger.error("TransferService", "actionTransportItemReceived() action is null");
            return false;
        }
        String sessionId;
        String itemDescriptor;
        try {
            Argument argSessionId = ca.getArgument("SessionID");
            if (argSessionId == null) {
                AppLogger.error("TransferService", "actionTransportItemReceived argSessionId is null");
                return false;
            }
            Argument argItemDescriptor = ca.getArgument("ItemDescriptor");
            if (argItemDescriptor == null) {
                AppLogger.error("TransferService", "actionTransportItemReceived argItemDescriptor is null");
                return false;
            }
            sessionId = argSessionId.getValue();
            itemDescriptor = argItemDescriptor.getValue();
        } catch (IllegalArgumentException e) {
            AppLogger.error("TransferService", "actionTransportItemReceived getArgument failed");
            return false;
        } catch (Exception e) {
            AppLogger.error("TransferService", "actionTransportItemReceived getArgument error");
            return false;
        }
        // The item descriptor must parse into a ProgressItem; otherwise the call returns false.
        ProgressItem pi = ProgressItem.parse(itemDescriptor);
        if (pi == null) {
            AppLogger.error("TransferService", "actionTransportItemReceived: Send Item Action is invoked with invalid item information");
            return false;
        }
        SessionInfo sessionInfo = (SessionInfo) sessions.get(sessionId);
        if (sessionInfo == null) {
            AppLogger.error("TransferService", "actionTransportItemReceived: Send Item Action is invoked with invalid session id");
            return false;
        }
        AppLogger.info("TransferService", "actionTransportItemReceived: sessionInfo status is: " + sessionInfo.getStatus());
        // Items are accepted only while the session is READY_FOR_TRANSPORT, which
        // setServiceTransferStatus sets.
        if (!"READY_FOR_TRANSPORT".equals(sessionInfo.getStatus())) {
            AppLogger.error("TransferService", "actionTransportItemReceived: sessionInfo status error !");
            return false;
        }
        SenderInfo senderInfo = sessionInfo.getSenderInfo();
        if (senderInfo == null) {
            AppLogger.error("TransferService", "actionTransportItemReceived: SenderInfo is null");
            return false;
        }
        // The item count is raised before the storage check, so an item rejected for space is
        // still counted.
        sessionInfo.setItemCount(sessionInfo.getItemCount() + 1);
        pi.setSenderInfo(senderInfo);
        // When the file size doesn't fit in internal storage, code 99005 with arg1 6 and the item
        // goes to the service handler, and no timeout change is made here.
        if (!FileTransferNotifier.hasInternalMemorySpace(pi.getFileSize())) {
            // not enough storage space
            Message failedMsg = serviceHandler.obtainMessage(99005, 6, 0, pi);
            serviceHandler.sendMessage(failedMsg);
            return false;
        }
        // Code 99000 with the session id is sent first, then code 99001 with the item 10 ms later,
        // the same code sendDownloadMessage uses when forwarding a ProgressItem to the download
        // thread.
        Message msg = serviceHandler.obtainMessage(99000, sessionId);
        serviceHandler.sendMessage(msg);
        AppLogger.info("TransferService", "actionTransportItemReceived: TRANSPORT_ITEM_FOR_STATUS");
        Message downloadMsg = serviceHandler.obtainMessage(99001, pi);
        serviceHandler.sendMessageDelayed(downloadMsg, 10);
        AppLogger.info("TransferService", "actionTransportItemReceived: TRANSPORT_ITEM_DOWNLOADING");
        // The timeout is dropped here; actionControlReceived schedules a fresh transport timeout
        // right after this returns.
        cancelSessionTimeout(sessionId);
        return true;
    }

    /**
     * 添加确认队列
     *
     * @param sessionId session id
     */
    public void addToConfirmedQueue(String sessionId) {
        if (sessionId == null) {
            AppLogger.error("TransferService", "addToConfirmedQueue: SessionId is null ");
            return;
        }
        // Only sessions still in the map are queued; duplicates are not checked, so repeated calls
        // queue the same SessionInfo again.
        SessionInfo sessionInfo = (SessionInfo) sessions.get(sessionId);
        if (sessionInfo == null) {
            AppLogger.error("TransferService", "addToConfirmedQueue: SessionInfo is null ");
            return;
        }
        synchronized (queueLock) {
            confirmedQueue.add(sessionInfo);
            queueLock.notifyAll();
        }
        AppLogger.info("TransferService", "addToConfirmedQueue: notifyAll ");

        // Besides waking queue waiters, code 99002 with the SessionInfo goes to the service
        // handler.
        Message msg = serviceHandler.obtainMessage(99002, sessionInfo);
        serviceHandler.sendMessage(msg);
    }

}
