/*
 * Changes the cycle length on UserInfoActivity through MaNumberPicker and checks that the next
 * expected period moves. A period starting ten days ago is inserted, and the picker's result is
 * handed back to the screen. The screen then recomputes OnceConstant._expectHistory, which is read
 * after the controllers close.
 */
package net.melvono.wzdworks.magicday.view.setting;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import net.melvono.wzdworks.magicday.R;
import net.melvono.wzdworks.magicday.database.FreshDatabase;
import net.melvono.wzdworks.magicday.database.MagicdayHistoryDatabaseHelper;
import net.melvono.wzdworks.magicday.define.OnceConstant;
import net.melvono.wzdworks.magicday.view.base.MaNumberPicker;
import net.melvono.wzdworks.magicday.view.base.wheel.WheelView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.Calendar;

/** A new cycle length picked on the user-info screen moves the next expected period. */
@RunWith(RobolectricTestRunner.class)
public class UserInfoCycleTest {

    @Test
    public void pickedCycleMovesTheNextPeriod() throws Exception {
        FreshDatabase.open();
        Calendar start = Calendar.getInstance();
        start.add(Calendar.DATE, -10);
        try (ActivityController<UserInfoActivity> c = Robolectric.buildActivity(UserInfoActivity.class).setup()) {
            UserInfoActivity info = c.get();
            // The history goes in after setup, so the cycle change is what triggers the
            // recomputation.
            MagicdayHistoryDatabaseHelper.insertHistory(info, start.get(Calendar.YEAR), start.get(Calendar.MONTH), start.get(Calendar.DAY_OF_MONTH), 5);
            info.clickUserInfoCycle(null);
            Intent request = shadowOf(info).getNextStartedActivity();
            try (ActivityController<MaNumberPicker> p = Robolectric.buildActivity(MaNumberPicker.class, request).setup()) {
                ((WheelView) p.get().findViewById(R.id.numberWheelView)).setCurrentItem(29);   // 30 days (the wheel starts at 1)
                p.get().findViewById(R.id.confirmButton).performClick();
                // Passes the picker's real result code and intent back to the screen, as the
                // system would when the picker finishes.
                shadowOf(info).receiveResult(request, shadowOf(p.get()).getResultCode(), shadowOf(p.get()).getResultIntent());
            }
        }
        // the next period keeps the time of day of the run, so its calendar date is compared
        Calendar next = Calendar.getInstance();
        // The first entry holds the next expected start in milliseconds.
        next.setTimeInMillis(OnceConstant._expectHistory[0]);
        // Ten days ago plus a 30-day cycle: the next period falls 20 days from today.
        start.add(Calendar.DATE, 30);
        // %tF prints yyyy-MM-dd, so only the calendar dates are compared.
        assertEquals(String.format("%tF", start), String.format("%tF", next));
    }
}
