/*
 * Checks that opening the main screen with the PIN lock on starts LockPasswordActivity exactly
 * once, in execute mode 1, even though two paths ask for it. The static flag
 * MagicDayConstant.sIsShowLockView is shared between tests, so it is reset after each one. The
 * stub backend starts once for the class because the main screen starts up in full.
 */
package net.melvono.wzdworks.magicday.manager;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import net.melvono.wzdworks.magicday.define.MagicDayConstant;
import net.melvono.wzdworks.magicday.stub.BackendServer;
import net.melvono.wzdworks.magicday.utility.MaPreference;
import net.melvono.wzdworks.magicday.view.MainTabActivity;
import net.melvono.wzdworks.magicday.view.setting.LockPasswordActivity;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class ScreenLockManagerTest {

    @BeforeClass
    public static void backend() throws Exception {
        // Started once before any main screen opens, and shared with the other test classes.
        BackendServer.startShared();
    }

    @After
    public void noLockLeftOpen() {
        // the started lock screen is never created here, so it never clears the flag itself
        MagicDayConstant.sIsShowLockView = false;
    }

    @Test
    public void mainScreenAsksForThePinOnceWhenTheLockIsOn() {
        Application app = RuntimeEnvironment.getApplication();
        MaPreference.setPreferences(app, "lock_screen_password", "1234");
        MaPreference.setPreferences(app, "lock_screen_on", true);

        // both MainTabActivity.onCreate and the Application's resume callback ask for the lock
        try (ActivityController<MainTabActivity> c = Robolectric.buildActivity(MainTabActivity.class).setup()) {
            int locks = 0;
            Intent started;
            // Each call takes one recorded start off Robolectric's queue, so the loop sees every
            // activity start and ends at null.
            while ((started = shadowOf(app).getNextStartedActivity()) != null) {
                // Implicit intents have no component, so the component is checked for null before
                // its class name is compared.
                if (started.getComponent() != null && LockPasswordActivity.class.getName().equals(started.getComponent().getClassName())) {
                    assertEquals(1, started.getIntExtra("extra_lock_execute_mode", 0));
                    locks++;
                }
            }
            // Two callers ask for the lock, but only one lock screen may be started.
            assertEquals(1, locks);
        }
    }
}
