// Stand-in for the BuzzAd SDK's logger (not served by any registry): writes to android.util.Log.
package com.zenvitec.lib;

import android.util.Log;

public class BuzzLog {
    public static void d(String tag, String message) {
        Log.d(tag, message);
    }

    public static void e(String tag, String message) {
        Log.e(tag, message);
    }

    public static void e(String tag, Throwable throwable) {
        Log.e(tag, String.valueOf(throwable.getMessage()), throwable);
    }
}
