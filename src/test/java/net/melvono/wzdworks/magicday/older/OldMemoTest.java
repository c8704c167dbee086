/*
 * Drives the older MemoActivity through two saves of the same day. The result is checked three
 * ways: in the reopened form, through the older MagicdayDBAdapter, and through the current
 * MagicdayDatabaseHelper, which read the same database file.
 */
package net.melvono.wzdworks.magicday.older;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.EditText;
import net.melvono.wzdworks.magicday.MagicdayDBAdapter;
import net.melvono.wzdworks.magicday.MemoActivity;
import net.melvono.wzdworks.magicday.R;
import net.melvono.wzdworks.magicday.database.MagicdayDatabaseHelper;
import java.util.Calendar;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Under the app's Application, which has already made the shared file at the current version. */
@RunWith(RobolectricTestRunner.class)
public class OldMemoTest {
    private MemoActivity open() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MemoActivity.class)
                .putExtra("memo_year", 2024).putExtra("memo_month", 1).putExtra("memo_date", 29);
        return Robolectric.buildActivity(MemoActivity.class, intent).setup().get();
    }

    @Test
    public void savedMemoIsStoredForItsDayAndShownAgain() {
        MemoActivity a = open();
        ((EditText) a.findViewById(R.id.EditTextMemo)).setText("first");
        a.findViewById(R.id.ButtonMemoSave).performClick();
        // A successful save closes the screen.
        assertTrue(a.isFinishing());

        // a second save of the same day replaces the memo
        a = open();
        assertEquals("first", ((EditText) a.findViewById(R.id.EditTextMemo)).getText().toString());
        ((EditText) a.findViewById(R.id.EditTextMemo)).setText("second");
        a.findViewById(R.id.ButtonMemoSave).performClick();

        MagicdayDBAdapter db = new MagicdayDBAdapter(RuntimeEnvironment.getApplication()).open();
        assertEquals("second", db.getMemo(2024, 1, 29).getComment());
        // With a memo on the 29th, inserting type 2 on the 28th is still allowed.
        assertTrue(db.isEnableForInsert(2, 2024, 1, 28));
        db.close();

        // the current app reads the same row from the shared file
        Calendar day = Calendar.getInstance();
        // Only year, month and day are set here, so the hour, minute and second stay at the moment
        // the test runs.
        day.set(2024, 1, 29);
        assertEquals("second",
                MagicdayDatabaseHelper.getCalendarData(RuntimeEnvironment.getApplication(), 2, day.getTimeInMillis()).getComment());
    }
}
