/*
 * Starts the app process. It shares the application context through static fields, then init loads
 * and migrates alarm data, recalculates period values, reschedules alarms, starts the Facebook and
 * OneSignal SDKs and sets up a cash button SDK. The registered lifecycle callbacks track the
 * current activity. They also show the screen lock when an activity resumes more than three
 * seconds after the last pause, except for the lock and intro screens.
 */
package net.melvono.wzdworks.magicday;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;

import androidx.multidex.MultiDex;

import com.zenrovel.sdk.cashbutton.CashButtonConfig;
import com.zenrovel.sdk.cashbutton.CashButtonPosition;
import com.zenrovel.sdk.cashbutton.core.service.CashNotifyModel;
import com.facebook.FacebookSdk;

import net.melvono.wzdworks.magicday.alarm.OnceAlarmManager;
import net.melvono.wzdworks.magicday.define.MagicDayConstant;
import net.melvono.wzdworks.magicday.define.OnceConstant;
import net.melvono.wzdworks.magicday.manager.AccountManager;
import net.melvono.wzdworks.magicday.manager.AlarmDataManager;
import net.melvono.wzdworks.magicday.manager.PeriodManager;
import net.melvono.wzdworks.magicday.manager.ScreenLockManager;
import net.melvono.wzdworks.magicday.utility.OneSignalUtil;
import net.melvono.wzdworks.magicday.view.IntroActivity;
import net.melvono.wzdworks.magicday.view.setting.LockPasswordActivity;

public class MagicDayApplication extends Application {
    private final static String TAG = "MagicDayApplication";
    /**
     * Set on every activity creation and cleared when that activity is destroyed, so it holds the
     * most recently created activity while it is alive.
     */
    public static Activity mCurrentActivity;

    /**
     * Holds the millisecond time of the last pause, or of the last lock or intro resume. Its
     * initial 0 makes the first resume always pass the three-second check.
     */
    private long mLastTimeStamp = 0L;

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // MultiDex must be installed here, before onCreate, so that classes in secondary dex files
        // can load during startup.
        MultiDex.install(this);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Both constant classes end up holding the same application context, and it is assigned
        // before init() runs.
        OnceConstant.sContext = getApplicationContext();

        if (OnceConstant.sContext == null) {
            OnceConstant.sContext = getApplicationContext();
        }
        MagicDayConstant.sContext = OnceConstant.sContext;

        init();
    }

    private void init() {
        AccountManager.init(this);

        AlarmDataManager.loadMensesAlarmData(this);
        AlarmDataManager.loadPregnancyAlarmData(this);

        AlarmDataManager.migrateAlarmData(this);
        AlarmDataManager.migrationAlarmInfo(this);

        PeriodManager.calMensesCycle();
        PeriodManager.calMensesTerm();
        PeriodManager.calcDateStep(this);


        // Alarms are rescheduled on every process start, after the alarm data is loaded and
        // migrated and the period values are recalculated.
        OnceAlarmManager.resetAlarm(this);
        OnceAlarmManager.resetContraceptiveAlarm(this);

        FacebookSdk.sdkInitialize(this);

        OneSignalUtil.startInit(this);

        // The callbacks are registered before the cash button block, so they are in place even if
        // that block throws.
        initRegisterActivityLifecycleCallbacks();

        // Any exception while building or initialising the cash button SDK is printed and
        // swallowed, so startup still completes.
        try{
            CashNotifyModel notifyModel = new CashNotifyModel(
                    this,
                    false,
                    getString(R.string.app_name),
                    R.mipmap.ic_launcher_round,
                    0
            );
                CashButtonConfig.initializer(
                        this,
                        CashButtonPosition.END,
                        notifyModel
                );

        }catch (Exception e){
            e.printStackTrace();
        }
    }

    @Override
    public void onTerminate() {
        super.onTerminate();
    }

    private void initRegisterActivityLifecycleCallbacks() {
        registerActivityLifecycleCallbacks(new ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle bundle) {
                mCurrentActivity = activity;
            }

            @Override
            public void onActivityStarted(Activity activity) {
            }

            @Override
            public void onActivityResumed(Activity activity) {
                try {
                    // Example: a pause at 10000 ms and a resume at 12000 ms is within 3000 ms, so
                    // no lock is shown. A resume at 14000 ms shows it. Moving between the app's
                    // own activities pauses one and resumes the next within this gap.
                    if (System.currentTimeMillis() - mLastTimeStamp > 3000L) {

                        // The lock and intro screens never trigger the lock themselves; they only
                        // refresh the timestamp.
                        if (activity instanceof LockPasswordActivity || activity instanceof IntroActivity) {
                            mLastTimeStamp = System.currentTimeMillis();
                        } else {
                            ScreenLockManager.show(activity);
                        }

                    }
                } catch (Exception e) {
                    // An error while showing the lock is printed and ignored, so the resume itself
                    // is not interrupted.
                    e.printStackTrace();
                }
            }

            @Override
            public void onActivityPaused(Activity activity) {
                // Every pause restarts the three-second window checked on the next resume.
                mLastTimeStamp = System.currentTimeMillis();
            }

            @Override
            public void onActivityStopped(Activity activity) {

            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
                // The field is cleared only when the stored activity itself is destroyed, so a
                // newer activity created earlier stays recorded.
                if (mCurrentActivity == activity) {
                    mCurrentActivity = null;
                }
            }
        });
    }
}
