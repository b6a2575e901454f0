// Stand-in for the phone maker's com.hihonor.android.app.ActivityManagerEx. Here it hands on to
// the platform's own answer: the user now in the foreground.
package com.hihonor.android.app;

import android.app.ActivityManager;

public class ActivityManagerEx {
    public static int getCurrentUser() {
        return ActivityManager.getCurrentUser();
    }
}
