/*
 * Binds a list of favorite products to recycler cards. onCreateViewHolder inflates the layout
 * given to the constructor, and the ViewHolder finds the views in it. onBindViewHolder sizes the
 * image to the product's proportions, paints its background colour, sets or hides the title and
 * hides the price. It then posts a delayed task that calls showImage to load the picture with
 * Glide. The list is shared with the caller, and clearData empties it in place before notifying
 * the RecyclerView. The context must be an Activity, because both binding and the delayed task
 * cast it to one.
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

public class FavoriteAveAdapter extends RecyclerView.Adapter<FavoriteAveAdapter.ViewHolder> {

    private int mLayoutId;
    private Context ctx;
    private List<TrendsAveProduct> mProducts;

    public FavoriteAveAdapter(Context context, int layoutId, List<TrendsAveProduct> products) {
        mLayoutId = layoutId;
        ctx = context;
        mProducts = products;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext())
                .inflate(mLayoutId, parent, false);
        return new ViewHolder(v);
    }


    @Override
    public void onBindViewHolder(final FavoriteAveAdapter.ViewHolder holder, int position) {
        final TrendsAveProduct item = mProducts.get(position);
        String uri = item.getIu();
        if (position >= 0 && item != null) {
            ((Activity)ctx).getWindowManager().getDefaultDisplay();
            FrameLayout.LayoutParams rlp = (FrameLayout.LayoutParams) holder.mImageView1.getLayoutParams();
            // The height follows the product's proportions from the view's current width: a 600 by
            // 900 product gives ratio 1.5, so a layout width of 200 becomes a height of 300.
            float ratio = (float) item.getHeight() / item.getWidth();
            rlp.height = (int) (rlp.width * ratio);
            holder.mImageView1.setLayoutParams(rlp);

            //setting for image
            int width = item.getWidth();
            int height = item.getHeight();
            int newWidth = 300;
            // This is the target size for the STImageView at a fixed width of 300, in integer
            // arithmetic: 600 by 900 gives 900 * 300 / 600 = 450. A product width of zero makes
            // this division throw ArithmeticException.
            int newHeight = height * newWidth / width;

            holder.mImageView1.mWidth = newWidth;
            holder.mImageView1.mHeight = newHeight;

            // The stored colour has no leading '#', so one is added, e.g. FFEEDD becomes #FFEEDD.
            // Color.parseColor throws IllegalArgumentException if the result is not a valid
            // colour.
            holder.mImageView1.setBackgroundColor(Color.parseColor(String.format("#%s", item.getBgc())));

            //load image after a short delay
            Handler mHandler = new Handler();
            // The task runs on the binding thread's looper 500 ms later and keeps this holder and
            // item. It checks the activity first, so Glide is not asked to load into one that is
            // finishing or destroyed.
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    Activity activity = (Activity) ctx;
                    if (activity.isFinishing() || activity.isDestroyed()) {
                        return;
                    }
                    showImage(holder, item);
                }
            }, 500);

            holder.mTextView1.setTypeface(null, Typeface.NORMAL);
            // An at value of "0" hides the title. TextUtils.equals also accepts null, so a null at
            // shows the title, with each '|' turned into a line break.
            if (TextUtils.equals(item.getAt(), "0"))
                holder.mTextView1.setVisibility(View.GONE);
            else {
                holder.mTextView1.setVisibility(View.VISIBLE);
                if (item.getTitle() != null) {
                    holder.mTextView1.setText(item.getTitle().replace("|", "\n"));
                } else {
                    holder.mTextView1.setText("");
                }
            }

            // The price view is optional in the layout and is always hidden in this list.
            if (holder.mTextView2 != null) {
                holder.mTextView2.setVisibility(View.GONE);
            }
        }
    }


    @Override
    public int getItemCount() {
        return mProducts.size();
    }

    void showImage(final FavoriteAveAdapter.ViewHolder holder, final TrendsAveProduct item) {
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
     * The constructor looks up only the first four views; the other fields stay null.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        STImageView mImageView1;
        TextView mTextView1;
        TextView mTextView2;
        TextView mTextViewDesc;
        TextView mTextViewEvent;
        ImageView mImageLike;
        ImageView mImageCoop;
        Button mBtnLike;

        public ViewHolder(View itemView) {
            super(itemView);
            mImageView1 = (STImageView) itemView.findViewById(R.id.imageView);
            mTextView1 = (TextView) itemView.findViewById(R.id.textViewTitle);
            mTextView2 = (TextView) itemView.findViewById(R.id.textViewPrice);
            mTextViewDesc = (TextView) itemView.findViewById(R.id.textViewDescript);
        }
    }

    /**
     * Removes the front element once per original element, so the shared list ends empty, then
     * sends one range notice covering every former row. An empty list sends no notice.
     */
    public void clearData() {
        int size = mProducts.size();
        if (size > 0) {
            for (int i = 0; i < size; i++) {
                mProducts.remove(0);
            }
            notifyItemRangeRemoved(0, size);
        }
    }

}
