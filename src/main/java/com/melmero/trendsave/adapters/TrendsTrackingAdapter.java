/*
 * Shows a list of TrendsAveProduct items as RecyclerView rows and reports each product image the
 * first time it is shown. onCreateViewHolder inflates the layout id passed to the constructor.
 * onBindViewHolder sizes the image to the product's aspect ratio, styles the title, price and new
 * badge, and schedules showImage 10 ms later. showImage loads the image URL with Glide. On the
 * first successful load of each URL, it either sends a view report at once or queues one in
 * TrendsAveManager.trendsAveViewReports under this adapter's tab position, and then sends a
 * load-time measurement. The displayedImages list holds the URLs already reported, and
 * clearDisplayImages resets it.
 */
package com.melmero.trendsave.adapters;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.net.ParseException;
import android.os.Handler;
import androidx.recyclerview.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.FrameLayout;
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
import com.melmero.trendsave.TrendsAveFunction;
import com.melmero.trendsave.TrendsAveManager;
import com.melmero.trendsave.model.TrendsAveProduct;
import com.melmero.trendsave.model.TrendsAveViewReport;
import com.melmero.trendsave.ui.TrendsAveMainActivity;
import com.melmero.trendsave.util.MyPreference;
import com.melmero.trendsave.util.STImageView;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;

import static android.util.TypedValue.COMPLEX_UNIT_SP;

public class TrendsTrackingAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {


    /**
     * These three fields are shared by all rows. showImage sets startDateTime, and
     * getImageLoadDelayTime fills the other two, so a measurement is taken from the most recent
     * showImage call.
     */
    long startDateTime;
    long completeDateTime;
    long delayDateTime;

    /**
     * Holds the image URLs that have already been reported once. It is a synchronized wrapper, so
     * each contains/add call locks the list. getDisplayImages hands out this same list.
     */
    List<String> displayedImages = Collections.synchronizedList(new LinkedList<String>());
    /**
     * A value of 1 lets reports be sent immediately even when TrendsAveMainActivity.isTAStart is
     * false, as long as this tab is the visible one.
     */
    private int parentType = -1; // 1:mainlist

    private Context ctx;
    private int mLayoutId;

    private AdapterView.OnItemClickListener mListener;

    private List<TrendsAveProduct> mTrendsAveProducts;

    /**
     * This is the tab index this adapter serves, not a row index. It is compared with
     * TrendsAveMainActivity.getVisibleTab() and is used as the key for impression counts and
     * queued reports.
     */
    private int position = -1;

    /**
     * The products list is kept by reference, so appendItems grows the caller's list. ctx must be
     * an Activity, because the delayed image task casts it to one.
     */
    public TrendsTrackingAdapter(Context ctx, int layoutId, List<TrendsAveProduct> products, int parentType, int position) {
        this.mLayoutId = layoutId;
        this.ctx = ctx;
        this.parentType = parentType;
        this.position = position;
        this.mTrendsAveProducts = products;
        displayedImages.clear();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        STImageView mImageView1;
        TextView mTextViewEvent;
        TextView mTextView1;
        TextView mTextView2;
        TextView mTextViewDesc;
        ImageView mImageCoop;
        ImageView mImageNew;

        Button mBtnLike;
        ImageView mImageLike;

        public ViewHolder(View itemView) {
            super(itemView);
            // findViewById returns null when the layout lacks an id. onBindViewHolder null-checks
            // only mTextView2 and mImageNew, so every layout used must contain imageView and
            // textViewTitle.
            mImageView1 = (STImageView) itemView.findViewById(R.id.imageView);
            mTextView1 = (TextView) itemView.findViewById(R.id.textViewTitle);
            mTextView2 = (TextView) itemView.findViewById(R.id.textViewPrice);
            mTextViewDesc = (TextView) itemView.findViewById(R.id.textViewDescript);
            mImageNew = (ImageView) itemView.findViewById(R.id.imgView_new_item);

        }

    }

    @Override
    public ViewHolder onCreateViewHolder(final ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView adds the row view to the parent itself.
        View view = LayoutInflater.from(parent.getContext())
                .inflate(mLayoutId, parent, false);
        return new TrendsTrackingAdapter.ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        if (holder instanceof TrendsTrackingAdapter.ViewHolder) {
            final ViewHolder itemViewHolder = (ViewHolder) holder;
            final TrendsAveProduct item = mTrendsAveProducts.get(position);
            if (position < 0) {
                return;
            }

            if (item != null) {

                // The height is scaled from a fixed width of 300 using integer math, with the
                // multiply done before the divide. For example, a 600x900 product gives
                // 300*900/600 = 450. The product's width must be nonzero.
                int width = 300; // 기본width
                int height = width * item.getHeight() / item.getWidth();


                // The cast requires the image's parent to be a FrameLayout. The view's declared
                // width is kept and only its height is recomputed: a width of 300 with a ratio of
                // 900/600 = 1.5 gives a height of 450.
                FrameLayout.LayoutParams rlp = (FrameLayout.LayoutParams) itemViewHolder.mImageView1.getLayoutParams();
                float ratio = (float) item.getHeight() / item.getWidth();
                rlp.height = (int)(rlp.width * ratio);
                itemViewHolder.mImageView1.setLayoutParams(rlp);

                itemViewHolder.mImageView1.mWidth = width;
                itemViewHolder.mImageView1.mHeight = height;
                // getBgc supplies hex digits without '#'; for example, "F2F2F2" becomes "#F2F2F2".
                // Color.parseColor throws IllegalArgumentException if the result is not a valid
                // color.
                itemViewHolder.mImageView1.setBackgroundColor(Color.parseColor(String.format("#%s", item.getBgc())));

                // 이미지 보여주기
                Handler mHandler = new Handler();
                // The load runs 10 ms after binding. It is skipped if the Activity is finishing or
                // destroyed, because Glide.with rejects a destroyed Activity with
                // IllegalArgumentException.
                mHandler.postDelayed(new Runnable() {
                    public void run() {
                        Activity activity = (Activity) ctx;
                        if (activity.isFinishing() || activity.isDestroyed()) {
                            return;
                        }
                        showImage(itemViewHolder, item);

                    }
                }, 10);

                // row 가 3 일때 글자크기와 글자 색 변경
                if(TrendsAveManager.get().getRowCount() == 3){
                    // Both branches set the color and size, so a recycled holder never keeps the
                    // style from its previous binding.
                    itemViewHolder.mTextView1.setTextColor(ctx.getResources().getColor(R.color.ta_item_title_3row));
                    itemViewHolder.mTextView1.setTextSize(COMPLEX_UNIT_SP, 12);
                }else{
                    itemViewHolder.mTextView1.setTextColor(ctx.getResources().getColor(R.color.caption));
                    itemViewHolder.mTextView1.setTextSize(COMPLEX_UNIT_SP, 13);
                }


                // at "0" hides the title. at "1" shows the title only when pt is "3", and
                // otherwise the summary st. Any other value shows the title. '|' becomes a line
                // break, and a null title clears the text.
                if (TextUtils.equals(item.getAt(), "0")) {
                    itemViewHolder.mTextView1.setVisibility(View.GONE);

                }else {
                    itemViewHolder.mTextView1.setVisibility(View.VISIBLE);
                    if (item.getTitle() != null) {
                        if (TextUtils.equals(item.getAt(), "1")) {

                            if(TextUtils.equals(item.getPt(), "3")){
                                itemViewHolder.mTextView1.setText(item.getTitle().replace("|", "\n"));
                            }else{
                                itemViewHolder.mTextView1.setText(item.getSt().replace("|", "\n"));
                            }

                        } else {

                            itemViewHolder.mTextView1.setText(item.getTitle().replace("|", "\n"));
                        }
                    } else {
                        itemViewHolder.mTextView1.setText("");
                    }

                }

                if (itemViewHolder.mTextView2 != null) {

                    // The price shows only when it is non-empty and at is null or "2". For
                    // example, at "1" with price "1,000" hides the price. Every branch sets the
                    // visibility, so recycled rows reset correctly.
                    if (TextUtils.isEmpty(item.getPrice()) == false &&
                            ( item.getAt() == null
                                    || TextUtils.equals(item.getAt(), "2")  // 제목, 가격 모두 노출
                            ) ) {

                        itemViewHolder.mTextView2.setText(item.getPrice());
                        itemViewHolder.mTextView2.setVisibility(View.VISIBLE);

                    } else {
                        itemViewHolder.mTextView2.setVisibility(View.GONE);
                    }
                }

                if(itemViewHolder.mImageNew != null) {
                    // The badge drawable depends on the row count, and the badge is hidden for
                    // items that are not new.
                    if (item.isNw()) { //아이템 신규 노출

                        // row 가 3 일때, new 아이템 이미지 변경
                        if (TrendsAveManager.get().getRowCount() == 3){
                            itemViewHolder.mImageNew.setImageResource(R.drawable.ic_ta_new_item_3row);
                        } else{
                            itemViewHolder.mImageNew.setImageResource(R.drawable.ic_ta_new_item);
                        }

                            itemViewHolder.mImageNew.setVisibility(View.VISIBLE);
                    } else { //아이템 신규 미노출
                        itemViewHolder.mImageNew.setVisibility(View.GONE);
                    }
                }
            }
        }
    }

    @Override
    public int getItemCount() {
        return mTrendsAveProducts.size();
    }

    /**
     * The ids are copied into final locals so the asynchronous Glide listener can build its
     * reports from them.
     */
    void showImage(final ViewHolder holder, final TrendsAveProduct item) {
        final String data = item.getIu();
        final String sid = item.getSid();
        final String gd = item.getGd();
        final String apt = item.getApt();

            // DiskCacheStrategy.ALL caches both the source and the resized image, and dontAnimate
            // makes recycled rows show the image without a fade.
            Glide.with(ctx)
                    .load(data)
                    .dontAnimate()
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .listener(new RequestListener<Drawable>() {

                        @Override
                        public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                            // Returning false lets Glide apply its normal failure handling to the
                            // target. A failed load is not added to displayedImages, so it can be
                            // reported on a later successful load.
                            return false;
                        }

                        @Override
                        public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                            // load complete

                            boolean hasImage = true;
                            //중복체크
                            if (!displayedImages.contains(data)) hasImage = false;

                            //최초로뿌려질때만 로그 넣어준다.
                            if (hasImage == false) {

                                //보고는 탭바가 보일때만 올라가도록 처리
                                if (TrendsAveMainActivity.getVisibleTab() == position && (TrendsAveMainActivity.isTAStart || parentType == 1 )){

                                    // TAManager에 저장 및 임프레션 호출
                                    try {
                                        // The tab's impression count is incremented, a type "1"
                                        // view report is sent, and the new total count is saved to
                                        // preferences so it survives restarts.
                                        TrendsAveManager.get().addImpressionCnt(position);
                                        TrendsAveFunction.sendViewreport(sid, gd, "1", apt);
                                        MyPreference.getInstance(ctx).put(TrendsAveManager.TA_IMPRESSION_COUNT_WITH_TAB, TrendsAveManager.get().getImpressionCount());

                                    } catch (ParseException e) {
                                        e.printStackTrace();
                                    } catch (IOException e) {
                                        e.printStackTrace();
                                    }
                                }
                                else {

                                    // 보고를 저장하고 큐에 넣는다
                                    if(TrendsAveManager.trendsAveViewReports.get(position) == null) {
                                        TrendsAveManager.trendsAveViewReports.put(position, new ArrayList<TrendsAveViewReport>());
                                    }

                                    TrendsAveManager.trendsAveViewReports.get(position).add(new TrendsAveViewReport("1", sid, gd, apt));

                                }

                                //아날리틱스 보고
                                if(TrendsAveManager.get().isDebug()) Log.d("", "아날리틱스 보고 : Loading time of main thumbnail images");
                                // The duration comes from getImageLoadDelayTime, which measures
                                // from the latest showImage call.
                                TrendsAveManager.get().gAnalyticsFunctionSendTiming("Loading time of main thumbnail images v2", "Fashion", "", getImageLoadDelayTime(), null);

                                //뿌려졌다고 보고 리스트에 넣는다
                                displayedImages.add(data);
                            }

                            // Returning false lets Glide place the drawable into mImageView1 as
                            // usual.
                            return false;
                        }
                    })
                    .into(holder.mImageView1);

        // The request time is recorded after the Glide call only enqueues the load, so
        // onResourceReady normally runs after this assignment.
        startDateTime = new Date().getTime();
    }

    /**
     * Returns the milliseconds since startDateTime, or 0 if showImage has never run. For example,
     * a start of 1000 and a completion of 1250 give 250.
     */
    long getImageLoadDelayTime() {
        completeDateTime = new Date().getTime();
        delayDateTime = completeDateTime - startDateTime;
        return startDateTime != 0 && completeDateTime != 0 ? delayDateTime : 0;
    }

    /**
     * Returns the live list, so callers see and affect the same duplicate-check state.
     */
    public List<String> getDisplayImages() {
        return displayedImages;
    }

    public void clearDisplayImages() {
        displayedImages.clear();
    }

    /**
     * 트랜드 아이템 추가
     */
    public void appendItems(List<TrendsAveProduct> items) {
        // The old count marks where the new rows begin. For example, 20 existing items plus 10 new
        // ones notify an insertion at index 20 with count 10, so only the new rows are bound. The
        // products list must be mutable.
        final int oldCount = getItemCount();
        mTrendsAveProducts.addAll(items);
        notifyItemRangeInserted(oldCount, items.size());
    }
}
