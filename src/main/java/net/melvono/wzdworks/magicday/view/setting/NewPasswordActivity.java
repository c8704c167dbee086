/*
 * Runs the screen where a user sets a new account password. Both entry fields clear their hint
 * while focused and restore it when left empty, and the Done action on the second field hides the
 * keyboard. The shared click listener closes the screen or runs setPassword, which checks the two
 * entries against each other and against the password stored under the account_password
 * preference, calls AccountManager.changePassword, and on success saves the new value back to that
 * preference before finishing.
 */
package net.melvono.wzdworks.magicday.view.setting;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import net.melvono.wzdworks.magicday.R;
import net.melvono.wzdworks.magicday.define.MagicDayConstant;
import net.melvono.wzdworks.magicday.manager.AccountManager;
import net.melvono.wzdworks.magicday.utility.MaPreference;
import net.melvono.wzdworks.magicday.utility.MaResourceUtil;
import net.melvono.wzdworks.magicday.view.base.BaseActivity;
import net.melvono.wzdworks.magicday.view.base.MaEditText;
import net.melvono.wzdworks.magicday.view.base.MaEditTextCallback;
import net.melvono.wzdworks.magicday.view.base.MaToast;

public class NewPasswordActivity extends BaseActivity {

    private ImageButton     mBackButton = null;
    private MaEditText mNewPasswordEditText = null;
    private MaEditText mPasswordAgainEditText = null;
    private Button          mConfirmButton = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_new_password);
        mBackButton = (ImageButton) findViewById(R.id.backButton);
        mBackButton.setOnClickListener(mClickListener);
        mNewPasswordEditText = (MaEditText) findViewById(R.id.newPasswordEditText);
        // Clearing focus when the keypad is hidden runs the focus listener below, which restores
        // the hint if the field is empty.
        mNewPasswordEditText.setEditTextCallback(new MaEditTextCallback() {
            @Override
            public void onHideKeypad(){
                mNewPasswordEditText.clearFocus();
            }
        });
        mNewPasswordEditText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // The hint is blanked while typing and set back from the string resource only when
                // the field is left empty; a field with text keeps no hint.
                if (hasFocus) {
                    mNewPasswordEditText.setHint("");
                } else {
                    String password = mNewPasswordEditText.getText().toString();
                    if(password == null || password.length() == 0){
                        String hint = MaResourceUtil.getStringResource(MagicDayConstant.sContext, R.string.setting_password_hint);
                        mNewPasswordEditText.setHint(hint);
                    }
                }
            }
        });

        mPasswordAgainEditText = (MaEditText) findViewById(R.id.passwordAgainEditText);
        mPasswordAgainEditText.setEditTextCallback(new MaEditTextCallback() {
            @Override
            public void onHideKeypad(){
                mPasswordAgainEditText.clearFocus();
            }
        });
        mPasswordAgainEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView view, int actionId, KeyEvent event) {
                // Masking keeps only the action bits of the IME options, so flag bits do not stop
                // a match on IME_ACTION_DONE.
                int action = actionId & EditorInfo.IME_MASK_ACTION;
                switch(action) {
                    case EditorInfo.IME_ACTION_DONE :
                        //키보드 내리기
                        hideKeyboard();
                        break;
                    default :
                        break;
                }
                // Returns true for every action, so the editor event counts as handled even when
                // nothing was done.
                return true;
            }
        });
        mPasswordAgainEditText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    mPasswordAgainEditText.setHint("");
                } else {
                    String password = mPasswordAgainEditText.getText().toString();
                    if(password == null || password.length() == 0){
                        String hint = MaResourceUtil.getStringResource(MagicDayConstant.sContext, R.string.setting_password_again_hint);
                        mPasswordAgainEditText.setHint(hint);
                    }
                }
            }
        });

        mConfirmButton = (Button) findViewById(R.id.confirmButton);
        mConfirmButton.setOnClickListener(mClickListener);
    }

    /**
     * Initialized with the instance, before onCreate runs, so it is already set when onCreate
     * registers it on both buttons.
     */
    private View.OnClickListener mClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch(v.getId()) {
                case R.id.backButton:
                    finish();
                    break;
                case R.id.confirmButton:
                    setPassword();
                    break;
            }
        }
    };

    /**
     * Does nothing when no view has focus; clearing focus after hiding the keyboard fires that
     * field's focus listener.
     */
    private void hideKeyboard() {
        View view = getCurrentFocus();
        if (view != null) {
            InputMethodManager inputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            inputManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
            view.clearFocus();
        }
    }

    private void setPassword() {
        // Defaults to an empty string when nothing is stored, so any valid new password then
        // counts as different from the old one.
        String oldPassword = MaPreference.getPreferences(MagicDayConstant.sContext, "account_password", "");
        final String newPassword = mNewPasswordEditText.getText().toString();
        String againPassword = mPasswordAgainEditText.getText().toString();
        // Length is checked on the trimmed text but the untrimmed text is compared and saved:
        // "abc12 " trims to 5 characters and is rejected, while "  abcdef" passes and is stored
        // with its spaces.
        if(TextUtils.isEmpty(newPassword.trim()) || newPassword.trim().length() < 6){
            MaToast.show(mContext, MaResourceUtil.getStringResource(mContext, R.string.setting_input_password_short));
        } else if(TextUtils.isEmpty(againPassword.trim()) || againPassword.trim().length() < 6){
            MaToast.show(mContext, MaResourceUtil.getStringResource(mContext, R.string.setting_input_password_short));
        } else {
            // Both fields must match exactly, including leading or trailing spaces, otherwise the
            // reset-fail toast is shown.
            if (newPassword.equals(againPassword)) {
                // Reusing the stored password is refused before any call to AccountManager.
                if (oldPassword.equals(newPassword)) { //기존 비밀번호 == 새 비밀번호
                    MaToast.show(mContext, MaResourceUtil.getStringResource(mContext, R.string.setting_input_password));
                } else {
                    // The stored password is updated only inside onSuccess, so a failed change
                    // leaves the preference and the screen as they were.
                    AccountManager.changePassword(MagicDayConstant.sContext, oldPassword, newPassword, new AccountManager.OnAccountListener() {
                        @Override
                        public void onSuccess() {
                            //암호 변경
                            MaPreference.setPreferences(MagicDayConstant.sContext, "account_password", newPassword);
                            MaToast.show(MagicDayConstant.sContext, R.string.setting_password_reset_success);
                            finish();
                        }
                        @Override
                        public void onFailure(long code) {
                            MaToast.show(mContext, MaResourceUtil.getStringResource(mContext, R.string.signdrop_fail));
                        }
                    });
                }
            } else {
                MaToast.show(mContext, MaResourceUtil.getStringResource(mContext, R.string.setting_password_reset_fail));
            }
        }
    }
}
