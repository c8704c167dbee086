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

    private ScheduledAlarm alarmOfType(int type) {
        for (ScheduledAlarm alarm : alarms.getScheduledAlarms()) {
            if (shadowOf(alarm.operation).getSavedIntent().getIntExtra("extra_alarm_type", -1) == type) return alarm;
        }
        return null;
    }

    private Notification posted() {
        return shadowOf(app.getSystemService(NotificationManager.class)).getAllNotifications().get(0);
    }

    private String postedText() {
        return posted().extras.getCharSequence(Notification.EXTRA_TEXT).toString();
    }

    private static Calendar day(int offsetFromToday) {
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DAY_OF_MONTH, offsetFromToday);
        return c;
    }

    @Test
    public void resetArmsEnabledAlarmsAndTheFiredOneNotifiesAndIsArmedAgain() {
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
        PeriodManager.calcDateStep(app);

        OnceAlarmManager.resetAlarm(app);

        assertEquals(2, alarms.getScheduledAlarms().size());
        assertNotNull(alarmOfType(7));
        ScheduledAlarm periodAlarm = alarmOfType(0);
        // next period in 28 - 10 = 18 days, the reminder 2 days before at 21:00
        Calendar expected = day(16);
        expected.set(Calendar.HOUR_OF_DAY, 21);
        expected.set(Calendar.MINUTE, 0);
        expected.set(Calendar.SECOND, 0);
        expected.set(Calendar.MILLISECOND, 0);
        assertEquals(expected.getTimeInMillis(), periodAlarm.triggerAtTime);

        alarms.fireAlarm(periodAlarm);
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

        assertEquals(1, alarms.getScheduledAlarms().size());
        assertNotNull(alarmOfType(4));
    }

    @Test
    public void pillAlarmNotifiesAndArmsTheNextPill() {
        ContraceptiveData pack = new ContraceptiveData();
        pack.mSaveTime = "1700000000000";
        Calendar start = day(1);
        pack.mStartDate = Integer.parseInt(String.format("%tY%<tm%<td", start));
        pack.mDrugCount = 21;
        pack.mDrugCheck = "[0, 0, 0]";
        pack.mAlarmTime = "AM 08:00";
        ContraceptiveDatabaseHelper.insertContraceptive(app, pack);

        OnceAlarmManager.resetContraceptiveAlarm(app);
        ScheduledAlarm pill = alarmOfType(3);
        alarms.fireAlarm(pill);
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(app.getString(R.string.setting_alarm_donot_forget_pill), postedText());
        assertNotNull(alarmOfType(3));
    }

    @Test
    public void pillBreakAlarmRingsAtItsEveningTime() {
        ContraceptiveData pack = new ContraceptiveData();
        pack.mSaveTime = "1700000000000";
        Calendar start = day(1);
        pack.mStartDate = Integer.parseInt(String.format("%tY%<tm%<td", start));
        pack.mDrugCount = 21;
        pack.mOutPeriodTerm = 7;
        pack.mDrugCheck = "[0, 0, 0]";
        pack.mAlarmTime = "PM 09:30";
        ContraceptiveDatabaseHelper.insertContraceptive(app, pack);

        OnceAlarmManager.registerOutPeriodAlarm(app);

        Calendar expected = day(1 + 27);
        expected.set(Calendar.HOUR_OF_DAY, 21);
        expected.set(Calendar.MINUTE, 30);
        expected.set(Calendar.SECOND, 0);
        expected.set(Calendar.MILLISECOND, 0);
        assertEquals(expected.getTimeInMillis(), alarms.getScheduledAlarms().get(0).triggerAtTime);
    }
}
