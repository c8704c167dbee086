// Stand-in for the Mobvista ad SDK (not served by any registry): the app wall of a unit; ads never fill,
// so the wall has nothing to show and does not open.
package com.mobvista.msdk.out;

import android.app.Activity;

import java.util.HashMap;
import java.util.Map;

public class MvWallHandler {
    public MvWallHandler(Map<String, Object> properties, Activity activity) {
    }

    public static Map<String, Object> getWallProperties(String unitId) {
        Map<String, Object> properties = new HashMap<>();
        properties.put("unit_id", unitId);
        return properties;
    }

    public void startWall() {
    }
}
