package com.melmero.trendsave.util;

import android.content.Context;
import android.graphics.Rect;
import android.view.View;

import androidx.annotation.DimenRes;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Spacing between the tiles of a horizontal strip (recent and related products): left and right only.
 */
public class RelatedItemOffsetDecoration extends RecyclerView.ItemDecoration {
    private final int offset;

    public RelatedItemOffsetDecoration(Context ctx, @DimenRes int offsetId) {
        offset = ctx.getResources().getDimensionPixelSize(offsetId);
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        outRect.set(offset, 0, offset, 0);
    }
}
