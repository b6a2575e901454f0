/*
 * Drives the share flow through FtcDeviceListActivity and the consent flow through EmptyActivity
 * under Robolectric. P2pRadio is registered as a shadow, so tests can add peers, read the calls
 * made and report a connection. setUp resets that shadow and the static share state, grants the
 * media read permissions, switches the radio on and idles the main looper before any screen opens.
 * A typical test builds a share intent, answers the consent dialog and waits for the background
 * file collection. It then taps a peer row and checks the notification, and the FtcService start
 * intent that follows the connection.
 */
package com.hihonor.android.wfdft;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.net.wifi.p2p.WifiP2pDevice;
import android.os.Environment;
import android.preference.Preference;

import com.hihonor.android.wfdft.common.WifiP2pPeer;
import com.hihonor.android.wfdft.ftc.FtcService;
import com.hihonor.android.wfdft.ui.EmptyActivity;
import com.hihonor.android.wfdft.ui.FtcConnectDeviceListActivity;
import com.hihonor.android.wfdft.ui.FtcDeviceListActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;

import unnamed.AnnouncementSettings;
import unnamed.DeviceIdProvider;
import unnamed.WiFiDirectFtUtils;

/**
 * The consent gate (JOBS 4) and sharing to a nearby device (JOBS 5), from the share intent through
 * the real screens, the state receiver the Application registers, and the stand-in radio.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = P2pRadio.class)
public class ShareJobsTest {
    private Application app;

    @Before
    public void setUp() {
        // Fetched in each test because Robolectric creates a fresh Application for every test.
        app = RuntimeEnvironment.getApplication();
        // These classes keep static state between tests in one JVM, so each test starts with a
        // cleared radio shadow, no connection, no chosen send device and an empty file path list.
        P2pRadio.clear();
        DeviceIdProvider.setWifiDirectConnected(false);
        DeviceIdProvider.setSendDevice(null);
        WiFiDirectFtUtils.setFilePathList(new ArrayList<>());
        AnnouncementSettings.setEnabled(true);
        shadowOf(app).grantPermissions(Manifest.permission.READ_MEDIA_IMAGES,
            Manifest.permission.READ_MEDIA_VIDEO, Manifest.permission.READ_MEDIA_AUDIO);
        P2pRadio.switchOn();
        // Idling runs whatever switching the radio on posted to the main thread, so the state is
        // settled before a screen is built.
        ShadowLooper.idleMainLooper();
    }

    private File sharedFile(String name) throws IOException {
        // The directory is created first because it may not exist yet; the file is then shared by
        // a file: URI built from its path.
        File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        dir.mkdirs();
        File file = new File(dir, name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write("picture bytes".getBytes());
        }
        return file;
    }

    private void giveConsent() {
        // Stores the same key the consent dialog's OK writes, so the share screen opens already
        // consented; commit writes synchronously, so the value is in place before the activity
        // reads it.
        app.getSharedPreferences("config_info", 0).edit().putBoolean("isAllowAnnouncement", true).commit();
    }

    private static ActivityController<FtcDeviceListActivity> openShare(Intent share) {
        // setup runs the whole create-to-resume sequence and makes the activity visible, so its
        // dialogs and preference category exist when the test inspects them.
        return Robolectric.buildActivity(FtcDeviceListActivity.class, share).setup();
    }

    private Intent send() {
        return new Intent(Intent.ACTION_SEND).setClass(app, FtcDeviceListActivity.class);
    }

    /** Lets the file-collecting thread finish and its results reach the main thread. */
    private static void waitForFiles(FtcDeviceListActivity screen) throws InterruptedException {
        // A non-null progress dialog means collection is still running; 250 passes of 20 ms give
        // about five seconds before the loop returns quietly and the caller's assertions report
        // the failure.
        for (int i = 0; i < 250 && FtcDeviceListActivity.getProgressDialog(screen) != null; i++) {
            Thread.sleep(20);
            // Each pass runs the results the worker thread posted to the main looper; without
            // idling they would never run and the dialog would never clear.
            ShadowLooper.idleMainLooper();
        }
    }

    private static WifiP2pPeer row(FtcDeviceListActivity screen, String title) {
        for (int i = 0; i < screen.mDeviceCategory.getPreferenceCount(); i++) {
            Preference p = screen.mDeviceCategory.getPreference(i);
            // Non-peer preferences are skipped and the first row whose title matches wins; null
            // tells the caller no such peer is listed.
            if (p instanceof WifiP2pPeer && title.equals(p.getTitle().toString())) {
                return (WifiP2pPeer) p;
            }
        }
        return null;
    }

    private static Intent startedFtcService(Application app) {
        Intent intent;
        // getNextStartedService removes each intent as it reads it, so other started services are
        // discarded and a second call cannot return the same FtcService intent.
        while ((intent = shadowOf(app).getNextStartedService()) != null) {
            if (FtcService.class.getName().equals(intent.getComponent().getClassName())) {
                return intent;
            }
        }
        return null;
    }

    @Test
    public void shareOneFileToListedPeerReachesFtcService() throws Exception {
        File photo = sharedFile("photo.jpg");
        P2pRadio.peers.add(P2pRadio.peer("Peer phone", "02:1a:2b:3c:4d:5e", WifiP2pDevice.AVAILABLE));
        ActivityController<FtcDeviceListActivity> controller =
            openShare(send().putExtra(Intent.EXTRA_STREAM, Uri.fromFile(photo)));
        FtcDeviceListActivity screen = controller.get();

        // OK on the consent dialog lets the screen go on to search and collect the shared file;
        // idling runs the click's posted work before the wait.
        screen.mAnnouncementDialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        waitForFiles(screen);
        WifiP2pPeer peer = row(screen, "Peer phone");
        assertNotNull("the radio's peer is listed", peer);

        // The tap must make the radio connect to the peer's MAC, finish the screen and post
        // notification 101, which opens FtcConnectDeviceListActivity.
        peer.performClick(screen.getPreferenceScreen());
        assertTrue(P2pRadio.calls.contains("connect 02:1a:2b:3c:4d:5e"));
        assertTrue(screen.isFinishing());
        Notification connecting = shadowOf(app.getSystemService(NotificationManager.class)).getNotification(101);
        assertEquals(FtcConnectDeviceListActivity.class.getName(),
            shadowOf(connecting.contentIntent).getSavedIntent().getComponent().getClassName());
        // The screen is destroyed before the connection is reported, so the FtcService start
        // checked below cannot come from the activity.
        controller.pause().stop().destroy();

        P2pRadio.sendConnection(true, "127.0.0.1");
        ShadowLooper.idleMainLooper();
        Intent ftc = startedFtcService(app);
        assertNotNull("FtcService started on connection", ftc);
        // Each path handed to the service carries a "NormalShare:" prefix before the file path.
        assertEquals(Collections.singletonList("NormalShare:" + photo.getPath()),
            ftc.getStringArrayListExtra("filepath"));
        assertEquals("Peer phone", ftc.getStringExtra("send_device"));
        assertEquals("127.0.0.", ftc.getStringExtra("iphead"));
        assertTrue(ftc.getBooleanExtra("wifidirectConnected", false));
    }

    @Test
    public void sharedTextIsSavedAsFileAndListed() throws Exception {
        giveConsent();
        FtcDeviceListActivity screen =
            openShare(send().putExtra(Intent.EXTRA_TEXT, "see <https://example.org/a>")).get();
        waitForFiles(screen);

        assertEquals(1, screen.mShareFilePathList.size());
        // The shared text is saved as a file whose path follows the "NormalShare:" prefix; its
        // contents must show < and > escaped as &lt; and &gt;.
        String path = screen.mShareFilePathList.get(0).substring("NormalShare:".length());
        String page = new String(Files.readAllBytes(new File(path).toPath()), "UTF-8");
        assertTrue(page, page.contains("see &lt;https://example.org/a&gt;"));
    }

    @Test
    public void moreThanThousandItemsAreRefused() {
        ArrayList<Uri> items = new ArrayList<>();
        // 1001 items is one over the accepted maximum, so onCreate alone must finish the activity
        // and show the maximum-items toast.
        for (int i = 0; i < 1001; i++) {
            items.add(Uri.parse("file:///sdcard/Pictures/p" + i + ".jpg"));
        }
        Intent multiple = new Intent(Intent.ACTION_SEND_MULTIPLE).setClass(app, FtcDeviceListActivity.class);
        FtcDeviceListActivity refused = Robolectric.buildActivity(FtcDeviceListActivity.class,
            new Intent(multiple).putParcelableArrayListExtra(Intent.EXTRA_STREAM, items)).create().get();
        assertTrue(refused.isFinishing());
        assertEquals(app.getString(R.string.maximum_items_message_Toast), ShadowToast.getTextOfLatestToast());

        // Removing one leaves exactly 1000, the largest count accepted, and every URI is kept.
        items.remove(0);
        FtcDeviceListActivity accepted = Robolectric.buildActivity(FtcDeviceListActivity.class,
            new Intent(multiple).putParcelableArrayListExtra(Intent.EXTRA_STREAM, items)).create().get();
        assertFalse(accepted.isFinishing());
        assertEquals(1000, accepted.mShareUriList.size());
    }

    @Test
    public void refusedConsentFinishesWithoutSearching() throws Exception {
        FtcDeviceListActivity screen =
            openShare(send().putExtra(Intent.EXTRA_STREAM, Uri.fromFile(sharedFile("a.jpg")))).get();
        // Cancel on the consent dialog must finish the screen before any peer discovery is asked
        // of the radio.
        screen.mAnnouncementDialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        ShadowLooper.idleMainLooper();

        assertTrue(screen.isFinishing());
        assertFalse(P2pRadio.calls.contains("discoverPeers"));
        // The lookup defaults to true, so this only passes if false was actually stored.
        assertFalse(app.getSharedPreferences("config_info", 0).getBoolean("isAllowAnnouncement", true));
    }

    @Test
    public void consentOkStoresItAndAsksForNearbyDevicesPermission() {
        // Disabled first, so the test shows that OK turns the setting on rather than finding it
        // already on.
        AnnouncementSettings.setEnabled(false);
        EmptyActivity gate = Robolectric.buildActivity(EmptyActivity.class).setup().get();
        gate.mAllDialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();

        assertTrue(app.getSharedPreferences("config_info", 0).getBoolean("isAllowAnnouncement", false));
        assertTrue(AnnouncementSettings.isEnabled());
        assertEquals(Arrays.asList(Manifest.permission.NEARBY_WIFI_DEVICES),
            Arrays.asList(shadowOf(gate).getLastRequestedPermission().requestedPermissions));

        shadowOf(app).grantPermissions(Manifest.permission.NEARBY_WIFI_DEVICES);
        // A result of 0 is PackageManager.PERMISSION_GRANTED, and the shadow grant above makes any
        // recheck agree; the gate then finishes with RESULT_OK.
        gate.onRequestPermissionsResult(3333, new String[] {Manifest.permission.NEARBY_WIFI_DEVICES},
            new int[] {0});
        assertTrue(gate.isFinishing());
        assertEquals(android.app.Activity.RESULT_OK, shadowOf(gate).getResultCode());
    }

    @Test
    public void consentCancelStoresRefusalAndFinishes() {
        EmptyActivity gate = Robolectric.buildActivity(EmptyActivity.class).setup().get();
        gate.mAllDialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        ShadowLooper.idleMainLooper();

        // The default true again means only a stored false passes.
        assertFalse(app.getSharedPreferences("config_info", 0).getBoolean("isAllowAnnouncement", true));
        assertFalse(AnnouncementSettings.isEnabled());
        assertTrue(gate.isFinishing());
        // After a refusal no permission request may have been made.
        assertTrue(shadowOf(gate).getLastRequestedPermission() == null);
    }
}
