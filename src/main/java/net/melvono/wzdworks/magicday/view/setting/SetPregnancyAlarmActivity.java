/*
 * Screen for adding or editing a pregnancy alarm. It chooses how many days before to fire and at
 * what time through two child activities, and lets the user pick one of three message types, with
 * optional typed text, before saving or deleting through AlarmDataManager. onCreate enters edit
 * mode when a non-empty id extra is present, copying the stored fields into mAlarmData. The click
 * listener, the focus listener and onActivityResult all write into that one mAlarmData, which save
 * then persists. While the direct-input field has focus the other controls are hidden, and back
 * restores them instead of leaving.
 */
package net.melvono.wzdworks.magicday.view.setting;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cyrelix.android.widget.ScalableLayout;

import net.melvono.wzdworks.magicday.R;
import net.melvono.wzdworks.magicday.alarm.MagicDayAlarmManager;
import net.melvono.wzdworks.magicday.data.AlarmData;
import net.melvono.wzdworks.magicday.define.MagicDayConstant;
import net.melvono.wzdworks.magicday.manager.AlarmDataManager;
import net.melvono.wzdworks.magicday.utility.MaLog;
import net.melvono.wzdworks.magicday.utility.MaResourceUtil;
import net.melvono.wzdworks.magicday.view.base.BaseActivity;
import net.melvono.wzdworks.magicday.view.base.MaDialogYesNo;
import net.melvono.wzdworks.magicday.view.base.MaDialogYesNoCallback;
import net.melvono.wzdworks.magicday.view.base.MaEditText;
import net.melvono.wzdworks.magicday.view.base.MaEditTextCallback;
import net.melvono.wzdworks.magicday.view.base.MaTimePicker;

/**
 * 알람 설정 페이지
 *
 */
public class SetPregnancyAlarmActivity extends BaseActivity {
	/**
	 * Tag passed to MaLog for this screen's debug lines.
	 */
	private final String TAG = "SetPregnancyAlarmActivity";
	private ImageButton mBackButton = null;
	private TextView mTitleTextView = null;
	private ImageButton mDeleteAlarmButton = null;
	private ScalableLayout mAlarmSetTitleLayout = null;
	private ScalableLayout mBeforeDayLayout = null;
	private ScalableLayout mAlarmTimeLayout = null;
	private TextView mBeforeDayTextView = null;
	private TextView mAlarmTimeTextView = null;
	private ScalableLayout mAlarmTextTitleLayout = null;
	private LinearLayout mSeasonLayout = null;
	private LinearLayout mCarefulLayout = null;
	private LinearLayout mDirectInputLayout = null;
	private ScalableLayout mLine1Layout = null;
	private ScalableLayout mLine2Layout = null;
	private TextView mSeasonTextView = null;
	private TextView mCarefulTextView = null;
	private TextView mDirectInputTextView = null;
	private ImageButton mSeasonOnButton = null;
	private ImageButton mCarefulOnButton = null;
	private ImageButton mDirectOnButton = null;
	private MaEditText mDirectEditText = null;
	private Button mSaveButton = null;
	
	/**
	 * Working copy that the screen edits; in edit mode the stored values are copied into it field
	 * by field rather than replacing this object.
	 */
	private AlarmData mAlarmData = new AlarmData();
	/**
	 * Filled from the "pregnancy_alarm_id" extra; getStringExtra yields null when the extra is
	 * absent.
	 */
	private String mAlarmId = "";
	/**
	 * Chooses the save path: update an existing alarm when true, add and schedule a new one when
	 * false.
	 */
	private boolean mIsUpdate = false;
	
	/**
	 * True while the direct-input field holds focus and the other controls are hidden; both back
	 * paths check it.
	 */
	private boolean isSecretMessage = false;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_set_pregnancy_alarm);
		
		mAlarmSetTitleLayout = (ScalableLayout)findViewById(R.id.alarmSetTitleLayout);
		
		mBackButton = (ImageButton)findViewById(R.id.backButton);
		mBackButton.setOnClickListener(mClickListener);
		mTitleTextView = (TextView)findViewById(R.id.titleTextView);
		mDeleteAlarmButton = (ImageButton)findViewById(R.id.deleteAlarmButton);
		mDeleteAlarmButton.setOnClickListener(mClickListener);
		
		// Starts with the add title and the delete button hidden; edit mode swaps both below.
		mTitleTextView.setText(MaResourceUtil.getStringResource(mContext, R.string.setting_alarm_btn_add));
		mDeleteAlarmButton.setVisibility(View.GONE);
		
		Intent intent = getIntent();
		if (intent != null) {
			mAlarmId = intent.getStringExtra("pregnancy_alarm_id");
			MaLog.d(TAG, "onCreate mAlarmId = ",mAlarmId);
			
			// Only a non-null, non-empty id switches to edit mode; otherwise the screen stays in
			// add mode.
			if (mAlarmId != null && mAlarmId.length() > 0) {
				AlarmData data = AlarmDataManager.getPregnancyAlarmData(mAlarmId);
				mAlarmData.mId = data.mId;
				mAlarmData.mBeforeDay = data.mBeforeDay;
				mAlarmData.mTime = data.mTime;
				mAlarmData.mAddOrder = data.mAddOrder;
				mAlarmData.mIsOn = data.mIsOn;
				mAlarmData.mTextType = data.mTextType;
				mAlarmData.mAlarmText = data.mAlarmText;
				
				if (mAlarmData != null) {
					mIsUpdate = true;
					mTitleTextView.setText(MaResourceUtil.getStringResource(mContext, R.string.setting_alarm_btn_edit));
					mDeleteAlarmButton.setVisibility(View.VISIBLE);
				}				
			}			
		}		
		
		mBeforeDayLayout = (ScalableLayout)findViewById(R.id.addBeforeDayLayout);
		mBeforeDayLayout.setOnClickListener(mClickListener);
		mAlarmTimeLayout = (ScalableLayout)findViewById(R.id.addAlarmTimeLayout);
		mAlarmTimeLayout.setOnClickListener(mClickListener);
		
		mBeforeDayTextView = (TextView)findViewById(R.id.beforeDayTextView);
		mAlarmTimeTextView = (TextView)findViewById(R.id.alarmTimeTextView);
		mAlarmTextTitleLayout = (ScalableLayout)findViewById(R.id.alarmTextTitleLayout);
		mSeasonLayout = (LinearLayout)findViewById(R.id.seasonLayout);
		mCarefulLayout = (LinearLayout)findViewById(R.id.carefulLayout);
		mDirectInputLayout = (LinearLayout)findViewById(R.id.directInputLayout);
		mLine1Layout = (ScalableLayout)findViewById(R.id.line1Layout);
		mLine2Layout = (ScalableLayout)findViewById(R.id.line2Layout);		
		mSeasonTextView = (TextView)findViewById(R.id.seasonTextView);
		mCarefulTextView = (TextView)findViewById(R.id.carefulTextView);
		mDirectInputTextView = (TextView)findViewById(R.id.directInputTextView);
		mSeasonOnButton = (ImageButton)findViewById(R.id.seasonOnButton);
		mCarefulOnButton = (ImageButton)findViewById(R.id.carefulOnButton);
		mDirectOnButton = (ImageButton)findViewById(R.id.directOnButton);
		mDirectEditText = (MaEditText)findViewById(R.id.alarmDirectEditText);
		
		// When MaEditText reports the keypad hidden, clearing focus runs the focus listener's else
		// branch, which restores the layout and stores the text.
		mDirectEditText.setEditTextCallback(new MaEditTextCallback() {
			@Override
			public void onHideKeypad() {
				mDirectEditText.clearFocus();
			}
		});
		
		mDirectEditText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				// Gaining focus selects type 2 (direct input) and hides every other control.
				if (hasFocus) {
					updateAlarmTextLayout(2);
					updatePregnancyAlarmLayout(true);
				} else {
					// Losing focus hides the keyboard and restores the layout. It is the only
					// place in this class where typed text is copied into mAlarmData.mAlarmText.
					InputMethodManager mgr = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
					mgr.hideSoftInputFromWindow(mDirectEditText.getWindowToken(), 0);					
					updatePregnancyAlarmLayout(false);
					
					String directText = mDirectEditText.getText().toString();
					
					mAlarmData.mAlarmText = directText;
				}
			}
		});
		
		// Prefills the field only when stored text is non-empty, so a new alarm shows the hint
		// instead.
		if (mAlarmData.mAlarmText != null && mAlarmData.mAlarmText.length() > 0) {
			mDirectEditText.setText(mAlarmData.mAlarmText);
		}
		
		mSeasonLayout.setOnClickListener(mClickListener);
		mCarefulLayout.setOnClickListener(mClickListener);
		mDirectInputLayout.setOnClickListener(mClickListener);
		mSaveButton = (Button)findViewById(R.id.saveButton);
		mSaveButton.setOnClickListener(mClickListener);
		
		// Renders the initial state from mAlarmData; updateAlarmTextLayout also writes the type
		// back into mAlarmData.mTextType.
		updateBeforeDayText(mAlarmData.mBeforeDay);
		updateAlarmTime(mAlarmData.mTime);
		updateAlarmTextLayout(mAlarmData.mTextType);
	}
	
	@Override
	public void onBackPressed() {
		// While typing, back only leaves direct-input mode; otherwise it hides the keyboard and
		// closes the screen.
		if (isSecretMessage) {
			hideKeyboard();
			updatePregnancyAlarmLayout(false);
		} else {
			hideKeyboard();
			super.onBackPressed();
			finish();
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		
		// result ok
		if (resultCode == Activity.RESULT_OK) {
			switch( requestCode ) {
			// Request code 19 matches the BeforeDayActivity launch in the click listener.
			case 19: // before-day selection
				// Defaults to 0 (same day) if the extra is missing.
				int beforeDay = data.getIntExtra("BEFORE_DAY", 0);
				mAlarmData.mBeforeDay = beforeDay;
				updateBeforeDayText(beforeDay);
				MaLog.d(TAG, "onActivityResult beforeDay = ",Integer.toString(beforeDay));
				break;
			// Request code 20 matches the MaTimePicker launch in the click listener.
			case 20: // alarm time selection
				String ampm = data.getStringExtra("extra_am_pm");
				int hour = data.getIntExtra("extra_hour", 0);
				int minute = data.getIntExtra("extra_minute", 0);
				
				// Builds the stored time string. For example, "PM", 3 and 5 give "PM 03:05", and
				// the time-picker click parses exactly this layout back.
				String time = String.format("%s %02d:%02d",ampm, hour, minute);
				MaLog.d(TAG, "onActivityResult time = ",time);
				mAlarmData.mTime = time;
				updateAlarmTime(mAlarmData.mTime);
				break;
			default:
				break;
			}
		}
	}
	
	/**
	 * Switches nine views between GONE and VISIBLE together. The direct-input row and its field
	 * are never hidden, so the user keeps seeing what they type.
	 */
	private void updatePregnancyAlarmLayout(boolean isFocus) {
		isSecretMessage = isFocus;
		
		if (isFocus) {
			mAlarmSetTitleLayout.setVisibility(View.GONE);
			mBeforeDayLayout.setVisibility(View.GONE);
			mAlarmTimeLayout.setVisibility(View.GONE);
			mAlarmTextTitleLayout.setVisibility(View.GONE);
			mSeasonLayout.setVisibility(View.GONE);
			mCarefulLayout.setVisibility(View.GONE);
			mSaveButton.setVisibility(View.GONE);
			mLine1Layout.setVisibility(View.GONE);
			mLine2Layout.setVisibility(View.GONE);
		} else {
			mAlarmSetTitleLayout.setVisibility(View.VISIBLE);
			mBeforeDayLayout.setVisibility(View.VISIBLE);
			mAlarmTimeLayout.setVisibility(View.VISIBLE);
			mAlarmTextTitleLayout.setVisibility(View.VISIBLE);
			mSeasonLayout.setVisibility(View.VISIBLE);
			mCarefulLayout.setVisibility(View.VISIBLE);
			mSaveButton.setVisibility(View.VISIBLE);
			mLine1Layout.setVisibility(View.VISIBLE);
			mLine2Layout.setVisibility(View.VISIBLE);
		}
	}
	
	/**
	 * Maps 0 to the same-day label and 1 to 5 to the days-before format; for example, 3 fills
	 * setting_day_before with 3. Any other value leaves the text blank.
	 */
	private void updateBeforeDayText(int beforeDay) {
		String beforeText = "";
		switch (beforeDay) {
		case 0:	// 당일
			beforeText = MaResourceUtil.getStringResource(mContext, R.string.setting_pregnancy_start_day);
			break;
		case 1:		// 1회 – 1일 전
		case 2:		// 2회 – 2일 전
		case 3:		// 3회 – 3일 전
		case 4:		// 4회 – 4일 전
		case 5:		// 5회 – 5일 전
			beforeText = String.format(MaResourceUtil.getStringResource(MagicDayConstant.sContext, R.string.setting_day_before), beforeDay);
			break;
		default:
			break;
		}
		
		mBeforeDayTextView.setText(beforeText);
	}
	
	private void updateAlarmTime(String time) {
		mAlarmTimeTextView.setText(time);
	}
	
	/**
	 * Records the type, then ticks one of three checkboxes and clears the other two. The chosen
	 * label gets color_545454 and the others get color_4d545454. The edit text uses color_bab7b4
	 * only for type 2. An unknown type is still stored but leaves the views unchanged.
	 */
	public void updateAlarmTextLayout(int type) {
		mAlarmData.mTextType = type;
		
		switch (type) {
		case 0: // 계절 별 메시지
			setCheckImage(mSeasonOnButton, true);
			setCheckImage(mCarefulOnButton, false);
			setCheckImage(mDirectOnButton, false);
			
			mSeasonTextView.setTextColor(getResources().getColor(R.color.color_545454));
			mCarefulTextView.setTextColor(getResources().getColor(R.color.color_4d545454));
			mDirectInputTextView.setTextColor(getResources().getColor(R.color.color_4d545454));
			
			mDirectEditText.setTextColor(getResources().getColor(R.color.color_4dbab7b4));
			mDirectEditText.setHintTextColor(getResources().getColor(R.color.color_4dbab7b4));
			break;
		case 1: // 계절의 꼼꼼 임신 관리
			setCheckImage(mSeasonOnButton, false);
			setCheckImage(mCarefulOnButton, true);
			setCheckImage(mDirectOnButton, false);
			
			mSeasonTextView.setTextColor(getResources().getColor(R.color.color_4d545454));
			mCarefulTextView.setTextColor(getResources().getColor(R.color.color_545454));
			mDirectInputTextView.setTextColor(getResources().getColor(R.color.color_4d545454));
			
			mDirectEditText.setTextColor(getResources().getColor(R.color.color_4dbab7b4));
			mDirectEditText.setHintTextColor(getResources().getColor(R.color.color_4dbab7b4));
			break;
		case 2: // 직접입력
			setCheckImage(mSeasonOnButton, false);
			setCheckImage(mCarefulOnButton, false);
			setCheckImage(mDirectOnButton, true);
			
			mSeasonTextView.setTextColor(getResources().getColor(R.color.color_4d545454));
			mCarefulTextView.setTextColor(getResources().getColor(R.color.color_4d545454));
			mDirectInputTextView.setTextColor(getResources().getColor(R.color.color_545454));
			
			mDirectEditText.setTextColor(getResources().getColor(R.color.color_bab7b4));
			mDirectEditText.setHintTextColor(getResources().getColor(R.color.color_bab7b4));
			break;
		default:
			break;
		}
	}
	
	/**
	 * True shows checkbox_on as the background, false shows checkbox_off.
	 */
	private void setCheckImage(ImageButton button, boolean result) {
		button.setBackgroundResource(result ? R.drawable.checkbox_on : R.drawable.checkbox_off);
	}
	
	/**
	 * One listener serves every clickable view and branches on the view id.
	 */
	private View.OnClickListener mClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			Intent intent;
			
			switch (v.getId()) {
			case R.id.backButton:
				// Same handling as onBackPressed, but this path closes only through finish().
				if (isSecretMessage) {
					hideKeyboard();
					updatePregnancyAlarmLayout(false);
				} else {
					hideKeyboard();
					finish();
				}				
				break;
			case R.id.addBeforeDayLayout:
				// Passes the current value so the picker can show it; the false flag marks this as
				// a non-menses alarm.
				intent = new Intent(mContext, BeforeDayActivity.class);
				intent.putExtra("BEFORE_DAY", mAlarmData.mBeforeDay);
				intent.putExtra("is_menses_alarm", false); // 생리관련 알람은 아님
				startActivityForResult(intent, 19);
				break;
			case R.id.addAlarmTimeLayout:
				try {
					intent = new Intent(mContext, MaTimePicker.class);
					
					// Parses the "AM hh:mm" layout. For "PM 03:05", isPM is 1, hour "03" is sent
					// as 3 - 1 = 2, and minute "05" is sent as 5.
					int isPM = mAlarmData.mTime.contains("PM") ? 1 : 0;
					intent.putExtra("extra_default_time_am_pm", isPM);

					String hour = mAlarmData.mTime.substring(3, 5);
					intent.putExtra("extra_default_time_hour", Integer.parseInt(hour) - 1);

					String minute = mAlarmData.mTime.substring(6, 8);
					intent.putExtra("extra_default_time_minute", Integer.parseInt(minute));

					MaLog.d(TAG, "onClick isPM = ",Integer.toString(isPM)," hour = ",hour," minute = ",minute);
					// Any exception raised while building the intent, such as from a null or short
					// mTime, is caught, and the picker simply does not open.
					startActivityForResult(intent, 20);
				} catch (Exception e) {
				}
				
				break;
			case R.id.deleteAlarmButton:
				// Hides the keyboard first so the dialog does not appear over it.
				hideKeyboard();
				String title = MaResourceUtil.getStringResource(MagicDayConstant.sContext, R.string.setting_alarm_delete_title);
				String message = MaResourceUtil.getStringResource(MagicDayConstant.sContext, R.string.setting_alarm_delete_msg);
				MaDialogYesNo dialog = new MaDialogYesNo(mContext, title, message, "", "", new MaDialogYesNoCallback() {
					@Override
					public void onSelectYes() {
						// Sets RESULT_OK before removing the stored alarm and finishing, so the
						// calling screen sees a change.
						Intent intent = new Intent();						
						SetPregnancyAlarmActivity.this.setResult(Activity.RESULT_OK, intent);
						AlarmDataManager.removePregnancyAlarmData(mAlarmData.mId);						
						finish();
					}

					@Override
					public void onSelectNo() {

					}					
				}, R.style.PopupDialog);					
				dialog.show();
				break;
			case R.id.directInputLayout:
				// Selects type 2 and requests focus. Gaining focus runs the focus listener, which
				// hides the other controls, and the keyboard is then forced open.
				updateAlarmTextLayout(2);
				mDirectEditText.requestFocus();
				
				InputMethodManager mgr = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
				mgr.showSoftInput(mDirectEditText, InputMethodManager.SHOW_FORCED);
				
				break;			
			case R.id.seasonLayout:
				// Clearing focus makes the field save its current text into mAlarmData and restore
				// the layout if it was focused; the text is kept even though type 0 is chosen.
				updateAlarmTextLayout(0);
				mDirectEditText.clearFocus();
				break;
			case R.id.carefulLayout:
				// Same as the season case, but selects type 1.
				updateAlarmTextLayout(1);
				mDirectEditText.clearFocus();
				break;
			case R.id.saveButton:
				// Every saved alarm is turned on, whether new or edited.
				mAlarmData.mIsOn = true; // 알람을 등록할 경우 무조건 켜짐
				
				// Editing only updates stored data. Adding stores the data first, then schedules
				// it with MagicDayAlarmManager using the id and add order read from mAlarmData
				// after the add call.
				if (mIsUpdate) {
					AlarmDataManager.updatePregnancyAlarmData(mAlarmData);	
				} else {
					AlarmDataManager.addPregnancyAlarmData(mAlarmData);
					MagicDayAlarmManager.setPregnancyAlarm(MagicDayConstant.sContext, mAlarmData.mTime, mAlarmData.mBeforeDay, mAlarmData.mId, mAlarmData.mAddOrder);
				}
				
				// Returns RESULT_OK with an empty intent so the caller knows the list changed.
				intent = new Intent();
				setResult(Activity.RESULT_OK, intent);
				finish();
				break;
			default:
				break;
			}
		}
	};
	
	/**
	 * Hides the keyboard for whichever view holds focus and clears that focus. When that view is
	 * the direct-input field, its focus listener also stores the text and restores the layout.
	 * Nothing happens when no view has focus.
	 */
	private void hideKeyboard() {
		View view = this.getCurrentFocus();
		if (view != null) {
			InputMethodManager inputManager = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
			inputManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
			view.clearFocus();
		}
	}	
}
