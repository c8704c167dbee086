/*
 * Drives the month view of the calendar tab in two tests. The first sends a touch DOWN and UP
 * inside the current CalendarView. It then clicks period start in the popup window that opens and
 * checks that a period exists for the day in OnceConstant's static selection. The second sets the
 * shown page to 31 March 2024, presses the previous-month row and expects February.
 */
package net.melvono.wzdworks.magicday.view.calendar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.SystemClock;
import android.text.format.Time;
import android.view.MotionEvent;
import android.widget.ViewSwitcher;

import net.melvono.wzdworks.magicday.R;
import net.melvono.wzdworks.magicday.database.MagicdayHistoryDatabaseHelper;
import net.melvono.wzdworks.magicday.define.OnceConstant;
import net.melvono.wzdworks.magicday.view.MainTabActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

/** A tap on a day of the calendar tab opens the quick actions, and "period start" records the period. */
@RunWith(RobolectricTestRunner.class)
public class CalendarTabTest {

    @Test
    public void tapOnADayThenPeriodStartRecordsIt() {
        try (ActivityController<MainTabActivity> c = Robolectric.buildActivity(MainTabActivity.class).setup()) {
            MainTabActivity a = c.get();
            a.findViewById(R.id.calendarTabView).performClick();
            ShadowLooper.idleMainLooper();
            CalendarView month = (CalendarView) ((ViewSwitcher) a.findViewById(R.id.calendarSwitcher)).getCurrentView();
            // the middle of the third row is a day of the month whatever weekday it starts on
            float x = month.getWidth() / 2f, y = month.getHeight() * 2.5f / 6;
            long t = SystemClock.uptimeMillis();
            month.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
            // The UP comes 50 ms after the DOWN at the same point, so the view sees a short tap
            // and not a drag.
            month.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
            ShadowLooper.idleMainLooper();

            // The quick actions are a popup window, not a view of the activity, so they are found
            // through the application's latest popup.
            shadowOf(a.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.mensesStartLayout).performClick();
            // The check uses the static selection that the tap set, not the coordinates, so it
            // holds whichever day was hit.
            assertTrue(MagicdayHistoryDatabaseHelper.hasHistory(a, OnceConstant.sSelectedYear, OnceConstant.sSelectedMonth, OnceConstant.sSelectedDay));
        }
    }

    @Test
    public void previousMonthFromThe31stShowsThePreviousMonth() {
        try (ActivityController<MainTabActivity> c = Robolectric.buildActivity(MainTabActivity.class).setup()) {
            MainTabActivity a = c.get();
            a.findViewById(R.id.calendarTabView).performClick();
            ShadowLooper.idleMainLooper();
            ViewSwitcher months = a.findViewById(R.id.calendarSwitcher);
            ((CalendarView) months.getCurrentView()).getTime().set(31, 2, 2024);   // the page on 31 March 2024
            a.findViewById(R.id.beforeMonthLayout).performClick();
            ShadowLooper.idleMainLooper();
            Time shown = ((CalendarView) months.getCurrentView()).getTime();
            // Year and month are compared as one number: February 2024 is 2024 * 12 + 1 = 24289.
            // Taking one from the month alone would give 31 February, which Time normalises to 2
            // March, or 24290.
            assertEquals(2024 * 12 + 1, shown.year * 12 + shown.month);   // February
        }
    }
}
