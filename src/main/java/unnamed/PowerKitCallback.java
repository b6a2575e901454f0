package unnamed;

import com.hihonor.android.wfdft.fts.FtsService;

/**
 * Mirrors the PowerKit connection state onto the service's connected flag.
 */
public class PowerKitCallback implements PowerKitConnectionListener {
    public final FtsService service;

    public PowerKitCallback(FtsService service) {
        this.service = service;
    }

    @Override
    public void onServiceDisconnected() {
        AppLogger.info("FtsService", "PowerKitConnection onServiceDisconnected ");
        FtsService.setPowerKitConnected(service, false);
    }

    @Override
    public void onServiceConnected() {
        AppLogger.info("FtsService", "PowerKitConnection onServiceConnected ");
        FtsService.setPowerKitConnected(service, true);
    }
}
