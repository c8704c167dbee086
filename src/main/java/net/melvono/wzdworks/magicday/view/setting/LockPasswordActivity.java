/*
 * Shows a four-digit keypad that either checks an entered code against the one saved under
 * "lock_screen_password" (execute mode 1, the default) or, in any other mode, has the user type a
 * new code twice and saves it. Each key tap goes through mClickListener, which edits mPassword or
 * mPasswordAgain depending on mViewType and then calls updatePasswordLayout to redraw the four
 * dots. When the current entry reaches four characters, updatePasswordLayout calls
 * checkPasswordValid. That method finishes the screen on success, shows a dialog that clears the
 * entry on a mismatch, or, after the first entry of a new code, switches to the confirm step after
 * a short delay.
 */
package net.melvono.wzdworks.magicday.view.setting;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.cyrelix.android.widget.ScalableLayout;
import com.cyrelix.android.widget.ScalableLinearLayout;

import net.melvono.wzdworks.magicday.R;
import net.melvono.wzdworks.magicday.define.OnceConstant;
import net.melvono.wzdworks.magicday.manager.GoogleAnalyticsManager;
import net.melvono.wzdworks.magicday.utility.MaLog;
import net.melvono.wzdworks.magicday.utility.MaPreference;
import net.melvono.wzdworks.magicday.utility.MaResourceUtil;
import net.melvono.wzdworks.magicday.view.base.BaseActivity;
import net.melvono.wzdworks.magicday.view.base.MaDialogConfirm;
import net.melvono.wzdworks.magicday.view.base.MaDialogConfirmCallback;

/**
 * 잠금 비밀번호 입력/설정 화면
 */
public class LockPasswordActivity extends BaseActivity {
	
	private static final String TAG = "LockPasswordActivity";
	
	/**
	 * Marks which of the two entries is being typed: VIEW_FIRST fills mPassword and VIEW_SECOND
	 * fills mPasswordAgain. Only the new-code mode ever moves to VIEW_SECOND.
	 */
	private final int VIEW_FIRST = 1;
	private final int VIEW_SECOND = 2;

	private Context mContext = null;

	// 비밀번호 입력 표시
	private TextView mInputPasswordTextView = null;

	private ImageView mInputPasswordView1 = null;
	private ImageView mInputPasswordView2 = null;
	private ImageView mInputPasswordView3 = null;
	private ImageView mInputPasswordView4 = null;

	/**
	 * Length at which an entry is complete. The checks compare against it, but
	 * updatePasswordLayout only draws up to four dots, so changing it needs matching views and
	 * cases.
	 */
	private int PASSWORD_MAX_SIZE = 4;

	private String mPassword     = "";
	private String mPasswordAgain= "";
	/**
	 * 1 means checking the code to unlock; any other value means setting a new code. It is read
	 * from the launching intent in onCreate.
	 */
	private int mExecuteType     = 0;
	private int mViewType        = VIEW_FIRST;
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// view 설정
		this.setContentView(R.layout.activity_lock_password);

		mContext = this;

		// 비밀번호 설정 관련
		mInputPasswordTextView = (TextView) this.findViewById(R.id.inputPasswordTextView);
		mInputPasswordView1 = (ImageView) this.findViewById(R.id.passwordCircle1View);
		mInputPasswordView2 = (ImageView) this.findViewById(R.id.passwordCircle2View);
		mInputPasswordView3 = (ImageView) this.findViewById(R.id.passwordCircle3View);
		mInputPasswordView4 = (ImageView) this.findViewById(R.id.passwordCircle4View);

		// Dims each dot background to 51 of 255, about 20% opacity, so empty slots stay faintly
		// visible behind the filled drawable.
		mInputPasswordView1.getBackground().setAlpha(51);
		mInputPasswordView2.getBackground().setAlpha(51);
		mInputPasswordView3.getBackground().setAlpha(51);
		mInputPasswordView4.getBackground().setAlpha(51);

		ScalableLinearLayout oneLayout = (ScalableLinearLayout) findViewById(R.id.oneView);
		ScalableLinearLayout twoLayout = (ScalableLinearLayout) findViewById(R.id.twoView);
		ScalableLinearLayout threeLayout = (ScalableLinearLayout) findViewById(R.id.threeView);
		ScalableLinearLayout fourLayout = (ScalableLinearLayout) findViewById(R.id.fourView);
		ScalableLinearLayout fiveLayout = (ScalableLinearLayout) findViewById(R.id.fiveView);
		ScalableLinearLayout sixLayout = (ScalableLinearLayout) findViewById(R.id.sixView);
		ScalableLinearLayout sevenLayout = (ScalableLinearLayout) findViewById(R.id.sevenView);
		ScalableLinearLayout eightLayout = (ScalableLinearLayout) findViewById(R.id.eightView);
		ScalableLinearLayout nineLayout = (ScalableLinearLayout) findViewById(R.id.nineView);
		ScalableLinearLayout cancelLayout = (ScalableLinearLayout) findViewById(R.id.cancelView);
		ScalableLinearLayout zeroLayout = (ScalableLinearLayout) findViewById(R.id.zeroView);
		ScalableLayout backLayout = (ScalableLayout) findViewById(R.id.backView);

		oneLayout.setOnClickListener(mClickListener);
		twoLayout.setOnClickListener(mClickListener);
		threeLayout.setOnClickListener(mClickListener);
		fourLayout.setOnClickListener(mClickListener);
		fiveLayout.setOnClickListener(mClickListener);
		sixLayout.setOnClickListener(mClickListener);
		sevenLayout.setOnClickListener(mClickListener);
		eightLayout.setOnClickListener(mClickListener);
		nineLayout.setOnClickListener(mClickListener);
		cancelLayout.setOnClickListener(mClickListener);
		zeroLayout.setOnClickListener(mClickListener);
		backLayout.setOnClickListener(mClickListener);

		Intent intent = this.getIntent();
		
		// The screen is only initialised when an intent is present; mode 1 applies when the extra
		// is missing.
		if( intent != null ) {
			// 실행 모드 (1: 잠금 해제용 암호 확인)
			mExecuteType = intent.getIntExtra("extra_lock_execute_mode", 1);
			mViewType = VIEW_FIRST;
			updatePasswordLayout();
			updatePasswordText();
		}
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	/**
	 * Appends a key to whichever entry mViewType selects. Taps past four characters are dropped,
	 * so neither entry grows beyond PASSWORD_MAX_SIZE.
	 */
	private void addPasswordChar(String character) {
		if (mViewType == VIEW_FIRST) {
			if (mPassword.length() < PASSWORD_MAX_SIZE) {
				mPassword = mPassword + character;
			}
		} else {
			if (mPasswordAgain.length() < PASSWORD_MAX_SIZE) {
				mPasswordAgain = mPasswordAgain + character;
			}
		}
	}

	/**
	 * Redraws the dots for the current entry's length as n filled dots followed by transparent
	 * ones; for example, length 2 fills dots 1 and 2. Reaching length 4 also triggers
	 * checkPasswordValid, so this must run after every change to an entry.
	 */
	private void updatePasswordLayout() {
		int length = 0;

		if (mViewType == VIEW_FIRST) length = mPassword.length();
		else length = mPasswordAgain.length();

		switch (length) {
			case 1:
				mInputPasswordView1.setImageResource(R.drawable.password_circle_2);
				mInputPasswordView2.setImageResource(R.color.transparent);
				mInputPasswordView3.setImageResource(R.color.transparent);
				mInputPasswordView4.setImageResource(R.color.transparent);

				break;
			case 2: {
				mInputPasswordView1.setImageResource(R.drawable.password_circle_2);
				mInputPasswordView2.setImageResource(R.drawable.password_circle_2);
				mInputPasswordView3.setImageResource(R.color.transparent);
				mInputPasswordView4.setImageResource(R.color.transparent);

				break;
			}

			case 3: {
				mInputPasswordView1.setImageResource(R.drawable.password_circle_2);
				mInputPasswordView2.setImageResource(R.drawable.password_circle_2);
				mInputPasswordView3.setImageResource(R.drawable.password_circle_2);
				mInputPasswordView4.setImageResource(R.color.transparent);

				break;
			}

			case 4: {
				mInputPasswordView1.setImageResource(R.drawable.password_circle_2);
				mInputPasswordView2.setImageResource(R.drawable.password_circle_2);
				mInputPasswordView3.setImageResource(R.drawable.password_circle_2);
				mInputPasswordView4.setImageResource(R.drawable.password_circle_2);

				checkPasswordValid();
				break;
			}

			case 0: {
				mInputPasswordView1.setImageResource(R.color.transparent);
				mInputPasswordView2.setImageResource(R.color.transparent);
				mInputPasswordView3.setImageResource(R.color.transparent);
				mInputPasswordView4.setImageResource(R.color.transparent);
			}
		}
	}

	private void checkPasswordValid() {
		if( mExecuteType == 1 ) {
			// 잠금 해제 시 저장된 암호와 비교
			if( mPassword.length() == PASSWORD_MAX_SIZE ) {
				// In unlock mode the entry is compared with the saved code, which is read as an
				// empty string when none has been stored.
				String passwordText = MaPreference.getPreferences(OnceConstant.sContext,
						"lock_screen_password", "");

				if( mPassword.equals(passwordText) ) {
					this.finish();
				} else {
					String title = MaResourceUtil.getStringResource(OnceConstant.sContext, R.string.setting_failure);
					String message = MaResourceUtil.getStringResource(OnceConstant.sContext, R.string.setting_not_match_password);

					// On a mismatch, confirming the dialog clears the entry and redraws, so the
					// user retries from empty dots.
					MaDialogConfirm dialog = new MaDialogConfirm(mContext, title, message, new MaDialogConfirmCallback() {
						@Override
						public void onBackPressed(){
						}

						@Override
						public void onSelectConfirm() {
							mPassword = "";
							updatePasswordLayout();
						}
					}, R.style.PopupDialog);

					dialog.show();
				}
			}
		} else {
			// 잠금 화면 암호 설정할 경우
			if( mPassword.length() == PASSWORD_MAX_SIZE
					&& mPasswordAgain.length() == PASSWORD_MAX_SIZE ) {
				// With both entries complete, matching codes are saved with the lock switched on
				// and the screen closes. A mismatch clears only the second entry, so the user
				// stays on the confirm step and retypes just that entry.
				if( mPassword.equals(mPasswordAgain) ) {
					MaPreference.setPreferences(OnceConstant.sContext, "lock_screen_password", mPassword);
					MaPreference.setPreferences(OnceConstant.sContext, "lock_screen_on", true);
					GoogleAnalyticsManager.trackEvent(mContext, "Password", "Set", "On", null);

					this.finish();
				} else {
					String title = MaResourceUtil.getStringResource(OnceConstant.sContext, R.string.setting_failure);
					String message = MaResourceUtil.getStringResource(OnceConstant.sContext, R.string.setting_not_match_password);

					MaDialogConfirm dialog = new MaDialogConfirm(mContext, title, message, new MaDialogConfirmCallback() {
						@Override
						public void onBackPressed(){
						}
						
						@Override
						public void onSelectConfirm() {
							mPasswordAgain = "";
							updatePasswordLayout();
						}
					}, R.style.PopupDialog);
					
					dialog.show();
				}
			} else if( mPassword.length() == PASSWORD_MAX_SIZE
					&& mPasswordAgain.length() == 0 ) {
				// The first entry has just been completed in set mode. After 400 ms the screen
				// moves to the confirm step, so the fourth filled dot shows briefly before the
				// prompt changes and updatePasswordLayout draws empty dots for the still-empty
				// mPasswordAgain.
				Handler handler = new Handler();
				handler.postDelayed(new Runnable() {
					@Override
					public void run() {
						mViewType = VIEW_SECOND;
						updatePasswordText();
						updatePasswordLayout();
					}
				}, 400);
			}
		}
	}

	/**
	 * Sets the prompt to the first-step text or to the new-code text, chosen by mViewType.
	 */
	private void updatePasswordText() {
		String text = "";

		if( mViewType == VIEW_FIRST ) {
			text = MaResourceUtil.getStringResource(OnceConstant.sContext, R.string.setting_password_input);
		} else {
			text = MaResourceUtil.getStringResource(OnceConstant.sContext, R.string.setting_password_input_new);
		}

		mInputPasswordTextView.setText(text);
	}

	/*********************************************************************************************************************
	 * callback                      						             *
	 *********************************************************************************************************************/
	private View.OnClickListener mClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
				case R.id.backView: {
					if (mViewType == VIEW_FIRST) {
						// The back key removes the last character of the entry being typed, then
						// redraws the dots.
						mPassword = MaResourceUtil.removeCharAt(mPassword, mPassword.length() - 1);

						MaLog.d(TAG, "mPassword length = ", String.valueOf(mPassword.length()));
					} else {
						mPasswordAgain = MaResourceUtil.removeCharAt(mPasswordAgain, mPasswordAgain.length() - 1);

						MaLog.d(TAG, "mPasswordAgain length = ", String.valueOf(mPasswordAgain.length()));
					}

					updatePasswordLayout();
				}
				break;

				case R.id.cancelView:
					// Cancel reuses the back-button handling, so in unlock mode it goes to the
					// home screen instead of closing.
					LockPasswordActivity.this.onBackPressed();
					break;

				case R.id.eightView: {
					addPasswordChar("8");
					updatePasswordLayout();
				}
				break;

				case R.id.fiveView: {
					addPasswordChar("5");
					updatePasswordLayout();
				}
				break;

				case R.id.fourView: {
					addPasswordChar("4");
					updatePasswordLayout();
				}
				break;

				case R.id.nineView: {
					addPasswordChar("9");
					updatePasswordLayout();
				}
				break;

				case R.id.oneView: {
					addPasswordChar("1");
					updatePasswordLayout();
				}
				break;

				case R.id.sevenView: {
					addPasswordChar("7");
					updatePasswordLayout();
				}
				break;

				case R.id.sixView: {
					addPasswordChar("6");
					updatePasswordLayout();
				}
				break;

				case R.id.threeView: {
					addPasswordChar("3");
					updatePasswordLayout();
				}
				break;

				case R.id.twoView: {
					addPasswordChar("2");
					updatePasswordLayout();
				}
				break;

				case R.id.zeroView: {
					addPasswordChar("O");
					updatePasswordLayout();
				}
				break;
			}
		}
	};
	
	/**
	 * In unlock mode the screen is not finished; the home screen is started instead, so leaving
	 * does not pass the code check. In set mode it simply closes without saving anything.
	 */
	@Override
	public void onBackPressed() {
		if( mExecuteType == 1 ) {
			Intent intent = new Intent();
			intent.setAction(Intent.ACTION_MAIN);
			intent.addCategory(Intent.CATEGORY_HOME);
			startActivity(intent);
		} else this.finish();
	}
}
