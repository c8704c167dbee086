// Stand-in for Firebase Analytics (not served by Maven Central): only the members the app calls.
// Nothing is sent anywhere; events and user values are kept in memory and logged.
package com.google.firebase.analytics;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class FirebaseAnalytics {
	private static final String TAG = "FirebaseAnalytics";
	private static FirebaseAnalytics sInstance;
	final List<String> mEvents = new ArrayList<>();
	final Map<String, String> mUserProperties = new HashMap<>();
	String mUserId;

	public static synchronized FirebaseAnalytics getInstance(Context context) {
		if (sInstance == null) sInstance = new FirebaseAnalytics();
		return sInstance;
	}

	public void logEvent(String name, Bundle params) {
		mEvents.add(name);
		Log.d(TAG, "logEvent " + name + " " + params);
	}

	public void setUserProperty(String name, String value) {
		mUserProperties.put(name, value);
	}

	public void setUserId(String id) {
		mUserId = id;
	}
}
