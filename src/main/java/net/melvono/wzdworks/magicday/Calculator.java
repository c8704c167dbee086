/*
 * Lets the user pick up to six dates from a date picker, keeps them sorted newest first in
 * textviewTime, and shows the average number of days between consecutive dates. Each change,
 * whether a load, a pick or a removal, re-sorts the array with reorderList and then redraws all
 * six rows through updateDateFromPreferences, which also recomputes the average. Dates persist as
 * millisecond values in their own preferences file. Pressing OK with at least two dates also
 * stores the average as pSelectedCycle in the shared settings file and finishes with RESULT_OK.
 */
package net.melvono.wzdworks.magicday;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.format.Time;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import java.util.Calendar;

public class Calculator extends Activity implements View.OnClickListener {
	
	private static final String MAGICDATEPREF = "magicday_date_preferences";
	private static final String DATE_1 = "first_date";
	private static final String DATE_2 = "second_date";
	private static final String DATE_3 = "third_date";
	private static final String DATE_4 = "fourth_date";
	private static final String DATE_5 = "fifth_date";
	private static final String DATE_6 = "sixth_date";
    /**
     * Request id passed to showDialog so that onCreateDialog builds the date picker.
     */
    static final int DATE_DIALOG_ID = 0;
	
	Button mRemoveDate01, mRemoveDate02, mRemoveDate03, mRemoveDate04, mRemoveDate05, mRemoveDate06;
	TextView mAddedDate01, mAddedDate02, mAddedDate03, mAddedDate04, mAddedDate05, mAddedDate06;
	Button mBtnOk;
	TextView mTvResultDate;
	EditText mClick01, mClick02, mClick03, mClick04, mClick05, mClick06;
	
	/**
	 * These arrays are built from fields that are still null at construction, so they hold nulls
	 * until onCreate stores the looked-up views into each slot; any code reading them must run
	 * after onCreate.
	 */
	EditText[] clicks = {mClick01, mClick02, mClick03, mClick04, mClick05, mClick06};
	TextView[] textviews = {mAddedDate01, mAddedDate02, mAddedDate03, mAddedDate04, mAddedDate05, mAddedDate06 };
	Button[] buttons = {mRemoveDate01, mRemoveDate02, mRemoveDate03, mRemoveDate04, mRemoveDate05, mRemoveDate06 };
	/**
	 * The three id arrays line up by index with the view arrays: slot i uses the i-th date text,
	 * remove button and picker field.
	 */
	int[] textviewId = { R.id.TextViewDate01, R.id.TextViewDate02, R.id.TextViewDate03, R.id.TextViewDate04, R.id.TextViewDate05, R.id.TextViewDate06 };
	int[] buttonId = { R.id.ButtonRemove01, R.id.ButtonRemove02, R.id.ButtonRemove03, R.id.ButtonRemove04, R.id.ButtonRemove05, R.id.ButtonRemove06 };
	int[] edittextId = { R.id.EditTextClick01, R.id.EditTextClick02, R.id.EditTextClick03, R.id.EditTextClick04, R.id.EditTextClick05, R.id.EditTextClick06 };
	/**
	 * Millisecond timestamp per slot, where -1 (or any value not above zero) means empty; after
	 * reorderList the set slots come first, with the newest at index 0.
	 */
	long[] textviewTime = { -1, -1, -1, -1, -1, -1 };
	
	SharedPreferences prefs;
	SharedPreferences prefsDate;
	
    /**
     * Slot that the next date chosen in the picker is written to; onClick sets it just before the
     * dialog is shown.
     */
    private int selectedItem = 0;
    
    
    @Override
	public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);			
        setContentView(R.layout.calculator);
        
        mBtnOk = (Button)findViewById(R.id.ButtonCalculatorOk);
        mTvResultDate = (TextView)findViewById(R.id.TextViewCalculatedCycle);
        mBtnOk.setOnClickListener(this);
        
        // The slot count of 6 is hard-coded here and in the other loops, matching the length of
        // the id arrays.
        for (int i = 0; i < 6; i++) {
        	textviews[i] = (TextView)findViewById(textviewId[i]);
        	buttons[i] = (Button)findViewById(buttonId[i]);
        	buttons[i].setOnClickListener(this);
        	
        	clicks[i] = (EditText)findViewById(edittextId[i]);
        	clicks[i].setOnClickListener(this);
        }
        
        prefs = getSharedPreferences("magicdayPreferences", MODE_PRIVATE);
    	prefsDate = getSharedPreferences(MAGICDATEPREF, MODE_PRIVATE);
        
    	// Must run after the views are found, since it redraws them immediately.
    	loadAddedDatePreferences();
    }
	
	/**
	 * 달력에서 선택한 날짜 정보를 저장한다
	 */
	private void saveAddedDatePreferences() {
		// Every slot is written, including -1 for empty ones, so a removed date overwrites its
		// earlier saved value.
		SharedPreferences.Editor prefsDate_editor = prefsDate.edit();
		prefsDate_editor.putLong(DATE_1, textviewTime[0]);
		prefsDate_editor.putLong(DATE_2, textviewTime[1]);
		prefsDate_editor.putLong(DATE_3, textviewTime[2]);
		prefsDate_editor.putLong(DATE_4, textviewTime[3]);
		prefsDate_editor.putLong(DATE_5, textviewTime[4]);
		prefsDate_editor.putLong(DATE_6, textviewTime[5]);
		prefsDate_editor.commit();
	}
	
	
	/**
	 * 주기 메뉴에서 저장했던 날짜 정보를 불러온다
	 */
	private void loadAddedDatePreferences() {
		// Missing keys default to -1, so a first run starts with all slots empty.
		textviewTime[0] = prefsDate.getLong(DATE_1, -1);
		textviewTime[1] = prefsDate.getLong(DATE_2, -1);
		textviewTime[2] = prefsDate.getLong(DATE_3, -1);
		textviewTime[3] = prefsDate.getLong(DATE_4, -1);
		textviewTime[4] = prefsDate.getLong(DATE_5, -1);
		textviewTime[5] = prefsDate.getLong(DATE_6, -1);
		
		updateDateFromPreferences();
	}
	
	/**
	 * Preferences에서 불러온 날짜 정보를 화면에 표시한다
	 */
	private void updateDateFromPreferences() {
		for (int i = 0; i < 6; i++) {
			// A set slot shows its formatted date and its remove button and hides its picker
			// field.
			if (textviewTime[i] > 0) {
				Time time = new Time();
				time.set(textviewTime[i]);
				
				textviews[i].setVisibility(View.VISIBLE);
				buttons[i].setVisibility(View.VISIBLE);
				clicks[i].setVisibility(View.GONE);
				textviews[i].setText(Utils.formatDateMonthYear(this, time));
			} else {
				textviews[i].setVisibility(View.GONE);
				buttons[i].setVisibility(View.GONE);
				clicks[i].setVisibility(View.INVISIBLE);
				
				// Among the empty slots, only the first one shows a cleared picker field, so dates
				// are added one slot at a time. Example: with slots 0 and 1 set, slot 2 shows its
				// field while slots 3 to 5 stay hidden.
				if ((i != 0 && textviewTime[i-1] > 0) || i == 0) {
					clicks[i].setVisibility(View.VISIBLE);
					clicks[i].setText("");
				}
			}
		}
		
		// One interval needs at least two dates; with fewer, the result shows "-".
		if (getIndex() < 2) {
			mTvResultDate.setText("-");
		} else {
			calcAverageCycle();
		}
	}
	
	/**
	 * 날짜를 선택한 개수를 반환한다
	 * @return 날짜를 선택한 개수
	 */
	private int getIndex() {
		int idx = 0;
		for (int i = 0; i < 6; i++) {
			if (textviewTime[i] > 0)
				idx++;
		}
		
		return idx;
	}
	
	private void saveAverageCyclePreference() {
		SharedPreferences.Editor prefs_editor = prefs.edit();
		// Parses the displayed average, so it depends on onClick calling it only when two or more
		// dates exist and the text is a number rather than "-".
		prefs_editor.putInt("pSelectedCycle", Integer.parseInt(mTvResultDate.getText().toString()));
		prefs_editor.commit();
	}

	/* (non-Javadoc)
	 * @see android.view.View.OnClickListener#onClick(android.view.View)
	 */
	public void onClick(View v) {
		// Each remove button clears its slot, and each picker field records its slot before
		// opening the date dialog.
		switch (v.getId()) {
		case R.id.ButtonRemove01:
			removeItem(0);
			
			break;
		case R.id.EditTextClick01:
			selectedItem = 0;
			showDialog(DATE_DIALOG_ID);
			break;
			
		case R.id.ButtonRemove02:
			removeItem(1);
			
			break;
		case R.id.EditTextClick02:
			selectedItem = 1;
			showDialog(DATE_DIALOG_ID);
			break;
			
		case R.id.ButtonRemove03:
			removeItem(2);
			
			break;
		case R.id.EditTextClick03:
			selectedItem = 2;
			showDialog(DATE_DIALOG_ID);
			break;
			
		case R.id.ButtonRemove04:
			removeItem(3);
			
			break;
		case R.id.EditTextClick04:
			selectedItem = 3;
			showDialog(DATE_DIALOG_ID);
			break;
			
		case R.id.ButtonRemove05:
			removeItem(4);
			
			break;
		case R.id.EditTextClick05:
			selectedItem = 4;
			showDialog(DATE_DIALOG_ID);
			break;
			
		case R.id.ButtonRemove06:
			removeItem(5);
			
			break;
		case R.id.EditTextClick06:
			selectedItem = 5;
			showDialog(DATE_DIALOG_ID);
			break;
			
		case R.id.ButtonCalculatorOk:
			// Saving needs two or more dates; with fewer, a toast is shown and the screen stays
			// open.
			if (getIndex() > 1) {
				saveAverageCyclePreference();
				saveAddedDatePreferences();
				
				setResult(RESULT_OK);
				finish();
			} else {
				showToast(getResources().getString(R.string.calculator_toast_2));
			}
			break;
			
		default :
			break;
		}
	}
	
	private void removeItem(int idx) {
		// Marking the slot -1 and re-sorting moves the gap to the end, so the later dates shift up
		// by one slot.
		textviewTime[idx] = -1;
		reorderList();
		updateDateFromPreferences();
	}
	
	protected Dialog onCreateDialog(int id) {
        switch (id) {
        case DATE_DIALOG_ID:
            // The picker opens on today's date.
            Time time = new Time();
            time.set(System.currentTimeMillis());
            return new DatePickerDialog(this, mDateSetListener, time.year, time.month, time.monthDay);
        }
        return null;
    }
	
	private DatePickerDialog.OnDateSetListener mDateSetListener =
        new DatePickerDialog.OnDateSetListener() {
        	public void onDateSet(DatePicker view, int year,
                    int monthOfYear, int dayOfMonth) {
        		Calendar cal = Calendar.getInstance();
        		Calendar date = Calendar.getInstance();
				cal.set(year, monthOfYear, dayOfMonth);
				
				// Rejects a date that is already stored in any slot, comparing only the year,
				// month and day fields.
				boolean flag = false;
				for (int i = 0; i < textviewTime.length; i++) {
					date.setTimeInMillis(textviewTime[i]);
					
					if (date.get(Calendar.YEAR) == year &&
						date.get(Calendar.MONTH) == monthOfYear &&
						date.get(Calendar.DAY_OF_MONTH) == dayOfMonth) {
						
						flag = true;
						break;
					}
				}
				
				if (flag) {
				    showToast(getResources().getString(R.string.calculator_toast_1));
				} else {
					Time time = new Time();
					// Time months are zero-based like the picker's, so the picked values pass
					// straight through; toMillis(true) then gives local midnight of that day.
					time.set(dayOfMonth, monthOfYear, year);
					
					textviews[selectedItem].setText(Utils.formatDateMonthYear(Calculator.this, time));
					buttons[selectedItem].setVisibility(View.VISIBLE);
					textviewTime[selectedItem] = time.toMillis(true);
					
					// Shows the next slot's picker field at once; the redraw below then resets
					// visibility for every slot.
					if (selectedItem < 5) {
						clicks[selectedItem+1].setVisibility(View.VISIBLE);
						clicks[selectedItem+1].setText("");
					}
					
					reorderList();
					updateDateFromPreferences();
					
					if (getIndex() > 1) {
						calcAverageCycle();
					}
				}
        	}
        };
    
    /**
     * 메시지를 토스트로 보여준다 
     * @param msg : 토스트로 보여줄 메시지
     */
    private void showToast(String msg) {
    	// Inflates a custom toast layout and shows the message in it for the long duration.
    	LayoutInflater li = (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View layout = li.inflate(R.layout.magicday_toast, null);
		
		TextView tv = (TextView)layout.findViewById(R.id.toast_message);
		tv.setText(msg);
		Toast toast = new Toast(this);
		toast.setView(layout);
		toast.setDuration(Toast.LENGTH_LONG);
		toast.show();
    }
    
    /**
     * 생리주기를 계산한다
     */
    private void calcAverageCycle() {
    	// Relies on the first idx slots being the set dates in descending order, so each
    	// difference below is a positive gap back to the previous date.
    	int idx = getIndex();
		
		double[] period = new double[idx-1];
		
		Calendar cal1 = Calendar.getInstance();
		Calendar cal2 = Calendar.getInstance();
		for (int i = 0; i < idx-1; i++) {
			if (textviewTime[i+1] > 0) {
				cal1.setTimeInMillis(textviewTime[i]);
				cal2.setTimeInMillis(textviewTime[i+1]);
				
				// Dividing by one day in milliseconds and rounding gives whole days, even when a
				// daylight-saving shift makes the gap an hour short or long.
				period[i] = Math.round((cal1.getTimeInMillis() - cal2.getTimeInMillis())/(24*60*60*1000.0));
			}
		}
		
		// The average uses integer division, so it truncates. Example: Feb 2, Mar 1 and Mar 29 of
		// a non-leap year give gaps of 27 and 28, a sum of 55, shown as 27.
		int sum = 0;
		for (int i = 0; i < period.length; i++ ) {
			sum += (int)period[i];
		}
		
		if (period.length > 0)
			mTvResultDate.setText(""+sum/period.length);
    }
	
    /**
     * date 리스트를 날짜 내림차순으로 정렬한다
     */
    private void reorderList() {
    	// Exchange sort into descending order; -1 empties are smaller than any real timestamp, so
    	// they end up at the back. Example: {-1, t1, t2} with t2 > t1 becomes {t2, t1, -1}.
    	for (int i = 0; i < 5; i++) {
    		for (int j = i; j < 6; j++) {
    			if (textviewTime[i] < textviewTime[j]) {
    				long temp = textviewTime[i];
    				textviewTime[i] = textviewTime[j];
    				textviewTime[j] = temp;
    			}
    		}
    	}
    }
	
}
