// Stand-in for the phone maker's com.hihonor.android.widget.ListView widget.
// Here it is a plain android.widget.ListView so layouts can inflate it.
package com.hihonor.android.widget;

import android.content.Context;
import android.util.AttributeSet;

public class ListView extends android.widget.ListView {
    public ListView(Context context) {
        super(context);
    }

    public ListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
