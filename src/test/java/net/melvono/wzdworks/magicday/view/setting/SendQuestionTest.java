/*
 * Fills in the question screen and sends it twice. The first try uses a malformed reply address,
 * which must raise a toast and leave the screen open. The second uses a valid address, which must
 * reach the shared backend server and close the screen. The sending runs in the background, so the
 * test advances the main looper until the activity finishes.
 */
package net.melvono.wzdworks.magicday.view.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.EditText;

import net.melvono.wzdworks.magicday.R;
import net.melvono.wzdworks.magicday.stub.BackendServer;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

/** A question needs a valid reply address; a complete one is sent to the server and the screen closes. */
@RunWith(RobolectricTestRunner.class)
public class SendQuestionTest {

    @BeforeClass
    public static void backend() throws Exception {
        // The server must be running before the second send, which posts the question to it.
        BackendServer.startShared();
    }

    @Test
    public void questionIsSentOnlyWithAValidAddress() throws Exception {
        try (ActivityController<SendQuestionActivity> c = Robolectric.buildActivity(SendQuestionActivity.class).setup()) {
            SendQuestionActivity q = c.get();
            ((EditText) q.findViewById(R.id.questionEditText)).setText("The alarm rang twice.");
            ((EditText) q.findViewById(R.id.returnMailEditText)).setText("not-an-address");
            // A malformed address is rejected before anything is sent; the toast text is the only
            // sign of it.
            q.clickSendQuestionSend(null);
            assertEquals(q.getString(R.string.setting_send_email_confirm), ShadowToast.getTextOfLatestToast());
            // The screen stays open, so the user can correct the address.
            assertFalse(q.isFinishing());

            ((EditText) q.findViewById(R.id.returnMailEditText)).setText("me@test.example");
            // This send goes to the server; the screen finishes only once the reply has arrived on
            // the main thread.
            q.clickSendQuestionSend(null);
            // Allows up to 30 seconds. Each turn advances the looper's clock by 100 ms and sleeps
            // 10 ms of real time so the network thread can answer.
            long end = System.currentTimeMillis() + 30000;
            while (!q.isFinishing()) {
                if (System.currentTimeMillis() > end) fail("not sent");
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
                Thread.sleep(10);
            }
            // The finish toast confirms the screen closed because the question was sent, not for
            // another reason.
            assertEquals(q.getString(R.string.setting_send_finish), ShadowToast.getTextOfLatestToast());
        }
    }
}
