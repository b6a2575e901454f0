/*
 * Captures a session id and a status string and, when run, picks one of two TransferService
 * setters by the status's suffix.
 */
package unnamed;

/**
 * Publishes a "sessionId:STATE" value on the service's handler thread. READY_FOR_TRANSPORT and
 * FINISHED go out only for the current session; every other state also ends the session when it is
 * terminal.
 */
public class StatusUpdateTask implements Runnable {
    public final TransferService service;
    public final String sessionId;
    public final String status;

    public StatusUpdateTask(TransferService service, String sessionId, String status) {
        this.service = service;
        this.sessionId = sessionId;
        this.status = status;
    }

    @Override
    public void run() {
        // endsWith tests the suffix, so a value such as "id:FINISHED" takes the first branch;
        // everything else goes to setOtherStatus.
        if (status.endsWith("READY_FOR_TRANSPORT") || status.endsWith("FINISHED")) {
            service.setReadyOrFinishedStatus(sessionId, status);
        } else {
            service.setOtherStatus(sessionId, status);
        }
    }
}
