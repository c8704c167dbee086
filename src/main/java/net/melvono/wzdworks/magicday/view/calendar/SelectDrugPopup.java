/*
 * Popup with two checkbox rows for the selected calendar day: a contraceptive row and a drug row.
 * The constructor inflates the layout, wires the listeners and measures the content so callers can
 * place the popup with getRootWidth and getRootHeight. It then draws both checkboxes from the
 * flags passed in. A tap on either row updates its flag and checkbox, broadcasts the new state
 * (202 for the drug, 203 for the contraceptive) and dismisses the popup. Turning the contraceptive
 * on requires the login flag, and the selected date from OnceConstant must fall inside a stored
 * contraceptive range.
 */
package net.melvono.wzdworks.magicday.view.calendar;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;

import com.cyrelix.android.widget.ScalableLayout;

import java.util.ArrayList;
import java.util.Calendar;

import net.melvono.wzdworks.magicday.R;
import net.melvono.wzdworks.magicday.data.ContraceptiveData;
import net.melvono.wzdworks.magicday.database.ContraceptiveDatabaseHelper;
import net.melvono.wzdworks.magicday.define.OnceConstant;
import net.melvono.wzdworks.magicday.manager.GoogleAnalyticsManager;
import net.melvono.wzdworks.magicday.manager.MessageHandlerManager;
import net.melvono.wzdworks.magicday.utility.MaLog;
import net.melvono.wzdworks.magicday.utility.MaPreference;
import net.melvono.wzdworks.magicday.utility.MaResourceUtil;
import net.melvono.wzdworks.magicday.utility.MaTimeUtil;
import net.melvono.wzdworks.magicday.view.AuthUserActivity;
import net.melvono.wzdworks.magicday.view.base.BetterPopupWindow;
import net.melvono.wzdworks.magicday.view.base.MaDialogYesNo;
import net.melvono.wzdworks.magicday.view.base.MaDialogYesNoCallback;

public class SelectDrugPopup extends BetterPopupWindow {
	private String TAG = SelectDrugPopup.class.getSimpleName();

	/**
	 * Natural size of the content in pixels, measured once in the constructor.
	 */
	private int mWidth = 0;
	private int mHeight = 0;
	private Context mContext = null;
	
	/**
	 * Current check states, seeded from the constructor arguments and flipped only by the click
	 * handlers.
	 */
	private boolean mIsContraceptive = false;
	private boolean mIsPill = false;
	
	private ScalableLayout mBaseLayout = null;
	private ScalableLayout mContraceptiveLayout = null;
	private ImageButton mContraceptiveButton = null;
	private ScalableLayout mDrugLayout = null;
	private ImageButton mDrugButton = null;
	
	public SelectDrugPopup(View anchor, boolean isContraceptive, boolean isPill) {
		super(anchor);
		
		mContext = anchor.getContext();

		LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        ViewGroup layout = (ViewGroup) inflater.inflate(R.layout.popup_select_drug, null);
        
        mBaseLayout = (ScalableLayout) layout.findViewById(R.id.baseLayout);
        // A tap on the background layout closes the popup without changing anything.
        mBaseLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
		mContraceptiveLayout = (ScalableLayout) layout.findViewById(R.id.contraceptiveLayout);
		mContraceptiveLayout.setOnClickListener(mClickListener);
		mContraceptiveButton = (ImageButton) layout.findViewById(R.id.contraceptiveButton);
		mContraceptiveButton.setOnClickListener(mClickListener);
		
		mDrugLayout = (ScalableLayout) layout.findViewById(R.id.drugLayout);
		mDrugLayout.setOnClickListener(mClickListener);
		mDrugButton = (ImageButton) layout.findViewById(R.id.drugButton);
		mDrugButton.setOnClickListener(mClickListener);
		
		// set the inflated view as what we want to display
		setContentView(layout);
		
		// Measuring with UNSPECIFIED specs gives the layout's natural size before the popup is
		// shown.
		layout.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
		mHeight = layout.getMeasuredHeight();
		mWidth = layout.getMeasuredWidth();
		
		mIsContraceptive = isContraceptive;
		mIsPill = isPill;
		setCheckImage(mDrugButton, isPill);
		setCheckImage(mContraceptiveButton, mIsContraceptive);
	}
	
	public int getRootWidth() {
		return mWidth;
	}
	
	public int getRootHeight() {
		return mHeight;
	}
	
	private View.OnClickListener mClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch(v.getId()) {
			case R.id.contraceptiveLayout:
			case R.id.contraceptiveButton:
				// Without the is_done_login flag, the contraceptive state is left as is and a
				// signup prompt is offered instead.
				boolean isDoneLogin = MaPreference.getPreferences(OnceConstant.sContext, "is_done_login", false);
				if(isDoneLogin == true) {
					setContraceptiveData();
					dismiss();
				} else {
					String confirmTitle = MaResourceUtil.getStringResource(SelectDrugPopup.this.mContext, R.string.magazine_signup_guide_title);
					String confirmMessage = MaResourceUtil.getStringResource(SelectDrugPopup.this.mContext, R.string.magazine_signup_guide_msg);
					String btnYes = MaResourceUtil.getStringResource(SelectDrugPopup.this.mContext, R.string.btn_yes);
					String btnNo = MaResourceUtil.getStringResource(SelectDrugPopup.this.mContext, R.string.btn_no);
					// Yes opens AuthUserActivity with extra_load_activity 34 and logs a signup
					// analytics event. No does nothing.
					MaDialogYesNo dialog = new MaDialogYesNo(SelectDrugPopup.this.mContext, confirmTitle, confirmMessage, btnYes, btnNo, new MaDialogYesNoCallback() {
						@Override
						public void onSelectYes() {
							Intent intent = new Intent(SelectDrugPopup.this.mContext, AuthUserActivity.class);
							intent.putExtra("extra_load_activity", 34);
							SelectDrugPopup.this.mContext.startActivity(intent);

							GoogleAnalyticsManager.trackEvent(SelectDrugPopup.this.mContext, "Signup", "Start", "BCPill", null);
							MaLog.d(TAG, "Signup Start BCPill");
						}
						
						@Override
						public void onSelectNo() {

						}
					}, R.style.PopupDialog);
					
					dialog.show();
					
					// The popup closes right after the dialog is shown, and the dialog stays up on
					// its own.
					dismiss();
				}
				break;
			case R.id.drugButton:
			case R.id.drugLayout:
				setPillData();
				dismiss();
				break;
			default:
				break;
			}
		}
	};
	
	/**
	 * Turning off always succeeds. Turning on needs a contraceptive range that covers the selected
	 * date. Otherwise the method broadcasts 204, 205 or 206 and returns without redrawing the
	 * checkbox or sending 203.
	 */
	private void setContraceptiveData() {
		if(mIsContraceptive == true) {
			mIsContraceptive = false;
		} else {
			// Month gets +1 because Calendar months start at 0. For example, a month index of 2
			// and day 5 give a key ending in "0305", which parses to an int in yyyyMMdd order.
			String key = String.format("%04d%02d%02d", OnceConstant.sSelectedYear, OnceConstant.sSelectedMonth + 1, OnceConstant.sSelectedDay);
			int selectedDate = Integer.parseInt(key);
			ArrayList<ContraceptiveData> contraceptiveList = ContraceptiveDatabaseHelper.getContraceptiveRange(mContext, selectedDate);
			if(contraceptiveList.size() > 0) {
				mIsContraceptive = true;
				// 해당 데이터가 있지만 해당 일의 복용은 중단인 상태라면 피임약 표시 대상에 포함 시키지 않도록 한다. 
				ContraceptiveData contraceptiveData = contraceptiveList.get(0);
				// With the out period on, only the pill days count. These run from the start date
				// to start plus mDrugCount days. For example, 21 pills cover the 21 days after the
				// start.
				if(contraceptiveData.mOutPeriodOn == 1) {
					Calendar startCalendar = MaTimeUtil.getCalendarStartDate(contraceptiveData.mStartDate);
					Calendar endCalendar = Calendar.getInstance();
					endCalendar.setTime(startCalendar.getTime());
					endCalendar.add(Calendar.DATE, contraceptiveData.mDrugCount);
					Calendar targetCalendar = Calendar.getInstance();
					// Here the month is passed unchanged, because Calendar.set expects the 0-based
					// value.
					targetCalendar.set(OnceConstant.sSelectedYear, OnceConstant.sSelectedMonth, OnceConstant.sSelectedDay, 0, 0, 0);
					if(MaTimeUtil.isBetweenDay(startCalendar, endCalendar, targetCalendar) != true) {
						// 선택 일 자가 경구 피임약 복용 기간이 아닌경우 
						MessageHandlerManager.sendBroadcastEmpty(206);
						return;
					}
				}
			}
			
			// No matching range: broadcast 204 if some valid contraceptive record exists,
			// otherwise 205.
			if(mIsContraceptive == false) {
				if(ContraceptiveDatabaseHelper.isValidContraceptive(mContext) == true) {
					MessageHandlerManager.sendBroadcastEmpty(204);
				} else {
					MessageHandlerManager.sendBroadcastEmpty(205);
				}		
				return;
			}
		}
		// sendBoradCast
		setCheckImage(mContraceptiveButton, mIsContraceptive);
		MessageHandlerManager.sendBroadcastBoolean(203, mIsContraceptive);
	}
	
	/**
	 * The drug flag toggles with no login or date check.
	 */
	private void setPillData() {
		mIsPill = !mIsPill;
		setCheckImage(mDrugButton, mIsPill);
		// sendBoradCast
		MessageHandlerManager.sendBroadcastBoolean(202, mIsPill);
	}
	
	private void setCheckImage(ImageButton button, boolean isCheck) {
		if(isCheck == true) {
			button.setBackgroundResource(R.drawable.checkbox_on);
		} else {
			button.setBackgroundResource(R.drawable.checkbox_off);
		}
	}
	
	
}
