// Stand-in for the TNK ad SDK's install receiver (not served by any registry): keeps the install
// referrer that the install broadcast carries; no ad server is told.
package com.tnkfactory.ad;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

public class TnkReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		String referrer = intent.getStringExtra("referrer");
		if (referrer != null) {
			context.getSharedPreferences("tnk_pref", Context.MODE_PRIVATE).edit().putString("referrer", referrer).apply();
			Log.d("TnkReceiver", "install referrer " + referrer);
		}
	}
}
