/*
 * Settings screen for the recent date, cycle length and period, all kept in the
 * magicdayPreferences SharedPreferences under pSelected* keys. onCreate loads them through
 * updateUIFromPreferences(true). A date picked in the dialog is held in mYear, mMonth and mDate
 * and is written only when Save runs savePreferences, which then returns RESULT_OK. The Calculator
 * activity is started for a result. When it returns RESULT_OK, only the cycle field is reloaded
 * from preferences, so a picked date and a spinner choice that are not yet saved survive.
 */
package net.melvono.wzdworks.magicday;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.format.Time;
import android.view.View;
import android.view.Window;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.RadioButton;
import android.widget.Spinner;

public class Modify extends Activity implements View.OnClickListener {
	
	Spinner mSpinnerAveragePeriod;
	EditText mEtAverageCycle;
	EditText mEtRecentMagic;
	Button mBtnSave;
	ImageButton mBtnCalc;
	ImageButton mBtnAddDate;
	
	RadioButton mRbContraception;
	RadioButton mRbPregnancy;
	
	/**
	 * Request code for the Calculator result, and id of the managed date dialog.
	 */
	private static final int SHOW_CALCULATOR = 2;
	private static final int ADD_RECENT_DATE_DIALOG = 3;
	
	// for delay savingment. 
	private int mYear;
	private int mMonth;
	private int mDate;
	
	SharedPreferences prefs;
	
	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);        
        
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        setContentView(R.layout.modify);
        
        // get UI elements.
        mEtAverageCycle = (EditText)findViewById(R.id.EditTextCycle);
        mEtRecentMagic = (EditText)findViewById(R.id.EditTextRecentMagic);
        mSpinnerAveragePeriod = (Spinner)findViewById(R.id.SpinnerAveragePeriod);
        mBtnSave = (Button) findViewById(R.id.ButtonSave);
        mBtnCalc = (ImageButton) findViewById(R.id.ButtonCalcCycle);
        mBtnAddDate = (ImageButton) findViewById(R.id.ButtonAddMagic);
        
        prefs = getSharedPreferences("magicdayPreferences", 0);
        
        // set event handler.
        mBtnSave.setOnClickListener(this);
        mBtnCalc.setOnClickListener(this);
        mBtnAddDate.setOnClickListener(this);
        mEtRecentMagic.setOnClickListener(this);
        
        // set spinner adapters.
        ArrayAdapter<CharSequence> adapterCycle = ArrayAdapter.createFromResource(this, R.array.average_cycle, android.R.layout.simple_spinner_item);
        ArrayAdapter<CharSequence> adapterPeriod = ArrayAdapter.createFromResource(this, R.array.average_period, android.R.layout.simple_spinner_item);
        adapterCycle.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        adapterPeriod.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        mSpinnerAveragePeriod.setAdapter(adapterPeriod);
        
        updateUIFromPreferences(true);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ButtonCalcCycle: {
			// show modal and finish it. Modal return Calculation Values.
	    	Intent intent = new Intent(this, Calculator.class);
	    	startActivityForResult(intent, SHOW_CALCULATOR);
		} break;
		case R.id.ButtonAddMagic:
		case R.id.EditTextRecentMagic: 
			// Both the add button and a tap on the date field open the same managed date dialog.
			showDialog(ADD_RECENT_DATE_DIALOG);
			break;
		case R.id.ButtonSave:
			// save preferences.
			savePreferences();
			// RESULT_OK tells the caller that the preferences were written.
			setResult(RESULT_OK);
			finish();
			break;
		}
	}
	
	private DatePickerDialog.OnDateSetListener mDateSetListener = new DatePickerDialog.OnDateSetListener() {  
        public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {  
        	// Only the held fields and the shown text change here; the preferences wait for Save.
        	mYear = year;
        	mMonth = monthOfYear;
        	mDate = dayOfMonth;
        	
        	Time time = new Time();
        	time.set(dayOfMonth, monthOfYear, year);
        	String tempchangedDate = Utils.formatDateMonthYear(Modify.this, time);
        	mEtRecentMagic.setText(tempchangedDate);
        }  
    };  
    
    @Override
    protected Dialog onCreateDialog(int id) {
    	Dialog dialog = null;
    	
    	switch (id) {
    	case ADD_RECENT_DATE_DIALOG:
    		{
                Time time = new Time();
                time.set(System.currentTimeMillis()); // 활성화되는 시간의 날짜로 설정하고, 요일, 일, 월, 년을 설정한다.
    			  
                // The dialog opens on the held date, which onCreate set from preferences or from
                // today. Android keeps this dialog after the first showDialog, so later opens
                // reuse it, along with the date last chosen in it.
                dialog = new DatePickerDialog(this, mDateSetListener, mYear, mMonth, mDate);
                break;
    		}
    	}
    	return dialog;
    }
    
    protected void savePreferences(){
    	SharedPreferences.Editor ed = prefs.edit();
    	ed.putInt("pSelectedYear", mYear);
    	ed.putInt("pSelectedMonth", mMonth);
    	ed.putInt("pSelectedDate", mDate);
    	// A blank or non-numeric cycle field throws NumberFormatException here.
    	try {
    		ed.putInt("pSelectedCycle", Integer.parseInt(mEtAverageCycle.getText().toString().trim()));
    	} catch (NumberFormatException e) {
    		// keep the cycle the form showed: the stored one, or 28 when none is stored yet.
    		ed.putInt("pSelectedCycle", prefs.getInt("pSelectedCycle", 28));
    	}
    	// The period is stored as the spinner's item position, not its text, so the default of 2
    	// below means the third entry.
    	ed.putInt("pSelectedPeriod", mSpinnerAveragePeriod.getSelectedItemPosition());
    	// commit writes synchronously, so the new values are already stored by the time the caller
    	// receives RESULT_OK.
    	ed.commit();
    }
    
    // build UI with preferences.
    protected void updateUIFromPreferences(boolean isFirst) {
    	Time time = new Time();
    	time.set(System.currentTimeMillis()); // 활성화되는 시간의 날짜로 설정하고, 요일, 일, 월, 년을 설정한다.
    	
    	int year = prefs.getInt("pSelectedYear", time.year);
    	int month = prefs.getInt("pSelectedMonth", time.month);
    	int date = prefs.getInt("pSelectedDate", time.monthDay);
    	int cycle = prefs.getInt("pSelectedCycle", 28);
    	int period = prefs.getInt("pSelectedPeriod", 2);
    	
    	if(isFirst){
    		// set date value to delay save (mYear, mMonth, mDate)
        	mYear = year;
    		mMonth = month;
    		mDate = date;
    		
    		Time temptime = new Time();
    		temptime.set(date, month, year);
    		mEtRecentMagic.setText(Utils.formatDateMonthYear(this, temptime));
    		mSpinnerAveragePeriod.setSelection(period);
    	}
    	
    	mEtAverageCycle.setText(String.valueOf(cycle));
	}
    
    @Override
        public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        switch (requestCode) {
            case SHOW_CALCULATOR: {
            	// A canceled calculator leaves the form untouched.
            	if(resultCode == RESULT_OK) {
            		updateUIFromPreferences(false);
            	}
            }
       }
    }
}
