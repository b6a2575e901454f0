/*
 * One Runnable serves both directions. The send-side constructor leaves service and timeoutType
 * null and sets manager, and run picks its path by whether manager is set.
 */
package unnamed;

/**
 * Receive side: fires when a session waited too long, for the user's accept
 * (RECEIVE_ACCEPT_TIMEOUT) or for the next item or byte (TRANSPORT_TIMEOUT). The timeout is
 * broadcast for the dialogs and FtsService, and the session ends: CANCELED when it was never
 * accepted, ERROR when its transfer stalled, so the sender learns it through TransportStatus.
 */
public class SessionTimeoutTask implements Runnable {
    public final TransferService service;
    public final String sessionId;
    public final TimeoutType timeoutType;

    public SessionTimeoutTask(TransferService service, String sessionId, TimeoutType timeoutType) {
        this.service = service;
        this.sessionId = sessionId;
        this.timeoutType = timeoutType;
    }

    /**
     * Send side: FileTransferManager's session got no status or progress in time; the session is
     * closed and ended as terminated.
     */
    public FileTransferManager manager;

    public SessionTimeoutTask(FileTransferManager manager, String sessionId) {
        // Delegating with nulls leaves the receive-side fields unset on this path, so run must
        // test manager before it touches service.
        this(null, sessionId, null);
        this.manager = manager;
    }

    public String getSessionId() {
        return sessionId;
    }

    public TimeoutType getTimeoutType() {
        return timeoutType;
    }

    @Override
    public void run() {
        if (manager != null) {
            AppLogger.info("FileTransferManager", "SessionTimeoutTask: send session " + sessionId + " timed out");
            manager.onTerminated(sessionId);
            return;
        }
        AppLogger.info("TransferService", "SessionTimeoutTask: " + timeoutType + " for session " + sessionId);
        // The timer entry is removed first, under the map's own lock, so the session no longer has
        // this task recorded as pending.
        synchronized (service.timeoutMap) {
            service.timeoutMap.remove(sessionId);
        }
        // The broadcast reads the session's totals, so it goes out before the session is dropped.
        service.sendTimeoutBroadcast(sessionId, timeoutType);
        // Dropping the session from the confirmed queue keeps SessionsManagerThread from starting
        // a session that already timed out.
        service.removeSessionFromConfirmedQueue(sessionId);
        if (timeoutType == TimeoutType.TRANSPORT_TIMEOUT) {
            // Only the current session has the download handler working on it, so only that one is
            // marked failed; a session that is merely queued just ends with ERROR.
            if (service.isCurrentSession(sessionId)) {
                service.downloadHandler.setTransferFailed(true);
            }
            service.setServiceTransferStatus(sessionId, "ERROR");
        } else {
            service.setServiceTransferStatus(sessionId, "CANCELED");
        }
    }
}
