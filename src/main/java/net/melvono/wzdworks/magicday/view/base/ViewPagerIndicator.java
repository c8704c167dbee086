/*
 * Lays out a centered row with one image per page of a ViewPager and marks the image for the
 * current page as selected. setViewPager binds the pager, registers a page-change callback and
 * builds the images; notifyDataSetChanged rebuilds them from the bound pager after its adapter
 * changes, so setViewPager must run first. For an InfinitePagerAdapter both the image count and
 * the selected index use the real page count instead of the adapter's count. Spacing and drawable
 * come from XML attributes read in the constructor.
 */
package net.melvono.wzdworks.magicday.view.base;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import net.melvono.wzdworks.magicday.R;

/**
 * 사용자가 지정한 view pager를 위한 indicator 구현 클래스.
 */

public class ViewPagerIndicator extends LinearLayout {

    /**
     * Set by setViewPager and read by notifyDataSetChanged and updateIndicator.
     */
    private ViewPager mViewPager;
    /**
     * Left margin in pixels put before every image except the first; 0 when the attribute is not
     * set.
     */
    private int       mIndicatorSpacing;
    /**
     * Drawable given to every image; 0 when the attribute is not set.
     */
    private int       mIndicatorDrawableID;

    private Context   mContext;

    public ViewPagerIndicator(Context context) {
        this(context, null);
    }

    public ViewPagerIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);

        TypedArray a  = context.obtainStyledAttributes(attrs, R.styleable.ViewPagerIndicator);
        mIndicatorSpacing     = a.getDimensionPixelSize(R.styleable.ViewPagerIndicator_indicator_spacing , 0);
        mIndicatorDrawableID  = a.getResourceId(R.styleable.ViewPagerIndicator_indicator_drawable, 0);

        a.recycle();

        setGravity(Gravity.CENTER);
    }

    public void setViewPager(ViewPager viewPager) {
        // Binding the same pager again returns early, so no images are rebuilt and no listener is
        // added twice.
        if (mViewPager == viewPager) {
            return;
        }

        PagerAdapter adapter = viewPager.getAdapter();
        if (adapter == null) {
            throw new IllegalStateException("ViewPager does not have adapter instance.");
        }

        mViewPager = viewPager;
        // Removes every page change listener on the pager, including ones added elsewhere, before
        // adding this one, so the indicator gets one callback per selection.
        mViewPager.clearOnPageChangeListeners();
        mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageSelected(int position) {
                updateIndicator(position);
            }

            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {}

            @Override
            public void onPageScrollStateChanged(int arg0) {}

        });

        int count = adapter.getCount();

        if (adapter instanceof InfinitePagerAdapter) {
            // An infinite adapter reports more pages than it really holds, so the real count sets
            // the number of images: 3 real pages give 3 images.
            count = ((InfinitePagerAdapter) adapter).getRealCount();
        }

        // Old images are removed first so a rebind does not append a second set.
        removeAllViews();

        for (int i=0; i<count; i++) {
            ResizableImageView view = new ResizableImageView(getContext());
            LinearLayout.LayoutParams params =
                    new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
            // With 8 px spacing and 3 pages the left margins are 0, 8, 8, leaving gaps only
            // between images.
            params.setMargins(i == 0 ? 0 : mIndicatorSpacing, 0, 0, 0);
            view.setLayoutParams(params);
            view.setScaleType(ImageView.ScaleType.FIT_XY);
            view.setAdjustViewBounds(true);
            view.setImageResource(mIndicatorDrawableID);
            addView(view);
        }

        // Marks the current page at once, since onPageSelected fires only on later changes.
        updateIndicator(mViewPager.getCurrentItem());
    }

    /**
     * Rebuilds the images like setViewPager but leaves the listeners alone; throws
     * IllegalStateException if the pager has lost its adapter.
     */
    public void notifyDataSetChanged() {
        PagerAdapter adapter = mViewPager.getAdapter();
        if (adapter == null) {
            throw new IllegalStateException("ViewPager does not have adapter instance.");
        }

        int count = adapter.getCount();

        if (adapter instanceof InfinitePagerAdapter) {
            count = ((InfinitePagerAdapter) adapter).getRealCount();
        }

        removeAllViews();

        for (int i=0; i<count; i++) {
            ResizableImageView view = new ResizableImageView(getContext());
            LinearLayout.LayoutParams params =
                    new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
            params.setMargins(i == 0 ? 0 : mIndicatorSpacing, 0, 0, 0);
            view.setLayoutParams(params);
            view.setScaleType(ImageView.ScaleType.FIT_XY);
            view.setAdjustViewBounds(true);
            view.setImageResource(mIndicatorDrawableID);
            addView(view);
        }

        updateIndicator(mViewPager.getCurrentItem());
    }

    /**
     * Maps a pager position to an image index and selects only that child, deselecting all the
     * others.
     */
    public void updateIndicator(int index) {
        PagerAdapter adapter = mViewPager.getAdapter();
        try {
            if (adapter instanceof InfinitePagerAdapter) {
                // Wraps positions of an infinite adapter: position 7 with 3 real pages selects
                // image 1.
                index = index % ((InfinitePagerAdapter) adapter).getRealCount();
            }
        }
        catch (Exception e) {
            // If the modulo throws, as with a real count of zero, the first image is selected.
            index = 0; }

        int count = getChildCount();
        // An index outside 0 to count-1 leaves every image deselected.
        for (int i=0; i<count; i++) {
            View indicator = getChildAt(i);
            boolean selected = (i == index);
            indicator.setSelected(selected);
        }
    }


}
