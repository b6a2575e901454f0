/*
 * Turns FtcService's numbered messages into actions on the looper of the thread that built the
 * handler. Failure and timeout codes go back into the service through its static dispatch helpers,
 * and the sending notice becomes a short toast.
 */
package unnamed;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.hihonor.android.wfdft.R;
import com.hihonor.android.wfdft.ftc.FtcService;

/**
 * FtcService's event handler: 1003 (no session or no files) and 8002 (connect failed) show the
 * send failure, 1004 (the 25 min PowerKit window ran out) releases the hold, and 8001 tells the
 * user that arg1 files are being sent to the device named in obj.
 */
public class EventHandler extends Handler {
    public final FtcService service;

    public EventHandler(FtcService service) {
        this.service = service;
    }

    @Override
    public void handleMessage(Message msg) {
        switch (msg.what) {
            case 1003:
            case 8002:
                FtcService.dispatchSendFailed(service, msg);
                break;
            case 1004:
                AppLogger.info("FtcService", "power kit resource time out, release it");
                FtcService.dispatchReleasePowerKit(service);
                break;
            case 8001:
                Context context = AppContextHolder.getContext();
                // A missing or non-string obj falls back to an empty device name, so the format
                // never receives null.
                String deviceName = msg.obj instanceof String ? (String) msg.obj : "";
                // arg1 is passed twice, once to pick the plural form and once as the count in the
                // text: arg1 = 3 picks the plural form and prints 3.
                String text = context.getResources().getQuantityString(R.plurals.sending_files_to_device, msg.arg1, msg.arg1, deviceName);
                Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
                break;
            default:
                // Codes not listed above are only logged.
                AppLogger.error("FtcService", "EventHandler unknown message " + msg.what);
                break;
        }
    }
}
