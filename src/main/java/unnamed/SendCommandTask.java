/*
 * AsyncTask that, on a worker thread, finds the target device through the TransferControlPoint
 * singleton and posts the named session action for the session id. It then wraps the posted flag
 * in a DeviceResult.
 */
package unnamed;

import android.os.AsyncTask;

import com.hihonor.android.wfdft.common.DeviceItemParcelable;

import org.cybergarage.upnp.Device;

/**
 * Posts a session action (CloseSession, CancelSession) with its SessionID to the target device off
 * the main thread, then hands the outcome to the callback on the main thread.
 */
public class SendCommandTask extends AsyncTask<Void, Void, DeviceResult> {
    public final String action;
    public final DeviceItemParcelable deviceItem;
    public final String sessionId;
    public final ResultCallback callback;

    public SendCommandTask(String action, DeviceItemParcelable deviceItem, String sessionId, ResultCallback callback) {
        this.action = action;
        this.deviceItem = deviceItem;
        this.sessionId = sessionId;
        this.callback = callback;
    }

    @Override
    protected DeviceResult doInBackground(Void... params) {
        TransferControlPoint controlPoint = TransferControlPoint.getInstance();
        // A null deviceItem skips the lookup and passes a null device on to postSessionAction.
        Device device = deviceItem == null ? null : controlPoint.getDevice(deviceItem.getDeviceId());
        boolean isPosted = controlPoint.postSessionAction(device, sessionId, action);
        AppLogger.info("FileTransferManager", "SendCommandTask " + action + " posted = " + isPosted);
        return new DeviceResult(isPosted);
    }

    @Override
    protected void onPostExecute(DeviceResult result) {
        // Runs on the main thread; with a null callback, the result is only logged.
        if (callback != null) {
            callback.onResult(result);
        }
    }
}
