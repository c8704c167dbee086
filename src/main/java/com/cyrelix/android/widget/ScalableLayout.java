package com.cyrelix.android.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * Container of the app's layouts; its children are laid over one another as in a FrameLayout.
 */
public class ScalableLayout extends FrameLayout {

    public ScalableLayout(Context context) {
        super(context);
    }

    public ScalableLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
