/*
 * Broadcast receiver whose constructor and onReceive are both empty, so every intent delivered to
 * it is accepted and then ignored.
 */
package net.melvono.wzdworks.magicday.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class OnceBroadcastReceiver extends BroadcastReceiver {

    public OnceBroadcastReceiver() {
    }

    @Override
    public void onReceive(Context context, Intent intent) {
    }
}
