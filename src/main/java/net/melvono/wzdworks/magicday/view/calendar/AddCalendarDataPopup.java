/*
 * Shows a popup anchored on the calendar view that toggles data for the date held in
 * OnceConstant's selected year, month and day: a period start, a period end or a love-day entry,
 * or it opens the note screen. onCreate inflates the layout, wires the four rows to onClick and
 * paints each row's on or off look through setButtonState, using the history and calendar
 * databases. Each click runs one handler, which sends an insert, update or delete through
 * ServerBackupManager, logs an analytics event and then dismisses the popup. Some handlers first
 * ask through a confirm or yes/no dialog and finish the change in that dialog's callback. The
 * selected date must be set in OnceConstant before the popup is created, because every lookup
 * reads those static fields.
 */
package net.melvono.wzdworks.magicday.view.calendar;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.cyrelix.android.widget.ScalableLinearLayout;

import java.util.ArrayList;
import java.util.Calendar;

import net.melvono.wzdworks.magicday.R;
import net.melvono.wzdworks.magicday.data.HistoryData;
import net.melvono.wzdworks.magicday.database.MagicdayDatabaseHelper;
import net.melvono.wzdworks.magicday.database.MagicdayHistoryDatabaseHelper;
import net.melvono.wzdworks.magicday.define.OnceConstant;
import net.melvono.wzdworks.magicday.manager.GoogleAnalyticsManager;
import net.melvono.wzdworks.magicday.manager.MagazineManager;
import net.melvono.wzdworks.magicday.manager.MessageHandlerManager;
import net.melvono.wzdworks.magicday.manager.PeriodManager;
import net.melvono.wzdworks.magicday.manager.ServerBackupManager;
import net.melvono.wzdworks.magicday.utility.MaDeviceUtil;
import net.melvono.wzdworks.magicday.utility.MaLog;
import net.melvono.wzdworks.magicday.utility.MaPreference;
import net.melvono.wzdworks.magicday.utility.MaResourceUtil;
import net.melvono.wzdworks.magicday.utility.MaTimeUtil;
import net.melvono.wzdworks.magicday.view.base.BetterPopupWindow;
import net.melvono.wzdworks.magicday.view.base.MaDialogConfirm;
import net.melvono.wzdworks.magicday.view.base.MaDialogConfirmCallback;
import net.melvono.wzdworks.magicday.view.base.MaDialogYesNo;
import net.melvono.wzdworks.magicday.view.base.MaDialogYesNoCallback;

public class AddCalendarDataPopup extends BetterPopupWindow implements View.OnClickListener {
	private final String TAG = "AddCalendarDataPopup";
	private Context mContext;
	private ScalableLinearLayout mMensesStartLayout = null;
	private ScalableLinearLayout mMensesEndLayout = null;
	private ScalableLinearLayout mLoveLayout = null;
	private ScalableLinearLayout mMoreLayout = null;

	private ImageView mMensesStartImageView = null;
	private TextView mMensesStartTextView = null;
	private ImageView mMensesEndImageView = null;
	private TextView mMensesEndTextView = null;
	private ImageView mLoveDayImageView = null;
	private TextView mLoveDayTextView = null;

	/**
	 * Id of the history record that the neighbor search in setMensesStartDay matched. It is -1
	 * until a match is found, and the yes-callback reads it later through
	 * AddCalendarDataPopup.this.
	 */
	private long mSelectedId = -1;
	/**
	 * The anchor passed to the constructor, cast so it can be redrawn after each change. Any
	 * anchor that is not a CalendarView fails with a ClassCastException in the constructor.
	 */
	private CalendarView mCalendarView;

	public AddCalendarDataPopup(View anchor) {
		super(anchor);
		mCalendarView = (CalendarView) anchor;
	}

	@Override
	protected void onCreate() {
		// The context comes from the anchor, so the dialogs and the note Intent started later use
		// the anchor's context.
		mContext = anchor.getContext();
		
		LayoutInflater inflater = (LayoutInflater) mContext
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		ViewGroup root = (ViewGroup) inflater.inflate(
				R.layout.popup_add_calendar_data, null);
		 mMensesStartLayout = (ScalableLinearLayout) root.findViewById(R.id.mensesStartLayout);
		 mMensesEndLayout = (ScalableLinearLayout) root.findViewById(R.id.mensesEndLayout);
		 mLoveLayout = (ScalableLinearLayout) root.findViewById(R.id.loveDayLayout);
		 mMoreLayout = (ScalableLinearLayout) root.findViewById(R.id.moreLayout);
		 
		 mMensesStartLayout.setOnClickListener(this);
		 mMensesEndLayout.setOnClickListener(this);
		 mLoveLayout.setOnClickListener(this);
		 mMoreLayout.setOnClickListener(this);
		 
		 mMensesStartImageView = (ImageView) root.findViewById(R.id.mensesStartImageView);
		 mMensesStartTextView = (TextView) root.findViewById(R.id.mensesStartTextView);
		 mMensesEndImageView = (ImageView) root.findViewById(R.id.mensesEndImageView);
		 mMensesEndTextView = (TextView) root.findViewById(R.id.mensesEndTextView);
		 mLoveDayImageView = (ImageView) root.findViewById(R.id.loveDayImageView);
		 mLoveDayTextView = (TextView) root.findViewById(R.id.loveDayTextView);

		// setButtonState runs only after every view field above has been looked up, since it
		// writes to all six image and text views.
		setContentView(root);
		setButtonState();
		
		// Raises a shared flag for about one second after the popup opens. The Handler binds to
		// the calling thread's looper, so the reset runs on that same thread.
		OnceConstant.sIsShowPopup = true;
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				OnceConstant.sIsShowPopup = false;
			}
		}, 1000);
	}
	
	@Override
	public void onClick(View v) {
		// Each row runs its handler before dismiss(). Any dialog a handler opens is built on
		// mContext rather than on the popup, so it can still be shown after the popup closes.
		switch (v.getId()) {
		case R.id.mensesStartLayout:
			setMensesStartDay();
			dismiss();
			break;
		case R.id.mensesEndLayout:
			setMensesEndDay();
			dismiss();
			break;
		case R.id.loveDayLayout:
			setLoveDayData();
			dismiss();
			break;
		case R.id.moreLayout:
			Intent i = new Intent(mContext, AddNoteActivity.class);
			mContext.startActivity(i);
			dismiss();
			break;
		}
	}
	
	/**
	 * Chooses the highlighted or plain drawable and colour for each row from the current database
	 * state of the selected date. It is public so the row states can be repainted again after the
	 * popup is created.
	 */
	public void setButtonState() {
		boolean mensesStart = MagicdayHistoryDatabaseHelper.hasHistory(
				OnceConstant.sContext, OnceConstant.sSelectedYear,
				OnceConstant.sSelectedMonth, OnceConstant.sSelectedDay);
		boolean mensesEnd = MagicdayHistoryDatabaseHelper.hasEndHistory(
				OnceConstant.sContext, OnceConstant.sSelectedYear,
				OnceConstant.sSelectedMonth, OnceConstant.sSelectedDay);
		
		if (mensesStart) {
			mMensesStartImageView.setBackgroundResource(R.drawable.btn_start_on);
			mMensesStartTextView.setTextColor(mContext.getResources().getColor(R.color.color_ff6753));
		} else {
			mMensesStartImageView.setBackgroundResource(R.drawable.btn_start);
			mMensesStartTextView.setTextColor(mContext.getResources().getColor(R.color.color_d4cfc8));
		}

		if (mensesEnd) {
			mMensesEndImageView.setBackgroundResource(R.drawable.btn_finish_on);
			mMensesEndTextView.setTextColor(mContext.getResources().getColor(R.color.color_ff6753));
		} else {
			mMensesEndImageView.setBackgroundResource(R.drawable.btn_finish);
			mMensesEndTextView.setTextColor(mContext.getResources().getColor(R.color.color_d4cfc8));
		}

		// The love-day row is inverted relative to the other two: it is highlighted when
		// isEnableForInsert (type argument 0) returns false, meaning the date can no longer be
		// inserted.
		long mDate = MaTimeUtil.getDateLong(OnceConstant.sSelectedYear,
				OnceConstant.sSelectedMonth, OnceConstant.sSelectedDay);
		if (MagicdayDatabaseHelper.isEnableForInsert(OnceConstant.sContext, 0,
				mDate)) {
			mLoveDayImageView.setBackgroundResource(R.drawable.btn_heart);
			mLoveDayTextView.setTextColor(mContext.getResources().getColor(R.color.color_d4cfc8));
		} else {
			mLoveDayImageView.setBackgroundResource(R.drawable.btn_heart_on);
			mLoveDayTextView.setTextColor(mContext.getResources().getColor(R.color.color_ff6753));
		}
	}

	private void setLoveDayData() {
		long mDate = MaTimeUtil.getDateLong(OnceConstant.sSelectedYear,
				OnceConstant.sSelectedMonth, OnceConstant.sSelectedDay);

		MaLog.d(TAG, "setLoveDayData mDate = ", Long.toString(mDate));

		// The same isEnableForInsert check decides the action. If an insert is allowed, the entry
		// is added only after the user answers the contraception dialog. Otherwise the existing
		// entry for that date is deleted right away.
		if (MagicdayDatabaseHelper.isEnableForInsert(OnceConstant.sContext, 0,
				mDate)) {
			GoogleAnalyticsManager.trackEvent(mContext, "AddData",
					"Sex", "On", null);

			// 피임 여부
			createContraceptionDialog();
		} else {
			// 동기화
			ServerBackupManager.sendDeleteCalendar(0, mDate, true);
			GoogleAnalyticsManager.trackEvent(mContext, "AddData", "Sex", "Off",
					null);
		}
	}

	/**
	 * Toggles a period start on the selected day. An existing start is deleted. A future day is
	 * refused with a dialog. A day near an existing record asks whether to move that record's
	 * start. Any other day inserts a new record.
	 */
	private void setMensesStartDay() {
		// 생리 예정일 계산
		int mensesTerm = PeriodManager.getMensesTerm(OnceConstant.sContext);
		// The expected date is the selected day plus the user's cycle length. It is computed
		// before any branch runs because both insert paths, including the later dialog callback,
		// pass it to sendInsertHistory.
		Calendar expectDate = MaTimeUtil.addDateDay(OnceConstant.sSelectedYear,
				OnceConstant.sSelectedMonth, OnceConstant.sSelectedDay,
				mensesTerm);
		// Stepping back one minute changes the calendar day only if the computed time falls in the
		// first minute of a day. Otherwise the expected year, month and day stay the same.
		expectDate.add(Calendar.MINUTE, -1);

		int expectYear = expectDate.get(Calendar.YEAR);
		int expectMonth = expectDate.get(Calendar.MONTH);
		int expectDay = expectDate.get(Calendar.DAY_OF_MONTH);

		if (MagicdayHistoryDatabaseHelper.hasHistory(OnceConstant.sContext,
				OnceConstant.sSelectedYear, OnceConstant.sSelectedMonth,
				OnceConstant.sSelectedDay)) {

			// 생리 시작일 삭제
			ServerBackupManager.sendDeleteHistory(
					OnceConstant.sSelectedYear, OnceConstant.sSelectedMonth,
					OnceConstant.sSelectedDay, true);

			GoogleAnalyticsManager.trackEvent(mContext, "AddData",
					"PeriodeStart", "Off", null);
		} else {
			// 생리 시작일 추가시
			boolean isFuture = false;

			Calendar mSelectTime = Calendar.getInstance();
			// set(year, month, day) keeps the current time of day, while the comparison point is
			// today at 23:59:59. So today and earlier count as not future, and tomorrow or later
			// counts as future.
			mSelectTime.set(OnceConstant.sSelectedYear, OnceConstant.sSelectedMonth, OnceConstant.sSelectedDay);
			Calendar mCurrentTime = Calendar.getInstance();
			mCurrentTime.set(Calendar.HOUR_OF_DAY, 23);
			mCurrentTime.set(Calendar.MINUTE, 59);
			mCurrentTime.set(Calendar.SECOND, 59);
			
			if (mSelectTime.before(mCurrentTime)) {
				isFuture = false;
			} else {
				isFuture = true;
			}

			
			if (isFuture) {
				String titleMsg = MaResourceUtil.getStringResource(OnceConstant.sContext,
						R.string.calendar_period_start_title);
				String strMsg = MaResourceUtil.getStringResource(OnceConstant.sContext,
						R.string.calendar_period_start_future_msg);
				MaDialogConfirm dialog = new MaDialogConfirm(mContext, titleMsg, strMsg, new MaDialogConfirmCallback() {
					
					@Override
					public void onSelectConfirm() {}
					
					@Override
					public void onBackPressed() {}
				}, R.style.PopupDialog);
				dialog.show();
				
				// The future-day branch returns before the shared refresh at the end, so it does
				// its own redraw and reload here.
				mCalendarView.invalidate();
				MagazineManager.loadTodayItem();
				return;
			}

			// The search window for each record runs from (cycle length − 1) days before its start
			// up to the end of its end day. For example, with a 28-day cycle and a record from
			// March 10 to March 14 in a non-leap year, the window is Feb 11 00:00:00 to March 14
			// 23:59:59.
			int tmpMensesTerm = PeriodManager.getMensesTerm(OnceConstant.sContext) - 1;

			boolean isNeighbor = false;
			ArrayList<HistoryData> mHistoryDatas = MagicdayHistoryDatabaseHelper
					.getHistoryAllData(OnceConstant.sContext);
			// The first record whose window contains the selected day wins and stops the loop.
			// Null entries in the list are skipped.
			for (HistoryData history : mHistoryDatas) {
				if (history == null) {
					continue;
				}

				Calendar mPeriodStartTime = Calendar.getInstance();
				mPeriodStartTime.set(history.getYear(), history.getMonth(),
						history.getDay(), 0, 0, 0);
				
				mPeriodStartTime.add(Calendar.DATE, -tmpMensesTerm);

				Calendar mPeriodEndTime = Calendar.getInstance();
				mPeriodEndTime.set(history.getEndYear(),
						history.getEndMonth(), history.getEndDay(), 23, 59, 59);

				if (MaTimeUtil.isBetweenDay(mPeriodStartTime, mPeriodEndTime, mSelectTime)) {
					mSelectedId = history.getId();
					isNeighbor = true;
					break;
				}
			} // for (HistoryData history : mHistoryDatas)

			
			if (isNeighbor) {
				if (this.mSelectedId != -1) {
					final HistoryData selectedHistory = MagicdayHistoryDatabaseHelper
							.getHistoryData(OnceConstant.sContext, this.mSelectedId);
					String msg1 = MaResourceUtil.getStringResource(mContext,
							R.string.calendar_ask_period_start_title);

					// The record's start date is shown in the question text. From API 18 on it
					// uses the "yyyy MMM d" pattern. Older versions build a numeric string by
					// hand.
					String date = "";
					// Android 4.3 (Build SDK 18) 부터 지원
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
						Calendar calendar = Calendar.getInstance();
						calendar.set(selectedHistory.getYear(),
								selectedHistory.getMonth(),
								selectedHistory.getDay(), 0, 0, 0);

						date = MaTimeUtil.getModifiedDate(calendar.getTime(),
								"yyyy MMM d");
					} else {
						String lang = MaDeviceUtil.getLanguage();
						// Calendar months are zero-based, hence the +1. Month index 2 with day 5
						// prints as "03-05-" followed by the year for EN, and as the year followed
						// by "-03-05" for other languages.
						if (lang.equals("EN")) {
							date = String
									.format("%02d-%02d-%04d", 
											selectedHistory.getMonth() + 1, 
											selectedHistory.getDay(),
											selectedHistory.getYear());
						} else {
							date = String
									.format("%04d-%02d-%02d", 
											selectedHistory.getYear(),
											selectedHistory.getMonth() + 1, 
											selectedHistory.getDay());
						}
					}

					String msg2 = MaResourceUtil.getStringResource(mContext,
							R.string.calendar_ask_period_start_msg);
					// The localized message is expected to hold one format specifier, which
					// receives the formatted date.
					msg2 = String
							.format(msg2, date);

					String msg3 = MaResourceUtil.getStringResource(mContext,
							R.string.setting_use);
					String msg4 = MaResourceUtil.getStringResource(mContext,
							R.string.setting_no_use);

					MaDialogYesNo periodDialog = new MaDialogYesNo(mContext,
							msg1, msg2, msg3, msg4,
							new MaDialogYesNoCallback() {
								// Moves the matched record's start to the selected day. The
								// record's own end date is kept, so no new record is created and
								// the first-entry counter is not touched.
								@Override
								public void onSelectYes() {
									// 기존 기록의 시작 날짜 변경
									ServerBackupManager
											.updateHistory(
													AddCalendarDataPopup.this.mSelectedId,
													OnceConstant.sSelectedYear,
													OnceConstant.sSelectedMonth,
													OnceConstant.sSelectedDay,
													selectedHistory
															.getEndYear(),
													selectedHistory
															.getEndMonth(),
													selectedHistory.getEndDay());

									GoogleAnalyticsManager
										.trackEvent(mContext,
												"AddData",
												"PeriodeStart", 
												"On", null);

									mCalendarView.invalidate();
									MagazineManager.loadTodayItem();
								} 

								@Override
								public void onSelectNo() {
									// 새 생리 시작일 추가
									ServerBackupManager
											.sendInsertHistory(
													OnceConstant.sSelectedYear,
													OnceConstant.sSelectedMonth,
													OnceConstant.sSelectedDay,
													expectYear, expectMonth,
													expectDay, true);

									GoogleAnalyticsManager.trackEvent(
											mContext,
											"AddData",
											"PeriodeStart", "On", null);

									mCalendarView.invalidate();
									MagazineManager.loadTodayItem();

									// The counter is incremented before checkReviewPopup runs, so
									// the first insert ever made reaches that check with a value
									// of 1.
									int inputMensesCount = MaPreference
											.getPreferences(
													mContext,
													"input_first_menses_count",
													0);
									inputMensesCount++;
									MaLog.d(TAG, "onClick() InputMensesCount = ", Integer.toString(inputMensesCount));

									MaPreference
											.setPreferences(
													mContext,
													"input_first_menses_count",
													inputMensesCount);

									checkReviewPopup();
								} 
							}, R.style.PopupDialog);
					periodDialog.show();
				}
			} // if (isNeighbor) {
			else {
				// 새 생리 시작일 추가

				if (OnceConstant._expectHistory[0] != 0) {
					Calendar inputStartTime = Calendar.getInstance();
					inputStartTime.set(OnceConstant.sSelectedYear, OnceConstant.sSelectedMonth,
							OnceConstant.sSelectedDay, 0, 0, 0);
					inputStartTime.set(Calendar.MILLISECOND, 0);

					Calendar mExpectHistoryCalendar = Calendar.getInstance();
					mExpectHistoryCalendar.setTimeInMillis(OnceConstant._expectHistory[0]);
					mExpectHistoryCalendar.set(Calendar.HOUR_OF_DAY, 0);
					mExpectHistoryCalendar.set(Calendar.MINUTE, 0);
					mExpectHistoryCalendar.set(Calendar.SECOND, 0);
					mExpectHistoryCalendar.set(Calendar.MILLISECOND, 0);

					int diffDay = MaTimeUtil.diffOfDateNoAbs(inputStartTime.getTime(), mExpectHistoryCalendar.getTime());
					GoogleAnalyticsManager.trackEvent(
							mContext,
							"AddData",
							"PeriodErrorRange",
							Integer.toString(diffDay), null);

					MaLog.d(TAG, "diffDay = ", Integer.toString(diffDay));
				}

				ServerBackupManager.sendInsertHistory(OnceConstant.sSelectedYear,
						OnceConstant.sSelectedMonth, OnceConstant.sSelectedDay,
						expectYear, expectMonth, expectDay, true);
				GoogleAnalyticsManager.trackEvent(mContext, "AddData",
						"PeriodeStart", "On", null);

				int inputMensesCount = MaPreference.getPreferences(mContext,
						"input_first_menses_count", 0);
				inputMensesCount++;
				MaLog.d(TAG, "onClick() InputMensesCount = ", Integer.toString(inputMensesCount));

				MaPreference.setPreferences(mContext,
						"input_first_menses_count",
						inputMensesCount);

				checkReviewPopup();

				mCalendarView.invalidate();
				MagazineManager.loadTodayItem();
			}

		}

		// This shared refresh also runs right after the neighbor dialog is shown, before the user
		// answers. The dialog callbacks therefore redraw and reload a second time once the change
		// is made.
		mCalendarView.invalidate();
		MagazineManager.loadTodayItem();
	}

	/**
	 * Toggles a period end on the selected day. It prefers a record already ending on that day and
	 * otherwise falls back to getStartHistoryData for the same day. Nothing happens apart from an
	 * error log if neither lookup finds a record.
	 */
	private void setMensesEndDay() {
		// 생리 종료일 추가시
		HistoryData beforeHistory = MagicdayHistoryDatabaseHelper
				.getEndHistoryData(OnceConstant.sContext,
						OnceConstant.sSelectedYear, OnceConstant.sSelectedMonth,
						OnceConstant.sSelectedDay);
		if (beforeHistory == null) {
			beforeHistory = MagicdayHistoryDatabaseHelper.getStartHistoryData(
					OnceConstant.sContext, OnceConstant.sSelectedYear,
					OnceConstant.sSelectedMonth, OnceConstant.sSelectedDay);
		}

		if (beforeHistory != null) {
			// The record already ends on the selected day, so tapping again undoes the end. A
			// one-day record is deleted outright. A longer record has its end pulled back one day.
			if (beforeHistory.getEndYear() == OnceConstant.sSelectedYear
					&& beforeHistory.getEndMonth() == OnceConstant.sSelectedMonth
					&& beforeHistory.getEndDay() == OnceConstant.sSelectedDay) {

				if (beforeHistory.getYear() == beforeHistory.getEndYear()
						&& beforeHistory.getMonth() == beforeHistory
								.getEndMonth()
						&& beforeHistory.getDay() == beforeHistory.getEndDay()) {
					// 생리 시작일 삭제시
					ServerBackupManager.sendDeleteHistory(
							beforeHistory.getYear(), beforeHistory.getMonth(),
							beforeHistory.getDay(), true);

					GoogleAnalyticsManager.trackEvent(mContext, "AddData",
							"PeriodeEnd", "Off", null);
					// This early return skips the cycle-length recalculation and the magazine
					// reload below.
					return;
				} else {
					// 기존 기록의 종료 날짜 변경
					Calendar tempCal = Calendar.getInstance();
					tempCal.set(OnceConstant.sSelectedYear,
							OnceConstant.sSelectedMonth,
							OnceConstant.sSelectedDay);
					// Subtracting a day rolls across month and year boundaries. For a record from
					// the 3rd to the 7th, tapping the 7th moves the end to the 6th, and tapping
					// the 1st of a month moves it to the last day of the previous month.
					tempCal.add(Calendar.DAY_OF_MONTH, -1);
					GoogleAnalyticsManager.trackEvent(mContext, "AddData",
							"PeriodeEnd", "On", null);
					ServerBackupManager.updateHistory(
							beforeHistory.getYear(), beforeHistory.getMonth(),
							beforeHistory.getDay(), tempCal.get(Calendar.YEAR),
							tempCal.get(Calendar.MONTH),
							tempCal.get(Calendar.DAY_OF_MONTH));
				}
			} else {
				Calendar tempCal = Calendar.getInstance();
				tempCal.set(OnceConstant.sSelectedYear, OnceConstant.sSelectedMonth, OnceConstant.sSelectedDay, 0, 0,  0);
				tempCal.set(Calendar.MILLISECOND, 0);
				
				Calendar beforHistory = Calendar.getInstance();
				beforHistory.set(beforeHistory.getYear(), 
						beforeHistory.getMonth(), 
						beforeHistory.getDay(),
						0, 0, 0);
				beforHistory.set(Calendar.MILLISECOND, 0);

				// Both dates are truncated to midnight, so the difference counts whole days from
				// the record's start to the selected day.
				int diffDay = MaTimeUtil.diffOfDate(tempCal.getTime(), beforHistory.getTime());
				MaLog.d(TAG, "setMensesEndDay diffDay = ", Integer.toString(diffDay));

				// Periods longer than this limit are refused. A selected day 30 days after the
				// start is rejected with a dialog, while 29 days is accepted.
				if (diffDay > 29) {
					String msgTitle = MaResourceUtil.getStringResource(OnceConstant.sContext,
							R.string.calendar_wrong_day_title);
					String strMsg = MaResourceUtil.getStringResource(OnceConstant.sContext,
							R.string.calendar_period_max_day_msg);
					MaDialogConfirm dialog = new MaDialogConfirm(mContext, msgTitle, strMsg, new MaDialogConfirmCallback() {
						
						@Override
						public void onSelectConfirm() {}
						
						@Override
						public void onBackPressed() {}
					}, R.style.PopupDialog);
					dialog.show();
					
					return;
				}
				
				// 새 생리 종료일 추가

				ServerBackupManager.updateHistory(beforeHistory.getYear(),
						beforeHistory.getMonth(), beforeHistory.getDay(),
						OnceConstant.sSelectedYear, OnceConstant.sSelectedMonth,
						OnceConstant.sSelectedDay);
				GoogleAnalyticsManager.trackEvent(mContext, "AddData",
						"PeriodeEnd", "On", null);
			}

			// 평균 날짜 계산
			PeriodManager.calMensesTerm();

			MagazineManager.loadTodayItem();
		} else {
			MaLog.e(TAG, "setMensesEndDay mensesEndButton beforeHistory null.");
		}
	}
	
	private void createContraceptionDialog() {
		MaLog.d(TAG, "createContraceptionDialog");
		String msg1 = MaResourceUtil.getStringResource(OnceConstant.sContext,
				R.string.calendar_set_loveday);
		String msg2 = MaResourceUtil.getStringResource(OnceConstant.sContext,
				R.string.calendar_did_contraception);

		// The yes and no labels are empty strings here, unlike the period dialog, which passes
		// localized labels. The user's choice is stored as the literal value "yes" or "no" with
		// the same type argument 0 and the same date.
		MaDialogYesNo periodDialog = new MaDialogYesNo(mContext, msg1, msg2, "", "",
				new MaDialogYesNoCallback() {
					@Override
					public void onSelectYes() {
						// 동기화 - 피임했음
						ServerBackupManager.sendInsertCalendar(
								0, MaTimeUtil.getDateLong(OnceConstant.sSelectedYear,
												OnceConstant.sSelectedMonth,
												OnceConstant.sSelectedDay),
								"yes", true);

						// Each answer redraws the calendar itself, because setLoveDayData only
						// opens this dialog and returns before the entry exists.
						mCalendarView.invalidate();

						GoogleAnalyticsManager.trackEvent(mContext, "AddData",
								"Sex", "On", "Avoid_YES");
					} // onSelectYes()

					@Override
					public void onSelectNo() {
						// 동기화 - 피임 안함
						ServerBackupManager.sendInsertCalendar(
								0, MaTimeUtil.getDateLong(OnceConstant.sSelectedYear,
												OnceConstant.sSelectedMonth,
												OnceConstant.sSelectedDay),
								"no", true);

						mCalendarView.invalidate();

						GoogleAnalyticsManager.trackEvent(mContext, "AddData",
								"Sex", "On", "Avoid_NO");
					} // onSelectNo()
				}, R.style.PopupDialog);
		periodDialog.show();
	}

	/**
	 * Asks for a review at most once per stored state. It exits when the IS_SHOW_REVIEW_POPUP
	 * preference is true, and otherwise broadcasts message 310 only when the start-entry counter
	 * is exactly 1.
	 */
	private void checkReviewPopup() {
		boolean isShowReview = MaPreference.getPreferences(mContext,
				"IS_SHOW_REVIEW_POPUP", false);
		MaLog.d(TAG, "checkReviewPopup isShowReview = ", Boolean.toString(isShowReview));
		if (isShowReview) {
			return;
		}
		
		
		int inputMensesCount = MaPreference.getPreferences(mContext,
				"input_first_menses_count", 0);
		MaLog.d(TAG, "checkReviewPopup InputMensesCount = ", Integer.toString(inputMensesCount));
		// Because both insert paths increment the counter before calling this, only the very first
		// recorded start triggers the broadcast, and later entries see 2 or more.
		if (inputMensesCount == 1) {
			// 리뷰 요청 팝업 메시지
			MessageHandlerManager.sendBroadcastEmpty(310);
		}
	}
}
