/*
 * Shows a month calendar in a two-child ViewSwitcher with previous, next and today controls, and
 * below it a list of the entries recorded for the selected day. onCreateView inflates and wires
 * the view tree once and keeps it; onCreateView and onResume then refresh the header and the day
 * list. The month buttons build a Time and pass it to goToMonth, which loads the hidden calendar
 * child and slides it in. The day list takes the selected date from the shared OnceConstant
 * fields, queries several database helpers and turns each record into a CalendarListData row for
 * the adapter. A weakly held Handler registered in the constructor lets other code ask for the
 * visible calendar to be redrawn.
 */
package net.melvono.wzdworks.magicday.view.calendar;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.format.Time;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import androidx.fragment.app.Fragment;

import com.cyrelix.android.widget.ScalableLayout;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Calendar;

import net.melvono.wzdworks.magicday.R;
import net.melvono.wzdworks.magicday.data.CalendarData;
import net.melvono.wzdworks.magicday.database.ContraceptiveDatabaseHelper;
import net.melvono.wzdworks.magicday.database.MagicdayDatabaseHelper;
import net.melvono.wzdworks.magicday.database.MagicdayHistoryDatabaseHelper;
import net.melvono.wzdworks.magicday.define.OnceConstant;
import net.melvono.wzdworks.magicday.manager.AccountManager;
import net.melvono.wzdworks.magicday.manager.MessageHandlerManager;
import net.melvono.wzdworks.magicday.manager.PregnancyManager;
import net.melvono.wzdworks.magicday.utility.MaDeviceUtil;
import net.melvono.wzdworks.magicday.utility.MaLog;
import net.melvono.wzdworks.magicday.utility.MaPreference;
import net.melvono.wzdworks.magicday.utility.MaResourceUtil;
import net.melvono.wzdworks.magicday.utility.MaTimeUtil;

/**
 * Serves as the factory for the switcher's calendar children and as the listener of their slide-in
 * animations; the host activity must implement OnFragmentInteractionListener, which onAttach
 * checks.
 */
public class CalendarFragment extends Fragment implements ViewSwitcher.ViewFactory, Animation.AnimationListener {

	private final String TAG = "CalendarFragment";

	private OnFragmentInteractionListener mListener;

	private Context mContext;
	/**
	 * Set by each makeView call, so after setFactory it holds the last child created; its animate
	 * flag is the one the month buttons check.
	 */
	private CalendarView mCalendarView;

	private ViewSwitcher mCalendarSwitcher;
	private Animation mInAnimationPast;
	private Animation mInAnimationFuture;
	/**
	 * Screen density, read once and cached; it stays 0 on every API level except the one tested in
	 * onCreateView.
	 */
	private float mScale = 0.0f;

	//ScalableLayout
	private ScalableLayout mBeforeMonthLayout = null;
	private ScalableLayout mNextMonthLayout =  null;
	private LinearLayout mListLayout =  null;

	private TextView mGoTodayTextView = null;
	private ImageButton mCalendarInfoButton = null;
	private TextView mDateTextView = null;
	private ListView mCalendarDataListView = null;
	private CalendarDataArrayAdapter mCalendarDataAdapter = null;

	private TextView mFirstWeekDayTextView = null;
	private TextView mSecondWeekDayTextView = null;
	private TextView mThirdWeekDayTextView = null;
	private TextView mFourthWeekDayTextView = null;
	private TextView mFifthWeekDayTextView = null;
	private TextView mSixthWeekDayTextView = null;
	private TextView mSeventhWeekDayTextView = null;
	/**
	 * Root view kept across onCreateView calls, so the layout is inflated and wired only once per
	 * fragment instance.
	 */
	private View mCalendarFragmentView = null;

	/**
	 * Month last shown by goToMonth or goToToday; it is assigned the same Time object those
	 * methods receive or build.
	 */
	public Time mTime;

	/**
	 * True between onAttach and onDetach; updateCalendarList does nothing while this is false
	 * because it needs mContext.
	 */
	private boolean mIsAttached = false;

	public CalendarFragment() {

		// Java runs field initializers before the constructor body, so mMessageHandler is already
		// built here even though it is declared further down.
		MessageHandlerManager.addHandler(mMessageHandler);

		// The selected date starts at today; updateCalendarList reads these static fields, so
		// creating a new fragment resets any earlier selection.
		Calendar calendar = Calendar.getInstance();
		OnceConstant.sSelectedYear = calendar.get(Calendar.YEAR);
		OnceConstant.sSelectedMonth = calendar.get(Calendar.MONTH);
		OnceConstant.sSelectedDay = calendar.get(Calendar.DATE);

		mTime = new Time();//잠시, 시간을 넣는다.
		mTime.set(System.currentTimeMillis());
		mTime.normalize(true);
	}

	/**
	 * Registered with MessageHandlerManager in the constructor; it holds the fragment only through
	 * a weak reference, so the registration does not keep the fragment from being collected.
	 */
	final Handler mMessageHandler = new MessageHandler(this);

	private static class MessageHandler extends Handler {
		private final WeakReference<CalendarFragment> mActivity;

		public MessageHandler(CalendarFragment activity) {
			mActivity = new WeakReference<CalendarFragment>(activity);
		}

		@Override
		public void handleMessage(Message msg) {
			// Once the fragment has been collected the reference is null and the message is
			// dropped without any effect.
			CalendarFragment activity = mActivity.get();
			if (activity != null) {
				activity.handleMessage(msg);
			}
		}
	}

	/**
	 * Only message 201 is handled and any other id is ignored; it redraws the switcher's visible
	 * child, which need not be the view held in mCalendarView.
	 */
	private void handleMessage(Message msg) {

		int messageId = msg.what;

		switch (messageId) {
			// repaint the calendar
			case 201 :
			{

				if (mCalendarSwitcher != null) {
					CalendarView calendarView = (CalendarView)mCalendarSwitcher.getCurrentView();
						if (calendarView != null) {
							calendarView.invalidate();
						}
				}

			}
			break;
		}

	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);
	}

	@Override
	public View makeView() {

		// ViewSwitcher calls this once for each of its two children during setFactory, and each
		// call overwrites mCalendarView.
		mCalendarView = new CalendarView(mContext, this);
		mCalendarView.setLayoutParams(new ViewSwitcher.LayoutParams(ViewSwitcher.LayoutParams.FILL_PARENT, ViewSwitcher.LayoutParams.FILL_PARENT));

		return mCalendarView;
	}

	// Implements AnimationListener
	@Override
	public void onAnimationEnd(Animation arg0) {
		// Clears the flag the month buttons test, so navigation opens again once the slide has
		// finished.
		mCalendarView.setAnimate(false);
	}

	// Implements AnimationListener
	@Override
	public void onAnimationRepeat(Animation arg0) {
	}

	// Implements AnimationListener
	@Override
	public void onAnimationStart(Animation arg0) {
		// The in-animations built in goToMonth carry this listener, so the flag is up while the
		// incoming calendar slides in.
		mCalendarView.setAnimate(true);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();

		// Without this step, adding the cached view to a new container would throw
		// IllegalStateException, because a view can have only one parent.
		if(mCalendarFragmentView != null) {
			// The mCalendarFragmentView has already been created, thus we must to remove this from the parent.
			final ViewGroup parent = (ViewGroup)mCalendarFragmentView.getParent();
			if(parent != null) {
				parent.removeView(mCalendarFragmentView);
			}
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		// Inflation and wiring run only on the first call; later calls reuse the cached tree but
		// still reach goToToday and updateCalendarList, so returning to this fragment always jumps
		// back to the current month.
		if(mCalendarFragmentView==null) {
			// Inflate the layout for this fragment
			mCalendarFragmentView = inflater.inflate(R.layout.fragment_calendar, container, false);

			mCalendarSwitcher = (ViewSwitcher)mCalendarFragmentView.findViewById(R.id.calendarSwitcher);

			// Extra padding on that single API level only; for example, a density of 1.5 gives 10
			// px on each side and 16 px at the bottom.
			if(Build.VERSION.SDK_INT ==Build.VERSION_CODES.DONUT) {
				if(mScale==0.0f) {
					mScale = getResources().getDisplayMetrics().density;
				}
				mCalendarSwitcher.setPadding((int)(7*mScale), 0, (int)(7*mScale), (int)(11*mScale));
			}

			// setFactory must come before getCurrentView, which returns null until the factory has
			// made the children.
			mCalendarSwitcher.setFactory(this);
			mCalendarSwitcher.getCurrentView().requestFocus();

			mBeforeMonthLayout = (ScalableLayout)mCalendarFragmentView.findViewById(R.id.beforeMonthLayout);
			mNextMonthLayout = (ScalableLayout)mCalendarFragmentView.findViewById(R.id.nextMonthLayout);

			mBeforeMonthLayout.setOnClickListener(mButtonClickListener);
			mNextMonthLayout.setOnClickListener(mButtonClickListener);

			mGoTodayTextView = (TextView)mCalendarFragmentView.findViewById(R.id.goTodayTextView);
			mGoTodayTextView.setOnClickListener(mButtonClickListener);

			mDateTextView = (TextView)mCalendarFragmentView.findViewById(R.id.dateTextView);
			// The typeface comes from the app's assets; createFromAsset throws if that file is
			// missing.
			Typeface tf = Typeface.createFromAsset(mContext.getAssets(), "BPreplay_magicday.ttf");
			mDateTextView.setTypeface(tf);

			mFirstWeekDayTextView = (TextView) mCalendarFragmentView.findViewById(R.id.firstWeekDayTextView);
			mSecondWeekDayTextView = (TextView) mCalendarFragmentView.findViewById(R.id.secondWeekDayTextView);
			mThirdWeekDayTextView = (TextView) mCalendarFragmentView.findViewById(R.id.thirdWeekDayTextView);
			mFourthWeekDayTextView = (TextView) mCalendarFragmentView.findViewById(R.id.fourthWeekDayTextView);
			mFifthWeekDayTextView = (TextView) mCalendarFragmentView.findViewById(R.id.fifthWeekDayTextView);
			mSixthWeekDayTextView = (TextView) mCalendarFragmentView.findViewById(R.id.sixthWeekDayTextView);
			mSeventhWeekDayTextView = (TextView) mCalendarFragmentView.findViewById(R.id.seventhWeekDayTextView);

			mCalendarDataListView = (ListView)mCalendarFragmentView.findViewById(R.id.calendarDataListView);
			// updateCalendarList replaces this adapter's rows wholesale through setArrayData.
			mCalendarDataAdapter = new CalendarDataArrayAdapter(mContext, R.layout.list_item_calendar_data);
			mCalendarDataListView.setAdapter(mCalendarDataAdapter);

			mCalendarInfoButton = (ImageButton)mCalendarFragmentView.findViewById(R.id.calendarInfoButton);
			mCalendarInfoButton.setOnClickListener(mButtonClickListener);
			mListLayout = (LinearLayout)mCalendarFragmentView.findViewById(R.id.detailConditionLayout);
			mListLayout.setOnClickListener(mButtonClickListener);

			mInAnimationPast = AnimationUtils.loadAnimation(mContext, R.anim.slide_down_in);
			mInAnimationFuture = AnimationUtils.loadAnimation(mContext, R.anim.slide_up_in);
			mInAnimationPast.setAnimationListener(this);
			mInAnimationFuture.setAnimationListener(this);

		}

		goToToday();
		updateCalendarList();
		return mCalendarFragmentView;
	}

	@Override
	public void onResume() {
		super.onResume();
		// Reading the week-start preference again on every resume lets a change made on another
		// screen appear when the user returns.
		updateCalendarStartDayOfWeek();
		updateCalendarList();
	}

	/**
	 * Forwards the uri to the host only while a listener is attached; with no listener nothing is
	 * forwarded or logged, and with a listener a null uri throws NullPointerException in the log
	 * call.
	 */
	public void onButtonPressed(Uri uri) {
		if (mListener != null) {
			mListener.onFragmentInteraction(uri);
			MaLog.d(TAG, "onButtonPressed() uri = ", uri.toString());
		}
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// The cast fails at once when the host lacks the listener and is rethrown with a message
		// naming the activity; mContext and the attached flag are set only after the cast
		// succeeds.
		try {
			mListener = (OnFragmentInteractionListener) activity;

			this.mContext = activity;
			mIsAttached = true;
		} catch (ClassCastException e) {
			throw new ClassCastException(activity.toString()
					+ " must implement OnFragmentInteractionListener");
		}
	}

	@Override
	public void onDetach() {
		super.onDetach();
		// mContext is kept here; only the listener and the attached flag are cleared.
		mListener = null;
		mIsAttached = false;
	}

	/**
	 * Shows the month of the given time: it forces day 1, writes the header, loads the hidden
	 * switcher child with that date and slides it in. The passed Time is changed in place and then
	 * stored as mTime.
	 */
	public void goToMonth(Time time, boolean isFuture) {

		time.monthDay =1;

		String dateFormat;

		//API 18 이상이면
		if (Build.VERSION.SDK_INT >= 18) {
			Calendar calendar = Calendar.getInstance();
			calendar.set(time.year, time.month, time.monthDay, 0, 0, 0);
			dateFormat = MaTimeUtil.getModifiedDate(calendar.getTime(), "yyyy MMM");
		} else {
			if (MaDeviceUtil.getLanguage().equals("EN")) {
				dateFormat = String.format("%02d.%d", time.month +1, time.year);
			} else {
				dateFormat = String.format("%d.%02d", time.year, time.month + 1);
			}
		}

		MaLog.d(TAG, " MagicDayConstant.sSelectedYear = ", Integer.toString(OnceConstant.sSelectedYear),
				" MagicDayConstant.sSelectedMonth  = ", Integer.toString(OnceConstant.sSelectedMonth), " dateFormat = ", dateFormat);
		mDateTextView.setText(dateFormat);

		// Also resets the outgoing view's day to 1, so whichever child is shown later starts from
		// the first of its month.
		CalendarView before = (CalendarView)mCalendarSwitcher.getCurrentView();
		before.getTime().monthDay = 1;

		// With two children, getNextView is always the hidden one; showNext and showPrevious both
		// bring it forward and differ only in the direction of the slide.
		CalendarView calendarView = (CalendarView)mCalendarSwitcher.getNextView();

		calendarView.setDate(time.year, time.month, time.monthDay);
		// A true isFuture uses the platform slide-in-left and slide-out-right pair, false uses the
		// app's own right-in and left-out pair, and both get their duration forced to 200 ms.
		if (isFuture) {
			Animation animationLeftIn = AnimationUtils.loadAnimation(mContext, android.R.anim.slide_in_left);
			animationLeftIn.setDuration(200);
			Animation animationLeftOut = AnimationUtils.loadAnimation(mContext,
					android.R.anim.slide_out_right);
			animationLeftOut.setDuration(200);

			animationLeftIn.setAnimationListener(this);
			mCalendarSwitcher.setInAnimation(animationLeftIn);
			mCalendarSwitcher.setOutAnimation(animationLeftOut);
			mCalendarSwitcher.showNext();

		} else {
			Animation animationLeftIn = AnimationUtils.loadAnimation(mContext,
					R.anim.slide_in_right);
			animationLeftIn.setDuration(200);
			Animation animationLeftOut = AnimationUtils.loadAnimation(mContext,
					R.anim.slide_out_left);
			animationLeftOut.setDuration(200);

			animationLeftIn.setAnimationListener(this);
			mCalendarSwitcher.setInAnimation(animationLeftIn);
			mCalendarSwitcher.setOutAnimation(animationLeftOut);
			mCalendarSwitcher.showPrevious();
		}

		calendarView.requestFocus();

		mTime = time;

		// After the switch, the current view is the one loaded above, so this sets its Time and
		// sets its date again to day 1.
		CalendarView calendar = (CalendarView) mCalendarSwitcher.getCurrentView();
		calendar.setTime(time);
		calendar.setDate(time.year, time.month, 1);

		// The list follows OnceConstant's selected date, not time, and goToMonth itself never
		// changes that date.
		updateCalendarList();
		mCalendarView.invalidate();

	}

	/**
	 * Builds the header for the current month in the same way as goToMonth, then resets the
	 * visible child in place with init, with no switch or animation. The day list again follows
	 * OnceConstant's selected date rather than today.
	 */
	public void goToToday() {

		Time time = new Time();
		time.setToNow();

		String dateFormat;

		//API 18 이상이면
		if (Build.VERSION.SDK_INT >= 18) {
			Calendar calendar = Calendar.getInstance();
			calendar.set(time.year, time.month, time.monthDay, 0, 0, 0);
			dateFormat = MaTimeUtil.getModifiedDate(calendar.getTime(), "yyyy MMM");
		} else {
			if (MaDeviceUtil.getLanguage().equals("EN")) {

				dateFormat = String.format("%02d.%d", time.month + 1, time.year);
			} else {
				dateFormat = String.format("%d.%02d", time.year, time.month + 1);
			}
		}

		mDateTextView.setText(dateFormat);

		mTime = time;
		CalendarView calendar = (CalendarView) mCalendarSwitcher.getCurrentView();
		calendar.init(time, true);
		calendar.setTime(time);
		calendar.setDate(time.year, time.month, time.monthDay);
		updateCalendarList();
	}

	/**
	 * The preference stores the localized label itself; only an exact match with the Monday label
	 * gives a Monday-first header, and any other value, including a label saved under another
	 * language, gives Sunday first.
	 */
	private void updateCalendarStartDayOfWeek() {

		String defaultStartDayOfWeek = MaResourceUtil.getStringResource(mContext, R.string.setting_first_day_sunday);
		String startMondayDayOfWeek = MaResourceUtil.getStringResource(mContext, R.string.setting_first_day_monday);

		String startDayOfWeek = MaPreference.getPreferences(mContext, "user_week_start_day", defaultStartDayOfWeek);

		if (startDayOfWeek.equals(startMondayDayOfWeek) ) {
			mFirstWeekDayTextView.setText(MaResourceUtil.getStringResource(mContext, R.string.calendar_mon));
			mSecondWeekDayTextView.setText(MaResourceUtil.getStringResource(mContext, R.string.calendar_tue));
			mThirdWeekDayTextView.setText(MaResourceUtil.getStringResource(mContext, R.string.calendar_wed));
			mFourthWeekDayTextView.setText(MaResourceUtil.getStringResource(mContext, R.string.calendar_thu));
			mFifthWeekDayTextView.setText(MaResourceUtil.getStringResource(mContext, R.string.calendar_fri));
			mSixthWeekDayTextView.setText(MaResourceUtil.getStringResource(mContext, R.string.calendar_sat));
			mSeventhWeekDayTextView.setText(MaResourceUtil.getStringResource(mContext, R.string.calendar_sun));
		} else {
			mFirstWeekDayTextView.setText(MaResourceUtil.getStringResource(mContext, R.string.calendar_sun));
			mSecondWeekDayTextView.setText(MaResourceUtil.getStringResource(mContext, R.string.calendar_mon));
			mThirdWeekDayTextView.setText(MaResourceUtil.getStringResource(mContext, R.string.calendar_tue));
			mFourthWeekDayTextView.setText(MaResourceUtil.getStringResource(mContext, R.string.calendar_wed));
			mFifthWeekDayTextView.setText(MaResourceUtil.getStringResource(mContext, R.string.calendar_thu));
			mSixthWeekDayTextView.setText(MaResourceUtil.getStringResource(mContext, R.string.calendar_fri));
			mSeventhWeekDayTextView.setText(MaResourceUtil.getStringResource(mContext, R.string.calendar_sat));
		}
	}

	/**
	 * Rebuilds the day list from scratch in a fixed order: probability, contraceptive, hospital,
	 * symptoms, weight from the kg record, weight from the lb record, memo. Each section is added
	 * only when its data is present and valid, so a day with no data yields an empty list.
	 */
	public void updateCalendarList() {

		if(mIsAttached==false) {
			return;
		}

		ArrayList<CalendarListData> calendarListData = new ArrayList<>();

		long calendarTime = MaTimeUtil.getDateLong(OnceConstant.sSelectedYear, OnceConstant.sSelectedMonth, OnceConstant.sSelectedDay);

		// The probability row appears only when at least one history record exists, and the time
		// passed on is one second past calendarTime.
		if (MagicdayHistoryDatabaseHelper.getHistoryAllData(OnceConstant.sContext).size() != 0) {
			Calendar calendar = Calendar.getInstance();
			calendar.setTimeInMillis(calendarTime);
			calendar.add(Calendar.SECOND, 1);
			String probabilityValue = PregnancyManager.getPregnancyProbability(calendar, true);

			CalendarListData listData = new CalendarListData(0, -1, probabilityValue);
			calendarListData.add(listData);
		}
		// A null result means the day has no record of that kind; each section below tests for it
		// before adding a row.
		CalendarData periodStartMarkerData = MagicdayDatabaseHelper.getCalendarData(OnceConstant.sContext, 1, calendarTime);
		CalendarData hospitalMarkerData = MagicdayDatabaseHelper.getCalendarData(OnceConstant.sContext, 5, calendarTime);
		CalendarData conditionData = MagicdayDatabaseHelper.getCalendarData(OnceConstant.sContext, 4, calendarTime);
		CalendarData weightKgData = MagicdayDatabaseHelper.getCalendarData(OnceConstant.sContext, 3, calendarTime);
 		CalendarData weightLbData = MagicdayDatabaseHelper.getCalendarData(OnceConstant.sContext, 6, calendarTime);
		CalendarData memoData = MagicdayDatabaseHelper.getCalendarData(OnceConstant.sContext, 2, calendarTime);

		// contraceptive data
		boolean pillsMarker = false;
		// The finish flag comes from the contraceptive table and does not depend on the selected
		// day, while pillsMarker is true whenever the day has the record fetched with kind 1.
		boolean pillsFinishMarker = ContraceptiveDatabaseHelper.hasContraceptiveFinished(mContext);
		if (periodStartMarkerData != null) {
			pillsMarker = true;
		}
		if(pillsFinishMarker || pillsMarker) {
			String contraceptiveText = "";
			String contraceptiveFinishText = MaResourceUtil.getStringResource(OnceConstant.sContext, R.string.today_birth_control_pills);
			String contraceptiveTakeText = MaResourceUtil.getStringResource(OnceConstant.sContext, R.string.calendar_pills);

			// When both are true the two labels are joined with ", ", and when only one is true
			// its own label is used; this block runs only when at least one is true, so the text
			// is never left empty.
			if (pillsFinishMarker && pillsMarker) {
				contraceptiveText = contraceptiveFinishText + ", " + contraceptiveTakeText;
			} else if (pillsFinishMarker && !pillsMarker) {
				contraceptiveText = contraceptiveFinishText;
			}else if (!pillsFinishMarker && pillsMarker) {
				contraceptiveText = contraceptiveTakeText;
			}
			CalendarListData CalendarListData = new CalendarListData(5, -1, contraceptiveText);
			calendarListData.add(CalendarListData);

		}


		if (hospitalMarkerData != null) {
			String hospitalText = MaResourceUtil.getStringResource(OnceConstant.sContext, R.string.calendar_hospital_day);
			CalendarListData CalendarListData = new CalendarListData(1, -1, hospitalText);
			calendarListData.add(CalendarListData);
		}

		if (conditionData != null) {
			if (conditionData.getComment() == null || conditionData.getComment().length() == 0) {
				MaLog.d(TAG, "loadCalendarData symptom empty.");
			} else {
				// Each array index is a symptom type and its value a level, and levels of 0 or
				// below are skipped; for example {2, 0, 3} adds rows for index 0 at level 2 and
				// index 2 at level 3.
				int[] symptomArray = MaResourceUtil.convertFromStringToArray(conditionData.getComment());
				for (int i = 0; i < symptomArray.length; i++) {
					int level = symptomArray[i];
					if (level <= 0) {
						continue;
					}
					String symptomTypeText = getSymptomText(i, level);
					CalendarListData CalendarListData = new CalendarListData(3, i, symptomTypeText);
					calendarListData.add(CalendarListData);
				}
			}
		}
		String measureWeightUnit = AccountManager.getPreferenceMeasureWeight();

		if (weightKgData != null) {
			String weightKgRaw = weightKgData.getComment();
			if (weightKgRaw != null && weightKgRaw.length() > 0) {
				// Commas are read as decimal points, so "62,5" becomes "62.5"; a lone "." is
				// rejected before isDecimal, and a parse failure only skips this row.
				String weightKg = weightKgRaw.replace(",", ".");
				if(weightKg.equals(".")==false && MaResourceUtil.isDecimal(weightKg)==true) {
					try {
						String numberValue = "";
						String unitValue = "";
						// Any unit preference other than "lb" shows kilograms; for example, 60 kg
						// shown in lb is 60 × 2.204623 = 132.28, formatted as "132.3lb".
						// String.format uses the default locale, so the decimal separator can be a
						// comma.
						if (measureWeightUnit.equals("lb"))
						{
							numberValue = String.format("%.1f", Double.valueOf(weightKg) * 2.204623);
							unitValue = "lb";
						}else {
							numberValue = String.format("%.1f", Double.valueOf(weightKg));
							unitValue = "kg";
						}
						String weightValue = numberValue + unitValue;
						CalendarListData CalendarListData = new CalendarListData(2, -1, weightValue);
						calendarListData.add(CalendarListData);
					} catch (NumberFormatException e) {
						e.printStackTrace();
					}

				}
			}
		}

		// Same rules as the kg record, converting the other way: 150 lb shown in kg is 150 ×
		// 0.453592 = 68.04, formatted as "68.0kg". If both weight records exist, two weight rows
		// are added.
		if (weightLbData != null) {
			String weightLbRaw = weightLbData.getComment();
			if (weightLbRaw != null && weightLbRaw.length() > 0) {
				String weightLb = weightLbRaw.replace(",", ".");
				if(weightLb.equals(".")==false && MaResourceUtil.isDecimal(weightLb)==true) {
					try {
						String numberValue = "";
						String unitValue = "";
						if (measureWeightUnit.equals("lb"))
						{
							numberValue = String.format("%.1f", Double.valueOf(weightLb));
							unitValue = "lb";
						} else {
							numberValue = String.format("%.1f", Double.valueOf(weightLb) * 0.453592);
							unitValue = "kg";
						}
						String weightValue = numberValue + unitValue;
						CalendarListData CalendarListData = new CalendarListData(2, -1, weightValue);
						calendarListData.add(CalendarListData);
					} catch (NumberFormatException e) {
						e.printStackTrace();
					}

				}
			}
		}

		// Only null is tested, so an empty memo still adds a row.
		if (memoData != null && memoData.getComment() != null) {

			CalendarListData CalendarListData = new CalendarListData(4, -1, memoData.getComment());
			calendarListData.add(CalendarListData);
		}


		mCalendarDataAdapter.setArrayData(calendarListData);

	}

	/**
	 * Maps a symptom index to its label followed by a degree word; indices 0 and 5 take the
	 * wording from getDegreeText1, and indices 1 to 4 and 6 to 8 take it from getDegreeText. An
	 * index outside 0 to 8 returns "", and a degree outside 1 to 3 leaves the label followed by a
	 * trailing space.
	 */
	private String getSymptomText(int symptomType, int degree) {

		String symptomText = "";

		switch (symptomType) {
			case 0 : {
				String sym = MaResourceUtil.getStringResource(OnceConstant.sContext, R.string.calendar_menses_amount);
				String deg = getDegreeText1(degree);
				symptomText = sym + " " + deg;
			}
			break;
			case 1 : {
				String sym = MaResourceUtil.getStringResource(OnceConstant.sContext, R.string.calendar_cramps);
				String deg = getDegreeText(degree);
				symptomText = sym + " " + deg;
			}
			break;
			case 2 : {
				String sym = MaResourceUtil.getStringResource(OnceConstant.sContext, R.string.calendar_waist_pain);
				String deg = getDegreeText(degree);
				symptomText = sym + " " + deg;
			}
			break;
			case 3 : {
				String sym = MaResourceUtil.getStringResource(OnceConstant.sContext, R.string.calendar_black_head);
				String deg = getDegreeText(degree);
				symptomText = sym + " " + deg;
			}
			break;
			case 4 : {
				String sym = MaResourceUtil.getStringResource(OnceConstant.sContext, R.string.calendar_chest_tumefy);
				String deg = getDegreeText(degree);
				symptomText = sym + " " + deg;
			}
			break;
			case 5 : {
				String sym = MaResourceUtil.getStringResource(OnceConstant.sContext, R.string.calendar_appetite);
				String deg = getDegreeText1(degree);
				symptomText = sym + " " + deg;
			}
			break;
			case 6 : {
				String sym = MaResourceUtil.getStringResource(OnceConstant.sContext, R.string.calendar_constipation);
				String deg = getDegreeText(degree);
				symptomText = sym + " " + deg;
			}
			break;
			case 7 : {
				String sym = MaResourceUtil.getStringResource(OnceConstant.sContext, R.string.calendar_diarrhea);
				String deg = getDegreeText(degree);
				symptomText = sym + " " + deg;
			}
			break;
			case 8 : {
				String sym = MaResourceUtil.getStringResource(OnceConstant.sContext, R.string.calendar_headache);
				String deg = getDegreeText(degree);
				symptomText = sym + " " + deg;
			}
			break;
		}

		return symptomText;
	}

	/**
	 * Degrees 1, 2 and 3 map to the bottom, middle and top degree strings; any other value returns
	 * "".
	 */
	private String getDegreeText(int degree) {

		String degreeText = "";
		switch (degree) {
			case 1 : {
				degreeText = MaResourceUtil.getStringResource(OnceConstant.sContext, R.string.calendar_degree_bottom);
			}
			break;
			case 2 : {
				degreeText = MaResourceUtil.getStringResource(OnceConstant.sContext, R.string.calendar_degree_middle);
			}
			break;
			case 3 : {
				degreeText = MaResourceUtil.getStringResource(OnceConstant.sContext, R.string.calendar_degree_top);
			}
			break;
		}

		return degreeText;
	}

	/**
	 * Same mapping over the degree strings ending in 1, used only for the two symptom indices
	 * chosen in getSymptomText.
	 */
	private String getDegreeText1(int degree) {

		String degreeText = "";
		switch (degree) {
			case 1 : {
				degreeText = MaResourceUtil.getStringResource(OnceConstant.sContext, R.string.calendar_degree_bottom1);
			}
			break;
			case 2 : {
				degreeText = MaResourceUtil.getStringResource(OnceConstant.sContext, R.string.calendar_degree_middle1);
			}
			break;
			case 3 : {
				degreeText = MaResourceUtil.getStringResource(OnceConstant.sContext, R.string.calendar_degree_top1);
			}
			break;
		}

		return degreeText;
	}

	/**
	 * This interface must be implemented by activities that contain this
	 * fragment to allow an interaction in this fragment to be communicated
	 * to the activity.
	 */
	public interface OnFragmentInteractionListener {
		void onFragmentInteraction(Uri uri);
	}

	/**
	 * 버튼 클릭시 이벤트 처리
	 */
	private View.OnClickListener mButtonClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View view) {

			int id = view.getId();
			switch(id) {

				case R.id.beforeMonthLayout :
				{
					// Ignored while a slide is running, so a quick second tap cannot start another
					// switch in the middle of the animation.
					if(!mCalendarView.getIsAnimate())
					{
						CalendarView calendarView = (CalendarView)mCalendarSwitcher.getCurrentView();
						Time time = calendarView.getTime();

						// The day goes to 1 first so that stepping back never lands on a day the
						// month lacks; normalize then wraps month -1 to month 11 of the previous
						// year.
						time.monthDay = 1;
						time.month--;

						time.normalize(true);

						goToMonth(time, false);
					}
				}
				break;
				case R.id.nextMonthLayout :
				{
					if(!mCalendarView.getIsAnimate())
					{
						CalendarView calendarView = (CalendarView)mCalendarSwitcher.getCurrentView();
						Time time = calendarView.getTime();

						// Calendar handles the year rollover, so month 11 plus one becomes month 0
						// of the next year; it also clamps a day such as 31 to the last day of the
						// new month, and goToMonth sets it to 1 anyway.
						Calendar calendar = Calendar.getInstance();
						calendar.set(time.year, time.month, time.monthDay, time.hour, time.minute, time.second);
						calendar.add(Calendar.MONTH, 1);

						time.year = calendar.get(Calendar.YEAR);
						time.month = calendar.get(Calendar.MONTH);
						time.monthDay = calendar.get(Calendar.DATE);
						time.hour = calendar.get(Calendar.HOUR_OF_DAY);
						time.minute = calendar.get(Calendar.MINUTE);
						time.second = calendar.get(Calendar.SECOND);

						goToMonth(time, true);
					}
				}
				break;
				case R.id.goTodayTextView :
				{
					goToToday();
				}
				break;
				case R.id.detailConditionLayout :
				{
					// Starts AddNoteActivity with no extras, through the context saved in
					// onAttach.
					Intent intent = new Intent(mContext, AddNoteActivity.class);
					mContext.startActivity(intent);
				}
				break;
				case R.id.calendarInfoButton :
				{
					// The popup is placed left of the button: x is the button's screen x minus the
					// popup width, and y is half the popup height; the 3 is passed to
					// showLikeQuickAction unchanged.
					int[] location = new int[2] ;
					view.getLocationOnScreen(location);

					CalendarInfoPopup calendarInfoPopup = new CalendarInfoPopup(view);
					int width = calendarInfoPopup.getRootWidth();
					int height = calendarInfoPopup.getRootHeight();

					calendarInfoPopup.showLikeQuickAction(location[0]-width, height/2, 3);
				}
				break;

			}//switch(id)
		}
	};
}
