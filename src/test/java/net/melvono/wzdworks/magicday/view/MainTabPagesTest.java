/*
 * Opens the main screen on a chosen tab through openTab, which sets up MainTabActivity, clicks the
 * tab view and idles the main looper. The caller owns the returned controller and closes it with
 * try-with-resources. The menses-info test inserts two periods and checks both the row count and
 * the footer's add row. The news test polls until the shared stub backend's articles have arrived.
 * The setting test clicks one row directly, then sends a real touch to a label so the pager page
 * routes it to the view that opens billing.
 */
package net.melvono.wzdworks.magicday.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Rect;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import net.melvono.wzdworks.magicday.R;
import net.melvono.wzdworks.magicday.database.FreshDatabase;
import net.melvono.wzdworks.magicday.database.MagicdayHistoryDatabaseHelper;
import net.melvono.wzdworks.magicday.stub.BackendServer;
import net.melvono.wzdworks.magicday.view.calendar.PeriodInfoSetActivity;
import net.melvono.wzdworks.magicday.view.setting.InAppBillingActivity;
import net.melvono.wzdworks.magicday.view.setting.UserInfoActivity;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.time.Duration;
import java.util.ArrayList;

/** The menses-info, news and setting tabs of the main screen. */
@RunWith(RobolectricTestRunner.class)
public class MainTabPagesTest {

    @BeforeClass
    public static void backend() throws Exception {
        // One shared stub backend is started before any test in the class runs.
        BackendServer.startShared();
    }

    private static ActivityController<MainTabActivity> openTab(int tabId) {
        ActivityController<MainTabActivity> c = Robolectric.buildActivity(MainTabActivity.class).setup();
        c.get().findViewById(tabId).performClick();
        ShadowLooper.idleMainLooper();
        return c;
    }

    @Test
    public void mensesInfoListsTheRecordedPeriodsAndAddsOne() throws Exception {
        FreshDatabase.open();
        MagicdayHistoryDatabaseHelper.insertHistory(RuntimeEnvironment.getApplication(), 2024, 0, 3, 5);
        MagicdayHistoryDatabaseHelper.insertHistory(RuntimeEnvironment.getApplication(), 2024, 1, 1, 5);
        try (ActivityController<MainTabActivity> c = openTab(R.id.mensesinfoTabView)) {
            ListView list = c.get().findViewById(R.id.historyListView);
            // The adapter count includes the ListView's header and footer views. With one header
            // and one footer, for example, getCount is 4, and 4 - 1 - 1 leaves the 2 inserted
            // periods.
            assertEquals(2, list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount());
            // Activities started while the tab was set up are cleared first, so the assertion sees
            // only the start that came from the add row.
            shadowOf(c.get()).clearNextStartedActivities();
            c.get().findViewById(R.id.mensesInfoAddLayout).performClick();   // the list footer's add row
            assertEquals(PeriodInfoSetActivity.class.getName(),
                    shadowOf(c.get()).getNextStartedActivity().getComponent().getClassName());
        }
    }

    @Test
    public void newsTabShowsTheServersNews() throws Exception {
        try (ActivityController<MainTabActivity> c = openTab(R.id.newsTabView)) {
            RecyclerView news = c.get().findViewById(R.id.rv_news_contents);
            // This polls for up to 30 seconds of wall time. Each round moves the main looper on by
            // 100 ms and sleeps 10 ms, so responses from other threads can arrive and be posted.
            long end = System.currentTimeMillis() + 30000;
            while (news.getAdapter().getItemCount() == 0) {
                if (System.currentTimeMillis() > end) fail("no news");
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
                Thread.sleep(10);
            }
            assertEquals(2, news.getAdapter().getItemCount());   // the article without a picture is left out
        }
    }

    @Test
    public void settingRowsOpenTheirScreens() {
        try (ActivityController<MainTabActivity> c = openTab(R.id.settingTabView)) {
            c.get().findViewById(R.id.healthLayout).performClick();
            assertEquals(UserInfoActivity.class.getName(),
                    shadowOf(c.get()).getNextStartedActivity().getComponent().getClassName());

            // a finger on the words "Remove ads" opens billing
            ArrayList<View> words = new ArrayList<>();
            // Matching the title string from the root view finds the label that shows those words,
            // wherever it sits in the tab's layout.
            c.get().findViewById(R.id.inappbillingLayout).getRootView()
                    .findViewsWithText(words, c.get().getString(R.string.inappbilling_title), View.FIND_VIEWS_WITH_TEXT);
            View label = words.get(0);
            View page = label;   // the tab's page in the pager (Robolectric draws no frames, so the pager's scroll stays)
            while (!(page.getParent() instanceof ViewPager)) page = (View) page.getParent();
            // The label's own bounds are moved into the page's coordinates. A label at (40, 300)
            // in the page that is 200 by 50 gives a centre of (140, 325).
            Rect at = new Rect(0, 0, label.getWidth(), label.getHeight());
            ((ViewGroup) page).offsetDescendantRectToMyCoords(label, at);
            // The UserInfoActivity start from the health row is cleared, so only the billing start
            // is left to read.
            shadowOf(c.get()).clearNextStartedActivities();
            long t = SystemClock.uptimeMillis();
            // A DOWN and an UP at the same point make a tap, and the page passes it on to
            // whichever child lies under the label.
            page.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, at.centerX(), at.centerY(), 0));
            page.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, at.centerX(), at.centerY(), 0));
            ShadowLooper.idleMainLooper();
            assertEquals(InAppBillingActivity.class.getName(),
                    shadowOf(c.get()).getNextStartedActivity().getComponent().getClassName());
        }
    }
}
