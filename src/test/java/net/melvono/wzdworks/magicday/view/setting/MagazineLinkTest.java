/*
 * Checks that deep links resolve through the manifest's intent filters to the right screen, then
 * opens that screen and waits for its content from the shared backend server. A content link must
 * reach MagazineActivity, whose pager holds a cover followed by the article's pages. An event link
 * must reach EventPageActivity, whose WebView receives an HTML page with the event images. Loading
 * happens off the main thread and posts results back, so waitFor keeps advancing the main looper
 * while polling.
 */
package net.melvono.wzdworks.magicday.view.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Looper;
import android.util.Base64;
import android.view.View;
import android.webkit.WebView;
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
import java.util.List;
import java.util.function.BooleanSupplier;

/** A content link opens the article from the server (its cover, then one page per page), an event link its event page. */
@RunWith(RobolectricTestRunner.class)
public class MagazineLinkTest {

    /**
     * Starts the backend server before any test in the class runs, because both screens load their
     * content from it.
     */
    @BeforeClass
    public static void backend() throws Exception {
        BackendServer.startShared();
    }

    @Test
    public void contentLinkOpensTheArticle() throws Exception {
        // The android-app URI carries this package, then the scheme, host and path of the web
        // link, and resolve matches it against the activities' filters.
        Intent link = resolve("android-app://net.melvono.wzdworks.magicday/http/magazine.example/content?id=c1");
        assertEquals(MagazineActivity.class.getName(), link.getComponent().getClassName());
        try (ActivityController<MagazineActivity> c = Robolectric.buildActivity(MagazineActivity.class, link).setup()) {
            ViewPager pager = c.get().findViewById(R.id.magazinePager);
            waitFor(() -> pager.getVisibility() == View.VISIBLE, "no article");   // shown once the cover image has loaded
            // The cover takes the first pager slot. An article with two pages therefore gives an
            // adapter count of three.
            assertEquals(c.get().mMagazineItem.getPages().size() + 1, pager.getAdapter().getCount());
            // Runs pending main-looper work so the pager has created its child views before
            // getChildAt(0) is read.
            shadowOf(Looper.getMainLooper()).idle();
            View cover = pager.getChildAt(0);
            assertEquals("Tracking your cycle", ((TextView) cover.findViewById(R.id.titleTextView)).getText().toString());
        }
    }

    @Test
    public void eventLinkShowsTheEventImages() throws Exception {
        Intent link = resolve("android-app://net.melvono.wzdworks.magicday/http/app.example/event?id=c2");
        assertEquals(EventPageActivity.class.getName(), link.getComponent().getClassName());
        try (ActivityController<EventPageActivity> c = Robolectric.buildActivity(EventPageActivity.class, link).setup()) {
            WebView web = c.get().findViewById(R.id.contentsWebView);
            // getLastLoadData stays null until the activity has called loadData on the WebView.
            waitFor(() -> shadowOf(web).getLastLoadData() != null, "no event page");
            // The page is Base64-decoded because that is how the activity handed it to loadData.
            String page = new String(Base64.decode(shadowOf(web).getLastLoadData().data, Base64.DEFAULT));
            assertTrue(page, page.contains("/img/c2-e1.png"));
            // Pins the exact img markup, including the onclick that calls setMessage("EVENT"), so
            // any change in how the page is assembled breaks this check.
            assertTrue(page, page.contains("/img/c2-e2.png'width='100%' height='auto' onclick='setMessage(\"EVENT\");'"));
        }
    }

    /**
     * Polls done for up to 30 seconds. Each turn advances the main looper's clock by 100 ms,
     * running any tasks that fall due, then sleeps 10 ms of real time so background threads can
     * progress. On timeout it fails with the given message.
     */
    private static void waitFor(BooleanSupplier done, String what) throws InterruptedException {
        long end = System.currentTimeMillis() + 30000;
        while (!done.getAsBoolean()) {
            if (System.currentTimeMillis() > end) fail(what);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(10);
        }
    }

    /** The screen the system would open for a link: exactly one answers it. */
    private static Intent resolve(String uri) {
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse(uri));
        List<ResolveInfo> found = RuntimeEnvironment.getApplication().getPackageManager().queryIntentActivities(link, 0);
        // Requiring exactly one match makes a second activity that claims the same link fail the
        // test, rather than letting it pick one silently.
        assertEquals(1, found.size());
        // Setting the class name makes the intent explicit, so the caller's component check and
        // buildActivity both use the resolved screen.
        return link.setClassName(RuntimeEnvironment.getApplication(), found.get(0).activityInfo.name);
    }
}
