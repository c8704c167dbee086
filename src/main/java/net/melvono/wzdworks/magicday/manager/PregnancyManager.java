/*
 * Turns a day into a pregnancy-probability label of low, middle or high, taken from string
 * resources and optionally prefixed by a title resource. A code stored for the day in
 * PeriodManager.mMonthPregnancyIndex decides first. If that gives no answer, the label comes from
 * the first predicted ovulation date in OnceConstant._expectOvulation whose window has not yet
 * ended.
 */
package net.melvono.wzdworks.magicday.manager;

import android.text.format.Time;

import java.util.Calendar;

import net.melvono.wzdworks.magicday.R;
import net.melvono.wzdworks.magicday.define.OnceConstant;
import net.melvono.wzdworks.magicday.utility.MaResourceUtil;

public class PregnancyManager {
	private static final String TAG = "PeriodManager";
	
	public static String getPregnancyProbability(Calendar currentDay, boolean isTitle) {
		String title = MaResourceUtil.getStringResource(OnceConstant.sContext, R.string.today_mesnes_percent);
		// Default answer when neither the index nor an ovulation window matches.
		String result = MaResourceUtil.getStringResource(OnceConstant.sContext, R.string.calendar_low);
		
		// Key is year, zero-based month and day joined with two-digit month and day, e.g. 2015,
		// month 0, day 12 gives 20150012. The index must be keyed the same way.
		int dayNumber = Integer.parseInt(String.format("%d%02d%02d", currentDay.get(Calendar.YEAR), currentDay.get(Calendar.MONTH), currentDay.get(Calendar.DAY_OF_MONTH)));
		int array = PeriodManager.mMonthPregnancyIndex.get(dayNumber, -1);
		
		// -1 means the day has no entry; codes outside 0 to 5 also fall through to the ovulation
		// scan.
		if(array != -1) {			
			if(array == 0 || array == 1 || array == 5) {
				result = MaResourceUtil.getStringResource(OnceConstant.sContext, R.string.calendar_middle);
				if(isTitle) {
					title += " " + result;
					return title;
				}
				else {
					return result;
				}
			}
			else if(array == 2 || array == 3 || array == 4) {		
				result = MaResourceUtil.getStringResource(OnceConstant.sContext, R.string.calendar_high);
				if(isTitle) {
					title += " " + result;
					return title;
				}
				else {
					return result;
				}
			}
		}
		
		// Only the first entry, in array order, whose window end is still after currentDay is
		// examined; the loop breaks there even when the day lies outside that window.
		for(int i = 0; i < OnceConstant._expectOvulation.length; i++) {
			Time tempTime = new Time();
			tempTime.set(OnceConstant._expectOvulation[i]);
			
			Calendar expectOvulationDay = Calendar.getInstance();
			// Zeroing the time puts every window edge below on a midnight.
			expectOvulationDay.set(tempTime.year, tempTime.month, tempTime.monthDay, 0, 0, 0);
			expectOvulationDay.set(Calendar.MILLISECOND, 0);
			
			Calendar beforeThreeDay = Calendar.getInstance();
			beforeThreeDay.setTimeInMillis(expectOvulationDay.getTimeInMillis());
			beforeThreeDay.add(Calendar.DAY_OF_MONTH, -3);
			
			Calendar beforeDay = Calendar.getInstance();
			beforeDay.setTimeInMillis(expectOvulationDay.getTimeInMillis());
			beforeDay.add(Calendar.DAY_OF_MONTH, -1);
			
			Calendar afterDay = Calendar.getInstance();
			afterDay.setTimeInMillis(expectOvulationDay.getTimeInMillis());
			afterDay.add(Calendar.DAY_OF_MONTH, 1);
			// Pushed to the day's last millisecond so all of the day after ovulation counts as
			// high.
			afterDay.set(Calendar.HOUR_OF_DAY, 23);
			afterDay.set(Calendar.MINUTE, 59);
			afterDay.set(Calendar.SECOND, 59);
			afterDay.set(Calendar.MILLISECOND, 999);
			
			Calendar after2Day = Calendar.getInstance();
			after2Day.setTimeInMillis(expectOvulationDay.getTimeInMillis());
			after2Day.add(Calendar.DAY_OF_MONTH, 2);
			after2Day.set(Calendar.HOUR_OF_DAY, 23);
			after2Day.set(Calendar.MINUTE, 59);
			after2Day.set(Calendar.SECOND, 59);
			after2Day.set(Calendar.MILLISECOND, 999);
			
			// Example: ovulation on the 14th gives high after 13th 00:00 through the end of the
			// 15th, and middle after 11th 00:00 through the end of the 16th. So noon on the 12th
			// is middle, and noon on the 10th stays low.
			if(currentDay.before(after2Day)) {
				if(currentDay.before(afterDay) && currentDay.after(beforeDay)) {
					result = MaResourceUtil.getStringResource(OnceConstant.sContext, R.string.calendar_high);
				}
				else if(currentDay.before(after2Day) && currentDay.after(beforeThreeDay)) {
					result = MaResourceUtil.getStringResource(OnceConstant.sContext, R.string.calendar_middle);
				}

				break;
			}
		}
		
		// Reached when no index code applies: the scan's label, or low if no window matched.
		if(isTitle) {
			title += " " + result;
			return title;
		}
		else {
			return result;
		}
	}	
}
