/*
 * Sets a PIN through LockActivity and LockPasswordActivity, then opens MainTabActivity and checks
 * that it asks for the PIN and that the same PIN dismisses the pad. Screens are chained by pulling
 * intents from the shadow's list of started activities. The pad takes the PIN twice when setting
 * and finishes only after the second entry matches. The test keeps the lock_screen_on preference
 * it sets, and the main screen reads that preference.
 */
package net.melvono.wzdworks.magicday.view.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import net.melvono.wzdworks.magicday.R;
import net.melvono.wzdworks.magicday.utility.MaPreference;
import net.melvono.wzdworks.magicday.view.MainTabActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

/** A PIN set twice on the lock setting turns the lock on; the main screen then asks for it, and the PIN opens it. */
@RunWith(RobolectricTestRunner.class)
public class ScreenLockTest {

    /**
     * The four digit views, clicked in this order for setting, confirming and unlocking.
     */
    private static final int[] PIN = {R.id.oneView, R.id.twoView, R.id.threeView, R.id.fourView};

    private static void type(Activity pad) {
        for (int key : PIN) pad.findViewById(key).performClick();
    }

    /**
     * Drains started intents until one targets the given class and drops any others on the way. It
     * returns null if none matches, having emptied the queue.
     */
    private static Intent started(Activity host, Class<?> screen) {
        Intent next;
        while ((next = shadowOf(host).getNextStartedActivity()) != null) {
            if (next.getComponent().getClassName().equals(screen.getName())) return next;
        }
        return null;
    }

    @Test
    public void pinSetTwiceLocksTheMainScreenUntilTyped() {
        try (ActivityController<LockActivity> c = Robolectric.buildActivity(LockActivity.class).setup()) {
            c.get().clickLockOn(null);
            Intent set = started(c.get(), LockPasswordActivity.class);
            try (ActivityController<LockPasswordActivity> pad = Robolectric.buildActivity(LockPasswordActivity.class, set).setup()) {
                type(pad.get());
                // One entry alone must not finish the pad while a new PIN is being set.
                assertFalse(pad.get().isFinishing());
                // Advances the looper by 400 ms so the pad's delayed switch to the repeat step
                // runs before the second entry.
                ShadowLooper.idleMainLooper(400, TimeUnit.MILLISECONDS);   // the pad turns to "again"
                type(pad.get());
                // The repeated PIN matches, so the pad finishes.
                assertTrue(pad.get().isFinishing());
            }
            // The lock is recorded as on only after the PIN has been confirmed.
            assertTrue(MaPreference.getPreferences(c.get(), "lock_screen_on", false));
        }
        try (ActivityController<MainTabActivity> main = Robolectric.buildActivity(MainTabActivity.class).setup()) {
            Intent unlock = started(main.get(), LockPasswordActivity.class);
            assertNotNull(unlock);
            // The main screen launches the pad with mode 1 in the extra; an absent extra would
            // read as 0 and fail here.
            assertEquals(1, unlock.getIntExtra("extra_lock_execute_mode", 0));
            try (ActivityController<LockPasswordActivity> pad = Robolectric.buildActivity(LockPasswordActivity.class, unlock).setup()) {
                type(pad.get());
                // Typing the stored PIN closes the unlock pad.
                assertTrue(pad.get().isFinishing());
            }
        }
    }
}
