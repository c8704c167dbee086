/*
 * Exercises the app's alarms against Robolectric's AlarmManager and NotificationManager shadows.
 * Each test stores a period history, alarm settings or a pill pack, then has the alarms armed by
 * OnceAlarmManager or by the application's start. It then checks trigger times, or fires an alarm,
 * runs the main looper and checks the posted notification and that an alarm of the same type is
 * scheduled again. Alarms are told apart by the extra_alarm_type int in their PendingIntent.
 * Expected times are built relative to today, so they follow the date the tests run.
 */
package net.melvono.wzdworks.magicday.alarm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.os.Looper;

import net.melvono.wzdworks.magicday.R;
import net.melvono.wzdworks.magicday.data.AlarmInfo;
import net.melvono.wzdworks.magicday.data.ContraceptiveData;
import net.melvono.wzdworks.magicday.database.ContraceptiveDatabaseHelper;
import net.melvono.wzdworks.magicday.database.MagicdayHistoryDatabaseHelper;
import net.melvono.wzdworks.magicday.manager.AlarmDataManager;
import net.melvono.wzdworks.magicday.manager.PeriodManager;
import net.melvono.wzdworks.magicday.view.IntroActivity;


import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;

import java.util.Calendar;

@RunWith(RobolectricTestRunner.class)
public class AlarmTest {
    private Application app;
    private ShadowAlarmManager alarms;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        alarms = shadowOf(app.getSystemService(AlarmManager.class));
    }

    /**
     * Returns the first scheduled alarm whose saved intent carries the given type, or null. The
     * default of -1 keeps alarms without the extra from matching any type used here (0, 3, 4, 7).
     */
    private ScheduledAlarm alarmOfType(int type) {
        for (ScheduledAlarm alarm : alarms.getScheduledAlarms()) {
            if (shadowOf(alarm.operation).getSavedIntent().getIntExtra("extra_alarm_type", -1) == type) return alarm;
        }
        return null;
    }

    /**
     * Takes the first posted notification; if none was posted, get(0) throws and the test fails
     * here.
     */
    private Notification posted() {
        return shadowOf(app.getSystemService(NotificationManager.class)).getAllNotifications().get(0);
    }

    private String postedText() {
        return posted().extras.getCharSequence(Notification.EXTRA_TEXT).toString();
    }

    /**
     * Today at the current time of day, moved by whole days; Calendar carries the change over
     * month and year ends.
     */
    private static Calendar day(int offsetFromToday) {
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DAY_OF_MONTH, offsetFromToday);
        return c;
    }

    /**
     * The same day with the time set to hour:minute:00.000. For example, at(16, 21, 0) is 21:00
     * sixteen days ahead in the default time zone.
     */
    private static long at(int offsetFromToday, int hour, int minute) {
        Calendar c = day(offsetFromToday);
        c.set(Calendar.HOUR_OF_DAY, hour);
        c.set(Calendar.MINUTE, minute);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        return c.getTimeInMillis();
    }

    /** A pack of 21 pills from tomorrow, with its alarm time and the days of its break. */
    private void insertPackFromTomorrow(String alarmTime, int breakDays) {
        ContraceptiveData pack = new ContraceptiveData();
        pack.mSaveTime = "1700000000000";
        // %tY%<tm%<td formats tomorrow as a four-digit year, two-digit month and two-digit day,
        // all from the one argument through %<. The result parses to an eight-digit yyyymmdd int.
        pack.mStartDate = Integer.parseInt(String.format("%tY%<tm%<td", day(1)));
        pack.mDrugCount = 21;
        pack.mOutPeriodTerm = breakDays;
        pack.mDrugCheck = "[0, 0, 0]";
        pack.mAlarmTime = alarmTime;
        ContraceptiveDatabaseHelper.insertContraceptive(app, pack);
    }

    @Test
    public void resetArmsEnabledAlarmsAndTheFiredOneNotifiesAndIsArmedAgain() {
        // The last period began ten days ago and lasted four days; the month passed is Calendar's
        // zero-based one.
        Calendar last = day(-10);
        MagicdayHistoryDatabaseHelper.insertHistory(app, last.get(Calendar.YEAR), last.get(Calendar.MONTH), last.get(Calendar.DAY_OF_MONTH), 4);
        AlarmInfo period = new AlarmInfo();
        period.mIsOn = true;
        period.mBeforeDay = 2;
        period.mTime = "PM 09:00";
        AlarmDataManager.saveAlarmInfo(app, period, "alarm_menses_info");
        AlarmInfo ovulation = new AlarmInfo();
        ovulation.mIsOn = true;
        AlarmDataManager.saveAlarmInfo(app, ovulation, "alarm_ovulation_info");
        // Period dates are worked out from the stored history before the alarms are reset.
        PeriodManager.calcDateStep(app);

        OnceAlarmManager.resetAlarm(app);

        // Exactly the two enabled alarms are armed: the period reminder (type 0) and ovulation
        // (type 7).
        assertEquals(2, alarms.getScheduledAlarms().size());
        assertNotNull(alarmOfType(7));
        ScheduledAlarm periodAlarm = alarmOfType(0);
        // next period in 28 - 10 = 18 days, the reminder 2 days before at 21:00
        assertEquals(at(16, 21, 0), periodAlarm.triggerAtTime);

        alarms.fireAlarm(periodAlarm);
        // Firing delivers the alarm's broadcast, and idling the main looper lets the receiver post
        // its notification.
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(app.getString(R.string.setting_alarm_that_day_coming), postedText());
        // a tap opens the app, which is told the alarm type
        Intent tap = shadowOf(posted().contentIntent).getSavedIntent();
        assertEquals(IntroActivity.class.getName(), tap.getComponent().getClassName());
        assertEquals(0, tap.getIntExtra("notification", -1));
        assertNotNull(alarmOfType(0));
    }

    @Test
    public void theNextStartOfTheAppArmsTheStoredAlarms() {
        Calendar last = day(-10);
        MagicdayHistoryDatabaseHelper.insertHistory(app, last.get(Calendar.YEAR), last.get(Calendar.MONTH), last.get(Calendar.DAY_OF_MONTH), 4);
        AlarmInfo late = new AlarmInfo();
        late.mIsOn = true;
        AlarmDataManager.saveAlarmInfo(app, late, "alarm_menses_late_info");

        app.onCreate(); // the process starts again on the stored data

        // Only the late-period setting is on, so its type 4 alarm is the single one armed.
        assertEquals(1, alarms.getScheduledAlarms().size());
        assertNotNull(alarmOfType(4));
    }

    @Test
    public void pillAlarmNotifiesAndArmsTheNextPill() {
        insertPackFromTomorrow("AM 08:00", 0);

        OnceAlarmManager.resetContraceptiveAlarm(app);
        ScheduledAlarm pill = alarmOfType(3);
        alarms.fireAlarm(pill);
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(app.getString(R.string.setting_alarm_donot_forget_pill), postedText());
        // A type 3 alarm is scheduled again after the first one fired.
        assertNotNull(alarmOfType(3));
    }

    @Test
    public void pillBreakAlarmRingsAtItsEveningTime() {
        insertPackFromTomorrow("PM 09:30", 7);

        OnceAlarmManager.registerOutPeriodAlarm(app);

        // 21 pills from tomorrow, then the break's alarm on its last day
        assertEquals(at(1 + 27, 21, 30), alarms.getScheduledAlarms().get(0).triggerAtTime);
    }
}
