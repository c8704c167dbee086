/*
 * Draws a month calendar as a grid of 7 columns and 6 rows and handles gestures on it. loadInfo
 * and calcDateStep1 turn the host activity's start date, cycle length and period setting into 50
 * predicted period starts and ovulation dates. drawBox marks these as small coloured triangles in
 * the viewed month, and fillHistory with drawHistory marks them in the neighbouring months. Events
 * and history rows from MagicdayDBAdapter add squares and circles. A horizontal fling asks the
 * host to show another month. A tap on a day stores that day in shared preferences and opens the
 * QuickLink popup, which reads the day back to toggle events and history for it.
 */
package net.melvono.wzdworks.magicday;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.text.format.Time;
import android.util.Log;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TableRow;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

public class MagicdayView extends View {
	
	/**
	 * Month being shown. init sets monthDay to 1, and the grid arithmetic reads mostly its year
	 * and month.
	 */
	public Time mViewCalendar;
	
	SharedPreferences prefs;
	/**
	 * The tap handler writes these preference files and QuickLink reads them, passing the touched
	 * date and the popup position from one to the other.
	 */
	SharedPreferences prefs_touch;
	SharedPreferences prefs_quicklink;
	
	private static final String KEY_TOUCH_YEAR = "key_touch_year";
	private static final String KEY_TOUCH_MONTH = "key_touch_month";
	private static final String KEY_TOUCH_DATE = "key_touch_date";
	/**
	 * insertOrRemoveEvent stores a random number under this key after each event insert or delete.
	 */
	private static final String KEY_TOUCH_HIDDEN = "key_touch_hidden";
	private static final String KEY_TOUCH = "key_touch";

	private static final String KEY_QUICKLINK = "key_quicklink";
	private static final String KEY_QUICKLINK_VALUE = "key_quicklink_value";
	
	// Display density scale
	private static float mScale = 0f;
	/**
	 * Leg length of each triangle marker, a third of a cell width. It is static, so the latest
	 * onSizeChanged of any instance sets it for all.
	 */
	private static float mSize = 0f;
	
	private static int MONTH_DAY_TEXT_SIZE = 16;	
	/**
	 * Cell width and height in pixels, set in onSizeChanged.
	 */
	private float mWidth, mHeight;
	
	public int _selectedYear = 0;
    public int _selectedMonth = 0;
    public int _selectedDate = 0;
    private int _selectedCycle;
    /**
     * Period length in days. loadInfo adds 3 to the host's stored value.
     */
    private int _selectedPeriod;
	
    private Time mToday;
    private Magicday magicday;
    private Time mSavedTime = new Time();
    
    /**
     * Day number under the last tap. It can be zero, negative or past the month's end when the tap
     * lands on a neighbouring month's cell.
     */
    private int _touchedDate;
    
    private GestureDetector mGestureDetector;
    
    public Time mOtherViewCalendar = new Time(); // others
    
    /**
     * Start of each of the next 50 predicted periods in epoch milliseconds. Entry 0 is the
     * selected start date itself.
     */
    private long _expect[] = new long[50];
    /**
     * Ovulation date for each entry of _expect, 14 days earlier.
     */
    private long _ovulation[] = new long[50];
    
    /**
     * Scratch lists of indexes into _expect and _ovulation whose dates fall in the month being
     * marked. drawBox and fillHistory reset them on each call and refill them, with -1 marking
     * unused slots.
     */
    private int mExpAry[] = new int[31];
    private int mOvuAry[] = new int[31];
    
    /**
     * Per-day marker codes for the neighbouring months, indexed by day minus one: -1 none, 0
     * period start, 1 later period day, 2 ovulation, 3 days around ovulation. Each code is also
     * the index into the colour arrays.
     */
    private int mPrevHistory[] = new int[38];	// 6 * 7 - 4
    private int mNextHistory[] = new int[38];	// 6 * 7 - 4
    
    /**
     * Left edge of each column and top edge of each row, each plus 2 pixels, filled by onDraw. Row
     * 0 keeps its initial 1, and the -1 entries stay until the first draw.
     */
    private float[] mWidthPosition = { 1, -1, -1, -1, -1, -1, -1 };
    private float[] mHeightPosition = { 1, -1, -1, -1, -1, -1 };
    
    private boolean isAnimate = false; // a flag used for animation and scroll 
    
    /**
     * onDraw clears this flag, so a new popup can open after the next redraw.
     */
    private boolean isMenuOpen = false; // a flag setted when dialog is opened
    
    MagicdayDBAdapter mDb;
    
    /**
     * Takes the host activity as context because init and checkValidDate read its selection fields
     * and the fling handler calls its goTo.
     */
    public MagicdayView(Magicday context) {
        super(context);

        // Runs only while the static mScale is still 0, that is for the first instance in the
        // process, so the text size is multiplied by the density once.
        if(mScale == 0f) {
        	mScale = getContext().getResources().getDisplayMetrics().density;
        	MONTH_DAY_TEXT_SIZE *= mScale;	// adjust 
        }
        
        setFocusable(true);
        setFocusableInTouchMode(true);
         
        // Uses the application context. onDraw opens the database before drawing and closes it
        // afterwards.
        mDb = new MagicdayDBAdapter(context.getApplicationContext());
        
        init(context);
    }
    
    /**
     * Copies the host's start date, cycle length and period setting. It must run before
     * calcDateStep1, which reads these fields. Example: a stored period value of 2 becomes a 5-day
     * period.
     */
    public void loadInfo(Magicday context) {
    	_selectedYear = context.mSelectedYear;
    	_selectedMonth = context.mSelectedMonth;
    	_selectedDate = context.mSelectedDate;
    	_selectedCycle = context.mSelectedCycle;
    	_selectedPeriod = context.mSelectedPeriod + 3;
    }
    
    /**
     * Calendar.set is lenient, so an overflowing day carries into later months. Example: start on
     * the 10th of a 31-day month that is followed by a 29-day month, with a 28-day cycle. For i =
     * 2 the day is 66, which normalizes to the 6th of the month after next, and the ovulation 14
     * days earlier falls on the 21st of the 29-day month.
     */
    public void calcDateStep1() {
    	// create Expect Date
    	for(int i = 0; i < 50; i++) {
    		// set(year, month, day) leaves the hour fields as they are, so each stored value
    		// carries the current time of day.
    		Calendar tempTime = Calendar.getInstance();
    		tempTime.set(_selectedYear, _selectedMonth, _selectedDate + (_selectedCycle * i));

    		_expect[i] = tempTime.getTimeInMillis();
    		
    		// create ovulation date (-14d)
    		tempTime.set(tempTime.get(Calendar.YEAR), tempTime.get(Calendar.MONTH), tempTime.get(Calendar.DAY_OF_MONTH) - 14);
    		_ovulation[i] = tempTime.getTimeInMillis();
    	}
    }
    
    // Prevent from collapse between menses and period dates.
    public boolean checkValidDate() {
    	loadInfo(magicday);
    	calcDateStep1();
    	
    	Time now1 = new Time();
    	Time now2 = new Time();
    	
    	now1.set(_expect[0]);
    	now2.set(_expect[1]);
    	
    	// Adding to monthDay and then calling toMillis normalizes any overflow into the following
    	// month.
    	now1.monthDay = now1.monthDay + _selectedPeriod;
    	now2.monthDay = now2.monthDay - 17;					// - 14 (ovulation date) - 3 (security bays)
    	
    	// if a period is longer than 14 days, the gap is 0 or minus value.
    	if(now1.toMillis(true) > now2.toMillis(true))
    		return false;
    	else
    		return true;
    }
    
    /**
     * Sets up the view calendar, today's date, the predictions and the gesture detector, in that
     * order.
     */
    public void init(final Magicday context) {
    	setFocusable(true);
        setClickable(true);

        magicday = context;
        
        mViewCalendar = new Time();
        
        long now = System.currentTimeMillis();
        
        // When called from the constructor, _selectedYear is still 0 here because loadInfo runs
        // further down, so the view starts at the current month.
        if(_selectedYear == 0) {
        	mViewCalendar.set(now);
        } else {
        	Time today = new Time();
        	// Time.set takes day, month and year in that order.
        	today.set(_selectedDate, _selectedMonth, _selectedYear);
        	mViewCalendar.set(today);
        }
        
        // Only whole months are shown, so the calendar is pinned to the first day of the month.
        mViewCalendar.monthDay = 1;
        
        mToday = new Time();
        mToday.set(now);
        
        loadInfo(context);
        calcDateStep1();
        
        mGestureDetector = new GestureDetector(getContext(), new GestureDetector.SimpleOnGestureListener() {
        	@Override
        	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        		boolean handled = false;
        		
        		// Flings are ignored while a month-change animation runs.
        		if(!isAnimate) {
            		int velocityXDiff = Math.abs((int)e2.getX() - (int)e1.getX());
            		int velocityYDiff = Math.abs((int)e2.getY() - (int)e1.getY());
            		// A fling needs at least 50 pixels of horizontal travel and no more vertical
            		// than horizontal travel, so vertical drags never change the month.
            		if (velocityXDiff >= 50 && velocityYDiff <= velocityXDiff) {
            			// Reuses the shared mOtherViewCalendar, so the same Time object is passed
            			// to goTo on every fling.
            			Time goTo = mOtherViewCalendar;
            			goTo.set(1, mViewCalendar.month, mViewCalendar.year);
            			// A leftward fling, with negative velocity, moves forward a month.
            			// normalize handles the change of year, for example December plus one
            			// becomes January of the next year.
            			if(velocityX < 0) {
            				goTo.month++;
            			} else {
            				goTo.month--;
            			}
            			goTo.normalize(true);
            			magicday.goTo(goTo, true);
            			
            			handled = true;
            		}
        		}
        		
        		return handled;
        	}
        	
        	@Override
        	public boolean onDown(MotionEvent e) {
        		return super.onDown(e);
        	}
        	
        	@Override
        	public boolean onSingleTapUp(MotionEvent event) {
        		// isMenuOpen blocks a second popup until onDraw clears the flag. Taps made during
        		// an animation are dropped.
        		if(!isMenuOpen && !isAnimate) {
	        		prefs_touch = magicday.getSharedPreferences(KEY_TOUCH, 0);
	        		prefs_quicklink = magicday.getSharedPreferences(KEY_QUICKLINK, 0);
	        		
        			Calendar cal = GregorianCalendar.getInstance();
            		cal.set(mViewCalendar.year, mViewCalendar.month, 1);
            		
        			// Number of days in the viewed month. Taps on the leading or trailing
        			// neighbour-month cells give a number outside 1..lastDay and open nothing.
        			int lastDay = cal.getActualMaximum(Calendar.DAY_OF_MONTH);
        			
        			_touchedDate = calculateTapUpDay(event.getX(), event.getY());
        			int where = 0;
        			if(_touchedDate > 0 && _touchedDate <= lastDay) {
        				isMenuOpen = true;
        				
        				// The touched date is committed before the popup is built because
        				// QuickLink.onCreate reads it back from the same preferences file.
        				SharedPreferences.Editor edit = prefs_touch.edit();
        				edit.putInt(KEY_TOUCH_YEAR, mViewCalendar.year);
        				edit.putInt(KEY_TOUCH_MONTH, mViewCalendar.month);
        				edit.putInt(KEY_TOUCH_DATE, _touchedDate);
        				edit.commit();
        				
        				// Picks the popup background: 0 for the two left columns, 1 for columns 2
        				// to 4 and 2 for the rest. An x lying exactly on the 2 * mWidth line falls
        				// to 2.
        				if(event.getX() < mWidth * 2) {
        					where = 0;
        				} else if(event.getX() > mWidth * 2 && event.getX() < mWidth * 5) {
        					where = 1;
        				} else {
        					where = 2;
        				}
        				
        				SharedPreferences.Editor quicklink_edit = prefs_quicklink.edit();
        				quicklink_edit.putInt(KEY_QUICKLINK_VALUE, where);
        				quicklink_edit.commit();
        				
        				// The boolean is true for taps left of the fifth column line.
        				QuickLink popup = new QuickLink(MagicdayView.this, (event.getX() < mWidth * 4));

        				// The column and row under the tap index the positions filled by onDraw.
        				// The density-scaled offsets shift the popup further left the further
        				// right the tap is, and move it 135 dp below the row's top line.
        				int widthX = (int)(event.getX() / mWidth);
        				int heightX = (int)(event.getY() / mHeight);
        				if(where == 0) {
        					popup.showLikeQuickAction((int)mWidthPosition[widthX] + (int)(mScale*7), (int)(mHeightPosition[heightX] + (mScale*135)));
        				} else if(where == 1) {
        					popup.showLikeQuickAction((int)mWidthPosition[widthX] + (int)(mScale*-46), (int)(mHeightPosition[heightX] + (mScale*135)));
        				} else if(where == 2) {
        					popup.showLikeQuickAction((int)mWidthPosition[widthX] + (int)(mScale*-98), (int)(mHeightPosition[heightX] + (mScale*135)));
        				}
        			}
        		}
        		
        		return super.onSingleTapUp(event);
        	}
        });
        
        invalidate();
    }
    
    /**
     * Turns a tap position into a day number of the viewed month, with DAY_OF_WEEK counting Sunday
     * as 1. Example: for a month starting on Wednesday (4), a tap in column 3 of row 0 gives 0*7 +
     * 4 + 1 - 4 = 1, while column 0 gives -2, a previous-month cell.
     */
    private int calculateTapUpDay(float x, float y) {
    	Calendar cal = GregorianCalendar.getInstance();
		cal.set(mViewCalendar.year, mViewCalendar.month, 1);
		
		int firstDayOfMonth = cal.get(Calendar.DAY_OF_WEEK);
		int rx = ((int) (x / mWidth)) + 1;
    	int ry = (int) (y / mHeight);
		
		return ((ry * 7) + rx + 1) - firstDayOfMonth;
    }
    
    /**
     * Queries the viewed month's events and draws a small square for each one near its day. Colour
     * and horizontal offset depend on the event type, so the three types sit side by side.
     */
    private void drawEvent(Canvas canvas) {
    	// java.util.Date counts years from 1900 and getDay returns 0 for Sunday, unlike the
    	// Calendar.DAY_OF_WEEK used elsewhere.
    	Date cal = new Date();
    	cal.setYear(mViewCalendar.year - 1900);
    	cal.setDate(1);
    	cal.setMonth(mViewCalendar.month);
    	int firstDayOfMonth = cal.getDay();

        // The cursor columns are read by position as id, type, date and comment.
        Cursor c = mDb.getDataForCalendar(mViewCalendar.toMillis(true));
        ArrayList<Data> datas = new ArrayList<Data>();        
        
        Paint p = new Paint();
        
    	if(c != null && c.moveToFirst()) {
    		do {
    			Data d = new Data();
    			d.setId(c.getLong(0));
        		d.setType(c.getInt(1));
        		d.setDate(c.getLong(2));
        		d.setComment(c.getString(3));
        		datas.add(d);
    		} while(c.moveToNext());
    	}
    	
    	int color = 0;
    	int daySize = 0;
    	
    	for(Data data: datas) {
    		// Types 0, 1 and 2 take distinct colours and offsets of 66, 56 and 46 pixels. Any
    		// other type reuses the previous event's values, or colour 0 and offset 0 if it comes
    		// first.
    		if(data.getType() == 0) {
    			color = getResources().getColor(R.color.event_love);
    			daySize = 66;
    		} else if(data.getType() == 1) {
    			color = getResources().getColor(R.color.event_drug);
    			daySize = 56;
    		} else if(data.getType() == 2) {
    			color = getResources().getColor(R.color.event_memo);
    			daySize = 46;
    		}
    		
    		Time time = new Time();
        	time.set(data.getDate());

    		int monthDay = time.monthDay;
    		// offset maps getDay to one less than the weekday, wrapping Sunday to 6, so offset +
    		// monthDay counts cells from the start of the grid.
    		int[] offset = { 6, 0, 1, 2, 3, 4, 5 };
    		
    		// Example: for a month starting on Wednesday (getDay 3, offset 2), day 1 gives x 3 and
    		// y 0. The anchor is then mWidthPosition[3] and mHeightPosition[0] plus one row
    		// height, and the square spans daySize-9 to daySize-1 pixels left of it and 3 to 11
    		// pixels above it. When x is 0 the count is a multiple of 7 and y already points at
    		// the next row, so the anchor moves to the grid's right edge at row y's top.
    		int x = (offset[firstDayOfMonth] + monthDay) % 7;
			int y = (offset[firstDayOfMonth] + monthDay) / 7;
			
			float posX, posY;
			
			if(x != 0) {
				if(x >= 0 && x < mWidthPosition.length) {
					posX = mWidthPosition[x];
				} else {
					// -100 puts the square off the canvas when the cell index is out of range.
					posX = -100f;
				}
				
				if(y >= 0 && y < mHeightPosition.length) {
					posY = mHeightPosition[y] + mHeight;
				} else {
					posY = -100;
				}
			} else {
				if(x >= 0 && x < mWidthPosition.length) {
					posX = mWidthPosition[mWidthPosition.length - 1] + mWidth;
				} else {
					posX = -100f;
				}
				
				if(y >= 0 && y < mHeightPosition.length) {
					posY = mHeightPosition[y];
				} else {
					posY = -100;
				}
			}
			
    		p.setColor(color);
    		canvas.drawRect(posX - daySize + 1, posY - 11, posX - daySize + 9, posY - 3, p);
			
    	}
    	
    	c.close();
    }
    
    @Override
    public boolean onTouchEvent(MotionEvent event) {
    	// Touches go to the gesture detector first; any it does not handle fall back to the
    	// default View handling.
    	return (mGestureDetector.onTouchEvent(event)) ? true : super.onTouchEvent(event);
    }
    
	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		// Each of the six rows gets h / 6.1, so together they fill about 98% of the height.
		mWidth = (w / 7f);
		mHeight = (h / 6.1f);
		mSize = mWidth / 3;	// triangle marker size
		
		super.onSizeChanged(w, h, oldw, oldh);
	}
	
    @Override
    protected void onDraw(Canvas canvas) {
    	// The database stays open for the whole draw because doDraw calls hasHistory for each cell
    	// and drawEvent queries events.
    	mDb.open();
    	
    	// Redrawing lets the tap popup open again.
    	isMenuOpen = false;
    	
    	Paint paint = new Paint();
    	paint.setColor(getResources().getColor(R.color.transparent));
    	canvas.drawRect(0, 0, getWidth(), getHeight(), paint);
    	
    	Paint divP1 = new Paint();
    	divP1.setColor(getResources().getColor(R.color.magicday_underline));
    	Paint divP2 = new Paint();
    	divP2.setColor(getResources().getColor(R.color.magicday_underline2));
    	
        // Draws the five inner row lines as two-tone pairs one pixel apart, and records the tops
        // of rows 1 to 5 as 2 pixels below each line.
        for(int i = 0; i < 5; i++) {
        	canvas.drawLine(0, (i + 1) * mHeight, getWidth(), (i + 1) * mHeight, divP1);
        	canvas.drawLine(0, ((i + 1) * mHeight) + 1, getWidth(), ((i + 1) * mHeight) + 1, divP2);
        	
        	mHeightPosition[i + 1] = ((i + 1) * mHeight) + 2;
        }
        
        // Records each column's left edge plus 2 pixels. The seventh line lands on the right edge.
        for(int i = 0; i < 7; i++) {
        	canvas.drawLine((i + 1) * mWidth, 0, (i + 1) * mWidth, getHeight(), divP1);
        	canvas.drawLine(((i + 1) * mWidth) + 1, 0, ((i + 1) * mWidth) + 1, getHeight(), divP2);
        	
        	mWidthPosition[i] = (i * mWidth) + 2;
        }
        
        // The positions must be filled before doDraw runs, because the markers read them.
        doDraw(canvas);
        
        mDb.close();
    }
    
    /**
     * Draws the numbers in the 42 cells, then event squares, neighbour-month markers and
     * current-month markers, in that order, so later layers cover earlier ones.
     */
    private void doDraw(Canvas canvas) {
        int firstDayOfMonth, lastDayOfMonth;
        int lastDayOfPrevMonth, firstDayOfPrevMonth, firstDayOfNextMonth, lastDayOfNextMonth;
    	int date;
    	
    	Calendar cal = Calendar.getInstance();
    	
    	// Calendar.set is lenient: day 0 means the last day of the previous month, so (month + 1,
    	// 0) gives this month's length and (month, 0) gives the previous month's.
    	cal.set(mViewCalendar.year, mViewCalendar.month, 1);
    	firstDayOfMonth = cal.get(Calendar.DAY_OF_WEEK);
    	
    	cal.set(mViewCalendar.year, mViewCalendar.month + 1, 0);
    	lastDayOfMonth = cal.get(Calendar.DAY_OF_MONTH);
    	
    	cal.set(mViewCalendar.year, mViewCalendar.month + 0, 0);
    	lastDayOfPrevMonth = cal.get(Calendar.DAY_OF_MONTH);
    	cal.set(mViewCalendar.year, mViewCalendar.month - 1, 1);
    	firstDayOfPrevMonth = cal.get(Calendar.DAY_OF_WEEK);
    	
    	cal.set(mViewCalendar.year, mViewCalendar.month + 1, 1);
    	firstDayOfNextMonth = cal.get(Calendar.DAY_OF_WEEK);
    	cal.set(mViewCalendar.year, mViewCalendar.month + 2, 0);
    	lastDayOfNextMonth = cal.get(Calendar.DAY_OF_MONTH);
    	
    	date = 1;
    	
    	int nextMonthDate = 1;
    	// First grey number shown before day 1. Example: for a month starting on Wednesday
    	// (DAY_OF_WEEK 4) after a 31-day month, it starts at 31 - 4 + 2 = 29, so cells 1 to 3 show
    	// 29, 30 and 31.
    	int prevMonthDate = lastDayOfPrevMonth - firstDayOfMonth + 2;
    	
    	Paint p = new Paint(Paint.ANTI_ALIAS_FLAG);
    	p.setStyle(Paint.Style.FILL);
    	p.setTextSize(MONTH_DAY_TEXT_SIZE);
    	p.setTextAlign(Paint.Align.CENTER);
    	
    	Paint.FontMetrics fm = p.getFontMetrics();
    	float x = mWidth / 2;
    	// Baseline offset that centres the text vertically in a cell.
    	float y = (mHeight / 2) - ((fm.ascent + fm.descent) / 2);	// text 

    	Time today = new Time();
    	today.set(System.currentTimeMillis());

        for(int j = 0; j < 6; j++) {
            for(int i = 0; i < 7; i++) {
            	// Cell number from 1 to 42. Day 1 sits in the cell whose number equals the weekday
            	// of the 1st.
            	int temp = (j * 7) + i + 1;
            	// Cells from firstDayOfMonth up to firstDayOfMonth + lastDayOfMonth - 1 hold the
            	// viewed month. Cells before them hold the previous month and cells after them the
            	// next.
            	if(temp >= firstDayOfMonth && temp < lastDayOfMonth + firstDayOfMonth) {
            		// Today's cell gets bold white text on a two-shade pink background whose
            		// bottom 10 pixels are lighter.
            		if(today.monthDay == date && today.month == mViewCalendar.month && today.year == mViewCalendar.year) {
            			
            			p.setFakeBoldText(true);
            			p.setColor(Color.WHITE);
            			
            			Paint p2 = new Paint();
            			p2.setStyle(Paint.Style.FILL);
            			p2.setColor(0xAAF7A9CE);
            			canvas.drawRect(mWidth * i, mHeight * j, mWidth * (i + 1), (j + 1) * mHeight - 10, p2);
            			p2.setColor(0x33F7A9CE);
            			canvas.drawRect(mWidth * i, (j + 1) * mHeight - 10, mWidth * (i + 1), (j + 1) * mHeight, p2);
            		} else {
            			p.setFakeBoldText(false);
            			p.setColor(getResources().getColor(R.color.magicday_font_color));
            		}
            		
            		// A day with a stored history row gets the circle bitmap centred in its cell,
            		// under the number.
            		if(mDb.hasHistory(mViewCalendar.year, mViewCalendar.month, date)) {
            			Bitmap b = BitmapFactory.decodeResource(getResources(), R.drawable.img_circle);
            			canvas.drawBitmap(b, (i * mWidth) + ((mWidth - b.getWidth()) / 2), (j * mHeight) + ((mHeight - b.getHeight()) / 2), p);
            		}
            		
            		canvas.drawText(date + "", (i * mWidth) + x, (j * mHeight) + y, p);
            		date++;
            	} else if(temp < firstDayOfMonth && temp < lastDayOfMonth + firstDayOfMonth) {
            		p.setColor(getResources().getColor(R.color.magicday_other_font_color));
            		canvas.drawText(prevMonthDate + "", (i * mWidth) + x, (j * mHeight) + y, p);
            		prevMonthDate++;
            	} else if(temp >= (firstDayOfMonth + lastDayOfMonth)) {
            		p.setColor(getResources().getColor(R.color.magicday_other_font_color));
            		canvas.drawText(nextMonthDate + "", (i * mWidth) + x, (j * mHeight) + y, p);
            		nextMonthDate++;
            	}
            }
        }
        
    	drawEvent(canvas);
    	
    	// Each call fills its own array and draws that neighbouring month's markers into the grey
    	// cells before or after the viewed month.
    	fillHistory(-1, firstDayOfPrevMonth, lastDayOfPrevMonth, mPrevHistory, canvas);	// previous
    	fillHistory(1, firstDayOfNextMonth, lastDayOfNextMonth, mNextHistory, canvas);	// next
    	
        drawBox(firstDayOfMonth, lastDayOfMonth, canvas);
        
    }
    
    /**
     * Marks the viewed month. For each predicted ovulation in it, the three days before and the
     * two after get the pregnancy colour and the day itself the ovulation colour. For each
     * predicted period start, the start day and the following period days are marked. Periods are
     * drawn last, so they cover ovulation markers on a shared cell.
     */
    private void drawBox(int firstDayment, int lastDayOfMonth, Canvas canvas) {
    	
    	int j1 = 0, j2 = 0;
    	Time c1 = new Time();
    	Time c2 = new Time();
    	Time c3 = new Time();

    	// Time.set(day, month, year) does not normalize, so day 0 here only serves to match the
    	// year and month below.
    	c3.set(0, mViewCalendar.month, mViewCalendar.year);
    	Time today = new Time();
    	today.set(System.currentTimeMillis());
    	
    	for(int i = 0; i < 31; i++) {
    		mExpAry[i] = -1;
    		mOvuAry[i] = -1;
    	}
    	
		for(int i = 0; i < 50; i++) {
			c1.set(_expect[i]);

			if(c3.year == c1.year && c3.month == c1.month){
				mExpAry[j1] = i;
				j1++;
    		}
			
			c2.set(_ovulation[i]);
			if(c3.year == c2.year && c3.month == c2.month) {
				mOvuAry[j2] = i;
				j2++;
    		}
		}
		
		for(int i = 0; i < j2; i++) {
			if(mOvuAry[i] >= 0) {
				c2.set(_ovulation[mOvuAry[i]]);
				
				if(c2.year == mViewCalendar.year && c2.month == mViewCalendar.month) {
					int temp = c2.monthDay - 1;
					
					for(int j = -2; j < 4; j++) {
						if(j != 0)
							drawUnderline(3, firstDayment, temp - j, canvas);
					}
					drawUnderline(2, firstDayment, temp, canvas);
				}
			}
		}
		
		for(int i = 0; i < j1; i++) {
			if(mExpAry[i] >= 0) {
				c1.set(_expect[mExpAry[i]]);
				
				if(c1.year == mViewCalendar.year && c1.month == mViewCalendar.month) {
					int temp = c1.monthDay - 1;
					
					// A period of n days marks the start plus the n - 1 following days, which can
					// run past the month's end into the next-month cells.
					for(int j = 1; j < _selectedPeriod; j++) {
						drawUnderline(1, firstDayment, temp + j, canvas);
					}
					drawUnderline(0, firstDayment, temp, canvas);
				}
			}
		}
		
    }
    
    /**
     * @param type : 1 = next month || -1 = previous month
     * @param firstDayOfMonth
     * @param lastDayOfMonth
     * @param array
     * @param canvas
     */
    private void fillHistory(int type, int firstDayOfMonth, int lastDayOfMonth, int array[], Canvas canvas) {
    	// Builds the per-day marker codes in array for the month before (type -1) or after (type
    	// 1) the viewed one, then hands array to drawHistory.
    	int j1 = 0, j2 = 0;
    	Time c1 = new Time();
    	Time c2 = new Time();
    	Time c3 = new Time();

    	// Time.set does not normalize, so for January with type -1 c3 holds month -1 of the same
    	// year, and for December with type 1 it holds month 12. The second branches below match
    	// these against December of the previous year and January of the next.
    	c3.set(1, mViewCalendar.month + type, mViewCalendar.year);
    	
    	for(int i = 0; i < 38; i++) {
    		array[i] = -1;
    	}
    	
    	for(int i = 0; i < 31; i++) {
    		mExpAry[i] = -1;
    		mOvuAry[i] = -1;
    	}
    	
		for(int i = 0; i < 50; i++) {
			c1.set(_expect[i]);

			if(c3.year == c1.year && c3.month == c1.month){
				mExpAry[j1] = i;
				j1++;
    		} else if(c3.year == c1.year - type && c3.month - (12 * type) == c1.month) {
    			mExpAry[j1] = i;
				j1++;
    		}
			
			c2.set(_ovulation[i]);
			if(c3.year == c2.year && c3.month == c2.month) {
				mOvuAry[j2] = i;
				j2++;
    		} else if(c3.year == c2.year - type && c3.month - (12 * type) == c2.month) {
    			mOvuAry[j2] = i;
				j2++;
    		}
		}
		
		for(int i = 0; i < j1; i++) {	// mensis
			if(mExpAry[i] >= 0) {
				c1.set(_expect[mExpAry[i]]);

				// The second branch covers the change of year. For example, viewing January with
				// type -1 accepts December (0 + 11) of the previous year.
				if(c1.year == mViewCalendar.year && c1.month == mViewCalendar.month + type) {
					int temp = c1.monthDay - 1;
					
					for(int j = 1; j < _selectedPeriod; j++) {
						// Indexes stop at 37. Days past the neighbouring month's end are kept so
						// drawHistory can place them in the cells that follow.
						if(temp + j < 38)
							array[temp + j] = 1;
					}
					array[temp] = 0;
				} else if(c1.year - type == mViewCalendar.year && c1.month == mViewCalendar.month - (11 * type)) {
					int temp = c1.monthDay - 1;
					
					for(int j = 1; j < _selectedPeriod; j++) {
						if(temp + j < 38)
							array[temp + j] = 1;
					}
					array[temp] = 0;
				}
			}
		}
		
		// Runs after the period loop, so ovulation codes overwrite period codes on shared days.
		for(int i = 0; i < j2; i++) {	// ovulation
			if(mOvuAry[i] >= 0) {
				c2.set(_ovulation[mOvuAry[i]]);
				
				if(c2.year == mViewCalendar.year && c2.month == mViewCalendar.month + type) {
					int temp = c2.monthDay - 1;
					
					array[temp] = 2;
					
					for(int j = -2; j < 4; j++) {
						// j - 1 takes the values -3, -2, -1, 1 and 2, marking three days before
						// the ovulation and two after. Index 0 is excluded by the > 0 test.
						if(j != 1 && temp + j - 1 < 38 && temp + j - 1 > 0) {
							array[temp + j - 1] = 3;
						}
					}
				} else if(c2.year - type == mViewCalendar.year && c2.month == mViewCalendar.month - (11 * type)) {
					int temp = c2.monthDay - 1;
					
					array[temp] = 2;
					
					for(int j = -2; j < 4; j++) {
						if(j != 1 && temp + j - 1 < 38 && temp + j - 1 > 0) {
							array[temp + j - 1] = 3;
						}
					}
				}
			}
		}
		
		drawHistory(type, lastDayOfMonth, array, canvas);
    }
    
    /**
     * Draws a triangle for a 0-based day of the viewed month. firstDayment + date - 1 is the
     * 0-based cell. Example: for a month starting on Wednesday (4), day 10 (date 9) gives cell 12,
     * which is column 5 of row 1. A negative cell, such as date -3 in a month starting on Sunday,
     * fails the range test and moves the triangle to x -100.
     */
    private void drawUnderline(int type, int firstDayment, int date, Canvas canvas) {
    	int[] colors = { R.color.magicday_menses, R.color.magicday_period, R.color.magicday_ovulation, R.color.magicday_pregnancy };
    	
    	float width = 0, height = 0;
    	
    	if((firstDayment + date - 1) % 7 >= 0 && (firstDayment + date - 1) % 7 < mWidthPosition.length)
    		width = mWidthPosition[(firstDayment + date - 1) % 7];
    	else
    		width = -100f;
    	
    	if((firstDayment + date - 1) / 7 >= 0 && (firstDayment + date - 1) / 7 < mHeightPosition.length)
    		height = mHeightPosition[(firstDayment + date - 1) / 7];
    	else
    		height = -100f;
    	
    	drawTriangle(height, width, colors[type], canvas);
    }
    
    /**
     * Draws the codes from fillHistory into the neighbour-month cells of the viewed grid. It
     * recomputes the viewed month's first weekday and length itself.
     */
    private void drawHistory(int type, int lastDayOfMonth, int array[], Canvas canvas) {
    	Calendar cal = Calendar.getInstance();
    	
    	cal.set(mViewCalendar.year, mViewCalendar.month, 1);
    	int firstDayOfMonth = cal.get(Calendar.DAY_OF_WEEK);
    	
    	cal.set(mViewCalendar.year, mViewCalendar.month + 1, 0);
    	int _lastDayOfMonth = cal.get(Calendar.DAY_OF_MONTH);
    	
    	int[] colors = { R.color.magicday_menses, R.color.magicday_period, R.color.magicday_ovulation, R.color.magicday_pregnancy };
    	
    	if(type == -1) {
    		int j = 0;
    		// Starts at the previous month's 0-based day shown in cell 1. Example: for a month
    		// starting on Wednesday (4) after a 31-day month, i starts at 28, so days 29, 30 and
    		// 31 map to columns 0 to 2 of row 0, matching the grey numbers. Later indexes continue
    		// along row 0 and wrap into row 1 after seven cells.
    		for(int i = lastDayOfMonth - firstDayOfMonth + 1; i < 38; i++) {	// endDay is max 38(6*7-4)
    			if(array[i] >= 0) {
    				float posX, posY;
    				if(j < 7) {
    					posX = mWidthPosition[j];
    					posY = mHeightPosition[0];
    					
    					drawTriangle(posY, posX, colors[array[i]], canvas);
    				} else {
    					posX = mWidthPosition[j % 7];
    					posY = mHeightPosition[1];
    					
    					drawTriangle(posY, posX, colors[array[i]], canvas);
    				}
    				
    			}
    			j++;
    		}
    	} else {
        	// 0-based cell of the next month's day 1. Example: a 31-day month starting on
        	// Wednesday gives 4 + 31 - 1 = 34, which is row 4, column 6.
        	int temp = firstDayOfMonth + _lastDayOfMonth - 1;
        	for(int i = 0; i < 14; i++) { // nextMonth max line is 2.xx + 5
        		// fillHistory never stores the days before index 1 of that month, so for an
        		// ovulation in the next month's first four days the three cells before it are
        		// drawn here directly. When i is below 3 these reach back into the viewed month's
        		// last cells.
        		if(i < 4 && array[i] == 2) {
        			for(int j = 0; j < 3; j++) {
        				float posX = mWidthPosition[(temp + i - (3 - j)) % 7];
        				float posY = mHeightPosition[(temp + i - (3 - j)) / 7];
        				drawTriangle(posY, posX, colors[3], canvas);
        			}
        		}
        		if(array[i] >= 0 && (temp + i) / 7 < 6) { // y height can't over 5.
        			float posX = mWidthPosition[(temp + i) % 7];
        			float posY = mHeightPosition[(temp + i) / 7];
        			drawTriangle(posY, posX, colors[array[i]], canvas);
        		}
        	}
    	}
    }
    
    /**
     * Fills a right triangle with legs of length mSize and its right angle at (width, height).
     * With positions taken from the arrays, that point is the top-left corner of a cell. The y
     * value comes first in the parameter list.
     */
    private void drawTriangle(float height, float width, int id, Canvas canvas) {
			Paint ps = new Paint();
			
			Path ph = new Path();
			ph.moveTo(width, height);
			ph.lineTo(mSize + width, height);
			ph.lineTo(width, mSize + height);
			ph.lineTo(width, height);
			ph.close();
			
			ps.setColor(getResources().getColor(id));
			canvas.drawPath(ph, ps);
    }
    
    /**
     * Both mSavedTime and mViewCalendar end up as copies of time.
     */
    void setSelectedTime(Time time) {
        mSavedTime.set(time);
        mViewCalendar.set(time);
        mViewCalendar.monthDay = 1;
        mViewCalendar.set(time);
    }

    void animationStarted() {
    }
    
    /**
     * Redraws once the animation ends, since onDraw refreshes the popup flag and the grid
     * positions.
     */
    void animationFinished() {
    	invalidate();
    }
    
    Time getTime() {
    	return mViewCalendar;
    }
    
    /**
     * Keeps the given object instead of copying it, so any later change the caller makes to it
     * also changes the view calendar.
     */
    void setTime(Time time) {
    	mViewCalendar = time;
    }
    
    /**
     * While the flag is true, flings and taps are ignored.
     */
    void setAnimate(boolean flag) {
    	isAnimate = flag;	
    }
    
    boolean getIsAnimate() {
    	return isAnimate;	
    }
    
    /**
     * Runnable that only requests a redraw, for posting to a handler or view.
     */
    class delayhandler implements Runnable {
    	public void run() {
    		invalidate();
    	}
    }
    
    /**
     * Popup shown over a tapped day, with buttons for history, two event types and a memo. It
     * takes the day and the background choice from the preferences that the tap handler committed.
     */
    static class QuickLink extends BetterPopupWindow implements View.OnClickListener {
    	Context mContext;
    	MagicdayDBAdapter mDb;
    	SharedPreferences prefs_touch;
    	SharedPreferences prefs_quicklink;
    	
    	int mYear;
    	int mMonth;
    	int mDate;
    	
		/**
		 * left is only logged here and passed on to BetterPopupWindow.
		 */
		public QuickLink(View anchor, boolean left) {
			super(anchor, left);
			
			Log.e("QuickLink", left + "?");
		}
		
		@Override
		protected void onCreate() {
			mDb = new MagicdayDBAdapter(anchor.getContext());
			mContext = anchor.getContext();
			
			prefs_touch = mContext.getSharedPreferences(KEY_TOUCH, 0);
			prefs_quicklink = mContext.getSharedPreferences(KEY_QUICKLINK, 0);
			
			// A value of 0 selects the left background, 1 the centre one and any other value the
			// right one.
			int flag = prefs_quicklink.getInt(KEY_QUICKLINK_VALUE, 0);
			
            // Inflate Layout
            LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            ViewGroup root = (ViewGroup)inflater.inflate(R.layout.popup_grid_layout, null);
            
            LinearLayout l = (LinearLayout)root.findViewById(R.id.quick_background);

            l.setBackgroundResource(
            		(flag == 0) ? R.drawable.img_tool_left_light : 
            			(flag == 1) ? R.drawable.img_tool_center_light : R.drawable.img_tool_right_light
            );
            
            // Fallback values for when no tapped day has been stored yet.
            mYear = prefs_touch.getInt(KEY_TOUCH_YEAR, 2010);
    		mMonth = prefs_touch.getInt(KEY_TOUCH_MONTH, 0);
    		mDate = prefs_touch.getInt(KEY_TOUCH_DATE, 1);
    		
            // Set Item Click Listener
            int icount = root.getChildCount();
            // Walks from root through table layouts and rows to buttons, and gives every button
            // this listener. The buttons at row positions 2, 4 and 6 also get a dim or normal
            // background, depending on isEnableForInsert for event types 0, 1 and 2 on the touched
            // day.
            for(int i=0; i<icount; i++) {
                View v = root.getChildAt(i);
                if(v instanceof TableLayout) {
                    TableLayout tl = (TableLayout)v;
                    int jcount = tl.getChildCount();
                    for(int j=0; j<jcount; j++) {
                        View v2 = tl.getChildAt(j);
                        if(v2 instanceof TableRow) {
                            TableRow row = (TableRow)v2;
                            int kcount = row.getChildCount();
                            for(int k=0; k<kcount; k++) {
                                View item = row.getChildAt(k);
                                if(item instanceof Button) {
                                	
                                	Button b = (Button)item;
                                	b.setOnClickListener(this);
                                	
                                	if(k > 0) {
                                		Calendar c = Calendar.getInstance();
                                        c.set(mYear, mMonth, mDate);
                                        
                                        // The database is opened and closed once for each button
                                        // with k above 0, including positions that have no check.
                                        mDb.open();
                                        if(k == 2) {
                                        	if(mDb.isEnableForInsert(0, c.getTimeInMillis())) {
        		                        		b.setBackgroundResource(R.drawable.img_tool_02_dim);
        		                        		
        		                        	} else {
        		                        		b.setBackgroundResource(R.drawable.img_tool_02_normal);
        		                        	}
                                        } else if(k == 4) {
                                        	if(mDb.isEnableForInsert(1, c.getTimeInMillis())) {
        		                        		b.setBackgroundResource(R.drawable.img_tool_03_dim);
        		                        		
        		                        	} else {
        		                        		b.setBackgroundResource(R.drawable.img_tool_03_normal);
        		                        	}
                                        } else if(k == 6) {
                                        	if(mDb.isEnableForInsert(2, c.getTimeInMillis())) {
        		                        		b.setBackgroundResource(R.drawable.img_tool_04_dim);
        		                        		
        		                        	} else {
        		                        		b.setBackgroundResource(R.drawable.img_tool_04_normal);
        		                        	}
                                        }
                                        mDb.close();
                                	}
                                }
                            }
                        }
                    }
                }
            }
			
            setContentView(root);
		}

		@Override
		public void onClick(View v) {
			Button b = (Button)v;
			
			// Make Click Event for all buttons
			switch(b.getId()) {
			// Shows a dialog whose checkbox starts checked when the day has history. Yes stores
			// the day under pSelectedYear, pSelectedMonth and pSelectedDate in
			// magicdayPreferences, then inserts or deletes the history row so it matches the
			// checkbox.
			case R.id.one:
				Time time = new Time();
				time.year = mYear;
				time.month = mMonth;
				time.monthDay = mDate;
				
				String mForDialog = Utils.formatDateMonthYear(mContext, time);
				AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
	            
				final LayoutInflater dInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				View v1 = dInflater.inflate(R.layout.checkbox_dialog_view, null);
				
				final CheckBox checkHistory = (CheckBox) v1.findViewById(R.id.dialog_check);
				
				checkHistory.setText(mContext.getResources().getString(R.string.popup_parse1));
				
				mDb.open();
				boolean isChecked = mDb.hasHistory(mYear, mMonth, mDate);
				mDb.close();
				
				checkHistory.setChecked(isChecked);
				
				final AlertDialog d = builder.setTitle(mContext.getResources().getString(R.string.popup_parse2))
		        	       .setMessage(mForDialog + "\n" + mContext.getResources().getString(R.string.popup_parse3))
		        	       .setCancelable(true)
		        	       .setView(v1)
		        	       .setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int id) {
									dialog.cancel();
								}
		        	       })
		        	       .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int id) {
									
									// Distinguish checkbox is checked or not
									SharedPreferences prefs = anchor.getContext().getSharedPreferences("magicdayPreferences", 0);
					        		SharedPreferences.Editor editor = prefs.edit();
					        		editor.putInt("pSelectedYear", mYear);
					        		editor.putInt("pSelectedMonth", mMonth);
					        		editor.putInt("pSelectedDate", mDate);
					                editor.commit();
									
					        		mDb.open();
				                	if(checkHistory.isChecked()) {
				                		if(!mDb.hasHistory(mYear, mMonth, mDate)) {
				                			mDb.insertHistory(mYear, mMonth, mDate);
				                		}
				                	} else {
				                		if(mDb.hasHistory(mYear, mMonth, mDate)) {
				                			mDb.deleteHistory(mYear, mMonth, mDate);
				                		}
				                	}
				                	mDb.close();
				                	
				                	// Close selected menu
				        			dismiss();
							   }
		        		   })
		        		   .create();
				
				d.show();
				
				// When history already exists, clicking the checkbox closes the dialog and asks
				// for confirmation instead. OK deletes the row and closes the popup; Cancel closes
				// only the confirmation.
				if(isChecked) {
					// Inner Action
					checkHistory.setOnClickListener(new android.view.View.OnClickListener() {
						
						@Override
						public void onClick(View v) {
							// Delete dialog
							d.dismiss();
							
							// Show alert dialog.
							AlertDialog.Builder delbuilder = new AlertDialog.Builder(anchor.getContext());
							
							delbuilder.setTitle(mContext.getResources().getString(R.string.popup_parse4))
									  .setMessage(mContext.getResources().getString(R.string.popup_parse5))
									  .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {						
											@Override
											public void onClick(DialogInterface dialog, int which) {
												mDb.open();
							        			mDb.deleteHistory(mYear, mMonth, mDate);
							        			mDb.close();
							        			
												dialog.dismiss();
												
												dismiss();
											}
		
									  })
									  .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
											@Override
											public void onClick(DialogInterface dialog, int which) {
												dialog.dismiss();
											}
									  })
									  .create()
									  .show();
							
						}
						
					});
				}
				
				break;
				
			// Buttons two and three close the popup and toggle event types 0 and 1 for the day.
			case R.id.two:
				dismiss();
				
				insertOrRemoveEvent(0);
				break;
				
			case R.id.three:
				dismiss();
				
				insertOrRemoveEvent(1);
				break;
				
			case R.id.four:
				
				dismiss();
				
				// Opens MemoActivity for the touched day through the memo_year, memo_month and
				// memo_date extras.
				Intent intent = new Intent(mContext, MemoActivity.class);
				intent.putExtra("memo_year", mYear);
				intent.putExtra("memo_month", mMonth);
				intent.putExtra("memo_date", mDate);
				mContext.startActivity(intent);
				
				break;
				
			// Any other button only requests a redraw of the calendar view.
			default:
				anchor.invalidate();
				break;
			}
		}
		
		
		/**
		 * Inserts an event of the given type with an empty comment when isEnableForInsert allows
		 * it for the day; otherwise deletes that type's event for the day. It uses prefs_touch,
		 * which onCreate loads, so onCreate must have run first.
		 */
		private void insertOrRemoveEvent(int type) {	// 0:Love , 1:Medicine, 2:Memo
			
			mDb.open();
			
			Calendar event = Calendar.getInstance();
			// The Calendar keeps the current time of day, so the milliseconds passed to the
			// database carry it as well.
			event.set(mYear, mMonth, mDate);
			
			if(mDb.isEnableForInsert(type, event.getTimeInMillis())) {	// insert
				Data loveData = new Data();
				loveData.setType(type);
				loveData.setDate(event.getTimeInMillis());
				loveData.setComment("");
				
				mDb.insertData(loveData);
			} else {	// delete
				mDb.deleteData(type, event.getTimeInMillis());
			}
			
			mDb.close();
			
			SharedPreferences.Editor edit = prefs_touch.edit();
			// The random value lies between 0 and 9999, and consecutive values can repeat.
			int rand = (int)Math.floor((Math.random() * 10000));
			edit.putInt(KEY_TOUCH_HIDDEN, rand);
			edit.commit();
		}
    }
    
}
