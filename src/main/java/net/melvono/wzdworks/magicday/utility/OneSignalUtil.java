/*
 * Entry points for startup, tagging and subscription; all four bodies are empty, so every call
 * returns without effect.
 */
package net.melvono.wzdworks.magicday.utility;

import android.content.Context;

public class OneSignalUtil {
    private static final String TAG = "OneSignalUtil";

    public static void startInit(Context context) {
    }

    public static void sendTag(String key, String value) {
    }

    public static void deleteTag(String key) {
    }

    public static void setSubscription(boolean enable) {
    }
}
