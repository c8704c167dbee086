/*
 * Exercises ServerBackupManager's insert, update and delete for calendar entries, periods and pill
 * packs while signed out, when the writes stay local. Each test writes through the manager and
 * reads back through the matching database helper. The two sides must therefore agree on keys:
 * type plus day in millis for calendar entries, year plus zero-based month plus day for periods,
 * and the save-time string for pill packs.
 */
package net.melvono.wzdworks.magicday.manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import net.melvono.wzdworks.magicday.data.ContraceptiveData;
import net.melvono.wzdworks.magicday.data.HistoryData;
import net.melvono.wzdworks.magicday.database.ContraceptiveDatabaseHelper;
import net.melvono.wzdworks.magicday.database.DatabaseContract;
import net.melvono.wzdworks.magicday.database.MagicdayDatabaseHelper;
import net.melvono.wzdworks.magicday.database.MagicdayHistoryDatabaseHelper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The writes the screens make (signed out: local only). */
@RunWith(RobolectricTestRunner.class)
public class ServerBackupManagerTest {
    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
    }

    @Test
    public void calendarMemoIsStoredReadUpdatedAndDeleted() {
        // A fixed millisecond instant serves as the entry's key, and the same value is passed to
        // every call and lookup below.
        long day = 1735732800000L;
        int memo = DatabaseContract.DATA_TYPE_MEMO;
        ServerBackupManager.sendInsertCalendar(memo, day, "first", true);
        assertEquals("first", MagicdayDatabaseHelper.getCalendarData(app, memo, day).getComment());

        ServerBackupManager.updateCalendar(memo, day, "second");
        assertEquals("second", MagicdayDatabaseHelper.getCalendarData(app, memo, day).getComment());

        ServerBackupManager.sendDeleteCalendar(memo, day, true);
        // After a delete the lookup returns null rather than a row with an empty comment.
        assertNull(MagicdayDatabaseHelper.getCalendarData(app, memo, day));
    }

    @Test
    public void periodIsStoredReadUpdatedAndDeleted() {
        // 10 March 2025, ending 4 days later
        ServerBackupManager.sendInsertHistory(2025, 2, 10, 4, true);
        HistoryData period = MagicdayHistoryDatabaseHelper.getHistoryData(app, 2025, 2, 10);
        // The end day is 10 + 4 = 14.
        assertEquals(14, period.getEndDay());

        // moved to 11-16 March
        ServerBackupManager.updateHistory(period.getId(), 2025, 2, 11, 2025, 2, 16);
        assertNull(MagicdayHistoryDatabaseHelper.getHistoryData(app, 2025, 2, 10));
        HistoryData moved = MagicdayHistoryDatabaseHelper.getHistoryData(app, 2025, 2, 11);
        assertEquals(16, moved.getEndDay());

        ServerBackupManager.sendDeleteHistory(moved.getId(), true);
        // Deleting by id leaves no history rows at all.
        assertEquals(0, MagicdayHistoryDatabaseHelper.getHistoryAllData(app).size());
    }

    @Test
    public void pillPackIsStoredReadUpdatedAndDeleted() {
        ContraceptiveData pack = new ContraceptiveData();
        // mSaveTime is the string the pack is stored and looked up by, while mStartDate is a
        // yyyyMMdd integer.
        pack.mSaveTime = "1741564800000";
        pack.mStartDate = 20250310;
        pack.mDrugCount = 21;
        pack.mPlaceboCount = 7;
        // The per-pill flags are kept as text in Arrays.toString form, with 0 meaning not taken.
        pack.mDrugCheck = "[0, 0, 0]";
        pack.mAlarmTime = "PM 09:00";
        // The test only requires a positive return from the insert.
        assertTrue(ServerBackupManager.sendInsertContraceptive(app, pack, true) > 0);
        ContraceptiveData stored = ContraceptiveDatabaseHelper.getContraceptiveData(app, pack.mSaveTime);
        assertEquals(21, stored.mDrugCount);

        // the first two pills taken
        ServerBackupManager.updateContraceptive(app, stored, new int[] {1, 1, 0}, 2);
        // The int array passed to the update is written back in the same bracketed text form.
        assertEquals("[1, 1, 0]", ContraceptiveDatabaseHelper.getContraceptiveData(app, pack.mSaveTime).mDrugCheck);

        // The delete is given a record freshly read from the database rather than the local
        // object.
        ServerBackupManager.sendDeleteContraceptive(app, ContraceptiveDatabaseHelper.getContraceptiveData(app, pack.mSaveTime), true);
        assertFalse(ContraceptiveDatabaseHelper.hasSaveTime(app, pack.mSaveTime));
    }
}
