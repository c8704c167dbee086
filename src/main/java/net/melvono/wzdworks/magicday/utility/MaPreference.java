/*
 * Typed get, set, remove and clear helpers over one SharedPreferences file named PREFERENCE_NAME,
 * opened in private mode, where mode 0 equals MODE_PRIVATE. Each call fetches the file again, and
 * no state is held here. Except in isContain, a null context makes the readers return the default
 * and the writers do nothing; the error they log goes to MaLog, whose methods are empty.
 */
package net.melvono.wzdworks.magicday.utility;

import android.content.Context;
import android.content.SharedPreferences;

import net.melvono.wzdworks.magicday.define.OnceConstant;

public class MaPreference {
    private static final String TAG = "MaPreference";
    
    public static final String PREFERENCE_NAME = "MaPreference";

    public static final String INSTALL_SHORTCUT = "install_shortcut";


    public static String getPreferences(Context context, String key, String defaultValue) {
        if (context == null) {
            MaLog.e(TAG, "getPreferences() context null.");
            return defaultValue;
        }

        // The null check uses the passed context, but the read goes through OnceConstant.sContext,
        // so the result depends on that static being set.
        SharedPreferences prefs = OnceConstant.sContext.getSharedPreferences(PREFERENCE_NAME, 0);
        return prefs.getString(key, defaultValue);
    }

    public static int getPreferences(Context context, String key, int defaultValue) {
        if (context == null) {
            MaLog.e(TAG, "getPreferences() context null.");
            return defaultValue;
        }

        SharedPreferences prefs = context.getSharedPreferences(PREFERENCE_NAME, 0);
        // If the key was stored with another type, getInt throws ClassCastException instead of
        // returning the default.
        return prefs.getInt(key, defaultValue);
    }

    public static boolean getPreferences(Context context, String key, boolean defaultValue) {
        if (context == null) {
            MaLog.e(TAG, "getPreferences() context null.");
            return defaultValue;
        }

    	SharedPreferences prefs = context.getSharedPreferences(PREFERENCE_NAME, 0);
        return prefs.getBoolean(key, defaultValue);
    }
    
    public static void setPreferences(Context context, String key, String value) {
        if(context == null) {
            MaLog.e(TAG, "setPreferences() context null.");
            return;
        }

        SharedPreferences prefs = context.getSharedPreferences(PREFERENCE_NAME, 0);

        SharedPreferences.Editor edit = prefs.edit();
        edit.putString(key, value);
        // commit writes to disk synchronously on the calling thread, and its boolean success
        // result is dropped.
        edit.commit();
    }

    public static void setPreferences(Context context, String key, int value) {
        if(context == null) {
            MaLog.e(TAG, "setPreferences() context null.");
            return;
        }

        SharedPreferences prefs = context.getSharedPreferences(PREFERENCE_NAME, 0);

        SharedPreferences.Editor edit = prefs.edit();
        edit.putInt(key, value);
        edit.commit();
    }


    public static void setPreferences(Context context, String key, boolean value) {
        if(context == null) {
            MaLog.e(TAG, "setPreferences() context null.");
            return;
        }

        SharedPreferences prefs = context.getSharedPreferences(PREFERENCE_NAME, 0);

        SharedPreferences.Editor edit = prefs.edit();
        edit.putBoolean(key, value);
        edit.commit();
    }


    public static boolean isContain(Context context, String key) {
    	// Context.MODE_PRIVATE is the same mode as the 0 used elsewhere, so the same file is
    	// opened; there is no null check, so a null context throws.
    	SharedPreferences sharedPref = context.getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE);
    	
    	// True for a key stored with any type, even if a typed getter would fall back to its
    	// default.
    	if(sharedPref.contains(key)) {
    		return true;
    	}
    	
    	return false;
    }
    
    public static void removePreferences(Context context, String key) {
    	
    	if(context == null) {
    		MaLog.e(TAG, "removePreferences() context null.");
    		return;
    	}
    	
    	SharedPreferences prefs = context.getSharedPreferences(PREFERENCE_NAME, 0);
    	
    	SharedPreferences.Editor edit = prefs.edit();
    	// Removing a key that is absent leaves the file unchanged.
    	edit.remove(key);
    	edit.commit();
    }
    
    public static void removeAllPreferences(Context context) {
    	
    	if(context == null) {
    		MaLog.e(TAG, "removeAllPreferences() context null.");
    		return;
    	}
    	
    	SharedPreferences prefs = context.getSharedPreferences(PREFERENCE_NAME, 0);
    	
    	SharedPreferences.Editor edit = prefs.edit();
    	// Erases every key in this preference file only; other preference files are untouched.
    	edit.clear();
    	edit.commit();
    }
}
