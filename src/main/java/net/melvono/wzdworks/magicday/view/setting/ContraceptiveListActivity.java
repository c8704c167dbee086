/*
 * Shows the current contraceptive pill setting in the list header and earlier pill packages as
 * list rows, with controls to add a package, change settings or end the current one. onCreate
 * builds the list, its header and the cursor adapter, and onResume then redraws four parts in a
 * fixed order: the empty-data panel, the current-package header, the cursor and the past-list
 * title. updateRecentDataLayout also sets mOffType, which decides both the stop button's text and
 * which confirmation popup showStopPopup opens. Confirming any popup runs
 * stopContraceptivePackage, and deleting a row goes through mItemSelectCallback; both end with the
 * same four redraw steps.
 */
package net.melvono.wzdworks.magicday.view.setting;

import android.content.Intent;
import android.database.Cursor;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cyrelix.android.widget.ScalableLayout;
import com.cyrelix.android.widget.ScalableLinearLayout;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;

import net.melvono.wzdworks.magicday.R;
import net.melvono.wzdworks.magicday.alarm.OnceAlarmManager;
import net.melvono.wzdworks.magicday.data.ContraceptiveData;
import net.melvono.wzdworks.magicday.database.ContraceptiveDatabaseHelper;
import net.melvono.wzdworks.magicday.define.OnceConstant;
import net.melvono.wzdworks.magicday.manager.GoogleAnalyticsManager;
import net.melvono.wzdworks.magicday.manager.ServerBackupManager;
import net.melvono.wzdworks.magicday.utility.MaDeviceUtil;
import net.melvono.wzdworks.magicday.utility.MaLog;
import net.melvono.wzdworks.magicday.utility.MaResourceUtil;
import net.melvono.wzdworks.magicday.utility.MaTimeUtil;
import net.melvono.wzdworks.magicday.view.base.BaseActivity;
import net.melvono.wzdworks.magicday.view.base.MaDialogYesNo;
import net.melvono.wzdworks.magicday.view.base.MaDialogYesNoCallback;
import net.melvono.wzdworks.magicday.view.base.MaToast;
import net.melvono.wzdworks.magicday.view.calendar.HistoryItemSelectCallback;

public class ContraceptiveListActivity extends BaseActivity 
{
	private final String TAG = "ContraceptiveInfoActivity";

	private RelativeLayout mNoDataLayout = null;
	private ListView mContraceptiveListView = null;
	private ContraceptiveCursorAdapter mContraceptiveCursorAdapter = null;
	private Cursor mContraceptiveCursor = null;
	
	private ScalableLayout mEnableContraceptiveLayout = null;
	private TextView mStartDateTextView = null;
	private TextView mAlarmTimeTextView = null;
	private TextView mDrugCountTextView = null;
	private TextView mOutPeriodTitleTextView = null;
	private TextView mOutPeriodTermTextView = null;
	private Button mStopPillButton = null;
	private ScalableLayout mContraceptiveListTitleLayout = null;
	/**
	 * Read from the launching intent's "extra_close_type_is_back" extra; when true the close
	 * button shows a back icon and leaving the screen plays a slide-out-right animation.
	 */
	private boolean mIsBackButton = false;
	private ScalableLinearLayout mDisableContraceptiveTitleLayout = null;

	// 0 : 복용 중, 1 : 복용 완료, 2 : 복용 취소
	private int mOffType = 0;
	
    
    /**
     * The activity owns mContraceptiveCursor, so it is closed here and set to null.
     */
    @Override
    protected void onDestroy()
    {
        super.onDestroy();

        if (mContraceptiveCursor != null)
        {
        	mContraceptiveCursor.close();
        	mContraceptiveCursor = null;
        }
    }
    
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_contraceptive_list);
        
        ImageButton backButton = (ImageButton)findViewById(R.id.backButton);
        backButton.setOnClickListener(mClickListener);
        
        mNoDataLayout = (RelativeLayout)findViewById(R.id.noDataLayout);

    	// 피임약 설정 버튼
        Button setPillButton = (Button)findViewById(R.id.setPillButton);
        setPillButton.setOnClickListener(mClickListener);

    	// 과거 데이터 리스트
    	mContraceptiveListView = (ListView)findViewById(R.id.contraceptiveListView);
    	mContraceptiveListView.setDivider(null);
    	// The header is inflated against the list for layout parameters but not attached to it;
    	// addHeaderView attaches it.
    	ViewGroup headerView = (ViewGroup)getLayoutInflater().inflate(R.layout.list_contraceptive_header, mContraceptiveListView, false);
    	// The third argument false makes the header non-selectable, so taps on it are not handled
    	// as row selections; only its own buttons respond.
    	mContraceptiveListView.addHeaderView(headerView, null, false);
    	
    	// 중단 버튼
        mStopPillButton = (Button)headerView.findViewById(R.id.stopPillButton);
        mStopPillButton.setOnClickListener(mClickListener);
    	
    	// 새 피임약 추가 버튼
        Button addPillButton = (Button)headerView.findViewById(R.id.addPillButton);
        addPillButton.setOnClickListener(mClickListener);
     	
    	// Cursor, adapter 생성후 listView 에 data 요청
    	mContraceptiveCursor = ContraceptiveDatabaseHelper.getPastCursor(mContext);
		// The adapter gets mItemSelectCallback, through which row selection and row deletion come
		// back to this activity.
		mContraceptiveCursorAdapter = new ContraceptiveCursorAdapter(mContext, mContraceptiveCursor, true, mItemSelectCallback);
    	mContraceptiveListView.setAdapter(mContraceptiveCursorAdapter);
    	
    	// 피임약 복용 중 or 아닌 모드
    	mEnableContraceptiveLayout = (ScalableLayout)headerView.findViewById(R.id.enableLayout);
    	mDisableContraceptiveTitleLayout = (ScalableLinearLayout)headerView.findViewById(R.id.disableLayout);
    	
    	// 피임약 리스트 사용 여부에 따른 레이아웃 on/off
    	mContraceptiveListTitleLayout = (ScalableLayout)headerView.findViewById(R.id.contraceptiveTitleLayout);
    	
    	// 복용 시작일
    	mStartDateTextView = (TextView)headerView.findViewById(R.id.startDateTextView);
    	// 피임약 알람 시간
    	mAlarmTimeTextView = (TextView)headerView.findViewById(R.id.alarmTimeTextView);
    	// 약 개수
    	mDrugCountTextView = (TextView)headerView.findViewById(R.id.drugCountTextView);
    	// 휴약기/위약 제목
    	mOutPeriodTitleTextView = (TextView)headerView.findViewById(R.id.outPeriodTitleTextView);
    	// 휴약기/위약 term (휴약 일수 or 위약 개수)
    	mOutPeriodTermTextView = (TextView)headerView.findViewById(R.id.outPeriodTermTextView);
    	
        // analytics tracking action
		GoogleAnalyticsManager.trackEvent(mContext, "Screen", "SettingBCList", null, null);
		
		// Only the back-style flag is read from the intent; without the extra it stays false.
		Intent intent = getIntent();
		if (intent != null)
		{
			mIsBackButton = intent.getBooleanExtra("extra_close_type_is_back", false);
			
			if (mIsBackButton == true)
			{
				backButton.setBackgroundResource(R.drawable.icon_act_back);
			}
		}
    }
    
    /**
     * Runs on first show and again after returning from SetContraceptiveActivity or
     * ContraceptiveInfoActivity, so changes made there appear here.
     */
    @Override
	protected void onResume() 
	{
		super.onResume();
		
		updateNoDataLayout();
		updateRecentDataLayout();
		refreshContraceptiveCursor();
		updatePastListLayout();
	}
    
    /**
     * super.onBackPressed finishes the activity; the transition is then replaced only in
     * back-style mode, matching the close button's behaviour.
     */
    @Override
	public void onBackPressed()
	{
    	super.onBackPressed();
    	
		if (mIsBackButton == true)
		{
			overridePendingTransition(R.anim.slide_xdelta_stop, R.anim.slide_exit_right);
		}
	}

	/**
	 * If there is no contraceptive record at all, the empty panel replaces the whole list, header
	 * included.
	 */
	private void updateNoDataLayout()
	{
		ArrayList<ContraceptiveData> allItems = ContraceptiveDatabaseHelper.getAllData(mContext);
		if(allItems.size() == 0)
		{
			mNoDataLayout.setVisibility(View.VISIBLE);
			mContraceptiveListView.setVisibility(View.GONE);
		}
		else
		{
			mNoDataLayout.setVisibility(View.GONE);
			mContraceptiveListView.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * With a valid current package, fills the header fields and sets mOffType, which showStopPopup
	 * reads later; without one, only the disabled title is shown and mOffType keeps its previous
	 * value.
	 */
	private void updateRecentDataLayout() 
	{
		if (ContraceptiveDatabaseHelper.isValidContraceptive(mContext) == true)
		{
			mEnableContraceptiveLayout.setVisibility(View.VISIBLE);
			mDisableContraceptiveTitleLayout.setVisibility(View.GONE);
			
			// 시작일
			String modifiedDate = "";
			ContraceptiveData contraceptiveData = ContraceptiveDatabaseHelper.getRecentValidData(mContext);
			Calendar startCal = MaTimeUtil.getCalendarStartDate(contraceptiveData.mStartDate);
	        		
        	// On API 18 and newer the date comes from MaTimeUtil with the given pattern, and any
        	// trailing dot is removed; older builds format it by hand below.
        	if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2)
        	{
        		modifiedDate = MaTimeUtil.getModifiedDate(startCal.getTime(), "MM/dd/yyyy");
    	        
    	        modifiedDate = MaResourceUtil.removeLastDot(modifiedDate);
        	}
        	else
        	{
        		String language = MaDeviceUtil.getLanguage();
        		int year = startCal.get(Calendar.YEAR);
        		// Calendar months run 0 to 11, so the month is printed as month+1; index 2 prints
        		// as "03".
        		int month = startCal.get(Calendar.MONTH);			// start month is 0 ( 0 ~ 11 )
        		int day = startCal.get(Calendar.DAY_OF_MONTH);
        		
        		// English puts month first ("03.05.<year>" for the fifth day of month index 2);
        		// other languages use year-first order ("<year>.03.05").
        		if (language.equals("EN") == true)
        		{
        			modifiedDate = String.format("%02d.%02d.%d", month+1, day, year);
        		}
        		else
        		{
        			modifiedDate = String.format("%d.%02d.%02d", year, month+1, day);
        		}
        	}
        	mStartDateTextView.setText(modifiedDate);
			
			// 피임약 먹는 시간
	    	mAlarmTimeTextView.setText(contraceptiveData.mAlarmTime);

	    	// 피임약 개수
	    	int drugCount = 0;
	    	
	    	// In break-period mode the package count is the active pills only; in placebo mode
	    	// placebo pills are added, e.g. 21 active plus 7 placebo shows 28.
	    	if (contraceptiveData.mOutPeriodOn == 1)
	    	{
	    		drugCount = contraceptiveData.mDrugCount;
	    	}
	    	else
	    	{
	    		drugCount = contraceptiveData.mDrugCount + contraceptiveData.mPlaceboCount;
	    	}
			String drugCountString = drugCount + MaResourceUtil.getStringResource(OnceConstant.sContext, R.string.setting_pill_count);
	    	mDrugCountTextView.setText(drugCountString);
	    	
	    	// 휴약기, 위약
	    	if (contraceptiveData.mOutPeriodOn == 1)
	    	{
	    		String outPeriodTermUnit;
				// Exactly 1 uses the singular day unit; any other value, e.g. 7, uses the plural
				// unit.
				if (contraceptiveData.mOutPeriodTerm == 1)
				{
					outPeriodTermUnit = MaResourceUtil.getStringResource(OnceConstant.sContext, R.string.input_day_unit);
				}
				else
				{
					outPeriodTermUnit = MaResourceUtil.getStringResource(OnceConstant.sContext, R.string.input_days_unit);
				}
				
				String outPeriodTitle = MaResourceUtil.getStringResource(OnceConstant.sContext, R.string.setting_break_period);
				mOutPeriodTitleTextView.setText(outPeriodTitle);
				
				String outPeriodTermTextString = contraceptiveData.mOutPeriodTerm + outPeriodTermUnit;
				mOutPeriodTermTextView.setText(outPeriodTermTextString);
	    	}
	    	else
	    	{
	    		// In placebo mode the second row shows the placebo count with the pill-count unit
	    		// in place of a break length.
	    		String outPeriodTitle = MaResourceUtil.getStringResource(OnceConstant.sContext, R.string.setting_number_placebo);
				mOutPeriodTitleTextView.setText(outPeriodTitle);

    			String outPeriodTermTextString = contraceptiveData.mPlaceboCount + MaResourceUtil.getStringResource(OnceConstant.sContext, R.string.setting_pill_count);
	    		mOutPeriodTermTextView.setText(outPeriodTermTextString);
	    	}
	    	
	    	// set stop button
			ContraceptiveData dbOutItem = ContraceptiveDatabaseHelper.getRecentValidData(mContext);
			Calendar today = Calendar.getInstance();
			mOffType = 0;
			
			// 복용 기간이 지났으면 복용 완료
			if (dbOutItem.mOutPeriodOn == 1)
			{
				// The package end is the start date plus one day per active pill; a start on day D
				// with 21 pills gives D+21. This check runs only in break-period mode, so placebo
				// packages never reach type 1 here.
				Calendar endCalendar = MaTimeUtil.getCalendarStartDate(dbOutItem.mStartDate);
				endCalendar.add(Calendar.DAY_OF_MONTH, dbOutItem.mDrugCount);

				// The formatted end date is used only for the debug log.
				SimpleDateFormat  sdfTm = new SimpleDateFormat("yyyyMMddHHmmssSSS", Locale.getDefault());
				String endStr = sdfTm.format(endCalendar.getTime());
				MaLog.d(TAG, "updateDrugTermText end date = ", endStr);
				
				// If today is outside the start to end span as judged by isBetweenDay, the package
				// counts as finished.
				if (MaTimeUtil.isBetweenDay(startCal, endCalendar, today) == false)
				{
					mOffType = 1;
				}				
			}
			
			// 시작일 전이면 복용 취소
			if (today.before(startCal) == true)
			{
				// Tested after the finished check, so a start date still in the future overrides
				// an earlier type 1 and ends as type 2.
				mOffType = 2;
			}			
			
			// set stop button text
			switch(mOffType)
			{
				// Each off type gives the stop button its own label: stop, done or cancel.
				case 0:
					mStopPillButton.setText(MaResourceUtil.getStringResource(mContext, R.string.today_stop_pill_talking));
					break;
				case 1:
					mStopPillButton.setText(MaResourceUtil.getStringResource(mContext, R.string.setting_pill_taking_done));
					break;
				case 2:
					mStopPillButton.setText(MaResourceUtil.getStringResource(mContext, R.string.today_cancel_talking));
					break;
			}
		}
		else
		{
			mEnableContraceptiveLayout.setVisibility(View.GONE);
			mDisableContraceptiveTitleLayout.setVisibility(View.VISIBLE);
		}
	}

    /**
     * The old cursor is closed before a new one is queried, and changeCursor then hands the fresh
     * cursor to the adapter.
     */
    private void refreshContraceptiveCursor()
    {
		MaLog.d(TAG, "refreshHistoryCursor");
		
    	if (mContraceptiveCursor != null)
    	{
    		mContraceptiveCursor.close();
    		mContraceptiveCursor = null;
    	}
    	
    	// reset cursor
		mContraceptiveCursor = ContraceptiveDatabaseHelper.getPastCursor(mContext);
    	mContraceptiveCursorAdapter.changeCursor(mContraceptiveCursor);
		mContraceptiveCursorAdapter.notifyDataSetChanged();
    }

	/**
	 * The past-list title is shown only when getPastData returns a non-null, non-empty list; null
	 * and empty both hide it.
	 */
	private void updatePastListLayout()
	{
		ArrayList<ContraceptiveData> pastItems = ContraceptiveDatabaseHelper.getPastData(mContext);
		if (pastItems != null)
		{
			if (pastItems.size() > 0)
			{
				mContraceptiveListTitleLayout.setVisibility(View.VISIBLE);
			}
			else
			{
				mContraceptiveListTitleLayout.setVisibility(View.GONE);
			}
		}
		else
		{
			mContraceptiveListTitleLayout.setVisibility(View.GONE);
		}
	}

	/**
	 * Chooses the popup from mOffType as last set by updateRecentDataLayout; the default branch
	 * covers 2 and any other value.
	 */
	private void showStopPopup() 
	{
		switch(mOffType)
		{
			case 0:
				showPopupContraceptiveStop();	// 피임약 복용 중단
				break;
			case 1: // 피임약 복용 완료
				showPopupContraceptiveDone();
				break;
			default: // 피임약 복용 취소
				showPopupContraceptiveCancel();
				break;
		}
	}
	
	/**
	 * Shown for a finished package; confirming logs a "Complete" event, ends the package and shows
	 * a finished toast, while declining does nothing.
	 */
	private void showPopupContraceptiveDone()
	{
		String title = MaResourceUtil.getStringResource(mContext, R.string.setting_end_pill_taking_mode);
		String message = MaResourceUtil.getStringResource(mContext, R.string.setting_finish_pill_package_guide);
		String yesText = MaResourceUtil.getStringResource(mContext, R.string.btn_confirm);
		String noText = MaResourceUtil.getStringResource(mContext, R.string.btn_cancel);

		MaDialogYesNo alertDialog = new MaDialogYesNo(mContext, title, message, yesText, noText, new MaDialogYesNoCallback()
		{
			@Override
			public void onSelectYes()
			{
				// GA tracking event
				GoogleAnalyticsManager.trackEvent(mContext, "AddData", "BCPillFinish", "Complete", null);
				
				stopContraceptivePackage();

				// 토스트 보임
				String message = MaResourceUtil.getStringResource(mContext, R.string.setting_finish_pill_mode);
				MaToast.show(mContext, message);
			}

			@Override
			public void onSelectNo()
			{
			}
		}, R.style.PopupDialog);
		alertDialog.show();
	}
	
	/**
	 * Shown while the package is still being taken; same flow as the finished popup, but with a
	 * "Stop" event tagged "Setting" and its own guide and toast texts.
	 */
	private void showPopupContraceptiveStop()
	{
		String title = MaResourceUtil.getStringResource(mContext, R.string.setting_end_pill_taking_mode);
		String message = MaResourceUtil.getStringResource(mContext, R.string.setting_stop_pill_taking_guide);
		String yesText = MaResourceUtil.getStringResource(mContext, R.string.btn_confirm);
		String noText = MaResourceUtil.getStringResource(mContext, R.string.btn_cancel);
		
		MaDialogYesNo alertDialog = new MaDialogYesNo(mContext, title, message, yesText, noText, 
				new MaDialogYesNoCallback()
				{
					@Override
					public void onSelectYes()
					{
						// GA tracking event
						GoogleAnalyticsManager.trackEvent(mContext, "AddData", "BCPillFinish", "Stop", "Setting");
						
						stopContraceptivePackage();
						
						// 토스트 보임
						String message = MaResourceUtil.getStringResource(mContext, R.string.setting_stop_pill_taking_mode);
						MaToast.show(mContext, message);
					}

					@Override
					public void onSelectNo()
					{
					}
				}, R.style.PopupDialog);
		alertDialog.show();
	}
	
	/**
	 * Shown when the start date is still ahead; same flow with a "Cancel" event and
	 * cancel-specific texts.
	 */
	private void showPopupContraceptiveCancel()
	{
		String title = MaResourceUtil.getStringResource(mContext, R.string.setting_end_pill_taking_mode);
		String message = MaResourceUtil.getStringResource(mContext, R.string.setting_cancel_pill_taking_guide);
		String yesText = MaResourceUtil.getStringResource(mContext, R.string.btn_confirm);
		String noText = MaResourceUtil.getStringResource(mContext, R.string.btn_cancel);

		MaDialogYesNo alertDialog = new MaDialogYesNo(mContext, title, message, yesText, noText, new MaDialogYesNoCallback()
		{
			@Override
			public void onSelectYes()
			{
				// GA tracking event
				GoogleAnalyticsManager.trackEvent(mContext, "AddData", "BCPillFinish", "Cancel", null);
				
				stopContraceptivePackage();

				// 토스트 보임
				String message = MaResourceUtil.getStringResource(mContext, R.string.setting_cancel_pill_taking_mode);
				MaToast.show(mContext, message);
			}

			@Override
			public void onSelectNo()
			{
			}
		}, R.style.PopupDialog);
		alertDialog.show();
	}

	/**
	 * Calls the unregister methods for both the pill alarm and the break-period alarm, then takes
	 * the most recent valid record, sets mContraceptiveOn to 0 and passes it to
	 * ServerBackupManager.updateContraceptive.
	 */
	private void stopContraceptivePackage()
	{
		// 피임약 복용 알람 취소
		OnceAlarmManager.unregisterContraceptiveAlarm(mContext);
		// 휴약기 알람 취소
		OnceAlarmManager.unregisterOutPeriodAlarm(mContext);
		
		// 서버 전송 필요함
		ContraceptiveData composite = ContraceptiveDatabaseHelper.getRecentValidData(mContext);
		composite.mContraceptiveOn = 0;
		ServerBackupManager.updateContraceptive(mContext, composite);
		
		// Redraws in the same order as onResume, so once the record no longer counts as valid the
		// header can switch to its disabled layout.
		updateNoDataLayout();
		updateRecentDataLayout();
		refreshContraceptiveCursor();
		updatePastListLayout();
	}
	
	/**
	 * Click Listener
	 */
	private View.OnClickListener mClickListener = new View.OnClickListener()
	{
		// The back button closes the screen, the add and settings buttons both open
		// SetContraceptiveActivity, and the stop button opens the popup matching mOffType.
		@Override
		public void onClick(View v)
		{
			switch(v.getId())
			{
				case R.id.backButton:
				{
					finish();
					// finish is called first; the transition override that follows applies to this
					// closing activity.
					if (mIsBackButton == true)
					{
						overridePendingTransition(R.anim.slide_xdelta_stop, R.anim.slide_exit_right);
					}
					break;
				}
				case R.id.addPillButton: // 새 피임약 추가
				case R.id.setPillButton: // 피임약 설정
				{
					Intent intent = new Intent(mContext, SetContraceptiveActivity.class);
					startActivity(intent);
					overridePendingTransition(R.anim.slide_enter_right, R.anim.slide_xdelta_stop);
					break;
				}
				case R.id.stopPillButton: // 피임약 복용 중지 버튼
					showStopPopup();
					break;
			}
		}
	};
	
	/**
	 * Handles row events from the adapter: selecting a row opens ContraceptiveInfoActivity with
	 * the row id under "contraceptive_id" and request code 1, and deleting a row asks
	 * ServerBackupManager to remove it.
	 */
	private HistoryItemSelectCallback mItemSelectCallback = new HistoryItemSelectCallback()
	{
		@Override
		public void onSelectItem(long id, int viewType)
		{
			MaLog.d(TAG, "onSelectItem id = ", Long.toString(id), 
					" viewType = ", Integer.toString(viewType));
			
			Intent intent = new Intent(mContext, ContraceptiveInfoActivity.class);
			intent.putExtra("contraceptive_id", id);
			startActivityForResult(intent, 1);
			overridePendingTransition(R.anim.slide_enter_right, R.anim.slide_xdelta_stop);
		}
		
		@Override
		public void onDeleteItem(long id)
		{
			MaLog.d(TAG, "onDeleteItem id = ", Long.toString(id));
			
			// An id with no stored record is ignored and nothing is sent or redrawn.
			ContraceptiveData contraceptiveData = ContraceptiveDatabaseHelper.getContraceptiveData(mContext, id);
			if (contraceptiveData == null)
				return;

			// 서버로 전송
			ServerBackupManager.sendDeleteContraceptive(mContext, contraceptiveData, true);
			
			// After the delete request the screen runs the same four redraw steps, so the list and
			// header reflect the removal.
			updateNoDataLayout();
			updateRecentDataLayout();
			refreshContraceptiveCursor();
			updatePastListLayout();
		}
	};
}
