// Stand-in for the phone maker's com.hihonor.uikit.phone.hwcheckbox.widget.HwCheckBox widget.
// Here it is a plain android.widget.CheckBox so layouts can inflate it.
package com.hihonor.uikit.phone.hwcheckbox.widget;

import android.content.Context;
import android.util.AttributeSet;

public class HwCheckBox extends android.widget.CheckBox {
    public HwCheckBox(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
