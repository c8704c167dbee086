/*
 * Carries out account withdrawal. The sign-out button opens a password-checked dialog for email
 * accounts and a plain confirm dialog for every other account type. Both paths require a network
 * connection and call AccountManager.deleteUser. On success they clear the stored login
 * preferences, delete server data, broadcast message 5, set RESULT_OK and finish; the caller uses
 * that result to close itself. Back navigation, by button or by system back, plays a slide-out
 * transition.
 */
package net.melvono.wzdworks.magicday.view.setting;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;

import net.melvono.wzdworks.magicday.R;
import net.melvono.wzdworks.magicday.database.MagicdayHistoryDatabaseHelper;
import net.melvono.wzdworks.magicday.define.OnceConstant;
import net.melvono.wzdworks.magicday.manager.AccountManager;
import net.melvono.wzdworks.magicday.manager.GoogleAnalyticsManager;
import net.melvono.wzdworks.magicday.manager.MessageHandlerManager;
import net.melvono.wzdworks.magicday.manager.ServerBackupManager;
import net.melvono.wzdworks.magicday.utility.MaLog;
import net.melvono.wzdworks.magicday.utility.MaNetworkUtil;
import net.melvono.wzdworks.magicday.utility.MaPreference;
import net.melvono.wzdworks.magicday.utility.MaResourceUtil;
import net.melvono.wzdworks.magicday.view.base.BaseActivity;
import net.melvono.wzdworks.magicday.view.base.MaDialogInputYesNo;
import net.melvono.wzdworks.magicday.view.base.MaDialogYesNo;
import net.melvono.wzdworks.magicday.view.base.MaDialogYesNoCallback;
import net.melvono.wzdworks.magicday.view.base.MaToast;

public class AccountWithDrawalActivity extends BaseActivity {
    String TAG = "AccountWithDrawalActivity";

    private ImageButton mBackButton = null;
    private Button mSignOutButton = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);;

        setContentView(R.layout.activity_account_withdrawal);

        mBackButton = (ImageButton) findViewById(R.id.backButton);
        // Both buttons share one listener that dispatches on the view id.
        mBackButton.setOnClickListener(mClickListener);
        mSignOutButton = (Button) findViewById(R.id.signOutButton);
        mSignOutButton.setOnClickListener(mClickListener);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();

        // Runs after super.onBackPressed has finished the activity, replacing its default exit
        // animation.
        overridePendingTransition(R.anim.slide_xdelta_stop, R.anim.slide_exit_right);
    }

    private View.OnClickListener mClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {

            switch(v.getId()) {
                case R.id.backButton:
                    finish();
                    overridePendingTransition(R.anim.slide_xdelta_stop, R.anim.slide_exit_right);
                    break;

                case R.id.signOutButton:
                    // Only "Email" gets the password dialog; any other stored type, including the
                    // empty default, takes the SNS path.
                    String loginType = MaPreference.getPreferences(OnceConstant.sContext, "account_type", "");
                    if(loginType.equals("Email")) {
                        signDrop();
                    } else {
                        signDropSns();
                    }
                    break;
            }
        }
    };

    private void signDropSns() {

        final Intent intent = new Intent();
        // Preset to cancelled, so leaving without a successful deletion reports no withdrawal to
        // AccountInfoActivity.
        setResult(Activity.RESULT_CANCELED, intent);

        String title = MaResourceUtil.getStringResource(OnceConstant.sContext, R.string.setting_signout);
        String content= MaResourceUtil.getStringResource(OnceConstant.sContext, R.string.setting_signout_guide);
        String okString= MaResourceUtil.getStringResource(OnceConstant.sContext, R.string.btn_confirm);
        String noString= MaResourceUtil.getStringResource(OnceConstant.sContext, R.string.btn_cancel);

        MaDialogYesNo dialog = new MaDialogYesNo(mContext, title, content, okString, noString, new MaDialogYesNoCallback() {
            @Override
            public void onSelectYes() {
                // The network check comes before any call, so an offline attempt only shows a
                // toast and the result stays cancelled.
                if (MaNetworkUtil.isOnline(OnceConstant.sContext) == false) {
                    MaToast.show(OnceConstant.sContext, R.string.msg_network_disconnect);
                    return;
                }

                // Credentials come from AccountManager, not from the preference keys that the
                // sign-out flow in AccountInfoActivity reads.
                String accountId = AccountManager.getUserName();
                String accountPassword = AccountManager.getUserPassword();
                AccountManager.deleteUser(OnceConstant.sContext, accountId, accountPassword, new AccountManager.OnAccountListener() {
                    @Override
                    public void onSuccess() {

                        // Counted before anything is cleared, and sent as the analytics label; for
                        // example, 12 local history rows give the label "12".
                        long liCount = MagicdayHistoryDatabaseHelper.getHistoryAllData(mContext).size();

                        String sCount = String.format("%d", liCount);
                        // Google Analytics - Account - Withdrawal
                        GoogleAnalyticsManager.trackEvent(mContext, "Account", "Withdrawal", sCount, "");
                        MaLog.d(TAG, "deleteUser\u00a0historyCount = ", sCount);

                        // Clears the same keys as sign-out, plus the sign-up flag.
                        MaPreference.setPreferences(OnceConstant.sContext, "KeyUserName", "");
                        MaPreference.setPreferences(OnceConstant.sContext, "KeyUserPassword", "");
                        MaPreference.setPreferences(OnceConstant.sContext, "account_id", "");
                        MaPreference.setPreferences(OnceConstant.sContext, "account_password", "");
                        MaPreference.setPreferences(OnceConstant.sContext, "is_done_login", false);
                        MaPreference.setPreferences(OnceConstant.sContext, "is_done_sign_up", false);

                        ServerBackupManager.deleteAllDataFromServer(OnceConstant.sContext);

                        // Uses a different broadcast code from the sign-out in
                        // AccountInfoActivity.
                        MessageHandlerManager.sendBroadcastEmpty(5);

                        MaToast.show(mContext, MaResourceUtil.getStringResource(OnceConstant.sContext, R.string.setting_signout_finish));

                        // RESULT_OK is what makes AccountInfoActivity close itself as well.
                        setResult(Activity.RESULT_OK, new Intent());
                        finish();
                    }
                    @Override
                    public void onFailure(long code) {
                        // Code 403 shows the password-mismatch message; any other code shows the
                        // generic failure.
                        if (code == 403) {
                            MaToast.show(mContext, MaResourceUtil.getStringResource(OnceConstant.sContext, R.string.signup_password_confirm));
                        } else {
                            MaToast.show(mContext, MaResourceUtil.getStringResource(OnceConstant.sContext, R.string.signdrop_fail));
                        }
                    }
                });
            }

            @Override
            public void onSelectNo() {
            }
        }, R.style.PopupDialog);

        dialog.show();
    }

    private void signDrop() {

        String title = MaResourceUtil.getStringResource(OnceConstant.sContext, R.string.setting_signout);
        String content= MaResourceUtil.getStringResource(OnceConstant.sContext, R.string.setting_signout_check_password);
        String okString= MaResourceUtil.getStringResource(OnceConstant.sContext, R.string.btn_confirm);
        String noString= MaResourceUtil.getStringResource(OnceConstant.sContext, R.string.btn_cancel);
        String forgotPassword= MaResourceUtil.getStringResource(OnceConstant.sContext, R.string.setting_signout_check_password_msg);

        MaDialogInputYesNo dialog = new MaDialogInputYesNo(mContext, title, content, okString, noString, forgotPassword,  "signDrop", new MaDialogYesNoCallback() {
            @Override
            public void onSelectYes() {
                if (MaNetworkUtil.isOnline(OnceConstant.sContext) == false) {
                    MaToast.show(OnceConstant.sContext, R.string.msg_network_disconnect);
                    return;
                }

                final String accountId = AccountManager.getUserName();
                final String accountPassword = AccountManager.getUserPassword();
                // Reads the text typed into the input dialog through a static accessor on the
                // dialog class.
                String password = MaDialogInputYesNo.getInputMessage();
                // 비밀번호 맞는지 확인한다.
                if (password != null && password.length() != 0) {
                    if(accountPassword.equals(password)){
                        AccountManager.deleteUser(OnceConstant.sContext, accountId, password, new AccountManager.OnAccountListener() {
                            @Override
                            public void onSuccess() {

                                long liCount = MagicdayHistoryDatabaseHelper.getHistoryAllData(mContext).size();

                                String sCount = String.format("%d", liCount);
                                // Google Analytics - Account - Withdrawal
                                GoogleAnalyticsManager.trackEvent(mContext, "Account", "Withdrawal", sCount, "");
                                MaLog.d(TAG, "deleteUser\u00a0historyCount = ", sCount);

                                MaPreference.setPreferences(OnceConstant.sContext, "KeyUserName", "");
                                MaPreference.setPreferences(OnceConstant.sContext, "KeyUserPassword", "");
                                MaPreference.setPreferences(OnceConstant.sContext, "account_id", "");
                                MaPreference.setPreferences(OnceConstant.sContext, "account_password", "");
                                MaPreference.setPreferences(OnceConstant.sContext, "is_done_login", false);
                                MaPreference.setPreferences(OnceConstant.sContext, "is_done_sign_up", false);

                                ServerBackupManager.deleteAllDataFromServer(OnceConstant.sContext);

                                MessageHandlerManager.sendBroadcastEmpty(5);

                                MaToast.show(mContext, MaResourceUtil.getStringResource(OnceConstant.sContext, R.string.setting_signout_finish));

                                final Intent intent = new Intent();
                                setResult(Activity.RESULT_OK, intent);
                                finish();
                            }
                            @Override
                            public void onFailure(long code) {
                                // Same failure split as signDropSns: 403 gets the password
                                // message, everything else the generic one.
                                if (code == 403) {
                                    MaToast.show(mContext, MaResourceUtil.getStringResource(OnceConstant.sContext, R.string.signup_password_confirm));
                                } else {
                                    MaToast.show(mContext, MaResourceUtil.getStringResource(OnceConstant.sContext, R.string.signdrop_fail));
                                }
                            }
                        });
                    } else {
                        MaToast.show(OnceConstant.sContext, R.string.signup_password_confirm);
                    }
                } else {
                    MaToast.show(OnceConstant.sContext, R.string.setting_signout_check_password_msg);
                }
            }

            @Override
            public void onSelectNo() {
            }
        }, R.style.PopupAnimation2);

        dialog.show();
    }
}
