/*
 * Each connection callback logs under the FtcService tag and then updates the service flag through
 * the static FtcService.setPowerKitEnabled, passing false on disconnection and true on connection.
 */
package unnamed;

import com.hihonor.android.wfdft.ftc.FtcService;

/**
 * Mirrors the PowerKit connection state onto FtcService's PowerKit flag.
 */
public class PowerKitCallback implements PowerKitListener {
    public final FtcService service;

    public PowerKitCallback(FtcService service) {
        this.service = service;
    }

    @Override
    public void onServiceDisconnected() {
        AppLogger.info("FtcService", "PowerKitConnection onServiceDisconnected ");
        FtcService.setPowerKitEnabled(service, false);
    }

    @Override
    public void onServiceConnected() {
        AppLogger.info("FtcService", "PowerKitConnection onServiceConnected ");
        FtcService.setPowerKitEnabled(service, true);
    }
}
