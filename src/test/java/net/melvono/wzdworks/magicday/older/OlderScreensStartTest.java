/*
 * Starts each older screen by class name under a parameterized runner, one test case per name.
 * Each case checks that the content frame holds at least one child after setup. Names are relative
 * to the app's base package, so "About" becomes net.melvono.wzdworks.magicday.About and
 * "view.setting.EventActivity" resolves inside the view.setting subpackage.
 */
package net.melvono.wzdworks.magicday.older;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.ViewGroup;
import java.util.Arrays;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.ParameterizedRobolectricTestRunner;
import org.robolectric.Robolectric;

/**
 * The older-version screens (declared, not routed) start when started directly and show their layout.
 * The older MemoActivity needs its day: OldMemoTest starts it.
 */
@RunWith(ParameterizedRobolectricTestRunner.class)
public class OlderScreensStartTest {
    /**
     * The {0} pattern labels each case with its class name in test reports.
     */
    @ParameterizedRobolectricTestRunner.Parameters(name = "{0}")
    public static List<Object[]> screens() {
        return Arrays.asList(new Object[][] {
            {"Intro"}, {"Magicday"}, {"Login"}, {"Modify"}, {"Calculator"},
            {"NoticeActivity"}, {"About"}, {"Preferences"},
            {"view.AgreePermissionActivity"}, {"view.AgreementActivity"}, {"view.base.InnerBrowserActivity"},
            {"view.setting.NewPasswordActivity"}, {"view.setting.MeasureActivity"}, {"view.setting.BeforeDayActivity"},
            {"view.setting.SetContraceptiveAlarmActivity"}, {"view.setting.AutoAverageActivity"},
            {"view.setting.EventActivity"}, {"view.setting.MensesAlarmActivity"}, {"view.setting.PregnancyAlarmActivity"},
            {"view.setting.MensesAlarmListActivity"}, {"view.setting.PregnancyAlarmListActivity"},
            {"view.setting.SetMensesAlarmActivity"}, {"view.setting.SetPregnancyAlarmActivity"},
        });
    }

    private final String name;

    public OlderScreensStartTest(String name) {
        this.name = name;
    }

    @Test
    public void startsAndShowsItsLayout() throws Exception {
        @SuppressWarnings("unchecked")
        Class<? extends Activity> cls =
                (Class<? extends Activity>) Class.forName("net.melvono.wzdworks.magicday." + name);
        Activity a = Robolectric.buildActivity(cls).setup().get();
        // android.R.id.content is the frame that setContentView fills, so an empty frame means no
        // layout was set.
        ViewGroup content = a.findViewById(android.R.id.content);
        assertNotNull(content);
        assertTrue(name + " shows no layout", content.getChildCount() > 0);
    }
}
