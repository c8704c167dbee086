/*
 * Wraps PackageManager lookups, external storage paths, cache deletion and a foreground check.
 * Each method is static and reads everything it needs from the context it is given; no state is
 * kept between calls. The DCIM app path is built from the application label, so it depends on the
 * label lookup.
 */
package net.melvono.wzdworks.magicday.utility;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Environment;

import java.io.File;
import java.util.List;

public class MaApplicationUtil {
	
	public static String getApplicationName(Context context, String packageName) {
		String appName = "";
		try {
			// If the package is not found, the exception is printed and the empty initial name is
			// returned.
			ApplicationInfo info = context.getPackageManager().getApplicationInfo(packageName,  PackageManager.GET_UNINSTALLED_PACKAGES);
			appName = context.getPackageManager().getApplicationLabel(info).toString();
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return appName;
	}
	
	public static String getSdcardPath(){
		return Environment.getExternalStorageDirectory().getAbsolutePath();
	}

	public static String getDCIMPath(){
		return Environment.getExternalStorageDirectory().getAbsolutePath() + "/DCIM";
	}

	public static String getDCIMAppPath(Context context, String packageName){
		String appName = getApplicationName(context, packageName);
		// An unknown package gives an empty name, so the path ends in "/DCIM/".
		return Environment.getExternalStorageDirectory().getAbsolutePath() + "/DCIM/" + appName;
	}

	public static boolean isInstalledApplication(Context context, String packageName) {
		PackageManager pm = context.getPackageManager();
		boolean app_installed = false;
		try {
			ApplicationInfo info = pm.getApplicationInfo(packageName, PackageManager.GET_META_DATA);
			if( info != null ){
				app_installed = true;
			}
		}
		catch (PackageManager.NameNotFoundException e) {
			app_installed = false;
		}
		return app_installed;
	}	
	
	/**
	 * Synchronized on the class, so two wipes never walk the tree at the same time; the private
	 * recursive overload can only be reached through here.
	 */
	public synchronized static void clearApplicationCache(Context context) {     
        File dir = context.getCacheDir();
        if(dir==null) { return; }
        File[] files = dir.listFiles();
        try {
	        // If listFiles returns null, files.length throws, and the empty catch turns that into
	        // a silent stop, as it does for any failure partway through the loop.
	        for(int i=0;i<files.length;i++) {
	        	if(files[i].isDirectory()) {
	        		clearApplicationCache(context, files[i]);
	        	}
	        	else {
	        		// Only files are deleted; directories are emptied but stay in place, so the
	        		// folder tree remains.
	        		files[i].delete();
	        	}
	        }
        } catch(Exception e) { }
	}
    
    private static void clearApplicationCache(Context context, File dir) {
    	if(dir==null) {
    		return;
    	}
    	File[] files = dir.listFiles();
    	try {
	    	for(int i=0;i<files.length;i++) {
	    		if(files[i].isDirectory()) {
	    			clearApplicationCache(context, files[i]);
	    		}
	    		else {
	    			files[i].delete();
	    		}
	    	}
    	} catch(Exception e) { }
    }
    
    public static boolean isApplicationBroughtToBackground(final Context context) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> tasks = am.getRunningAppProcesses();
        // Only the first entry of the running-process list is checked; if its process name differs
        // from this package, the app counts as being in the background.
        if (!tasks.isEmpty()) {
            String topProcess = tasks.get(0).processName;
            if (!topProcess.equals(context.getPackageName())) {
                return true;
            }
        }
        return false;
    }
}
