/*
 * Draws only three rows, the current item between dimmed neighbours, and rebuilds them from the
 * adapter on every change. Touch input is clamped into a new index and passed to setCurrentItem,
 * which notifies the change listeners and redraws.
 */
package net.melvono.wzdworks.magicday.view.base.wheel;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * Picker wheel: shows the current item between its neighbours. A drag moves the selection by
 * whole items; a tap above or below the centre moves it by one.
 */
public class WheelView extends LinearLayout {

    private WheelViewAdapter mAdapter = null;
    private int mCurrentItem = 0;
    private final List<OnWheelChangedListener> mChangingListeners = new ArrayList<>();
    private float mDownY;

    public WheelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER);
    }

    public void setViewAdapter(WheelViewAdapter adapter) {
        // The current index is kept across a new adapter even when it lies past the new item
        // count; the date picker sets it again afterwards.
        mAdapter = adapter;
        updateItems();
    }

    public int getCurrentItem() {
        return mCurrentItem;
    }

    public void setCurrentItem(int index) {
        setCurrentItem(index, false);
    }

    /**
     * An index outside the adapter's items is ignored.
     */
    public void setCurrentItem(int index, boolean animated) {
        if (mAdapter == null || index < 0 || index >= mAdapter.getItemsCount()) {
            return;
        }
        if (index != mCurrentItem) {
            int old = mCurrentItem;
            mCurrentItem = index;
            // Listeners hear only real changes, and the loop runs over a copy so that a listener
            // may add another while being notified.
            for (OnWheelChangedListener listener : new ArrayList<>(mChangingListeners)) {
                listener.onChanged(this, old, index);
            }
        }
        updateItems();
    }

    public void addChangingListener(OnWheelChangedListener listener) {
        mChangingListeners.add(listener);
    }

    private void updateItems() {
        removeAllViews();
        if (mAdapter == null) {
            return;
        }
        // Rows for index - 1 and index + 1 come back null from the text adapters at the ends, so
        // the first and last items show with one neighbour.
        for (int i = mCurrentItem - 1; i <= mCurrentItem + 1; i++) {
            View item = mAdapter.getItem(i, null, this);
            if (item != null) {
                item.setAlpha(i == mCurrentItem ? 1f : 0.4f);
                addView(item, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1f));
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled() || mAdapter == null) {
            return false;
        }
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            mDownY = event.getY();
        } else if (event.getAction() == MotionEvent.ACTION_UP) {
            float dy = event.getY() - mDownY;
            // One item is a third of the height; the minimum of 1 keeps the division from failing
            // on a view that has not been laid out.
            int itemHeight = Math.max(1, getHeight() / 3);
            int step;
            if (Math.abs(dy) > ViewConfiguration.get(getContext()).getScaledTouchSlop()) {
                // Dragging down moves to earlier items: with a height of 300 and dy of 250, step
                // is -round(2.5) = -3.
                step = -Math.round(dy / itemHeight);
            } else {
                // A tap in the top third steps back, one in the bottom third steps forward, and
                // one in the middle stays put.
                step = event.getY() < itemHeight ? -1 : (event.getY() > 2 * itemHeight ? 1 : 0);
            }
            int count = mAdapter.getItemsCount();
            setCurrentItem(Math.max(0, Math.min(count - 1, mCurrentItem + step)), true);
        }
        // Claiming the down event is what lets the up event reach this view.
        return true;
    }
}
