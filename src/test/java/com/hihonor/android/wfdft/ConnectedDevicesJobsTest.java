/*
 * Each test starts from the same radio: P2P on and three peers, one connected, one invited and one
 * merely available. The test reaches the screen through the very intent held by the posted
 * notification. The assertions read the radio's call log to see which operation a confirmed tap
 * triggered.
 */
package com.hihonor.android.wfdft;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.wifi.p2p.WifiP2pDevice;
import android.preference.Preference;

import com.hihonor.android.wfdft.ui.FtcConnectDeviceListActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import unnamed.FileTransferNotifier;

/**
 * Connected devices (JOBS 14): the screen the connecting notification opens, on the stand-in radio.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = P2pRadio.class)
public class ConnectedDevicesJobsTest {
    private Application app;

    private NotificationManager notifications;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        notifications = app.getSystemService(NotificationManager.class);
        // Cleared first, so peers and calls from a previous test do not carry over.
        P2pRadio.clear();
        P2pRadio.peers.add(P2pRadio.peer("Peer A", "02:00:00:00:00:0a", WifiP2pDevice.CONNECTED));
        P2pRadio.peers.add(P2pRadio.peer("Peer B", "02:00:00:00:00:0b", WifiP2pDevice.INVITED));
        P2pRadio.peers.add(P2pRadio.peer("Peer C", "02:00:00:00:00:0c", WifiP2pDevice.AVAILABLE));
        P2pRadio.switchOn();
        // Runs the queued main-looper tasks so the peer states are in place before any screen
        // opens.
        ShadowLooper.idleMainLooper();
    }

    /** Posts the connecting notification as the share screen does and opens it. */
    private FtcConnectDeviceListActivity openFromNotification() {
        // Posted with notification id 101, and the same id is used below to read the notification
        // back.
        FileTransferNotifier.displayConnectNotification("101", 101, "Peer A",
            R.string.notification_connecting_title);
        Notification posted = shadowOf(notifications).getNotification(101);
        // The activity is built from the intent saved in the notification's PendingIntent, so a
        // broken intent makes the test fail.
        Intent open = shadowOf(posted.contentIntent).getSavedIntent();
        return Robolectric.buildActivity(FtcConnectDeviceListActivity.class, open).setup().get();
    }

    private static List<String> rows(FtcConnectDeviceListActivity screen) {
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < screen.peerScreen.getPreferenceCount(); i++) {
            titles.add(screen.peerScreen.getPreference(i).getTitle().toString());
        }
        // Sorted so the assertions do not depend on the order in which the screen adds its rows.
        Collections.sort(titles);
        return titles;
    }

    /**
     * Clicks the row with the given title, then presses the positive button of the newest dialog,
     * which assumes the click opened a confirmation.
     */
    private static void tapAndConfirm(FtcConnectDeviceListActivity screen, String title) {
        Preference peer = null;
        for (int i = 0; i < screen.peerScreen.getPreferenceCount(); i++) {
            // If two rows share a title, the last one wins.
            if (title.equals(screen.peerScreen.getPreference(i).getTitle().toString())) {
                peer = screen.peerScreen.getPreference(i);
            }
        }
        peer.performClick(screen.peerScreen);
        ShadowLooper.idleMainLooper();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void notificationOpensListOfConnectedAndInvitedPeersAndDisconnectRemovesGroup() {
        FtcConnectDeviceListActivity screen = openFromNotification();
        ShadowLooper.idleMainLooper();
        // The available peer is absent: only the connected and the invited peers are listed.
        assertEquals(Arrays.asList("Peer A", "Peer B"), rows(screen));

        tapAndConfirm(screen, "Peer A");
        // The call log is passed as the failure message, so a failure shows what the radio
        // received.
        assertTrue(P2pRadio.calls.toString(), P2pRadio.calls.contains("removeGroup"));
    }

    @Test
    public void cancelConnectionCancelsTheInvitation() {
        FtcConnectDeviceListActivity screen = openFromNotification();
        ShadowLooper.idleMainLooper();
        tapAndConfirm(screen, "Peer B");
        assertTrue(P2pRadio.calls.toString(), P2pRadio.calls.contains("cancelConnect"));
        // An invited peer is cancelled, not disconnected, so the group is left alone.
        assertFalse(P2pRadio.calls.contains("removeGroup"));
    }

    @Test
    public void upOrBackCancelsNotificationsAndFinishes() {
        FtcConnectDeviceListActivity screen = openFromNotification();
        // The Up item alone must cancel notification 101 and finish the screen.
        shadowOf(screen).clickMenuItem(android.R.id.home);
        assertNull(shadowOf(notifications).getNotification(101));
        assertTrue(screen.isFinishing());

        // Back through the app's back callback (API 33 and later). Its manifest opt-in,
        // android:enableOnBackInvokedCallback, is newer than the framework resources aapt links
        // against, so Robolectric's switch stands in for it; the system hands Back to the top callback.
        ShadowApplication.setEnableOnBackInvokedCallback(true);
        // The try/finally resets the switch, so later tests in the same run start with it off.
        try {
            // openFromNotification posts 101 again, so the null check below proves that Back
            // cancelled it a second time.
            screen = openFromNotification();
            screen.getWindow().getDecorView().getViewRootImpl().getOnBackInvokedDispatcher().getTopCallback().onBackInvoked();
        } finally {
            ShadowApplication.setEnableOnBackInvokedCallback(false);
        }
        assertNull(shadowOf(notifications).getNotification(101));
        assertTrue(screen.isFinishing());
    }
}
