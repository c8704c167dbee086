/*
 * Date helpers over Calendar and Date in the default time zone and locale: comparing days, adding
 * days, counting whole-day differences, parsing yyyyMMdd strings or ints, formatting from locale
 * skeletons, and numbering weekdays by the user's chosen week start read from MaPreference. Month
 * arguments passed to Calendar.set use Calendar's zero-based months.
 */
package net.melvono.wzdworks.magicday.utility;

import android.content.Context;
import android.text.format.DateFormat;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import net.melvono.wzdworks.magicday.R;

public class MaTimeUtil {

    private static final String TAG = "MaTimeUtility";

    public static boolean isBetweenDay(Calendar calStart, Calendar calEnd, Calendar calNew) {

        // Both ends are exclusive, so a calNew equal to calStart or calEnd returns false.
        if(calStart.before(calNew) && calEnd.after(calNew)) {
            return true;
        }
        return false;
    }

    public static boolean isAfterDay(int year, int month, int day, int targetYear, int targetMonth, int targetDay) {
        Calendar cal = Calendar.getInstance();
        // The given day is set to midnight while calTarget keeps the current time of day, so a
        // target on the same date normally returns true as well as a later one.
        cal.set(year, month, day, 0, 0, 0);

        Calendar calTarget = Calendar.getInstance();
        calTarget.set(targetYear, targetMonth, targetDay);

        return cal.before(calTarget);
    }

    public static boolean isAfterDay(int year, int month, int day, Calendar calTarget) {
        Calendar cal = Calendar.getInstance();
        // 23:59:59 pushes the own day to its end, so roughly only a target on a later date returns
        // true.
        cal.set(year, month, day, 23, 59, 59);

        return cal.before(calTarget);
    }


    public static Date addDateDay(Date date, int addDay) {
        Calendar cal = Calendar.getInstance();
        cal.setTime(date);
        // Adding DAY_OF_MONTH rolls across months and years: the last day of a month plus 1 gives
        // the first day of the next month, and a negative addDay moves back.
        cal.add(Calendar.DAY_OF_MONTH, addDay);
        return cal.getTime();
    }

    public static Calendar addDateDay(int year, int month, int day, int addDay) {
        Calendar cal = Calendar.getInstance();
        // Milliseconds keep the current clock value here, while getDateLong clears them.
        cal.set(year, month, day, 0, 0, 0);
        cal.add(Calendar.DAY_OF_MONTH, addDay);
        return cal;
    }

    public static int diffOfDate(Date begin, Date end) {
        long diff = Math.abs( begin.getTime() - end.getTime() );

        MaLog.d(TAG, "diffOfDate diff = ", Long.toString(diff));

        // toDays truncates, so 36 hours gives 1 and 23 hours gives 0; a 23-hour day across a
        // daylight-saving change therefore counts as 0.
        long diffDays = TimeUnit.MILLISECONDS.toDays(diff);
        MaLog.d(TAG, "diffOfDate diffDays = ", Long.toString(diffDays));

        return (int) diffDays;
    }

    public static int diffOfDateNoAbs(Date begin, Date end) {
        // Signed: an end after begin gives a negative count, and truncation is toward zero, so
        // minus 36 hours gives minus 1.
        long diff = begin.getTime() - end.getTime();

        MaLog.d(TAG, "diffOfDate diff = ", Long.toString(diff));

        long diffDays = TimeUnit.MILLISECONDS.toDays(diff);
        MaLog.d(TAG, "diffOfDate diffDays = ", Long.toString(diffDays));

        return (int) diffDays;
    }
    
    public static long getDateLong(int year, int month, int day) {
    	Calendar cal = Calendar.getInstance();
    	
    	cal.set(year, month, day, 0, 0, 0);
    	// Clearing the milliseconds makes repeated calls for the same date return equal values.
    	cal.set(Calendar.MILLISECOND, 0);
    	
    	return cal.getTimeInMillis();
    }
    
    
	public static long getDate(String dateStr) {
		SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMdd", Locale.getDefault());
		// A parse failure returns 0; the format is lenient by default, so out-of-range fields roll
		// over instead of failing.
		long longDate = 0;
		Date date;
		try {
			date = dateFormat.parse(dateStr);
			longDate = date.getTime();
		} catch (ParseException e) {
			MaLog.e(TAG, "getDate e = ", e.toString());
		}
		
		return longDate;
	}

	public static Calendar getCalendar(String dateStr) {
		SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMdd", Locale.getDefault());
		Calendar cal = Calendar.getInstance();
		Date date;
		try {
			date = dateFormat.parse(dateStr);
			cal.setTime(date);
		} catch (ParseException e) {
			MaLog.e(TAG, "getDate e = ", e.toString());
			// Unlike getDate, a parse failure here returns null.
			return null;
		}
		
		return cal;
	}
	
	public static Calendar getCalendarStartDate(int date) {
		// Nine zeros fill HHmmssSSS, giving 00:00:00.000 of the yyyyMMdd day; if parsing fails,
		// the current time is returned instead.
		String dateStr = Integer.toString(date) + "000000000";
		SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMddHHmmssSSS", Locale.getDefault());
		Calendar cal = Calendar.getInstance();
		Date dateTime;
		try {
			dateTime = dateFormat.parse(dateStr);
			cal.setTime(dateTime);
		} catch (ParseException e) {
			MaLog.e(TAG, "getDate e = ", e.toString());
		}
		
		return cal;
	}
	
	public static Calendar getCalendarEndDate(int date) {
		// 235959000 sets 23:59:59.000, the start of the day's last whole second.
		String dateStr = Integer.toString(date) + "235959000";
		SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMddHHmmssSSS", Locale.getDefault());
		Calendar cal = Calendar.getInstance();
		Date dateTime;
		try {
			dateTime = dateFormat.parse(dateStr);
			cal.setTime(dateTime);
		} catch (ParseException e) {
			MaLog.e(TAG, "getDate e = ", e.toString());
		}
		
		return cal;
	}
	
	public static String getModifiedDate(Date date, String skeleton) {
		String dataStr = "";
		Locale locale = Locale.getDefault();
		String dateFormatDay = getDateFormat(locale, skeleton);
		// The pattern is localized for the default locale, and SimpleDateFormat without a locale
		// argument also uses the default locale for month and weekday names.
		SimpleDateFormat dateFormat = new SimpleDateFormat(dateFormatDay);
		dataStr = dateFormat.format(date);
		
		return dataStr;
	}

    public static String getDateFormat(Locale locale, String skeleton) {
    	// The skeleton lists only fields; the platform reorders them and adds locale punctuation.
    	String formatString = DateFormat.getBestDateTimePattern(locale, skeleton);
    	return formatString;
    }

    public static int startDayOfWeek(Context context, Calendar viewCalendar) {
        int dayOfWeek;

        String first_day_monday = MaResourceUtil.getStringResource(context, R.string.setting_first_day_monday);
        String startDay = MaPreference.getPreferences(context, "user_week_start_day", MaResourceUtil.getStringResource(context, R.string.setting_first_day_sunday));

        // The preference holds the displayed label text, so it is compared against the localized
        // monday string; a missing value defaults to the sunday label and takes the else branch.
        if(startDay.equals(first_day_monday)) {
            // This changes the caller's calendar and affects its later week-based fields; the
            // sunday branch leaves the calendar untouched.
            viewCalendar.setFirstDayOfWeek(Calendar.MONDAY);

            // Shift so that Monday is 1 and Sunday is 7
            dayOfWeek = viewCalendar.get(Calendar.DAY_OF_WEEK);
            // Calendar numbers SUNDAY as 1 and SATURDAY as 7; Tuesday 3 becomes 2, and Sunday is
            // given SATURDAY's value 7.
            if(dayOfWeek == Calendar.SUNDAY) {
                dayOfWeek = Calendar.SATURDAY;
            }
            else {
                dayOfWeek = dayOfWeek - 1;
            }

        }
        else {
            // With a Sunday start, Calendar's own numbering is kept unchanged, from Sunday as 1 to
            // Saturday as 7.
            dayOfWeek = viewCalendar.get(Calendar.DAY_OF_WEEK);
        }

        return dayOfWeek;
    }
}
