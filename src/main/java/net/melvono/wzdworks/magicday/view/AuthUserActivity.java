/*
 * Runs a dimmed, full-screen sign-in screen where the user must tick an agreement box, which opens
 * a terms screen, before signing in with Weibo, Google, Facebook or email. Each SNS path gets a
 * user id from its SDK, calls AccountManager.signIn with an id and password derived from it, and
 * on success stores account preferences, pulls the account's server data and refreshes the profile
 * preferences. Failure code 201 leads to sign-up, collecting an email first when the SDK gave
 * none, and 1401 asks for confirmation before a forced sign-in. getAllDataFromServer loads
 * histories, contraceptives and calendars on worker threads, and an atomic counter over the
 * history and calendar loads makes the last of them broadcast message 2. handleMessage answers
 * that message by notifying the calling screen, syncing, and closing through completeAuth, which
 * first submits the saved terms result when one exists.
 */
package net.melvono.wzdworks.magicday.view;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.Task;
import com.google.gson.JsonElement;
import com.cyrelix.android.widget.ScalableLayout;
import com.sina.weibo.sdk.auth.AuthInfo;
import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.auth.WeiboAuthListener;
import com.sina.weibo.sdk.auth.sso.SsoHandler;
import com.sina.weibo.sdk.exception.WeiboException;

import java.lang.ref.WeakReference;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import net.melvono.wzdworks.magicday.R;
import net.melvono.wzdworks.magicday.alarm.OnceAlarmManager;
import net.melvono.wzdworks.magicday.api.MalangAPI;
import net.melvono.wzdworks.magicday.api.callback.MalangCallback;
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
import net.melvono.wzdworks.magicday.manager.MagazineManager;
import net.melvono.wzdworks.magicday.manager.MessageHandlerManager;
import net.melvono.wzdworks.magicday.manager.PeriodManager;
import net.melvono.wzdworks.magicday.manager.ServerBackupManager;
import net.melvono.wzdworks.magicday.utility.MaAccountUtil;
import net.melvono.wzdworks.magicday.utility.MaLog;
import net.melvono.wzdworks.magicday.utility.MaNetworkUtil;
import net.melvono.wzdworks.magicday.utility.MaPreference;
import net.melvono.wzdworks.magicday.utility.MaResourceUtil;
import net.melvono.wzdworks.magicday.view.base.BaseActivity;
import net.melvono.wzdworks.magicday.view.base.MaDialogYesNo;
import net.melvono.wzdworks.magicday.view.base.MaDialogYesNoCallback;
import net.melvono.wzdworks.magicday.view.base.MaToast;
import net.melvono.wzdworks.magicday.view.terms.AppTerms;
import net.melvono.wzdworks.magicday.view.terms.AppTermsActivity;
import net.melvono.wzdworks.magicday.view.terms.AppTermsUtils;

import org.json.JSONObject;

public class AuthUserActivity extends BaseActivity {
    private final String TAG = "AuthUserActivity";

    /**
     * Request code for the Google sign-in intent; onActivityResult sends results with this code to
     * handleSignInResult.
     */
    public static final int REQUEST_CODE_SIGN_IN = 0x1401;

    public static final String WEIBO_APP_KEY = "YOUR_WEIBO_APP_KEY";
    public static final String WEIBO_REDIRECT_URL = "https://api.weibo.com/oauth2/default.html";
    /**
     * Comma-separated Weibo permissions requested with the key and redirect URL when loginWeibo
     * builds its AuthInfo.
     */
    public static final String WEIBO_SCOPE =
            "email,direct_messages_read,direct_messages_write,"
                    + "friendships_groups_read,friendships_groups_write,statuses_to_me_read,"
                    + "follow_app_official_microblog,invitation_write";

    /**
     * Built again on each Weibo login click. The SsoHandler is kept in a field so that
     * onActivityResult can pass unmatched request codes back to it.
     */
    private AuthInfo	mAuthInfo;
    private SsoHandler mSsoHandler;
    private GoogleSignInClient googleSignInClient;
    /**
     * Created on the first Facebook login and reused after that. onActivityResult forwards
     * unmatched results to it, which is how the Facebook login result reaches the registered
     * callback.
     */
    private CallbackManager mCallbackManager;

    /**
     * Result Intent from the terms screen (request 7724), stored whether or not it was accepted.
     * completeAuth submits it before finishing only when it is non-null.
     */
    private Intent mTermsIntent;

    /**
     * Its activated state is the agreement flag; every login method checks it and shows
     * permission_confirm_agree while it is off.
     */
    private ImageView mCheckAgreeImageView;
    private TextView mCheckAgreeTextView;

    /**
     * Registered with MessageHandlerManager in onCreate and removed in onDestroy, so app-wide
     * broadcasts such as message 2 reach handleMessage only while this screen exists.
     */
    private Handler mMessageHandler = new MessageHandler(AuthUserActivity.this);
    private ProgressDialog mProgressDialog;
    /**
     * Last SNS user id from Weibo, Google or Facebook. The request 16 result carries only the SNS
     * type and email, so sign-up after the email screen relies on this value.
     */
    private String mUserId = "";
    /**
     * Screen code read from the launching intent. After a server load, handleMessage sends it a
     * boolean broadcast; 0 means no screen is notified.
     */
    private int mLoadActivity = 0;

    /**
     * Written by the history worker thread and read when message 2 is handled, so both flags are
     * volatile. mIsServerHistory is true only after server histories were inserted, and
     * mIsExistHistory is true when local history already had rows before that insert.
     */
    private volatile boolean mIsServerHistory = false;
    private volatile boolean mIsExistHistory = false;
    /**
     * Counts the outstanding history and calendar loads. The contraceptive load is not counted and
     * never decrements it.
     */
    private final AtomicInteger mPendingLoads = new AtomicInteger();

    protected void onCreate(Bundle savedInstanceState) {
        // Keeps the window full size with a transparent background and a 0.9 dim behind it, so the
        // screen this one covers stays faintly visible.
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_auth_user);
        getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        WindowManager.LayoutParams layoutParams = getWindow().getAttributes();
        layoutParams.flags |= WindowManager.LayoutParams.FLAG_DIM_BEHIND;
        layoutParams.dimAmount = 0.9f;
        getWindow().setAttributes(layoutParams);

        mCheckAgreeImageView = (ImageView) findViewById(R.id.checkAgreeImageView);
        // The agreement box starts unticked each time the screen is created, so every visit needs
        // a fresh agreement.
        mCheckAgreeImageView.setBackgroundResource(R.drawable.checkbox_1_off);
        mCheckAgreeImageView.setActivated(false);
        mCheckAgreeTextView = (TextView) findViewById(R.id.checkAgreeTextView);
        mCheckAgreeTextView.setTextColor(getResources().getColor(R.color.white));
        mCheckAgreeTextView.setActivated(false);

        ScalableLayout googleLayout = (ScalableLayout) findViewById(R.id.googleLayout);
        GoogleApiAvailability googleApiAvailability = GoogleApiAvailability.getInstance();
        int resultCode = googleApiAvailability.isGooglePlayServicesAvailable(mContext);
        // Hides the Google button when Play services are missing. loginGooglePlus checks again in
        // case it is called anyway.
        if (resultCode != ConnectionResult.SUCCESS) {
            googleLayout.setVisibility(View.GONE);
        }

        // Requests the email scope on top of default sign-in. handleSignInResult uses the account
        // name as the user id.
        GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestEmail()
                .build();
        googleSignInClient = GoogleSignIn.getClient(this, gso);

        // One dialog is shared by every path. Sign-in callbacks and message 2 dismiss it, and each
        // dismiss checks isShowing or catches exceptions so that a dialog which is already gone
        // does no harm.
        mProgressDialog = new ProgressDialog(mContext);
        String loadMsg = MaResourceUtil.getStringResource(OnceConstant.sContext, R.string.login_loading);
        mProgressDialog.setMessage(loadMsg);
        MessageHandlerManager.addHandler(mMessageHandler);

        // 탭했던 페이지를 구한다. (계정 완료시 데이터 갱신용)
        Intent intent = getIntent();
        if (intent != null) {
            // Defaults to 0 when the extra is missing, so no screen gets a broadcast after
            // loading.
            mLoadActivity = intent.getIntExtra("extra_load_activity", 0);
            MaLog.i(TAG, "onCreate mLoadActivity = ", Integer.toString(mLoadActivity));
        }
    }

    @Override
    protected void onActivityResult(int requestCode,int resultCode,Intent data){
        super.onActivityResult(requestCode, resultCode, data);

        // Request codes: 16 is the email input screen, 17 the email sign-up or login screen,
        // REQUEST_CODE_SIGN_IN the Google chooser and 7724 the terms screen; any other code goes
        // to the Weibo and Facebook SDK handlers.
        switch (requestCode) {
            case 16:
                // The email screen returns the SNS type and email. Gender is "F" when the stored
                // gender preference is true and "M" otherwise, and the birth year is sent as a
                // string. isUseId is false, so the entered email, not mUserId, becomes the account
                // email.
                if (resultCode == RESULT_OK) {
                    String snsType = data.getStringExtra("ExtraSNSType");
                    String userEmail = data.getStringExtra("ExtraSNSEmail");
                    String gender = "M";
                    boolean isWomen = AccountManager.getPreferenceUserGender();
                    if (isWomen) {
                        gender = "F";
                    }
                    String birthday = Integer.toString(AccountManager.getPreferenceUserBirthYear());

                    signUp(snsType, mUserId, false, userEmail, birthday, gender, "Y");
                }
                break;

            case 17:
                if (resultCode == RESULT_OK) {
                    boolean isSuccess = data.getBooleanExtra("account_auth_success", false);
                    // A first login pushes the locally entered profile to the server and closes at
                    // once. A returning account broadcasts 3, loads its server data and refreshes
                    // preferences, and closing waits for message 2.
                    if (isSuccess) {
                        boolean isFirst = data.getBooleanExtra("account_auth_success_first", false);
                        if (isFirst) {
                            MessageHandlerManager.sendBroadcastEmpty(1);
                            updateUserInfoInit();
                            completeAuth();
                        } else {
                            MessageHandlerManager.sendBroadcastEmpty(3);
                            getAllDataFromServer(mContext);
                            updateUserInfo();
                        }
                    }
                }
                break;

            case REQUEST_CODE_SIGN_IN:
                // The Google Task is handled at once; a failed or cancelled sign-in shows up as an
                // ApiException inside handleSignInResult.
                Task<GoogleSignInAccount> task = GoogleSignIn.getSignedInAccountFromIntent(data);
                handleSignInResult(task);
                break;

            case 7724:
                // A declined terms screen turns the agreement box back off, so the login buttons
                // refuse again until the user agrees.
                if (RESULT_OK != resultCode) {
                    mCheckAgreeImageView.setActivated(false);
                    mCheckAgreeImageView.setBackgroundResource(R.drawable.checkbox_1_off);
                    mCheckAgreeTextView.setTextColor(getResources().getColor(R.color.white));
                }
                // Stored even when null; completeAuth then just finishes without a terms update.
                mTermsIntent = data;
                break;

            default:
                // Each SDK handler exists only if its login was started from this screen, so null
                // checks guard both forwards.
                if (mSsoHandler != null) {
                    mSsoHandler.authorizeCallBack(requestCode, resultCode, data);
                }
                if (mCallbackManager != null) {
                    mCallbackManager.onActivityResult(requestCode, resultCode, data);
                }
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Stops broadcasts from reaching this screen once it is destroyed. The handler's weak
        // reference also lets a late message find no activity.
        MessageHandlerManager.removeHandler(mMessageHandler);
    }

    /**
     * Static so it holds the activity only weakly; a message that arrives after the activity is
     * collected is dropped.
     */
    private static class MessageHandler extends Handler {
        private final WeakReference<AuthUserActivity> mActivity;

        public MessageHandler(AuthUserActivity activity) {
            mActivity = new WeakReference<AuthUserActivity>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            AuthUserActivity activity = mActivity.get();
            if (activity != null) {
                activity.handleMessage(msg);
            }
        }
    }

    /**
     * If terms data is present, shows progress and submits it with the account id when
     * "is_done_login" is true, otherwise with null. Both callbacks finish, so a failed terms
     * update never keeps the screen open. Without terms data it finishes at once.
     */
    private void completeAuth() {
        if (mTermsIntent != null) {
            if (mProgressDialog != null) {
                mProgressDialog.show();
            }

            AppTermsUtils.updateTermsAndConditions(this, (MaPreference.getPreferences(this, "is_done_login", false) ? AccountManager.getUser().getId() : null), mTermsIntent, new MalangCallback<AppTerms>() {
                @Override
                public void onResponse(AppTerms appTerms) {
                    try {
                        // dismiss can throw if the dialog's window is already detached, so the
                        // error is only printed and finish still runs.
                        mProgressDialog.dismiss();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    finish();
                }

                @Override
                public void onException(int i, Exception e) {
                    try {
                        mProgressDialog.dismiss();
                    } catch (Exception ee) {
                        ee.printStackTrace();
                    }

                    finish();
                }
            });
        } else {
            finish();
        }
    }

    private void handleMessage(Message msg) {
        // Only message 2, broadcast by onLoadDone once both counted loads end, is handled. Other
        // broadcast values pass through.
        if (msg.what == 2) {
            if (mProgressDialog != null && mProgressDialog.isShowing()) {
                try {
                    mProgressDialog.dismiss();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            // With server histories loaded, any non-zero caller screen gets whether local history
            // existed before the insert. Otherwise only screen 30 is told, and then the flag is
            // false. Example: mLoadActivity 30 and an empty server history list give a broadcast
            // of (30, false).
            if (mIsServerHistory) {
                if (mLoadActivity != 0) {
                    MessageHandlerManager.sendBroadcastBoolean(mLoadActivity, mIsExistHistory);
                }
                // Both flags are reset in either branch so that the next load starts clean.
                mIsServerHistory = false;
                mIsExistHistory = false;
            } else {
                if (mLoadActivity == 30) {
                    MessageHandlerManager.sendBroadcastBoolean(mLoadActivity, mIsExistHistory);
                }
                mIsServerHistory = false;
                mIsExistHistory = false;
            }
            // Runs after the local database has been filled from the server, then confirms success
            // and closes through completeAuth.
            ServerBackupManager.syncData(mContext);

            MaToast.show(mContext, MaResourceUtil.getStringResource(mContext, R.string.login_successful));
            completeAuth();
        }
    }

    public void loginWeibo(View view) {
        // Offline users get a toast and nothing else starts; the agreement check comes second.
        if (!MaNetworkUtil.isOnline(mContext)) {
            MaToast.show(mContext, R.string.no_network_connection_toast);
            return;
        }

        if (mCheckAgreeImageView.isActivated()) {
            try {
                // Any exception while setting up Weibo authorization is printed and the click does
                // nothing more.
                mAuthInfo = new AuthInfo(this, WEIBO_APP_KEY, WEIBO_REDIRECT_URL, WEIBO_SCOPE);

                mSsoHandler = new SsoHandler(AuthUserActivity.this, mAuthInfo);
                mSsoHandler.authorize(new WeiboAuthListener() {
                    public void onWeiboException(WeiboException error) {
                        if (mProgressDialog != null && mProgressDialog.isShowing()) {
                            mProgressDialog.dismiss();
                        }
                    }

                    public void  onComplete(Bundle values) {
                        // The dialog is dismissed first in every Weibo outcome so it cannot stay
                        // on screen.
                        if (mProgressDialog != null && mProgressDialog.isShowing()) {
                            mProgressDialog.dismiss();
                        }
                        if (mContext == null) {
                            return;
                        }

                        // Only a token whose session is valid is used; any other token gives the
                        // login_fail toast.
                        Oauth2AccessToken token = Oauth2AccessToken.parseAccessToken(values);
                        if (token.isSessionValid()) {
                            // userId is final for the nested callbacks, and mUserId keeps a copy
                            // for the email-screen result, which lacks the id.
                            final String userId = token.getUid();
                            mUserId = token.getUid(); 
                            // The SNS id comes from the type "Weibo" and the uid, and the password
                            // from the uid alone. enforceSignIn makes the same call but passes
                            // true as the first flag.
                            AccountManager.signIn(mContext, MaAccountUtil.getSNSId("Weibo", userId), MaAccountUtil.getSNSPassword(userId), new AccountManager.OnAccountListener() {
                                @Override
                                public void onSuccess() {
                                    if (mContext != null) {
                                        // Stores the credentials and login state so later launches
                                        // and completeAuth see a finished login, then broadcasts 3
                                        // and starts the server load.
                                        MaPreference.setPreferences(OnceConstant.sContext, "account_type", "Weibo");
                                        MaPreference.setPreferences(OnceConstant.sContext, "account_id", MaAccountUtil.getSNSId("Weibo", userId));
                                        MaPreference.setPreferences(OnceConstant.sContext, "account_password", MaAccountUtil.getSNSPassword(userId));
                                        MaPreference.setPreferences(OnceConstant.sContext, "is_done_login", true);
                                        MaPreference.setPreferences(OnceConstant.sContext, "is_done_sign_up", true);
                                        MessageHandlerManager.sendBroadcastEmpty(3);

                                        getAllDataFromServer(mContext);
                                        updateUserInfo();
                                    }
                                }

                                @Override
                                public void onFailure(long code) {
                                    // 201 means no account exists yet. Weibo gives no email here,
                                    // so the email input screen opens and its result (request 16)
                                    // completes sign-up.
                                    if (code == 201L) {
                                        if (mContext != null) {
                                            Intent intent = new Intent(mContext, InputEmailActivity.class);
                                            intent.putExtra("ExtraSNSType", "Weibo");
                                            startActivityForResult(intent, 16);
                                            overridePendingTransition(R.anim.slide_enter_right, R.anim.slide_xdelta_stop);
                                        }
                                    } else if (code == 1401L) {
                                        String title = MaResourceUtil.getStringResource(AuthUserActivity.this, R.string.login_login_confirm);
                                        String msg = MaResourceUtil.getStringResource(AuthUserActivity.this, R.string.login_login_confirm_message);
                                        String btnYes = MaResourceUtil.getStringResource(AuthUserActivity.this, R.string.btn_login);
                                        String btnNo = MaResourceUtil.getStringResource(AuthUserActivity.this, R.string.btn_cancel);
                                      new MaDialogYesNo(AuthUserActivity.this, title, msg, btnYes, btnNo,
                                                new MaDialogYesNoCallback(){
                                                    @Override
                                                    public void onSelectYes() {
                                                        enforceSignIn("Weibo", userId);
                                                    }

                                                    @Override
                                                    public void onSelectNo() {
                                                        AuthUserActivity.this.finish();
                                                    }

                                        }, R.style.PopupDialog).show();
                                    } else if (code == 403L) {
                                        MaToast.show(mContext, MaResourceUtil.getStringResource(mContext, R.string.login_fail_incorrect));

                                    } else if (code == 913L) {
                                        MaToast.show(mContext, MaResourceUtil.getStringResource(mContext, R.string.signup_failure_already_exist));

                                    } else {
                                        MaToast.show(mContext, MaResourceUtil.getStringResource(mContext, R.string.login_fail_network));
                                    }
                                }
                            }, false, true);
                        } else {
                            MaToast.show(mContext, MaResourceUtil.getStringResource(mContext, R.string.login_fail));
                        }
                    }

                    public void onCancel() {
                        // Cancelling Weibo only clears the dialog; the screen stays open for
                        // another try.
                        if (mProgressDialog != null && mProgressDialog.isShowing()) {
                            mProgressDialog.dismiss();
                        }
                    }
                });
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            // Shown by every login method while the agreement box is off.
            MaToast.show(mContext, MaResourceUtil.getStringResource(mContext, R.string.permission_confirm_agree));
        }
    }

    public void loginGooglePlus(View view) {
        if (!MaNetworkUtil.isOnline(mContext)) {
            MaToast.show(mContext, R.string.no_network_connection_toast);
            return;
        }

        if (mCheckAgreeImageView.isActivated()) {
            // Checked again at click time because the button is only hidden in onCreate.
            GoogleApiAvailability googleApiAvailability = GoogleApiAvailability.getInstance();
            int resultCode = googleApiAvailability.isGooglePlayServicesAvailable(mContext);
            if (resultCode != ConnectionResult.SUCCESS) {
                MaToast.show(mContext, "GooglePlayService is not available");
            } else {
                Intent signInIntent = googleSignInClient.getSignInIntent();
                // The chooser result comes back through onActivityResult with
                // REQUEST_CODE_SIGN_IN.
                startActivityForResult(signInIntent, REQUEST_CODE_SIGN_IN);
            }
        } else {
            MaToast.show(mContext, MaResourceUtil.getStringResource(mContext, R.string.permission_confirm_agree));
        }
    }

    private void handleSignInResult(Task<GoogleSignInAccount> task) {
        try {
            // getResult throws ApiException when sign-in failed or was cancelled; the catch below
            // dismisses the dialog and logs the status code.
            GoogleSignInAccount account = task.getResult(ApiException.class);

            if (account != null) {
                // The Google account name becomes the user id and, at sign-up, the account email
                // as well.
                mUserId = account.getAccount().name; 
                if (mProgressDialog != null) {
                    mProgressDialog.show();
                }

                AccountManager.signIn(mContext, MaAccountUtil.getSNSId("Google+", mUserId), MaAccountUtil.getSNSPassword(mUserId), new AccountManager.OnAccountListener() {
                    @Override
                    public void onSuccess() {
                        if (mProgressDialog != null && mProgressDialog.isShowing()) {
                            mProgressDialog.dismiss();
                        }

                        if (mContext == null) {
                            MaToast.show(mContext, MaResourceUtil.getStringResource(mContext, R.string.login_fail_title));
                        } else {
                            // Same stored values as the other SNS paths, with "Google+" as the
                            // type.
                            MaPreference.setPreferences(OnceConstant.sContext, "account_type", "Google+");
                            MaPreference.setPreferences(OnceConstant.sContext, "account_id", MaAccountUtil.getSNSId("Google+", mUserId));
                            MaPreference.setPreferences(OnceConstant.sContext, "account_password", MaAccountUtil.getSNSPassword(mUserId));
                            MaPreference.setPreferences(OnceConstant.sContext, "is_done_login", true);
                            MaPreference.setPreferences(OnceConstant.sContext, "is_done_sign_up", true);
                            MessageHandlerManager.sendBroadcastEmpty(3);
                            getAllDataFromServer(mContext);
                            updateUserInfo();
                        }
                    }

                    @Override
                    public void onFailure(long code) {
                        if (mProgressDialog != null && mProgressDialog.isShowing()) {
                            mProgressDialog.dismiss();
                        }

                        if (mContext == null) {
                            MaToast.show(mContext, MaResourceUtil.getStringResource(mContext, R.string.login_fail_title));
                            return;
                        }

                        // Unlike Weibo and Facebook, Google signs up at once with no email screen,
                        // because isUseId true makes the account name the email.
                        if (code == 201L) {
                            String gender = "M";
                            boolean isWomen = AccountManager.getPreferenceUserGender();
                            if (isWomen) {
                                gender = "F";
                            }
                            String birthday = Integer.toString(AccountManager.getPreferenceUserBirthYear());
                            signUp("Google+", mUserId, true, mUserId, birthday, gender, "Y");
                        } else if (code == 1401L) {
                            String title = MaResourceUtil.getStringResource(AuthUserActivity.this, R.string.login_login_confirm);
                            String msg = MaResourceUtil.getStringResource(AuthUserActivity.this, R.string.login_login_confirm_message);
                            String btnYes = MaResourceUtil.getStringResource(AuthUserActivity.this, R.string.btn_login);
                            String btnNo = MaResourceUtil.getStringResource(AuthUserActivity.this, R.string.btn_cancel);
                          new MaDialogYesNo(AuthUserActivity.this, title, msg, btnYes, btnNo,
                                    new MaDialogYesNoCallback(){
                                        @Override
                                        public void onSelectYes() {
                                            enforceSignIn("Google+", mUserId);
                                        }

                                        @Override
                                        public void onSelectNo() {
                                            AuthUserActivity.this.finish();
                                        }

                            }, R.style.PopupDialog).show();
                        } else if (code == 403L) {
                            MaToast.show(mContext, MaResourceUtil.getStringResource(mContext, R.string.login_fail_incorrect));

                        } else if (code == 913L) {
                            MaToast.show(mContext, MaResourceUtil.getStringResource(mContext, R.string.signup_failure_already_exist));

                        } else {
                            MaToast.show(mContext, MaResourceUtil.getStringResource(mContext, R.string.login_fail_network));
                        }
                    }
                }, false, true);
            }
        } catch (ApiException e) {
            // The dialog was shown only if an account was returned; dismissing it here covers the
            // case where getResult throws.
            if (mProgressDialog != null && mProgressDialog.isShowing()) {
                mProgressDialog.dismiss();
            }

            Log.w(TAG, "signInResult:failed code=" + e.getStatusCode());
        }
    }

    public void loginFacebook(View view) {
        if (!MaNetworkUtil.isOnline(mContext)) {
            MaToast.show(mContext, R.string.no_network_connection_toast);
            return;
        }

        if (mCheckAgreeImageView.isActivated()) {
            // registerCallback runs on every click, so the callback below is the one in effect for
            // this login.
            if (mCallbackManager == null) {
                mCallbackManager = CallbackManager.Factory.create();
            }

            LoginManager.getInstance().registerCallback(mCallbackManager, new FacebookCallback<LoginResult>() {
                @Override
                public void onSuccess(final LoginResult loginResult) {
                    // After SDK login, a Graph "me" request fetches name and email. Its callback
                    // logs out of the SDK before anything else, so later work depends only on the
                    // app's own account.
                    GraphRequest request = GraphRequest.newMeRequest(
                            loginResult.getAccessToken(),
                            new GraphRequest.GraphJSONObjectCallback() {
                                @Override
                                public void onCompleted(JSONObject object, GraphResponse response) {
                                    LoginManager.getInstance().logOut();

                                    // A missing response object or user id ends the flow silently,
                                    // without a toast.
                                    if (object != null) {
                                        final String userId = loginResult.getAccessToken().getUserId();

                                        if (userId != null) {
                                            mUserId = userId; 
                                            // optString returns an empty string when "email" is
                                            // absent, which the 201 branch treats as no email.
                                            final String email = object.optString("email");
                                            MaLog.d(TAG, "call userId = ", userId, " email = ", email);

                                            if (mContext != null) {
                                                AccountManager.signIn(mContext, MaAccountUtil.getSNSId("Facebook", userId), MaAccountUtil.getSNSPassword(userId), new AccountManager.OnAccountListener() {
                                                    @Override
                                                    public void onSuccess() {
                                                        if (mContext != null) {
                                                            MaPreference.setPreferences(OnceConstant.sContext, "account_type", "Facebook");
                                                            MaPreference.setPreferences(OnceConstant.sContext, "account_id", MaAccountUtil.getSNSId("Facebook", userId));
                                                            MaPreference.setPreferences(OnceConstant.sContext, "account_password", MaAccountUtil.getSNSPassword(userId));
                                                            MaPreference.setPreferences(OnceConstant.sContext, "is_done_login", true);
                                                            MaPreference.setPreferences(OnceConstant.sContext, "is_done_sign_up", true);
                                                            MessageHandlerManager.sendBroadcastEmpty(3);
                                                            getAllDataFromServer(mContext);
                                                            updateUserInfo();
                                                        }
                                                    }

                                                    @Override
                                                    public void onFailure(long code) {
                                                        MaLog.i(TAG, "onFailure code = ", Long.toString(code));
                                                        if (code == 201L) {
                                                            if (mContext != null) {
                                                                // Without a Facebook email the email screen collects
                                                                // one (request 16). With one, sign-up runs directly
                                                                // and isUseId false sends that email.
                                                                if (email == null || email.length() == 0) {
                                                                    Intent intent = new Intent(mContext, InputEmailActivity.class);
                                                                    intent.putExtra("ExtraSNSType", "Facebook");
                                                                    startActivityForResult(intent, 16);
                                                                    overridePendingTransition(R.anim.slide_enter_right, R.anim.slide_xdelta_stop);
                                                                } else {
                                                                    String gender = "M";
                                                                    boolean isWomen = AccountManager.getPreferenceUserGender();
                                                                    if (isWomen) {
                                                                        gender = "F";
                                                                    }
                                                                    String birthday = Integer.toString(AccountManager.getPreferenceUserBirthYear());
                                                                    signUp("Facebook", userId, false, email, birthday, gender, "Y");
                                                                }
                                                            }

                                                        } else if (code == 1401L) {
                                                            String title = MaResourceUtil.getStringResource(AuthUserActivity.this, R.string.login_login_confirm);
                                                            String msg = MaResourceUtil.getStringResource(AuthUserActivity.this, R.string.login_login_confirm_message);
                                                            String btnYes = MaResourceUtil.getStringResource(AuthUserActivity.this, R.string.btn_login);
                                                            String btnNo = MaResourceUtil.getStringResource(AuthUserActivity.this, R.string.btn_cancel);
                                                          new MaDialogYesNo(AuthUserActivity.this, title, msg, btnYes, btnNo,
                                                                    new MaDialogYesNoCallback(){
                                                                        @Override
                                                                        public void onSelectYes() {
                                                                            enforceSignIn("Facebook", userId);
                                                                        }

                                                                        @Override
                                                                        public void onSelectNo() {
                                                                            AuthUserActivity.this.finish();
                                                                        }

                                                            }, R.style.PopupDialog).show();
                                                        } else if (code == 403L) {
                                                            MaToast.show(mContext, MaResourceUtil.getStringResource(mContext, R.string.login_fail_incorrect));

                                                        } else if (code == 913L) {
                                                            MaToast.show(mContext, MaResourceUtil.getStringResource(mContext, R.string.signup_failure_already_exist));

                                                        } else {
                                                            MaToast.show(mContext, MaResourceUtil.getStringResource(mContext, R.string.login_fail_network));
                                                        }
                                                    }
                                                }, false, true);
                                            }
                                        }
                                    }
                                }
                            });
                    Bundle parameters = new Bundle();
                    // Limits the Graph response to the name and email fields; only email is read.
                    parameters.putString("fields", "name, email");
                    request.setParameters(parameters);
                    request.executeAsync();
                }

                @Override
                public void onCancel() {
                    try{
                        LoginManager.getInstance().logOut();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onError(FacebookException error) {
                    try{
                        LoginManager.getInstance().logOut();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });

            // Public profile and email are requested; the result reaches the callback above
            // through mCallbackManager in onActivityResult.
            LoginManager.getInstance().logInWithReadPermissions(
                    this,
                    Arrays.asList(
                            "public_profile", "email"));
        } else {
            MaToast.show(mContext, MaResourceUtil.getStringResource(mContext, R.string.permission_confirm_agree));
        }
    }

    /**
     * isUseId picks the account email: the SNS id for Google, which passes (name, true, name), or
     * the given email for Facebook and the email screen. The agreement argument is always "Y" from
     * the callers shown.
     */
    private void signUp(final String snsType, final String id, boolean isUseId, final String email, final String birthday, final String gender, String agreement) {
        MaLog.i(TAG, "signUp snsType = ", snsType, " id = ", id, " googlePlus = ", Boolean.toString(isUseId), " email = ", email, " birthday = ", birthday, " gender = ", gender, " agreement = ", agreement);

        // The SNS id is derived from type and id, and the password from the id alone, matching the
        // values used at sign-in.
        AccountManager.signUp(this, MaAccountUtil.getSNSId(snsType, id), MaAccountUtil.getSNSPassword(id), (isUseId ? id : email), birthday, gender, agreement, new AccountManager.OnAccountListener() {
            @Override
            public void onSuccess() {
                if (mContext != null) {
                    MaLog.i(TAG, "signUp onSuccess"); 
                    MaToast.show(mContext, MaResourceUtil.getStringResource(mContext, R.string.signup_success));

                    MaPreference.setPreferences(OnceConstant.sContext, "account_type", snsType);
                    MaPreference.setPreferences(OnceConstant.sContext, "account_id", MaAccountUtil.getSNSId(snsType, id));
                    MaPreference.setPreferences(OnceConstant.sContext, "account_password", MaAccountUtil.getSNSPassword(id));
                    MaPreference.setPreferences(OnceConstant.sContext, "is_done_login", true);
                    MaPreference.setPreferences(OnceConstant.sContext, "is_done_sign_up", true);
                    // A new account broadcasts 1, as the first-time email path does, and skips the
                    // server data load because there is nothing to pull.
                    MessageHandlerManager.sendBroadcastEmpty(1);

                    // Only these three types log an analytics event; any other type logs nothing.
                    if (snsType.equals("Facebook")) {
                        GoogleAnalyticsManager.trackEvent(AuthUserActivity.this, "Signup", "End", "Facebook", null);
                    } else if (snsType.equals("Google+")) {
                        GoogleAnalyticsManager.trackEvent(AuthUserActivity.this, "Signup", "End", "GooglePlus", null);
                    } else if (snsType.equals("Weibo")) {
                        GoogleAnalyticsManager.trackEvent(AuthUserActivity.this, "Signup", "End", "Weibo", null);
                    }

                    // Pushes the user info, then closes through completeAuth, which also submits
                    // the terms result.
                    ServerBackupManager.updateUserInfo();

                    completeAuth();
                }
            }

            @Override
            public void onFailure(long code) {
                if (mContext != null) {
                    MaLog.i(TAG, "signUp onFailure code = ", Long.toString(code));
                    // 913 means the account already exists; any other code gets the general
                    // failure toast. Both close the screen.
                    if (code == 913L) {
                        MaToast.show(mContext, MaResourceUtil.getStringResource(mContext, R.string.signup_failure_already_exist));
                    } else {
                        MaToast.show(mContext, MaResourceUtil.getStringResource(mContext, R.string.signup_failure));
                    }

                    finish();
                }
            }
        });
    }

    public void loginEmail(View view) {
        if (!MaNetworkUtil.isOnline(mContext)) {
            MaToast.show(mContext, R.string.no_network_connection_toast);
            return;
        }

        if (mCheckAgreeImageView.isActivated()) {
            // The email screen reports back through request 17, saying whether this is the
            // account's first login.
            Intent intent = new Intent(mContext, SignupLoginActivity.class);
            startActivityForResult(intent, 17);
            overridePendingTransition(R.anim.slide_enter_right, R.anim.slide_xdelta_stop);
        } else {
            MaToast.show(mContext, MaResourceUtil.getStringResource(mContext, R.string.permission_confirm_agree));
        }
    }

    /**
     * Used only after the user confirms the 1401 dialog. It repeats the SNS sign-in with the first
     * flag true, and does nothing when mContext is null.
     */
    private void enforceSignIn(final String snsType, final String userId) {
        if (mContext == null) {
            return;
        }

        AccountManager.signIn(mContext, MaAccountUtil.getSNSId(snsType, userId), MaAccountUtil.getSNSPassword(userId), new AccountManager.OnAccountListener() {
            @Override
            public void onSuccess() {
                // On success it follows the normal SNS path: store credentials, broadcast 3, load
                // server data and refresh preferences.
                MaPreference.setPreferences(OnceConstant.sContext, "account_type", snsType);
                MaPreference.setPreferences(OnceConstant.sContext, "account_id", MaAccountUtil.getSNSId(snsType, userId));
                MaPreference.setPreferences(OnceConstant.sContext, "account_password", MaAccountUtil.getSNSPassword(userId));
                MaPreference.setPreferences(OnceConstant.sContext, "is_done_login", true);
                MaPreference.setPreferences(OnceConstant.sContext, "is_done_sign_up", true);
                MessageHandlerManager.sendBroadcastEmpty(3);
                getAllDataFromServer(mContext);
                updateUserInfo();
            }

            @Override
            public void onFailure(long code) {
                MaLog.i(TAG, "onFailure code = ", Long.toString(code));

                // 201 and 1401 are not handled here, so they fall through to the network failure
                // toast.
                if (code == 403L) {
                    MaToast.show(mContext, MaResourceUtil.getStringResource(mContext, R.string.login_fail_incorrect));

                } else if (code == 913L) {
                    MaToast.show(mContext, MaResourceUtil.getStringResource(mContext, R.string.signup_failure_already_exist));

                } else {
                    MaToast.show(mContext, MaResourceUtil.getStringResource(mContext, R.string.login_fail_network));
                }
            }
        }, true, true);
    }

    public void getAllDataFromServer(final Context context) {
        // The counter is set to 2 before any request starts, so a callback that finishes early can
        // never hit zero too soon.
        mPendingLoads.set(2);
        try {
            // show may throw if the window is no longer valid; the load still runs.
            mProgressDialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }

        // The outer thread starts all three requests. Each response with data spawns its own
        // thread for database work, so the loads finish in any order.
        new Thread(new Runnable() {
            @Override public void run() {
                // History
                MalangAPI.getAllHistories(context, new MalangCallback<List<HistoryData>> () {
                    @Override
                    public void onResponse(final List<HistoryData> histories) {
                        // A null or empty history list counts down at once, with no database
                        // change.
                        if (histories != null && histories.size() > 0) {
                            MaLog.i(TAG, "getAllHistories onResponse response count = ", Integer.toString(histories.size()));

                            new Thread(
                                    new Runnable() {
                                        @Override public void run() {
                                            // Local history is checked before the insert, so
                                            // mIsExistHistory records whether rows existed before
                                            // the server data arrived.
                                            if (MagicdayHistoryDatabaseHelper.getHistoryAllData(mContext).size() > 0) {
                                                mIsExistHistory = true;
                                            }
                                            // After inserting, the cycle, term and date step are
                                            // recalculated, because the alarms reset below and the
                                            // listeners of message 101 depend on that data.
                                            MagicdayHistoryDatabaseHelper.insertHistoryServer(context, histories);
                                            PeriodManager.calMensesCycle();
                                            PeriodManager.calMensesTerm();
                                            PeriodManager.calcDateStep(OnceConstant.sContext);

                                            //알람
                                            OnceAlarmManager.resetAlarm(OnceConstant.sContext);

                                            //DB 입력을 위한 메시지 통보
                                            MessageHandlerManager.sendBroadcastEmpty(101);

                                            // Drops today's magazine item, presumably so it is
                                            // rebuilt for the new history.
                                            MagazineManager.removeTodayItem();

                                            MaLog.i(TAG, "getAllHistories onResponse insert done");
                                            // The flag is set before onLoadDone so it is visible
                                            // if this call triggers message 2.
                                            mIsServerHistory = true;
                                            onLoadDone();
                                        }
                                    }
                            ).start();

                        } else {
                            onLoadDone();
                        }
                    }

                    @Override
                    public void onException(int errorCode, Exception exception) {
                        MaLog.e(TAG, "getAllHistories onException errorCode = ", Integer.toString(errorCode));
                        // A failed history request still counts down, so the dialog and message 2
                        // do not wait forever.
                        onLoadDone();
                    }
                });

                // Contraceptive
                MalangAPI.getAllContraceptive(context, new MalangCallback<List<ContraceptiveData>>() {
                    @Override
                    public void onResponse(final List<ContraceptiveData> contraceptives) {
                        // Contraceptive data is outside the counter, so this thread may finish
                        // after message 2 has been handled.
                        if (contraceptives != null && contraceptives.size() > 0) {
                            MaLog.d(TAG, "getAllContraceptive contraceptiveList count = ", Integer.toString(contraceptives.size()));
                            new Thread(new Runnable() {
                                @Override
                                public void run() {
                                    // The contraceptive alarm is removed before the data is
                                    // replaced and registered again only when the new data is
                                    // valid; then message 400 is broadcast.
                                    OnceAlarmManager.unregisterContraceptiveAlarm(context);
                                    ContraceptiveDatabaseHelper.insertDataServer(context, contraceptives);
                                    PeriodManager.calcDateStep(context);

                                    OnceAlarmManager.resetAlarm(context);
                                    if(ContraceptiveDatabaseHelper.isValidContraceptive(context)) {
                                        OnceAlarmManager.registerContraceptiveAlarm(context);
                                    }
                                    MessageHandlerManager.sendBroadcastEmpty(400);
                                }
                            }).start();

                        } else {
                            MaLog.d(TAG, "getAllContraceptive response null");
                        }
                    }

                    // Left empty: this load is not counted, so a failure needs no countdown.
                    @Override
                    public void onException(int errorCode, Exception exception) {
                    }
                });

                // Calendar
                MalangAPI.getAllCalendars(context, new MalangCallback<List<CalendarData>>() {
                    @Override
                    public void onResponse(final List<CalendarData> calendars) {
                        if (calendars != null && calendars.size() > 0) {
                            MaLog.d(TAG, "getAllCalendars calendars count = ", Integer.toString(calendars.size()));
                            new Thread(
                                    new Runnable() {
                                        @Override public void run() {
                                            // The insert finishes before the countdown, so message
                                            // 2 never arrives ahead of the calendar rows.
                                            MagicdayDatabaseHelper.insertDataServer(context, calendars);
                                            onLoadDone();
                                            MaLog.d(TAG, "getAllCalendars calendars done");
                                        }
                                    }
                            ).start();
                        } else {
                            // A null or empty calendar list counts down at once.
                            onLoadDone();
                        }
                    }

                    @Override
                    public void onException(int errorCode, Exception exception) {
                        MaLog.e(TAG, "getAllCalendars onException errorCode = ", Integer.toString(errorCode));
                        onLoadDone();
                    }
                });
            }
        }).start();
    }

    private void onLoadDone() {
        // Only the call that takes the count to exactly 0 broadcasts 2. Example: history finishes
        // (2 to 1), then calendar finishes (1 to 0) and broadcasts. Any extra call goes negative
        // and sends nothing.
        if (mPendingLoads.decrementAndGet() == 0) {
            MessageHandlerManager.sendBroadcastEmpty(2);
        }
    }

    /**
     * Copies the locally entered profile values into the account preferences and pushes each one
     * to the server. The four requests run independently and their results are ignored.
     */
    private void updateUserInfoInit() {
        {
            // Gender defaults to women, giving "F"; "M" is sent only when "is_women_local" is
            // false.
            boolean isWomen = MaPreference.getPreferences(OnceConstant.sContext, "is_women_local", true);
            String gender = "F";
            if (!isWomen) {
                gender = "M";
            }
            AccountManager.setPreferenceUserGender(isWomen);
            AccountManager.updateGender(OnceConstant.sContext, gender, new AccountManager.OnAccountListener() {
                @Override
                public void onSuccess() { }

                @Override
                public void onFailure(long code) { }
            });
        }

        {
            // A birth year never entered reads as 0 and is sent as "0".
            int birthYear = MaPreference.getPreferences(OnceConstant.sContext, "birth_year_local", 0);
            AccountManager.setPreferenceUserBirthYear(birthYear);
            AccountManager.updateBirthYear(OnceConstant.sContext, Integer.toString(birthYear), new AccountManager.OnAccountListener() {
                @Override
                public void onSuccess() { }

                @Override
                public void onFailure(long code) { }
            });
        }

        {
            // Defaults to false, which sends "N".
            Boolean prepare = MaPreference.getPreferences(OnceConstant.sContext, "prepare_local", false);
            String preparePregnancy = "N";
            if (prepare) {
                preparePregnancy = "Y";
            }
            AccountManager.setPreferencePreparePregnancy(prepare);
            AccountManager.updatePreparePregnancy(OnceConstant.sContext, preparePregnancy, new AccountManager.OnAccountListener() {
                @Override
                public void onSuccess() { }

                @Override
                public void onFailure(long code) { }
            });
        }

        {
            // Defaults to "kg" when no local unit was saved.
            String measureWeight = MaPreference.getPreferences(OnceConstant.sContext, "measure_weight_local", "kg");
            AccountManager.setPreferenceMeasureWeight(measureWeight);
            AccountManager.updateWeightUnit(OnceConstant.sContext, measureWeight, new AccountManager.OnAccountListener() {
                @Override
                public void onSuccess() { }

                @Override
                public void onFailure(long code) { }
            });
        }
    }

    /**
     * Reloads the profile preferences from the current server user and returns when there is none.
     * Each field is optional and left unchanged when absent.
     */
    private void updateUserInfo() {
        User user = MalangAPI.getCurrentUser();

        if (user == null) {
            return;
        }

        if (user.has("Gender")) {
            JsonElement jsonElement = user.get("Gender");
            if (jsonElement != null) {
                // toString on a string element keeps its JSON quotes, so they are stripped.
                // Example: a stored "F" prints with quotes, becomes F and sets the women flag to
                // true.
                String gender = jsonElement.toString();
                gender = gender.replace("\"", "");
                MaLog.d(TAG, "updateUserInfo gender = ", gender);

                AccountManager.setPreferenceUserGender(gender.equals("F"));
            }
        }

        if (user.has("BirthDay")) {
            JsonElement jsonElement = user.get("BirthDay");
            if (jsonElement != null) {
                String birthYear = jsonElement.toString();
                birthYear = birthYear.replace("\"", "");
                MaLog.d(TAG, "updateUserInfo birthYear = ", birthYear);

                // A non-numeric birth year is ignored and the previous preference stays.
                try {
                    int year = Integer.parseInt(birthYear);
                    AccountManager.setPreferenceUserBirthYear(year);
                } catch (Exception e) {

                }
            }
        }

        if (user.has("PreParePregnancy")) {
            JsonElement jsonElement = user.get("PreParePregnancy");
            if (jsonElement != null) {
                String prepare = jsonElement.toString();
                prepare = prepare.replace("\"", "");
                MaLog.d(TAG, "updateUserInfo gender = ", prepare);

                // Only "Y" counts as preparing; any other value stores false.
                AccountManager.setPreferencePreparePregnancy(prepare.equals("Y") ? true : false);
            }
        }

        if (user.has("WeightUnit")) {
            JsonElement jsonElement = user.get("WeightUnit");
            if (jsonElement != null) {
                String weight = jsonElement.toString();
                weight = weight.replace("\"", "");
                MaLog.d(TAG, "updateUserInfo Weight = ", weight);

                // Any unit other than exactly "kg" is stored as "lb".
                AccountManager.setPreferenceMeasureWeight(weight.equals("kg") ? "kg" : "lb");
            }
        }
    }

    public void clickAgreePermission(View v) {
        // Toggles the agreement. Turning it on opens the terms screen (request 7724), whose result
        // can turn it back off; turning it off only restyles the box and text.
        mCheckAgreeImageView.setActivated(!mCheckAgreeImageView.isActivated());

        if (mCheckAgreeImageView.isActivated()) {
            mCheckAgreeImageView.setBackgroundResource(R.drawable.checkbox_1_on);
            mCheckAgreeTextView.setTextColor(getResources().getColor(R.color.color_ff6753));

            Intent intent = new Intent(this, AppTermsActivity.class);
            intent.putExtra("INTENT_STRING_CATEGORY", "auth");
            startActivityForResult(intent, 7724);
        } else {
            mCheckAgreeImageView.setBackgroundResource(R.drawable.checkbox_1_off);
            mCheckAgreeTextView.setTextColor(getResources().getColor(R.color.white));
        }
    }
}
