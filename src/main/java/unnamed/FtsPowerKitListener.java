/*
 * Callback handed to the PowerKit connection for FtsService. Each state change is logged and
 * written straight into the service through its static setter, with no other work.
 */
package unnamed;

import com.hihonor.android.wfdft.fts.FtsService;

/**
 * Mirrors the PowerKit connection state onto FtsService's resourceHeld flag, which gates taking
 * and releasing the receive hold.
 */
public class FtsPowerKitListener implements PowerKitListener {
    public final FtsService service;

    public FtsPowerKitListener(FtsService service) {
        this.service = service;
    }

    @Override
    public void onServiceConnected() {
        AppLogger.info("FtsService", "PowerKitConnection onServiceConnected ");
        FtsService.setResourceHeld(service, true);
    }

    @Override
    public void onServiceDisconnected() {
        AppLogger.info("FtsService", "PowerKitConnection onServiceDisconnected ");
        // After a disconnect the flag stays false until the next onServiceConnected.
        FtsService.setResourceHeld(service, false);
    }
}
