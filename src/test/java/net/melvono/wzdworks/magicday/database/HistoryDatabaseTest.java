/*
 * Stores one period with MagicdayHistoryDatabaseHelper and reads back its end date. It checks that
 * the date rolls over a month end, with months zero-based as in Calendar.
 */
package net.melvono.wzdworks.magicday.database;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import net.melvono.wzdworks.magicday.data.HistoryData;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class HistoryDatabaseTest {
    @Test
    public void storesAPeriodAndReadsItsEndAcrossAMonthEnd() {
        Application app = RuntimeEnvironment.getApplication();
        // 30 January (month 0) plus 5 days ends on 4 February
        long id = MagicdayHistoryDatabaseHelper.insertHistory(app, 2024, 0, 30, 5);
        // A positive id means the row was inserted and can be read back by that id.
        assertTrue(id > 0);
        HistoryData d = MagicdayHistoryDatabaseHelper.getHistoryData(app, id);
        assertEquals(2024, d.getEndYear());
        assertEquals(1, d.getEndMonth());
        assertEquals(4, d.getEndDay());
        // This lookup is by the period's start date.
        assertTrue(MagicdayHistoryDatabaseHelper.hasHistory(app, 2024, 0, 30));
    }
}
