/*
 * Exercises the history tables through the app's content provider, and holds the row-writing
 * helpers that HistoryScreensTest reuses. sendRows writes a sent session through
 * FileTransferManager. receiveRow runs a real download from a loopback HttpServer. storeSummary
 * writes a session summary and then polls the provider until the row reads back. The tests check
 * the two counts from queryTransferResultFromDb, observer notifications, the wipe after a recorded
 * shutdown, and the trim of the transfer table when FtcService starts.
 */
package com.hihonor.android.wfdft;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.ContentValues;
import android.database.ContentObserver;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;

import com.hihonor.android.wfdft.common.DeviceItemParcelable;
import com.hihonor.android.wfdft.ftc.FtcService;
import com.hihonor.android.wfdft.provider.WiFiDirectProvider;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import unnamed.DownloadHandler;
import unnamed.FileTransferManager;
import unnamed.ProgressItem;
import unnamed.SenderInfo;
import unnamed.SessionTableUri;
import unnamed.TransferCountInfo;
import unnamed.TransferHandler;
import unnamed.TransferSession;
import unnamed.TransferTableUri;
import unnamed.WifiDirectDbManager;

/**
 * The history store (JOBS 13) through the real WiFiDirectProvider: rows written by the send and
 * receive code, the result queries, change notifications, the shutdown wipe and the trim.
 */
@RunWith(RobolectricTestRunner.class)
public class HistoryStoreTest {
    /** Writes the sent rows of a session as FtcService does, the first file marked sent. */
    static File[] sendRows(String sessionId, String deviceName) throws IOException {
        Application app = RuntimeEnvironment.getApplication();
        // File names include the session id, so several sessions in one test do not overwrite each
        // other's files.
        File sent = writeFile(new File(app.getFilesDir(), "sent" + sessionId + ".txt"), "sent bytes");
        File failed = writeFile(new File(app.getFilesDir(), "failed" + sessionId + ".txt"), "failed");
        android.net.wifi.p2p.WifiP2pDevice peer = new android.net.wifi.p2p.WifiP2pDevice();
        peer.deviceName = deviceName;
        TransferSession session = new TransferSession();
        session.setSessionId(sessionId);
        // The device name given here is the one the history shows and the one a retry later
        // matches on.
        session.setDevice(new DeviceItemParcelable(peer, "uuid:peer"));
        FileTransferManager manager = FileTransferManager.getInstance();
        manager.insertFilesInfoInDb(session, new ArrayList<>(Arrays.asList(sent.getPath(), failed.getPath())), 0);
        // Only the first file is marked sent, so the second is left as the failed row the screens
        // show.
        manager.updateFileStatusInDb(sent, sessionId);
        return new File[]{sent, failed};
    }

    /** Receives one file through the real DownloadHandler from a loopback HTTP server. */
    static File receiveRow(String sessionId, String senderName, String fileName, String body) throws IOException {
        ShadowEnvironment.setExternalStorageState("mounted");
        // Port 0 lets the system pick a free port, which is read back from getAddress for the
        // item's URL.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            // The declared length is body.length(). This matches the bytes written when the body
            // is ASCII, as every body in these tests is.
            exchange.sendResponseHeaders(200, body.length());
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body.getBytes());
            }
        });
        server.start();
        // the receive service's handler is gone: its messages are dropped
        HandlerThread quitThread = new HandlerThread("noService");
        quitThread.start();
        // getLooper waits until the thread has its looper. Quitting right after keeps a Looper
        // object whose queue no longer delivers.
        Looper deadLooper = quitThread.getLooper();
        quitThread.quit();
        try {
            DownloadHandler handler = new DownloadHandler(Looper.getMainLooper());
            handler.setServiceHandler(new TransferHandler(null, deadLooper));
            ProgressItem item = new ProgressItem(fileName, "text/plain", body.length(),
                    "http://127.0.0.1:" + server.getAddress().getPort() + "/" + fileName);
            item.setSenderInfo(new SenderInfo(sessionId, senderName, "", "2"));
            // The server is stopped right after this call, so the test relies on downloadItem
            // having finished the download by then.
            handler.downloadItem(item);
        } finally {
            server.stop(0);
        }
        // Returns where the file should have landed; the caller checks whether it exists.
        return new File(unnamed.WiFiDirectFtUtils.getSavedFileDir(), fileName);
    }

    static File writeFile(File file, String body) throws IOException {
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(body.getBytes());
        }
        return file;
    }

    /** Stores the session summary as the receive code does and waits for its thread to write it. */
    static void storeSummary(String sessionId, int total, int failed, int reason, String sender) {
        // The summary is written on another thread. The loop below waits up to 5_000_000_000 ns,
        // which is 5 s, and returns quietly on timeout, leaving any failure to later assertions.
        WifiDirectDbManager.storeTransferCountInfo(sessionId, new TransferCountInfo(total, failed, reason, 2), sender);
        long end = System.nanoTime() + 5_000_000_000L;
        while (!summaryIs(sessionId, failed) && System.nanoTime() < end) {
            Thread.yield();
        }
    }

    static boolean summaryIs(String sessionId, int failed) {
        try (Cursor c = RuntimeEnvironment.getApplication().getContentResolver().query(SessionTableUri.getContentUri(),
                new String[]{"failed_count"}, "session_id=?", new String[]{sessionId}, null)) {
            // True only when the session row exists and its failed_count equals failed. A null
            // cursor counts as not written yet.
            return c != null && c.moveToFirst() && c.getInt(0) == failed;
        }
    }

    static int rowCount(android.net.Uri uri) {
        try (Cursor c = RuntimeEnvironment.getApplication().getContentResolver().query(uri, null, null, null, null)) {
            // -1 marks a null cursor, so it cannot be mistaken for an empty table.
            return c == null ? -1 : c.getCount();
        }
    }

    @Test
    public void rowsOfBothDirectionsComeBackThroughResultQueriesAndNotify() throws IOException {
        Application app = RuntimeEnvironment.getApplication();
        // A one-element array lets the anonymous observer increment a count the test reads.
        int[] changes = new int[1];
        app.getContentResolver().registerContentObserver(TransferTableUri.getContentUri(), false,
                new ContentObserver(new Handler(Looper.getMainLooper())) {
                    @Override
                    public void onChange(boolean selfChange) {
                        changes[0]++;
                    }
                });
        sendRows("41", "Phone B");
        // Session 41 has two rows, one marked sent and one not, so both counts come out as 1.
        assertEquals(Arrays.asList(1, 1), WifiDirectDbManager.queryTransferResultFromDb("41", 1));

        File received = receiveRow("42", "Phone C", "note.txt", "hello");
        assertTrue(received.exists());
        storeSummary("42", 3, 2, 3, "Phone C");
        // element 0: files received in the session, element 1: its failed count
        assertEquals(Arrays.asList(1, 2), WifiDirectDbManager.queryTransferResultFromDb("42", 2));

        // Observer callbacks are posted to the main looper and only run once it idles. The send
        // writes and the received row give at least three changes.
        ShadowLooper.idleMainLooper();
        assertTrue(changes[0] >= 3);
    }

    @Test
    public void shutdownWipesBothTablesOnceAtNextStart() throws IOException {
        WiFiDirectFtApplication app = (WiFiDirectFtApplication) RuntimeEnvironment.getApplication();
        sendRows("51", "Phone B");
        storeSummary("52", 2, 1, 3, "Phone C");
        // Records a shutdown, then reruns onCreate as the next start would.
        app.getSharedPreferences("shutdown_record", 0).edit().putBoolean("user_had_shutdown", true).commit();
        app.onCreate();
        assertEquals(0, rowCount(TransferTableUri.getContentUri()));
        assertEquals(0, rowCount(SessionTableUri.getContentUri()));
        // The default of true means a missing key would also fail, so this proves the flag was
        // written back as false.
        assertFalse(app.getSharedPreferences("shutdown_record", 0).getBoolean("user_had_shutdown", true));

        sendRows("53", "Phone B");
        app.onCreate();
        // With the flag cleared, the next start keeps session 53's two rows.
        assertEquals(2, rowCount(TransferTableUri.getContentUri()));
    }

    @Test
    public void ftcServiceStartTrimsTransferTableToTenThousandOldestFirst() {
        Application app = RuntimeEnvironment.getApplication();
        // This first query makes the provider create its database file, so the direct open below
        // finds it.
        rowCount(TransferTableUri.getContentUri()); // the provider creates its database
        SQLiteDatabase db = SQLiteDatabase.openDatabase(app.getDatabasePath("wifidirect_transfer.db").getPath(), null,
                SQLiteDatabase.OPEN_READWRITE);
        db.beginTransaction();
        // 10002 rows: the first two in session 1 and the rest in session 2, inserted in one
        // transaction.
        for (int i = 0; i < 10002; i++) {
            ContentValues values = new ContentValues();
            values.put("session_id", i < 2 ? "1" : "2");
            values.put("file_path", "/sdcard/f" + i + ".txt");
            values.put("transfer_direction", 1);
            values.put("transfer_result", 1);
            db.insert(WiFiDirectProvider.TRANSFER_TABLE, null, values);
        }
        db.setTransactionSuccessful();
        db.endTransaction();
        db.close();

        // The AsyncTask executor runs tasks inline, so the trim finishes while the service is
        // being created.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        Robolectric.buildService(FtcService.class).create();
        ShadowLooper.idleMainLooper();
        assertEquals(10000, WiFiDirectProvider.getTableTotalCount());
        // Trimming 10002 rows to 10000 removes the two oldest, which are exactly session 1's rows,
        // so both of its counts are 0.
        assertEquals(Arrays.asList(0, 0), WifiDirectDbManager.queryTransferResultFromDb("1", 1));
    }
}
