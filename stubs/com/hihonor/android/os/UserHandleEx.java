// Stand-in for the phone maker's com.hihonor.android.os.UserHandleEx. Here it maps user ids to
// android.os.UserHandle: -1 is all users, -2 the current user (this process's user).
package com.hihonor.android.os;

import android.os.Process;
import android.os.UserHandle;

public class UserHandleEx {
    /** Uids of one user span this many values (android.os.UserHandle.PER_USER_RANGE). */
    private static final int PER_USER_RANGE = 100000;

    public static final UserHandle ALL = UserHandle.ALL;

    public static int myUserId() {
        return Process.myUid() / PER_USER_RANGE;
    }

    public static UserHandle getUserHandle(int userId) {
        if (userId == -1) {
            return ALL;
        }
        if (userId == -2) {
            return Process.myUserHandle();
        }
        return UserHandle.getUserHandleForUid(userId * PER_USER_RANGE);
    }
}
