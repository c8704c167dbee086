/*
 * Walks from the main tab screen to the app info screen and on to the terms detail screen,
 * checking the version text and the terms title. Each hop takes the intent the previous activity
 * started, which the Robolectric shadow records instead of launching, and builds the next activity
 * from it so the extras travel unchanged. The nested try-with-resources blocks keep each
 * controller open while the next is used and close them in reverse order.
 */
package net.melvono.wzdworks.magicday.view.setting;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import net.melvono.wzdworks.magicday.R;
import net.melvono.wzdworks.magicday.view.MainTabActivity;
import net.melvono.wzdworks.magicday.view.terms.AppTermsDetailActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

/** The setting tab's app row shows the installed version, and "Terms" opens the terms of service. */
@RunWith(RobolectricTestRunner.class)
public class AppInfoTest {

    @Test
    public void showsVersionAndOpensTermsOfService() {
        try (ActivityController<MainTabActivity> main = Robolectric.buildActivity(MainTabActivity.class).setup()) {
            main.get().findViewById(R.id.settingTabView).performClick();
            // Runs the work the tab click posted to the main looper, so the setting tab's content
            // is in place before its application row is clicked.
            ShadowLooper.idleMainLooper();
            main.get().findViewById(R.id.applicationLayout).performClick();
            // Pops the intent the row click started; building AppInfoActivity from it gives the
            // screen the same extras a real launch would.
            Intent info = shadowOf(main.get()).getNextStartedActivity();
            try (ActivityController<AppInfoActivity> c = Robolectric.buildActivity(AppInfoActivity.class, info).setup()) {
                AppInfoActivity a = c.get();
                // The expected text ties the test to the app's current version string, so it has
                // to follow any version change.
                assertEquals("v 1.0", ((TextView) a.findViewById(R.id.currentVersionTextView)).getText().toString());
                // The click handler is called directly with null in place of the clicked view, so
                // it must not depend on its View argument.
                a.clickTerms(null);
                Intent terms = shadowOf(a).getNextStartedActivity();
                try (ActivityController<AppTermsDetailActivity> d = Robolectric.buildActivity(AppTermsDetailActivity.class, terms).setup()) {
                    assertEquals(a.getString(R.string.app_terms_of_service),
                            ((TextView) d.get().findViewById(R.id.titleTextView)).getText().toString());
                }
            }
        }
    }
}
