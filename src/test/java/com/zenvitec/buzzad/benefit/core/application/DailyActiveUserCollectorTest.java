/*
 * Checks that once the feed SDK helper is initialised, each resumed activity is logged under the
 * BenefitBI tag as an application event naming its class. The SDK's feed screen is reported as
 * application/buzzad and any other screen as application/publisherapp.
 */
package com.zenvitec.buzzad.benefit.core.application;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;

import com.zenrovel.sdk.cashbutton.core.common.BuzzFeedHelper;
import com.zenvitec.buzzad.benefit.presentation.feed.FeedActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;

import java.util.List;
import java.util.stream.Collectors;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class DailyActiveUserCollectorTest {
    @Test
    public void afterTheFeedSdkStartsEachResumedScreenCountsForTheSdkOrTheApp() {
        Application app = RuntimeEnvironment.getApplication();
        // The helper is set up before either activity is built, so both resumes below fall after
        // the SDK start.
        BuzzFeedHelper.INSTANCE.init(app);

        Robolectric.buildActivity(FeedActivity.class,
                new Intent(app, FeedActivity.class).putExtra(FeedActivity.EXTRA_UNIT_ID, "YOUR_UNIT_ID")).setup();
        Robolectric.buildActivity(Activity.class).setup();

        // Only lines containing application/ are kept, so other BenefitBI output cannot break the
        // exact comparison. The order of that comparison is the order in which the two activities
        // were set up.
        List<String> tracked = ShadowLog.getLogsForTag("BenefitBI").stream()
                .map(log -> log.msg).filter(msg -> msg.contains("application/")).collect(Collectors.toList());
        assertEquals(List.of(
                "unit : application/buzzad {activity=" + FeedActivity.class.getName() + "}",
                "unit : application/publisherapp {activity=android.app.Activity}"), tracked);
    }
}
