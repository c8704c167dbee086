/*
 * Sends a user inquiry together with a reply address. onCreate prefills that address when the
 * saved login flag is set and a current user exists, using the stored account ID for "Email"
 * accounts and the user's email otherwise, then moves focus to the question field. Send checks
 * both fields, shows a loading overlay and uploads the report; on either outcome it hides the
 * overlay, shows a toast and closes the screen.
 */
package net.melvono.wzdworks.magicday.view.setting;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;

import net.melvono.wzdworks.magicday.R;
import net.melvono.wzdworks.magicday.api.MalangAPI;
import net.melvono.wzdworks.magicday.api.scheme.User;
import net.melvono.wzdworks.magicday.define.OnceConstant;
import net.melvono.wzdworks.magicday.manager.AccountManager;
import net.melvono.wzdworks.magicday.manager.GoogleAnalyticsManager;
import net.melvono.wzdworks.magicday.utility.MaPreference;
import net.melvono.wzdworks.magicday.utility.MaResourceUtil;
import net.melvono.wzdworks.magicday.view.base.BaseActivity;
import net.melvono.wzdworks.magicday.view.base.MaToast;

public class SendQuestionActivity extends BaseActivity {
	
	private final String TAG = SendQuestionActivity.class.getSimpleName();
	
	private EditText mAddressEditText = null;
	private EditText mQuestionEditText = null;
	private LinearLayout mLoadingLayout = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.activity_send_question);
		
		mAddressEditText = (EditText)findViewById(R.id.returnMailEditText);
		mQuestionEditText = (EditText)findViewById(R.id.questionEditText);
		
		mLoadingLayout = (LinearLayout) findViewById(R.id.loadingLayout);
		
		// The flag defaults to false, so with no saved value the address field is left empty for
		// the user to fill in.
		boolean loginState = MaPreference.getPreferences(OnceConstant.sContext, "is_done_login", false);
		if(loginState) {
			String accountType = MaPreference.getPreferences(OnceConstant.sContext, "account_type", "");
			
			User loginUser = MalangAPI.getCurrentUser();
			// Without a current user, onCreate returns early, leaving both fields empty and focus
			// unchanged.
			if(loginUser == null) {
				return;
			}

			String email = null;
			if (accountType.equals("Email")) {
				email = MaPreference.getPreferences(OnceConstant.sContext, "account_id", "");
			} else {
				email = loginUser.getEmail();
			}
			
			// 자동 입력
			if(email != null) {
				mAddressEditText.setText(email);
				
				// focus 이동
				mQuestionEditText.requestFocus();
			}
		}
	}
	
	/**
	 * This method and the send method below have the public void (View) shape that a layout
	 * onClick attribute requires.
	 */
	public void clickSendQuestionClose(View v) {
		finish();
	}
	
	public void clickSendQuestionSend(View v) {
		String address = mAddressEditText.getText().toString();
		String question = mQuestionEditText.getText().toString();
		
		// 본문 이메일 체크
		if(address == null || address.length() == 0) {
			MaToast.show(mContext, R.string.setting_send_email_confirm);
			return;
		}
		// 이메일 형식 체크
		if(!MaResourceUtil.isEmail(address)) {
			// A malformed address shows the same toast as an empty one.
			MaToast.show(mContext, R.string.setting_send_email_confirm);
			return;
		}		
		// 본문 내용 체크
		if(question == null || question.length() == 0) {
			MaToast.show(mContext, R.string.setting_question_guide);
			return;
		}
		// The overlay stays visible until one of the callbacks hides it just before finish.
		mLoadingLayout.setVisibility(View.VISIBLE);
		AccountManager.uploadProblemReport(OnceConstant.sContext, address, question, new AccountManager.OnAccountListener() {
			@Override
			public void onSuccess() {
				// The login flag is read again on completion to label the analytics event as
				// Member or Guest.
				boolean loginState = MaPreference.getPreferences(OnceConstant.sContext, "is_done_login", false);
				if(loginState) {	// 로그인
					GoogleAnalyticsManager.trackEvent(mContext, "Setting", "Inquiry", "Member", null);
				} else {	// 비로그인
					GoogleAnalyticsManager.trackEvent(mContext, "Setting", "Inquiry", "Guest", null);
				}
				MaToast.show(mContext, R.string.setting_send_finish);
				mLoadingLayout.setVisibility(View.GONE);
				
				finish();
			}
			@Override
			public void onFailure(long error) {
				// Failure also closes the screen, so the typed question is not kept for another
				// try.
				MaToast.show(mContext, R.string.setting_send_fail);
				
				mLoadingLayout.setVisibility(View.GONE);
				
				finish();
			}
			
		});
	}
}
