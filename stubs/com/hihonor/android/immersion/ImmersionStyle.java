// Stand-in for the phone maker's com.hihonor.android.immersion.ImmersionStyle. Here the primary
// color is the theme's android:colorPrimary, and the suggested foreground style is 1 (light
// foreground) for a dark color and 0 (dark foreground) for a light one.
package com.hihonor.android.immersion;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;

public class ImmersionStyle {
    public static int getPrimaryColor(Context context) {
        TypedArray array = context.obtainStyledAttributes(new int[] {android.R.attr.colorPrimary});
        try {
            return array.getColor(0, Color.WHITE);
        } finally {
            array.recycle();
        }
    }

    public static int getSuggestionForgroundColorStyle(int color) {
        return Color.luminance(color) < 0.5f ? 1 : 0;
    }
}
