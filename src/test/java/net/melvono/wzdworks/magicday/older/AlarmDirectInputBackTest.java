/*
 * Runs one Back-key check on both the menses and the pregnancy alarm-setting screens. Focusing the
 * direct-input field hides the title layout. Back must then bring that layout back while the
 * activity stays open.
 */
package net.melvono.wzdworks.magicday.older;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Activity;
import android.view.View;

import net.melvono.wzdworks.magicday.R;
import net.melvono.wzdworks.magicday.view.setting.SetMensesAlarmActivity;
import net.melvono.wzdworks.magicday.view.setting.SetPregnancyAlarmActivity;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** On the older alarm screens, Back while typing an own message brings the form back instead of closing. */
@RunWith(RobolectricTestRunner.class)
public class AlarmDirectInputBackTest {

    @Test
    public void backLeavesTheDirectInputAndKeepsTheScreen() {
        // Both screens run in one loop, and the assertion message names the screen that failed.
        for (Class<? extends Activity> screen : List.of(SetMensesAlarmActivity.class, SetPregnancyAlarmActivity.class)) {
            Activity a = Robolectric.buildActivity(screen).setup().get();
            a.findViewById(R.id.alarmDirectEditText).requestFocus();
            // Focus alone, with no text typed yet, hides the title layout.
            assertEquals(View.GONE, a.findViewById(R.id.alarmSetTitleLayout).getVisibility());
            // This first Back press must be used up by leaving input mode rather than by finishing
            // the activity.
            a.onBackPressed();
            assertFalse(screen.getSimpleName(), a.isFinishing());
            assertEquals(View.VISIBLE, a.findViewById(R.id.alarmSetTitleLayout).getVisibility());
        }
    }
}
