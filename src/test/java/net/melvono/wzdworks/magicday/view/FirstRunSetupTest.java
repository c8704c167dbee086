/*
 * Walks UserDataInputActivity through its cycle, past-period and birth-year pages. The answer
 * helper plays each child screen the activity starts for a result. It checks which class was asked
 * for, builds that class with the same intent, clicks one view, and passes the result code and
 * intent back through receiveResult. The test asserts that one period row is added and that
 * finishing without a birth year starts nothing but a toast. After the year picker confirms, the
 * birth year is 1996 and the next click starts MainTabActivity.
 */
package net.melvono.wzdworks.magicday.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import net.melvono.wzdworks.magicday.R;
import net.melvono.wzdworks.magicday.database.MagicdayHistoryDatabaseHelper;
import net.melvono.wzdworks.magicday.manager.AccountManager;
import net.melvono.wzdworks.magicday.view.base.MaYearPicker;
import net.melvono.wzdworks.magicday.view.calendar.PeriodInfoSetActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/** Cycle, one past period and the birth year lead to the main tabs; no birth year, no main tabs. */
@RunWith(RobolectricTestRunner.class)
public class FirstRunSetupTest {

    /** Starts the screen the activity asked for with its intent, clicks the view, and hands the result back. */
    private static void answer(Activity host, Class<? extends Activity> screen, int clickId) {
        // getNextStartedActivity takes the most recent recorded start off the queue, so the host
        // must have just started the screen being answered.
        Intent request = shadowOf(host).getNextStartedActivity();
        assertEquals(screen.getName(), request.getComponent().getClassName());
        try (ActivityController<? extends Activity> c = Robolectric.buildActivity(screen, request).setup()) {
            c.get().findViewById(clickId).performClick();
            // The original request intent is handed back, so the host's onActivityResult can match
            // it to the request it made.
            shadowOf(host).receiveResult(request, shadowOf(c.get()).getResultCode(), shadowOf(c.get()).getResultIntent());
        }
    }

    @Test
    public void setupNeedsBirthYearAndThenOpensMainTab() {
        try (ActivityController<UserDataInputActivity> c = Robolectric.buildActivity(UserDataInputActivity.class).setup()) {
            UserDataInputActivity a = c.get();
            a.findViewById(R.id.nextButton).performClick();           // cycle page -> past periods
            // The page change is idled through before any view on the new page is clicked.
            ShadowLooper.idleMainLooper();
            // The count is taken first, so the check below is a plus-one against whatever rows
            // were already present.
            int periods = MagicdayHistoryDatabaseHelper.getHistoryAllData(RuntimeEnvironment.getApplication()).size();
            a.findViewById(R.id.addHistoryLayout).performClick();
            answer(a, PeriodInfoSetActivity.class, R.id.confirmButton);
            assertEquals(periods + 1, MagicdayHistoryDatabaseHelper.getHistoryAllData(RuntimeEnvironment.getApplication()).size());

            a.findViewById(R.id.nextButton).performClick();           // past periods -> birth year
            ShadowLooper.idleMainLooper();
            a.findViewById(R.id.nextButton).performClick();           // done without a birth year
            // Neither start happens: no activity is recorded, and only the toast asks for the
            // year.
            assertNull(shadowOf(a).getNextStartedActivity());
            assertEquals(a.getString(R.string.input_birth_year), ShadowToast.getTextOfLatestToast());

            a.findViewById(R.id.birthYearLayout).performClick();
            answer(a, MaYearPicker.class, R.id.confirmButton);
            // The picker is confirmed without a turn of its wheel, so 1996 is the year it offers
            // when it opens.
            assertEquals(1996, AccountManager.getPreferenceUserBirthYear());
            a.findViewById(R.id.nextButton).performClick();
            assertEquals(MainTabActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
        }
    }
}
