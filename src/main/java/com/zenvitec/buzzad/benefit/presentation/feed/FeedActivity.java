/*
 * Hosts the feed screen for one unit ID, taken from the intent extras or a unit_id query
 * parameter, and finishes at once when neither has one. onCreate reads a FeedConfig, builds the
 * optional toolbar and binds it to the view model's total reward. It then registers lifecycle
 * event tracking, records a show event and passes the config to the layout's FeedFragment. When
 * the config enables it, the user must press back twice within three seconds to leave, and a toast
 * appears after the first press. The fragment's init callback is tracked as a profile banner
 * visibility event.
 */
package com.zenvitec.buzzad.benefit.presentation.feed;

import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;

import com.zenvitec.buzzad.benefit.presentation.bi.FeedActivityEventTracker;
import com.zenvitec.buzzad.benefit.presentation.bi.FeedEventTracker;
import com.zenvitec.buzzad.benefit.presentation.feed.toolbar.FeedToolbarHolder;
import com.zenvitec.buzzad.benefit.presentation.feed.viewmodel.FeedViewModel;
import com.zenvitec.lib.BuzzLog;

import java.util.HashMap;
import java.util.Map;

public class FeedActivity extends AppCompatActivity implements FeedFragment.FeedEventListener {

    public static final String EXTRA_UNIT_ID = "com.zenvitec.buzzad.benefit.presentation.feed.EXTRA_UNIT_ID";
    public static final String EXTRA_CONFIG = "com.zenvitec.buzzad.benefit.presentation.feed.EXTRA_CONFIG";
    public static final String EXTRA_REFERRER = "com.zenvitec.buzzad.benefit.presentation.feed.EXTRA_REFERRER";

    private FeedToolbarHolder toolbarHolder;
    private FeedEventTracker eventTracker;

    private FeedViewModel viewModel;

    /**
     * Created with the activity on the main thread, so the reset task runs on the same thread as
     * onBackPressed.
     */
    private Handler handler = new Handler();
    /**
     * True during the three seconds after the first back press, then cleared by
     * exitToastResetTask.
     */
    private boolean exitToastShown;
    private boolean closeToastEnabled;

    private Runnable exitToastResetTask = new Runnable() {
        @Override
        public void run() {
            exitToastShown = false;
        }
    };

    @Override
    public void onBackPressed() {
        // With the toast enabled, the first press shows it and opens a 3000 ms window. A second
        // press inside that window, or any press when the toast is disabled, leaves normally. A
        // press after the reset shows the toast again.
        if (closeToastEnabled && !exitToastShown) {
            Toast.makeText(this, R.string.bz_feed_exit_toast, Toast.LENGTH_SHORT).show();
            handler.postDelayed(exitToastResetTask, 3000);
            exitToastShown = true;
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.bz_activity_feed);

        if (getSupportActionBar() != null) {
            getSupportActionBar().hide();
        }

        // The unit ID comes first because the tracker, the default config and the toolbar all use
        // it.
        String unitId = getUnitId();
        if (TextUtils.isEmpty(unitId)) {
            BuzzLog.e("com.zenvitec.buzzad.benefit.presentation.feed.FeedActivity", "Unit ID should be set for FeedActivity.");
            finish();
            return;
        }

        eventTracker = new FeedEventTracker(unitId);

        FeedConfig config = getFeedConfig();
        applyConfig(config);

        // Must run before observeTotalReward, which only observes rewards when this step produced
        // a toolbar holder.
        setupToolbar(config);

        observeTotalReward(config);

        // eventTracker is assigned above, so the lifecycle observer and the show event below share
        // the same tracker.
        registerLifecycleTracker(unitId);

        trackShowEvent(unitId);

        initFeedFragment(config);
    }

    @Override
    protected void onDestroy() {
        // Drops a pending reset so the runnable does not run after the activity is gone.
        handler.removeCallbacks(exitToastResetTask);
        super.onDestroy();
    }

    private void initFeedFragment(FeedConfig config) {
        // The fragment comes from the layout. If the layout lacks it, init is skipped and
        // onFeedInit is never called.
        FeedFragment feedFragment = (FeedFragment) getSupportFragmentManager().findFragmentById(R.id.feedFragment);
        if (feedFragment != null) {
            feedFragment.init(config, this);
        }
    }

    private void setupToolbar(FeedConfig config) {
        toolbarHolder = config.buildFeedToolbarHolder();

        if (toolbarHolder != null) {
            ViewGroup toolbarLayout = findViewById(R.id.toolbarLayout);
            toolbarLayout.setVisibility(View.VISIBLE);
            toolbarLayout.addView(toolbarHolder.getView(this, getUnitId()));
        }

        // setStatusBarColor exists only from API 21, so older devices keep the theme's color.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().setStatusBarColor(ContextCompat.getColor(this, R.color.bz_feed_status_default));
        }
    }

    private void observeTotalReward(FeedConfig config) {
        FeedViewModelFactory viewModelFactory = new FeedViewModelFactory(this, config);
        viewModel = new ViewModelProvider(this, viewModelFactory).get(FeedViewModel.class);

        if (toolbarHolder != null) {
            viewModel.getTotalReward().observe(this, new Observer<Integer>() {
                @Override
                public void onChanged(Integer totalReward) {
                    toolbarHolder.onTotalRewardUpdated(totalReward);
                }
            });
        }
    }

    private void applyConfig(FeedConfig config) {
        closeToastEnabled = config.isCloseToastEnabled();
        exitToastShown = false;
    }

    private void registerLifecycleTracker(String unitId) {
        Map<String, Object> commonParams = new HashMap<>();
        commonParams.put(FeedEventTracker.EventAttributeKey.UNIT_ID.toString(), unitId);
        getLifecycle().addObserver(new FeedActivityEventTracker(eventTracker, commonParams));
    }

    private void trackShowEvent(String unitId) {
        Bundle extras = getIntent().getExtras();
        Map<String, Object> showParams = new HashMap<>();
        showParams.put(FeedEventTracker.EventAttributeKey.UNIT_ID.toString(), unitId);
        // The referrer is added only when the extra is present, so show events opened without it
        // carry just the unit ID.
        if(extras != null && extras.getString(EXTRA_REFERRER) != null) {
            showParams.put(FeedEventTracker.EventAttributeKey.REFERRER.toString(), extras.getString(EXTRA_REFERRER));
        }
        eventTracker.trackEvent(FeedEventTracker.EventType.FEED, FeedEventTracker.EventName.SHOW, showParams);
    }

    private FeedConfig getFeedConfig() {
        Bundle extras = getIntent().getExtras();
        // A missing extra, or one of another type, falls back to a default config built for the
        // same unit ID.
        Object configObj = extras == null ? null : extras.getSerializable(EXTRA_CONFIG);
        if (configObj instanceof FeedConfig) {
            return (FeedConfig) configObj;
        } else {
            return new FeedConfig.Builder(this, getUnitId()).build();
        }
    }

    private String getUnitId() {
        Bundle extras = getIntent().getExtras();
        // Extras take priority over the URI. An intent with no extras and a data URI whose unit_id
        // query parameter is abc yields "abc". With neither, null is returned and onCreate
        // finishes.
        if (extras != null && extras.getString(EXTRA_UNIT_ID) != null) {
            return extras.getString(EXTRA_UNIT_ID);
        }
        Uri uri = getIntent().getData();
        if (uri != null && uri.getQueryParameter("unit_id") != null) {
            return uri.getQueryParameter("unit_id");
        }
        return null;
    }

    @Override
    public void onFeedInit(boolean result) {
        Map<String, Object> params = new HashMap<>();
        params.put(FeedEventTracker.EventAttributeKey.VISIBILITY.toString(), result);
        eventTracker.trackEvent(FeedEventTracker.EventType.FEED, FeedEventTracker.EventName.PROFILE_BANNER, params);
    }
}
