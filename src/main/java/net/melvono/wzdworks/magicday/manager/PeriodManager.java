/*
 * Predicts period dates and a daily phase level from stored period history, preference settings
 * and any active contraceptive schedule, and keeps the results in static fields and in
 * OnceConstant arrays. calMensesCycle and calMensesTerm measure each history entry's cycle gap and
 * duration into key maps and six-month averages. The average getters return those averages when
 * they are nonzero and otherwise the stored preference. calcDateStep uses the chosen cycle length
 * to fill 50 slots of expected period and ovulation dates, switching to a pack-based schedule when
 * a contraceptive record is valid, and getTodayLevel reads those slots, so it should run after
 * calcDateStep. The restore and migrate methods import legacy preference dates into the history
 * database and fill in missing end dates.
 */
package net.melvono.wzdworks.magicday.manager;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.format.Time;
import android.util.SparseIntArray;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;

import net.melvono.wzdworks.magicday.data.ContraceptiveData;
import net.melvono.wzdworks.magicday.data.HistoryData;
import net.melvono.wzdworks.magicday.database.ContraceptiveDatabaseHelper;
import net.melvono.wzdworks.magicday.database.MagicdayHistoryDatabaseHelper;
import net.melvono.wzdworks.magicday.define.OnceConstant;
import net.melvono.wzdworks.magicday.utility.MaLog;
import net.melvono.wzdworks.magicday.utility.MaPreference;
import net.melvono.wzdworks.magicday.utility.MaTimeUtil;

public class PeriodManager {
    private static final String TAG = "PeriodManager";

    public static final int MENSES_DEFAULT_CYCLE = 28;
	public static final int MENSES_DEFAULT_TERM = 5;
	/**
	 * Slot in the expected-date arrays where the contraceptive schedule begins. calcDateStep
	 * resets it to -1, then sets it to 0, or to the number of natural predictions made before the
	 * contraceptive start, when a schedule applies.
	 */
	public static int mStartContraceptiveIndex = -1;
	/**
	 * Off-drug days of the active pack: the out-period term when that option is on, otherwise the
	 * placebo count. calcDateStep only changes it when it finds a valid contraceptive, so values
	 * from an earlier call remain otherwise.
	 */
	public static int mContraceptiveTerm = 0;
	/**
	 * Keys are "%d%02d%02d" of year, zero-based month and day, parsed to int. For example, 7 March
	 * 2024 becomes 20240207. Lookups must build the key the same way.
	 */
	public static SparseIntArray mMonthPregnancyIndex = new SparseIntArray();

	/**
	 * Keyed "%d%02d%02d" of year, zero-based month and day. The value is
	 * the day gap from that entry to the following one.
	 */
	private static HashMap<String, Integer> mMapMensesCycle = new HashMap<String, Integer>();
	/**
	 * Uses the same key format as mMapMensesCycle. The value is each entry's duration, measured by
	 * calMensesTerm from its start day to the end of its end day, and every history entry gets
	 * one.
	 */
	private static HashMap<String, Integer> mMapMensesTerm = new HashMap<String, Integer>();
	/**
	 * Integer average of the gaps counted by calMensesCycle. A value of 0 means nothing was
	 * counted, and getMensesCycleAverage then falls back to the menses_cycle preference.
	 */
	private static int mMensesCycle = 0;
	/**
	 * Integer average of the durations counted by calMensesTerm. A value of 0 makes
	 * getMensesTermAverage use the menses_term preference.
	 */
	private static int mMensesTerm = 0;
	/**
	 * Days from the contraceptive start to the first predicted bleed, taken from the pack's drug
	 * count.
	 */
	private static int mFirstContraceptiveCycle = 0;
	/**
	 * Full pack length: drug count plus off-drug days. For 21 drugs and 7 placebos it is 28.
	 */
	private static int mContraceptiveCycle = 0;

	/**
	 * Fills OnceConstant._expectHistory and _expectOvulation for 50 slots, and _realOvulation for
	 * up to 50 recorded periods. All values are epoch milliseconds, with 0 for no value. Day
	 * offsets are written straight into the day field and left to overflow. For example, day 10
	 * plus 28 in January is rolled by the lenient Calendar into 7 February.
	 */
	public static void calcDateStep(Context context) {
		boolean isContraceptive = false;
		int startYear = 0;
		int startMonth = 0;
		int startDay = 0;
		// Stays at the current time unless a contraceptive is valid. It then holds the
		// contraceptive start date and serves as the boundary compared against the last history
		// date below.
		Calendar calendar = Calendar.getInstance();

		if(ContraceptiveDatabaseHelper.isValidContraceptive(context)) {
			isContraceptive = true;
			ContraceptiveData contraceptiveData = ContraceptiveDatabaseHelper.getRecentValidData(context);
			calendar = MaTimeUtil.getCalendarStartDate(contraceptiveData.mStartDate);
			startYear = calendar.get(Calendar.YEAR);
			startMonth = calendar.get(Calendar.MONTH);
			startDay = calendar.get(Calendar.DAY_OF_MONTH);
			mFirstContraceptiveCycle = contraceptiveData.mDrugCount;
			// With the out-period option on, its term replaces the placebo count as the off-drug
			// part of the pack.
			if(contraceptiveData.mOutPeriodOn == 1) {
				mContraceptiveCycle = contraceptiveData.mDrugCount + contraceptiveData.mOutPeriodTerm;
				mContraceptiveTerm = contraceptiveData.mOutPeriodTerm;
			} else {
				mContraceptiveCycle = contraceptiveData.mDrugCount + contraceptiveData.mPlaceboCount;
				mContraceptiveTerm = contraceptiveData.mPlaceboCount;
			}
		}

		MaLog.d(TAG, "calcDateStep mContraceptiveCycle = ", Integer.toString(mContraceptiveCycle),
				" mFirstContraceptiveCycle = ", Integer.toString(mFirstContraceptiveCycle),
				" mContraceptiveTerm = ", Integer.toString(mContraceptiveTerm),
				" isContraceptive = ", Boolean.toString(isContraceptive));

		mStartContraceptiveIndex = -1;
		HistoryData historyData = MagicdayHistoryDatabaseHelper.getLastHistoryDate(context);
		// Only date fields are set on this calendar below, so its stored milliseconds keep the
		// time of day at which it was created.
		Calendar expectDate = Calendar.getInstance();
		int mensesCycle = getMensesCycle(context);
		// Left at the current time when there is no history; it is only read on the history
		// branches.
		Calendar recentDate = Calendar.getInstance();
		if(historyData != null) {
			recentDate.set(historyData.getYear(), historyData.getMonth(), historyData.getDay(), 0, 0, 0);
			recentDate.set(Calendar.MILLISECOND, 0);
		}
		int contraceptiveCount = 0;
		// Number of prediction slots, so every target array must hold at least 50 entries. It is
		// reused below as the cap on recorded entries.
		int expectDateLengthMax = 50;
		for(int i = 0; i < expectDateLengthMax; i++) {
			if(historyData == null) {
				// Slot i is the pack start plus the drug count plus i full packs. For example, a
				// start of 1 March with 21+7 gives 22 March, then 19 April. No ovulation is
				// predicted on the pack.
				if(isContraceptive == true) {
					mStartContraceptiveIndex = 0;
					expectDate.set(startYear, startMonth, startDay);
					if(i ==0) {
						expectDate.add(Calendar.DAY_OF_MONTH, mFirstContraceptiveCycle);
					} else {
						expectDate.add(Calendar.DAY_OF_MONTH, mFirstContraceptiveCycle + (mContraceptiveCycle * i));
					}
					OnceConstant._expectHistory[i] = expectDate.getTimeInMillis();
					OnceConstant._expectOvulation[i] = 0;
				} else {
					OnceConstant._expectHistory[i] = 0;
					OnceConstant._expectOvulation[i] = 0;
				}
			} else {
				if(isContraceptive == true) {
					// Last recorded period is before the contraceptive start. Natural predictions
					// are kept while they fall between those two dates, and the other slots take
					// the pack schedule.
					if(recentDate.before(calendar)) {
						expectDate.set(historyData.getYear(), historyData.getMonth(), historyData.getDay() + ((i+1) * mensesCycle));
						// contraceptiveCount counts the natural slots so the pack schedule
						// restarts its numbering at zero. With two natural slots, slot 2 gets the
						// start plus the drug count, and mStartContraceptiveIndex becomes 2.
						if(MaTimeUtil.isBetweenDay(recentDate, calendar, expectDate)) {
							contraceptiveCount++;
							OnceConstant._expectHistory[i] = expectDate.getTimeInMillis();
							// Ovulation is placed 14 days before each natural predicted start,
							// using a negative day-field offset that Calendar rolls back across
							// month ends.
							expectDate.set(expectDate.get(Calendar.YEAR), expectDate.get(Calendar.MONTH), expectDate.get(Calendar.DAY_OF_MONTH) - 14);
							OnceConstant._expectOvulation[i] = expectDate.getTimeInMillis();
						} else {
							mStartContraceptiveIndex = contraceptiveCount;
							expectDate.set(startYear, startMonth, startDay);
							if(i ==0) {
								expectDate.add(Calendar.DAY_OF_MONTH, mFirstContraceptiveCycle);
							} else {
								expectDate.add(Calendar.DAY_OF_MONTH, mFirstContraceptiveCycle + (mContraceptiveCycle * (i - contraceptiveCount)));
							}
							OnceConstant._expectHistory[i] = expectDate.getTimeInMillis();
							OnceConstant._expectOvulation[i] = 0;
						}
					} else {
						// Last recorded period is on or after the contraceptive start, so the pack
						// schedule is anchored to that period instead of the pack start date.
						mStartContraceptiveIndex = 0;
						if(i == 0) {
							expectDate.set(historyData.getYear(), historyData.getMonth(), historyData.getDay() + mFirstContraceptiveCycle);
						} else {
							expectDate.set(historyData.getYear(), historyData.getMonth(), historyData.getDay() + (mFirstContraceptiveCycle + (mContraceptiveCycle * i)));
						}
						OnceConstant._expectHistory[i] = expectDate.getTimeInMillis();
						OnceConstant._expectOvulation[i] = 0;
					}
				} else {
						// Slot i is the last period plus (i+1) cycles. For example, 10 January
						// 2024 with a cycle of 28 gives 7 February, then 6 March.
						expectDate.set(historyData.getYear(), historyData.getMonth(), historyData.getDay() + ((i+1) * mensesCycle));
						OnceConstant._expectHistory[i] = expectDate.getTimeInMillis();
						expectDate.set(expectDate.get(Calendar.YEAR), expectDate.get(Calendar.MONTH), expectDate.get(Calendar.DAY_OF_MONTH) - 14);
						OnceConstant._expectOvulation[i] = expectDate.getTimeInMillis();
				}
			}
		}

		// Cleared first because, when there are fewer recorded entries than slots, the loop below
		// leaves the remaining slots untouched.
		for(int i = 0; i < expectDateLengthMax; i++) {
			OnceConstant._realOvulation[i] = 0;
		}

		ArrayList<HistoryData> historyDataList = MagicdayHistoryDatabaseHelper.getHistoryAllData(context);
		if(historyDataList.size() <= expectDateLengthMax) {
			expectDateLengthMax = historyDataList.size();
		}
		for(int i = 0; i < expectDateLengthMax; i++) {
			historyData = historyDataList.get(i);
			// Periods inside a contraceptive out period get no ovulation date. The database check
			// takes a yyyyMMdd int with a one-based month, so 7 March 2024 becomes 20240307,
			// unlike the zero-based map keys.
			if(ContraceptiveDatabaseHelper.isValidOutPeriod(context, Integer.parseInt(String.format("%04d%02d%02d", 
					historyData.getYear(), historyData.getMonth() + 1, historyData.getDay())))) {
				OnceConstant._realOvulation[i] = 0;
			} else {
				expectDate.set(historyData.getYear(), historyData.getMonth(), historyData.getDay());
				expectDate.set(expectDate.get(Calendar.YEAR), expectDate.get(Calendar.MONTH), expectDate.get(Calendar.DAY_OF_MONTH) - 14);
				OnceConstant._realOvulation[i] = expectDate.getTimeInMillis();
			}
		}
	}

	/**
	 * Returns the gap stored by calMensesCycle for a key built as "%d%02d%02d" with a zero-based
	 * month. It returns 0 for any missing key, including the last history entry, which gets no
	 * gap.
	 */
	public static int getMensesCycle(String key) {
		if(mMapMensesCycle.containsKey(key)) {
			return mMapMensesCycle.get(key);
		}

		return 0;
	}

	/**
	 * Chooses between the six-month average and the menses_cycle preference. The switch is read
	 * through OnceConstant.sContext rather than the given context, so that field must already be
	 * set.
	 */
	public static int getMensesCycle(Context context) {
		int cycle = MENSES_DEFAULT_CYCLE;
		boolean isAverage = MaPreference.getPreferences(OnceConstant.sContext, "is_average_menses_cycle", false);
		if(isAverage) {
			cycle = getMensesCycleAverage(context);
		} else {
			cycle = MaPreference.getPreferences(context, "menses_cycle", MENSES_DEFAULT_CYCLE);
		}

		return cycle;
	}

	/**
	 * Returns the value computed by calMensesCycle, or the menses_cycle preference (default 28)
	 * when that value is 0, which is also the case until calMensesCycle has run.
	 */
	public static int getMensesCycleAverage(Context context) {
		int cycle = mMensesCycle;
		if(cycle == 0) {
			cycle = MaPreference.getPreferences(context, "menses_cycle", MENSES_DEFAULT_CYCLE);
		}

		return cycle;
	}

	public static int getMensesTermAverage(Context context) {
		int term = mMensesTerm;
		if(term == 0) {
			term = MaPreference.getPreferences(context, "menses_term", MENSES_DEFAULT_TERM);
		}

		return term;
	}

	/**
	 * Returns the duration stored by calMensesTerm for the key, or 0 when the key is absent.
	 */
	public static int getMensesTerm(String key) {
		if(mMapMensesTerm.containsKey(key)) {
			return mMapMensesTerm.get(key);
		}

		return 0;
	}

	/**
	 * Term counterpart of getMensesCycle: the same is_average_menses_cycle switch selects the
	 * average for both.
	 */
	public static int getMensesTerm(Context context) {
		int term = MENSES_DEFAULT_TERM;
		boolean isAverage = MaPreference.getPreferences(OnceConstant.sContext, "is_average_menses_cycle", false);
		if(isAverage) {
			term = getMensesTermAverage(context);
		} else {
			term = MaPreference.getPreferences(context, "menses_term", MENSES_DEFAULT_TERM);
		}

		return term;
	}

	/**
	 * Rebuilds mMapMensesCycle and mMensesCycle from the whole history list by pairing each entry
	 * with the one after it.
	 */
	public static void calMensesCycle() {
		mMapMensesCycle.clear();
		ArrayList<HistoryData> historyDataList = MagicdayHistoryDatabaseHelper.getHistoryAllData(OnceConstant.sContext);
		HistoryData historyData = null;
		int mensesCycle = 0;
		int sumMensesCycle = 0;
		int mensesCycleCount = 0;

		// A gap enters the average only when its first entry is not earlier than six months ago
		// and its next entry is later than that point.
		Calendar sixMonthAgoCal = Calendar.getInstance();
		sixMonthAgoCal.add(Calendar.MONTH, -6);
		int historyCount = historyDataList.size();
		// the index is advanced inside the loop to pair each entry with the next one
		for(int i = 0; i < historyCount; ) {
			historyData = historyDataList.get(i);
			Calendar startCal = Calendar.getInstance();
			startCal.set(historyData.getYear(), historyData.getMonth(), historyData.getDay(), 0, 0, 0);
			startCal.set(Calendar.MILLISECOND, 0);
			MaLog.i(TAG, "calMensesCycle year = ", Integer.toString(historyData.getYear()),
					" month = ", Integer.toString(historyData.getMonth()),
					" day = " , Integer.toString(historyData.getDay()));

			i++;
			// The last entry has no successor, so it gets neither a gap nor a map key.
			if(i == historyCount) {
				break;
			}

			HistoryData historyDataNext = historyDataList.get(i);

			Calendar endCal = Calendar.getInstance();
			endCal.set(historyDataNext.getYear(), historyDataNext.getMonth(), historyDataNext.getDay(), 0, 0, 0);
			endCal.set(Calendar.MILLISECOND, 0);
			mensesCycle = MaTimeUtil.diffOfDate(endCal.getTime(), startCal.getTime());
			MaLog.i(TAG, "calMensesCycle mensesCycle = ", Integer.toString(mensesCycle));
			// Zero gaps and gaps starting inside a contraceptive out period are still stored in
			// the map but are left out of the average.
			if(mensesCycle != 0 && !sixMonthAgoCal.after(startCal) && sixMonthAgoCal.before(endCal)) {
				String historyDate = String.format("%04d%02d%02d", historyData.getYear(), historyData.getMonth() + 1, historyData.getDay());
				boolean isValidOutPeriod = ContraceptiveDatabaseHelper.isValidOutPeriod(OnceConstant.sContext, Integer.parseInt(historyDate));
				MaLog.i(TAG, "calMensesCycle historyDate = ", historyDate,
						" isValidOutPeriod = ", Boolean.toString(isValidOutPeriod));
				if(!isValidOutPeriod) {
					sumMensesCycle += mensesCycle;
					mensesCycleCount++;
				}
			}

			// Uses the zero-based month, matching the getMensesCycle(String) lookup.
			String sCycleKey = String.format("%d%02d%02d", historyData.getYear(), historyData.getMonth(), historyData.getDay());
			MaLog.i(TAG, "calMensesCycle key = ", sCycleKey);
			mMapMensesCycle.put(sCycleKey, mensesCycle);
		}

		// Integer division truncates, so gaps of 27, 29 and 30 average 86 / 3 = 28. A nonzero sum
		// needs at least one counted gap, so the count is nonzero here.
		if(sumMensesCycle != 0) {
			mMensesCycle = sumMensesCycle / mensesCycleCount;
		} else {
			mMensesCycle = 0;
		}
	}

	/**
	 * Rebuilds mMapMensesTerm and mMensesTerm from each entry's own start and end dates. Unlike
	 * the cycle pass, every entry gets a key.
	 */
	public static void calMensesTerm() {
		mMapMensesTerm.clear();
		Calendar sixMonthAgoCal = Calendar.getInstance();
		sixMonthAgoCal.add(Calendar.MONTH, -6);
		HistoryData historyData = null;
		int mensesTerm = 0;
		int sumMensesTerm = 0;
		int mensesTermCount = 0;
		ArrayList<HistoryData> historyDataList = MagicdayHistoryDatabaseHelper.getHistoryAllData(OnceConstant.sContext);
		int historyCount = historyDataList.size();
		for(int i = 0; i < historyCount; i++) {
			historyData = historyDataList.get(i);
			Calendar startCal = Calendar.getInstance();
			startCal.set(historyData.getYear(), historyData.getMonth(), historyData.getDay(), 0, 0, 0);
			startCal.set(Calendar.MILLISECOND, 0);
			Calendar endCal = Calendar.getInstance();
			// End is the last millisecond of the end day plus one minute. That places it just past
			// midnight on the next day, so the end day is covered in full.
			endCal.set(historyData.getEndYear(), historyData.getEndMonth(), historyData.getEndDay(), 23, 59, 59);
			endCal.set(Calendar.MILLISECOND, 999);
			endCal.add(Calendar.MINUTE, 1);
			mensesTerm = MaTimeUtil.diffOfDate(startCal.getTime(), endCal.getTime());
			MaLog.i(TAG, "calMensesTerm mensesTerm = ", Integer.toString(mensesTerm));
			// Only entries starting no earlier than six months ago, and outside a contraceptive
			// out period, count toward the average.
			if(!sixMonthAgoCal.after(startCal)) {
				String historyDate = String.format("%04d%02d%02d", historyData.getYear(), historyData.getMonth() + 1, historyData.getDay());
				if(!ContraceptiveDatabaseHelper.isValidOutPeriod(OnceConstant.sContext, Integer.parseInt(historyDate))) {
					sumMensesTerm += mensesTerm;
					mensesTermCount++;
				}
			}

			String sTermKey = String.format("%d%02d%02d", historyData.getYear(), historyData.getMonth(), historyData.getDay());
			MaLog.i(TAG, "calMensesTerm key = ", sTermKey);
			mMapMensesTerm.put(sTermKey, mensesTerm);
		}

		// Truncating average, as in calMensesCycle.
		if(sumMensesTerm != 0) {
			mMensesTerm = sumMensesTerm / mensesTermCount;
		} else {
			mMensesTerm = 0;
		}
	}

	/**
	 * Copies the cycle and term from the "magicdayPreferences" file, but only when the file has a
	 * cycle entry. The stored period is a spinner position shifted by 3, so 0 becomes 3 and 2 becomes 5.
	 */
	public static void restorePreferenceCycle(Context context) {
		SharedPreferences restorePreference = context.getSharedPreferences("magicdayPreferences", Context.MODE_PRIVATE);
		if(restorePreference.contains("pSelectedCycle")) {
			int pSelectedCycle = restorePreference.getInt("pSelectedCycle", 28);
			// Defaults to 2 when absent, which the shift below turns into MENSES_DEFAULT_TERM.
			int pSelectedPeriod = restorePreference.getInt("pSelectedPeriod", 2);
			pSelectedPeriod += 3;
			MaLog.d(TAG, "restorePreferenceCycle mensesCycle = ", Integer.toString(pSelectedCycle),
					" mensesTerm = ", Integer.toString(pSelectedPeriod));
			MaPreference.setPreferences(context, "menses_cycle", pSelectedCycle);
			MaPreference.setPreferences(context, "menses_term", pSelectedPeriod);
		}
	}

	/**
	 * Imports legacy start dates from two preference files through insertHistoryIfNotExists.
	 * Returns true when at least one insert reported a row id above 0.
	 */
	public static boolean restorePreferenceHistory(Context context) {
		boolean result = false;
		SharedPreferences restorePreference = context.getSharedPreferences("magicdayPreferences", Context.MODE_PRIVATE);

		// Read once and passed as term minus one for every imported date, so a term of 5 passes 4.
		// The preference value is used here, not the average.
		int mensesTerm = MaPreference.getPreferences(context, "menses_term", MENSES_DEFAULT_TERM);
		if(restorePreference.contains("pSelectedYear")) {
			int pSelectedYear = restorePreference.getInt("pSelectedYear", 0);
			int pSelectedMonth = restorePreference.getInt("pSelectedMonth", 0);
			int pSelectedDate = restorePreference.getInt("pSelectedDate", 0);

			// A year of 0, which is also the getInt default, marks the saved date as unset.
			if(pSelectedYear != 0) {
				MaLog.d(TAG, "restorePreferenceHistory year = ", Integer.toString(pSelectedYear),
						" month = ", Integer.toString(pSelectedMonth),
						" day = ", Integer.toString(pSelectedDate),
						" term = ", Integer.toString(mensesTerm));

				// Year, month and day are passed exactly as stored in the old file.
				long insertId = MagicdayHistoryDatabaseHelper.insertHistoryIfNotExists(context, pSelectedYear,
						pSelectedMonth, pSelectedDate, mensesTerm - 1);
				if(insertId > 0) {
					result = true;
				}
			}
		}

		// The second file keeps up to six period starts as epoch milliseconds under first_date to
		// sixth_date. A value of -1 means unset, and each date is split into local year,
		// zero-based month and day before insertion.
		restorePreference = context.getSharedPreferences("magicday_date_preferences", 
				Context.MODE_PRIVATE);

		if(restorePreference.contains("first_date")) {
			long firstDate = restorePreference.getLong("first_date", -1);
			if(firstDate != -1) {
				Calendar tempCalendar = Calendar.getInstance();
				tempCalendar.setTimeInMillis(firstDate);
				int year = tempCalendar.get(Calendar.YEAR);
				int month = tempCalendar.get(Calendar.MONTH);
				int day = tempCalendar.get(Calendar.DAY_OF_MONTH);

				MaLog.d(TAG, "restorePreferenceHistory first_date = ", Long.toString(firstDate),
						" year = ", Integer.toString(year),
						" month = ", Integer.toString(month),
						" day = ", Integer.toString(day),
						" term = ", Integer.toString(mensesTerm));

				long insertId = MagicdayHistoryDatabaseHelper.insertHistoryIfNotExists(context, year,
						month, day, mensesTerm - 1);
				if(insertId > 0) {
					result = true;
				}
			}
		}


		// Each block runs on its own, so a missing first_date does not stop the later dates from
		// being imported.
		if(restorePreference.contains("second_date")) {
			long secondDate = restorePreference.getLong("second_date", -1);
			if(secondDate != -1) {
				Calendar tempCalendar = Calendar.getInstance();
				tempCalendar.setTimeInMillis(secondDate);
				int year = tempCalendar.get(Calendar.YEAR);
				int month = tempCalendar.get(Calendar.MONTH);
				int day = tempCalendar.get(Calendar.DAY_OF_MONTH);

				MaLog.d(TAG, "restorePreferenceHistory second_date = ", Long.toString(secondDate),
						" year = ", Integer.toString(year),
						" month = ", Integer.toString(month),
						" day = ", Integer.toString(day),
						" term = ", Integer.toString(mensesTerm));

				long insertId = MagicdayHistoryDatabaseHelper.insertHistoryIfNotExists(context, year,
						month, day, mensesTerm - 1);
				if(insertId > 0) {
					result = true;
				}
			}
		}

		if(restorePreference.contains("third_date")) {
			long thirdDate = restorePreference.getLong("third_date", -1);
			if(thirdDate != -1) {
				Calendar tempCalendar = Calendar.getInstance();
				tempCalendar.setTimeInMillis(thirdDate);
				int year = tempCalendar.get(Calendar.YEAR);
				int month = tempCalendar.get(Calendar.MONTH);
				int day = tempCalendar.get(Calendar.DAY_OF_MONTH);

				MaLog.d(TAG, "restorePreferenceHistory third_date = ", Long.toString(thirdDate),
						" year = ", Integer.toString(year),
						" month = ", Integer.toString(month),
						" day = ", Integer.toString(day),
						" term = ", Integer.toString(mensesTerm));

				long insertId = MagicdayHistoryDatabaseHelper.insertHistoryIfNotExists(context, year,
						month, day, mensesTerm - 1);
				if(insertId > 0) {
					result = true;
				}
			}
		}

		if(restorePreference.contains("fourth_date")) {
			long fourthDate = restorePreference.getLong("fourth_date", -1);
			if(fourthDate != -1) {
				Calendar tempCalendar = Calendar.getInstance();
				tempCalendar.setTimeInMillis(fourthDate);
				int year = tempCalendar.get(Calendar.YEAR);
				int month = tempCalendar.get(Calendar.MONTH);
				int day = tempCalendar.get(Calendar.DAY_OF_MONTH);

				MaLog.d(TAG, "restorePreferenceHistory fourth_date = ", Long.toString(fourthDate),
						" year = ", Integer.toString(year),
						" month = ", Integer.toString(month),
						" day = ", Integer.toString(day),
						" term = ", Integer.toString(mensesTerm));

				long insertId = MagicdayHistoryDatabaseHelper.insertHistoryIfNotExists(context, year,
						month, day, mensesTerm - 1);
				if(insertId > 0) {
					result = true;
				}
			}
		}

		if(restorePreference.contains("fifth_date")) {
			long fifthDate = restorePreference.getLong("fifth_date", -1);
			if(fifthDate != -1) {
				Calendar tempCalendar = Calendar.getInstance();
				tempCalendar.setTimeInMillis(fifthDate);
				int year = tempCalendar.get(Calendar.YEAR);
				int month = tempCalendar.get(Calendar.MONTH);
				int day = tempCalendar.get(Calendar.DAY_OF_MONTH);

				MaLog.d(TAG, "restorePreferenceHistory fifth_date = ", Long.toString(fifthDate),
						" year = ", Integer.toString(year),
						" month = ", Integer.toString(month),
						" day = ", Integer.toString(day),
						" term = ", Integer.toString(mensesTerm));

				long insertId = MagicdayHistoryDatabaseHelper.insertHistoryIfNotExists(context, year,
						month, day, mensesTerm - 1);
				if(insertId > 0) {
					result = true;
				}
			}
		}

		// The result stays true once any earlier block has inserted a row, whatever this block
		// does.
		if(restorePreference.contains("sixth_date")) {
			long sixthDate = restorePreference.getLong("sixth_date", -1);
			if(sixthDate != -1) {
				Calendar tempCalendar = Calendar.getInstance();
				tempCalendar.setTimeInMillis(sixthDate);
				int year = tempCalendar.get(Calendar.YEAR);
				int month = tempCalendar.get(Calendar.MONTH);
				int day = tempCalendar.get(Calendar.DAY_OF_MONTH);

				MaLog.d(TAG, "restorePreferenceHistory sixth_date = ", Long.toString(sixthDate),
						" year = ", Integer.toString(year),
						" month = ", Integer.toString(month),
						" day = ", Integer.toString(day),
						" term = ", Integer.toString(mensesTerm));

				long insertId = MagicdayHistoryDatabaseHelper.insertHistoryIfNotExists(context, year,
						month, day, mensesTerm - 1);
				if(insertId > 0) {
					result = true;
				}
			}
		}

		return result;
	}


	/**
	 * Returns the band of today within a cycle: 1 from a start through start plus term, 2 up to
	 * the end of the day 14 days before the next start, 3 up to 7 days before it, 4 up to the next
	 * start, and 0 when nothing matches. Recorded history pairs are searched first, then the
	 * expected dates from calcDateStep.
	 */
	public static int getTodayLevel() {
		int level = 0;
		Calendar checkDay = Calendar.getInstance();

		ArrayList<HistoryData> historyDataList = MagicdayHistoryDatabaseHelper.getHistoryAllData(OnceConstant.sContext);
		HistoryData historyData = null;
		int length = historyDataList.size();
		for(int i = 0; i < length; i++) {
			historyData = historyDataList.get(i);
			if(historyData == null) {
				continue;
			}

			// Stops at the first entry after today. Each earlier entry is paired with the list
			// entry that follows it.
			if(MaTimeUtil.isAfterDay(historyData.getYear(), historyData.getMonth(), historyData.getDay(), checkDay)) {
				break;
			}

			// Holds entry i's start date, which closes the window. Entry i+1, read below, opens
			// it.
			Calendar periodEndCal = Calendar.getInstance();
			periodEndCal.set(historyData.getYear(), historyData.getMonth(), historyData.getDay(), 0, 0, 0);
			periodEndCal.set(Calendar.MILLISECOND, 0);

			if(i + 1 == length) {
				break;
			}
			historyData = historyDataList.get(i + 1);
			Calendar periodStartCal = Calendar.getInstance();
			periodStartCal.set(historyData.getYear(), historyData.getMonth(), historyData.getDay(), 0, 0, 0);
			periodStartCal.set(Calendar.MILLISECOND, 0);

			if(MaTimeUtil.isBetweenDay(periodStartCal, periodEndCal, checkDay)) {
				int term = getMensesTerm(OnceConstant.sContext);
				Calendar periodStarEndCal = Calendar.getInstance();
				Date nextFirstDay = MaTimeUtil.addDateDay(periodStartCal.getTime(), term);
				periodStarEndCal.setTime(nextFirstDay);

				Date nextOvulationDay = MaTimeUtil.addDateDay(periodEndCal.getTime(), -14);
				Calendar nextOvulationEndCal = Calendar.getInstance();
				nextOvulationEndCal.setTime(nextOvulationDay);
				nextOvulationEndCal.set(Calendar.HOUR_OF_DAY, 23);
				nextOvulationEndCal.set(Calendar.MINUTE, 59);
				nextOvulationEndCal.set(Calendar.SECOND, 59);
				nextOvulationEndCal.set(Calendar.MILLISECOND, 999);

				Date nextPregnancyDay = MaTimeUtil.addDateDay(periodEndCal.getTime(), -7);
				Calendar nextPregnancyCal = Calendar.getInstance();
				nextPregnancyCal.setTime(nextPregnancyDay);

				// Example with entry i+1 on 1 March, entry i on 29 March and a term of 5: level 1
				// runs from 1 to 6 March, 2 to the end of 15 March, 3 to 22 March and 4 to 29
				// March. Tests run in order, so a day in two bands gets the earlier one.
				if(MaTimeUtil.isBetweenDay(periodStartCal, periodStarEndCal, checkDay)) {
					level = 1;
				} else if(MaTimeUtil.isBetweenDay(periodStarEndCal, nextOvulationEndCal, checkDay)) {
					level = 2;
				} else if(MaTimeUtil.isBetweenDay(nextOvulationEndCal, nextPregnancyCal, checkDay)) {
					level = 3;
				} else if(MaTimeUtil.isBetweenDay(nextPregnancyCal, periodEndCal, checkDay)) {
					level = 4;
				}
				// Returns as soon as a window contains today, even when no band matched and level
				// is still 0.
				return level;
			}
		}

		// Fallback: walks the expected dates forward from the last recorded period.
		HistoryData lastHistoryData = MagicdayHistoryDatabaseHelper.getLastHistoryDate(OnceConstant.sContext);
		if(lastHistoryData == null) {
			return level;
		}

		Calendar lastHistoryCal = Calendar.getInstance();
		lastHistoryCal.set(lastHistoryData.getYear(), lastHistoryData.getMonth(), lastHistoryData.getDay(), 0, 0, 0);
		lastHistoryCal.set(Calendar.MILLISECOND, 0);

		if(checkDay.before(lastHistoryCal)) {
			return level;
		}

		// Window i runs from the previous expected date to _expectHistory[i], with the last
		// recorded start used for i = 0. Slots left at 0 convert to the epoch date.
		int expectHistoryLength = OnceConstant._expectHistory.length;
		for(int i = 0; i < expectHistoryLength; i++) {
			Time time = new Time();
			if(i == 0) {
				time.set(lastHistoryCal.getTimeInMillis());
			} else {
				time.set(OnceConstant._expectHistory[i - 1]);
			}
			Calendar periodStartCal = Calendar.getInstance();
			periodStartCal.set(time.year, time.month, time.monthDay, 0, 0, 0);
			periodStartCal.set(Calendar.MILLISECOND, 0);

			int term = getMensesTerm(OnceConstant.sContext);
			Calendar periodEndCal = Calendar.getInstance();
			if(i == 0) {
				// The first window uses the last entry's recorded end day as its period end. Later
				// windows assume start plus term.
				periodEndCal.set(lastHistoryData.getEndYear(), lastHistoryData.getEndMonth(), lastHistoryData.getEndDay(), 23, 59, 59);
				periodEndCal.set(Calendar.MILLISECOND, 999);
			} else {
				periodEndCal.setTime(MaTimeUtil.addDateDay(periodStartCal.getTime(), term));
			}

			time.set(OnceConstant._expectHistory[i]);
			Calendar nextHistoryCal = Calendar.getInstance();
			nextHistoryCal.set(time.year, time.month, time.monthDay, 0, 0, 0);
			nextHistoryCal.set(Calendar.MILLISECOND, 0);
			// Bands are measured back from the window's closing date, as in the history loop, and
			// the first window that holds today ends the search.
			if(MaTimeUtil.isBetweenDay(periodStartCal, nextHistoryCal, checkDay)) {
				Date nextOvulationDay = MaTimeUtil.addDateDay(nextHistoryCal.getTime(), -14);
				Calendar nextOvulationEndCal = Calendar.getInstance();
				nextOvulationEndCal.setTime(nextOvulationDay);
				nextOvulationEndCal.set(Calendar.HOUR_OF_DAY, 23);
				nextOvulationEndCal.set(Calendar.MINUTE, 59);
				nextOvulationEndCal.set(Calendar.SECOND, 59);
				nextOvulationEndCal.set(Calendar.MILLISECOND, 999);

				Date nextPregnancyDay = MaTimeUtil.addDateDay(nextHistoryCal.getTime(), -7);
				Calendar nextPregnancyCal = Calendar.getInstance();
				nextPregnancyCal.setTime(nextPregnancyDay);

				if(MaTimeUtil.isBetweenDay(periodStartCal, periodEndCal, checkDay)) {
					level = 1;
				} else if(MaTimeUtil.isBetweenDay(periodEndCal, nextOvulationEndCal, checkDay)) {
					level = 2;
				} else if(MaTimeUtil.isBetweenDay(nextOvulationEndCal, nextPregnancyCal, checkDay)) {
					level = 3;
				} else if(MaTimeUtil.isBetweenDay(nextPregnancyCal, nextHistoryCal, checkDay)) {
					level = 4;
				}
				break;
			}
		}

		return level;
	}

	/**
	 * Fills in missing end dates. Any entry whose end year is 0 gets start plus term minus one
	 * days, so a start of 1 March with a term of 5 ends on 5 March. The term comes from the
	 * menses_term preference, not the average.
	 */
	public static void migrateOldHistory() {
		ArrayList<HistoryData> historyDataList = MagicdayHistoryDatabaseHelper.getHistoryAllData(OnceConstant.sContext);
		int term = MaPreference.getPreferences(OnceConstant.sContext, "menses_term", MENSES_DEFAULT_TERM);
		for (HistoryData historyData : historyDataList) {
			Calendar tempCalendar = Calendar.getInstance();
			tempCalendar.set(historyData.getYear(), historyData.getMonth(), historyData.getDay());

			MaLog.d(TAG, "migrateOldHistory history year = ", Integer.toString(historyData.getYear()),
					" month = ", Integer.toString(historyData.getMonth()),
					" day = ", Integer.toString(historyData.getDay()));
			MaLog.d(TAG, "migrateOldHistory history endYear = ", Integer.toString(historyData.getEndYear()),
					" endMonth = ", Integer.toString(historyData.getEndMonth()),
					" endDay = ", Integer.toString(historyData.getEndDay()));
			if(historyData.getEndYear() == 0) {
				tempCalendar.add(Calendar.DAY_OF_MONTH, (term - 1));
				int year = tempCalendar.get(Calendar.YEAR);
				int month = tempCalendar.get(Calendar.MONTH);
				int day = tempCalendar.get(Calendar.DAY_OF_MONTH);
				MagicdayHistoryDatabaseHelper.updateEndHistory(OnceConstant.sContext, historyData.getId(), year, month, day);
			}
		}
	}

	/**
	 * Records six consecutive days, starting three days before monthCal, with indices 0 to 5. For
	 * example, monthCal 10 March gives 7 March as 0 through 12 March as 5. The array is never
	 * cleared here, and append replaces the value of a key that already exists.
	 */
	public static void setPregnancyIndex(Calendar monthCal) {
		Calendar pregnancyStart = Calendar.getInstance();
		Date nextPregnancyDay = MaTimeUtil.addDateDay(monthCal.getTime(), -3);
		pregnancyStart.setTime(nextPregnancyDay);
		for(int i = 0; i < 6; i++) {
			int year = pregnancyStart.get(Calendar.YEAR);
			int month = pregnancyStart.get(Calendar.MONTH);
			int day = pregnancyStart.get(Calendar.DAY_OF_MONTH);

			MaLog.d(TAG, "getMonthPregnancy pregnancyStart year = ", Integer.toString(pregnancyStart.get(Calendar.YEAR)), 
					" month = ", Integer.toString(pregnancyStart.get(Calendar.MONTH)), 
					" day = ", Integer.toString(pregnancyStart.get(Calendar.DAY_OF_MONTH)));
			int key = Integer.parseInt(String.format("%d%02d%02d", year, month, day));
			mMonthPregnancyIndex.append(key, i);
			pregnancyStart.add(Calendar.DAY_OF_MONTH, 1);
		}
	}

	/**
	 * Returns -1 for a day that no setPregnancyIndex call recorded. The key must use the
	 * zero-based month format.
	 */
	public static int getPregnancyIndex(int key) {
		return mMonthPregnancyIndex.get(key, -1);
	}

}
