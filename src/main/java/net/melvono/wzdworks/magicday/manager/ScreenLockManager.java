package net.melvono.wzdworks.magicday.manager;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Bundle;

import net.melvono.wzdworks.magicday.define.MagicDayConstant;
import net.melvono.wzdworks.magicday.utility.MaPreference;
import net.melvono.wzdworks.magicday.view.setting.LockPasswordActivity;

/**
 * Shows the PIN screen (LockPasswordActivity in unlock mode) when the screen lock is on. Both the
 * Application's resume callback and MainTabActivity call show, so MagicDayConstant.sIsShowLockView
 * keeps a second lock from opening until the first one is gone.
 */
public class ScreenLockManager {
	public static void show(Activity activity) {
		if (!MaPreference.getPreferences(activity, "lock_screen_on", false)
				|| MagicDayConstant.sIsShowLockView || activity instanceof LockPasswordActivity) {
			return;
		}
		MagicDayConstant.sIsShowLockView = true;
		final Application app = activity.getApplication();
		app.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
			@Override
			public void onActivityDestroyed(Activity a) {
				if (a instanceof LockPasswordActivity) {
					MagicDayConstant.sIsShowLockView = false;
					app.unregisterActivityLifecycleCallbacks(this);
				}
			}
			@Override public void onActivityCreated(Activity a, Bundle b) {}
			@Override public void onActivityStarted(Activity a) {}
			@Override public void onActivityResumed(Activity a) {}
			@Override public void onActivityPaused(Activity a) {}
			@Override public void onActivityStopped(Activity a) {}
			@Override public void onActivitySaveInstanceState(Activity a, Bundle b) {}
		});
		Intent intent = new Intent(activity, LockPasswordActivity.class);
		intent.putExtra("extra_lock_execute_mode", 1);
		activity.startActivity(intent);
	}
}
