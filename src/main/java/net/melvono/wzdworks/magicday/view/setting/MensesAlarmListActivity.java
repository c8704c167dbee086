/*
 * Shows the user's period alarms in a list that reads the static
 * AlarmDataManager.sMensesAlarmList, and swaps in an empty-state layout when that list has no
 * entries. Three add controls and a tap on any row open SetMensesAlarmActivity with request code
 * 18. A RESULT_OK return refreshes the adapter, and onResume, which runs after that result,
 * re-checks the empty state. Long-pressing a row offers deletion. Each row's switch flips the
 * alarm's on flag, saves it, and schedules or cancels the system alarm through
 * MagicDayAlarmManager.
 */
package net.melvono.wzdworks.magicday.view.setting;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.igaworks.adbrix.IgawAdbrix;
import com.cyrelix.android.widget.ScalableLinearLayout;
import com.tapjoy.Tapjoy;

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

public class MensesAlarmListActivity extends BaseActivity {

	private ListView mMensesAlarmListView = null;
	private MensesAlarmListAdapter mMensesAlarmAdapter = null;
	private ImageButton mAddAlarmButton = null;
	private ImageButton mBackButton = null;
	private LinearLayout mNoAlarmLayout = null;
	private ScalableLinearLayout mAddAlarmLayout = null;
	private ScalableLinearLayout mAddMensesAlarmLayout = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_menses_alarm_list);
		
		mBackButton = (ImageButton) findViewById(R.id.backButton);
		mBackButton.setOnClickListener(mClickListener);
		
		mNoAlarmLayout = (LinearLayout) findViewById(R.id.noAlarmLayout);
		
		mMensesAlarmListView = (ListView) findViewById(R.id.mensesAlarmListView);
		
		//////////////////////////////////////////////////////////////////////////////////////////
		//Add footer with the add alarm button
		LayoutInflater inflater = getLayoutInflater();
		// Inflated against the ListView so the footer gets list layout params, but not attached
		// here. The false passed to addFooterView makes the footer row unselectable, so it is not
		// treated as a list item.
		ViewGroup header = (ViewGroup)inflater.inflate(R.layout.list_footer_menses_alarm , mMensesAlarmListView, false);
		mMensesAlarmListView.addFooterView(header, null, false);
		//////////////////////////////////////////////////////////////////////////////////////////
		// init adapter
		mMensesAlarmAdapter = new MensesAlarmListAdapter(mContext, R.layout.list_item_menses_alarm);
		// Set after the footer is added, since older Android versions reject addFooterView once an
		// adapter is set.
		mMensesAlarmListView.setAdapter(mMensesAlarmAdapter);
		
		// Looked up in the inflated footer view, where this add control lives, rather than in the
		// activity's content layout.
		mAddMensesAlarmLayout = (ScalableLinearLayout) header.findViewById(R.id.addAlarmFootLayout);
		mAddMensesAlarmLayout.setOnClickListener(mClickListener);
		
		mAddAlarmButton = (ImageButton) findViewById(R.id.addAlarmButton);
		mAddAlarmButton.setOnClickListener(mClickListener);
		
		mAddAlarmLayout = (ScalableLinearLayout) findViewById(R.id.addAlarmLayout);
		mAddAlarmLayout.setOnClickListener(mClickListener);
	}

	@Override
	protected void onResume() {
		
		super.onResume();
		// Runs on every return to the screen, including right after onActivityResult, so the
		// empty-state layout follows alarms added in the editor.
		updateNoDataLayout();
	}
	
	@Override
	protected void onDestroy() {
		
		super.onDestroy();
		
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		
		super.onActivityResult(requestCode, resultCode, data);
		
		// Only a RESULT_OK return refreshes the list; a cancelled editor leaves the rows as drawn.
		if (resultCode == RESULT_OK)
		{
			switch (requestCode) 
			{
			// request code used for adding or editing an alarm
			case 18:
				
				// notifyDataSetChanged makes the ListView call getCount and getView again, and
				// both reread the static list.
				mMensesAlarmAdapter.updateListView();
				
				break;
				
			default:
				break;
			}
		}
	}
	
	private OnClickListener mClickListener = new OnClickListener() {

		@Override
		public void onClick(View v) {

			switch (v.getId())
			{
			case R.id.backButton:
				
				finish();
				
				break;

			// All three add controls share this case and start the editor without the
			// menses_alarm_id extra that row taps pass.
			case R.id.addAlarmButton:
			case R.id.addAlarmLayout:
			case R.id.addAlarmFootLayout:
				
				Intent intent = new Intent(mContext, SetMensesAlarmActivity.class);
				startActivityForResult(intent, 18);
				
				break;
				
			default:
				break;
			}
		}
	};
	
	
	//update background visibility of list
	private void updateNoDataLayout() {
		
		// The two views are shown exclusively. While the list is empty, only mNoAlarmLayout is
		// visible, so the footer add row is hidden along with the list.
		if (AlarmDataManager.sMensesAlarmList.size() == 0) {
			
			//show no data layout
			mNoAlarmLayout.setVisibility(View.VISIBLE);
			mMensesAlarmListView.setVisibility(View.GONE);
			
		}else {
			
			//show data layout
			mNoAlarmLayout.setVisibility(View.GONE);
			mMensesAlarmListView.setVisibility(View.VISIBLE);
		}
	}
	
	//create before day text
	private String getBeforeDayText(int beforeDay) {
		
		// Starts from the same-day label. Only 1 to 5 replace it with setting_day_before formatted
		// with the number; for beforeDay 3 the format argument is 3. Any other value, including 0,
		// keeps the same-day label.
		String beforeText = MaResourceUtil.getStringResource(mContext, R.string.setting_same_day);
		
		switch (beforeDay) {
		case 1:
		case 2:
		case 3:
		case 4:
		case 5:
		{
			beforeText = String.format(MaResourceUtil.getStringResource(MagicDayConstant.sContext, R.string.setting_day_before), beforeDay);
		}
			break;

		default:
			break;
		}
		
		return beforeText;
	}
	
	/**
	 * Holds no items of its own. getCount and getView read AlarmDataManager.sMensesAlarmList
	 * directly, so changes to that list appear only after notifyDataSetChanged.
	 */
	public class MensesAlarmListAdapter extends ArrayAdapter<AlarmData> {

		private final String TAG = "MensesAlarmListAdapter";
		
		/**
		 * Shared by all rows. A long press sets it so that the ACTION_UP ending that press does
		 * not also open the editor; that ACTION_UP then clears it.
		 */
		private boolean mIsLongClick = false;
		
		private Context mContext = null;
		
		public MensesAlarmListAdapter(Context context, int resource) {
			
			super(context, resource);
			mContext = context;
		}

		@Override
		public int getCount() {
			
			// Replaces ArrayAdapter's own count, which stays zero because nothing is ever added to
			// the adapter's storage.
			return AlarmDataManager.sMensesAlarmList.size();
		}
		
		public void updateListView() {
			
			notifyDataSetChanged();
		}
		
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			
			MaLog.d(TAG, "getView position = ", Integer.toString(position));
			// Rows are recycled, so every tag, listener, image and divider below is reassigned on
			// each call, not only when a view is first inflated.
			View view = convertView;
			
			if (view == null)
			{
				LayoutInflater inflator = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				// Inflated with a null parent, so the root layout params from the row XML are not
				// applied.
				view = inflator.inflate(R.layout.list_item_menses_alarm, null);
			}
			
			// The position must be below getCount, which is the same list's size, so the lookup
			// stays in range while the list is unchanged.
			AlarmData data = AlarmDataManager.sMensesAlarmList.get(position);
			
			if (data != null)
			{
				//set id to view tag
				view.setTag(data.mId);
				
				// The tag carries the alarm id, so listeners read the id of the row currently
				// bound to this view rather than the row it was built for.
				view.setOnTouchListener(new OnTouchListener() {
					
					@Override
					public boolean onTouch(View view, MotionEvent motionEvent) {
						
						if (motionEvent.getAction() == MotionEvent.ACTION_UP)
						{
							if (!mIsLongClick)
							{
								final String id = (String) view.getTag();
								
								Intent intent = new Intent(mContext, SetMensesAlarmActivity.class);
								intent.putExtra("menses_alarm_id", id);
								startActivityForResult(intent, 18);
							}
							
							mIsLongClick = false;
						}
						
						// Returning false leaves the touch unconsumed, so the view's own press
						// handling still runs and can detect the long click.
						return false;
					}
				});
				
				view.setOnLongClickListener(new OnLongClickListener() {
					
					@Override
					public boolean onLongClick(View v) {
						
						// Set before the dialog opens so the upcoming ACTION_UP skips opening the
						// editor.
						mIsLongClick = true;
						final String id = (String) v.getTag();
						
						String title = MaResourceUtil.getStringResource(MagicDayConstant.sContext, R.string.setting_alarm_delete_title);
						String message = MaResourceUtil.getStringResource(MagicDayConstant.sContext, R.string.setting_alarm_delete_msg);
							
						MaDialogYesNo dialog = new MaDialogYesNo(mContext, title, message, "", "", new MaDialogYesNoCallback() {
							
							@Override
							public void onSelectYes() {
								
								// The record is removed by id, the rows are redrawn, and the empty
								// state is re-checked, since deleting the last alarm must bring
								// back the empty layout.
								AlarmDataManager.removeMensesAlarmData(id);
								mMensesAlarmAdapter.updateListView();
								updateNoDataLayout();
							}
							
							@Override
							public void onSelectNo() {
								
							}
						}, R.style.PopupDialog);
						
						dialog.show();
						
						return false;
					}
				});
				
				//Before day text
				TextView beforeDayTextView = (TextView) view.findViewById(R.id.beforeDayTextView);
				String beforeText = getBeforeDayText(data.mBeforeDay);
				beforeDayTextView.setText(beforeText);
				
				
				
				//Alarm time text
				TextView alarmTimeTextView = (TextView) view.findViewById(R.id.alarmTimeTextView);
				alarmTimeTextView.setText(data.mTime);
				
				//alarm on button image
				ImageButton alarmOnButton = (ImageButton) view.findViewById(R.id.alarmOnButton);
				
				if (data.mIsOn)
				{
					alarmOnButton.setBackgroundResource(R.drawable.switch_on);
				}
				else 
				{
					alarmOnButton.setBackgroundResource(R.drawable.switch_off);
				}
				
				//set id to view tag
				alarmOnButton.setTag(data.mId);
				
				alarmOnButton.setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View view) {
						
						String id = (String) view.getTag();
						
						// Fetches the manager's current record by id instead of using the data
						// captured for drawing, so the toggle acts on the stored copy.
						AlarmData data = AlarmDataManager.getMensesAlarmData(id);
						
						if (data != null)
						{
							// Flip, persist, then update the image and the system alarm. The row
							// image is changed directly rather than through the adapter.
							data.mIsOn = !data.mIsOn;
							MaLog.d(TAG, "onClick id = ", id, " data.mIsOn = ", Boolean.toString(data.mIsOn));
							
							AlarmDataManager.updateMensesAlarmData(data);
							
							//alarm set
							if (data.mIsOn)
							{
								view.setBackgroundResource(R.drawable.switch_on);
								
								// The day offset is reported, then the message type. Only types 0,
								// 1 and 2 send a message event; other values skip it but still
								// schedule.
								String beforeDay = String.format("%d", data.mBeforeDay);
								IgawAdbrix.retention("PeriodAlarmDate", beforeDay);
								switch (data.mTextType) {
								case 0:
									IgawAdbrix.retention("PeriodAlarmMent", "1");
									Tapjoy.trackEvent("Alarm", "Period", "day_"+beforeDay, "ment_1");
									break;

								case 1:
									IgawAdbrix.retention("PeriodAlarmMent", "2");
									Tapjoy.trackEvent("Alarm", "Period", "day_"+beforeDay, "ment_2");
									break;
									
								case 2:
									IgawAdbrix.retention("PeriodAlarmMent", "직접입력");
									Tapjoy.trackEvent("Alarm", "Period", "day_"+beforeDay, "ment_custom");
									break;

								default:
									break;
								}
								
								// Scheduling takes the stored time, day offset, id and add order.
								MagicDayAlarmManager.setMensesAlarm(MagicDayConstant.sContext, data.mTime, data.mBeforeDay, data.mId, data.mAddOrder);
							}
							
							//alarm cancel (alarm type 0 = menses)
							else 
							{
								view.setBackgroundResource(R.drawable.switch_off);
								
								// Concatenates the type digit 0, the day offset and the add order,
								// then parses the result. For beforeDay 3 and mAddOrder 2 this
								// gives "032", which parses to 32. An add order of 12 gives
								// "0312", which parses to 312.
								String broadcastType = String.format("%d%d%d", 0, data.mBeforeDay, data.mAddOrder);
								
								MagicDayAlarmManager.cancelAlarm(MagicDayConstant.sContext, 0, data.mId, Integer.parseInt(broadcastType));
							}
						}
					}
				});
				
				// Hides the divider only on the last data row; every other row shows it again,
				// because recycled views may carry the hidden state.
				if (position == AlarmDataManager.sMensesAlarmList.size() - 1)
				{
					view.findViewById(R.id.endLineView).setVisibility(View.GONE);
				}
				else
				{
					view.findViewById(R.id.endLineView).setVisibility(View.VISIBLE);
				}
			}
			
			return view;
		}
	}
}
