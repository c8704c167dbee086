/*
 * Hosts the tab pager. The tab list comes from TrendsAveManager, or from TrendsAveFunction when
 * that list is empty, and setUpView turns each ad, sl or web item into a TabTrendsAve, TabShopList
 * or TabWebView page with its tab title, dropping items of any other type. Selecting a page sets
 * the static visibleTab, sends that tab's queued view reports, and has the selected page and its
 * neighbours load through pageChanged. The static tabItems, visibleTab and listener are shared
 * with sendViewReport and clickGoTA, so both depend on setUpView having run. Back goes first to a
 * web tab's history.
 */
package com.melmero.trendsave.ui;

import android.content.Context;
import android.content.Intent;
import android.net.ParseException;
import android.os.Bundle;
import com.google.android.material.tabs.TabLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.collection.ArrayMap;
import androidx.viewpager.widget.ViewPager;
import androidx.appcompat.widget.Toolbar;
import android.text.TextUtils;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import com.bumptech.glide.Glide;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.melmero.trendsave.R;
import com.melmero.trendsave.TrendsAveFunction;
import com.melmero.trendsave.TrendsAveManager;
import com.melmero.trendsave.model.TrendsAveTabItem;
import com.melmero.trendsave.model.TrendsAveViewReport;
import com.melmero.trendsave.util.MyPreference;

import java.io.IOException;
import java.lang.reflect.Type;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Vector;

public class TrendsAveMainActivity extends BaseActivity {


	ViewPagerAdapter mAdapter;
	ViewPager mViewPager;
	/**
	 * Read from the isTA extra, true when the extra is absent. It decides whether the menu is
	 * inflated, whether the floating button stays, and whether page 1 loads along with page 0.
	 */
	public static boolean isTAStart = false;
	public static boolean bClose = false;
	/**
	 * The static listener lets clickGoTA reselect page 0 from outside. The instance copy lets
	 * onDestroy clear the static only while it still belongs to this activity, so a newer instance
	 * keeps its own listener.
	 */
	private static ViewPager.OnPageChangeListener onPageChangeListener;
	private ViewPager.OnPageChangeListener ownPageChangeListener;

	/**
	 * Index of the selected page, kept equal to the pager's current item by onPageSelected.
	 */
	static int visibleTab;
	private static List<TrendsAveTabItem> tabItems;

	private TrendsAveManager trendsAveManager;

	private Toolbar taToolbar;

	public String viewType = "TabTA";

	public static int getVisibleTab() {
		return visibleTab;
	}

	public String getViewType() {
		return viewType;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.trendsave_main);

		isTAStart = getIntent().getBooleanExtra("isTA", true);

		taToolbar = (Toolbar) findViewById(R.id.ta_toolbar);

		taToolbar.setVisibility(View.GONE);

		// Impression counts are stored as a JSON map from label to count, such as {"shoes":3},
		// which sends one event with label shoes and value 3. Afterwards the stored string is
		// emptied so each count is reported once.
		String impressionString = MyPreference.getInstance(getApplicationContext()).getValue(TrendsAveManager.TA_IMPRESSION_COUNT_WITH_TAB, "");
		
		if (!TextUtils.isEmpty(impressionString)) {
			if (TrendsAveManager.get().isDebug())
				Log.d("", "아날리틱스 보고 (탭 트렌즈애뷰) : " + "Main Impression    " + impressionString);
			
			Gson gson = new Gson();
			Type type = new TypeToken<ArrayMap<String, Integer>>() { }.getType();
			Map<String, Integer> map = gson.fromJson(impressionString, type);
			
			Set<Map.Entry<String, Integer>> entrySet = map.entrySet();
			for (Map.Entry<String, Integer> entry : entrySet) {
				TrendsAveManager.get().gAnalyticsFunctionEvent("TA function", "Main Impression", entry.getKey(), entry.getValue(), ctx);
			}
			// Preference 초기화
			MyPreference.getInstance(getApplicationContext()).put(TrendsAveManager.TA_IMPRESSION_COUNT_WITH_TAB, "");
		}

		// Reports queued by an earlier run are dropped before the tabs are built.
		TrendsAveManager.trendsAveViewReports.clear();

		visibleTab = 0;

		tabItems = TrendsAveManager.get().getTabItems();

		if (tabItems == null || tabItems.size() == 0) { // Tab 배너 정보가 null 이거나 배너갯수가 0 일때 다시 가져옴
			tabItems = TrendsAveFunction.getTabItems(ctx);
		}

		setUpView();

	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		if (isTAStart) {
			getMenuInflater().inflate(R.menu.ta_menu_main, menu);
		}
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		// 네비게이션버튼
		switch (item.getItemId()) {
		case android.R.id.home:
			onBackPressed();
			break;
		}

		return true;
	}

	@Override
	protected void onDestroy() {
		// Frees Glide's bitmap pool and memory cache as the activity goes away.
		Glide.get(getApplicationContext()).getBitmapPool().clearMemory();
		Glide.get(getApplicationContext()).getBitmapPool().trimMemory(60);
		
		Glide.get(getApplicationContext()).clearMemory();
		Glide.get(getApplicationContext()).trimMemory(60);
		
		if (onPageChangeListener == ownPageChangeListener) {
			onPageChangeListener = null;
		}
		
		super.onDestroy();
	}

	@Override
	public void onBackPressed() {
		// The activity handles Back only when the current web tab has no history to go back
		// through.
		if (!backPressed()) {
			super.onBackPressed();
		}
	}

	/**
	 * Positions at or past the page count are skipped, so with a single tab the pageChanged(1)
	 * call from page 0 does nothing. getItem returns the instance from the adapter's own list, the
	 * one setUpView created.
	 */
	void pageChanged(int position) {
		if (mAdapter != null && mAdapter.getCount() > position) {
			Fragment mFragment = mAdapter.getItem(position);
			if (mFragment != null) {
				if (mFragment instanceof TabWebView) {
					((TabWebView) mFragment).pageLoad();
				} else if (mFragment instanceof TabShopList) {
					((TabShopList) mFragment).getTAShopList();
				} else if (mFragment instanceof TabTrendsAve) {
					((TabTrendsAve) mFragment).getTAMainList();
				}
			}
		}
	}

	/**
	 * Sends each report queued for the visible tab and then removes that tab's entry, so none is
	 * sent twice. For ad and sl tabs the number of reports is first added to the impression count:
	 * three reports queued on an sl tab add 3 and make three sendViewreport calls. A failing
	 * report is printed and the loop goes on.
	 */
	public static void sendViewReport(Context ctx) {
		if (TrendsAveManager.trendsAveViewReports.get(visibleTab) != null) {

			if (TextUtils.equals("ad", tabItems.get(visibleTab).getType()) || TextUtils.equals("sl", tabItems.get(visibleTab).getType())) {
				TrendsAveManager.get().addImpressionCnt(visibleTab, TrendsAveManager.trendsAveViewReports.get(visibleTab).size());// count 처리
			}

			for (TrendsAveViewReport viewReport : TrendsAveManager.trendsAveViewReports.get(visibleTab)) {
				try {
					TrendsAveFunction.sendViewreport(viewReport.getSid(), viewReport.getGd(), viewReport.getWh(), viewReport.getApt());
				} catch (ParseException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			TrendsAveManager.trendsAveViewReports.remove(Integer.valueOf(visibleTab));

		}
	}

	public void setUpView() {
		taToolbar = (Toolbar) findViewById(R.id.ta_toolbar);

		taToolbar.setVisibility(View.GONE);

		List<Fragment> fragments = new Vector<Fragment>();

		TabLayout tabLayout = (TabLayout) findViewById(R.id.tabLayout);

		// Items of unknown type are removed and i steps back, so the item that shifts into index i
		// is still checked. This keeps tabItems and fragments index-aligned, and sendViewReport
		// and backPressed rely on that. Types ad, xx, web give two pages, with web at index 1.
		for (int i = 0; i < tabItems.size(); i++) {
			if (TextUtils.equals("ad", tabItems.get(i).getType())) {
				fragments.add(new TabTrendsAve(tabItems.get(i).getApt(), viewType, i));
			} else if (TextUtils.equals("sl", tabItems.get(i).getType())) {
				fragments.add(new TabShopList(tabItems.get(i).getAdv_id(), viewType, i, tabItems.get(i).getProfile()));
			} else if (TextUtils.equals("web", tabItems.get(i).getType())) {
				fragments.add(new TabWebView(tabItems.get(i).getUrl(), i));
			} else {
				tabItems.remove(i);
				i--;
				continue;
			}
			tabLayout.addTab(tabLayout.newTab().setText(tabItems.get(i).getTt()));
		}

		mAdapter = new ViewPagerAdapter(getSupportFragmentManager(), fragments);

		mViewPager = (ViewPager) findViewById(R.id.pager);

		// A limit equal to the tab count keeps every page alive off screen, so pages are not torn
		// down while paging.
		mViewPager.setOffscreenPageLimit(tabItems.size());

		mViewPager.setAdapter(mAdapter);

		// The pager moves the tab indicator and a selected tab moves the pager, which keeps the
		// two in step.
		mViewPager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(tabLayout));

		tabLayout.setOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {

			@Override
			public void onTabSelected(com.google.android.material.tabs.TabLayout.Tab tab) {
				mViewPager.setCurrentItem(tab.getPosition());
			}

			@Override
			public void onTabReselected(com.google.android.material.tabs.TabLayout.Tab tab) {
			}

			@Override
			public void onTabUnselected(com.google.android.material.tabs.TabLayout.Tab tab) {
			}
		});

		mAdapter.notifyDataSetChanged();

		// Loads the selected page and its neighbours. With five tabs, selecting 2 loads 1, 2 and
		// 3, and selecting 4 loads 3 and 4. Selecting 0 loads 0 and, because viewType starts as
		// TabTA, also 1.
		onPageChangeListener = new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageSelected(int position) {

				visibleTab = position;

				sendViewReport(ctx);

				if (position == 0) {
					pageChanged(0);
					if (TextUtils.equals(viewType, "TabTA") || isTAStart) {
						pageChanged(1);
					}
				} else if (position == tabItems.size() - 1) {
					pageChanged(tabItems.size() - 2);
					pageChanged(tabItems.size() - 1);
				} else {
					pageChanged(position - 1);
					pageChanged(position);
					pageChanged(position + 1);
				}
			};

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			}

			@Override
			public void onPageScrollStateChanged(int state) {
			}

		};

		ownPageChangeListener = onPageChangeListener;

		if (!isTAStart) {
			findViewById(R.id.fabBtn).setVisibility(View.GONE);
		}

		mViewPager.addOnPageChangeListener(onPageChangeListener);
		// onPageSelected(0) is called directly so the first pages load and their reports are sent
		// whether or not the pager fires it for item 0.
		mViewPager.setCurrentItem(0);
		onPageChangeListener.onPageSelected(0);

	};

	/**
	 * Only a web tab can take Back. The current item's type decides, and the page is then fetched
	 * at visibleTab, which onPageSelected keeps equal to the current item, so the cast finds a
	 * TabWebView.
	 */
	public boolean backPressed() {
		boolean isBack = false;
		if (TextUtils.equals(tabItems.get(mViewPager.getCurrentItem()).getType(), "web")) {
			TabWebView webView = (TabWebView) (mAdapter.getItem(visibleTab));
			if (webView.canGoBack()) {
				webView.backPressed();
				isBack = true;
			}
		}
		return isBack;
	}

	public void onSearch(View v) {
		Intent intent = new Intent(TrendsAveMainActivity.this, SearchActivity.class);
		startActivity(intent);
	}

	/**
	 * Runs page 0's selection work, reports and loading, without moving the pager; after onDestroy
	 * clears the listener it does nothing.
	 */
	public static void clickGoTA() {

		if (onPageChangeListener != null) {
			onPageChangeListener.onPageSelected(0);
		}

	}

	/**
	 * Serves the fragments built in setUpView from its own list. Returning POSITION_NONE makes
	 * notifyDataSetChanged treat every page as gone and instantiate it again.
	 */
	public class ViewPagerAdapter extends FragmentStatePagerAdapter {
		private List<Fragment> fragments;

		public ViewPagerAdapter(FragmentManager fm, List<Fragment> fragments) {
			super(fm);
			this.fragments = fragments;
		}

		@Override
		public int getCount() {
			return this.fragments.size();
		}

		@Override
		public Fragment getItem(int position) {

			return this.fragments.get(position);

		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			super.destroyItem(container, position, object);
		}

		@Override
		public int getItemPosition(Object object) {
			return POSITION_NONE;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			return super.instantiateItem(container, position);
		}
	}

	/**
	 * Two items match when title, type, adv_id and url are all equal; TextUtils.equals counts two
	 * nulls as equal.
	 */
	private boolean listContains(List<TrendsAveTabItem> list, TrendsAveTabItem ti) {
		boolean isContain = false;

		for (TrendsAveTabItem item : list) {
			if (TextUtils.equals(item.getTt(), ti.getTt()) && TextUtils.equals(item.getType(), ti.getType())
					&& TextUtils.equals(item.getAdv_id(), ti.getAdv_id()) && TextUtils.equals(item.getUrl(), ti.getUrl())) {
				isContain = true;
				break;
			}
		}
		return isContain;
	}
}
