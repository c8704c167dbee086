/*
 * From the calendar tab, the detail-condition row's start intent is used to build AddNoteActivity.
 * The generic answer helper plays SymptomActivity and MemoActivity, with a callback doing the work
 * on each one. The weight is then typed and save is clicked. The stored rows are read back by type
 * codes 2, 3 and 4 for the day held in OnceConstant's static selection. Last, each row of the
 * calendar tab's list is built, to check that the memo and the weight with its unit are shown.
 */
package net.melvono.wzdworks.magicday.view.calendar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import net.melvono.wzdworks.magicday.R;
import net.melvono.wzdworks.magicday.database.MagicdayDatabaseHelper;
import net.melvono.wzdworks.magicday.define.OnceConstant;
import net.melvono.wzdworks.magicday.utility.MaTimeUtil;
import net.melvono.wzdworks.magicday.view.MainTabActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;

/** The day editor, opened from the calendar tab, saves a memo, a weight and a symptom, and the tab lists them. */
@RunWith(RobolectricTestRunner.class)
public class AddNoteTest {

    /** Starts the screen the host asked for, lets {@code work} use it, and hands its result back. */
    private static <T extends Activity> void answer(Activity host, Class<T> screen, java.util.function.Consumer<T> work) {
        Intent request = shadowOf(host).getNextStartedActivity();
        assertEquals(screen.getName(), request.getComponent().getClassName());
        // The child is built from the host's own request intent, so it gets the same extras the
        // host passed.
        try (ActivityController<T> c = Robolectric.buildActivity(screen, request).setup()) {
            work.accept(c.get());
            // The result goes back through receiveResult with the original request, so
            // AddNoteActivity can tell which screen answered.
            shadowOf(host).receiveResult(request, shadowOf(c.get()).getResultCode(), shadowOf(c.get()).getResultIntent());
        }
    }

    @Test
    public void memoWeightAndSymptomAreStoredAndListed() {
        try (ActivityController<MainTabActivity> tab = Robolectric.buildActivity(MainTabActivity.class).setup()) {
            MainTabActivity main = tab.get();
            main.findViewById(R.id.calendarTabView).performClick();
            ShadowLooper.idleMainLooper();
            main.findViewById(R.id.detailConditionLayout).performClick();
            // The editor is built from the intent the calendar tab started, so it edits the day
            // the tab had selected.
            Intent editor = shadowOf(main).getNextStartedActivity();
            try (ActivityController<AddNoteActivity> c = Robolectric.buildActivity(AddNoteActivity.class, editor).setup()) {
                AddNoteActivity a = c.get();
                a.findViewById(R.id.symptomLayout).performClick();
                answer(a, SymptomActivity.class, s -> {
                    s.findViewById(R.id.crampsButton).performClick();
                    s.findViewById(R.id.confirmButton).performClick();
                });
                a.findViewById(R.id.memoLayout).performClick();
                answer(a, MemoActivity.class, m -> {
                    ((EditText) m.findViewById(R.id.questionEditText)).setText("cramps after lunch");
                    // The back handler is called directly, with a null view, and it is what sets
                    // the memo screen's result.
                    m.clickMemoBack(null);
                });
                ((EditText) a.findViewById(R.id.weightEditText)).setText("52.5");
                a.findViewById(R.id.saveButton).performClick();
            }

            // The saved day is rebuilt from the static selected year, month and day through
            // getDateLong, the same key getCalendarData looks up.
            long day = MaTimeUtil.getDateLong(OnceConstant.sSelectedYear, OnceConstant.sSelectedMonth, OnceConstant.sSelectedDay);
            assertEquals("cramps after lunch", MagicdayDatabaseHelper.getCalendarData(main, 2, day).getComment());
            assertEquals("52.5", MagicdayDatabaseHelper.getCalendarData(main, 3, day).getComment());
            // The symptom is stored as a list of nine flags. The cramps button sets index 1, which
            // gives [0, 1, 0, 0, 0, 0, 0, 0, 0].
            assertEquals("[0, 1, 0, 0, 0, 0, 0, 0, 0]", MagicdayDatabaseHelper.getCalendarData(main, 4, day).getComment());

            tab.pause().resume();   // back on the calendar tab
            ListView list = main.findViewById(R.id.calendarDataListView);
            List<String> shown = new ArrayList<>();
            for (int i = 0; i < list.getAdapter().getCount(); i++) {
                // Each row comes from the adapter's getView with no recycled view, so every
                // position is inflated and read, not only those on screen.
                shown.add(((TextView) list.getAdapter().getView(i, null, list).findViewById(R.id.commentTextView)).getText().toString());
            }
            assertTrue(shown.toString(), shown.contains("cramps after lunch"));
            // The list shows the stored weight "52.5" with a unit, as "52.5kg".
            assertTrue(shown.toString(), shown.contains("52.5kg"));
        }
    }
}
