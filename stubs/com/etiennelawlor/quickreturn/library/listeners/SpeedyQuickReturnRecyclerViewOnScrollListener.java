// Stand-in for the QuickReturn library (not served by any registry): scrolling down slides the header views
// (and the footer views, once a scroll step passes their threshold tag) out of sight; scrolling up brings them back.
package com.etiennelawlor.quickreturn.library.listeners;

import android.content.Context;
import android.view.View;
import android.view.animation.Animation;

import androidx.recyclerview.widget.RecyclerView;

import com.etiennelawlor.quickreturn.library.enums.QuickReturnViewType;
import com.melmero.trendsave.R;

import java.util.ArrayList;

public class SpeedyQuickReturnRecyclerViewOnScrollListener extends RecyclerView.OnScrollListener {
    private final ArrayList<View> headerViews;
    private final ArrayList<View> footerViews;
    private final Animation headerUp, headerDown, footerUp, footerDown;

    private SpeedyQuickReturnRecyclerViewOnScrollListener(Builder b) {
        headerViews = b.headerViews;
        footerViews = b.footerViews;
        headerUp = b.headerUp;
        headerDown = b.headerDown;
        footerUp = b.footerUp;
        footerDown = b.footerDown;
    }

    @Override
    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        if (dy == 0) return;
        boolean show = dy < 0;
        for (View v : headerViews) slide(v, show, show ? headerDown : headerUp);
        for (View v : footerViews) {
            Object threshold = v.getTag(R.id.scroll_threshold_key);
            if (threshold == null || Math.abs(dy) > (Integer) threshold) slide(v, show, show ? footerUp : footerDown);
        }
    }

    private static void slide(View v, boolean show, Animation animation) {
        int visibility = show ? View.VISIBLE : View.GONE;
        if (v == null || v.getVisibility() == visibility) return;
        v.setVisibility(visibility);
        if (animation != null) v.startAnimation(animation);
    }

    public static class Builder {
        private ArrayList<View> headerViews = new ArrayList<>();
        private ArrayList<View> footerViews = new ArrayList<>();
        private Animation headerUp, headerDown, footerUp, footerDown;

        /**
         * This stub ignores both the context and the view type, so the header and footer lists
         * both move whenever they are set; the library's builder uses the type to choose which
         * views react.
         */
        public Builder(Context context, QuickReturnViewType type) {
        }

        public Builder columnCount(int columnCount) { return this; }
        public Builder headerViews(ArrayList<View> views) { headerViews = views; return this; }
        public Builder footerViews(ArrayList<View> views) { footerViews = views; return this; }
        public Builder slideHeaderUpAnimation(Animation a) { headerUp = a; return this; }
        public Builder slideHeaderDownAnimation(Animation a) { headerDown = a; return this; }
        public Builder slideFooterUpAnimation(Animation a) { footerUp = a; return this; }
        public Builder slideFooterDownAnimation(Animation a) { footerDown = a; return this; }

        public SpeedyQuickReturnRecyclerViewOnScrollListener build() {
            return new SpeedyQuickReturnRecyclerViewOnScrollListener(this);
        }
    }
}
