/*
 * Settings screen for menses alarms: six switches arm an alarm on the day and one to five days
 * before, each with its own time, a master "not use" switch greys them all and cancels the alarms,
 * and three choices pick the alarm message. All state lives in MaPreference under fixed keys.
 * onCreate reads those keys to draw switches, times and the message choice, and each click handler
 * writes its flag back before scheduling or cancelling through MagicDayAlarmManager. Times come
 * from MaTimePicker through startActivityForResult with request codes 10 to 15 (10 plus the days
 * before), and onActivityResult stores the formatted time, redraws its label and schedules the
 * alarm if that slot is on. The free-text message is loaded in onCreate and saved in onStop.
 */
package net.melvono.wzdworks.magicday.view.setting;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageButton;
import android.widget.TextView;

import com.igaworks.adbrix.IgawAdbrix;
import com.cyrelix.android.widget.ScalableLayout;

import net.melvono.wzdworks.magicday.R;
import net.melvono.wzdworks.magicday.alarm.MagicDayAlarmManager;
import net.melvono.wzdworks.magicday.define.MagicDayConstant;
import net.melvono.wzdworks.magicday.utility.MaLog;
import net.melvono.wzdworks.magicday.utility.MaPreference;
import net.melvono.wzdworks.magicday.utility.MaResourceUtil;
import net.melvono.wzdworks.magicday.view.base.BaseActivity;
import net.melvono.wzdworks.magicday.view.base.MaEditText;
import net.melvono.wzdworks.magicday.view.base.MaEditTextCallback;
import net.melvono.wzdworks.magicday.view.base.MaTimePicker;

/**
 * 생리 알림 설정 화면
 */
public class MensesAlarmActivity extends BaseActivity {
	
	/**
	 * Log tag passed to MaLog when a picked time comes back in onActivityResult.
	 */
	private final String TAG = "MensesAlarmActivity";
	
	/**
	 * Every view reference stays null until onCreate looks it up after setContentView, so the
	 * listeners and helpers below may only run after onCreate.
	 */
	private ImageButton mBackButton = null;
	private ImageButton mNotUseButton = null;
	private ImageButton mSameDayOnButton = null;
	private ImageButton mBeforeOneOnButton = null;
	private ImageButton mBeforeTwoOnButton = null;
	private ImageButton mBeforeThreeOnButton = null;
	private ImageButton mBeforeFourOnButton = null;
	private ImageButton mBeforeFiveOnButton = null;
	/**
	 * Labels showing each slot's saved time. When a slot switch turns on, its label text doubles
	 * as the "has a time been chosen" test: an empty label sends the user to the picker instead of
	 * scheduling.
	 */
	private TextView mSameDayTimeTextView = null;
	private TextView mOneDayTimeTextView = null;
	private TextView mTwoDayTimeTextView = null;
	private TextView mThreeDayTimeTextView = null;
	private TextView mFourDayTimeTextView = null;
	private TextView mFiveDayTimeTextView = null;
	/**
	 * Check marks for the three message choices. updateAlarmTextLayout turns exactly one of them
	 * on for indexes 0 to 2. They get no click listener; taps land on the enclosing layouts
	 * instead.
	 */
	private ImageButton mComingDayOnButton = null;
	private ImageButton mReadyOnButton = null;
	private ImageButton mDirectOnButton = null;
	/**
	 * Whole rows for the three message choices. These, not the check buttons inside them, are
	 * registered with mClickListener.
	 */
	private ScalableLayout mComingDayLayout = null;
	private ScalableLayout mReadyLayout = null;
	private ScalableLayout mDirectInputLayout = null;
	
		
	/**
	 * One listener shared by every clickable view, dispatching on the view id. Each switch case
	 * reads the saved flag, inverts it, repaints the switch and saves it before acting, so the
	 * preference rather than the button image decides the state on the next tap.
	 */
	private View.OnClickListener mClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			final int id = v.getId();
			switch (id) {
			case R.id.backButton :
				finish();
				break;
			// The master switch defaults to true, so with nothing saved the alarms start out
			// unused and the slots are greyed.
			case R.id.notUseButton :
			{
				boolean on = MaPreference.getPreferences(MagicDayConstant.sContext, "alarm_menses_not_use", true);
				on = !on;
				setButtonImage(mNotUseButton, on);
				MaPreference.setPreferences(MagicDayConstant.sContext, "alarm_menses_not_use", on);
				// Turning "not use" on greys the slots and cancels all menses alarms. Turning it
				// off re-enables the slots and reschedules every slot whose own flag is still on,
				// from its saved time.
				if (on) {
					disableAlarmLayout();
					MagicDayAlarmManager.cancelMensesAlarm(MagicDayConstant.sContext);
				} else {
					enableAlarmLayout();
					restartAlarm();
				}
				
				break;
			}
			// Same-day switch. The flag is saved as on even when no time exists yet. In that case
			// the picker opens with request code 10, and onActivityResult schedules once a time
			// comes back. If the picker is cancelled, the flag stays on and nothing is scheduled
			// until a time is picked.
			case R.id.sameDayOnButton :
			{
				boolean on = MaPreference.getPreferences(MagicDayConstant.sContext, "alarm_menses_same_day", false);
				on = !on;
				setButtonImage(mSameDayOnButton, on);
				MaPreference.setPreferences(MagicDayConstant.sContext, "alarm_menses_same_day", on);
				
				if (on) {
					String sameDayTime = mSameDayTimeTextView.getText().toString();
					if (sameDayTime == null || sameDayTime.length() == 0) {
						Intent intent = new Intent(mContext, MaTimePicker.class);
						// This picker launch has no preset extras, unlike the one opened by
						// tapping the time label.
						startActivityForResult(intent, 10);
						// Dropping focus from the custom message field makes its focus listener
						// hide the soft keyboard before the picker shows.
						mDirectEditText.clearFocus();
					} else {
						// The slot number is the days before, the alarm id and the order; cancelling a slot
						// rebuilds the same request code from them.
						MagicDayAlarmManager.setMensesAlarm(MagicDayConstant.sContext, sameDayTime, 0, "0", 0);	
						
						// 어드브릭
						IgawAdbrix.retention("PeriodAlarmDate", "0"); // 당일
					}
				} else {
					// Turning off only cancels. The saved time stays in preferences and in the
					// label, so turning the switch on again schedules at once without the picker.
					MagicDayAlarmManager.cancelAlarm(MagicDayConstant.sContext, 0, "0", 0);
				}
				break;
			}
			// Tapping a time label does nothing while its slot is off. Otherwise it opens the
			// picker preset to am/pm value 1, hour 9 and minute 0, and request code 10 routes the
			// result to the same-day slot.
			case R.id.sameDayTimeTextView :
			{
				boolean on = MaPreference.getPreferences(MagicDayConstant.sContext, "alarm_menses_same_day", false);
				if (on) {
					Intent intent = new Intent(mContext, MaTimePicker.class);
					intent.putExtra("extra_default_time_am_pm", 1);
					intent.putExtra("extra_default_time_hour", 9);
					intent.putExtra("extra_default_time_minute", 0);
					startActivityForResult(intent, 10);
					mDirectEditText.clearFocus();
				}
				break;
			}
			// Same pattern for one day before: flag key alarm_menses_before_one_day, request code
			// 11.
			case R.id.oneDayTimeTextView :
			{
				boolean on = MaPreference.getPreferences(MagicDayConstant.sContext, "alarm_menses_before_one_day", false);
				if (on) {
					Intent intent = new Intent(mContext, MaTimePicker.class);
					intent.putExtra("extra_default_time_am_pm", 1);
					intent.putExtra("extra_default_time_hour", 9);
					intent.putExtra("extra_default_time_minute", 0);
					startActivityForResult(intent, 11);
					mDirectEditText.clearFocus();
				}
				break;
			}
			// One-day-before switch, mirroring the same-day case with request code 11 and slot
			// value 1 for the alarm call.
			case R.id.beforeOneOnButton :
			{
				boolean on = MaPreference.getPreferences(MagicDayConstant.sContext, "alarm_menses_before_one_day", false);
				on = !on;
				setButtonImage(mBeforeOneOnButton, on);
				MaPreference.setPreferences(MagicDayConstant.sContext, "alarm_menses_before_one_day", on);
				
				if (on) {
					String oneDayTime = mOneDayTimeTextView.getText().toString();
					if (oneDayTime == null || oneDayTime.length() == 0) {
						Intent intent = new Intent(mContext, MaTimePicker.class);
						startActivityForResult(intent, 11);
						mDirectEditText.clearFocus();
					} else {
						MagicDayAlarmManager.setMensesAlarm(MagicDayConstant.sContext, oneDayTime, 1, "1", 1);
						
						// 어드브릭
						IgawAdbrix.retention("PeriodAlarmDate", "1"); // 1일전
					}
				} else {
					// Turning off leaves the saved one-day time in place for the next time the
					// switch is turned on.
					MagicDayAlarmManager.cancelAlarm(MagicDayConstant.sContext, 0, "1", 11);
				}								
				break;
			}
			// Two-days-before time label: request code 12, opens only while that slot is on.
			case R.id.twoDayTimeTextView :
			{
				boolean on = MaPreference.getPreferences(MagicDayConstant.sContext, "alarm_menses_before_two_day", false);
				if (on) {
					Intent intent = new Intent(mContext, MaTimePicker.class);
					intent.putExtra("extra_default_time_am_pm", 1);
					intent.putExtra("extra_default_time_hour", 9);
					intent.putExtra("extra_default_time_minute", 0);
					startActivityForResult(intent, 12);
					mDirectEditText.clearFocus();
				}
				break;
			}
			// Two-days-before switch: request code 12 when no time is set yet, otherwise it
			// schedules at once with slot value 2.
			case R.id.beforeTwoOnButton :
			{
				boolean on = MaPreference.getPreferences(MagicDayConstant.sContext, "alarm_menses_before_two_day", false);
				on = !on;
				setButtonImage(mBeforeTwoOnButton, on);
				MaPreference.setPreferences(MagicDayConstant.sContext, "alarm_menses_before_two_day", on);
				if (on) {
					String twoDayTime = mTwoDayTimeTextView.getText().toString();
					if (twoDayTime == null || twoDayTime.length() == 0) {
						Intent intent = new Intent(mContext, MaTimePicker.class);
						startActivityForResult(intent, 12);
						mDirectEditText.clearFocus();
					} else {
						MagicDayAlarmManager.setMensesAlarm(MagicDayConstant.sContext, twoDayTime, 2, "2", 2);
						
						// 어드브릭
						IgawAdbrix.retention("PeriodAlarmDate", "2"); // 2일전
					}
				} else {
					MagicDayAlarmManager.cancelAlarm(MagicDayConstant.sContext, 0, "2", 22);
				}
				break;
			}
			// Three-days-before time label: request code 13.
			case R.id.threeDayTimeTextView :
			{
				boolean on = MaPreference.getPreferences(MagicDayConstant.sContext, "alarm_menses_before_three_day", false);
				if (on) {
					Intent intent = new Intent(mContext, MaTimePicker.class);
					intent.putExtra("extra_default_time_am_pm", 1);
					intent.putExtra("extra_default_time_hour", 9);
					intent.putExtra("extra_default_time_minute", 0);
					startActivityForResult(intent, 13);
					mDirectEditText.clearFocus();
				}
				break;
			}
			// Three-days-before switch. It follows the same read, invert, save, then
			// schedule-or-pick order as the other slots.
			case R.id.beforeThreeOnButton :
			{
				boolean on = MaPreference.getPreferences(MagicDayConstant.sContext, "alarm_menses_before_three_day", false);
				on = !on;
				setButtonImage(mBeforeThreeOnButton, on);
				MaPreference.setPreferences(MagicDayConstant.sContext, "alarm_menses_before_three_day", on);
				if (on) {
					String threeDayTime = mThreeDayTimeTextView.getText().toString();
					if (threeDayTime == null || threeDayTime.length() == 0) {
						Intent intent = new Intent(mContext, MaTimePicker.class);
						startActivityForResult(intent, 13);
						mDirectEditText.clearFocus();
					} else {
						MagicDayAlarmManager.setMensesAlarm(MagicDayConstant.sContext, threeDayTime, 3, "3", 3);
						
						// 어드브릭
						IgawAdbrix.retention("PeriodAlarmDate", "3"); // 3일전
					}
				} else {
					MagicDayAlarmManager.cancelAlarm(MagicDayConstant.sContext, 0, "3", 33);
				}
				break;
			}
			// Four-days-before time label: request code 14.
			case R.id.fourDayTimeTextView :
			{
				boolean on = MaPreference.getPreferences(MagicDayConstant.sContext, "alarm_menses_before_four_day", false);
				if (on) {
					Intent intent = new Intent(mContext, MaTimePicker.class);
					intent.putExtra("extra_default_time_am_pm", 1);
					intent.putExtra("extra_default_time_hour", 9);
					intent.putExtra("extra_default_time_minute", 0);
					startActivityForResult(intent, 14);
					
					mDirectEditText.clearFocus();
				}
				break;
			}
			// Four-days-before switch. An empty label opens the picker with code 14, and
			// onActivityResult then schedules because the flag was already saved as on.
			case R.id.beforeFourOnButton :
			{
				boolean on = MaPreference.getPreferences(MagicDayConstant.sContext, "alarm_menses_before_four_day", false);
				on = !on;
				setButtonImage(mBeforeFourOnButton, on);
				MaPreference.setPreferences(MagicDayConstant.sContext, "alarm_menses_before_four_day", on);
				if (on) {
					String fourDayTime = mFourDayTimeTextView.getText().toString();
					if (fourDayTime == null || fourDayTime.length() == 0) {
						Intent intent = new Intent(mContext, MaTimePicker.class);
						startActivityForResult(intent, 14);
						
						mDirectEditText.clearFocus();
					} else {
						MagicDayAlarmManager.setMensesAlarm(MagicDayConstant.sContext, fourDayTime, 4, "4", 4);
						
						// 어드브릭
						IgawAdbrix.retention("PeriodAlarmDate", "4"); // 4일전
					}
				} else {
					MagicDayAlarmManager.cancelAlarm(MagicDayConstant.sContext, 0, "4", 44);
				}
				break;
			}
			// Five-days-before time label: request code 15, the highest code onActivityResult
			// handles.
			case R.id.fiveDayTimeTextView :
			{
				boolean on = MaPreference.getPreferences(MagicDayConstant.sContext, "alarm_menses_before_five_day", false);
				if (on) {
					Intent intent = new Intent(mContext, MaTimePicker.class);
					intent.putExtra("extra_default_time_am_pm", 1);
					intent.putExtra("extra_default_time_hour", 9);
					intent.putExtra("extra_default_time_minute", 0);
					startActivityForResult(intent, 15);
					mDirectEditText.clearFocus();
				}
				break;
			}
			// Five-days-before switch with slot value 5.
			case R.id.beforeFiveOnButton :
			{
				boolean on = MaPreference.getPreferences(MagicDayConstant.sContext, "alarm_menses_before_five_day", false);
				on = !on;
				setButtonImage(mBeforeFiveOnButton, on);
				MaPreference.setPreferences(MagicDayConstant.sContext, "alarm_menses_before_five_day", on);
				if (on) {
					String fiveDayTime = mFiveDayTimeTextView.getText().toString();
					if (fiveDayTime == null || fiveDayTime.length() == 0) {
						Intent intent = new Intent(mContext, MaTimePicker.class);
						startActivityForResult(intent, 15);
						mDirectEditText.clearFocus();
					} else {
						MagicDayAlarmManager.setMensesAlarm(MagicDayConstant.sContext, fiveDayTime, 5, "5", 5);
						
						// 어드브릭
						IgawAdbrix.retention("PeriodAlarmDate", "5"); // 5일전
					}
				} else {
					MagicDayAlarmManager.cancelAlarm(MagicDayConstant.sContext, 0, "5", 55);
				}
				break;
			}
			// Message choice 0. updateAlarmTextLayout both repaints and saves the choice, and
			// dropping focus closes the keyboard if the custom field was being edited.
			case R.id.comingDayLayout :
				updateAlarmTextLayout(0);
				
				// 어드브릭
				IgawAdbrix.retention("PeriodAlarmMent", "1"); // 다가오는 생리
				
				mDirectEditText.clearFocus();
				break;
			// Message choice 1, handled like choice 0.
			case R.id.readyLayout :
				updateAlarmTextLayout(1);
				
				// 어드브릭
				IgawAdbrix.retention("PeriodAlarmMent", "2"); // 생리 시작 대비
				
				mDirectEditText.clearFocus();
				break;
			// Custom text choice: selects index 2, then focuses the edit field and forces the soft
			// keyboard up so the user can type at once.
			case R.id.directInputLayout :
			{
				updateAlarmTextLayout(2);
				
				// Requesting focus also fires the focus listener, which selects index 2 again.
				// That same listener is what selects this choice when the field itself is tapped.
				mDirectEditText.requestFocus();
				InputMethodManager mgr = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
				mgr.showSoftInput(mDirectEditText, InputMethodManager.SHOW_FORCED);
				
				// 어드브릭
				IgawAdbrix.retention("PeriodAlarmMent", "직접입력"); // 직접입력
				break;
			}
			
			default :
				break;
			}
		}
	};

    /**
     * Custom message field. Its text is loaded from preferences in onCreate and written back in
     * onStop, and its focus changes drive whether the soft keyboard is shown.
     */
    private MaEditText mDirectEditText = null;
	/**
	 * Labels beside each slot switch. They are recoloured by disableAlarmLayout and
	 * enableAlarmLayout but never take clicks.
	 */
	private TextView mSameDayTextView = null;
	private TextView mBeforeOneTextView = null;
	private TextView mBeforeTwoTextView = null;
	private TextView mBeforeThreeTextView = null;
	private TextView mBeforeFourTextView = null;
	private TextView mBeforeFiveTextView = null;
	/**
	 * Labels of the three message choices. updateAlarmTextLayout gives the chosen one full colour
	 * and dims the other two.
	 */
	private TextView mComingTextView = null;
	private TextView mReadyTextView = null;
	private TextView mDirectInputTextView = null;
	
	
	/**
	 * Handles times coming back from MaTimePicker. Only RESULT_OK is processed, so a cancelled
	 * picker changes nothing, including a switch that was saved as on while waiting for a time.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		
		if (resultCode == Activity.RESULT_OK) {
			String ampm = data.getStringExtra("extra_am_pm");
			int hour = data.getIntExtra("extra_hour", 0);
			int min = data.getIntExtra("extra_minute", 0);
			// The text is the am/pm string, a space, then two-digit hour and minute. For example,
			// hour 9 and minute 5 give the am/pm text followed by " 09:05". This same string is
			// shown in the label and passed to setMensesAlarm.
			String time = String.format("%s %02d:%02d", ampm, hour, min);
			MaLog.d(TAG, "onActivityResult time = ", time);
			
			// Request code minus 10 is the days before: 10 is same day, 15 is five days. Each case
			// saves the time under the slot's time key, refreshes the label from that key, and
			// schedules only if the slot flag is on. A new time for a switched-off slot is just
			// kept for later.
			switch (requestCode) {
			case 10: {
				// 당일
				MaPreference.setPreferences(MagicDayConstant.sContext, "alarm_menses_same_day_time", time);
				updateSameDayTimeView();
				boolean on = MaPreference.getPreferences(MagicDayConstant.sContext, "alarm_menses_same_day", false);
				if (on) {
					MagicDayAlarmManager.setMensesAlarm(MagicDayConstant.sContext, time, 0, "0", 0);
					// 어드브릭
					IgawAdbrix.retention("PeriodAlarmDate", "0"); // 당일
				}
				break;
			}
			case 11: {
				// 1일 전
				MaPreference.setPreferences(MagicDayConstant.sContext, "alarm_menses_one_day_time", time);
				updateOneDayTimeView();
				boolean on = MaPreference.getPreferences(MagicDayConstant.sContext, "alarm_menses_before_one_day", false);
				if (on) {
					MagicDayAlarmManager.setMensesAlarm(MagicDayConstant.sContext, time, 1, "1", 1);
					// 어드브릭
					IgawAdbrix.retention("PeriodAlarmDate", "1"); // 1일전
				}
				break;
			}
			case 12: {
				// 2일 전
				MaPreference.setPreferences(MagicDayConstant.sContext, "alarm_menses_two_day_time", time);
				updateTwoDayTimeView();
				boolean on = MaPreference.getPreferences(MagicDayConstant.sContext, "alarm_menses_before_two_day", false);
				if (on) {
					MagicDayAlarmManager.setMensesAlarm(MagicDayConstant.sContext, time, 2, "2", 2);
					// 어드브릭
					IgawAdbrix.retention("PeriodAlarmDate", "2"); // 2일전
				}
				break;
			}
			case 13: {
				// 3일 전
				MaPreference.setPreferences(MagicDayConstant.sContext, "alarm_menses_three_day_time", time);
				updateThreeDayTimeView();
				boolean on = MaPreference.getPreferences(MagicDayConstant.sContext, "alarm_menses_before_three_day", false);
				if (on) {
					MagicDayAlarmManager.setMensesAlarm(MagicDayConstant.sContext, time, 3, "3", 3);
					// 어드브릭
					IgawAdbrix.retention("PeriodAlarmDate", "3"); // 3일전
				}
				break;
			}
			case 14: {
				// 4일 전
				MaPreference.setPreferences(MagicDayConstant.sContext, "alarm_menses_four_day_time", time);
				updateFourDayTimeView();
				boolean on = MaPreference.getPreferences(MagicDayConstant.sContext, "alarm_menses_before_four_day", false);
				if (on) {
					MagicDayAlarmManager.setMensesAlarm(MagicDayConstant.sContext, time, 4, "4", 4);
					// 어드브릭
					IgawAdbrix.retention("PeriodAlarmDate", "4"); // 4일전
				}
				break;
			}
			case 15: {
				// 5일 전
				MaPreference.setPreferences(MagicDayConstant.sContext, "alarm_menses_five_day_time", time);
				updateFiveDayTimeView();
				boolean on = MaPreference.getPreferences(MagicDayConstant.sContext, "alarm_menses_before_five_day", false);
				if (on) {
					MagicDayAlarmManager.setMensesAlarm(MagicDayConstant.sContext, time, 5, "5", 5);
					// 어드브릭
					IgawAdbrix.retention("PeriodAlarmDate", "5"); // 5일전
				}
				break;
			}
			default : break;
			}
		}
		
	}

	/**
	 * Builds the screen from saved preferences. View lookups must come before any listener
	 * registration or label update, because the helpers dereference the fields without null
	 * checks.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_menses_alarm);
		
		// Each cast assumes the layout declares these ids with the matching widget type.
		mBackButton = (ImageButton)findViewById(R.id.backButton);
		mNotUseButton = (ImageButton)findViewById(R.id.notUseButton);
		mSameDayOnButton = (ImageButton)findViewById(R.id.sameDayOnButton);
		mBeforeOneOnButton = (ImageButton)findViewById(R.id.beforeOneOnButton);
		mBeforeTwoOnButton = (ImageButton)findViewById(R.id.beforeTwoOnButton);
		mBeforeThreeOnButton = (ImageButton)findViewById(R.id.beforeThreeOnButton);
		mBeforeFourOnButton = (ImageButton)findViewById(R.id.beforeFourOnButton);
		mBeforeFiveOnButton = (ImageButton)findViewById(R.id.beforeFiveOnButton);
		mSameDayTimeTextView = (TextView)findViewById(R.id.sameDayTimeTextView);
		mOneDayTimeTextView = (TextView)findViewById(R.id.oneDayTimeTextView);
		mTwoDayTimeTextView = (TextView)findViewById(R.id.twoDayTimeTextView);
		mThreeDayTimeTextView = (TextView)findViewById(R.id.threeDayTimeTextView);
		mFourDayTimeTextView = (TextView)findViewById(R.id.fourDayTimeTextView);
		mFiveDayTimeTextView = (TextView)findViewById(R.id.fiveDayTimeTextView);
		mComingDayOnButton = (ImageButton)findViewById(R.id.comingDayOnButton);
		mReadyOnButton = (ImageButton)findViewById(R.id.readyOnButton);
		mDirectOnButton = (ImageButton)findViewById(R.id.directOnButton);
		
        //대화형 알림 설정 부분에서 사용하는 하단의 직접 입력 EditText
        mDirectEditText = (MaEditText)findViewById(R.id.alarmDirectEditText);

        //키패드가 내려갈 때 포커스 해제
        mDirectEditText.setEditTextCallback(new MaEditTextCallback() {
            @Override
            public void onHideKeypad() {
                // Dropping focus when the keypad hides runs the focus listener's hide branch and
                // leaves the field unfocused, so the next tap on it counts as a fresh focus gain.
                mDirectEditText.clearFocus();
            }
        });

        //키패드가 사라지는 조건
        // 1. 다른 버튼을 눌렀을 때 -> 버튼 onClick 내에서 포커스 해제
        // 2. EditText 포커스를 잃었을 때 -> OnFocusChangeListener를 구현하여 포커스를 잃었을 때 기능을 정의

        //여기처럼 OnFocusChangeListener를 구현하고 포커스를 잃었을 시 키패드를 직접 내릴 수도 있다.
        mDirectEditText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // Gaining focus selects and saves message choice 2. Losing focus hides the
                // keyboard through the field's window token, which is how every clearFocus call in
                // the click handlers closes it.
                if (hasFocus) {
                    // mDirectInputEditText 의 포커스가 활성화되는 시점
                    updateAlarmTextLayout(2);
                } else {
                    InputMethodManager mgr = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
                    mgr.hideSoftInputFromWindow(mDirectEditText.getWindowToken(), 0);
                }
            }
        });
		
		mSameDayTextView = (TextView)findViewById(R.id.sameDayTextView);
		mBeforeOneTextView = (TextView)findViewById(R.id.beforeOneDayTextView);
		mBeforeTwoTextView = (TextView)findViewById(R.id.beforeTwoDayTextView);
		mBeforeThreeTextView = (TextView)findViewById(R.id.beforeThreeDayTextView);
		mBeforeFourTextView = (TextView)findViewById(R.id.beforeFourDayTextView);
		mBeforeFiveTextView = (TextView)findViewById(R.id.beforeFiveDayTextView);
		mComingTextView = (TextView)findViewById(R.id.comingDayTextView);
		mReadyTextView = (TextView)findViewById(R.id.readyTextView);
		mDirectInputTextView = (TextView)findViewById(R.id.directInputTextView);
		
		// The three message rows are the click targets for the message choices.
		mComingDayLayout = (ScalableLayout)findViewById(R.id.comingDayLayout);
		mReadyLayout = (ScalableLayout)findViewById(R.id.readyLayout);
		mDirectInputLayout = (ScalableLayout)findViewById(R.id.directInputLayout);
		
		mComingDayLayout.setOnClickListener(mClickListener);
		mReadyLayout.setOnClickListener(mClickListener);
		mDirectInputLayout.setOnClickListener(mClickListener);
		
		// setting_day_before is a format string taking the day count. It fills the five "days
		// before" labels with 1 through 5.
		String dayText = String.format(MaResourceUtil.getStringResource(MagicDayConstant.sContext, R.string.setting_day_before), 1);
		mBeforeOneTextView.setText(dayText);
		dayText = String.format(MaResourceUtil.getStringResource(MagicDayConstant.sContext, R.string.setting_day_before), 2);
		mBeforeTwoTextView.setText(dayText);
		dayText = String.format(MaResourceUtil.getStringResource(MagicDayConstant.sContext, R.string.setting_day_before), 3);
		mBeforeThreeTextView.setText(dayText);
		dayText = String.format(MaResourceUtil.getStringResource(MagicDayConstant.sContext, R.string.setting_day_before), 4);
		mBeforeFourTextView.setText(dayText);
		dayText = String.format(MaResourceUtil.getStringResource(MagicDayConstant.sContext, R.string.setting_day_before), 5);
		mBeforeFiveTextView.setText(dayText);
		
		
		// Every switch and time label shares mClickListener, so the id switch there must cover
		// each of them.
		mBackButton.setOnClickListener(mClickListener);
		mNotUseButton.setOnClickListener(mClickListener);
		mSameDayOnButton.setOnClickListener(mClickListener);
		mBeforeOneOnButton.setOnClickListener(mClickListener);
		mBeforeTwoOnButton.setOnClickListener(mClickListener);
		mBeforeThreeOnButton.setOnClickListener(mClickListener);
		mBeforeFourOnButton.setOnClickListener(mClickListener);
		mBeforeFiveOnButton.setOnClickListener(mClickListener);
		mSameDayTimeTextView.setOnClickListener(mClickListener);
		mOneDayTimeTextView.setOnClickListener(mClickListener);
		mTwoDayTimeTextView.setOnClickListener(mClickListener);
		mThreeDayTimeTextView.setOnClickListener(mClickListener);
		mFourDayTimeTextView.setOnClickListener(mClickListener);
		mFiveDayTimeTextView.setOnClickListener(mClickListener);
		
		
		
		// initialize time
		// 당일
		updateSameDayTimeView();
		// 1일 전
		updateOneDayTimeView();
		// 2일 전
		updateTwoDayTimeView();
		// 3일 전
		updateThreeDayTimeView();
		// 4일 전
		updateFourDayTimeView();
		// 5일 전
		updateFiveDayTimeView();
		
		
		// The time labels are filled before this point, so the empty-label test in the switch
		// handlers sees the saved times. Slot flags default to false, while the master flag
		// defaults to true.
		boolean notuse = MaPreference.getPreferences(MagicDayConstant.sContext, "alarm_menses_not_use", true);
		boolean same = MaPreference.getPreferences(MagicDayConstant.sContext, "alarm_menses_same_day", false);
		boolean beforeone = MaPreference.getPreferences(MagicDayConstant.sContext, "alarm_menses_before_one_day", false);
		boolean beforetwo = MaPreference.getPreferences(MagicDayConstant.sContext, "alarm_menses_before_two_day", false);
		boolean beforethree = MaPreference.getPreferences(MagicDayConstant.sContext, "alarm_menses_before_three_day", false);
		boolean beforefour = MaPreference.getPreferences(MagicDayConstant.sContext, "alarm_menses_before_four_day", false);
		boolean beforefive = MaPreference.getPreferences(MagicDayConstant.sContext, "alarm_menses_before_five_day", false);
		
		setButtonImage(mNotUseButton, notuse);
		setButtonImage(mSameDayOnButton, same);
		setButtonImage(mBeforeOneOnButton, beforeone);
		setButtonImage(mBeforeTwoOnButton, beforetwo);
		setButtonImage(mBeforeThreeOnButton, beforethree);
		setButtonImage(mBeforeFourOnButton, beforefour);
		setButtonImage(mBeforeFiveOnButton, beforefive);
		
		// Saved message choice, default 0. Passing it through updateAlarmTextLayout repaints the
		// check marks and writes the same value back.
		int type = MaPreference.getPreferences(MagicDayConstant.sContext, "alarm_menses_text_type", 0);
		updateAlarmTextLayout(type);
		
		// Custom message text defaults to an empty string.
		String directText = MaPreference.getPreferences(MagicDayConstant.sContext, "alarm_menses_text_direct_text", "");
		mDirectEditText.setText(directText);

		// The enabled state follows the master flag and is applied last, after every view has been
		// looked up and painted.
		if (notuse) {
			disableAlarmLayout();
		} else {
			enableAlarmLayout();
		}
		
	}

    /**
     * onStop() 에 들어오면 현재 입력된 알림 텍스트를 preference에 저장한다.
     */
    @Override
    protected void onStop() {
        super.onStop();

        // Only non-empty text is saved. Clearing the field and leaving the screen keeps the
        // previously saved text, which onCreate loads back next time.
        String directText = mDirectEditText.getText().toString();
        if (directText != null && directText.length() > 0) {
            MaPreference.setPreferences(MagicDayConstant.sContext, "alarm_menses_text_direct_text", directText);
        }
    }

	/**
	 * Greys out the six slots: their switches and time labels stop taking clicks, labels and times
	 * take color_4d545454, and switches drop to 0.3 alpha. The master switch and the message
	 * choices stay active, so alarms can be turned back on.
	 */
	private void disableAlarmLayout() {
		// disable
		mSameDayOnButton.setEnabled(false);
		mBeforeOneOnButton.setEnabled(false);
		mBeforeTwoOnButton.setEnabled(false);
		mBeforeThreeOnButton.setEnabled(false);
		mBeforeFourOnButton.setEnabled(false);
		mBeforeFiveOnButton.setEnabled(false);
		mSameDayTimeTextView.setEnabled(false);
		mOneDayTimeTextView.setEnabled(false);
		mTwoDayTimeTextView.setEnabled(false);
		mThreeDayTimeTextView.setEnabled(false);
		mFourDayTimeTextView.setEnabled(false);
		mFiveDayTimeTextView.setEnabled(false);
		
		mSameDayTextView.setTextColor(getResources().getColor(R.color.color_4d545454));
		mBeforeOneTextView.setTextColor(getResources().getColor(R.color.color_4d545454));
		mBeforeTwoTextView.setTextColor(getResources().getColor(R.color.color_4d545454));
		mBeforeThreeTextView.setTextColor(getResources().getColor(R.color.color_4d545454));
		mBeforeFourTextView.setTextColor(getResources().getColor(R.color.color_4d545454));
		mBeforeFiveTextView.setTextColor(getResources().getColor(R.color.color_4d545454));
		
		mSameDayTimeTextView.setTextColor(getResources().getColor(R.color.color_4d545454));
		mOneDayTimeTextView.setTextColor(getResources().getColor(R.color.color_4d545454));
		mTwoDayTimeTextView.setTextColor(getResources().getColor(R.color.color_4d545454));
		mThreeDayTimeTextView.setTextColor(getResources().getColor(R.color.color_4d545454));
		mFourDayTimeTextView.setTextColor(getResources().getColor(R.color.color_4d545454));
		mFiveDayTimeTextView.setTextColor(getResources().getColor(R.color.color_4d545454));
		
		
		MaResourceUtil.setAlphaForView(mSameDayOnButton, 0.3f);
		MaResourceUtil.setAlphaForView(mBeforeOneOnButton, 0.3f);
		MaResourceUtil.setAlphaForView(mBeforeTwoOnButton, 0.3f);
		MaResourceUtil.setAlphaForView(mBeforeThreeOnButton, 0.3f);
		MaResourceUtil.setAlphaForView(mBeforeFourOnButton, 0.3f);
		MaResourceUtil.setAlphaForView(mBeforeFiveOnButton, 0.3f);
	}
	
	
	/**
	 * Reverses disableAlarmLayout: full-colour text with color_545454, alpha 1.0 on the switches,
	 * then clicks enabled again on switches and time labels.
	 */
	private void enableAlarmLayout() {
		mSameDayTextView.setTextColor(getResources().getColor(R.color.color_545454));
		mBeforeOneTextView.setTextColor(getResources().getColor(R.color.color_545454));
		mBeforeTwoTextView.setTextColor(getResources().getColor(R.color.color_545454));
		mBeforeThreeTextView.setTextColor(getResources().getColor(R.color.color_545454));
		mBeforeFourTextView.setTextColor(getResources().getColor(R.color.color_545454));
		mBeforeFiveTextView.setTextColor(getResources().getColor(R.color.color_545454));
		
		mSameDayTimeTextView.setTextColor(getResources().getColor(R.color.color_545454));
		mOneDayTimeTextView.setTextColor(getResources().getColor(R.color.color_545454));
		mTwoDayTimeTextView.setTextColor(getResources().getColor(R.color.color_545454));
		mThreeDayTimeTextView.setTextColor(getResources().getColor(R.color.color_545454));
		mFourDayTimeTextView.setTextColor(getResources().getColor(R.color.color_545454));
		mFiveDayTimeTextView.setTextColor(getResources().getColor(R.color.color_545454));
		
		
		MaResourceUtil.setAlphaForView(mSameDayOnButton, 1.0f);
		MaResourceUtil.setAlphaForView(mBeforeOneOnButton, 1.0f);
		MaResourceUtil.setAlphaForView(mBeforeTwoOnButton, 1.0f);
		MaResourceUtil.setAlphaForView(mBeforeThreeOnButton, 1.0f);
		MaResourceUtil.setAlphaForView(mBeforeFourOnButton, 1.0f);
		MaResourceUtil.setAlphaForView(mBeforeFiveOnButton, 1.0f);
		
		// enable
		mSameDayOnButton.setEnabled(true);
		mBeforeOneOnButton.setEnabled(true);
		mBeforeTwoOnButton.setEnabled(true);
		mBeforeThreeOnButton.setEnabled(true);
		mBeforeFourOnButton.setEnabled(true);
		mBeforeFiveOnButton.setEnabled(true);
		mSameDayTimeTextView.setEnabled(true);
		mOneDayTimeTextView.setEnabled(true);
		mTwoDayTimeTextView.setEnabled(true);
		mThreeDayTimeTextView.setEnabled(true);
		mFourDayTimeTextView.setEnabled(true);
		mFiveDayTimeTextView.setEnabled(true);
	}
	
	
	/**
	 * Paints a slot or master switch. It only changes the background, so callers save the flag to
	 * preferences themselves.
	 */
	private void setButtonImage(ImageButton button, boolean on) {
		button.setBackgroundResource(on ? R.drawable.switch_on : R.drawable.switch_off);
	}
	
	
	/**
	 * Paints a message-choice check mark. updateAlarmTextLayout is its only caller here.
	 */
	private void setCheckImage(ImageButton button, boolean on) {
		button.setBackgroundResource(on ? R.drawable.checkbox_on : R.drawable.checkbox_off);
	}
	
	
	/**
	 * Copies the saved same-day time (empty string by default) into its label. A null return
	 * leaves the label's current text in place.
	 */
	private void updateSameDayTimeView() {
		String sameDayTime = MaPreference.getPreferences(MagicDayConstant.sContext, "alarm_menses_same_day_time", "");
		if (sameDayTime != null) {
			mSameDayTimeTextView.setText(sameDayTime);
		}
	}
	
	/**
	 * Same as updateSameDayTimeView for the one-day-before time key and label.
	 */
	private void updateOneDayTimeView() {
		String oneDayTime = MaPreference.getPreferences(MagicDayConstant.sContext, "alarm_menses_one_day_time", "");
		if (oneDayTime != null) {
			mOneDayTimeTextView.setText(oneDayTime);
		}
	}
	
	/**
	 * Same refresh for the two-days-before time.
	 */
	private void updateTwoDayTimeView() {
		String twoDayTime = MaPreference.getPreferences(MagicDayConstant.sContext, "alarm_menses_two_day_time", "");
		if (twoDayTime != null) {
			mTwoDayTimeTextView.setText(twoDayTime);
		}
	}
	
	/**
	 * Same refresh for the three-days-before time.
	 */
	private void updateThreeDayTimeView() {
		String threeDayTime = MaPreference.getPreferences(MagicDayConstant.sContext, "alarm_menses_three_day_time", "");
		if (threeDayTime != null) {
			mThreeDayTimeTextView.setText(threeDayTime);
		}
	}
	
	/**
	 * Same refresh for the four-days-before time.
	 */
	private void updateFourDayTimeView() {
		String fourDayTime = MaPreference.getPreferences(MagicDayConstant.sContext, "alarm_menses_four_day_time", "");
		if (fourDayTime != null) {
			mFourDayTimeTextView.setText(fourDayTime);
		}
	}
	
	/**
	 * Same refresh for the five-days-before time.
	 */
	private void updateFiveDayTimeView() {
		String fiveDayTime = MaPreference.getPreferences(MagicDayConstant.sContext, "alarm_menses_five_day_time", "");
		if (fiveDayTime != null) {
			mFiveDayTimeTextView.setText(fiveDayTime);
		}
	}
	
	
	/**
	 * Reschedules every slot whose flag is on from its saved time, using the same slot arguments
	 * as the switch handlers. It runs when the master switch is turned off. Slots whose flag is
	 * off are left alone, and nothing is cancelled here.
	 */
	private void restartAlarm() {
		boolean same = MaPreference.getPreferences(MagicDayConstant.sContext, "alarm_menses_same_day", false);
		if (same) {
			String time = MaPreference.getPreferences(MagicDayConstant.sContext, "alarm_menses_same_day_time", "");
			MagicDayAlarmManager.setMensesAlarm(MagicDayConstant.sContext, time, 0, "0", 0);
		}
		
		boolean beforeone = MaPreference.getPreferences(MagicDayConstant.sContext, "alarm_menses_before_one_day", false);
		if (beforeone) {
			String time = MaPreference.getPreferences(MagicDayConstant.sContext, "alarm_menses_one_day_time", "");
			MagicDayAlarmManager.setMensesAlarm(MagicDayConstant.sContext, time, 1, "1", 1);
		}
		
		boolean beforetwo = MaPreference.getPreferences(MagicDayConstant.sContext, "alarm_menses_before_two_day", false);
		if (beforetwo) {
			String time = MaPreference.getPreferences(MagicDayConstant.sContext, "alarm_menses_two_day_time", "");
			MagicDayAlarmManager.setMensesAlarm(MagicDayConstant.sContext, time, 2, "2", 2);
		}
		
		boolean beforethree = MaPreference.getPreferences(MagicDayConstant.sContext, "alarm_menses_before_three_day", false);
		if (beforethree) {
			String time = MaPreference.getPreferences(MagicDayConstant.sContext, "alarm_menses_three_day_time", "");
			MagicDayAlarmManager.setMensesAlarm(MagicDayConstant.sContext, time, 3, "3", 3);
		}
		
		boolean beforefour = MaPreference.getPreferences(MagicDayConstant.sContext, "alarm_menses_before_four_day", false);
		if (beforefour) {
			String time = MaPreference.getPreferences(MagicDayConstant.sContext, "alarm_menses_four_day_time", "");
			MagicDayAlarmManager.setMensesAlarm(MagicDayConstant.sContext, time, 4, "4", 4);
		}
		
		boolean beforefive = MaPreference.getPreferences(MagicDayConstant.sContext, "alarm_menses_before_five_day", false);
		if (beforefive) {
			String time = MaPreference.getPreferences(MagicDayConstant.sContext, "alarm_menses_five_day_time", "");
			MagicDayAlarmManager.setMensesAlarm(MagicDayConstant.sContext, time, 5, "5", 5);
		}
	}
	
	
	
	/**
	 * Marks message choice index 0, 1 or 2 as checked, gives its label full colour and dims the
	 * other two, then saves the index under alarm_menses_text_type. The custom field's text stays
	 * dimmed (color_4dbab7b4) unless index is 2. Any other index changes nothing and saves
	 * nothing. It is public, but it reads view fields that only exist after onCreate.
	 */
	public void updateAlarmTextLayout(int index) {
		switch (index) {
		case 0 : // 다가오는 생리
			setCheckImage(mComingDayOnButton, true);
			setCheckImage(mReadyOnButton, false);
			setCheckImage(mDirectOnButton, false);
			
			mComingTextView.setTextColor(getResources().getColor(R.color.color_545454));
			mReadyTextView.setTextColor(getResources().getColor(R.color.color_4d545454));
			mDirectInputTextView.setTextColor(getResources().getColor(R.color.color_4d545454));
			mDirectEditText.setTextColor(getResources().getColor(R.color.color_4dbab7b4));
			
			MaPreference.setPreferences(MagicDayConstant.sContext, "alarm_menses_text_type", 0);
			break;
		case 1 : // 생리 시작 대비
			setCheckImage(mComingDayOnButton, false);
			setCheckImage(mReadyOnButton, true);
			setCheckImage(mDirectOnButton, false);
			
			mComingTextView.setTextColor(getResources().getColor(R.color.color_4d545454));
			mReadyTextView.setTextColor(getResources().getColor(R.color.color_545454));
			mDirectInputTextView.setTextColor(getResources().getColor(R.color.color_4d545454));
			mDirectEditText.setTextColor(getResources().getColor(R.color.color_4dbab7b4));
			
			MaPreference.setPreferences(MagicDayConstant.sContext, "alarm_menses_text_type", 1);
			break;
		case 2 : // 직접 입력
			setCheckImage(mComingDayOnButton, false);
			setCheckImage(mReadyOnButton, false);
			setCheckImage(mDirectOnButton, true);
			
			mComingTextView.setTextColor(getResources().getColor(R.color.color_4d545454));
			mReadyTextView.setTextColor(getResources().getColor(R.color.color_4d545454));
			mDirectInputTextView.setTextColor(getResources().getColor(R.color.color_545454));
			mDirectEditText.setTextColor(getResources().getColor(R.color.color_bab7b4));
			
			MaPreference.setPreferences(MagicDayConstant.sContext, "alarm_menses_text_type", 2);
			break;
		default : break;
		}
	}	
}
