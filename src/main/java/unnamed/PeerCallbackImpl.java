/*
 * Each service callback becomes a message on the screen's handler, so the screen's state changes
 * only on the main thread and in arrival order.
 */
package unnamed;

import com.hihonor.android.wfdft.common.DeviceItemParcelable;
import com.hihonor.android.wfdft.ui.FtcDeviceListActivity;

/**
 * The share screen's device-change callback at FtcService. Calls arrive on a binder thread and are
 * handed to the screen's main-thread handler.
 */
public class PeerCallbackImpl extends DeviceChangedCallbackStub {
    public final FtcDeviceListActivity activity;

    public PeerCallbackImpl(FtcDeviceListActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onDeviceAdded(DeviceItemParcelable device) {
        FtcDeviceListActivity.getHandler(activity).obtainMessage(MessageHandler.ADD_DEVICE, device).sendToTarget();
    }

    @Override
    public void onDeviceUpdated(DeviceItemParcelable device) {
        // An update reuses the add code, so the screen's add path must also replace an entry it
        // already lists.
        FtcDeviceListActivity.getHandler(activity).obtainMessage(MessageHandler.ADD_DEVICE, device).sendToTarget();
    }

    @Override
    public void onDeviceListChanged() {
        // A list change carries no device. It is sent as code 3, which makes the screen fetch the
        // whole list.
        FtcDeviceListActivity.getHandler(activity).sendEmptyMessage(MessageHandler.STOP_DEVICE_SEARCH);
    }

    @Override
    public void onDeviceRemoved(DeviceItemParcelable device) {
        FtcDeviceListActivity.getHandler(activity).obtainMessage(MessageHandler.REMOVE_DEVICE, device).sendToTarget();
    }

    @Override
    public void finishActivity() {
        FtcDeviceListActivity.getHandler(activity).post(activity::finish);
    }
}
