/*
 * Thread that passes its three constructor values, unchanged, to
 * FtcService.dispatchSendTransferItem. Calling start() runs the send on the new thread; calling
 * run() directly would run it on the caller's thread.
 */
package unnamed;

import com.hihonor.android.wfdft.common.DeviceItemParcelable;
import com.hihonor.android.wfdft.ftc.FtcService;

import java.util.List;

/**
 * Sends a file list to a device off the calling thread.
 */
public class TransferStarter extends Thread {
    public final FtcService service;

    /**
     * Held by reference, not copied, so later changes by the caller before run executes are seen.
     */
    public final List fileList;

    public final DeviceItemParcelable device;

    public TransferStarter(FtcService service, List fileList, DeviceItemParcelable device) {
        this.service = service;
        this.fileList = fileList;
        this.device = device;
    }

    @Override
    public void run() {
        FtcService.dispatchSendTransferItem(service, fileList, device);
    }
}
