/*
 * Draws a colored separator bar for each visible item of a feed RecyclerView, with height, color
 * and side margin read from a FeedConfig. getItemOffsets reserves the separator height above each
 * item. onDraw then paints one bar per child, underneath the item views.
 */
package com.zenvitec.buzzad.benefit.presentation.feed;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

public class FeedDividerItemDecoration extends RecyclerView.ItemDecoration {

    private final ColorDrawable dividerDrawable;
    private final FeedConfig feedConfig;

    public FeedDividerItemDecoration(FeedConfig feedConfig) {
        this.feedConfig = feedConfig;
        // With no separator color in the config the drawable is transparent, so the offset space
        // still appears but nothing visible is drawn.
        int color = feedConfig.getSeparatorColor() != null ? feedConfig.getSeparatorColor() : Color.TRANSPARENT;
        dividerDrawable = new ColorDrawable(color);
    }

    @Override
    public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
        super.getItemOffsets(outRect, view, parent, state);
        // Space is reserved above every item, the first one included. For example, a height of 2
        // pushes each child down by 2 px.
        outRect.top = feedConfig.getSeparatorHeight();
    }

    @Override
    public void onDraw(@NonNull Canvas canvas, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
        // Both ends are inset by the list padding plus the margin. For example, width 1080, no
        // padding and margin 16 give a bar from 16 to 1064.
        int dividerLeft = parent.getPaddingLeft() + feedConfig.getSeparatorHorizontalMargin();
        int dividerRight = parent.getWidth() - parent.getPaddingRight() - feedConfig.getSeparatorHorizontalMargin();

        int childCount = parent.getChildCount();
        for (int i = 0; i < childCount; i++) {
            View child = parent.getChildAt(i);

            RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();

            // The bar starts just below the child's bottom margin. A child ending at 300 with no
            // margin and a height of 2 gets a bar spanning 300 to 302.
            int dividerTop = child.getBottom() + params.bottomMargin;
            int dividerBottom = dividerTop + feedConfig.getSeparatorHeight();

            dividerDrawable.setBounds(dividerLeft, dividerTop, dividerRight, dividerBottom);
            dividerDrawable.draw(canvas);
        }
    }
}
