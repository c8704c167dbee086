/*
 * Email sign-up and login screen. It reads an email and a password from two MaEditText fields,
 * validates them locally and hands them to AccountManager, whose listener callbacks decide what
 * happens next. Login first resolves the email to a user id with getUserIDByEmail and signs in
 * only when that account has no social type; a particular failure code offers a forced sign-in
 * through enforceSignIn. On success, each path writes the account type, id, password and login and
 * sign-up flags to MaPreference, sets an OK result carrying account_auth_success extras and
 * finishes. Each finish shown here is followed by the same right-slide exit transition.
 */
package net.melvono.wzdworks.magicday.view;

import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.ImageButton;

import com.cyrelix.android.widget.ScalableLayout;

import net.melvono.wzdworks.magicday.R;
import net.melvono.wzdworks.magicday.define.OnceConstant;
import net.melvono.wzdworks.magicday.manager.AccountManager;
import net.melvono.wzdworks.magicday.manager.GoogleAnalyticsManager;
import net.melvono.wzdworks.magicday.manager.ServerBackupManager;
import net.melvono.wzdworks.magicday.utility.MaLog;
import net.melvono.wzdworks.magicday.utility.MaPreference;
import net.melvono.wzdworks.magicday.utility.MaResourceUtil;
import net.melvono.wzdworks.magicday.view.base.BaseActivity;
import net.melvono.wzdworks.magicday.view.base.MaDialogConfirm;
import net.melvono.wzdworks.magicday.view.base.MaDialogConfirmCallback;
import net.melvono.wzdworks.magicday.view.base.MaDialogYesNo;
import net.melvono.wzdworks.magicday.view.base.MaDialogYesNoCallback;
import net.melvono.wzdworks.magicday.view.base.MaEditText;
import net.melvono.wzdworks.magicday.view.base.MaEditTextCallback;
import net.melvono.wzdworks.magicday.view.base.MaToast;
import net.melvono.wzdworks.magicday.view.setting.PasswordFindActivity;

public class SignupLoginActivity extends BaseActivity {
    private final String TAG = "SignUpLoginActivity";

    private ImageButton mBackButton = null;
    private MaEditText mEmailEditText = null;
    private MaEditText mPasswordEditText = null;
    /**
     * Opens PasswordFindActivity. The underlined text is set in onCreate.
     */
    private Button mRememberButton = null;
    private Button mSignUpButton = null;
    private Button mLoginButton = null;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            finish();
            overridePendingTransition(R.anim.slide_xdelta_stop, R.anim.slide_exit_right);
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // The transition is set after super.onBackPressed has finished the activity, so going back
        // uses the same slide-out as the other exits.
        overridePendingTransition(R.anim.slide_xdelta_stop, R.anim.slide_exit_right);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_signup_login);

        mBackButton = (ImageButton) findViewById(R.id.backButton);
        mRememberButton = (Button) findViewById(R.id.rememberButton);
        mSignUpButton = (Button) findViewById(R.id.signupButton);
        mLoginButton = (Button) findViewById(R.id.loginButton);

        // Tapping anywhere in the row focuses the field and forces the keyboard open, which gives
        // a larger hit area than the field itself.
        ScalableLayout emailLayout = (ScalableLayout) findViewById(R.id.emailLayout);
        emailLayout.setOnClickListener(mClickListener);

        mEmailEditText = (MaEditText) findViewById(R.id.emailEditText);
        // When MaEditText reports that the keypad was hidden, the email field only drops focus.
        // The password field also calls hideKeyboard.
        mEmailEditText.setEditTextCallback(new MaEditTextCallback() {
            @Override
            public void onHideKeypad() {
                mEmailEditText.clearFocus();
            }
        });

        ScalableLayout passwordLayout = (ScalableLayout) findViewById(R.id.passwordLayout);
        passwordLayout.setOnClickListener(mClickListener);

        mPasswordEditText = (MaEditText) findViewById(R.id.passwordEditText);
        mPasswordEditText.setEditTextCallback(new MaEditTextCallback() {
            @Override
            public void onHideKeypad() {
                mPasswordEditText.clearFocus();
                hideKeyboard();
            }
        });

        mBackButton.setOnClickListener(mClickListener);
        mRememberButton.setOnClickListener(mClickListener);
        // The underline flag is OR-ed into the existing paint flags, so the flags already set are
        // kept.
        mRememberButton.setPaintFlags(mRememberButton.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
        mSignUpButton.setOnClickListener(mClickListener);
        mLoginButton.setOnClickListener(mClickListener);

        // The hint is cleared while the field has focus and restored on blur only when the field
        // is empty, so typed text never sits next to a hint.
        mEmailEditText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean isFocus) {
                if (isFocus == true) {
                    mEmailEditText.setHint("");
                } else {
                    String msg = mEmailEditText.getText().toString();
                    if (msg == null || msg.length() == 0) {
                        mEmailEditText.setHint("exam@mail.example");
                    }
                }
            }
        });

        mPasswordEditText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean isFocus) {
                if (isFocus == true) {
                    mPasswordEditText.setHint("");
                } else {
                    String msg = mPasswordEditText.getText().toString();
                    if (msg == null || msg.length() == 0) {
                        // The password hint comes from a string resource, unlike the literal email
                        // hint above.
                        String label = MaResourceUtil.getStringResource(OnceConstant.sContext, R.string.setting_password_hint);
                        mPasswordEditText.setHint(label);
                    }
                }
            }
        });

    }

    /**
     * Validation runs in order: email format through MaResourceUtil.isEmail, then a trimmed
     * password of at least 6 characters. For example, "  ab12c  " trims to 5 characters and is
     * rejected, while the untrimmed text is what gets sent and stored. The first failed check
     * shows a toast and returns without any server call.
     */
    private void signUp() {
        final String email = mEmailEditText.getText().toString();
        final String password = mPasswordEditText.getText().toString();
        // The screen has no name field, so the email also serves as the name passed to signUp.
        final String name = email;

        if (!MaResourceUtil.isEmail(email)) {
            MaToast.show(mContext, MaResourceUtil.getStringResource(mContext, R.string.signup_id_confirm));
            return;
        }

        if (TextUtils.isEmpty(password.trim()) || password.trim().length() < 6) {
            MaToast.show(mContext, MaResourceUtil.getStringResource(mContext, R.string.signup_password_confirm));
            return;
        }

        // A stored gender of true is sent as "F" and anything else as "M". The birth year is read
        // from preferences as an int and sent as its decimal string.
        String gender = (AccountManager.getPreferenceUserGender() == true) ? "F" : "M";
        String birthYear = Integer.toString(AccountManager.getPreferenceUserBirthYear());

        AccountManager.signUp(
                mContext,
                email,
                password,
                name,
                birthYear,
                gender,
                "Y",
                new AccountManager.OnAccountListener() {
                    @Override
                    public void onSuccess() {
                        MaLog.i(TAG, "signUp onSuccess");
                        // 회원가입 성공 메시지 출력
                        MaToast.show(mContext, MaResourceUtil.getStringResource(mContext, R.string.signup_success));
                        // 이메일 로그인 정보 저장
                        MaPreference.setPreferences(OnceConstant.sContext, "account_type", "Email");
                        // Sign-up stores the entered email as account_id, whereas login stores the
                        // resolved user id.
                        MaPreference.setPreferences(OnceConstant.sContext, "account_id", email);
                        MaPreference.setPreferences(OnceConstant.sContext, "account_password", password);
                        MaPreference.setPreferences(OnceConstant.sContext, "is_done_login", true);
                        MaPreference.setPreferences(OnceConstant.sContext, "is_done_sign_up", true);
                        GoogleAnalyticsManager.trackEvent(SignupLoginActivity.this, "Signup", "End", "Email", null);
                        ServerBackupManager.updateUserInfo();
                        Intent intent = new Intent();
                        // account_auth_success_first is true only on this sign-up path. Both login
                        // paths set it to false, which lets the caller tell a new account from a
                        // returning one.
                        intent.putExtra("account_auth_success", true);
                        intent.putExtra("account_auth_success_first", true);
                        setResult(RESULT_OK, intent);
                        finish();
                        overridePendingTransition(R.anim.slide_xdelta_stop, R.anim.slide_exit_right);
                    }

                    @Override
                    public void onFailure(long code) {
                        // Code 913 gets the already-registered message and every other code gets
                        // the generic failure toast. In both cases the screen stays open, so the
                        // user can correct the input and retry.
                        if (code == 913) {
                            // 913 이미 가입된 이메일이라고 메시지를 출력
                            MaToast.show(mContext, MaResourceUtil.getStringResource(mContext, R.string.signup_failure_already_exist));
                        } else {
                            // 실패 메시지 출력
                            MaToast.show(mContext, MaResourceUtil.getStringResource(mContext, R.string.signup_failure));
                        }
                    }
                });
    }

    /**
     * Runs the same email and password checks as signUp, except that the empty and too-short
     * password cases are tested separately, though both show the same toast.
     */
    private void login() {
        final String email = mEmailEditText.getText().toString();
        final String password = mPasswordEditText.getText().toString();

        if (!MaResourceUtil.isEmail(email)) {
            MaToast.show(mContext, MaResourceUtil.getStringResource(mContext, R.string.signup_id_confirm));
            return;
        }
        if (TextUtils.isEmpty(password.trim())) {
            MaToast.show(mContext, MaResourceUtil.getStringResource(mContext, R.string.signup_password_confirm));
            return;
        }
        if (password.trim().length() < 6) {
            MaToast.show(mContext, MaResourceUtil.getStringResource(mContext, R.string.signup_password_confirm));
            return;
        }

        // The email is resolved to a user id first. signIn then receives that id, not the typed
        // email.
        AccountManager.getUserIDByEmail(mContext, email, new AccountManager.OnGetUserDataListener() {
            @Override
            public void onSuccess(final String userId, final String userName, final String socialType) {
                // An empty socialType is treated as an email account and signed in here. Any other
                // value leads to the dialog in the else branch instead of a sign-in attempt.
                if (TextUtils.isEmpty(socialType)) {
                    AccountManager.signIn(mContext, userId, password, new AccountManager.OnAccountListener() {
                        @Override
                        public void onSuccess() {
                            MaLog.i(TAG, "signIn onSuccess");
                            // 이메일 로그인 정보 저장
                            MaPreference.setPreferences(OnceConstant.sContext, "account_type", "Email");
                            // account_id here stores the resolved userId, while account_password
                            // stores the untrimmed typed password.
                            MaPreference.setPreferences(OnceConstant.sContext, "account_id", userId);
                            MaPreference.setPreferences(OnceConstant.sContext, "account_password", password);
                            MaPreference.setPreferences(OnceConstant.sContext, "is_done_login", true);
                            MaPreference.setPreferences(OnceConstant.sContext, "is_done_sign_up", true);
                            Intent intent = new Intent();
                            intent.putExtra("account_auth_success", true);
                            intent.putExtra("account_auth_success_first", false);
                            setResult(RESULT_OK, intent);
                            finish();
                            overridePendingTransition(R.anim.slide_xdelta_stop, R.anim.slide_exit_right);
                        }

                        @Override
                        public void onFailure(long code) {
                            MaLog.d(TAG, "onFailure code = ", Long.toString(code));
                            // Code 1401 opens a yes/no dialog. Yes retries through enforceSignIn
                            // with the same id and password, and No closes the screen without
                            // setting a result.
                            if (code == 1401) {
                                // 로그인 확인 다이얼로그 표시
                                String title = MaResourceUtil.getStringResource(mContext, R.string.login_login_confirm);
                                String msg = MaResourceUtil.getStringResource(mContext, R.string.login_login_confirm_message);
                                String ok = MaResourceUtil.getStringResource(mContext, R.string.btn_login);
                                String cancel = MaResourceUtil.getStringResource(mContext, R.string.btn_cancel);
                                MaDialogYesNo dialogYesNo = new MaDialogYesNo(mContext, title, msg, ok, cancel, new MaDialogYesNoCallback() {
                                    @Override
                                    public void onSelectYes() {
                                        enforceSignIn("Email", userId, password);
                                    }

                                    @Override
                                    public void onSelectNo() {
                                        finish();
                                        overridePendingTransition(R.anim.slide_xdelta_stop, R.anim.slide_exit_right);
                                    }
                                }, R.style.PopupDialog);
                                dialogYesNo.show();
                            } else if (code == 403) {
                                // 비밀번호가 일치하지 않는다고 처리
                                MaToast.show(mContext, MaResourceUtil.getStringResource(mContext, R.string.login_fail_incorrect));
                            } else if (code == 201) {
                                // 비밀번호가 일치하지 않아서 로그인 실패 처리
                                MaToast.show(mContext, MaResourceUtil.getStringResource(mContext, R.string.login_fail_incorrect));
                            } else if (code == 913) {
                                // 이미 가입된 이메일이라고 메시지를 출력
                                MaToast.show(mContext, MaResourceUtil.getStringResource(mContext, R.string.signup_failure_already_exist));
                            } else {
                                MaToast.show(mContext, MaResourceUtil.getStringResource(mContext, R.string.login_fail_network));
                            }
                        }
                    }, false, true);
                } else {
                    // The message is formatted with the resolved userId. Confirming closes the
                    // screen, while cancelling just dismisses the dialog and leaves the screen
                    // open.
                    String smsg = String.format(MaResourceUtil.getStringResource(mContext, R.string.setting_password_find_err_sns), userId);
                    String title = MaResourceUtil.getStringResource(mContext, R.string.login_fail_title);
                    String ok = MaResourceUtil.getStringResource(mContext, R.string.btn_confirm);
                    String cancel = MaResourceUtil.getStringResource(mContext, R.string.btn_cancel);
                    MaDialogYesNo dialogYesNo = new MaDialogYesNo(mContext, title, smsg, ok, cancel, new MaDialogYesNoCallback() {
                        @Override
                        public void onSelectYes() {
                            finish();
                            overridePendingTransition(R.anim.slide_xdelta_stop, R.anim.slide_exit_right);
                        }

                        @Override
                        public void onSelectNo() {
                        }
                    }, R.style.PopupDialog);
                    dialogYesNo.show();
                }
            }

            @Override
            public void onFailure(long code) {
                // 등록된 데이터가 없다고 안내
                String smsg = String.format(MaResourceUtil.getStringResource(mContext, R.string.setting_password_find_not_data), email);
                String title = MaResourceUtil.getStringResource(mContext, R.string.login_fail_title);
                MaDialogConfirm dialogConfirm = new MaDialogConfirm(mContext, title, smsg, new MaDialogConfirmCallback() {
                    @Override
                    public void onSelectConfirm() {
                        finish();
                        overridePendingTransition(R.anim.slide_xdelta_stop, R.anim.slide_exit_right);
                    }

                    @Override
                    public void onBackPressed() {
                    }
                }, R.style.PopupDialog);
                dialogConfirm.show();
            }
        });
    }

    /**
     * Returns at once when mContext is null. The type argument is stored as account_type on
     * success; the only caller shown passes "Email".
     */
    private void enforceSignIn(final String type, final String userId, final String password) {
        if (mContext == null) {
            return;
        }
        AccountManager.signIn(mContext, userId, password, new AccountManager.OnAccountListener() {
            @Override
            public void onSuccess() {
                MaLog.i(TAG, "signIn onSuccess");
                // 로그인 정보 저장
                MaPreference.setPreferences(OnceConstant.sContext, "account_type", type);
                MaPreference.setPreferences(OnceConstant.sContext, "account_id", userId);
                MaPreference.setPreferences(OnceConstant.sContext, "account_password", password);
                MaPreference.setPreferences(OnceConstant.sContext, "is_done_login", true);
                MaPreference.setPreferences(OnceConstant.sContext, "is_done_sign_up", true);
                Intent intent = new Intent();
                intent.putExtra("account_auth_success", true);
                intent.putExtra("account_auth_success_first", false);
                setResult(RESULT_OK, intent);
                finish();
                overridePendingTransition(R.anim.slide_xdelta_stop, R.anim.slide_exit_right);
            }

            @Override
            public void onFailure(long code) {
                MaLog.i(TAG, "onFailure code = ", Long.toString(code));
                // Only code 403 gets the incorrect-credentials toast here. Every other code,
                // including the ones login treats separately, shows the network-failure toast.
                if (code == 403) {
                    // 비밀번호가 일치하지 않아서 로그인 실패 처리
                    MaToast.show(mContext, MaResourceUtil.getStringResource(mContext, R.string.login_fail_incorrect));
                } else {
                    MaToast.show(mContext, MaResourceUtil.getStringResource(mContext, R.string.login_fail_network));
                }
            }
        }, true, true);
    }

    private View.OnClickListener mClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The back, remember, sign-up and login cases close the keyboard before acting. The
            // two row cases instead focus a field and open the keyboard.
            switch (v.getId()) {
                case R.id.backButton: {
                    hideKeyboard();
                    finish();
                    overridePendingTransition(R.anim.slide_xdelta_stop, R.anim.slide_exit_right);
                }
                break;

                case R.id.emailLayout: {
                    mEmailEditText.requestFocus();
                    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    // SHOW_FORCED requests the keyboard right after focusing the field, even
                    // though the user tapped the surrounding row rather than the field itself.
                    imm.showSoftInput(mEmailEditText, InputMethodManager.SHOW_FORCED);
                }
                break;

                case R.id.passwordLayout: {
                    mPasswordEditText.requestFocus();
                    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.showSoftInput(mPasswordEditText, InputMethodManager.SHOW_FORCED);
                }
                break;

                case R.id.rememberButton: {
                    hideKeyboard();
                    Intent intent = new Intent(mContext, PasswordFindActivity.class);
                    // Request code 1. If the password-find screen returns RESULT_OK,
                    // onActivityResult closes this screen too.
                    startActivityForResult(intent, 1);
                    overridePendingTransition(R.anim.slide_enter_right, R.anim.slide_xdelta_stop);
                }
                break;

                case R.id.signupButton: {
                    hideKeyboard();
                    signUp();
                }
                break;

                case R.id.loginButton: {
                    hideKeyboard();
                    login();
                }
                break;
            }
        }
    };

    /**
     * Works through the view that currently has focus, using its window token. With nothing
     * focused it does nothing. Clearing focus afterwards also triggers the field's focus listener,
     * which restores the hint if the field is empty.
     */
    private void hideKeyboard() {
        View v = getCurrentFocus();
        if (v != null) {
            InputMethodManager imm = (InputMethodManager) this.getSystemService(INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
            v.clearFocus();
        }
    }

}
