// Stand-in for the phone maker's com.hihonor.android.content.ContextEx (platform extension API).
// Here each "AsUser" call does the plain Context call for this app's own user.
package com.hihonor.android.content;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Parcel;
import android.os.UserHandle;

public class ContextEx {
    public static Intent registerReceiverAsUser(Context context, BroadcastReceiver receiver, UserHandle user,
            IntentFilter filter, String permission, Handler handler, int flags) {
        return context.registerReceiver(receiver, filter, permission, handler, flags);
    }

    public static Intent registerReceiverAsUser(Context context, BroadcastReceiver receiver, UserHandle user,
            IntentFilter filter, String permission, Handler handler) {
        // Since API 34 a receiver for non-system broadcasts must say whether it is exported.
        return context.registerReceiver(receiver, filter, permission, handler, Context.RECEIVER_EXPORTED);
    }

    public static ComponentName startServiceAsUser(Context context, Intent intent, UserHandle user) {
        // The system hands the service a copy of the intent (it crosses a binder), so changes the
        // caller makes to its extras afterwards do not reach the service.
        Parcel parcel = Parcel.obtain();
        try {
            intent.writeToParcel(parcel, 0);
            parcel.setDataPosition(0);
            return context.startService(Intent.CREATOR.createFromParcel(parcel));
        } finally {
            parcel.recycle();
        }
    }

    public static boolean stopServiceAsUser(Context context, Intent intent, UserHandle user) {
        return context.stopService(intent);
    }

    public static void startActivityAsUser(Context context, Intent intent, Bundle options, UserHandle user) {
        // Like the platform call, it starts from any context: outside an activity in a new task.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent, options);
    }
}
