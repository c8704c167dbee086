/*
 * Forwards every broadcast this receiver gets, with its context and intent unchanged, to the
 * library's TnkReceiver.
 */
package net.melvono.wzdworks.magicday.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.tnkfactory.ad.TnkReceiver;

public class InstallReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		
		// A new instance is created for each broadcast, so no state carries over between
		// deliveries.
		TnkReceiver tnkReceiver = new TnkReceiver();
		tnkReceiver.onReceive(context, intent);

	}

}
