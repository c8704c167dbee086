package com.melmero.trendsave.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.melmero.trendsave.R;
import com.melmero.trendsave.adapters.RecyclerItemClickListener;
import com.melmero.trendsave.adapters.SearchResultAdapter;
import com.melmero.trendsave.model.TrendsAveProduct;
import com.melmero.trendsave.util.ItemOffsetDecoration;

import java.util.ArrayList;

/**
 * The products found by a search ("TRENDSAVE_DATA", null when the search failed) in a two-column grid under the
 * "title" extra; a tap opens the product's detail.
 */
public class SearchResultActivity extends BaseActivity {
    private ArrayList<TrendsAveProduct> products;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_favorite_ave);
        setActionBarToolbar((Toolbar) findViewById(R.id.toolbar));
        mActionBar.setDisplayHomeAsUpEnabled(true);
        mActionBar.setTitle(getIntent().getStringExtra("title"));

        products = getIntent().getParcelableArrayListExtra("TRENDSAVE_DATA");
        if (products == null) products = new ArrayList<>();

        RecyclerView list = (RecyclerView) findViewById(R.id.list);
        list.setLayoutManager(new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL));
        list.addItemDecoration(new ItemOffsetDecoration(ctx, R.dimen.item_margin));
        list.setAdapter(new SearchResultAdapter(ctx, R.layout.trends_ave_item, products));
        list.addOnItemTouchListener(new RecyclerItemClickListener(ctx, new RecyclerItemClickListener.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                Intent intent = new Intent(ctx, NewTrendsAveItemDetailActivity.class);
                intent.putParcelableArrayListExtra("TRENDSAVE_SHOP_LIST", products);
                intent.putExtra("PRODUCT_POSITION", position);
                startActivity(intent);
            }
        }));
        findViewById(R.id.empty).setVisibility(products.isEmpty() ? View.VISIBLE : View.GONE);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
