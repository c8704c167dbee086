package com.melmero.trendsave.headerfooterrecyclerview;

import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import java.util.ArrayList;
import java.util.List;

/**
 * Shows header views, then the intermediary's items, then footer views. The intermediary is called with item
 * indexes (adapter position less the header count); headers and footers span the whole row.
 */
public class RecyclerViewHeaderFooterAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private static final int TYPE_HEADER = Integer.MIN_VALUE;
    private static final int TYPE_FOOTER = Integer.MIN_VALUE + 1;

    private final RecyclerView.LayoutManager manager;
    private final IRecyclerViewIntermediary intermediary;
    private final List<View> headers = new ArrayList<>();
    private final List<View> footers = new ArrayList<>();

    public RecyclerViewHeaderFooterAdapter(RecyclerView.LayoutManager manager, IRecyclerViewIntermediary intermediary) {
        this.manager = manager;
        this.intermediary = intermediary;
        if (manager instanceof GridLayoutManager) {
            final GridLayoutManager grid = (GridLayoutManager) manager;
            grid.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                @Override
                public int getSpanSize(int position) {
                    int type = getItemViewType(position);
                    if (type == TYPE_HEADER || type == TYPE_FOOTER) return grid.getSpanCount();
                    Object item = RecyclerViewHeaderFooterAdapter.this.intermediary.getItem(position - headers.size());
                    return item instanceof IGridItem ? ((IGridItem) item).getGridSpan() : 1;
                }
            });
        }
    }

    public void addHeader(View view) {
        headers.add(view);
        notifyItemInserted(headers.size() - 1);
    }

    public void addFooter(View view) {
        footers.add(view);
        notifyItemInserted(getItemCount() - 1);
    }

    public int getHeaderSize() {
        return headers.size();
    }

    public int getFootSize() {
        return footers.size();
    }

    @Override
    public int getItemCount() {
        return headers.size() + intermediary.getItemCount() + footers.size();
    }

    @Override
    public int getItemViewType(int position) {
        if (position < headers.size()) return TYPE_HEADER;
        if (position >= headers.size() + intermediary.getItemCount()) return TYPE_FOOTER;
        return intermediary.getItemViewType(position - headers.size());
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType != TYPE_HEADER && viewType != TYPE_FOOTER) {
            return intermediary.getViewHolder(parent, viewType);
        }
        FrameLayout frame = new FrameLayout(parent.getContext());
        if (manager instanceof StaggeredGridLayoutManager) {
            StaggeredGridLayoutManager.LayoutParams lp = new StaggeredGridLayoutManager.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            lp.setFullSpan(true);
            frame.setLayoutParams(lp);
        } else {
            frame.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        }
        return new RecyclerView.ViewHolder(frame) { };
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        int type = getItemViewType(position);
        if (type != TYPE_HEADER && type != TYPE_FOOTER) {
            intermediary.populateViewHolder(holder, position - headers.size());
            return;
        }
        View view = type == TYPE_HEADER ? headers.get(position)
                : footers.get(position - headers.size() - intermediary.getItemCount());
        FrameLayout frame = (FrameLayout) holder.itemView;
        if (view.getParent() != null) ((ViewGroup) view.getParent()).removeView(view);
        frame.removeAllViews();
        frame.addView(view, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
    }
}
