/*
 * Supplies pages of full-size product images to a header-and-footer recycler through
 * IRecyclerViewIntermediary, which asks it for counts, items, view types and holders.
 * populateViewHolder hands each Image to setPagerImage. That method sizes the STImageView, loads
 * the picture with Glide while a spinner shows, and fades the picture in on success. A tap on a
 * picture calls detailInfoHideView on the owning fragment, so that fragment must be a
 * NewFragmentItemDetail.
 */
package com.melmero.trendsave.adapters;

import android.content.Context;
import android.graphics.Color;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ProgressBar;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import android.graphics.drawable.Drawable;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.melmero.trendsave.R;
import com.melmero.trendsave.headerfooterrecyclerview.IRecyclerViewIntermediary;
import com.melmero.trendsave.model.Image;
import com.melmero.trendsave.ui.NewFragmentItemDetail;
import com.melmero.trendsave.util.STImageView;

import java.util.List;

public class TrendsAveDetailItemAdapter implements IRecyclerViewIntermediary {

    private Context ctx;
    private List<Image> imgList;
    private Fragment fragment;

    public interface IDetailViewHide{
        void detailInfoHideView();
    }

    public TrendsAveDetailItemAdapter(Fragment f, List<Image> imgList) {
        this.fragment = f;
        // The fragment must be attached when the adapter is built. Image loads use the application
        // context, so they are not tied to the fragment's lifecycle.
        ctx = f.getActivity().getApplicationContext();
        this.imgList = imgList;
    }

    private void setPagerImage(Image item, final STImageView imageView, final ProgressBar spinner) {
        imageView.setBackgroundColor(Color.WHITE);

        //setting for image
        imageView.mHeight = item.getHeight();
        imageView.mWidth = item.getWidth();

        // Every "_p" is removed from the link before loading; photo_p.jpg, for example, becomes
        // photo.jpg.
        String imageUri = item.getLink().replace("_p", "");
        Glide.with(ctx)
                .load(imageUri)
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .listener(new RequestListener<Drawable>() {
                    // The spinner is hidden on failure as well as on success. Both callbacks
                    // return false, so Glide still handles the result itself and puts a loaded
                    // drawable into the view.
                    @Override
                    public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                        spinner.setVisibility(View.GONE);
                        return false;
                    }

                    @Override
                    public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                        spinner.setVisibility(View.GONE);
                        Animation anim1 = AnimationUtils.loadAnimation(ctx, R.anim.trends_ave_fade_in);
                        imageView.setAnimation(anim1);
                        anim1.start();
                        return false;
                    }
                })
                .into(imageView);
    }


    @Override
    public int getItemCount() {
        // The page count follows imgList, which is held by reference from the constructor.
        return imgList.size();
    }

    @Override
    public Object getItem(int position) {
        return imgList.get(position);
    }


    @Override
    public RecyclerView.ViewHolder getViewHolder(ViewGroup viewGroup, int type) {
        // Inflated with no parent, so layout params set on the XML root are not applied.
        View v = View.inflate(viewGroup.getContext(), R.layout.item_detail_pager, null);
        return new ViewHolder(v);
    }

    @Override
    public int getItemViewType(int position) {
        // Every page uses the same single view type.
        return 0;
    }

    @Override
    public void populateViewHolder(RecyclerView.ViewHolder viewHolder, int position) {

        //get ViewHolder
        ViewHolder holder = (ViewHolder)viewHolder;
        final Image item = imgList.get(position);
        setPagerImage(item, holder.imageView, holder.spinner);

        //add listener to hide the header and footer
        holder.imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((NewFragmentItemDetail)fragment).detailInfoHideView();
            }
        });
    }

    /**
     * View holder class for images
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {
        public STImageView imageView;
        public ProgressBar spinner;

        public ViewHolder(View itemLayoutView) {
            super(itemLayoutView);
            imageView = (STImageView) itemLayoutView.findViewById(R.id.image);
            spinner = (ProgressBar) itemLayoutView.findViewById(R.id.loading);
        }
    }
}
