package net.melvono.wzdworks.magicday.older;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.view.ViewGroup;
import java.util.Arrays;
import java.util.List;
import net.melvono.wzdworks.magicday.define.MagicDayConstant;
import net.melvono.wzdworks.magicday.define.OnceConstant;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.ParameterizedRobolectricTestRunner;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** The older-version screens (declared, not routed) start when started directly and show their layout. */
@RunWith(ParameterizedRobolectricTestRunner.class)
@Config(application = Application.class)
public class OlderScreensStartTest {
    @ParameterizedRobolectricTestRunner.Parameters(name = "{0}")
    public static List<Object[]> screens() {
        return Arrays.asList(new Object[][] {
            {"Intro"}, {"Magicday"}, {"Login"}, {"Modify"}, {"Calculator"}, {"MemoActivity"},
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

    @Before
    public void setUp() {
        MagicDayConstant.sContext = RuntimeEnvironment.getApplication();
        OnceConstant.sContext = RuntimeEnvironment.getApplication();
    }

    @Test
    public void startsAndShowsItsLayout() throws Exception {
        @SuppressWarnings("unchecked")
        Class<? extends Activity> cls =
                (Class<? extends Activity>) Class.forName("net.melvono.wzdworks.magicday." + name);
        // the old calendar opens the memo screen with the day it was tapped on
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), cls)
                .putExtra("memo_year", 2024).putExtra("memo_month", 0).putExtra("memo_date", 30);
        Activity a = Robolectric.buildActivity(cls, intent).setup().get();
        ViewGroup content = a.findViewById(android.R.id.content);
        assertNotNull(content);
        assertTrue(name + " shows no layout", content.getChildCount() > 0);
    }
}
