/*
 * Counts the layout passes of an announcement dialog for one of two activities and triggers that
 * activity's scroll-to-top on the first pass only. The constructor sets exactly one activity
 * reference. The count lives in that activity and is reached through its static accessors.
 */
package unnamed;

import android.view.ViewTreeObserver;

import com.hihonor.android.wfdft.ui.EmptyActivity;
import com.hihonor.android.wfdft.ui.FtcDeviceListActivity;

/**
 * Watches the layout of the announcement dialog's scroller. The first layout pass after the
 * dialog is shown scrolls the text back to its top; the count keeps later passes from scrolling
 * again.
 */
public class AnnouncementLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {
    public final EmptyActivity emptyActivity;

    public final FtcDeviceListActivity deviceListActivity;

    public AnnouncementLayoutListener(EmptyActivity activity) {
        this.emptyActivity = activity;
        this.deviceListActivity = null;
    }

    public AnnouncementLayoutListener(FtcDeviceListActivity activity) {
        this.emptyActivity = null;
        this.deviceListActivity = activity;
    }

    @Override
    public void onGlobalLayout() {
        // A null emptyActivity means the listener was built for FtcDeviceListActivity.
        if (emptyActivity != null) {
            if (EmptyActivity.getLayoutCount(emptyActivity) == 0) {
                EmptyActivity.callScrollWhenShown(emptyActivity);
            }
            // The count rises on every pass, including the first, so only a count of 0 scrolls.
            EmptyActivity.setLayoutCount(emptyActivity, EmptyActivity.getLayoutCount(emptyActivity) + 1);
        } else {
            if (FtcDeviceListActivity.getLayoutCount(deviceListActivity) == 0) {
                FtcDeviceListActivity.callScrollAnnouncementToTop(deviceListActivity);
            }
            FtcDeviceListActivity.setLayoutCount(deviceListActivity,
                FtcDeviceListActivity.getLayoutCount(deviceListActivity) + 1);
        }
    }
}
