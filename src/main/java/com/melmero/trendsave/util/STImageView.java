package com.melmero.trendsave.util;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * An ImageView whose height follows its width in the ratio mHeight:mWidth (when both are set).
 */
public class STImageView extends ImageView {
    public int mWidth;
    public int mHeight;

    public STImageView(Context context) {
        super(context);
    }

    public STImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (mWidth <= 0 || mHeight <= 0) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            return;
        }
        int width = MeasureSpec.getSize(widthMeasureSpec);
        setMeasuredDimension(width, width * mHeight / mWidth);
    }
}
