package net.melvono.wzdworks.magicday.alarm;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.text.format.Time;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import net.melvono.wzdworks.magicday.data.AlarmData;
import net.melvono.wzdworks.magicday.define.MagicDayConstant;
import net.melvono.wzdworks.magicday.manager.AlarmDataManager;
import net.melvono.wzdworks.magicday.utility.MaLog;

// 단순 알람 등록과 관리를 담당 하는 Class
public class MagicDayAlarmManager {
    public static final String TAG = "MagicDayAlarmManager";
    /**
     * Request codes of the older alarm scheme, used only by cancelOldAlarm. They run 0 to 5 for
     * menses and 10 to 15 for pregnancy, by days before.
     */
    public static final int ALARM_MENSES_SAME_DAY = 0;
    public static final int ALARM_MENSES_BEFORE_ONE = 1;
    public static final int ALARM_MENSES_BEFORE_TWO = 2;
    public static final int ALARM_MENSES_BEFORE_THREE = 3;
    public static final int ALARM_MENSES_BEFORE_FOUR = 4;
    public static final int ALARM_MENSES_BEFORE_FIVE = 5;

    public static final int ALARM_PREGNANCY_SAME_DAY = 10;
    public static final int ALARM_PREGNANCY_BEFORE_ONE = 11;
    public static final int ALARM_PREGNANCY_BEFORE_TWO = 12;
    public static final int ALARM_PREGNANCY_BEFORE_THREE = 13;
    public static final int ALARM_PREGNANCY_BEFORE_FOUR = 14;
    public static final int ALARM_PREGNANCY_BEFORE_FIVE = 15;

    /**
     * 알람 등록
     * 
     * @param context
     * @param calendar
     *            알람 발송될 시간
     * @param alarmType
     *            0: 생리, 1:임신
     * @param alarmId
     *            알람 고유 ID
     * @param broadcastType
     *            알람 중복 방지를 위한 고유 번호
     */
    public static void registerAlarm(Context context, Calendar calendar, int alarmType, String alarmId, int broadcastType) {
        // 알람 등록 시간
        MaLog.d(TAG, "registerAlarm year = ", Integer.toString(calendar.get(Calendar.YEAR)), " month = ", Integer.toString(calendar.get(Calendar.MONTH))
                , " day = ", Integer.toString(calendar.get(Calendar.DAY_OF_MONTH)));
        MaLog.d(TAG, "registerAlarm hour = ", Integer.toString(calendar.get(Calendar.HOUR_OF_DAY)), " minute = ", Integer.toString(calendar.get(Calendar.MINUTE))
                , " second = ", Integer.toString(calendar.get(Calendar.SECOND)));

        // 해당 시간이 되었을 때, 호출 될 리시버 지정
        Intent intent = new Intent(context, AlarmReceiver.class);
        // Extras take no part in PendingIntent matching. Only the request code and the receiver
        // tell alarms apart, so broadcastType must differ per alarm. A second registration under
        // the same code replaces the first alarm and, through FLAG_UPDATE_CURRENT, its extras.
        intent.putExtra("extra_alarm_type", alarmType);
        intent.putExtra("extra_alarm_id", alarmId);

        // 알람 등록
        PendingIntent sender = PendingIntent.getBroadcast(context, broadcastType, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        // One-shot wall-clock alarm that wakes the device. sendNextAlarm registers the following
        // one after it fires.
        am.set(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), sender);
    }

    /**
     * 알람 취소
     * 
     * @param context
     * @param alarmType
     * @param alarmId
     * @param broadcastType
     *            알람 중복 방지를 위한 고유 번호
     */
    public static void cancelAlarm(Context context, int alarmType, String alarmId, int broadcastType) {
        MaLog.i(TAG, "cancelAlarm extraType = ", Integer.toString(alarmType), " alarmId = ", alarmId);

        AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        Intent intent = new Intent(context, AlarmReceiver.class);
        intent.putExtra("extra_alarm_type", alarmType);
        intent.putExtra("extra_alarm_id", alarmId);
        // Must use the same request code and receiver as at registration. The extras here do not
        // affect which alarm is matched.
        PendingIntent sender = PendingIntent.getBroadcast(context, broadcastType, intent, PendingIntent.FLAG_UPDATE_CURRENT);

        // Cancel alarms
        am.cancel(sender);
    }

    /**
     * 한개의 알람 등록입니다.(파라미터를 잘 판단하여 사용하시면 됩니다.)
     * 
     * @param context
     * @param time
     *            알람 등록 할 시간 형식의 ex) “AM 08:00”
     * @param beforeDay
     *            예정일기준 며칠 전에 보낼건지 설정
     * @param alarmId
     *            알람 고유 ID
     * @param addOrder
     *            order 정보
     */
    public static void setMensesAlarm(Context context, String time, int beforeDay, String alarmId, int addOrder) {
        MaLog.i(TAG, "setMensesAlarm time = ", time, " beforeDay = ", Integer.toString(beforeDay), " alarmId = ", alarmId, " index = ", Integer.toString(addOrder));

        // 알람 시간이 등록되어 있고, 알람ID가 등록 되어 있는 경우에만 알람등록한다
        if (time == null || time.length() == 0 || alarmId == null || alarmId.length() == 0) {
            return;
        }

        final String meridiem = "AM ";
        final String meridiem2 = "PM ";
        final String PATTERN = "hh:mm";

        try {
            boolean isPm = false;
            String timeString = time;

            // PM is checked first. Only "AM " or "PM " with the trailing space is stripped. A
            // string with neither is parsed as is and treated as AM.
            if (time.contains("PM")) {
                isPm = true;
                timeString = time.replace(meridiem2, "");
            } else if (time.contains("AM")) {
                isPm = false;
                timeString = time.replace(meridiem, "");
            }

            SimpleDateFormat sdf = new SimpleDateFormat(PATTERN, Locale.getDefault());
            // "hh:mm" is 12-hour. "08:30" with PM gives HOUR_OF_DAY 20. "12:30" parses as hour 0,
            // so PM gives 12:30 and AM gives 00:30. Seconds and milliseconds stay 0, so the alarm
            // fires on the minute.
            Date click = sdf.parse(timeString);
            Calendar cal = Calendar.getInstance();
            cal.setTime(click);

            if (isPm == true) {
                cal.set(Calendar.AM_PM, Calendar.PM);
            } else {
                cal.set(Calendar.AM_PM, Calendar.AM);
            }

            Calendar nowCal = Calendar.getInstance();
            int year = nowCal.get(Calendar.YEAR);
            int month = nowCal.get(Calendar.MONTH);
            int day = nowCal.get(Calendar.DAY_OF_MONTH);

            MaLog.i(TAG, "setMensesAlarm now year = ", Integer.toString(year), " now month = ", Integer.toString(month), " now day = ", Integer.toString(day));

            int hour = cal.get(Calendar.HOUR_OF_DAY);
            int minutes = cal.get(Calendar.MINUTE);

            MaLog.i(TAG, "setMensesAlarm alarmCalendar hour = ", Integer.toString(hour), " alarmCalendar minutes = ", Integer.toString(minutes));

            // 현재 이후의 첫 번째 예측일에 대하여 알람을 등록한다.
            for (int i = 0; i < MagicDayConstant._expect.length; i++) {
                // Registers for the first entry, in array order, whose alarm moment is still after
                // now. If none qualifies, nothing is registered. cal keeps the parsed hour and
                // minute while year, month and day are overwritten each pass.
                Time tmpTime = new Time();
                tmpTime.set(MagicDayConstant._expect[i]);
                MaLog.i(TAG, "setMensesAlarm expTime.year = ", Integer.toString(tmpTime.year), " month = ", Integer.toString(tmpTime.month), " day = ", Integer.toString(tmpTime.monthDay));

                // 알람 발송 시간 세팅.
                cal.set(Calendar.YEAR, tmpTime.year);
                cal.set(Calendar.MONTH, tmpTime.month);
                cal.set(Calendar.DAY_OF_MONTH, tmpTime.monthDay);
                // E.g. an expected day on the 20th with beforeDay 2 fires on the 18th at the
                // parsed time.
                cal.add(Calendar.DATE, -beforeDay);

                // Strictly after now, so a moment equal to now is skipped.
                if (nowCal.before(cal)) {
                    // Request code is the digits 0, beforeDay, addOrder joined: beforeDay 3,
                    // addOrder 2 gives "032", i.e. 32. Codes stay distinct only while both are
                    // single digits (1 with 12 and 11 with 2 both give 112). A negative value
                    // makes parseInt throw NumberFormatException, which is not caught here.
                    registerAlarm(context, cal, 0, alarmId, Integer.parseInt(String.format("%d%d%d", 0, beforeDay, addOrder)));
                    break;
                }
            }

        } catch (ParseException e) {
            MaLog.e(TAG, "setMensesAlarm ParseException e = ", e.toString());
        }
    }

    /**
     * 한개의 알람 등록(파라미터를 잘 판단하여 사용하시면 됩니다.)
     * 
     * @param context
     * @param time
     *            알람 등록 할 시간 형식의 ex) “AM 08:00”
     * @param beforeDay
     *            예정일기준 며칠 전에 보낼건지 설정
     * @param alarmId
     *            알람 고유 ID
     * @param addOrder
     *            order 정보
     */
    public static void setPregnancyAlarm(Context context, String time, int beforeDay, String alarmId, int addOrder) {
        MaLog.i(TAG, "setPregnancyAlarm time = ", time, " beforeDay = ", Integer.toString(beforeDay), " alarmId = ", alarmId, " index = ", Integer.toString(addOrder));

        // 알람 시간이 등록되어 있고, 알람ID가 등록 되어 있는 경우에만 알람등록한다
        if (time == null || time.length() == 0 || alarmId == null || alarmId.length() == 0) {
            return;
        }

        final String meridiem = "AM ";
        final String meridiem2 = "PM ";
        final String PATTERN = "hh:mm";

        try {
            boolean isPm = false;
            String timeString = time;

            if (time.contains("PM")) {
                isPm = true;
                timeString = time.replace(meridiem2, "");
            } else if (time.contains("AM")) {
                isPm = false;
                timeString = time.replace(meridiem, "");
            }

            SimpleDateFormat sdf = new SimpleDateFormat(PATTERN, Locale.getDefault());
            Date click = sdf.parse(timeString);
            Calendar cal = Calendar.getInstance();
            cal.setTime(click);

            if (isPm == true) {
                cal.set(Calendar.AM_PM, Calendar.PM);
            } else {
                cal.set(Calendar.AM_PM, Calendar.AM);
            }

            int hour = cal.get(Calendar.HOUR_OF_DAY);
            int minutes = cal.get(Calendar.MINUTE);

            MaLog.i(TAG, "setPregnancyAlarm hour = ", Integer.toString(hour), " minutes = ", Integer.toString(minutes));

            Calendar nowCal = Calendar.getInstance();
            // 현재 이후의 첫 번째 배란일에 대하여 알람을 등록한다.
            for (int i = 0; i < MagicDayConstant._ovulation.length; i++) {
                Time tmpTime = new Time();
                tmpTime.set(MagicDayConstant._ovulation[i]);
                tmpTime.hour = 23;
                tmpTime.minute = 59;

                // 알람 발송 시간 세팅.
                cal.set(Calendar.YEAR, tmpTime.year);
                cal.set(Calendar.MONTH, tmpTime.month);
                cal.set(Calendar.DAY_OF_MONTH, tmpTime.monthDay);
                // Counts back three extra days from ovulation: ovulation on the 15th with
                // beforeDay 2 fires on the 10th.
                cal.add(Calendar.DATE, -beforeDay - 3);

                if (nowCal.before(cal)) {
                    MaLog.i(TAG, "setPregnancyAlarm ovulationTime.year = ", Integer.toString(tmpTime.year), " month = ", Integer.toString(tmpTime.month), " day = ", Integer.toString(tmpTime.monthDay));
                    // Same code scheme with leading digit 1: beforeDay 3, addOrder 2 gives 132.
                    registerAlarm(context, cal, 1, alarmId, Integer.parseInt(String.format("%d%d%d", 1, beforeDay, addOrder)));
                    break;
                }
            }
        } catch (ParseException e) {
            MaLog.e(TAG, "setPregnancyAlarm ParseException e = ", e.toString());
        }
    }

    /**
     * 등록된 생리 알람 모두 취소
     * 
     * @param context
     */
    public static void cancelMensesAlarm(Context context) {
        // part1.이전 생리 알람이 설정되어 있다면 해당 날짜에 대한 알람을 해제한다
        for (AlarmData item : AlarmDataManager.sMensesAlarmList) {
            // Must rebuild the code exactly as setMensesAlarm did, or the alarm is not matched.
            // The list must be non-null here. Only sendNextAlarm loads it when empty.
            int broadCastType = Integer.parseInt(String.format("%d%d%d", 0, item.mBeforeDay, item.mAddOrder));
            cancelAlarm(context, 0, item.mId, broadCastType);
        }
    }

    /**
     * 등록된 임신 알람 모두 취소
     * 
     * @param context
     */
    public static void cancelPregnancyAlarm(Context context) {
        // part2.이전 임신 알람이 설정되어 있다면 해당 날짜에 대한 알람을 해제한다
        for (AlarmData item : AlarmDataManager.sPregnancyAlarmList) {
            int broadCastType = Integer.parseInt(String.format("%d%d%d", 1, item.mBeforeDay, item.mAddOrder));
            cancelAlarm(context, 1, item.mId, broadCastType);
        }
    }

    /**
     * 등록된 생리,임신 모두 재 등록
     * 
     * @param context
     */
    public static void resetAlarm(Context context) {
        // Cancels every stored alarm, including ones now switched off, before re-registering only
        // those that are on.
        cancelMensesAlarm(context);
        cancelPregnancyAlarm(context);

        // part1.설정되어있는 생리 알람을 모두 등록한다
        for (AlarmData item : AlarmDataManager.sMensesAlarmList) {
            // 각 알람마다 ON/OFF 여부를 판단한다
            if (item.mIsOn) {
                setMensesAlarm(context, item.mTime, item.mBeforeDay, item.mId, item.mAddOrder);
            }
        }

        // part2.설정되어있는 임신 알람을 모두 등록한다
        for (AlarmData item : AlarmDataManager.sPregnancyAlarmList) {
            // 각 알람마다 ON/OFF 여부를 판단한다
            if (item.mIsOn) {
                setPregnancyAlarm(context, item.mTime, item.mBeforeDay, item.mId, item.mAddOrder);
            }
        }
    }

    /**
     * 알람 리시버를 통해 날아오는 메세지에 따른 다음 알람을 다시 등록
     * 
     * @param context
     * @param alarmType
     * @param alarmId
     */
    public static void sendNextAlarm(Context context, int alarmType, String alarmId) {
        // Called after an alarm fires. That moment is no longer after now, so set*Alarm moves on
        // to the next predicted date.
        switch (alarmType) {
            case 0: {
                // The static list can be empty, e.g. in a fresh process, so it is loaded before
                // the lookup.
                if (AlarmDataManager.sMensesAlarmList == null || AlarmDataManager.sMensesAlarmList.size() == 0) {
                    AlarmDataManager.loadMensesAlarmData(context);
                }
                AlarmData data = AlarmDataManager.getMensesAlarmData(alarmId);
                if (data != null) {
                    setMensesAlarm(context, data.mTime, data.mBeforeDay, alarmId, data.mAddOrder);
                }
            }
                break;
            case 1: {
                if (AlarmDataManager.sPregnancyAlarmList == null || AlarmDataManager.sPregnancyAlarmList.size() == 0) {
                    AlarmDataManager.loadPregnancyAlarmData(context);
                }
                AlarmData data = AlarmDataManager.getPregnancyAlarmData(alarmId);
                if (data != null) {
                    setPregnancyAlarm(context, data.mTime, data.mBeforeDay, alarmId, data.mAddOrder);
                }
            }
                break;
            default:
                break;
        }
    }

    /**
     * 이전 방식으로 등록된 알람을 약속된 모든 값으로 취소
     * 
     * @param context
     */
    public static void cancelOldAlarm(Context context) {
        // Matching ignores extras, so these codes also hit new-scheme alarms with the same number
        // (menses with beforeDay 0 and addOrder 3 is also 3). Run this before registering new
        // alarms.
        MagicDayAlarmManager.cancelAlarm(context, ALARM_MENSES_SAME_DAY);
        MagicDayAlarmManager.cancelAlarm(context, ALARM_MENSES_BEFORE_ONE);
        MagicDayAlarmManager.cancelAlarm(context, ALARM_MENSES_BEFORE_TWO);
        MagicDayAlarmManager.cancelAlarm(context, ALARM_MENSES_BEFORE_THREE);
        MagicDayAlarmManager.cancelAlarm(context, ALARM_MENSES_BEFORE_FOUR);
        MagicDayAlarmManager.cancelAlarm(context, ALARM_MENSES_BEFORE_FIVE);
        MagicDayAlarmManager.cancelAlarm(context, ALARM_PREGNANCY_SAME_DAY);
        MagicDayAlarmManager.cancelAlarm(context, ALARM_PREGNANCY_BEFORE_ONE);
        MagicDayAlarmManager.cancelAlarm(context, ALARM_PREGNANCY_BEFORE_TWO);
        MagicDayAlarmManager.cancelAlarm(context, ALARM_PREGNANCY_BEFORE_THREE);
        MagicDayAlarmManager.cancelAlarm(context, ALARM_PREGNANCY_BEFORE_FOUR);
        MagicDayAlarmManager.cancelAlarm(context, ALARM_PREGNANCY_BEFORE_FIVE);
    }

    /**
     * 알람 취소
     * 
     * @param context
     * @param alarmType
     */
    public static void cancelAlarm(Context context, int alarmType) {
        MaLog.i(TAG, "cancelAlarm type = ", Integer.toString(alarmType));

        // Build the matching PendingIntent to cancel it in the AlarmManager
        Intent intent = new Intent(context, AlarmReceiver.class);
        // Only the request code and receiver decide which alarm is cancelled. This extra does not.
        intent.putExtra("extra_alarm_request_code", alarmType);
        PendingIntent sender = PendingIntent.getBroadcast(context, alarmType, intent, PendingIntent.FLAG_UPDATE_CURRENT);

        AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);

        // Cancel alarms
        am.cancel(sender);
    }
}
