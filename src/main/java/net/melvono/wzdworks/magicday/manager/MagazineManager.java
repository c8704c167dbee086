/*
 * Fetches remote content through MalangAPI, caches it in public static fields, then broadcasts an
 * update code through MessageHandlerManager so registered handlers can re-read those fields. The
 * magazine and tip lists are filtered by comparing each item's androidVersion property with a
 * number built from the installed app's version name. Today content is requested for the level
 * PeriodManager reports, and the request is skipped while that level equals the last one loaded
 * successfully. removeTodayItem clears that level so the next load fetches again. A banner id
 * whose show event got a response is not reported again, while clicks are reported on every call.
 */
package net.melvono.wzdworks.magicday.manager;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import java.util.ArrayList;
import java.util.List;

import net.melvono.wzdworks.magicday.api.MalangAPI;
import net.melvono.wzdworks.magicday.api.callback.MalangCallback;
import net.melvono.wzdworks.magicday.api.scheme.Content;
import net.melvono.wzdworks.magicday.database.MagicdayHistoryDatabaseHelper;
import net.melvono.wzdworks.magicday.define.OnceConstant;
import net.melvono.wzdworks.magicday.utility.MaLog;
import net.melvono.wzdworks.magicday.view.today.ContraceptiveTipData;

public class MagazineManager {
	private static final String TAG = "MagazineManager";
	
	/**
	 * Emptied and refilled in place on each magazine response rather than reassigned, so anyone
	 * holding this reference sees the new contents.
	 */
	public static List<Content> mMagazineItems = new ArrayList<Content>();
	/**
	 * Null until the first non-null today response arrives, and null again after removeTodayItem.
	 */
	public static Content mTodayContent = null;
	
	public static ArrayList<ContraceptiveTipData> mContraceptiveTipArray = new ArrayList<ContraceptiveTipData>();
	/**
	 * Ids whose show event got a response, held only in memory; showBanner checks it to skip
	 * repeats.
	 */
	public static ArrayList<String> mShowBannerArray = new ArrayList<String>();
	
	//** Content Items *********************************************************************************	
	public static void loadMagazineItem () {
		MalangAPI.getContents(OnceConstant.sContext, new MalangCallback<List<Content>>() {
			// Failures are ignored, so the list keeps whatever the previous response left in it.
			@Override public void onException (int code, Exception e) {}
			
			@Override public void onResponse (List<Content> response) {
				MaLog.i(TAG, "response = " + response.toString());
				
				mMagazineItems.clear();
            
	            // Stays -1 if the package info can't be read, and then only items with no tag (or
	            // a negative one) pass the filter below.
	            int androidAppVersionCode = -1;
	            
	            // 패키지 이름을 기반으로 패키지 매니저로 부터 PackageInfo를 얻어옴.
	            PackageInfo packageInfo;
				try {
					packageInfo = OnceConstant.sContext.getPackageManager().getPackageInfo(OnceConstant.sContext.getPackageName() , PackageManager.GET_META_DATA);
					// 버전 이름에서 '.'을 제거해 정수로 변환한다.
					androidAppVersionCode = Integer.parseInt(packageInfo.versionName.replace(".", ""));
				} catch (PackageManager.NameNotFoundException e) {
					e.printStackTrace();
				}
	            
		        for(Content item : response) {	
		        	String version = item.getProperty("androidVersion");
		        	MaLog.d(TAG, "version = ", version, " versionCode = ", Integer.toString(androidAppVersionCode));
		        	
		        	if(version != null && version.length() > 0) {
		        		// Example: version name 2.1.5 becomes 215, so an item tagged 210 is kept
		        		// and one tagged 220 is dropped; items with a null or empty tag are always
		        		// kept.
		        		if(Integer.parseInt(version) <= androidAppVersionCode) {
				        	mMagazineItems.add(item);
		        		}
		        	}
		        	else {
		        		mMagazineItems.add(item);       		
		        	}  	
		        }
		        
		        MaLog.i(TAG, "mMagazineItems size = " + mMagazineItems.size());
		        
		        // Sent only after the loop, so receivers read the finished list.
		        MessageHandlerManager.sendBroadcastEmpty(MessageHandlerManager.MAGAZINE_CONTENT_UPDATE_MESSAGE);
			}
		});			
	}	
	
	//** Today Items *********************************************************************************	
	public static void removeTodayItem () {
		// Resetting mCurrentLevel too makes the next loadTodayItem request again even at an
		// unchanged level; with no content loaded nothing is reset.
		if(mTodayContent != null) {
			 mTodayContent = null;
			 mCurrentLevel = -1;
		}
	}
	
	/**
	 * Level of the last today content that loaded successfully; -1 means none.
	 */
	private static int mCurrentLevel = -1;
	public static void loadTodayItem () {
		// With no history records no level is computed and no request is made.
		if(MagicdayHistoryDatabaseHelper.getHistoryAllData(OnceConstant.sContext).size() == 0) {
        	return;
        }
		
		int level = PeriodManager.getTodayLevel();
		
		MaLog.i(TAG, "loadTodayItem level = ", Integer.toString(level), " mCurrentLevel = ", Integer.toString(mCurrentLevel));
		
		// The cached content already belongs to this level, so no request is sent.
		if(level == mCurrentLevel) {
			return;
		}
		
		MalangAPI.getTodayContent(OnceConstant.sContext, level, new MalangCallback<Content>() {
			@Override public void onResponse (Content response) {				
				// A null response changes neither the content nor mCurrentLevel, so the next call
				// retries.
				if(response == null) return;
				
				mTodayContent = response;
				
				MaLog.i(TAG, "getTodayContent mTodayContent = ", mTodayContent.toString());		
				
				MessageHandlerManager.sendBroadcastEmpty(MessageHandlerManager.TODAY_MENSES_UPDATE_MESSAGE);
				MessageHandlerManager.sendBroadcastEmpty(MessageHandlerManager.TODAY_MAGAZINE_UPDATE_MESSAGE);
				
				// Recorded only here, after a usable response; exceptions leave it unchanged so
				// the next loadTodayItem retries the same level.
				mCurrentLevel = level;
			}
			
			@Override public void onException (int code, Exception e) {
				MaLog.e(TAG, "getTodayContent onException errorCode = ", Integer.toString(code));
			}
		});
	}
	
	
	//** Contraceptive Tip Items *********************************************************************************
	public static void loadContraceptiveTip () {
		// Same fetch, version filter and in-place rebuild as loadMagazineItem, applied to the tip
		// list and announced with ONCE_TIP_UPDATE_MESSAGE.
		MalangAPI.getAllContraceptiveTip(OnceConstant.sContext, new MalangCallback<List<ContraceptiveTipData>>() {
			@Override public void onException (int code, Exception e) {}
			
			@Override public void onResponse (List<ContraceptiveTipData> response) {
				mContraceptiveTipArray.clear();
            
	            int androidAppVersionCode = -1;
	            
	            PackageInfo packageInfo;
				try {
					packageInfo = OnceConstant.sContext.getPackageManager().getPackageInfo(OnceConstant.sContext.getPackageName() , PackageManager.GET_META_DATA);
					androidAppVersionCode = Integer.parseInt(packageInfo.versionName.replace(".", ""));
				} catch (PackageManager.NameNotFoundException e) {
					e.printStackTrace();
				}
	            
		        for(ContraceptiveTipData item : response) {	 		        	
		        	String version = item.getProperty("androidVersion");
		        	MaLog.d(TAG, "getAllContraceptiveTip version = ", version, " versionCode = ", Integer.toString(androidAppVersionCode));
		        	
		        	if(version != null && version.length() > 0) {
		        		if(Integer.parseInt(version) <= androidAppVersionCode) {
				        	mContraceptiveTipArray.add(item);
		        		}
		        	}
		        	else {
		        		mContraceptiveTipArray.add(item);       		
		        	}  	
		        }
		        
		        MaLog.i(TAG, "mContraceptiveTipArray size = " + mContraceptiveTipArray.size());
		        
		        MessageHandlerManager.sendBroadcastEmpty(MessageHandlerManager.ONCE_TIP_UPDATE_MESSAGE);
			}
		});
	}
	
	
	//** Banner Items *********************************************************************************
	public static void showBanner (Context context, String id) {
		// An id that already got a response is dropped here without a request.
		if(mShowBannerArray.contains(id)) {
			return;
		}
		
		MalangAPI.showBanner(context, id, new MalangCallback<Boolean>() {
			@Override public void onResponse (Boolean response) {
				// Recorded whatever the Boolean says, and only once the server answers, so a call
				// that failed can be sent again later.
				mShowBannerArray.add(id);
			}
			
			@Override public void onException (int code, Exception e) {
				MaLog.e(TAG, "showBanner onException errorCode = ", Integer.toString(code));
			}
		});
	}
	
	/**
	 * Clicks are not deduplicated and their outcome is ignored.
	 */
	public static void clickBanner (Context context, String id) {
		MalangAPI.clickBanner(context, id, new MalangCallback<Boolean>() {
			@Override public void onResponse (Boolean response) {}
			
			@Override public void onException (int code, Exception e) {}
		});
	}
}
