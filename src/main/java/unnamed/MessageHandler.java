/*
 * Moves work onto the main thread for the share screen. Service callbacks, timers and worker-side
 * events post codes here, and each code is routed to one of the screen's static entry points.
 * Unknown codes and null messages are ignored.
 */
package unnamed;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.hihonor.android.wfdft.ui.FtcDeviceListActivity;

/**
 * Main-thread handler of the share screen.
 */
public class MessageHandler extends Handler {
    /**
     * A device reported by FtcService (obj is its DeviceItemParcelable).
     */
    public static final int ADD_DEVICE = 1;

    /**
     * A device FtcService lost (obj is its DeviceItemParcelable).
     */
    public static final int REMOVE_DEVICE = 2;

    public static final int STOP_DEVICE_SEARCH = 3;

    /**
     * Codes 78 to 80 are kept apart from the device codes 1 to 3, so any new code must avoid all
     * six.
     */
    public static final int STOP_CANCEL_CONNECT = 78;

    public static final int CHECK_WIFI_AND_ADD_FILE = 79;

    public static final int STOP_PEERSEARCH_NO_DEVICE = 80;

    public final FtcDeviceListActivity activity;

    public MessageHandler(FtcDeviceListActivity activity) {
        // Bound to the main looper whatever thread creates it, so every branch may touch the
        // screen's views.
        super(Looper.getMainLooper());
        this.activity = activity;
    }

    @Override
    public void handleMessage(Message msg) {
        if (msg == null) {
            return;
        }
        AppLogger.info("FtcDeviceListActivity", "handleMessage what = " + msg.what);
        switch (msg.what) {
            case ADD_DEVICE:
                FtcDeviceListActivity.callAddDeviceByMessage(activity, msg);
                break;
            case REMOVE_DEVICE:
                FtcDeviceListActivity.callRemoveDeviceByMessage(activity, msg);
                break;
            case STOP_DEVICE_SEARCH:
                // The service has been asked to search; list what it already knows.
                FtcDeviceListActivity.callGetAllDevices(activity);
                break;
            case STOP_CANCEL_CONNECT:
                // The connection did not come up within three minutes.
                FtcDeviceListActivity.callCancelConnect(activity);
                break;
            case CHECK_WIFI_AND_ADD_FILE:
                FtcDeviceListActivity.callStartWorkerThread(activity);
                break;
            case STOP_PEERSEARCH_NO_DEVICE:
                // The completion flag is set before the search is stopped, so the stop routine
                // already sees the search as finished.
                FtcDeviceListActivity.setSearchComplete(activity, true);
                FtcDeviceListActivity.callStopPeerSearch(activity);
                break;
            default:
                break;
        }
    }
}
