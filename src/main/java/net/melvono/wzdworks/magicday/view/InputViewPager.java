package net.melvono.wzdworks.magicday.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.viewpager.widget.ViewPager;

/**
 * ViewPager of the first-run setup whose swiping can be turned off, so the pages change only by
 * the screen's buttons.
 */
public class InputViewPager extends ViewPager {

    private boolean mPagingEnable = true;

    public InputViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setPagingEnable(boolean enable) {
        mPagingEnable = enable;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        return mPagingEnable && super.onTouchEvent(ev);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return mPagingEnable && super.onInterceptTouchEvent(ev);
    }
}
