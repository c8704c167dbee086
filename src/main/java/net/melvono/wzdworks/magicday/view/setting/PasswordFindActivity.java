/*
 * Lets the user ask for a password reset by email address. onCreate wires the views, and when
 * AccountManager returns a non-empty user name it fills the email field with it and locks the
 * field. Pressing send checks the address, shows a yes/no confirmation, and only on Yes looks up
 * the user ID for that email. A lookup with an empty social ID leads to resetPassword; a social
 * ID, a failed lookup or a failed reset each lead to a dialog whose confirm button closes the
 * screen with RESULT_OK. Every path that closes the screen applies the same slide-out transition
 * pair.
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
import net.melvono.wzdworks.magicday.define.OnceConstant;
import net.melvono.wzdworks.magicday.manager.AccountManager;
import net.melvono.wzdworks.magicday.utility.MaResourceUtil;
import net.melvono.wzdworks.magicday.view.base.BaseActivity;
import net.melvono.wzdworks.magicday.view.base.MaDialogYesNo;
import net.melvono.wzdworks.magicday.view.base.MaDialogYesNoCallback;
import net.melvono.wzdworks.magicday.view.base.MaEditText;
import net.melvono.wzdworks.magicday.view.base.MaEditTextCallback;
import net.melvono.wzdworks.magicday.view.base.MaToast;

public class PasswordFindActivity extends BaseActivity {
    private ImageButton mBackButton = null;

    private MaEditText mEmailEditText = null;
    private TextView mAccountTextView = null;
    private Button mSendButton = null;

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Called after super.onBackPressed so that this slide-out animation replaces the default
        // closing transition.
        overridePendingTransition(R.anim.slide_xdelta_stop, R.anim.slide_exit_right);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_password_find);

        mBackButton = (ImageButton) findViewById(R.id.backButton);
        mBackButton.setOnClickListener(mClickListener);

        mAccountTextView = (TextView) findViewById(R.id.accountGuideTextView);

        mEmailEditText = (MaEditText) findViewById(R.id.emailEditText);
        // When MaEditText reports the keypad being hidden, focus is cleared as well, which fires
        // the focus listener below and restores the hint if the field is empty.
        mEmailEditText.setEditTextCallback(new MaEditTextCallback() {
            @Override
            public void onHideKeypad() {
                mEmailEditText.clearFocus();
                hideKeyboard();
            }
        });
        mEmailEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    mEmailEditText.clearFocus();
                    hideKeyboard();
                }
                // Returning false leaves the action unconsumed, so the platform's default handling
                // of the editor action still runs after the keyboard is hidden.
                return false;
            }
        });
        mSendButton = (Button) findViewById(R.id.sendButton);
        mSendButton.setOnClickListener(mClickListener);
        String userID = AccountManager.getUserName();
        // A non-empty stored user name becomes the reset target: the field is filled and disabled
        // so it cannot be edited, and the guide text switches to the subtitle string.
        if (userID.length() > 0) {
            mEmailEditText.setText(userID);
            mEmailEditText.setEnabled(false);
            mEmailEditText.setClickable(false);
            mAccountTextView.setText(
                    MaResourceUtil.getStringResource(OnceConstant.sContext, R.string.setting_password_find_subtitle));
        }
        // The hint is cleared on focus and put back on blur only when the field is still empty, so
        // typed text never sits beside the placeholder.
        mEmailEditText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean focused) {
                if (focused) {
                    mEmailEditText.setHint("");
                } else {
                    String email = mEmailEditText.getText().toString();
                    if (email == null || email.length() == 0) {
                        mEmailEditText.setHint("name@mail.example");
                    }
                }
            }
        });
    }

    /**
     * One listener serves both buttons and dispatches on view id; each branch hides the keyboard
     * first so it does not stay up over the next screen or dialog.
     */
    private View.OnClickListener mClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            switch (view.getId()) {
                case R.id.backButton:
                    hideKeyboard();
                    finish();
                    overridePendingTransition(R.anim.slide_xdelta_stop, R.anim.slide_exit_right);
                    break;
                case R.id.sendButton:
                    hideKeyboard();
                    sendGuideMail();
                    break;
            }
        }
    };

    /**
     * Validates the typed address, then asks for confirmation; no request goes to AccountManager
     * until the user chooses Yes.
     */
    private void sendGuideMail() {
        final String email = mEmailEditText.getText().toString();

        // An empty address and a malformed one get different toasts, and both stop before any
        // dialog is shown.
        if (email == null || email.length() == 0) {
            MaToast.show(mContext, R.string.setting_send_email_confirm);
            return;
        }
        if (!MaResourceUtil.isEmail(email)) {
            MaToast.show(mContext, R.string.setting_correct_email);
            return;
        }

        String strTitle = MaResourceUtil.getStringResource(OnceConstant.sContext, R.string.setting_password_find_title);
        // The typed address is formatted into the message string, so the user sees which address
        // the guide will go to.
        String strMessage = String.format(
                MaResourceUtil.getStringResource(OnceConstant.sContext, R.string.setting_password_find_msg), email);
        String strYes = MaResourceUtil.getStringResource(mContext, R.string.btn_yes);
        String strNo = MaResourceUtil.getStringResource(mContext, R.string.btn_no);

        MaDialogYesNo alert = new MaDialogYesNo(mContext, strTitle, strMessage, strYes, strNo, new MaDialogYesNoCallback() {
            @Override
            public void onSelectYes() {
                // The email captured above is final so this callback and the failure dialog can
                // use the same value the user confirmed.
                AccountManager.getUserIDByEmail(PasswordFindActivity.this, email, new AccountManager.OnGetUserDataListener() {
                    @Override
                    public void onSuccess(String userID, String password, String socialID) {
                        // TextUtils.isEmpty treats both null and "" as no social ID, meaning the
                        // account can take a password reset; any other value sends the user to the
                        // social-account dialog instead.
                        if (TextUtils.isEmpty(socialID)) {
                            AccountManager.resetPassword(PasswordFindActivity.this, userID, new AccountManager.OnAccountListener() {
                                @Override
                                public void onSuccess() {
                                    // The confirmation toast names the user ID returned by the
                                    // lookup, not the typed email, then the screen closes.
                                    String msg = String.format(MaResourceUtil.getStringResource(mContext,
                                            R.string.setting_password_find_guide_confirm), userID);
                                    MaToast.show(mContext, msg);

                                    finish();
                                    overridePendingTransition(R.anim.slide_xdelta_stop, R.anim.slide_exit_right);
                                }

                                @Override
                                public void onFailure(long error) {
                                    // A failed reset reuses the not-found message but formats it
                                    // with the looked-up user ID; confirm closes with RESULT_OK,
                                    // while cancel only dismisses the dialog and leaves the screen
                                    // open.
                                    String title = MaResourceUtil.getStringResource(mContext, R.string.setting_password_find);
                                    String message = String.format(MaResourceUtil.getStringResource(mContext,
                                            R.string.setting_password_find_not_data), userID);
                                    String confirm = MaResourceUtil.getStringResource(mContext, R.string.btn_confirm);
                                    String cancel = MaResourceUtil.getStringResource(mContext, R.string.btn_cancel);
                                    new MaDialogYesNo(mContext, title, message, confirm, cancel, new MaDialogYesNoCallback() {
                                        @Override
                                        public void onSelectYes() {
                                            setResult(RESULT_OK);
                                            finish();
                                            overridePendingTransition(R.anim.slide_xdelta_stop, R.anim.slide_exit_right);
                                        }

                                        @Override
                                        public void onSelectNo() {
                                        }
                                    }, R.style.PopupDialog).show();
                                }
                            });
                        } else {
                            // Accounts that carry a social ID are not reset; this dialog uses the
                            // social-login error string with the user ID, and its buttons act as
                            // in the reset-failure dialog.
                            String title = MaResourceUtil.getStringResource(mContext, R.string.setting_password_find);
                            String message = String.format(MaResourceUtil.getStringResource(mContext,
                                    R.string.setting_password_find_err_sns), userID);
                            String confirm = MaResourceUtil.getStringResource(mContext, R.string.btn_confirm);
                            String cancel = MaResourceUtil.getStringResource(mContext, R.string.btn_cancel);
                            new MaDialogYesNo(mContext, title, message, confirm, cancel, new MaDialogYesNoCallback() {
                                @Override
                                public void onSelectYes() {
                                    setResult(RESULT_OK);
                                    finish();
                                    overridePendingTransition(R.anim.slide_xdelta_stop, R.anim.slide_exit_right);
                                }

                                @Override
                                public void onSelectNo() {
                                }
                            }, R.style.PopupDialog).show();
                        }
                    }

                    @Override
                    public void onFailure(long error) {
                        // No user ID exists when the lookup fails, so the not-found message is
                        // formatted with the typed email instead.
                        String title = MaResourceUtil.getStringResource(mContext, R.string.setting_password_find);
                        String message = String.format(MaResourceUtil.getStringResource(mContext,
                                R.string.setting_password_find_not_data), email);
                        String confirm = MaResourceUtil.getStringResource(mContext, R.string.btn_confirm);
                        String cancel = MaResourceUtil.getStringResource(mContext, R.string.btn_cancel);
                        new MaDialogYesNo(mContext, title, message, confirm, cancel, new MaDialogYesNoCallback() {
                            @Override
                            public void onSelectYes() {
                                setResult(RESULT_OK);
                                finish();
                                overridePendingTransition(R.anim.slide_xdelta_stop, R.anim.slide_exit_right);
                            }

                            @Override
                            public void onSelectNo() {
                            }
                        }, R.style.PopupDialog).show();
                    }
                });
            }

            @Override
            public void onSelectNo() {
            }
        }, R.style.PopupDialog);

        alert.show();
    }

    /**
     * Uses the focused view's window token to hide the soft keyboard and then clears its focus;
     * when nothing has focus the call does nothing.
     */
    private void hideKeyboard() {
        View focus = getCurrentFocus();
        if (focus != null) {
            InputMethodManager inputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            inputManager.hideSoftInputFromWindow(focus.getWindowToken(), 0);

            focus.clearFocus();
        }
    }
}
