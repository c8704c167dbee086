/*
 * Drives SetContraceptiveActivity through its pickers and checks what it saves and shows. Each
 * setting click starts a picker activity and waits for its result. The date picker is actually
 * built and confirmed; the time and number pickers are answered by reply with hand-made extras.
 * The first test saves, confirms the dialog and reads back the stored pack. The second switches to
 * placebo mode and checks the pill count text.
 */
package net.melvono.wzdworks.magicday.view.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import net.melvono.wzdworks.magicday.R;
import net.melvono.wzdworks.magicday.data.ContraceptiveData;
import net.melvono.wzdworks.magicday.database.ContraceptiveDatabaseHelper;
import net.melvono.wzdworks.magicday.database.FreshDatabase;
import net.melvono.wzdworks.magicday.view.base.MaDatePicker;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

/** A new pill pack, started today through the date picker, is saved with today's start. */
@RunWith(RobolectricTestRunner.class)
public class SetContraceptiveTest {

    /**
     * Answers the most recently started activity with RESULT_OK and the given data, without
     * building it. This works because each click just before it starts exactly one picker.
     */
    private static void reply(Activity host, Intent data) {
        shadowOf(host).receiveResult(shadowOf(host).getNextStartedActivity(), Activity.RESULT_OK, data);
    }

    @Test
    public void packStartedTodayIsSavedFromToday() throws Exception {
        FreshDatabase.open();
        // Today as a yyyyMMdd integer, the same form the stored mStartDate uses.
        int today = Integer.parseInt(new SimpleDateFormat("yyyyMMdd", Locale.US).format(new Date()));
        try (ActivityController<SetContraceptiveActivity> c = Robolectric.buildActivity(SetContraceptiveActivity.class).setup()) {
            SetContraceptiveActivity a = c.get();
            a.clickContraceptiveStartDate(null);
            Intent request = shadowOf(a).getNextStartedActivity();
            try (ActivityController<MaDatePicker> picker = Robolectric.buildActivity(MaDatePicker.class, request).setup()) {
                // Confirms without moving the wheels, so the picker returns its initial date,
                // today.
                picker.get().findViewById(R.id.confirmButton).performClick();   // today, unchanged
                // The picker's result intent carries the chosen date back to the screen's
                // onActivityResult.
                shadowOf(a).receiveResult(request, Activity.RESULT_OK, shadowOf(picker.get()).getResultIntent());
            }
            a.clickContraceptiveTime(null);
            // The extras use the keys the time picker puts in its result: AM or PM, hour and
            // minute.
            reply(a, new Intent().putExtra("extra_am_pm", "AM").putExtra("extra_hour", 9).putExtra("extra_minute", 0));
            a.clickContraceptivePillCount(null);
            reply(a, new Intent().putExtra("extra_picker_number", 21));
            a.clickContraceptiveOutPeriodTerm(null);
            // The break length is answered with the same number-picker key as the pill count; the
            // click that opened the picker decides what the number means.
            reply(a, new Intent().putExtra("extra_picker_number", 7));
            a.clickContraceptiveSave(null);
            // Saving asks for confirmation, and nothing is written until yes is clicked.
            ShadowDialog.getLatestDialog().findViewById(R.id.yesButton).performClick();

            // Packs whose range covers today; exactly one is expected after a single save.
            ArrayList<ContraceptiveData> packs = ContraceptiveDatabaseHelper.getContraceptiveRange(a, today);
            assertEquals(1, packs.size());
            assertEquals(today, packs.get(0).mStartDate);
        }
    }

    @Test
    public void aPackWithPlacebosShowsThePickedPillCount() throws Exception {
        FreshDatabase.open();
        try (ActivityController<SetContraceptiveActivity> c = Robolectric.buildActivity(SetContraceptiveActivity.class).setup()) {
            SetContraceptiveActivity a = c.get();
            // Switches the pack to placebo pills instead of a break, so the next number sets the
            // placebo count.
            a.clickContraceptiveOutPeriod(null);   // placebo pills in place of a break
            a.clickContraceptivePillCount(null);
            reply(a, new Intent().putExtra("extra_picker_number", 28));
            a.clickContraceptivePlaceboCount(null);
            reply(a, new Intent().putExtra("extra_picker_number", 7));
            String shown = ((TextView) a.findViewById(R.id.drugCountTextView)).getText().toString();
            // Only the leading count is checked, so any unit text after it does not matter.
            assertTrue(shown, shown.startsWith("28"));
        }
    }
}
