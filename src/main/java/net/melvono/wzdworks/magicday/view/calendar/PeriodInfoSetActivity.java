/*
 * Runs a dimmed, full-screen picker where the user enters or edits one menstrual period as a start
 * date and an end date, each chosen on year, month and day wheels. onCreate fills the wheels from
 * a stored history record when a history_id extra is given, or otherwise from today plus the
 * predicted period length, and then attaches the change listeners. Turning a start wheel moves the
 * end wheels to the start date plus the term wheel's length. Turning an end wheel only re-clamps
 * its day list, and both kinds of change mark the dates as changed. The confirm button runs
 * saveHistoryData, which validates the range and inserts or updates through ServerBackupManager.
 * It then returns RESULT_OK, carrying the new id when a record was inserted.
 */
package net.melvono.wzdworks.magicday.view.calendar;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.cyrelix.android.widget.ScalableLayout;

import java.util.Calendar;

import net.melvono.wzdworks.magicday.R;
import net.melvono.wzdworks.magicday.data.HistoryData;
import net.melvono.wzdworks.magicday.database.ContraceptiveDatabaseHelper;
import net.melvono.wzdworks.magicday.database.MagicdayHistoryDatabaseHelper;
import net.melvono.wzdworks.magicday.define.OnceConstant;
import net.melvono.wzdworks.magicday.manager.PeriodManager;
import net.melvono.wzdworks.magicday.manager.ServerBackupManager;
import net.melvono.wzdworks.magicday.utility.MaDeviceUtil;
import net.melvono.wzdworks.magicday.utility.MaLog;
import net.melvono.wzdworks.magicday.utility.MaPreference;
import net.melvono.wzdworks.magicday.utility.MaResourceUtil;
import net.melvono.wzdworks.magicday.utility.MaTimeUtil;
import net.melvono.wzdworks.magicday.view.base.BaseActivity;
import net.melvono.wzdworks.magicday.view.base.MaDialogConfirm;
import net.melvono.wzdworks.magicday.view.base.MaDialogConfirmCallback;
import net.melvono.wzdworks.magicday.view.base.MaToast;
import net.melvono.wzdworks.magicday.view.base.wheel.OnWheelChangedListener;
import net.melvono.wzdworks.magicday.view.base.wheel.WheelView;
import net.melvono.wzdworks.magicday.view.base.wheel.adapters.ArrayWheelAdapter;
import net.melvono.wzdworks.magicday.view.base.wheel.adapters.NumericWheelAdapter;

public class PeriodInfoSetActivity extends BaseActivity {
	private final String TAG = PeriodInfoSetActivity.class.getSimpleName();

	// 상수
	private final int YEAR_SIZE = 31;
	/**
	 * Each year wheel spans 31 years centred on its base year, so index YEAR_SIZE_HALF (15) is
	 * that year; a base year Y gives Y-15 through Y+15.
	 */
	private final int YEAR_SIZE_HALF = YEAR_SIZE / 2;

	// UI
	private Button mMensesStartButton = null;
	private Button mMensesEndButton = null;

	private View mMensesStartArrow = null;
	private View mMensesEndArrow = null;

	private WheelView mStartYearWheel = null;
	private WheelView mStartMonthWheel = null;
	private WheelView mStartDayWheel = null;

	private WheelView mEndYearWheel = null;
	private WheelView mEndMonthWheel = null;
	private WheelView mEndDayWheel = null;

	private WheelView mTermDayWheel = null;

	private Button mConfirmButton = null;
	private ScalableLayout mContraceptiveGuideLayout = null;

	// 데이터
	private long mHistoryId = -1;
	/**
	 * mHistoryId (-1 for a new record) chooses insert or edit mode in saveHistoryData, and
	 * mInsertId keeps the id returned by an insert so the click handler can return it. mTerm is
	 * the period length in days shown on the term wheel, and mCurrentView chooses which pane
	 * onResume shows.
	 */
	private long mInsertId = -1;
	private int mTerm = 0;
	private int mCurrentView = 0;

	/**
	 * Base years of the two year wheels; updateStartDays and updateEndDays turn a wheel index back
	 * into a year as base - YEAR_SIZE_HALF + index, which matches mStartYears and mEndYears.
	 */
	private int mStartYear = -1;
	private int mEndYear = -1;

	/**
	 * Index-to-year tables read by the listeners and saveHistoryData; index i holds base - 15 + i.
	 */
	private int[] mStartYears = new int[YEAR_SIZE];
	private int[] mEndYears = new int[YEAR_SIZE];

	// 월 데이타
	private String[] mMonths = new String[] {"01", "02", "03", "04", "05", "06", "07", "08", "09", "10", "11", "12"};

	// 날짜가 변경 되었는지 체크
	private boolean mIsDateChanged = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// 언어에 따라 사용하는 레이아웃이 다르다.
		String globalLanguage = MaDeviceUtil.getLanguage();
		// Korean, Chinese-variant and Japanese language codes share one layout, Thai has its own
		// and every other language uses the English layout; all three must define the view ids
		// looked up below.
		if(globalLanguage.equalsIgnoreCase("KO") || globalLanguage.equalsIgnoreCase("TW") || globalLanguage.equalsIgnoreCase("CN") || globalLanguage.equalsIgnoreCase("JA")) setContentView(R.layout.activity_period_info_set);
		else if(globalLanguage.equalsIgnoreCase("TH")) setContentView(R.layout.activity_period_info_set_th);
		else setContentView(R.layout.activity_period_info_set_en);

		// Full-screen transparent window with a 0.9 dim behind it, so the picker sits as an
		// overlay on the previous screen.
		getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
		getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));

		WindowManager.LayoutParams lpWindow = getWindow().getAttributes();
		lpWindow.flags |= WindowManager.LayoutParams.FLAG_DIM_BEHIND;
		lpWindow.dimAmount = 0.9f;
		getWindow().setAttributes(lpWindow);

		mMensesStartButton = (Button) findViewById(R.id.mensesStartButton);
		mMensesEndButton = (Button) findViewById(R.id.mensesEndButton);

		mMensesStartButton.setOnClickListener(mClickListener);
		mMensesEndButton.setOnClickListener(mClickListener);

		mMensesStartArrow = (View) findViewById(R.id.mensesStartArrow);
		mMensesEndArrow = (View) findViewById(R.id.mensesEndArrow);

		mStartYearWheel = (WheelView) findViewById(R.id.startYearWheelView);
		mStartMonthWheel = (WheelView) findViewById(R.id.startMonthWheelView);
		mStartDayWheel = (WheelView) findViewById(R.id.startDayWheelView);

		mEndYearWheel = (WheelView) findViewById(R.id.endYearWheelView);
		mEndMonthWheel = (WheelView) findViewById(R.id.endMonthWheelView);
		mEndDayWheel = (WheelView) findViewById(R.id.endDayWheelView);

		mTermDayWheel = (WheelView) findViewById(R.id.termWheelView);

		mConfirmButton = (Button) findViewById(R.id.confirmButton);
		mConfirmButton.setOnClickListener(mClickListener);

		mContraceptiveGuideLayout = (ScalableLayout) findViewById(R.id.contraceptiveGuideLayout);
		// The contraceptive guide stays hidden unless an edited record's start date passes the
		// out-of-period check below.
		mContraceptiveGuideLayout.setVisibility(View.GONE);

		// Defaults used for a new record or a missing intent: both dates are today, with
		// Calendar's 0-based month.
		Calendar today = Calendar.getInstance();

		int startOfYear = today.get(Calendar.YEAR);
		int startOfMonth = today.get(Calendar.MONTH);
		int startOfDay = today.get(Calendar.DATE);

		int endOfYear = today.get(Calendar.YEAR);
		int endOfMonth = today.get(Calendar.MONTH);
		int endOfDay = today.get(Calendar.DATE);

		Intent intent = getIntent();
		if(intent != null) {
			mHistoryId = intent.getLongExtra("history_id", -1);
			MaLog.d(TAG, "onCreate mHistoryId = ", Long.toString(mHistoryId));

			// Edit mode loads the stored record and derives the term from its dates; if the record
			// is not found the dates stay at today and mTerm stays 0.
			if(mHistoryId != -1) {
				mCurrentView = intent.getIntExtra("extra_selected_view", 0);
				MaLog.d(TAG, "onCreate mCurrentView = ", Long.toString(mCurrentView));

				HistoryData historyData = MagicdayHistoryDatabaseHelper.getHistoryData(OnceConstant.sContext, mHistoryId);
				if(historyData != null) {
					startOfYear = historyData.getYear();
					startOfMonth = historyData.getMonth();
					startOfDay = historyData.getDay();
					// Builds a yyyyMMdd number, adding 1 because Calendar months start at 0; month
					// index 2, day 5 of year Y gives Y0305.
					String historyDate = String.format("%04d%02d%02d", startOfYear,  (startOfMonth + 1), startOfDay);
					MaLog.d(TAG, "onCreate historyDate = ", historyDate);

					boolean isOutOfPeriod = ContraceptiveDatabaseHelper.isValidOutPeriod(mContext, Integer.parseInt(historyDate));
					if(isOutOfPeriod) mContraceptiveGuideLayout.setVisibility(View.VISIBLE);

					endOfYear = historyData.getEndYear();
					endOfMonth = historyData.getEndMonth();
					endOfDay = historyData.getEndDay();

					// The start is set to the first millisecond and the end to the last
					// millisecond of their days, so the measured span covers both whole days.
					Calendar startDateCal = Calendar.getInstance();
					startDateCal.set(startOfYear, startOfMonth, startOfDay, 0, 0, 0);
					startDateCal.set(Calendar.MILLISECOND, 0);

					Calendar endDateCal = Calendar.getInstance();
					endDateCal.set(endOfYear, endOfMonth, endOfDay, 23, 59, 59);
					endDateCal.set(Calendar.MILLISECOND, 999);

					int diffDay = MaTimeUtil.diffOfDate(startDateCal.getTime(), endDateCal.getTime());
					diffDay += 1;	// 끝일 포함
					// The stored term positions the term wheel at index mTerm - 1.
					mTerm = diffDay;
				}
			} else {
				// 새로 등록 일 경우 생리 예상일을 기본으로 설정해 준다
				int diffDay = PeriodManager.getMensesTerm(OnceConstant.sContext);
				// A predicted term of 5 stores 5 here, then moves today forward 4 days, so the
				// default end is the fifth day counting today.
				mTerm = diffDay;
				diffDay -= 1;	// 끝일을 하루 앞으로 땡겨준다
				today.add(Calendar.DATE, diffDay);

				endOfYear = today.get(Calendar.YEAR);
				endOfMonth = today.get(Calendar.MONTH);
				endOfDay = today.get(Calendar.DATE);
			}
		}

		// Both tables are centred on the dates chosen above, so the initial dates always sit at
		// index 15.
		for (int i = 0; i < YEAR_SIZE; i++){
			mStartYears[i] = startOfYear - YEAR_SIZE_HALF + i;
		}

		for (int i = 0; i < YEAR_SIZE; i++){
			mEndYears[i] = endOfYear - YEAR_SIZE_HALF + i;
		}

		// set current time
		mStartYear = startOfYear;
		// Each wheel gets its position before its listener is attached, so this setup does not
		// fire the listeners or set mIsDateChanged.
		mStartYearWheel.setViewAdapter(new DateNumericAdapter(mContext, startOfYear - YEAR_SIZE_HALF, startOfYear + YEAR_SIZE_HALF, 0));
		mStartYearWheel.setCurrentItem(YEAR_SIZE_HALF);
		mStartYearWheel.addChangingListener(mStartListener);

		mStartMonthWheel.setViewAdapter(new DateArrayAdapter(mContext, mMonths, startOfMonth));
		mStartMonthWheel.setCurrentItem(startOfMonth);
		mStartMonthWheel.addChangingListener(mStartListener);

		// The day list depends on the chosen year and month, so it is built after those wheels are
		// positioned; days are 1-based, so the item index is day - 1.
		updateStartDays(mStartYearWheel, mStartMonthWheel, mStartDayWheel);
		mStartDayWheel.setCurrentItem(startOfDay - 1);
		mStartDayWheel.addChangingListener(mStartListener);

		mEndYear = endOfYear;
		mEndYearWheel.setViewAdapter(new DateNumericAdapter(mContext, endOfYear - YEAR_SIZE_HALF, endOfYear + YEAR_SIZE_HALF, 0));
		mEndYearWheel.setCurrentItem(YEAR_SIZE_HALF);
		mEndYearWheel.addChangingListener(mEndListener);

		mEndMonthWheel.setViewAdapter(new DateArrayAdapter(mContext, mMonths, endOfMonth));
		mEndMonthWheel.setCurrentItem(endOfMonth);
		mEndMonthWheel.addChangingListener(mEndListener);

		updateEndDays(mEndYearWheel, mEndMonthWheel, mEndDayWheel);
		mEndDayWheel.setCurrentItem(endOfDay - 1);
		mEndDayWheel.addChangingListener(mEndListener);

		int startTerm = 1;
		int endTerm = 30;

		// The term wheel covers 1 to 30 days, the same limit saveHistoryData enforces, with index
		// = term - 1.
		mTermDayWheel.setViewAdapter(new DateNumericAdapter(mContext, startTerm, endTerm, 0));
		mTermDayWheel.setCurrentItem(mTerm - 1);
		mTermDayWheel.addChangingListener(mTermListener);
	}

	/**
	 * Moving the term wheel sets the end wheels to the start date plus the new wheel index, read
	 * straight from newValue.
	 */
	OnWheelChangedListener mTermListener = new OnWheelChangedListener() {
		@Override
		public void onChanged(WheelView wheel, int oldValue, int newValue) {
			MaLog.d(TAG, "onChanged oldValue = ", Integer.toString(oldValue), " newValue = ", Integer.toString(newValue));

			int startYearPos = mStartYearWheel.getCurrentItem();
			int startMonthPos = mStartMonthWheel.getCurrentItem();
			int startDayPos = mStartDayWheel.getCurrentItem();

			int startYear = mStartYears[startYearPos];
			int startMonth = startMonthPos;
			int startDay = startDayPos + 1;

			Calendar endDate = MaTimeUtil.addDateDay(startYear, startMonth, startDay, newValue);
			int endYear = endDate.get(Calendar.YEAR);
			int endMonth = endDate.get(Calendar.MONTH);
			int endDay = endDate.get(Calendar.DATE);

			// If the computed end year is outside the end table, this falls back to index 15, the
			// end wheel's base year.
			int endYearPos = 15;
			for(int i = 0; i < mEndYears.length; i++) {
				if(endYear == mEndYears[i]) {
					endYearPos = i;
					break;
				}
			}
			mEndYearWheel.setCurrentItem(endYearPos);
			mEndMonthWheel.setCurrentItem(endMonth);
			mEndDayWheel.setCurrentItem(endDay - 1);
		}
	};

	/**
	 * Recomputes the end date whenever a start wheel turns, keeping the term currently selected on
	 * the term wheel.
	 */
	OnWheelChangedListener mStartListener = new OnWheelChangedListener() {
		@Override
		public void onChanged(WheelView wheel, int oldValue, int newValue) {
			int startYearPos = mStartYearWheel.getCurrentItem();
			int startMonthPos = mStartMonthWheel.getCurrentItem();
			int startDayPos = mStartDayWheel.getCurrentItem();

			int startYear = mStartYears[startYearPos];
			int startMonth = startMonthPos;
			int startDay = startDayPos + 1;

			int termPos = mTermDayWheel.getCurrentItem();
			int term = termPos + 1;

			// 현재 선택된 시작일에 생리기간을 더해서 끝일을 계산한다.
			Calendar endDate = MaTimeUtil.addDateDay(startYear, startMonth, startDay, term);
			// Stepping back one minute pulls a result that falls at midnight onto the previous
			// day, so the term counts the start day itself: a term of 5 from the 3rd then ends on
			// the 7th.
			endDate.add(Calendar.MINUTE, -1);
			int endYear = endDate.get(Calendar.YEAR);
			int endMonth = endDate.get(Calendar.MONTH);
			int endDay = endDate.get(Calendar.DATE);

			int endYearPos = 15;
			for(int i = 0; i < mEndYears.length; i++) {
				if(endYear == mEndYears[i]) {
					endYearPos = i;
					break;
				}
			}
			mEndYearWheel.setCurrentItem(endYearPos);
			mEndMonthWheel.setCurrentItem(endMonth);
			mEndDayWheel.setCurrentItem(endDay - 1);

			// Rebuilds the start day list for the newly chosen month, so day 31 becomes 30 after
			// switching to a 30-day month.
			updateStartDays(mStartYearWheel, mStartMonthWheel, mStartDayWheel);

			// In edit mode this lets saveHistoryData treat a matching stored range as a duplicate
			// rather than as the unchanged record itself.
			mIsDateChanged = true;
		}
	};

	/**
	 * End wheels only re-clamp their own day list; they leave the start date and the term wheel as
	 * they are.
	 */
	OnWheelChangedListener mEndListener = new OnWheelChangedListener() {
		@Override
		public void onChanged(WheelView wheel, int oldValue, int newValue) {
			updateEndDays(mEndYearWheel, mEndMonthWheel, mEndDayWheel);

			mIsDateChanged = true;
		}
	};

	/**
	 * Updates start day wheel. Sets max days according to selected month and
	 * year
	 */
	private void updateStartDays(WheelView year, WheelView month, WheelView day) {
		// The day is set to 1 before the year and month, so a current date of the 31st cannot roll
		// a 30-day month over into the next month before the maximum is read.
		Calendar calendar = Calendar.getInstance();
		calendar.set(Calendar.DAY_OF_MONTH, 1);
		calendar.set(Calendar.YEAR, mStartYear - YEAR_SIZE_HALF + year.getCurrentItem());
		calendar.set(Calendar.MONTH, month.getCurrentItem());

		// A February index in a leap year gives 29; the new adapter lists 1 to maxDays as
		// two-digit text.
		int maxDays = calendar.getActualMaximum(Calendar.DAY_OF_MONTH);
		day.setViewAdapter(new DateNumericAdapter(this, 1, maxDays, calendar.get(Calendar.DAY_OF_MONTH) - 1, "%02d"));

		// Keeps the selected day but clamps it to the new month length, so 31 in a 30-day month
		// becomes 30.
		int curDay = Math.min(maxDays, day.getCurrentItem() + 1);
		day.setCurrentItem(curDay - 1, true);
	}

	/**
	 * Updates end day wheel. Sets max days according to selected month and
	 * year
	 */
	private void updateEndDays(WheelView year, WheelView month, WheelView day) {
		// Same steps as updateStartDays, using mEndYear as the base year for the end wheels.
		Calendar calendar = Calendar.getInstance();
		calendar.set(Calendar.DAY_OF_MONTH, 1);
		calendar.set(Calendar.YEAR, mEndYear - YEAR_SIZE_HALF + year.getCurrentItem());
		calendar.set(Calendar.MONTH, month.getCurrentItem());

		int maxDays = calendar.getActualMaximum(Calendar.DAY_OF_MONTH);
		day.setViewAdapter(new DateNumericAdapter(this, 1, maxDays, calendar.get(Calendar.DAY_OF_MONTH) - 1, "%02d"));

		int curDay = Math.min(maxDays, day.getCurrentItem() + 1);
		day.setCurrentItem(curDay - 1, true);
	}

	@Override
	protected void onResume() {
		super.onResume();

		// mCurrentView is 0 unless the intent's extra_selected_view asked for another pane; the
		// switch runs 100 ms later on this thread's looper.
		Runnable runnable = new Runnable(){
			@Override
			public void run() {
				changeLayout(mCurrentView);
			}
		};
		Handler handler = new Handler(); 
		handler.postDelayed(runnable, 100);
	}

	/**
	 * 화면을 변경한다.
	 * 
	 * mode : 0 - 시작일, 1 - 종료일
	 */
	private void changeLayout(int mode) {
		// The active tab uses the first colour and the inactive one the second. Only the chosen
		// date's wheels and arrow show, and the term wheel is hidden in both modes. Any mode other
		// than 0 or 1 leaves the views unchanged.
		int colorNormalText = getResources().getColor(R.color.color_ff6753);
		int colorChangeText = getResources().getColor(R.color.color_bab7b4);
		switch (mode) {
		case 0:
			mMensesStartButton.setTextColor(colorNormalText);
			mMensesEndButton.setTextColor(colorChangeText);

			mMensesStartArrow.setVisibility(View.VISIBLE);
			mMensesEndArrow.setVisibility(View.GONE);

			mStartYearWheel.setVisibility(View.VISIBLE);
			mStartMonthWheel.setVisibility(View.VISIBLE);
			mStartDayWheel.setVisibility(View.VISIBLE);

			mEndYearWheel.setVisibility(View.GONE);
			mEndMonthWheel.setVisibility(View.GONE);
			mEndDayWheel.setVisibility(View.GONE);

			mTermDayWheel.setVisibility(View.GONE);
			break;
		case 1:
			mMensesStartButton.setTextColor(colorChangeText);
			mMensesEndButton.setTextColor(colorNormalText);

			mMensesStartArrow.setVisibility(View.GONE);
			mMensesEndArrow.setVisibility(View.VISIBLE);

			mStartYearWheel.setVisibility(View.GONE);
			mStartMonthWheel.setVisibility(View.GONE);
			mStartDayWheel.setVisibility(View.GONE);

			mEndYearWheel.setVisibility(View.VISIBLE);
			mEndMonthWheel.setVisibility(View.VISIBLE);
			mEndDayWheel.setVisibility(View.VISIBLE);

			mTermDayWheel.setVisibility(View.GONE);
			break;
		default:
			break;
		}
	}

	/**
	 * Adapter for date numerics
	 */
	private class DateNumericAdapter extends NumericWheelAdapter {
		// Index of current item
		int currentItem;
		// Index of item to be highlighted
		int currentValue;

		/**
		 * Constructor
		 */
		public DateNumericAdapter(Context context, int minValue, int maxValue, int current) {
			super(context, minValue, maxValue);
			this.currentValue = current;
		}

		public DateNumericAdapter(Context context, int minValue, int maxValue, int current, String format) {
			super(context, minValue, maxValue, format);
			this.currentValue = current;
		}

		@Override
		protected void configureTextView(TextView view) {
			super.configureTextView(view);
			// Centres each item's text in its wheel row.
			view.setGravity(Gravity.CENTER);
		}

		@Override
		public View getItem(int index, View cachedView, ViewGroup parent) {
			// Records the last index the wheel asked to render, then lets the base adapter build
			// the view.
			currentItem = index;
			return super.getItem(index, cachedView, parent);
		}
	}

	/**
	 * Adapter for string based wheel items
	 */
	private class DateArrayAdapter extends ArrayWheelAdapter<String> {
		// Index of current item
		int currentItem;
		// Index of item to be highlighted
		int currentValue;

		/**
		 * Constructor
		 */
		public DateArrayAdapter(Context context, String[] items, int current) {
			super(context, items);
			this.currentValue = current;
		}

		@Override
		protected void configureTextView(TextView view) {
			super.configureTextView(view);
			// Centres each month label in its wheel row.
			view.setGravity(Gravity.CENTER);
		}

		@Override
		public View getItem(int index, View cachedView, ViewGroup parent) {
			// As in DateNumericAdapter, remembers the last index rendered before delegating.
			currentItem = index;
			return super.getItem(index, cachedView, parent);
		}
	}

	/**
	 * The start and end buttons switch panes; confirm saves and returns to the caller only when
	 * saving succeeds.
	 */
	private View.OnClickListener mClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.mensesStartButton:
				changeLayout(0);
				break;
			case R.id.mensesEndButton:
				changeLayout(1);
				break;
			case R.id.confirmButton:
				if(saveHistoryData()) {
					Intent resultIntent = new Intent();

					// Only an insert sets mInsertId, so an edit returns a result intent with no
					// extras.
					if(mInsertId != -1) {
						resultIntent.putExtra("history_id", mInsertId);
					}

					// 입력 성공한 횟수를 기록한다
					int inputMensesCount = MaPreference.getPreferences(mContext, "input_first_menses_count", 0);
					inputMensesCount += 1;
					MaLog.d(TAG, "onClick() InputMensesCount = ", Integer.toString(inputMensesCount));
					MaPreference.setPreferences(mContext, "input_first_menses_count", inputMensesCount);


					setResult(RESULT_OK, resultIntent);
					finish();

					// Called after finish() so the slide-out replaces the default exit transition.
					overridePendingTransition(R.anim.slide_xdelta_stop, R.anim.slide_exit_bottom);
				}
				break;
			}
		}
	};

	// 이력 데이터 저장
	private boolean saveHistoryData() {
		// Returns true only when a record was inserted or updated; each rejection shows a dialog
		// or toast and returns false.
		boolean result = false;

		int startYearPos = mStartYearWheel.getCurrentItem();
		int startMonthPos = mStartMonthWheel.getCurrentItem();
		int startDayPos = mStartDayWheel.getCurrentItem();
		MaLog.d(TAG, "saveHistoryData startYearPos = ", Integer.toString(startYearPos), 
				" startMonthPos = ", Integer.toString(startMonthPos), 
				" startDayPos = ", Integer.toString(startDayPos));

		// Wheel indexes become a year from the table, a 0-based month and a 1-based day.
		int startYear = mStartYears[startYearPos];
		int startMonth = startMonthPos;
		int startDay = startDayPos + 1;
		MaLog.d(TAG, "saveHistoryData startYear = ", Integer.toString(startYear), 
				" startMonth = ", Integer.toString(startMonth), 
				" startDay = ", Integer.toString(startDay));

		int endYearPos = mEndYearWheel.getCurrentItem();
		int endMonthPos = mEndMonthWheel.getCurrentItem();
		int endDayPos = mEndDayWheel.getCurrentItem();
		MaLog.d(TAG, "saveHistoryData endYearPos = ", Integer.toString(endYearPos), 
				" endMonthPos = ", Integer.toString(endMonthPos), 
				" endDayPos = ", Integer.toString(endDayPos));

		int endYear = mEndYears[endYearPos];
		int endMonth = endMonthPos;
		int endDay = endDayPos + 1;
		MaLog.d(TAG, "saveHistoryData endYear = ", Integer.toString(endYear), 
				" endMonth = ", Integer.toString(endMonth), 
				" endDay = ", Integer.toString(endDay));

		// startDate keeps the current time of day while nowDate is pushed to 23:59:59 today, so
		// any start on or before today passes and a start of tomorrow is rejected as future.
		Calendar startDate = Calendar.getInstance();
		startDate.set(startYear, startMonth, startDay);

		Calendar nowDate = Calendar.getInstance();
		nowDate.set(Calendar.HOUR_OF_DAY, 23);
		nowDate.set(Calendar.MINUTE, 59);
		nowDate.set(Calendar.SECOND, 59);

		if(startDate.before(nowDate)) { // 미래의 날짜 체크
			if(mHistoryId == -1) {		// 입력모드

				// isAfterDay checks the order of the start and end dates; when it returns false
				// the wrong-day dialog is shown and nothing is saved.
				boolean isAfter = MaTimeUtil.isAfterDay(startYear, startMonth, startDay, endYear, endMonth, endDay);
				if(!isAfter) {
					MaLog.e(TAG, "saveHistoryData wrong date!");
					String strTitle = MaResourceUtil.getStringResource(OnceConstant.sContext, R.string.calendar_wrong_day_title);
					String strContent = MaResourceUtil.getStringResource(OnceConstant.sContext, R.string.calendar_wrong_day);
					new MaDialogConfirm(mContext, strTitle, strContent,
							new MaDialogConfirmCallback() {
						@Override
						public void onSelectConfirm() {
						}

						@Override
						public void onBackPressed() {
						}
					}, R.style.PopupDialog).show();
				} else {
					Calendar startDateCal = Calendar.getInstance();
					startDateCal.set(startYear, startMonth, startDay, 0, 0, 0);
					startDateCal.set(Calendar.MILLISECOND, 0);

					Calendar endDateCal = Calendar.getInstance();
					endDateCal.set(endYear, endMonth, endDay, 0, 0, 0);
					endDateCal.set(Calendar.MILLISECOND, 0);

					// Both ends are at midnight, so diffDay counts the days between them: the 1st
					// to the 30th gives 29 and passes, while the 1st to the 31st gives 30 and is
					// rejected.
					int diffDay = MaTimeUtil.diffOfDate(endDateCal.getTime(), startDateCal.getTime());
					MaLog.d(TAG, "saveHistoryData diffDay = ", Integer.toString(diffDay));
					if(diffDay > 29) { // 최대 생리기간 30일 체크, 시작, 종료일이 같을경우 diffDay가 0이기 때문에 29를 기준으로 한다
						String strTitle = MaResourceUtil.getStringResource(OnceConstant.sContext, R.string.calendar_wrong_day_title);
						String strContent = MaResourceUtil.getStringResource(OnceConstant.sContext, R.string.calendar_period_max_day_msg);
						new MaDialogConfirm(mContext, strTitle, strContent,
								new MaDialogConfirmCallback() {
							@Override
							public void onSelectConfirm() {
							}

							@Override
							public void onBackPressed() {
							}
						}, R.style.PopupDialog).show();
					} else {
						// A returned id of 0 is treated as an overlapping period; any other id is
						// kept for the result intent.
						long insertId = ServerBackupManager.sendInsertHistory(startYear, startMonth, startDay, endYear, endMonth, endDay, true);
						if(insertId == 0) {
							MaToast.show(OnceConstant.sContext, R.string.calendar_period_duplicate);
						} else {
							mInsertId = insertId;
							result = true;
						}
					}
				}
			} else {					// 수정모드
				// Edit mode repeats the insert-mode checks before looking for an identical stored
				// range.
				boolean isAfter = MaTimeUtil.isAfterDay(startYear, startMonth, startDay, endYear, endMonth, endDay);
				if(!isAfter) {
					MaLog.e(TAG, "saveHistoryData wrong date!");
					String strTitle = MaResourceUtil.getStringResource(OnceConstant.sContext, R.string.calendar_wrong_day_title);
					String strContent = MaResourceUtil.getStringResource(OnceConstant.sContext, R.string.calendar_wrong_day);
					new MaDialogConfirm(mContext, strTitle, strContent,
							new MaDialogConfirmCallback() {
						@Override
						public void onSelectConfirm() {
						}

						@Override
						public void onBackPressed() {
						}
					}, R.style.PopupDialog).show();
				} else {
					Calendar startDateCal = Calendar.getInstance();
					startDateCal.set(startYear, startMonth, startDay, 0, 0, 0);
					startDateCal.set(Calendar.MILLISECOND, 0);

					Calendar endDateCal = Calendar.getInstance();
					endDateCal.set(endYear, endMonth, endDay, 0, 0, 0);
					endDateCal.set(Calendar.MILLISECOND, 0);

					int diffDay = MaTimeUtil.diffOfDate(endDateCal.getTime(), startDateCal.getTime());
					MaLog.d(TAG, "saveHistoryData diffDay = ", Integer.toString(diffDay));
					if(diffDay > 29) { // 최대 생리기간 30일 체크, 시작, 종료일이 같을경우 diffDay가 0이기 때문에 29를 기준으로 한다
						String strTitle = MaResourceUtil.getStringResource(OnceConstant.sContext, R.string.calendar_wrong_day_title);
						String strContent = MaResourceUtil.getStringResource(OnceConstant.sContext, R.string.calendar_period_max_day_msg);
						new MaDialogConfirm(mContext, strTitle, strContent,
								new MaDialogConfirmCallback() {
							@Override
							public void onSelectConfirm() {
							}

							@Override
							public void onBackPressed() {
							}
						}, R.style.PopupDialog).show();
					} else {
						// 동일한 기간의 이력이 있는지 여부 체크
						boolean hasHistory = MagicdayHistoryDatabaseHelper.hasHistory(mContext, startYear, startMonth, startDay, endYear, endMonth, endDay);
						// An identical range with untouched wheels is the record itself, so the
						// screen closes without a result; result stays false, so the click handler
						// does not finish a second time.
						if(hasHistory) {
							if(mIsDateChanged) {
								MaToast.show(OnceConstant.sContext, R.string.calendar_period_duplicate);
							} else {
								finish();
								overridePendingTransition(R.anim.slide_xdelta_stop, R.anim.slide_exit_bottom);
							}
						} else {
							// Updates the existing record by its id, and mInsertId stays -1.
							ServerBackupManager.updateHistory(mHistoryId, startYear, startMonth, startDay, endYear, endMonth, endDay);
							result = true;
						}
					}
				}
			}
		} else {
			// Reached when the chosen start date is after today.
			String strTitle = MaResourceUtil.getStringResource(OnceConstant.sContext, R.string.calendar_period_start_title);
			String strContent = MaResourceUtil.getStringResource(OnceConstant.sContext, R.string.calendar_period_start_future_msg);
			new MaDialogConfirm(mContext, strTitle, strContent,
					new MaDialogConfirmCallback() {
				@Override
				public void onSelectConfirm() {
				}

				@Override
				public void onBackPressed() {
				}
			}, R.style.PopupDialog).show();
		}

		return result;
	}

	@Override
	public void onBackPressed() {
		// Back closes the screen with the same slide-out animation used after saving.
		super.onBackPressed();

		overridePendingTransition(R.anim.slide_xdelta_stop, R.anim.slide_exit_bottom);
	}
}
