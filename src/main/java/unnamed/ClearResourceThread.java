/*
 * Runs the temp-file deletion once when started, off the caller's thread; the session id is used
 * only in the log line.
 */
package unnamed;

/**
 * Background clean-up after a session ended: temporary copies of shared files older than three
 * hours are deleted.
 */
public class ClearResourceThread extends Thread {
    public final FileTransferManager manager;
    public final String sessionId;

    public ClearResourceThread(FileTransferManager manager, String sessionId) {
        this.manager = manager;
        this.sessionId = sessionId;
    }

    @Override
    public void run() {
        AppLogger.info("FileTransferManager", "ClearResourceThread session " + sessionId);
        WiFiDirectFtUtils.deleteTempFiles(false);
    }
}
