/*
 * Checks that the binders from FtcService and FtsService throw SecurityException for a foreign
 * caller until the app holds the interface permission, and then serve the same calls. setUp clears
 * the Wi-Fi Direct address property and the local IP so the services start without network work,
 * and keeps the old property value so it can be restored. tearDown resets the singletons the
 * services touch. The calling pid and uid are set only after the binders are obtained, so only the
 * binder calls see the foreign caller.
 */
package com.hihonor.android.wfdft;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertThrows;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import com.hihonor.android.wfdft.ftc.FtcService;
import com.hihonor.android.wfdft.fts.FtsService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBinder;

import unnamed.FileTransferManager;
import unnamed.FtcBinderBase;
import unnamed.FtcServiceInterface;
import unnamed.FtsRemoteService;
import unnamed.FtsServiceInterfaceStub;
import unnamed.NetworkAddressUtils;
import unnamed.TransferDeviceManager;

/**
 * The services' binders (JOBS 16) answer only callers holding the app's ACCESS_INTERFACE permission.
 */
@RunWith(RobolectricTestRunner.class)
public class ServiceCallsTest {
    private static final String ACCESS_INTERFACE = "com.hihonor.android.wfdft.permission.ACCESS_INTERFACE";

    private final Application app = RuntimeEnvironment.getApplication();

    private String p2pIp;

    @Before
    public void setUp() {
        // No Wi-Fi Direct address: the services start without publishing or searching over UPnP.
        p2pIp = System.clearProperty("wfdft.p2p.ip");
        NetworkAddressUtils.setLocalIp("");
    }

    @After
    public void tearDown() {
        // Both managers keep static state within one JVM, so resetting them here stops one test's
        // devices or transfers from leaking into the next.
        TransferDeviceManager.destroyInstance();
        FileTransferManager.reset();
        // Only a property that existed before the test is restored; null means it was unset and is
        // left unset.
        if (p2pIp != null) {
            System.setProperty("wfdft.p2p.ip", p2pIp);
        }
    }

    @Test
    public void bindersRefuseCallersWithoutTheInterfacePermission() throws Exception {
        FtcService ftc = Robolectric.buildService(FtcService.class).create().get();
        FtsService fts = Robolectric.buildService(FtsService.class).create().get();
        FtcServiceInterface ftcBinder = FtcBinderBase.asInterface(ftc.onBind(new Intent(app, FtcService.class)));
        FtsRemoteService ftsBinder = FtsServiceInterfaceStub.asInterface(fts.onBind(new Intent(app, FtsService.class)));
        // Another app calls, without the permission first.
        ShadowBinder.setCallingPid(4321);
        ShadowBinder.setCallingUid(10999);

        assertThrows(SecurityException.class, ftcBinder::getDeviceList);
        assertThrows(SecurityException.class, ftcBinder::searchDevice);
        assertThrows(SecurityException.class, () -> ftsBinder.handleSession("1"));

        // Granting the permission to the application makes the same calls pass; handleSession is
        // checked only by completing without an exception.
        shadowOf(app).grantPermissions(ACCESS_INTERFACE);
        assertNotNull(ftcBinder.getDeviceList());
        ftsBinder.handleSession("1");
    }
}
