/*
 * Runs the push settings screen, which has three switches. The master push switch is stored in the
 * "push_notification_lock_on" preference and mirrored to the OneSignal subscription. The marketing
 * and night-push switches reflect an AppTerms record that is read and written through
 * AppTermsUtils callbacks. Each time the screen comes to the front, updateLockButton draws the
 * master switch from the preference and then loads the two terms switches. Clicking a terms switch
 * flips its selected flag first, then setPushSatus saves both flags and redraws from the returned
 * AppTerms. One ProgressDialog is shown before each request and dismissed in both callbacks.
 */
package net.melvono.wzdworks.magicday.view.setting;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

import net.melvono.wzdworks.magicday.R;
import net.melvono.wzdworks.magicday.api.callback.MalangCallback;
import net.melvono.wzdworks.magicday.define.OnceConstant;
import net.melvono.wzdworks.magicday.manager.AccountManager;
import net.melvono.wzdworks.magicday.utility.MaPreference;
import net.melvono.wzdworks.magicday.utility.MaResourceUtil;
import net.melvono.wzdworks.magicday.utility.OneSignalUtil;
import net.melvono.wzdworks.magicday.view.base.BaseActivity;
import net.melvono.wzdworks.magicday.view.base.MaDialogYesNo;
import net.melvono.wzdworks.magicday.view.base.MaDialogYesNoCallback;
import net.melvono.wzdworks.magicday.view.terms.AppTerms;
import net.melvono.wzdworks.magicday.view.terms.AppTermsUtils;

public class SetPushActivity extends BaseActivity {
    private ImageView mPushLockView = null;
    private ImageView mMarketingPushView = null;
    private ImageView mNightPushView = null;
    /**
     * Shared by updateLockButton and setPushSatus; a request started by either one dismisses it,
     * whichever requests are still pending.
     */
    private ProgressDialog mProgressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_set_push);

        mPushLockView = (ImageView) findViewById(R.id.pushLockImageView);
        mMarketingPushView = (ImageView) findViewById(R.id.marketingPushImageView);
        mNightPushView = (ImageView) findViewById(R.id.nightPushImageView);

        mProgressDialog = new ProgressDialog(this);
        String stringResource = MaResourceUtil.getStringResource(OnceConstant.sContext, R.string.login_loading);
        mProgressDialog.setMessage(stringResource);
    }

    public void clickSetPushBack(View view) {
        finish();
        overridePendingTransition(R.anim.slide_xdelta_stop, R.anim.slide_exit_right);
    }

    public void clickSetPushOn(View view) {
        // isPushOn is the value the click asks for, not the current one. The preference defaults
        // to true, so on first use it reads true, negates to false and takes the confirmation
        // branch.
        boolean isPushOn = !MaPreference.getPreferences(OnceConstant.sContext, "push_notification_lock_on", true);
        // Turning push on needs no confirmation: the preference, the subscription and the switch
        // image are updated at once.
        if (isPushOn) {
            MaPreference.setPreferences(OnceConstant.sContext, "push_notification_lock_on", isPushOn);
            OneSignalUtil.setSubscription(isPushOn);
            updateLockButton();
        } else {
            // Turning push off asks for confirmation first
            String title = MaResourceUtil.getStringResource(OnceConstant.sContext, R.string.setting_alarm_push);
            String message = MaResourceUtil.getStringResource(OnceConstant.sContext, R.string.setting_alarm_push_off_warning);
            // Nothing changes unless the user picks yes; onSelectNo is empty, so the preference
            // stays true and the switch stays on.
            MaDialogYesNo maDialogYesNo = new MaDialogYesNo(mContext, title, message, "", "", new MaDialogYesNoCallback() {
                @Override
                public void onSelectYes() {
                    boolean isPushOn = false;
                    MaPreference.setPreferences(OnceConstant.sContext, "push_notification_lock_on", isPushOn);
                    OneSignalUtil.setSubscription(isPushOn);
                    updateLockButton();
                }

                @Override
                public void onSelectNo() {

                }
            }, R.style.PopupDialog);
            maDialogYesNo.show();
        }
    }

    public void clickSetMarketingPushOn(View view) {
        // The flag is flipped before the request so setPushSatus sends the new value. The
        // background is only redrawn when the response arrives, and onException flips the flag
        // back.
        mMarketingPushView.setSelected(!mMarketingPushView.isSelected());
        setPushSatus(mMarketingPushView);
    }

    public void clickSetNightPushOn(View view) {
        mNightPushView.setSelected(!mNightPushView.isSelected());
        setPushSatus(mNightPushView);
    }

    /**
     * Also runs after every master switch change, so toggling the master switch refetches the
     * marketing and night switches as well.
     */
    private void updateLockButton() {
        if (mProgressDialog != null) {
            mProgressDialog.show();
        }

        boolean isPushOn = MaPreference.getPreferences(OnceConstant.sContext, "push_notification_lock_on", true);

        // The master switch image is set synchronously from the preference, before the terms
        // request returns.
        int imageResource = isPushOn ? R.drawable.switch_on : R.drawable.switch_off;
        mPushLockView.setBackgroundResource(imageResource);

        boolean isDoneLogin = MaPreference.getPreferences(mContext, "is_done_login", false);
        // A user id is sent only when the login preference is set; otherwise null is passed to
        // AppTermsUtils.
        String userId = isDoneLogin ? AccountManager.getUser().getId() : null;

        AppTermsUtils.getAppTermsInfo(this, userId, new MalangCallback<AppTerms>() {
            @Override
            public void onResponse(AppTerms appTerms) {
                // A failing dismiss is only printed, so the switch update below still runs.
                try {
                    if (mProgressDialog != null) {
                        mProgressDialog.dismiss();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // The selected flag is taken from the terms record first, and the background is
                // then chosen from that flag.
                mMarketingPushView.setSelected(appTerms.isMarketing());
                mMarketingPushView.setBackgroundResource(mMarketingPushView.isSelected() ? R.drawable.switch_on : R.drawable.switch_off);

                mNightPushView.setSelected(appTerms.isNightPush());
                mNightPushView.setBackgroundResource(mNightPushView.isSelected() ? R.drawable.switch_on : R.drawable.switch_off);
            }

            @Override
            public void onException(int code, Exception exception) {
                try {
                    if (mProgressDialog != null) {
                        mProgressDialog.dismiss();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    private void setPushSatus(final View view) {
        if (mProgressDialog != null) {
            mProgressDialog.show();
        }

        boolean isDoneLogin = MaPreference.getPreferences(mContext, "is_done_login", false);
        String userId = isDoneLogin ? AccountManager.getUser().getId() : null;
        // Both current switch flags are sent whichever one was clicked, together with the fixed
        // values true, true, false. A click on either switch therefore rewrites both stored
        // settings.
        AppTermsUtils.setAppTermsInfo(this, userId, true, true, false, mMarketingPushView.isSelected(), mNightPushView.isSelected(), new MalangCallback<AppTerms>() {
            @Override
            public void onResponse(AppTerms appTerms) {
                try {
                    if (mProgressDialog != null) {
                        mProgressDialog.dismiss();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                mMarketingPushView.setSelected(appTerms.isMarketing());
                mMarketingPushView.setBackgroundResource(mMarketingPushView.isSelected() ? R.drawable.switch_on : R.drawable.switch_off);

                mNightPushView.setSelected(appTerms.isNightPush());
                mNightPushView.setBackgroundResource(mNightPushView.isSelected() ? R.drawable.switch_on : R.drawable.switch_off);

                // The toast appears only when the marketing switch was clicked and the returned
                // record has marketing on. createdMarketing is read as epoch milliseconds and
                // formatted in the device's default time zone as yyyy-MM-dd HH:mm:ss with English
                // digits. It is appended in parentheses to the notice text.
                if (view == mMarketingPushView && appTerms.isMarketing()) {
                    final SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH);
                    Calendar receiveDate = Calendar.getInstance();
                    receiveDate.setTimeInMillis(appTerms.createdMarketing());
                    final String formattedDate = dateFormat.format(receiveDate.getTime());

                    String message = getString(R.string.app_marketing_push_dialog_complete_noti) + " (" + formattedDate + ")";

                    Toast toast = Toast.makeText(SetPushActivity.this, message, Toast.LENGTH_LONG);
                    toast.show();
                }
            }

            @Override
            public void onException(int code, Exception exception) {
                try {
                    if (mProgressDialog != null) {
                        mProgressDialog.dismiss();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Undoes the flip made in the click handler. The background was never changed, so
                // only the flag needs restoring.
                view.setSelected(!view.isSelected());
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloads every switch each time the screen becomes visible, so changes made elsewhere
        // show up.
        updateLockButton();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Uses the same exit animation as clickSetPushBack, so the hardware back key and the
        // on-screen back button look alike.
        overridePendingTransition(R.anim.slide_xdelta_stop, R.anim.slide_exit_right);
    }
}
