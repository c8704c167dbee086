/*
 * Lets the user create or edit a menses alarm: how many days before the expected date it fires,
 * the time of day, and which of three message types it shows. onCreate reads an optional
 * "menses_alarm_id" extra and, when it is non-empty, loads the stored alarm into mAlarmData and
 * switches the screen to edit mode. The lead days and the time are chosen in child activities
 * (request codes 19 and 20), and onActivityResult writes their results back into mAlarmData.
 * Focusing the direct-input field hides the other rows until focus leaves. Save adds or updates
 * the data through AlarmDataManager, and delete removes it after a confirmation dialog.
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

public class SetMensesAlarmActivity extends BaseActivity {
	/**
	 * Tag passed to every MaLog call in this activity.
	 */
	private final String TAG = "SetMensesAlarmActivity";
	
	// 이전으로 가기 버튼
	private ImageButton mBackButton = null;
	
	// 타이틀 메시지
	private TextView mTitleTextView = null;
	
	// 알람 삭제 버튼
    private ImageButton mDeleteAlarmButton = null;
	
    // 생리 알람 설정 시간 레이아웃
    private ScalableLayout mAlarmSetTitleLayout = null;
    
    // 생리 예정일 몇일전 레이아웃
    private ScalableLayout mBeforeDayLayout = null;

    // 생리 예정 시간 설장 레이아웃
    private ScalableLayout mAlarmTimeLayout = null;
    
    // 기본값 텍스트 View
    private TextView mBeforeDayTextView = null;
    
    // 기본값 텍스트 View
    private TextView mAlarmTimeTextView = null;
    
    // 메시지 설장 타이틀
    private ScalableLayout mAlarmTextTitleLayout = null;
    
    // 메시지 설정 레이아웃
    private LinearLayout mComingDayLayout = null;
    
    /**
     * Row for message type 1; updateMensesAlarmLayout hides it while the direct field is being
     * typed in.
     */
    private LinearLayout mReadyLayout = null;
    
    /**
     * Row for message type 2 (direct input); updateMensesAlarmLayout never hides this row, so it
     * stays on screen while the other rows are hidden.
     */
    private LinearLayout mDirectInputLayout = null;
    
    // 라인 레이아웃
    private ScalableLayout mLine1Layout = null;

    /**
     * Second divider, hidden and shown together with the other rows.
     */
    private ScalableLayout mLine2Layout = null;
    
    // 메시지 설정 텍스트
    private TextView mComingTextView = null;
    
    /**
     * Label whose color marks whether type 1 is the selected message type.
     */
    private TextView mReadyTextView = null;
    
    /**
     * Label whose color marks whether type 2 is the selected message type.
     */
    private TextView mDirectInputTextView = null;
    
    // 메시지 체크 버튼
    private ImageButton mComingDayOnButton = null;
    
    /**
     * Check image for type 1, switched by setCheckImage.
     */
    private ImageButton mReadyOnButton = null;
    
    /**
     * Check image for type 2, switched by setCheckImage.
     */
    private ImageButton mDirectOnButton = null;
    
    /**
     * Free-text message; its text is copied into mAlarmData.mAlarmText only when the field loses
     * focus.
     */
    private MaEditText mDirectEditText = null;
    
    // 생리 예정일 추가 버튼
    private Button mAddMensesAlarmLayout = null;
    
	// 생리 알람 데이터
	private AlarmData mAlarmData = new AlarmData();
	
    /**
     * Id from the launching intent; null or empty means a new alarm is being added.
     */
    private String mAlarmId = "";
	/**
	 * Set once an existing alarm is loaded; on save it chooses update over add, and it keeps the
	 * delete button visible.
	 */
	private boolean mIsUpdate = false;
	/**
	 * True while the direct field has focus and the other rows are hidden; back then restores the
	 * rows instead of leaving.
	 */
	private boolean isSecretMessage = false;
	
	/**
	 * Decides add or edit mode before the rest of the views are wired, so the later update calls
	 * show the loaded values.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_set_menses_alarm);
		
		mBackButton = (ImageButton) findViewById(R.id.backButton);
		mBackButton.setOnClickListener(mClickListener);
		
		mTitleTextView = (TextView) findViewById(R.id.titleTextView);
        mDeleteAlarmButton = (ImageButton) findViewById(R.id.deleteAlarmButton);
        mDeleteAlarmButton.setOnClickListener(mClickListener);
		
        // Add-mode defaults; they are replaced below when an alarm id is supplied.
        mTitleTextView.setText(MaResourceUtil.getStringResource(mContext, R.string.setting_alarm_btn_add));
        mDeleteAlarmButton.setVisibility(View.GONE);
        
        Intent intent = getIntent();
        if (intent != null) {
            mAlarmId = intent.getStringExtra("menses_alarm_id");
            MaLog.d(TAG, "onCreate mAlarmId = ", mAlarmId);
            
            if (mAlarmId != null && mAlarmId.length() > 0) {
                // The stored alarm's fields are copied one by one into this activity's own
                // mAlarmData, which all later edits and the save act on.
                AlarmData data = AlarmDataManager.getMensesAlarmData(mAlarmId);
                
                mAlarmData.mId = data.mId;
                mAlarmData.mBeforeDay = data.mBeforeDay;
                mAlarmData.mTime = data.mTime;
                mAlarmData.mAddOrder = data.mAddOrder;
                mAlarmData.mIsOn = data.mIsOn;
                mAlarmData.mTextType = data.mTextType;
                mAlarmData.mAlarmText = data.mAlarmText;
                
                // Edit mode: the edit title is shown and the delete button becomes visible.
                if (mAlarmData != null) {
                    mIsUpdate = true;
                    mTitleTextView.setText(MaResourceUtil.getStringResource(mContext, R.string.setting_alarm_btn_edit));
                    mDeleteAlarmButton.setVisibility(View.VISIBLE);
                }
            }
        }
		
		mAlarmSetTitleLayout = (ScalableLayout) findViewById(R.id.alarmSetTitleLayout);
        mBeforeDayLayout = (ScalableLayout) findViewById(R.id.addBeforeDayLayout);
        mBeforeDayLayout.setOnClickListener(mClickListener);
        mAlarmTimeLayout = (ScalableLayout) findViewById(R.id.addAlarmTimeLayout);
        mAlarmTimeLayout.setOnClickListener(mClickListener);
        
        mLine1Layout = (ScalableLayout) findViewById(R.id.line1Layout);
        mLine2Layout = (ScalableLayout) findViewById(R.id.line2Layout);
        
        mBeforeDayTextView = (TextView) findViewById(R.id.beforeDayTextView);
        mAlarmTimeTextView = (TextView) findViewById(R.id.alarmTimeTextView);
        
        mAlarmTextTitleLayout = (ScalableLayout) findViewById(R.id.alarmTextTitleLayout);
        
        mComingDayLayout = (LinearLayout) findViewById(R.id.comingDayLayout);
        mReadyLayout = (LinearLayout) findViewById(R.id.readyLayout);
        mDirectInputLayout = (LinearLayout) findViewById(R.id.directInputLayout);
        
        mComingTextView = (TextView) findViewById(R.id.comingDayTextView);
        mReadyTextView = (TextView) findViewById(R.id.readyTextView);
        mDirectInputTextView = (TextView) findViewById(R.id.directInputTextView);
        
        mComingDayOnButton = (ImageButton) findViewById(R.id.comingDayOnButton);
        mReadyOnButton = (ImageButton) findViewById(R.id.readyOnButton);
        mDirectOnButton = (ImageButton) findViewById(R.id.directOnButton);
        
        mDirectEditText = (MaEditText) findViewById(R.id.alarmDirectEditText);
        // Hiding the keypad clears focus, which runs the focus listener below to store the text
        // and restore the rows.
        mDirectEditText.setEditTextCallback(new MaEditTextCallback() {
			
			@Override
			public void onHideKeypad() {
				mDirectEditText.clearFocus();
			}
		});
        mDirectEditText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				// Gaining focus selects type 2 and hides every row except the direct-input row.
				if ( hasFocus) {
					updateAlarmTextLayout(2);
					updateMensesAlarmLayout(true);
				} else {
					InputMethodManager mgr = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
					mgr.hideSoftInputFromWindow(mDirectEditText.getWindowToken(), 0);
					
					updateMensesAlarmLayout(false);
					
					// This is the only place the typed text reaches mAlarmData, so text is
					// captured only when focus leaves the field.
					String directText = mDirectEditText.getText().toString();
					
					mAlarmData.mAlarmText = directText;
				}
			}
		});
        
        // Prefills the field when the loaded alarm already has message text.
        if (mAlarmData.mAlarmText != null && mAlarmData.mAlarmText.length() > 0) {
        	mDirectEditText.setText(mAlarmData.mAlarmText);
        	}
        
        
        mComingDayLayout.setOnClickListener(mClickListener);
        mReadyLayout.setOnClickListener(mClickListener);
        mDirectInputLayout.setOnClickListener(mClickListener);
        
        mAddMensesAlarmLayout = (Button) findViewById(R.id.saveButton);
        mAddMensesAlarmLayout.setOnClickListener(mClickListener);
        
        // Fills the screen from mAlarmData; updateAlarmTextLayout also writes the type back into
        // mAlarmData.mTextType.
        updateBeforeDayText(mAlarmData.mBeforeDay);
        updateAlarmTime(mAlarmData.mTime);
        updateAlarmTextLayout(mAlarmData.mTextType);
        
	}
	
	/**
	 * Only RESULT_OK results are used; 19 and 20 match the request codes passed to
	 * startActivityForResult in the click handler.
	 */
	@Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        
        if (resultCode == RESULT_OK) {
            switch(requestCode) {
                case 19:
                    {
                    	// A missing extra falls back to 0, which updateBeforeDayText shows as the
                    	// same-day text.
                    	int beforeDay = data.getIntExtra("BEFORE_DAY", 0);
                        mAlarmData.mBeforeDay = beforeDay;
                        updateBeforeDayText(beforeDay);
                        MaLog.d(TAG, "onActivityResult beforeDay = ", Integer.toString(beforeDay));
                    }
                    break;
                    
                case 20:
                    {
                    	String ampm = data.getStringExtra("extra_am_pm");
                    	int hour = data.getIntExtra("extra_hour", 0);
                    	int minute = data.getIntExtra("extra_minute", 0);
                    	// Example: "PM", 7 and 5 give "PM 07:05"; the time-row click handler later
                    	// reads the hour and minute back from positions 3–5 and 6–8 of this
                    	// string.
                    	String time = String.format("%s %02d:%02d", ampm, hour, minute);
                    	MaLog.d(TAG, "onActivityResult time = ", time);
                    	mAlarmData.mTime = time;
                    	updateAlarmTime(mAlarmData.mTime);
                    }
                    break;
            }
        }
    }
    
	/**
	 * While the direct field is active, back only restores the hidden rows; otherwise it hides the
	 * keyboard and leaves.
	 */
	@Override
	public void onBackPressed() {
		if ( isSecretMessage) {
			hideKeyboard();
			updateMensesAlarmLayout(false);
		} else {
			hideKeyboard();
			super.onBackPressed();
			finish();
		}
	}
	
	/**
	 * Hides or shows every settings row except the direct-input row, and records the state in
	 * isSecretMessage for the back handling.
	 */
	private void updateMensesAlarmLayout(boolean isFocus) {
		isSecretMessage = isFocus;
		
		if ( isFocus) {
			mAlarmSetTitleLayout.setVisibility(View.GONE);
	        mBeforeDayLayout.setVisibility(View.GONE);
	        mAlarmTimeLayout.setVisibility(View.GONE);
	        mAlarmTextTitleLayout.setVisibility(View.GONE);
	        mComingDayLayout.setVisibility(View.GONE);
	        mReadyLayout.setVisibility(View.GONE);
	        mAddMensesAlarmLayout.setVisibility(View.GONE);
	        mLine1Layout.setVisibility(View.GONE);
	        mLine2Layout.setVisibility(View.GONE);
		} else {
			mAlarmSetTitleLayout.setVisibility(View.VISIBLE);
			mBeforeDayLayout.setVisibility(View.VISIBLE);
			mAlarmTimeLayout.setVisibility(View.VISIBLE);
			mAlarmTextTitleLayout.setVisibility(View.VISIBLE);
			mComingDayLayout.setVisibility(View.VISIBLE);
			mReadyLayout.setVisibility(View.VISIBLE);
			mAddMensesAlarmLayout.setVisibility(View.VISIBLE);
			mLine1Layout.setVisibility(View.VISIBLE);
	        mLine2Layout.setVisibility(View.VISIBLE);
		}
	}
	
	/**
	 * 0 shows the same-day string; 1 to 5 fill the day-before format, e.g. 3 is passed into that
	 * format string; any other value shows empty text.
	 */
	private void updateBeforeDayText(int beforeDay) {
		String beforeText = "";
		switch(beforeDay) {
		case 0:
			beforeText = MaResourceUtil.getStringResource(mContext, R.string.setting_same_day);
			break;
		case 1:
		case 2:
		case 3:
		case 4:
		case 5:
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
	 * 0 selects the coming-day text, 1 the ready text and 2 direct input; the chosen label gets
	 * color_545454 and the others the 4d-prefixed colors. Any other type is still stored but
	 * leaves the visuals unchanged.
	 */
	public void updateAlarmTextLayout( int type ) {
		
		mAlarmData.mTextType = type;
		
		switch(type) {
		case 0:
			setCheckImage(mComingDayOnButton, true);
			setCheckImage(mReadyOnButton, false);
			setCheckImage(mDirectOnButton, false);
			mComingTextView.setTextColor(getResources().getColor(R.color.color_545454));
	        mReadyTextView.setTextColor(getResources().getColor(R.color.color_4d545454));
	        mDirectInputTextView.setTextColor(getResources().getColor(R.color.color_4d545454));
	        mDirectEditText.setTextColor(getResources().getColor(R.color.color_4dbab7b4));
	        mDirectEditText.setHintTextColor(getResources().getColor(R.color.color_4dbab7b4));
			break;
		case 1:
			setCheckImage(mComingDayOnButton, false);
			setCheckImage(mReadyOnButton, true);
			setCheckImage(mDirectOnButton, false);
			mComingTextView.setTextColor(getResources().getColor(R.color.color_4d545454));
	        mReadyTextView.setTextColor(getResources().getColor(R.color.color_545454));
	        mDirectInputTextView.setTextColor(getResources().getColor(R.color.color_4d545454));
	        mDirectEditText.setTextColor(getResources().getColor(R.color.color_4dbab7b4));
	        mDirectEditText.setHintTextColor(getResources().getColor(R.color.color_4dbab7b4));
			break;
		case 2:
			setCheckImage(mComingDayOnButton, false);
			setCheckImage(mReadyOnButton, false);
			setCheckImage(mDirectOnButton, true);
			mComingTextView.setTextColor(getResources().getColor(R.color.color_4d545454));
	        mReadyTextView.setTextColor(getResources().getColor(R.color.color_4d545454));
	        mDirectInputTextView.setTextColor(getResources().getColor(R.color.color_545454));
	        mDirectEditText.setTextColor(getResources().getColor(R.color.color_bab7b4));
	        mDirectEditText.setHintTextColor(getResources().getColor(R.color.color_bab7b4));
			break;
		}
	}
	
	/**
	 * Shows the on or off checkbox drawable as the button background.
	 */
	private void setCheckImage( ImageButton button, boolean isOn) {
		button.setBackgroundResource(isOn ? R.drawable.checkbox_on : R.drawable.checkbox_off);
	}
	
	
	/**
	 * One listener for every clickable view, dispatched on the view id.
	 */
	private View.OnClickListener mClickListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			switch(v.getId()) {
			case R.id.backButton:
				// Same logic as onBackPressed: while typing, only restore the rows.
				if ( isSecretMessage) {
					hideKeyboard();
					updateMensesAlarmLayout(false);
				} else {
					hideKeyboard();
					finish();
				}
				break;
			case R.id.saveButton:
			{
			    // Saving always marks the alarm as on. setMensesAlarm is called only on the add
			    // path, after addMensesAlarmData, with the alarm's time, lead days, id and order.
			    mAlarmData.mIsOn = true;
			    if ( mIsUpdate) {
			        AlarmDataManager.updateMensesAlarmData(mAlarmData);
			    } else {
			        AlarmDataManager.addMensesAlarmData(mAlarmData);
			        MagicDayAlarmManager.setMensesAlarm(
                            MagicDayConstant.sContext,
                            mAlarmData.mTime,
                            mAlarmData.mBeforeDay,
                            mAlarmData.mId,
                            mAlarmData.mAddOrder);
			    }

				// Reports RESULT_OK with an empty intent so the caller knows something was saved.
				Intent intent = new Intent();
			    setResult(Activity.RESULT_OK, intent);
			    finish();
			    
			}
				break;
			case R.id.addBeforeDayLayout:
				// The picker receives the current lead days and a flag marking this as a menses
				// alarm; its result returns under request 19.
				Intent intent = new Intent(mContext, net.melvono.wzdworks.magicday.view.setting.BeforeDayActivity.class);
				intent.putExtra("BEFORE_DAY", mAlarmData.mBeforeDay);
				intent.putExtra("is_menses_alarm", true);
				startActivityForResult(intent, 19);
				break;
				
			case R.id.addAlarmTimeLayout:
				try {
					intent = new Intent(mContext, MaTimePicker.class);
				
					// Example: mTime "PM 07:05" sends am/pm 1, hour 6 (hour minus one) and minute
					// 5. A null or unparsable time throws, the catch swallows it, and the picker
					// just does not open.
					intent.putExtra("extra_default_time_am_pm", mAlarmData.mTime.contains("PM") ? 1 : 0);
					intent.putExtra("extra_default_time_hour", Integer.parseInt(mAlarmData.mTime.substring(3, 5) ) - 1);
					intent.putExtra("extra_default_time_minute", Integer.parseInt(mAlarmData.mTime.substring(6, 8) ));
					startActivityForResult(intent, 20);
				} catch (Exception e ) {		
				}
			
				break;
				
			// Asks for confirmation; yes sets RESULT_OK, removes the alarm by mId and finishes,
			// and no leaves everything as it is.
			case R.id.deleteAlarmButton:
			{
                hideKeyboard();
			    String title = MaResourceUtil.getStringResource(MagicDayConstant.sContext, R.string.setting_alarm_delete_title);
			    String message = MaResourceUtil.getStringResource(MagicDayConstant.sContext, R.string.setting_alarm_delete_msg);
			    
			    MaDialogYesNo dialog = new MaDialogYesNo(mContext, title, message, "", "", new MaDialogYesNoCallback() {
                    
                    @Override
                    public void onSelectYes() {
                        Intent intent = new Intent();
                        setResult(Activity.RESULT_OK, intent);
                        // 실제로 삭제한다.
                        AlarmDataManager.removeMensesAlarmData(mAlarmData.mId);
                        finish();
                    }
                    
                    @Override
                    public void onSelectNo() {
                    }
                }, R.style.PopupDialog);
			    
			    dialog.show();
			}
				break;
				
			// Picking a preset type clears the direct field's focus, so the focus listener stores
			// its text and restores the rows.
			case R.id.comingDayLayout:
				updateAlarmTextLayout(0);
				mDirectEditText.clearFocus();
				break;
				
			case R.id.readyLayout:
				updateAlarmTextLayout(1);
				mDirectEditText.clearFocus();
				break;
				
			// Requesting focus runs the focus listener, which hides the other rows; the soft
			// keyboard is then forced open.
			case R.id.directInputLayout:
				updateAlarmTextLayout(2);
				mDirectEditText.requestFocus();
				
				// 키보드 올라오도록 한다.
				InputMethodManager mgr = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
				mgr.showSoftInput(mDirectEditText, InputMethodManager.SHOW_FORCED);
				
				break;
			}
		}
	};
	
	@Override
    protected void onDestroy() {
        super.onDestroy();
    }
	
	/** 키보드 감추기 */
    private void hideKeyboard() {
        // Does nothing when no view has focus; clearing focus on the direct field also runs its
        // focus listener.
        View view = getCurrentFocus();

        if (view != null) {
            InputMethodManager inputManager = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
            inputManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
            view.clearFocus();
        }
    }
}
