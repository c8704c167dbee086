/*
 * Walks the account screens against the stub backend. The test first accepts the terms that
 * AuthUserActivity opens, by handing back a result with both TOS and PRIVACY true. Robolectric
 * routes no results between activities, so each result is handed back with receiveResult. The
 * e-mail path builds the sign-up screen from the intent it was started with, waits for the network
 * reply by idling the main looper, and then passes the result to the auth screen. The Facebook
 * path checks the started intent and that a cancelled result leaves the auth screen open.
 */
package net.melvono.wzdworks.magicday.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import net.melvono.wzdworks.magicday.R;
import net.melvono.wzdworks.magicday.stub.BackendServer;
import net.melvono.wzdworks.magicday.utility.MaPreference;
import net.melvono.wzdworks.magicday.view.terms.AppTermsActivity;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.function.BooleanSupplier;

/** After agreeing to the terms, an e-mail sign-up on the login sheet creates the account and signs in. */
@RunWith(RobolectricTestRunner.class)
public class AccountSignUpTest {

    @BeforeClass
    public static void backend() throws Exception {
        BackendServer.startShared();
    }

    /**
     * Polls until the condition holds, advancing main-looper time by 100 ms on each pass so
     * delayed posts run. It fails once 30 seconds of real time have passed.
     */
    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        long end = System.currentTimeMillis() + 30000;
        while (!done.getAsBoolean()) {
            if (System.currentTimeMillis() > end) fail("timed out");
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(10);
        }
    }

    @Test
    public void emailSignUpSignsIn() throws Exception {
        try (ActivityController<AuthUserActivity> c = Robolectric.buildActivity(AuthUserActivity.class).setup()) {
            AuthUserActivity auth = c.get();
            // Called directly with no clicked view. It starts the terms screen.
            auth.clickAgreePermission(null);
            Intent terms = shadowOf(auth).getNextStartedActivity();
            assertEquals(AppTermsActivity.class.getName(), terms.getComponent().getClassName());
            // Both flags are true, meaning both documents were accepted.
            shadowOf(auth).receiveResult(terms, Activity.RESULT_OK, new Intent().putExtra("TOS", true).putExtra("PRIVACY", true));

            auth.loginEmail(null);
            // The request intent is kept so the sign-up result can be matched back to it.
            Intent request = shadowOf(auth).getNextStartedActivity();
            try (ActivityController<SignupLoginActivity> s = Robolectric.buildActivity(SignupLoginActivity.class, request).setup()) {
                SignupLoginActivity signup = s.get();
                ((EditText) signup.findViewById(R.id.emailEditText)).setText("new.user@test.example");
                ((EditText) signup.findViewById(R.id.passwordEditText)).setText("secret1");
                signup.findViewById(R.id.signupButton).performClick();
                // The sign-up screen finishes once the backend has answered.
                waitFor(signup::isFinishing);
                // Passes back whatever result code and intent the sign-up screen set.
                shadowOf(auth).receiveResult(request, shadowOf(signup).getResultCode(), shadowOf(signup).getResultIntent());
            }
            waitFor(auth::isFinishing);
            // This flag is set only when the whole flow signed the user in.
            assertTrue(MaPreference.getPreferences(auth, "is_done_login", false));
        }
    }

    /** The Facebook button opens Facebook's login screen; a cancelled login comes back through the app's callback. */
    @Test
    public void facebookButtonOpensFacebookLogin() {
        try (ActivityController<AuthUserActivity> c = Robolectric.buildActivity(AuthUserActivity.class).setup()) {
            AuthUserActivity auth = c.get();
            auth.clickAgreePermission(null);
            Intent terms = shadowOf(auth).getNextStartedActivity();
            shadowOf(auth).receiveResult(terms, Activity.RESULT_OK, new Intent().putExtra("TOS", true).putExtra("PRIVACY", true));

            auth.loginFacebook(null);
            Intent login = shadowOf(auth).getNextStartedActivity();
            // The button must start the Facebook SDK's own login activity.
            assertEquals("com.facebook.FacebookActivity", login.getComponent().getClassName());
            // A cancelled login carries no data intent.
            shadowOf(auth).receiveResult(login, Activity.RESULT_CANCELED, null);
            assertFalse(auth.isFinishing());
        }
    }
}
