/*
 * Checks the period forecast end to end under Robolectric. The helpers write periods into the
 * history database, and PeriodManager recomputes the cycle length, period term and forecast dates
 * into static state. The assertions read that state back through getters, the OnceConstant arrays
 * and PregnancyManager's probability labels. Other tests cover leaving a pill-break bleed out of
 * the average, the cycle column of the history list screen, a month-keyed pregnancy index and the
 * import of old spinner settings. Dates are compared as yyyy-MM-dd strings, so the time of day
 * never decides a result.
 */
package net.melvono.wzdworks.magicday.manager;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.content.Context;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import net.melvono.wzdworks.magicday.R;
import net.melvono.wzdworks.magicday.data.ContraceptiveData;
import net.melvono.wzdworks.magicday.database.ContraceptiveDatabaseHelper;
import net.melvono.wzdworks.magicday.database.MagicdayHistoryDatabaseHelper;
import net.melvono.wzdworks.magicday.define.OnceConstant;
import net.melvono.wzdworks.magicday.utility.MaPreference;
import net.melvono.wzdworks.magicday.view.calendar.MensesInfoActivity;


import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.Arrays;
import java.util.Calendar;

@RunWith(RobolectricTestRunner.class)
public class PeriodForecastTest {
    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
    }

    /**
     * Returns the day that lies the given number of days from today, with the hour set to noon.
     * Minutes and seconds keep the current time, and ymd drops them anyway.
     */
    private static Calendar day(int offsetFromToday) {
        Calendar c = Calendar.getInstance();
        c.set(Calendar.HOUR_OF_DAY, 12);
        c.add(Calendar.DAY_OF_MONTH, offsetFromToday);
        return c;
    }

    private void storePeriod(int offsetFromToday) {
        Calendar c = day(offsetFromToday);
        // The month is passed zero-based as Calendar gives it. The last argument, 4, puts the end
        // four days after the start, so each period spans five days counting both ends, which
        // matches the term of 5 asserted below.
        MagicdayHistoryDatabaseHelper.insertHistory(app, c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH), 4);
    }

    /**
     * %tF renders yyyy-MM-dd, so two instants on the same day compare equal whatever their hour.
     */
    private static String ymd(long millis) {
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(millis);
        return String.format("%tF", c);
    }

    @Test
    public void forecastsNextPeriodOvulationAndFertileWindowFromStoredPeriods() {
        // three periods 30 days apart, 5 days each; the forecast follows their average
        storePeriod(-70);
        // The starts at -70, -40 and -10 leave two gaps of 30 days, so the average cycle is 30.
        storePeriod(-40);
        storePeriod(-10);
        MaPreference.setPreferences(app, "is_average_menses_cycle", true);

        PeriodManager.calMensesCycle();
        PeriodManager.calMensesTerm();
        // The test calls the cycle, term and date-step calculations in this order before reading
        // any results.
        PeriodManager.calcDateStep(app);

        assertEquals(30, PeriodManager.getMensesCycle((Context) app));
        assertEquals(5, PeriodManager.getMensesTerm((Context) app));
        // Next start: the last start (-10) plus the cycle (30) gives day 20, and the start after
        // that is day 50.
        assertEquals(ymd(day(20).getTimeInMillis()), ymd(OnceConstant._expectHistory[0]));
        assertEquals(ymd(day(50).getTimeInMillis()), ymd(OnceConstant._expectHistory[1]));
        // Day 6 is 14 days before the forecast start at day 20.
        assertEquals(ymd(day(6).getTimeInMillis()), ymd(OnceConstant._expectOvulation[0]));
        // The label is high on the ovulation day, middle two days earlier (day 4) and low four
        // days later (day 10).
        assertEquals(app.getString(R.string.calendar_high), PregnancyManager.getPregnancyProbability(day(6), false));
        assertEquals(app.getString(R.string.calendar_middle), PregnancyManager.getPregnancyProbability(day(4), false));
        assertEquals(app.getString(R.string.calendar_low), PregnancyManager.getPregnancyProbability(day(10), false));
    }

    @Test
    public void aCycleEndingInABleedOfAPillBreakIsLeftOutOfTheAverage() {
        // The gaps here are 35 days (-75 to -40) and 30 days (-40 to -10). Averaging both would
        // give 32.5 rather than 30.
        storePeriod(-75);
        storePeriod(-40);
        storePeriod(-10);
        ContraceptiveData pack = new ContraceptiveData();
        // mSaveTime is the pack's key string. Any value works here because only the break dates
        // matter.
        pack.mSaveTime = "1";
        // Break dates are stored as yyyyMMdd integers. The break runs from day -42 to day -36, so
        // the period starting at -40 falls inside it.
        pack.mStartOutPeriod = Integer.parseInt(String.format("%tY%<tm%<td", day(-42)));
        pack.mEndOutPeriod = Integer.parseInt(String.format("%tY%<tm%<td", day(-36)));
        ContraceptiveDatabaseHelper.insertContraceptive(app, pack);
        MaPreference.setPreferences(app, "is_average_menses_cycle", true);

        // Only the cycle is computed, since only the cycle is asserted.
        PeriodManager.calMensesCycle();

        // the 35-day cycle up to the bleed in the break does not count, only the 30-day one after it
        assertEquals(30, PeriodManager.getMensesCycle((Context) app));
    }

    @Test
    public void menstrualInfoListShowsEachPeriodsOwnCycle() {
        // 14 January and 11 February, then 1 November and 1 December
        ServerBackupManager.sendInsertHistory(2025, 0, 14, 4, false);
        // Months are zero-based. The first gap is 28 days and the gap between the last two starts
        // is 30 days, while the months-long gap in between must not show on either asserted row.
        ServerBackupManager.sendInsertHistory(2025, 1, 11, 4, false);
        ServerBackupManager.sendInsertHistory(2025, 10, 1, 4, false);
        ServerBackupManager.sendInsertHistory(2025, 11, 1, 4, true);

        // setup() drives the activity through create, start and resume so the list is filled. The
        // try-with-resources block closes the controller afterwards.
        try (ActivityController<MensesInfoActivity> c = Robolectric.buildActivity(MensesInfoActivity.class).setup()) {
            ListView list = c.get().findViewById(R.id.historyListView);
            // Rows show start days as MM/dd/yyyy. Each row's cycle is the gap from the previous
            // start, so the February row shows 28 and the December row shows 30.
            assertEquals("28", cycleShownFor(list, "02/11/2025"));
            assertEquals("30", cycleShownFor(list, "12/01/2025"));
        }
    }

    /**
     * Builds each row through the adapter rather than reading the ListView's child views. Rows
     * without a start-day view are skipped, and if no row matches it returns null, which fails the
     * equality check.
     */
    private static String cycleShownFor(ListView list, String start) {
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            TextView startView = row.findViewById(R.id.startDayTextView);
            if (startView != null && start.equals(startView.getText().toString())) {
                return ((TextView) row.findViewById(R.id.cycleTextView)).getText().toString();
            }
        }
        return null;
    }

    @Test
    public void pregnancyIndexOfFebruaryIsNotReadForDecember() {
        // Clears static forecast state that earlier tests may have left, so the February index is
        // the only one present.
        Arrays.fill(OnceConstant._expectOvulation, 0);
        PeriodManager.mMonthPregnancyIndex.clear();
        Calendar february14 = Calendar.getInstance();
        february14.set(2025, Calendar.FEBRUARY, 14, 12, 0, 0);
        // Stores a pregnancy index under February. December has none of its own and must come out
        // low.
        PeriodManager.setPregnancyIndex(february14);

        Calendar december1 = Calendar.getInstance();
        december1.set(2025, Calendar.DECEMBER, 1, 12, 0, 0);
        assertEquals(app.getString(R.string.calendar_low), PregnancyManager.getPregnancyProbability(december1, false));
    }

    @Test
    public void oldSettingsPeriodAtFirstPositionIsThreeDays() {
        // the old settings screen stored the spinner position, position 0 being 3 days
        app.getSharedPreferences("magicdayPreferences", Context.MODE_PRIVATE).edit()
                .putInt("pSelectedCycle", 30).putInt("pSelectedPeriod", 0).commit();

        // Keeps the stored cycle of 30 as days but maps period position 0 to 3 days, then writes
        // both under the new keys.
        PeriodManager.restorePreferenceCycle(app);

        assertEquals(30, MaPreference.getPreferences(app, "menses_cycle", 0));
        assertEquals(3, MaPreference.getPreferences(app, "menses_term", 0));
    }
}
