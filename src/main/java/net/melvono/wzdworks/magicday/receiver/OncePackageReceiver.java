/*
 * Runs a one-time restore of period data after this app is reinstalled over itself. onReceive goes
 * on only for replacing broadcasts whose data URI contains this app's package name, and only while
 * first_app_execute reads true. It then posts a Runnable 10 ms later that restores history,
 * recomputes cycle, term and date step, and broadcasts message 320. Setting is_load_local_back_up
 * at the end makes every later run skip the work.
 */
package net.melvono.wzdworks.magicday.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;

import net.melvono.wzdworks.magicday.define.MagicDayConstant;
import net.melvono.wzdworks.magicday.manager.MessageHandlerManager;
import net.melvono.wzdworks.magicday.manager.PeriodManager;
import net.melvono.wzdworks.magicday.utility.MaLog;
import net.melvono.wzdworks.magicday.utility.MaPreference;

public class OncePackageReceiver extends BroadcastReceiver {
	private final String TAG = "OncePackageReceiver";
	private Context mContext;

	@Override
	public void onReceive(Context context, Intent intent) {
		intent.getAction();
		Uri data = intent.getData();
		// Defaults to false, so a broadcast that lacks the extra stops here.
		boolean replacing = intent.getBooleanExtra(Intent.EXTRA_REPLACING, false);
		
		if(replacing) {
			final String packageName = context.getPackageName();
			String uri = data.toString();
			
			MaLog.d(TAG, "onReceive packageName = " , packageName, " uri = ", uri);
			
			if(uri.contains(packageName)) {
				mContext = context;
				
				// Defaults to true, so a missing key counts as a first run.
				boolean isFirst = MaPreference.getPreferences(context, "first_app_execute", true);
				MaLog.d(TAG, "onReceive isFirst = " , Boolean.toString(isFirst));
						
				if (isFirst) {		
					// A Handler built without a Looper binds to the calling thread's looper, and
					// onReceive runs on the main thread, so the Runnable runs there too.
					Handler handler = new Handler();
					handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                        	boolean isLoad = MaPreference.getPreferences(mContext, "is_load_local_back_up", false);
                        	MaLog.d(TAG, "onReceive isLoad = " , Boolean.toString(isLoad));
                        	
    						if (!isLoad) {
    							// These calls use MagicDayConstant.sContext, which starts as null
    							// until assigned, not the receiver context kept in mContext.
    							PeriodManager.restorePreferenceHistory(MagicDayConstant.sContext);
    			                PeriodManager.calMensesCycle();
    			                PeriodManager.calMensesTerm();
    			                PeriodManager.calcDateStep(MagicDayConstant.sContext);
    			                
    			                MessageHandlerManager.sendBroadcastEmpty(320);
    			                
    			                MaPreference.setPreferences(mContext, "is_load_local_back_up", true);
    			        	}
                        }
                    }, 10);
				}
			}
		}
	}
}
