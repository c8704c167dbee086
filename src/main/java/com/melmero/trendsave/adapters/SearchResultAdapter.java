/*
 * Shows search results as recycler cards in a layout chosen by the caller. Binding follows the
 * same steps as the favorites list: the image view is sized to the product's proportions and its
 * background is set from the product colour. A task posted 10 ms later then loads the picture
 * through showImage with Glide, unless the activity is finishing or destroyed. Unlike the
 * favorites list, this one shows the price for some products and shows a new-item badge according
 * to the product's flag. The context must be an Activity, because the delayed task casts it to
 * one.
 */
package com.melmero.trendsave.adapters;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Handler;
import androidx.recyclerview.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.melmero.trendsave.R;
import com.melmero.trendsave.model.TrendsAveProduct;
import com.melmero.trendsave.util.STImageView;

import java.util.List;

public class SearchResultAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {


    private int mLayoutId;
    private Context ctx;
    /**
     * The list is held by reference, so getItemCount and onBindViewHolder see the caller's later
     * changes.
     */
    private List<TrendsAveProduct> mTrendsAveProducts;

    public SearchResultAdapter(Context context, int layoutId, List<TrendsAveProduct> products) {
        mLayoutId = layoutId;
        ctx = context;
        mTrendsAveProducts = products;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext())
                .inflate(mLayoutId, parent, false);
        return new ViewHolder(v);
    }


    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
        // Only holders made by onCreateViewHolder are bound; any other holder type is left
        // untouched.
        if (holder instanceof ViewHolder) {
            final ViewHolder itemViewHolder = (ViewHolder)holder;
            final TrendsAveProduct item = mTrendsAveProducts.get(position);

            if (position >= 0 && item != null) {
                //setting for image
                int width = item.getWidth();
                int height = item.getHeight();
                int newWidth = 300;
                // This is the integer target size at width 300: a 400 by 200 image gives 200 * 300
                // / 400 = 150. A width of zero throws ArithmeticException here, before any view is
                // changed.
                int newHeight = height * newWidth / width;
                FrameLayout.LayoutParams rlp = (FrameLayout.LayoutParams) itemViewHolder.mImageView1.getLayoutParams();
                float ratio = (float) item.getHeight() / item.getWidth();
                // Keeps the view's width and derives its height from it, e.g. ratio 0.5 on width
                // 300 gives 150.
                rlp.height = (int) (rlp.width * ratio);
                itemViewHolder.mImageView1.setLayoutParams(rlp);

                itemViewHolder.mImageView1.mWidth = newWidth;
                itemViewHolder.mImageView1.mHeight = newHeight;
                // The colour is stored without '#', so the prefix is added before
                // Color.parseColor, which throws on an invalid value.
                itemViewHolder.mImageView1.setBackgroundColor(Color.parseColor(String.format("#%s", item.getBgc())));
                //load image after a short delay
                Handler mHandler = new Handler();
                // The runnable keeps this holder and item. The activity check keeps Glide from
                // loading into a finishing or destroyed activity.
                mHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        Activity activity = (Activity) ctx;
                        if (activity.isFinishing() || activity.isDestroyed()) {
                            return;
                        }
                        showImage(itemViewHolder, item);
                    }
                }, 10);

                itemViewHolder.mTextView1.setTypeface(null, Typeface.NORMAL);
                // The title is hidden when at is "0" and shown otherwise, with each '|' turned
                // into a line break. A null title shows empty text.
                if (TextUtils.equals(item.getAt(), "0"))
                    itemViewHolder.mTextView1.setVisibility(View.GONE);
                else {
                    itemViewHolder.mTextView1.setVisibility(View.VISIBLE);
                    if (item.getTitle() != null) {
                        itemViewHolder.mTextView1.setText(item.getTitle().replace("|", "\n"));
                    } else {
                        itemViewHolder.mTextView1.setText("");
                    }
                }
                if (itemViewHolder.mTextView2 != null) {
                    // The price shows only when it is non-empty and at is null or "2"; at "1" with
                    // a price keeps it hidden. INVISIBLE keeps the row's space, unlike GONE.
                    if (!TextUtils.isEmpty(item.getPrice()) && (item.getAt() == null || TextUtils.equals(item.getAt(), "2"))) {
                        itemViewHolder.mTextView2.setVisibility(View.VISIBLE);
                        itemViewHolder.mTextView2.setText(item.getPrice());
                    } else {
                        itemViewHolder.mTextView2.setVisibility(View.INVISIBLE);
                    }
                }

                //Setting new ICON
                if (itemViewHolder.mImageNew != null) {
                    // The badge view is optional in the layout; when present, it is visible only
                    // for products flagged new.
                    if (item.isNw())
                        itemViewHolder.mImageNew.setVisibility(View.VISIBLE);
                    else
                        itemViewHolder.mImageNew.setVisibility(View.GONE);
                }
            }
        }
    }


    @Override
    public int getItemCount() {
        return mTrendsAveProducts.size();
    }

    /**
     * Loads the url without a transition and keeps both the source and the decoded image in
     * Glide's disk cache.
     */
    void showImage(final ViewHolder holder, final TrendsAveProduct item) {
        //get url address
        String data = item.getIu();

        //Load image using Glide
        Glide.with(ctx)
                .load(data)
                .dontAnimate()
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .into(holder.mImageView1);
    }

    /**
     * The constructor looks up five views; the remaining fields stay null.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        STImageView mImageView1;
        TextView mTextView1;
        TextView mTextView2;
        TextView mTextViewDesc;
        TextView mTextViewEvent;
        ImageView mImageLike;
        ImageView mImageNew;
        ImageView mImageCoop;
        Button mBtnLike;

        public ViewHolder(View itemView) {
            super(itemView);
            mImageView1 = (STImageView) itemView.findViewById(R.id.imageView);
            mTextView1 = (TextView) itemView.findViewById(R.id.textViewTitle);
            mTextView2 = (TextView) itemView.findViewById(R.id.textViewPrice);
            mTextViewDesc = (TextView) itemView.findViewById(R.id.textViewDescript);
            mImageNew = (ImageView)itemView.findViewById(R.id.imgView_new_item);
        }
    }
}
