/*
 * Holds the activity and forwards every click to its onBackPressed, so Up follows whatever the
 * activity does for Back.
 */
package unnamed;

import android.view.View;

import com.hihonor.android.wfdft.ui.FtcDeviceListActivity;

/**
 * The toolbar's Up button closes the share screen like Back.
 */
public class ToolbarNavigationListener implements View.OnClickListener {
    public final FtcDeviceListActivity activity;

    public ToolbarNavigationListener(FtcDeviceListActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        activity.onBackPressed();
    }
}
