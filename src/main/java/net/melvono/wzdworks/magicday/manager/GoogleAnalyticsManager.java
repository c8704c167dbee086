/*
 * Sends analytics events and user attributes to Firebase Analytics, and events to Tapjoy as well.
 * Each outgoing call sits in its own try block, so an exception is printed and the following calls
 * still run.
 */
package net.melvono.wzdworks.magicday.manager;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.tapjoy.Tapjoy;

public class GoogleAnalyticsManager {

    /**
     * Each event is reported three ways. First, a Firebase event named by the action, carrying
     * Category and any non-empty labels as parameters. Second, a parameterless Firebase event
     * whose name joins category, action and the non-empty labels with underscores. Third, a Tapjoy
     * event with all four values.
     */
    public static void trackEvent(Context context, String category, String action, String label1, String label2) {
        try {
            //Firebase Event
            FirebaseAnalytics mFirebaseAnalytics = FirebaseAnalytics.getInstance(context);
            Bundle param = new Bundle();
            param.putString( "Category", category);

            if (!TextUtils.isEmpty(label1)) {
                param.putString( "Parameter1", label1);
            }

            if (!TextUtils.isEmpty(label2)) {
                param.putString( "Parameter2", label2);
            }

            mFirebaseAnalytics.logEvent(action, param);
        }
        catch (Exception e) {
            e.printStackTrace();
        }

        //Firebase Event (combined name)
        try {
            FirebaseAnalytics mFirebaseAnalytics = FirebaseAnalytics.getInstance(context);
            // Example: category "alarm", action "save", label1 "on" and an empty label2 give the
            // name "alarm_save_on".
            String eventName = category + "_" + action;

            if (!TextUtils.isEmpty(label1)) {
                eventName += "_" + label1;
            }

            if (!TextUtils.isEmpty(label2)) {
                eventName += "_" + label2;
            }

            mFirebaseAnalytics.logEvent(eventName, null);
        }
        catch (Exception e) {
            e.printStackTrace();
        }

        //Tapjoy Event
        try {
            // Labels are passed to Tapjoy as given, even when empty or null.
            Tapjoy.trackEvent(category, action, label1, label2);
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void setUserProperty(Context context, String name, String value) {
        try {
            FirebaseAnalytics mFirebaseAnalytics = FirebaseAnalytics.getInstance(context);
            mFirebaseAnalytics.setUserProperty(name, value);
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void setUserId(Context context, String userId) {
        try {
            FirebaseAnalytics mFirebaseAnalytics = FirebaseAnalytics.getInstance(context);
            mFirebaseAnalytics.setUserId(userId);
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }
}
