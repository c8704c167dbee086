/*
 * Edits one birth-control pill schedule in memory, lets the user fill each field through picker
 * activities and dialogs, then validates it, derives the end date and per-day pill states, and
 * saves it. Each click handler either toggles a flag or starts a picker with its own request code.
 * onActivityResult writes the returned value into mContraceptiveData and calls
 * updateContraceptiveInfo, which redraws every view from that record. Saving runs
 * clickContraceptiveSave (validation, end date, overlap check), then showSavePopup, then
 * saveContraceptiveInfo once the user confirms. That last step unregisters and re-registers
 * alarms, fills the derived fields, sends the record through ServerBackupManager and broadcasts
 * message 400; nothing from the record is handed on before it.
 */
package net.melvono.wzdworks.magicday.view.setting;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.cyrelix.android.widget.ScalableLayout;
import com.cyrelix.android.widget.ScalableLinearLayout;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import net.melvono.wzdworks.magicday.R;
import net.melvono.wzdworks.magicday.alarm.OnceAlarmManager;
import net.melvono.wzdworks.magicday.data.ContraceptiveData;
import net.melvono.wzdworks.magicday.database.ContraceptiveDatabaseHelper;
import net.melvono.wzdworks.magicday.define.OnceConstant;
import net.melvono.wzdworks.magicday.manager.GoogleAnalyticsManager;
import net.melvono.wzdworks.magicday.manager.MessageHandlerManager;
import net.melvono.wzdworks.magicday.manager.ServerBackupManager;
import net.melvono.wzdworks.magicday.utility.MaDeviceUtil;
import net.melvono.wzdworks.magicday.utility.MaLog;
import net.melvono.wzdworks.magicday.utility.MaResourceUtil;
import net.melvono.wzdworks.magicday.utility.MaTimeUtil;
import net.melvono.wzdworks.magicday.view.base.BaseActivity;
import net.melvono.wzdworks.magicday.view.base.MaDatePicker;
import net.melvono.wzdworks.magicday.view.base.MaDialogConfirm;
import net.melvono.wzdworks.magicday.view.base.MaDialogConfirmCallback;
import net.melvono.wzdworks.magicday.view.base.MaDialogInputCallback;
import net.melvono.wzdworks.magicday.view.base.MaDialogInputConfirm;
import net.melvono.wzdworks.magicday.view.base.MaDialogYesNo;
import net.melvono.wzdworks.magicday.view.base.MaDialogYesNoCallback;
import net.melvono.wzdworks.magicday.view.base.MaNumberPicker;
import net.melvono.wzdworks.magicday.view.base.MaTimePicker;
import net.melvono.wzdworks.magicday.view.base.MaToast;

public class SetContraceptiveActivity extends BaseActivity {
	private final String TAG = SetContraceptiveActivity.class.getSimpleName();
	
	// Resources
	private ScrollView mContraceptiveScrollView = null;
	private TextView mStartDateTextView = null;
	private TextView mTakingTimeTextView = null;
	private TextView mDrugCountTextView = null;
	private View mOutPeriodImageButton = null;
	private ScalableLayout mOutPeriodTermLayout = null;
	private TextView mOutPeriodTermTextView = null;
	private ScalableLinearLayout mPlaceboCountLayout = null;
	private TextView mPlaceboCountTextView = null;
	private View mAlarmOnButton = null;
	private View mAlarmOnLine = null;
	private LinearLayout mAlarmMessageLayout = null;
	private TextView mAlarmMessageTextView = null;
	
	// Variables
	private ContraceptiveData mContraceptiveData = new ContraceptiveData();
	/**
	 * Screen y of the title layout, read 200 ms after onCreate; it stays 0 until then, so a help
	 * tap before that passes a zero vertical offset to the popup.
	 */
	private int mTitleHeight = 0;
	
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);        
        setContentView(R.layout.activity_set_contraceptive_alarm);
        
        // Resources
        mContraceptiveScrollView = (ScrollView)findViewById(R.id.contraceptiveScrollView);
        mStartDateTextView = (TextView)findViewById(R.id.startDateTextView);
        mTakingTimeTextView = (TextView)findViewById(R.id.takingTimeTextView);
        mDrugCountTextView = (TextView)findViewById(R.id.drugCountTextView);
        mOutPeriodImageButton = findViewById(R.id.outPeriodImageButton);
        mOutPeriodTermLayout = (ScalableLayout)findViewById(R.id.outPeriodTermLayout);
        mOutPeriodTermTextView = (TextView)findViewById(R.id.outPeriodTermTextView);
        mPlaceboCountLayout = (ScalableLinearLayout)findViewById(R.id.placeboCountLayout);
        mPlaceboCountTextView = (TextView)findViewById(R.id.placeboCountTextView);
        mAlarmOnButton = findViewById(R.id.alarmOnIconView);
        mAlarmOnLine = findViewById(R.id.line1Layout);
        mAlarmMessageLayout = (LinearLayout)findViewById(R.id.alarmMessageLayout);
        mAlarmMessageTextView = (TextView)findViewById(R.id.alarmMessageTextView);

        // Get title height
        new Handler().postDelayed(new Runnable() {
         
            @Override
            public void run() {
            	// The delay gives the first layout pass time to place the title view before its
            	// position is read; read directly in onCreate the position would not yet reflect
            	// the layout.
            	ScalableLayout layout = (ScalableLayout)findViewById(R.id.contraceptiveTitleLayout);
            	int[] location = new int[2];
            	layout.getLocationOnScreen(location);
            	
            	// location[1] is the y coordinate; clickContraceptiveHelp passes it as the popup's
            	// vertical position argument.
            	mTitleHeight = location[1];
            }
        }, 200);

        // Draws the views from the fresh record before any picker has returned.
        updateContraceptiveInfo();
    }
    
    /**
     * Update start date, taking time, pill counts, out-period, alarm and message views
     */
    private void updateContraceptiveInfo() {
    	// None string
    	String noneString = MaResourceUtil.getStringResource(OnceConstant.sContext, R.string.calendar_none);
    	
		// Update start date
		if (mContraceptiveData.mStartDate == 0) {
			// Unset values (0 or empty) show the none text in the faded color color_80bab7b4, and
			// set values use color_bab7b4; every field below follows this pattern.
			mStartDateTextView.setText(noneString);
			mStartDateTextView.setTextColor(getResources().getColor(R.color.color_80bab7b4));
		} else {
			// mStartDate is a yyyyMMdd integer built in onActivityResult, and MaTimeUtil turns it
			// into a Calendar for that day.
			Calendar startDate = MaTimeUtil.getCalendarStartDate(mContraceptiveData.mStartDate);
			String dateString;

			// API 18 and up formats through MaTimeUtil with a month/day/year pattern and strips a
			// trailing dot; older versions build the text by hand below.
			if (Build.VERSION.SDK_INT >= 18) {
				dateString = MaTimeUtil.getModifiedDate(startDate.getTime(), "MM/dd/yyyy");
				dateString = MaResourceUtil.removeLastDot(dateString);
			}
			else {
				// Check format
				int year = startDate.get(Calendar.YEAR);
				int month = startDate.get(Calendar.MONTH);
				int day = startDate.get(Calendar.DAY_OF_MONTH);

				// Calendar.MONTH is zero-based, hence month + 1. English puts the month first, so
				// month index 2 and day 5 show 03.05.year; other languages put the year first, as
				// year.03.05.
				if (MaDeviceUtil.getLanguage().equals("EN")) {
					dateString = String.format("%02d.%02d.%d", month + 1, day, year);
				} else {
					dateString = String.format("%d.%02d.%02d", year, month + 1, day);
				}
			}

			mStartDateTextView.setText(dateString);
			mStartDateTextView.setTextColor(getResources().getColor(R.color.color_bab7b4));
		}
		
		// Update taking time
		if (mContraceptiveData.mAlarmTime.length() == 0) {
			mTakingTimeTextView.setText(noneString);
			mTakingTimeTextView.setTextColor(getResources().getColor(R.color.color_80bab7b4));
		} else {
			// mAlarmTime is stored already formatted as onActivityResult builds it, such as AM
			// 08:05, so it is shown unchanged.
			mTakingTimeTextView.setText(mContraceptiveData.mAlarmTime);
			mTakingTimeTextView.setTextColor(getResources().getColor(R.color.color_bab7b4));
		}
		
		// Update taking count
		if (mContraceptiveData.mDrugCount == 0) {
			mDrugCountTextView.setText(noneString);
			mDrugCountTextView.setTextColor(getResources().getColor(R.color.color_80bab7b4));
		} else {
			int drugCount = mContraceptiveData.mDrugCount;
			// With the break off, the pill count already includes the placebo pills and is shown
			// as is. For example, 28 pills with 7 placebo show 28.
			
			String drugCountText = Integer.toString(drugCount) + MaResourceUtil.getStringResource(OnceConstant.sContext, R.string.setting_pill_count);
			mDrugCountTextView.setText(drugCountText);
			mDrugCountTextView.setTextColor(getResources().getColor(R.color.color_bab7b4));
		}

		// Update out-period info
		if (mContraceptiveData.mOutPeriodOn == 1) {
			// Break mode and placebo mode exclude each other: with the break on, the term row is
			// shown and the placebo row hidden, and with it off the reverse. Both values stay in
			// the record whichever row is hidden.
			mOutPeriodImageButton.setBackgroundResource(R.drawable.switch_on);
			mOutPeriodTermLayout.setVisibility(View.VISIBLE);
			mPlaceboCountLayout.setVisibility(View.GONE);
		} else {
			mOutPeriodImageButton.setBackgroundResource(R.drawable.switch_off);
			mOutPeriodTermLayout.setVisibility(View.GONE);
			mPlaceboCountLayout.setVisibility(View.VISIBLE);
		}
		
		// Update out-period term
		if (mContraceptiveData.mOutPeriodTerm == 0) {
			mOutPeriodTermTextView.setText(noneString);
			mOutPeriodTermTextView.setTextColor(getResources().getColor(R.color.color_80bab7b4));
		} else {
			String termUnit;
			// Exactly one day takes the singular unit; any other positive term takes the plural.
			if (mContraceptiveData.mOutPeriodTerm == 1) {
				termUnit = MaResourceUtil.getStringResource(OnceConstant.sContext, R.string.input_day_unit);
			} else {
				termUnit = MaResourceUtil.getStringResource(OnceConstant.sContext, R.string.input_days_unit);
			}
			String termText = Integer.toString(mContraceptiveData.mOutPeriodTerm) + termUnit;
			mOutPeriodTermTextView.setText(termText);
			mOutPeriodTermTextView.setTextColor(getResources().getColor(R.color.color_bab7b4));
		}

		// Update placebo count
		if (mContraceptiveData.mPlaceboCount == 0) {
			mPlaceboCountTextView.setText(noneString);
			mPlaceboCountTextView.setTextColor(getResources().getColor(R.color.color_80bab7b4));
		} else {
			String countText = Integer.toString(mContraceptiveData.mPlaceboCount) + MaResourceUtil.getStringResource(OnceConstant.sContext, R.string.setting_pill_count);
			mPlaceboCountTextView.setText(countText);
			mPlaceboCountTextView.setTextColor(getResources().getColor(R.color.color_bab7b4));
		}

		// Update alarm on
		if (mContraceptiveData.mAlarmOn == 1) {
			// The message row and its divider line are shown only while the alarm is on.
			mAlarmOnButton.setBackgroundResource(R.drawable.switch_on);
			mAlarmOnLine.setVisibility(View.VISIBLE);
			mAlarmMessageLayout.setVisibility(View.VISIBLE);
		} else {
			mAlarmOnButton.setBackgroundResource(R.drawable.switch_off);
			mAlarmOnLine.setVisibility(View.GONE);
			mAlarmMessageLayout.setVisibility(View.GONE);
		}
		
		// Update alarm message
		String alarmString;
		// An empty custom text falls back to the default reminder string, so confirming an empty
		// input dialog brings back the default message.
		if (mContraceptiveData.mAlarmTextInput.length() > 0) {
			alarmString = mContraceptiveData.mAlarmTextInput;
		} else {
			alarmString = MaResourceUtil.getStringResource(mContext, R.string.setting_alarm_donot_forget_pill);
		}
		mAlarmMessageTextView.setText(alarmString);
    }
    
    /**
     * Click contraceptive close
     * @param view
     */
    public void clickContraceptiveClose(View view) {
		// Leaves without calling setResult, so the caller gets Android's default cancelled result
		// and nothing from the record is saved.
		finish();
		overridePendingTransition(R.anim.slide_xdelta_stop, R.anim.slide_exit_right);
		MaToast.show(mContext, MaResourceUtil.getStringResource(mContext, R.string.setting_pill_taking_cancelled));
    }
    
    /**
     * Show description view
     * @param view
     */
    public void clickContraceptiveHelp(View view) {
        // mTitleHeight is passed as the popup's vertical position argument.
        ContraceptiveInfoPopup popup = new ContraceptiveInfoPopup(view);
        popup.showLikeQuickAction1(0, mTitleHeight, 4);
    }

	/**
	 * Click start date
	 * @param view
	 */
	public void clickContraceptiveStartDate(View view) {
		// Opens the date picker on the chosen start date, or on today when none is set; the result
		// returns under request code 1.
		Intent intent = new Intent(mContext, MaDatePicker.class);
		Calendar calendar = Calendar.getInstance();

		if (mContraceptiveData.mStartDate > 0) {
			calendar = MaTimeUtil.getCalendarStartDate(mContraceptiveData.mStartDate);
		}

		// The month extra is zero-based, as Calendar gives it; onActivityResult adds one when
		// rebuilding yyyyMMdd.
		intent.putExtra("year", calendar.get(Calendar.YEAR));
		intent.putExtra("month", calendar.get(Calendar.MONTH));
		intent.putExtra("day", calendar.get(Calendar.DAY_OF_MONTH));
		startActivityForResult(intent, 1);
		overridePendingTransition(R.anim.slide_enter_bottom, R.anim.slide_xdelta_stop);
	}

	/**
	 * Click taking time
	 * @param view
	 */
	public void clickContraceptiveTime(View view) {
		Intent intent = new Intent(mContext, MaTimePicker.class);
		String time = mContraceptiveData.mAlarmTime;
		// With no time set yet, the picker opens at AM 08:00.
		if (time == null || time.length() == 0) {
			time = "AM 08:00";
		}
		int isPM = 0;
		if (time.contains("PM")) {
			isPM = 1;
		}
		intent.putExtra("extra_default_time_am_pm", isPM);
		// Parsing assumes the stored form: two letters of AM/PM, a space, then hh:mm, so
		// characters 3 to 5 are the hour and 6 to 8 the minute. The picker receives the hour less
		// one, so PM 03:30 sends am_pm 1, hour 2 and minute 30.
		String hour = time.substring(3, 5);
		intent.putExtra("extra_default_time_hour", Integer.parseInt(hour) - 1);
		String minute = time.substring(6, 8);
		intent.putExtra("extra_default_time_minute", Integer.parseInt(minute));
		MaLog.d(TAG, "onClick isPM = ", Integer.toString(isPM), " hour = ", hour, " minute = ", minute);
		// Request code 20 routes the result to the taking-time case in onActivityResult.
		startActivityForResult(intent, 20);
		overridePendingTransition(R.anim.slide_enter_bottom, R.anim.slide_xdelta_stop);
	}

	/**
	 * Click pill count
	 * @param view
	 */
	public void clickContraceptivePillCount(View view) {
		// With no count set, the picker starts at 21. All three number pickers here allow 1 to 100
		// and differ only in their start value and their request code (21, 22, 23).
		int num = mContraceptiveData.mDrugCount;
		if (num == 0) {
			num = 21;
		}
		Intent intent = new Intent(mContext, MaNumberPicker.class);
		intent.putExtra("extra_picker_min_number", 1);
		intent.putExtra("extra_picker_max_number", 100);
		intent.putExtra("extra_picker_current_number", num);
		startActivityForResult(intent, 21);
		overridePendingTransition(R.anim.slide_enter_bottom, R.anim.slide_xdelta_stop);
	}

	/**
	 * Click out-period on/off
	 * @param view
	 */
	public void clickContraceptiveOutPeriod(View view) {
		// Flips 0 to 1, and any nonzero value to 0.
		mContraceptiveData.mOutPeriodOn = mContraceptiveData.mOutPeriodOn == 0 ? 1 : 0;
		updateContraceptiveInfo();
	}

	/**
	 * Click out-period term
	 * @param view
	 */
	public void clickContraceptiveOutPeriodTerm(View view) {
		// An unset break term opens the picker at 7 days.
		int num = mContraceptiveData.mOutPeriodTerm;
		if (num == 0) {
			num = 7;
		}
		Intent intent = new Intent(mContext, MaNumberPicker.class);
		intent.putExtra("extra_picker_min_number", 1);
		intent.putExtra("extra_picker_max_number", 100);
		intent.putExtra("extra_picker_current_number", num);
		startActivityForResult(intent, 22);
		overridePendingTransition(R.anim.slide_enter_bottom, R.anim.slide_xdelta_stop);
	}

	/**
	 * Click placebo count
	 * @param view
	 */
	public void clickContraceptivePlaceboCount(View view) {
		// An unset placebo count opens the picker at 4.
		int num = mContraceptiveData.mPlaceboCount;
		if (num == 0) {
			num = 4;
		}
		Intent intent = new Intent(mContext, MaNumberPicker.class);
		intent.putExtra("extra_picker_min_number", 1);
		intent.putExtra("extra_picker_max_number", 100);
		intent.putExtra("extra_picker_current_number", num);
		startActivityForResult(intent, 23);
		overridePendingTransition(R.anim.slide_enter_bottom, R.anim.slide_xdelta_stop);
	}

	/**
	 * Click alarm on/off
	 * @param view
	 */
	public void clickContraceptiveAlarmOn(View view) {
		mContraceptiveData.mAlarmOn = mContraceptiveData.mAlarmOn == 0 ? 1 : 0;
		updateContraceptiveInfo();
		// The scroll is posted so that it runs after the newly visible message row has been laid
		// out; scrolling right away would use the content height from before the row appeared.
		if (mContraceptiveData.mAlarmOn == 1) {
			mContraceptiveScrollView.post(new Runnable() {
				public void run() {
					mContraceptiveScrollView.fullScroll(ScrollView.FOCUS_DOWN);
				}
			});
		}
	}

	/**
	 * Click message
	 * @param view
	 */
	public void clickContraceptiveMessage(View view) {
		String title = MaResourceUtil.getStringResource(OnceConstant.sContext, R.string.setting_alarm_text_setting);
		String msg = mContraceptiveData.mAlarmTextInput;
		// The current custom text is passed in as the dialog's text, along with the default
		// reminder string id. Confirming stores whatever was typed, even an empty string, and
		// cancelling leaves the record unchanged.
		MaDialogInputConfirm inputDialog = new MaDialogInputConfirm(mContext, title, msg, "", "",
				R.string.setting_alarm_donot_forget_pill, new MaDialogInputCallback() {
			
			@Override
			public void onSelectConfirm(String text) {
				mContraceptiveData.mAlarmTextInput = text;
				updateContraceptiveInfo();
			}
			
			@Override
			public void onSelectCancel() {
			}
		}, R.style.PopupDialog);
		inputDialog.show();
	}

	/**
	 * Click save
	 * @param view
	 */
	public void clickContraceptiveSave(View view) {
		// Start date exist
		if (mContraceptiveData.mStartDate == 0) {
			// Checks stop at the first failure, each with its own toast, in this order: start
			// date, taking time, pill count, then the break term or the placebo count depending on
			// the mode.
			MaToast.show(mContext, MaResourceUtil.getStringResource(mContext, R.string.setting_select_pill_start_date));
			return;
		}
		// Alarm time exist
		if (mContraceptiveData.mAlarmTime.length() == 0) {
			MaToast.show(mContext, MaResourceUtil.getStringResource(mContext, R.string.setting_select_pill_taking_time));
			return;
		}
		// Drug count exist
		if (mContraceptiveData.mDrugCount == 0) {
			MaToast.show(mContext, MaResourceUtil.getStringResource(mContext, R.string.setting_select_pill_taking_count));
			return;
		}
		// Break or Placebo
		if (mContraceptiveData.mOutPeriodOn == 1) {
			if (mContraceptiveData.mOutPeriodTerm == 0) {
				MaToast.show(mContext, MaResourceUtil.getStringResource(mContext, R.string.setting_select_out_period));
				return;
			}
		} else {
			if (mContraceptiveData.mPlaceboCount == 0) {
				MaToast.show(mContext, MaResourceUtil.getStringResource(mContext, R.string.setting_select_placebo_count));
				return;
			}
		}
		// Check placebo count
		if (mContraceptiveData.mPlaceboCount > mContraceptiveData.mDrugCount) {
			// This comparison runs in both modes, so a placebo count left from placebo mode is
			// still compared after switching to break mode.
			MaToast.show(mContext, MaResourceUtil.getStringResource(mContext, R.string.setting_confirm_placebo_count));
			return;
		}

		// Get end date
		Calendar startDate = MaTimeUtil.getCalendarStartDate(mContraceptiveData.mStartDate);
		// The last day is start + pills + break days - 1, counting the start day as day one.
		// Placebo days are already inside mDrugCount, so placebo mode adds nothing: 21 pills with
		// a 7-day break add 27 days, and 28 pills in placebo mode also add 27.
		int interval;
		if (mContraceptiveData.mOutPeriodOn == 1) {
			interval = mContraceptiveData.mOutPeriodTerm;
		} else {
			interval = 0;
		}
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(startDate.getTime());
		calendar.add(Calendar.DATE, mContraceptiveData.mDrugCount + interval - 1);
		// mEndDate is stored as a yyyyMMdd integer, in the same form as mStartDate.
		SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd", Locale.getDefault());
		mContraceptiveData.mEndDate = Integer.parseInt(sdf.format(calendar.getTime()));
		
		// Check overlapped
		ArrayList<ContraceptiveData> listStart = ContraceptiveDatabaseHelper.getContraceptiveRange(mContext, mContraceptiveData.mStartDate);
		// Records are looked up at both the new start date and the new end date, and the save
		// confirmation appears only when both lookups return nothing. Otherwise a notice dialog
		// opens whose callbacks do nothing, leaving the user on this screen.
		ArrayList<ContraceptiveData> listEnd = ContraceptiveDatabaseHelper.getContraceptiveRange(mContext, mContraceptiveData.mEndDate);
		if (listStart.size() == 0 && listEnd.size() == 0) {
			// Show save popup
			showSavePopup();
		} else {
			String title = MaResourceUtil.getStringResource(mContext, R.string.setting_pill_taking_period_overlapped);
			String msg = MaResourceUtil.getStringResource(mContext, R.string.setting_already_pill_history);			
			MaDialogConfirm dialog = new MaDialogConfirm(mContext, title, msg, new MaDialogConfirmCallback() {
				@Override
				public void onSelectConfirm() {
				}
				
				@Override
				public void onBackPressed() {
				}
			}, R.style.PopupDialog);
			dialog.show();
		}
    }
    
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    	super.onActivityResult(requestCode, resultCode, data) ;
    	
    	// A cancelled picker changes nothing; each case copies one picker result into the record
    	// and redraws.
    	if (resultCode == RESULT_OK) {
    		switch (requestCode) {
				// Start date
				case 1: {
					// The picker returns a zero-based month. Adding one and zero-padding gives
					// yyyyMMdd digits, so month extra 2 and day 5 end in 0305, and the text is
					// parsed to an int for storage and comparison.
					int year = data.getIntExtra("year", 0);
					int month = data.getIntExtra("month", 0) + 1;
					int date = data.getIntExtra("day", 0);

					String formatDate = String.format("%04d%02d%02d", year, month, date);
					mContraceptiveData.mStartDate = Integer.parseInt(formatDate);

					updateContraceptiveInfo();
					break;
				}
				// Taking time
				case 20: {
					String ampm = data.getStringExtra("extra_am_pm");
					int hour = data.getIntExtra("extra_hour", 0);
					int min = data.getIntExtra("extra_minute", 0);
					// Builds the stored form, so PM with hour 3 and minute 5 gives PM 03:05;
					// clickContraceptiveTime and saveContraceptiveInfo both rely on this exact
					// layout.
					String text = String.format("%s %02d:%02d", ampm, hour, min);
					MaLog.d(TAG, "onActivityResult time = ", text);
					mContraceptiveData.mAlarmTime = text;
					updateContraceptiveInfo();
					break ;
				}
				// Pill count
				case 21: {
					// A missing extra in the number picker cases gives 0, which the display and
					// the save checks treat as unset.
					mContraceptiveData.mDrugCount = data.getIntExtra("extra_picker_number", 0);
					updateContraceptiveInfo();
					break ;
				}
				// Out-period term
				case 22: {
					mContraceptiveData.mOutPeriodTerm = data.getIntExtra("extra_picker_number", 0);
					updateContraceptiveInfo();
					break ;
				}
				// Placebo count
				case 23: {
					mContraceptiveData.mPlaceboCount = data.getIntExtra("extra_picker_number", 0);
					updateContraceptiveInfo();
					break ;
				}
    		}
    	}
    }
    
	/**
	 * Save contraceptive info
	 */
	private boolean saveContraceptiveInfo() {
		// Unregister contraceptive alarm
		OnceAlarmManager.unregisterContraceptiveAlarm(mContext);
		// Both alarm kinds are unregistered first. The contraceptive alarm is registered again
		// near the end only if ContraceptiveDatabaseHelper reports a valid record.
		OnceAlarmManager.unregisterOutPeriodAlarm(mContext);

		// Get alarm calendar
		Calendar checkCalendar = Calendar.getInstance();
		// today holds the current date and time, so the comparisons below are made against this
		// moment, not against midnight.
		Calendar today = Calendar.getInstance();
		String modeTime = null;
		try {
			String time = mContraceptiveData.mAlarmTime;
			boolean isAm = true;

			if (time.contains("PM")) {
				isAm = false;
				// The AM/PM prefix is removed because the pattern below has no am/pm field; the
				// half of the day is applied after parsing from isAm.
				time = time.replace("PM ", "");
			} else if (time.contains("AM")) {
				time = time.replace("AM ", "");
			}

			// hh reads a 12-hour clock, and the start date integer is concatenated as its yyyyMMdd
			// digits. For PM 03:30, the text parses to 03:30 on the start day, and setting AM_PM
			// to PM then makes it 15:30.
			SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd hh:mm", Locale.getDefault());
			Calendar date = Calendar.getInstance();
			date.setTime(sdf.parse(mContraceptiveData.mStartDate + " " + time));

			if (isAm) {
				date.set(Calendar.AM_PM, Calendar.AM);
			} else {
				date.set(Calendar.AM_PM, Calendar.PM);
			}
			checkCalendar = date;

			// Check mode time
			Calendar calendar = Calendar.getInstance();
			calendar.setTime(checkCalendar.getTime());
			// modeTime is the 24-hour form sent to analytics, such as 15:30.
			modeTime = String.format("%02d:%02d", calendar.get(Calendar.HOUR_OF_DAY), calendar.get(Calendar.MINUTE));
		} catch (ParseException e) {
			e.printStackTrace();
			// A time that fails to parse ends the save with false, which showSavePopup reports
			// with a failure toast.
			return false;
		}

		// Google analytics
		String label = Integer.toString(mContraceptiveData.mDrugCount);
		// The analytics label uses the total pill count, read here before placebo mode subtracts
		// the placebo pills below.
		String value;
		if (mContraceptiveData.mOutPeriodOn == 1) {
			value = String.format("Break_%d", mContraceptiveData.mOutPeriodTerm);
		} else {
			value = String.format("Placebo_%d", mContraceptiveData.mPlaceboCount);
		}
		GoogleAnalyticsManager.trackEvent(mContext, "AddData", "BCMode", label, value);
		GoogleAnalyticsManager.trackEvent(mContext, "AddData", "BCModeTime", modeTime, "");
		MaLog.d(TAG, "modeTime = ", modeTime);

		// Fix contraceptive day
		if (mContraceptiveData.mOutPeriodOn == 0) {
			// From here on, mDrugCount counts active pills only: 28 pills with 4 placebo become
			// 24, and the interval below adds the 4 back, so the day array still has 28 entries.
			// In break mode the count already holds only active pills.
			mContraceptiveData.mDrugCount -= mContraceptiveData.mPlaceboCount;
		}

		// Compare today and end day
		Calendar endCalendar = MaTimeUtil.getCalendarEndDate(mContraceptiveData.mEndDate);
		// A schedule whose end date is already behind the current moment is saved switched off;
		// otherwise mContraceptiveOn keeps the value the record already has.
		if (endCalendar.before(today)) {
			mContraceptiveData.mContraceptiveOn = 0;
		}

		int interval;
		if (mContraceptiveData.mOutPeriodOn == 1) {
			interval = mContraceptiveData.mOutPeriodTerm;
		} else {
			interval = mContraceptiveData.mPlaceboCount;
		}
		MaLog.d(TAG, "saveContraceptiveInfo mContraceptiveData.mEndDate = ", Integer.toString(mContraceptiveData.mEndDate));
		int drugLength = mContraceptiveData.mDrugCount + interval;
		// One entry per scheduled day from the start date on: active days first, then the placebo
		// or break days.
		int[] drugCheckArray = new int[drugLength];

		// Get drug check info: 0 normal, 1 checked, 2 placebo, 3 checked placebo, 4 rest
		int todayDrugIndex = 0;
		SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss");
		boolean isBeforeToday;
		for (int i = 0; i < drugLength; i++) {
			// checkCalendar carries the dose time, so a day counts as taken once its dose time has
			// passed; today is marked taken only after today's dose time.
			isBeforeToday = checkCalendar.before(today);

			MaLog.d(TAG, "today = ", sdf.format(today.getTime()),
					" checkCalendar = ", sdf.format(checkCalendar.getTime()),
					" isBeforeToday = ", Boolean.toString(isBeforeToday));

			if (mContraceptiveData.mOutPeriodOn == 1) {
				if (i >= mContraceptiveData.mDrugCount) {
					// Break days are always 4, past or future, so no taken state is recorded for
					// them.
					drugCheckArray[i] = 4;
				} else if (isBeforeToday == false) {
					drugCheckArray[i] = 0;
				} else {
					drugCheckArray[i] = 1;
					// todayDrugIndex ends as the last active day whose dose time has passed, or 0
					// when none has, and placebo days never change it. For a schedule started
					// three days ago with today's dose time passed, indices 0 to 3 are 1 and
					// todayDrugIndex is 3.
					todayDrugIndex = i;
				}
			} else {
				// Placebo
				if (i >= mContraceptiveData.mDrugCount) {
					// Placebo pills
					if (isBeforeToday == true) {
						// Placebo days have their own pair of codes: 3 once the dose time has
						// passed, 2 before.
						drugCheckArray[i] = 3;
					} else {
						drugCheckArray[i] = 2;
					}
				} else if (isBeforeToday == false) {
					drugCheckArray[i] = 0;
				} else {
					drugCheckArray[i] = 1;
					todayDrugIndex = i;
				}
			}

			// Move target calendar
			checkCalendar.add(Calendar.DATE, 1);
		}
		// Stored as bracketed list text, such as [1, 1, 0, 0, 2, 2].
		mContraceptiveData.mDrugCheck = Arrays.toString(drugCheckArray);

		// Create contraceptive ID
		sdf = new SimpleDateFormat("yyyyMMddHHmmss");
		// The current moment is formatted as fourteen digits; if MaResourceUtil.isInteger rejects
		// that text, the save stops with false.
		mContraceptiveData.mSaveTime = sdf.format(new Date());
		boolean isInteger = MaResourceUtil.isInteger(mContraceptiveData.mSaveTime);
		MaLog.d(TAG, "save time = ", mContraceptiveData.mSaveTime, " isInteger = ", Boolean.toString(isInteger));
		if (!isInteger) {
			return false;
		}

		// Get start month and end month
		Calendar startDate = MaTimeUtil.getCalendarStartDate(mContraceptiveData.mStartDate);
		int startYear = startDate.get(Calendar.YEAR);
		int startMonth = startDate.get(Calendar.MONTH);
		// The end month is taken one day after the last scheduled day, because this adds the full
		// day count without the -1 used for mEndDate.
		startDate.add(Calendar.DATE, mContraceptiveData.mDrugCount + interval);
		int endYear = startDate.get(Calendar.YEAR);
		int endMonth = startDate.get(Calendar.MONTH);

		// Calendar.MONTH is zero-based and is formatted as it is, so January gives month digits 00
		// and December gives 11 in mStartMonth and mEndMonth.
		String startMonthText = String.format("%04d%02d", startYear, startMonth);
		String endMonthText = String.format("%04d%02d", endYear, endMonth);
		mContraceptiveData.mStartMonth = Integer.parseInt(startMonthText);
		mContraceptiveData.mEndMonth = Integer.parseInt(endMonthText);

		// Get out-period start date
		Calendar outStart = MaTimeUtil.getCalendarStartDate(mContraceptiveData.mStartDate);
		// The out-period window starts todayDrugIndex days after the start date and ends 20 days
		// later, both stored as yyyyMMdd integers. For a schedule not yet begun the index is 0, so
		// the window starts on the start date.
		outStart.add(Calendar.DATE, todayDrugIndex);
		Calendar outEnd = Calendar.getInstance();
		outEnd.setTime(outStart.getTime());
		outEnd.add(Calendar.DATE, 20);

		sdf = new SimpleDateFormat("yyyyMMdd");
		String startDateText = sdf.format(outStart.getTime());
		String endDateText = sdf.format(outEnd.getTime());
		mContraceptiveData.mStartOutPeriod = Integer.parseInt(startDateText);
		mContraceptiveData.mEndOutPeriod = Integer.parseInt(endDateText);
		MaLog.d(TAG, "saveContraceptiveInfo outStart = ", startDateText, " outEnd = ", endDateText);

		// Send contraceptive info
		ServerBackupManager.sendInsertContraceptive(mContext, mContraceptiveData, true);
		
		// Register contraceptive alarm
		if (ContraceptiveDatabaseHelper.isValidContraceptive(mContext) == true) {
			OnceAlarmManager.registerContraceptiveAlarm(mContext);
		}
		
		// Notify listeners
		MessageHandlerManager.sendBroadcastEmpty(400);
		
		// Google analytics
		Calendar startCheck = MaTimeUtil.getCalendarStartDate(mContraceptiveData.mStartDate);
		// The start date is compared with today's midnight: before it counts as Past, after it as
		// Future with the label diff + 1, and equal as Today.
		Calendar todayStart = Calendar.getInstance();
		todayStart.set(Calendar.HOUR_OF_DAY, 0);
		todayStart.set(Calendar.MINUTE, 0);
		todayStart.set(Calendar.SECOND, 0);
		todayStart.set(Calendar.MILLISECOND, 0);
		if (startCheck.before(todayStart)) {
			// Past
			GoogleAnalyticsManager.trackEvent(mContext, "AddData", "BCStartDate", "Past", null);
		} else {
			if (startCheck.after(todayStart)) {
				// Future
				int diff = MaTimeUtil.diffOfDate(todayStart.getTime(), startCheck.getTime());
				label = Integer.toString(diff + 1);
				GoogleAnalyticsManager.trackEvent(mContext, "AddData", "BCStartDate", "Future", label);
			} else {
				// Today
				GoogleAnalyticsManager.trackEvent(mContext, "AddData", "BCStartDate", "Today", null);
			}
		}
		
		if (mContraceptiveData.mAlarmOn == 1) {
			GoogleAnalyticsManager.trackEvent(mContext, "Alarm", "BCPill2", "", "");
		}
		
		// Success
		return true;
	}
	
	/**
	 * Show save popup
	 */
	private void showSavePopup() {
		String title = MaResourceUtil.getStringResource(mContext, R.string.setting_pill_taking_mode_setting);
		String msg = MaResourceUtil.getStringResource(mContext, R.string.setting_pill_taking_set_guide);
		String no = MaResourceUtil.getStringResource(mContext, R.string.btn_cancel);
		String yes = MaResourceUtil.getStringResource(mContext, R.string.btn_confirm);
		// The yes and no labels are passed in that order, and only the yes callback saves.
		MaDialogYesNo dialog = new MaDialogYesNo(mContext, title, msg, yes, no, new MaDialogYesNoCallback() {
			
			@Override
			public void onSelectYes() {
				// Save information
				if (saveContraceptiveInfo() == true) {
					// On success the caller receives RESULT_OK with an empty intent and this
					// screen closes with the slide-out animation; on failure a toast is shown and
					// the screen stays open.
					String text = MaResourceUtil.getStringResource(mContext, R.string.setting_pill_taking_on);
					MaToast.show(mContext, text);					
					Intent intent = new Intent();
					setResult(RESULT_OK, intent);
					finish();
					overridePendingTransition(R.anim.slide_xdelta_stop, R.anim.slide_exit_right);
				} else {
					String text = MaResourceUtil.getStringResource(mContext, R.string.signdrop_fail);
					MaToast.show(mContext, text);
				}
			}
			
			@Override
			public void onSelectNo() {
			}
			
		}, R.style.PopupDialog);
		dialog.show();
	}
	
	@Override
    public void onBackPressed() {
		// super.onBackPressed finishes the activity without setting a result, and the exit
		// animation is then replaced with the same slide to the right used by the close and save
		// paths.
		super.onBackPressed();
		overridePendingTransition(R.anim.slide_xdelta_stop, R.anim.slide_exit_right);
    }
}
