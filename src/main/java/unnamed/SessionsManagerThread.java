/*
 * The thread and the service share queueLock, confirmedQueue, sessionRunning and currentSession.
 * Whoever queues a session or clears sessionRunning must notify queueLock, or this loop keeps
 * waiting.
 */
package unnamed;

import android.os.Message;

/**
 * Runs the accepted sessions one at a time: waits on the service's queueLock until a session is
 * queued and none is running, makes the first queued one current, and posts 99009 so the service
 * handler opens it for transport.
 */
public class SessionsManagerThread extends Thread {
    public final TransferService service;
    /**
     * Starts false, so setRunning(true) must come before start, or run returns at once. Setting it
     * false ends the loop only after the thread wakes from wait.
     */
    public volatile boolean running = false;

    public SessionsManagerThread(TransferService service) {
        this.service = service;
    }

    public void setRunning(boolean isRunning) {
        running = isRunning;
    }

    @Override
    public void run() {
        while (running) {
            SessionInfo next;
            synchronized (service.queueLock) {
                // The condition is checked again after every wake, so a spurious or unrelated
                // notify just sends the thread back to wait.
                while (running && (service.confirmedQueue.isEmpty() || service.sessionRunning)) {
                    try {
                        service.queueLock.wait();
                    } catch (InterruptedException e) {
                        AppLogger.error("TransferService", "SessionsManagerThread interrupted");
                        return;
                    }
                }
                if (!running) {
                    break;
                }
                next = (SessionInfo) service.confirmedQueue.removeFirst();
                service.currentSession = next;
                // Setting sessionRunning inside the lock holds back the next session until the
                // service clears the flag when this one ends.
                service.sessionRunning = true;
            }
            AppLogger.info("TransferService", "SessionsManagerThread: start session " + next.getSessionId());
            // The message is posted outside the lock, so the handler thread can take queueLock
            // without waiting on this thread.
            Message msg = service.serviceHandler.obtainMessage(99009, next.getSessionId());
            service.serviceHandler.sendMessage(msg);
        }
        AppLogger.info("TransferService", "SessionsManagerThread stopped");
    }
}
