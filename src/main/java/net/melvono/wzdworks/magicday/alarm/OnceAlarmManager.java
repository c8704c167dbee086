/*
 * Schedules one-shot reminder broadcasts to AlarmReceiver through the system AlarmManager, for
 * days computed from the predicted period dates in OnceConstant._expectHistory, the ovulation
 * dates in OnceConstant._expectOvulation, and the current contraceptive record. Each register
 * method loads its settings and turns a stored "hh:mm" string with an optional AM or PM prefix
 * into a time of day. It then walks its date list to the first moment after now and passes that
 * moment to registerAlarm. Cancelling works by rebuilding a PendingIntent with the same receiver
 * and request code, so each kind of alarm keeps a fixed code. resetAlarm and sendNextAlarm re-run
 * these computations, and the class holds no state of its own.
 */
package net.melvono.wzdworks.magicday.alarm;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.text.format.Time;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import net.melvono.wzdworks.magicday.data.AlarmData;
import net.melvono.wzdworks.magicday.data.AlarmInfo;
import net.melvono.wzdworks.magicday.data.ContraceptiveData;
import net.melvono.wzdworks.magicday.database.ContraceptiveDatabaseHelper;
import net.melvono.wzdworks.magicday.define.OnceConstant;
import net.melvono.wzdworks.magicday.manager.AlarmDataManager;
import net.melvono.wzdworks.magicday.utility.MaLog;
import net.melvono.wzdworks.magicday.utility.MaResourceUtil;
import net.melvono.wzdworks.magicday.utility.MaTimeUtil;

public class OnceAlarmManager {
    public static final String TAG = "OnceAlarmManager";

    /**
     * In this class the values 0 to 5 and 10 to 15 below serve only as request codes that
     * cancelOldAlarm cancels through the two-argument cancelAlarm.
     */
    public static final int ALARM_MENSES_SAME_DAY		= 0;
    public static final int ALARM_MENSES_BEFORE_ONE 	= 1;
    public static final int ALARM_MENSES_BEFORE_TWO 	= 2;
    public static final int ALARM_MENSES_BEFORE_THREE 	= 3;
    public static final int ALARM_MENSES_BEFORE_FOUR 	= 4;
    public static final int ALARM_MENSES_BEFORE_FIVE 	= 5;

    public static final int ALARM_PREGNANCY_SAME_DAY	= 10;
    public static final int ALARM_PREGNANCY_BEFORE_ONE 	= 11;
    public static final int ALARM_PREGNANCY_BEFORE_TWO 	= 12;
    public static final int ALARM_PREGNANCY_BEFORE_THREE 	= 13;
    public static final int ALARM_PREGNANCY_BEFORE_FOUR 	= 14;
    public static final int ALARM_PREGNANCY_BEFORE_FIVE 	= 15;

    /**
     * Fixed request codes, one per cycle alarm kind. PendingIntent matching ignores extras, so
     * alarms to the same receiver are told apart only by request code. Sharing a code would make
     * one registration replace or cancel the other.
     */
    public static final int ALARM_MENSES_REQUEST_CODE = 1001;
    public static final int ALARM_MENSES_LATE_REQUEST_CODE = 1002;
    public static final int ALARM_PMS_REQUEST_CODE = 1003;
    public static final int ALARM_FERTILE_START_REQUEST_CODE = 1004;
    public static final int ALARM_OVULATION_REQUEST_CODE = 1005;
    public static final int ALARM_FERTILE_END_REQUEST_CODE = 1006;

    /**
     * Sent as the extra_alarm_id extra together with the matching request code. These strings
     * travel with the broadcast but take no part in matching the PendingIntent.
     */
    public static final String ALARM_MENSES_ID 		= "alarm_menses_id";
    public static final String ALARM_MENSES_LATE_ID	= "alarm_menses_late_id";
    public static final String ALARM_PMS_ID 			= "alarm_pms_id";
    public static final String ALARM_FERTILE_START_ID	= "alarm_fertile_start_id";
    public static final String ALARM_OVULATION_ID		= "alarm_ovulation_id";
    public static final String ALARM_FERTILE_END_ID	= "alarm_fertile_end_id";

    /**
     * Arms a single exact wake-up alarm at cal's moment that delivers a broadcast to AlarmReceiver
     * carrying extraType and alarmId. Registering again with the same requestCode finds the same
     * PendingIntent and overwrites its extras through FLAG_UPDATE_CURRENT. It then replaces the
     * earlier alarm rather than adding a second one.
     */
    public static void registerAlarm(Context context, Calendar cal
            , int extraType, String alarmId, int requestCode) {
        // MONTH is logged as Calendar stores it, counting from 0 for January.
        MaLog.d(TAG, "registerAlarm year = ", Integer.toString(cal.get(Calendar.YEAR))
                , " month = ", Integer.toString(cal.get(Calendar.MONTH))
                , " day = ", Integer.toString(cal.get(Calendar.DAY_OF_MONTH)));
        MaLog.d(TAG, "registerAlarm hour = ", Integer.toString(cal.get(Calendar.HOUR_OF_DAY))
                , " minute = ", Integer.toString(cal.get(Calendar.MINUTE))
                , " second = ", Integer.toString(cal.get(Calendar.SECOND)));
        Intent intent = new Intent(context, AlarmReceiver.class);
        intent.putExtra("extra_alarm_type", extraType);
        intent.putExtra("extra_alarm_id", alarmId);
        
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context
                , requestCode, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        

        AlarmManager alarmMgr = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        
        // From Android 6.0 setAlarmClock is used, which fires at the exact time even in Doze. From
        // 4.4 set() became inexact, so setExact keeps the time exact there, and older releases
        // treat set() as exact.
        if (Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
            alarmMgr.setAlarmClock(new AlarmManager.AlarmClockInfo(cal.getTimeInMillis(), pendingIntent), pendingIntent);
        } else if (Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.KITKAT) {
            alarmMgr.setExact(AlarmManager.RTC_WAKEUP, cal.getTimeInMillis(), pendingIntent);
        } else {
            alarmMgr.set(AlarmManager.RTC_WAKEUP, cal.getTimeInMillis(), pendingIntent);
        }
    }

    /**
     * Rebuilds the PendingIntent registerAlarm would have made for requestCode and cancels it.
     * Only the receiver class and requestCode decide the match, so extraType and alarmId need not
     * equal the registered values. A code with no armed alarm leaves AlarmManager unchanged.
     */
    public static void cancelAlarm(Context context, int extraType, String alarmId, int requestCode) {
        MaLog.i(TAG, "cancelAlarm extraType = ", Integer.toString(extraType), " alarmId = ", alarmId);
        AlarmManager alarmMgr = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        Intent intent = new Intent(context, AlarmReceiver.class);

        intent.putExtra("extra_alarm_type", extraType);
        intent.putExtra("extra_alarm_id", alarmId);

        PendingIntent pendingIntent = PendingIntent.getBroadcast(context
                , requestCode, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        alarmMgr.cancel(pendingIntent);
    }
    /**
     * Cancels every kind before registering any. A kind whose setting is now off returns early
     * from its register method, so this earlier cancel is what removes its old alarm. The
     * contraceptive cancel reads the current record, so it hits the alarm registered under that
     * record's start date.
     */
    public static void resetAlarm(Context context) {
        unregisterMensesAlarm(context);
        unregisterMensesLateAlarm(context);
        unregisterPmsAlarm(context);
        unregisterFertileStartAlarm(context);
        unregisterOvulationAlarm(context);
        unregisterFertileEndAlarm(context);
        unregisterContraceptiveAlarm(context);

        registerMensesAlarm(context);
        registerMensesLateAlarm(context);
        registerPmsAlarm(context);
        registerFertileStartAlarm(context);
        registerOvulationAlarm(context);
        registerFertileEndAlarm(context);
        registerContraceptiveAlarm(context);
    }
    /**
     * The case labels are the extraType values each register method passes to registerAlarm, for
     * example 4 for the late alarm and 3 for the contraceptive alarm. Each register method picks
     * the first moment after now, so calling it once an alarm has fired arms the following date.
     * Any other value, including 2 from registerOutPeriodAlarm, does nothing.
     */
    public static void sendNextAlarm(Context context, int extraType) {
        switch(extraType) {
            case 0:
                registerMensesAlarm(context);
                break;
            case 4:
                registerMensesLateAlarm(context);
                break;
            case 5:
                registerPmsAlarm(context);
                break;
            case 6:
                registerFertileStartAlarm(context);
                break;
            case 7:
                registerOvulationAlarm(context);
                break;
            case 8:
                registerFertileEndAlarm(context);
                break;
            case 3:
                registerContraceptiveAlarm(context);
                break;
        }
    }

    /**
     * Arms the reminder mBeforeDay days before the first predicted period date whose reminder
     * moment is still ahead, at the stored time of day. It returns without touching AlarmManager
     * when the setting is off, so an old alarm stays armed unless unregisterMensesAlarm ran first.
     */
    public static void registerMensesAlarm(Context context) {
        AlarmInfo alarm = AlarmDataManager.loadAlarmInfo(context, "alarm_menses_info");
        MaLog.i(TAG, "registerMensesAlarm time = ", alarm.mTime
                , " beforeDay = ", Integer.toString(alarm.mBeforeDay)
                , " mIsOn = ", Boolean.toString(alarm.mIsOn));

        if (alarm.mIsOn == false) return;

        try {
            String alarmTime = alarm.mTime;
            int amPm = 0;

            // The stored time may begin with "AM " or "PM ". The marker is noted and stripped so
            // the rest parses as 12-hour "hh:mm"; for "PM 07:30" amPm becomes PM and "07:30" is
            // parsed.
            if (alarmTime.contains("PM")) {
                amPm = Calendar.PM;
                alarmTime = alarmTime.replace("PM ", "");
            } else {
                amPm = Calendar.AM;
                if (alarmTime.contains("AM")) {
                    alarmTime = alarmTime.replace("AM ", "");
                }
            }
            SimpleDateFormat sdf = new SimpleDateFormat("hh:mm", Locale.getDefault());

            // The parsed Date lies on the epoch day at an hour from 0 to 11, because "hh" without
            // a marker reads as AM and reads 12 as hour 0. Setting AM_PM afterwards moves it into
            // the right half: "PM 07:30" gives 19:30 and "PM 12:15" gives 12:15 at noon.
            Date checkTime = sdf.parse(alarmTime);
            Calendar cal = Calendar.getInstance();
            cal.setTime(checkTime);
            if (amPm == Calendar.PM) {
                cal.set(Calendar.AM_PM, Calendar.PM);
            } else {
                cal.set(Calendar.AM_PM, Calendar.AM);
            }
            cal.set(Calendar.SECOND, 0);
            cal.set(Calendar.MILLISECOND, 0);

            // calendar holds now and is read once, so every candidate in the loop is compared with
            // the same instant.
            Calendar calendar = Calendar.getInstance();
            // Registers the first entry in array order whose shifted moment is strictly after now,
            // then stops. That entry is the next upcoming date only if the array is sorted
            // ascending. If no entry lies ahead, no alarm is armed.
            for (int i = 0; i < OnceConstant._expectHistory.length; ++i) {
                Time time = new Time();
                // Time.month counts from 0 like Calendar.MONTH, so the fields copy across without
                // adjustment. cal keeps its time of day and gets a new date on each pass.
                time.set(OnceConstant._expectHistory[i]);
                MaLog.i(TAG, "registerMensesAlarm expTime.year = ", Integer.toString(time.year)
                        , " month = ", Integer.toString(time.month)
                        , " day = ", Integer.toString(time.monthDay));

                // Setting all three date fields on each pass discards the previous pass's day
                // shift, so offsets never pile up.
                cal.set(Calendar.YEAR, time.year);
                cal.set(Calendar.MONTH, time.month);
                cal.set(Calendar.DAY_OF_MONTH, time.monthDay);
                // Example: with mBeforeDay 2, a predicted day D gives D minus 2 days. add rolls
                // across month and year ends.
                cal.add(Calendar.DAY_OF_MONTH, -alarm.mBeforeDay);
                if (calendar.before(cal)) {
                    registerAlarm(context, cal, 0, ALARM_MENSES_ID, ALARM_MENSES_REQUEST_CODE);

                    break;
                }
            }
        } catch (ParseException e) {
            // An unparseable time leaves this kind without an alarm, and the failure is only
            // logged.
            MaLog.e(TAG, "registerMensesAlarm ParseException e = ", e.toString());
        }
    }

    public static void unregisterMensesAlarm(Context context) {
        cancelAlarm(context, 0, ALARM_MENSES_ID, ALARM_MENSES_REQUEST_CODE);
    }

    /**
     * Same steps as registerMensesAlarm, but it adds mBeforeDay days after each predicted period
     * date, so the setting acts as a delay here: mBeforeDay 3 gives D plus 3 days.
     */
    public static void registerMensesLateAlarm(Context context) {
        AlarmInfo alarm = AlarmDataManager.loadAlarmInfo(context, "alarm_menses_late_info");
        if (alarm.mIsOn == false) return;

        try {
            String alarmTime = alarm.mTime;
            int amPm = 0;

            if (alarmTime.contains("PM")) {
                amPm = Calendar.PM;
                alarmTime = alarmTime.replace("PM ", "");
            } else {
                amPm = Calendar.AM;
                if (alarmTime.contains("AM")) {
                    alarmTime = alarmTime.replace("AM ", "");
                }
            }
            SimpleDateFormat sdf = new SimpleDateFormat("hh:mm", Locale.getDefault());

            Date checkTime = sdf.parse(alarmTime);
            Calendar cal = Calendar.getInstance();
            cal.setTime(checkTime);
            if (amPm == Calendar.PM) {
                cal.set(Calendar.AM_PM, Calendar.PM);
            } else {
                cal.set(Calendar.AM_PM, Calendar.AM);
            }
            cal.set(Calendar.SECOND, 0);
            cal.set(Calendar.MILLISECOND, 0);
            
            Calendar calendar = Calendar.getInstance();
            for (int i = 0; i < OnceConstant._expectHistory.length; ++i) {
                Time time = new Time();
                time.set(OnceConstant._expectHistory[i]);
                cal.set(Calendar.YEAR, time.year);
                cal.set(Calendar.MONTH, time.month);
                cal.set(Calendar.DAY_OF_MONTH, time.monthDay);
                cal.add(Calendar.DAY_OF_MONTH, alarm.mBeforeDay);
                if (calendar.before(cal)) {
                    registerAlarm(context, cal, 4, ALARM_MENSES_LATE_ID, ALARM_MENSES_LATE_REQUEST_CODE);
                    
                    break;
                    
                }
            }
        } catch (ParseException e) {
            MaLog.e(TAG, "registerMensesLateAlarm ParseException e = ", e.toString());
        }
    }

    public static void unregisterMensesLateAlarm(Context context) {
        cancelAlarm(context, 4, ALARM_MENSES_LATE_ID, ALARM_MENSES_LATE_REQUEST_CODE);
    }
    
    /**
     * Same steps as registerMensesAlarm over the predicted period dates, with a further fixed 7
     * days earlier: mBeforeDay 1 places the alarm 8 days before D.
     */
    public static void registerPmsAlarm(Context context) {

        AlarmInfo alarm = AlarmDataManager.loadAlarmInfo(context, "alarm_pms_info");
        if (alarm.mIsOn == false) return;

        try {
            String alarmTime = alarm.mTime;
            int amPm = 0;

            if (alarmTime.contains("PM")) {
                amPm = Calendar.PM;
                alarmTime = alarmTime.replace("PM ", "");
            } else {
                amPm = Calendar.AM;
                if (alarmTime.contains("AM")) {
                    alarmTime = alarmTime.replace("AM ", "");
                }
            }
            SimpleDateFormat sdf = new SimpleDateFormat("hh:mm", Locale.getDefault());

            Date checkTime = sdf.parse(alarmTime);
            Calendar cal = Calendar.getInstance();

            cal.setTime(checkTime);
            if (amPm == Calendar.PM) {
                cal.set(Calendar.AM_PM, Calendar.PM);
            } else {
                cal.set(Calendar.AM_PM, Calendar.AM);
            }

            Calendar calendar = Calendar.getInstance();
            for (int i = 0; i < OnceConstant._expectHistory.length; ++i) {
                Time time = new Time();
                time.set(OnceConstant._expectHistory[i]);
                cal.set(Calendar.YEAR, time.year);
                cal.set(Calendar.MONTH, time.month);
                cal.set(Calendar.DAY_OF_MONTH, time.monthDay);
                cal.add(Calendar.DAY_OF_MONTH, -(alarm.mBeforeDay+7));
                if (calendar.before(cal)) {
                    registerAlarm(context, cal, 5, ALARM_PMS_ID, ALARM_PMS_REQUEST_CODE);
                    
                    break;
                    
                }
            }
        } catch (ParseException e) {
            MaLog.e(TAG, "registerPmsAlarm ParseException e = ", e.toString());
        }
    }

    public static void unregisterPmsAlarm(Context context) {
        cancelAlarm(context, 5, ALARM_PMS_ID, ALARM_PMS_REQUEST_CODE);
    }

    /**
     * Uses the ovulation dates instead of the period dates and moves back mBeforeDay plus 3 days,
     * so mBeforeDay 2 places the alarm 5 days before ovulation day O.
     */
    public static void registerFertileStartAlarm(Context context) {
        AlarmInfo alarm = AlarmDataManager.loadAlarmInfo(context, "alarm_fertile_start_info");
        if (alarm.mIsOn == false) return;

        try {
            String alarmTime = alarm.mTime;
            int amPm = 0;

            if (alarmTime.contains("PM")) {
                amPm = Calendar.PM;
                alarmTime = alarmTime.replace("PM ", "");
            } else {
                amPm = Calendar.AM;
                if (alarmTime.contains("AM")) {
                    alarmTime = alarmTime.replace("AM ", "");
                }
            }
            SimpleDateFormat sdf = new SimpleDateFormat("hh:mm", Locale.getDefault());

            Date checkTime = sdf.parse(alarmTime);
            Calendar cal = Calendar.getInstance();
            cal.setTime(checkTime);
            if (amPm == Calendar.PM) {
                cal.set(Calendar.AM_PM, Calendar.PM);
            } else {
                cal.set(Calendar.AM_PM, Calendar.AM);
            }
            cal.set(Calendar.SECOND, 0);
            cal.set(Calendar.MILLISECOND, 0);
            
            Calendar calendar = Calendar.getInstance();
            for (int i = 0; i < OnceConstant._expectOvulation.length; ++i) {
                Time time = new Time();
                time.set(OnceConstant._expectOvulation[i]);
                cal.set(Calendar.YEAR, time.year);
                cal.set(Calendar.MONTH, time.month);
                cal.set(Calendar.DAY_OF_MONTH, time.monthDay);
                cal.add(Calendar.DAY_OF_MONTH, -alarm.mBeforeDay-3);
                if (calendar.before(cal)) {
                    registerAlarm(context, cal, 6, ALARM_FERTILE_START_ID, ALARM_FERTILE_START_REQUEST_CODE);

                    break;
                    
                }
            }
        } catch (ParseException e) {
            MaLog.e(TAG, "registerFertileStartAlarm ParseException e = ", e.toString());
        }
    }

    public static void unregisterFertileStartAlarm(Context context) {
        cancelAlarm(context, 6, ALARM_FERTILE_START_ID, ALARM_FERTILE_START_REQUEST_CODE);
    }

    /**
     * The alarm lands on the ovulation date itself at the stored time, with no day shift from the
     * settings.
     */
    public static void registerOvulationAlarm(Context context) {
        AlarmInfo alarm = AlarmDataManager.loadAlarmInfo(context, "alarm_ovulation_info");
        if (alarm.mIsOn == false) return;

        try {
            String alarmTime = alarm.mTime;
            int amPm = 0;

            if (alarmTime.contains("PM")) {
                amPm = Calendar.PM;
                alarmTime = alarmTime.replace("PM ", "");
            } else {
                amPm = Calendar.AM;
                if (alarmTime.contains("AM")) {
                    alarmTime = alarmTime.replace("AM ", "");
                }
            }
            SimpleDateFormat sdf = new SimpleDateFormat("hh:mm", Locale.getDefault());

            Date checkTime = sdf.parse(alarmTime);
            Calendar cal = Calendar.getInstance();
            cal.setTime(checkTime);
            if (amPm == Calendar.PM) {
                cal.set(Calendar.AM_PM, Calendar.PM);
            } else {
                cal.set(Calendar.AM_PM, Calendar.AM);
            }
            cal.set(Calendar.SECOND, 0);
            cal.set(Calendar.MILLISECOND, 0);
            
            Calendar calendar = Calendar.getInstance();
            for (int i = 0; i < OnceConstant._expectOvulation.length; ++i) {
                Time time = new Time();
                time.set(OnceConstant._expectOvulation[i]);
                cal.set(Calendar.YEAR, time.year);
                cal.set(Calendar.MONTH, time.month);
                cal.set(Calendar.DAY_OF_MONTH, time.monthDay);
                if (calendar.before(cal)) {
                    registerAlarm(context, cal, 7, ALARM_OVULATION_ID, ALARM_OVULATION_REQUEST_CODE);

                    break;
                    
                }
            }
        } catch (ParseException e) {
            // Unlike the other methods, a parse failure here goes to the standard stack trace
            // rather than MaLog.
            e.printStackTrace();
        }
    }

    public static void unregisterOvulationAlarm(Context context) {
        cancelAlarm(context, 7, ALARM_OVULATION_ID, ALARM_OVULATION_REQUEST_CODE);
    }

    /**
     * Fires a fixed 2 days after each ovulation date, with no shift from the settings: ovulation
     * day O gives O plus 2 days.
     */
    public static void registerFertileEndAlarm(Context context) {

        AlarmInfo alarm = AlarmDataManager.loadAlarmInfo(context, "alarm_fertile_end_info");
        if (alarm.mIsOn == false) return;

        try {
            String alarmTime = alarm.mTime;
            int amPm = 0;

            if (alarmTime.contains("PM")) {
                amPm = Calendar.PM;
                alarmTime = alarmTime.replace("PM ", "");
            } else {
                amPm = Calendar.AM;
                if (alarmTime.contains("AM")) {
                    alarmTime = alarmTime.replace("AM ", "");
                }
            }
            SimpleDateFormat sdf = new SimpleDateFormat("hh:mm", Locale.getDefault());

            Date checkTime = sdf.parse(alarmTime);
            Calendar cal = Calendar.getInstance();

            cal.setTime(checkTime);
            if (amPm == Calendar.PM) {
                cal.set(Calendar.AM_PM, Calendar.PM);
            } else {
                cal.set(Calendar.AM_PM, Calendar.AM);
            }
            cal.set(Calendar.SECOND, 0);
            cal.set(Calendar.MILLISECOND, 0);

            Calendar calendar = Calendar.getInstance();
            for (int i = 0; i < OnceConstant._expectOvulation.length; ++i) {
                Time time = new Time();
                time.set(OnceConstant._expectOvulation[i]);
                cal.set(Calendar.YEAR, time.year);
                cal.set(Calendar.MONTH, time.month);
                cal.set(Calendar.DAY_OF_MONTH, time.monthDay);
                cal.add(Calendar.DAY_OF_MONTH, 2);
                if (calendar.before(cal)) {

                    registerAlarm(context, cal, 8, ALARM_FERTILE_END_ID, ALARM_FERTILE_END_REQUEST_CODE);

                    break;
                    
                }
            }
        } catch (ParseException e) {
            MaLog.e(TAG, "registerFertileEndAlarm ParseException e = ", e.toString());
        }
    }

    public static void unregisterFertileEndAlarm(Context context) {
        cancelAlarm(context, 8, ALARM_FERTILE_END_ID, ALARM_FERTILE_END_REQUEST_CODE);
    }
    
    /**
     * Arms one alarm for the most recent valid contraceptive record, on the first day from its
     * start date that is still ahead and whose mDrugCheck entry is 0 or 2. The record's mSaveTime
     * is sent as the alarm id and its mStartDate doubles as the request code, so
     * unregisterContraceptiveAlarm must read the same record to cancel it.
     */
    public static void registerContraceptiveAlarm(Context context) {

        try {
            ContraceptiveData contraceptiveData = ContraceptiveDatabaseHelper.getRecentValidData(context);

            // check to alive data
            if (contraceptiveData.mStartDate == 0) return;

            // check contraceptive on
            if (contraceptiveData.mContraceptiveOn == 0) return;

            // check alarm on
            if (contraceptiveData.mAlarmOn == 0) return;

            // calAlarmDate begins on the start day and moves forward one day per mDrugCheck entry,
            // keeping index i and the date in step.
            Calendar calAlarmDate = MaTimeUtil.getCalendarStartDate(contraceptiveData.mStartDate);

            String alarmTime = contraceptiveData.mAlarmTime;
            int amPm = 0;

            if (alarmTime.contains("PM")) {
                amPm = Calendar.PM;
                alarmTime = alarmTime.replace("PM ", "");
            } else {
                amPm = Calendar.AM;
                if (alarmTime.contains("AM")) {
                    alarmTime = alarmTime.replace("AM ", "");
                }
            }
            SimpleDateFormat sdf = new SimpleDateFormat("hh:mm", Locale.getDefault());

            Date checkTime = sdf.parse(alarmTime);
            Calendar cal = Calendar.getInstance();

            cal.setTime(checkTime);
            // The parsed hour is 0 to 11, which fits the 12-hour HOUR field. The AM_PM set below
            // picks the half, so "PM 09:00" yields 21:00 on the candidate day.
            calAlarmDate.set(Calendar.HOUR, cal.get(Calendar.HOUR_OF_DAY));
            calAlarmDate.set(Calendar.MINUTE, cal.get(Calendar.MINUTE));
            calAlarmDate.set(Calendar.SECOND, 0);
            calAlarmDate.set(Calendar.MILLISECOND, 0);
            if (amPm == Calendar.PM) {
                calAlarmDate.set(Calendar.AM_PM, Calendar.PM);
            } else {
                calAlarmDate.set(Calendar.AM_PM, Calendar.AM);
            }

            Calendar calendar = Calendar.getInstance();
            boolean isRegistered = false;

            int[] intArrays = MaResourceUtil.convertFromStringToArray(contraceptiveData.mDrugCheck);

            // one entry per day from the start date; the first future day marked 0 or 2 gets the alarm
            for (int i = 0; i < intArrays.length; ++i) {

                // Days at or before now are skipped but still move the date forward, so entry i
                // always refers to start day plus i days.
                if (!calendar.before(calAlarmDate)) {
                    calAlarmDate.add(Calendar.DAY_OF_MONTH, 1);
                    continue;
                }

                if (intArrays[i] == 0 || intArrays[i] == 2) {
                    // The request code is the record's mStartDate, so registering again for the
                    // same record replaces this alarm.
                    registerAlarm(context, calAlarmDate, 3, contraceptiveData.mSaveTime, contraceptiveData.mStartDate);
                    isRegistered = true;
                }

                // Stopping here keeps the earliest matching day. Without the break, each later
                // match would re-register the same PendingIntent and AlarmManager would keep only
                // the last one. If no future entry is 0 or 2, nothing is armed.
                if (isRegistered) break;

                calAlarmDate.add(Calendar.DAY_OF_MONTH, 1);
            }
        } catch (ParseException e) {
            MaLog.e(TAG, "registerContraceptiveAlarm ParseException e = ", e.toString());
        }
    }

    /**
     * Cancels by the mStartDate of the record returned now. An alarm registered under another
     * record's start date carries another request code and is not matched.
     */
    public static void unregisterContraceptiveAlarm(Context context) {
        ContraceptiveData contraceptiveData = ContraceptiveDatabaseHelper.getRecentValidData(context);
        cancelAlarm(context, 3, contraceptiveData.mSaveTime, contraceptiveData.mStartDate);
    }

    /**
     * Cancels before registering so that, when the same record is now switched off, no earlier
     * alarm for it survives.
     */
    public static void resetContraceptiveAlarm(Context context) {
        unregisterContraceptiveAlarm(context);
        registerContraceptiveAlarm(context);
    }

    /**
     * Arms one alarm for the most recent valid record at the record's alarm time, under the fixed
     * code 1234 that unregisterOutPeriodAlarm reuses. The day is the start day plus mDrugCount
     * plus mOutPeriodTerm minus 1 days. The moment is not compared with now before registering.
     */
    public static void registerOutPeriodAlarm(Context context) {

        try {
            ContraceptiveData c = ContraceptiveDatabaseHelper.getRecentValidData(context);

            // start date
            Calendar calendar = MaTimeUtil.getCalendarStartDate(c.mStartDate);

            // set alarm at out period first day
            int offset = c.mDrugCount + c.mOutPeriodTerm - 1;
            // Example: mDrugCount 21 and mOutPeriodTerm 7 give an offset of 27, which is the 28th
            // day counting the start day as the first.
            calendar.add(Calendar.DAY_OF_MONTH, offset);

            String alarmTime = c.mAlarmTime;
            int amPm = 0;

            if (alarmTime.contains("PM")) {
                amPm = Calendar.PM;
                alarmTime = alarmTime.replace("PM ", "");
            } else {
                amPm = Calendar.AM;
                if (alarmTime.contains("AM")) {
                    alarmTime = alarmTime.replace("AM ", "");
                }
            }
            SimpleDateFormat sdf = new SimpleDateFormat("hh:mm", Locale.getDefault());

            Date checkTime = sdf.parse(alarmTime);
            Calendar cal = Calendar.getInstance();

            cal.setTime(checkTime);
            calendar.set(Calendar.HOUR, cal.get(Calendar.HOUR_OF_DAY));
            calendar.set(Calendar.MINUTE, cal.get(Calendar.MINUTE));
            calendar.set(Calendar.SECOND, 0);
            calendar.set(Calendar.MILLISECOND, 0);
            if (amPm == Calendar.PM) {
                calendar.set(Calendar.AM_PM, Calendar.PM);
            } else {
                calendar.set(Calendar.AM_PM, Calendar.AM);
            }

            // Type 2 has no case in sendNextAlarm, so this alarm is not re-armed through it.
            registerAlarm(context, calendar, 2, "OutPeriodAlarm", 1234);
        } catch (ParseException e) {
            MaLog.e(TAG, "registerOutPeriodAlarm ParseException e = ", e.toString());
        }
    }

    /**
     * Must use the same code 1234 as registerOutPeriodAlarm for AlarmManager to match the alarm.
     */
    public static void unregisterOutPeriodAlarm(Context context) {
        cancelAlarm(context, 2, "OutPeriodAlarm", 1234);
    }

    /**
     * Rebuilds each request code by writing the type digit 0, mBeforeDay and mAddOrder side by
     * side and parsing the result: mBeforeDay 2 and mAddOrder 3 give "023", that is 23. Distinct
     * pairs give distinct codes only while both values are single digits, since 1 with 12 and 11
     * with 2 both give "01112".
     */
    public static void cancelMensesAlarm(Context context) {

        for (AlarmData data : AlarmDataManager.sMensesAlarmList) {
            String request = String.format("%d%d%d", 0, data.mBeforeDay, data.mAddOrder);
            cancelAlarm(context, 0, data.mId, Integer.parseInt(request));
        }

    }

    /**
     * Same scheme with a leading 1: mBeforeDay 0 and mAddOrder 4 give "104", that is 104. Type 1
     * is also sent as the extra, which does not affect matching.
     */
    public static void cancelPregnancyAlarm(Context context) {

        for (AlarmData data : AlarmDataManager.sPregnancyAlarmList) {
            String request = String.format("%d%d%d", 1, data.mBeforeDay, data.mAddOrder);
            cancelAlarm(context, 1, data.mId, Integer.parseInt(request));
        }
    }

    /**
     * Cancels alarms registered under the request codes 0 to 5 and 10 to 15, using the
     * two-argument cancelAlarm.
     */
    public static void cancelOldAlarm(Context context) {
        cancelAlarm(context, ALARM_MENSES_SAME_DAY);
        cancelAlarm(context, ALARM_MENSES_BEFORE_ONE);
        cancelAlarm(context, ALARM_MENSES_BEFORE_TWO);
        cancelAlarm(context, ALARM_MENSES_BEFORE_THREE);
        cancelAlarm(context, ALARM_MENSES_BEFORE_FOUR);
        cancelAlarm(context, ALARM_MENSES_BEFORE_FIVE);

        cancelAlarm(context, ALARM_PREGNANCY_SAME_DAY);
        cancelAlarm(context, ALARM_PREGNANCY_BEFORE_ONE);
        cancelAlarm(context, ALARM_PREGNANCY_BEFORE_TWO);
        cancelAlarm(context, ALARM_PREGNANCY_BEFORE_THREE);
        cancelAlarm(context, ALARM_PREGNANCY_BEFORE_FOUR);
        cancelAlarm(context, ALARM_PREGNANCY_BEFORE_FIVE);
    }

    /**
     * Matches by receiver class and requestCode alone. The extra differs from the ones
     * registerAlarm sets, which does not matter because extras are ignored when PendingIntents are
     * compared.
     */
    public static void cancelAlarm(Context context, int requestCode) {
        MaLog.i(TAG, "cancelAlarm type = ", Integer.toString(requestCode));
        Intent intent = new Intent(context, AlarmReceiver.class);
        intent.putExtra("extra_alarm_request_code", requestCode);

        PendingIntent pendingIntent = PendingIntent.getBroadcast(context
                , requestCode
                , intent
                , PendingIntent.FLAG_UPDATE_CURRENT);
        
        AlarmManager alarmMgr = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        alarmMgr.cancel(pendingIntent);
    }
}
