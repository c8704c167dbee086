// Stand-in for Facebook Audience Network's AdSettings (the served audience-network-sdk drags in a large ad stack): keeps the test device ids.
package com.facebook.ads;

import java.util.LinkedHashSet;
import java.util.Set;

public final class AdSettings {
    private static final Set<String> TEST_DEVICES = new LinkedHashSet<>();

    private AdSettings() {}

    public static void addTestDevice(String deviceIdHash) { TEST_DEVICES.add(deviceIdHash); }
}
