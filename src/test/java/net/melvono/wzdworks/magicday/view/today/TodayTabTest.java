/*
 * Records a period ten days back, computes the cycle, and opens MainTabActivity on the Today tab.
 * It checks that the day content is shown instead of the no-history layout and that the countdown
 * reads D-18. The Know How text comes from the shared backend server in the background, so the
 * test advances the main looper until the bio line shows one of the four category labels.
 */
package net.melvono.wzdworks.magicday.view.today;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import android.view.View;
import android.widget.TextView;

import net.melvono.wzdworks.magicday.R;
import net.melvono.wzdworks.magicday.database.FreshDatabase;
import net.melvono.wzdworks.magicday.database.MagicdayHistoryDatabaseHelper;
import net.melvono.wzdworks.magicday.manager.PeriodManager;
import net.melvono.wzdworks.magicday.stub.BackendServer;
import net.melvono.wzdworks.magicday.view.MainTabActivity;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.concurrent.TimeUnit;

/** With a period recorded ten days ago, the Today tab counts down to the next one and shows the day's Know How. */
@RunWith(RobolectricTestRunner.class)
public class TodayTabTest {

    @BeforeClass
    public static void backend() throws Exception {
        BackendServer.startShared();
    }

    @Test
    public void todayCountsDownToTheNextPeriod() throws Exception {
        FreshDatabase.open();
        Calendar start = Calendar.getInstance();
        start.add(Calendar.DATE, -10);
        // Inserted before the activity starts, so the Today tab has a history to show when it
        // first draws.
        MagicdayHistoryDatabaseHelper.insertHistory(RuntimeEnvironment.getApplication(),
                start.get(Calendar.YEAR), start.get(Calendar.MONTH), start.get(Calendar.DAY_OF_MONTH), 5);
        // Computes the period dates from the history before the screen reads them.
        PeriodManager.calcDateStep(RuntimeEnvironment.getApplication());
        try (ActivityController<MainTabActivity> c = Robolectric.buildActivity(MainTabActivity.class).setup()) {
            c.get().findViewById(R.id.todayTabView).performClick();
            // Runs the work the tab click posted, so the tab's views are set before their
            // visibility is read.
            ShadowLooper.idleMainLooper();
            assertEquals(View.VISIBLE, c.get().findViewById(R.id.todayScrollView).getVisibility());
            // The no-history layout is gone because a period was recorded.
            assertEquals(View.GONE, c.get().findViewById(R.id.noHistoryLayout).getVisibility());
            // a 28-day cycle: the next period starts in 18 days
            assertEquals("D-18", ((TextView) c.get().findViewById(R.id.ddayTextView)).getText().toString());

            // the day's Know How from the server names its category in place of the reload line
            List<String> categories = Arrays.asList(c.get().getString(R.string.today_body),
                    c.get().getString(R.string.today_intelligence), c.get().getString(R.string.today_feel),
                    c.get().getString(R.string.today_libido));
            // Until the server's answer arrives, this view shows a different line, which is not
            // one of the categories.
            TextView bio = c.get().findViewById(R.id.bioTextView);
            long end = System.currentTimeMillis() + 30000;
            while (!categories.contains(bio.getText().toString())) {
                if (System.currentTimeMillis() > end) fail("Know How reads " + bio.getText());
                // Advances the looper by 100 ms per turn and sleeps 10 ms of real time, for up to
                // 30 seconds, so the request can complete and post its result.
                ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
                Thread.sleep(10);
            }
        }
    }
}
