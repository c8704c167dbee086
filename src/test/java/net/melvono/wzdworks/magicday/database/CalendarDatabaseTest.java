/*
 * Checks that storing the server id for one calendar row does not spread to a row of another type
 * on the same day. It also checks that the row still without an id is the one listed as waiting.
 */
package net.melvono.wzdworks.magicday.database;

import static org.junit.Assert.assertEquals;

import android.app.Application;

import net.melvono.wzdworks.magicday.data.CalendarData;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class CalendarDatabaseTest {

    /**
     * Builds an unsaved row from its type, date and comment only.
     */
    private static CalendarData row(int type, long date, String comment) {
        CalendarData data = new CalendarData();
        data.setType(type);
        data.setDate(date);
        data.setComment(comment);
        return data;
    }

    @Test
    public void serverIdOfOneRowIsNotGivenToAnotherRowOfTheSameDay() {
        Application app = RuntimeEnvironment.getApplication();
        long day = 1735732800000L; // 1 January 2025, noon UTC
        MagicdayDatabaseHelper.insertData(app, row(DatabaseContract.DATA_TYPE_MEMO, day, "note"));
        MagicdayDatabaseHelper.insertData(app, row(DatabaseContract.DATA_TYPE_WEIGHT, day, "52.5"));

        // the server answers each posted row with its own id
        CalendarData memo = row(DatabaseContract.DATA_TYPE_MEMO, day, "note");
        // A fresh object built like the stored memo, not one read back from the database, carries
        // the id to store.
        memo.setInsertId("id-memo");
        MagicdayDatabaseHelper.updateCalendarInsertId(app, memo);

        assertEquals("id-memo", MagicdayDatabaseHelper.getCalendarData(app, DatabaseContract.DATA_TYPE_MEMO, day).getInsertId());
        // The weight row keeps an empty string, not null, as its missing id.
        assertEquals("", MagicdayDatabaseHelper.getCalendarData(app, DatabaseContract.DATA_TYPE_WEIGHT, day).getInsertId());
        assertEquals(1, MagicdayDatabaseHelper.getEmptyInsertId(app).size());
    }
}
