/*
 * Password-lock settings screen. A switch turns the lock screen on by opening
 * LockPasswordActivity, or off by clearing the stored password. A sign-up button opens
 * AuthUserActivity and is shown only while the login flag is unset. Both controls are refreshed
 * from MaPreference in onResume. A MessageHandler registered with MessageHandlerManager in
 * onCreate and removed in onDestroy receives the login-finished message; when history exists, it
 * offers to open MensesInfoActivity.
 */
package net.melvono.wzdworks.magicday.view.setting;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.TextView;

import java.lang.ref.WeakReference;

import net.melvono.wzdworks.magicday.R;
import net.melvono.wzdworks.magicday.define.OnceConstant;
import net.melvono.wzdworks.magicday.manager.GoogleAnalyticsManager;
import net.melvono.wzdworks.magicday.manager.MessageHandlerManager;
import net.melvono.wzdworks.magicday.utility.MaLog;
import net.melvono.wzdworks.magicday.utility.MaPreference;
import net.melvono.wzdworks.magicday.utility.MaResourceUtil;
import net.melvono.wzdworks.magicday.view.AuthUserActivity;
import net.melvono.wzdworks.magicday.view.base.BaseActivity;
import net.melvono.wzdworks.magicday.view.base.MaDialogYesNo;
import net.melvono.wzdworks.magicday.view.base.MaDialogYesNoCallback;
import net.melvono.wzdworks.magicday.view.calendar.MensesInfoActivity;

public class LockActivity extends BaseActivity {
	private final String TAG = "LockActivity";

	private View mPasswordLockView = null;
	private TextView mSignUpButton = null;

	private Handler mMessageHandler = new MessageHandler(this);

	private static class MessageHandler extends Handler {
		/**
		 * Holds the activity weakly so a queued message cannot keep a destroyed activity in
		 * memory; messages that arrive after it is collected are dropped.
		 */
		private final WeakReference<LockActivity> mActivity;

		public MessageHandler(LockActivity activity) {
			mActivity = new WeakReference<LockActivity>(activity);
		}

		@Override
		public void handleMessage(Message msg) {
			LockActivity activity = mActivity.get();
			if (null != activity) {
				activity.handleMessage(msg);
			}
		}
	}



	private void handleMessage(Message msg) {
		// 33: login finished
		if (msg.what == 33) {
			// Refreshes the sign-up button first, because the login flag may have just changed,
			// and then reads the history flag.
			updateSignUpButton();
			// msg.obj must be a Boolean; the cast unboxes it, so a null or any other type throws.
			boolean isExistHistory = (boolean) msg.obj;
			MaLog.i(TAG, "handleMessage isExistHistory = ", Boolean.toString(isExistHistory));
			if (isExistHistory) {

				String title = MaResourceUtil.getStringResource(mContext, R.string.login_finish);
				String msgString = MaResourceUtil.getStringResource(mContext, R.string.login_finish_check_data_msg);
				String yes = MaResourceUtil.getStringResource(mContext, R.string.btn_show);
				String no = MaResourceUtil.getStringResource(mContext, R.string.btn_cancel);

				MaDialogYesNo maDialogYesNo = new MaDialogYesNo(mContext, title, msgString, yes, no,
															 new MaDialogYesNoCallback() {
						@Override
						public void onSelectYes() {
							Intent intent = new Intent(mContext, MensesInfoActivity.class);
							startActivity(intent);
						}

						@Override
						public void onSelectNo() {

						}
					}, R.style.PopupDialog);

				maDialogYesNo.show();
			}
		}
	}

	/**
	 * Called when the activity is first created.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_password_lock);

		mPasswordLockView = findViewById(R.id.passwordLockView);
		mSignUpButton = (TextView) findViewById(R.id.signUpButton);
		MessageHandlerManager.addHandler(mMessageHandler);
	}

	public void clickLockBack(View view) {
		finish();
		overridePendingTransition(R.anim.slide_xdelta_stop, R.anim.slide_exit_right);
	}

	public void clickLockOn(View view) {
		// isOn is the state the switch is moving to, the inverse of the stored flag.
		boolean isOn = !MaPreference.getPreferences(OnceConstant.sContext, "lock_screen_on", false);
		if (isOn) {
			// Turning the lock on does not write the flag here; it opens the password screen in
			// mode 2, and onResume redraws the switch when the user returns.
			Intent intent = new Intent(mContext, LockPasswordActivity.class);
			intent.putExtra("extra_lock_execute_mode", 2);
			startActivity(intent);

			GoogleAnalyticsManager.trackEvent(mContext, "Password", "Set", "On", null);
		} else {
			// Turning the lock off stores an empty password and a false flag, then redraws the
			// switch at once.
			MaPreference.setPreferences(OnceConstant.sContext, "lock_screen_password", "");
			MaPreference.setPreferences(OnceConstant.sContext, "lock_screen_on", isOn);
			updateLockButton();
			GoogleAnalyticsManager.trackEvent(mContext, "Password", "Set", "Off", null);
		}
	}

	public void clickLockSignUp(View view) {
		Intent intent  = new Intent(mContext, AuthUserActivity.class);
		// Passes 33, the same value that handleMessage checks for its login-finished message.
		intent.putExtra("extra_load_activity", 33);
		startActivity(intent);

		GoogleAnalyticsManager.trackEvent(mContext, "Signup", "Start", "Password", null);
	}

	private void updateLockButton() {
		int lockResId = R.drawable.switch_off;

		if ( MaPreference.getPreferences( OnceConstant.sContext, "lock_screen_on" , false ) ) {
			lockResId = R.drawable.switch_on;
		}

		// The stored flag alone chooses between the on and off switch drawables, and an unset flag
		// counts as off.
		mPasswordLockView.setBackgroundResource(lockResId);
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		overridePendingTransition(R.anim.slide_xdelta_stop, R.anim.slide_exit_right);
	}

	@Override
	protected void onResume() {
		super.onResume();
		updateLockButton();
		updateSignUpButton();
	}

	private void updateSignUpButton() {
		if (MaPreference.getPreferences(OnceConstant.sContext, "is_done_login", false)) {
			// The button is hidden once is_done_login is true and shown otherwise, including when
			// the flag was never stored.
			mSignUpButton.setVisibility(View.GONE);
		} else {
			mSignUpButton.setVisibility(View.VISIBLE);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

		// Unregistering matches the addHandler call in onCreate, so the manager no longer holds
		// this screen's handler.
		MessageHandlerManager.removeHandler(mMessageHandler);
	}
}
