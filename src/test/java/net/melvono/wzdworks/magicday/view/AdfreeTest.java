package net.melvono.wzdworks.magicday.view;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.preference.PreferenceManager;

import com.mopub.nativeads.NativeAdFactory;

import net.melvono.wzdworks.magicday.define.MaPreferenceDefine;
import net.melvono.wzdworks.magicday.utility.MaPreference;
import net.melvono.wzdworks.magicday.view.base.CloseNativeAdDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/** Billing answers unpaid, so Back on the main screen asks through the exit ad; a verified ad-free pass closes at once. */
@RunWith(RobolectricTestRunner.class)
public class AdfreeTest {

    private static boolean backFinishes() {
        try (ActivityController<MainTabActivity> c = Robolectric.buildActivity(MainTabActivity.class).setup()) {
            c.get().onBackPressed();
            return c.get().isFinishing();
        }
    }

    @Test
    public void unpaidUserGetsTheExitDialogAndAPaidOneDoesNot() {
        NativeAdFactory.init(RuntimeEnvironment.getApplication());   // as IntroActivity does before the main screen
        assertFalse(backFinishes());
        assertTrue(ShadowDialog.getLatestDialog() instanceof CloseNativeAdDialog);

        // a pass bought yesterday, as the billing library keeps it, and its token already verified (set by the test alone)
        Application app = RuntimeEnvironment.getApplication();
        String purchase = "{\"orderId\":\"o1\",\"packageName\":\"" + app.getPackageName() + "\",\"productId\":\"adfree_30\","
                + "\"purchaseTime\":" + (System.currentTimeMillis() - 86400000L) + ",\"purchaseState\":0,\"purchaseToken\":\"token-1\"}";
        PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putString(app.getPackageName() + "_preferences.products.cache.v2_6", "adfree_30>>>>>" + purchase + ">>>>>signature")
                .commit();
        MaPreference.setPreferences(app, MaPreferenceDefine.IN_APP_BILLING_PURCHASETOKEN, "token-1");
        assertTrue(backFinishes());
    }
}
