/*
 * Shows one shop's products in a two-column staggered grid, reading the shop from the
 * "TRENDSAVE_DATA" parcelable extra. If that extra is missing, it shows a toast and finishes after
 * a delay; otherwise onCreate builds the grid, the news banner and the profile image, and attaches
 * their listeners. A product click opens the detail screen with the whole product list and the
 * clicked index. The "go shop" action sends a click report, then opens the product link. The
 * static bClose flag, checked in onResume, lets this screen back out and pass the close request on
 * to TrendsAveMainActivity.
 */
package com.melmero.trendsave.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.net.ParseException;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;
import androidx.appcompat.widget.Toolbar;
import android.text.TextUtils;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.melmero.trendsave.R;
import com.melmero.trendsave.TrendsAveFunction;
import com.melmero.trendsave.TrendsAveManager;
import com.melmero.trendsave.adapters.CustomAdapter;
import com.melmero.trendsave.headerfooterrecyclerview.RecyclerViewHeaderFooterAdapter;
import com.melmero.trendsave.model.TrendsAveProduct;
import com.melmero.trendsave.model.TrendsAveShopList;
import com.melmero.trendsave.util.ItemOffsetDecoration;
import com.melmero.trendsave.util.STImageView;

import java.io.IOException;
import java.util.ArrayList;

public class BrandsAveActivity extends BaseActivity {
	
	private STImageView imgViewShopProfile;
    private StaggeredGridLayoutManager mLayoutManager;
    private RecyclerView mRecyclerView;
    private RecyclerViewHeaderFooterAdapter mAdapter;
    
	CustomAdapter brandsAveAdapter;
	TrendsAveShopList trendsAveShopList;
	ArrayList<TrendsAveProduct> taProducts;
	
	static boolean bVisible = false;
	/**
	 * When true at onResume, this screen backs out and sets TrendsAveMainActivity.bClose, so the
	 * close request travels further down the back stack.
	 */
	static boolean bClose = false;
	
	private Toolbar myToolbar;
	private Context ctx;
	private LinearLayout mStickyLayout;
	private TextView mStickyView;
	

	@SuppressLint("NewApi")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ctx = this;
		setContentView(R.layout.brands_ave_activity);
		
		myToolbar = (Toolbar) findViewById(R.id.toolbar);
		setActionBarToolbar(myToolbar);
		myToolbar.setBackgroundResource(R.drawable.gradient_background);
		
		mActionBar.setIcon(new ColorDrawable(getResources().getColor(android.R.color.transparent)));
		mActionBar.setDisplayHomeAsUpEnabled(true);

		Intent tmpIntent = getIntent();
		Bundle tmpBundle = tmpIntent.getExtras();
		// getExtras returns the Bundle that TRENDSAVE_DATA is read from, so the intent must carry
		// extras for this line to reach the null check below.
		trendsAveShopList = (TrendsAveShopList) tmpBundle.getParcelable("TRENDSAVE_DATA");
		if (trendsAveShopList == null) {
			Toast.makeText(ctx, "쇼핑몰 정보가 없네요... 화면이 자동으로 닫힙니다.", Toast.LENGTH_SHORT).show();
			// finish runs 2000 ms later rather than at once, so the toast is shown before the
			// screen closes and no grid or listener is set up on this path.
			new Handler().postDelayed(new Runnable() {
				
				@Override
				public void run() {
					finish();
					
				}
			}, 2000);
		} else {
			taProducts = trendsAveShopList.getTaProducts();
			
			mLayoutManager = new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL);
			brandsAveAdapter = new CustomAdapter(ctx, R.layout.trends_ave_item, taProducts,0, 0, false);

			// The header/footer wrapper shares mLayoutManager with the RecyclerView and is the
			// adapter actually installed, so data refreshes go through mAdapter.
			mAdapter = new RecyclerViewHeaderFooterAdapter(mLayoutManager, brandsAveAdapter);
			brandsAveAdapter.setOnItemClick(new CustomAdapter.OnItemClick() {
				@Override
				public void onItemClick(View view, int position) {
					// The detail screen gets the full product list plus the tapped index, so
					// position must index taProducts, and classFrom tells it which screen it came
					// from.
					Intent intent = new Intent(BrandsAveActivity.this.ctx, NewTrendsAveItemDetailActivity.class); 
					intent.putParcelableArrayListExtra("TRENDSAVE_SHOP_LIST", taProducts);
					intent.putExtra("PRODUCT_POSITION", position);
					intent.putExtra("classFrom", BrandsAveActivity.class.toString());
					BrandsAveActivity.this.ctx.startActivity(intent);
				}
				@Override
				public void onGoShop(View view, int position) {
					// The click report is sent before the browser is opened, and its
					// ParseException or IOException is ignored, so the link opens even when
					// reporting fails.
					TrendsAveProduct product = taProducts.get(position);
					if(TrendsAveManager.get().isDebug())
						Log.d("", "아날리틱스 보고(트랜즈애뷰 쇼핑 아이템 페이저) : " + product.getSt() + " : Goal Conversion");
					
					String adsId = product.getSid();
					String goodsId = product.getGd();
					String isDeeplink = "3";
					String isDrama = "";
					String adv_id = product.getApt();

					try {
						TrendsAveFunction.sendClickreport(adsId, goodsId, isDeeplink, isDrama, adv_id);
					} catch (ParseException | IOException e) {
						// Do nothing
					} 
					
					// Opens ik_url with ACTION_VIEW, letting whatever app handles the URI show the
					// shop page.
					Uri uri = Uri.parse(product.getIk_url());
					Intent it = new Intent(Intent.ACTION_VIEW,uri );
					startActivity(it);
				}
			});
			
		    mRecyclerView = (RecyclerView) findViewById(R.id.list);
		    mRecyclerView.setLayoutManager(mLayoutManager);
	        ItemOffsetDecoration itemDecoration = new ItemOffsetDecoration(ctx, R.dimen.item_margin);
	        mRecyclerView.addItemDecoration(itemDecoration);
	        mRecyclerView.setHasFixedSize(true);
	        int itemMargin = getResources().getDimensionPixelSize(R.dimen.item_margin);
	        // The bottom padding is twice the item margin, while the top gets none.
	        mRecyclerView.setPadding(itemMargin, 0, itemMargin, itemMargin * 2);
		    mRecyclerView.setAdapter(mAdapter);
		    
		    
			imgViewShopProfile = (STImageView) findViewById(R.id.img_shop_profile);
			
			mStickyLayout = (LinearLayout) findViewById(R.id.stickyLayout);
			
			mStickyView = (TextView) findViewById(R.id.txt_news);
			
			// The banner is hidden when there is no news or its subtitle is null or empty. Its click
			// listener is still attached but cannot fire while the banner is gone.
			if(trendsAveShopList.getNews() != null && trendsAveShopList.getNews().getSub() != null && !TextUtils.isEmpty(trendsAveShopList.getNews().getSub()))
				mStickyView.setText(trendsAveShopList.getNews().getSub());
			else
				mStickyLayout.setVisibility(View.GONE);
		    
		    // The handler reads getNews() without a null check, relying on the banner being hidden
		    // whenever news or its subtitle is missing.
		    mStickyLayout.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					if(TrendsAveManager.get().isDebug())
						Log.d("", "아날리틱스 보고 (뉴스) : " + trendsAveShopList.getNews().getSub());
					
					TrendsAveManager.get().gAnalyticsFunctionEvent("News" , trendsAveShopList.getSt(), trendsAveShopList.getNews().getSub(), ctx);
					
					Intent intent = new Intent(ctx, TrendsAveNewsView.class);
		            intent.putExtra("title", trendsAveShopList.getSt());
		            intent.putExtra("url",  trendsAveShopList.getNews().getUrl());
		            startActivity(intent);
		            
				}
			});
		    
			
		    // These fixed mHeight and mWidth values are set on the STImageView before the image is
		    // loaded, and FIT_XY then stretches the picture to fill the view.
		    imgViewShopProfile.mHeight = 267;
		    imgViewShopProfile.mWidth = 800;
		    
		    imgViewShopProfile.setScaleType(ImageView.ScaleType.FIT_XY);
		    
		    imgViewShopProfile.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {

                    //Stats
                    if (!TextUtils.isEmpty(trendsAveShopList.getSu())) {
                        if(TrendsAveManager.get().isDebug())
                            Log.d("", "아날리틱스 보고 : " + trendsAveShopList.getSt() + " : " + "Profile to Home");

                        TrendsAveManager.get().gAnalyticsFunctionEvent("TA function", "Profile to Home"  , trendsAveShopList.getSt(), ctx);

                        Uri uri = Uri.parse(trendsAveShopList.getSu());
                        Intent it = new Intent(Intent.ACTION_VIEW,uri );
                        ctx.startActivity(it);
                    }
                }
            });

			
			if (imgViewShopProfile != null) {
				if (!TextUtils.isEmpty(trendsAveShopList.getProfile())) {
					String url = trendsAveShopList.getProfile();
					// Every "devimg" substring in the profile URL is replaced with "img" before
					// loading. Glide caches both source and transformed images on disk and shows
					// the placeholder until the load finishes.
					Glide.with(ctx).load(url.replace("devimg", "img"))
					.diskCacheStrategy(DiskCacheStrategy.ALL)
					.placeholder(R.drawable.bg_ta_profile_placeholder)
		            .into(imgViewShopProfile);
				}
			} 

			mAdapter.notifyDataSetChanged();
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		bVisible = true;
		// When bClose is set, the flag is cleared first so the back press happens once, and the
		// main activity's flag is raised so it closes in turn.
		ctx = this;
		if(bClose){
			bClose = false;
			TrendsAveMainActivity.bClose = true;
			((Activity) ctx).onBackPressed();
		}
	}
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.menu_brands_ave, menu);
		return true;
	}
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Handle item selection
		TrendsAveProduct taProduct;
		Intent goIntent;
		int itemId = item.getItemId();
		if (itemId == android.R.id.home) {
			onBackPressed();
			return true;
		} else if (itemId == R.id.action_search) {
            // The search screen takes ads_id from the shop but adv_id from the first product in
            // the list, or from the shop when the list is empty.
            if (trendsAveShopList == null)
                return true;
			goIntent = new Intent(this, ShoppingMallSearchActivity.class);
	        goIntent.putExtra("ads_id", trendsAveShopList.getAds_id());
	        // An empty product list falls back to the shop's own adv_id, so get(0) runs only when
	        // at least one product exists.
	        if (taProducts.isEmpty()) {
	            goIntent.putExtra("adv_id", trendsAveShopList.getAdv_id());
	        } else {
	            taProduct = taProducts.get(0);
	            goIntent.putExtra("adv_id", taProduct.getAdv_id());
	        }
	        startActivity(goIntent);
			return true;
		} else {
			return super.onOptionsItemSelected(item);
		}
	}

}
