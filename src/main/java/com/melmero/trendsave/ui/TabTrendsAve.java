/*
 * A fragment that shows the main product feed in a staggered grid whose column count comes from
 * TrendsAveManager, and loads further pages as the user scrolls. Pages come from
 * TrendsAveFunction.getTAMainList with a cursor, md. The first page uses "0", each reply supplies
 * the next md, and a reply md of "0" ends paging. isRequest stops more than one page load at a
 * time. callback appends each page with short delays, then tells EndlessRecyclerViewAdapter
 * whether more remains. Failed loads show a retry dialog and, after two retries, an exit dialog.
 * onDetach sends the collected impression counts to analytics.
 */
package com.melmero.trendsave.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.net.ParseException;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import androidx.fragment.app.Fragment;
import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.melmero.trendsave.R;
import com.melmero.trendsave.TrendsAveFunction;
import com.melmero.trendsave.TrendsAveManager;
import com.melmero.trendsave.adapters.EndlessRecyclerViewAdapter;
import com.melmero.trendsave.adapters.RecyclerItemClickListener;
import com.melmero.trendsave.adapters.TrendsTrackingAdapter;
import com.melmero.trendsave.model.TrendsAveAdList;
import com.melmero.trendsave.model.TrendsAveProduct;
import com.melmero.trendsave.util.ItemOffsetDecoration;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Trends Ave 프로젝트 MainList 화면
 */
@SuppressLint("ValidFragment")
public class TabTrendsAve extends Fragment {

    static final String TAG = "SmartParcel-TabTrendsAve";
    private Context ctx;

    String tag;
    String apt;
    int position;
    LinearLayout layout_2;
    private RecyclerView mRecyclerView;
    private StaggeredGridLayoutManager mLayoutManager;
    private EndlessRecyclerViewAdapter mAdapter;

    TrendsTrackingAdapter trendsAdapter;

    List<TrendsAveProduct> taProducts = new ArrayList<>();
    /**
     * False while a page request is outstanding, so load-more requests are ignored until the reply
     * is handled.
     */
    boolean isRequest = true;
    int parentType = 1;

    public int getParentType() {
        return parentType;
    }

    public void setParentType(int parentType) {
        this.parentType = parentType;
    }
    
    public TabTrendsAve() {
    	super();
    }

    public TabTrendsAve(String apt, String tag, int position) {
    	this.apt = apt;
    	this.tag = tag;
    	this.position = position;
    	Bundle args = new Bundle();
    	args.putString("apt", apt);
    	args.putString("tag", tag);
    	args.putInt("position", position);
    	setArguments(args);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A page that the system rebuilt through the empty constructor gets its tab back.
        if (getArguments() != null) {
            apt = getArguments().getString("apt");
            tag = getArguments().getString("tag");
            position = getArguments().getInt("position");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {

        ctx =  getActivity();

        // The tag "TabTracking" gives parent type 0 and any other tag gives 1. It is set here
        // because the adapter below takes it at construction.
        if(TextUtils.equals(tag, "TabTracking"))
            setParentType(0);
        else
            setParentType(1);

        View root = inflater.inflate(R.layout.fragment_ta_list, null);
        
        mRecyclerView = (RecyclerView) root.findViewById(R.id.recyclerview);
        trendsAdapter = new TrendsTrackingAdapter(ctx, R.layout.trends_ave_item, taProducts, getParentType(), position);
        mLayoutManager = new StaggeredGridLayoutManager(TrendsAveManager.get().getRowCount(), StaggeredGridLayoutManager.VERTICAL);
        // Lets the layout manager move items between columns to close gaps left when items change.
        mLayoutManager.setGapStrategy(StaggeredGridLayoutManager.GAP_HANDLING_MOVE_ITEMS_BETWEEN_SPANS);

        mRecyclerView.setLayoutManager(mLayoutManager);
        // A two-column grid uses item_margin for item spacing; any other column count uses
        // item_margin_3row.
        ItemOffsetDecoration itemDecoration = new ItemOffsetDecoration(ctx, TrendsAveManager.get().getRowCount() == 2 ? R.dimen.item_margin : R.dimen.item_margin_3row);
        mRecyclerView.addItemDecoration(itemDecoration);

        mRecyclerView.setHasFixedSize(true);
        int margin = getResources().getDimensionPixelSize(R.dimen.item_margin);
        mRecyclerView.setPadding(margin, 0, margin, margin * 2);
        

        mAdapter = new EndlessRecyclerViewAdapter(getActivity().getApplicationContext(), trendsAdapter,
                new EndlessRecyclerViewAdapter.RequestToLoadMoreListener() {
                    @Override
                    public void onLoadMoreRequested() {
                    	// isRequest blocks overlapping page loads, and no further page is
                    	// requested while the list is empty, since the first page comes from
                    	// getTAMainList. isRequest is set back to true in makeTrackingImageList
                    	// after a successful response, or when a response is discarded.
                    	if(isRequest && trendsAdapter.getItemCount() > 0) {
                    		isRequest = false;
                    		getTAMoreRequest();
                    	}
                    }
                });
        
        mRecyclerView.addOnItemTouchListener(
        	    new RecyclerItemClickListener(ctx, new RecyclerItemClickListener.OnItemClickListener() {
        	        @Override public void onItemClick(View view, int position) {
        	        	// The tapped adapter position is used directly as the index into
        	        	// taProducts.
        	        	TrendsAveProduct item = taProducts.get(position);
        	        	processClick(item);
        	        }
        	    })
        	);
        mRecyclerView.setAdapter(mAdapter);
        
        return root;
    }
    
    /**
     * True while the server may have more pages; callback clears it when a reply carries md "0".
     */
    private boolean isMainListReq = true;
    private  boolean isFirst = true;
    /**
     * Set by requestTAMainList when a request call throws; callback ignores a parsed reply while
     * it is non-null.
     */
    private Exception e = null;
    /**
     * Counts failed loads answered with a retry dialog; a successful reply resets it to 0.
     */
    private int retryCount = 0;

    /* (non-Javadoc)
     * @see androidx.fragment.app.Fragment#onActivityCreated(android.os.Bundle)
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
    	super.onActivityCreated(savedInstanceState);
        isFirst = true;
        // A page rebuilt after a recreate loads itself: the activity's pageChanged reaches only
        // the pages that it made.
        if (savedInstanceState != null) {
            getTAMainList();
        }
    }

    @Override
    public void onResume() {
    	super.onResume();
        ctx =  getActivity();

    }

    @Override
    public void onDetach() {
    	super.onDetach();

    	// Clears the shop list kept statically in TrendsAveManager when the page leaves its
    	// activity.
    	TrendsAveManager.trendsAveShopList = null;
    	// Counts are sent only when the map exists and its string form is non-empty.
    	if(TrendsAveManager.get().getImpressionCnt() != null && !TextUtils.isEmpty(TrendsAveManager.get().getImpressionCnt().toString())) {
            if(TrendsAveManager.get().isDebug()) {
                Log.d( "", "아날리틱스 보고 (탭 트렌즈애뷰) : Main Impression    impressionCnt : " + TrendsAveManager.get().getImpressionCnt());
            }

            Set<Map.Entry<String, Integer>> entrySet = TrendsAveManager.get().getImpressionCnt().entrySet();
            // One analytics event per key, with that key's count as the value. Clearing afterwards
            // keeps the same counts from being sent again.
            for (Map.Entry<String, Integer> entry : entrySet) {
                TrendsAveManager.get().gAnalyticsFunctionEvent("TA function", "Main Impression", entry.getKey(), entry.getValue().intValue(), ctx);
            }
    		TrendsAveManager.get().clearImpressionCnt();
    	}
    }
    
    /**
     * Acts only on an empty list. It resets md to "0" to ask for the first page, marks more pages
     * as possible and closes isRequest so scrolling cannot start a second load.
     */
    void getTAMainList() {
    	if(taProducts.size() == 0) {
    		isRequest = false;
    		taProducts.clear();
    		isMainListReq = true;
    		md = "0";
    		requestTAMainList();
    	}
    }
    
    Handler.Callback callback = new Handler.Callback() {
        public boolean handleMessage(Message msg) {
        	// arg1 0 is handled as a failed load. With retryCount at 0 and then 1, the first two
        	// failures offer a retry. The third failure shows the exit dialog, which finishes the
        	// activity.
        	if(msg.arg1 == 0) {
        		if(getActivity() == null)
        			return false;

        		if(retryCount < 2) {
        			retryCount++;
        			new AlertDialog.Builder(getActivity()).setMessage("이런...\n데이터를 받아오지 못했습니다.")
            			.setPositiveButton("다시시도", new DialogInterface.OnClickListener() {
            				@Override
            				public void onClick(DialogInterface dialog, int which) {
            					requestTAMainList();
            				}
            			})
            			.create().show();
        		}else {
        			new AlertDialog.Builder(getActivity()).setMessage("Trensd Ave를 종료합니다")
            			.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
            				@Override
            				public void onClick(DialogInterface dialog, int which) {
            					getActivity().finish();
            				}
            			})
            			.create().show();
        		}
            }else {
            	final TrendsAveAdList result = TrendsAveFunction.parseMainList((String)msg.obj);
            	// Stays false until makeTrackingImageList reopens it after the products are
            	// appended.
            	isRequest = false;
            	if(e == null && result != null) {
            		retryCount = 0;
            		// The reply's md becomes the cursor for the next request. For example, a first
            		// request with "0" that returns "25" makes the next load send "25". A reply of
            		// "0" stops getTAMoreRequest from requesting again.
            		md = result.getMd();
            		
            		if(TextUtils.equals("0", md)) {
            			isMainListReq = false;
            		}
            		
            		if(trendsAdapter != null) {
            			// The old size is taken before appending, so the change notice starts at
            			// the first new item. For example, 20 existing items and 10 new ones mark
            			// positions 20 to 29.
            			final int cnt = taProducts.size();
            			new Handler().postDelayed(new Runnable() {
            				@Override
            				public void run() {
            					taProducts.addAll(result.getTaProducts());
            					trendsAdapter.notifyItemRangeChanged(cnt, result.getTaProducts().size());
            				}
            			}, 10);
        			
        			
            			// The 100 ms delay comes after the 10 ms append, so the load-more state is
            			// updated once the new items are in the list.
            			new Handler().postDelayed(new Runnable() {
            				@Override
            				public void run() {
            					makeTrackingImageList();
            				}
            			}, 100);
            		}
            	}else {
            		// A failed or unparsable reply reopens isRequest, so further scrolling can ask
            		// again.
            		isRequest = true;
            	}
            }

            return false;
        }
    };
    
    private void makeTrackingImageList() {

    	new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				// true tells the endless adapter more pages may follow; false means the last page
				// has arrived.
				if(!isMainListReq) {
					mAdapter.onDataReady(false);
				}else {
					mAdapter.onDataReady(true);
				}
			}
		}, 1000);

        // Reopened at once, before the delayed onDataReady call runs.
        isRequest = true;
    }
    
    private String md = "0";
    /**
     * Does nothing once the last page has arrived.
     */
    public void getTAMoreRequest() {
    	if(isMainListReq) {
    		requestTAMainList();
    	}
    }
    
    /**
     * Reports a view and an event for the click to analytics, then opens the image detail gallery
     * for the item with the current status. Exceptions from these calls are printed and the click
     * is otherwise dropped.
     */
    void processClick(TrendsAveProduct item) {

    	String st = item.getSt();
        item.getTitle();

    	String status = TrendsAveManager.get().getStatus();
        
        try {
            if(TextUtils.equals(item.getAt(), "1") || TextUtils.equals(item.getAt(), "2") || !TextUtils.equals(item.getAt(), "3")) {
            }
            
            if(TrendsAveManager.get().isDebug()) {
                Log.d( "", "아날리틱스 보고(탭 트랜즈애뷰) : " + st + " : Main Click");
                Log.d( "", "아날리틱스 보고(탭 트랜즈애뷰) : Main Click");
                Log.d( "", "아날리틱스 보고(탭 트랜즈애뷰) : Fashion");
            }

            TrendsAveManager.get().gAnalyticsFunctionSendView("Main Click", ctx);
            TrendsAveManager.get().gAnalyticsFunctionEvent("TA function", "Main Click", "Fashion", ctx);
            TrendsAveFunction.startImageDetailGalleryActivity(ctx, item, "1", status, "1");
        } catch (ParseException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }

    }
    
    /**
     * Clears e, then requests the page with the current md and apt. If that throws, it calls once
     * more, and e records the exception for callback to check.
     */
    public void requestTAMainList() {

    	this.e = null;
    	try {
    		TrendsAveFunction.getTAMainList(md, apt, callback);
        } catch (Exception e) {
	        try {
	        	TrendsAveFunction.getTAMainList(md, apt, callback);
	        } catch (Exception e2) {
	            e2.printStackTrace();
	            this.e = e2;
	        }
	        e.printStackTrace();
	        this.e = e;
        }
    }

}
