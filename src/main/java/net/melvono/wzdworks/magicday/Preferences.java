package net.melvono.wzdworks.magicday;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.PreferenceActivity;

/**
 * The old menu's settings: password lock (password_checkbox_prefs, the PIN in user_password) and
 * automatic backup at start (auto_backup_prefs). Ticking the lock opens Login to set a new PIN;
 * the lock is unticked again while no PIN is stored.
 */
public class Preferences extends PreferenceActivity implements SharedPreferences.OnSharedPreferenceChangeListener {
	private static final String PASSWORD_CHECK = "password_checkbox_prefs";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		addPreferencesFromResource(R.xml.magicday_preferences);
	}

	@Override
	protected void onResume() {
		super.onResume();
		SharedPreferences prefs = getPreferenceScreen().getSharedPreferences();
		if (prefs.getString("user_password", "").length() == 0)
			((CheckBoxPreference) findPreference(PASSWORD_CHECK)).setChecked(false);
		prefs.registerOnSharedPreferenceChangeListener(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		getPreferenceScreen().getSharedPreferences().unregisterOnSharedPreferenceChangeListener(this);
	}

	@Override
	public void onSharedPreferenceChanged(SharedPreferences prefs, String key) {
		if (PASSWORD_CHECK.equals(key) && prefs.getBoolean(key, false)) {
			Intent intent = new Intent(this, Login.class);
			intent.putExtra("intent_type_password", 1);
			startActivity(intent);
		}
	}
}
