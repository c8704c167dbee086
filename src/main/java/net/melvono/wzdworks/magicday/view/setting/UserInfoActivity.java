/*
 * Shows and edits the user's profile and cycle settings: gender, birth year, pregnancy
 * preparation, the automatic averaging switch, the manual cycle and term lengths, and a
 * contraceptive summary. Each row's click handler opens a picker activity with a request code.
 * onActivityResult matches that code, stores the chosen value through AccountManager or
 * MaPreference, and redraws that row. onResume redraws every row from stored values, so changes
 * made on other screens also appear when the user returns. Changes that affect the calendar
 * rebuild dates through PeriodManager and then reset alarms. Gender and pregnancy preparation are
 * sent through AccountManager when the user is logged in, and birth year is sent whenever it is
 * picked.
 */
package net.melvono.wzdworks.magicday.view.setting;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.cyrelix.android.widget.ScalableLayout;
import com.cyrelix.android.widget.ScalableLinearLayout;

import net.melvono.wzdworks.magicday.R;
import net.melvono.wzdworks.magicday.alarm.OnceAlarmManager;
import net.melvono.wzdworks.magicday.data.ContraceptiveData;
import net.melvono.wzdworks.magicday.database.ContraceptiveDatabaseHelper;
import net.melvono.wzdworks.magicday.define.OnceConstant;
import net.melvono.wzdworks.magicday.manager.AccountManager;
import net.melvono.wzdworks.magicday.manager.GoogleAnalyticsManager;
import net.melvono.wzdworks.magicday.manager.PeriodManager;
import net.melvono.wzdworks.magicday.utility.MaLog;
import net.melvono.wzdworks.magicday.utility.MaPreference;
import net.melvono.wzdworks.magicday.utility.MaResourceUtil;
import net.melvono.wzdworks.magicday.view.AuthUserActivity;
import net.melvono.wzdworks.magicday.view.base.BaseActivity;
import net.melvono.wzdworks.magicday.view.base.MaDialogYesNo;
import net.melvono.wzdworks.magicday.view.base.MaDialogYesNoCallback;
import net.melvono.wzdworks.magicday.view.base.MaNumberPicker;
import net.melvono.wzdworks.magicday.view.base.MaStringPicker;
import net.melvono.wzdworks.magicday.view.base.MaYearPicker;

public class UserInfoActivity extends BaseActivity {

	/**
	 * Log tag built from the runtime class name, used by the MaLog calls below.
	 */
	private final String TAG = getClass().getSimpleName().trim();
	
	private TextView mGenderTextView = null;
	private TextView mBirthYearTextView = null;
	private TextView mPreparePregnancyTextView = null;
	
	/**
	 * Background view of the averaging switch. updateAverageMensesInfo swaps its drawable between
	 * switch_on and switch_off.
	 */
	private View mAutoCalcView = null;
	private TextView mAutoCalcTextView = null;
	private TextView mMensesCycleTextView = null;
	private TextView mMensesTermTextView = null;
	/**
	 * The two contraceptive layouts are shown one at a time: the on layout when a valid record
	 * exists, and the off layout otherwise.
	 */
	private ScalableLinearLayout mContraceptiveModeOnLayout = null;
	private ScalableLayout mContraceptiveModeOffLayout = null;
	private TextView mContraceptiveTextView = null;
	
	/**
	 * Set from the launching intent. When true, the close control shows a back icon and leaving
	 * the screen plays the slide-to-the-right exit animation.
	 */
	private boolean mIsBackButton = false;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_user_info);
		
		mGenderTextView = (TextView)findViewById(R.id.genderTextView);
		mBirthYearTextView = (TextView)findViewById(R.id.birthYearTextView);
		mPreparePregnancyTextView = (TextView)findViewById(R.id.prepareTextView);
		
		mAutoCalcView = (View)findViewById(R.id.autoAverageView);
		mAutoCalcTextView = (TextView)findViewById(R.id.autoCalcTextView);
		mMensesCycleTextView = (TextView)findViewById(R.id.mensesCycleTextView);
		mMensesTermTextView = (TextView)findViewById(R.id.mensesTermTextView);
		mContraceptiveTextView = (TextView)findViewById(R.id.contraceptiveTextView);
		mContraceptiveModeOnLayout = (ScalableLinearLayout)findViewById(R.id.contraceptiveModeOnLayout);
		mContraceptiveModeOffLayout = (ScalableLayout)findViewById(R.id.contraceptiveModeOffLayout);
		
		Intent intent = getIntent();
		if (intent != null) {
			// The extra defaults to false, so callers that pass nothing keep the default close
			// icon and get no slide animation on exit.
			mIsBackButton = (boolean)intent.getBooleanExtra("extra_close_type_is_back", false);
			if (mIsBackButton) {
				ImageButton backButton = (ImageButton)findViewById(R.id.backButton);
				backButton.setBackgroundResource(R.drawable.icon_act_back);
			}
		}
	}
	
	@Override
	public void onBackPressed() {
		// the result has to be set before finishing, or the caller never receives it
		setResult(Activity.RESULT_OK);
		super.onBackPressed();
		// This comes after the superclass has finished the activity, because
		// overridePendingTransition replaces the animation of the finish that was just requested.
		if (mIsBackButton) {
			overridePendingTransition(R.anim.slide_xdelta_stop, R.anim.slide_exit_right);
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		MaLog.i(TAG, "onActivityResult resultCode = ", Integer.toString(resultCode), " requestCode = ", Integer.toString(requestCode));
		
		// A canceled picker changes nothing. Each request code below matches the code used by the
		// click handler that opened that picker.
		if (resultCode == Activity.RESULT_OK) {
			switch (requestCode) {
			case 4:	// birth year
				// Falls back to 1996 if the extra is absent. The preference is written before
				// updateBirthYearInfo runs, so the row shows the new year.
				int year = data.getIntExtra("birth_year", 1996);
				AccountManager.setPreferenceUserBirthYear(year);
				updateBirthYearInfo();
				
				// The listener ignores both outcomes, so a failed upload leaves the local
				// preference set and nothing is retried here.
				AccountManager.updateBirthYear(OnceConstant.sContext, Integer.toString(year), new AccountManager.OnAccountListener() {
					@Override
					public void onSuccess() {
					}
					
					@Override
					public void onFailure(long errorCode) {
					}
				});
				
				break;
				
			case 5:	// menses cycle
				int cycle = data.getIntExtra("extra_picker_number", 0);
				// Stored before updateMensesInfo runs, because that method reads this same key to
				// redraw the row.
				MaPreference.setPreferences(OnceConstant.sContext, "menses_cycle", cycle);
				updateMensesInfo();
				
				// The manually picked cycle drives the calendar only while averaging is off. In
				// that case the cycle is recalculated, the date steps are rebuilt and the alarms
				// are reset, in that order.
				if (MaPreference.getPreferences(OnceConstant.sContext, "is_average_menses_cycle", false) == false) {
					PeriodManager.calMensesCycle();
					PeriodManager.calcDateStep(OnceConstant.sContext);
					OnceAlarmManager.resetAlarm(OnceConstant.sContext);
				}

				break;
				
			case 6:	// menses term
				int term = data.getIntExtra("extra_picker_number", 0);
				// A term change is only stored and redisplayed. No date recalculation or alarm
				// reset happens for it.
				MaPreference.setPreferences(OnceConstant.sContext, "menses_term", term);
				updateMensesInfo();
				
				break;
				
			case 9:	// gender
				String pickerId = data.getStringExtra("extra_picker_string");
				// The picker returns label text, so the choice is recognized by comparing it with
				// the localized male label. Any other string, including the female label, stores
				// true, which means female.
				if (pickerId.equals(MaResourceUtil.getStringResource(mContext, R.string.setting_male))) {
					AccountManager.setPreferenceUserGender(false);
				} else {
					AccountManager.setPreferenceUserGender(true);
				}
				updateGenderInfo();
				break;
			
			case 10:	// preparing pregnancy
				String prepareId = data.getStringExtra("extra_picker_string");
				// Uses the same label matching as gender: only the "No" label stores false and
				// everything else stores true. Each branch also logs a matching analytics event.
				if (prepareId.equals(MaResourceUtil.getStringResource(mContext, R.string.btn_no))) {
					AccountManager.setPreferencePreparePregnancy(false);
					GoogleAnalyticsManager.trackEvent(mContext, "AddData", "PreparePregnant", "No", "Setting");
				} else {
					AccountManager.setPreferencePreparePregnancy(true);
					GoogleAnalyticsManager.trackEvent(mContext, "AddData", "PreparePregnant", "Yes", "Setting");
				}
				updatePreparePregnancy();
				break;
			}
		}
	}
	
	
	@Override
	protected void onResume() {
		super.onResume();
		
		// Redraws every row from stored state. This also picks up contraceptive changes made in
		// ContraceptiveListActivity, which is started without a result and so never reaches
		// onActivityResult. When logged in, the gender and preparation updates also resend their
		// values on each resume.
		updateGenderInfo();
		updateBirthYearInfo();
		updatePreparePregnancy();
		updateAverageMensesInfo();
		updateMensesInfo();
		updateContraceptiveInfo();
	}

	public void clickCloseUseInfo(View view) {
		// Returns RESULT_OK, as onBackPressed does. The transition override follows finish so it
		// replaces the default exit animation.
		setResult(Activity.RESULT_OK);
		finish();
		
		if (mIsBackButton) {
			overridePendingTransition(R.anim.slide_xdelta_stop, R.anim.slide_exit_right);
		}
	}
		
	public void clickUserInfoGender(View view) {
		// Preselects the current gender: false maps to the male label and true to the female
		// label. The choice comes back under request code 9.
		boolean isFemale = AccountManager.getPreferenceUserGender();
		String female = MaResourceUtil.getStringResource(mContext, R.string.setting_female);
		String male = MaResourceUtil.getStringResource(mContext, R.string.setting_male);
		String[] items = new String[] { female, male };

		Intent intent = new Intent(mContext, MaStringPicker.class);
		intent.putExtra("extra_picker_string_array", items);
		intent.putExtra("extra_picker_current_string", (isFemale == false) ? male : female);	// 'false' is male
		startActivityForResult(intent, 9);
		
		overridePendingTransition(R.anim.slide_enter_bottom, R.anim.slide_xdelta_stop);
	}
	
	public void clickUserInfoBirthYear(View view) {
		Intent intent = new Intent(mContext, MaYearPicker.class);
		
		// A stored 0 means no year has been chosen yet, so the picker starts at 1996 instead. The
		// choice comes back under request code 4.
		int year = AccountManager.getPreferenceUserBirthYear();
		if (year == 0) {
			intent.putExtra("extra_default_birth_year", 1996);
		} else {
			intent.putExtra("extra_default_birth_year", year);
		}
		startActivityForResult(intent, 4);
		
		overridePendingTransition(R.anim.slide_enter_bottom, R.anim.slide_xdelta_stop);
	}
	
	
	public void clickUserInfoPreparing(View view) {
		// Preselects "No" when the stored flag is false and "Yes" otherwise. The choice comes back
		// under request code 10.
		boolean isPrepareState = AccountManager.getPreferenceUserPreparePregnancy();
		String yes = MaResourceUtil.getStringResource(mContext, R.string.btn_yes);
		String no = MaResourceUtil.getStringResource(mContext, R.string.btn_no);
		String[] items = new String[] { yes, no };

		Intent intent = new Intent(mContext, MaStringPicker.class);
		intent.putExtra("extra_picker_string_array", items);
		intent.putExtra("extra_picker_current_string", (isPrepareState == false) ? no : yes);	// 'false' is "No"
		startActivityForResult(intent, 10);
		overridePendingTransition(R.anim.slide_enter_bottom, R.anim.slide_xdelta_stop);
	}
	
	
	public void clickUserInfoAutoCalc(View view) {
		// Turning averaging off happens at once, while turning it on first needs a Yes in
		// AverageConfirmDialog. Both paths save the flag, redraw the switch row, rebuild date
		// steps and reset alarms.
		boolean isAverage = MaPreference.getPreferences(mContext, "is_average_menses_cycle", false);
		if (isAverage) {
			MaPreference.setPreferences(mContext, "is_average_menses_cycle", false);
			updateAverageMensesInfo();
			
	        PeriodManager.calcDateStep(mContext);
	        OnceAlarmManager.resetAlarm(mContext);
	        
		} else {
			String title = MaResourceUtil.getStringResource(OnceConstant.sContext, R.string.setting_auto_average_use);
			String message = MaResourceUtil.getStringResource(OnceConstant.sContext, R.string.setting_auto_average_use_message);
			
			AverageConfirmDialog dialog = new AverageConfirmDialog(mContext, title, message, new MaDialogYesNoCallback() {
				
				@Override
				public void onSelectYes() {
					// Runs only on confirmation. Choosing No leaves the flag false and the switch
					// unchanged.
					MaPreference.setPreferences(mContext, "is_average_menses_cycle", true);
					updateAverageMensesInfo();
					
			        PeriodManager.calcDateStep(OnceConstant.sContext);
			        OnceAlarmManager.resetAlarm(OnceConstant.sContext);
				}
				
				@Override
				public void onSelectNo() {
				}
			});
			dialog.show();
		}
	}
	
	public void clickUserInfoCycle(View view) {
		Intent intent = new Intent(mContext, MaNumberPicker.class);
		// The cycle picker accepts 1 to 365 days and starts at the stored cycle, or 28 if none is
		// stored. The result comes back under request code 5.
		intent.putExtra("extra_picker_min_number", 1);
		intent.putExtra("extra_picker_max_number", 365);
		intent.putExtra("extra_picker_current_number", MaPreference.getPreferences(OnceConstant.sContext, "menses_cycle", 28));
		startActivityForResult(intent, 5);
		overridePendingTransition(R.anim.slide_enter_bottom, R.anim.slide_xdelta_stop);
	}

	public void clickUserInfoTerm(View view) {
		Intent intent = new Intent(mContext, MaNumberPicker.class);
		// The term picker accepts 1 to 30 days and starts at the stored term, or 5 if none is
		// stored. The result comes back under request code 6.
		intent.putExtra("extra_picker_min_number", 1);
		intent.putExtra("extra_picker_max_number", 30);
		intent.putExtra("extra_picker_current_number", MaPreference.getPreferences(OnceConstant.sContext, "menses_term", 5));
		startActivityForResult(intent, 6);
		overridePendingTransition(R.anim.slide_enter_bottom, R.anim.slide_xdelta_stop);
	}
	
	
	
	public void clickUserInfoContraceptiveOn(View view) {
		Intent intent = new Intent(mContext, ContraceptiveListActivity.class);
		// The extra makes the list screen use its back-style close and slide exit. No result is
		// requested, so the summary is refreshed by onResume on return.
		intent.putExtra("extra_close_type_is_back", true);
		startActivity(intent);
		overridePendingTransition(R.anim.slide_enter_right, R.anim.slide_xdelta_stop);
	}
	
	public void clickUserInfoContraceptiveOff(View view) {
		// The list opens only after a completed login. Otherwise a yes/no dialog offers sign-up
		// instead.
		boolean isDoneLogin = MaPreference.getPreferences(OnceConstant.sContext, "is_done_login", false);
		
		if (isDoneLogin == true) {
			Intent intent = new Intent(mContext, ContraceptiveListActivity.class);
			intent.putExtra("extra_close_type_is_back", true);
			startActivity(intent);
			overridePendingTransition(R.anim.slide_enter_right, R.anim.slide_xdelta_stop);
			
		} else {
			final String TI = MaResourceUtil.getStringResource(mContext, R.string.magazine_signup_guide_title);
			final String MSG = MaResourceUtil.getStringResource(mContext, R.string.magazine_signup_guide_msg);
			final String YES = MaResourceUtil.getStringResource(mContext, R.string.btn_yes);
			final String NO = MaResourceUtil.getStringResource(mContext, R.string.btn_no);
			
			MaDialogYesNo dialog = new MaDialogYesNo(mContext, TI, MSG, YES, NO, new MaDialogYesNoCallback() {
				@Override
				public void onSelectYes() {
					// Yes opens AuthUserActivity with extra_load_activity set to 34 and logs a
					// sign-up start event. No only closes the dialog.
					Intent intent = new Intent(mContext, AuthUserActivity.class);
					intent.putExtra("extra_load_activity", 34);
					mContext.startActivity(intent);	
					
					GoogleAnalyticsManager.trackEvent(mContext, "Signup", "Start", "BCPill", null);
				}
				
				@Override
				public void onSelectNo() {
				}
			}, R.style.PopupDialog);
			dialog.show();
		}
	}
	
	
	private void updateGenderInfo() {
		// Shows the gender label and, when logged in, sends "F" or "M" through AccountManager.
		// Both onResume and onActivityResult call this method, so the value is sent every time the
		// row is redrawn.
		boolean isFemale = AccountManager.getPreferenceUserGender();
		int res = R.string.setting_female;
		if (isFemale == false) {
			res = R.string.setting_male;
		}
		mGenderTextView.setText(MaResourceUtil.getStringResource(mContext, res));
		
		String gender = "F";
		if (isFemale == false) {
			gender = "M";
		}
		
		boolean isDoneLogin = MaPreference.getPreferences(OnceConstant.sContext, "is_done_login", false);
		if (isDoneLogin == true) {
			AccountManager.updateGender(OnceConstant.sContext, gender, new AccountManager.OnAccountListener() {
				@Override
				public void onSuccess() {
				}
				
				@Override
				public void onFailure(long errorCode) {
				}
			});
		}
	}
	
	private void updateBirthYearInfo() {
		// Both a missing preference and a stored 0 show the calendar_none label in color_80bab7b4.
		// Only a real year appears as a number in color_bab7b4; for example, a stored 1990 shows
		// "1990".
		boolean isContain = AccountManager.isContainUserBirthYear();
		MaLog.i(TAG, "updateBirthYearInfo isContain = ", Boolean.toString(isContain));
		if (isContain == true) {
			int year = AccountManager.getPreferenceUserBirthYear();
			if (year == 0) {
				String none = MaResourceUtil.getStringResource(OnceConstant.sContext, R.string.calendar_none);
				mBirthYearTextView.setText(none);
				mBirthYearTextView.setTextColor(getResources().getColor(R.color.color_80bab7b4));
			} else {
				mBirthYearTextView.setText(String.format("%d", year));
				mBirthYearTextView.setTextColor(getResources().getColor(R.color.color_bab7b4));
			}
		} else {
			String none = MaResourceUtil.getStringResource(OnceConstant.sContext, R.string.calendar_none);
			mBirthYearTextView.setText(none);
			mBirthYearTextView.setTextColor(getResources().getColor(R.color.color_80bab7b4));
		}
	}
	
	private void updatePreparePregnancy() {
		// Works like updateGenderInfo: the row shows the Yes or No label, and "Y" or "N" is sent
		// when logged in.
		boolean isPrepareYet = AccountManager.getPreferenceUserPreparePregnancy();
		int res = R.string.btn_yes;
		if (isPrepareYet == false) {
			res = R.string.btn_no;
		}
		mPreparePregnancyTextView.setText(MaResourceUtil.getStringResource(mContext, res));
		
		String prepareState = "Y";
		if (isPrepareYet == false) {
			prepareState = "N";
		}
		
		boolean isDoneLogin = MaPreference.getPreferences(OnceConstant.sContext, "is_done_login", false);
		if (isDoneLogin == true) {
			AccountManager.updatePreparePregnancy(OnceConstant.sContext, prepareState, new AccountManager.OnAccountListener() {
				@Override
				public void onSuccess() {
				}
				
				@Override
				public void onFailure(long errorCode) {
				}
			});
		}
	}
	
	private void updateAverageMensesInfo() {
		// 평균 월경 주기/기간
		int avgCycle = PeriodManager.getMensesCycleAverage(OnceConstant.sContext);
		int avgTerm = PeriodManager.getMensesTermAverage(OnceConstant.sContext);

		String cycleUnit = (avgCycle == 1 ? MaResourceUtil.getStringResource(OnceConstant.sContext, R.string.input_day_unit) : MaResourceUtil.getStringResource(OnceConstant.sContext, R.string.input_days_unit));
		String cycle = String.format("%d%s", avgCycle, cycleUnit);
		String unit = (avgTerm == 1 ? MaResourceUtil.getStringResource(OnceConstant.sContext, R.string.input_day_unit) : MaResourceUtil.getStringResource(OnceConstant.sContext, R.string.input_days_unit));
		String term = String.format("%d%s", avgTerm, unit);
		
		/*
		기본 bab7b4
		on 68d5df
		*/
		boolean isAverage = MaPreference.getPreferences(OnceConstant.sContext, "is_average_menses_cycle", false);
		Resources res = this.getResources();
		// Values use color_68d5df when averaging is on and color_bab7b4 when it is off. Labels
		// always stay color_bab7b4.
		int textColor = isAverage ? res.getColor(R.color.color_68d5df) : res.getColor(R.color.color_bab7b4);
		int switchRes = isAverage ? R.drawable.switch_on : R.drawable.switch_off;
		
		// Pieces are appended in order: cycle label, cycle value, comma with term label, term
		// value. Each span covers its whole piece.
		SpannableStringBuilder result = new SpannableStringBuilder();
		String mensesCycleString = MaResourceUtil.getStringResource(OnceConstant.sContext, R.string.input_menses_cycle) + " ";
		SpannableString mensesCycleStringText = new SpannableString(mensesCycleString);
		mensesCycleStringText.setSpan(new ForegroundColorSpan(this.getResources().getColor(R.color.color_bab7b4)), 0, mensesCycleString.length(), 0);
		result.append(mensesCycleStringText);
		
		SpannableString cycleText = new SpannableString(cycle);
		cycleText.setSpan(new ForegroundColorSpan(textColor), 0, cycle.length(), 0);
		result.append(cycleText);
		
		String str = ", " + MaResourceUtil.getStringResource(OnceConstant.sContext, R.string.input_menses_term) + " ";
		SpannableString mensesTermStringText = new SpannableString(str);
		mensesTermStringText.setSpan(new ForegroundColorSpan(this.getResources().getColor(R.color.color_bab7b4)), 0, str.length(), 0);
		result.append(mensesTermStringText);
		
		SpannableString termText = new SpannableString(term);
		termText.setSpan(new ForegroundColorSpan(textColor), 0, term.length(), 0);
		result.append(termText);
		
		mAutoCalcView.setBackgroundResource(switchRes);
		mAutoCalcTextView.setText(result);
	}
	
	private void updateMensesInfo() {
		// Missing or zero values display the same defaults the pickers start from. A stored 0
		// cycle shows as 28 days and a 0 term as 5 days, and these defaults are not written back
		// to preferences.
		int cycleValue = MaPreference.getPreferences(OnceConstant.sContext, "menses_cycle", 0);
		if (cycleValue == 0) {
			cycleValue = 28;
		}
		// A value of exactly 1 uses input_day_unit, and any other value uses input_days_unit. The
		// same rule applies to every day count in this class.
		String cycleUnit = (cycleValue == 1 ? MaResourceUtil.getStringResource(OnceConstant.sContext, R.string.input_day_unit) : MaResourceUtil.getStringResource(OnceConstant.sContext, R.string.input_days_unit));
		String cycleText = String.format("%d%s", cycleValue, cycleUnit);
		if (mMensesCycleTextView != null) {
			mMensesCycleTextView.setText(cycleText);
		}
		
		int termValue = MaPreference.getPreferences(OnceConstant.sContext, "menses_term", 0);
		if (termValue == 0) {
			termValue = 5;
		}
		String termUnit =	(termValue == 1 ? MaResourceUtil.getStringResource(OnceConstant.sContext, R.string.input_day_unit) : MaResourceUtil.getStringResource(OnceConstant.sContext, R.string.input_days_unit));
		String termValueText = String.format("%d%s", termValue, termUnit);
		
		if (mMensesTermTextView != null) {
			mMensesTermTextView.setText(termValueText);
		}
	}
	
	private void updateContraceptiveInfo() {
		// When a valid record exists, the on layout shows a summary of the most recent valid data.
		// Otherwise only the off layout is visible.
		boolean isValid = ContraceptiveDatabaseHelper.isValidContraceptive(mContext);
		if (isValid) {
			mContraceptiveModeOnLayout.setVisibility(View.VISIBLE);
			mContraceptiveModeOffLayout.setVisibility(View.GONE);
			
			ContraceptiveData data = ContraceptiveDatabaseHelper.getRecentValidData(mContext);
			
			int dayCount = 0;
			int dayTerm = 0;
			// When mOutPeriodOn is 1, the cycle is mDrugCount plus mOutPeriodTerm; otherwise it is
			// mDrugCount plus mPlaceboCount. For example, mDrugCount 21 with mPlaceboCount 7 and
			// mOutPeriodOn 0 gives a 28-day cycle and a 7-day term.
			if (data.mOutPeriodOn == 1) {
				dayCount = data.mDrugCount + data.mOutPeriodTerm;
				dayTerm = data.mOutPeriodTerm;
			} else {
				dayCount = data.mDrugCount + data.mPlaceboCount;
				dayTerm = data.mPlaceboCount;
			}
			
			String cycleUnit = (dayCount == 1 ? MaResourceUtil.getStringResource(OnceConstant.sContext, R.string.input_day_unit) : MaResourceUtil.getStringResource(OnceConstant.sContext, R.string.input_days_unit));
			String cycleText = String.format("%d%s", dayCount, cycleUnit);
			
			String termUnit =	(dayTerm == 1 ? MaResourceUtil.getStringResource(OnceConstant.sContext, R.string.input_day_unit) : MaResourceUtil.getStringResource(OnceConstant.sContext, R.string.input_days_unit));
			String termText = String.format("%d%s", dayTerm, termUnit);
			
			SpannableStringBuilder result = new SpannableStringBuilder();
			// Built the same way as the averaging row, but with the setting_ label strings and
			// with both values always in color_68d5df.
			String mensesCycleString = MaResourceUtil.getStringResource(OnceConstant.sContext, R.string.setting_menses_cycle) + " ";
			SpannableString mensesCycleStringText = new SpannableString(mensesCycleString);
			mensesCycleStringText.setSpan(new ForegroundColorSpan(this.getResources().getColor(R.color.color_bab7b4)), 0, mensesCycleString.length(), 0);
			result.append(mensesCycleStringText);
			
			SpannableString cycleText2 = new SpannableString(cycleText);
			cycleText2.setSpan(new ForegroundColorSpan(this.getResources().getColor(R.color.color_68d5df)), 0, cycleText.length(), 0);
			result.append(cycleText2);
			
			String str = ", " + MaResourceUtil.getStringResource(OnceConstant.sContext, R.string.setting_menses_term) + " ";
			SpannableString mensesTermStringText = new SpannableString(str);
			mensesTermStringText.setSpan(new ForegroundColorSpan(this.getResources().getColor(R.color.color_bab7b4)), 0, str.length(), 0);
			result.append(mensesTermStringText);
			
			SpannableString termText2 = new SpannableString(termText);
			termText2.setSpan(new ForegroundColorSpan(this.getResources().getColor(R.color.color_68d5df)), 0, termText.length(), 0);
			result.append(termText2);
			
			mContraceptiveTextView.setText(result);
		} else {
			// Without a valid record, the summary text is left as it was and only the off layout
			// is shown.
			mContraceptiveModeOnLayout.setVisibility(View.GONE);
			mContraceptiveModeOffLayout.setVisibility(View.VISIBLE);	
		}
	}
}
