/*
 * Posted on FtcService's confirm handler. If the vCard arrives first, the receiver removes this
 * task; otherwise it logs and sends the timeout through FileTransferNotifier.
 */
package unnamed;

import com.hihonor.android.wfdft.ftc.FtcService;

/**
 * Runs when a peer has not answered a contact import request within 120 s: the waiting dialog
 * is told to close.
 */
public class ConfirmTimeoutTask implements Runnable {
    public final FtcService service;

    public ConfirmTimeoutTask(FtcService service) {
        this.service = service;
    }

    @Override
    public void run() {
        AppLogger.info("FtcService", "import request confirm time out");
        FileTransferNotifier.sendVcardTimeout();
    }
}
