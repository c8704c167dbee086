/*
 * Checks the menses-info screen's round trip with PeriodInfoSetActivity through the confirmPeriod
 * helper. The helper builds the editor from the host's latest start, optionally turns the term
 * wheel, confirms, and passes the result back. A period added from the top button with the offered
 * dates starts today. A tap on that period's start-day text opens it for editing, and wheel
 * position 1 makes it end tomorrow. The load guide then stays open after two clicks on next and
 * finishes on the third.
 */
package net.melvono.wzdworks.magicday.view.calendar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

import net.melvono.wzdworks.magicday.R;
import net.melvono.wzdworks.magicday.data.HistoryData;
import net.melvono.wzdworks.magicday.database.MagicdayHistoryDatabaseHelper;
import net.melvono.wzdworks.magicday.view.LoadGuideActivity;
import net.melvono.wzdworks.magicday.view.base.wheel.WheelView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.Calendar;
import java.util.List;

/** The menses-info screen adds a period, edits it from its row, and opens the three-page load guide. */
@RunWith(RobolectricTestRunner.class)
public class PeriodInfoSetTest {

    private static void confirmPeriod(Activity host, int termPosition) {
        Intent request = shadowOf(host).getNextStartedActivity();
        try (ActivityController<PeriodInfoSetActivity> c = Robolectric.buildActivity(PeriodInfoSetActivity.class, request).setup()) {
            // A termPosition below zero leaves the wheel as the screen opened it.
            if (termPosition >= 0) ((WheelView) c.get().findViewById(R.id.termWheelView)).setCurrentItem(termPosition);
            c.get().findViewById(R.id.confirmButton).performClick();
            shadowOf(host).receiveResult(request, shadowOf(c.get()).getResultCode(), shadowOf(c.get()).getResultIntent());
        }
    }

    @Test
    public void addThenEditAPeriodAndPageThroughTheLoadGuide() {
        try (ActivityController<MensesInfoActivity> c = Robolectric.buildActivity(MensesInfoActivity.class).setup()) {
            MensesInfoActivity a = c.get();
            a.findViewById(R.id.addHistoryTopButton).performClick();
            confirmPeriod(a, -1);   // the offered dates: from today
            List<HistoryData> periods = MagicdayHistoryDatabaseHelper.getHistoryAllData(a);
            assertEquals(1, periods.size());
            // Only the day of the month is compared, since getDay is checked against
            // Calendar.DATE.
            assertEquals(Calendar.getInstance().get(Calendar.DATE), periods.get(0).getDay());

            ListView list = a.findViewById(R.id.historyListView);
            View start = null;
            // The loop stops at the first row that has a start-day view, so rows without one are
            // passed over.
            for (int i = 0; start == null && i < list.getAdapter().getCount(); i++) {
                start = list.getAdapter().getView(i, null, list).findViewById(R.id.startDayTextView);
            }
            long t = SystemClock.uptimeMillis();
            // Only an UP is sent, at (1, 1) in the view's own coordinates, and it is enough for
            // the row to start the editor that confirmPeriod then takes.
            start.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 1, 1, 0));
            confirmPeriod(a, 1);    // two days long
            HistoryData edited = MagicdayHistoryDatabaseHelper.getHistoryAllData(a).get(0);
            Calendar end = Calendar.getInstance();
            // The expected end day comes from adding one day through Calendar, so month ends roll
            // over. On 31 January, for example, it gives 1.
            end.add(Calendar.DATE, 1);
            assertEquals(end.get(Calendar.DATE), edited.getEndDay());

            a.findViewById(R.id.pinkDiaryLayout).performClick();
            Intent guide = shadowOf(a).getNextStartedActivity();
            try (ActivityController<LoadGuideActivity> g = Robolectric.buildActivity(LoadGuideActivity.class, guide).setup()) {
                View next = g.get().findViewById(R.id.nextButton);
                next.performClick();
                next.performClick();
                // After two clicks the guide is on its last page and still open.
                assertTrue(!g.get().isFinishing());
                next.performClick();   // the third page closes the guide
                assertTrue(g.get().isFinishing());
            }
        }
    }
}
