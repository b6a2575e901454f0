// Stand-in for the phone maker's com.hihonor.android.widget.ScrollView widget.
// Here it is a plain android.widget.ScrollView so layouts can inflate it.
package com.hihonor.android.widget;

import android.content.Context;
import android.util.AttributeSet;

public class ScrollView extends android.widget.ScrollView {
    public ScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
