/*
 * Sends the install-referrer broadcast to the app's own package and checks that the receiver
 * declared in the manifest saved the referrer into the ad SDK's preferences file.
 */
package net.melvono.wzdworks.magicday.receiver;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.content.Context;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

/** The store's install-referrer broadcast reaches the ad SDK's receiver through the manifest. */
@RunWith(RobolectricTestRunner.class)
public class InstallReceiverTest {

    @Test
    public void installReferrerIsHandedToTheAdSdk() {
        Application app = RuntimeEnvironment.getApplication();
        // setPackage limits delivery to this app, so a receiver declared in its manifest gets the
        // broadcast.
        app.sendBroadcast(new Intent("com.android.vending.INSTALL_REFERRER")
                .setPackage(app.getPackageName()).putExtra("referrer", "utm_source=store"));
        // Broadcasts are delivered on the main looper, so it is idled before the preference is
        // read.
        ShadowLooper.idleMainLooper();
        assertEquals("utm_source=store", app.getSharedPreferences("tnk_pref", Context.MODE_PRIVATE).getString("referrer", null));
    }
}
