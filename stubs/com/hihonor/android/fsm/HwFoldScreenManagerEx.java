// Stand-in for the phone maker's com.hihonor.android.fsm.HwFoldScreenManagerEx. Here a device is
// foldable when it reports a hinge angle sensor.
package com.hihonor.android.fsm;

import android.content.Context;
import android.content.pm.PackageManager;

import unnamed.AppContextHolder;

public class HwFoldScreenManagerEx {
    public static boolean isFoldable() {
        Context context = AppContextHolder.getContext();
        return context != null
                && context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_SENSOR_HINGE_ANGLE);
    }
}
