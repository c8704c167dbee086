/*
 * Runs the settings screen for pregnancy alarms. It has a master "not use" switch, six reminder
 * switches (same day and one to five days before), each paired with a time label, and a choice of
 * message type: season text, careful text or directly typed text. All state is kept in
 * MaPreference keys, so the screen can be rebuilt from storage in onCreate. Click handling toggles
 * those keys, swaps switch images and schedules or cancels through MagicDayAlarmManager. Time
 * choices go through MaTimePicker with request codes 10 to 15, and onActivityResult stores the
 * formatted time and reschedules that slot.
 */
package net.melvono.wzdworks.magicday.view.setting;

import android.app.Activity;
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
 * Every widget is bound in onCreate, so no helper here may run before setContentView and the
 * findViewById calls have finished.
 */
public class PregnancyAlarmActivity extends BaseActivity {
	/**
	 * Log tag; the only use shown is the MaLog call that reports picked times in onActivityResult.
	 */
	private final String TAG = "PregnancyAlarmActivity";
	
	/**
	 * The back button only finishes the activity. The not-use button is the master switch that
	 * enables or disables all six reminder rows.
	 */
	private ImageButton				mBackButton = null;
	private ImageButton	 			mNotUseButton = null;
	/**
	 * The six time labels show the stored time string for their slot. A toggle handler reads the
	 * label text as the alarm time, and an empty label means no time has been chosen yet.
	 */
	private TextView				mSameDayTimeTextView = null;
	private TextView				mOneDayTimeTextView = null;
	private TextView				mTwoDayTimeTextView = null;
	private TextView				mThreeDayTimeTextView = null;
	private TextView				mFourDayTimeTextView = null;
	private TextView				mFiveDayTimeTextView = null;
	/**
	 * The six reminder switches. Each one flips its own boolean preference, with keys running from
	 * "alarm_pregnancy_same_day" to "alarm_pregnancy_before_five_day".
	 */
	private ImageButton	 			mSameDayOnButton = null;
	private ImageButton	 			mBeforeOneOnButton = null;
	private ImageButton	 			mBeforeTwoOnButton = null;
	private ImageButton	 			mBeforeThreeOnButton = null;
	private ImageButton	 			mBeforeFourOnButton = null;
	private ImageButton	 			mBeforeFiveOnButton = null;
	/**
	 * The three check images for the message type. No click listener is set on them in this class;
	 * updateAlarmTextLayout alone changes their images.
	 */
	private ImageButton				mSeasonOnButton = null;
	private ImageButton				mCarefulOnButton = null;
	private ImageButton				mDirectOnButton = null;
	/**
	 * Holds the free-text alarm message. Gaining focus selects message type 2. Losing focus hides
	 * the soft keyboard. The text is saved in onStop.
	 */
	private MaEditText				mDirectEditText = null;
	
	/**
	 * The row labels, dimmed or restored together with the rows. Only the five "before" labels get
	 * text in onCreate.
	 */
	private TextView				mSameDayTextView = null;
	private TextView				mBeforeOneTextView = null;
	private TextView				mBeforeTwoTextView = null;
	private TextView				mBeforeThreeTextView = null;
	private TextView				mBeforeFourTextView = null;
	private TextView				mBeforeFiveTextView = null;
	
	/**
	 * The three message-type rows. Their layouts, not the check images, receive clicks, and the
	 * text views are tinted to show which type is selected.
	 */
	private TextView				mSeasonTextView = null;
	private TextView				mCarefulTextView = null;
	private TextView				mDirectInputTextView = null;
	private ScalableLayout			mSeasonLayout = null;
	private ScalableLayout			mCarefulLayout = null;
	private ScalableLayout			mDirectInputLayout = null;
	
	/**
	 * One shared listener for every clickable view, dispatched by view id. Ids with no case fall
	 * through to the empty default.
	 */
	private View.OnClickListener mClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.backButton:
				finish();
				break;
			case R.id.notUseButton:
				{
					// The master switch defaults to true, so on a fresh install the first tap
					// computes isOn = !true = false, enables the rows and reschedules any stored
					// alarms. The image is updated and the preference is written before the layout
					// or alarms are touched.
					boolean isOn = !MaPreference.getPreferences(MagicDayConstant.sContext, "alarm_pregnancy_not_use", true);
					setButtonImage(mNotUseButton, isOn);
					MaPreference.setPreferences(MagicDayConstant.sContext, "alarm_pregnancy_not_use", isOn);
					// Turning the master switch on cancels every pregnancy alarm in a single call.
					// Turning it off rebuilds the alarms from the stored per-slot preferences
					// through restartAlarm.
					if (isOn) {
						disableAlarmLayout();
						MagicDayAlarmManager.cancelPregnancyAlarm(MagicDayConstant.sContext);
					} else {
						enableAlarmLayout();
						restartAlarm();
					}
				}
				break;
			case R.id.sameDayOnButton:
				{
					// The flipped value is written before the picker may open. This matters
					// because onActivityResult for request 10 schedules the alarm only if this
					// preference already reads true.
					boolean isOn = !MaPreference.getPreferences(MagicDayConstant.sContext, "alarm_pregnancy_same_day", false);
					setButtonImage(mSameDayOnButton, isOn);
					MaPreference.setPreferences(MagicDayConstant.sContext, "alarm_pregnancy_same_day", isOn);
					if (isOn) {
						// If the label already has a time, the alarm is scheduled right away.
						// Otherwise the picker opens without default extras, and the alarm is
						// scheduled when the result arrives.
						String timeStr = mSameDayTimeTextView.getText().toString();
						if (timeStr != null && timeStr.length() != 0) {
							// This argument list, (time, 0, "10", 0), is repeated in
							// onActivityResult and restartAlarm for the same slot, so all three
							// places must change together. The other slots follow the same pattern
							// with N from 1 to 5.
							MagicDayAlarmManager.setPregnancyAlarm(MagicDayConstant.sContext, timeStr, 0, "10", 0);
							// Sends an analytics retention event whose value is the slot's day
							// count as a string.
							IgawAdbrix.retention("PossibleAlarmDate", "0");
						} else {
							Intent intent = new Intent(mContext, MaTimePicker.class);
							startActivityForResult(intent, 10);
							// Clearing focus on the message field runs its focus listener, which
							// hides the keyboard before the picker appears.
							mDirectEditText.clearFocus();
						}
					} else {
						// Turning a slot off cancels it with a per-slot argument pair. The six
						// switches use "10"/100, "11"/111, "12"/122, "13"/133, "14"/144 and
						// "15"/155.
						MagicDayAlarmManager.cancelAlarm(MagicDayConstant.sContext, 1, "10", 100);
					}
				}
				break;
			case R.id.sameDayTimeTextView:
				{
					// Tapping a time label opens the picker only while that slot's switch is on.
					// When the master switch disables the labels, the disabled views deliver no
					// clicks at all.
					boolean isAlarmOn = MaPreference.getPreferences(MagicDayConstant.sContext, "alarm_pregnancy_same_day", false);
					if (isAlarmOn) {
						Intent intent = new Intent(mContext, MaTimePicker.class);
						// Unlike the switch path, the label path passes default am/pm, hour and
						// minute extras (1, 9, 0) to the picker.
						intent.putExtra("extra_default_time_am_pm", 1);
						intent.putExtra("extra_default_time_hour", 9);
						intent.putExtra("extra_default_time_minute", 0);
						startActivityForResult(intent, 10);
						mDirectEditText.clearFocus();
					}
				}
				break;
			case R.id.oneDayTimeTextView:
				{
					// The one-day slot uses request code 11. The two- to five-day cases below
					// repeat this label and switch pair with codes 12 to 15 and their own
					// preference keys.
					boolean isAlarmOn = MaPreference.getPreferences(MagicDayConstant.sContext, "alarm_pregnancy_before_one_day", false);
					if (isAlarmOn) {
						Intent intent = new Intent(mContext, MaTimePicker.class);
						intent.putExtra("extra_default_time_am_pm", 1);
						intent.putExtra("extra_default_time_hour", 9);
						intent.putExtra("extra_default_time_minute", 0);
						startActivityForResult(intent, 11);
						mDirectEditText.clearFocus();
					}
				}
				break;
			case R.id.beforeOneOnButton:
				{
					// Same toggle flow as the same-day switch: flip, draw, persist, then schedule
					// from the label text or open the picker with request 11.
					boolean isOn = !MaPreference.getPreferences(MagicDayConstant.sContext, "alarm_pregnancy_before_one_day", false);
					setButtonImage(mBeforeOneOnButton, isOn);
					MaPreference.setPreferences(MagicDayConstant.sContext, "alarm_pregnancy_before_one_day", isOn);
					if (isOn) {
						String timeStr = mOneDayTimeTextView.getText().toString();
						if (timeStr != null && timeStr.length() != 0) {
							MagicDayAlarmManager.setPregnancyAlarm(MagicDayConstant.sContext, timeStr, 1, "11", 1);
							IgawAdbrix.retention("PossibleAlarmDate", "1");
						} else {
							Intent intent = new Intent(mContext, MaTimePicker.class);
							startActivityForResult(intent, 11);
							mDirectEditText.clearFocus();
						}
					} else {
						MagicDayAlarmManager.cancelAlarm(MagicDayConstant.sContext, 1, "11", 111);
					}
				}
				break;
			case R.id.twoDayTimeTextView:
				{
					boolean isAlarmOn = MaPreference.getPreferences(MagicDayConstant.sContext, "alarm_pregnancy_before_two_day", false);
					if (isAlarmOn) {
						Intent intent = new Intent(mContext, MaTimePicker.class);
						intent.putExtra("extra_default_time_am_pm", 1);
						intent.putExtra("extra_default_time_hour", 9);
						intent.putExtra("extra_default_time_minute", 0);
						startActivityForResult(intent, 12);
						mDirectEditText.clearFocus();
					}
				}
				break;
			case R.id.beforeTwoOnButton:
				{
					// Two-day slot: preference key "alarm_pregnancy_before_two_day", label
					// mTwoDayTimeTextView, day value 2, request code 12.
					boolean isOn = !MaPreference.getPreferences(MagicDayConstant.sContext, "alarm_pregnancy_before_two_day", false);
					setButtonImage(mBeforeTwoOnButton, isOn);
					MaPreference.setPreferences(MagicDayConstant.sContext, "alarm_pregnancy_before_two_day", isOn);
					if (isOn) {
						String timeStr = mTwoDayTimeTextView.getText().toString();
						if (timeStr != null && timeStr.length() != 0) {
							MagicDayAlarmManager.setPregnancyAlarm(MagicDayConstant.sContext, timeStr, 2, "12", 2);
							IgawAdbrix.retention("PossibleAlarmDate", "2");
						} else {
							Intent intent = new Intent(mContext, MaTimePicker.class);
							startActivityForResult(intent, 12);
							mDirectEditText.clearFocus();
						}
					} else {
						MagicDayAlarmManager.cancelAlarm(MagicDayConstant.sContext, 1, "12", 122);
					}
				}
				break;
			case R.id.threeDayTimeTextView:
				{
					boolean isAlarmOn = MaPreference.getPreferences(MagicDayConstant.sContext, "alarm_pregnancy_before_three_day", false);
					if (isAlarmOn) {
						Intent intent = new Intent(mContext, MaTimePicker.class);
						intent.putExtra("extra_default_time_am_pm", 1);
						intent.putExtra("extra_default_time_hour", 9);
						intent.putExtra("extra_default_time_minute", 0);
						startActivityForResult(intent, 13);
						mDirectEditText.clearFocus();
					}
				}
				break;
			case R.id.beforeThreeOnButton:
				{
					// Three-day slot: preference key "alarm_pregnancy_before_three_day", day value
					// 3, request code 13.
					boolean isOn = !MaPreference.getPreferences(MagicDayConstant.sContext, "alarm_pregnancy_before_three_day", false);
					setButtonImage(mBeforeThreeOnButton, isOn);
					MaPreference.setPreferences(MagicDayConstant.sContext, "alarm_pregnancy_before_three_day", isOn);
					if (isOn) {
						String timeStr = mThreeDayTimeTextView.getText().toString();
						if (timeStr != null && timeStr.length() != 0) {
							MagicDayAlarmManager.setPregnancyAlarm(MagicDayConstant.sContext, timeStr, 3, "13", 3);
							IgawAdbrix.retention("PossibleAlarmDate", "3");
						} else {
							Intent intent = new Intent(mContext, MaTimePicker.class);
							startActivityForResult(intent, 13);
							mDirectEditText.clearFocus();
						}
					} else {
						MagicDayAlarmManager.cancelAlarm(MagicDayConstant.sContext, 1, "13", 133);
					}
				}
				break;
			case R.id.fourDayTimeTextView:
				{
					boolean isAlarmOn = MaPreference.getPreferences(MagicDayConstant.sContext, "alarm_pregnancy_before_four_day", false);
					if (isAlarmOn) {
						Intent intent = new Intent(mContext, MaTimePicker.class);
						intent.putExtra("extra_default_time_am_pm", 1);
						intent.putExtra("extra_default_time_hour", 9);
						intent.putExtra("extra_default_time_minute", 0);
						startActivityForResult(intent, 14);
						mDirectEditText.clearFocus();
					}
				}
				break;
			case R.id.beforeFourOnButton:
				{
					// Four-day slot: preference key "alarm_pregnancy_before_four_day", day value
					// 4, request code 14.
					boolean isOn = !MaPreference.getPreferences(MagicDayConstant.sContext, "alarm_pregnancy_before_four_day", false);
					setButtonImage(mBeforeFourOnButton, isOn);
					MaPreference.setPreferences(MagicDayConstant.sContext, "alarm_pregnancy_before_four_day", isOn);
					if (isOn) {
						String timeStr = mFourDayTimeTextView.getText().toString();
						if (timeStr != null && timeStr.length() != 0) {
							MagicDayAlarmManager.setPregnancyAlarm(MagicDayConstant.sContext, timeStr, 4, "14", 4);
							IgawAdbrix.retention("PossibleAlarmDate", "4");
						} else {
							Intent intent = new Intent(mContext, MaTimePicker.class);
							startActivityForResult(intent, 14);
							mDirectEditText.clearFocus();
						}
					} else {
						MagicDayAlarmManager.cancelAlarm(MagicDayConstant.sContext, 1, "14", 144);
					}
				}
				break;
			case R.id.fiveDayTimeTextView:
				{
					boolean isAlarmOn = MaPreference.getPreferences(MagicDayConstant.sContext, "alarm_pregnancy_before_five_day", false);
					if (isAlarmOn) {
						Intent intent = new Intent(mContext, MaTimePicker.class);
						intent.putExtra("extra_default_time_am_pm", 1);
						intent.putExtra("extra_default_time_hour", 9);
						intent.putExtra("extra_default_time_minute", 0);
						startActivityForResult(intent, 15);
						mDirectEditText.clearFocus();
					}
				}
				break;
			case R.id.beforeFiveOnButton:
				{
					// Five-day slot: preference key "alarm_pregnancy_before_five_day", day value
					// 5, request code 15.
					boolean isOn = !MaPreference.getPreferences(MagicDayConstant.sContext, "alarm_pregnancy_before_five_day", false);
					setButtonImage(mBeforeFiveOnButton, isOn);
					MaPreference.setPreferences(MagicDayConstant.sContext, "alarm_pregnancy_before_five_day", isOn);
					if (isOn) {
						String timeStr = mFiveDayTimeTextView.getText().toString();
						if (timeStr != null && timeStr.length() != 0) {
							MagicDayAlarmManager.setPregnancyAlarm(MagicDayConstant.sContext, timeStr, 5, "15", 5);
							IgawAdbrix.retention("PossibleAlarmDate", "5");
						} else {
							Intent intent = new Intent(mContext, MaTimePicker.class);
							startActivityForResult(intent, 15);
							mDirectEditText.clearFocus();
						}
					} else {
						MagicDayAlarmManager.cancelAlarm(MagicDayConstant.sContext, 1, "15", 155);
					}
				}
				break;
				
			// Selecting direct input sets type 2, then requests focus. The focus listener then
			// calls updateAlarmTextLayout(2) again, which rewrites the same state and does no
			// harm.
			case R.id.directInputLayout:
				{
					updateAlarmTextLayout(2);
					mDirectEditText.requestFocus();
					
					InputMethodManager mgr = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
				    // SHOW_FORCED opens the keyboard at once instead of waiting for the user to
				    // tap the field.
				    mgr.showSoftInput(mDirectEditText, InputMethodManager.SHOW_FORCED);
				    IgawAdbrix.retention("PossibleAlarmMent", "직접입력");
				}
				break;
			// Choosing season text (type 0) persists the type and clears focus on the message
			// field, which hides the keyboard through the focus listener.
			case R.id.seasonLayout:
				updateAlarmTextLayout(0);
				IgawAdbrix.retention("PossibleAlarmMent", "1");
				mDirectEditText.clearFocus();
				break;
			// Choosing careful text (type 1) works the same way as season text, with event value
			// "2".
			case R.id.carefulLayout:
				updateAlarmTextLayout(1);
				IgawAdbrix.retention("PossibleAlarmMent", "2");
				mDirectEditText.clearFocus();
				break;
			default:
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_pregnancy_alarm);
		
		mBackButton = (ImageButton) findViewById(R.id.backButton);
		mNotUseButton = (ImageButton) findViewById(R.id.notUseButton);
		mSameDayTimeTextView = (TextView) findViewById(R.id.sameDayTimeTextView);
		mOneDayTimeTextView = (TextView) findViewById(R.id.oneDayTimeTextView);
		mTwoDayTimeTextView = (TextView) findViewById(R.id.twoDayTimeTextView);
		mThreeDayTimeTextView = (TextView) findViewById(R.id.threeDayTimeTextView);
		mFourDayTimeTextView = (TextView) findViewById(R.id.fourDayTimeTextView);
		mFiveDayTimeTextView = (TextView) findViewById(R.id.fiveDayTimeTextView);
		mSameDayOnButton = (ImageButton) findViewById(R.id.sameDayOnButton);
		mBeforeOneOnButton = (ImageButton) findViewById(R.id.beforeOneOnButton);
		mBeforeTwoOnButton = (ImageButton) findViewById(R.id.beforeTwoOnButton);
		mBeforeThreeOnButton = (ImageButton) findViewById(R.id.beforeThreeOnButton);
		mBeforeFourOnButton = (ImageButton) findViewById(R.id.beforeFourOnButton);
		mBeforeFiveOnButton = (ImageButton) findViewById(R.id.beforeFiveOnButton);
		mSeasonOnButton = (ImageButton) findViewById(R.id.seasonOnButton);
		mCarefulOnButton = (ImageButton) findViewById(R.id.carefulOnButton);
		mDirectOnButton = (ImageButton) findViewById(R.id.directOnButton);
		mDirectEditText = (MaEditText) findViewById(R.id.alarmDirectEditText);
		
		mSeasonLayout = (ScalableLayout) findViewById(R.id.seasonLayout);
		mCarefulLayout = (ScalableLayout) findViewById(R.id.carefulLayout);
		mDirectInputLayout = (ScalableLayout) findViewById(R.id.directInputLayout);
		// Only the three row layouts get the shared listener for message type. Clicks on the check
		// images inside them are not handled here.
		mSeasonLayout.setOnClickListener(mClickListener);
		mCarefulLayout.setOnClickListener(mClickListener);
		mDirectInputLayout.setOnClickListener(mClickListener);
		
		mSameDayTextView = (TextView) findViewById(R.id.sameDayTextView);
		mBeforeOneTextView = (TextView) findViewById(R.id.beforeOneDayTextView);
		mBeforeTwoTextView = (TextView) findViewById(R.id.beforeTwoDayTextView);
		mBeforeThreeTextView = (TextView) findViewById(R.id.beforeThreeDayTextView);
		mBeforeFourTextView = (TextView) findViewById(R.id.beforeFourDayTextView);
		mBeforeFiveTextView = (TextView) findViewById(R.id.beforeFiveDayTextView);
		mSeasonTextView = (TextView) findViewById(R.id.seasonTextView);
		mCarefulTextView = (TextView) findViewById(R.id.carefulTextView);
		mDirectInputTextView = (TextView) findViewById(R.id.directInputTextView);
		
		
		// When the field reports that the keypad was hidden, focus is dropped. A later tap then
		// fires a new focus gain, which selects direct input again.
		mDirectEditText.setEditTextCallback(new MaEditTextCallback() {
			
			@Override
			public void onHideKeypad() {
				mDirectEditText.clearFocus();
			}
		});
		
		// Focus gain marks direct input as the chosen type. Focus loss hides the keyboard, and the
		// clearFocus calls elsewhere rely on this.
		mDirectEditText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus) {
					updateAlarmTextLayout(2);
				} else {
					InputMethodManager mgr = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
					mgr.hideSoftInputFromWindow(mDirectEditText.getWindowToken(), 0);
				}
			}
		});
		
		// Each "before" label is built by formatting the setting_day_before string resource with
		// its day count, from 1 to 5.
		String beforeOne = String.format(MaResourceUtil.getStringResource(MagicDayConstant.sContext, R.string.setting_day_before), 1);
		mBeforeOneTextView.setText(beforeOne);
		String beforeTwo = String.format(MaResourceUtil.getStringResource(MagicDayConstant.sContext, R.string.setting_day_before), 2);
		mBeforeTwoTextView.setText(beforeTwo);
		String beforeThree = String.format(MaResourceUtil.getStringResource(MagicDayConstant.sContext, R.string.setting_day_before), 3);
		mBeforeThreeTextView.setText(beforeThree);
		String beforeFour = String.format(MaResourceUtil.getStringResource(MagicDayConstant.sContext, R.string.setting_day_before), 4);
		mBeforeFourTextView.setText(beforeFour);
		String beforeFive = String.format(MaResourceUtil.getStringResource(MagicDayConstant.sContext, R.string.setting_day_before), 5);
		mBeforeFiveTextView.setText(beforeFive);
		
		mBackButton.setOnClickListener(mClickListener);
		mNotUseButton.setOnClickListener(mClickListener);
		mSameDayTimeTextView.setOnClickListener(mClickListener);
		mOneDayTimeTextView.setOnClickListener(mClickListener);
		mTwoDayTimeTextView.setOnClickListener(mClickListener);
		mThreeDayTimeTextView.setOnClickListener(mClickListener);
		mFourDayTimeTextView.setOnClickListener(mClickListener);
		mFiveDayTimeTextView.setOnClickListener(mClickListener);
		mSameDayOnButton.setOnClickListener(mClickListener);
		mBeforeOneOnButton.setOnClickListener(mClickListener);
		mBeforeTwoOnButton.setOnClickListener(mClickListener);
		mBeforeThreeOnButton.setOnClickListener(mClickListener);
		mBeforeFourOnButton.setOnClickListener(mClickListener);
		mBeforeFiveOnButton.setOnClickListener(mClickListener);
		
		// The time labels are filled before any click can happen, because the toggle handlers read
		// their text to decide whether a time exists.
		updateSameDayTimeView();
		updateOneDayTimeView();
		updateTwoDayTimeView();
		updateThreeDayTimeView();
		updateFourDayTimeView();
		updateFiveDayTimeView();
		
		// The master switch defaults to true and the six slots default to false, so a fresh
		// install shows every reminder off and the rows disabled.
		boolean isOnNotUse = MaPreference.getPreferences(MagicDayConstant.sContext, "alarm_pregnancy_not_use", true);
		boolean isOnSameDay = MaPreference.getPreferences(MagicDayConstant.sContext, "alarm_pregnancy_same_day", false);
		boolean isOnBeforeOneDay = MaPreference.getPreferences(MagicDayConstant.sContext, "alarm_pregnancy_before_one_day", false);
		boolean isOnBeforeTwoDay = MaPreference.getPreferences(MagicDayConstant.sContext, "alarm_pregnancy_before_two_day", false);
		boolean isOnBeforeThreeDay = MaPreference.getPreferences(MagicDayConstant.sContext, "alarm_pregnancy_before_three_day", false);
		boolean isOnBeforeFourDay = MaPreference.getPreferences(MagicDayConstant.sContext, "alarm_pregnancy_before_four_day", false);
		boolean isOnBeforeFiveDay = MaPreference.getPreferences(MagicDayConstant.sContext, "alarm_pregnancy_before_five_day", false);
		
		setButtonImage(mNotUseButton, isOnNotUse);
		setButtonImage(mSameDayOnButton, isOnSameDay);
		setButtonImage(mBeforeOneOnButton, isOnBeforeOneDay);
		setButtonImage(mBeforeTwoOnButton, isOnBeforeTwoDay);
		setButtonImage(mBeforeThreeOnButton, isOnBeforeThreeDay);
		setButtonImage(mBeforeFourOnButton, isOnBeforeFourDay);
		setButtonImage(mBeforeFiveOnButton, isOnBeforeFiveDay);
		
		// Restores the message type, default 0 (season). updateAlarmTextLayout writes the same
		// value back to the preference.
		int textType = MaPreference.getPreferences(MagicDayConstant.sContext, "alarm_pregnancy_text_type", 0);
		updateAlarmTextLayout(textType);
		
		// Restores the typed message, default empty. onStop is the only place in this class that
		// writes it.
		String directText = MaPreference.getPreferences(MagicDayConstant.sContext, "alarm_pregnancy_text_direct_text", "");
		mDirectEditText.setText(directText);
		// The enabled state is applied last, after the images and colors, so the dimmed or normal
		// look matches the master switch.
		if (isOnNotUse) {
			disableAlarmLayout();
		} else {
			enableAlarmLayout();
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		
		if (resultCode == Activity.RESULT_OK) {
			String ampm = data.getStringExtra("extra_am_pm");
			// Hour and minute default to 0 when the extras are missing.
			int hour = data.getIntExtra("extra_hour", 0);
			int minute = data.getIntExtra("extra_minute", 0);
			
			MaLog.d(TAG, "onActivityResult ampm = ", ampm, " hour = ", Integer.toString(hour), " minute = ", Integer.toString(minute));
			// Builds the string that is stored and shown. For example, am/pm "AM", hour 7 and
			// minute 5 give "AM 07:05". The same string is later read back from the label or
			// preference as the alarm time.
			String timeStr = String.format("%s %02d:%02d", ampm, hour, minute);
			
			// Request codes 10 to 15 map to same day and one to five days before. Each case stores
			// the time, refreshes its label, and reschedules only if that slot's switch is on. Any
			// other code is ignored.
			switch (requestCode) {
			case 10:
				// Same-day time is stored under "alarm_pregnancy_same_day_time" and read back by
				// updateSameDayTimeView and restartAlarm.
				MaPreference.setPreferences(MagicDayConstant.sContext, "alarm_pregnancy_same_day_time", timeStr);
				updateSameDayTimeView();
				{
					boolean isAlarmOn = MaPreference.getPreferences(MagicDayConstant.sContext, "alarm_pregnancy_same_day", false);
					if (isAlarmOn) {
						MagicDayAlarmManager.setPregnancyAlarm(MagicDayConstant.sContext, timeStr, 0, "10", 0);
						IgawAdbrix.retention("PossibleAlarmDate", "0");
					}
				}
				break;
			case 11:
				// One-day slot: key "alarm_pregnancy_one_day_time", switch key
				// "alarm_pregnancy_before_one_day", day value 1.
				MaPreference.setPreferences(MagicDayConstant.sContext, "alarm_pregnancy_one_day_time", timeStr);
				updateOneDayTimeView();
				{
					boolean isAlarmOn = MaPreference.getPreferences(MagicDayConstant.sContext, "alarm_pregnancy_before_one_day", false);
					if (isAlarmOn) {
						MagicDayAlarmManager.setPregnancyAlarm(MagicDayConstant.sContext, timeStr, 1, "11", 1);
						IgawAdbrix.retention("PossibleAlarmDate", "1");
					}
				}
				break;
			case 12:
				// Two-day slot: key "alarm_pregnancy_two_day_time", day value 2.
				MaPreference.setPreferences(MagicDayConstant.sContext, "alarm_pregnancy_two_day_time", timeStr);
				updateTwoDayTimeView();
				{
					boolean isAlarmOn = MaPreference.getPreferences(MagicDayConstant.sContext, "alarm_pregnancy_before_two_day", false);
					if (isAlarmOn) {
						MagicDayAlarmManager.setPregnancyAlarm(MagicDayConstant.sContext, timeStr, 2, "12", 2);
						IgawAdbrix.retention("PossibleAlarmDate", "2");
					}
				}
				break;
			case 13:
				// Three-day slot: key "alarm_pregnancy_three_day_time", day value 3.
				MaPreference.setPreferences(MagicDayConstant.sContext, "alarm_pregnancy_three_day_time", timeStr);
				updateThreeDayTimeView();
				{
					boolean isAlarmOn = MaPreference.getPreferences(MagicDayConstant.sContext, "alarm_pregnancy_before_three_day", false);
					if (isAlarmOn) {
						MagicDayAlarmManager.setPregnancyAlarm(MagicDayConstant.sContext, timeStr, 3, "13", 3);
						IgawAdbrix.retention("PossibleAlarmDate", "3");
					}
				}
				break;
			case 14:
				// Four-day slot: key "alarm_pregnancy_four_day_time", day value 4.
				MaPreference.setPreferences(MagicDayConstant.sContext, "alarm_pregnancy_four_day_time", timeStr);
				updateFourDayTimeView();
				{
					boolean isAlarmOn = MaPreference.getPreferences(MagicDayConstant.sContext, "alarm_pregnancy_before_four_day", false);
					if (isAlarmOn) {
						MagicDayAlarmManager.setPregnancyAlarm(MagicDayConstant.sContext, timeStr, 4, "14", 4);
						IgawAdbrix.retention("PossibleAlarmDate", "4");
					}
				}
				break;
			case 15:
				// Five-day slot: key "alarm_pregnancy_five_day_time", day value 5.
				MaPreference.setPreferences(MagicDayConstant.sContext, "alarm_pregnancy_five_day_time", timeStr);
				updateFiveDayTimeView();
				{
					boolean isAlarmOn = MaPreference.getPreferences(MagicDayConstant.sContext, "alarm_pregnancy_before_five_day", false);
					if (isAlarmOn) {
						MagicDayAlarmManager.setPregnancyAlarm(MagicDayConstant.sContext, timeStr, 5, "15", 5);
						IgawAdbrix.retention("PossibleAlarmDate", "5");
					}
				}
				break;
			}
		}
	}

	/**
	 * Greys out the six reminder rows while the master switch is on. It disables the switches and
	 * time labels, tints labels and times with the translucent color and sets switch alpha to 0.3.
	 * The message-type rows are left as they are.
	 */
	private void disableAlarmLayout() {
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
	 * Reverses disableAlarmLayout: normal text color, full alpha, and the switches and time labels
	 * enabled again. It does not change the switch images or preferences.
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
	
	@Override
	protected void onStop() {
		super.onStop();
		
		String directText = mDirectEditText.getText().toString();
		if (directText != null && directText.length() > 0) {
			MaPreference.setPreferences(MagicDayConstant.sContext, "alarm_pregnancy_text_direct_text", directText);
		}
	}
	
	/**
	 * Draws the on or off switch image. It changes only the background, not any preference.
	 */
	private void setButtonImage(ImageButton button, boolean on) {
		button.setBackgroundResource(on ? R.drawable.switch_on: R.drawable.switch_off);
	}
	
	/**
	 * Copies the stored same-day time into its label. With the default empty string the label
	 * stays blank, which the toggle handler reads as no time chosen.
	 */
	private void updateSameDayTimeView() {
		String timeTextStr = MaPreference.getPreferences(MagicDayConstant.sContext, "alarm_pregnancy_same_day_time", "");
		if (timeTextStr != null) {
			mSameDayTimeTextView.setText(timeTextStr);
		}
	}
	
	/**
	 * Same as updateSameDayTimeView for the one-day slot's key and label.
	 */
	private void updateOneDayTimeView() {
		String timeTextStr = MaPreference.getPreferences(MagicDayConstant.sContext, "alarm_pregnancy_one_day_time", "");
		if (timeTextStr != null) {
			mOneDayTimeTextView.setText(timeTextStr);
		}
	}
	
	/**
	 * Same refresh for the two-day slot.
	 */
	private void updateTwoDayTimeView() {
		String timeTextStr = MaPreference.getPreferences(MagicDayConstant.sContext, "alarm_pregnancy_two_day_time", "");
		if (timeTextStr != null) {
			mTwoDayTimeTextView.setText(timeTextStr);
		}
	}
	
	/**
	 * Same refresh for the three-day slot.
	 */
	private void updateThreeDayTimeView() {
		String timeTextStr = MaPreference.getPreferences(MagicDayConstant.sContext, "alarm_pregnancy_three_day_time", "");
		if (timeTextStr != null) {
			mThreeDayTimeTextView.setText(timeTextStr);
		}
	}
	
	/**
	 * Same refresh for the four-day slot.
	 */
	private void updateFourDayTimeView() {
		String timeTextStr = MaPreference.getPreferences(MagicDayConstant.sContext, "alarm_pregnancy_four_day_time", "");
		if (timeTextStr != null) {
			mFourDayTimeTextView.setText(timeTextStr);
		}
	}
	
	/**
	 * Same refresh for the five-day slot.
	 */
	private void updateFiveDayTimeView() {
		String timeTextStr = MaPreference.getPreferences(MagicDayConstant.sContext, "alarm_pregnancy_five_day_time", "");
		if (timeTextStr != null) {
			mFiveDayTimeTextView.setText(timeTextStr);
		}
	}
	
	/**
	 * Reschedules every slot whose switch preference is true, using its stored time string as is.
	 * It is called when the master switch is turned off. Unlike the toggle and picker paths, it
	 * sends no analytics events.
	 */
	private void restartAlarm() {
		boolean isAlarmOn = MaPreference.getPreferences(MagicDayConstant.sContext, "alarm_pregnancy_same_day", false);
		if (isAlarmOn) {
			String timeStr = MaPreference.getPreferences(MagicDayConstant.sContext, "alarm_pregnancy_same_day_time", "");
			MagicDayAlarmManager.setPregnancyAlarm(MagicDayConstant.sContext, timeStr, 0, "10", 0);
		}
		
		isAlarmOn = MaPreference.getPreferences(MagicDayConstant.sContext, "alarm_pregnancy_before_one_day", false);
		if (isAlarmOn) {
			String timeStr = MaPreference.getPreferences(MagicDayConstant.sContext, "alarm_pregnancy_one_day_time", "");
			MagicDayAlarmManager.setPregnancyAlarm(MagicDayConstant.sContext, timeStr, 1, "11", 1);
		}
		
		isAlarmOn = MaPreference.getPreferences(MagicDayConstant.sContext, "alarm_pregnancy_before_two_day", false);
		if (isAlarmOn) {
			String timeStr = MaPreference.getPreferences(MagicDayConstant.sContext, "alarm_pregnancy_two_day_time", "");
			MagicDayAlarmManager.setPregnancyAlarm(MagicDayConstant.sContext, timeStr, 2, "12", 2);
		}
		
		isAlarmOn = MaPreference.getPreferences(MagicDayConstant.sContext, "alarm_pregnancy_before_three_day", false);
		if (isAlarmOn) {
			String timeStr = MaPreference.getPreferences(MagicDayConstant.sContext, "alarm_pregnancy_three_day_time", "");
			MagicDayAlarmManager.setPregnancyAlarm(MagicDayConstant.sContext, timeStr, 3, "13", 3);
		}
		
		isAlarmOn = MaPreference.getPreferences(MagicDayConstant.sContext, "alarm_pregnancy_before_four_day", false);
		if (isAlarmOn) {
			String timeStr = MaPreference.getPreferences(MagicDayConstant.sContext, "alarm_pregnancy_four_day_time", "");
			MagicDayAlarmManager.setPregnancyAlarm(MagicDayConstant.sContext, timeStr, 4, "14", 4);
		}
		
		isAlarmOn = MaPreference.getPreferences(MagicDayConstant.sContext, "alarm_pregnancy_before_five_day", false);
		if (isAlarmOn) {
			String timeStr = MaPreference.getPreferences(MagicDayConstant.sContext, "alarm_pregnancy_five_day_time", "");
			MagicDayAlarmManager.setPregnancyAlarm(MagicDayConstant.sContext, timeStr, 5, "15", 5);
		}
	}
	
	/**
	 * Draws the checked or unchecked box image for a message-type row.
	 */
	private void setCheckImage(ImageButton button, boolean on) {
		button.setBackgroundResource(on ? R.drawable.checkbox_on: R.drawable.checkbox_off);
	}
	
	// type: 0 = season text, 1 = careful text, 2 = direct input
	public void updateAlarmTextLayout(int type) {

        // Selecting a type sets exactly one check image, gives that row the normal color and the
        // others the translucent one, and persists the type. A value outside 0 to 2 matches no
        // case and changes nothing, including the preference.
        switch (type) {
        case 0:
            setCheckImage(mSeasonOnButton, true);
            setCheckImage(mCarefulOnButton, false);
            setCheckImage(mDirectOnButton, false);
         
            mSeasonTextView.setTextColor(getResources().getColor(R.color.color_545454));
    		mCarefulTextView.setTextColor(getResources().getColor(R.color.color_4d545454));
    		mDirectInputTextView.setTextColor(getResources().getColor(R.color.color_4d545454));
    		// The message field text is dimmed unless direct input is selected, in case 2 below.
    		mDirectEditText.setTextColor(getResources().getColor(R.color.color_4dbab7b4));
            
            MaPreference.setPreferences(MagicDayConstant.sContext, "alarm_pregnancy_text_type", 0);
            break;
            
        case 1:
            setCheckImage(mSeasonOnButton, false);
            setCheckImage(mCarefulOnButton, true);
            setCheckImage(mDirectOnButton, false);
            
            mSeasonTextView.setTextColor(getResources().getColor(R.color.color_4d545454));
    		mCarefulTextView.setTextColor(getResources().getColor(R.color.color_545454));
    		mDirectInputTextView.setTextColor(getResources().getColor(R.color.color_4d545454));
    		mDirectEditText.setTextColor(getResources().getColor(R.color.color_4dbab7b4));
            MaPreference.setPreferences(MagicDayConstant.sContext, "alarm_pregnancy_text_type", 1);
            break;
            
        case 2:
            setCheckImage(mSeasonOnButton, false);
            setCheckImage(mCarefulOnButton, false);
            setCheckImage(mDirectOnButton, true);
            
            mSeasonTextView.setTextColor(getResources().getColor(R.color.color_4d545454));
    		mCarefulTextView.setTextColor(getResources().getColor(R.color.color_4d545454));
    		mDirectInputTextView.setTextColor(getResources().getColor(R.color.color_545454));
    		// Direct input gives the field its opaque text color, showing that the typed message
    		// is the active choice.
    		mDirectEditText.setTextColor(getResources().getColor(R.color.color_bab7b4));
    		
            MaPreference.setPreferences(MagicDayConstant.sContext, "alarm_pregnancy_text_type", 2);
            break;
        }
	}
}
