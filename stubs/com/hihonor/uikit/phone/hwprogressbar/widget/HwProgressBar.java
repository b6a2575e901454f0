// Stand-in for the phone maker's com.hihonor.uikit.phone.hwprogressbar.widget.HwProgressBar widget.
// Here it is a plain horizontal android.widget.ProgressBar (0..100 by default) showing a percentage.
package com.hihonor.uikit.phone.hwprogressbar.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ProgressBar;

public class HwProgressBar extends ProgressBar {
    public HwProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs, android.R.attr.progressBarStyleHorizontal);
    }
}
