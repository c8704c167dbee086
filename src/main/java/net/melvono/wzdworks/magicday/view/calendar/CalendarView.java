/*
 * Draws a month calendar as a 7-column by 6-row grid on a Canvas, marking recorded and predicted
 * period days, fertile windows around ovulation, the selected day, today, and per-day event and
 * pill icons. Cell sizes come from onSizeChanged, and each onDraw then rebuilds the bitmaps,
 * refills the before, current and next month lists, draws the background and grid lines while
 * recording cell origins in mWidthPosition and mHeightPosition, and hands off to doDraw. The month
 * lists are filtered around mParent.mTime, while the grid itself is laid out from mViewCalendar,
 * which init pins to day 1. Touch goes through a GestureDetector: a horizontal fling asks the
 * parent fragment to show the adjacent month. A tap maps the touch point to a day, writes it to
 * the shared OnceConstant selection, and opens an input popup.
 */
package net.melvono.wzdworks.magicday.view.calendar;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.os.Build;
import android.text.format.Time;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.Locale;

import net.melvono.wzdworks.magicday.R;
import net.melvono.wzdworks.magicday.data.CalendarData;
import net.melvono.wzdworks.magicday.data.ContraceptiveData;
import net.melvono.wzdworks.magicday.data.HistoryData;
import net.melvono.wzdworks.magicday.database.ContraceptiveDatabaseHelper;
import net.melvono.wzdworks.magicday.database.MagicdayDatabaseHelper;
import net.melvono.wzdworks.magicday.database.MagicdayHistoryDatabaseHelper;
import net.melvono.wzdworks.magicday.define.OnceConstant;
import net.melvono.wzdworks.magicday.manager.PeriodManager;
import net.melvono.wzdworks.magicday.utility.MaLog;
import net.melvono.wzdworks.magicday.utility.MaPreference;
import net.melvono.wzdworks.magicday.utility.MaResourceUtil;
import net.melvono.wzdworks.magicday.utility.MaTimeUtil;

public class CalendarView extends View {

	private final String TAG = "CalendarView";
	private Context mContext = null;

	/**
	 * Owning fragment. It receives month changes (goToMonth) and list refreshes
	 * (updateCalendarList), and its mTime decides which months the history and ovulation lists are
	 * filtered around. The getMonth* builders dereference it without a null check, so this view
	 * must be built with a non-null parent before it draws.
	 */
	private CalendarFragment mParent;

	// 현재 달력 Time
	public Time mViewCalendar;
	// Animation 할때, 다른 달의 Calendar
	public Time mOtherViewCalendar = new Time();
	// 오늘 날짜 Time
	private Time mToday;

	/**
	 * X origin of each column, filled on every onDraw as mWidth * column + 2 - half a dp. The -1
	 * start values fail the >= 0 test in the circle helpers, so nothing lands at those slots
	 * before the first onDraw fills them.
	 */
	private float[] mWidthPosition = new float[] { 1f, -1f, -1f, -1f, -1f, -1f, -1f };
	/**
	 * Y origin of each row. Entry 0 stays 1f, and onDraw sets entries 1..5 to each row boundary
	 * plus 2 px. drawEvent, drawContraceptive, the circle helpers and the tap popup position all
	 * read it.
	 */
	private float[] mHeightPosition = new float[] { 1f, -1f, -1f, -1f, -1f, -1f };

	// 터치 입력을 감지하는 리스너
	private GestureDetector mGestureDetector;
	/**
	 * Font loaded from the app assets in the constructor and reapplied to mForeground whenever the
	 * size changes.
	 */
	private Typeface mTypeface = null;

	/**
	 * Set from outside through setAnimate. While true, both flings and taps are ignored so a month
	 * transition is not interrupted.
	 */
	private boolean isAnimate = false;
	/**
	 * Set when a tap opens the quick-input popup and blocks further taps. onDraw clears it, and
	 * the tap handler itself calls invalidate, so the block lasts only until the next draw.
	 */
	private boolean isMenuOpen = false;

	/**
	 * Paint for the day numbers, centered on the x passed to drawText. Its color is changed per
	 * cell in doDraw.
	 */
	private Paint mForeground;
	private Paint.FontMetrics mFontMetrics;
	/**
	 * Full text height (descent minus ascent), used in onSizeChanged to put the digit baseline so
	 * the number sits centered over the circle.
	 */
	private float mFontHeight;

	/**
	 * Recorded history items whose start or end month matches the month before, the same month as,
	 * or the month after mParent.mTime. Items from the month before are added to both the before
	 * and the current lists.
	 */
	private ArrayList<HistoryData> mBeforeMonthHistory = new ArrayList<HistoryData>();
	private ArrayList<HistoryData> mCurrentMonthHistory = new ArrayList<HistoryData>();
	private ArrayList<HistoryData> mNextMonthHistory = new ArrayList<HistoryData>();

	/**
	 * Predicted period spans built from OnceConstant._expectHistory, split by month like the
	 * recorded lists.
	 */
	private ArrayList<HistoryCalendar> mBeforeMonthExpHistory = new ArrayList<HistoryCalendar>();
	private ArrayList<HistoryCalendar> mCurrentMonthExpHistory = new ArrayList<HistoryCalendar>();
	private ArrayList<HistoryCalendar> mNextMonthExpHistory = new ArrayList<HistoryCalendar>();

	/**
	 * Recorded ovulation days whose six-day fertile window starts or ends in the matching month.
	 * Each list stores the ovulation day, not the window.
	 */
	private ArrayList<Calendar> mBeforeMonthPregnancy = new ArrayList<Calendar>();
	private ArrayList<Calendar> mCurrentMonthPregnancy = new ArrayList<Calendar>();
	private ArrayList<Calendar> mNextMonthPregnancy = new ArrayList<Calendar>();

	/**
	 * Predicted ovulation days, filtered the same way as the recorded ones.
	 */
	private ArrayList<Calendar> mBeforeMonthExpPregnancy = new ArrayList<Calendar>();
	private ArrayList<Calendar> mCurrentMonthExpPregnancy = new ArrayList<Calendar>();
	private ArrayList<Calendar> mNextMonthExpPregnancy = new ArrayList<Calendar>();

	/**
	 * Static, so the display density is read only while it is still zero, that is by the first
	 * instance in the process.
	 */
	private static float mScale;

	/**
	 * Pixel size of one dp, used for grid line thickness and the half-dp nudges that keep circles
	 * and text centered on the lines.
	 */
	private float mOneDpPixel = 0;
	/**
	 * Cell width and height: the view size divided by 7 columns and 6 rows in onSizeChanged.
	 */
	private float mWidth;
	private float mHeight;
	/**
	 * The following sizes are set in onSizeChanged as fixed percentages of the cell height.
	 */
	private float mBitmapWidth;
	private float mEventBitmapWidth;
	private float mEventBitmapGap;
	/**
	 * Baseline y of the day number inside a cell, measured from the cell top.
	 */
	private float mFontY;
	/**
	 * Set to 3% of the cell height and applied as the today outline stroke, which is then
	 * overwritten with 2 dp.
	 */
	private float mRectLineWidth;

	// Drawable 기준점
	private float mLeftMarginCircle;
	/**
	 * Offset from a cell origin to the circle's top edge: 12% of the cell height.
	 */
	private float mTopMarginCircle;

	// event bitmap 기준점
	private float mEventTopMarginCircle;

	// font 크지
	private int mFontSize;

	/**
	 * Circle bitmaps for period, fertile and ovulation days, rescaled to mBitmapWidth in
	 * makeBitmaps on every draw.
	 */
	private Bitmap mPeriodBitmap;
	private Bitmap mPregnancyBitmap;
	private Bitmap mOvaluationBitmap;

	/**
	 * Event icons drawn in three slots under the circle: note on the left, heart in the middle,
	 * pill on the right.
	 */
	private Bitmap mHeart1Bitmap;
	private Bitmap mHeartBitmap;
	private Bitmap mPillBitmap;
	private Bitmap mNoteBitmap;

	/**
	 * Shared paint for every circle. drawBitmapCircle changes its alpha on each call, so the
	 * opacity of any circle depends only on the value passed in that call.
	 */
	private Paint mPaint = new Paint();

	// 선택한 날짜
	private static int _touchedDate;

	/**
	 * Stores a selection into the OnceConstant statics that doDraw compares for the highlight and
	 * that init falls back to. month uses the same zero-based scale as Time.month.
	 */
	public void setDate(int year, int month, int date) {
		OnceConstant.sSelectedYear = year;
		OnceConstant.sSelectedMonth = month;
		OnceConstant.sSelectedDay = date;
	}

	/**
	 * Builds the view for a fragment and runs init with no date, so the shown month comes from the
	 * stored selection or from the current time.
	 */
	public CalendarView(Context context, CalendarFragment parent) {
		super(context);

		mContext = context;
		mParent = parent;

		// Loads the bundled font from the app assets.
		mTypeface = Typeface.createFromAsset(context.getAssets(), "BPreplay_magicday.ttf");

		if (mScale == 0) {
			mScale = getContext().getResources().getDisplayMetrics().density;
		}

		// Computed once per instance, because every later layout step offsets by whole and half dp
		// amounts.
		mOneDpPixel = MaResourceUtil.getDpToPixel(mContext, 1);

		// A plain View skips onDraw when this flag is set, and this view draws everything itself.
		setWillNotDraw(false);
		setFocusable(true);
		setFocusableInTouchMode(true);
		mForeground = new Paint(Paint.ANTI_ALIAS_FLAG);
		mForeground.setStyle(Paint.Style.FILL);
		// mFontSize is still 0 here, so this text size and the metrics below are placeholders
		// until onSizeChanged sets real values.
		mForeground.setTextSize(mFontSize);
		mForeground.setTypeface(mTypeface);
		mForeground.setTextAlign(Paint.Align.CENTER);
		mFontMetrics = mForeground.getFontMetrics();
		mFontHeight = mFontMetrics.descent - mFontMetrics.ascent;

		init(null, false);
	}

	/**
	 * Recycles the previous bitmaps and decodes and scales fresh ones at the current sizes. onDraw
	 * calls this at the start of every frame. Before the first onSizeChanged the sizes are 0, so
	 * no bitmaps are made and the fields stay null, which the drawing code checks for before using
	 * them.
	 */
	private void makeBitmaps() {

		// 기존 Bitmap 을 먼저 recycle 한다.
		if (mHeartBitmap != null) {
			mHeartBitmap.recycle();
			mHeartBitmap = null;
		}
		if (mPillBitmap != null) {
			mPillBitmap.recycle();
			mPillBitmap = null;
		}
		if (mNoteBitmap != null) {
			mNoteBitmap.recycle();
			mNoteBitmap = null;
		}

		if (mPeriodBitmap != null) {
			mPeriodBitmap.recycle();
			mPeriodBitmap = null;
		}

		if (mPregnancyBitmap != null) {
			mPregnancyBitmap.recycle();
			mPregnancyBitmap = null;
		}

		if (mOvaluationBitmap != null) {
			mOvaluationBitmap.recycle();
			mOvaluationBitmap = null;
		}

		// make circle bitmap per widget's size
		if ((int) mBitmapWidth > 0) {
			Bitmap period = BitmapFactory.decodeResource(getResources(), R.drawable.circle_period);
			mPeriodBitmap = Bitmap.createScaledBitmap(period, (int) mBitmapWidth, (int) mBitmapWidth, true);
			Bitmap fertile = BitmapFactory.decodeResource(getResources(), R.drawable.circle_fertile);
			mPregnancyBitmap = Bitmap.createScaledBitmap(fertile, (int) mBitmapWidth, (int) mBitmapWidth, true);
			Bitmap ovulation = BitmapFactory.decodeResource(getResources(), R.drawable.circle_ovaluation);
			mOvaluationBitmap = Bitmap.createScaledBitmap(ovulation, (int) mBitmapWidth, (int) mBitmapWidth, true);
		}

		if ((int) mEventBitmapWidth > 0) {
			Bitmap heart1 = BitmapFactory.decodeResource(getResources(), R.drawable.icon_calendar_heart_1);
			mHeart1Bitmap = Bitmap.createScaledBitmap(heart1, (int) mEventBitmapWidth, (int) mEventBitmapWidth, true);
			Bitmap heart = BitmapFactory.decodeResource(getResources(), R.drawable.icon_calendar_heart);
			mHeartBitmap = Bitmap.createScaledBitmap(heart, (int) mEventBitmapWidth, (int) mEventBitmapWidth, true);
			Bitmap pill = BitmapFactory.decodeResource(getResources(), R.drawable.icon_calendar_pill);
			mPillBitmap = Bitmap.createScaledBitmap(pill, (int) mEventBitmapWidth, (int) mEventBitmapWidth, true);
			Bitmap note = BitmapFactory.decodeResource(getResources(), R.drawable.icon_calendar_note);
			mNoteBitmap = Bitmap.createScaledBitmap(note, (int) mEventBitmapWidth, (int) mEventBitmapWidth, true);
		}
	}

	/**
	 * Sets the shown month. A non-null date wins; otherwise the stored selection is used when a
	 * year has been stored, else the current time. The day is kept in _touchedDate, then
	 * mViewCalendar is pinned to day 1. The gesture detector is recreated on each call.
	 */
	public void init(Time date, boolean now) {

		setFocusable(true);
		setClickable(true);

		mViewCalendar = new Time();
		long timeNow = System.currentTimeMillis();

		if (date != null) {
			mViewCalendar.set(date);
		}
		else {
			// A stored year of 0 means no selection has been made yet.
			if (OnceConstant.sSelectedYear == 0) {
				mViewCalendar.set(timeNow);
			}
			else {
				Time selectedTime = new Time();
				// Time.set takes its arguments in the order day, month, year, the reverse of
				// Calendar.set.
				selectedTime.set(OnceConstant.sSelectedDay, OnceConstant.sSelectedMonth, OnceConstant.sSelectedYear);
				mViewCalendar.set(selectedTime);
			}
		}

		_touchedDate = mViewCalendar.monthDay; // 선택한 날짜 업데이트.
		// Grid math in drawEvent, calculateTapUpDay and drawPeriod assumes the first of the month,
		// so the day must be reset after it is saved.
		mViewCalendar.monthDay = 1;

		mToday = new Time();
		mToday.set(timeNow);

		invalidate();

		mGestureDetector = new GestureDetector(getContext(),
				new GestureDetector.SimpleOnGestureListener() {

					@Override
					public boolean onFling(MotionEvent e1, MotionEvent e2,
							float velocityX, float velocityY) {
	

						// A fling is ignored during an animation, and also when the detector
						// passes a null start event.
						if (isAnimate || (e1 == null) || (e2 == null))
							return false;

						// A fling counts only when the horizontal travel is at least 50 px and
						// larger than the vertical travel. For example, 120 px across and 30 px
						// down passes, while 40 px across is rejected.
						int absX = Math.abs((int) e2.getX() - (int) e1.getX());
						int absY = Math.abs((int) e2.getY() - (int) e1.getY());

						if (absX < 50 ||  absY > absX) {
							return false;
						}

						// mOtherViewCalendar is reused as scratch, so the parent receives this
						// shared object rather than a new one.
						Time flingTime = mOtherViewCalendar;
						flingTime.set(1, mViewCalendar.month, mViewCalendar.year);
						boolean bBackward = false;

						// A negative x velocity (swiping toward the left) moves to the next month;
						// otherwise it moves to the previous month and flags the move as backward.
						if (velocityX < 0) {
							flingTime.month++;
						}
						else {
							flingTime.month--;
							bBackward = true;
						}

						// normalize turns month 12 into month 0 of the next year and month -1 into
						// month 11 of the previous year.
						flingTime.normalize(true);
						if (mParent != null) {
							mParent.goToMonth(flingTime, bBackward);
						}

						return true;
					}

					@Override
					public boolean onDown(MotionEvent ev) {
					
						return super.onDown(ev);
					}

					// Maps the tap to a day of the shown month and stores it as the shared
					// selection. Only days 1..nDays then open the popup. The handler returns the
					// default result so View can still treat the tap as a click.
					@Override
					public boolean onSingleTapUp(MotionEvent ev) {
						
						if (!isMenuOpen && !isAnimate) {

							Calendar sCal = GregorianCalendar.getInstance();
							sCal.set(mViewCalendar.year, mViewCalendar.month, 1);
							int nDays = sCal.getActualMaximum(Calendar.DAY_OF_MONTH);
							// Cells before the first of the month give 0 or a negative day, and
							// cells after the last give a day above nDays. The value is stored
							// before the range check below.
							_touchedDate = calculateTapUpDay(ev.getX(), ev.getY());

							OnceConstant.sSelectedYear = mViewCalendar.year;
							OnceConstant.sSelectedMonth = mViewCalendar.month;
							OnceConstant.sSelectedDay = _touchedDate;

							MaLog.d(TAG, "onSingleTapUp mViewCalendar.year = ", Integer.toString(mViewCalendar.year), " mViewCalendar.month = ", Integer.toString(mViewCalendar.month), " _touchedDate = " , Integer.toString(_touchedDate));
	
							if (_touchedDate > 0 && _touchedDate <= nDays) {

								// Blocks further taps until onDraw clears the flag, and redraws so
								// the new selection highlight appears.
								isMenuOpen = true;
								invalidate();

								// Picks where the popup points: the two left columns, columns 2 to
								// 4, or the two right columns.
								int quicklinkType = 0; // 0: 왼쪽, 1: 가운데, 2: 오른쪽
								if (ev.getX() < mWidth * 2) {
									quicklinkType = 0;
								}
								else if (ev.getX() > mWidth * 2 && ev.getX() < mWidth * 5) {
									quicklinkType = 1;
								}
								else {
									quicklinkType = 2;
								}

								AddCalendarDataPopup quickAction = new AddCalendarDataPopup(CalendarView.this);
								int x_pos = 0;

								//빠른 입력을 보여줄 x, y 좌표
								int posX = (int) (ev.getX()/mWidth);
								int posY = (int) (ev.getY()/mHeight);

								MaLog.i(TAG, "onSingleTapUp quicklinkType = ", Integer.toString(quicklinkType), " posX = ", Integer.toString(posX), " posY = ", Integer.toString(posY));

								// Horizontal offset handed to the popup, chosen by the column
								// group of the tapped cell.
								if (posX < 2) {
									x_pos = (int) (mWidth / 4);
								} else if (posX >= 2 && posX < 5) {
									x_pos = (int) mWidth;
								} else {
									x_pos = (int) (mWidth * 2 - mWidth / 5);
								}

								switch (quicklinkType) {
									case 0:
									case 1:
									case 2:
										// Places the popup 5 dp below the bottom of the tapped
										// row, which is the row's y origin plus one cell height.
										quickAction.showLikeQuickAction(x_pos, (int) (mHeightPosition[posY] + mHeight + MaResourceUtil.getDpToPixel(mContext, 5)), quicklinkType);
										break;
									default:
										break;
								}

								mParent.updateCalendarList();

							}
						}

						return super.onSingleTapUp(ev);
					}
				});
	}

	/**
	 * Loads every history record through MagicdayHistoryDatabaseHelper and sorts them into the
	 * before, current and next lists by comparing each record's start and end year and month with
	 * the months around mParent.mTime. It runs a full database read on every draw.
	 */
	private void getMonthHistory() {

		ArrayList<HistoryData> history = MagicdayHistoryDatabaseHelper.getHistoryAllData(mContext);

		mBeforeMonthHistory.clear();
		mCurrentMonthHistory.clear();
		mNextMonthHistory.clear();

		Calendar sBeforeMonth = Calendar.getInstance();
		sBeforeMonth.set(mParent.mTime.year, mParent.mTime.month, mParent.mTime.monthDay);
		// Calendar.add keeps the month correct when the day does not exist: day 31 minus one month
		// lands on the last day of a 30-day month instead of rolling over.
		sBeforeMonth.add(Calendar.MONTH, -1);

		Calendar sNextMonth = Calendar.getInstance();
		sNextMonth.set(mParent.mTime.year, mParent.mTime.month, mParent.mTime.monthDay);
		sNextMonth.add(Calendar.MONTH, 1);

		int nSize = history.size();

		for (int i = 0; i < nSize; i++) {
			HistoryData item = history.get(i);

			if ((item.getYear() == mParent.mTime.year && item.getMonth() == mParent.mTime.month)
					|| (item.getEndYear() == mParent.mTime.year && item.getEndMonth() == mParent.mTime.month)) {
				mCurrentMonthHistory.add(item);
			}
			if ((sBeforeMonth.get(Calendar.YEAR) == item.getYear() && sBeforeMonth.get(Calendar.MONTH) == item.getMonth())
					|| (sBeforeMonth.get(Calendar.YEAR) == item.getEndYear() && sBeforeMonth.get(Calendar.MONTH) == item.getEndMonth())) {
				mBeforeMonthHistory.add(item);
				// Records from the previous month also go into the current list, so isMensesPeriod
				// also covers periods that started in the previous month.
				mCurrentMonthHistory.add(item);
			}
			if ((sNextMonth.get(Calendar.YEAR) == item.getYear() && sNextMonth.get(Calendar.MONTH) == item.getMonth())
					|| (sNextMonth.get(Calendar.YEAR) == item.getEndYear() && sNextMonth.get(Calendar.MONTH) == item.getEndMonth())) {
				mNextMonthHistory.add(item);
			}
		}
	}

	/**
	 * Turns each predicted start time in OnceConstant._expectHistory into a start-to-end span and
	 * files it by month. The span is menses_term days long, starting at 00:00:00 on the start day
	 * and ending at 23:59:59 on the last day.
	 */
	private void getMonthExtHistory() {

		mBeforeMonthExpHistory.clear();
		mCurrentMonthExpHistory.clear();
		mNextMonthExpHistory.clear();

		Calendar sBeforeMonth = Calendar.getInstance();
		sBeforeMonth.set(mParent.mTime.year, mParent.mTime.month, mParent.mTime.monthDay);
		sBeforeMonth.add(Calendar.MONTH, -1);

		Calendar sNextMonth = Calendar.getInstance();
		sNextMonth.set(mParent.mTime.year, mParent.mTime.month, mParent.mTime.monthDay);
		sNextMonth.add(Calendar.MONTH, 1);

		int expecthistorySize = OnceConstant._expectHistory.length;

		int menses_term = PeriodManager.getMensesTerm(mContext);

		for (int i = 0; i < expecthistorySize; i++) {

			Time sTime = new Time();
			sTime.set(OnceConstant._expectHistory[i]);

			Calendar sStart = Calendar.getInstance();
			sStart.set(sTime.year, sTime.month, sTime.monthDay, 0, 0, 0);

			// From the index where the contraceptive term begins, that term replaces the normal
			// one for this entry and every later entry, because the variable is never set back.
			if (i == PeriodManager.mStartContraceptiveIndex) {
				menses_term = PeriodManager.mContraceptiveTerm;
			}

			Calendar sEnd = Calendar.getInstance();
			// The end is the start plus term - 1 days. For example, a term of 5 starting on day 10
			// ends on day 14 at 23:59:59.
			sEnd.setTime(MaTimeUtil.addDateDay(sStart.getTime(), menses_term - 1));
			sEnd.set(Calendar.HOUR_OF_DAY, 23);
			sEnd.set(Calendar.MINUTE, 59);
			sEnd.set(Calendar.SECOND, 59);

			HistoryCalendar item = new HistoryCalendar();

			item.start = sStart;
			item.end = sEnd;

			if ((mParent.mTime.year == sStart.get(Calendar.YEAR) && mParent.mTime.month == sStart.get(Calendar.MONTH)) ||
					(mParent.mTime.year == sEnd.get(Calendar.YEAR) && mParent.mTime.month == sEnd.get(Calendar.MONTH))) {
				mCurrentMonthExpHistory.add(item);
			}
			if ((sBeforeMonth.get(Calendar.YEAR) == sStart.get(Calendar.YEAR) && sBeforeMonth.get(Calendar.MONTH) == sStart.get(Calendar.MONTH)) ||
					(sBeforeMonth.get(Calendar.YEAR) == sEnd.get(Calendar.YEAR) && sBeforeMonth.get(Calendar.MONTH) == sEnd.get(Calendar.MONTH))) {
				mBeforeMonthExpHistory.add(item);
			}
			if ((sNextMonth.get(Calendar.YEAR) == sStart.get(Calendar.YEAR) && sNextMonth.get(Calendar.MONTH) == sStart.get(Calendar.MONTH)) ||
					(sNextMonth.get(Calendar.YEAR) == sEnd.get(Calendar.YEAR) && sNextMonth.get(Calendar.MONTH) == sEnd.get(Calendar.MONTH))) {
				mNextMonthExpHistory.add(item);
			}
		}
	}

	/**
	 * Files predicted ovulation days by month, using a fertile window that runs from three days
	 * before to two days after the ovulation day. An ovulation on day 2 starts its window in the
	 * previous month, so it goes into both that month's list and the current list.
	 */
	private void getMonthExpPregnancy() {

		mBeforeMonthExpPregnancy.clear();
		mCurrentMonthExpPregnancy.clear();
		mNextMonthExpPregnancy.clear();

		int ovulation_length = OnceConstant._expectOvulation.length;

		Calendar sBeforeMonth = Calendar.getInstance();
		sBeforeMonth.set(mParent.mTime.year, mParent.mTime.month, mParent.mTime.monthDay);
		sBeforeMonth.add(Calendar.MONTH, -1);

		Calendar sNextMonth = Calendar.getInstance();
		sNextMonth.set(mParent.mTime.year, mParent.mTime.month, mParent.mTime.monthDay);
		sNextMonth.add(Calendar.MONTH, 1);

		for (int i = 0; i < ovulation_length; i++) {
			Time sTime = new Time();
			sTime.set(OnceConstant._expectOvulation[i]);

			Calendar sOvulation = Calendar.getInstance();
			sOvulation.set(sTime.year, sTime.month, sTime.monthDay, 0, 0, 0);

			// 임신 기간 : 배란일 3일 전부터 배란일 2일 후
			Calendar sPregnancyStart = Calendar.getInstance();
			sPregnancyStart.setTime(MaTimeUtil.addDateDay(sOvulation.getTime(), -3));
			Calendar sPregnancyEnd = Calendar.getInstance();
			sPregnancyEnd.setTime(MaTimeUtil.addDateDay(sOvulation.getTime(), 2));

			if ((mParent.mTime.year == sPregnancyStart.get(Calendar.YEAR) && mParent.mTime.month == sPregnancyStart.get(Calendar.MONTH)) ||
					(mParent.mTime.year == sPregnancyEnd.get(Calendar.YEAR) && mParent.mTime.month == sPregnancyEnd.get(Calendar.MONTH))) {
				mCurrentMonthExpPregnancy.add(sOvulation);
			}
			if ((sBeforeMonth.get(Calendar.YEAR) == sPregnancyStart.get(Calendar.YEAR) && sBeforeMonth.get(Calendar.MONTH) == sPregnancyStart.get(Calendar.MONTH)) ||
					(sBeforeMonth.get(Calendar.YEAR) == sPregnancyEnd.get(Calendar.YEAR) && sBeforeMonth.get(Calendar.MONTH) == sPregnancyEnd.get(Calendar.MONTH))) {
				mBeforeMonthExpPregnancy.add(sOvulation);
			}
			if ((sNextMonth.get(Calendar.YEAR) == sPregnancyStart.get(Calendar.YEAR) && sNextMonth.get(Calendar.MONTH) == sPregnancyStart.get(Calendar.MONTH)) ||
					(sNextMonth.get(Calendar.YEAR) == sPregnancyEnd.get(Calendar.YEAR) && sNextMonth.get(Calendar.MONTH) == sPregnancyEnd.get(Calendar.MONTH))) {
				mNextMonthExpPregnancy.add(sOvulation);
			}
		}
	}

	/**
	 * Same filing as getMonthExpPregnancy, but for recorded ovulation days. It also rebuilds the
	 * static PeriodManager.mMonthPregnancyIndex from the entries whose window touches the current
	 * month.
	 */
	private void getMonthPregnancy() {

		mBeforeMonthPregnancy.clear();
		mCurrentMonthPregnancy.clear();
		mNextMonthPregnancy.clear();

		PeriodManager.mMonthPregnancyIndex.clear();

		int nLength = OnceConstant._realOvulation.length;

		Calendar sBeforeMonth = Calendar.getInstance();
		sBeforeMonth.set(mParent.mTime.year, mParent.mTime.month, mParent.mTime.monthDay);
		sBeforeMonth.add(Calendar.MONTH, -1);

		Calendar sNextMonth = Calendar.getInstance();
		sNextMonth.set(mParent.mTime.year, mParent.mTime.month, mParent.mTime.monthDay);
		sNextMonth.add(Calendar.MONTH, 1);

		for (int i = 0; i < nLength; i++) {
			Time sTime = new Time();
			sTime.set(OnceConstant._realOvulation[i]);

			// 임신 기간 : 배란일 3일 전부터 배란일 2일 후
			Calendar sOvulation = Calendar.getInstance();
			sOvulation.set(sTime.year, sTime.month, sTime.monthDay, 0, 0, 0);

			Calendar sPregnancyStart = Calendar.getInstance();
			sPregnancyStart.setTime(MaTimeUtil.addDateDay(sOvulation.getTime(), -3));
			Calendar sPregnancyEnd = Calendar.getInstance();
			sPregnancyEnd.setTime(MaTimeUtil.addDateDay(sOvulation.getTime(), 2));

			if ((mParent.mTime.year == sPregnancyStart.get(Calendar.YEAR) && mParent.mTime.month == sPregnancyStart.get(Calendar.MONTH)) ||
					(mParent.mTime.year == sPregnancyEnd.get(Calendar.YEAR) && mParent.mTime.month == sPregnancyEnd.get(Calendar.MONTH))) {

				mCurrentMonthPregnancy.add(sOvulation);
				// Only entries that match the current month register an index here. Previous-month
				// entries added to the current list below do not.
				PeriodManager.setPregnancyIndex(sOvulation);
			}
			if ((sBeforeMonth.get(Calendar.YEAR) == sPregnancyStart.get(Calendar.YEAR) && sBeforeMonth.get(Calendar.MONTH) == sPregnancyStart.get(Calendar.MONTH)) ||
					(sBeforeMonth.get(Calendar.YEAR) == sPregnancyEnd.get(Calendar.YEAR) && sBeforeMonth.get(Calendar.MONTH) == sPregnancyEnd.get(Calendar.MONTH))) {
				mBeforeMonthPregnancy.add(sOvulation);
				mCurrentMonthPregnancy.add(sOvulation);
			}
			if ((sNextMonth.get(Calendar.YEAR) == sPregnancyStart.get(Calendar.YEAR) && sNextMonth.get(Calendar.MONTH) == sPregnancyStart.get(Calendar.MONTH)) ||
					(sNextMonth.get(Calendar.YEAR) == sPregnancyEnd.get(Calendar.YEAR) && sNextMonth.get(Calendar.MONTH) == sPregnancyEnd.get(Calendar.MONTH))) {
				mNextMonthPregnancy.add(sOvulation);
			}
		}
	}

	/**
	 * True when the day falls inside any recorded period in the current list. The range is
	 * inclusive at both ends, because the test is "not after" the start and "not before" the end
	 * at 23:59:59. date keeps the current time of day from Calendar.getInstance.
	 */
	private boolean isMensesPeriod(int year, int month, int day) {
		Calendar date = Calendar.getInstance();
		date.set(year, month, day);
		for(HistoryData history : mCurrentMonthHistory) {
			Calendar start = Calendar.getInstance();
			Calendar end = Calendar.getInstance();

			start.set(history.getYear(), history.getMonth(), history.getDay(), 0, 0, 0);
			end.set(history.getEndYear(), history.getEndMonth(), history.getEndDay(), 23, 59, 59);

			if(start.after(date) == false && end.before(date) == false) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Same inclusive test against the previous month's records, used for the leading cells of the
	 * grid.
	 */
	private boolean isBeforeMensesPeriod(int year, int month, int day) {
		Calendar date = Calendar.getInstance();
		date.set(year, month, day);
		for(HistoryData history : mBeforeMonthHistory) {
			Calendar start = Calendar.getInstance();
			Calendar end = Calendar.getInstance();

			start.set(history.getYear(), history.getMonth(), history.getDay(), 0, 0, 0);
			end.set(history.getEndYear(), history.getEndMonth(), history.getEndDay(), 23, 59, 59);

			if(start.after(date) == false && end.before(date) == false) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Same inclusive test against the next month's records, used for the trailing cells.
	 */
	private boolean isNextMensesPeriod(int year, int month, int day) {
		Calendar date = Calendar.getInstance();
		date.set(year, month, day);
		for(HistoryData history : mNextMonthHistory) {
			Calendar start = Calendar.getInstance();
			Calendar end = Calendar.getInstance();

			start.set(history.getYear(), history.getMonth(), history.getDay(), 0, 0, 0);
			end.set(history.getEndYear(), history.getEndMonth(), history.getEndDay(), 23, 59, 59);

			if(start.after(date) == false && end.before(date) == false) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Uses strict before and after comparisons. date carries the current clock time while the span
	 * starts at 00:00:00, so the first day matches unless the clock reads exactly midnight.
	 */
	private boolean isExpMensesPeriod(int year, int month, int day) {
		Calendar date = Calendar.getInstance();
		date.set(year, month, day);
		for(HistoryCalendar history : mCurrentMonthExpHistory) {
			if(date.before(history.end) && date.after(history.start)) {
				return true;
			}
		}
		return false;
	}

	private boolean isExpBeforeMensesPeriod(int year, int month, int day) {

		Calendar date = Calendar.getInstance();
		date.set(year, month, day);
		for(HistoryCalendar history : mBeforeMonthExpHistory) {
			if(date.before(history.end) && date.after(history.start)) {
				return true;
			}
		}
		return false;
	}

	private boolean isExpNextMensesPeriod(int year, int month, int day) {
		Calendar date = Calendar.getInstance();
		date.set(year, month, day);
		for(HistoryCalendar history : mNextMonthExpHistory) {
			if(date.before(history.end) && date.after(history.start)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Rebuilds the fertile window from each stored ovulation day, from ovulation minus 3 days at
	 * 00:00:00 to ovulation plus 2 days at 23:59:59. An ovulation on day 15 covers days 12 to 17,
	 * the same six cells drawPeriod circles.
	 */
	private boolean isExpPregnancyPeriod(int year, int month, int day) {
		Calendar date = Calendar.getInstance();
		date.set(year, month, day);
		for(Calendar pregnancy: mCurrentMonthExpPregnancy) {

			Calendar start = Calendar.getInstance();
			start.setTime(MaTimeUtil.addDateDay(pregnancy.getTime(), -3));

			Calendar end = Calendar.getInstance();
			end.setTime(MaTimeUtil.addDateDay(pregnancy.getTime(), 2));
			end.set(Calendar.HOUR_OF_DAY, 23);
			end.set(Calendar.MINUTE, 59);
			end.set(Calendar.SECOND, 59);

			if(date.before(end) && date.after(start)) {
				return true;
			}
		}
		return false;
	}

	private boolean isExpBeforePregnancyPeriod(int year, int month, int day) {
		Calendar date = Calendar.getInstance();
		date.set(year, month, day);
		for(Calendar pregnancy: mBeforeMonthExpPregnancy) {

			Calendar start = Calendar.getInstance();
			start.setTime(MaTimeUtil.addDateDay(pregnancy.getTime(), -3));

			Calendar end = Calendar.getInstance();
			end.setTime(MaTimeUtil.addDateDay(pregnancy.getTime(), 2));
			end.set(Calendar.HOUR_OF_DAY, 23);
			end.set(Calendar.MINUTE, 59);
			end.set(Calendar.SECOND, 59);

			if(date.before(end) && date.after(start)) {
				return true;
			}
		}
		return false;
	}

	private boolean isExpNextPregnancyPeriod(int year, int month, int day) {
		Calendar date = Calendar.getInstance();
		date.set(year, month, day);
		for(Calendar pregnancy: mNextMonthExpPregnancy) {

			Calendar start = Calendar.getInstance();
			start.setTime(MaTimeUtil.addDateDay(pregnancy.getTime(), -3));

			Calendar end = Calendar.getInstance();
			end.setTime(MaTimeUtil.addDateDay(pregnancy.getTime(), 2));
			end.set(Calendar.HOUR_OF_DAY, 23);
			end.set(Calendar.MINUTE, 59);
			end.set(Calendar.SECOND, 59);

			if(date.before(end) && date.after(start)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Public check against the recorded ovulation windows of the current list, with the same
	 * window and strict comparisons as isExpPregnancyPeriod. Each call is logged.
	 */
	public boolean isPregnancyPeriod(int year, int month, int day) {

		Calendar date = Calendar.getInstance();
		date.set(year, month, day);
		
		MaLog.d(TAG, "isPregnancyPeriod year = ", Integer.toString(year), " month = ", Integer.toString(month), " day = ", Integer.toString(day));

		for (Calendar pregnancy : mCurrentMonthPregnancy) {

			Calendar start = Calendar.getInstance();
			start.setTime(MaTimeUtil.addDateDay(pregnancy.getTime(), -3));

			Calendar end = Calendar.getInstance();
			end.setTime(MaTimeUtil.addDateDay(pregnancy.getTime(), 2));
			end.set(Calendar.HOUR_OF_DAY, 23);
			end.set(Calendar.MINUTE, 59);
			end.set(Calendar.SECOND, 59);

			if (date.before(end) && date.after(start)) {
				return true;
			}
		}

		return false;
	}

	public boolean isBeforePregnancyPeriod(int year, int month, int day) {

		Calendar date = Calendar.getInstance();
		date.set(year, month, day);
		for (Calendar pregnancy : mBeforeMonthPregnancy) {

			Calendar start = Calendar.getInstance();
			start.setTime(MaTimeUtil.addDateDay(pregnancy.getTime(), -3));

			Calendar end = Calendar.getInstance();
			end.setTime(MaTimeUtil.addDateDay(pregnancy.getTime(), 2));
			end.set(Calendar.HOUR_OF_DAY, 23);
			end.set(Calendar.MINUTE, 59);
			end.set(Calendar.SECOND, 59);

			if (date.before(end) && date.after(start)) {
				return true;
			}
		}

		return false;
	}

	public boolean isNextPregnancyPeriod(int year, int month, int day) {

		Calendar date = Calendar.getInstance();
		date.set(year, month, day);

		for (Calendar pregnancy : mNextMonthPregnancy) {

			Calendar start = Calendar.getInstance();
			start.setTime(MaTimeUtil.addDateDay(pregnancy.getTime(), -3));

			Calendar end = Calendar.getInstance();
			end.setTime(MaTimeUtil.addDateDay(pregnancy.getTime(), 2));
			end.set(Calendar.HOUR_OF_DAY, 23);
			end.set(Calendar.MINUTE, 59);
			end.set(Calendar.SECOND, 59);

			if (date.before(end) && date.after(start)) {
				return true;
			}
		}

		return false;
	}

	/**
	 * Turns a touch point into a day of the month. The column is made 1-based, the row stays
	 * 0-based, and the day is the 1-based cell index minus the cell of day 1, plus one. For
	 * example, if day 1 is in cell 4, a tap in column 0 of row 1 gives 7 + 1 + 1 - 4 = 5, the same
	 * number doDraw prints there.
	 */
	private int calculateTapUpDay(float x, float y) {

		Calendar ca = Calendar.getInstance();
		ca.set(mViewCalendar.year, mViewCalendar.month, 1);
		int nStartDay = MaTimeUtil.startDayOfWeek(mContext, ca);
		int left = (int) (x / mWidth) + 1;
		int nMul = (int) (y / mHeight);

		return (nMul * 7) + left + 1 - nStartDay;
	}

	/**
	 * Reads the month's event rows from MagicdayDatabaseHelper into an array and draws one icon
	 * per row in the cell of its date. The slot and the icon depend on the type code and the
	 * comment text; unknown types draw nothing. The cursor is closed at the end whether or not it
	 * had rows.
	 */
	private void drawEvent(Canvas canvas) {
		
		Calendar sCal = Calendar.getInstance();
		sCal.set(Calendar.YEAR, mViewCalendar.year);
		sCal.set(Calendar.MONTH, mViewCalendar.month);
		sCal.set(Calendar.DATE, 1);

		// Zero-based column of day 1, so adding a day of the month gives that day's 1-based cell
		// index.
		int nFirstDate = MaTimeUtil.startDayOfWeek(mContext, sCal) - 1;

		Cursor cursor = MagicdayDatabaseHelper.getCalendarMonthData(mContext, mViewCalendar.toMillis(true));
		int nCnt = cursor.getCount();

		CalendarData[] data = new CalendarData[nCnt];

		Paint paint = new Paint();
		
		if (nCnt > 0) {
			
			int nIndex = 0;
			while (cursor.moveToNext()) {
				
				
				data[nIndex] = new CalendarData();
				data[nIndex].setId(cursor.getLong(cursor.getColumnIndexOrThrow("_id")));
				data[nIndex].setType(cursor.getInt(cursor.getColumnIndexOrThrow("magicday_type")));
				data[nIndex].setDate(cursor.getLong(cursor.getColumnIndexOrThrow("magicday_date")));
				data[nIndex].setComment(cursor.getString(cursor.getColumnIndexOrThrow("magicday_comment")));
				nIndex++;
			}

			int nType = 0;
			String strComment = null;
			Time time = null;

			for (int i = 0; i < nCnt; i++) {
				nType = data[i].getType();
				strComment = data[i].getComment();
				time = new Time();
				time.set(data[i].getDate());

				// A remainder of 0 means the last column, and then the quotient is one row too
				// far. That branch uses the position without the extra mHeight, and the later
				// subtraction of mHeight brings it back to the right row. For example, with day 1
				// in the fourth cell, day 4 gives index 7, which is column 6 of row 0. Day 5 gives
				// index 8, which is column 0 of row 1.
				int nMonthDay = time.monthDay + nFirstDate;
				int nMod = nMonthDay % 7;
				int nDiv = nMonthDay / 7;
				float nLeft = -100;
				float nTop = -100;

				// An index outside mHeightPosition leaves the top at -100, which draws the icon
				// off the view.
				if (nMod != 0) {
					nLeft = nMod - 1;
					if (nDiv >= 0 && nDiv < mHeightPosition.length)
						nTop = mHeight + mHeightPosition[nDiv];
				}
				else {
					nLeft = 6;
					if (nDiv >= 0 && nDiv < mHeightPosition.length)
						nTop = mHeightPosition[nDiv];
				}

				int nLeftPixel = (int) nLeft;
				int nTopPixel = (int) nTop;

				switch (nType) {
					case 0: // Heart Icon

						// Middle slot. Half the cell width minus half an icon centers the heart in
						// the cell. The comment "yes", or no comment at all, selects mHeartBitmap;
						// any other text selects mHeart1Bitmap.
						nLeftPixel = (int) (mWidth * nLeftPixel + ((mWidth / 2) - (mEventBitmapWidth / 2) - (mOneDpPixel / 2)));
						if (strComment != null && strComment.length() > 0) {
							
							if (strComment.equals("yes")) {
								if (mHeartBitmap != null)
									canvas.drawBitmap(mHeartBitmap, nLeftPixel, nTopPixel - mHeight + mEventTopMarginCircle, paint);
							}
							else {
								if (mHeart1Bitmap != null)
									canvas.drawBitmap(mHeart1Bitmap, nLeftPixel, nTopPixel - mHeight + mEventTopMarginCircle, paint);
							}
						}
						else {
							if (mHeartBitmap != null)
								canvas.drawBitmap(mHeartBitmap, nLeftPixel, nTopPixel - mHeight + mEventTopMarginCircle, paint);
					
						}
						break;

					case 1:

						// Right slot: one icon width plus the gap to the right of the center slot.
						nLeftPixel = (int) (mWidth * nLeftPixel + ((mWidth / 2) + (mEventBitmapWidth / 2) + mEventBitmapGap - (mOneDpPixel / 2)));
						
						if (mPillBitmap != null) {
							canvas.drawBitmap(mPillBitmap, nLeftPixel, nTopPixel - mHeight + mEventTopMarginCircle, paint);
						}
						break;

					case 2:

						// Left slot, one icon width plus the gap left of center. This type shows
						// the note icon only when the comment is not empty.
						if (strComment != null && strComment.length() > 0) {
							nLeftPixel = (int) (mWidth * nLeftPixel + ((mWidth / 2) - (mEventBitmapWidth / 2) - mEventBitmapGap - (mEventBitmapWidth) - (mOneDpPixel / 2)));
							if (mNoteBitmap != null)
								canvas.drawBitmap(mNoteBitmap, nLeftPixel, nTopPixel - mHeight + mEventTopMarginCircle, paint);
						}
						break;

					case 3:

						// Note icon only for a comment that is neither empty nor a single period.
						if (strComment != null && strComment.length() > 0 && !strComment.equals(".")) {
							nLeftPixel = (int) (mWidth * nLeftPixel + ((mWidth / 2) - (mEventBitmapWidth / 2) - mEventBitmapGap - (mEventBitmapWidth) - (mOneDpPixel / 2)));
							if (mNoteBitmap != null)
								canvas.drawBitmap(mNoteBitmap, nLeftPixel, nTopPixel - mHeight + mEventTopMarginCircle, paint);
						}
						break;

					case 4:
						// The comment here is a number list, and the note shows only when it holds
						// a value other than zero.
						if (strComment != null && !MaResourceUtil.isAllZero(MaResourceUtil.convertFromStringToArray(strComment))) {
							nLeftPixel = (int) (mWidth * nLeftPixel + ((mWidth / 2) - (mEventBitmapWidth / 2) - mEventBitmapGap - (mEventBitmapWidth) - (mOneDpPixel / 2)));
							if (mNoteBitmap != null)
								canvas.drawBitmap(mNoteBitmap, nLeftPixel, nTopPixel - mHeight + mEventTopMarginCircle, paint);
						}
						break;

					// This type always shows the note icon.
					case 5:
						
						nLeftPixel = (int) (mWidth * nLeftPixel + ((mWidth / 2) - (mEventBitmapWidth / 2) - mEventBitmapGap - (mEventBitmapWidth) - (mOneDpPixel / 2)));
						if (mNoteBitmap != null)
							canvas.drawBitmap(mNoteBitmap, nLeftPixel, nTopPixel - mHeight + mEventTopMarginCircle, paint);
						break;

					case 6:

						if (strComment != null && strComment.length() > 0 && !strComment.equals(".")) {
							nLeftPixel = (int) (mWidth * nLeftPixel + ((mWidth / 2) - (mEventBitmapWidth / 2) - mEventBitmapGap - (mEventBitmapWidth) - (mOneDpPixel / 2)));
							if (mNoteBitmap != null)
								canvas.drawBitmap(mNoteBitmap, nLeftPixel, nTopPixel - mHeight + mEventTopMarginCircle, paint);
						}
						break;

					default:
						break;
				}
			}
		}

		cursor.close();
	}

	/**
	 * Draws a pill icon in each viewed-month cell whose daily entry in a contraceptive record is 1
	 * or 3. Records are fetched by a key made of the four-digit year followed by the two-digit
	 * zero-based month. For example, month 3 gives the year's digits followed by 03. Records with
	 * a zero start date are skipped.
	 */
	private void drawContraceptive(Canvas canvas) {
		
		String yearMonth = String.format("%04d%02d", mViewCalendar.year, mViewCalendar.month);
		ArrayList<ContraceptiveData> items = ContraceptiveDatabaseHelper.getMonthContraceptive(mContext, Integer.parseInt(yearMonth));
		Paint paint = new Paint();
		
		MaLog.d(TAG, "drawContraceptive yearMonth = ", yearMonth);
		
		for (int i=0; i < items.size(); i++) {
	
			ContraceptiveData item = items.get(i);
			
			if (item.mStartDate == 0) {
				continue;
			}
			
			Calendar startCal = MaTimeUtil.getCalendarStartDate(item.mStartDate);
			int startMonth = startCal.get(Calendar.MONTH);
			MaLog.d(TAG, "drawContraceptive startMonth = ", Integer.toString(startMonth), " mViewCalendar.month = ", Integer.toString(mViewCalendar.month));
			// One entry per day counted from the record's start date. Entry j belongs to start
			// date + j days.
			int drugArray[] = MaResourceUtil.convertFromStringToArray(item.mDrugCheck);
			int startDay = 1;

			for (int j=0; j < drugArray.length; j++) {

				Calendar drugCal =  MaTimeUtil.getCalendarStartDate(item.mStartDate);
				drugCal.add(Calendar.DAY_OF_MONTH, j);
				
				int drugMonth = drugCal.get(Calendar.MONTH);
				
				// When the record starts in the shown month, startDay is that start day, and the
				// cell index is startDay + j shifted by the first-of-month column.
				if (startMonth == mViewCalendar.month) {
					 startDay = startCal.get(Calendar.DAY_OF_MONTH);
				}
				
				MaLog.d(TAG, "drawContraceptive drugMonth = ", Integer.toString(drugMonth), " mViewCalendar.month = ", Integer.toString(mViewCalendar.month), " startDay = ", Integer.toString(startDay));
		
				if (drugMonth == mViewCalendar.month) {
					
					Calendar sCal = Calendar.getInstance();
					sCal.set(mViewCalendar.year, mViewCalendar.month, 1, 0, 0, 0);
					// Startday minus 2 makes the position zero-based. With startDay 1 and j 0 this
					// gives the cell of day 1.
					int dayOfWeek = MaTimeUtil.startDayOfWeek(mContext, sCal) - 1 - 1;
					int position = startDay + dayOfWeek + j;
					int nLeftValue = position % 7; 
					int nTopValue = position / 7;
					int nType = drugArray[j];
					
					MaLog.d(TAG, "drawContraceptive drug index = ", Integer.toString(j), " type = ", Integer.toString(nType), " dayOfWeek = ", Integer.toString(dayOfWeek), " leftValue = ", Integer.toString(nLeftValue), " topValue = ", Integer.toString(nTopValue));
					
					if (nType == 1 || nType == 3) {

						int nLeft =  (int) (mWidth * nLeftValue + ((mWidth / 2) + (mEventBitmapWidth / 2) + mEventBitmapGap - (mOneDpPixel / 2)));
						// Row origin from onDraw. The pill uses the same right-hand slot as
						// drawEvent's type 1 icon.
						float fTop =  mHeightPosition[nTopValue];
					
						MaLog.d(TAG, "drawContraceptive nLeft = ", Integer.toString(nLeft), " top = ", Float.toString(fTop), " mHeight = ", Float.toString(mHeight), " mEventTopMarginCircle = ", Float.toString(mEventTopMarginCircle));
						canvas.drawBitmap(mPillBitmap, nLeft, fTop + mEventTopMarginCircle, paint);
					}
				}
				else {
					startDay--;
				}
			}
		}
	}

	/**
	 * The gesture detector sees every event first, and only a handled fling stops it here. Taps
	 * fall through to the default View handling, which still runs because init made the view
	 * clickable.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
	
		if (mGestureDetector != null && event != null) {
			if (mGestureDetector.onTouchEvent(event))
				return true;
		}

		return super.onTouchEvent(event);
	}

	/**
	 * Every size is a fixed share of the cell. For a 700 by 600 view, a cell is 100 by 100.
	 * Circles are 47 px with a left margin of 50 - 23.5 = 26.5 and a top margin of 12. Icons are
	 * 19 px with a 7 px gap and sit 66 px down, and the font is 28.
	 */
	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {

		mWidth = w / 7f;
		mHeight = h / 6f;

		mBitmapWidth = (mHeight * 47) / 100;
		mEventBitmapWidth = (mHeight * 19) / 100;
		mEventBitmapGap = (mHeight * 7) / 100;
		mLeftMarginCircle = (mWidth / 2) - (mBitmapWidth / 2);
		mTopMarginCircle = (mHeight * 12) / 100;

		mEventTopMarginCircle = (mHeight * 66) / 100;

		// Cast before dividing, so the font size is truncated to whole pixels.
		mFontSize = ((int) (mHeight * 28)) / 100; // Font size
		mRectLineWidth = mHeight * 3 / 100; // Rect Line size

		mForeground.setStyle(Paint.Style.FILL);
		mForeground.setTextSize(mFontSize);
		mForeground.setTypeface(mTypeface);
		mForeground.setTextAlign(Paint.Align.CENTER);
		mFontMetrics = mForeground.getFontMetrics();
		mFontHeight = mFontMetrics.descent - mFontMetrics.ascent;

		// The baseline is half a text height below the circle's center, which centers the digits.
		// For one device identifier the correction is a full dp instead of half.
		if (Build.DEVICE.contains("SHW-M250")) {
			mFontY = mTopMarginCircle + (mBitmapWidth/2) + (mFontHeight/2) - mOneDpPixel;
		}
		else {
			mFontY = mTopMarginCircle + (mBitmapWidth/2) + (mFontHeight/2) - (mOneDpPixel/2);
		}
		
		MaLog.d(TAG, "onSizeChanged mBitmapWidth = ", Float.toString(mBitmapWidth), " mEventBitmapWidth = ", Float.toString(mEventBitmapWidth), " mHeight = ", Float.toString(mHeight));
		MaLog.d(TAG, "onSizeChanged mFontHeight = ", Float.toString(mFontHeight), " mTopMarginCircle = ", Float.toString(mTopMarginCircle));


		MaLog.d(TAG, "onSizeChanged mLeftMarginCircle = ", Float.toString(mLeftMarginCircle), " mFontY = ", Float.toString(mFontY));
		super.onSizeChanged(w, h, oldw, oldh);
	}

	/**
	 * The drawing sequence for each frame: fresh bitmaps, cleared menu flag, rebuilt month lists,
	 * parent list refresh, background, then grid lines. The grid lines store the cell origins that
	 * doDraw and every circle and icon helper read, so the loops below must run before doDraw.
	 */
	@Override
	protected void onDraw(Canvas canvas) {

		// make circle and event bitmaps
		makeBitmaps();
		System.gc();

		isMenuOpen = false;
		getMonthHistory();
		getMonthExtHistory();
		getMonthPregnancy();
		getMonthExpPregnancy();

		// mPaint is assigned once at declaration and never set again, so the parent list is
		// refreshed on every draw.
		if (mPaint != null) {
			mParent.updateCalendarList();
		}

		Paint backgroundPaint = new Paint();
		backgroundPaint.setColor(getResources().getColor(R.color.color_f8f3ef));
		canvas.drawRect(0, 0, getWidth(), getHeight(), backgroundPaint);

		// Draw Line
		Paint linePaint = new Paint();
		linePaint.setColor(getResources().getColor(R.color.color_b3e8e3dc));		
		
		// 가로
		for(int i = 0; i < 5; i++) {
			canvas.drawRect(0, (mHeight* (i+1))  - mOneDpPixel/2, getWidth(), (mHeight * (i+1)) + mOneDpPixel/2, linePaint);
			mHeightPosition[i+1] = (mHeight* (i + 1)) + 2f;
		}
		
		// 세로
		for(int j = 0; j < 7; j++) {
			if(j <= 2) {
				canvas.drawRect((mWidth * (j+1)) - mOneDpPixel, 0, (mWidth * (j+1)), getHeight(), linePaint);
			}
			else {
				canvas.drawRect((mWidth * (j+1)) - mOneDpPixel/2 , 0, (mWidth * (j+1)) + mOneDpPixel/2, getHeight(), linePaint);
			}
			mWidthPosition[j] = (mWidth * j) + 2 - mOneDpPixel/2;
		}

		doDraw(canvas);
	}

	/**
	 * Lays out 42 cells. Cells before startDay show the end of the previous month, the numDays
	 * cells from startDay show this month, and the rest show the next month from day 1. Each
	 * number's color comes from the first period or fertile list that contains it. The cell then
	 * gets the selection fill and today outline, after which events and, for a logged-in user,
	 * pills are drawn.
	 */
	private void doDraw(Canvas canvas) {
		
		Calendar calendar = Calendar.getInstance(Locale.US);
		calendar.setFirstDayOfWeek(Calendar.SUNDAY);
		calendar.set(mViewCalendar.year, mViewCalendar.month, 1);
		int startDay = MaTimeUtil.startDayOfWeek(mContext, calendar);
		// Day 0 of the next month is the last day of this month under lenient Calendar handling,
		// which gives the month length. Day 0 of this month likewise gives the previous month's
		// last day.
		calendar.set(mViewCalendar.year, mViewCalendar.month + 1, 0);
		int numDays = calendar.get(Calendar.DATE);
		calendar.set(mViewCalendar.year, mViewCalendar.month, 0);
		// The first previous-month number shown in row 0. With a 30-day previous month and day 1
		// in cell 4, this is 30 - 4 + 2 = 28, so cells 1 to 3 show 28, 29 and 30.
		int another_date = calendar.get(Calendar.DATE) - startDay + 2;
		// Circles are drawn before the numbers so the text sits on top of them.
		drawPeriod(startDay, canvas);

		int date = 1;
		int _date = 1;
		Time currTime = new Time();
		currTime.set(System.currentTimeMillis());
		for (int i = 0; i < 6; i++) {
			for (int j = 0; j < 7; j++) {

				// Day Draw
				if (i * 7 + j + 1 >= startDay && i * 7 + j + 1 < startDay + numDays) {
					
					// The order sets the priority: recorded period, then predicted period, then
					// recorded fertile window, then predicted. Only a recorded period draws its
					// circle here; the rest were already circled by drawPeriod.
					if (isMensesPeriod(mViewCalendar.year, mViewCalendar.month, date)) // 개인 생리 주기
					{
						drawUnderline(j, i, canvas, 0);
						mForeground.setColor(getResources().getColor(R.color.white));
					}
					else if (isExpMensesPeriod(mViewCalendar.year, mViewCalendar.month, date)) // 예상 생리 주기
					{
						mForeground.setColor(getResources().getColor(R.color.white));
					}
					else if (isPregnancyPeriod(mViewCalendar.year, mViewCalendar.month, date)) // 임신 주기
					{
						mForeground.setColor(getResources().getColor(R.color.white));
					}
					else if (isExpPregnancyPeriod(mViewCalendar.year, mViewCalendar.month, date)) // 예상 임신 주기
					{
						mForeground.setColor(getResources().getColor(R.color.white));
					}
					else {
						mForeground.setColor(getResources().getColor(R.color.color_545454));
					}

					if (Build.DEVICE.contains("SHW-M250")) {
						canvas.drawText("" + date, j * mWidth + mLeftMarginCircle + (mBitmapWidth/2) + mOneDpPixel, i * mHeight + mFontY, mForeground);
					}
					else {
						canvas.drawText("" + date, j * mWidth + mLeftMarginCircle + (mBitmapWidth/2), i * mHeight + mFontY, mForeground);
					}

					// The translucent selection fill is drawn after the number, over its cell.
					if ((mViewCalendar.year == OnceConstant.sSelectedYear) && (mViewCalendar.month == OnceConstant.sSelectedMonth) && (date == OnceConstant.sSelectedDay))
					{
						Paint sRectPaint = new Paint();
						sRectPaint.setStyle(Paint.Style.FILL);
						sRectPaint.setColor(getResources().getColor(R.color.color_33ff6753));
						canvas.drawRect(j * mWidth, i * mHeight, (j + 1) * mWidth,(i + 1) * mHeight, sRectPaint);
					}

					if (currTime.monthDay == date && currTime.month == mViewCalendar.month && currTime.year == mViewCalendar.year) {
						Paint sRectPaint = new Paint();
						sRectPaint.setStrokeWidth(mRectLineWidth);
						sRectPaint.setStyle(Paint.Style.STROKE);
						sRectPaint.setColor(getResources().getColor(R.color.color_808b8783));
						// This second setStrokeWidth replaces the one from mRectLineWidth, so the
						// today outline is 2 dp wide and inset by 1 dp.
						sRectPaint.setStrokeWidth(mOneDpPixel * 2);
						
						canvas.drawRect(j * mWidth + mOneDpPixel, i * mHeight + mOneDpPixel, (j + 1) * mWidth - mOneDpPixel, (i + 1) * mHeight - (mOneDpPixel/2), sRectPaint);
					}
					date++;
				}
				// 이전 달
				else if (i * 7 + j + 1 < startDay && i * 7 + j + 1 < startDay + numDays) {

					Calendar another_month = Calendar.getInstance();
					// Viewing month 0 means the leading cells belong to month 11 of the previous
					// year.
					if (mViewCalendar.month == 0) {
						another_month.set(mViewCalendar.year - 1, 11, another_date);
					} else {
						another_month.set(mViewCalendar.year, mViewCalendar.month - 1, another_date);
					}

					if (isBeforeMensesPeriod(another_month.get(Calendar.YEAR), another_month.get(Calendar.MONTH), another_month.get(Calendar.DATE))) {
						drawUnderline(j, i, canvas, 1);
						mForeground.setColor(getResources().getColor(R.color.color_80ffffff));
					} else if (isExpBeforeMensesPeriod(another_month.get(Calendar.YEAR), another_month.get(Calendar.MONTH), another_month.get(Calendar.DATE))) {
						mForeground.setColor(getResources().getColor(R.color.color_80ffffff));
					} else if (isBeforePregnancyPeriod(another_month.get(Calendar.YEAR), another_month.get(Calendar.MONTH), another_month.get(Calendar.DATE))) {
						mForeground.setColor(getResources().getColor(R.color.color_80ffffff));
					} else if (isExpBeforePregnancyPeriod(another_month.get(Calendar.YEAR), another_month.get(Calendar.MONTH), another_month.get(Calendar.DATE))) {
						mForeground.setColor(getResources().getColor(R.color.color_80ffffff));
					} else {
						mForeground.setColor(getResources().getColor(R.color.color_33545454));
					}

					if (Build.DEVICE.contains("SHW-M250")) {
						canvas.drawText("" + another_date, j * mWidth + mLeftMarginCircle + (mBitmapWidth/2) + mOneDpPixel, i * mHeight + mFontY, mForeground);
					}
					else {
						canvas.drawText("" + another_date, j * mWidth + mLeftMarginCircle + (mBitmapWidth/2), i * mHeight + mFontY, mForeground);
					}

					another_date++;

					if (currTime.monthDay == another_month.get(Calendar.DATE) && currTime.month == another_month.get(Calendar.MONTH) && currTime.year == another_month.get(Calendar.YEAR)) {
						
						Paint sRectPaint = new Paint();
						sRectPaint.setStrokeWidth(mRectLineWidth);
						sRectPaint.setStyle(Paint.Style.STROKE);
						sRectPaint.setColor(getResources().getColor(R.color.color_808b8783));
						sRectPaint.setStrokeWidth(mOneDpPixel * 2);
						
						canvas.drawRect(j * mWidth + mOneDpPixel, i * mHeight + mOneDpPixel, (j + 1) * mWidth - mOneDpPixel, (i + 1) * mHeight - (mOneDpPixel/2), sRectPaint);
					}
				} 
				// 다음 달
				else if (i * 7 + j + 1 >= startDay + numDays) {

	
					Calendar other_month = Calendar.getInstance();
					// Viewing month 11 means the trailing cells belong to month 0 of the next
					// year.
					if (mViewCalendar.month == 11) {
						other_month.set(mViewCalendar.year + 1, 0, _date);
					} else {
						other_month.set(mViewCalendar.year, mViewCalendar.month + 1, _date);
					}

					if (isNextMensesPeriod(other_month.get(Calendar.YEAR), other_month.get(Calendar.MONTH), other_month.get(Calendar.DATE))) {
						drawUnderline(j, i, canvas, 1);
						mForeground.setColor(getResources().getColor(R.color.color_80ffffff));
					} else if (isExpNextMensesPeriod(other_month.get(Calendar.YEAR), other_month.get(Calendar.MONTH), other_month.get(Calendar.DATE))) {
						mForeground.setColor(getResources().getColor(R.color.color_80ffffff));
					} else if (isNextPregnancyPeriod(other_month.get(Calendar.YEAR), other_month.get(Calendar.MONTH), other_month.get(Calendar.DATE))) {
						mForeground.setColor(getResources().getColor(R.color.color_80ffffff));
					} else if (isExpNextPregnancyPeriod(other_month.get(Calendar.YEAR), other_month.get(Calendar.MONTH), other_month.get(Calendar.DATE))) {
						mForeground.setColor(getResources().getColor(R.color.color_80ffffff));
					} else {
						mForeground.setColor(getResources().getColor(R.color.color_33545454));
					}

					if (Build.DEVICE.contains("SHW-M250")) {
						canvas.drawText("" + _date, j * mWidth + mLeftMarginCircle + (mBitmapWidth/2) + mOneDpPixel, i * mHeight + mFontY, mForeground);
					}
					else {
						canvas.drawText("" + _date, j * mWidth + mLeftMarginCircle + (mBitmapWidth/2), i * mHeight + mFontY, mForeground);				
					}
					
					_date++;

					if (currTime.monthDay == other_month.get(Calendar.DATE) && currTime.month == other_month.get(Calendar.MONTH) && currTime.year == other_month.get(Calendar.YEAR)) {
						
						Paint sRectPaint = new Paint();
						sRectPaint.setStrokeWidth(mRectLineWidth);
						sRectPaint.setStyle(Paint.Style.STROKE);
						sRectPaint.setColor(getResources().getColor(R.color.color_808b8783));
						sRectPaint.setStrokeWidth(mOneDpPixel * 2);
						
						canvas.drawRect(j * mWidth + mOneDpPixel, i * mHeight + mOneDpPixel, (j + 1) * mWidth - mOneDpPixel, (i + 1) * mHeight - (mOneDpPixel/2), sRectPaint);
					
					}
				}
			}
		}

		drawEvent(canvas);

		// Pill icons are drawn only when the stored login preference is true.
		if (MaPreference.getPreferences(OnceConstant.sContext, "is_done_login", false)) {

			drawContraceptive(canvas);
		}
	}

	/**
	 * Draws circles for predicted ovulation windows, recorded ovulation windows and predicted
	 * periods whose date lies between the first of the previous month and the last day of the next
	 * month. Each date is converted to a day offset from the first of the shown month: monthDay -
	 * 1 for this month, plus numDays for the next month. For the previous month, subtracting
	 * anotherDate + nStartDays comes to monthDay - 1 minus the previous month's last day.
	 */
	private void drawPeriod(int nStartDay, Canvas canvas) {
		Time sTime = new Time();
		Time sExpTime = new Time();
		Time sRealTime = new Time();
		Time sCalendarTime = new Time();
		sCalendarTime.set(mViewCalendar.year, mViewCalendar.month, mViewCalendar.year);
		Time sCurrTime = new Time();
		sCurrTime.set(System.currentTimeMillis());


		// 이번달 1일
		Calendar sStart = Calendar.getInstance();
		sStart.set(mViewCalendar.year, mViewCalendar.month, 1);
		int nStartDays = MaTimeUtil.startDayOfWeek(mContext, sStart);

		sStart.set(mViewCalendar.year, mViewCalendar.month + 1, 0);
		int numDays = sStart.get(Calendar.DATE);
		sStart.set(mViewCalendar.year, mViewCalendar.month, 0);

		// 전월의 1주를 채우는 시작 date
		int anotherDate = sStart.get(Calendar.DATE) - nStartDays;

		// 달력 기준점 설정
		Calendar currCal = Calendar.getInstance();
		currCal.set(mViewCalendar.year, mViewCalendar.month, 1, mViewCalendar.hour, mViewCalendar.minute, mViewCalendar.second);// 이번달
		currCal.add(Calendar.MONTH, -1);

		Calendar currCal2 = Calendar.getInstance();
		currCal2.set(mViewCalendar.year, mViewCalendar.month, mViewCalendar.monthDay, mViewCalendar.hour, mViewCalendar.minute,mViewCalendar.second);// 다음달 마지막 날
		currCal2.add(Calendar.MONTH, +1);
		// The upper bound is the last day of the month after the shown one.
		currCal2.set(Calendar.DATE, currCal2.getActualMaximum(Calendar.DATE));

		// 배란일 예측
		int nOvu = OnceConstant._expectOvulation.length;

		for (int i = 0; i < nOvu; i++) {
			if (OnceConstant._expectOvulation[i] != 0) {

				sExpTime.set(OnceConstant._expectOvulation[i]);
				Calendar cal = Calendar.getInstance();
				cal.set(sExpTime.year, sExpTime.month, sExpTime.monthDay,sExpTime.hour, sExpTime.minute, sExpTime.second);

				if (MaTimeUtil.isBetweenDay(currCal, currCal2, cal)) {
					// 이번달
					if (sExpTime.year == mViewCalendar.year && sExpTime.month == mViewCalendar.month) {
						// Zero-based offset of the ovulation day from the first of the shown
						// month.
						int nDate = sExpTime.monthDay - 1;

						for (int j = 0; j < 6; j++) {
							Calendar cal_ = Calendar.getInstance();
							cal_.set(sExpTime.year, sExpTime.month,sExpTime.monthDay, sExpTime.hour, sExpTime.minute, sExpTime.second);
							// j runs 0..5 for offsets -3..+2. j == 3 is the ovulation day, and the
							// rest are fertile days. Days inside the shown month use the
							// full-opacity types 0 and 1; days outside it use the faded types 2
							// and 3.
							cal_.add(Calendar.DATE, j - 3);

							if (cal_.get(Calendar.YEAR) == mViewCalendar.year && cal_.get(Calendar.MONTH) == mViewCalendar.month) {
								if (j == 3) { // 배란일
									drawExpPregnancyCircle(0, nStartDay, nDate,canvas);
								} else { // 임신가능날짜
									drawExpPregnancyCircle(1, nStartDay, nDate + j - 3,canvas);
								}
							} else {
								if (j == 3) { // 배란일
									drawExpPregnancyCircle(2, nStartDay, nDate,canvas);
								} else { // 임신가능날짜
									drawExpPregnancyCircle(3, nStartDay, nDate + j - 3,canvas);
								}
							}
						}
					}
					// 다음달
					if (sExpTime.year == currCal2.get(Calendar.YEAR) && sExpTime.month == currCal2.get(Calendar.MONTH)) {
						// Days of the next month follow the shown month's numDays in offset terms.
						int nDate = sExpTime.monthDay - 1 + numDays;

						for (int j = 0; j < 6; j++) {
							Calendar cal_ = Calendar.getInstance();
							cal_.set(sExpTime.year, sExpTime.month,sExpTime.monthDay, sExpTime.hour, sExpTime.minute, sExpTime.second);
							cal_.add(Calendar.DATE, j - 3);
							if (cal_.get(Calendar.YEAR) == mViewCalendar.year && cal_.get(Calendar.MONTH) == mViewCalendar.month) {
								if (j == 3) { // 배란일
									drawExpPregnancyCircle(0, nStartDay, nDate,canvas);
								} else { // 임신가능날짜
									drawExpPregnancyCircle(1, nStartDay, nDate + j - 3,canvas);
								}
							} else {
								if (j == 3) { // 배란일
									drawExpPregnancyCircle(2, nStartDay, nDate,canvas);
								} else { // 임신가능날짜
									drawExpPregnancyCircle(3, nStartDay, nDate + j - 3,canvas);
								}
							}
						}
					}
					// 이전달
					if (sExpTime.year == currCal.get(Calendar.YEAR) && sExpTime.month == currCal.get(Calendar.MONTH)) {
						// With a 30-day previous month, day 29 gives an offset of -2, which lands
						// in the second leading cell.
						int nDate = sExpTime.monthDay - 1 - anotherDate - nStartDays;

						for (int j = 0; j < 6; j++) {
							Calendar cal_ = Calendar.getInstance();
							cal_.set(sExpTime.year, sExpTime.month,sExpTime.monthDay, sExpTime.hour, sExpTime.minute, sExpTime.second);
							cal_.add(Calendar.DATE, j - 3);

							if (cal_.get(Calendar.YEAR) == mViewCalendar.year && cal_.get(Calendar.MONTH) == mViewCalendar.month) {
								if (j == 3) { // 배란일
									drawExpPregnancyCircle(0, nStartDay, nDate,canvas);
								} else { // 임신가능날짜
									
									drawExpPregnancyCircle(1, nStartDay, nDate + j - 3, canvas);
								}
							} else {
								if (j == 3) { // 배란일
									drawExpPregnancyCircle(2, nStartDay, nDate, canvas);
								} else { // 임신가능날짜
									drawExpPregnancyCircle(3, nStartDay, nDate + j - 3, canvas);
								}
							}
						}
					}
				}
			}
		}

		// 실제배란일
		int nRealOvulLength = OnceConstant._realOvulation.length;

		for (int i = 0; i < nRealOvulLength; i++) {
			if (OnceConstant._realOvulation[i] != 0) {

				sRealTime.set(OnceConstant._realOvulation[i]);

				Calendar cal = Calendar.getInstance();
				cal.set(sRealTime.year, sRealTime.month, sRealTime.monthDay, sRealTime.hour, sRealTime.minute, sRealTime.second);

				if (MaTimeUtil.isBetweenDay(currCal, currCal2, cal)) {
					// 이번달
					if (sRealTime.year == mViewCalendar.year && sRealTime.month == mViewCalendar.month) {
						
						// Recorded ovulation days use the same six-cell window and the same
						// drawing types as the predicted ones.
						int date = sRealTime.monthDay - 1;

						for (int j = 0; j < 6; j++) {

							Calendar cal_ = Calendar.getInstance();
							cal_.set(sRealTime.year, sRealTime.month, sRealTime.monthDay, sRealTime.hour, sRealTime.minute,sRealTime.second);
							cal_.add(Calendar.DATE, j - 3);

							if (cal_.get(Calendar.YEAR) == mViewCalendar.year && cal_.get(Calendar.MONTH) == mViewCalendar.month) {
								if (j == 3) { // 배란일
									drawExpPregnancyCircle(0, nStartDay, date,
											canvas);
								} else { // 임신가능날짜
									drawExpPregnancyCircle(1, nStartDay, date + j - 3, canvas);
								}
							}
			
							else {
								if (j == 3) { // 배란일
									drawExpPregnancyCircle(2, nStartDay, date,canvas);
								} else { // 임신가능날짜
									drawExpPregnancyCircle(3, nStartDay, date + j - 3, canvas);
								}
							}
						}
					}
					// 다음달
					if (sRealTime.year == currCal2.get(Calendar.YEAR) && sRealTime.month == currCal2.get(Calendar.MONTH)) {
						int date = sRealTime.monthDay - 1 + numDays;

						for (int j = 0; j < 6; j++) {

							Calendar cal_ = Calendar.getInstance();
							cal_.set(sRealTime.year, sRealTime.month, sRealTime.monthDay, sRealTime.hour, sRealTime.minute,sRealTime.second);	
							cal_.add(Calendar.DATE, j - 3);
							if (cal_.get(Calendar.YEAR) == mViewCalendar.year && cal_.get(Calendar.MONTH) == mViewCalendar.month) {
								if (j == 3) { // 배란일
									drawExpPregnancyCircle(0, nStartDay, date,canvas);
								} else { // 임신가능날짜
									drawExpPregnancyCircle(1, nStartDay, date + j - 3,canvas);
								}
							} else {
								if (j == 3) { // 배란일
									drawExpPregnancyCircle(2, nStartDay, date,canvas);
								} else { // 임신가능날짜
									drawExpPregnancyCircle(3, nStartDay, date + j - 3,canvas);
								}
							}
						}
					}
					// 이전달
					if (sRealTime.year == currCal.get(Calendar.YEAR) && sRealTime.month == currCal.get(Calendar.MONTH)) {
						int date = sRealTime.monthDay - 1 - anotherDate - nStartDays;

						for (int j = 0; j < 6; j++) {
							Calendar cal_ = Calendar.getInstance();
							cal_.set(sRealTime.year, sRealTime.month, sRealTime.monthDay, sRealTime.hour, sRealTime.minute, sRealTime.second);
							cal_.add(Calendar.DATE, j - 3);

							if (cal_.get(Calendar.YEAR) == mViewCalendar.year && cal_.get(Calendar.MONTH) == mViewCalendar.month) {
								if (j == 3) { // 배란일
									drawExpPregnancyCircle(0, nStartDay, date,
											canvas);
								} else { // 임신가능날짜
									drawExpPregnancyCircle(1, nStartDay, date
											+ j - 3, canvas);
								}
							} else {
								if (j == 3) { // 배란일
									drawExpPregnancyCircle(2, nStartDay, date,
											canvas);
								} else { // 임신가능날짜

									drawExpPregnancyCircle(3, nStartDay, date
											+ j - 3, canvas);
								}
							}
						}
					}
				}
			}
		}

		// 생리예정일 예측
		int real_length = OnceConstant._expectHistory.length;
		int mensesTerm = PeriodManager.getMensesTerm(OnceConstant.sContext);
		for (int ii = 0; ii < real_length; ii++) {

			if (OnceConstant._expectHistory[ii] != 0) {

				// From this index onward the contraceptive term sets how many days are circled,
				// matching getMonthExtHistory.
				if (ii == PeriodManager.mStartContraceptiveIndex) {
					mensesTerm = PeriodManager.mContraceptiveTerm;
				}

				sTime.set(OnceConstant._expectHistory[ii]);

				Calendar cal = Calendar.getInstance();
				cal.set(sTime.year, sTime.month, sTime.monthDay, sTime.hour, sTime.minute, sTime.second);

				if (MaTimeUtil.isBetweenDay(currCal, currCal2, cal)) {
					// 이번달
					if (sTime.year == mViewCalendar.year && sTime.month == mViewCalendar.month) {
						int date = sTime.monthDay - 1;

						for (int k = 0; k < mensesTerm; k++) {

							// Period days in the shown month are drawn with alpha 77, and those of
							// other months with 51.
							drawExpMensesCircle(nStartDay, date + k, canvas, 0);
						}
					}
					// 다음달
					if (sTime.year == currCal2.get(Calendar.YEAR) && sTime.month == currCal2.get(Calendar.MONTH)) {
						int date = sTime.monthDay - 1 + numDays;

						for (int k = 0; k < mensesTerm; k++) {
							drawExpMensesCircle(nStartDay, date + k, canvas, 1);
						}
					}
					// 이전달
					if (sTime.year == currCal.get(Calendar.YEAR)
							&& sTime.month == currCal.get(Calendar.MONTH)) {
						int date = sTime.monthDay - 1 - anotherDate - nStartDays;

						for (int k = 0; k < mensesTerm; k++) {

							drawExpMensesCircle(nStartDay, date + k, canvas, 1);
						}
					}
				}
			}
		}
	}

	/**
	 * Maps a day offset to a grid cell: left is the zero-based cell index, column left % 7 and row
	 * left / 7. For example, with day 1 in cell 4, offset 9 (day 10) gives left 12, which is
	 * column 5 of row 1. Negative offsets have a negative remainder and fail the >= 0 test, and
	 * offsets past the sixth row fail the row bound, so off-grid days draw nothing.
	 */
	private void drawExpMensesCircle(int nStartDay, int date, Canvas canvas,
			int circle_type) {

		int left = nStartDay + date - 1;

		float fLeft = -100f;
		if (left % 7 >= 0 && left % 7 < mWidthPosition.length) {
			fLeft = mWidthPosition[left % 7];
		}

		float fTop = -100f;
		if (left / 7 >= 0 && left / 7 < mHeightPosition.length) {
			fTop = mHeightPosition[left / 7];
		}

		if (fLeft >= 0 && fTop >= 0) {
			switch (circle_type) {
			case 0: // 이번달
				drawBitmapCircle(fTop, fLeft, mPeriodBitmap, canvas, 77);
				break;
			case 1: // 다른달
				drawBitmapCircle(fTop, fLeft, mPeriodBitmap, canvas, 51);
				break;
			default:
				break;
			}
		}
	}

	/**
	 * Same cell mapping as drawExpMensesCircle. Types 0 and 1 draw the ovulation and fertile
	 * bitmaps at full opacity; types 2 and 3 draw them at alpha 51.
	 */
	private void drawExpPregnancyCircle(int circle_type, int nStartDay,int date, Canvas canvas) {
		int left = nStartDay + date - 1;

		float fLeft = -100f;
		if ((left % 7 >= 0) && (left % 7 < mWidthPosition.length))
		{
			fLeft = mWidthPosition[left % 7];
		}

		float fTop = -100f;
		if (left / 7 >= 0 && left / 7 < mHeightPosition.length) {
			fTop = mHeightPosition[left / 7];
		}

		if (fLeft >= 0 && fTop >= 0) {
			switch (circle_type) {
				case 0: // 배란일
					drawBitmapCircle(fTop, fLeft, mOvaluationBitmap, canvas, 255);
					break;
				case 1: // 임신가능
					drawBitmapCircle(fTop, fLeft, mPregnancyBitmap, canvas, 255);
					break;
				case 2: // 다른달
					drawBitmapCircle(fTop, fLeft, mOvaluationBitmap, canvas, 51);
					break;
				case 3: // 다른달
					drawBitmapCircle(fTop, fLeft, mPregnancyBitmap, canvas, 51);
					break;
				default:
					break;
			}
		}
	}

	/**
	 * For the first recorded fertile window in the current list that contains the day, returns
	 * MaTimeUtil.diffOfDate from the window start, which is ovulation minus 3 days, to that day.
	 * Returns 0 when no window contains it.
	 */
	public int diffFromStartDay(int year, int month, int day) {

		Calendar sCurr = Calendar.getInstance();
		sCurr.set(year, month, day);

		for (Calendar pregnancy : mCurrentMonthPregnancy) {

			Calendar start = Calendar.getInstance();
			start.setTime(MaTimeUtil.addDateDay(pregnancy.getTime(), -3));

			Calendar end = Calendar.getInstance();
			end.setTime(MaTimeUtil.addDateDay(pregnancy.getTime(), 2));
			end.set(Calendar.HOUR_OF_DAY, 23);
			end.set(Calendar.MINUTE, 59);
			end.set(Calendar.SECOND, 59);

			if (sCurr.before(end) && sCurr.after(start)) {
				return MaTimeUtil.diffOfDate(start.getTime(), sCurr.getTime());
			}
		}
		return 0;
	}

	/**
	 * Draws the period circle in column x and row y, the grid indexes doDraw passes. Type 0 is
	 * full opacity, type 1 is alpha 51, and any other type draws nothing.
	 */
	private void drawUnderline(int x, int y, Canvas canvas, int underlineType) {

		float left = -100f;

		if (x % 7 < mWidthPosition.length)
			left = mWidthPosition[x];

		float top = -100f;
		if (y < mHeightPosition.length)
			top = mHeightPosition[y];

		switch (underlineType) {
			case 0: // 이번달 생리
				drawBitmapCircle(top, left, mPeriodBitmap, canvas, 255);
				break;
	
			case 1: // 다른달 생리
				drawBitmapCircle(top, left, mPeriodBitmap, canvas, 51);
				break;
		}
	}

	/**
	 * Shifts a cell origin by the circle margins so the bitmap is centered horizontally and sits
	 * mTopMarginCircle below the row top. A null bitmap, as before the first size change, is
	 * skipped.
	 */
	private void drawBitmapCircle(float fTop, float fLeft, Bitmap bitmap, Canvas canvas, int alpha) {
	
		if (mPaint != null && bitmap != null ) {
			mPaint.setAlpha(alpha);
			mPaint.setAntiAlias(true);
			fLeft += mLeftMarginCircle - (mOneDpPixel / 2);
			fTop += mTopMarginCircle + (mOneDpPixel / 2);

			canvas.drawBitmap(bitmap, fLeft, fTop, mPaint);
		}
	}

	/**
	 * Returns the live month object, so changing it changes what this view lays out.
	 */
	Time getTime() {
		return mViewCalendar;
	}

	/**
	 * Replaces the month reference as given. It does not pin the day to 1 or request a redraw;
	 * init does both.
	 */
	void setTime (Time time) {
		mViewCalendar = time;
	}

	/**
	 * Called by the owner around a month transition to block gestures while it runs.
	 */
	void setAnimate(boolean animate) {
		isAnimate = animate;
	}

	boolean getIsAnimate() {
		return isAnimate;
	}

	/**
	 * Requests garbage collection before scheduling a redraw. init and the tap handler both reach
	 * this override.
	 */
	@Override
	public void invalidate() {

		System.gc();
		super.invalidate();
	}

	@Override
	public void postInvalidate() {

		System.gc();
		super.postInvalidate();
	}

	/**
	 * Holds one predicted period span, from 00:00:00 on its first day to 23:59:59 on its last.
	 */
	private class HistoryCalendar
	{
		public Calendar start;
		public Calendar end;
	}
}
