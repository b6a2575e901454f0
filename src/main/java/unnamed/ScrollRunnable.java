/*
 * Runnable that resets a ScrollView to its top, for whichever activity it was built with.
 */
package unnamed;

import com.hihonor.android.wfdft.ui.EmptyActivity;
import com.hihonor.android.wfdft.ui.FtcDeviceListActivity;
import com.hihonor.android.widget.ScrollView;

/**
 * Scrolls the announcement dialog's text to its top once the view has been laid out.
 */
public class ScrollRunnable implements Runnable {
    /**
     * Exactly one of the two activity fields is non-null, and the constructor used decides which
     * activity's scroll view is read.
     */
    public final EmptyActivity emptyActivity;

    public final FtcDeviceListActivity deviceListActivity;

    public ScrollRunnable(EmptyActivity activity) {
        this.emptyActivity = activity;
        this.deviceListActivity = null;
    }

    public ScrollRunnable(FtcDeviceListActivity activity) {
        this.emptyActivity = null;
        this.deviceListActivity = activity;
    }

    @Override
    public void run() {
        ScrollView scrollView = emptyActivity != null
            ? EmptyActivity.getScrollView(emptyActivity)
            : FtcDeviceListActivity.getScrollView(deviceListActivity);
        // The view may be missing when this runs; in that case only a warning is logged.
        if (scrollView == null) {
            AppLogger.warn("ScrollRunnable", "scroll view is null");
            return;
        }
        scrollView.scrollTo(0, 0);
    }
}
