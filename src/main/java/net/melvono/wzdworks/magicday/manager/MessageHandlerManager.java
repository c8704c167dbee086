/*
 * Holds the Message.what codes the app passes between components, plus a shared list of Handlers
 * used as a broadcast bus. Components register a Handler with addHandler and take it off with
 * removeHandler. Each send method posts the given code to every non-null Handler in the list.
 * Delivery goes through each Handler's own queue, so receivers run it asynchronously and not
 * inside the send call. sendBroadcastBoolean and sendBroadcastInteger carry a boxed value in
 * Message.obj, while sendBroadcastEmpty carries none.
 */
package net.melvono.wzdworks.magicday.manager;

import android.os.Handler;
import android.os.Message;

import java.util.ArrayList;
import java.util.List;

public class MessageHandlerManager {
	
	/* Message What */
	public static final int MESSAGE_NULL = 0;
	
	/**
	 * Receivers tell messages apart only by these values, so each code must stay distinct from
	 * every other one here.
	 */
	public static final int AUTH_SIGN_IN_SUCCESS_FIRST = 1;	

	public static final int AUTH_SIGN_IN_SUCCESS_PROGRESS = 2;	
	
	public static final int AUTH_SIGN_IN_SUCCESS = 3;	
	
	public static final int AUTH_SIGN_OUT_SUCCESS = 4;		
	
	public static final int AUTH_SIGN_DROP_SUCCESS = 5;
	
	public static final int SYNC_DONE_TO_SERVER = 7;
	
	public static final int SYNC_USER_DATA_TO_SERVER = 8;
	
	public static final int INTRO_ACTIVITY_FINISH = 9;	
	
	public static final int MOVE_TAB_TODAY = 10;	
	
	public static final int MOVE_TAB_CALENDAR = 11;
	
	public static final int MOVE_TAB_MENSESINFO = 12;	
	
	public static final int MOVE_TAB_SETTING = 13;
	
	public static final int AUTH_SIGN_IN_SUCCESS_IN_INTRO = 30;	
	
	public static final int AUTH_SIGN_IN_SUCCESS_IN_MAIN = 31;	
	
	public static final int AUTH_SIGN_IN_SUCCESS_IN_MAGAZINE = 32;	
	
	public static final int AUTH_SIGN_IN_SUCCESS_IN_LOCK = 33;	
	
	public static final int AUTH_SIGN_IN_SUCCESS_IN_DRUG = 34;	
	
	public static final int LOAD_SUCCESS_BACK_UP = 320;			
	
	public static final int LOAD_BACK_UP_FILE_DATE = 321;
	
	public static final int REVIEW_POPUP_DIALOG = 310;
	
	/**
	 * MagazineManager sends this together with TODAY_MENSES_UPDATE_MESSAGE once today content
	 * loads.
	 */
	public static final int TODAY_MAGAZINE_UPDATE_MESSAGE = 100;	
	
	public static final int TODAY_MENSES_UPDATE_MESSAGE = 101;
	
	public static final int CALENDAR_LIST_UPDATE_MESSAGE = 200;	
	
	public static final int CALENDAR_VIEW_UPDATE_MESSAGE = 201;
	
	public static final int CALENDAR_UPDATE_NOTE_PILL = 202;	
	
	public static final int CALENDAR_UPDATE_NOTE_CONTRACEPTIVE = 203;
	
	public static final int CALENDAR_ADD_CONTRACEPTIVE_FAIL_1 = 204;	
	
	public static final int CALENDAR_ADD_CONTRACEPTIVE_FAIL_2 = 205;
	
	public static final int CALENDAR_ADD_CONTRACEPTIVE_FAIL_0 = 206;
	
	public static final int MAGAZINE_GRID_UPDATE_MESSAGE = 300;		
	
	/**
	 * Sent by MagazineManager after the filtered magazine list is rebuilt.
	 */
	public static final int MAGAZINE_CONTENT_UPDATE_MESSAGE = 301;
	
	/**
	 * Sent by MagazineManager after the contraceptive tip list is rebuilt.
	 */
	public static final int ONCE_TIP_UPDATE_MESSAGE = 302;
	
	public static final int SETTING_CONTRACEPTIVE_UPDATE_MESSAGE = 400;	
	
	public static final int CONTRACEPTIVE_UPDATE_DONE = 401;
	
	public static final int SETTING_NEW_ICON_COUNT = 402;		
	
	public static final int SETTING_START_DAY_WEEK_UPDATE = 403;	
	
	public static final int SETTING_ACCOUNT_NEW_ICON_REFRESH = 404;
	
	public static final int PUSH_EVENT_DETAIL = 500;
	
	
	 
	//** Message Manager *********************************************************************************
	
	public static List<Handler> mHandlerList = new ArrayList<Handler>();
	
	/**
	 * A handler added twice is stored twice and gets every broadcast twice; removeHandler drops
	 * one entry per call.
	 */
	public static void addHandler (Handler handler) {
		if(mHandlerList != null)
			mHandlerList.add(handler);
	}	
	
	public static void removeHandler (Handler handler) {
		if(mHandlerList != null)
			mHandlerList.remove(handler);
	}
	
	public static void sendBroadcastEmpty (int message) {
		if(mHandlerList != null) {
			// Size is read once, so handlers must not be removed while a broadcast runs, or get(i)
			// goes past the end.
			for(int i = 0, size = mHandlerList.size(); i < size; i++) {
				Handler handler = mHandlerList.get(i);
				if(handler != null) {
					handler.sendEmptyMessage(message);
				}
			}	
		}
	}	
	
	public static void sendBroadcastBoolean (int message, boolean value) {
		if(mHandlerList != null) {
			for(int i = 0, size = mHandlerList.size(); i < size; i++) {
				Handler handler = mHandlerList.get(i);
				if(handler != null) {
					// A fresh Message per handler is needed, because a Message that has been sent
					// can't be sent again.
					Message msg = handler.obtainMessage();
    				msg.what = message;
    				// Autoboxed to Boolean, so receivers read it from msg.obj, not arg1.
    				msg.obj = value;
    				handler.sendMessage(msg);
				}
			}	
		}
	}	
	
	public static void sendBroadcastInteger (int message, int value) {
		if(mHandlerList != null) {
			for(int i = 0, size = mHandlerList.size(); i < size; i++) {
				Handler handler = mHandlerList.get(i);
				if(handler != null) {
					Message msg = handler.obtainMessage();
    				msg.what = message;
    				// Boxed to Integer in obj rather than placed in arg1.
    				msg.obj = value;
    				handler.sendMessage(msg);
				}
			}	
		}
	}		
}
