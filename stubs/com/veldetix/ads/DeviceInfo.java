// Stand-in for the VeldeTix ad SDK (not served by any registry): the device data an ad request sends,
// gathered by fetchData.
package com.veldetix.ads;

import android.content.Context;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.provider.Settings;
import android.util.DisplayMetrics;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

class DeviceInfo implements VeldeTixPrivate {
    private static final DeviceInfo sharedDevice = new DeviceInfo();

    String apiKey;
    String uniqueId;
    String locale;
    String localTime;
    String screenSize;
    String osVersion;
    String model;
    String appVersion;
    int networkStatus;
    int orientation;
    int screenwidth;
    int screenHeight;

    static DeviceInfo sharedDevcie() {
        return sharedDevice;
    }

    void fetchData(Context context, AdExceptionListener exceptionListener) {
        uniqueId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        locale = Locale.getDefault().toString();
        localTime = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss Z", Locale.US).format(new Date());
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        screenwidth = metrics.widthPixels;
        screenHeight = metrics.heightPixels;
        screenSize = screenwidth + "x" + screenHeight;
        orientation = context.getResources().getConfiguration().orientation;
        osVersion = Build.VERSION.RELEASE;
        model = Build.MODEL;
        NetworkInfo network = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
        networkStatus = network == null || !network.isConnected() ? kNetworkStatusTypeNone
                : network.getType() == ConnectivityManager.TYPE_WIFI ? kNetworkStatusTypeWIFI : kNetworkStatusTypeMobile;
        try {
            appVersion = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            if (exceptionListener != null) {
                exceptionListener.onExceptionCaught(new AdException(NO_APP_VERSION));
            }
        }
        if (uniqueId == null && exceptionListener != null) {
            exceptionListener.onExceptionCaught(new AdException(NO_DEVICE_ID));
        }
    }
}
