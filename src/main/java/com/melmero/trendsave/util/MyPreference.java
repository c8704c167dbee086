package com.melmero.trendsave.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.melmero.trendsave.TrendsAveManager;

/**
 * The library's string settings, in the shared preferences file TrendsAveManager.TA_PREFERENCES.
 */
public class MyPreference {
    private static MyPreference instance;
    private final SharedPreferences prefs;

    private MyPreference(Context ctx) {
        prefs = ctx.getApplicationContext().getSharedPreferences(TrendsAveManager.TA_PREFERENCES, Context.MODE_PRIVATE);
    }

    public static synchronized MyPreference getInstance(Context ctx) {
        if (instance == null) {
            instance = new MyPreference(ctx);
        }
        return instance;
    }

    public String getValue(String key, String defValue) {
        return prefs.getString(key, defValue);
    }

    public void put(String key, String value) {
        prefs.edit().putString(key, value).apply();
    }
}
