/*
 * Robolectric tests that drive the shop library end to end against ShopServer. The @Before method
 * sets the trendsave.host property to the server's address, initialises TrendsAveManager and waits
 * for tab items. Tests then build screens with start(), give input with tap() or menu clicks, and
 * poll results with await(), which pumps the main looper between checks. ShopServer.hold delays
 * replies so a test can reach states such as a click before data or a recreated screen.
 */
package com.melmero.trendsave;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;
import androidx.fragment.app.Fragment;
import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;
import com.google.android.material.tabs.TabLayout;
import com.melmero.trendsave.model.TrendsAveProduct;
import com.melmero.trendsave.model.TrendsAveShopList;
import com.melmero.trendsave.ui.BrandsAveActivity;
import com.melmero.trendsave.ui.FavoriteAveActivity;
import com.melmero.trendsave.ui.NewTrendsAveItemDetailActivity;
import com.melmero.trendsave.ui.SearchActivity;
import com.melmero.trendsave.ui.TabShopList;
import com.melmero.trendsave.ui.TabTrendsAve;
import com.melmero.trendsave.ui.TabWebView;
import com.melmero.trendsave.ui.TrendsAveMainActivity;
import java.util.ArrayList;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;
import trendsaveshop.ShopServer;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class TrendsaveShopTest {
    private Application app;

    @Before
    public void hostInitsTheLibrary() throws Exception {
        app = RuntimeEnvironment.getApplication();
        System.setProperty("trendsave.host", ShopServer.start() + "/v3.2");
        TrendsAveManager.get().init(app, "01012345678", "", "101", true, null);
        // Tab items arrive after init returns, so each test begins only once at least one exists;
        // the main screen builds its tabs from them.
        await(() -> !TrendsAveManager.get().getTabItems().isEmpty());
    }

    @Test
    public void hostStartsTheShopAndAUserOpensSearchesAndLikesProducts() throws Exception {
        // main screen: a tab per tab item, the first one filled from the shop's list
        TrendsAveMainActivity main = start(new Intent(app, TrendsAveMainActivity.class).putExtra("isTA", true));
        assertEquals("핑크샵", ((TabLayout) main.findViewById(R.id.tabLayout)).getTabAt(1).getText());
        RecyclerView grid = main.findViewById(R.id.recyclerview);
        // The first holder must also be bound before its title is read; a count above one alone
        // does not mean that row has been laid out.
        await(() -> grid.getAdapter().getItemCount() > 1 && grid.findViewHolderForAdapterPosition(0) != null);
        assertEquals("플라워 원피스", ((TextView) grid.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.textViewTitle)).getText());

        // a tap on it opens its detail
        tap(grid, grid.findViewHolderForAdapterPosition(0).itemView);
        // The tap made the main screen start the detail; the recorded intent is replayed into a
        // live activity through start().
        NewTrendsAveItemDetailActivity detail = start(shadowOf(main).getNextStartedActivity());
        await(() -> ((TextView) detail.findViewById(R.id.txtViewPrice)).getText().toString().endsWith("39,000"));

        // liking it stores it (and tells the shop); the favourites screen lists it
        shadowOf(detail).clickMenuItem(R.id.action_favorite);
        // The like reaches the server asynchronously, so the wait is on ShopServer.liked holding
        // the product id.
        await(() -> ShopServer.liked.contains("1001"));
        FavoriteAveActivity favourites = start(new Intent(app, FavoriteAveActivity.class));
        assertEquals(1, ((RecyclerView) favourites.findViewById(R.id.list)).getAdapter().getItemCount());

        // a keyword search returns the matching products
        SearchActivity search = start(new Intent(app, SearchActivity.class));
        Toolbar toolbar = search.findViewById(R.id.toolbar);
        ((SearchView) toolbar.getMenu().findItem(R.id.action_search).getActionView()).setQuery("운동화", true);
        await(() -> shadowOf(search).peekNextStartedActivity() != null);
        // The results travel as a parcelable list under TRENDSAVE_DATA, so the match is checked
        // from the intent without launching the results screen.
        ArrayList<TrendsAveProduct> found = shadowOf(search).getNextStartedActivity().getParcelableArrayListExtra("TRENDSAVE_DATA");
        assertEquals(1, found.size());
        assertEquals("러닝 운동화", found.get(0).getTitle());
    }

    @Test
    public void unlikingAFavouriteOpenedFromASearchRemovesIt() throws Exception {
        // search results carry no like state; the detail says the product is a favourite
        TrendsAveProduct bag = TrendsAveFunction.parseSearchList("{\"data\":[{\"gd\":\"2001\",\"at\":\"2\","
                + "\"tt\":\"캔버스 백팩\",\"pr\":\"45000\",\"size\":\"300X360\",\"bgc\":\"C8E6C9\",\"sid\":\"S2\"}]}").get(0);
        // Inserted straight through the manager's adapter, so the local table is the only record
        // of the like.
        TrendsAveManager.get().mFavoriteDBAdapter.insertItem(bag);
        ArrayList<TrendsAveProduct> list = new ArrayList<>();
        list.add(bag);
        NewTrendsAveItemDetailActivity detail = start(new Intent(app, NewTrendsAveItemDetailActivity.class)
                .putParcelableArrayListExtra("TRENDSAVE_SHOP_LIST", list));
        await(() -> ((TextView) detail.findViewById(R.id.txtViewTitle)).getText().length() > 0);

        shadowOf(detail).clickMenuItem(R.id.action_favorite);
        // The same lookup must now be false, so the menu click was handled as an unlike.
        assertFalse(TrendsAveManager.get().mFavoriteDBAdapter.fetchWhereFavoriteIdList("2001"));
    }

    /** replies wait until the screen has its first layout, as they would on a device */
    @SuppressWarnings("unchecked")
    static <T extends Activity> T start(Intent intent) throws Exception {
        ShopServer.hold(true);
        // The class comes from the intent's component name, so an intent captured with
        // getNextStartedActivity can be started too; an intent without a component throws here.
        Class<T> cls = (Class<T>) Class.forName(intent.getComponent().getClassName());
        T activity = Robolectric.buildActivity(cls, intent).setup().get();
        ShopServer.hold(false);
        return activity;
    }

    static void tap(View parent, View child) {
        // Aims at the child's centre in parent coordinates, as getLeft and getTop are relative to
        // the parent: a 100 by 200 view at (0, 0) gives (50, 100).
        float x = child.getLeft() + child.getWidth() / 2f, y = child.getTop() + child.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        // DOWN then UP 50 ms later at the same point, sent through the parent so the parent's own
        // touch handling sees a tap.
        parent.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        parent.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
    }

    static void await(Callable<Boolean> done) throws Exception {
        // Up to 1000 rounds of a 20 ms sleep for background threads plus 50 ms of main-looper
        // time, so a condition that never holds gives up after about 20 seconds of sleeping.
        for (int i = 0; i < 1000 && !done.call(); i++) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
        }
        // The condition is checked once more after the loop, so a timeout fails as an assertion
        // instead of passing unnoticed.
        assertTrue(done.call());
    }

    @Test
    public void leavingTheFavouritesAtOnceLoadsNoImageIntoTheClosedScreen() throws Exception {
        TrendsAveManager.get().mFavoriteDBAdapter.insertItem(TrendsAveFunction.parseSearchList("{\"data\":[{\"gd\":\"2001\","
                + "\"at\":\"2\",\"tt\":\"bag\",\"pr\":\"45000\",\"size\":\"300X360\",\"bgc\":\"C8E6C9\",\"sid\":\"S2\"}]}").get(0));
        // The screen is built and torn down in one chain with no looper pump in between, so work
        // it posted with a delay is still queued when it is destroyed.
        Robolectric.buildActivity(FavoriteAveActivity.class).setup().pause().stop().destroy();
        // Runs 600 ms of queued main-looper work after destroy; the test passes if none of it
        // throws.
        ShadowLooper.idleMainLooper(600, TimeUnit.MILLISECONDS);   // the delayed image load would throw here
    }

    @Test
    public void aShopWithoutNewsOrProductsOpensAndSearchesTheShop() throws Exception {
        TrendsAveShopList shop = new TrendsAveShopList("S9", "", "", "shop", "S9", "D9");
        shop.setTaProducts(new ArrayList<>());
        BrandsAveActivity brands = start(new Intent(app, BrandsAveActivity.class).putExtra("TRENDSAVE_DATA", shop));
        shadowOf(brands).clickMenuItem(R.id.action_search);
        // The search launched from the shop screen must carry S9 under adv_id, even with no
        // products to show.
        assertEquals("S9", shadowOf(brands).getNextStartedActivity().getStringExtra("adv_id"));
    }

    @Test
    public void theDetailStillShowsItsProductAfterTheScreenIsRecreated() throws Exception {
        ArrayList<TrendsAveProduct> list = new ArrayList<>(TrendsAveFunction.parseSearchList("{\"data\":[{\"gd\":\"1001\","
                + "\"at\":\"2\",\"tt\":\"dress\",\"pr\":\"39000\",\"size\":\"300X420\",\"bgc\":\"F8BBD0\",\"sid\":\"S1\"}]}"));
        // Replies stay held through setup and recreate, so the first instance's requests are only
        // answered after it has been replaced.
        ShopServer.hold(true);
        ActivityController<NewTrendsAveItemDetailActivity> c = Robolectric.buildActivity(NewTrendsAveItemDetailActivity.class,
                new Intent(app, NewTrendsAveItemDetailActivity.class).putParcelableArrayListExtra("TRENDSAVE_SHOP_LIST", list)).setup();
        c.recreate();
        ShopServer.hold(false);
        NewTrendsAveItemDetailActivity detail = c.get();
        // The wait also ends if the screen finishes, so a recreated screen that closes for lack of
        // its product fails at once on the next line instead of timing out.
        await(() -> detail.isFinishing() || ((TextView) detail.findViewById(R.id.txtViewPrice)).getText().toString().endsWith("39,000"));
        assertFalse(detail.isFinishing());
    }

    @Test
    public void theShopsPagesLoadAgainAfterTheScreenIsRecreated() throws Exception {
        ShopServer.hold(true);   // the first screen's replies come after it has gone
        ActivityController<TrendsAveMainActivity> c = Robolectric.buildActivity(TrendsAveMainActivity.class,
                new Intent(app, TrendsAveMainActivity.class).putExtra("isTA", true)).setup();
        c.recreate();
        ShopServer.hold(false);
        // Pages are looked up on c.get(), the recreated activity, because the first instance's
        // fragments went with it.
        RecyclerView trends = page(c.get(), TabTrendsAve.class).getView().findViewById(R.id.recyclerview);
        await(() -> trends.getAdapter().getItemCount() > 1);
        RecyclerView profileShop = page(c.get(), TabShopList.class).getView().findViewById(R.id.recyclerview);
        await(() -> profileShop.getAdapter().getItemCount() == 4);   // its header and three products
        WebView web = (WebView) ((ViewGroup) page(c.get(), TabWebView.class).getView()).getChildAt(0);
        // Checked by suffix, so the server's address is not part of the expectation.
        await(() -> web.getUrl() != null && web.getUrl().endsWith("/page/event"));
    }

    @Test
    public void aHeaderTapBeforeTheListAndAnIntentLinkWithoutItsIntentPartLeaveTheShopOpen() throws Exception {
        ShopServer.hold(true);
        TrendsAveMainActivity main = Robolectric.buildActivity(TrendsAveMainActivity.class,
                new Intent(app, TrendsAveMainActivity.class).putExtra("isTA", true)).setup().get();
        page(main, TabShopList.class).getView().findViewById(R.id.img_shop_profile).performClick();
        ShopServer.hold(false);
        WebView web = (WebView) ((ViewGroup) page(main, TabWebView.class).getView()).getChildAt(0);
        // A link with no #Intent part must return false, meaning the client does not take over
        // that load.
        assertFalse(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "intent://open"));
    }

    @Test
    public void anIntentLinkForAMissingAppOpensTheStoreAndWithoutAStoreLeavesTheShopOpen() throws Exception {
        TrendsAveMainActivity main = Robolectric.buildActivity(TrendsAveMainActivity.class,
                new Intent(app, TrendsAveMainActivity.class).putExtra("isTA", true)).setup().get();
        WebView web = (WebView) ((ViewGroup) page(main, TabWebView.class).getView()).getChildAt(0);
        ResolveInfo store = new ResolveInfo();
        store.activityInfo = new ActivityInfo();
        store.activityInfo.packageName = "store";
        store.activityInfo.name = "store.Details";
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(
                new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.x")), store);
        shadowOf(app).checkActivities(true);   // only the store above can be started
        try {
            // com.x has a store entry, so the client must claim the link and start the store page
            // for that package.
            assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "intent://open#Intent;package=com.x;scheme=myapp"));
            assertEquals("market://details?id=com.x", shadowOf(app).getNextStartedActivity().getDataString());
            // com.y has no store entry and, with activity checks on, an unresolved start throws;
            // the client must still claim the link and record no started activity.
            assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "intent://open#Intent;package=com.y;scheme=myapp;end"));
            assertEquals(null, shadowOf(app).getNextStartedActivity());
        } finally {
            shadowOf(app).checkActivities(false);
        }
    }

    static Fragment page(TrendsAveMainActivity main, Class<? extends Fragment> type) {
        // Returns the first fragment of the given type in the main screen's support fragment
        // manager; a missing page fails with the type's simple name.
        for (Fragment f : main.getSupportFragmentManager().getFragments()) if (type.isInstance(f)) return f;
        throw new AssertionError("no " + type.getSimpleName());
    }
}
