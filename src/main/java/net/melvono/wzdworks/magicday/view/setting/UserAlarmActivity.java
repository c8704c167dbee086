/*
 * Shows the alarm settings screen, with one row per alarm kind; each row is drawn as on or off,
 * and tapping a row opens the screen that edits it. Views are bound once in onCreate. Every
 * onResume re-reads the stored state through AlarmDataManager, ContraceptiveDatabaseHelper and
 * MaPreference, so edits made in the screens this activity launches show up on return. The period,
 * late-period, PMS, fertile-start, ovulation and fertile-end rows open SetAlarmActivity with an
 * integer alarm-type extra, and the push row opens SetPushActivity. The contraceptive row is
 * gated: it needs a login flag and an active contraceptive record, and otherwise shows a sign-up
 * or setup dialog instead.
 */
package net.melvono.wzdworks.magicday.view.setting;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import net.melvono.wzdworks.magicday.R;
import net.melvono.wzdworks.magicday.database.ContraceptiveDatabaseHelper;
import net.melvono.wzdworks.magicday.define.OnceConstant;
import net.melvono.wzdworks.magicday.manager.AccountManager;
import net.melvono.wzdworks.magicday.manager.AlarmDataManager;
import net.melvono.wzdworks.magicday.manager.GoogleAnalyticsManager;
import net.melvono.wzdworks.magicday.utility.MaPreference;
import net.melvono.wzdworks.magicday.utility.MaResourceUtil;
import net.melvono.wzdworks.magicday.view.AuthUserActivity;
import net.melvono.wzdworks.magicday.view.base.BaseActivity;
import net.melvono.wzdworks.magicday.view.base.MaDialogYesNo;
import net.melvono.wzdworks.magicday.view.base.MaDialogYesNoCallback;

/**
 * mContext is not declared here, so it comes from the BaseActivity hierarchy; every Intent, dialog
 * and string lookup below goes through it.
 */
public class UserAlarmActivity extends BaseActivity {

	// - members
	// - user period
	private View						mPeriodIconView				= null;
	/**
	 * Each alarm row has three views: an icon whose background drawable shows on or off, a label
	 * whose text color shows on or off, and a third text view that the update methods make visible
	 * only while that alarm is off.
	 */
	private TextView					mPeriodTextView				= null;
	private TextView					mPeriodOnTextView			= null;
	// - user late period
	private View						mPeriodLateIconView			= null;
	private TextView					mPeriodLateTextView			= null;
	private TextView					mPeriodLateOnTextView		= null;
	// - user pms
	private View						mPmsIconView				= null;
	private TextView					mPmsTextView				= null;
	private TextView					mPmsOnTextView				= null;
	// - user fertile
	private TextView					mFertileTextView			= null;
	private View						mFertileStartIconView		= null;
	private TextView					mFertileStartTextView		= null;
	private TextView					mFertileStartOnTextView		= null;
	// - user ovulation
	private View						mOvulationIconView			= null;
	private TextView					mOvulationTextView			= null;
	private TextView					mOvulationOnTextView		= null;
	// - user fertile end
	private View						mFertileEndIconView			= null;
	private TextView					mFertileEndTextView			= null;
	private TextView					mFertileEndOnTextView		= null;
	// - user contraceptive
	private View						mContraceptiveIconView		= null;
	private TextView					mContraceptiveTextView		= null;
	private TextView					mContraceptiveOnTextView	= null;
	// - user push
	private View						mPushIconView				= null;
	private TextView					mPushTextView				= null;
	private TextView					mPushOnTextView				= null;

	
	// - override functions
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// The layout must be set before any findViewById call below; otherwise each lookup returns
		// null and the first update method called from onResume would throw.
		setContentView(R.layout.activity_user_alarm);
		
		// - set alarm UI view
		// - user period
		mPeriodIconView		= (View) 	findViewById(R.id.periodIconView);
		mPeriodTextView		= (TextView) findViewById(R.id.periodTextView);
		mPeriodOnTextView	= (TextView) findViewById(R.id.periodOnTextView);
		// - user late period
		mPeriodLateIconView		= (View) 	findViewById(R.id.periodLateIconView);
		mPeriodLateTextView		= (TextView) findViewById(R.id.periodLateTextView);
		mPeriodLateOnTextView	= (TextView) findViewById(R.id.periodLateOnTextView);
		// - user pms
		mPmsIconView	= (View) 	findViewById(R.id.pmsIconView);
		mPmsTextView	= (TextView) findViewById(R.id.pmsTextView);
		mPmsOnTextView	= (TextView) findViewById(R.id.pmsOnTextView);
		// - user fertile
		mFertileTextView		= (TextView) findViewById(R.id.fertileTextView);
		// The fertile section heading is chosen only here, from the pregnancy-preparation
		// preference: true gives the special-gift string and false the worst-situation string.
		// onResume does not repeat this, so a preference change made while this activity stays
		// alive shows only after it is recreated.
		if(AccountManager.getPreferenceUserPreparePregnancy()) {
			mFertileTextView.setText(MaResourceUtil.getStringResource(mContext, R.string.setting_alarm_special_gift));
		}
		else {
			mFertileTextView.setText(MaResourceUtil.getStringResource(mContext, R.string.setting_alarm_worst_situation));
		}
		mFertileStartIconView	= (View) 	findViewById(R.id.fertileStartIconView);
		mFertileStartTextView	= (TextView) findViewById(R.id.fertileStartTextView);
		mFertileStartOnTextView	= (TextView) findViewById(R.id.fertileStartOnTextView);
		// - user ovulation
		mOvulationIconView		= (View) 	findViewById(R.id.ovulationIconView);
		mOvulationTextView		= (TextView) findViewById(R.id.ovulationTextView);
		mOvulationOnTextView	= (TextView) findViewById(R.id.ovulationOnTextView);
		// - user fertile end
		mFertileEndIconView		= (View) 	findViewById(R.id.fertileEndIconView);
		mFertileEndTextView		= (TextView) findViewById(R.id.fertileEndTextView);
		mFertileEndOnTextView	= (TextView) findViewById(R.id.fertileEndOnTextView);
		// - user contraceptive
		mContraceptiveIconView		= (View) 	findViewById(R.id.contraceptiveIconView);
		mContraceptiveTextView		= (TextView) findViewById(R.id.contraceptiveTextView);
		mContraceptiveOnTextView	= (TextView) findViewById(R.id.contraceptiveOnTextView);
		// - user push
		mPushIconView		= (View) 	findViewById(R.id.pushIconView);
		mPushTextView		= (TextView) findViewById(R.id.pushTextView);
		mPushOnTextView		= (TextView) findViewById(R.id.pushOnTextView);
	}
	
	@Override
	protected void onResume() {
		// Runs on first display and again on every return from a screen this activity opened, so
		// each row reflects what is stored now. Each update method reads storage anew and touches
		// only its own three views, so the order of the calls below does not matter.
		super.onResume();
		
		// - update alarm view
		updateMensesView();
		updateMensesLateView();
		updatePmsView();
		updateFertileStartView();
		updateOvulationView();
		updateFertileEndView();
		updateContraceptiveView();
		updatePushView();
	}
	
	// - event functions
	// - user alarm activity
	// - touch event : close UserAlarmActivity
	public void clickUserAlarmClose(View v) {
		// Only closes this screen; this activity writes no settings itself, it only reads them.
		finish();
	}

	// - touch event : UserAlarmActivity Period alarm touch event
	public void clickUserAlarmPeriod(View v) {
		Intent intent = new Intent(mContext, SetAlarmActivity.class);
		// SetAlarmActivity learns which alarm to edit from the integer extra extra_alarm_type, and
		// each row sends its own value: 0 here, 4 late period, 5 PMS, 6 fertile start, 7
		// ovulation, 8 fertile end and 3 contraceptive.
		intent.putExtra("extra_alarm_type", 0);
		// overridePendingTransition is called directly after startActivity, where Android applies
		// it: slide_enter_right is used for the incoming screen and slide_xdelta_stop for this
		// one.
		startActivity(intent);
		
		// - overrided pending transition
		overridePendingTransition(R.anim.slide_enter_right, R.anim.slide_xdelta_stop);
	}

	// - touch event : UserAlarmActivity PeriodLate alarm touch event
	public void clickUserAlarmPeriodLate(View v) {
		Intent intent = new Intent(mContext, SetAlarmActivity.class);
		intent.putExtra("extra_alarm_type", 4);
		startActivity(intent);
		
		// - overrided pending transition
		overridePendingTransition(R.anim.slide_enter_right, R.anim.slide_xdelta_stop);
	}

	// - touch event : UserAlarmActivity Pms alarm touch event
	public void clickUserAlarmPms(View v) {
		Intent intent = new Intent(mContext, SetAlarmActivity.class);
		intent.putExtra("extra_alarm_type", 5);
		startActivity(intent);
		
		// - overrided pending transition
		overridePendingTransition(R.anim.slide_enter_right, R.anim.slide_xdelta_stop);
	}

	// - touch event : UserAlarmActivity FertileStart alarm touch event
	public void clickUserAlarmFertileStart(View v) {
		Intent intent = new Intent(mContext, SetAlarmActivity.class);
		intent.putExtra("extra_alarm_type", 6);
		startActivity(intent);
		
		// - overrided pending transition
		overridePendingTransition(R.anim.slide_enter_right, R.anim.slide_xdelta_stop);
	}

	// - touch event : UserAlarmActivity Ovulation alarm touch event
	public void clickUserAlarmOvulation(View v) {
		Intent intent = new Intent(mContext, SetAlarmActivity.class);
		intent.putExtra("extra_alarm_type", 7);
		startActivity(intent);
		
		// - overrided pending transition
		overridePendingTransition(R.anim.slide_enter_right, R.anim.slide_xdelta_stop);
	}

	// - touch event : UserAlarmActivity FertileEnd alarm touch event
	public void clickUserAlarmFertileEnd(View v) {
		Intent intent = new Intent(mContext, SetAlarmActivity.class);
		intent.putExtra("extra_alarm_type", 8);
		startActivity(intent);
		
		// - overrided pending transition
		overridePendingTransition(R.anim.slide_enter_right, R.anim.slide_xdelta_stop);
	}

	// - touch event : UserAlarmActivity Contraceptive alarm touch event
	public void clickUserAlarmContraceptive(View v) {
		// Login is read from the is_done_login preference through OnceConstant.sContext with a
		// default of false, so a user with no stored flag gets the sign-up dialog below rather
		// than any alarm screen.
		if(MaPreference.getPreferences(OnceConstant.sContext, "is_done_login", false)) {
			// Two more gates follow: a valid contraceptive record must exist, and its most recent
			// entry must have mContraceptiveOn equal to 1. Failing either shows the same setup
			// popup. getRecentValidData is only reached once isValidContraceptive has returned
			// true.
			if(ContraceptiveDatabaseHelper.isValidContraceptive(mContext)) {
				// This check uses mContraceptiveOn, while updateContraceptiveView colors the row
				// from mAlarmOn, so the row can be drawn as off and still open SetAlarmActivity
				// here.
				if(ContraceptiveDatabaseHelper.getRecentValidData(mContext).mContraceptiveOn == 1) {
					Intent intent = new Intent(mContext, SetAlarmActivity.class);
					intent.putExtra("extra_alarm_type", 3);
					startActivity(intent);
					
					// - overrided pending transition
					overridePendingTransition(R.anim.slide_enter_right, R.anim.slide_xdelta_stop);
				}
				else {
					showNewContraceptivePopup();
				}
			}
			else {
				showNewContraceptivePopup();
			}
		}
		else {
			String title = MaResourceUtil.getStringResource(mContext, R.string.magazine_signup_guide_title);
			String message = MaResourceUtil.getStringResource(mContext, R.string.magazine_signup_guide_msg);
			String leftText = MaResourceUtil.getStringResource(mContext, R.string.btn_yes);
			String rightText = MaResourceUtil.getStringResource(mContext, R.string.btn_no);
			// The left button carries the yes text and the right one the no text. Yes starts
			// AuthUserActivity through mContext with extra_load_activity set to 34 and no custom
			// transition, then records a Signup/Start/BCPill analytics event. onSelectNo does
			// nothing.
			MaDialogYesNo popup = new MaDialogYesNo(mContext, title, message, leftText, rightText, new MaDialogYesNoCallback() {
				@Override
				public void onSelectYes() {
					Intent intent = new Intent(mContext, AuthUserActivity.class);
					intent.putExtra("extra_load_activity", 34);
					mContext.startActivity(intent);
					
					GoogleAnalyticsManager.trackEvent(mContext, "Signup", "Start", "BCPill", null);
				}
				@Override
				public void onSelectNo() {}
			}, R.style.PopupDialog);
			popup.show();
		}
	}

	// - touch event : UserAlarmActivity Push alarm touch event
	public void clickUserAlarmPush(View v) {
		startActivity(new Intent(mContext, SetPushActivity.class));
		
		// - overrided pending transition
		overridePendingTransition(R.anim.slide_enter_right, R.anim.slide_xdelta_stop);
	}
	
	
	// - private functions
	// - update mensesView function
	private void updateMensesView() {
		// Reads the alarm info stored under alarm_menses_info on every call and uses only its
		// mIsOn flag. On gives the period-on icon, a color_ff6753 label and a hidden third view.
		// Off gives the period-off icon, a grey color_bab7b4 label and a shown third view.
		if(AlarmDataManager.loadAlarmInfo(mContext, "alarm_menses_info").mIsOn) {
			mPeriodIconView.setBackgroundResource(R.drawable.icon_alarm_period_on);
			mPeriodTextView.setTextColor(getResources().getColor(R.color.color_ff6753));
			mPeriodOnTextView.setVisibility(View.GONE);
		}
		else {
			mPeriodIconView.setBackgroundResource(R.drawable.icon_alarm_period_off);
			mPeriodTextView.setTextColor(getResources().getColor(R.color.color_bab7b4));
			mPeriodOnTextView.setVisibility(View.VISIBLE);
		}
	}

	// - update mensesLateView function
	private void updateMensesLateView() {
		// Same pattern as the period row but keyed by alarm_menses_late_info. It reuses the period
		// drawables and color, so icon and color alone cannot tell these two rows apart.
		if(AlarmDataManager.loadAlarmInfo(mContext, "alarm_menses_late_info").mIsOn) {
			mPeriodLateIconView.setBackgroundResource(R.drawable.icon_alarm_period_on);
			mPeriodLateTextView.setTextColor(getResources().getColor(R.color.color_ff6753));
			mPeriodLateOnTextView.setVisibility(View.GONE);
		}
		else {
			mPeriodLateIconView.setBackgroundResource(R.drawable.icon_alarm_period_off);
			mPeriodLateTextView.setTextColor(getResources().getColor(R.color.color_bab7b4));
			mPeriodLateOnTextView.setVisibility(View.VISIBLE);
		}
	}

	// - update pmsView function
	private void updatePmsView() {
		// For example, if the stored alarm_pms_info has mIsOn false, the icon gets
		// icon_alarm_pms_off, the label turns color_bab7b4 and pmsOnTextView becomes visible.
		if(AlarmDataManager.loadAlarmInfo(mContext, "alarm_pms_info").mIsOn) {
			mPmsIconView.setBackgroundResource(R.drawable.icon_alarm_pms_on);
			mPmsTextView.setTextColor(getResources().getColor(R.color.color_ffcc60));
			mPmsOnTextView.setVisibility(View.GONE);
		}
		else {
			mPmsIconView.setBackgroundResource(R.drawable.icon_alarm_pms_off);
			mPmsTextView.setTextColor(getResources().getColor(R.color.color_bab7b4));
			mPmsOnTextView.setVisibility(View.VISIBLE);
		}
	}

	// - update fertileStartView function
	private void updateFertileStartView() {
		// Fertile start, ovulation and fertile end share the fertile drawables and color_68d5df,
		// differing only in their storage key and target views.
		if(AlarmDataManager.loadAlarmInfo(mContext, "alarm_fertile_start_info").mIsOn) {
			mFertileStartIconView.setBackgroundResource(R.drawable.icon_alarm_fertile_on);
			mFertileStartTextView.setTextColor(getResources().getColor(R.color.color_68d5df));
			mFertileStartOnTextView.setVisibility(View.GONE);
		}
		else {
			mFertileStartIconView.setBackgroundResource(R.drawable.icon_alarm_fertile_off);
			mFertileStartTextView.setTextColor(getResources().getColor(R.color.color_bab7b4));
			mFertileStartOnTextView.setVisibility(View.VISIBLE);
		}
	}

	// - update ovulationView function
	private void updateOvulationView() {
		if(AlarmDataManager.loadAlarmInfo(mContext, "alarm_ovulation_info").mIsOn) {
			mOvulationIconView.setBackgroundResource(R.drawable.icon_alarm_fertile_on);
			mOvulationTextView.setTextColor(getResources().getColor(R.color.color_68d5df));
			mOvulationOnTextView.setVisibility(View.GONE);
		}
		else {
			mOvulationIconView.setBackgroundResource(R.drawable.icon_alarm_fertile_off);
			mOvulationTextView.setTextColor(getResources().getColor(R.color.color_bab7b4));
			mOvulationOnTextView.setVisibility(View.VISIBLE);
		}
	}

	// - update fertileEndView function
	private void updateFertileEndView() {
		if(AlarmDataManager.loadAlarmInfo(mContext, "alarm_fertile_end_info").mIsOn) {
			mFertileEndIconView.setBackgroundResource(R.drawable.icon_alarm_fertile_on);
			mFertileEndTextView.setTextColor(getResources().getColor(R.color.color_68d5df));
			mFertileEndOnTextView.setVisibility(View.GONE);
		}
		else {
			mFertileEndIconView.setBackgroundResource(R.drawable.icon_alarm_fertile_off);
			mFertileEndTextView.setTextColor(getResources().getColor(R.color.color_bab7b4));
			mFertileEndOnTextView.setVisibility(View.VISIBLE);
		}
	}

	// - update contraceptiveView function
	private void updateContraceptiveView() {
		// Defaults to off. The row shows as on only when a valid contraceptive record exists and
		// its latest entry has mAlarmOn equal to 1, so having no record at all gives the grey off
		// state.
		boolean isAlarmOn = false;
		if(ContraceptiveDatabaseHelper.isValidContraceptive(mContext)) {
			if(ContraceptiveDatabaseHelper.getRecentValidData(mContext).mAlarmOn == 1) {
				isAlarmOn = true;
			}
		}
		
		if(isAlarmOn) {
			mContraceptiveIconView.setBackgroundResource(R.drawable.icon_alarm_pill_on);
			mContraceptiveTextView.setTextColor(getResources().getColor(R.color.color_8d8ec5));
			mContraceptiveOnTextView.setVisibility(View.GONE);
		}
		else {
			mContraceptiveIconView.setBackgroundResource(R.drawable.icon_alarm_pill_off);
			mContraceptiveTextView.setTextColor(getResources().getColor(R.color.color_bab7b4));
			mContraceptiveOnTextView.setVisibility(View.VISIBLE);
		}
	}

	// - update pushView function
	private void updatePushView() {
		// Push state comes from the push_notification_lock_on preference with a default of true,
		// so before anything is stored the row shows as on. It uses color_8d8ec5, the same on
		// color as the contraceptive row.
		if(MaPreference.getPreferences(OnceConstant.sContext, "push_notification_lock_on", true)) {
			mPushIconView.setBackgroundResource(R.drawable.icon_alarm_push_on);
			mPushTextView.setTextColor(getResources().getColor(R.color.color_8d8ec5));
			mPushOnTextView.setVisibility(View.GONE);
		}
		else {
			mPushIconView.setBackgroundResource(R.drawable.icon_alarm_push_off);
			mPushTextView.setTextColor(getResources().getColor(R.color.color_bab7b4));
			mPushOnTextView.setVisibility(View.VISIBLE);
		}
	}

	// - contraceptive popup function
	private void showNewContraceptivePopup() {
		String title = MaResourceUtil.getStringResource(mContext, R.string.setting_alarm_control_pill);
		String message = MaResourceUtil.getStringResource(mContext, R.string.setting_control_pill_on_guide);
		// Reached from clickUserAlarmContraceptive when the user is logged in but the
		// contraceptive gate fails. Yes opens SetContraceptiveActivity with the same slide
		// transition as the other rows, and no does nothing.
		MaDialogYesNo popup = new MaDialogYesNo(mContext, title, message, null, null, new MaDialogYesNoCallback() {
			@Override
			public void onSelectYes() {
				Intent intent = new Intent(mContext, SetContraceptiveActivity.class);
				startActivity(intent);
				
				// - overrided pending transition
				overridePendingTransition(R.anim.slide_enter_right, R.anim.slide_xdelta_stop);
			}
			@Override
			public void onSelectNo() {}
		}, R.style.PopupDialog);
		popup.show();
	}

}
