/*
 * A fragment that shows the products of one shop, identified by adv_id, in a two-column staggered
 * grid, with an optional shop profile header above them. The constructor stores its values in the
 * fragment arguments and onCreate reads them back. onActivityCreated wraps a CustomAdapter over
 * taProducts in a header/footer adapter and wires item, shop and profile clicks. getTAShopList
 * sends the request, and callback parses the reply string. makeTrackingImageList then refills
 * taProducts in place, loads the profile image and refreshes the grid.
 */
package com.melmero.trendsave.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.net.ParseException;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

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

/**
 * Trends Ave 프로젝트 Shop List 화면
 */
@SuppressLint("ValidFragment")
public class TabShopList extends Fragment {

    static final String TAG = TabShopList.class.getSimpleName();
    private Context ctx;
    String adv_id;

    private RecyclerView mRecyclerView;
    private StaggeredGridLayoutManager mLayoutManager;
    private RecyclerViewHeaderFooterAdapter mAdapter;

    TrendsAveShopList trendsAveShopList;
    CustomAdapter trendsAdapter;
    private STImageView imgViewShopProfile;

    /**
     * This one list instance is given to CustomAdapter and to the detail screen, so it is only
     * filled in place with clear and addAll.
     */
    ArrayList<TrendsAveProduct> taProducts = new ArrayList<>();
    String tag;
    LinearLayout layout_2;
    int position;
    boolean isProfile;
    /**
     * Passed to CustomAdapter in onActivityCreated, so setParentType only takes effect if it is
     * called before then.
     */
    int parentType = 1;

    public int getParentType() {
        return parentType;
    }

    public void setParentType(int parentType) {
        this.parentType = parentType;
    }

    public TabShopList() {
    	super();
    }

    /**
     * Arguments are kept in fields and in the fragment's arguments, from which onCreate restores
     * them when the system rebuilds the page through the empty constructor. isProfile is true only
     * for the value 1.
     */
    public TabShopList(String adv_id, String tag, int position, int isProfile) {
    	this.tag = tag;
    	this.adv_id = adv_id;
    	this.position = position;
    	this.isProfile = isProfile == 1;
    	Bundle args = new Bundle();
    	args.putString("adv_id", adv_id);
    	args.putString("tag", tag);
    	args.putInt("position", position);
    	args.putBoolean("isProfile", this.isProfile);
    	setArguments(args);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Arguments are null for a page made through the empty constructor without setArguments;
        // the fields then keep their defaults.
        if (getArguments() != null) {
            adv_id = getArguments().getString("adv_id");
            tag = getArguments().getString("tag");
            position = getArguments().getInt("position");
            isProfile = getArguments().getBoolean("isProfile");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {

        ctx =  getActivity();

        View root = inflater.inflate(R.layout.fragment_shop_list, null);
        
        mRecyclerView = (RecyclerView) root.findViewById(R.id.recyclerview);

        return root;
    }
    
    int mHeaderCnt = 0;
    
    /* (non-Javadoc)
     * @see androidx.fragment.app.Fragment#onActivityCreated(android.os.Bundle)
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
    	super.onActivityCreated(savedInstanceState);

        // The adapter is built only here, after the view exists, so a shop list that arrives
        // earlier is dropped by makeTrackingImageList.
        trendsAdapter = new CustomAdapter(ctx, R.layout.trends_ave_item, taProducts, getParentType(), position, true);
        mLayoutManager = new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL);
        // Positions reported through this wrapper include any header rows that come before the
        // products.
        mAdapter = new RecyclerViewHeaderFooterAdapter(mLayoutManager, trendsAdapter);

        trendsAdapter.setOnItemClick(new CustomAdapter.OnItemClick() {
			
			@Override
			public void onItemClick(View view, int position) {
				
	            int itemIndex = position - mAdapter.getHeaderSize();

                Intent intent = new Intent(ctx, NewTrendsAveItemDetailActivity.class);
                // The whole product list goes to the detail screen so it can page between the
                // shop's products.
                intent.putParcelableArrayListExtra("TRENDSAVE_SHOP_LIST", taProducts);
                intent.putExtra("PRODUCT_POSITION", position);
                ctx.startActivity(intent);
			}

            @Override
            public void onGoShop(View view, int position) {

                // The position from onGoShop is used directly as an index into taProducts.
                TrendsAveProduct item = taProducts.get(position);
                if(TrendsAveManager.get().isDebug()) {
                    Log.d( "", "아날리틱스 보고(트랜즈애뷰 쇼핑 아이템 페이저) : " + item.getSt() + " : Goal Conversion");
                }

                String shopId = item.getSid();
                String goodsId = item.getGd();
                // The place type is fixed at "3" and the goods code is empty for every click
                // report from this screen.
                String pickPlaceType = "3";
                String goodsCd = "";
                String apt = item.getApt();
                // Report failures are swallowed, so the product page below still opens when
                // sendClickreport throws.
                try {
                    TrendsAveFunction.sendClickreport(shopId, goodsId, pickPlaceType, goodsCd, apt);
                } catch (ParseException e) {
                } catch (IOException e) {
                }

                // Opens ik_url in whichever app handles ACTION_VIEW for that URI.
                Uri uri = Uri.parse(item.getIk_url());
                Intent it = new Intent(Intent.ACTION_VIEW, uri);
                startActivity(it);
            }
        });
        

        LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);  
		View headerView = inflater.inflate(R.layout.header_tab_shop, null);
		imgViewShopProfile = (STImageView) headerView.findViewById(R.id.img_shop_profile);
        // The header is always inflated, so imgViewShopProfile is never null below, but it is
        // added to the grid only on profile pages.
        if(isProfile) {
            mAdapter.addHeader(headerView);
        }

        imgViewShopProfile.mHeight = 267;
        imgViewShopProfile.mWidth = 800;
		imgViewShopProfile.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Opens the shop home only when the shop list has loaded with a non-empty su value.
				if(trendsAveShopList != null && !TextUtils.isEmpty(trendsAveShopList.getSu())) {
                    if(TrendsAveManager.get().isDebug()) {
                        Log.d( "", "아날리틱스 보고 (브랜드에뷰) : " + trendsAveShopList.getSt() + " : Profile to Home");
                    }
                    TrendsAveManager.get().gAnalyticsFunctionEvent("TA function", "Profile to Home", trendsAveShopList.getSt(), ctx);
                    Uri uri = Uri.parse(trendsAveShopList.getSu());
                    Intent it = new Intent(Intent.ACTION_VIEW, uri);
                    ctx.startActivity(it);
				}
			}
		});
		
		
		

        mRecyclerView.setLayoutManager(mLayoutManager);
        ItemOffsetDecoration itemDecoration = new ItemOffsetDecoration(ctx, R.dimen.item_margin);
        mRecyclerView.addItemDecoration(itemDecoration);

        // Item changes are not expected to change the RecyclerView's own size, so layout can skip
        // remeasuring it.
        mRecyclerView.setHasFixedSize(true);
        int margin = getResources().getDimensionPixelSize(R.dimen.item_margin);
        // Side padding is one item margin and bottom padding is two, with none at the top; for
        // example, an 8px margin gives 8, 0, 8, 16.
        mRecyclerView.setPadding(margin, 0, margin, margin * 2);
        mRecyclerView.setAdapter(mAdapter);
        
        mAdapter.notifyDataSetChanged();
        // A page rebuilt after a recreate loads itself: the activity's pageChanged reaches only
        // the pages that it made.
        if (savedInstanceState != null) {
            getTAShopList();
        }
    }

    /**
     * Sends a request only while no products are loaded, so repeated calls on a filled page do
     * nothing. On an IOException it sends once more, and only the second failure is printed. The
     * reply is delivered to callback.
     */
    void getTAShopList() {
    	if(taProducts == null || taProducts.size() == 0) {
	        try {
	        	TrendsAveFunction.getTAShopList("", "1", adv_id, TrendsAveManager.app_gubun, callback);
	        } catch (IOException e) {
		        try {
		        	TrendsAveFunction.getTAShopList("", "1", adv_id, TrendsAveManager.app_gubun, callback);
		        } catch (IOException e2) {
		            e2.printStackTrace();
		        }
		        e.printStackTrace();
	        }
    	}
    }
    
    /**
     * A null parse result is ignored, so the grid keeps whatever it showed before. Returning false
     * leaves the message for any other handling.
     */
    Handler.Callback callback = new Handler.Callback() {
        public boolean handleMessage(Message msg) {
        	TrendsAveShopList result = TrendsAveFunction.parseShopList((String)msg.obj);
        	if(result != null) {
        		makeTrackingImageList(result);
        	}

            return false;
        }
    };
    
    /**
     * Does nothing until onActivityCreated has built the adapter, or once the page has left its
     * activity, so a result that arrives earlier or later is dropped.
     */
    private void makeTrackingImageList(TrendsAveShopList result) {
        if(trendsAdapter != null && getActivity() != null) {
    		trendsAveShopList = result;
    		// Clearing first makes a later reply replace the products rather than append to them.
    		taProducts.clear();
    		taProducts.addAll(result.getTaProducts());

            if(isProfile) {
                if(imgViewShopProfile != null ) {
                    // The image loads only when a profile URL is present; the placeholder shows
                    // until Glide delivers it, and every cached form is kept on disk.
                    if(!TextUtils.isEmpty(trendsAveShopList.getProfile())) {
                        Glide.with(ctx)
                                .load(trendsAveShopList.getProfile())
                                .diskCacheStrategy(DiskCacheStrategy.ALL)
                                .placeholder(R.drawable.bg_ta_profile_placeholder)
                                .into(imgViewShopProfile);
                    }
                }
            }

            mAdapter.notifyDataSetChanged();
        }

    }


}
