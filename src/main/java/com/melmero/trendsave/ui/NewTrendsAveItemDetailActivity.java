/*
 * Shows a swipeable pager of products handed over in the launching intent, with one detail
 * fragment per product, and loads the visible product's detail from the server. At start and on
 * every page change, the shown product is recorded as recent and a detail request is sent. The
 * liked-item request is used when the caller was FavoriteAveActivity. Each request stores its gd,
 * and only a reply whose gd still matches reaches callback, which parses it, hands it to the
 * fragment found by gd and calls showProductInfo for the favourite icon, title and reports. A
 * swipe-hint overlay fades after a second, and fragments can show or hide the toolbar through
 * setInfoViewVisibility.
 */
package com.melmero.trendsave.ui;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.ParseException;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.core.graphics.drawable.DrawableCompat;
import androidx.collection.ArrayMap;
import androidx.viewpager.widget.ViewPager;
import androidx.appcompat.widget.Toolbar;
import android.text.TextUtils;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.Toast;

import java.util.LinkedHashMap;
import com.melmero.trendsave.R;
import com.melmero.trendsave.TrendsAveFunction;
import com.melmero.trendsave.TrendsAveManager;
import com.melmero.trendsave.model.TrendsAveItemDetail;
import com.melmero.trendsave.model.TrendsAveProduct;

import java.io.IOException;
import java.util.List;
import java.util.Map;

public class NewTrendsAveItemDetailActivity extends BaseActivity implements NewFragmentItemDetail.SetTrendsAveItemDetail{

    TrendsAveProduct product;
    /**
     * gd of the latest detail request; callbackFor compares each reply against it, so a reply for
     * a page the user has already left is dropped.
     */
    private String gd;
    private String classFrom;
    public Map<Integer, TrendsAveItemDetail> trendsAveItemDetailMap;	// 쇼핑몰별 트랜드애브 아이템 정보 리스트
    TrendsAveItemDetail trendsAveItemDetail;

    Context ctx;
    private ViewPager pager;
    private ProductImagePagerAdapter adapter;

    List<TrendsAveProduct> products;

    /**
     * position starts as the intent's start index and is reassigned in showProductInfo; visibleTab
     * follows the selected page.
     */
    int position, visibleTab, cnt;
    Animation fadeIn, fadeOut;
    boolean bStop = false;

    private Toolbar myToolbar;
    private Menu mMenu;

    private FrameLayout frameArrow;

    private View toolbarLayout;

    /**
     * Message 1 is sent once, a second after onCreate, only when there are several products; it
     * fades out and hides the swipe-arrow overlay, and other codes do nothing.
     */
    Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            switch ( msg.what ){
                case 1:
                    if( products.size() > 1){
                        frameArrow.startAnimation(AnimationUtils.loadAnimation(ctx, android.R.anim.fade_out));
                        frameArrow.setVisibility(View.GONE);
                    }
                    break;
                case 2:
                    break;
                default:
                    break;
            }
        }
    };

    boolean bStart = true;

    private boolean isVisible = true;

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

        setContentView(R.layout.trends_ave_image_detail_pager_new_0828);

        trendsAveItemDetailMap = new ArrayMap<>();
        bStart = true;

        ctx = this;

        myToolbar = (Toolbar) findViewById(R.id.toolbar);

        setActionBarToolbar(myToolbar);
        toolbarLayout = findViewById(R.id.toolbar_layout);

        myToolbar.setBackgroundColor(getResources().getColor(android.R.color.transparent));

        mActionBar.setIcon(new ColorDrawable(getResources().getColor(android.R.color.transparent)));
        mActionBar.setDisplayHomeAsUpEnabled(true);

        // The back arrow is wrapped and tinted translucent white before it becomes the up
        // indicator.
        Drawable upArrow = getResources().getDrawable(R.drawable.abc_ic_ab_back_material);
        Drawable wrappedDrawable = DrawableCompat.wrap(upArrow);

        if ( upArrow != null && wrappedDrawable != null ) {
            upArrow.mutate();

            DrawableCompat.setTint(wrappedDrawable, getResources().getColor(R.color.transparent_white_70));
        }
        getSupportActionBar().setHomeAsUpIndicator(wrappedDrawable);

        // The caller must supply the product list and a start index inside it; a missing classFrom
        // is null and selects the regular detail request.
        Bundle extras = getIntent().getExtras();
        products = extras.getParcelableArrayList("TRENDSAVE_SHOP_LIST");
        position = extras.getInt("PRODUCT_POSITION");
        classFrom = extras.getString("classFrom");

        fadeIn  = AnimationUtils.loadAnimation(ctx, R.anim.trends_ave_detail_fade_in);
        fadeOut = AnimationUtils.loadAnimation(ctx, R.anim.trends_ave_detail_fade_out);

        frameArrow = (FrameLayout) findViewById(R.id.layout_arrow);
        pager = (ViewPager) findViewById(R.id.pager);

        adapter = new ProductImagePagerAdapter(getSupportFragmentManager(), products);
        pager.setAdapter(adapter);
        pager.setCurrentItem(position);

        // The page listener is added only after setCurrentItem, so the start page gets no
        // onPageSelected call; its product is recorded and requested here instead.
        product = products.get(position);
        TrendsAveManager.get().addRecentItems(ctx, product);

        visibleTab = position;
        // Class-name strings are compared, so only a launch whose classFrom equals
        // FavoriteAveActivity's toString uses the liked-item request, which sends no sid.
        if( TextUtils.equals(classFrom, FavoriteAveActivity.class.toString()) ){
            requestTAProductLikeItemDetail(product.getGd(), product.getApt() );
        }
        else {
            requestTAProductDetail( product.getGd(), product.getSid(), product.getApt() );
        }

        pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                visibleTab = position;
                // Each selection replaces product and, through the request, the gd field, so a
                // slower reply for the previous page fails the check in callbackFor.
                product = products.get(position);
                TrendsAveManager.get().addRecentItems(ctx, product);

                if( TextUtils.equals(classFrom, FavoriteAveActivity.class.toString()) ){
                    requestTAProductLikeItemDetail(product.getGd(), product.getApt() );
                }
                else {
                    requestTAProductDetail( product.getGd(), product.getSid(), product.getApt() );
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                // Any scroll state change, including the start of a drag, hides the arrow overlay
                // at once without waiting for the timed fade.
                frameArrow.setVisibility(View.GONE);
            }
        });

        // With one product there is nothing to swipe to, so the overlay is hidden immediately
        // instead of faded.
        if( products.size() > 1 ){
            mHandler.sendEmptyMessageDelayed(1, 1000);
        }
        else {
            frameArrow.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onSaveInstanceState( Bundle outState ) {
        outState.putString("WORKAROUND_FOR_BUG_19917_KEY", "WORKAROUND_FOR_BUG_19917_VALUE");
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onDestroy(){
        super.onDestroy();

        bStop = true;
        getResources().getDrawable(R.drawable.abc_ic_ab_back_material).clearColorFilter();
    }

    private Exception e = null;

    /**
     * Shared by both request kinds: msg.obj is the raw reply string, parsed together with the gd
     * of the current request.
     */
    Handler.Callback callback = new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            TrendsAveItemDetail item = TrendsAveFunction.parseItemDetail((String) msg.obj, gd);

            if( e == null ){
                try {
                    trendsAveItemDetail = item;

                    ( (NewFragmentItemDetail) adapter.getCurrentItem(trendsAveItemDetail.getGd())).makeTrendsAveItemDetail(item);
                    showProductInfo(position);
                } catch ( Exception e ) {
                    e.printStackTrace();

                    Toast.makeText(getApplicationContext(), "뭔가 오류가 발생하였어요. 화면을 종료합니다.", Toast.LENGTH_SHORT).show();

                    finish();
                }
            }

            return false;
        }
    };

    /**
     * Passes a reply on to callback only while gd is still the gd it was requested for.
     */
    private Handler.Callback callbackFor(final String requestGd) {
        return new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {
                // TextUtils.equals treats two nulls as equal; because of the short-circuit,
                // callback does not run for a stale reply and false is returned.
                return TextUtils.equals(requestGd, gd) && callback.handleMessage(msg);
            }
        };
    }

    /**
     * 트랜드애브 아이템 상세 페이지 정보를 보여주는 화면
     */
    private void showProductInfo( int position ) {
        boolean isScrap;

        this.position = position;

        // The server's like flag, not the one carried in the list, decides the favourite icon.
        isScrap = trendsAveItemDetail.isLike();
        product.setLike(isScrap); // the favourite action toggles from the stored state, not the list's

        if (isScrap) {
            mMenu.findItem(R.id.action_favorite).setIcon(R.drawable.ic_item_like);
        } else {
            mMenu.findItem(R.id.action_favorite).setIcon(R.drawable.ic_item_unlike);
        }


        // These locals shadow the gd field; the reports use the current product's sid, gd and apt.
        String sid = product.getSid();
        String gd = product.getGd();

        setTitle(trendsAveItemDetail.getSt());

        String apt = product.getApt();
        try {
            // A failed report is only logged and does not stop the screen; if the view report
            // throws, the click report is skipped.
            TrendsAveFunction.sendViewreport(sid, gd, "3" ,apt);
            TrendsAveFunction.sendClickreport(sid, gd, "2", "", apt);
        } catch (ParseException | IOException e) {
            e.printStackTrace();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_detail, menu);
        // Kept for showProductInfo and the favourite action, both of which swap the favourite
        // icon.
        mMenu = menu;
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if (id == android.R.id.home) {
            if( TrendsAveManager.get().isDebug() ) Log.d("", "아날리틱스 보고(트랜즈애뷰 쇼핑 아이템 페이저) : Go home");
            TrendsAveManager.get().gAnalyticsFunctionSendView("Go home", ctx);
            finish();
        } else if ( id == R.id.action_favorite ) {
            // FavoriteItem receives the product before its flag is flipped; the icon then follows
            // the new flag, and only a change to liked is sent to analytics.
            TrendsAveFunction.FavoriteItem(product);
            product.setLike(!product.isLike());
            if( product.isLike() ) {
                if( TrendsAveManager.get().isDebug() ) Log.d("", "아날리틱스 보고(트랜즈애뷰 쇼핑 아이템 페이저) : " + trendsAveItemDetail.getSt() + " : Like");
                TrendsAveManager.get().gAnalyticsFunctionEvent("TA function", "Like", "", ctx);
                mMenu.findItem(R.id.action_favorite).setIcon(R.drawable.ic_item_like);
            }
            else {
                mMenu.findItem(R.id.action_favorite).setIcon(R.drawable.ic_item_unlike);
            }
        } else {
            return super.onOptionsItemSelected(item);
        }

        return true;
    }

    private class TAProductDetailTask extends AsyncTask<String, Void, TrendsAveItemDetail> {

        private Exception e = null;

        @Override
        protected TrendsAveItemDetail doInBackground(String... arg0) {
        return null;
        }

        @Override
        protected void onPostExecute(TrendsAveItemDetail item) {
            super.onPostExecute(item);
        }
    }

    private class ProductImagePagerAdapter extends FragmentPagerAdapter {

        private List<TrendsAveProduct> products;
        private Fragment mCurrentFragment;

        public ProductImagePagerAdapter(FragmentManager fm, List<TrendsAveProduct> products) {
            super(fm);
            this.products = products;
        }

        public Fragment getCurrentFragment() {
            return mCurrentFragment;
        }

        /**
         * Fragments keyed by product gd. Both getItem and instantiateItem write here, so fragments
         * the FragmentManager reuses without calling getItem are still found; if two products
         * share a gd, the entry put last wins.
         */
        Map<String, Fragment> fragments = new LinkedHashMap<>();

        public Fragment getCurrentItem( String gd ){
            return fragments.get( gd );
        }

        @Override
        public Fragment getItem(int position) {
            TrendsAveProduct product = products.get(position);

            Bundle args = new Bundle();

            args.putParcelable("product", product);
            args.putInt("position", position);
            args.putString("classFrom", classFrom);
            args.putString("st", products.get(position).getSt());
            // The current info-view state is passed so a newly created fragment starts matching
            // the toolbar.
            args.putBoolean("isVisible", isVisible);

            NewFragmentItemDetail f = NewFragmentItemDetail.newInstance(ctx);
            f.setArguments(args);

            fragments.put( product.getGd(), f );

            return f;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            Fragment f = (Fragment) super.instantiateItem(container, position);
            fragments.put( products.get(position).getGd(), f );
            return f;
        }

        @Override
        public int getCount() {
            return products.size();
        }

        @Override
        public void setPrimaryItem(ViewGroup container, int position, Object object) {
            if (mCurrentFragment != object) {
                mCurrentFragment = ( Fragment ) object;
            }

            super.setPrimaryItem(container, position, object);
        }
    }

    public View getToolbarLayout() {
        return toolbarLayout;
    }

    public boolean isVisible() {
        return isVisible;
    }

    @Override
    public int getStatusBarHeight() {
        int result = 0;
        // getIdentifier returns 0 when the system has no status_bar_height dimension, so the
        // result falls back to 0.
        int resourceId = getResources().getIdentifier("status_bar_height", "dimen", "android");
        if ( resourceId > 0 ) {
            result = getResources().getDimensionPixelSize(resourceId);
        }
        return result;
    }

    /**
     * 트랜드 애브 백그라운드를 보여줄것인지 setting 하기 위한 callback function
     */
    @Override
    public void setInfoViewVisibility(boolean visible) {

        // Stored so fragments created later by getItem receive it; the toolbar only animates when
        // its visibility actually changes, so repeated calls with the same value show nothing.
        this.isVisible = visible;

        if( visible ) {
            if( toolbarLayout.getVisibility() == View.GONE ) {
                toolbarLayout.setVisibility(View.VISIBLE);
                toolbarLayout.startAnimation(AnimationUtils.loadAnimation(ctx, R.anim.slide_header_down));
            }
        }
        else {
            if( toolbarLayout.getVisibility() == View.VISIBLE ) {
                toolbarLayout.setVisibility(View.GONE);
                toolbarLayout.startAnimation(AnimationUtils.loadAnimation(ctx, R.anim.slide_header_up));
            }
        }
    }

    public void requestTAProductDetail( String gd, String sid, String apt ){
        this.gd = gd;

        try {
            // On IOException the request is retried once; a second failure, or a ParseException,
            // is only logged and no reply arrives for this gd.
            TrendsAveFunction.getTAItemDetail("1", gd, sid, "1", apt, callbackFor(gd));
        } catch (ParseException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();

            try {
                TrendsAveFunction.getTAItemDetail("1", gd, sid, "1", apt, callbackFor(gd));
            } catch (ParseException e1) {
                e1.printStackTrace();
            } catch (IOException e1) {
                e1.printStackTrace();
            }
        }
    }

    /**
     * Liked-item variant: no sid is sent, with the same gd guard through callbackFor and the same
     * single retry as requestTAProductDetail.
     */
    public void requestTAProductLikeItemDetail( String gd, String apt ){
        this.gd = gd;

        try {
            TrendsAveFunction.getTALikeItemDetail("2", gd, "2", apt, callbackFor(gd));
        } catch (ParseException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();

            try {
                TrendsAveFunction.getTALikeItemDetail("2", gd, "2", apt, callbackFor(gd));
            } catch (ParseException e1) {
                e1.printStackTrace();
            } catch (IOException e1) {
                e1.printStackTrace();
            }
        }
    }
}
