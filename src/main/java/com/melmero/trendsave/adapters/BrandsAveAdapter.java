/*
 * Renders product tiles for a list adapter and reports each product image once, the first time
 * Glide finishes loading it. getView reuses a cached ViewHolder, sizes and colors the image view,
 * and fills the title, price and new-item badge. It then posts showImage to run 10 ms later. The
 * ready callback in showImage either sends a view report at once (parent types 0 and 1) or queues
 * one in TrendsAveManager.trendsAveViewReports under this adapter's position. displayedImages is
 * shared by every row, records the URLs already reported, and can be read or reset through
 * getDisplayImages and clearDisplayImages.
 */
package com.melmero.trendsave.adapters;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.ParseException;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.melmero.trendsave.R;
import com.melmero.trendsave.TrendsAveFunction;
import com.melmero.trendsave.TrendsAveManager;
import com.melmero.trendsave.model.Image;
import com.melmero.trendsave.model.TrendsAveProduct;
import com.melmero.trendsave.model.TrendsAveViewReport;
import com.melmero.trendsave.util.MyPreference;
import com.melmero.trendsave.util.STImageView;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

public class BrandsAveAdapter extends TrendsAveItemAdapter {
	private int mLayoutId;
	private Context ctx;
	/**
	 * Image URLs this adapter has already reported; a URL found here is not reported again until
	 * clearDisplayImages runs.
	 */
	private List<String> displayedImages = Collections.synchronizedList(new LinkedList<String>());
	private int parentType = -1;
	/**
	 * This adapter's position within its parent, used as the key for impression counts and queued
	 * reports; inside getView the position parameter hides it.
	 */
	private int position = -1;
	private boolean isMainImpression = false;

	public BrandsAveAdapter(Context context, int layoutId, List<TrendsAveProduct> addItems, int type, int pos, boolean isMain) {
		super(context, layoutId, addItems);
		mLayoutId = layoutId;
		ctx = context;
		parentType = type;
		position = pos;
		isMainImpression = isMain;
		displayedImages.clear();
	}

	/**
	 * Inflates a row only when convertView is null and otherwise reuses the holder stored in its
	 * tag. A negative position or a null item returns the row without filling it.
	 */
	@Override
	@SuppressWarnings("deprecation")
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = View.inflate(ctx, mLayoutId, null);
			holder.mImageView1 = convertView.findViewById(R.id.imageView);
			holder.mTextView1 = convertView.findViewById(R.id.textViewTitle);
			holder.mTextView2 = convertView.findViewById(R.id.textViewPrice);
			holder.mTextViewDesc = convertView.findViewById(R.id.textViewDescript);
			holder.mImageNew = convertView.findViewById(R.id.imgView_new_item);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		final TrendsAveProduct item = getItem(position);
		if (position >= 0 && item != null) {
			int maxWidth = 300;
			// Integer math, multiplied before divided: a product 700 wide and 500 high gives 300 *
			// 500 / 700 = 214 after truncation. The product width must be nonzero, since integer
			// division by zero throws ArithmeticException.
			int H = (int) maxWidth * item.getHeight() / item.getWidth();
			holder.mImageView1.mWidth = maxWidth;
			holder.mImageView1.mHeight = H;
			// getBgc is expected as hex color digits without the '#'; Color.parseColor throws
			// IllegalArgumentException for any other format.
			holder.mImageView1.setBackgroundColor(Color.parseColor(String.format("#%s", item.getBgc())));

			final ViewHolder viewHolder = holder;
			final TrendsAveProduct itemFinal = item;
			// The Handler binds to the calling thread's looper, so showImage runs on that thread
			// about 10 ms after this row is returned, using the holder and item captured here.
			Handler mHandler = new Handler();
			mHandler.postDelayed(new Runnable(){
				public void run(){
					showImage(viewHolder,itemFinal);
				}
			}, 10);

			holder.mTextView1.setTypeface(null, Typeface.NORMAL);
			// An at value of "0" hides the title. Otherwise each '|' in the title becomes a line
			// break, so "Spring|Sale" shows on two lines.
			if (TextUtils.equals(item.getAt(), "0")) {
				holder.mTextView1.setVisibility(View.GONE);
			} else {
				holder.mTextView1.setVisibility(View.VISIBLE);
				if (item.getTitle() != null) {
					holder.mTextView1.setText(item.getTitle().replace("|", "\n"));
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
					holder.mImageNew.setVisibility(View.VISIBLE);
				} else {
					holder.mImageNew.setVisibility(View.GONE);
				}
			}
		}

		return convertView;
	}

	/**
	 * Holds the views found once per inflated row, stored in the row's tag so that reused rows
	 * skip findViewById.
	 */
	private class ViewHolder {
		STImageView mImageView1;
		TextView mTextView1;
		TextView mTextView2;
		TextView mTextViewDesc;
		TextView mTextViewEvent;
		Button mBtnLike;
		ImageView mImageNew;
		ImageView mImageCoop;
		ImageView mImageLike;
	}

	int finalHeight, finalWidth;

	/**
	 * Reads the URL and report fields up front, so the Glide callback works with this item's
	 * values.
	 */
	void showImage(final ViewHolder holder, final TrendsAveProduct item) {
		final String data = item.getIu();
		final String sid = item.getSid();
		final String gd = item.getGd();
		final String apt = item.getApt();
		Image mImage = new Image(data, item.getWidth(), item.getHeight());

		// Glide caches both source and transformed images on disk, and dontAnimate shows the image
		// without a transition.
		Glide.with(ctx).load(data).dontAnimate().diskCacheStrategy(DiskCacheStrategy.ALL).listener(new RequestListener<String, GlideDrawable>() {
			@Override
			public boolean onException(Exception e, String model, Target<GlideDrawable> target, boolean isFirstResource) {
				return false;
			}

			// Runs for every ready image, including memory-cache hits, so the displayedImages
			// check alone limits reporting to once per URL. Returning false lets Glide place the
			// drawable in the view.
			@Override
			public boolean onResourceReady(GlideDrawable resource, String model, Target<GlideDrawable> target, boolean isFromMemoryCache,  boolean isFirstResource) {

				// Report each image only the first time it is shown
				boolean isShowViewReport = !displayedImages.contains(data);
				if(isShowViewReport){

					// Parent types 0 and 1 send the report now with type "2". A main-impression
					// adapter also adds to its impression count and saves the running total in
					// MyPreference. Other parent types queue the same report in a per-position
					// list that is created on first use.
					if (parentType == 0 || parentType == 1) {
						try {
							TrendsAveFunction.sendViewreport(sid, gd, "2", apt);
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

					// The URL is added after either branch, even when sending threw, so a failed
					// report is not tried again.
					displayedImages.add(data);
				}
				return false;
			}
		}).into(holder.mImageView1);
	}

	/**
	 * Returns the live synchronized list, not a copy.
	 */
	public List<String> getDisplayImages() {
		return displayedImages;
	}

	/**
	 * After clearing, each image is reported again the next time it loads.
	 */
	public void clearDisplayImages() {
		displayedImages.clear();
	}
}
