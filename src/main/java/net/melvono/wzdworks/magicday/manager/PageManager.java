/*
 * Holds the content URI for this app's contents path and hands start-up to MalangAPI.init; uninit
 * has an empty body, so calling it changes nothing.
 */
package net.melvono.wzdworks.magicday.manager;

import android.content.Context;
import android.net.Uri;

import net.melvono.wzdworks.magicday.api.MalangAPI;

public class PageManager {
	
	/*** Resource Contents URI ***/
	private static final String AUTHORITY = "net.melvono.wzdworks.magicday";
	private static final String BASE_PATH = "contents";
	public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/" + BASE_PATH);
    
    public static void init (Context context) {
    	MalangAPI.init(context);
    }
    
    public static void uninit (Context context) {
    	
    }
}
