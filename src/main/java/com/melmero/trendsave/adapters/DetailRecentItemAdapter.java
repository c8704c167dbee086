/*
 * Binds a list of products to RecyclerView rows showing an image plus an optional title and price.
 * onBindViewHolder fills the texts and calls setPagerImage. setPagerImage paints the product's
 * background color, loads its image with Glide, and plays a fade-in once the image is ready. The
 * list is held as passed in and exposed by getItems, so callers can change it in place.
 */
package com.melmero.trendsave.adapters;

import android.content.Context;
import android.graphics.Color;
import androidx.recyclerview.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import android.graphics.drawable.Drawable;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.melmero.trendsave.R;
import com.melmero.trendsave.model.TrendsAveProduct;

import java.util.ArrayList;

public class DetailRecentItemAdapter extends RecyclerView.Adapter<DetailRecentItemAdapter.ViewHolder> {
    private ArrayList<TrendsAveProduct> products;

    private Context ctx;
    private int layoutId;
    /**
     * Keeps the given list itself, not a copy; getItemCount and binding read it directly.
     */
    public DetailRecentItemAdapter(Context ctx, ArrayList<TrendsAveProduct> products, int layoutId) {
        this.ctx = ctx;
        this.products = products;
        this.layoutId = layoutId;
    }

    public ArrayList<TrendsAveProduct> getItems(){
        return products;
    }

    // Create new views (invoked by the layout manager)
    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // create a new view
        View itemLayoutView = LayoutInflater.from(parent.getContext()).inflate(layoutId, parent, false);

        // create ViewHolder
        ViewHolder viewHolder = new ViewHolder(itemLayoutView);
        return viewHolder;
    }

    // Replace the contents of a view (invoked by the layout manager)
    @Override
    public void onBindViewHolder(ViewHolder viewHolder, final int position) {
        // The index must lie within the list; a holder is refilled each time it is rebound to
        // another item.
        final TrendsAveProduct item = products.get(position);

        // Title and price are set only when the view exists, so layouts may omit
        // those views.
        if(viewHolder.txtTitle != null){
            // TextView shows a null title or price as empty text.
            viewHolder.txtTitle.setText(item.getTitle());
        }

        if(viewHolder.txtPrice != null){
            viewHolder.txtPrice.setText(item.getPrice());
        }

        setPagerImage(item, viewHolder.imageView);
    }

    private void setPagerImage(final TrendsAveProduct item, final ImageView imageView){
        // The background color shows until the image arrives. getBgc must be hex color digits
        // without '#', or parseColor throws IllegalArgumentException.
        imageView.setBackgroundColor(Color.parseColor(String.format("#%s", item.getBgc())));
        // dontAnimate turns off Glide's own transition, so only the fade-in below plays. Every
        // size is cached on disk.
        Glide.with(ctx).load(item.getIu()).dontAnimate().diskCacheStrategy(DiskCacheStrategy.ALL).listener(new RequestListener<Drawable>() {
            @Override
            public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                return false;
            }

            // Runs on every successful load, including cache hits, so cached images also fade in.
            // Returning false lets Glide set the drawable.
            @Override
            public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                // Loads a new Animation for each image, so rows fading in at the same time each
                // have their own.
                Animation anim1 = AnimationUtils.loadAnimation(ctx, R.anim.trends_ave_fade_in);
                imageView.setAnimation(anim1);
                anim1.start();
                return false;
            }
        }).into(imageView);
    }

    // Return the size of your dataset (invoked by the layout manager)
    @Override
    public int getItemCount() {
        // The count follows the list's current size.
        return products.size();
    }

    // Holds the image, title and price views of an item
    public static class ViewHolder extends RecyclerView.ViewHolder {
        private final TextView txtTitle;
        private final TextView txtPrice;
        private final ImageView imageView;

        public ViewHolder(View itemLayoutView) {
            super(itemLayoutView);
            // findViewById gives null for an id missing from the layout. Title and price may be
            // null, but imageView is used without a check, so the layout must contain
            // R.id.imageView.
            imageView = (ImageView) itemLayoutView.findViewById(R.id.imageView);
            txtTitle = (TextView) itemLayoutView.findViewById(R.id.textViewTitle);
            txtPrice = (TextView) itemLayoutView.findViewById(R.id.textViewPrice);
        }
    }
}
