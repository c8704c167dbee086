/*
 * Shows and edits the settings of one reminder type, picked by the "extra_alarm_type" intent
 * extra, and saves them. onCreate sets the title and loads the stored data: an AlarmInfo for most
 * types, or the contraceptive record for type 3. onResume and each edit redraw the on/off switch,
 * the message row and the time row from that in-memory data. Time pickers return their values
 * through onActivityResult, and a text dialog returns the custom message. Nothing is stored until
 * clickSetAlarmSave, which saves the data, re-registers the alarm, sends analytics and account
 * updates, and then closes the screen.
 */
package net.melvono.wzdworks.magicday.view.setting;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cyrelix.android.widget.ScalableLayout;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import net.melvono.wzdworks.magicday.R;
import net.melvono.wzdworks.magicday.alarm.OnceAlarmManager;
import net.melvono.wzdworks.magicday.data.AlarmInfo;
import net.melvono.wzdworks.magicday.data.ContraceptiveData;
import net.melvono.wzdworks.magicday.database.ContraceptiveDatabaseHelper;
import net.melvono.wzdworks.magicday.define.OnceConstant;
import net.melvono.wzdworks.magicday.manager.AccountManager;
import net.melvono.wzdworks.magicday.manager.AlarmDataManager;
import net.melvono.wzdworks.magicday.manager.GoogleAnalyticsManager;
import net.melvono.wzdworks.magicday.manager.ServerBackupManager;
import net.melvono.wzdworks.magicday.utility.MaLog;
import net.melvono.wzdworks.magicday.utility.MaResourceUtil;
import net.melvono.wzdworks.magicday.view.base.BaseActivity;
import net.melvono.wzdworks.magicday.view.base.MaAlarmTimePicker;
import net.melvono.wzdworks.magicday.view.base.MaDialogInputCallback;
import net.melvono.wzdworks.magicday.view.base.MaDialogInputConfirm;
import net.melvono.wzdworks.magicday.view.base.MaTimePicker;

/**
 * 알람 설정 밑 수정 화면 
 *
 */
public class SetAlarmActivity extends BaseActivity {		

	/**
	 * Log tag passed to MaLog.d in the save and result handlers.
	 */
	String TAG = "SetAlarmActivity";
	
	/**
	 * The switch icon whose background flips between switch_on and switch_off. The divider line
	 * and the message and time rows below are shown or hidden together with it.
	 */
	private View mAlarmOnIconView = null;
	private TextView mAlarmTimeTextView = null;
	private TextView mAlarmMessageTextView = null;
	private View mAlarmOnLine = null;
	private ScalableLayout mAlarmTimeLayout = null;
	private LinearLayout mAlarmMessageLayout = null;
	
	/**
	 * Starts as an empty AlarmInfo so the field is never null, and onCreate replaces it for types
	 * 0 and 4 to 8. For type 3 it keeps this empty instance, and clickSetAlarmMessage still reads
	 * its mAlarmText before overriding it.
	 */
	private AlarmInfo mAlarmData = new AlarmInfo();
	/**
	 * Set only for type 3 in onCreate and stays null otherwise, so only the type-3 branches read
	 * it.
	 */
	private ContraceptiveData mContraceptiveData = null;
	
	/** 알람 종류 (0: 생리 예정일, 3: 피임약, 4: 생리 지연, 5: PMS, 6: 가임기 시작, 7: 배란일, 8: 가임기 종료) **/
	private int mAlarmType = -1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_set_alarm);	
		
		mAlarmOnIconView = findViewById(R.id.alarmOnIconView);
		mAlarmTimeTextView = (TextView) findViewById(R.id.alarmTimeTextView);
		mAlarmMessageTextView = (TextView) findViewById(R.id.alarmMessageTextView);
		mAlarmOnLine = findViewById(R.id.alarmOnLine);
		mAlarmTimeLayout = (ScalableLayout) findViewById(R.id.alarmTimeLayout);
		mAlarmMessageLayout = (LinearLayout) findViewById(R.id.alarmMessageLayout);
		

		// A missing intent, or a missing extra that falls back to -1, makes onCreate return before
		// the title is set and any data is loaded. The screen then shows the default, empty data.
		Intent intent = getIntent();
		if (intent != null) {
			mAlarmType = intent.getIntExtra("extra_alarm_type", -1);
		} else {
			return;
		}

		if (mAlarmType == -1) {
			return;
		}

		TextView titleTextView = (TextView)findViewById(R.id.titleTextView);
		
		// Each type has a title string and a storage key. The same key must be used in
		// clickSetAlarmSave, or the edits are saved somewhere other than where they were loaded
		// from.
		switch (mAlarmType) {
		case 0:
			titleTextView.setText(MaResourceUtil.getStringResource(mContext, R.string.setting_alarm_estimated_period));
			mAlarmData = AlarmDataManager.loadAlarmInfo(mContext, "alarm_menses_info");
			break;
		case 3:
			titleTextView.setText(MaResourceUtil.getStringResource(mContext, R.string.setting_pill_taking_notification));
			// Type 3 has no AlarmInfo entry. Its on/off flag and message live in the most recent
			// valid contraceptive record from the database.
			mContraceptiveData = ContraceptiveDatabaseHelper.getRecentValidData(mContext);
			break;
		case 4:
			titleTextView.setText(MaResourceUtil.getStringResource(mContext, R.string.setting_alarm_when_late_period));
			mAlarmData = AlarmDataManager.loadAlarmInfo(mContext, "alarm_menses_late_info");
			break;
		case 5:
			titleTextView.setText(MaResourceUtil.getStringResource(mContext, R.string.setting_alarm_pms_start_date));
			mAlarmData = AlarmDataManager.loadAlarmInfo(mContext, "alarm_pms_info");
			break;
		case 6:
			titleTextView.setText(MaResourceUtil.getStringResource(mContext, R.string.setting_pregnancy_start_day));
			mAlarmData = AlarmDataManager.loadAlarmInfo(mContext, "alarm_fertile_start_info");
			break;			
		case 8:
			titleTextView.setText(MaResourceUtil.getStringResource(mContext, R.string.setting_last_fertile));
			mAlarmData = AlarmDataManager.loadAlarmInfo(mContext, "alarm_fertile_end_info");
			break;			
			
		case 7:
			titleTextView.setText(MaResourceUtil.getStringResource(mContext, R.string.setting_estimated_ovulation));
			mAlarmData = AlarmDataManager.loadAlarmInfo(mContext, "alarm_ovulation_info");
			break;			
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		
		// Redraws on each resume, both after onCreate and after returning from a picker, because
		// onActivityResult runs before onResume.
		updateAlarmOn();
	}
	
	/** 알람 On 업데이트 **/
	private void updateAlarmOn() {
		// The pill reminder has no time row here, so only the switch and the message are handled.
		if(mAlarmType == 3) {
			mAlarmTimeLayout.setVisibility(View.GONE);

			// Only the value 1 counts as on. clickSetAlarmOn keeps the flag at 0 or 1.
			if(mContraceptiveData.mAlarmOn == 1) {
				mAlarmOnIconView.setBackgroundResource(R.drawable.switch_on);
				mAlarmOnLine.setVisibility(View.VISIBLE);
				mAlarmMessageLayout.setVisibility(View.VISIBLE);

				updateAlarmMessage();

			} else {
				mAlarmOnIconView.setBackgroundResource(R.drawable.switch_off);
				mAlarmOnLine.setVisibility(View.GONE);
				mAlarmMessageLayout.setVisibility(View.GONE);
			}
			
		} else {
			// When the switch is on, the message and time texts are refilled from mAlarmData, so
			// any edit made while it was off shows up as soon as it is turned back on.
			if(mAlarmData.mIsOn == true) {
				mAlarmOnIconView.setBackgroundResource(R.drawable.switch_on);
				mAlarmOnLine.setVisibility(View.VISIBLE);
				mAlarmMessageLayout.setVisibility(View.VISIBLE);
				mAlarmTimeLayout.setVisibility(View.VISIBLE);

				updateAlarmMessage();			
				updateAlarmTime();

			} else {
				mAlarmOnIconView.setBackgroundResource(R.drawable.switch_off);
				mAlarmOnLine.setVisibility(View.GONE);
				mAlarmTimeLayout.setVisibility(View.GONE);
				mAlarmMessageLayout.setVisibility(View.GONE);
			}			
		}
	}
	
	/** 알람 시간 업데이트 **/
	private void updateAlarmTime() {
		String alarmTime = "";

		// Builds the time label from the day offset and mTime. For example, type 0 with mBeforeDay
		// 2 and mTime "PM 09:30" shows the day-before text for 2 followed by "PM 09:30".
		switch (mAlarmType) {
		case 0:	
			alarmTime = String.format("%s %s", getBeforeDayText(mAlarmData.mBeforeDay), mAlarmData.mTime);
			mAlarmTimeTextView.setText(alarmTime);
			break;
		case 4:	
			// Type 4 formats mBeforeDay with the day-after string. The value shown is the one
			// onActivityResult already raised by one.
			String beforeDayText = String.format(MaResourceUtil.getStringResource(OnceConstant.sContext, R.string.setting_day_after), mAlarmData.mBeforeDay);
			alarmTime = String.format("%s %s", beforeDayText, mAlarmData.mTime);
			mAlarmTimeTextView.setText(alarmTime);
			break;
		case 5:	
		case 6:
			alarmTime = String.format("%s %s", getBeforeDayText(mAlarmData.mBeforeDay), mAlarmData.mTime);
			mAlarmTimeTextView.setText(alarmTime);
			break;
			
		case 8:
		case 7:
			// The ovulation and fertile-end alarms have no day offset, so only the time is shown.
			mAlarmTimeTextView.setText(mAlarmData.mTime);
			break;
		}
	}

	/** 알람 메세지 업데이트 **/
	private void updateAlarmMessage() {
		String alarmMessage = "";
		
		switch (mAlarmType) {
		case 0:
			// An empty custom text falls back to a default string for the type. The same strings
			// are the hints in clickSetAlarmMessage, so clearing the text in the dialog shows the
			// default here.
			if(mAlarmData.mAlarmText.length() > 0) {
				alarmMessage = mAlarmData.mAlarmText;
			} else {
				alarmMessage = MaResourceUtil.getStringResource(mContext, R.string.setting_alarm_that_day_coming);
			}
			mAlarmMessageTextView.setText(alarmMessage);
			break;
		case 4:
			if(mAlarmData.mAlarmText.length() > 0) {
				alarmMessage = mAlarmData.mAlarmText;
			} else {
				alarmMessage = MaResourceUtil.getStringResource(mContext, R.string.setting_alarm_estimated_date_passed);
			}
			mAlarmMessageTextView.setText(alarmMessage);
			break;
		case 3:
			if(mContraceptiveData.mAlarmTextInput.length() > 0) {
				alarmMessage = mContraceptiveData.mAlarmTextInput;
			} else {
				alarmMessage = MaResourceUtil.getStringResource(mContext, R.string.setting_alarm_donot_forget_pill);
			}
			mAlarmMessageTextView.setText(alarmMessage);
			break;
		case 5:
			if(mAlarmData.mAlarmText.length() > 0) {
				alarmMessage = mAlarmData.mAlarmText;
			} else {
				alarmMessage = MaResourceUtil.getStringResource(mContext, R.string.setting_alarm_pms_coming);
			}
			mAlarmMessageTextView.setText(alarmMessage);
			break;
		case 6:
			if(mAlarmData.mAlarmText.length() > 0) {
				alarmMessage = mAlarmData.mAlarmText;
			} else {
				alarmMessage = MaResourceUtil.getStringResource(mContext, R.string.setting_alarm_fertile_window_coming);
			}
			mAlarmMessageTextView.setText(alarmMessage);
			break;
		case 8:
			if(mAlarmData.mAlarmText.length() > 0) {
				alarmMessage = mAlarmData.mAlarmText;
			} else {
				alarmMessage = MaResourceUtil.getStringResource(mContext, R.string.setting_alarm_last_day_fertile_window);
			}
			mAlarmMessageTextView.setText(alarmMessage);
			break;
		case 7:
			if(mAlarmData.mAlarmText.length() > 0) {
				alarmMessage = mAlarmData.mAlarmText;
			} else {
				alarmMessage = MaResourceUtil.getStringResource(mContext, R.string.setting_alarm_estimated_ovulation_day);
			}
			mAlarmMessageTextView.setText(alarmMessage);
			break;
		}
	}
	
	/** Event 처리 - 팝업 종료 **/
	public void clickSetAlarmClose(View view) {
		// Closes without saving, so every toggle, time or message edit made on this screen is
		// dropped.
		hideKeyboard();	
		finish();
		overridePendingTransition(R.anim.slide_xdelta_stop, R.anim.slide_exit_right);
	}
	
	/** Event 처리 - 알람 On/Off **/
	public void clickSetAlarmOn(View view) {
		if(mAlarmType == 3) {
			// Any non-zero value becomes 0 and 0 becomes 1, so 1 turns to 0 and 0 turns to 1.
			mContraceptiveData.mAlarmOn = mContraceptiveData.mAlarmOn != 0 ? 0 : 1;
		} else {
			// Only the in-memory flag changes. The alarm is re-registered only on save.
			mAlarmData.mIsOn = !mAlarmData.mIsOn;
		}

		updateAlarmOn();
	}
	
	/** Event 처리 - 알람 시간 선택 **/
	public void clickSetAlarmTime(View view) {
		// Types 0 and 4 to 6 open the picker that also chooses a day offset (request 26). Types 7
		// and 8 open the time-only picker (request 20). Type 3 opens none.
		switch (mAlarmType) {
		case 0:
		case 4:
		case 5:	
		case 6:
			try {
				Intent alarmIntent = new Intent(mContext, MaAlarmTimePicker.class);
				alarmIntent.putExtra("extra_alarm_type", mAlarmType);
				alarmIntent.putExtra("extra_default_before_day", mAlarmData.mBeforeDay);
								
				int defaultIndex = 0;
				// mTime is expected as "AM hh:mm" or "PM hh:mm", the format onActivityResult
				// writes. Any text containing "PM" selects index 1.
				if(mAlarmData.mTime.contains("PM")) {
					defaultIndex = 1;
				}
				alarmIntent.putExtra("extra_default_time_am_pm", defaultIndex);
	
				// Characters 3 to 5 hold the hour and characters 6 to 8 the minute. For "PM 09:30"
				// the hour is 9, so 8 is sent, and 1 to 12 maps to 0 to 11. The minute is 30.
				int defaultHour = Integer.parseInt(mAlarmData.mTime.substring(3, 5)) - 1;
				alarmIntent.putExtra("extra_default_time_hour", defaultHour);
				
				int defaultMinute = Integer.parseInt(mAlarmData.mTime.substring(6, 8));
				alarmIntent.putExtra("extra_default_time_minute", defaultMinute);
				
				// Request code 26 is the one onActivityResult handles as a day-offset-plus-time
				// result.
				startActivityForResult(alarmIntent, 26);
				overridePendingTransition(R.anim.slide_enter_bottom, R.anim.slide_xdelta_stop);
			} catch(Exception e) {
				e.printStackTrace();
			}
			
			break;
			
		case 8:
		case 7:
			// Seeds the time-only picker from mTime the same way as above, with the hour made 1
			// less.
			Intent timeIntent = new Intent(mContext, MaTimePicker.class);
			
			int defaultIndex = 0;
			if(mAlarmData.mTime.contains("PM")) {
				defaultIndex = 1;
			}
			timeIntent.putExtra("extra_default_time_am_pm", defaultIndex);
			
			int defaultHour = Integer.parseInt(mAlarmData.mTime.substring(3, 5)) - 1;
			timeIntent.putExtra("extra_default_time_hour", defaultHour);
			
			int defaultMinute = Integer.parseInt(mAlarmData.mTime.substring(6, 8));
			timeIntent.putExtra("extra_default_time_minute", defaultMinute);
			
			// Request code 20 is matched in onActivityResult as a time-only result.
			startActivityForResult(timeIntent, 20);
			overridePendingTransition(R.anim.slide_enter_bottom, R.anim.slide_xdelta_stop);
			
			break;				
		}
	}
	
	/** Event 처리 - 알람 메세지 입력 팝업 표시 **/
	public void clickSetAlarmMessage(View view) {
		String popupTitle = MaResourceUtil.getStringResource(OnceConstant.sContext, R.string.setting_alarm_text_setting);		
		// The starting text is the stored custom message. For type 3 it is replaced below by the
		// contraceptive record's message.
		String defaultString = mAlarmData.mAlarmText;
		int defaultHintString = R.string.setting_alarm_that_day_coming;
		
		switch (mAlarmType) {
		case 0:
			defaultHintString = R.string.setting_alarm_that_day_coming;
			break;
		case 4:
			defaultHintString = R.string.setting_alarm_estimated_date_passed;
			break;
		case 3:
			defaultHintString = R.string.setting_alarm_donot_forget_pill;
			defaultString = mContraceptiveData.mAlarmTextInput;
			break;
		case 5:
			defaultHintString = R.string.setting_alarm_pms_coming;
			break;
		case 6:
			defaultHintString = R.string.setting_alarm_fertile_window_coming;
			break;
		case 8:
			defaultHintString = R.string.setting_alarm_last_day_fertile_window;
			break;
		case 7:
			defaultHintString = R.string.setting_alarm_estimated_ovulation_day;
			break;			
		}
		
		// Opens the input dialog with the stored text and the type's default message as the hint.
		// The chosen text is applied only when the user confirms.
		new MaDialogInputConfirm(mContext, popupTitle, defaultString, "", "", defaultHintString, new MaDialogInputCallback() {
			
			@Override
			public void onSelectConfirm(String normalString) {
				// The confirmed text goes to whichever object backs this type and is kept in
				// memory until save.
				if(mAlarmType == 3) {
					mContraceptiveData.mAlarmTextInput = normalString;
					
				} else {
					mAlarmData.mAlarmText = normalString;
				}
				
				updateAlarmMessage();
			}
			
			@Override
			public void onSelectCancel() {
			}
		}, R.style.PopupDialog).show();
	}
	
	/** Event 처리 - 알람 설정 저장 **/
	public void clickSetAlarmSave(View view) {

		// Each case persists the data, re-registers that alarm, and reports to analytics and the
		// account. Only then does the screen close.
		switch (mAlarmType) {
		case 0:
			// Uses the same key that onCreate loaded from for this type.
			AlarmDataManager.saveAlarmInfo(mContext, mAlarmData, "alarm_menses_info");

			// The alarm is removed before it is registered again, so it is rescheduled from the
			// settings just saved.
			OnceAlarmManager.unregisterMensesAlarm(mContext);
			OnceAlarmManager.registerMensesAlarm(mContext);
			
			// Analytics only records alarms that are on, with the day offset and the time in
			// 24-hour form from getAlarmTime.
			if(mAlarmData.mIsOn) {
				String afterDay = String.format("%d", mAlarmData.mBeforeDay);
				String alarmTime = getAlarmTime(mAlarmData.mTime);
				
				GoogleAnalyticsManager.trackEvent(mContext, "Alarm", "NextPeriod", afterDay, alarmTime);
				MaLog.d(TAG, "NextPeriod\u00a0beforeDay = ", afterDay, " alarmTime = ", alarmTime);
			}
			
			// alarmState is declared in this case but belongs to the whole switch. The later cases
			// assign it before they read it.
			String alarmState = (mAlarmData.mIsOn == true ? "on" : "off");		
			AccountManager.updateAlarmInfo(mContext, "AlarmNextPeriod", alarmState);
			
			break;
		case 4:
			AlarmDataManager.saveAlarmInfo(mContext, mAlarmData, "alarm_menses_late_info");
			
			OnceAlarmManager.unregisterMensesLateAlarm(mContext);
			OnceAlarmManager.registerMensesLateAlarm(mContext);
			
			if(mAlarmData.mIsOn) {
				String afterDay = String.format("%d", mAlarmData.mBeforeDay);
				String alarmTime = getAlarmTime(mAlarmData.mTime);
				
				GoogleAnalyticsManager.trackEvent(mContext, "Alarm", "PeriodLate", afterDay, alarmTime);
				MaLog.d(TAG, "PeriodLate\u00a0afterDay = ", afterDay, " alarmTime = ", alarmTime);
			}
			
			alarmState = (mAlarmData.mIsOn == true ? "on" : "off");		
			AccountManager.updateAlarmInfo(mContext, "AlarmPeriodLate", alarmState);
			
			break;
		case 3:
			// The pill alarm is removed first, the record is sent to ServerBackupManager, and then
			// it is registered again only if the database still reports a valid contraceptive.
			// Otherwise no pill alarm stays scheduled.
			OnceAlarmManager.unregisterContraceptiveAlarm(mContext);

			ServerBackupManager.updateContraceptive(mContext, mContraceptiveData);
			
			if(mContraceptiveData.mAlarmOn == 1) {
				
				GoogleAnalyticsManager.trackEvent(mContext, "Alarm", "BCPill2", "", "");
				MaLog.d(TAG, "BCPill2\u00a0alarmTime");
			}
			
			if(ContraceptiveDatabaseHelper.isValidContraceptive(mContext) == true) {
				OnceAlarmManager.registerContraceptiveAlarm(mContext);	
			}
			break;
		case 5:
			AlarmDataManager.saveAlarmInfo(mContext, mAlarmData, "alarm_pms_info");

			OnceAlarmManager.unregisterPmsAlarm(mContext);
			OnceAlarmManager.registerPmsAlarm(mContext);
			
			if(mAlarmData.mIsOn) {
				String afterDay = String.format("%d", mAlarmData.mBeforeDay);
				String alarmTime = getAlarmTime(mAlarmData.mTime);
				
				GoogleAnalyticsManager.trackEvent(mContext, "Alarm", "PMS", afterDay, alarmTime);
				MaLog.d(TAG, "PMS\u00a0beforeDay = ", afterDay, " alarmTime = ", alarmTime);
			}
			
			alarmState = (mAlarmData.mIsOn == true ? "on" : "off");
			AccountManager.updateAlarmInfo(mContext, "AlarmPMS", alarmState);
			
			break;
		case 6:
			AlarmDataManager.saveAlarmInfo(mContext, mAlarmData, "alarm_fertile_start_info");

			OnceAlarmManager.unregisterFertileStartAlarm(mContext);
			OnceAlarmManager.registerFertileStartAlarm(mContext);
			if(mAlarmData.mIsOn) {
				String afterDay = String.format("%d", mAlarmData.mBeforeDay);
				String alarmTime = getAlarmTime(mAlarmData.mTime);
				
				GoogleAnalyticsManager.trackEvent(mContext, "Alarm", "FertileStart", afterDay, alarmTime);
				MaLog.d(TAG, "FertileStart\u00a0beforeDay = ", afterDay, " alarmTime = ", alarmTime);
			}			
			alarmState = (mAlarmData.mIsOn == true ? "on" : "off");
			AccountManager.updateAlarmInfo(mContext, "AlarmFertileStart", alarmState);
			break;
			
		case 7:
			AlarmDataManager.saveAlarmInfo(mContext, mAlarmData, "alarm_ovulation_info");

			OnceAlarmManager.unregisterOvulationAlarm(mContext);
			OnceAlarmManager.registerOvulationAlarm(mContext);
			
			if(mAlarmData.mIsOn) {				
				String alarmTime = getAlarmTime(mAlarmData.mTime);
				
				// With no day offset, the 24-hour time is sent as the event label and the value is
				// empty.
				GoogleAnalyticsManager.trackEvent(mContext, "Alarm", "Ovulation", alarmTime, "");
				MaLog.d(TAG, "FertileStart\u00a0alarmTime = ", alarmTime);
			}		
			
			alarmState = (mAlarmData.mIsOn == true ? "on" : "off");		
			AccountManager.updateAlarmInfo(mContext, "AlarmOvulation", alarmState);
			break;
			
		case 8:
			AlarmDataManager.saveAlarmInfo(mContext, mAlarmData, "alarm_fertile_end_info");

			
			OnceAlarmManager.unregisterFertileEndAlarm(mContext);
			OnceAlarmManager.registerFertileEndAlarm(mContext);
			
			if(mAlarmData.mIsOn) {
				String alarmTime = getAlarmTime(mAlarmData.mTime);
				
				GoogleAnalyticsManager.trackEvent(mContext, "Alarm", "FertileEnd", alarmTime, "");
				MaLog.d(TAG, "FertileEnd\u00a0alarmTime = ", alarmTime);
			}			
			
			alarmState = (mAlarmData.mIsOn == true ? "on" : "off");		
			AccountManager.updateAlarmInfo(mContext, "AlarmFertileEnd", alarmState);
			break;
		}
		
		// Each type, and also an unknown type that matched no case, closes the screen after the
		// switch.
		finish();
		overridePendingTransition(R.anim.slide_xdelta_stop, R.anim.slide_exit_right);
	}
	
	@Override
	public void onBackPressed() {
		// Back closes without saving, like clickSetAlarmClose, but uses the same exit animation.
		super.onBackPressed();
		overridePendingTransition(R.anim.slide_xdelta_stop, R.anim.slide_exit_right);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// A cancelled picker returns another result code, which leaves the data unchanged.
		if(resultCode == Activity.RESULT_OK) {
			switch (requestCode) {
			case 20:
				String amPm = data.getStringExtra("extra_am_pm");
				int hour = data.getIntExtra("extra_hour", 0);
				int minute = data.getIntExtra("extra_minute", 0);			
				
				// Rebuilds mTime in the "AM hh:mm" form that clickSetAlarmTime slices. For
				// example, "PM", 9 and 5 give "PM 09:05".
				String time = String.format("%s %02d:%02d", amPm, hour, minute);
				
				mAlarmData.mTime = time;
				
				updateAlarmTime();
				
				break;
			case 26:
				// The day offset defaults to 1 if it is missing. For the late-period type it is
				// raised by one, so a picker value of 2 is stored as 3, and that stored value is
				// what updateAlarmTime and the save analytics use.
				int beforeDay = data.getIntExtra("extra_before_day", 1);
				if (mAlarmType == 4) {
					beforeDay++;
				}
				String amPmString = data.getStringExtra("extra_am_pm");
				int settingHour = data.getIntExtra("extra_hour", 0);
				int settingMinute = data.getIntExtra("extra_minute", 0);
				String timeString = String.format("%s %02d:%02d", amPmString, settingHour, settingMinute);
				
				MaLog.d(TAG, "onActivityResult beforeDay = ", Integer.toString(beforeDay), " time = ", timeString);
				
				mAlarmData.mBeforeDay = beforeDay;
				mAlarmData.mTime = timeString;

				updateAlarmTime();
				break;
			}
		}
	}
	
	
	private String getBeforeDayText(int beforeDay) {
		String text = "";
		// 0 gives the same-day text and 1 to 5 give the formatted days-before text. Any other
		// value gives an empty string, so the time label begins with a space, for example " PM
		// 09:30".
		switch (beforeDay) {
		case 0:
			text = MaResourceUtil.getStringResource(mContext, R.string.setting_same_day);
			break;
		case 1:
		case 2:
		case 3:
		case 4:
		case 5:
			text = String.format(
					MaResourceUtil.getStringResource(OnceConstant.sContext, R.string.setting_day_before), beforeDay);
			break;

		}
		return text;
	}	
	
	/** 키보드 숨김 **/
	private void hideKeyboard() {
		// Without a focused view there is no window token to hide the keyboard from, so nothing is
		// done.
		View focusView = getCurrentFocus();
		if(focusView != null) {
			//키보드 숨김.
			InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(focusView.getWindowToken(), 0);
			
			// Clearing focus after hiding the keyboard keeps a text field from pulling the
			// keyboard back up.
			focusView.clearFocus();
		}
	}
	
	/** GA 전송용으로 "AM/PM hh:mm" 시간을 24시간 형식(HH:mm)으로 바꿈 **/
	private String getAlarmTime(String alarmTime) {
		String alarmHour = "";
		boolean isPm = false;
		try {
			if(alarmTime.contains("PM")) {
				// Removes the "PM " or "AM " prefix. A string with neither leaves alarmHour empty,
				// so the parse below throws and an empty string is returned.
				alarmHour = alarmTime.replace("PM ", "");
				isPm = true;
			} else if(alarmTime.contains("AM")) {
				alarmHour = alarmTime.replace("AM ", "");
			}

			// "hh" reads the 12-hour clock value, so 12 is read as hour 0 of its half-day before
			// AM or PM is applied.
			DateFormat dateFormat = new SimpleDateFormat("hh:mm", Locale.getDefault());
			Date date = dateFormat.parse(alarmHour);

			Calendar alarmCal = Calendar.getInstance();                                                    
			alarmCal.setTime(date);                                                                
			// Setting AM_PM after setTime makes the Calendar recompute HOUR_OF_DAY from the
			// 12-hour value and this half of the day.
			if(isPm) {
				alarmCal.set(Calendar.AM_PM, Calendar.PM);                                                     
			} else {
				alarmCal.set(Calendar.AM_PM, Calendar.AM);  
			}
			// "PM 09:30" becomes "21:30", "AM 12:05" becomes "00:05", and "PM 12:05" becomes
			// "12:05".
			alarmHour = String.format("%02d:%02d", alarmCal.get(Calendar.HOUR_OF_DAY), alarmCal.get(Calendar.MINUTE));  
		} catch(Exception e) {
			e.printStackTrace();
		}
		
		return alarmHour;
	}
}
