/*
 * Shows a settings screen with three stored preferences (lock on/off, weight unit and first day of
 * the week) and lets the user change them or restore data from a backup file. onResume refreshes
 * the three labels from preferences each time the screen returns to the front. Weight unit and
 * week start are picked in MaStringPicker, started for result with request codes 3 and 12.
 * onActivityResult compares the pick with the stored value and saves it only after a yes/no
 * dialog. The restore row appears only when RestoreDataManager reports a file, and on API 23 and
 * up it first goes through a storage permission request answered in onRequestPermissionsResult.
 */
package net.melvono.wzdworks.magicday.view.setting;

import android.Manifest;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.view.View;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;

import com.cyrelix.android.widget.ScalableLayout;

import java.lang.ref.WeakReference;

import net.melvono.wzdworks.magicday.R;
import net.melvono.wzdworks.magicday.define.OnceConstant;
import net.melvono.wzdworks.magicday.manager.AccountManager;
import net.melvono.wzdworks.magicday.manager.GoogleAnalyticsManager;
import net.melvono.wzdworks.magicday.manager.MessageHandlerManager;
import net.melvono.wzdworks.magicday.manager.PeriodManager;
import net.melvono.wzdworks.magicday.manager.RestoreDataManager;
import net.melvono.wzdworks.magicday.utility.MaLog;
import net.melvono.wzdworks.magicday.utility.MaPreference;
import net.melvono.wzdworks.magicday.utility.MaResourceUtil;
import net.melvono.wzdworks.magicday.view.base.BaseActivity;
import net.melvono.wzdworks.magicday.view.base.MaDialogConfirm;
import net.melvono.wzdworks.magicday.view.base.MaDialogConfirmCallback;
import net.melvono.wzdworks.magicday.view.base.MaDialogYesNo;
import net.melvono.wzdworks.magicday.view.base.MaDialogYesNoCallback;
import net.melvono.wzdworks.magicday.view.base.MaStringPicker;
import net.melvono.wzdworks.magicday.view.calendar.MensesInfoActivity;

/**
 * Implements the permission callback so that the result of the request made with
 * REQUEST_READ_STORAGE arrives in onRequestPermissionsResult below.
 */
public class UserSetActivity extends BaseActivity implements ActivityCompat.OnRequestPermissionsResultCallback {

    /**
     * Registered with MessageHandlerManager in onCreate and removed in onDestroy, so broadcasts
     * reach this screen only during that span.
     */
    final Handler mMessageHandler = new MessageHandler(this);

    private final String TAG = getClass().getSimpleName().trim();
    private TextView mLockOnTextView = null;
    private TextView mWeightTextView = null;
    private TextView mStartWeekTextView = null;

    /**
     * Request code for the single storage permission request; onRequestPermissionsResult ignores
     * results carrying any other code.
     */
    private int REQUEST_READ_STORAGE = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_user_set);
        mLockOnTextView = (TextView)findViewById(R.id.lockOnTextView);
        mWeightTextView = (TextView)findViewById(R.id.weightTextView);
        mStartWeekTextView = (TextView)findViewById(R.id.startWeekTextView);

        // Checked once in onCreate, so the restore row does not reappear or vanish on resume if
        // the file changes while the screen is open.
        final boolean isExist = RestoreDataManager.isMagicdayFileExist();
        MaLog.d(TAG, "isExist = ", Boolean.toString(isExist));

        View prepareLineView = findViewById(R.id.prepareLineView);
        ScalableLayout loadMagicDayLayout = (ScalableLayout)findViewById(R.id.loadMagicDayDataLayout);
        // The separator line and the restore row are toggled together; GONE also removes their
        // space from the layout, not just their drawing.
        if(isExist) {
            prepareLineView.setVisibility(View.VISIBLE);
            loadMagicDayLayout.setVisibility(View.VISIBLE);
        } else {
            prepareLineView.setVisibility(View.GONE);
            loadMagicDayLayout.setVisibility(View.GONE);
        }

        // Paired with removeHandler in onDestroy; MessageHandler only weakly references this
        // activity.
        MessageHandlerManager.addHandler( mMessageHandler );
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Done in onResume rather than onCreate so values changed in LockActivity are shown when
        // this screen comes back.
        updateLockInfo();
        updateWeightInfo();
        updateWeekStartInfo();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        MessageHandlerManager.removeHandler( mMessageHandler );
    }

    private void updateLockInfo() {
        String on = MaResourceUtil.getStringResource(OnceConstant.sContext, R.string.title_on);
        String off = MaResourceUtil.getStringResource(OnceConstant.sContext, R.string.title_off);

        // Defaults to false, so the label reads the "off" string when the lock preference has
        // never been written.
        boolean isSetLock = MaPreference.getPreferences(OnceConstant.sContext, "lock_screen_on", false);
        String text = isSetLock ? on : off;

        mLockOnTextView.setText(text);
    }

    private void updateWeightInfo() {
        // The stored unit string is shown as is; onActivityResult compares picker results against
        // this same string, so stored values and picker entries must be identical text.
        String weightUnit = AccountManager.getPreferenceMeasureWeight();
        mWeightTextView.setText(weightUnit);
    }

    private void updateWeekStartInfo() {

        //default value when no start day has been saved
        String defStartDay = MaResourceUtil.getStringResource(mContext, R.string.setting_first_day_sunday);

        // The preference holds the displayed day text itself rather than an index, so whatever
        // string the picker returned is shown unchanged.
        String startDay = MaPreference.getPreferences(mContext, "user_week_start_day", defStartDay);
        mStartWeekTextView.setText(startDay);
    }

    public void clickUseSetClose(View v) {
        finish();
    }

    /**
     * Opens LockActivity; any change made there is picked up by updateLockInfo in onResume on
     * return.
     */
    public void clickUserSetLock(View v) {
        Intent intent = new Intent(mContext, LockActivity.class);
        startActivity( intent );
        // Must come right after startActivity to apply to that transition.
        overridePendingTransition(R.anim.slide_enter_right, R.anim.slide_xdelta_stop);
    }

    public void clickUserSetWeight(View v) {
        // The current unit is sent with the two choices, kg first then lb, under the picker's
        // extra keys.
        String currentWeight = AccountManager.getPreferenceMeasureWeight();
        String[] strWeight = new String[] {
                MaResourceUtil.getStringResource(mContext, R.string.setting_weight_kg),
                MaResourceUtil.getStringResource(mContext, R.string.setting_weight_lb)
        };

        Intent intent = new Intent(mContext, MaStringPicker.class);
        intent.putExtra("extra_picker_string_array", strWeight);
        intent.putExtra("extra_picker_current_string", currentWeight);

        // Request code 3 routes the picker result to the weight branch of onActivityResult.
        startActivityForResult(intent, 3);
        overridePendingTransition(R.anim.slide_enter_bottom, R.anim.slide_xdelta_stop);
    }

    public void clickUserSetStartWeek(View v) {
        String monday = MaResourceUtil.getStringResource(mContext ,R.string.setting_first_day_monday);
        String sunday = MaResourceUtil.getStringResource(mContext, R.string.setting_first_day_sunday);
        // Uses the same Sunday default as updateWeekStartInfo and case 12, so all three agree when
        // nothing has been saved.
        String currentDay = MaPreference.getPreferences(mContext, "user_week_start_day", sunday);

        String[] strDayOfWeek = new String[] {monday, sunday};

        Intent intent = new Intent(mContext, MaStringPicker.class);

        intent.putExtra("extra_picker_string_array", strDayOfWeek);
        intent.putExtra("extra_picker_current_string", currentDay);
        // Request code 12 routes the picker result to the week-start branch of onActivityResult.
        startActivityForResult(intent, 12);
        overridePendingTransition(R.anim.slide_enter_bottom, R.anim.slide_xdelta_stop);
    }

    public void clickUserSetLoadMagicDay(View v) {
        // Runtime permission checks apply only from API 23; on older versions the popup is shown
        // directly.
        if(Build.VERSION.SDK_INT >= 23) {
            if (ActivityCompat.checkSelfPermission(mActivity, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                String title = MaResourceUtil.getStringResource(mContext, R.string.load_magicday_popup_title);
                String msg = MaResourceUtil.getStringResource(mContext, R.string.load_magicday_xml_permission_guide);

                // A guide dialog comes before the system request; only onSelectConfirm issues it,
                // and pressing back does nothing, so the restore is not offered.
                new MaDialogConfirm(mContext, title, msg, new MaDialogConfirmCallback() {
                    @Override
                    public void onSelectConfirm() {
                        ActivityCompat.requestPermissions(mActivity,
                                new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, REQUEST_READ_STORAGE);
                    }

                    @Override
                    public void onBackPressed() {

                    }
                }, R.style.PopupDialog).show();
            } else {
                showPopupLoadMagicDay();
            }
        } else {
            showPopupLoadMagicDay();
        }
    }

    private void showPopupLoadMagicDay() {
        String title = MaResourceUtil.getStringResource(mContext, R.string.load_magicday_popup_title);
        String msg = MaResourceUtil.getStringResource(mContext, R.string.load_magicday_popup_msg);
        String stringYes = MaResourceUtil.getStringResource(mContext, R.string.btn_load);
        String stringNo = MaResourceUtil.getStringResource(mContext, R.string.btn_cancel);

        // Yes schedules the restore; No does nothing.
        new MaDialogYesNo(mContext, title, msg, stringYes, stringNo, new MaDialogYesNoCallback() {
            @Override
            public void onSelectYes() {
                // The progress dialog is created when this Runnable is constructed, that is
                // immediately on Yes, while run executes 100 ms later on the current thread's
                // looper, giving the dialog a chance to draw before the restore work.
                new Handler().postDelayed(new Runnable() {
                    String message = MaResourceUtil.getStringResource(OnceConstant.sContext, R.string.login_loading);
                    final ProgressDialog progressDialog = ProgressDialog.show(mContext, "", message);

                    @Override
                    public void run() {
                        // Order matters: history preferences are restored and migrated, the backup
                        // file is loaded, and only then are cycle, term and date step
                        // recalculated, so the calculations see the loaded data.
                        PeriodManager.restorePreferenceHistory(OnceConstant.sContext);
                        PeriodManager.migrateOldHistory();
                        progressDialog.dismiss();
                        RestoreDataManager.loadMagicDayBackupFile(mContext, false);
                        PeriodManager.calMensesCycle();
                        PeriodManager.calMensesTerm();
                        PeriodManager.calcDateStep(OnceConstant.sContext);
                    }
                }, 100);
            }

            @Override
            public void onSelectNo() {

            }
        }, R.style.PopupDialog).show();
    }

    /**
     * Static so it holds no implicit reference to the activity; the activity is reached only
     * through the weak reference.
     */
    static private class MessageHandler extends Handler {
        private final WeakReference<UserSetActivity> mActivity;

        public MessageHandler(UserSetActivity activity) {
            mActivity = new WeakReference<UserSetActivity>(activity);
        }
        @Override
        public void handleMessage(Message msg) {
            // Null once the activity has been garbage collected, in which case the message is
            // dropped.
            UserSetActivity activity = mActivity.get();

            if(activity != null) {
                activity.handleMessage(msg);
            }
        }
    };

    private void handleMessage(Message msg) {
        // Only message code 321 is handled, by opening MensesInfoActivity and logging a screen
        // event; all other codes are ignored.
        if(msg.what == 321) {
            startActivity( new Intent(mContext, MensesInfoActivity.class) );
            GoogleAnalyticsManager.trackEvent(mContext, "Screen", "PeriodList", null, null);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        MaLog.i(TAG, "onActivityResult resultCode = ", Integer.toString(resultCode), " requestCode = ", Integer.toString(requestCode));

        // A cancelled picker, or any result other than OK, leaves the settings untouched.
        if(resultCode != Activity.RESULT_OK) {
            return;
        }

        switch (requestCode) {
            case 3:
                // The picker returns its choice under "extra_picker_string"; if it equals the
                // stored unit, for example kg picked while kg is stored, no dialog is shown, while
                // picking lb opens the confirmation.
                final String weight = data.getStringExtra("extra_picker_string");
                if(weight.equals(AccountManager.getPreferenceMeasureWeight())) {
                    return;
                }

                String title = MaResourceUtil.getStringResource(mContext, R.string.setting_change_weight_unit);
                String guide = MaResourceUtil.getStringResource(mContext, R.string.setting_weight_unit_guide);
                String confirm = MaResourceUtil.getStringResource(mContext, R.string.btn_confirm);
                String cancel = MaResourceUtil.getStringResource(mContext, R.string.btn_cancel);

                new MaDialogYesNo(mContext,
                        title, guide,
                        confirm, cancel, new MaDialogYesNoCallback() {
                    @Override
                    public void onSelectYes() {
                        // The unit is saved locally first; AccountManager.updateWeightUnit is
                        // called only when is_done_login is true, and its callbacks are empty, so
                        // the local value stays whether that call succeeds or fails.
                        AccountManager.setPreferenceMeasureWeight(weight);
                        boolean isDoneLogin = MaPreference.getPreferences(OnceConstant.sContext, "is_done_login", false);
                        if(isDoneLogin) {
                            AccountManager.updateWeightUnit(OnceConstant.sContext, weight, new AccountManager.OnAccountListener() {
                                @Override
                                public void onSuccess() {

                                }

                                @Override
                                public void onFailure(long what) {

                                }
                            });
                        }
                        // Runs for both logged-in and logged-out users, so the label always
                        // reflects the newly saved unit.
                        updateWeightInfo();
                    }

                    @Override
                    public void onSelectNo() {

                    }
                }, R.style.PopupDialog).show();

                break;

            case 12:
                final String startDay = data.getStringExtra("extra_picker_string");

                String defStartDay = MaResourceUtil.getStringResource(mContext, R.string.setting_first_day_sunday);
                // Uses the same Sunday default, so picking Sunday when nothing has been saved
                // returns without a dialog.
                if(startDay.equals(MaPreference.getPreferences(mContext, "user_week_start_day", defStartDay))) {
                    return;
                }

                String title2 = MaResourceUtil.getStringResource(mContext, R.string.setting_change_first_day_week);
                String guide2 = MaResourceUtil.getStringResource(mContext, R.string.setting_change_first_day_guide);
                String ok = MaResourceUtil.getStringResource(mContext, R.string.btn_confirm);
                String no = MaResourceUtil.getStringResource(mContext, R.string.btn_cancel);

                new MaDialogYesNo(mContext,
                        title2, guide2,
                        ok, no, new MaDialogYesNoCallback() {
                    @Override
                    public void onSelectYes() {
                        // Saves the picked text, shows it, and sends code 403 through
                        // MessageHandlerManager to every handler registered there.
                        MaPreference.setPreferences(mContext, "user_week_start_day", startDay);
                        mStartWeekTextView.setText(startDay);
                        updateWeekStartInfo();
                        MessageHandlerManager.sendBroadcastEmpty(403);
                    }

                    @Override
                    public void onSelectNo() {

                    }
                }, R.style.PopupDialog).show();

                break;
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        MaLog.d(TAG, "onRequestPermissionsResult requestCode = ", Integer.toString(requestCode));
        if(requestCode == REQUEST_READ_STORAGE) {
            // The length check sends an empty result array, as Android delivers when the request
            // is interrupted, to the else branch along with a denial.
            if(grantResults.length == 1 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                showPopupLoadMagicDay();
            } else {
                // On denial, opens this app's details screen in system settings, addressed with a
                // "package:" URI; the restore popup is not shown until the row is tapped again.
                Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                intent.addCategory(Intent.CATEGORY_DEFAULT);
                intent.setData(Uri.parse("package:" + getPackageName()));
                startActivity(intent);
            }
        }
    }

}
