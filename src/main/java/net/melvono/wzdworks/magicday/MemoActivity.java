/*
 * Edits the memo (the type 2 entry) of one day, passed in as memo_year, memo_month and memo_date
 * extras with a zero-based month. onCreate checks whether a memo exists; if so it fills the editor
 * with it, and only then shows the delete button. The save button and the Back key both store
 * non-empty text through updateMemo, which overwrites the day's memo or creates one. Delete asks
 * for confirmation first. Each database use is wrapped in open() and close() on the adapter.
 */
package net.melvono.wzdworks.magicday;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.format.Time;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;
import android.widget.TextView.OnEditorActionListener;
import android.widget.Toast;

import java.util.Calendar;

public class MemoActivity extends Activity implements OnClickListener {
	// DB adapter
	MagicdayDBAdapter mDb;
	// UI elements.
	TextView mTvMemoDate;
	MemoEditText mEtMemo;
	Button mBtnMemoSave, mBtnMemoCancel, mBtnMemoDelete;
	
	SharedPreferences prefs_touch;
		
	/**
	 * Zero-based month, as both Time and Calendar use it below.
	 */
	int mYear, mMonth, mDate;
	
	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);        

        requestWindowFeature(Window.FEATURE_NO_TITLE);        
        setContentView(R.layout.memo);
        
        mDb = new MagicdayDBAdapter(this);
        
        mTvMemoDate = (TextView)findViewById(R.id.TextViewMemoDate);
        mEtMemo = (MemoEditText) findViewById(R.id.EditTextMemo);
        mBtnMemoSave = (Button)findViewById(R.id.ButtonMemoSave);
        mBtnMemoCancel = (Button)findViewById(R.id.ButtonMemoCancel);
        mBtnMemoDelete = (Button) findViewById(R.id.ButtonMemoDelete);
        
        // register button delegate.
        mBtnMemoSave.setOnClickListener(this);
        mBtnMemoCancel.setOnClickListener(this);
        mBtnMemoDelete.setOnClickListener(this);
        
        Intent intent = getIntent();
        Bundle b = intent.getExtras();
        
        // The launching intent must carry extras; a missing key reads as 0.
        mYear = b.getInt("memo_year");
        mMonth = b.getInt("memo_month");
        mDate = b.getInt("memo_date");
        
        Time time = new Time();
        // Time.set takes day, month and year in that order, the reverse of Calendar.set.
        time.set(mDate, mMonth, mYear);
        String str = Utils.formatDateMonthYear(this, time);
        mTvMemoDate.setText(str);
        
        mEtMemo.setOnEditorActionListener(new OnEditorActionListener() {
			
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				// Redraws the editor so MemoEditText repaints its ruled lines after an editor
				// action. Returning false leaves the action's default handling in place.
				mEtMemo.invalidate();
				return false;
			}
		});

        mDb.open();
        
        // type 2 is a memo entry
        if(!mDb.isEnableForInsert(2, mYear, mMonth, mDate)){
        	Data memoData = new Data();
        	memoData = mDb.getMemo(mYear, mMonth, mDate);
        	
        	mEtMemo.setText(memoData.getComment());
        	mBtnMemoDelete.setVisibility(Button.VISIBLE);
        } else { // not found.
        	mEtMemo.setText("");
        	mBtnMemoDelete.setVisibility(Button.GONE);
        }
        
        mDb.close();
    }
	
	@Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.ButtonMemoSave: {
        	// Only the trimmed text decides whether there is anything to save; the untrimmed text
        	// is what gets stored.
        	String strMemoText = mEtMemo.getText().toString().trim();
        	
        	if(strMemoText == null || strMemoText.equals("")){
            	Toast.makeText(this, getResources().getString(R.string.memo_parse1), Toast.LENGTH_SHORT).show();        		
        	} else {
            	mDb.open();
            	
            	Data memo = new Data();
            	
            	Calendar cal = Calendar.getInstance();
            	cal.set(mYear, mMonth, mDate);
            	
            	memo.setType(2);
            	memo.setDate(cal.getTimeInMillis());
            	memo.setComment(mEtMemo.getText().toString());
            	
            	// updateMemo matches by day, so the time of day that Calendar.set leaves in cal
            	// does not create a second memo for the same date.
            	mDb.updateMemo(memo);
            	mDb.close();
            	finish();
        	}
        } break;
        case R.id.ButtonMemoCancel:
    		// close current activity and show previous activity.
        	finish();
        	break;
        case R.id.ButtonMemoDelete:
        	AlertDialog.Builder builder = new AlertDialog.Builder(this);  
        	AlertDialog alert;
        	
        	builder.setTitle(getResources().getString(R.string.memo_parse2))  
           		   .setMessage(getResources().getString(R.string.memo_parse3))  
           		   .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {  
           			   public void onClick(DialogInterface dialog, int id) { 
           				   // nothing happen if select is cancel.
           				   dialog.cancel();
           			   }  
           		   })  
           		   .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
           			   public void onClick(DialogInterface dialog, int id) {
           				   // delete memo
           				   mDb.open();
           				   // Removes the first memo found on this day. The screen closes whether
           				   // or not a row was deleted.
           				   mDb.deleteData(2, mYear, mMonth, mDate);
           				   mDb.close();
           				   
           				   finish();
           			   }
           		   });

           // Create the alert  
           alert = builder.create();  
           alert.show(); 
           
           break;
        } 
    }
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back saves non-empty text like the save button does, but never deletes. Clearing the
		// text and pressing Back leaves an existing memo as it was.
		if (keyCode == KeyEvent.KEYCODE_BACK){
        	String strMemoText = mEtMemo.getText().toString().trim();
        	
        	if(strMemoText != null && !strMemoText.equals("")){
            	mDb.open();
            	
            	Data memo = new Data();
            	
            	Calendar cal = Calendar.getInstance();
            	cal.set(mYear, mMonth, mDate);
            	
            	memo.setType(2);
            	memo.setDate(cal.getTimeInMillis());
            	memo.setComment(mEtMemo.getText().toString());
            	
            	mDb.updateMemo(memo);

            	mDb.close();
            	finish();
        	} else {
        		finish();
        	}
		}
		// The event still reaches the default handler after finish() has been requested.
		return super.onKeyDown(keyCode, event);
	}
}
