package net.melvono.wzdworks.magicday.view;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.zenrovel.sdk.cashbutton.CashButtonTest;
import com.zenrovel.sdk.cashbutton.server.CashButtonRewardServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.time.Duration;

/** With Play services present, as in the cash button's own test, an unpaid user gets the ad group, whose initCashButton puts the cash button on the main tabs. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = CashButtonTest.PlayServicesPresent.class, instrumentedPackages = "com.google.android.gms.common")
public class MainTabCashButtonTest {
    private final CashButtonRewardServer server = new CashButtonRewardServer();
    /** The cash button installs its crash handler process-wide; put the JVM's back for the other tests. */
    private final Thread.UncaughtExceptionHandler jvmHandler = Thread.getDefaultUncaughtExceptionHandler();

    @After
    public void stop() {
        server.stop();
        System.clearProperty("zenrovel.api.url");
        Thread.setDefaultUncaughtExceptionHandler(jvmHandler);
    }

    @Test
    public void mainTabOfAnUnpaidUserShowsTheCashButton() throws Exception {
        System.setProperty("zenrovel.api.url", server.start());
        try (ActivityController<MainTabActivity> c = Robolectric.buildActivity(MainTabActivity.class).setup()) {
            long end = System.currentTimeMillis() + 30000;
            while (c.get().findViewById(com.zenrovel.sdk.cashbutton.R.id.avt_cp_base_cashButtonView) == null) {
                if (System.currentTimeMillis() > end) fail("no cash button");
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
                Thread.sleep(10);
            }
        }
    }
}
