package net.melvono.wzdworks.magicday.view.setting;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cyrelix.android.widget.ScalableLayout;
import com.cyrelix.android.widget.ScalableLinearLayout;

import net.melvono.wzdworks.magicday.R;
import net.melvono.wzdworks.magicday.view.base.BaseActivity;
import net.melvono.wzdworks.magicday.view.base.MaEditText;

/**
 * Settings screen for a contraceptive alarm. It binds the views of
 * activity_set_contraceptive_alarm to fields, and the only interaction it wires up is the back
 * button.
 */
public class SetContraceptiveAlarmActivity extends BaseActivity {
	
	// 이전으로 가기 버튼
	private ImageButton mBackButton = null;
	
	// 알람 켜기 버튼
	private ImageButton mAlarmOnButton = null;
	
	// 알람 시간 설정 레이아웃
	private ScalableLayout mAddAlarmTimeLayout = null;
	
	// 알람 시간 타이틀
	private TextView mAlarmTimeTextView = null;
	
	// 복용 시작일 설정 레이아웃
	private ScalableLayout mStartDateLayout = null;
	
	// 복용 시작일 타이틀
	private TextView mStartDateTextView = null;
	
	// 복용 갯수 설정 레이아웃
	private ScalableLayout mDrugCountLayout = null;
	
	// 복용 갯수 타이틀
	private TextView mDrugCountTextView = null;
	
	// 생리주기 레이아웃
	private LinearLayout mOutPeriodLayout = null;
	
	// 생리주기 버튼
	private ImageButton mOutPeriodImageButton = null;
	
	// 생리주기 텀 레이아웃
	private ScalableLayout mOutPeriodTermLayout = null;
	
	// 생리주기 텀 타이틀
	private TextView mOutPeriodTermTextView = null;
	
	// 플라세보 갯수 레이아웃
	private ScalableLinearLayout mPlaceboCountLayout = null;
	
	// 플라세보 갯수 타이틀
	private TextView mPlaceboCountTextView = null;
	
	// 피임약 복용 하셨나요? 레이아웃
	private LinearLayout mAlarmText1Layout = null;
	
	// 피임약 복용 하셨나요? 타이틀
	private TextView mAlarmText1TextView = null;
	
	// 피임약 복용 하셨나요? 체크박스
	private ImageButton mAlarmText1OnButton = null;
	
	// 피임약 아직 드셨나요? 레이아웃
	private LinearLayout mAlarmText2Layout = null;
	
	// 피임약 아직 드셨나요? 타이틀
	private TextView mAlarmText2TextView = null;
	
	// 피임약 아직 드셨나요? 체크박스
	private ImageButton mAlarmText2OnButton = null;
	
	// 직접 텍스트 입력 레이아웃
	private LinearLayout mAlarmText3Layout = null;
	
	// 직접 텍스트 입력 타이틀
	private TextView mAlarmText3TextView = null;
	
	// 직접 텍스트 입력
	private MaEditText mAlarmText3EditText = null;
	
	// 직접 텍스트 입력 체크박스
	private ImageButton mAlarmText3OnButton = null;
	
	// 수정 완료 버튼
	private ScalableLayout mSaveAlarmLayout = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_set_contraceptive_alarm);
		
		// Only the back button gets a click listener. The other views are looked up here, but this
		// class never gives them a value or a handler.
		mBackButton = (ImageButton) findViewById(R.id.backButton);
		mBackButton.setOnClickListener(mButtonClickListener);
		
		// Each cast must match the view type declared in the layout, or onCreate throws
		// ClassCastException.
		mAlarmOnButton = (ImageButton) findViewById(R.id.alarmOnButton);
		mAddAlarmTimeLayout = (ScalableLayout) findViewById(R.id.addAlarmTimeLayout);
		mAlarmTimeTextView = (TextView) findViewById(R.id.alarmTimeTextView);
		mStartDateLayout = (ScalableLayout) findViewById(R.id.startDateLayout);
		mStartDateTextView = (TextView) findViewById(R.id.startDateTextView);
		mDrugCountLayout = (ScalableLayout) findViewById(R.id.drugCountLayout);
		mDrugCountTextView = (TextView) findViewById(R.id.drugCountTextView);
		mOutPeriodLayout = (LinearLayout) findViewById(R.id.outPeriodLayout);
		mOutPeriodImageButton = (ImageButton) findViewById(R.id.outPeriodImageButton);
		mOutPeriodTermLayout = (ScalableLayout) findViewById(R.id.outPeriodTermLayout);
		mOutPeriodTermTextView = (TextView) findViewById(R.id.outPeriodTermTextView);
		mPlaceboCountLayout = (ScalableLinearLayout) findViewById(R.id.placeboCountLayout);
		mPlaceboCountTextView = (TextView) findViewById(R.id.placeboCountTextView);
		mAlarmText1Layout = (LinearLayout) findViewById(R.id.alarmText1Layout);
		mAlarmText1TextView = (TextView) findViewById(R.id.alarmText1TextView);
		mAlarmText1OnButton = (ImageButton) findViewById(R.id.alarmText1OnButton);
		mAlarmText2Layout = (LinearLayout) findViewById(R.id.alarmText2Layout);
		mAlarmText2TextView = (TextView) findViewById(R.id.alarmText2TextView);
		mAlarmText2OnButton = (ImageButton) findViewById(R.id.alarmText2OnButton);
		mAlarmText3Layout = (LinearLayout) findViewById(R.id.alarmText3Layout);
		mAlarmText3TextView = (TextView) findViewById(R.id.alarmText3TextView);
		mAlarmText3EditText = (MaEditText) findViewById(R.id.alarmText3EditText);
		mAlarmText3OnButton = (ImageButton) findViewById(R.id.alarmText3OnButton);
		mSaveAlarmLayout = (ScalableLayout) findViewById(R.id.saveAlarmLayout);
		
	}
	
	private View.OnClickListener mButtonClickListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			// Both handled ids close the screen with finish() and set no result, so a caller that
			// used startActivityForResult receives RESULT_CANCELED.
			switch(v.getId()) {
			case R.id.backButton:
				finish();
				break;
				
			case R.id.saveAlarmLayout:
				finish();
				break;
			}
		}
	};
}
