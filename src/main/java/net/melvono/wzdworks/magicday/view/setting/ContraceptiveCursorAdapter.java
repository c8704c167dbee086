/*
 * Turns each cursor row of a stored date range into a list item that shows its start date, end
 * date and a "taken/total" pill count. bindView reads the row's columns and puts the row id on the
 * background view's tag. The two listeners read that tag back. A touch release sends the id to the
 * callback as a selection. A long press instead opens a yes/no dialog whose confirm button asks
 * the callback to delete that id. The shared mIsLongClick flag stops the release that ends a long
 * press from also counting as a selection.
 */
package net.melvono.wzdworks.magicday.view.setting;

import android.content.Context;
import android.database.Cursor;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CursorAdapter;
import android.widget.TextView;

import com.cyrelix.android.widget.ScalableLayout;

import java.util.Calendar;

import net.melvono.wzdworks.magicday.R;
import net.melvono.wzdworks.magicday.define.OnceConstant;
import net.melvono.wzdworks.magicday.utility.MaDeviceUtil;
import net.melvono.wzdworks.magicday.utility.MaLog;
import net.melvono.wzdworks.magicday.utility.MaResourceUtil;
import net.melvono.wzdworks.magicday.utility.MaTimeUtil;
import net.melvono.wzdworks.magicday.view.base.MaDialogYesNo;
import net.melvono.wzdworks.magicday.view.base.MaDialogYesNoCallback;
import net.melvono.wzdworks.magicday.view.calendar.HistoryItemSelectCallback;

public class ContraceptiveCursorAdapter extends CursorAdapter {
	private final String TAG = "ContraceptiveCursorAdapter";
	private Context mContext = null;
	/**
	 * Set by the long-click listener, then read and cleared on the next ACTION_UP, so one gesture
	 * produces either a selection or a delete prompt, never both.
	 */
	private boolean mIsLongClick = false;
	private HistoryItemSelectCallback mItemSelectCallback = null;
	/**
	 * Read once at construction and used only by the older-platform date branch, so a later
	 * language change does not reach this adapter.
	 */
	private String mLanguage = "";
	
	/**
	 * Stored as the item view's tag, so bindView reaches the child views without repeated
	 * findViewById lookups.
	 */
	public class ContraceptiveViewHolder
    {
        public ScalableLayout backgroundView;
        public TextView       startDayTextView;
        public TextView       endDayTextView;
        public TextView        stateTextView;
    }

	public ContraceptiveCursorAdapter(Context context, Cursor csr, boolean autoRequery, HistoryItemSelectCallback callback) {
		super(context, csr, autoRequery);
		
		mContext = context;
		mItemSelectCallback = callback;
		mLanguage = MaDeviceUtil.getLanguage();
	}
	
    ///////////////////////////////////////////////////////////////////////////////////
    // Implement CursorAdapter ABSTRACT method
    ///////////////////////////////////////////////////////////////////////////////////
    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) 
	{
    	// Passing the parent with attachToRoot false applies the parent's layout params without
    	// adding the view, because the list attaches it itself.
    	View view = (View) LayoutInflater.from(context).inflate(R.layout.list_item_contraceptive, parent, false);
        
        ContraceptiveViewHolder holder = new ContraceptiveViewHolder();
        
        holder.backgroundView = (ScalableLayout) view.findViewById(R.id.backgroundView);
        holder.startDayTextView = (TextView) view.findViewById(R.id.startDayTextView);
        holder.endDayTextView = (TextView) view.findViewById(R.id.endDayTextView);
        holder.stateTextView = (TextView) view.findViewById(R.id.stateTextView);
        
        // Listeners are attached only once per inflated view. Recycled views still report the
        // right row because bindView refreshes the id tag they read.
        holder.backgroundView.setOnTouchListener(mTouchListener);
        holder.backgroundView.setOnLongClickListener(mLongClickListener);
        view.setTag(holder);
        
        return view;
	}
    
    @Override
	public void bindView(View view, Context context, Cursor cursor) 
    {
    	ContraceptiveViewHolder holder = (ContraceptiveViewHolder) view.getTag();
    	// getColumnIndexOrThrow throws IllegalArgumentException when a column is missing, so the
    	// cursor must carry every column read here.
    	long id = cursor.getLong(cursor.getColumnIndexOrThrow("_id"));
    	int startDate = cursor.getInt(cursor.getColumnIndexOrThrow("start_date"));
    	int endDate = cursor.getInt(cursor.getColumnIndexOrThrow("end_date"));
    	int drugCount = cursor.getInt(cursor.getColumnIndexOrThrow("drug_count"));
    	int outPeriodOn = cursor.getInt(cursor.getColumnIndexOrThrow("out_period_on"));
    	int placeboCount = cursor.getInt(cursor.getColumnIndexOrThrow("placebo_count"));
    	String drugCheck = cursor.getString(cursor.getColumnIndexOrThrow("drug_check"));
    	int contraceptiveOn = cursor.getInt(cursor.getColumnIndexOrThrow("contraceptive_on"));
    	
    	MaLog.d(TAG, " bindView id = ", Long.toString(id), " startDate = ", Integer.toString(startDate), " contraceptiveOn = ", Integer.toString(contraceptiveOn), " mLanguage = ", mLanguage);
    	
    	// With out_period_on at 0, placebo pills join the total: 21 drugs plus 7 placebo gives 28;
    	// otherwise the total stays 21.
    	if (outPeriodOn == 0)
    	{
    		drugCount += placeboCount;
    	}
    	Calendar startCalendar = MaTimeUtil.getCalendarStartDate(startDate);
    	Calendar endCalendar = MaTimeUtil.getCalendarEndDate(endDate);
    	String strStartDate = "";
    	String strEndDate = "";
    	
    	// On API 18 and above, a pattern-based helper formats the date and a trailing dot is then
    	// stripped. Older platforms build the string by hand.
    	if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2)
    	{
    		strStartDate = MaTimeUtil.getModifiedDate(startCalendar.getTime(), "MM/dd/yyyy");
    		strStartDate = MaResourceUtil.removeLastDot(strStartDate);
    		
    		strEndDate = MaTimeUtil.getModifiedDate(endCalendar.getTime(), "MM/dd/yyyy");
    		strEndDate = MaResourceUtil.removeLastDot(strEndDate);
    	}
    	else
    	{
	    	int yearStart = startCalendar.get(Calendar.YEAR);
	    	int monthStart = startCalendar.get(Calendar.MONTH);
	    	// Calendar.MONTH is zero-based, hence the +1 below: month 2 with day 7 prints as
	    	// "03.07".
	    	int dateStart = startCalendar.get(Calendar.DATE);
	    	int yearEnd = endCalendar.get(Calendar.YEAR);
	    	int monthEnd = endCalendar.get(Calendar.MONTH);
	    	int dateEnd = endCalendar.get(Calendar.DATE);
	    	
	    	// "EN" puts month and day first with the year last. Every other language puts the year
	    	// first.
	    	if (mLanguage.equals("EN"))
	    	{
	    		strStartDate = String.format("%02d.%02d.%d", monthStart + 1, dateStart, yearStart);
	    		strEndDate = String.format("%02d.%02d.%d", monthEnd + 1, dateEnd, yearEnd);
	    	}
	    	else
	    	{
	    		strStartDate = String.format("%d.%02d.%02d", yearStart, monthStart + 1, dateStart);
	    		strEndDate = String.format("%d.%02d.%02d", yearEnd, monthEnd + 1, dateEnd);
	    	}
    	}
    	
    	holder.startDayTextView.setText(strStartDate);
    	holder.endDayTextView.setText(strEndDate);
    	
    	MaLog.d(TAG, "bindView drugCheck = ", drugCheck);
    	
    	// Values 1 and 3 mark a pill as taken
    	int checkCount = 0;
    	int[] arrayCheck = MaResourceUtil.convertFromStringToArray(drugCheck);
    	for (int i = 0; i < arrayCheck.length; i++)
    	{
    		// An array of 1,0,3,2 gives a count of 2.
    		if (arrayCheck[i] == 1 || arrayCheck[i] == 3)
    		{
    			checkCount++;
    		}
    	}
    	
    	// The count is not capped, so more checked entries than drugCount can show as, for
    	// example, 30/28.
    	String stateString = Integer.toString(checkCount) + "/" + Integer.toString(drugCount);
    	holder.stateTextView.setText(stateString);
        
        // The id is autoboxed to a Long here. Both listeners cast it back and rely on this tag
        // having been set.
        holder.backgroundView.setTag(id);
    }
    
    private View.OnTouchListener mTouchListener = new View.OnTouchListener() {

		@Override
		public boolean onTouch(View v, MotionEvent event) {
			// Returning false at the end leaves the event to the view's own handling, which is
			// what still detects the long press.
			if (event.getAction() == MotionEvent.ACTION_DOWN)
			{
			}
			else if (event.getAction() == MotionEvent.ACTION_UP)
			{
				long id = (Long) v.getTag();
	
				if (mIsLongClick == false)
				{
					switch (v.getId())
					{
					case R.id.backgroundView:
					{
						if (mItemSelectCallback != null)
						{
							MaLog.d(TAG, "onClick id = ", Long.toString(id));
							mItemSelectCallback.onSelectItem(id, 0);
						}
					}
					}
				}
				
				// Cleared on every release, whether or not a selection was sent, so the next tap
				// is handled normally.
				mIsLongClick = false;
			}
			
			return false;
		}
	};
	
	private View.OnLongClickListener mLongClickListener = new View.OnLongClickListener() {

		@Override
		public boolean onLongClick(View v) {
			// Set before the dialog opens, so the ACTION_UP that ends this press skips the
			// selection.
			mIsLongClick = true;
			
			// Declared final so the anonymous dialog callback below can capture it.
			final long id = (Long) v.getTag();

			// Dialog strings are looked up through OnceConstant.sContext, not the adapter's
			// mContext.
			String strTitle = MaResourceUtil.getStringResource(OnceConstant.sContext, R.string.setting_delete_pill_taking_data);
			String strContent = MaResourceUtil.getStringResource(OnceConstant.sContext, R.string.setting_delete_pill_taking_confirm);
			String stringConfirm = MaResourceUtil.getStringResource(OnceConstant.sContext, R.string.btn_confirm);
			String stringCancel = MaResourceUtil.getStringResource(OnceConstant.sContext, R.string.btn_cancel);
			
			MaDialogYesNo dialogYesNo = new MaDialogYesNo(mContext, strTitle, strContent, stringConfirm, stringCancel, new MaDialogYesNoCallback() {

				@Override
				public void onSelectYes() {
					mItemSelectCallback.onDeleteItem(id);
				}

				@Override
				public void onSelectNo() {
				}
				
			}, R.style.PopupDialog);
			
			dialogYesNo.show();
			
			return false;
		}		
	};
}
