/*
 * Wraps the Mobvista SDK's app wall behind static calls that share one stored unit id. init sets
 * up the SDK with the app id, saves the unit id and preloads a wall for it. loadAppWall then opens
 * the wall with the SDK's default properties for that unit. getAppWallProperties and
 * loadAppWallWithProperties let a caller change those properties before opening it. init must run
 * before the others, since each of them reads the unit id that init stores.
 */
package com.mopub.nativeads;

import android.app.Activity;
import android.content.Context;

import com.mobvista.msdk.MobVistaSDK;
import com.mobvista.msdk.out.MobVistaSDKFactory;
import com.mobvista.msdk.out.MvWallHandler;

import java.util.HashMap;
import java.util.Map;

public class AppWallFactory {
    /**
     * Stays null until init gets past SDK setup; if setup throws, the other methods run with a
     * null unit id.
     */
    private static String mUnitId;

    public static void init(Context context, String appId, String unitId) {
        try {
            MobVistaSDK mobVistaSDK = MobVistaSDKFactory.getMobVistaSDK();
            Map<String, String> map = mobVistaSDK.getMVConfigurationMap(appId, "YOUR_MOBVISTA_APP_KEY");
            mobVistaSDK.init(map, context);

            // Stored before the preload because preloadAppWall reads this field and takes no
            // parameter.
            mUnitId = unitId;
            preloadAppWall();
        } catch (Exception e) {

        }
    }

    public static void preloadAppWall() {
        MobVistaSDK sdk = MobVistaSDKFactory.getMobVistaSDK();
        Map<String, Object> preloadMap = new HashMap<>();
        preloadMap.put("layout_type", 3);
        preloadMap.put("unit_id", mUnitId);
        sdk.preload(preloadMap);
    }

    public static void loadAppWall(Activity activity) {
        try {
            Map<String, Object> properties = MvWallHandler.getWallProperties(mUnitId);
            MvWallHandler mMvWallHandler = new MvWallHandler(properties, activity);
            mMvWallHandler.startWall();
        } catch (Exception e) {

        }
    }

    public static Map<String, Object> getAppWallProperties() {
        return MvWallHandler.getWallProperties(mUnitId);
    }

    public static void loadAppWallWithProperties(Activity activity,
                                                          Map<String, Object> properties) {
        try {
            MvWallHandler mMvWallHandler = new MvWallHandler(properties, activity);
            mMvWallHandler.startWall();
        } catch (Exception e) {

        }

    }
}
