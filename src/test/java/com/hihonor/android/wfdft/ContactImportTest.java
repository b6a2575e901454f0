package com.hihonor.android.wfdft;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.wifi.p2p.WifiP2pDevice;
import android.os.Looper;
import android.os.RemoteException;
import android.provider.ContactsContract.CommonDataKinds.Phone;

import com.hihonor.android.wfdft.common.DeviceItemParcelable;
import com.hihonor.android.wfdft.ftc.FtcService;
import com.hihonor.android.wfdft.fts.FtsService;
import com.hihonor.android.wfdft.ui.FtcDeviceListActivity;
import com.hihonor.android.wfdft.ui.FtsReceiveConfirmDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.function.BooleanSupplier;

import unnamed.FtcBinderBase;
import unnamed.FtcServiceInterface;
import unnamed.WiFiDirectFtUtils;

/**
 * Sending contacts (JOBS 15) from the contacts app's import request on the share screen. One app
 * instance plays both phones: it asks its own file-transfer device (found over SSDP on loopback)
 * for the contacts, so the request, the peer's confirm dialog, the export from the contacts
 * provider, the vCard's transfer and its receipt all run through the real classes and UPnP.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = P2pRadio.class)
public class ContactImportTest {
    /**
     * Counted before and after each case: a new one means the requester's wait for the vCard has
     * ended, whether by timeout or by refusal.
     */
    private static final String VCARD_TIMEOUT = "android.intent.action.RECEIVE_VCARD_TIMEOUT";

    private final Application app = RuntimeEnvironment.getApplication();

    /** Lets the phone run: the main looper and the clock move with real time until done or timeout. */
    private static boolean await(BooleanSupplier done, long millis) throws InterruptedException {
        long end = System.currentTimeMillis() + millis;
        // Each pass sleeps 20 ms of wall time so worker threads can progress, then idles the main
        // looper for 20 ms of simulated time, keeping both clocks roughly together. On the
        // deadline it returns false rather than throwing, so callers assert on the result.
        while (!done.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                return false;
            }
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        }
        return true;
    }

    /** The system starts the service the app asked for with its intent. */
    private <T extends android.app.Service> T started(Class<T> type) {
        Intent intent;
        // Drains the started-service queue, consuming intents for other services. FtsService is
        // therefore asked for before FtcService, matching the order the app starts them, and each
        // type can be taken only once.
        while ((intent = shadowOf(app).getNextStartedService()) != null) {
            if (type.getName().equals(intent.getComponent().getClassName())) {
                // Builds the service with the app's own intent and runs onCreate and
                // onStartCommand (flags 0, startId 1), as the system would.
                return Robolectric.buildService(type, intent).create().startCommand(0, 1).get();
            }
        }
        throw new AssertionError(type.getSimpleName() + " was not started");
    }

    /** Waits for the app to start FtsReceiveConfirmDialog and returns its intent. */
    private Intent confirmDialog() throws InterruptedException {
        // A one-element array, because the lambda cannot assign a local variable.
        Intent[] dialog = new Intent[1];
        assertTrue(await(() -> {
            // Started activities that are not the confirm dialog are taken off the queue and
            // ignored.
            Intent next = shadowOf(app).getNextStartedActivity();
            if (next != null && FtsReceiveConfirmDialog.class.getName().equals(next.getComponent().getClassName())) {
                dialog[0] = next;
            }
            return dialog[0] != null;
        }, 15000));
        return dialog[0];
    }

    /** Opens the confirm dialog the peer's FtsService asked for and presses one of its buttons. */
    private Intent answerConfirm(int button) throws InterruptedException {
        Intent confirm = confirmDialog();
        // setup() carries the activity through create, start and resume, so its AlertDialog is
        // showing and ShadowDialog can return it.
        Robolectric.buildActivity(FtsReceiveConfirmDialog.class, confirm).setup();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(button).performClick();
        return confirm;
    }

    /**
     * Counts every broadcast the app has sent with this action since the test began, so callers
     * compare totals rather than reset them.
     */
    private int count(String action) {
        int n = 0;
        for (Intent intent : shadowOf(app).getBroadcastIntents()) {
            n += action.equals(intent.getAction()) ? 1 : 0;
        }
        return n;
    }

    @Test
    public void agreedImportRequestBringsAllContactsAsOneVcard() throws Exception {
        // The signature permission is the one the service binders check. READ_CONTACTS lets the
        // peer side export without asking, and the media permissions cover the share screen.
        shadowOf(app).grantPermissions("com.hihonor.android.wfdft.permission.ACCESS_INTERFACE",
                Manifest.permission.READ_CONTACTS, Manifest.permission.READ_MEDIA_IMAGES,
                Manifest.permission.READ_MEDIA_VIDEO, Manifest.permission.READ_MEDIA_AUDIO);
        app.getSharedPreferences("config_info", 0).edit().putBoolean("isAllowAnnouncement", true).commit();
        ShadowEnvironment.setExternalStorageState("mounted");
        String saved = WiFiDirectFtUtils.getSavedFileDir();
        // Registers free-space stats for the path prefix before the app-name segment of the
        // saved-files directory. For example, with "/x/<apk_name>/y", "/x/" is registered, so
        // space checks under the saved directory see 1000000 free blocks.
        ShadowStatFs.registerStats(saved.substring(0, saved.indexOf(app.getString(R.string.apk_name))), 1000000, 1000000, 1000000);
        // Contact 1 has two numbers and contact 2 has a comma in its name, so the export must
        // group numbers per contact and escape the comma.
        ContactsStandIn contacts = Robolectric.setupContentProvider(ContactsStandIn.class, "com.android.contacts");
        contacts.add(1, "Ann Lee", "+1 555 0101", Phone.TYPE_MOBILE);
        contacts.add(1, "Ann Lee", "+1 555 0102", Phone.TYPE_WORK);
        contacts.add(2, "Bo, Jr", "+1 555 0202", Phone.TYPE_HOME);
        P2pRadio.clear();
        P2pRadio.switchOn();
        // The app's own P2P device. Its address with the colons removed and in upper case,
        // 02C0FFEE0009, is the suffix looked for in the device list below.
        WifiP2pDevice me = P2pRadio.peer("Phone T9", "02:c0:ff:ee:00:09", WifiP2pDevice.AVAILABLE);
        // Tells the app which P2P device is its own, so it can find itself as the peer.
        app.sendBroadcast(new Intent("android.net.wifi.p2p.THIS_DEVICE_CHANGED").putExtra("wifiP2pDevice", me));
        // The contacts app's request as the share screen takes it; once connected, the screen hands
        // its list to FtcService for the chosen device (SessionRequestThread).
        ActivityController<FtcDeviceListActivity> screen = Robolectric.buildActivity(FtcDeviceListActivity.class,
                new Intent(Intent.ACTION_MAIN).setClass(app, FtcDeviceListActivity.class)
                        .putExtra("wifiImportRequest", "contactsRequest")).setup();
        // Copied because the activity is destroyed next and only the list is still needed.
        List<String> request = new ArrayList<>(screen.get().mShareFilePathList);
        assertEquals(Collections.singletonList("ImportRequest:contactsRequest"), request);
        screen.pause().stop().destroy();
        P2pRadio.sendConnection(true, "127.0.0.1");
        shadowOf(Looper.getMainLooper()).idle();
        started(FtsService.class);
        FtcService ftc = started(FtcService.class);
        FtcServiceInterface binder = FtcBinderBase.asInterface(ftc.onBind(new Intent(app, FtcService.class)));
        DeviceItemParcelable[] peer = new DeviceItemParcelable[1];
        // Each pass reads the binder's device list and, while the device is still missing, starts
        // a new search, so lost SSDP replies are retried until the 20 s limit.
        assertTrue(await(() -> {
            try {
                for (Object item : binder.getDeviceList()) {
                    if (((DeviceItemParcelable) item).getDeviceId().endsWith("02C0FFEE0009")) {
                        peer[0] = (DeviceItemParcelable) item;
                    }
                }
                if (peer[0] == null) {
                    binder.searchDevice();
                }
            } catch (RemoteException e) {
                throw new IllegalStateException(e);
            }
            return peer[0] != null;
        }, 20000));
        // Hands the one-item import request to FtcService for the peer, which makes the peer's
        // FtsService start its confirm dialog.
        binder.setTransferItem(request, peer[0]);

        // The peer agrees: its contacts are exported into one vCard, which is sent and received.
        assertEquals("ImportRequest", answerConfirm(DialogInterface.BUTTON_POSITIVE).getStringExtra("direction"));
        File received = new File(saved, "all_vcard.vcf");
        assertTrue(await(received::exists, 20000));
        String vcard = new String(Files.readAllBytes(received.toPath()), "UTF-8");
        // One card per contact id, with its numbers grouped. Phone.TYPE_MOBILE, TYPE_WORK and
        // TYPE_HOME become CELL, WORK and HOME, lines end in CRLF, and the comma in "Bo, Jr" is
        // written as "\,".
        assertEquals("BEGIN:VCARD\r\nVERSION:3.0\r\nN:Ann Lee;;;;\r\nFN:Ann Lee\r\nTEL;TYPE=CELL:+1 555 0101\r\n"
                + "TEL;TYPE=WORK:+1 555 0102\r\nEND:VCARD\r\nBEGIN:VCARD\r\nVERSION:3.0\r\nN:Bo\\, Jr;;;;\r\n"
                + "FN:Bo\\, Jr\r\nTEL;TYPE=HOME:+1 555 0202\r\nEND:VCARD\r\n", vcard);
        // The peer's export in its files directory must match the received copy byte for byte.
        assertEquals(vcard, new String(Files.readAllBytes(new File(app.getFilesDir(), "all_vcard.vcf").toPath()), "UTF-8"));
        // Once agreed, neither phone's wait for the answer runs out on the requester.
        assertEquals(1, count("android.intent.action.RECEIVE_IMPORT_VCARD"));
        int timeouts = count(VCARD_TIMEOUT);
        // Jumps simulated time 121 s ahead, then polls 3 s of real time; no new VCARD_TIMEOUT may
        // appear in that window.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(121));
        assertFalse(await(() -> count(VCARD_TIMEOUT) > timeouts, 3000));

        // A refused request sends nothing and ends the requester's wait at once.
        assertTrue(peer[0].isCanImport());
        // Deleted so that the refusal case can show that nothing new was written.
        received.delete();
        binder.setTransferItem(request, peer[0]);
        answerConfirm(DialogInterface.BUTTON_NEGATIVE);
        // The new VCARD_TIMEOUT must come within 10 s of real time, with no simulated jump, so the
        // refusal itself ended the wait.
        assertTrue(await(() -> count(VCARD_TIMEOUT) > timeouts, 10000));
        assertFalse(received.exists());

        // A peer that cannot import gets no request; the requester is told so.
        binder.setTransferItem(request, new DeviceItemParcelable(me, peer[0].getDeviceId()));
        // The notice comes back through the same confirm dialog activity. Because one app plays
        // both phones, the sender name is the app's own device name.
        Intent notSupported = confirmDialog();
        assertEquals("notSupportImport", notSupported.getStringExtra("direction"));
        assertEquals("Phone T9", notSupported.getStringExtra("SenderFriendlyName"));
    }
}
