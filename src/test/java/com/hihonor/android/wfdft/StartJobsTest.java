package com.hihonor.android.wfdft;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;
import android.net.wifi.p2p.WifiP2pDevice;

import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import unnamed.DeviceIdProvider;

/**
 * The app's start (JOBS 1) and the import-done broadcast (JOBS 3), through the real Application and
 * receivers as the manifest joins them.
 */
@RunWith(RobolectricTestRunner.class)
public class StartJobsTest {
    private static File writeVcf(Application app) throws IOException {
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
        app.onCreate();
        assertFalse(vcf.exists());

        WifiP2pDevice device = new WifiP2pDevice();
        device.deviceName = "Phone A";
        app.sendBroadcast(new Intent("android.net.wifi.p2p.THIS_DEVICE_CHANGED").putExtra("wifiP2pDevice", device));
        ShadowLooper.idleMainLooper();
        assertEquals("Phone A", DeviceIdProvider.getDeviceName());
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
        assertTrue(app.getSharedPreferences("shutdown_record", 0).getBoolean("user_had_shutdown", false));
        app.onCreate();
        assertFalse(app.getSharedPreferences("shutdown_record", 0).getBoolean("user_had_shutdown", false));
    }
}
