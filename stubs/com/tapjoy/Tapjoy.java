// Stand-in for the Tapjoy SDK (not served by any registry): only the members the app calls.
// connect never reaches a server; user values and events are kept in memory and logged.
package com.tapjoy;

import android.content.Context;
import android.util.Log;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

public class Tapjoy {
	private static final String TAG = "Tapjoy";
	static String sUserId;
	static int sUserLevel;
	static int sFriendCount;
	static final String[] sCohorts = new String[6];
	static final List<String> sEvents = new ArrayList<>();

	public static boolean connect(Context context, String sdkKey, Hashtable<String, ?> flags) {
		Log.d(TAG, "connect: stand-in, no server");
		return false;
	}

	public static void setUserID(String userId) {
		sUserId = userId;
	}

	public static void setUserLevel(int level) {
		sUserLevel = level;
	}

	public static void setUserFriendCount(int count) {
		sFriendCount = count;
	}

	public static void setUserCohortVariable(int index, String value) {
		sCohorts[index] = value;
	}

	public static void trackEvent(String category, String name, String parameter1, String parameter2) {
		sEvents.add(category + "/" + name + "/" + parameter1 + "/" + parameter2);
		Log.d(TAG, "trackEvent " + category + " " + name + " " + parameter1 + " " + parameter2);
	}

	public static void trackPurchase(String skuDetails, String dataSignature) {
		Log.d(TAG, "trackPurchase " + skuDetails);
	}
}
