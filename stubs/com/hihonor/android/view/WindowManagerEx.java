// Stand-in for the phone maker's com.hihonor.android.view.WindowManagerEx. Here LayoutParamsEx
// writes its settings into the wrapped WindowManager.LayoutParams.
package com.hihonor.android.view;

import android.view.WindowManager;

public class WindowManagerEx {
    public static class LayoutParamsEx {
        private final WindowManager.LayoutParams params;

        public LayoutParamsEx(WindowManager.LayoutParams params) {
            this.params = params;
        }

        /** Mode 1 lets the window use the display's side (cutout) areas; other modes use the default. */
        public void setDisplaySideMode(int mode) {
            params.layoutInDisplayCutoutMode = mode == 1
                    ? WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_ALWAYS
                    : WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_DEFAULT;
        }

        public void addPrivateFlags(int flags) {
            params.privateFlags |= flags;
        }
    }
}
