package com.zenvitec.buzzad.benefit.core.application;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;

import com.zenvitec.buzzad.benefit.presentation.feed.FeedActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class DailyActiveUserCollectorTest {
    @Test
    public void eachResumedScreenCountsForTheSdkOrTheApp() {
        List<String> tracked = new ArrayList<>();
        Application app = RuntimeEnvironment.getApplication();
        app.registerActivityLifecycleCallbacks(new DailyActiveUserCollector(new ApplicationEventTracker() {
            @Override
            public void trackEvent(EventType eventType, String name) {
                tracked.add(eventType + " " + name);
            }
        }));

        Robolectric.buildActivity(FeedActivity.class,
                new Intent(app, FeedActivity.class).putExtra(FeedActivity.EXTRA_UNIT_ID, "YOUR_UNIT_ID")).setup();
        Robolectric.buildActivity(Activity.class).setup();

        assertEquals(List.of("BUZZAD " + FeedActivity.class.getName(), "PUBLISHERAPP android.app.Activity"), tracked);
    }
}
