// Stand-in for the phone maker's com.hihonor.uikit.phone.hwtextview.widget.HwTextView widget.
// Here it is a plain android.widget.TextView so layouts can inflate it.
package com.hihonor.uikit.phone.hwtextview.widget;

import android.content.Context;
import android.util.AttributeSet;

public class HwTextView extends android.widget.TextView {
    public HwTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
