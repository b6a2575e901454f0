/*
 * Teardown step bound to one FtsService instance.
 */
package unnamed;

import com.hihonor.android.wfdft.fts.FtsService;

/**
 * Posted when FtsService is destroyed: drops the pending PowerKit timeout and releases the
 * receive hold.
 */
public class ResourceCleanupRunnable implements Runnable {
    public final FtsService service;

    public ResourceCleanupRunnable(FtsService service) {
        this.service = service;
    }

    @Override
    public void run() {
        AppLogger.info("FtsService", "release powerKit resource");
        // The timeout message is removed before the release, so a queued timeout cannot run its
        // handling after the resource has been given up here.
        FtsService.getMessageHandler(service).removeMessages(FtsHandler.MSG_POWER_KIT_RESOURCE_TIME_OUT);
        FtsService.accessReleaseResourceUse(service);
    }
}
