/*
 * Runs two screens under Robolectric. The feed activity takes its unit id from the unit_id query
 * parameter of the intent's data URI and shows its feed fragment. It answers the first back press
 * with an exit toast and finishes on the second. The profile-form holder activity shows its form
 * as a dialog fragment, which is present exactly once after the activity is recreated.
 */
package com.zenvitec.buzzad.benefit.presentation.feed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;
import android.net.Uri;

import androidx.fragment.app.DialogFragment;

import com.zenvitec.buzzad.benefit.profile.presentation.view.ProfileFormDummyActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ZenvitecScreensTest {
    @Test
    public void feedShowsForItsUnitAndClosesOnTheSecondBack() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), FeedActivity.class)
                .setData(Uri.parse("app://feed?unit_id=YOUR_UNIT_ID"));
        FeedActivity feed = Robolectric.buildActivity(FeedActivity.class, intent).setup().get();
        // The fragment is found by the id of its container once setup has run.
        assertNotNull(feed.getSupportFragmentManager().findFragmentById(R.id.feedFragment));

        // The first press only shows the exit toast and leaves the activity open.
        feed.onBackPressed();
        assertFalse(feed.isFinishing());
        assertTrue(ShadowToast.showedToast(feed.getString(R.string.bz_feed_exit_toast)));
        feed.onBackPressed();
        assertTrue(feed.isFinishing());

        // no unit id: the feed closes at once
        assertTrue(Robolectric.buildActivity(FeedActivity.class).setup().get().isFinishing());
    }

    @Test
    public void profileFormDummyActivityOpensTheProfileForm() {
        ActivityController<ProfileFormDummyActivity> c = Robolectric.buildActivity(ProfileFormDummyActivity.class).setup();
        // The main looper is idled so pending fragment work runs before the form is looked up by
        // its tag.
        ShadowLooper.idleMainLooper();
        DialogFragment form = (DialogFragment) c.get().getSupportFragmentManager().findFragmentByTag("external_auth_fragment");
        assertTrue(form.getDialog().isShowing());

        // turned: the form comes back once
        c.recreate();
        ShadowLooper.idleMainLooper();
        // A single fragment in the new activity means the form was restored without a second copy
        // being added.
        assertEquals(1, c.get().getSupportFragmentManager().getFragments().size());
    }
}
