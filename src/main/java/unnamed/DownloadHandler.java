/*
 * Downloads items one at a time on the looper it is given, while the service thread may cancel or
 * fail the session at any moment. The two threads meet in the fields guarded by stateLock.
 * downloadItem records the active session and its connection there. cancelTransfer and
 * setTransferFailed set flags and disconnect the connection to break a blocked read. finishItem
 * reads the flags once and picks exactly one outcome. setServiceHandler must be called before the
 * first message, because every path sends to serviceHandler.
 */
package unnamed;

import android.content.ContentValues;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Downloads the items of the current receive session on its own looper (message 99001 with a
 * ProgressItem): GETs the item's SourceURL into the temp folder, then moves it into the receive
 * folder under a free name and writes its history row (transfer_direction 2). Reports to the
 * service handler: 99003 when the item starts and as bytes arrive, 99004 finished, 99005 failed,
 * 99008 cancelled.
 */
public class DownloadHandler extends Handler {
    private static final String TAG = "DownloadHandler";

    /**
     * Status put on the ProgressItem before each report. STATUS_FAILED is also set without any
     * report when the session has already ended.
     */
    public static final int STATUS_RECEIVING = 1;
    public static final int STATUS_FINISHED = 2;
    public static final int STATUS_FAILED = 3;
    public static final int STATUS_CANCELED = 4;

    /**
     * A progress message (99003) goes out at most this often while the item arrives, so the
     * service thread keeps up and a cancel queued behind them is handled while the download runs.
     */
    private static final long PROGRESS_INTERVAL = 500L;

    /**
     * Its service field provides the session map and session removal; it must be set before any
     * download or cancel.
     */
    public TransferHandler serviceHandler;
    /**
     * Guards the fields below, which the service thread reads and sets through cancelTransfer and
     * setTransferFailed while this thread downloads.
     */
    public final Object stateLock = new Object();
    /**
     * Session whose download is running. It is null between items, which is how cancelTransfer
     * tells a running download from an idle one.
     */
    public String activeSessionId = null;
    /**
     * The last item started. It is kept after the item finishes, so a later cancel can report with
     * it.
     */
    public ProgressItem currentItem = null;
    /**
     * Set only from opening the connection until the item is finished, so a cancel from the other
     * thread can disconnect it.
     */
    public HttpURLConnection connection = null;
    public boolean cancelRequested = false;
    /**
     * The flag given to cancelTransfer, returned as arg1 of the 99008 report.
     */
    public int cancelReason = 0;
    public boolean transferFailed = false;

    public DownloadHandler(Looper looper) {
        super(looper);
    }

    public void setServiceHandler(TransferHandler handler) {
        serviceHandler = handler;
    }

    /**
     * Cancels the session's transfer. A running download stops and reports 99008 itself; its
     * session is dropped first, so the sender's CloseSession for the cut-off download finds none
     * and doesn't end it as a lost connection. When none runs, 99008 is posted at once with the
     * session's last item, or with an empty item of the session when none has arrived yet.
     */
    public void cancelTransfer(int flag, String sessionId) {
        AppLogger.info(TAG, "cancelTransfer flag = " + flag);
        // Without a session id nothing can be matched, so the call does nothing.
        if (sessionId == null) {
            return;
        }
        ProgressItem item = null;
        synchronized (stateLock) {
            // Running case: the download thread notices cancelRequested after its next read, or
            // fails at once from the disconnect. finishItem then reports 99008 with this reason.
            if (sessionId.equals(activeSessionId)) {
                cancelRequested = true;
                cancelReason = flag;
                serviceHandler.service.removeSession(sessionId);
                closeConnection();
                return;
            }
            // Idle case: the session's last item is taken under the lock and reported outside it.
            if (currentItem != null && sessionId.equals(currentItem.getSenderInfo().getSessionId())) {
                item = currentItem;
            }
        }
        if (item == null) {
            // No item yet: the session info supplies the SenderInfo for a placeholder item with
            // empty strings and size 0.
            SessionInfo sessionInfo = (SessionInfo) serviceHandler.service.getSessionMap().get(sessionId);
            if (sessionInfo == null || sessionInfo.getSenderInfo() == null) {
                AppLogger.error(TAG, "cancelTransfer: unknown session");
                // An unknown session can't be reported through a message, so only its status is
                // set.
                serviceHandler.service.setServiceTransferStatus(sessionId, "CANCELED");
                return;
            }
            item = new ProgressItem("", "", 0L, "");
            item.setSenderInfo(sessionInfo.getSenderInfo());
        }
        item.setStatus(STATUS_CANCELED);
        // Sent to the service handler, so the report is handled on the service thread. The flag
        // goes in arg1, as in the running case.
        serviceHandler.sendMessage(serviceHandler.obtainMessage(99008, flag, 0, item));
    }

    /**
     * With true, a running download stops without reporting anything more: its session has
     * already been reported as failed. The flag is cleared when the next item starts.
     */
    public void setTransferFailed(boolean isFailed) {
        synchronized (stateLock) {
            transferFailed = isFailed;
            // The disconnect happens under the lock, so the connection can't be cleared between
            // the check and the call. false only clears the flag.
            if (isFailed) {
                closeConnection();
            }
        }
    }

    private void closeConnection() {
        // Called only with stateLock held. With no connection, as between items, there is nothing
        // to do.
        if (connection != null) {
            connection.disconnect();
        }
    }

    @Override
    public void handleMessage(Message msg) {
        // Only 99001 carrying a ProgressItem starts a download; every other message goes to the
        // default Handler.
        if (msg.what == 99001 && msg.obj instanceof ProgressItem) {
            downloadItem((ProgressItem) msg.obj);
            return;
        }
        super.handleMessage(msg);
    }

    public final void downloadItem(ProgressItem item) {
        SenderInfo sender = item.getSenderInfo();
        // Without sender info the item can't be tied to a session, so it is dropped with no
        // report.
        if (sender == null) {
            AppLogger.error(TAG, "downloadItem senderInfo is null");
            return;
        }
        // The previous item's flags are reset here, so a cancel or failure affects only the
        // download that was current when it came.
        synchronized (stateLock) {
            activeSessionId = sender.getSessionId();
            currentItem = item;
            cancelRequested = false;
            transferFailed = false;
        }
        sender.setCurrentFileName(item.getFileName());
        item.setStatus(STATUS_RECEIVING);
        // The first 99003 announces the start before any bytes arrive.
        serviceHandler.sendMessage(serviceHandler.obtainMessage(99003, item));

        // Only the last part of the name is used, so an item can't be written outside the folder.
        String fileName = new File(item.getFileName()).getName();
        File tempFile = new File(WiFiDirectFtUtils.getTempFileDir(), fileName);
        long received = 0L;
        boolean isComplete = false;
        try {
            HttpURLConnection conn = (HttpURLConnection) new URL(item.getSourceUrl()).openConnection();
            conn.setConnectTimeout(10000);
            conn.setReadTimeout(30000);
            // A cancel that came after the item started but before the connection was stored found
            // nothing to close, so the flags are checked again here. The disconnect makes the next
            // call throw, and finishItem then reports the cancel.
            synchronized (stateLock) {
                connection = conn;
                if (cancelRequested || transferFailed) {
                    conn.disconnect();
                }
            }
            // Any status other than 200 is thrown as an IOException and ends with isComplete
            // false.
            if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
                throw new IOException("HTTP status " + conn.getResponseCode());
            }
            long lastReport = System.currentTimeMillis();
            try (InputStream in = conn.getInputStream(); OutputStream out = new FileOutputStream(tempFile)) {
                byte[] buffer = new byte[8192];
                int count;
                while ((count = in.read(buffer)) != -1) {
                    // Checked after each read, so the chunk just read is thrown away once a stop
                    // is requested.
                    if (isStopped()) {
                        break;
                    }
                    out.write(buffer, 0, count);
                    received += count;
                    // The sender's byte counter grows with every chunk, even when no 99003 is
                    // sent.
                    sender.addDownloadBytes(count);
                    // Example: with a chunk every 100 ms, roughly every fifth chunk sends 99003,
                    // about twice a second.
                    if (System.currentTimeMillis() - lastReport >= PROGRESS_INTERVAL) {
                        lastReport = System.currentTimeMillis();
                        serviceHandler.sendMessage(serviceHandler.obtainMessage(99003, item));
                    }
                }
            }
            // Complete only when the byte count equals the announced size. A stream that ends
            // early, or runs past the size, counts as incomplete.
            isComplete = received == item.getFileSize();
        } catch (IOException e) {
            // Timeouts, refused connections and the disconnects caused by a cancel all end up
            // here; the flags then decide what is reported.
            AppLogger.error(TAG, "downloadItem failed: " + e.getMessage());
        } finally {
            synchronized (stateLock) {
                // Cleared in finally, so a later cancel never disconnects a connection that is
                // already done.
                connection = null;
            }
        }
        finishItem(item, tempFile, isComplete);
    }

    private boolean isStopped() {
        synchronized (stateLock) {
            return cancelRequested || transferFailed;
        }
    }

    private void finishItem(ProgressItem item, File tempFile, boolean isComplete) {
        SenderInfo sender = item.getSenderInfo();
        boolean isCanceled;
        boolean isFailedBefore;
        int reason;
        synchronized (stateLock) {
            // The flags are read once under the lock; after this, changes from the other thread no
            // longer affect this item.
            isCanceled = cancelRequested;
            // A session that ended meanwhile (cancelled before its item came) isn't failed by it.
            isFailedBefore = transferFailed
                || !isComplete && !serviceHandler.service.getSessionMap().containsKey(sender.getSessionId());
            reason = cancelReason;
            // Cleared together with the flag reads, so a cancel after this point takes the idle
            // path in cancelTransfer.
            activeSessionId = null;
        }
        // Only a complete, uncancelled item of a live session keeps its temp file for the move.
        if (isCanceled || isFailedBefore || !isComplete) {
            WiFiDirectFtUtils.deleteFile(tempFile);
        }
        // A cancel outranks every other outcome: 99008 goes out with the stored reason even if the
        // file was complete.
        if (isCanceled) {
            AppLogger.info(TAG, "downloadItem cancelled");
            item.setStatus(STATUS_CANCELED);
            serviceHandler.sendMessage(serviceHandler.obtainMessage(99008, reason, 0, item));
            return;
        }
        // No report is sent, because the session's failure has already reached the service.
        if (isFailedBefore) {
            AppLogger.info(TAG, "downloadItem stopped, the transfer has already ended");
            item.setStatus(STATUS_FAILED);
            return;
        }
        // An incomplete file and a failed move both report 99005 with arg1 3, and both count the
        // item as finished without success.
        File savedFile = isComplete ? moveToReceiveFolder(tempFile) : null;
        if (savedFile == null) {
            sender.addFinishedItem(false);
            item.setStatus(STATUS_FAILED);
            serviceHandler.sendMessage(serviceHandler.obtainMessage(99005, 3, 0, item));
            return;
        }
        // The history row is written before 99004 is sent, so the finished report arrives after
        // the row exists.
        insertReceivedRow(item, savedFile);
        sender.addFinishedItem(true);
        item.setStatus(STATUS_FINISHED);
        serviceHandler.sendMessage(serviceHandler.obtainMessage(99004, item));
    }

    /**
     * Moves the downloaded file into the receive folder; a taken name gets the next "(n)" number.
     * Returns null when the move fails.
     */
    private File moveToReceiveFolder(File tempFile) {
        String savedDir = WiFiDirectFtUtils.getSavedFileDir();
        File target = new File(savedDir, tempFile.getName());
        // Example: if photo.jpg is already saved, the target becomes the name generateRenamedFile
        // builds from photo.jpg and the sequence number generateSeqNo returns.
        if (target.exists()) {
            int seqNo = WiFiDirectFtUtils.generateSeqNo(target.getPath());
            target = new File(savedDir, WiFiDirectFtUtils.generateRenamedFile(tempFile.getName(), seqNo));
        }
        // renameTo may fail, for example when the folders are on different file systems. The temp
        // file is then deleted instead of being left behind.
        if (!tempFile.renameTo(target)) {
            AppLogger.error(TAG, "moveToReceiveFolder rename failed");
            WiFiDirectFtUtils.deleteFile(tempFile);
            return null;
        }
        return target;
    }

    private void insertReceivedRow(ProgressItem item, File savedFile) {
        SenderInfo sender = item.getSenderInfo();
        ContentValues values = new ContentValues();
        values.put("session_id", sender.getSessionId());
        try {
            // The canonical path is preferred; if it can't be resolved, the absolute path is
            // stored instead.
            values.put("file_path", savedFile.getCanonicalPath());
        } catch (IOException e) {
            values.put("file_path", savedFile.getAbsolutePath());
        }
        // The size comes from the saved file, not from the size the sender announced.
        values.put("file_size", savedFile.length());
        values.put("device_uuid", "");
        values.put("friendly_name", sender.getSenderName());
        values.put("transfer_direction", 2);
        values.put("transfer_result", 1);
        values.put("failed_reason", 0);
        // Local time to the minute, formatted with the default locale.
        values.put("complete_time", new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date()));
        // mime_type is left out when the item has none.
        if (item.getMimeType() != null && item.getMimeType().length() > 0) {
            values.put("mime_type", item.getMimeType());
        }
        try {
            AppContextHolder.getContext().getContentResolver().insert(TransferTableUri.getContentUri(), values);
        } catch (IllegalArgumentException | SecurityException | android.database.SQLException e) {
            AppLogger.error(TAG, "insertReceivedRow failed");
        }
    }
}
