/*
 * Opens MainTabActivity as an anonymous user who has not agreed and waits for it to start
 * AppTermsActivity. Confirming with only the terms of service ticked must be refused with a toast.
 * Confirming with privacy also ticked must finish the screen. The result is passed back to the
 * main screen, and the test then polls the server through AppTermsUtils until the stored agreement
 * shows the terms of service accepted.
 */
package net.melvono.wzdworks.magicday.view.terms;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import net.melvono.wzdworks.magicday.R;
import net.melvono.wzdworks.magicday.api.callback.MalangCallback;
import net.melvono.wzdworks.magicday.stub.BackendServer;
import net.melvono.wzdworks.magicday.view.MainTabActivity;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.function.Supplier;

/** An anonymous user who has not agreed is asked on the main screen; the required terms must be ticked, and the answer reaches the server. */
@RunWith(RobolectricTestRunner.class)
public class TermsAgreementTest {

    @BeforeClass
    public static void backend() throws Exception {
        // Both the agreement check and the stored answer go through this server.
        BackendServer.startShared();
    }

    /**
     * Polls value for up to 30 seconds until it returns non-null, advancing the main looper by 100
     * ms each turn, and returns that value.
     */
    private static <T> T waitFor(Supplier<T> value) throws InterruptedException {
        long end = System.currentTimeMillis() + 30000;
        T v;
        while ((v = value.get()) == null) {
            if (System.currentTimeMillis() > end) fail("timed out");
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(10);
        }
        return v;
    }

    @Test
    public void requiredTermsAreAskedAndStoredOnTheServer() throws Exception {
        try (ActivityController<MainTabActivity> main = Robolectric.buildActivity(MainTabActivity.class).setup()) {
            // the server's campaign may open first
            Intent request = waitFor(() -> {
                Intent next = shadowOf(main.get()).getNextStartedActivity();
                // Other started intents are consumed and skipped, so the terms screen is found
                // wherever it falls in the queue.
                return next != null && next.getComponent().getClassName().equals(AppTermsActivity.class.getName()) ? next : null;
            });
            try (ActivityController<AppTermsActivity> c = Robolectric.buildActivity(AppTermsActivity.class, request).setup()) {
                AppTermsActivity terms = c.get();
                terms.findViewById(R.id.termsTosCheckBox).performClick();
                terms.clickTermsConfirm(null);
                // Privacy is still unticked, so the confirm is refused and the screen stays open.
                assertFalse(terms.isFinishing());
                assertEquals(terms.getString(R.string.app_terms_need_required), ShadowToast.getTextOfLatestToast());

                terms.findViewById(R.id.termsPrivacyCheckBox).performClick();
                terms.clickTermsConfirm(null);
                // With both required boxes ticked, confirm finishes the screen, leaving marketing
                // unticked.
                assertTrue(terms.isFinishing());
                // Hands the result to the main screen, which sends the answer to the server.
                shadowOf(main.get()).receiveResult(request, shadowOf(terms).getResultCode(), shadowOf(terms).getResultIntent());
            }
            // A one-element array gives the anonymous callback a slot it can write into.
            Object[] stored = new Object[1];
            long end = System.currentTimeMillis() + 30000;
            // Asks again until the stored answer shows the terms of service accepted, because the
            // upload may land after the first read.
            while (stored[0] == null || !((AppTerms) stored[0]).isTos()) {
                if (System.currentTimeMillis() > end) fail("not stored");
                AppTermsUtils.getAppTermsInfo(main.get(), null, new MalangCallback<AppTerms>() {
                    @Override public void onResponse(AppTerms t) { stored[0] = t; }
                    @Override public void onException(int code, Exception e) { }
                });
                // Waits until the callback has filled the slot; an onException leaves it null, so
                // this wait times out instead of looping.
                waitFor(() -> stored[0]);
            }
            assertTrue(((AppTerms) stored[0]).isPrivacy());
            // Marketing was never ticked, so the server must hold it as refused.
            assertFalse(((AppTerms) stored[0]).isMarketing());
        }
    }
}
