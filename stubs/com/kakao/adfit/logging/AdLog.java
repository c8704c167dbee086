// Stand-in for the Kakao AdFit SDK's logger (not served by any registry): writes to android.util.Log.
package com.kakao.adfit.logging;

import android.util.Log;

public class AdLog {
    private static final String TAG = "AdFit";

    public static void debug(String message) {
        Log.d(TAG, message);
    }

    public static void info(String message) {
        Log.i(TAG, message);
    }

    public static void warn(String message) {
        Log.w(TAG, message);
    }

    public static void error(String message) {
        Log.e(TAG, message);
    }
}
