/*
 * Runs the real WiFiDirectFtApplication and its manifest receivers under Robolectric and checks
 * their effects. onCreate deletes a leftover android.vcf and clears the shutdown flag, and a
 * THIS_DEVICE_CHANGED broadcast records the device name. An import-done broadcast deletes the
 * vcard, and when the foreground user differs from the process's own, the receiver stops
 * FtcService and FtsService instead of recording the name. Broadcasts go out through the
 * application and are delivered by idling the main looper.
 */
package com.hihonor.android.wfdft;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.content.Intent;
import android.net.wifi.p2p.WifiP2pDevice;

import com.hihonor.android.wfdft.ftc.FtcService;
import com.hihonor.android.wfdft.fts.FtsService;

import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivityManager;
import org.robolectric.shadows.ShadowLooper;

import unnamed.DeviceIdProvider;

/**
 * The app's start (JOBS 1), the import-done broadcast (JOBS 3) and the receivers' foreground-user
 * check, through the real Application and receivers as the manifest joins them.
 */
@RunWith(RobolectricTestRunner.class)
public class StartJobsTest {
    private static File writeVcf(Application app) throws IOException {
        // Only the file's existence is checked, so minimal vCard content is enough.
        File vcf = new File(app.getFilesDir(), "android.vcf");
        try (FileOutputStream out = new FileOutputStream(vcf)) {
            out.write("BEGIN:VCARD\nEND:VCARD\n".getBytes());
        }
        return vcf;
    }

    @Test
    public void startRegistersStateReceiverAndDeletesTemporaryVcard() throws IOException {
        WiFiDirectFtApplication app = (WiFiDirectFtApplication) RuntimeEnvironment.getApplication();
        File vcf = writeVcf(app);
        // Robolectric has already created the application before the test, so a file written
        // afterwards is removed only when onCreate runs again.
        app.onCreate();
        assertFalse(vcf.exists());

        WifiP2pDevice device = new WifiP2pDevice();
        device.deviceName = "Phone A";
        // "wifiP2pDevice" is the extra key WifiP2pManager uses for this device-changed broadcast.
        app.sendBroadcast(new Intent("android.net.wifi.p2p.THIS_DEVICE_CHANGED").putExtra("wifiP2pDevice", device));
        ShadowLooper.idleMainLooper();
        assertEquals("Phone A", DeviceIdProvider.getDeviceName());
    }

    /**
     * Robolectric's switchUser moves this process to the new user as well, so its current user is
     * always this process's own; here the foreground user is set apart from it.
     */
    @Implements(ActivityManager.class)
    public static class ForegroundUser extends ShadowActivityManager {
        /**
         * Static, so a test sets it before broadcasting and the static shadow method reads it; it
         * starts at 0.
         */
        static int userId;

        @Implementation
        protected static int getCurrentUser() {
            return userId;
        }
    }

    @Test
    @Config(shadows = ForegroundUser.class)
    public void p2pBroadcastForBackgroundUserStopsBothServicesInstead() {
        Application app = RuntimeEnvironment.getApplication();
        // Set apart from the process's own user, so the receiver treats the broadcast as coming
        // for a background user.
        ForegroundUser.userId = 10;
        WifiP2pDevice device = new WifiP2pDevice();
        device.deviceName = "Phone C";
        app.sendBroadcast(new Intent("android.net.wifi.p2p.THIS_DEVICE_CHANGED").putExtra("wifiP2pDevice", device));
        ShadowLooper.idleMainLooper();
        // Stopped services come out in the order they were stopped: FtcService first, then
        // FtsService.
        assertEquals(FtcService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
        assertEquals(FtsService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
        // Only that the new name was not taken up is checked, since the provider's earlier value
        // is whatever state it already had.
        assertFalse("Phone C".equals(DeviceIdProvider.getDeviceName()));
    }

    @Test
    public void importDoneDeletesTemporaryVcard() throws IOException {
        Application app = RuntimeEnvironment.getApplication();
        File vcf = writeVcf(app);
        app.sendBroadcast(new Intent("com.hihonor.action.NOTIFICATION_WFDFTIMPORT_DONE"));
        ShadowLooper.idleMainLooper();
        assertFalse(vcf.exists());
    }

    @Test
    public void shutdownFlagIsClearedOnNextStart() {
        WiFiDirectFtApplication app = (WiFiDirectFtApplication) RuntimeEnvironment.getApplication();
        app.sendBroadcast(new Intent("android.intent.action.ACTION_SHUTDOWN"));
        ShadowLooper.idleMainLooper();
        // The lookup defaults to false, so this passes only if the shutdown receiver stored true.
        assertTrue(app.getSharedPreferences("shutdown_record", 0).getBoolean("user_had_shutdown", false));
        app.onCreate();
        assertFalse(app.getSharedPreferences("shutdown_record", 0).getBoolean("user_had_shutdown", false));
    }
}
