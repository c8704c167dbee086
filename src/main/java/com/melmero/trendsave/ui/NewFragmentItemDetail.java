/*
 * Shows one product's detail page: an image list with a footer of related products, a title and
 * price block that slides away on scroll, and a button that opens the product's web page. The host
 * activity creates the fragment through newInstance, attaches it (onAttach captures the host), and
 * only after onActivityCreated has built the adapters and footer may it call
 * makeTrendsAveItemDetail with loaded data. That call fills the images once, sets title and price,
 * then asks asynchronously for related items, retrying once with the shop key when the first
 * answer is empty. Taps on related items start a new detail activity, and detailInfoHideView
 * toggles the info block together with the host.
 */
package com.melmero.trendsave.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ParseException;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.etiennelawlor.quickreturn.library.enums.QuickReturnViewType;
import com.etiennelawlor.quickreturn.library.listeners.SpeedyQuickReturnRecyclerViewOnScrollListener;
import com.melmero.trendsave.R;
import com.melmero.trendsave.TrendsAveFunction;
import com.melmero.trendsave.TrendsAveManager;
import com.melmero.trendsave.adapters.DetailRecentItemAdapter;
import com.melmero.trendsave.adapters.RecyclerItemClickListener;
import com.melmero.trendsave.adapters.TrendsAveDetailItemAdapter;
import com.melmero.trendsave.headerfooterrecyclerview.RecyclerViewHeaderFooterAdapter;
import com.melmero.trendsave.model.Image;
import com.melmero.trendsave.model.Size;
import com.melmero.trendsave.model.TrendsAveItemDetail;
import com.melmero.trendsave.model.TrendsAveProduct;
import com.melmero.trendsave.util.RelatedItemOffsetDecoration;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class NewFragmentItemDetail extends Fragment implements TrendsAveDetailItemAdapter.IDetailViewHide {

    /**
     * Implemented by the host activity; onAttach casts the activity to it, and detailInfoHideView
     * passes it the newly chosen visibility.
     */
    public interface SetTrendsAveItemDetail{
        void setInfoViewVisibility(boolean isVisible);
    }
    SetTrendsAveItemDetail mTrendsAveItemDetail;

    TrendsAveProduct product;

    /**
     * The same list instance is handed to mDetailItemAdapter, so makeTrendsAveItemDetail fills it
     * in place and only notifies mAdapter.
     */
    List<Image> imgList = new ArrayList<Image>();
    private LinearLayout detailLayout;

    /**
     * Stays null until the first makeTrendsAveItemDetail call, so it marks whether images were
     * loaded and guards the look-more click.
     */
    public TrendsAveItemDetail trendsAveItemDetail;
    String st="";
    /**
     * Static, so every instance shares the application context last set by newInstance.
     */
    private static Context mCtx;
    private RecyclerViewHeaderFooterAdapter mAdapter;
    private TrendsAveDetailItemAdapter mDetailItemAdapter;
    TextView price;
    TextView title;
    LinearLayout lookMore;

    private RecyclerView recentRecyclerview;
    private TextView txtViewRecentTitle;
    private DetailRecentItemAdapter mRelatedAdapter;
    private ArrayList<TrendsAveProduct> products;
    /**
     * Set on the first empty related-item answer, so the shop-key fallback request is sent at most
     * once per fragment.
     */
    private boolean isRetry = false;

    private RecyclerView recyclerView;
    private View footerView;

    private boolean isVisible;
    public boolean isFirstPage = false;
    private NewTrendsAveItemDetailActivity mActivity;
    private String classFrom;

    public NewFragmentItemDetail() {
    }

    /**
     * Falls back to TrendsAveManager.ctx when ctx is null. No arguments bundle is set here, so the
     * caller must supply one with the keys read in onCreate, or getArguments() returns null there.
     */
    public static NewFragmentItemDetail newInstance(Context ctx) {
        if ( ctx != null ){
            mCtx = ctx.getApplicationContext();
        }else {
            mCtx = TrendsAveManager.ctx.getApplicationContext();
        }

        NewFragmentItemDetail f = new NewFragmentItemDetail();

        return f;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Reads the product, st, classFrom and isVisible entries; classFrom later decides which
        // key is used for the related-item request.
        product = getArguments().getParcelable("product");
        st = getArguments().getString("st");
        classFrom = getArguments().getString("classFrom");
        isVisible = getArguments().getBoolean("isVisible");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // lookMore, price and title are null-checked later, so the layout may omit them.
        View view = inflater.inflate(R.layout.detail_list_layout, container, false);
        recyclerView = (RecyclerView)view.findViewById(R.id.recyclerview);
        title = (TextView) view.findViewById(R.id.txtViewTitle);
        price = (TextView)view.findViewById(R.id.txtViewPrice);
        lookMore = (LinearLayout)view.findViewById(R.id.layoutLookMore);
        detailLayout = (LinearLayout)view.findViewById(R.id.layout_detail);

        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        final LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(
                Context.LAYOUT_INFLATER_SERVICE);

        mDetailItemAdapter = new TrendsAveDetailItemAdapter(this,imgList);
        // Wraps the image adapter so a footer can be appended below the images without the inner
        // adapter knowing about it.
        mAdapter = new RecyclerViewHeaderFooterAdapter( new LinearLayoutManager(mCtx),mDetailItemAdapter);
        // Inflated without a parent and kept detached; makeTrendsAveItemDetail adds it as the
        // footer only once data arrives.
        footerView = inflater.inflate(R.layout.trends_ave_detail_footer, null);

        LinearLayoutManager llm = new LinearLayoutManager(mCtx);
        recyclerView.setLayoutManager(llm);

        //스크롤뷰에서 빠질 뷰..
        ArrayList<View> footerViews = new ArrayList<>();
        detailLayout.setTag(R.id.scroll_threshold_key,1);
        footerViews.add(detailLayout);

        ArrayList<View> headerViews = new ArrayList<>();
        // Relies on onAttach having set mActivity, i.e. the host being
        // NewTrendsAveItemDetailActivity; otherwise this dereference fails.
        headerViews.add(mActivity.getToolbarLayout());

        // The toolbar slides as the header and detailLayout as the footer while the list scrolls;
        // columnCount 1 matches the single-column LinearLayoutManager.
        SpeedyQuickReturnRecyclerViewOnScrollListener scrollListener =
                new SpeedyQuickReturnRecyclerViewOnScrollListener.Builder(getActivity(), QuickReturnViewType.GOOGLE_PLUS)
                        .columnCount(1)
                        .headerViews(headerViews)
                        .footerViews(footerViews)
                        .slideHeaderUpAnimation(AnimationUtils.loadAnimation(getActivity(), R.anim.slide_header_up))
                        .slideHeaderDownAnimation(AnimationUtils.loadAnimation(getActivity(), R.anim.slide_header_down))
                        .slideFooterUpAnimation(AnimationUtils.loadAnimation(getActivity(), R.anim.slide_footer_up))
                        .slideFooterDownAnimation(AnimationUtils.loadAnimation(getActivity(), R.anim.slide_footer_down))
                        .build();
        recyclerView.setOnScrollListener(scrollListener);

        //footerview

        products = new ArrayList<TrendsAveProduct>();
        // The related-products row lives inside footerView, so it scrolls in as the last item of
        // the main list.
        txtViewRecentTitle = (TextView) footerView.findViewById(R.id.recent_title);
        recentRecyclerview = (RecyclerView) footerView.findViewById(R.id.relation_recyclerview);

        recentRecyclerview.setLayoutManager(new LinearLayoutManager(mCtx,
                LinearLayoutManager.HORIZONTAL,false));
        RelatedItemOffsetDecoration itemDecoration =
                new RelatedItemOffsetDecoration(mCtx, R.dimen.related_margin);
        recentRecyclerview.addItemDecoration( itemDecoration );

        recentRecyclerview.setHasFixedSize(true);
        // A tap passes the whole related list plus the tapped index, e.g. the third card gives
        // PRODUCT_POSITION 2. The classFrom extra is added only when the title was switched to the
        // shop text, meaning the shown items came from the shop lookup.
        recentRecyclerview.addOnItemTouchListener(
                new RecyclerItemClickListener(mCtx, new RecyclerItemClickListener.OnItemClickListener() {
                    @Override
                    public void onItemClick(View view, int position) {
                        Intent itemDetail = new Intent(mCtx, NewTrendsAveItemDetailActivity.class);

                        itemDetail.putParcelableArrayListExtra("TRENDSAVE_SHOP_LIST",
                                mRelatedAdapter.getItems());

                        itemDetail.putExtra("PRODUCT_POSITION", position);
                        if ( TextUtils.equals(txtViewRecentTitle.getText(), "쇼핑몰의 다른상품") ){
                            itemDetail.putExtra("classFrom", BrandsAveActivity.class.toString());
                        }
                        startActivity(itemDetail);

                    }
                }));
        // products is shared with this adapter; the request callbacks replace its contents in
        // place and notify.
        mRelatedAdapter = new DetailRecentItemAdapter(mCtx, products, R.layout.detail_related_item);
        recentRecyclerview.setAdapter(mRelatedAdapter);

        // recyclerview
        recyclerView.setAdapter(mAdapter);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setHasFixedSize(true);

        if ( lookMore != null ) {

            lookMore.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (trendsAveItemDetail != null) {

                        if ( TrendsAveManager.get().isDebug() )
                            Log.d("" , "아날리틱스 보고(트랜즈애뷰 쇼핑 아이템 페이저) : " + trendsAveItemDetail.getSt() + " : Goal Conversion");

                        // Any ParseException or IOException from the report is ignored, so the
                        // product URL still opens.
                        String sid = trendsAveItemDetail.getSid();
                        String gd = trendsAveItemDetail.getGd();
                        String apt = trendsAveItemDetail.getApt();

                        try {
                            TrendsAveFunction.sendClickreport(sid,gd,"3","",apt);

                        } catch (ParseException | IOException e){

                        }
                        Uri uri = Uri.parse(trendsAveItemDetail.getIk_url());
                        Intent it = new Intent(Intent.ACTION_VIEW,uri);
                        startActivity(it);
                    }
                }
            });
        }
    }

     /**
      * May be called more than once: images are built only on the first call, the footer is
      * attached only while none exists, and title, price and the related-item request are
      * refreshed every time.
      */
     void makeTrendsAveItemDetail(TrendsAveItemDetail result) {
        // 리스트 최초 한번만
        if ( trendsAveItemDetail == null ){

            imgList.clear();
            // Reads imgSizeList by the same index as imgList, so the size list must be at least as
            // long as the image list.
            for (int i=0;i<result.getImgList().size();i++){
                Size s = result.getImgSizeList().get(i);
                imgList.add(new Image(result.getImgList().get(i), s.getWidth(),s.getHeight()));
            }

            mAdapter.notifyDataSetChanged();
        }
        if ( mAdapter.getFootSize() == 0 )
            mAdapter.addFooter(footerView);

        trendsAveItemDetail = result;
        //가격정보 없을때 처리
        if ( price != null ) {

            // An empty or null price uses INVISIBLE rather than GONE, so the price keeps its space
            // in the layout.
            if ( TextUtils.isEmpty(trendsAveItemDetail.getPrice()) ) {
                price.setVisibility(View.INVISIBLE);
            }else {
                price.setVisibility(View.VISIBLE);
                price.setText(trendsAveItemDetail.getPrice());
            }
        }
        if ( title != null )
            title.setText(trendsAveItemDetail.getTitle());

        if ( TrendsAveManager.get().isDebug() )
            Log.d("" , "아날리틱스 보고(트랜즈애뷰 쇼핑 아이템 페이저) : " + trendsAveItemDetail.getSt() + " : Product PV");

        // Uses type "C" with cn only when the screen was opened from BrandsAveActivity and cn is
        // non-empty. Otherwise it switches to type "S" with adv_id; e.g. classFrom matching
        // BrandsAveActivity but cn "" still goes to "S".
        String cn = trendsAveItemDetail.getCn();
        String type = "C";
        if ( !TextUtils.equals(classFrom, BrandsAveActivity.class.toString()) || TextUtils.isEmpty(cn) ){
            cn = trendsAveItemDetail.getAdv_id();
            type = "S";
            txtViewRecentTitle.setText("쇼핑몰의 다른상품");
        }
        //footer 관련아이템
        final String finalCn = cn;
        final String finalType = type;
        TrendsAveFunction.requestRelatedItemList(type, trendsAveItemDetail.getGd(), cn ,
                new Handler.Callback() {
                    @Override
                    public boolean handleMessage(Message msg) {
                        // If parsing returns null, the size() call below throws into the catch,
                        // leaving products unchanged.
                        ArrayList<TrendsAveProduct> result
                                = TrendsAveFunction.parseSearchList((String)msg.obj);

                        try {
                            // Retries once per fragment, because isRetry is never reset. The retry
                            // uses the shop key ("S" with adv_id).
                            if ( result.size() == 0 && isRetry == false ){
                                isRetry = true;
                                txtViewRecentTitle.setText("쇼핑몰의 다른상품");
                                // The retry always uses the shop lookup, and its callback replaces
                                // products only when the parse is non-null.
                                TrendsAveFunction.requestRelatedItemList("S", trendsAveItemDetail.getGd(), trendsAveItemDetail.getAdv_id() ,
                                        new Handler.Callback() {
                                            @Override
                                            public boolean handleMessage(Message msg) {
                                                ArrayList<TrendsAveProduct> result
                                                        = TrendsAveFunction.parseSearchList((String)msg.obj);
                                                if (result == null)
                                                    return false;

                                                products.clear();
                                                products.addAll(result);
                                                mRelatedAdapter.notifyDataSetChanged();

                                                return false;

                                            }
                                        });

                            }

                            // Runs even when a retry was just sent, so the list is first cleared
                            // with the empty answer and later refilled by the retry callback.
                            products.clear();
                            products.addAll(result);
                            mRelatedAdapter.notifyDataSetChanged();

                        } catch (Exception e){
                            e.printStackTrace();
                        }

                        return false;
                    }
                });

    }

    /**
     * 상세 상품 정보 보기 클릭시
     */
    @Override
    public void detailInfoHideView() {
        // The new state is the opposite of the activity's current isVisible. The host is told
        // first, then detailLayout is shown or removed with GONE so it takes no space.
        boolean isVisible = !mActivity.isVisible();
        mTrendsAveItemDetail.setInfoViewVisibility(isVisible);

        if ( isVisible ) {
            detailLayout.setVisibility(View.VISIBLE);
        }else {
            detailLayout.setVisibility(View.GONE);
        }
    }
    /**
    * SetTrendsAveItemDetail들이 붙어있는 activity에 접근하려 이용 interface
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        try{
            // The host must implement SetTrendsAveItemDetail; any other activity makes attachment
            // fail with a ClassCastException.
            mTrendsAveItemDetail = (SetTrendsAveItemDetail)activity;
        }catch(ClassCastException e){
            throw new ClassCastException(activity.toString() + " must implement OnHeadlineSelectedListener");
        }

        // mActivity stays null for other hosts, yet onActivityCreated, detailInfoHideView and
        // setTitle dereference it.
        if ( activity instanceof NewTrendsAveItemDetailActivity ){
            mActivity = (NewTrendsAveItemDetailActivity )activity;
        }

    }

    /**
     * Needs mActivity and a support action bar on it.
     */
    public void setTitle(String title) {
        mActivity.getSupportActionBar().setTitle(title);
    }
}
