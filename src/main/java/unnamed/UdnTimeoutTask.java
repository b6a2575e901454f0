/*
 * Runnable scheduled for one UDN. When it runs, it drops that UDN's pending entry from the
 * manager's udnTimeouts and then ends, through manager.onTerminated, every session whose target
 * resolves to that UDN.
 */
package unnamed;

/**
 * Fires when a target device stayed silent too long: every session to that device is ended as
 * terminated.
 */
public class UdnTimeoutTask implements Runnable {
    public final FileTransferManager manager;
    public final String udn;

    public UdnTimeoutTask(FileTransferManager manager, String udn) {
        this.manager = manager;
        this.udn = udn;
    }

    @Override
    public void run() {
        AppLogger.info("FileTransferManager", "UdnTimeoutTask run");
        // Removed first, so the map no longer lists this timeout while the sessions are being
        // ended.
        manager.udnTimeouts.remove(udn);
        // Iterates over an array snapshot, so the loop does not depend on the session set staying
        // unchanged while onTerminated runs.
        for (Object key : manager.getSessionIds().toArray()) {
            String sessionId = (String) key;
            // Called on the UDN, so a null lookup result simply does not match.
            if (udn.equals(manager.getTargetUdnBySessionId(sessionId))) {
                manager.onTerminated(sessionId);
            }
        }
    }
}
