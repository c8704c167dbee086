/*
 * Runs the app's launch screen. It sets up the ad and push libraries, then decides the first
 * screen from the "first_app_execute" flag and whether the history database already holds rows. A
 * first run shows one of two welcome layouts. A later run shows the intro layout and, after a
 * delay, tries an automatic sign-in and then moves to MainTabActivity. It also runs a one-time
 * history migration, and imports a backup file when launched with ACTION_VIEW. A weak-reference
 * handler registered with MessageHandlerManager lets other code send navigation messages here
 * until this activity is destroyed or back is pressed.
 */
package net.melvono.wzdworks.magicday.view;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;

import com.mopub.nativeads.NativeAdFactory;
import com.mopub.nativeads.ADXViewBinder;
import com.mopub.nativeads.ViewBinder;
import com.tapjoy.Tapjoy;

import java.lang.ref.WeakReference;
import java.util.Hashtable;

import net.melvono.wzdworks.magicday.R;
import net.melvono.wzdworks.magicday.database.MagicdayHistoryDatabaseHelper;
import net.melvono.wzdworks.magicday.define.OnceConstant;
import net.melvono.wzdworks.magicday.manager.AccountManager;
import net.melvono.wzdworks.magicday.manager.MessageHandlerManager;
import net.melvono.wzdworks.magicday.manager.PeriodManager;
import net.melvono.wzdworks.magicday.manager.RestoreDataManager;
import net.melvono.wzdworks.magicday.manager.ServerBackupManager;
import net.melvono.wzdworks.magicday.utility.MaLog;
import net.melvono.wzdworks.magicday.utility.MaNetworkUtil;
import net.melvono.wzdworks.magicday.utility.MaPreference;
import net.melvono.wzdworks.magicday.utility.MaResourceUtil;
import net.melvono.wzdworks.magicday.utility.OneSignalUtil;
import net.melvono.wzdworks.magicday.view.base.BaseActivity;
import net.melvono.wzdworks.magicday.view.base.MaDialogConfirm;
import net.melvono.wzdworks.magicday.view.base.MaDialogConfirmCallback;

public class IntroActivity extends BaseActivity
				implements ActivityCompat.OnRequestPermissionsResultCallback {
	private static final String TAG = "IntroActivity";

	/**
	 * Request code passed with the READ_PHONE_STATE request and matched in
	 * onRequestPermissionsResult.
	 */
	private static final int REQUEST_PHONE = 0;

	private static final String TapjoyCode = "YOUR_TAPJOY_SDK_KEY";

	/**
	 * Built at field initialisation, so the instance added in startInit is the same one removed in
	 * onDestroy and onBackPressed.
	 */
	private Handler mMessageHandler = new MessageHandler(this);
	/**
	 * Set by startInit: true when the history database returns at least one row.
	 */
	private boolean mIsAlreadyUser = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		try {
			// Any exception from connecting is printed and swallowed, so startup continues without
			// Tapjoy.
			Tapjoy.connect(this, TapjoyCode, new Hashtable());
		} catch (Exception e) {
			e.printStackTrace();
		}

		addShortcut();

		initNativeAdFactory();

		// startInit sets the content view, and it runs before loadOtherData, whose progress dialog
		// then appears over that layout.
		startInit();

		loadOtherData();
	}

	/**
	 * Registers the view binders for the native ads.
	 */
	private void initNativeAdFactory() {
		// The factory is initialised before any binder is registered. Each ad unit gets a standard
		// binder and an ADX binder with separate layouts. In the ADX binder, the icon, media and
		// ad-choice ids are containers rather than image views.
		NativeAdFactory.init(this.getApplicationContext());

		NativeAdFactory.setViewBinder("YOUR_NATIVE_AD_UNIT_ID_MAIN", new ViewBinder.Builder(R.layout.layout_main_native_ads_item)
				.iconImageId(R.id.image_icon)
				.titleId(R.id.text_title)
				.textId(R.id.text_description)
				.privacyInformationIconImageId(R.id.image_privacy)
				.mainImageId(R.id.image_description)
				.callToActionId(R.id.btn_cta)
				.build());
		NativeAdFactory.setAdxViewBinder("YOUR_NATIVE_AD_UNIT_ID_MAIN", new ADXViewBinder.Builder(R.layout.layout_main_native_ads_item_ex)
				.titleId(R.id.text_title)
				.textId(R.id.text_description)
				.adIconViewContainerId(R.id.image_icon)
				.callToActionId(R.id.btn_cta)
				.mediaViewContainerId(R.id.image_description)
				.adChoiceContainerId(R.id.image_privacy)
				.build());

		NativeAdFactory.setViewBinder("YOUR_NATIVE_AD_UNIT_ID_CLOSE", new ViewBinder.Builder(R.layout.close_native_ad_layout)
				.iconImageId(R.id.logo_imageview)
				.mainImageId(R.id.big_imageview)
				.titleId(R.id.title_textview)
				.textId(R.id.content_textview)
				.privacyInformationIconImageId(R.id.sponsored_imageview)
				.callToActionId(R.id.call_to_action_textview)
				.build());
		NativeAdFactory.setAdxViewBinder("YOUR_NATIVE_AD_UNIT_ID_CLOSE", new ADXViewBinder.Builder(R.layout.close_native_ad_layout_ex)
				.titleId(R.id.title_textview)
				.textId(R.id.content_textview)
				.adIconViewContainerId(R.id.logo_imageview)
				.mediaViewContainerId(R.id.big_imageview)
				.callToActionId(R.id.call_to_action_textview)
				.adChoiceContainerId(R.id.sponsored_imageview)
				.build());
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();

		// The handler is removed before the process is killed. Killing the process also drops any
		// runnables still pending from signIn or startInit.
		MessageHandlerManager.removeHandler(mMessageHandler);

		android.os.Process.killProcess(android.os.Process.myPid());
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

		MessageHandlerManager.removeHandler(mMessageHandler);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		if (resultCode != RESULT_OK) {
			return;
		}

		// Only request code 24 is handled, and only with RESULT_OK. It comes from the
		// PhonePermissionActivity launches in this class and leads to the automatic sign-in.
		switch(requestCode) {
			case 24:
				signIn();
				break;
		}
	}

	/**
	 * After a one-second delay, checks the login flag and connectivity, and goes straight to the
	 * main tab if either is missing. Otherwise it signs in with the stored user name and password.
	 * Both the success and failure callbacks end in loadMainTabActivity, so a failed sign-in still
	 * moves on. The Handler binds to the calling thread's looper, so this must be called from a
	 * looper thread such as the main thread.
	 */
	private void signIn() {
		Handler signInHandler = new Handler();
		Runnable signInRunnable = new Runnable() {
			@Override
			public void run() {
				boolean isDoneLogin = MaPreference.getPreferences(OnceConstant.sContext, "is_done_login", false);
				if (isDoneLogin == false) {
					loadMainTabActivity();
					return;
				}

				if (MaNetworkUtil.isOnline(OnceConstant.sContext) == false) {
					loadMainTabActivity();
					return;
				}

				/**
				 * Auto Login
				 */
				String id = AccountManager.getUserName();
				String pw = MaPreference.getPreferences(OnceConstant.sContext, "account_password", "");
				AccountManager.OnAccountListener listener = new AccountManager.OnAccountListener() {
					@Override
					public void onSuccess() {
						MaLog.i(TAG, "signIn onSuccess");

						loadMainTabActivity();
					}

					@Override
					public void onFailure(long errCode) {
						MaLog.i(TAG, "signIn onFailure code = ", Long.toString(errCode));

						// For error code 1401, the login flag and stored credentials are cleared
						// and server data is deleted before moving on, so the next launch skips
						// automatic sign-in.
						if (1401 == errCode) {
							MaPreference.setPreferences(OnceConstant.sContext, "is_done_login", false);
							// Remove account
							MaPreference.setPreferences(OnceConstant.sContext, "account_id", "");
							MaPreference.setPreferences(OnceConstant.sContext, "account_password", "");
							// Remove data from server
							ServerBackupManager.deleteAllDataFromServer(OnceConstant.sContext);
						}

						loadMainTabActivity();
					}
				};

				AccountManager.signIn(IntroActivity.this.mContext, id, pw, listener, false, false);
			}
		};

		signInHandler.postDelayed(signInRunnable, 1000);
	}//end signIn()

	private void loadMainTabActivity() {
		Intent tabActivityIntent = new Intent(IntroActivity.this.mContext, MainTabActivity.class);

		// The launching intent's extras, such as "notification", are copied to the main tab.
		// finish keeps back navigation from returning here.
		tabActivityIntent.putExtras(getIntent());
		startActivity(tabActivityIntent);

		finish();
	}

	/**
	 * Holds the activity only weakly, so a queued message does not keep a finished activity in
	 * memory. Messages arriving after it is collected are dropped.
	 */
	private static class MessageHandler extends Handler {
		private final WeakReference<IntroActivity> mActivity; //IntroActivity's activity

		public MessageHandler(IntroActivity activity) {
			this.mActivity = new WeakReference<IntroActivity>(activity);
		}//end MessageHandler()

		@Override
		public void handleMessage(Message msg) {
			IntroActivity activity = this.mActivity.get();
			if (activity != null) {
				activity.handleMessage(msg);
			}
		}
	}//end MessageHandler

	private void handleMessage(Message msg) {
		// Code 1 opens UserDataInputActivity, 9 only finishes, and 30 opens MainTabActivity. Each
		// handled code finishes this activity, and other codes are ignored.
		switch (msg.what) {
			case 1:
				startActivity(new Intent(mContext, UserDataInputActivity.class));
				finish();
				break;
			case 9:
				finish();
				break;
			case 30:
				startActivity(new Intent(mContext, MainTabActivity.class));
				finish();
				break;
		}
	}//end handleMessage

	private void startInit() {
		String deviceID = AccountManager.getUserName();
		// Falls back to the platform ANDROID_ID when no account user name is stored.
		if (TextUtils.isEmpty(deviceID) == true) {
			deviceID = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
		}

		boolean isEnableComNoti = MaPreference.getPreferences(OnceConstant.sContext, "push_notification_lock_on", true);
		OneSignalUtil.setSubscription(isEnableComNoti);

		try {
			PackageInfo pInfo = OnceConstant.sContext.getPackageManager().getPackageInfo(OnceConstant.sContext.getPackageName(), PackageManager.GET_META_DATA);
			// Dots are stripped from the version name, so "1.2.3" is sent as "123".
			OneSignalUtil.sendTag("app version", pInfo.versionName.replace(".", ""));

			OneSignalUtil.sendTag("test android", "0");
		} catch (PackageManager.NameNotFoundException e) {
			MaLog.d(TAG, e.toString());
		}

		/**
		 * Tapjoy
		 */
		Tapjoy.setUserID(deviceID);
		Tapjoy.setUserFriendCount(1);
		// The id and friend count just set are replaced with "" and 0 when the fallback id was
		// also empty.
		if (TextUtils.isEmpty(deviceID) == true) {
			Tapjoy.setUserID("");
			Tapjoy.setUserFriendCount(0);
		}

		// Pass the user's birth year to Tapjoy as the user level
		int birthYear = AccountManager.getPreferenceUserBirthYear();
		Tapjoy.setUserLevel(birthYear);

		/**
		 * Initialise
		 */
		boolean firstExecute = MaPreference.getPreferences(OnceConstant.sContext, "first_app_execute", true);

		// Get all history data
		if (MagicdayHistoryDatabaseHelper.getHistoryAllData(OnceConstant.sContext).size() > 0) {
			mIsAlreadyUser= true;
		} else {
			mIsAlreadyUser = false;
		}

		// First run with existing history shows the already-welcome layout and, after 100 ms,
		// restores the cycle preferences and opens AlreadyUserGuideActivity. First run without
		// history shows the welcome buttons. Any later run shows the intro layout and starts
		// signIn.
		if (firstExecute == true) {
			// Already User (Data migration)
			if (mIsAlreadyUser == true) {
				setContentView(R.layout.activity_already_welcome);

				Button startButton = (Button)findViewById(R.id.startOnceButton);
				startButton.setOnClickListener(mButtonClickListener);

				// loading delay
				Handler loadingHandler = new Handler();
				Runnable loadingRunner = new Runnable() {
					@Override
					public void run() {
						PeriodManager.restorePreferenceCycle(mContext);

						// Migration data history
						Intent intent = new Intent(mContext, AlreadyUserGuideActivity.class);
						startActivity(intent);
					}
				};

				loadingHandler.postDelayed(loadingRunner, 100);

			} else {
				// Show Welcome page
				setContentView(R.layout.activity_welcome);

				Button startButton = (Button)findViewById(R.id.startOnceButton);
				startButton.setOnClickListener(mButtonClickListener);

				Button haveAccountButton = (Button)findViewById(R.id.haveAccountButton);
				haveAccountButton.setOnClickListener(mButtonClickListener);

				TextView otherDataTextView = (TextView)findViewById(R.id.otherDataTextView);
				otherDataTextView.setOnClickListener(mButtonClickListener);

				boolean isInstalledPink = false;
				MaLog.i(TAG, "onCreate() isInstalledPink = ", Boolean.toString(isInstalledPink));

				otherDataTextView.setVisibility(View.GONE);

				OneSignalUtil.sendTag("completeInitData", "NO");
			}

		} else {
			// Show Intro page
			setContentView(R.layout.activity_intro);

			signIn();
		}

		if (getIntent() != null) {
			// Stores -1 when the launch intent carries no "notification" extra.
			OnceConstant.sAlarmType = getIntent().getIntExtra("notification", -1);

			MaLog.d(TAG, "onCreate() MagicDayConstant.sAlarmType = " + Integer.toString(OnceConstant.sAlarmType));
		}

		MessageHandlerManager.addHandler(mMessageHandler);

		// Runs once: the flag is written right after the work is posted, so later launches skip
		// it. The 200 ms post lets the progress dialog draw before the main thread runs the
		// migration, then the cycle, term and date-step calculations in that order. A failure to
		// dismiss the dialog is printed and ignored.
		boolean isDoneMigration = MaPreference.getPreferences(OnceConstant.sContext, "done_migration_old_history", false);
		if (isDoneMigration == false) {
			// Show loading
			String message = MaResourceUtil.getStringResource(OnceConstant.sContext, R.string.login_loading);
			final ProgressDialog dialog = ProgressDialog.show(mContext, "", message);

			Handler handler = new Handler();
			Runnable runner = new Runnable() {
				@Override
				public void run() {
					// Migration data history
					PeriodManager.migrateOldHistory();

					// Calculate cycle
					PeriodManager.calMensesCycle();
					// Calculate term
					PeriodManager.calMensesTerm();

					PeriodManager.calcDateStep(OnceConstant.sContext);

					try {
						dialog.dismiss();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			};

			handler.postDelayed(runner, 200);

			MaPreference.setPreferences(OnceConstant.sContext, "done_migration_old_history", true);
		}
	}//end startInit()

	/**
	 * Only a non-empty ACTION_VIEW action triggers the import. After 200 ms, the intent's data uri
	 * is handed to RestoreDataManager while a progress dialog is shown, and the dialog is
	 * dismissed after the restore call returns.
	 */
	private void loadOtherData() {
        /**
         * Other data
         */
		Intent intent = getIntent();
		MaLog.i(TAG, "loadOtherData");

		if (intent != null) {
			String action = intent.getAction();
			MaLog.i(TAG, "loadOtherData action = ", action);

			if ((null != action) && (action.length() > 0)) {
				/**
				 * Read backup file
				 */
				if (Intent.ACTION_VIEW.compareTo(action) == 0) {
					// Show loading
					String message = MaResourceUtil.getStringResource(OnceConstant.sContext, R.string.login_loading);
					final ProgressDialog dialog = ProgressDialog.show(mContext, "", message);

					Handler handler = new Handler();
					Runnable runner = new Runnable() {
						@Override
						public void run() {
							Uri uri = intent.getData();
							MaLog.d(TAG, "onCreate uri = ", uri.toString());

							RestoreDataManager.setBackupData(OnceConstant.sContext, uri);

							dialog.dismiss();
						}
					};

					handler.postDelayed(runner, 200);
				}
			}
		}
	}

	private View.OnClickListener mButtonClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			Intent intent = null;

			// None of these buttons finishes this activity, so back returns to the welcome screen.
			// The account button passes 30 as "extra_load_activity".
			switch(v.getId()) {
				case R.id.startOnceButton:
					intent = new Intent(IntroActivity.this.mContext, UserDataInputActivity.class);
					startActivity(intent);
					break;
				// Go to signin
				case R.id.haveAccountButton:
					intent = new Intent(mContext, AuthUserActivity.class);
					intent.putExtra("extra_load_activity", 30);
					startActivity(intent);
					break;
				case R.id.otherDataTextView:
					intent = new Intent(IntroActivity.this.mContext, LoadGuideActivity.class);
					startActivity(intent);
					break;
			}
		}
	};

	/**
	 * Create a shortcut on the home screen.
	 *
	 */
	private void addShortcut() {
		SharedPreferences pref = getSharedPreferences("MaPreference", MODE_PRIVATE);
		String installed = pref.getString("install_shortcut", "");
		if (installed.isEmpty()) {
			Intent shortcutIntent = new Intent(Intent.ACTION_MAIN);
			shortcutIntent.addCategory(Intent.CATEGORY_LAUNCHER);
			shortcutIntent.setClassName(this, getClass().getName());
			shortcutIntent
					.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);

			Intent intent = new Intent();
			intent.putExtra(Intent.EXTRA_SHORTCUT_INTENT, shortcutIntent);
			intent.putExtra(Intent.EXTRA_SHORTCUT_NAME, getResources().getString(R.string.app_name));
			Parcelable iconResource = Intent.ShortcutIconResource.fromContext(this,
					R.mipmap.ic_launcher);
			intent.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE, iconResource);
			intent.putExtra("duplicate", false);

			intent.setAction("com.android.launcher.action.INSTALL_SHORTCUT");
			sendBroadcast(intent);
		}

		SharedPreferences.Editor ed = pref.edit();
		ed.putString("install_shortcut", "exist");
		ed.commit();
	}

	/**
	 * When the platform says a rationale should be shown, it opens PhonePermissionActivity
	 * directly with request 24. Otherwise it shows a confirm dialog: confirming requests
	 * READ_PHONE_STATE, and backing out opens PhonePermissionActivity. Any exception is printed
	 * and swallowed.
	 */
	private void showPhonePermissionPopup() {
		try {
			if (ActivityCompat.shouldShowRequestPermissionRationale(mActivity,
					Manifest.permission.READ_PHONE_STATE)) {
				Intent intent = new Intent(IntroActivity.this.mContext, PhonePermissionActivity.class);
				startActivityForResult(intent, 24);
			} else {
				String title = MaResourceUtil.getStringResource(IntroActivity.this.mContext, R.string.permission_check_phone);
				String message = MaResourceUtil.getStringResource(IntroActivity.this.mContext, R.string.permission_check_phone_guide);
				MaDialogConfirmCallback callback = new MaDialogConfirmCallback() {
					@Override
					public void onSelectConfirm() {
						ActivityCompat.requestPermissions(mActivity,
								new String[]{Manifest.permission.READ_PHONE_STATE}, REQUEST_PHONE);
					}

					@Override
					public void onBackPressed() {
						Intent intent = new Intent(IntroActivity.this.mContext, PhonePermissionActivity.class);
						startActivityForResult(intent, 24);
					}
				};

				MaDialogConfirm alert = new MaDialogConfirm(this, title, message, callback,
						R.style.PopupDialog);
				alert.show();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
		switch (requestCode) {
			case REQUEST_PHONE: {
				// Signs in only when exactly one result came back and it is a grant. Otherwise
				// PhonePermissionActivity opens with request 24, and an OK result from it also
				// reaches signIn through onActivityResult.
				if (grantResults.length == 1 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
					signIn();
				} else {
					Intent intent = new Intent(IntroActivity.this.mContext, PhonePermissionActivity.class);
					startActivityForResult(intent, 24);
				}
			}
		}
	}

}
