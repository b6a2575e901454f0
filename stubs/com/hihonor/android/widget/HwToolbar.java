// Stand-in for the phone maker's com.hihonor.android.widget.HwToolbar widget. Here it is a plain
// android.widget.Toolbar; with no separate split bar, the split background is the toolbar's own.
package com.hihonor.android.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.Toolbar;

public class HwToolbar extends Toolbar {
    public HwToolbar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setSplitBackgroundDrawable(Drawable drawable) {
        setBackground(drawable);
    }
}
