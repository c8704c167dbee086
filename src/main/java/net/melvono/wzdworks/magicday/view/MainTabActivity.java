/*
 * Builds the main screen as a ViewPager of today, calendar, menses info, optional news and setting
 * fragments under a hand-wired tab bar. Tab taps, page swipes and handler messages all end in
 * fragmentReplace, which logs an analytics screen event, repaints the tab highlight and moves the
 * pager, so the highlight and the page stay in step. The layout decides whether the news tab
 * exists; without it, the setting page moves from index 4 to 3. A static MessageHandler,
 * registered for the activity's lifetime, forwards messages that refresh the NEW badge, switch
 * tabs, open a magazine item or offer to show restored data.
 */
package net.melvono.wzdworks.magicday.view;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.tapjoy.Tapjoy;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import net.melvono.wzdworks.magicday.R;
import net.melvono.wzdworks.magicday.api.MalangAPI;
import net.melvono.wzdworks.magicday.api.callback.MalangCallback;
import net.melvono.wzdworks.magicday.api.scheme.Campaign;
import net.melvono.wzdworks.magicday.api.scheme.Content;
import net.melvono.wzdworks.magicday.data.CalendarData;
import net.melvono.wzdworks.magicday.data.ContraceptiveData;
import net.melvono.wzdworks.magicday.data.HistoryData;
import net.melvono.wzdworks.magicday.database.ContraceptiveDatabaseHelper;
import net.melvono.wzdworks.magicday.database.MagicdayDatabaseHelper;
import net.melvono.wzdworks.magicday.database.MagicdayHistoryDatabaseHelper;
import net.melvono.wzdworks.magicday.define.OnceConstant;
import net.melvono.wzdworks.magicday.manager.AccountManager;
import net.melvono.wzdworks.magicday.manager.GoogleAnalyticsManager;
import net.melvono.wzdworks.magicday.manager.MagazineManager;
import net.melvono.wzdworks.magicday.manager.MessageHandlerManager;
import net.melvono.wzdworks.magicday.manager.PeriodManager;
import net.melvono.wzdworks.magicday.manager.ScreenLockManager;
import net.melvono.wzdworks.magicday.manager.ServerBackupManager;
import net.melvono.wzdworks.magicday.utility.MaLog;
import net.melvono.wzdworks.magicday.utility.MaPreference;
import net.melvono.wzdworks.magicday.utility.MaResourceUtil;
import net.melvono.wzdworks.magicday.utility.OneSignalUtil;
import net.melvono.wzdworks.magicday.view.base.AdCloseActivity;
import net.melvono.wzdworks.magicday.view.base.MaDialogYesNo;
import net.melvono.wzdworks.magicday.view.base.MaDialogYesNoCallback;
import net.melvono.wzdworks.magicday.view.calendar.CalendarFragment;
import net.melvono.wzdworks.magicday.view.mensesinfo.MensesInfoFragment;
import net.melvono.wzdworks.magicday.view.news.NewsFragment;
import net.melvono.wzdworks.magicday.view.setting.EventPageActivity;
import net.melvono.wzdworks.magicday.view.setting.MagazineActivity;
import net.melvono.wzdworks.magicday.view.setting.SettingFragment;
import net.melvono.wzdworks.magicday.view.terms.AppTermsUtils;
import net.melvono.wzdworks.magicday.view.today.TodayFragment;

/**
 * 메뉴 : 오늘 > 캘린더 > 생리 정보 > (뉴스) > 더보기
 * Main screen showing the tabs as pages of a ViewPager.
 */
public class MainTabActivity extends AdCloseActivity
        implements SettingFragment.OnFragmentInteractionListener, CalendarFragment.OnFragmentInteractionListener {
    private static final String TAG = "MainTabActivity";

    /**
     * Public so other code can read it; the ad-free callback in onCreate sets it to false in
     * initAdGroup and to true in finalAdGroup.
     */
    public boolean mIsAdFreeUser = false;

    /**
     * Set to this activity in onCreate; used as the context for the preference and database
     * lookups in getNewCount and for the terms check.
     */
    private Context mContext = null;

    /**
     * Built at field initialisation, so it exists before onCreate registers it with
     * MessageHandlerManager; onDestroy removes it again.
     */
    private Handler mMessageHandler = new MessageHandler(this);

    /**
     * Top-line strips above each tab; the selected tab's strip is painted white and the rest
     * color_ff6753 by setTabButtonBackground.
     */
    private ImageView mTodayTopLine = null;
    private ImageView mCalendarTopLine = null;
    private ImageView mMensesInfoTopLine = null;
    private ImageView mNewsTopLine = null;
    private ImageView mSettingTopLine = null;

    /**
     * Clickable tab containers; their view ids are what the click listener switches on to pick a
     * page index.
     */
    private View mTodayTabView = null;
    private View mCalendarTabView = null;
    private View mMensesInfoTabView = null;
    private View mNewsTabView = null;
    private View mSettingTabView = null;

    /**
     * Tab icons; setTabButtonBackground swaps each between its plain and "_on" drawable.
     */
    private ImageView mTodayImageView = null;
    private ImageView mCalendarImageView = null;
    private ImageView mMensesInfoImageView = null;
    private ImageView mNewsImageView = null;
    private ImageView mSettingImageView = null;

    /**
     * Built once in setAdapter; the order of its addFrag calls fixes which fragment sits at which
     * page index.
     */
    private ViewPagerAdapter mAdapter;

    private ViewPager mViewPager;

    /**
     * Set only while fragmentReplace calls setCurrentItem, so the page listener can tell a
     * programmatic page change from a user swipe and does not re-enter fragmentReplace.
     */
    private boolean mIsSettingCurrentItem = false;

    /**
     * Created eagerly with the activity and handed to the adapter in setAdapter; fragmentReplace
     * recreates any that are null.
     */
    private TodayFragment mTodayFragment = new TodayFragment();
    private CalendarFragment mCalendarFragment = new CalendarFragment();
    private MensesInfoFragment mMensesInfoFragment = new MensesInfoFragment();
    private NewsFragment mNewsFragment = new NewsFragment();
    private SettingFragment mSettingFragment = new SettingFragment();

    /**
     * Badge on the news tab; it is only present in layouts that include that tab, hence the null
     * check in onCreate.
     */
    private TextView mNewsNewView = null;

    /**
     * Shared by all tab views. Each case stores the chosen index in
     * OnceConstant.sCurrentFragmentIndex before switching, so setAdapter can restore that tab the
     * next time the activity is created.
     */
    private View.OnClickListener mFragmentClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {

            // Indices follow the adapter order: today 0, calendar 1, menses info 2, news 3,
            // setting 4; fragmentReplace remaps 4 to 3 when the news tab is absent.
            switch (v.getId()) {
                case R.id.todayTabView:
                    //팝업이 노출되는 상황에서는 동작하지 않는다.
                    if (OnceConstant.sIsShowPopup) {
                        return;
                    }

                    OnceConstant.sCurrentFragmentIndex = 0;
                    fragmentReplace(OnceConstant.sCurrentFragmentIndex);
                    break;
                case R.id.calendarTabView:
                    //팝업이 노출되는 상황에서는 동작하지 않는다.
                    if (OnceConstant.sIsShowPopup) {
                        return;
                    }

                    OnceConstant.sCurrentFragmentIndex = 1;
                    fragmentReplace(OnceConstant.sCurrentFragmentIndex);
                    break;
                case R.id.mensesinfoTabView:
                    //팝업이 노출되는 상황에서는 동작하지 않는다.
                    if (OnceConstant.sIsShowPopup) {
                        return;
                    }

                    OnceConstant.sCurrentFragmentIndex = 2;
                    fragmentReplace(OnceConstant.sCurrentFragmentIndex);
                    break;
                case R.id.newsTabView:
                    //팝업이 노출되는 상황에서는 동작하지 않는다.
                    if (OnceConstant.sIsShowPopup) {
                        return;
                    }

                    OnceConstant.sCurrentFragmentIndex = 3;
                    fragmentReplace(OnceConstant.sCurrentFragmentIndex);
                    break;
                case R.id.settingTabView:
                    //팝업이 노출되는 상황에서는 동작하지 않는다.
                    if (OnceConstant.sIsShowPopup) {
                        return;
                    }

                    OnceConstant.sCurrentFragmentIndex = 4;
                    fragmentReplace(OnceConstant.sCurrentFragmentIndex);
                    break;
            }
        }
    };

    /**
     * Count badge whose number comes from getNewCount; updateNewCount hides it at zero.
     */
    private TextView mNewIconTextView = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_main_tab);

        // Loads the magazine items early so the open-magazine message handled later has a list to
        // search.
        MagazineManager.loadMagazineItem();

        // Publishes this activity through a shared static so other code can reach the main tab
        // screen.
        OnceConstant.sMainTapContext = this;

        mContext = this;

        // The today, calendar, menses info and setting tab views are dereferenced right away, so
        // the layout must define them; only the news tab is optional.
        mTodayTabView = findViewById(R.id.todayTabView);
        mCalendarTabView = findViewById(R.id.calendarTabView);
        mMensesInfoTabView = findViewById(R.id.mensesinfoTabView);
        mNewsTabView = findViewById(R.id.newsTabView);
        mSettingTabView = findViewById(R.id.settingTabView);

        mTodayTabView.setOnClickListener(mFragmentClickListener);
        mCalendarTabView.setOnClickListener(mFragmentClickListener);
        mMensesInfoTabView.setOnClickListener(mFragmentClickListener);

        // 뉴스 탭은 레이아웃에 따라 없을 수 있다.
        if (mNewsTabView != null) {
            mNewsTabView.setOnClickListener(mFragmentClickListener);
        }

        mSettingTabView.setOnClickListener(mFragmentClickListener);

        // The news line and image may be null along with the news tab; setTabButtonBackground
        // checks them before use.
        mTodayTopLine = (ImageView) findViewById(R.id.todayTopLineView);
        mCalendarTopLine = (ImageView) findViewById(R.id.calendarTopLineView);
        mMensesInfoTopLine = (ImageView) findViewById(R.id.mensesinfoTopLineView);
        mNewsTopLine = (ImageView) findViewById(R.id.newsTopLineView);
        mSettingTopLine = (ImageView) findViewById(R.id.settingTopLineView);

        mTodayImageView = (ImageView) findViewById(R.id.todayTabImageView);
        mCalendarImageView = (ImageView) findViewById(R.id.calendarTabImageView);
        mMensesInfoImageView = (ImageView) findViewById(R.id.mensesinfoTabImageView);
        mNewsImageView = (ImageView) findViewById(R.id.newsTabImageView);
        mSettingImageView = (ImageView) findViewById(R.id.settingTabImageView);

        mNewsNewView = (TextView) findViewById(R.id.newNewsTextView);

        // The news badge always shows the fixed text "N" whenever the layout has it.
        if (mNewsNewView != null) {
            mNewsNewView.setText("N");
            mNewsNewView.setVisibility(View.VISIBLE);
        }

        mNewIconTextView = (TextView) findViewById(R.id.newIconTextView);

        // The layout carries the pager under one of two ids; the first lookup is tried and the
        // second is the fallback, so one of them must exist or setAdapter fails.
        if ((mViewPager = (ViewPager) findViewById(R.id.viewPager)) == null) {
            mViewPager = (ViewPager) findViewById(R.id.viewPagerkr);
        }

        // Must run after the tab views are found, because setAdapter reads mNewsTabView to decide
        // the page count and then calls fragmentReplace, which paints the tab views.
        setAdapter();

        // 페이지가 바뀌면 탭 상태도 함께 바꾼다.
        mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageSelected(int position) {
                // A user swipe reaches here with the new position and is routed through
                // fragmentReplace so the highlight and analytics follow; while fragmentReplace
                // itself is moving the pager the flag is true and the call is skipped, avoiding
                // recursion.
                if (!mIsSettingCurrentItem) {
                    fragmentReplace(position);
                }
            }

            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {

            }

            @Override
            public void onPageScrollStateChanged(int arg0) {

            }
        });

        // Clears the first_app_execute preference each time this screen is created.
        MaPreference.setPreferences(OnceConstant.sContext, "first_app_execute", false);

        // Logs how the app was started, chosen by sAlarmType: -1 Organic, 0 PushPeriod, 1
        // PushFertile, 3 PushBCPill; any other value sends no start event.
        if (OnceConstant.sAlarmType == -1) {
            GoogleAnalyticsManager.trackEvent(MainTabActivity.this, "Screen", "AppStart", "Organic", null);
        } else if (OnceConstant.sAlarmType == 0) {
            GoogleAnalyticsManager.trackEvent(MainTabActivity.this, "Screen", "AppStart", "PushPeriod", null);
        } else if (OnceConstant.sAlarmType == 1) {
            GoogleAnalyticsManager.trackEvent(MainTabActivity.this, "Screen", "AppStart", "PushFertile", null);
        } else if (OnceConstant.sAlarmType == 3) {
            GoogleAnalyticsManager.trackEvent(MainTabActivity.this, "Screen", "AppStart", "PushBCPill", null);
        }

        MessageHandlerManager.addHandler(mMessageHandler);

        // Requests a campaign keyed by today's level as a string and shows it when one arrives; a
        // failed request is ignored.
        MalangAPI.requestCampaign(MainTabActivity.this, "" + PeriodManager.getTodayLevel(), null, null, new MalangCallback<Campaign>() {
            @Override
            public void onResponse(Campaign campaign) {
                MalangAPI.showCampaign(MainTabActivity.this, campaign);
            }

            @Override
            public void onException(int errorCode, Exception e) {

            }
        });

        // Sets the NEW badge once at start; later refreshes come through handler messages 402 and
        // 404.
        int newCount = getNewCount();
        updateNewCount(newCount);

        //OneSignal
        OneSignalUtil.sendTag("BirthYear", Integer.toString(AccountManager.getPreferenceUserBirthYear()));
        // Sends YES when the user is preparing for pregnancy; the Tapjoy cohort line below writes
        // the same YES/NO through an inverted condition.
        OneSignalUtil.sendTag("PregnancyStatus", AccountManager.getPreferenceUserPreparePregnancy() ? "YES" : "NO");
        Tapjoy.setUserCohortVariable(1, !AccountManager.getPreferenceUserPreparePregnancy() ? "NO" : "YES");
        // The country tag is the upper-cased default language code, so a default locale of en_US
        // sends "EN".
        OneSignalUtil.sendTag("Country", Locale.getDefault().getLanguage().toUpperCase());

        Boolean userGender = AccountManager.getPreferenceUserGender();
        // A true gender preference is sent as "F" and false as "M".
        OneSignalUtil.sendTag("Gender", userGender ? "F" : "M");
        MaLog.d(TAG, "gender = ", Boolean.toString(userGender));

        // initAdGroup clears the ad-free flag and sets up the interstitial, close dialog and cash
        // button; finalAdGroup sets the flag and tears the first two down.
        registerAdfreeResult(new AdfreeResult() {
            @Override
            public void initAdGroup() {
                mIsAdFreeUser = false;

                initMoPubInterstitial();
                initAdCloseDialog();
                initCashButton();
            }

            @Override
            public void finalAdGroup() {
                mIsAdFreeUser = true;

                finalMoPubInterstitial();
                finalAdCloseDialog();
            }
        });

        ScreenLockManager.show(this);

        // A user id is passed only when the is_done_login preference is true; otherwise the terms
        // check gets null.
        AppTermsUtils.checkTermsAndConditions(this,
                (MaPreference.getPreferences(mContext, "is_done_login", false)) ? AccountManager.getUser().getId() : null);
    }

    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, final Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);

        // 약관 동의 화면의 결과
        if (requestCode == 7724 && RESULT_OK == resultCode) {
            AppTermsUtils.updateTermsAndConditions(this, null, intent, null);
        }
    }

    private void initFunTab() {
    }

    /**
     * Page indices come from insertion order: with the news tab, setting is page 4; without it,
     * setting is page 3 and the adapter holds four pages.
     */
    private void setAdapter() {
        mAdapter = new ViewPagerAdapter(getSupportFragmentManager());

        mAdapter.addFrag(mTodayFragment, "today");
        mAdapter.addFrag(mCalendarFragment, "calendar");
        mAdapter.addFrag(mMensesInfoFragment, "menses");

        if (mNewsTabView != null) {
            mAdapter.addFrag(mNewsFragment, "news");
        }

        mAdapter.addFrag(mSettingFragment, "setting");
        mViewPager.setAdapter(mAdapter);

        // Opens the tab last chosen by a tap, which also paints the initial highlight; this needs
        // mAdapter attached first so setCurrentItem has pages.
        fragmentReplace(OnceConstant.sCurrentFragmentIndex);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onDestroy() {
        // Unregistering after super.onDestroy stops MessageHandlerManager from delivering to this
        // activity's handler; any exception here is printed and swallowed.
        try {
            super.onDestroy();

            MessageHandlerManager.removeHandler(mMessageHandler);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    public void onFragmentInteraction(Uri uri) {
        // Listener callback from the setting and calendar fragments; it only logs the URI it
        // receives.
        MaLog.d(TAG, "onFragmentInteraction() uri = ", uri.toString());
    }

    /**
     * Single entry point for changing tabs. Each case logs a screen event, then the highlight is
     * repainted and the pager moved. Example without a news tab: a request for 4 goes to the else
     * branch, becomes 3, logs "More", highlights setting and moves to page 3, the last of four
     * pages.
     */
    public void fragmentReplace(int reqNewFragmentIndex) {
        MaLog.d(TAG, "fragmentReplace() reqNewFragmentIndex = ", Integer.toString(reqNewFragmentIndex));

        switch (reqNewFragmentIndex) {
            case 0: {
                if (mTodayFragment == null) {
                    mTodayFragment = new TodayFragment();
                }

                // today 탭 화면 조회 이벤트 전송(구글애널리틱스)
                GoogleAnalyticsManager.trackEvent(MainTabActivity.this, "Screen", "Today", null, null);
            }
            break;

            case 1: {
                if (mCalendarFragment == null) {
                    mCalendarFragment = new CalendarFragment();
                }

                // calendar 탭 화면 조회 이벤트 전송(구글애널리틱스)
                GoogleAnalyticsManager.trackEvent(MainTabActivity.this, "Screen", "Calendar", null, null);
            }
            break;

            case 2: {
                if (mMensesInfoFragment == null) {
                    mMensesInfoFragment = new MensesInfoFragment();
                }

                // menses info 탭 화면 조회 이벤트 전송(구글애널리틱스)
                GoogleAnalyticsManager.trackEvent(MainTabActivity.this, "Screen", "MensesInfo", null, null);
            }
            break;

            // Indices 3 and 4 share a case because their meaning depends on whether the news tab
            // exists.
            case 3:
            case 4:
                if (mNewsTabView != null) {
                    if (reqNewFragmentIndex == 3) {
                        if (mNewsFragment == null) {
                            mNewsFragment = new NewsFragment();
                        }

                        // 뉴스 탭 화면 조회 이벤트 전송(구글애널리틱스)
                        GoogleAnalyticsManager.trackEvent(MainTabActivity.this, "Screen", "News", null, null);
                    } else {
                        if (mSettingFragment == null) {
                            mSettingFragment = new SettingFragment();
                        }

                        // setting 탭 화면 조회 이벤트 전송(구글애널리틱스)
                        GoogleAnalyticsManager.trackEvent(MainTabActivity.this, "Screen", "More", null, null);
                    }
                } else {
                    if (mSettingFragment == null) {
                        mSettingFragment = new SettingFragment();
                    }

                    // 뉴스 탭이 없으면 setting 탭이 3번 페이지가 된다.
                    reqNewFragmentIndex = 3;

                    // setting 탭 화면 조회 이벤트 전송(구글애널리틱스)
                    GoogleAnalyticsManager.trackEvent(MainTabActivity.this, "Screen", "More", null, null);
                }
                break;

            // Out-of-range indices are only logged; execution still falls through to
            // setTabButtonBackground and setCurrentItem with the same index.
            default:
                MaLog.e(TAG, "unhandled fragment.");
                break;
        }

        // Runs after any remapping, so the highlight uses the final page index.
        setTabButtonBackground(reqNewFragmentIndex);

        // Setting the flag around setCurrentItem matters because ViewPager calls onPageSelected
        // from inside setCurrentItem when the page changes; the flag makes that listener skip
        // fragmentReplace.
        mIsSettingCurrentItem = true;
        mViewPager.setCurrentItem(reqNewFragmentIndex);
        mIsSettingCurrentItem = false;
    }

    /**
     * Paints exactly one tab as selected: its top line white and its icon the "_on" drawable, with
     * every other tab reset, so calls in any order leave one highlight.
     */
    private void setTabButtonBackground(int reqNewFragmentIndex) {
        switch (reqNewFragmentIndex) {
            case 0: {
                mTodayTopLine.setBackgroundResource(R.color.white);
                mCalendarTopLine.setBackgroundResource(R.color.color_ff6753);
                mMensesInfoTopLine.setBackgroundResource(R.color.color_ff6753);

                if (mNewsTopLine != null) {
                    mNewsTopLine.setBackgroundResource(R.color.color_ff6753);
                }

                mSettingTopLine.setBackgroundResource(R.color.color_ff6753);

                mTodayImageView.setBackgroundResource(R.drawable.icon_tab_1_on);
                mCalendarImageView.setBackgroundResource(R.drawable.icon_tab_2);
                mMensesInfoImageView.setBackgroundResource(R.drawable.icon_tab_3);

                if (mNewsImageView != null) {
                    mNewsImageView.setBackgroundResource(R.drawable.icon_tab_zum);
                }

                mSettingImageView.setBackgroundResource(R.drawable.icon_tab_4);
            }
            break;

            case 1: {
                mTodayTopLine.setBackgroundResource(R.color.color_ff6753);
                mCalendarTopLine.setBackgroundResource(R.color.white);
                mMensesInfoTopLine.setBackgroundResource(R.color.color_ff6753);

                if (mNewsTopLine != null) {
                    mNewsTopLine.setBackgroundResource(R.color.color_ff6753);
                }

                mSettingTopLine.setBackgroundResource(R.color.color_ff6753);

                mTodayImageView.setBackgroundResource(R.drawable.icon_tab_1);
                mCalendarImageView.setBackgroundResource(R.drawable.icon_tab_2_on);
                mMensesInfoImageView.setBackgroundResource(R.drawable.icon_tab_3);

                if (mNewsImageView != null) {
                    mNewsImageView.setBackgroundResource(R.drawable.icon_tab_zum);
                }

                mSettingImageView.setBackgroundResource(R.drawable.icon_tab_4);
            }
            break;

            case 2: {
                mTodayTopLine.setBackgroundResource(R.color.color_ff6753);
                mCalendarTopLine.setBackgroundResource(R.color.color_ff6753);
                mMensesInfoTopLine.setBackgroundResource(R.color.white);

                if (mNewsTopLine != null) {
                    mNewsTopLine.setBackgroundResource(R.color.color_ff6753);
                }

                mSettingTopLine.setBackgroundResource(R.color.color_ff6753);

                mTodayImageView.setBackgroundResource(R.drawable.icon_tab_1);
                mCalendarImageView.setBackgroundResource(R.drawable.icon_tab_2);
                mMensesInfoImageView.setBackgroundResource(R.drawable.icon_tab_3_on);

                if (mNewsImageView != null) {
                    mNewsImageView.setBackgroundResource(R.drawable.icon_tab_zum);
                }

                mSettingImageView.setBackgroundResource(R.drawable.icon_tab_4);
            }
            break;

            // Index 3 names the news tab only when the layout has one; otherwise it is the setting
            // page, so the else branch highlights setting.
            case 3: {
                if (mNewsTabView != null) {
                    mTodayTopLine.setBackgroundResource(R.color.color_ff6753);
                    mCalendarTopLine.setBackgroundResource(R.color.color_ff6753);
                    mMensesInfoTopLine.setBackgroundResource(R.color.color_ff6753);

                    if (mNewsTopLine != null) {
                        mNewsTopLine.setBackgroundResource(R.color.white);
                    }

                    mSettingTopLine.setBackgroundResource(R.color.color_ff6753);

                    mTodayImageView.setBackgroundResource(R.drawable.icon_tab_1);
                    mCalendarImageView.setBackgroundResource(R.drawable.icon_tab_2);
                    mMensesInfoImageView.setBackgroundResource(R.drawable.icon_tab_3);

                    if (mNewsImageView != null) {
                        mNewsImageView.setBackgroundResource(R.drawable.icon_tab_zum_on);
                    }

                    mSettingImageView.setBackgroundResource(R.drawable.icon_tab_4);
                } else {
                    mTodayTopLine.setBackgroundResource(R.color.color_ff6753);
                    mCalendarTopLine.setBackgroundResource(R.color.color_ff6753);
                    mMensesInfoTopLine.setBackgroundResource(R.color.color_ff6753);

                    if (mNewsTopLine != null) {
                        mNewsTopLine.setBackgroundResource(R.color.color_ff6753);
                    }

                    mSettingTopLine.setBackgroundResource(R.color.white);

                    mTodayImageView.setBackgroundResource(R.drawable.icon_tab_1);
                    mCalendarImageView.setBackgroundResource(R.drawable.icon_tab_2);
                    mMensesInfoImageView.setBackgroundResource(R.drawable.icon_tab_3);

                    if (mNewsImageView != null) {
                        mNewsImageView.setBackgroundResource(R.drawable.icon_tab_zum);
                    }

                    mSettingImageView.setBackgroundResource(R.drawable.icon_tab_4_on);
                }
            }
            break;

            // Only reached with a news tab present, since fragmentReplace turns 4 into 3 when the
            // tab is absent.
            case 4: {
                mTodayTopLine.setBackgroundResource(R.color.color_ff6753);
                mCalendarTopLine.setBackgroundResource(R.color.color_ff6753);
                mMensesInfoTopLine.setBackgroundResource(R.color.color_ff6753);

                if (mNewsTopLine != null) {
                    mNewsTopLine.setBackgroundResource(R.color.color_ff6753);
                }

                mSettingTopLine.setBackgroundResource(R.color.white);

                mTodayImageView.setBackgroundResource(R.drawable.icon_tab_1);
                mCalendarImageView.setBackgroundResource(R.drawable.icon_tab_2);
                mMensesInfoImageView.setBackgroundResource(R.drawable.icon_tab_3);

                if (mNewsImageView != null) {
                    mNewsImageView.setBackgroundResource(R.drawable.icon_tab_zum);
                }

                mSettingImageView.setBackgroundResource(R.drawable.icon_tab_4_on);
            }
            break;

            default:
                MaLog.e(TAG, "unhandled fragment.");
                break;
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    /**
     * Holds the pages in two parallel lists filled by addFrag, so a fragment and its title share
     * an index; getItem and getPageTitle read them by position.
     */
    public class ViewPagerAdapter extends FragmentPagerAdapter {
        private final List<Fragment> mFragmentList = new ArrayList<>();
        private final List<String> mFragmentTitleList = new ArrayList<>();

        /**
         * Pages are reached through the activity's support FragmentManager passed in from
         * setAdapter.
         */
        public ViewPagerAdapter(FragmentManager manager) {
            super(manager);
        }

        @Override
        public Fragment getItem(int position) {
            return mFragmentList.get(position);
        }

        @Override
        public int getCount() {
            return mFragmentList.size();
        }

        /**
         * Must be called before the adapter is attached to the pager; getCount reads the list size
         * and nothing notifies the pager of later additions.
         */
        public void addFrag(Fragment fragment, String title) {
            mFragmentList.add(fragment);
            mFragmentTitleList.add(title);
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            return super.instantiateItem(container, position);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return mFragmentTitleList.get(position);
        }
    }

    /**
     * Custom Handler.
     *
     * <p/>
     * 클래스의 static 선언 및 WeakReference 를 사용해 메모리 누수를 방지한다.
     */
    private static class MessageHandler extends Handler {
        /**
         * A weak reference, so a message still queued after the activity is gone does not keep the
         * activity in memory.
         */
        private final WeakReference<MainTabActivity> mActivity;

        public MessageHandler(MainTabActivity activity) {
            mActivity = new WeakReference<MainTabActivity>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            // Drops the message when the activity has been collected.
            MainTabActivity activity = mActivity.get();

            if (activity != null) {
                activity.handleMessage(msg);
            }
        }
    }

    /**
     * Runs on the handler's thread for messages delivered through MessageHandlerManager and
     * switches on msg.what.
     */
    private void handleMessage(Message msg) {
        switch (msg.what) {
            // 로그인 완료
            case 1: {
                // Starts a server data sync using the shared application context.
                ServerBackupManager.syncData(OnceConstant.sContext);
            }
            break;

            // NEW 카운트 갱신
            case 402:
            case 404: {
                int newCount = getNewCount();
                updateNewCount(newCount);
            }
            break;

            // Messages 10, 11, 12 and 13 open today, calendar, menses info and setting; 13 asks
            // for index 4 so fragmentReplace can remap it when there is no news tab.
            case 10: {
                fragmentReplace(0);
            }
            break;

            case 11: {
                fragmentReplace(1);
            }
            break;

            case 12: {
                fragmentReplace(2);
            }
            break;

            case 13: {
                fragmentReplace(4);
            }
            break;

            // 이벤트 페이지 / 매거진 열기
            case 500: {
                { //해당 매거진의 정보를 알아야 보여줄 수 있음
                    // The breaks at this level leave the switch, so a missing id or an empty
                    // magazine list ends handling with nothing opened.
                    if (OnceConstant.sOpenObjectId == null || OnceConstant.sOpenObjectId.length() == 0) {
                        break;
                    }

                    if (MagazineManager.mMagazineItems.size() == 0) {
                        break;
                    }

                    // Searches the loaded items for one whose _id equals the pending id and opens
                    // it by its list position.
                    for (int idx = 0; idx < MagazineManager.mMagazineItems.size(); idx++) {
                        Content magazineItem = MagazineManager.mMagazineItems.get(idx);

                        String magazineId = magazineItem.getProperty("_id");
                        MaLog.d(TAG, "MagicDayConstant.sOpenObjectId = ", OnceConstant.sOpenObjectId, " magazineId = ", magazineId);
                        if (OnceConstant.sOpenObjectId.equals(magazineId)) {
                            String subcategory = magazineItem.getProperty("subcategory");

                            // A non-null subcategory other than "4" opens EventPageActivity; a
                            // null or "4" subcategory opens MagazineActivity. Both get the item's
                            // index in the extra.
                            if (subcategory != null && !subcategory.equals("4")) {
                                Intent intent = new Intent(MainTabActivity.this, EventPageActivity.class);
                                intent.putExtra("extra_magazine_position", idx);

                                startActivity(intent);
                            } else {
                                Intent intent = new Intent(MainTabActivity.this, MagazineActivity.class);
                                intent.putExtra("extra_magazine_position", idx);

                                startActivity(intent);
                            }

                            // Clears the pending id so the same item is not opened again by a
                            // later message.
                            OnceConstant.sOpenObjectId = "";

                            // This break only leaves the for loop; the outer break then ends the
                            // switch.
                            break;
                        }
                    }
                }
            }
            break;

            // 서버에 기록이 있는지 여부
            case 31: {
                // msg.obj is expected to carry a Boolean for this message.
                boolean isExistHistory = (Boolean) msg.obj;

                MaLog.i(TAG, "handleMessage isExistHistory = ", Boolean.toString(isExistHistory));

                // When the server has a record, a yes/no dialog offers to show it; choosing yes
                // switches to the menses info tab (index 2), and no does nothing.
                if (isExistHistory) {
                    String title = MaResourceUtil.getStringResource(MainTabActivity.this, R.string.login_finish);
                    String content = MaResourceUtil.getStringResource(MainTabActivity.this, R.string.login_finish_check_data_msg);
                    String okButton = MaResourceUtil.getStringResource(MainTabActivity.this, R.string.btn_show);
                    String cancelButton = MaResourceUtil.getStringResource(MainTabActivity.this, R.string.btn_cancel);

                    new MaDialogYesNo(MainTabActivity.this, title, content, okButton, cancelButton, new MaDialogYesNoCallback() {
                        @Override
                        public void onSelectYes() {
                            fragmentReplace(2);
                        }

                        @Override
                        public void onSelectNo() {

                        }
                    }, R.style.PopupDialog).show();
                }
            }
            break;
        }
    }

    /**
     * Hides the badge at zero; otherwise shows the count as a decimal string, for example 2 shows
     * "2".
     */
    private void updateNewCount(int newCount) {
        if (newCount == 0) {
            mNewIconTextView.setVisibility(View.GONE);
        } else {
            mNewIconTextView.setVisibility(View.VISIBLE);
            mNewIconTextView.setText(String.format("%d", newCount));
        }
    }

    /**
     * Adds one for each of three unmet conditions, so the result is 0 to 3. Example: logged in
     * with nothing pending, alarm setting never opened, settings opened gives 0 + 1 + 0 = 1;
     * logged out with neither opened gives 1 + 1 + 1 = 3.
     */
    private int getNewCount() {
        int newCount = 0;

        boolean isDoneLogin = MaPreference.getPreferences(mContext, "is_done_login", false);

        // Each helper pair returns rows still without an insert id and rows marked deleted, for
        // history, calendar and contraceptive data.
        ArrayList<HistoryData> list = MagicdayHistoryDatabaseHelper.getEmptyInsertId(mContext);
        ArrayList<HistoryData> delList = MagicdayHistoryDatabaseHelper.getDeletedHistory(mContext);

        ArrayList<CalendarData> CalendarList = MagicdayDatabaseHelper.getEmptyInsertId(mContext);
        ArrayList<CalendarData> delCalendarList = MagicdayDatabaseHelper.getDeletedCalendar(mContext);

        ArrayList<ContraceptiveData> cntraceptivlist = ContraceptiveDatabaseHelper.getEmptyInsertId(mContext);
        ArrayList<ContraceptiveData> contraceptiveDelList = ContraceptiveDatabaseHelper.getDeletedContraceptive(mContext);

        // True if any of the six lists is non-empty, meaning local data has changes not yet
        // reflected on the server.
        boolean isOutSync = (list.size() > 0 || CalendarList.size() > 0
                || cntraceptivlist.size() > 0 || delList.size() > 0
                || delCalendarList.size() > 0 || contraceptiveDelList.size() > 0);

        // A logged-in user scores 1 only when data is out of sync; a logged-out user always scores
        // 1.
        if (isDoneLogin) {
            newCount = isOutSync ? 1 : 0;
        } else {
            //로그인하지 않은 경우 NEW 추가
            newCount = 1;
        }

        //알람 설정을 확인하지 않은 경우 NEW 추가
        if (!MaPreference.getPreferences(mContext, "is_click_setting_alarm", false)) {
            // Stays counted until the is_click_setting_alarm preference becomes true.
            newCount++;
        }

        //설정을 확인하지 않은 경우 NEW 추가
        if (!MaPreference.getPreferences(mContext, "is_click_setting_set", false)) {
            // Stays counted until the is_click_setting_set preference becomes true.
            newCount++;
        }

        return newCount;
    }
}
