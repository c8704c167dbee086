/*
 * Tests two alarm settings screens against an empty database. The first records a period ten days
 * back and lets PeriodManager derive the cycle. It then switches the alarm on in SetAlarmActivity,
 * takes a time from MaAlarmTimePicker by handing the picker's result back, and saves. Finally it
 * reads the stored AlarmInfo and checks the shadow AlarmManager for a scheduled alarm. The second
 * test taps "not use" on PregnancyAlarmActivity and checks the stored flag.
 */
package net.melvono.wzdworks.magicday.view.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;

import net.melvono.wzdworks.magicday.R;
import net.melvono.wzdworks.magicday.data.AlarmInfo;
import net.melvono.wzdworks.magicday.database.FreshDatabase;
import net.melvono.wzdworks.magicday.database.MagicdayHistoryDatabaseHelper;
import net.melvono.wzdworks.magicday.manager.AlarmDataManager;
import net.melvono.wzdworks.magicday.manager.PeriodManager;
import net.melvono.wzdworks.magicday.utility.MaPreference;
import net.melvono.wzdworks.magicday.view.base.MaAlarmTimePicker;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.Calendar;

/** The next-period alarm, switched on and timed on its screen, is stored and armed. */
@RunWith(RobolectricTestRunner.class)
public class PeriodAlarmTest {

    @Test
    public void periodAlarmIsStoredAndArmed() throws Exception {
        // Starts from an empty database so history left by other tests cannot shift the computed
        // period.
        FreshDatabase.open();
        Context app = RuntimeEnvironment.getApplication();
        Calendar start = Calendar.getInstance();
        start.add(Calendar.DATE, -10);
        // The month goes in straight from Calendar.MONTH, so it is zero-based.
        MagicdayHistoryDatabaseHelper.insertHistory(app, start.get(Calendar.YEAR), start.get(Calendar.MONTH), start.get(Calendar.DAY_OF_MONTH), 5);
        // Derives the period dates from the inserted history before the alarm screen opens and
        // reads them.
        PeriodManager.calcDateStep(app);

        Intent open = new Intent(app, SetAlarmActivity.class).putExtra("extra_alarm_type", 0);
        try (ActivityController<SetAlarmActivity> c = Robolectric.buildActivity(SetAlarmActivity.class, open).setup()) {
            SetAlarmActivity alarm = c.get();
            alarm.clickSetAlarmOn(null);
            alarm.clickSetAlarmTime(null);
            Intent request = shadowOf(alarm).getNextStartedActivity();
            try (ActivityController<MaAlarmTimePicker> p = Robolectric.buildActivity(MaAlarmTimePicker.class, request).setup()) {
                p.get().clickAlarmTimePickerClose(null);
                // Delivers the picker's own result code and intent to the alarm screen, as the
                // system would when the picker finishes. Without this call the screen never
                // receives a time.
                shadowOf(alarm).receiveResult(request, shadowOf(p.get()).getResultCode(), shadowOf(p.get()).getResultIntent());
            }
            // Saving comes after the picker's result so that the chosen time is part of what is
            // stored.
            alarm.clickSetAlarmSave(null);
        }
        // The alarm is read back under this key to check what the save wrote.
        AlarmInfo stored = AlarmDataManager.loadAlarmInfo(app, "alarm_menses_info");
        assertTrue(stored.mIsOn);
        // "AM 09:30", for example, is eight characters.
        assertEquals(8, stored.mTime.length());   // "AM hh:mm" from the picker
        // A pending alarm in the shadow AlarmManager shows the save armed one, not just stored it.
        assertNotNull(shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).getNextScheduledAlarm());
    }

    @Test
    public void theFirstTapOnAFreshInstallTurnsPregnancyAlarmsOn() throws Exception {
        FreshDatabase.open();
        try (ActivityController<PregnancyAlarmActivity> c = Robolectric.buildActivity(PregnancyAlarmActivity.class).setup()) {
            c.get().findViewById(R.id.notUseButton).performClick();
        }
        // The read defaults to true, so this passes only if the click actually wrote false.
        assertFalse(MaPreference.getPreferences(RuntimeEnvironment.getApplication(), "alarm_pregnancy_not_use", true));
    }
}
