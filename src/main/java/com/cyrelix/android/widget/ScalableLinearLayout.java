package com.cyrelix.android.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

/**
 * Container of the app's layouts that lines up its children as a LinearLayout does.
 */
public class ScalableLinearLayout extends LinearLayout {

    public ScalableLinearLayout(Context context) {
        super(context);
    }

    public ScalableLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
