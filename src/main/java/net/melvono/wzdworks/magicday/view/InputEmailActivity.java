/*
 * Asks for an email address during a social-network sign-up and returns it to the calling
 * activity. The caller passes the network type in the ExtraSNSType extra; onCreate builds the
 * title from it and keeps it so that the confirm button can send it back unchanged, together with
 * the email under ExtraSNSEmail and RESULT_OK. An empty field shows a toast and keeps the screen
 * open. Back and confirm both close the screen with the same slide-out-right animation.
 */
package net.melvono.wzdworks.magicday.view;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.ImageButton;

import net.melvono.wzdworks.magicday.R;
import net.melvono.wzdworks.magicday.define.OnceConstant;
import net.melvono.wzdworks.magicday.utility.AutofitTextView;
import net.melvono.wzdworks.magicday.utility.MaResourceUtil;
import net.melvono.wzdworks.magicday.view.base.BaseActivity;
import net.melvono.wzdworks.magicday.view.base.MaEditText;
import net.melvono.wzdworks.magicday.view.base.MaEditTextCallback;
import net.melvono.wzdworks.magicday.view.base.MaToast;

public class InputEmailActivity extends BaseActivity {

	private ImageButton			mBackButton   = null;
	private AutofitTextView		mTitleTextView = null;
	private MaEditText			mEmailAddress  = null;
	private Button				mDoneButton    = null;

	/**
	 * Type string read from the launching intent and echoed back in the result so the caller knows
	 * which sign-up the email belongs to.
	 */
	private String				mSnsType       = "";

	@Override
	public void onBackPressed() {
		// The transition override comes after super.onBackPressed so it replaces the default
		// animation of the finishing activity.
		super.onBackPressed();
		overridePendingTransition(R.anim.slide_xdelta_stop, R.anim.slide_exit_right);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_input_email);
		
		mBackButton = (ImageButton)findViewById(R.id.backButton);
		mTitleTextView = (AutofitTextView)findViewById(R.id.titleTextView);
		mEmailAddress = (MaEditText)findViewById(R.id.emailEditText);
		mDoneButton = (Button)findViewById(R.id.confirmButton);

		// The custom edit text asks for the keypad to be hidden; focus is cleared first so the
		// hint logic below runs.
		mEmailAddress.setEditTextCallback(new MaEditTextCallback() {
			@Override
			public void onHideKeypad() {
				mEmailAddress.clearFocus();
				hideKeyboard();
			}
		});

		mEmailAddress.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				// The hint is removed while the field has focus and put back only when focus
				// leaves an empty field; typed text keeps the hint hidden.
				if (hasFocus) {
					mEmailAddress.setHint("");
				} else {
					String email = mEmailAddress.getText().toString();
					if (email == null || email.length() == 0) {
						// email hint
						mEmailAddress.setHint("exam@mail.example");
					}
				}
			}
		});

		mBackButton.setOnClickListener(mClickListener);
		mDoneButton.setOnClickListener(mClickListener);
		
		Intent intent = getIntent();
		// Only the two recognised type strings change the title; any other value keeps the title
		// from the layout. The sign-up template is formatted with the network's display string.
		if (intent != null) {
			mSnsType = intent.getStringExtra("ExtraSNSType");
			if (mSnsType.equals("Facebook")){
				String str_facebook = MaResourceUtil.getStringResource(OnceConstant.sContext, R.string.signup_with_facebook);
				String snsTitle = String.format(MaResourceUtil.getStringResource(OnceConstant.sContext, R.string.signup_sns), str_facebook);
				mTitleTextView.setText(snsTitle);
			} else if (mSnsType.equals("Weibo")){
				String str_weibo = MaResourceUtil.getStringResource(OnceConstant.sContext, R.string.signup_with_weibo);
				String snsTitle = String.format(MaResourceUtil.getStringResource(OnceConstant.sContext, R.string.signup_sns), str_weibo);
				mTitleTextView.setText(snsTitle);
			}
		}
	}

	/**
	 * Hides the soft keyboard for whichever view holds focus and clears that focus; nothing
	 * happens when no view is focused.
	 */
	private void hideKeyboard(){
		View focusedView = InputEmailActivity.this.getCurrentFocus();
		if (focusedView != null) {
			InputMethodManager imm = (InputMethodManager)InputEmailActivity.this.getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(focusedView.getWindowToken(), 0);
			focusedView.clearFocus();
		}
	}

	// implements View.OnClickListener
	private View.OnClickListener mClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			switch (view.getId()) {
				case R.id.backButton: {
					// Finishing without setResult leaves the caller with RESULT_CANCELED and no
					// data.
					finish();
					InputEmailActivity.this.overridePendingTransition(R.anim.slide_xdelta_stop, R.anim.slide_exit_right);
					break;
				}
				case R.id.confirmButton: {
					String email = mEmailAddress.getText().toString();
					// Only emptiness is checked, so any non-empty text, even a single space, is
					// returned as the email.
					if (email != null && email.length() != 0) {
						Intent intent = new Intent();
						intent.putExtra("ExtraSNSEmail", email);
						intent.putExtra("ExtraSNSType", mSnsType);
						setResult(RESULT_OK, intent);
						finish();
						InputEmailActivity.this.overridePendingTransition(R.anim.slide_xdelta_stop, R.anim.slide_exit_right);
					} else {
						MaToast.show(OnceConstant.sContext, R.string.signup_id_confirm);
					}
					break;
				}
			}
		}
	};
}
