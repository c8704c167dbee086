/*
 * Checks that NativeAdFactory, driven through static calls and a registered listener, reports a
 * failure for each load tried while offline and then has no ad view for the unit.
 */
package com.mopub.nativeads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.net.ConnectivityManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class NativeAdFactoryTest {
    @Test
    public void offlineLoadTellsEveryListenerOfTheFailureEachTime() {
        Application app = RuntimeEnvironment.getApplication();
        // Clearing the active network info makes the device look offline to anything asking
        // ConnectivityManager.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        List<String> heard = new ArrayList<>();
        NativeAdFactory.init(app);
        NativeAdFactory.addListener(new NativeAdFactory.NativeAdListener() {
            @Override
            public void onSuccess(String unitId, NativeAd ad) {
                heard.add("success " + unitId);
            }

            @Override
            public void onFailure(String unitId) {
                heard.add("failure " + unitId);
            }
        });

        NativeAdFactory.loadAd("YOUR_AD_UNIT_ID");
        // The second load of the same unit must fail again, not be skipped or answered from an
        // earlier attempt, hence two failure entries in order.
        NativeAdFactory.loadAd("YOUR_AD_UNIT_ID");

        assertEquals(List.of("failure YOUR_AD_UNIT_ID", "failure YOUR_AD_UNIT_ID"), heard);
        // With both loads failed, no view is returned for the unit.
        assertNull(NativeAdFactory.getNativeAdView(app, "YOUR_AD_UNIT_ID", null, null));
    }
}
