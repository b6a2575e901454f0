/*
 * Tests the confirm, receive-progress and send-progress dialogs against real FtsService and
 * FtcService instances built by Robolectric. Each test creates sessions by feeding UPnP Action
 * objects straight into the receiving TransferService, as a peer would. It then opens the dialogs
 * from the intents the service started or attached to its notifications, and clicks buttons on the
 * latest AlertDialog. Outcomes are read from the shadow application's broadcasts, the
 * TransportStatus state variable, posted notifications and the session history table. setUp and
 * tearDown reset the singletons and the P2P IP property around each test, and worker threads are
 * waited on by polling with the main looper idled in between.
 */
package com.hihonor.android.wfdft;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.net.Uri;
import android.net.wifi.p2p.WifiP2pDevice;
import android.os.Process;
import android.text.format.Formatter;
import android.view.View;
import android.widget.TextView;

import com.hihonor.android.wfdft.common.DeviceItemParcelable;
import com.hihonor.android.wfdft.ftc.FtcService;
import com.hihonor.android.wfdft.fts.FtsService;
import com.hihonor.android.wfdft.ui.FtcSendDialog;
import com.hihonor.android.wfdft.ui.FtsReceiveConfirmDialog;
import com.hihonor.android.wfdft.ui.FtsReceiveDialog;

import org.cybergarage.upnp.Action;
import org.cybergarage.upnp.StateVariable;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSystemClock;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import unnamed.FileTransferManager;
import unnamed.FileTransferNotifier;
import unnamed.NetworkAddressUtils;
import unnamed.ProgressItem;
import unnamed.SenderInfo;
import unnamed.SessionTableUri;
import unnamed.TransferDeviceManager;
import unnamed.TransferService;
import unnamed.TransferSession;
import unnamed.WiFiDirectFtUtils;

/**
 * The confirm (JOBS 9), receive-progress (JOBS 10) and send-progress (JOBS 7) dialogs, opened from
 * the intents the services and their notifications carry and joined to the real services. No P2P
 * address is set, so the services run without starting UPnP.
 */
@RunWith(RobolectricTestRunner.class)
public class DialogJobsTest {
    /**
     * Required of the app's broadcasts; the test also uses it as the receiver permission when
     * sending finish broadcasts to a dialog.
     */
    private static final String ACCESS_INTERFACE = "com.hihonor.android.wfdft.permission.ACCESS_INTERFACE";

    /**
     * The UPnP service type looked up on the manager's device; peer actions are taken from it.
     */
    private static final String FILE_TRANSPORT = "urn:samsung.com:service:FileTransport:1";

    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * The property value found at setUp, kept so tearDown can put it back.
     */
    private String p2pIp;

    @Before
    public void setUp() {
        // Drops the singleton so the service built in this test creates a fresh manager instead of
        // reusing a previous test's one.
        TransferDeviceManager.destroyInstance();
        // clearProperty returns the old value, which is saved for tearDown. With the property
        // cleared, the services get no P2P address.
        p2pIp = System.clearProperty("wfdft.p2p.ip");
        NetworkAddressUtils.setLocalIp("");
        ShadowEnvironment.setExternalStorageState("mounted");
        // Granted at install: the app's own signature permission, which the binders check.
        shadowOf(app).grantPermissions(ACCESS_INTERFACE);
    }

    @After
    public void tearDown() throws InterruptedException {
        // History rows are written on threads of their own; they end before the next test's app starts.
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            if ("storeTransferCountInfoToDbThread".equals(thread.getName())) {
                thread.join(5000);
            }
        }
        TransferDeviceManager.destroyInstance();
        FileTransferManager.reset();
        // The property is restored only if it existed at setUp; otherwise it stays cleared.
        if (p2pIp != null) {
            System.setProperty("wfdft.p2p.ip", p2pIp);
        }
    }

    /** The peer's action as the receiving device's FileTransport service takes it. */
    private static Action peerAction(FtsService fts, String name, String sessionId) {
        // Uses the Action object from the service's own device description, so the arguments set
        // here are the ones actionControlReceived reads.
        Action action = FtsService.getTransferDeviceManager(fts).device.getService(FILE_TRANSPORT).getAction(name);
        action.setArgumentValue("SessionID", sessionId);
        return action;
    }

    /**
     * Sends CreateSession with SessionID "0" and returns the SessionID the service writes back
     * into the same argument.
     */
    private static String createSession(FtsService fts, String direction, String message, int count) {
        Action action = peerAction(fts, "CreateSession", "0");
        action.setArgumentValue("SenderFriendlyName", "Phone B");
        action.setArgumentValue("Message", message);
        action.setArgumentValue("TransportDescription", direction);
        action.setArgumentValue("TotalCount", count);
        action.setArgumentValue("TotalBytes", "2048");
        // A false return means the service rejected the action. Idling afterwards runs the
        // main-thread work it posted, such as starting the confirm dialog and the notification.
        assertTrue(FtsService.getTransferDeviceManager(fts).transferService.actionControlReceived(action));
        ShadowLooper.idleMainLooper();
        return action.getArgumentValue("SessionID");
    }

    /** Lets the service's worker threads run, with the main looper idled in between (5 s at most). */
    private static void waitUntil(BooleanSupplier condition) throws InterruptedException {
        // At most 500 passes of 10 ms, about 5 s. It returns quietly on timeout, so callers assert
        // the condition themselves afterwards.
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            Thread.sleep(10);
            ShadowLooper.idleMainLooper();
        }
    }

    /** Waits for the "sessionId:STATE" value the sender reads from the TransportStatus variable. */
    private static void waitForStatus(FtsService fts, String sessionId, String status) throws InterruptedException {
        StateVariable published = FtsService.getTransferDeviceManager(fts).transferService.transportStatus;
        // For example, session "7" waits for the value "7:READY_FOR_TRANSPORT".
        waitUntil(() -> (sessionId + ":" + status).equals(published.getValue()));
        assertEquals(sessionId + ":" + status, published.getValue());
    }

    private <T extends android.app.Activity> T open(Class<T> type, Intent intent) {
        // Fails early if the intent targets a different activity than the one about to be built.
        assertEquals(type.getName(), intent.getComponent().getClassName());
        T activity = Robolectric.buildActivity(type, intent).setup().get();
        ShadowLooper.idleMainLooper();
        return activity;
    }

    private static AlertDialog alert() {
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    private static void click(int which) {
        alert().getButton(which).performClick();
        ShadowLooper.idleMainLooper();
    }

    /** The last broadcast the app sent with this action. */
    private Intent sent(String action) {
        List<Intent> sent = shadowOf(app).getBroadcastIntents();
        // Searched from the end, so repeated broadcasts across clicks or sessions give the most
        // recent one.
        for (int i = sent.size() - 1; i >= 0; i--) {
            if (action.equals(sent.get(i).getAction())) {
                return sent.get(i);
            }
        }
        throw new AssertionError("not sent: " + action);
    }

    private Intent notificationIntent(int id) {
        NotificationManager manager = app.getSystemService(NotificationManager.class);
        // Unwraps the notification's PendingIntent to the Intent it would start, so the dialog
        // opens exactly as a tap would open it.
        return shadowOf(shadowOf(manager).getNotification(id).contentIntent).getSavedIntent();
    }

    private static String text(View view) {
        return ((TextView) view).getText().toString();
    }

    @Test
    public void acceptAgreesAndServiceStartsReceivingTheSession() throws InterruptedException {
        // Created but never started or bound; with no P2P address, only the in-process
        // TransferService takes actions.
        FtsService fts = Robolectric.buildService(FtsService.class).create().get();
        String sessionId = createSession(fts, "NormalShare", "photo.jpg", 1);

        FtsReceiveConfirmDialog dialog = open(FtsReceiveConfirmDialog.class, shadowOf(app).getNextStartedActivity());
        // The sender name set in createSession must appear in the question.
        assertTrue(text(alert().findViewById(R.id.content_Message)).contains("Phone B"));
        click(DialogInterface.BUTTON_POSITIVE);

        assertTrue(dialog.isFinishing());
        // The agreement reaches the service as a broadcast, so the READY_FOR_TRANSPORT status is
        // polled rather than checked at once.
        assertEquals(sessionId, sent("android.intent.action.AGREE_RECEIVE_FILES").getStringExtra("SessionID"));
        waitForStatus(fts, sessionId, "READY_FOR_TRANSPORT");
    }

    @Test
    public void firstSessionPutsTheServiceInTheForegroundUnderItsNotification() {
        FtsService fts = Robolectric.buildService(FtsService.class).create().get();
        String sessionId = createSession(fts, "NormalShare", "photo.jpg", 1);
        // The foreground notification id is the numeric form of the session id; later tests find
        // session notifications by the same number.
        assertEquals(WiFiDirectFtUtils.parseSessionId(sessionId), shadowOf(fts).getLastForegroundNotificationId());
    }

    @Test
    public void sessionClosedBeforeItsFilesArriveKeepsItsTotal() throws InterruptedException {
        FtsService fts = Robolectric.buildService(FtsService.class).create().get();
        String sessionId = createSession(fts, "NormalShare", "a.txt", 2);
        // The peer closes the session, announced with two files, before any file arrives.
        assertTrue(FtsService.getTransferDeviceManager(fts).transferService.actionControlReceived(peerAction(fts, "CloseSession", sessionId)));
        // Polled through HistoryStoreTest.summaryIs, since the history row is written on its own
        // thread.
        waitUntil(() -> HistoryStoreTest.summaryIs(sessionId, 2));
        try (Cursor c = app.getContentResolver().query(SessionTableUri.getContentUri(),
                new String[]{"total_count", "failed_reason"}, "session_id=?", new String[]{sessionId}, null)) {
            assertTrue(c.moveToFirst());
            assertEquals(2, c.getInt(0));
            assertEquals(3, c.getInt(1));
        }
    }

    @Test
    public void declineRefusesEveryFileAndServiceCancelsTheSession() throws InterruptedException {
        FtsService fts = Robolectric.buildService(FtsService.class).create().get();
        // Three files are announced, so the refusal must report all three as failed.
        String sessionId = createSession(fts, "NormalShare", "photo.jpg", 3);

        FtsReceiveConfirmDialog dialog = open(FtsReceiveConfirmDialog.class, shadowOf(app).getNextStartedActivity());
        click(DialogInterface.BUTTON_NEGATIVE);

        assertTrue(dialog.isFinishing());
        Intent refuse = sent("android.intent.action.REFUSE_RECEIVE_FILES");
        assertEquals(sessionId, refuse.getStringExtra("SessionID"));
        assertEquals(3, refuse.getIntExtra("FailedCount", 0));
        waitForStatus(fts, sessionId, "CANCELED");
    }

    @Test
    public void alwaysAcceptIsStoredAndTheNextSessionIsAgreedWithoutDialog() throws InterruptedException {
        FtsService fts = Robolectric.buildService(FtsService.class).create().get();
        createSession(fts, "NormalShare", "photo.jpg", 1);
        open(FtsReceiveConfirmDialog.class, shadowOf(app).getNextStartedActivity());
        // Ticks the always-accept checkbox before accepting, so the choice is stored.
        alert().findViewById(R.id.checkbox).performClick();
        click(DialogInterface.BUTTON_POSITIVE);

        String next = createSession(fts, "NormalShare", "notes.txt", 1);
        FtsReceiveConfirmDialog dialog = open(FtsReceiveConfirmDialog.class, shadowOf(app).getNextStartedActivity());
        // No AlertDialog is built for the second session; the activity agrees and finishes as soon
        // as it is created.
        assertNull(dialog.mDialog);
        assertTrue(dialog.isFinishing());
        assertEquals(next, sent("android.intent.action.AGREE_RECEIVE_FILES").getStringExtra("SessionID"));
        // Accepted: the service posts the session's receiving notification.
        int id = WiFiDirectFtUtils.parseSessionId(next);
        // The notification is posted from the service's worker, so it is polled for.
        NotificationManager notifications = app.getSystemService(NotificationManager.class);
        waitUntil(() -> shadowOf(notifications).getNotification(id) != null);
        assertEquals(FtsReceiveDialog.class.getName(), notificationIntent(id).getComponent().getClassName());
    }

    @Test
    public void importRequestAsksForContactsThenAgreesImport() {
        FtsService fts = Robolectric.buildService(FtsService.class).create().get();
        // With READ_CONTACTS denied, accepting must first ask for it.
        shadowOf(app).denyPermissions("android.permission.READ_CONTACTS");
        // For an import request, the Message argument carries the requester's device UUID, later
        // echoed in AGREE_IMPORT, and no files are counted.
        String sessionId = createSession(fts, "ImportRequest", "uuid:d85d0132-a132-14d1-8095-AABBCCDDEEFF", 0);
        int notificationId = WiFiDirectFtUtils.parseSessionId(sessionId);
        NotificationManager notifications = app.getSystemService(NotificationManager.class);

        // The notification is posted synchronously, on session creation, unlike the file-share
        // case.
        assertNotNull(shadowOf(notifications).getNotification(notificationId));

        FtsReceiveConfirmDialog dialog = open(FtsReceiveConfirmDialog.class, shadowOf(app).getNextStartedActivity());
        click(DialogInterface.BUTTON_POSITIVE);
        assertEquals("android.permission.READ_CONTACTS",
                shadowOf(dialog).getLastRequestedPermission().requestedPermissions[0]);
        // The dialog stays open while the permission request is pending.
        assertFalse(dialog.isFinishing());

        shadowOf(app).grantPermissions("android.permission.READ_CONTACTS");
        // Delivers the permission result by hand, with request code 1000 and grant result 0, which
        // is PackageManager.PERMISSION_GRANTED.
        dialog.onRequestPermissionsResult(1000, new String[]{"android.permission.READ_CONTACTS"}, new int[]{0});
        ShadowLooper.idleMainLooper();
        assertTrue(dialog.isFinishing());
        Intent agree = sent("android.intent.action.AGREE_IMPORT");
        assertEquals("uuid:d85d0132-a132-14d1-8095-AABBCCDDEEFF", agree.getStringExtra("DeviceUUID"));
        assertEquals(sessionId, agree.getStringExtra("SessionID"));
        // Agreeing to the import removes the request's notification.
        assertNull(shadowOf(notifications).getNotification(notificationId));
    }

    @Test
    public void refusedAndUnsupportedImportShowTheirNoticeAndClose() {
        // Parallel arrays indexed together: "refuse" uses its notice text and closes with the
        // positive button, and "notSupportImport" uses the other text and the negative button.
        int[] texts = {R.string.str_Refuse_Import_Receiver_WLAN_Import_Failure,
            R.string.str_Not_Support_Import_WLAN_Import_Failure};
        int[] buttons = {DialogInterface.BUTTON_POSITIVE, DialogInterface.BUTTON_NEGATIVE};
        String[] directions = {"refuse", "notSupportImport"};
        for (int i = 0; i < directions.length; i++) {
            Intent intent = new Intent(app, FtsReceiveConfirmDialog.class).putExtra("direction", directions[i])
                    .putExtra("SenderFriendlyName", "Phone B").setFlags(335544320);
            // Baseline count: closing a notice must send no broadcast.
            int sent = shadowOf(app).getBroadcastIntents().size();
            FtsReceiveConfirmDialog dialog = open(FtsReceiveConfirmDialog.class, intent);
            // The notice text is the string resource formatted with the sender's name.
            assertEquals(app.getString(texts[i], "Phone B"), text(alert().findViewById(R.id.resultMessage)));
            click(buttons[i]);
            assertTrue(directions[i], dialog.isFinishing());
            assertEquals(sent, shadowOf(app).getBroadcastIntents().size());
        }
    }

    @Test
    public void confirmClosesOnFinishAndTimeoutBroadcasts() throws InterruptedException {
        FtsService fts = Robolectric.buildService(FtsService.class).create().get();
        String first = createSession(fts, "NormalShare", "photo.jpg", 1);
        // Both sessions' confirm intents are taken off the queue, but only the first dialog is
        // opened.
        Intent firstIntent = shadowOf(app).getNextStartedActivity();
        String second = createSession(fts, "NormalShare", "notes.txt", 1);
        shadowOf(app).getNextStartedActivity();

        // The peer cancels before the answer: only that session's dialog closes.
        FtsReceiveConfirmDialog dialog = open(FtsReceiveConfirmDialog.class, firstIntent);
        TransferService transferService = FtsService.getTransferDeviceManager(fts).transferService;
        // Cancelling the second session must leave the first session's dialog open, so the dialog
        // reacts only to its own session id.
        transferService.actionControlReceived(peerAction(fts, "CancelSession", second));
        ShadowLooper.idleMainLooper();
        assertFalse(dialog.isFinishing());
        transferService.actionControlReceived(peerAction(fts, "CancelSession", first));
        ShadowLooper.idleMainLooper();
        assertTrue(dialog.isFinishing());

        // No answer within 30 s: the service's finish broadcast names no session and closes it.
        createSession(fts, "NormalShare", "video.mp4", 1);
        dialog = open(FtsReceiveConfirmDialog.class, shadowOf(app).getNextStartedActivity());
        // Moves the system clock past the 30 s answer limit. waitUntil then idles the looper and
        // lets the service's threads post the finish.
        ShadowSystemClock.advanceBy(Duration.ofSeconds(31));
        // An effectively final copy for the method reference, since dialog is reassigned below.
        FtsReceiveConfirmDialog unanswered = dialog;
        waitUntil(unanswered::isFinishing);
        assertTrue(dialog.isFinishing());

        for (String action : new String[]{"android.intent.action.WIFI_FINISH_PROGRESS",
                "android.intent.action.FTC_SEARCH_TIMEOUT", "android.intent.action.RECEIVE_VCARD_TIMEOUT"}) {
            dialog = open(FtsReceiveConfirmDialog.class, firstIntent);
            // Each of the three actions, sent with the interface permission, must close a freshly
            // opened dialog regardless of session.
            app.sendBroadcastAsUser(new Intent(action), Process.myUserHandle(), ACCESS_INTERFACE);
            ShadowLooper.idleMainLooper();
            assertTrue(action, dialog.isFinishing());
        }

        // The import progress dialog has no buttons and closes after 30 s.
        FileTransferNotifier.startProgressActivity();
        dialog = open(FtsReceiveConfirmDialog.class, shadowOf(app).getNextStartedActivity());
        // 29 s of looper time leaves it open; one more second reaches 30 s and closes it.
        ShadowLooper.idleMainLooper(29, TimeUnit.SECONDS);
        assertFalse(dialog.isFinishing());
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertTrue(dialog.isFinishing());
    }

    @Test
    public void receiveDialogBindsShowsProgressAndStopCancelsTheSession() throws InterruptedException {
        FtsService fts = Robolectric.buildService(FtsService.class).create().get();
        // Routes bindService for FtsService to this instance's binder, so the opened dialog binds
        // the running service.
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, FtsService.class),
                fts.onBind(null));
        String sessionId = createSession(fts, "NormalShare", "photo.jpg", 1);
        open(FtsReceiveConfirmDialog.class, shadowOf(app).getNextStartedActivity());
        click(DialogInterface.BUTTON_POSITIVE);
        waitForStatus(fts, sessionId, "READY_FOR_TRANSPORT");

        // The receiving notification opens the dialog, which binds the running service.
        int id = WiFiDirectFtUtils.parseSessionId(sessionId);
        waitUntil(() -> FtsReceiveDialog.class.getName().equals(notificationIntent(id).getComponent().getClassName()));
        FtsReceiveDialog dialog = open(FtsReceiveDialog.class, notificationIntent(id));
        // Exactly one registered callback shows that the dialog bound to the service and
        // registered once.
        assertEquals(1, FtsService.getCallbackList(fts).getRegisteredCallbackCount());

        TransferDeviceManager manager = FtsService.getTransferDeviceManager(fts);
        SenderInfo sender = manager.getSenderInfo(sessionId);
        // 1024 of the item's 2048 bytes, which the dialog shows as 50 percent.
        sender.addDownloadBytes(1024);
        ProgressItem item = new ProgressItem("photo.jpg", "image/jpeg", 2048, "http://127.0.0.1:8080/photo.jpg");
        item.setSenderInfo(sender);
        manager.onProgressUpdated(item);
        ShadowLooper.idleMainLooper();
        assertTrue(text(dialog.deviceTextView).contains("Phone B"));
        assertTrue(text(dialog.fileNameView).contains("photo.jpg"));
        assertTrue(text(dialog.totalSizeView).contains(Formatter.formatFileSize(app, 2048)));
        assertTrue(text(dialog.percentView).contains("50"));
        assertEquals(50, dialog.progressBar.getProgress());

        // In the receiving dialog the positive button stops the transfer; the session must then
        // reach CANCELED.
        click(DialogInterface.BUTTON_POSITIVE);
        assertTrue(dialog.isFinishing());
        waitForStatus(fts, sessionId, "CANCELED");
    }

    @Test
    public void finishedReceiveOpensTheFileOrItsFolder() throws Exception {
        FtsService fts = Robolectric.buildService(FtsService.class).create().get();
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, FtsService.class),
                fts.onBind(null));
        // A real 2048-byte file in the saved directory, so the view intent can point at it.
        File file = new File(WiFiDirectFtUtils.getSavedFilePath("photo.jpg"));
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(new byte[2048]);
        }
        IntentFilter viewer = new IntentFilter(Intent.ACTION_VIEW);
        viewer.addCategory(Intent.CATEGORY_DEFAULT);
        viewer.addDataScheme("file");
        viewer.addDataType("image/*");
        ComponentName gallery = new ComponentName("com.example.gallery", "com.example.gallery.View");
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(gallery);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(gallery, viewer);

        // One file: its notification opens the finished dialog, and Open views the file.
        SenderInfo single = new SenderInfo("5", "Phone B", "photo.jpg", "NormalShare");
        single.setTotalCount(1);
        single.setTotalBytes(2048);
        single.addDownloadBytes(2048);
        // Session 5 has every byte of its single file, so its notification, with id 5, opens the
        // finished form of the dialog.
        FtsService.accessShowOrUpdateNotification(fts, single, "photo.jpg", 1, 0L);
        open(FtsReceiveDialog.class, notificationIntent(5));
        // In the finished form the positive button is hidden and the negative button opens the
        // file.
        assertEquals(View.GONE, alert().getButton(DialogInterface.BUTTON_POSITIVE).getVisibility());
        assertEquals(app.getString(R.string.open_button),
                alert().getButton(DialogInterface.BUTTON_NEGATIVE).getText());
        // Only an installed app can view it: the gallery is the one activity that resolves.
        shadowOf(app).checkActivities(true);
        click(DialogInterface.BUTTON_NEGATIVE);
        shadowOf(app).checkActivities(false);
        Intent view = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals(Uri.fromFile(file), view.getData());
        assertEquals("image/jpeg", view.getType());

        // Several files: the service's last progress finishes the dialog, and Open shows the folder.
        SenderInfo several = new SenderInfo("6", "Phone B", "photo.jpg", "NormalShare");
        // Two files of 4096 bytes in all: half arrives before the dialog opens, and the other half
        // comes with the last progress update.
        several.setTotalCount(2);
        several.setTotalBytes(4096);
        several.addDownloadBytes(2048);
        FtsService.accessShowOrUpdateNotification(fts, several, "photo.jpg", 1, 0L);
        open(FtsReceiveDialog.class, notificationIntent(6));
        several.addDownloadBytes(2048);
        ProgressItem last = new ProgressItem("photo.jpg", "image/jpeg", 2048, "http://127.0.0.1:8080/photo.jpg");
        last.setSenderInfo(several);
        // This final update brings the session to its full byte count and switches the open dialog
        // to the finished form; with more than one file, Open shows the folder.
        FtsService.accessUpdateReceivingInfoCallBack(fts, last);
        ShadowLooper.idleMainLooper();
        click(DialogInterface.BUTTON_NEGATIVE);
        Intent folder = shadowOf(app).getNextStartedActivity();
        assertTrue(folder.getComponent().getClassName().endsWith("StorageActivity"));
        // The folder intent carries the saved-files directory path as its data string.
        assertEquals(WiFiDirectFtUtils.getSavedFileDir(), folder.getData().toString());
    }

    @Test
    public void sendDialogShowsProgressHideClosesStopCancelsAndRestartRebinds() throws Exception {
        ComponentName ftcName = new ComponentName(app, FtcService.class);
        FtcService ftc = Robolectric.buildService(FtcService.class).create().get();
        shadowOf(app).setComponentNameAndServiceForBindService(ftcName, ftc.onBind(null));
        FileTransferManager manager = FtcService.getFileTransferManager(ftc);
        File file = new File(app.getFilesDir(), "report.pdf");
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(new byte[4096]);
        }
        WifiP2pDevice peer = new WifiP2pDevice();
        peer.deviceName = "Phone B";
        TransferSession session = new TransferSession();
        session.setSessionId("42");
        session.setDevice(new DeviceItemParcelable(peer, "uuid:d85d0132-a132-14d1-8095-AABBCCDDEEFF"));
        session.setCurrentFile(file);
        session.setTotalSize(4096);
        // The session is put straight into the manager's map under "42", and showNotification
        // posts it as notification 42.
        manager.sessions.put("42", session);
        manager.showNotification(session, 0L);
        NotificationManager notifications = app.getSystemService(NotificationManager.class);

        // Hide only closes the dialog.
        FtcSendDialog dialog = open(FtcSendDialog.class, notificationIntent(42));
        // In the send dialog the negative button is Hide; the session and its notification must
        // survive it.
        click(DialogInterface.BUTTON_NEGATIVE);
        assertTrue(dialog.isFinishing());
        assertTrue(manager.sessions.containsKey("42"));
        assertNotNull(shadowOf(notifications).getNotification(42));

        dialog = open(FtcSendDialog.class, notificationIntent(42));
        // 1024 of 4096 bytes sent, which the dialog shows as 25 percent.
        session.setSentBytes(1024);
        manager.notifySendingInfo(false, "42");
        ShadowLooper.idleMainLooper();
        assertTrue(text(dialog.transferDeviceText).contains("Phone B"));
        assertTrue(text(dialog.fileNameText).contains("report.pdf"));
        assertTrue(text(dialog.totalSizeText).contains(Formatter.formatFileSize(app, 4096)));
        assertTrue(text(dialog.percentText).contains("25"));
        assertEquals(25, dialog.progressBar.getProgress());

        // The restarted service announces itself once created, and the dialog binds it again.
        ServiceController<FtcService> restarted = Robolectric.buildService(FtcService.class);
        // The binder mapping is switched before create, so when the new service announces itself,
        // the dialog's rebind gets the new binder. assertSame expects onBind to return the same
        // object every time.
        shadowOf(app).setComponentNameAndServiceForBindService(ftcName, restarted.get().onBind(null));
        restarted.create();
        ShadowLooper.idleMainLooper();
        assertSame(restarted.get().onBind(null), FtcSendDialog.getTransferService(dialog));

        // Stop: the CancelSession can't reach the peer here, so the sender ends the session itself.
        click(DialogInterface.BUTTON_POSITIVE);
        assertTrue(dialog.isFinishing());
        // The session leaves the map on a worker thread, so its removal is polled before the final
        // check.
        waitUntil(() -> !manager.sessions.containsKey("42"));
        assertFalse(manager.sessions.containsKey("42"));
    }
}
