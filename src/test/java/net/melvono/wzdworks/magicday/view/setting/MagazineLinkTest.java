package net.melvono.wzdworks.magicday.view.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import net.melvono.wzdworks.magicday.R;
import net.melvono.wzdworks.magicday.stub.BackendServer;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;

/** J16: a content link opens the article from the server: its cover, then one page per page of the article. */
@RunWith(RobolectricTestRunner.class)
public class MagazineLinkTest {

    @BeforeClass
    public static void backend() throws Exception {
        BackendServer.startShared();
    }

    @Test
    public void contentLinkOpensTheArticle() throws Exception {
        Intent link = new Intent(Intent.ACTION_VIEW,
                Uri.parse("android-app://net.melvono.wzdworks.magicday/http/magazine.example/content?id=c1"))
                .setClass(RuntimeEnvironment.getApplication(), MagazineActivity.class);
        try (ActivityController<MagazineActivity> c = Robolectric.buildActivity(MagazineActivity.class, link).setup()) {
            ViewPager pager = c.get().findViewById(R.id.magazinePager);
            long end = System.currentTimeMillis() + 30000;
            while (pager.getVisibility() != View.VISIBLE) {   // shown once the cover image has loaded
                if (System.currentTimeMillis() > end) fail("no article");
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
                Thread.sleep(10);
            }
            assertEquals(c.get().mMagazineItem.getPages().size() + 1, pager.getAdapter().getCount());
            shadowOf(Looper.getMainLooper()).idle();
            View cover = pager.getChildAt(0);
            assertEquals("Tracking your cycle", ((TextView) cover.findViewById(R.id.titleTextView)).getText().toString());
        }
    }
}
