/*
 * Offers category browsing, keyword search and a strip of recently viewed products. Category
 * groups from TrendsAveManager fill an expandable list whose footer holds a horizontal list of
 * recent items, refilled on each resume. Choosing a subcategory or submitting a query goes through
 * search, which requests the list, parses the reply and opens SearchResultActivity with it.
 * Tapping a recent item opens the detail pager with that single product.
 */
package com.melmero.trendsave.ui;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import androidx.core.view.MenuItemCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ExpandableListView;

import com.melmero.trendsave.R;
import com.melmero.trendsave.TrendsAveFunction;
import com.melmero.trendsave.TrendsAveManager;
import com.melmero.trendsave.adapters.DetailRecentItemAdapter;
import com.melmero.trendsave.adapters.ExpandableAdapter;
import com.melmero.trendsave.adapters.RecyclerItemClickListener;
import com.melmero.trendsave.model.Category;
import com.melmero.trendsave.model.TrendsAveProduct;
import com.melmero.trendsave.util.RelatedItemOffsetDecoration;

import java.util.ArrayList;

public class SearchActivity extends BaseActivity  {

    private Toolbar myToolbar;
    private SearchView searchView;

    private ExpandableAdapter mAdapter;
    private ExpandableListView mListView;

    private DetailRecentItemAdapter mRecentAdapter;
    private LinearLayoutManager mLayoutManager;
    private RecyclerView recentRecyclerview;

    private ArrayList<TrendsAveProduct> recentList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search);

        myToolbar = (Toolbar) findViewById(R.id.toolbar);

        setActionBarToolbar(myToolbar);

        mActionBar.setIcon(new ColorDrawable(getResources().getColor(android.R.color.transparent)));
        mActionBar.setDisplayHomeAsUpEnabled(true);
        mActionBar.setTitle("카테고리 검색");

        mListView = (ExpandableListView)findViewById(R.id.list);
        mListView.setDivider(getResources().getDrawable(R.color.white));
        mListView.setGroupIndicator(null);
        mListView.setChildIndicator(null);
        mListView.setSelected(false);

        // The same list object is given to mRecentAdapter below and refilled in place by onResume,
        // so the adapter keeps showing its current contents.
        recentList = TrendsAveManager.get().getRecentItems(ctx);

        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // The recent-items strip lives in a footer of the expandable list, so it scrolls after the
        // category groups.
        View footerView = inflater.inflate(R.layout.search_layout_footer, null);
        mListView.addFooterView(footerView);

        recentRecyclerview = (RecyclerView)footerView.findViewById(R.id.recent_recyclerview);

        mLayoutManager = new LinearLayoutManager(ctx, LinearLayoutManager.HORIZONTAL, false);
        // Reverse layout with stack-from-end lays the horizontal strip out from its end edge.
        mLayoutManager.setReverseLayout(true);
        mLayoutManager.setStackFromEnd(true);
        recentRecyclerview.setLayoutManager(mLayoutManager);

        RelatedItemOffsetDecoration itemDecoration = new RelatedItemOffsetDecoration(ctx, R.dimen.related_margin);
        recentRecyclerview.addItemDecoration(itemDecoration);

        recentRecyclerview.setHasFixedSize(true);

        // mRecentAdapter is read at tap time, after it is assigned below; the detail screen gets a
        // one-item list at position 0 and no classFrom, so it uses the regular detail request.
        recentRecyclerview.addOnItemTouchListener(new RecyclerItemClickListener(ctx, new RecyclerItemClickListener.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                ArrayList<TrendsAveProduct> products = new ArrayList<>();
                products.add(mRecentAdapter.getItems().get(position));

                Intent intent = new Intent(ctx, NewTrendsAveItemDetailActivity.class);
                intent.putParcelableArrayListExtra("TRENDSAVE_SHOP_LIST", products);
                intent.putExtra("PRODUCT_POSITION", 0);
                startActivity(intent);
            }
        }));

        mRecentAdapter = new DetailRecentItemAdapter(ctx, recentList, R.layout.recent_item);
        recentRecyclerview.setAdapter(mRecentAdapter);

        mAdapter = new ExpandableAdapter(this, TrendsAveManager.get().getGroupList(), TrendsAveManager.get().getCategoryMap());
        mListView.setAdapter(mAdapter);

        mAdapter.notifyDataSetChanged();

        mListView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {

            @Override
            public boolean onGroupClick(ExpandableListView parent, View v,
                                        int groupPosition, long id) {
                Category category = (Category) mAdapter.getGroup(groupPosition);

                // The group whose name_eng is "like" opens the favourites screen; returning false
                // still lets the list handle the click, so the group also expands or collapses.
                if (TextUtils.equals(category.getName_eng() ,"like") ){
                    Intent intent = new Intent(SearchActivity.this, FavoriteAveActivity.class);
                    startActivity(intent);
                }

                return false;
            }
        });

        mListView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
            public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {

                Category.SubCategotry subCategotry = (Category.SubCategotry) mAdapter.getChild(groupPosition, childPosition);

                // Type "C" searches by subcategory code, and the result screen is titled with the
                // subcategory's name.
                search( "C",  subCategotry.getCode(), subCategotry.getName() );

                return false;
            }

        });
    }

    @Override
    protected void onResume(){
        super.onResume();

        // Refilled on every resume because the detail screen records viewed products as recent
        // items.
        recentList.clear();
        recentList.addAll(TrendsAveManager.get().getRecentItems(ctx));
        mRecentAdapter.notifyDataSetChanged();
    }

    private final SearchView.OnQueryTextListener mOnQueryTextListener = new SearchView.OnQueryTextListener() {
        @Override
        public boolean onQueryTextChange(String newText) {
            // Typing starts nothing; only a submitted query searches.
            return true;
        }

        @Override
        public boolean onQueryTextSubmit(String query) {
            // Keyword search uses type "K" with the query as both code and title; setQuery with
            // false empties the field without submitting again.
            search( "K", query, query );
            searchView.setQuery("", false);

            return true;
        }
    };

    private void search( String type, String code, final String title ){
        // msg.obj is the raw reply string; the result screen is opened with NEW_TASK and
        // CLEAR_TOP, so an existing SearchResultActivity in the task has the activities above it
        // closed.
        TrendsAveFunction.requestSearchList(type, code, new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {
                ArrayList<TrendsAveProduct> list = TrendsAveFunction.parseSearchList((String) msg.obj);

                Intent intent = new Intent(ctx,	SearchResultActivity.class);
                intent.putExtra("title", title);
                intent.putParcelableArrayListExtra("TRENDSAVE_DATA", list);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                ctx.startActivity(intent);
                return false;
            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_search, menu);
        MenuItem searchItem = menu.findItem(R.id.action_search);
        // searchView is only set once the menu is created, and onBackPressed and the query
        // listener depend on it.
        searchView = (SearchView) MenuItemCompat.getActionView(searchItem);
        searchView.setOnQueryTextListener(mOnQueryTextListener);

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean bResult;

        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                bResult = true;
                break;
            default:
                bResult = super.onOptionsItemSelected(item);
                break;
        }

        return bResult;
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();

        // After the default back handling the screen is finished whether or not the search view is
        // expanded.
        if( !searchView.isIconified() ) {
            finish();
        }
        finish();
    }

}
