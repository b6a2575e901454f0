// Stand-in for the phone maker's com.hihonor.android.util.HwNotchSizeUtil. Here the notch is the
// default display's cutout: its top bounding rect (or first one) gives {width, height}.
package com.hihonor.android.util;

import android.content.Context;
import android.graphics.Rect;
import android.hardware.display.DisplayManager;
import android.view.Display;
import android.view.DisplayCutout;

import java.util.List;

import unnamed.AppContextHolder;

/**
 * Reports no notch (false, or a null size) when the app context, default display or cutout is
 * missing, or the cutout has no bounding rects.
 */
public class HwNotchSizeUtil {
    public static boolean hasNotchInScreen() {
        return getNotchRect() != null;
    }

    public static int[] getNotchSize() {
        Rect rect = getNotchRect();
        return rect == null ? null : new int[] {rect.width(), rect.height()};
    }

    private static Rect getNotchRect() {
        Context context = AppContextHolder.getContext();
        if (context == null) {
            return null;
        }
        DisplayManager displayManager = context.getSystemService(DisplayManager.class);
        Display display = displayManager == null ? null : displayManager.getDisplay(Display.DEFAULT_DISPLAY);
        DisplayCutout cutout = display == null ? null : display.getCutout();
        if (cutout == null) {
            return null;
        }
        Rect top = cutout.getBoundingRectTop();
        if (!top.isEmpty()) {
            return top;
        }
        List<Rect> rects = cutout.getBoundingRects();
        return rects.isEmpty() ? null : rects.get(0);
    }
}
