/*
 * Lists the products saved as favorites in a two-column grid, and shows an "empty" view whenever
 * there are none. makeFavoriteList reads every row from the favorites database cursor into
 * trendsAveProducts, marks each one as liked and refreshes the adapter. A tap opens the detail
 * screen with the full list and the tapped index. deleteItem removes one product from the database
 * and from the list, and shows the empty view once the list is empty.
 */
package com.melmero.trendsave.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;
import androidx.appcompat.widget.Toolbar;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;

import com.melmero.trendsave.R;
import com.melmero.trendsave.TrendsAveManager;
import com.melmero.trendsave.adapters.FavoriteAveAdapter;
import com.melmero.trendsave.adapters.RecyclerItemClickListener;
import com.melmero.trendsave.model.TrendsAveProduct;
import com.melmero.trendsave.util.ItemOffsetDecoration;

import java.util.ArrayList;

@SuppressLint("NewApi")
public class FavoriteAveActivity extends BaseActivity {
    static final String TAG = FavoriteAveActivity.class.getSimpleName();
	private ArrayList<TrendsAveProduct> trendsAveProducts;
	private Context ctx;
	private RecyclerView mRecyclerView;
	public static boolean bView = false;
	FavoriteAveAdapter favoriteAveAdapter;

	private Toolbar myToolbar;

	@SuppressLint("NewApi")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.fragment_favorite_ave);
		// ctx is the application context, not this activity, which is why the item-click intent
		// below needs FLAG_ACTIVITY_NEW_TASK to start an activity.
		ctx = getApplicationContext();

		myToolbar = (Toolbar) findViewById(R.id.toolbar);
		setActionBarToolbar(myToolbar);

		mActionBar.setIcon(new ColorDrawable(getResources().getColor(android.R.color.transparent)));
		
		
		mActionBar.setTitle("찜");
		mActionBar.setDisplayHomeAsUpEnabled(true);

		trendsAveProducts = new ArrayList<TrendsAveProduct>();
		favoriteAveAdapter = new FavoriteAveAdapter(this, R.layout.trends_ave_item, trendsAveProducts);
		mRecyclerView = (RecyclerView) findViewById(R.id.list);
		mRecyclerView.setLayoutManager(new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL));
		
		ItemOffsetDecoration itemDecoration = new ItemOffsetDecoration(ctx, R.dimen.item_margin);
        mRecyclerView.addItemDecoration(itemDecoration);
        mRecyclerView.setHasFixedSize(true);
        int itemMargin = getResources().getDimensionPixelSize(R.dimen.item_margin);
        mRecyclerView.setPadding(itemMargin, 0, itemMargin, itemMargin);
		
		mRecyclerView.setAdapter(favoriteAveAdapter);
		mRecyclerView.addOnItemTouchListener(new RecyclerItemClickListener(ctx, new RecyclerItemClickListener.OnItemClickListener() {
			@Override
			public void onItemClick(View view, int position) {
				Intent intent = new Intent(ctx, NewTrendsAveItemDetailActivity.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				intent.putParcelableArrayListExtra("TRENDSAVE_SHOP_LIST", trendsAveProducts);
				intent.putExtra("PRODUCT_POSITION", position);
				intent.putExtra("classFrom", FavoriteAveActivity.class.toString());
				ctx.startActivity(intent);
			}
		}));
		makeFavoriteList();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Handle item selection
		switch (item.getItemId()) {
		case android.R.id.home:
			onBackPressed();
			return true;
		default:
			return super.onOptionsItemSelected(item);
		}
	}
	
	/**
	 * Rebuilds the list from scratch: the adapter is cleared and the list emptied before the
	 * cursor is read, so calling this again does not duplicate items.
	 */
	public void makeFavoriteList() {
		try {


			favoriteAveAdapter.clearData();

			Cursor c = TrendsAveManager.get().mFavoriteDBAdapter.fetchAllFavoriteInfo();
			trendsAveProducts.clear();
			// Columns are read by fixed index: 0 to 7 and 13 to 15, with 8 to 12 skipped. Changing
			// the favorites table's column order would shift every field here.
			while (c.moveToNext()) { 
				String gd = c.getString(0);
				String at = c.getString(1);
				String amii = c.getString(2);
				String iu = c.getString(3);
				String title = c.getString(4);
				String price = c.getString(5);
				String size = c.getString(6);
				String sid = c.getString(7);
				String bgc = c.getString(13);
				String gurl = c.getString(14);
				String st = c.getString(15);

				if(TrendsAveManager.get().isDebug()) {
					Log.e("", "*****************************************************");
					Log.e("", gd + " / " + title + " / " + price + " / " + st);
					Log.e("", "*****************************************************");
				}

				TrendsAveProduct taItem = new TrendsAveProduct(at, amii, gd, iu, title, price, size, sid, 
						bgc, gurl, st);
				
				// Every row here comes from the favorites table, so each product is marked liked
				// before the detail screen sees it.
				taItem.setLike(true);
				trendsAveProducts.add(taItem);
			}
			c.close();
			favoriteAveAdapter.notifyDataSetChanged();
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (trendsAveProducts == null || trendsAveProducts.size() == 0) {
			findViewById(R.id.empty).setVisibility(View.VISIBLE);
		} else {
			findViewById(R.id.empty).setVisibility(View.GONE);
		}
		
	}
	
	/**
	 * position must be a valid index into trendsAveProducts and gd the key of the same product.
	 * The database row is deleted first, then the list entry, and the removed product is marked
	 * not liked.
	 */
	public void deleteItem(int position, String gd) {
		TrendsAveManager.get().mFavoriteDBAdapter.deleteItem(gd);
		TrendsAveProduct removed = trendsAveProducts.remove(position);
		removed.setLike(false);
		favoriteAveAdapter.notifyDataSetChanged();
		// The empty view is only ever shown here, never hidden, because deletion can only shrink
		// the list.
		if (trendsAveProducts.size() == 0) {
			findViewById(R.id.empty).setVisibility(View.VISIBLE);
		}
	}
}
