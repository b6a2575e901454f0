/*
 * Drives two copies of the app through one Wi-Fi Direct file transfer, each in its own JVM, and
 * writes what each side saw to a text report. run() picks the side from the role. In receive() and
 * send(), connect() plays the radio's broadcasts, started() builds the services the app asked the
 * system for, and callFromOtherApp() makes the later binder calls look like they come from another
 * process. After that, everything moves only inside await(), which steps the main looper.
 * Notifications, broadcasts and the provider's rows are read back by results(), writeBroadcasts(),
 * writeRows() and writeNotifications().
 */
package com.hihonor.android.wfdft;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.service.notification.StatusBarNotification;
import android.content.Intent;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.p2p.WifiP2pDevice;
import android.net.wifi.p2p.WifiP2pInfo;
import android.os.Looper;

import com.hihonor.android.wfdft.common.DeviceItemParcelable;
import com.hihonor.android.wfdft.ftc.FtcService;
import com.hihonor.android.wfdft.fts.FtsService;
import com.hihonor.android.wfdft.ui.FtsReceiveConfirmDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowBinder;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.IOException;
import java.io.PrintWriter;
import java.net.InetAddress;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.BooleanSupplier;

import unnamed.DeviceIdProvider;
import unnamed.FtcBinderBase;
import unnamed.FileTransferManager;
import unnamed.FtcServiceInterface;
import unnamed.FtsServiceStub;
import unnamed.SenderInfo;
import unnamed.SessionTableUri;
import unnamed.TransferDeviceManager;
import unnamed.TransferTableUri;
import unnamed.WiFiDirectFtUtils;

/**
 * Two phones on this machine. Each JVM running this class is one app instance in its own
 * Robolectric environment; only the Wi-Fi P2P radio's part is played here (the this-device and
 * connection broadcasts), the system starts the services and the dialog the app asks for, and the
 * rest is the app. -Dwfdft.role=receiver plays phone B: it answers each incoming session with the
 * next of -Dwfdft.answers (always: the stored "always accept" choice; accept, decline: the confirm
 * dialog's buttons; ignore: leave the dialog until its timeout; wait: leave it open; stop: accept,
 * then Stop; stopmid: accept, then Stop once data comes in), and copies what it received to
 * -Dwfdft.out. -Dwfdft.role=sender plays phone A: it sends each ';'-separated group of
 * -Dwfdft.files as a session to the peer through FtcService's binder (a group starting "cancel@"
 * is stopped as soon as it opens, "stop@" once data goes out). Each phone reports to
 * result.txt in its -Dwfdft.out folder. Without a role, this JVM starts phone B as a second JVM
 * (out/B) and plays phone A (out/A).
 * Run: mvn test -Dtest=TwoPhones -Dsurefire.failIfNoSpecifiedTests=false -Dwfdft.files=/a,/b
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = P2pRadio.class) // the radio's stopPeerDiscovery
public class TwoPhones {
    static final String SENDER = "Phone A";
    /**
     * The sender finds its peer only by this exact device name (see send), so a phone B started
     * with another -Dwfdft.name is never picked.
     */
    static final String RECEIVER = "Phone B";

    /**
     * The Robolectric application of this JVM; every shadow queried below (broadcasts, started
     * services and activities, permissions) belongs to it.
     */
    final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void run() throws Exception {
        // An empty role means this JVM runs both phones: it spawns B and plays A itself.
        String role = System.getProperty("wfdft.role", "");
        File out = new File(System.getProperty("wfdft.out", "target/two-phones"));
        // A child phone's stdout goes to its phone.log, so its log is always streamed; the parent
        // logs only when -Dwfdft.log is set.
        if (!role.isEmpty() || Boolean.getBoolean("wfdft.log")) {
            ShadowLog.stream = System.out;
        }
        if ("receiver".equals(role)) {
            receive(out, System.getProperty("wfdft.answers", "always").split(","));
            return;
        }
        Process peer = null;
        // With role "sender", phone B is expected to run elsewhere, and out is used as given
        // rather than out/A.
        if (!"sender".equals(role)) {
            peer = startPhone("receiver", new File(out, "B"), "-Dwfdft.answers=" + System.getProperty("wfdft.answers", "always"));
            out = new File(out, "A");
        }
        try {
            // Each ';' group becomes one session; an unset -Dwfdft.files still gives one group,
            // the empty string.
            send(out, System.getProperty("wfdft.files", "").split(";"));
        } finally {
            // This sits in finally so that B is waited for up to 100 s and then killed even when
            // send() throws.
            if (peer != null && !peer.waitFor(100, java.util.concurrent.TimeUnit.SECONDS)) {
                peer.destroy();
            }
        }
        if (peer != null) {
            // out is out/A here, so this prints phone A's report; B's report lies in the sibling
            // folder named on the next line.
            System.out.println(new String(Files.readAllBytes(new File(out, "result.txt").toPath())));
            System.out.println("Phone B: " + new File(out.getParentFile(), "B").getAbsolutePath());
        }
    }

    /** Starts a phone as a second JVM on this class, with the same class path. */
    static Process startPhone(String role, File out, String... props) throws IOException {
        // The folder must exist before phone.log is opened as the child's output.
        out.mkdirs();
        List<String> cmd = new ArrayList<>(Arrays.asList(
                new File(System.getProperty("java.home"), "bin/java").getPath(),
                "-Drobolectric.usePreinstrumentedJars=false", "-Dwfdft.p2p.ip=127.0.0.1",
                "-Dwfdft.role=" + role, "-Dwfdft.out=" + out.getAbsolutePath()));
        cmd.addAll(Arrays.asList(props));
        // The child runs JUnitCore on this same class, so it enters run() again with its own
        // -Dwfdft.role.
        cmd.addAll(Arrays.asList("-cp", System.getProperty("java.class.path"),
                "org.junit.runner.JUnitCore", TwoPhones.class.getName()));
        // Output goes to a file and is never read by this process, so the child cannot block on a
        // full pipe.
        return new ProcessBuilder(cmd).redirectErrorStream(true)
                .redirectOutput(new File(out, "phone.log")).start();
    }

    /** Lets the phone run: the main looper and the clock move with real time until done or timeout. */
    static boolean await(BooleanSupplier done, long millis) {
        // Each round sleeps 50 ms of real time and then moves the looper's clock 50 ms, so the
        // simulated clock roughly follows wall time; a 3000 ms wait is about 60 rounds.
        long end = System.currentTimeMillis() + millis;
        while (!done.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                return false;
            }
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                // On interrupt this gives up as if it had timed out; the interrupt flag, which the
                // exception cleared, is not set again.
                return false;
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        }
        return true;
    }

    /** The Wi-Fi P2P radio: this device, then the connection with the group owner on loopback. */
    void connect(String name, String mac) throws Exception {
        // This grants the permission to the app's own context; the binder caller gets it
        // separately in callFromOtherApp.
        shadowOf(app).grantPermissions("com.hihonor.android.wfdft.permission.ACCESS_INTERFACE");
        ShadowEnvironment.setExternalStorageState("mounted");
        String saved = WiFiDirectFtUtils.getSavedFileDir();
        String apk = app.getString(R.string.apk_name);
        // This registers 1000000 total, free and available blocks for the storage root, so space
        // checks pass: a saved dir "/sd/<apk name>/in" registers "/sd/", and a dir without the apk
        // name is registered whole.
        ShadowStatFs.registerStats(saved.contains(apk) ? saved.substring(0, saved.indexOf(apk)) : saved, 1000000, 1000000, 1000000);
        WifiP2pDevice device = new WifiP2pDevice();
        device.deviceName = name;
        device.deviceAddress = mac;
        // This tells the app its own P2P name and MAC before any connection is reported.
        app.sendBroadcast(new Intent("android.net.wifi.p2p.THIS_DEVICE_CHANGED").putExtra("wifiP2pDevice", device));
        WifiP2pInfo info = new WifiP2pInfo();
        info.groupFormed = true;
        // Each phone is told the group owner is on loopback, so the two JVMs reach each other
        // through 127.0.0.1.
        info.groupOwnerAddress = InetAddress.getByName("127.0.0.1");
        // The arguments are detailed state, type, subtype 0, available, and state, for a connected
        // P2P link.
        NetworkInfo network = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI_P2P, 0, true, NetworkInfo.State.CONNECTED);
        app.sendBroadcast(new Intent("android.net.wifi.p2p.CONNECTION_STATE_CHANGE")
                .putExtra("networkInfo", network).putExtra("wifiP2pInfo", info));
        // This runs the receivers for both broadcasts before the caller goes on to look for
        // started services.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The system starts the service the app asked for with its intent. */
    <T extends android.app.Service> T started(Class<T> type) {
        Intent intent;
        // This drains the queue of started-service intents, and the intents for other classes are
        // dropped. The calls must follow the order in which the app started the services; if
        // FtcService was queued first, started(FtsService) would discard it, and
        // started(FtcService) would then fail.
        while ((intent = shadowOf(app).getNextStartedService()) != null) {
            if (intent.getComponent() != null && type.getName().equals(intent.getComponent().getClassName())) {
                // The service is created and given onStartCommand with flags 0 and startId 1,
                // using the intent the app sent.
                return Robolectric.buildService(type, intent).create().startCommand(0, 1).get();
            }
        }
        throw new AssertionError(type.getSimpleName() + " was not started");
    }

    void receive(File out, String[] answers) throws Exception {
        // -Dwfdft.name/-Dwfdft.mac give a phone B of its own to a run sharing the loopback with others
        connect(System.getProperty("wfdft.name", RECEIVER), System.getProperty("wfdft.mac", "02:bb:00:00:00:02"));
        FtsService fts = started(FtsService.class);
        started(FtcService.class);
        callFromOtherApp();
        // The binder is taken after callFromOtherApp, so the identity used for the Stop calls in
        // the loop is already set.
        FtsServiceStub binder = (FtsServiceStub) fts.onBind(new Intent(app, FtsService.class));
        out.mkdirs();
        // answered holds "answer sessionId" per dialog, and dialogs runs in step with it;
        // stopOnData holds the "stopmid" sessions still waiting for their first bytes.
        List<String> answered = new ArrayList<>();
        List<FtsReceiveConfirmDialog> dialogs = new ArrayList<>();
        List<String> stopOnData = new ArrayList<>();
        boolean done = await(() -> {
            // The loop walks a copy because entries are removed from stopOnData inside it.
            for (String id : new ArrayList<>(stopOnData)) {
                SenderInfo receiving = TransferDeviceManager.getInstance().getSenderInfo(id);
                if (receiving != null && receiving.getDownloadBytes() > 0) {
                    // Stop on the receive dialog while the download runs.
                    binder.handleSession(id);
                    stopOnData.remove(id);
                }
            }
            // This takes the next started activity off the queue; the intents of other activities
            // are consumed and ignored.
            Intent intent = shadowOf(app).getNextStartedActivity();
            if (intent != null && intent.getComponent() != null
                    && FtsReceiveConfirmDialog.class.getName().equals(intent.getComponent().getClassName())) {
                // Once the answers run out, the last one is reused. With answers accept,decline,
                // dialogs 1 and 2 get accept and decline, and any later dialog gets decline.
                String answer = answers[Math.min(answered.size(), answers.length - 1)];
                // The stored choice is written before the dialog is built, so the dialog reads it
                // during setup; it is true only for "always" and "stop".
                app.getSharedPreferences("receive_comfirm_dailog_user_choice", 0).edit().putBoolean(
                        "ReceiveComfirmDailogUserChoice", "always".equals(answer) || "stop".equals(answer)).commit();
                // setup() takes the activity through create, start and resume, so its alert dialog
                // is showing and becomes ShadowDialog's latest.
                FtsReceiveConfirmDialog dialog = Robolectric.buildActivity(FtsReceiveConfirmDialog.class, intent).setup().get();
                if ("accept".equals(answer) || "decline".equals(answer) || "stopmid".equals(answer)) {
                    ((AlertDialog) ShadowDialog.getLatestDialog()).getButton("decline".equals(answer) ? -2 : -1).performClick();
                    if ("stopmid".equals(answer)) {
                        stopOnData.add(intent.getStringExtra("SessionID"));
                    }
                } else if ("ignore".equals(answer)) {
                    // The clock jumps 31 s in one step, so the dialog's own timer runs in place of
                    // real waiting.
                    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(31));
                } else if ("stop".equals(answer)) {
                    // Accepted, then Stop on the receive dialog before any data came in.
                    shadowOf(Looper.getMainLooper()).idle();
                    binder.handleSession(intent.getStringExtra("SessionID"));
                }
                // With "wait" no branch above runs, and the dialog is left open; this idle still
                // runs the work the other answers queued.
                shadowOf(Looper.getMainLooper()).idle();
                answered.add(answer + " " + intent.getStringExtra("SessionID"));
                dialogs.add(dialog);
            }
            // The run is done only when every answer has been used and no session is left. A
            // "wait" answer keeps its session open, so the run then hits the 120 s timeout and
            // reports done false.
            return answered.size() >= answers.length && TransferDeviceManager.getInstance().getSessionSize() == 0;
        }, 120000);
        // The phone runs 3 more seconds so that late notifications, broadcasts and rows land
        // before the report.
        await(() -> false, 3000);
        try (PrintWriter report = new PrintWriter(new File(out, "result.txt"))) {
            report.println("done " + done);
            Map<Integer, Intent> results = results();
            for (int i = 0; i < answered.size(); i++) {
                // The session id after the space is parsed and used as the notification id to look
                // up its result; a session with no active result notification prints null.
                Intent result = results.get(WiFiDirectFtUtils.parseSessionId(answered.get(i).split(" ")[1]));
                report.println("answer " + answered.get(i) + " dialogFinished " + dialogs.get(i).isFinishing()
                        + " result " + (result == null ? null : describe(result)));
            }
            writeBroadcasts(report);
            writeRows(report);
            writeNotifications(report);
        }
        // Only plain files are copied, and REPLACE_EXISTING lets a rerun into the same folder
        // overwrite earlier copies.
        for (File file : new File(WiFiDirectFtUtils.getSavedFileDir()).listFiles()) {
            if (file.isFile()) {
                Files.copy(file.toPath(), new File(out, file.getName()).toPath(), java.nio.file.StandardCopyOption.REPLACE_EXISTING);
            }
        }
    }

    /** The binder calls come from another process holding ACCESS_INTERFACE. */
    void callFromOtherApp() {
        // The binder shadow reports this pid and uid for later calls on this thread, and the next
        // line grants the permission to that same pair, so permission checks against the caller
        // pass.
        ShadowBinder.setCallingPid(4321);
        ShadowBinder.setCallingUid(10999);
        shadowOf(app).grantPermissions(4321, 10999, "com.hihonor.android.wfdft.permission.ACCESS_INTERFACE");
    }

    void send(File out, String[] sessions) throws Exception {
        // Only the first group is looked at for "share@"; such a session is sent by FtcService
        // itself and is skipped at setTransferItem below.
        if (sessions.length > 0 && sessions[0].startsWith("share@")) {
            // What the share screen keeps when the user taps the peer: the files and the device to
            // send them to; FtcService sends them itself once it finds that device.
            ArrayList<String> shared = new ArrayList<>();
            for (String path : sessions[0].substring("share@".length()).split(",")) {
                shared.add("NormalShare:" + path);
            }
            // The list and the device are set before connect() and before the services are built.
            WiFiDirectFtUtils.setFilePathList(shared);
            DeviceIdProvider.setSendDevice(RECEIVER);
        }
        connect(SENDER, "02:aa:00:00:00:01");
        started(FtsService.class);
        FtcService ftc = started(FtcService.class);
        FtcServiceInterface binder = FtcBinderBase.asInterface(ftc.onBind(new Intent(app, FtcService.class)));
        callFromOtherApp();
        // These are one-element arrays because the await lambda can only capture effectively final
        // locals and still needs to write them.
        DeviceItemParcelable[] peer = new DeviceItemParcelable[1];
        long[] lastSearch = {0};
        boolean found = await(() -> {
            try {
                for (Object item : binder.getDeviceList()) {
                    if (RECEIVER.equals(((DeviceItemParcelable) item).getDeviceName())) {
                        peer[0] = (DeviceItemParcelable) item;
                    }
                }
                // A search is started on the first round (lastSearch starts at 0) and is repeated
                // at most every 2 s until phone B shows up.
                if (peer[0] == null && System.currentTimeMillis() - lastSearch[0] > 2000) {
                    lastSearch[0] = System.currentTimeMillis();
                    binder.searchDevice();
                }
            } catch (android.os.RemoteException e) {
                // RemoteException is checked and cannot leave a BooleanSupplier, so it is rethrown
                // unchecked.
                throw new IllegalStateException(e);
            }
            return peer[0] != null;
        }, 90000);
        out.mkdirs();
        try (PrintWriter report = new PrintWriter(new File(out, "result.txt"))) {
            report.println("found " + found);
            Set<Integer> seen = new HashSet<>();
            for (String session : sessions) {
                // When B was never found, the report holds only "found false" and the closing
                // dumps.
                if (!found) {
                    break;
                }
                List<String> files = new ArrayList<>();
                // One leading prefix is stripped: "stop@/a,/b" gives NormalShare:/a and
                // NormalShare:/b.
                for (String path : session.replaceFirst("^(cancel|stop|share)@", "").split(",")) {
                    files.add("NormalShare:" + path);
                }
                // This is a snapshot of the result ids seen so far, so only the notifications this
                // session adds are reported below.
                Set<Integer> before = new HashSet<>(seen);
                if (!session.startsWith("share@")) {
                    binder.setTransferItem(files, peer[0]);
                }
                if (session.startsWith("cancel@") || session.startsWith("stop@")) {
                    // Stop on the send dialog as soon as the session is open, or ("stop@") once its
                    // download runs.
                    FileTransferManager manager = FileTransferManager.getInstance();
                    Map<String, Map<java.io.InputStream, Boolean>> downloads = manager.controlPoint.getFileServer().openStreams;
                    // "cancel@" waits only for an open session, while "stop@" also waits until the
                    // file server has a stream open. After 30 s the session is cancelled anyway.
                    await(() -> !manager.isSessionEmpty() && (session.startsWith("cancel@")
                            || downloads.values().stream().anyMatch(streams -> !streams.isEmpty())), 30000);
                    // The first session id in the manager's set is the one cancelled.
                    binder.cancelTransfer((String) manager.getSessionIds().iterator().next());
                }
                // The session ends when a result notification appears with an id not seen in an
                // earlier session; a new result posted under an id already seen does not end it.
                boolean ended = await(() -> seen.addAll(results().keySet()) || !seen.equals(before), 90000);
                report.println("session " + session + " ended " + ended);
                // This gives the toast 300 ms to appear; the text read next is the latest of the
                // whole run, so it may belong to an earlier session.
                await(() -> false, 300);
                report.println("toast " + ShadowToast.getTextOfLatestToast());
                Map<Integer, Intent> results = results();
                for (Integer id : seen) {
                    // Only ids new to this session that still have an active result notification
                    // are printed.
                    if (!before.contains(id) && results.containsKey(id)) {
                        report.println("result " + describe(results.get(id)));
                    }
                }
            }
            writeBroadcasts(report);
            writeRows(report);
            writeNotifications(report);
        }
    }

    /** The broadcasts sent; a session's end with the session and its failure reason. */
    void writeBroadcasts(PrintWriter report) {
        // This lists every broadcast sent through the app, so the two radio broadcasts from
        // connect() come first.
        for (Intent broadcast : shadowOf(app).getBroadcastIntents()) {
            // Missing session or reason extras print -1; the extra names are used as the app
            // spells them.
            report.println("broadcast " + broadcast.getAction() + (broadcast.hasExtra("FirstFaildReason")
                    ? " session " + broadcast.getIntExtra("FirstSessionId", -1) + " reason "
                    + broadcast.getIntExtra("FirstFaildReason", -1) : ""));
        }
    }

    void writeRows(PrintWriter report) {
        // getColumnIndexOrThrow throws when the table lacks one of these columns.
        try (Cursor rows = app.getContentResolver().query(TransferTableUri.getContentUri(), null, null, null, "_id ASC")) {
            while (rows.moveToNext()) {
                report.println("row direction " + rows.getInt(rows.getColumnIndexOrThrow("transfer_direction"))
                        + " result " + rows.getInt(rows.getColumnIndexOrThrow("transfer_result"))
                        + " reason " + rows.getInt(rows.getColumnIndexOrThrow("failed_reason"))
                        + " size " + rows.getLong(rows.getColumnIndexOrThrow("file_size"))
                        + " path " + rows.getString(rows.getColumnIndexOrThrow("file_path")));
            }
        }
        try (Cursor rows = app.getContentResolver().query(SessionTableUri.getContentUri(), null, null, null, "_id ASC")) {
            while (rows.moveToNext()) {
                report.println("sessionrow " + rows.getString(rows.getColumnIndexOrThrow("session_id"))
                        + " direction " + rows.getInt(rows.getColumnIndexOrThrow("transfer_direction"))
                        + " reason " + rows.getInt(rows.getColumnIndexOrThrow("failed_reason")));
            }
        }
    }

    /** The result notifications: id and the failure reason their history screen is opened with. */
    Map<Integer, Intent> results() {
        Map<Integer, Intent> results = new HashMap<>();
        NotificationManager manager = (NotificationManager) app.getSystemService("notification");
        // Only notifications still showing are seen; a result notification already cancelled is
        // missing from the map.
        for (StatusBarNotification posted : manager.getActiveNotifications()) {
            PendingIntent content = posted.getNotification().contentIntent;
            Intent intent = content == null ? null : shadowOf(content).getSavedIntent();
            // A notification counts as a result only when the intent its PendingIntent saved
            // carries failedReasonType.
            if (intent != null && intent.hasExtra("failedReasonType")) {
                results.put(posted.getId(), intent);
            }
        }
        return results;
    }

    static String describe(Intent result) {
        // Any missing extra prints -1.
        return "succ " + result.getIntExtra("SuccessCount", -1) + " failed " + result.getIntExtra("FailedCount", -1)
                + " reason " + result.getIntExtra("failedReasonType", -1);
    }

    void writeNotifications(PrintWriter report) {
        // The map is a HashMap, so the posted lines come in no set order.
        for (Intent result : results().values()) {
            report.println("posted " + describe(result));
        }
    }
}
