/*
 * Presents any pager adapter as Integer.MAX_VALUE pages and folds each position onto a real page
 * by modulo. Creation, destruction and view matching all go to the wrapped adapter.
 */
package net.melvono.wzdworks.magicday.view.base;

import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;

/**
 * Wraps a pager adapter so that its pages repeat without end: position p shows real page
 * p % getRealCount().
 */
public class InfinitePagerAdapter extends PagerAdapter {
    private final PagerAdapter mAdapter;

    public InfinitePagerAdapter(PagerAdapter adapter) {
        mAdapter = adapter;
    }

    public int getRealCount() {
        return mAdapter.getCount();
    }

    @Override
    public int getCount() {
        // An empty wrapped adapter reports 0 pages, so the modulo below never divides by zero.
        return getRealCount() == 0 ? 0 : Integer.MAX_VALUE;
    }

    @NonNull
    @Override
    public Object instantiateItem(@NonNull ViewGroup container, int position) {
        // For example, with 3 real pages, position 7 shows page 7 % 3 = 1.
        return mAdapter.instantiateItem(container, position % getRealCount());
    }

    @Override
    public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        mAdapter.destroyItem(container, position % getRealCount(), object);
    }

    @Override
    public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
        return mAdapter.isViewFromObject(view, object);
    }
}
