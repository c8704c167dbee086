package net.melvono.wzdworks.magicday.utility;

import android.content.Context;
import android.provider.Settings;
import android.text.TextUtils;

import java.util.Locale;
import java.util.UUID;

public class MaDeviceUtil {

	/**
	 * ANDROID_ID, or, where the device gives none, an id made once and kept in the preferences.
	 */
	public static String getDeviceId(Context context) {
		String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
		if (TextUtils.isEmpty(id)) {
			id = MaPreference.getPreferences(context, "device_id", "");
			if (TextUtils.isEmpty(id)) {
				id = UUID.randomUUID().toString();
				MaPreference.setPreferences(context, "device_id", id);
			}
		}
		return id;
	}

	/** Country code of the device locale, e.g. "KR". */
	public static String getLocale(Context context) {
		return context.getResources().getConfiguration().locale.getCountry();
	}

	/** Upper-case language code ("EN", "KO", ...); Chinese is "TW" for Taiwan and Hong Kong, else "CN". */
	public static String getLanguage() {
		Locale locale = Locale.getDefault();
		String language = locale.getLanguage().toUpperCase(Locale.ENGLISH);
		if (language.equals("ZH")) {
			String country = locale.getCountry();
			return country.equals("TW") || country.equals("HK") ? "TW" : "CN";
		}
		return language;
	}
}
