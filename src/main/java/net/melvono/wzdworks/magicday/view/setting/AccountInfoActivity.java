/*
 * Shows the signed-in account's login type, ID, last sync time and sync status, and offers manual
 * sync, password change, sign-out and withdrawal. Views are looked up once in onCreate. onResume
 * refreshes the ID and the last sync time every time the screen returns. A MessageHandler is
 * registered with MessageHandlerManager in onCreate and removed in onDestroy; it relays messages 7
 * and 8 to redraw the sync indicator and the sync time. The shared flag
 * OnceConstant.sDoingSyncData says whether a sync is running: this screen sets it when it starts
 * one and reads it when redrawing. Withdrawal runs in AccountWithDrawalActivity, and an OK result
 * for request 13 closes this screen too.
 */
package net.melvono.wzdworks.magicday.view.setting;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.ImageButton;
import android.widget.TextView;

import com.cyrelix.android.widget.ScalableLayout;

import java.lang.ref.WeakReference;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import net.melvono.wzdworks.magicday.R;
import net.melvono.wzdworks.magicday.api.MalangAPI;
import net.melvono.wzdworks.magicday.api.scheme.User;
import net.melvono.wzdworks.magicday.data.CalendarData;
import net.melvono.wzdworks.magicday.data.ContraceptiveData;
import net.melvono.wzdworks.magicday.data.HistoryData;
import net.melvono.wzdworks.magicday.database.ContraceptiveDatabaseHelper;
import net.melvono.wzdworks.magicday.database.MagicdayDatabaseHelper;
import net.melvono.wzdworks.magicday.database.MagicdayHistoryDatabaseHelper;
import net.melvono.wzdworks.magicday.define.OnceConstant;
import net.melvono.wzdworks.magicday.manager.AccountManager;
import net.melvono.wzdworks.magicday.manager.GoogleAnalyticsManager;
import net.melvono.wzdworks.magicday.manager.MessageHandlerManager;
import net.melvono.wzdworks.magicday.manager.ServerBackupManager;
import net.melvono.wzdworks.magicday.utility.MaAccountUtil;
import net.melvono.wzdworks.magicday.utility.MaDeviceUtil;
import net.melvono.wzdworks.magicday.utility.MaLog;
import net.melvono.wzdworks.magicday.utility.MaNetworkUtil;
import net.melvono.wzdworks.magicday.utility.MaPreference;
import net.melvono.wzdworks.magicday.utility.MaResourceUtil;
import net.melvono.wzdworks.magicday.utility.MaTimeUtil;
import net.melvono.wzdworks.magicday.view.AuthUserActivity;
import net.melvono.wzdworks.magicday.view.base.BaseActivity;
import net.melvono.wzdworks.magicday.view.base.MaDialogYesNo;
import net.melvono.wzdworks.magicday.view.base.MaDialogYesNoCallback;
import net.melvono.wzdworks.magicday.view.base.MaToast;

public class AccountInfoActivity extends BaseActivity {

    /**
     * Registered in onCreate and unregistered in onDestroy, so it only receives broadcasts while
     * this activity exists.
     */
    final Handler mMessageHandler = new MessageHandler(this);
    String TAG = "AccountInfoActivity";

    private View mAccountIconView = null;
    private TextView mAccountTextView = null;

    private TextView mLastSyncTimeTextView = null;
    private TextView mDoingSyncTextView = null;
    private ImageButton mAutoSyncButton = null;

    /**
     * Shown only for email accounts; updateAccountInfo hides it first on every refresh.
     */
    private ScalableLayout mPasswordChangeLayout = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_account_info);

        mAccountIconView = findViewById(R.id.accountIconView);
        mAccountTextView = (TextView) findViewById(R.id.accountTextView);
        mDoingSyncTextView = (TextView) findViewById(R.id.doingSyncTextView);
        mLastSyncTimeTextView = (TextView) findViewById(R.id.lastSyncTimeTextView);
        mAutoSyncButton = (ImageButton) findViewById(R.id.autoSyncButton);
        mPasswordChangeLayout = (ScalableLayout) findViewById(R.id.passwordChangeLayout);

        // The first draw below reads the shared flag directly; later changes to it arrive as
        // message 7 through this handler.
        MessageHandlerManager.addHandler(mMessageHandler);

        updateAutoSyncLayout(OnceConstant.sDoingSyncData);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        MessageHandlerManager.removeHandler(mMessageHandler);
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Both run on every resume, so changes made in the password or sign-in screens appear on
        // return.
        updateLastSyncTime();
        updateAccountInfo();
    }

    public void clickAccountInfoClose(View v) {
        finish();
    }

    public void clickAccountInfoSyncData(View v) {
        // sync data
        if (MaPreference.getPreferences(OnceConstant.sContext, "is_done_login", false)) {
            MaLog.d(TAG, "onClick sync MagicDayConstant.sDoingSyncData = ", Boolean.toString(OnceConstant.sDoingSyncData));

            // A sync that is already running is not restarted, and a second tap then does nothing.
            if (!OnceConstant.sDoingSyncData) {
                // The flag is set only when syncDataToast returns true, so a refused request
                // leaves the indicator idle.
                boolean bSyncDataToast = ServerBackupManager.syncDataToast(OnceConstant.sContext);
                if (bSyncDataToast) {
                    OnceConstant.sDoingSyncData = true;
                    updateAutoSyncLayout(OnceConstant.sDoingSyncData);
                }
            }
        } else {
            Intent intent = new Intent(mContext, AuthUserActivity.class);
            intent.putExtra("extra_load_activity", 31);
            startActivity(intent);

            // Google Analytics - Signup - Start - Synchronization
            GoogleAnalyticsManager.trackEvent(mContext, "Signup", "Start", "Synchronization", null);
        }
    }

    public void clickAccountInfoChangePassword(View v) {
        changePassword();
    }

    public void clickAccountInfoLogOut(View v) {
        signOut();
    }

    public void clickAccountInfoSignDrop(View v) {
        signDrop();
    }

    private void updateAccountInfo() {

        String accountType = MaPreference.getPreferences(OnceConstant.sContext, "account_type", "");
        String accountId = MaPreference.getPreferences(OnceConstant.sContext, "account_id", "");
        User user = MalangAPI.getCurrentUser();
        // Without a current user the method returns before touching any view, so the icon, the
        // text and the password row keep their previous state.
        if (user == null) {
            return;
        }

        // Hidden first so that only the email branch below makes it visible again.
        mPasswordChangeLayout.setVisibility(View.GONE);

        // Two of the social types show the user's email, and the third derives the ID from the
        // stored value through getSNSOriginalId. Email accounts show the stored ID unchanged; so
        // does any unmatched type, which also keeps the current icon.
        if (accountType.equals("Facebook")) {
            mAccountIconView.setBackgroundResource(R.drawable.icon_login_f);
            accountId = user.getEmail();
        }
        else if (accountType.equals("Google+")) {
            mAccountIconView.setBackgroundResource(R.drawable.icon_login_g);
            accountId = MaAccountUtil.getSNSOriginalId(accountId);
        }
        else if (accountType.equals("Weibo")) {
            mAccountIconView.setBackgroundResource(R.drawable.icon_login_w);
            accountId = user.getEmail();
        }
        else if (accountType.equals("Email")) {
            mAccountIconView.setBackgroundResource(R.drawable.icon_login_e);
            mPasswordChangeLayout.setVisibility(View.VISIBLE);
        }

        // A null ID leaves the previous text in place.
        if (accountId != null) {
            mAccountTextView.setText(accountId);
        }
    }

    private void changePassword() {

        Intent intent = new Intent(this, ChangeAccountActivity.class);
        startActivity(intent);
        overridePendingTransition(R.anim.slide_enter_right, R.anim.slide_xdelta_stop);
    }

    private void signOut() {

        String title = MaResourceUtil.getStringResource(OnceConstant.sContext, R.string.setting_logout);
        String content = MaResourceUtil.getStringResource(OnceConstant.sContext, R.string.setting_logout_guide);
        String okString = "";
        String noString = "";

        MaDialogYesNo dialog = new MaDialogYesNo(mContext, title, content, okString, noString, new MaDialogYesNoCallback() {
            @Override
            public void onSelectYes() {
                // Checked first, so no sign-out request is sent while offline; the dialog simply
                // shows a toast.
                if (MaNetworkUtil.isOnline(OnceConstant.sContext) == false) {
                    MaToast.show(OnceConstant.sContext, R.string.msg_network_disconnect);
                    return;
                }

                // These are the same preference keys that onSuccess blanks below.
                String accountId = MaPreference.getPreferences(OnceConstant.sContext, "account_id", "");
                String accountPassword = MaPreference.getPreferences(OnceConstant.sContext, "account_password", "");

                AccountManager.signOut(mContext, accountId, accountPassword, new AccountManager.OnAccountListener() {
                    @Override
                    public void onSuccess() {
                        // After this, "is_done_login" is false, so the next sync tap routes to the
                        // sign-in screen.
                        MaPreference.setPreferences(OnceConstant.sContext, "KeyUserName", "");
                        MaPreference.setPreferences(OnceConstant.sContext, "KeyUserPassword", "");
                        MaPreference.setPreferences(OnceConstant.sContext, "account_id", "");
                        MaPreference.setPreferences(OnceConstant.sContext, "account_password", "");
                        MaPreference.setPreferences(OnceConstant.sContext, "is_done_login", false);

                        // Server data is deleted and the broadcast is sent before finish(), so
                        // both happen while this activity's context is still valid.
                        ServerBackupManager.deleteAllDataFromServer(mContext);

                        MessageHandlerManager.sendBroadcastEmpty(4);

                        finish();

                    }
                    @Override
                    public void onFailure(long code) {
                        // The failure code is ignored, and every failure shows the same message.
                        MaToast.show(mContext, MaResourceUtil.getStringResource(OnceConstant.sContext, R.string.signdrop_fail));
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

        Intent intent = new Intent(mContext, AccountWithDrawalActivity.class);
        // Request code 13 must match the check in onActivityResult.
        startActivityForResult(intent, 13);
        overridePendingTransition(R.anim.slide_enter_right, R.anim.slide_xdelta_stop);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        MaLog.i(TAG, "onActivityResult resultCode = ", Integer.toString(resultCode), " requestCode = ", Integer.toString(requestCode));

        // Only a successful withdrawal closes this screen; a cancelled one returns here unchanged.
        if(resultCode == Activity.RESULT_OK && requestCode == 13) {
            // 회원탈퇴 하면 액티비티도 종료하도록 한다.
            finish();
        }
    }

    private void updateLastSyncTime() {
        String lastSync = MaResourceUtil.getStringResource(mContext, R.string.setting_last_sync);
        // A missing or empty stored time clears the label and skips parsing entirely.
        String sLastSync = MaPreference.getPreferences(mContext, "server_last_sync_time", "");
        if (sLastSync == null || sLastSync.length() == 0) {
            mLastSyncTimeTextView.setText("");
            return;
        }

        Date dLastSync = new Date();
        // The stored string is parsed with this pattern. If parsing fails, dLastSync keeps its
        // initial value, the current time, and that time is what gets shown.
        SimpleDateFormat sufLastSync = new SimpleDateFormat("yyyy.MM.dd HH:mm");
        try {
            dLastSync = sufLastSync.parse(sLastSync);
        } catch (ParseException e) {
            e.printStackTrace();
        }

        String modifiedSync = "";
        // From API 18 the text comes from MaTimeUtil. Older versions format it here: month first
        // when the language is "EN", year first otherwise.
        if(Build.VERSION.SDK_INT >= 18) {
            modifiedSync = MaTimeUtil.getModifiedDate(dLastSync, "yyyy/MM/dd hh:mm");
        } else {
            SimpleDateFormat dateFormat;
            if(MaDeviceUtil.getLanguage().equals("EN")) {
                dateFormat = new SimpleDateFormat("MM.dd.yyyy HH:mm");
            } else {
                dateFormat = new SimpleDateFormat("yyyy.MM.dd HH:mm");
            }
            modifiedSync = dateFormat.format(dLastSync);
        }

        if (mLastSyncTimeTextView != null)
            mLastSyncTimeTextView.setText(lastSync + " " + modifiedSync);
    }

    /**
     * When true, shows the syncing text and spins the button once. When false, it checks local
     * tables for pending changes, picks one of two idle looks, and stops the spin.
     */
    private void updateAutoSyncLayout(boolean doingSync) {
        if (doingSync) {
            if (mDoingSyncTextView != null)
                mDoingSyncTextView.setText(MaResourceUtil.getStringResource(mContext, R.string.setting_sync_ing));
            if (mAutoSyncButton != null) {
                Animation rotateAnimation = AnimationUtils.loadAnimation(mContext, R.anim.rotate_once);
                rotateAnimation.setInterpolator(new LinearInterpolator());
                mAutoSyncButton.startAnimation(rotateAnimation);
            }
        } else {
            if (mDoingSyncTextView != null) {

                // Six lists from the history, calendar and contraceptive helpers are fetched.
                // Everything counts as saved only if all six are empty.
                ArrayList<HistoryData> listEmptyData = MagicdayHistoryDatabaseHelper.getEmptyInsertId(mContext);
                ArrayList<HistoryData> listNeedData = MagicdayHistoryDatabaseHelper.getDeletedHistory(mContext);

                ArrayList<CalendarData> listCalendarEmptyData = MagicdayDatabaseHelper.getEmptyInsertId(mContext);
                ArrayList<CalendarData> listCalendarNeedData = MagicdayDatabaseHelper.getDeletedCalendar(mContext);

                ArrayList<ContraceptiveData> listContraceptiveEmptyData = ContraceptiveDatabaseHelper.getEmptyInsertId(mContext);
                ArrayList<ContraceptiveData> listContraceptiveNeedData = ContraceptiveDatabaseHelper.getDeletedContraceptive(mContext);

                // A single non-empty list, even with one row, selects the please-save state:
                // darker text and the active refresh icon.
                if(listEmptyData.size()<= 0 && listCalendarEmptyData.size()<= 0 && listContraceptiveEmptyData.size()<= 0
                        && listNeedData.size() <= 0 && listCalendarNeedData.size() <= 0 && listContraceptiveNeedData.size() <= 0) {
                    mDoingSyncTextView.setText(MaResourceUtil.getStringResource(mContext, R.string.setting_all_data_save));
                    mDoingSyncTextView.setTextColor(getResources().getColor(R.color.color_bab7b4));
                    mLastSyncTimeTextView.setTextColor(getResources().getColor(R.color.color_99bab7b4));
                    mAutoSyncButton.setBackgroundResource(R.drawable.icon_refresh_off);
                } else {
                    mDoingSyncTextView.setText(MaResourceUtil.getStringResource(mContext, R.string.setting_please_save_data));
                    mDoingSyncTextView.setTextColor(getResources().getColor(R.color.color_424242));
                    mLastSyncTimeTextView.setTextColor(getResources().getColor(R.color.color_bab7b4));
                    mAutoSyncButton.setBackgroundResource(R.drawable.icon_refresh_on);
                }

            }
            // This runs even when the label is missing, so the rotation always stops once syncing
            // ends.
            if (mAutoSyncButton != null) {
                mAutoSyncButton.clearAnimation();
            }
        }
    }

    private static class MessageHandler extends Handler {

        /**
         * Held weakly so the handler kept by MessageHandlerManager does not keep a finished
         * activity alive. Messages that arrive after the activity is collected are dropped.
         */
        private final WeakReference<AccountInfoActivity> mActivity;
        public MessageHandler(AccountInfoActivity activity) {
            mActivity = new WeakReference<AccountInfoActivity>(activity);
        }

        @Override
        public void handleMessage(Message msg) {

            AccountInfoActivity activity = mActivity.get();
            if (activity != null) {
                activity.handleMessage(msg);
            }
        }
    };

    /**
     * Only codes 7 and 8 are handled; any other code is ignored.
     */
    private void handleMessage(Message msg) {

        switch (msg.what) {

            // sync state changed
            case 7:
                updateAutoSyncLayout(OnceConstant.sDoingSyncData);
                break;
            // last sync time changed
            case 8:
                updateLastSyncTime();
                break;
        }
    }
}
