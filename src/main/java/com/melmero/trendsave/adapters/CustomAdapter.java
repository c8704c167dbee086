/*
 * Supplies product rows through IRecyclerViewIntermediary and reports each product image once,
 * when Glide first finishes loading it. getViewHolder inflates a row whose ViewHolder finds its
 * views once. populateViewHolder sizes and clears the image view, fills the title, price, badge
 * and click handlers, then posts showImage 50 ms later. The load callback sends a view report
 * right away only when the parent shows this adapter: type 0 while TrendsAveMainActivity.isTAStart
 * is set, or type 1 while the visible tab equals this adapter's position. Otherwise it queues the
 * report in TrendsAveManager.trendsAveViewReports. displayedImages is shared by every row and
 * holds the URLs already handled.
 */
package com.melmero.trendsave.adapters;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.ParseException;
import android.os.Handler;
import androidx.recyclerview.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import android.graphics.drawable.Drawable;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.melmero.trendsave.R;
import com.melmero.trendsave.TrendsAveFunction;
import com.melmero.trendsave.TrendsAveManager;
import com.melmero.trendsave.headerfooterrecyclerview.IRecyclerViewIntermediary;
import com.melmero.trendsave.model.TrendsAveProduct;
import com.melmero.trendsave.model.TrendsAveViewReport;
import com.melmero.trendsave.ui.TrendsAveMainActivity;
import com.melmero.trendsave.util.MyPreference;
import com.melmero.trendsave.util.STImageView;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

public class CustomAdapter implements IRecyclerViewIntermediary{
    /**
     * The backing list, held as passed in; the count, the item lookup and binding all index into
     * it directly.
     */
    private List<TrendsAveProduct> mTrendsAveProducts;
    private int mLayoutId;
    private Context ctx;
    /**
     * URLs already reported or queued; a URL found here is skipped until clearDisplayImages runs.
     */
    private List<String> displayedImages = Collections.synchronizedList(new LinkedList<String>());
    private int parentType = -1;
    /**
     * This adapter's position within its parent, matched against the visible tab and used as the
     * key for impression counts and queued reports. Any method with a position parameter hides it.
     */
    private int position = -1;
    private boolean isMainImpression = false;
    /**
     * Receives row and go-shop clicks; it must be set before rows are clicked, since the click
     * handlers call it directly.
     */
    private OnItemClick listener;

    public CustomAdapter(Context context, int layoutId, List<TrendsAveProduct> TrendsAveProducts, int type, int pos, boolean isMain) {
        mTrendsAveProducts = TrendsAveProducts;
        mLayoutId = layoutId;
        ctx = context;
        parentType = type;
        position = pos;
        isMainImpression = isMain;
        displayedImages.clear();
    }

    /**
     * Callbacks for a tap on the whole row and on its go-shop image, each given the clicked view
     * and the item's index in the list.
     */
    public interface OnItemClick {
        void onItemClick(View itemView, int position);
        void onGoShop(View itemView, int position);
    }

    // Define the method that allows the parent activity or fragment to define the listener
    public void setOnItemClick(OnItemClick listener) {
        this.listener = listener;
    }

    @Override
    public int getItemCount() {
        return mTrendsAveProducts.size();
    }

    @Override
    public Object getItem(int position) {
        return mTrendsAveProducts.get(position);
    }

    @Override
    public RecyclerView.ViewHolder getViewHolder(ViewGroup viewGroup, int type) {
        // The row is inflated with no parent, so the layout_ attributes on the XML root are not
        // applied.
        View v = View.inflate(viewGroup.getContext(), mLayoutId, null);
        return new ViewHolder(v);
    }

    /**
     * All rows share the single view type 0.
     */
    @Override
    public int getItemViewType(int position) {
        return 0;
    }

    @Override
    public void populateViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        // Throws IndexOutOfBoundsException outside 0 to getItemCount() - 1; a null entry leaves
        // the recycled row as it was.
        final TrendsAveProduct item = mTrendsAveProducts.get(position);
        final ViewHolder holder = (ViewHolder)viewHolder;
        if (item != null) {
            // The image view's parent must be a FrameLayout for this cast. The height follows the
            // product's aspect ratio from the current width: width 360 with a product 600 wide and
            // 800 high gives 360 * 1.333 = 480.
            FrameLayout.LayoutParams rlp = (FrameLayout.LayoutParams) holder.mImageView1.getLayoutParams();
            float scaleHeight = (float)item.getHeight()/(float)item.getWidth();
            rlp.height = (int)((float)rlp.width * scaleHeight);
            holder.mImageView1.setLayoutParams(rlp);

            int maxWidth = 300;
            // Integer math, multiplied before divided: 300 * 500 / 700 = 214 after truncation. The
            // width must be nonzero, since integer division by zero throws.
            int H = (int) maxWidth * item.getHeight() / item.getWidth();
            holder.mImageView1.mWidth = maxWidth;
            holder.mImageView1.mHeight = H;
            // Clears the picture left by the row's previous item, so it does not show during the
            // 50 ms wait before the new load.
            holder.mImageView1.setImageResource(android.R.color.transparent);
            // getBgc must be hex color digits without '#'; parseColor throws
            // IllegalArgumentException for anything else.
            holder.mImageView1.setBackgroundColor(Color.parseColor(String.format("#%s", item.getBgc())));

            // The Handler uses the binding thread's looper, so showImage runs about 50 ms later
            // with this holder and item.
            Handler mHandler = new Handler();
            mHandler.postDelayed(new Runnable(){
                public void run(){
                    showImage(holder,item);
                }
            }, 50);

            holder.mTextView1.setTypeface(null, Typeface.NORMAL);
            // An at value of "0" hides the title. Otherwise each '|' becomes a line break, and a
            // null title clears the text left by the previous item.
            if (TextUtils.equals(item.getAt(), "0")) {
                holder.mTextView1.setVisibility(View.GONE);
            } else {
                holder.mTextView1.setVisibility(View.VISIBLE);
                if (item.getTitle() != null) {
                    holder.mTextView1.setText(item.getTitle().replace("|", "\n"));
                } else {
                    holder.mTextView1.setText("");
                }
            }

            if (holder.mTextView2 != null) {
                // The price shows only when it is non-empty and at is null or "2"; otherwise
                // INVISIBLE keeps its space in the layout.
                if (!TextUtils.isEmpty(item.getPrice()) && (item.getAt() == null || TextUtils.equals(item.getAt(), "2"))) {
                    holder.mTextView2.setVisibility(View.VISIBLE);
                    holder.mTextView2.setText(item.getPrice());
                } else {
                    holder.mTextView2.setVisibility(View.INVISIBLE);
                }
            }

            if (holder.mTextViewDesc != null) {
                if (!TextUtils.isEmpty(item.getDetail())) {
                    holder.mTextViewDesc.setVisibility(View.VISIBLE);
                    holder.mTextViewDesc.setText(item.getDetail());
                } else {
                    holder.mTextViewDesc.setVisibility(View.GONE);
                }
                holder.mTextViewDesc.setVisibility(View.GONE);
            }

            if (holder.mImageNew != null) {
                if (item.isNw()) {
                    // A row count of 3 uses its own badge drawable; any other row count uses the
                    // default one.
                    if(TrendsAveManager.get().getRowCount() == 3){
                        holder.mImageNew.setImageResource(R.drawable.ic_ta_new_item_3row);
                    } else {
                        holder.mImageNew.setImageResource(R.drawable.ic_ta_new_item);
                    }
                    holder.mImageNew.setVisibility(View.VISIBLE);
                } else {
                    holder.mImageNew.setVisibility(View.GONE);
                }
            }

            // Both click listeners are set again on every bind, so each one captures the index of
            // the item now shown in the row.
            if (holder.mImageGoShop != null) {
                holder.mImageGoShop.setVisibility(View.VISIBLE);
                holder.mImageGoShop.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        listener.onGoShop(v, position);
                    }
                });
            }

            holder.getView().setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    // Here position is the item index parameter, not the adapter field.
                    listener.onItemClick(v, position);
                }
            });

        }
    }

    /**
     * Finds the row's views once, when the holder is created. Views missing from the layout stay
     * null; the binding code checks for that on the price, description, badge and go-shop views,
     * but not on the image and title.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        STImageView mImageView1;
        TextView mTextView1;
        TextView mTextView2;
        TextView mTextViewDesc;
        TextView mTextViewEvent;
        Button mBtnLike;
        ImageView mImageNew;
        ImageView mImageCoop;
        ImageView mImageLike;
        ImageView mImageGoShop;
        View view;

        /**
         * Returns the inflated row root, the same view as itemView.
         */
        public View getView(){
            return view;
        }

        public ViewHolder(View itemView) {
            super(itemView);
            view = itemView;
            mImageView1 = itemView.findViewById(R.id.imageView);
            mTextView1 = itemView.findViewById(R.id.textViewTitle);
            mTextView2 = itemView.findViewById(R.id.textViewPrice);
            mTextViewDesc = itemView.findViewById(R.id.textViewDescript);
            mImageNew = itemView.findViewById(R.id.imgView_new_item);
            mImageGoShop = itemView.findViewById(R.id.goShop);
        }
    }

    void showImage(final ViewHolder holder, final TrendsAveProduct item) {
        final String data = item.getIu();
        final String sid = item.getSid();
        final String gd = item.getGd();
        final String apt = item.getApt();

        try {
            // Cross-fades the image in over 100 ms. Returning false from both callbacks leaves
            // Glide's default handling in place, so the drawable is still set on success.
            Glide.with(ctx).load(data).transition(DrawableTransitionOptions.withCrossFade(100)).diskCacheStrategy(DiskCacheStrategy.ALL).listener(new RequestListener<Drawable>() {
                @Override
                public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                    return false;
                }

                // Runs for every ready image, including cache hits, so the displayedImages check
                // is what limits reporting to once per URL.
                @Override
                public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                    // Report each image only the first time it is shown
                    boolean isShowViewReport = !displayedImages.contains(data);

                    if(isShowViewReport){
                        // Sends the report now only while this adapter is on screen: type 0 once
                        // the main activity flags its start, type 1 when its tab is the visible
                        // one. Every other case, including other parent types, queues the report
                        // under this adapter's position and creates the list on first use.
                        if (((parentType == 0) && (TrendsAveMainActivity.isTAStart)) ||
                                ((parentType == 1) && (TrendsAveMainActivity.getVisibleTab() == position))) {
                            try {
                                TrendsAveFunction.sendViewreport(sid, gd, "2", apt);
                                // A main-impression adapter also counts an impression for this
                                // position and stores the running total in MyPreference.
                                if (isMainImpression) {
                                    TrendsAveManager.get().addImpressionCnt(position);
                                    MyPreference.getInstance(ctx).put(TrendsAveManager.TA_IMPRESSION_COUNT_WITH_TAB,
                                            TrendsAveManager.get().getImpressionCount());
                                }
                            } catch (ParseException e) {
                                e.printStackTrace();
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        } else {
                            if (TrendsAveManager.trendsAveViewReports.get(position) == null) {
                                TrendsAveManager.trendsAveViewReports.put(position, new ArrayList<TrendsAveViewReport>());
                            }
                            TrendsAveManager.trendsAveViewReports.get(position).add(new TrendsAveViewReport("2", sid, gd, apt));
                        }
                        // The URL is recorded after sending or queuing, even when sending threw,
                        // so each URL is handled once.
                        displayedImages.add(data);
                    }
                    return false;
                }
            }).into(holder.mImageView1);
        } catch (Exception e) {
            // Any exception while building the request, for example from Glide.with, is printed,
            // and that image is left unloaded.
            e.printStackTrace();
        }
    }

    /**
     * Returns the live synchronized list, so callers see the adapter's record and can change it.
     */
    public List<String> getDisplayImages() {
        return displayedImages;
    }

    /**
     * Lets each image be reported again the next time it loads.
     */
    public void clearDisplayImages() {
        displayedImages.clear();
    }

}
