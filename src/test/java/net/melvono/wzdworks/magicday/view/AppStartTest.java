/*
 * Checks both paths the launcher can take by starting IntroActivity twice. On the first start the
 * intro shows a start button, and a click on it asks for UserDataInputActivity. Setting up and
 * closing MainTabActivity in between is what makes the second start a later one, so the two halves
 * must run in this order. The second intro has no start button and moves on to MainTabActivity by
 * itself.
 */
package net.melvono.wzdworks.magicday.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import net.melvono.wzdworks.magicday.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.time.Duration;

/** The launcher welcomes a fresh install, and a later start goes through the intro to the main tabs. */
@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    @Test
    public void freshInstallWelcomesAndLaterStartReachesMainTabByItself() {
        try (ActivityController<IntroActivity> intro = Robolectric.buildActivity(IntroActivity.class).setup()) {
            intro.get().findViewById(R.id.startOnceButton).performClick();
            assertEquals(UserDataInputActivity.class.getName(),
                    shadowOf(intro.get()).getNextStartedActivity().getComponent().getClassName());
        }
        // the main tabs, once opened, end the first run
        Robolectric.buildActivity(MainTabActivity.class).setup().close();

        try (ActivityController<IntroActivity> intro = Robolectric.buildActivity(IntroActivity.class).setup()) {
            assertEquals(null, intro.get().findViewById(R.id.startOnceButton));
            // The main looper's clock moves on by one second, so work the intro posted with a
            // delay of up to a second runs before the started activity is read; without this, next
            // would be null.
            ShadowLooper.idleMainLooper(1, java.util.concurrent.TimeUnit.SECONDS);
            Intent next = shadowOf(intro.get()).getNextStartedActivity();
            assertNotNull(next);
            assertEquals(MainTabActivity.class.getName(), next.getComponent().getClassName());
        }
    }
}
