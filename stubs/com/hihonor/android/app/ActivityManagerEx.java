// Stand-in for the phone maker's com.hihonor.android.app.ActivityManagerEx. Here the foreground
// user is taken to be the user this process runs as.
package com.hihonor.android.app;

import com.hihonor.android.os.UserHandleEx;

public class ActivityManagerEx {
    public static int getCurrentUser() {
        return UserHandleEx.myUserId();
    }
}
