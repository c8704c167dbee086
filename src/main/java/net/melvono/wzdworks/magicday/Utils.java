/*
 * Formats a Time as localized DateUtils text, either month and year or the full date with year.
 * toMillis(true) ignores the Time's daylight-saving flag.
 */
package net.melvono.wzdworks.magicday;

import android.content.Context;
import android.text.format.DateUtils;
import android.text.format.Time;

public class Utils {
	
	public static String formatMonthYear(Time time) {
	    Magicday magicday = new Magicday();
        int flags = DateUtils.FORMAT_NO_MONTH_DAY | 
        			DateUtils.FORMAT_SHOW_YEAR;

        return DateUtils.formatDateTime(magicday, time.toMillis(true), flags);
	}
	
	public static String formatDateMonthYear(Context context, Time time){
	    int flags = DateUtils.FORMAT_SHOW_YEAR;
	    return DateUtils.formatDateTime(context, time.toMillis(true), flags);
	}
}
