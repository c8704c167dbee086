package com.melmero.trendsave.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.melmero.trendsave.R;
import com.melmero.trendsave.TrendsAveFunction;
import com.melmero.trendsave.TrendsAveManager;
import com.melmero.trendsave.adapters.RecyclerItemClickListener;
import com.melmero.trendsave.adapters.ShoppingCategorySearchAdapter;
import com.melmero.trendsave.model.Category;

import java.util.ArrayList;
import java.util.Map;

/**
 * One shop's categories (extras "ads_id", "adv_id"); a tap searches the shop's products of that category.
 */
public class ShoppingMallSearchActivity extends BaseActivity {
    private String adsId, advId;
    private final ArrayList<Category> categories = new ArrayList<>();
    private Map<String, ArrayList<Category.SubCategotry>> subCategories;
    private ShoppingCategorySearchAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_favorite_ave);
        setActionBarToolbar((Toolbar) findViewById(R.id.toolbar));
        mActionBar.setDisplayHomeAsUpEnabled(true);
        mActionBar.setTitle("쇼핑몰 카테고리");
        adsId = getIntent().getStringExtra("ads_id");
        advId = getIntent().getStringExtra("adv_id");

        adapter = new ShoppingCategorySearchAdapter(ctx, categories);
        RecyclerView list = (RecyclerView) findViewById(R.id.list);
        list.setLayoutManager(new LinearLayoutManager(ctx));
        list.setAdapter(adapter);
        list.addOnItemTouchListener(new RecyclerItemClickListener(ctx, new RecyclerItemClickListener.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                search(categories.get(position));
            }
        }));

        TrendsAveFunction.requestCategoriesOfShoppingMall(advId, adsId, new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {
                try {
                    subCategories = TrendsAveFunction.parseShoppingMallCategory((String) msg.obj);
                    for (Category category : TrendsAveManager.get().getGroupList()) {
                        if (subCategories.containsKey(category.getName_eng())) categories.add(category);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                adapter.notifyDataSetChanged();
                findViewById(R.id.empty).setVisibility(categories.isEmpty() ? View.VISIBLE : View.GONE);
                return false;
            }
        });
    }

    private void search(final Category category) {
        ArrayList<String> codes = new ArrayList<>();
        for (Category.SubCategotry sub : subCategories.get(category.getName_eng())) codes.add(sub.getCode());
        TrendsAveFunction.requestSearchOfShoppingMall(advId, adsId, "", TextUtils.join(",", codes), "C", new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {
                Intent intent = new Intent(ctx, SearchResultActivity.class);
                intent.putExtra("title", category.getName());
                intent.putParcelableArrayListExtra("TRENDSAVE_DATA", TrendsAveFunction.parseShoppingSearchList((String) msg.obj));
                startActivity(intent);
                return false;
            }
        });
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
