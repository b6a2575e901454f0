/*
 * Checks end to end that a share screen opened while FtcService runs connected lists a peer that
 * the service found and sends the files to it. Phone B runs as a separate process started by
 * TwoPhones and answers every session. This JVM plays phone A: it connects, starts both services
 * and registers FtcService with the shadow ActivityManager and bindService, so the screen binds
 * the running service. TwoPhones.await polls through the slow discovery and transfer, and B's
 * received file and result.txt prove delivery. A second test checks the JPEG paths produced for
 * HEIC and HEIF photos.
 */
package com.hihonor.android.wfdft;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.ActivityManager;
import android.app.Application;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.RemoteException;
import android.preference.Preference;

import com.hihonor.android.wfdft.common.DeviceItemParcelable;
import com.hihonor.android.wfdft.ftc.FtcService;
import com.hihonor.android.wfdft.fts.FtsService;
import com.hihonor.android.wfdft.ui.FtcDeviceListActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.nio.file.Files;
import java.util.Collections;

import unnamed.FtcBinderBase;
import unnamed.FtcServiceInterface;

/**
 * Sharing to a peer FtcService already knows (JOBS 5): with the phone connected and FtcService
 * running, the share screen binds the service, lists its devices, and a tap sends the files to
 * that phone (a second app instance in its own JVM, joined by UPnP over loopback).
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = P2pRadio.class)
public class ShareToKnownPeerTest {
    private static final String PEER = "Phone S6 B";

    @Test
    public void tapOnKnownPeerSendsTheFilesToIt() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Phone B's storage lives under "B" in this directory, where the received file and
        // result.txt are read afterwards.
        File dir = Files.createTempDirectory("share-known").toFile();
        // These are system properties for B's process: answer every session, and use this name and
        // MAC; the name must equal PEER because the test finds B by its title.
        Process b = TwoPhones.startPhone("receiver", new File(dir, "B"), "-Dwfdft.answers=always",
                "-Dwfdft.name=" + PEER, "-Dwfdft.mac=02:5e:00:00:00:16");
        // The finally block destroys B even when an assertion fails, so no process outlives the
        // test.
        try {
            shadowOf(app).grantPermissions(Manifest.permission.READ_MEDIA_IMAGES,
                    Manifest.permission.READ_MEDIA_VIDEO, Manifest.permission.READ_MEDIA_AUDIO);
            P2pRadio.switchOn();
            TwoPhones phone = new TwoPhones();
            phone.connect("Phone S6", "02:5e:00:00:00:06");
            phone.started(FtsService.class);
            FtcService ftc = phone.started(FtcService.class);
            // The system: FtcService runs, and binding to it hands out its binder.
            ActivityManager.RunningServiceInfo running = new ActivityManager.RunningServiceInfo();
            running.service = new ComponentName(app, FtcService.class);
            shadowOf(app.getSystemService(ActivityManager.class)).setServices(Collections.singletonList(running));
            // Binding to FtcService's component now returns the real service's binder, so the
            // screen talks to the same service the test polls.
            shadowOf(app).setComponentNameAndServiceForBindService(running.service, ftc.onBind(null));
            FtcServiceInterface binder = FtcBinderBase.asInterface(ftc.onBind(null));
            assertTrue("FtcService finds phone B", TwoPhones.await(() -> {
                try {
                    for (Object item : binder.getDeviceList()) {
                        if (PEER.equals(((DeviceItemParcelable) item).getDeviceName())) {
                            return true;
                        }
                    }
                    // While B is not listed yet, each pass asks for a new search; await keeps
                    // calling for up to 90000 ms.
                    binder.searchDevice();
                    return false;
                } catch (RemoteException e) {
                    // The lambda cannot throw the checked RemoteException, so it is rethrown
                    // unchecked and fails the test.
                    throw new IllegalStateException(e);
                }
            }, 90000));

            File picture = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "s6.jpg");
            picture.getParentFile().mkdirs();
            byte[] bytes = "picture for a known peer".getBytes();
            Files.write(picture.toPath(), bytes);
            FtcDeviceListActivity screen = Robolectric.buildActivity(FtcDeviceListActivity.class,
                    new Intent(Intent.ACTION_SEND).setClass(app, FtcDeviceListActivity.class)
                            .putExtra(Intent.EXTRA_STREAM, Uri.fromFile(picture))).setup().get();
            screen.mAnnouncementDialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            // A one-element array lets the lambda, which can only capture effectively final
            // locals, hand the found row out.
            Preference[] row = new Preference[1];
            assertTrue("the screen lists phone B from FtcService", TwoPhones.await(() -> {
                for (int i = 0; i < screen.mDeviceCategory.getPreferenceCount(); i++) {
                    Preference p = screen.mDeviceCategory.getPreference(i);
                    // The row is taken only once the shared file list is filled too, so the tap
                    // happens after the picture has been collected.
                    if (PEER.equals(String.valueOf(p.getTitle())) && !screen.mShareFilePathList.isEmpty()) {
                        row[0] = p;
                    }
                }
                return row[0] != null;
            }, 30000));

            row[0].performClick(screen.getPreferenceScreen());
            assertTrue(screen.isFinishing());
            File received = new File(dir, "B/" + picture.getName());
            // phone B reports and copies what it received once its session has ended
            assertTrue("phone B finished", TwoPhones.await(() -> !b.isAlive(), 90000));
            // The file must arrive under the same name in B's directory with exactly the bytes
            // written.
            assertArrayEquals(bytes, Files.readAllBytes(received.toPath()));
            assertTrue(Files.readAllLines(new File(dir, "B/result.txt").toPath()).contains("done true"));
        } finally {
            b.destroy();
        }
    }

    @Test
    public void heifPhotosSentTogetherBecomeJpegsOfTheirOwnNames() throws Exception {
        // The service is built without create, because only getConvertedJpgPath and getFilesDir
        // are used.
        FtcService ftc = Robolectric.buildService(FtcService.class).get();
        String first = ftc.getConvertedJpgPath("/storage/emulated/0/DCIM/Camera/IMG_1.HEIC");
        assertEquals(new File(ftc.getFilesDir(), "IMG_1.jpg").getCanonicalPath(), first);
        // IMG_1.HEIC maps to IMG_1.jpg in the files directory, so IMG_2.HEIF must get a different
        // path and the second photo cannot overwrite the first.
        assertNotEquals(first, ftc.getConvertedJpgPath("/storage/emulated/0/DCIM/Camera/IMG_2.HEIF"));
    }
}
