package net.melvono.wzdworks.magicday.view.today;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.TextView;

import net.melvono.wzdworks.magicday.R;
import net.melvono.wzdworks.magicday.database.FreshDatabase;
import net.melvono.wzdworks.magicday.database.MagicdayHistoryDatabaseHelper;
import net.melvono.wzdworks.magicday.manager.PeriodManager;
import net.melvono.wzdworks.magicday.view.MainTabActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.util.Calendar;

/** J3: with a period recorded ten days ago, the Today tab counts down to the next one. */
@RunWith(RobolectricTestRunner.class)
public class TodayTabTest {

    @Test
    public void todayCountsDownToTheNextPeriod() throws Exception {
        FreshDatabase.open();
        Calendar start = Calendar.getInstance();
        start.add(Calendar.DATE, -10);
        MagicdayHistoryDatabaseHelper.insertHistory(RuntimeEnvironment.getApplication(),
                start.get(Calendar.YEAR), start.get(Calendar.MONTH), start.get(Calendar.DAY_OF_MONTH), 5);
        PeriodManager.calcDateStep(RuntimeEnvironment.getApplication());
        try (ActivityController<MainTabActivity> c = Robolectric.buildActivity(MainTabActivity.class).setup()) {
            c.get().findViewById(R.id.todayTabView).performClick();
            ShadowLooper.idleMainLooper();
            assertEquals(View.VISIBLE, c.get().findViewById(R.id.todayScrollView).getVisibility());
            assertEquals(View.GONE, c.get().findViewById(R.id.noHistoryLayout).getVisibility());
            // a 28-day cycle: the next period starts in 18 days
            assertEquals("D-18", ((TextView) c.get().findViewById(R.id.ddayTextView)).getText().toString());
        }
    }
}
