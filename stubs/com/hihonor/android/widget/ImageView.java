// Stand-in for the phone maker's com.hihonor.android.widget.ImageView widget.
// Here it is a plain android.widget.ImageView so layouts can inflate it.
package com.hihonor.android.widget;

import android.content.Context;
import android.util.AttributeSet;

public class ImageView extends android.widget.ImageView {
    public ImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
