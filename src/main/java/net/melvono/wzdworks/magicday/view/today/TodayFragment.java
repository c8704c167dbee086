/*
 * Builds and refreshes the app's daily screen. It shows the period countdown or the current period
 * day, the fertile-window status, a daily content card with a star score, a native ad slot, and a
 * birth-control pill tracker drawn as a paged seven-column grid. The root view is inflated once
 * and reused. Static tip lists load on the first onCreateView, and every onResume recomputes
 * period state from the history database and the expected-date arrays in OnceConstant before
 * writing it into the views. Other components trigger refreshes by sending what-codes to a weakly
 * held MessageHandler that the constructor registers with MessageHandlerManager. Pill state is an
 * integer array string kept in the most recent ContraceptiveData; each tap toggles one entry,
 * writes it through ServerBackupManager, then recomputes the missed count, tip text and bottom
 * panels, in that order.
 */
package net.melvono.wzdworks.magicday.view.today;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.text.format.Time;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.mopub.nativeads.NativeAdFactory;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.cyrelix.android.widget.ScalableLayout;
import com.cyrelix.android.widget.ScalableLinearLayout;
import com.mopub.nativeads.NativeAd;

import java.lang.ref.WeakReference;
import java.text.Collator;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

import me.zhanghai.android.materialprogressbar.IndeterminateHorizontalProgressDrawable;

import net.melvono.wzdworks.magicday.R;
import net.melvono.wzdworks.magicday.alarm.OnceAlarmManager;
import net.melvono.wzdworks.magicday.api.scheme.Content;
import net.melvono.wzdworks.magicday.data.ContraceptiveData;
import net.melvono.wzdworks.magicday.data.HistoryData;
import net.melvono.wzdworks.magicday.database.ContraceptiveDatabaseHelper;
import net.melvono.wzdworks.magicday.database.MagicdayHistoryDatabaseHelper;
import net.melvono.wzdworks.magicday.define.OnceConstant;
import net.melvono.wzdworks.magicday.manager.GoogleAnalyticsManager;
import net.melvono.wzdworks.magicday.manager.MagazineManager;
import net.melvono.wzdworks.magicday.manager.MessageHandlerManager;
import net.melvono.wzdworks.magicday.manager.PeriodManager;
import net.melvono.wzdworks.magicday.manager.PregnancyManager;
import net.melvono.wzdworks.magicday.manager.ServerBackupManager;
import net.melvono.wzdworks.magicday.utility.ADxUtil;
import net.melvono.wzdworks.magicday.utility.AutofitTextView;
import net.melvono.wzdworks.magicday.utility.MaDeviceUtil;
import net.melvono.wzdworks.magicday.utility.MaLog;
import net.melvono.wzdworks.magicday.utility.MaNetworkUtil;
import net.melvono.wzdworks.magicday.utility.MaPreference;
import net.melvono.wzdworks.magicday.utility.MaResourceUtil;
import net.melvono.wzdworks.magicday.utility.MaTimeUtil;
import net.melvono.wzdworks.magicday.view.AuthUserActivity;
import net.melvono.wzdworks.magicday.view.base.JogShuttle;
import net.melvono.wzdworks.magicday.view.base.MaDialogYesNo;
import net.melvono.wzdworks.magicday.view.base.MaDialogYesNoCallback;
import net.melvono.wzdworks.magicday.view.base.MaToast;
import net.melvono.wzdworks.magicday.view.setting.ContraceptiveListActivity;
import net.melvono.wzdworks.magicday.view.setting.EventPageActivity;
import net.melvono.wzdworks.magicday.view.setting.MagazineActivity;

/**
 * Fields such as mIsMensesPeriod, mMensesDDay, mDegree and mTodayDrugIndex carry results from the
 * calculation methods (calTodayMensesInfo, the pager's instantiateItem) to the layout methods.
 * Each calculation must therefore run before the update that reads its result, or the views show
 * values left over from an earlier pass.
 */
public class TodayFragment extends Fragment {
    private final String TAG = "TodayFragment";

    /**
     * Assigned in onAttach, which runs before onCreateView. Every resource lookup, typeface load
     * and dialog in this class depends on it being set.
     */
    private Context mContext;

    /**
     * One tip or advice entry. Empty strings stand for absent parts. Local tips and advice entries
     * never set url, so tapping them again after expanding opens nothing; only tips copied from
     * MagazineManager can carry a link.
     */
    public class OnceTipData {
        public String title = "";
        public String message = "";
        public String url = "";
    }

    private ScrollView mTodayScrollView = null;

    /**
     * Brought to the front of its parent by moveToBack before the tip card's slide-in animation
     * runs, so the card appears to come out from under this block.
     */
    private ScalableLayout mTopLayout = null;

    // 정보가 없을때 보이는 상태
    private ScalableLinearLayout mNoHistoryLayout = null;

    // 컨텐츠 로딩 박스
    private RelativeLayout mContentsLoadingLayout = null;

    // 네트워크 문제, 로딩 실패 버튼
    private RelativeLayout mContentsReloadLayout = null;
    /**
     * Spins while a reload is pending. The animation is cleared when what-code 100 arrives and the
     * content is redrawn.
     */
    private ImageView mContentsReloadImageView = null;

    // 생리예정

    private ScalableLayout mDdayLayout = null;
    /**
     * The three JogShuttle views always receive the same degree. updateMensesInfoLayout sets them
     * to 360 during a period and to mDegree otherwise.
     */
    private JogShuttle mMensesPeriodShuttle = null;
    private AutofitTextView mDdayTextView = null;
    private TextView mNextMensesDayTextView = null;
    private TextView mNextMensesTextView = null;

    // 오늘 주기 일자

    private ScalableLayout mTodayLayout = null;
    private JogShuttle mTodayShuttle = null;
    private TextView mDateTextView = null;
    private TextView mTodayTextView = null;

    // 생리 시작일

    private ScalableLayout mMensesLayout = null;
    private JogShuttle mMensesShuttle = null;
    private TextView mMensesTitleTextView = null;
    private TextView mDayCountTextView = null;

    // 임신 확률

    private TextView mPregnancyPercentTextView = null;
    private TextView mPregnancyTitleTextView = null;
    private TextView mNextPregnancyTextView = null;
    private TextView mPregnancyTextView = null;
    private TextView mBirthControlTextView = null;

    // 오늘 알면 성공합니다 (꿀팁)

    private ScalableLayout mKnowHowLayout = null;
    private ImageView mTodayImageView = null;
    private TextView mTitleTextView = null;
    private TextView mSubTitleTextView = null;
    private TextView mMessageTextView = null;
    private TextView mBioTextView = null;
    private View mStarView1 = null;
    private View mStarView2 = null;
    private View mStarView3 = null;
    private View mStarView4 = null;
    private View mStarView5 = null;

    private ScalableLinearLayout mLoginLayout = null;

    /**
     * True when today falls inside a recorded or expected period. It selects the day-count layout
     * instead of the D-day layout. It is recomputed only when calTodayMensesInfo finds a match, so
     * otherwise it keeps its last value.
     */
    private boolean mIsMensesPeriod = false;
    /**
     * Days from today to the next period start as returned by MaTimeUtil.diffOfDate. The UI adds
     * one before showing it, so a value of 4 is shown as "D-5".
     */
    private int mMensesDDay = 0;
    /**
     * Month/day text for the next period start. Its format depends on the API level, the same way
     * as in updateDateInfo.
     */
    private String mNextMensesDate = "";
    /**
     * Progress angle through the current cycle, 0 to 360, produced by getMensesDayDegree and fed
     * to the shuttles when not in a period.
     */
    private float mDegree = 0;

    /**
     * Created in a field initializer so that it already exists when the constructor body registers
     * it with MessageHandlerManager.
     */
    final Handler mMessageHandler = new MessageHandler(this);

    /**
     * Zero-based day within the current period. The layout shows mMensesDays + 1, so the first day
     * reads as day 1.
     */
    private int mMensesDays = 0;
    /**
     * Toggles between the date view and the period view on each tap of the three top blocks.
     * onResume resets it to false because it redraws the period view without animation.
     */
    private boolean mIsTodayLayout = false;

    // ADx
    private String mIsAdfreeUser;
    private FrameLayout mMainNativeAdContainer = null;

    // 피임약 시작일 체크할 항목
    private ScalableLinearLayout mContraceptivesLayout = null;
    private ViewPager mContraceptivesViewPager;

    private TextView mTipAdviceTextView = null;
    private TextView mOnceTipTitleTextView = null;
    private TextView mOnceTipMessageTextView = null;

    private ScalableLayout mControlPillLayout = null;
    private ScalableLinearLayout mPillAdviceLayout = null;
    private View mBlankView1 = null;
    private ScalableLayout mContraceptiveBottom1Layout = null;
    private ScalableLayout mContraceptiveBottom2Layout = null;
    private ScalableLayout mContraceptiveBottom3Layout = null;

    private ScalableLinearLayout mPillStartGuideLayout = null;
    private TextView mPillStartGuideTextView = null;
    private TextView mPillStartDateTextView = null;
    private Button mCheckPillButton = null;
    private Button mCheckPill1Button = null;

    private ContraceptivesViewPagerAdapter mContraceptivesViewPagerAdapter = null;

    /**
     * Five bundled tips built by loadLocalOnceTip. They are used only when mOnceTipArray is empty.
     */
    private ArrayList<OnceTipData> mLocalTipArray = new ArrayList<>();
    /**
     * Tips copied from MagazineManager.mContraceptiveTipArray when what-code 302 is handled. Any
     * non-empty content here takes priority over the local tips.
     */
    private ArrayList<OnceTipData> mOnceTipArray = new ArrayList<>();
    /**
     * Three advice entries, chosen by missed-pill count: index 0 for one miss, 1 for two, 2 for
     * three or more.
     */
    private ArrayList<OnceTipData> mOnceAdviceArray = new ArrayList<>();
    /**
     * Number of earlier pill days whose state is 0 once their alarm time has passed. It is
     * recomputed by checkLossContraceptive and drives both the tip/advice choice and the bottom
     * panels.
     */
    private int mLostContraceptive = 0;
    /**
     * False shows a "see details" prompt under the tip title. True shows the tip message, and a
     * further tap opens the tip's url if it has one.
     */
    private boolean mIsOnceTipDetailView = false;
    /**
     * Random index 0 to 4 into mLocalTipArray. It matches the five entries loadLocalOnceTip
     * creates, so the range must change if that count changes.
     */
    private int mLocalTipRandom = 0;
    private int mOnceTipRandom = 0;

    /**
     * Zero-based index into the drug-check array for today's pill, found while the pager builds
     * the page containing today. It is -1 when no cell matches today, and the today button methods
     * then do nothing.
     */
    private int mTodayDrugIndex = -1;
    /**
     * Cell views for today's pill, captured by instantiateItem so that the main check button can
     * recolour the same cell that a direct tap would.
     */
    private ScalableLayout mTodayContraceptiveBackView = null;
    private TextView mTodayContraceptiveTextView = null;
    private ProgressBar mContraceptiveProgress = null;
    /**
     * Makes the tip card's slide-in animation play only once per fragment instance, not on every
     * updateTodayLayout call.
     */
    private boolean mDoneTipAnimation = false;
    /**
     * Set in onCreate when OnceConstant.sAlarmType is 3.
     */
    private boolean mMoveContraceptivePosition = false;

    /**
     * Guards the one-time loading in onCreateView, so that recreating the cached view neither
     * rebuilds the pager nor re-requests tips.
     */
    private boolean mIsLoadData = false;
    /**
     * The root view is kept across onDestroyView/onCreateView cycles. onCreateView inflates it
     * only when this field is null, and onDestroyView detaches it from its old parent so it can be
     * added again.
     */
    private View mTodayFragmentView = null;

    /**
     * Registration happens in the constructor, so the handler receives broadcasts even before the
     * view exists. Every handler branch therefore checks that the views it needs are present, or
     * relies on them being created later.
     */
    public TodayFragment() {
        MessageHandlerManager.addHandler(mMessageHandler);
    }

    /**
     * Holds the fragment weakly, so registration with the manager does not keep a discarded
     * fragment alive. Messages that arrive after the fragment has been collected are dropped
     * silently.
     */
    private static class MessageHandler extends Handler {
        private final WeakReference<TodayFragment> mActivity;
        public MessageHandler(TodayFragment activity) {
            mActivity = new WeakReference<TodayFragment>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            // Returns null once the fragment is garbage-collected. In that case the message is
            // ignored.
            TodayFragment activity = mActivity.get();

            if (activity != null) {
                activity.handleMessage(msg);
            }
        }
    }

    /**
     * Maps broadcast what-codes to refreshes. Unlisted codes fall through to the empty default.
     */
    private void handleMessage(Message msg) {
        switch (msg.what) {
            // 로그인 상태 갱신
            case 1:
            case 3:
            case 4:
            case 5:
                updateLoginLayout();
                break;

            // 오늘의 컨텐츠 갱신
            case 100:
                // Redraws the card from MagazineManager.mTodayContent, then stops the reload icon
                // that the reload tap set spinning.
                updateTodayContentLayout();
                if (mContentsReloadImageView != null) {
                    mContentsReloadImageView.clearAnimation();
                }
                break;

            // 오늘 화면 갱신
            case 101:
                updateTodayLayout();
                break;

            // 피임약 페이지 새로고침
            case 400:
            case 403:
                refreshContraceptivePage();
                break;

            // 피임약 동기화 표시 숨김
            case 401:
                if (mContraceptiveProgress != null) {
                    mContraceptiveProgress.setVisibility(View.GONE);
                }
                break;

            // 피임약 팁 수신
            case 302:
                // Rebuilds the server tip list from scratch so that repeated broadcasts do not
                // append duplicates. Each server tip's source link becomes the url used on the
                // second tap.
                mOnceTipArray.clear();

                for (int i = 0; i < MagazineManager.mContraceptiveTipArray.size(); i++) {
                    ContraceptiveTipData tipData = MagazineManager.mContraceptiveTipArray.get(i);

                    OnceTipData data = new OnceTipData();
                    data.title = tipData.getTitle();
                    data.message = tipData.getMessage();
                    data.url = tipData.getSourceLink();

                    mOnceTipArray.add(data);
                }

                // Picks an index in [0, size). With an empty source list this yields 0,
                // mOnceTipArray stays empty, and updateOnceTip falls back to the local tips.
                mOnceTipRandom = (int)(Math.random() * MagazineManager.mContraceptiveTipArray.size());
                // New tips always start collapsed, showing the "see details" prompt.
                mIsOnceTipDetailView = false;
                updateOnceTip();
                break;

            // 리뷰 요청 팝업
            case 310:
                // The review prompt is skipped when OnceConstant.sIsChinaVersion is set, before
                // the fragment is attached, or when the device is offline.
                if (OnceConstant.sIsChinaVersion) {
                    return;
                }
                if (mContext == null) {
                    return;
                }
                if (MaNetworkUtil.isOnline(OnceConstant.sContext) == false) {
                    return;
                }

                String title = MaResourceUtil.getStringResource(mContext, R.string.request_review_popup_title);
                String message = MaResourceUtil.getStringResource(mContext, R.string.request_review_popup_msg);
                String btnYes = MaResourceUtil.getStringResource(mContext, R.string.btn_confirm);
                String btnNo = MaResourceUtil.getStringResource(mContext, R.string.btn_cancel);

                new MaDialogYesNo(mContext, title, message, btnYes, btnNo, new MaDialogYesNoCallback() {
                    @Override
                    public void onSelectYes() {
                        try {
                            Intent intent = new Intent();
                            intent.setAction(Intent.ACTION_VIEW);
                            // Tries the app's store listing through a market: URI first. Devices
                            // without a handler for it throw ActivityNotFoundException, and the
                            // catch block opens the equivalent https store page instead.
                            intent.setData(Uri.parse("market://details?id=" + mContext.getPackageName()));
                            startActivity(intent);
                        } catch (ActivityNotFoundException anfe) {
                            Uri marketUri = Uri.parse("https://play.google.com/store/apps/details?id=" + mContext.getPackageName());
                            Intent marketIntent = new Intent(Intent.ACTION_VIEW, marketUri);
                            marketIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            startActivity(marketIntent);
                        }
                        // Recorded after either path, so the preference is set once the user
                        // accepts. Declining stores nothing.
                        MaPreference.setPreferences(mContext, "IS_SHOW_REVIEW_POPUP", true);
                    }

                    @Override
                    public void onSelectNo() {
                    }
                }, R.style.PopupDialog).show();
                break;
            default:
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Initial local tip choice, 0 to 4. checkLossContraceptive may pick again later.
        mLocalTipRandom = (int)(Math.random() * 5);
        if (OnceConstant.sAlarmType == 3) {
            mMoveContraceptivePosition = true;
        }
    }

    @Override
    public void onDestroyView() {
        // The cached root view is removed from its container here because the next onCreateView
        // returns the same view object. A view that still has a parent cannot be added to a new
        // container.
        try {
            if (mTodayFragmentView != null) {
                ViewGroup parent = (ViewGroup) mTodayFragmentView.getParent();
                if (parent != null) {
                    parent.removeView(mTodayFragmentView);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onDestroyView();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated without attaching to the container. The Fragment framework adds the returned
        // view itself.
        if (mTodayFragmentView == null) {
            View rootView = inflater.inflate(R.layout.fragment_today, container, false);
            mTodayFragmentView = rootView;
        }

        // Every findViewById below runs on each onCreateView, even when the view is reused. This
        // keeps the fields and listeners pointing at the cached view's children.
        mTodayScrollView = mTodayFragmentView.findViewById(R.id.todayScrollView);

        mNoHistoryLayout = mTodayFragmentView.findViewById(R.id.noHistoryLayout);
        mNoHistoryLayout.setOnClickListener(mClickListener);

        mTopLayout = mTodayFragmentView.findViewById(R.id.topLayout);

        mDdayLayout = mTodayFragmentView.findViewById(R.id.ddayLayout);
        mDdayLayout.setOnClickListener(mClickListener);
        mMensesPeriodShuttle = mTodayFragmentView.findViewById(R.id.mensesPeriodShuttle);
        mDdayTextView = mTodayFragmentView.findViewById(R.id.ddayTextView);
        // The custom typeface is loaded from assets on every onCreateView, for both the D-day and
        // date text views.
        mDdayTextView.setTypeface(Typeface.createFromAsset(mContext.getAssets(), "BPreplay_magicday.ttf"), Typeface.BOLD);
        mNextMensesDayTextView = mTodayFragmentView.findViewById(R.id.nextMensesDayTextView);
        mNextMensesTextView = mTodayFragmentView.findViewById(R.id.nextMensesTextView);

        mTodayLayout = mTodayFragmentView.findViewById(R.id.todayLayout);
        mTodayLayout.setOnClickListener(mClickListener);
        mTodayShuttle = mTodayFragmentView.findViewById(R.id.todayShuttle);
        mDateTextView = mTodayFragmentView.findViewById(R.id.dateTextView);
        mDateTextView.setTypeface(Typeface.createFromAsset(mContext.getAssets(), "BPreplay_magicday.ttf"), Typeface.BOLD);
        mTodayTextView = mTodayFragmentView.findViewById(R.id.todayTextView);

        mMensesLayout = mTodayFragmentView.findViewById(R.id.mensesLayout);
        mMensesLayout.setOnClickListener(mClickListener);
        mMensesShuttle = mTodayFragmentView.findViewById(R.id.mensesShuttle);
        mMensesTitleTextView = mTodayFragmentView.findViewById(R.id.mensesTitleTextView);
        mDayCountTextView = mTodayFragmentView.findViewById(R.id.dayCountTextView);

        mPregnancyPercentTextView = mTodayFragmentView.findViewById(R.id.pregnancyPercentTextView);
        mPregnancyTitleTextView = mTodayFragmentView.findViewById(R.id.pregnancyTitleTextView);
        mNextPregnancyTextView = mTodayFragmentView.findViewById(R.id.nextPregnancyTextView);
        mPregnancyTextView = mTodayFragmentView.findViewById(R.id.pregnancyTextView);
        mBirthControlTextView = mTodayFragmentView.findViewById(R.id.birthControlTextView);

        mContentsLoadingLayout = mTodayFragmentView.findViewById(R.id.contentsLoadingLayout);

        mKnowHowLayout = mTodayFragmentView.findViewById(R.id.knowHowLayout);
        mKnowHowLayout.setOnClickListener(mClickListener);
        mContentsReloadLayout = mTodayFragmentView.findViewById(R.id.contentsReloadLayout);
        mContentsReloadLayout.setOnClickListener(mClickListener);
        mContentsReloadImageView = mTodayFragmentView.findViewById(R.id.contentsReloadImageView);
        mTodayImageView = mTodayFragmentView.findViewById(R.id.todayImageView);
        mTitleTextView = mTodayFragmentView.findViewById(R.id.titleTextView);
        mSubTitleTextView = mTodayFragmentView.findViewById(R.id.subTitleTextView);
        mMessageTextView = mTodayFragmentView.findViewById(R.id.messageTextView);
        mBioTextView = mTodayFragmentView.findViewById(R.id.bioTextView);
        mStarView1 = mTodayFragmentView.findViewById(R.id.starView1);
        mStarView2 = mTodayFragmentView.findViewById(R.id.starView2);
        mStarView3 = mTodayFragmentView.findViewById(R.id.starView3);
        mStarView4 = mTodayFragmentView.findViewById(R.id.starView4);
        mStarView5 = mTodayFragmentView.findViewById(R.id.starView5);

        mLoginLayout = mTodayFragmentView.findViewById(R.id.loginLayout);
        TextView loginTextView = mTodayFragmentView.findViewById(R.id.loginTextView);
        loginTextView.setOnClickListener(mClickListener);

        // The fertility percentage is computed once here for the current moment and is not
        // refreshed on resume.
        Calendar current = Calendar.getInstance();
        String ratio = PregnancyManager.getPregnancyProbability(current, false);
        mPregnancyPercentTextView.setText(ratio);

        // Login banner visibility is set immediately from the stored preference. Later changes
        // arrive through what-codes 1, 3, 4 and 5.
        updateLoginLayout();

        mMainNativeAdContainer = mTodayFragmentView.findViewById(R.id.nativeAdLayout);

        // 피임약

        mContraceptivesLayout = mTodayFragmentView.findViewById(R.id.contraceptivesLayout);
        ImageButton contraceptiveSetting = mTodayFragmentView.findViewById(R.id.contraceptiveSettingButton);
        contraceptiveSetting.setOnClickListener(mClickListener);

        mContraceptivesViewPager = mTodayFragmentView.findViewById(R.id.contraceptivesViewPager);

        mTipAdviceTextView = mTodayFragmentView.findViewById(R.id.tipAdviceTextView);
        mOnceTipTitleTextView = mTodayFragmentView.findViewById(R.id.onceTipTitleTextView);
        mOnceTipTitleTextView.setOnClickListener(mClickListener);
        mOnceTipMessageTextView = mTodayFragmentView.findViewById(R.id.onceTipMessageTextView);
        mOnceTipMessageTextView.setOnClickListener(mClickListener);

        mControlPillLayout = mTodayFragmentView.findViewById(R.id.controlPillLayout);
        mPillAdviceLayout = mTodayFragmentView.findViewById(R.id.pillAdviceLayout);
        mBlankView1 = mTodayFragmentView.findViewById(R.id.blankView1);
        mContraceptiveBottom1Layout = mTodayFragmentView.findViewById(R.id.contraceptiveBottom1Layout);
        mContraceptiveBottom2Layout = mTodayFragmentView.findViewById(R.id.contraceptiveBottom2Layout);
        mContraceptiveBottom3Layout = mTodayFragmentView.findViewById(R.id.contraceptiveBottom3Layout);

        mPillStartGuideLayout = mTodayFragmentView.findViewById(R.id.pillStartGuideLayout);
        mPillStartGuideTextView = mTodayFragmentView.findViewById(R.id.pillStartGuideTextView);
        mPillStartDateTextView = mTodayFragmentView.findViewById(R.id.pillStartDateTextView);
        Button stopPillButton = mTodayFragmentView.findViewById(R.id.stopPackageButton);
        mCheckPillButton = mTodayFragmentView.findViewById(R.id.checkPillButton);
        Button stopPillButton1 = mTodayFragmentView.findViewById(R.id.stopPackage1Button);
        mCheckPill1Button = mTodayFragmentView.findViewById(R.id.checkPill1Button);
        stopPillButton.setOnClickListener(mClickListener);
        mCheckPillButton.setOnClickListener(mClickListener);
        stopPillButton1.setOnClickListener(mClickListener);
        mCheckPill1Button.setOnClickListener(mClickListener);

        mContraceptiveProgress = mTodayFragmentView.findViewById(R.id.contraceptiveProgressBar);
        // The pill-sync progress bar uses an indeterminate horizontal drawable without track or
        // padding, tinted with SRC_IN so only the moving bar takes the colour. It starts hidden
        // and is shown when a pill cell is tapped.
        IndeterminateHorizontalProgressDrawable indeterminateHorizontalProgressDrawable = new IndeterminateHorizontalProgressDrawable(mContext);
        indeterminateHorizontalProgressDrawable.setShowTrack(false);
        indeterminateHorizontalProgressDrawable.setUseIntrinsicPadding(false);
        indeterminateHorizontalProgressDrawable.setColorFilter(getResources().getColor(R.color.color_ff6753), PorterDuff.Mode.SRC_IN);
        mContraceptiveProgress.setIndeterminateDrawable(indeterminateHorizontalProgressDrawable);
        mContraceptiveProgress.setVisibility(View.GONE);

        // The purchase token is read on every onCreateView, so a purchase made while the fragment
        // is alive takes effect the next time the view is rebuilt.
        mIsAdfreeUser = MaPreference.getPreferences(getActivity(), "verifyPurchase.purchaseToken", "");

        // Runs once per fragment instance. The pager adapter, the local tip and advice lists, and
        // the server tip request are all built here and survive view recreation.
        if (mIsLoadData == false) {
            loadContraceptivesViewPager();
            loadLocalOnceTip();
            loadOnceAdvice();
            requestOnceTip();
            mIsLoadData = true;
        }

        // A non-empty token passes true and hides the ad container; an empty one requests an ad.
        if (TextUtils.isEmpty(mIsAdfreeUser) == false) {
            initMainNativeAd(true);
        } else {
            initMainNativeAd(false);
        }

        return mTodayFragmentView;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            mContext = activity;
            // Marks the fragment as usable for updateTodayContentLayout, which refuses to touch
            // views while detached.
            mIsAttached = true;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString() + " must implement OnFragmentInteractionListener");
        }
    }

    /**
     * Cleared in onDetach. It guards only updateTodayContentLayout.
     */
    private boolean mIsAttached;

    @Override
    public void onDetach() {
        super.onDetach();
        mIsAttached = false;
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Starts loading the daily content if none is cached. The result is expected back through
        // what-code 100.
        if (MagazineManager.mTodayContent == null) {
            MagazineManager.loadTodayItem();
        }
        // First draws period info from whatever state the previous calculation left.
        // updateTodayLayout below recalculates it and draws again, so the screen shows fresh
        // values once onResume completes.
        updateMensesInfoLayout(mIsMensesPeriod, false);
        updateTodayContentLayout();
        updateTodayLayout();
        // updateMensesInfoLayout just showed the period view, so the toggle is reset to match and
        // the next tap switches to the date view.
        mIsTodayLayout = false;

        // Re-evaluates the pill package each resume, so a package that started, ended or was
        // stopped elsewhere updates its panel.
        updateContraceptiveLayout();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Unregisters the listener added in initMainNativeAd, so the ad factory does not call back
        // into a destroyed fragment.
        NativeAdFactory.removeListener(mNativeAdListener);
    }

    /**
     * ADx Native for Main
     */
    public void initMainNativeAd(boolean adfree) {
        try {
            // Ad-free users get a hidden container and no request. Others initialise the ad SDK
            // first and add the listener only from the init callback, so a result cannot arrive
            // before the listener is registered.
            if (adfree == false) {
                // ADx
                ADxUtil.requestADxInit(getActivity(), "YOUR_ADX_NATIVE_AD_UNIT_ID", new ADxUtil.ADxInitListener() {
                    @Override
                    public void onResult() {
                        try {
                            // The listener is added before loadAd, so even a synchronous result
                            // reaches onSuccess or onFailure.
                            NativeAdFactory.addListener(mNativeAdListener);
                            NativeAdFactory.loadAd("YOUR_ADX_NATIVE_AD_UNIT_ID");
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
            } else {
                // The container has no other content, so hiding it removes the slot from the
                // layout.
                mMainNativeAdContainer.setVisibility(View.GONE);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private NativeAdFactory.NativeAdListener mNativeAdListener = new NativeAdFactory.NativeAdListener() {

        @Override
        public void onSuccess(String APID, NativeAd nativeAd) {
            try {
                MaLog.d(TAG, "#### NativeAdFactory.NativeAdListener onSuccess = ", APID);

                if (APID.equals("YOUR_ADX_NATIVE_AD_UNIT_ID")) {
                    // Adds the ad view only when the container is still empty, so repeated success
                    // callbacks for the same unit do not stack several ads.
                    if (mMainNativeAdContainer.getChildCount() == 0) {
                        View contentAd = NativeAdFactory.getNativeAdView(getActivity(), "YOUR_ADX_NATIVE_AD_UNIT_ID", mMainNativeAdContainer, new NativeAd.MoPubNativeEventListener() {
                            @Override
                            public void onImpression(View view) {

                            }

                            @Override
                            public void onClick(View view) {

                            }
                        });
                        mMainNativeAdContainer.addView(contentAd);
                    }
                    // Reveals a container that an earlier failure may have hidden.
                    if (mMainNativeAdContainer.getVisibility() == View.GONE) {
                        mMainNativeAdContainer.setVisibility(View.VISIBLE);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onFailure(String APID) {
            MaLog.d(TAG, "#### NativeAdFactory.NativeAdListener onFailure = ", APID);
            if (APID.equals("YOUR_ADX_NATIVE_AD_UNIT_ID")) {
                // A failure after an earlier success keeps the ad already shown. The slot is
                // hidden only if nothing was ever added.
                if (mMainNativeAdContainer.getChildCount() == 0) {
                    mMainNativeAdContainer.setVisibility(View.GONE);
                }
            }
        }
    };

    /**
     * Converts days into a cycle angle: elapsed = all - remain, angle = 360 * elapsed / all in
     * integer arithmetic. Example: all 28, remain 7 gives elapsed 21 and 360*21/28 = 270. A zero
     * cycle length, zero elapsed days, or remain larger than all returns 0, which avoids dividing
     * by zero and negative angles.
     */
    private float getMensesDayDegree(int all, int remain) {
        if (all == 0) {
            return 0;
        } else {
            int ad = all - remain;
            if (ad == 0) return 0;
            if (ad < 0) return 0;
            // The multiplication happens before the division, so integer truncation occurs only
            // once. all 30 and elapsed 7 give 2520/30 = 84.
            int degree = 360 * ad / all;
            return degree;
        }
    }

    private View.OnClickListener mClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Dispatches on view id. The three top blocks share one toggle, and both tip views
            // share one expand/open behaviour.
            switch (v.getId()) {
                case R.id.noHistoryLayout:
                    // Broadcasts code 11 with no payload. The banner's "://calendar" link sends
                    // the same code.
                    MessageHandlerManager.sendBroadcastEmpty(11);
                    break;

                case R.id.knowHowLayout:
                    // Opens the magazine screen in today-content mode, only when content has
                    // loaded. Each such open increments a stored view counter by one.
                    if (MagazineManager.mTodayContent != null) {
                        Intent intent = new Intent(mContext, MagazineActivity.class);
                        intent.putExtra("extra_magazine_today", true);
                        startActivity(intent);

                        int todayContentsViewCount = MaPreference.getPreferences(mContext, "today_contents_view_count", 0);
                        todayContentsViewCount++;
                        MaLog.d(TAG, "onClick() todayContentsViewCount = ", Integer.toString(todayContentsViewCount));
                        MaPreference.setPreferences(mContext, "today_contents_view_count", todayContentsViewCount);
                    }
                    break;

                case R.id.contentsReloadLayout:
                    // 네트워크 연결안된 상태
                    if (MaNetworkUtil.isOnline(OnceConstant.sContext) == false) {
                        // Offline: plays a single rotation as feedback and shows a guide toast
                        // without starting a load. The break skips the online branch below.
                        Animation animation = null;
                        animation = AnimationUtils.loadAnimation(mContext, R.anim.rotate_once);
                        animation.setInterpolator(new LinearInterpolator());
                        mContentsReloadImageView.startAnimation(animation);

                        MaToast.show(mContext, MaResourceUtil.getStringResource(mContext, R.string.today_network_disconnect_guide1));
                        break;
                    }

                    // Online: the continuous rotation runs until what-code 100 clears it after the
                    // content reloads.
                    Animation animation = null;
                    animation = AnimationUtils.loadAnimation(mContext, R.anim.rotate);
                    animation.setInterpolator(new LinearInterpolator());
                    mContentsReloadImageView.startAnimation(animation);

                    MagazineManager.loadTodayItem();
                    break;

                case R.id.ddayLayout:
                case R.id.todayLayout:
                case R.id.mensesLayout:
                    // Each tap flips the flag. True animates to the date view. False recalculates
                    // nothing and animates back to the period view using the stored state.
                    mIsTodayLayout = !mIsTodayLayout;
                    if (mIsTodayLayout) {
                        showAnimationTodayTextView(true);
                    } else {
                        updateMensesInfoLayout(mIsMensesPeriod, true);
                    }
                    break;

                case R.id.loginTextView:
                    Intent intent = new Intent(mContext, AuthUserActivity.class);
                    intent.putExtra("extra_load_activity", 31);
                    startActivity(intent);

                    GoogleAnalyticsManager.trackEvent(mContext, "Signup", "Start", "TodayBanner", null);

                    break;

                case R.id.contraceptiveSettingButton:
                    Intent contraceptiveIntent = new Intent(mContext, ContraceptiveListActivity.class);
                    contraceptiveIntent.putExtra("extra_close_type_is_back", false);
                    startActivity(contraceptiveIntent);
                    break;

                case R.id.onceTipTitleTextView:
                case R.id.onceTipMessageTextView:
                    // Both tip views carry the same OnceTipData tag, set in updateOnceTip, so
                    // either view reads the same entry.
                    OnceTipData data = (OnceTipData)v.getTag();
                    if (mIsOnceTipDetailView) {
                        if (data != null) {
                            String url = data.url;

                            if (url.length() > 0) {
                                if (!url.startsWith("http://") && !url.startsWith("https://")) {
                                    url = "http://" + url;
                                }

                                Intent URLintent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                                startActivity(URLintent);
                            }
                        }
                    } else {
                        // A first tap expands the tip in place only when the entry has a message.
                        // Advice entries have none, so tapping them never switches to detail mode.
                        if (data != null && data.message.length() > 0) {
                            mOnceTipMessageTextView.setText(data.message);
                            mIsOnceTipDetailView = true;
                        }
                    }
                    break;

                case R.id.stopPackageButton:
                case R.id.stopPackage1Button:
                    showStopPopup();
                    break;

                case R.id.checkPillButton:
                case R.id.checkPill1Button:
                    // While a contraceptive sync is in progress, toggling is refused with a toast,
                    // so a second write cannot start against the same record.
                    if (ServerBackupManager.mIsUpdatingContraceptive) {
                        MaToast.show(mContext, MaResourceUtil.getStringResource(mContext, R.string.setting_sync_ing));
                        break;
                    }

                    // Toggles today's pill state first, then relabels both check buttons from the
                    // newly stored state.
                    checkTodayContraceptive();
                    updateTodayDrugButton();
                    break;
            }
        }
    };

    private void updateLoginLayout() {
        // Reads the login flag through the application-wide context, so it works before this
        // fragment is attached. Views that are still null are skipped.
        boolean isLogin = MaPreference.getPreferences(OnceConstant.sContext, "is_done_login", false);
        MaLog.i(TAG, "updateLoginLayout isLogin = ", String.valueOf(isLogin));
        if (isLogin) {
            if (mLoginLayout != null) {
                mLoginLayout.setVisibility(View.GONE);
            }
        } else {
            if (mLoginLayout != null) {
                mLoginLayout.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Score counts half stars on a 0 to 10 scale: every two points fill one star, and an odd score
     * adds a half star. Example: 7 gives three full stars and a fourth half star.
     */
    private void updateStarView(int score) {
        MaLog.i(TAG, "updateStarView score = ", String.valueOf(score));
        mStarView1.setVisibility(View.VISIBLE);
        mStarView2.setVisibility(View.VISIBLE);
        mStarView3.setVisibility(View.VISIBLE);
        mStarView4.setVisibility(View.VISIBLE);
        mStarView5.setVisibility(View.VISIBLE);
        mStarView1.setBackgroundResource(R.drawable.star_off);
        mStarView2.setBackgroundResource(R.drawable.star_off);
        mStarView3.setBackgroundResource(R.drawable.star_off);
        mStarView4.setBackgroundResource(R.drawable.star_off);
        mStarView5.setBackgroundResource(R.drawable.star_off);

        // All five stars were reset to visible and empty above, so each case only sets the stars
        // that are lit. Scores outside 1 to 10 leave all stars empty.
        switch (score) {
            case 1:
                mStarView1.setBackgroundResource(R.drawable.star_half);
                break;
            case 2:
                mStarView1.setBackgroundResource(R.drawable.star_on);
                break;
            case 3:
                mStarView1.setBackgroundResource(R.drawable.star_on);
                mStarView2.setBackgroundResource(R.drawable.star_half);
                break;
            case 4:
                mStarView1.setBackgroundResource(R.drawable.star_on);
                mStarView2.setBackgroundResource(R.drawable.star_on);
                break;
            case 5:
                mStarView1.setBackgroundResource(R.drawable.star_on);
                mStarView2.setBackgroundResource(R.drawable.star_on);
                mStarView3.setBackgroundResource(R.drawable.star_half);
                break;
            case 6:
                mStarView1.setBackgroundResource(R.drawable.star_on);
                mStarView2.setBackgroundResource(R.drawable.star_on);
                mStarView3.setBackgroundResource(R.drawable.star_on);
                break;
            case 7:
                mStarView1.setBackgroundResource(R.drawable.star_on);
                mStarView2.setBackgroundResource(R.drawable.star_on);
                mStarView3.setBackgroundResource(R.drawable.star_on);
                mStarView4.setBackgroundResource(R.drawable.star_half);
                break;
            case 8:
                mStarView1.setBackgroundResource(R.drawable.star_on);
                mStarView2.setBackgroundResource(R.drawable.star_on);
                mStarView3.setBackgroundResource(R.drawable.star_on);
                mStarView4.setBackgroundResource(R.drawable.star_on);
                break;
            case 9:
                mStarView1.setBackgroundResource(R.drawable.star_on);
                mStarView2.setBackgroundResource(R.drawable.star_on);
                mStarView3.setBackgroundResource(R.drawable.star_on);
                mStarView4.setBackgroundResource(R.drawable.star_on);
                mStarView5.setBackgroundResource(R.drawable.star_half);
                break;
            case 10:
                mStarView1.setBackgroundResource(R.drawable.star_on);
                mStarView2.setBackgroundResource(R.drawable.star_on);
                mStarView3.setBackgroundResource(R.drawable.star_on);
                mStarView4.setBackgroundResource(R.drawable.star_on);
                mStarView5.setBackgroundResource(R.drawable.star_on);
                break;
        }
    }

    private void updateDateInfo() {
        Calendar current = Calendar.getInstance();
        String dateStr = "";

        // API 18 and above use MaTimeUtil's formatting with any trailing dot stripped. Older
        // devices build "M.d" by hand.
        if (Build.VERSION.SDK_INT >= 18) {
            dateStr = MaTimeUtil.getModifiedDate(current.getTime(), "MM/dd");
            dateStr = MaResourceUtil.removeLastDot(dateStr);
        } else {
            int month = current.get(Calendar.MONTH);
            int date = current.get(Calendar.DAY_OF_MONTH);
            // Calendar.MONTH is zero-based, hence month + 1. The fifth day of the third month
            // becomes "3.5".
            dateStr = String.format("%d.%d", month + 1, date);
        }

        mDateTextView.setText(dateStr);
    }

    /**
     * Chooses between three displays. If an active pill package covers today, it shows birth
     * control and stops. If today is inside a fertile window, it shows the pregnancy text.
     * Otherwise it shows the countdown to the next window, or "-" when none lies ahead.
     */
    private void calTodayPregnancyInfo() {
        // The pill check runs first so that an active package hides the fertility countdown and
        // fertile-day text entirely.
        if (ContraceptiveDatabaseHelper.isValidContraceptive(mContext)) {
            ContraceptiveData contraceptiveData = ContraceptiveDatabaseHelper.getRecentValidData(mContext);

            Calendar contrcepStartCal = MaTimeUtil.getCalendarStartDate(contraceptiveData.mStartDate);
            Calendar contraceEndCal = MaTimeUtil.getCalendarEndDate(contraceptiveData.mEndDate);

            Calendar current = Calendar.getInstance();

            // Today counts as covered when it lies between the package's start-of-day start and
            // end-of-day end.
            if (MaTimeUtil.isBetweenDay(contrcepStartCal, contraceEndCal, current)) {
                mBirthControlTextView.setVisibility(View.VISIBLE);
                mPregnancyTextView.setVisibility(View.GONE);
                mPregnancyTitleTextView.setVisibility(View.GONE);
                mNextPregnancyTextView.setVisibility(View.GONE);
                return;
            }
        }

        Calendar currentCal = Calendar.getInstance();

        // Scans expected ovulation times in array order and stops at the first window that has not
        // yet ended. The code does not sort them, so the array must already be in ascending order.
        for (int i = 0; i < OnceConstant._expectOvulation.length; i++) {
            Time expectTime = new Time();
            expectTime.set(OnceConstant._expectOvulation[i]);
            Calendar expectCal = Calendar.getInstance();
            expectCal.set(expectTime.year, expectTime.month, expectTime.monthDay, 0, 0, 0);

            Calendar startCal = Calendar.getInstance();
            // The window runs from three days before the expected ovulation day (midnight) to two
            // days after it (23:59:59), six calendar days in total.
            startCal.setTime(MaTimeUtil.addDateDay(expectCal.getTime(), -3));
            Calendar endCal = Calendar.getInstance();
            endCal.setTime(MaTimeUtil.addDateDay(expectCal.getTime(), 2));
            endCal.set(Calendar.HOUR_OF_DAY, 23);
            endCal.set(Calendar.MINUTE, 59);
            endCal.set(Calendar.SECOND, 59);

            // Windows that ended before now are skipped. The first one ending later either
            // contains now or lies ahead.
            if (currentCal.before(endCal)) {
                // after(startCal) is strict, so the exact start instant counts as outside and
                // shows the countdown.
                if (currentCal.before(endCal) && currentCal.after(startCal)) {
                    // 임신
                    mPregnancyTextView.setVisibility(View.VISIBLE);
                    mBirthControlTextView.setVisibility(View.GONE);

                    mPregnancyTitleTextView.setVisibility(View.GONE);
                    mNextPregnancyTextView.setVisibility(View.GONE);
                } else {
                    mPregnancyTitleTextView.setVisibility(View.VISIBLE);
                    mNextPregnancyTextView.setVisibility(View.VISIBLE);
                    mPregnancyTextView.setVisibility(View.GONE);
                    mBirthControlTextView.setVisibility(View.GONE);

                    // diffOfDate's result plus one is shown. A returned 3 displays "D-4", matching
                    // the +1 used for the period D-day.
                    int days = MaTimeUtil.diffOfDate(currentCal.getTime(), startCal.getTime());
                    days += 1;
                    String remainDayStr = String.format("D-%d", days);
                    mNextPregnancyTextView.setText(remainDayStr);
                }
                return;
            }
        }

        // Reached when every expected window has already ended or the array is empty.
        mPregnancyTitleTextView.setVisibility(View.VISIBLE);
        mNextPregnancyTextView.setVisibility(View.VISIBLE);
        mPregnancyTextView.setVisibility(View.GONE);
        mBirthControlTextView.setVisibility(View.GONE);
        mNextPregnancyTextView.setText("-");
    }

    // 생리일 정보를 기록한다.
    private void calTodayMensesInfo() {
        // Looks first at the recorded history. If no record matches today, it falls back to
        // projecting expected periods from the last record. Results go into mIsMensesPeriod,
        // mMensesDays, mMensesDDay, mNextMensesDate and mDegree.
        Calendar currentDate = Calendar.getInstance();
        boolean isMatchCurrentDate = false;

        // 기록된 일지로 확인
        List<HistoryData> dataList = MagicdayHistoryDatabaseHelper.getHistoryAllData(OnceConstant.sContext);
        // Processes records in the order the helper returns them. Record i+1 is treated as the one
        // before record i, with its end compared against record i's start, so the list must be
        // newest first.
        for (int i = 0, size = dataList.size(); i < size; i++) {
            HistoryData historyData = dataList.get(i);
            if (historyData == null) continue;

            // The scan stops at the first record for which isAfterDay reports true. Null entries
            // are skipped.
            boolean isAfterDay = MaTimeUtil.isAfterDay(historyData.getEndYear(), historyData.getEndMonth(), historyData.getEndDay(), currentDate);
            if (isAfterDay == false) {
                Calendar startDate = Calendar.getInstance();
                startDate.set(historyData.getYear(), historyData.getMonth(), historyData.getDay(), 0, 0, 0);
                Calendar endDate = Calendar.getInstance();
                endDate.set(historyData.getEndYear(), historyData.getEndMonth(), historyData.getEndDay(), 23, 59, 59);

                // The record's range runs from its start day at 00:00:00 to its end day at
                // 23:59:59, so both boundary days count.
                boolean isBetweenDay = MaTimeUtil.isBetweenDay(startDate, endDate, currentDate);
                if (isBetweenDay) {
                    // 현재 생리중이랑 매칭됨.
                    mMensesDays = MaTimeUtil.diffOfDate(startDate.getTime(), currentDate.getTime());
                    mIsMensesPeriod = true;
                    isMatchCurrentDate = true;
                    break;
                } else {
                    // On the final record no earlier record remains to bound a gap, so that
                    // record's start becomes the countdown target. The cycle length comes from the
                    // context-based PeriodManager lookup.
                    if (i + 1 == size) {
                        // The countdown is measured from now to the record's start day.
                        mMensesDDay = MaTimeUtil.diffOfDate(currentDate.getTime(), startDate.getTime());
                        if (Build.VERSION.SDK_INT >= 18) {
                            mNextMensesDate = MaTimeUtil.getModifiedDate(startDate.getTime(), "MM/dd");
                            mNextMensesDate = MaResourceUtil.removeLastDot(mNextMensesDate);
                        } else {
                            int month = startDate.get(Calendar.MONTH);
                            int date = startDate.get(Calendar.DAY_OF_MONTH);
                            mNextMensesDate = String.format("%d.%d", month + 1, date);
                        }
                        // This uses the user-level cycle length. The gap branch below uses a
                        // length keyed by the record's start date.
                        int calMensesCycle = PeriodManager.getMensesCycle(OnceConstant.sContext);
                        mDegree = getMensesDayDegree(calMensesCycle, mMensesDDay);
                        mIsMensesPeriod = false;
                        isMatchCurrentDate = true;
                        break;
                    }
                }

                // Safe to read because the final index always breaks out above. Only non-final
                // records reach this line.
                HistoryData historyData2 = dataList.get(i + 1);

                Calendar endDate2 = Calendar.getInstance();
                endDate2.set(historyData2.getEndYear(), historyData2.getEndMonth(), historyData2.getEndDay(), 23, 59, 59);

                // Today lies in the gap after the previous record's end and before this record's
                // start, so the countdown targets this record's start.
                boolean isBetweenDay2 = MaTimeUtil.isBetweenDay(endDate2, startDate, currentDate);
                if (isBetweenDay2) {
                    // 다음생리예정 페이지로 나가야함.
                    mMensesDDay = MaTimeUtil.diffOfDate(currentDate.getTime(), startDate.getTime());
                    if (Build.VERSION.SDK_INT >= 18) {
                        mNextMensesDate = MaTimeUtil.getModifiedDate(startDate.getTime(), "MM/dd");
                        mNextMensesDate = MaResourceUtil.removeLastDot(mNextMensesDate);
                    } else {
                        int month = startDate.get(Calendar.MONTH);
                        int date = startDate.get(Calendar.DAY_OF_MONTH);
                        mNextMensesDate = String.format("%d.%d", month + 1, date);
                    }

                    // The key is year, zero-based month and day with two-digit month and day.
                    String pregnancyDate = String.format("%d%02d%02d", startDate.get(Calendar.YEAR), startDate.get(Calendar.MONTH), startDate.get(Calendar.DAY_OF_MONTH));
                    // The date-keyed cycle length sets the full circle, so the angle reflects how
                    // far through that particular cycle today is.
                    int calMensesCycle = PeriodManager.getMensesCycle(pregnancyDate);
                    mDegree = getMensesDayDegree(calMensesCycle, mMensesDDay);
                    mIsMensesPeriod = false;
                    isMatchCurrentDate = true;
                    break;
                }
            } else {
                break;
            }
        }

        // A history match already filled the state. The projection below runs only when nothing
        // matched, including when history is empty.
        if (isMatchCurrentDate) return;

        // 예상 일정으로 들어갔다.
        HistoryData historyData = MagicdayHistoryDatabaseHelper.getLastHistoryDate(OnceConstant.sContext);
        // No history means nothing to project. The state keeps its previous values.
        if (historyData == null) {
            return;
        }

        Calendar startHistoryCalendar = Calendar.getInstance();
        startHistoryCalendar.set(historyData.getYear(), historyData.getMonth(), historyData.getDay(), 0, 0, 0);
        Calendar endHistoryCalendar = Calendar.getInstance();
        endHistoryCalendar.set(historyData.getEndYear(), historyData.getEndMonth(), historyData.getEndDay(), 23, 59, 59);
        // Length of the last recorded period, used as the first projected period's duration.
        int firstMensesTerm = MaTimeUtil.diffOfDate(startHistoryCalendar.getTime(), endHistoryCalendar.getTime());

        // Prepares PeriodManager's date steps before getMensesTerm is called in the loop.
        PeriodManager.calcDateStep(OnceConstant.sContext);

        for (int i = 0, len = OnceConstant._expectHistory.length; i < len; i++) {
            Time expectDate = new Time();
            // The default projected period length. It is overridden on the first pass by the real
            // length of the last record.
            int diff = PeriodManager.getMensesTerm(OnceConstant.sContext);

            // Pass 0 projects from the last recorded start. Each later pass starts at the previous
            // expected date, so pass i spans expected start i-1 to expected start i.
            if (i == 0) {
                expectDate.set(startHistoryCalendar.getTimeInMillis());
                diff = firstMensesTerm;
            }
            else {
                expectDate.set(OnceConstant._expectHistory[i - 1]);
            }

            Calendar expectStartDate = Calendar.getInstance();
            expectStartDate.set(expectDate.year, expectDate.month, expectDate.monthDay, 0, 0, 0);
            Calendar expectEndDate = Calendar.getInstance();
            // The projected period ends diff days after its start. Example: a start on day 10 with
            // diff 4 ends on day 14.
            expectEndDate.setTime(MaTimeUtil.addDateDay(expectStartDate.getTime(), diff));

            // Today inside the projected period: zero-based day count from the projected start.
            if (MaTimeUtil.isBetweenDay(expectStartDate, expectEndDate, currentDate)) {
                mMensesDays = MaTimeUtil.diffOfDate(expectStartDate.getTime(), currentDate.getTime());
                mIsMensesPeriod = true;
                break;
            }

            // The next expected start bounds the gap in which a countdown applies.
            Time endDate = new Time();
            endDate.set(OnceConstant._expectHistory[i]);
            Calendar endCalendar = Calendar.getInstance();
            endCalendar.set(endDate.year, endDate.month, endDate.monthDay, 0, 0, 0);

            // Today after this projected period and before the next expected start: count down to
            // that start.
            if (MaTimeUtil.isBetweenDay(expectEndDate, endCalendar, currentDate)) {
                mMensesDDay = MaTimeUtil.diffOfDate(currentDate.getTime(), endCalendar.getTime());
                if (Build.VERSION.SDK_INT >= 18) {
                    mNextMensesDate = MaTimeUtil.getModifiedDate(endCalendar.getTime(), "MM/dd");
                    mNextMensesDate = MaResourceUtil.removeLastDot(mNextMensesDate);
                } else {
                    int month = endCalendar.get(Calendar.MONTH);
                    int date = endCalendar.get(Calendar.DAY_OF_MONTH);
                    mNextMensesDate = String.format("%d.%d", month + 1, date);
                }

                // Days from this projected start to the next one, about one cycle.
                int expectEndCycle = MaTimeUtil.diffOfDate(expectStartDate.getTime(), endCalendar.getTime());
                // Both arguments get +1 so that the day of the next start completes the circle.
                // Example: expectEndCycle 27 and mMensesDDay 6 give all 28 and remain 7, so 21
                // elapsed days make 270 degrees.
                mDegree = getMensesDayDegree(expectEndCycle + 1, mMensesDDay + 1);
                mIsMensesPeriod = false;
                break;
            }
        }
    }

    /**
     * Writes the computed state into the top blocks. With isAnimation false it swaps layouts
     * instantly. With isAnimation true it cross-fades from the date view, which the caller is
     * expected to be showing.
     */
    private void updateMensesInfoLayout(boolean isMenstruation, boolean isAnimation) {
        updateDateInfo();

        if (isMenstruation) {
            String dayCountStr = "";

            // Days one to six use their own strings. Day seven and later format the number into a
            // generic string.
            switch (mMensesDays + 1) {
                case 1:
                    dayCountStr = MaResourceUtil.getStringResource(OnceConstant.sContext, R.string.today_days_1);
                    break;
                case 2:
                    dayCountStr = MaResourceUtil.getStringResource(OnceConstant.sContext, R.string.today_days_2);
                    break;
                case 3:
                    dayCountStr = MaResourceUtil.getStringResource(OnceConstant.sContext, R.string.today_days_3);
                    break;
                case 4:
                    dayCountStr = MaResourceUtil.getStringResource(OnceConstant.sContext, R.string.today_days_4);
                    break;
                case 5:
                    dayCountStr = MaResourceUtil.getStringResource(OnceConstant.sContext, R.string.today_days_5);
                    break;
                case 6:
                    dayCountStr = MaResourceUtil.getStringResource(OnceConstant.sContext, R.string.today_days_6);
                    break;
                default:
                    dayCountStr = String.format(MaResourceUtil.getStringResource(OnceConstant.sContext, R.string.today_days), mMensesDays + 1);
                    break;
            }
            mDayCountTextView.setText(dayCountStr);
            // During a period all three shuttles show a full circle regardless of mDegree.
            mTodayShuttle.setDegree(360);
            mMensesShuttle.setDegree(360);
            mMensesPeriodShuttle.setDegree(360);
        } else {
            // mMensesDDay is shown plus one, so 0 reads "D-1".
            String ddayString = String.format("D-%d", mMensesDDay + 1);
            mDdayTextView.setText(ddayString);
            mNextMensesTextView.setText(mNextMensesDate);
            mMensesPeriodShuttle.setDegree(mDegree);
            mTodayShuttle.setDegree(mDegree);
            mMensesShuttle.setDegree(mDegree);
        }

        // The animated path only fades the text. Layout visibility is switched in the animation's
        // end callback.
        if (isAnimation) {
            showAnimationMensesInfoTextView();
        } else {
            if (isMenstruation) {
                mDdayLayout.setVisibility(View.GONE);
                mMensesLayout.setVisibility(View.VISIBLE);
                // INVISIBLE keeps the date block's space in the layout; the animated paths use
                // GONE instead.
                mTodayLayout.setVisibility(View.INVISIBLE);
            } else {
                mDdayLayout.setVisibility(View.VISIBLE);
                mMensesLayout.setVisibility(View.GONE);
                mTodayLayout.setVisibility(View.INVISIBLE);
            }
        }
    }

    /**
     * Redraws the daily card from MagazineManager.mTodayContent. It returns early while detached,
     * while content is missing, or before the views exist. This makes it safe to call from the
     * handler at any time.
     */
    private void updateTodayContentLayout() {
        if (mIsAttached == false) {
            MaLog.e(TAG, "updateTodayContentLayout mIsAttached = ", Boolean.toString(mIsAttached));
            return;
        }

        if (MagazineManager.mTodayContent == null) {
            MaLog.e(TAG, "updateTodayContentLayout mTodayContent null.");
            return;
        }

        if (mTodayImageView == null) {
            MaLog.e(TAG, "updateTodayContentLayout mTodayImageView null.");
            return;
        }

        // Title, subtitle and intro text are updated only when an image link exists. Content
        // without an image keeps the texts that were shown before.
        String image = MagazineManager.mTodayContent.getProperty("today_image_link");
        if (image != null && image.length() > 0) {
            mContentsLoadingLayout.setVisibility(View.VISIBLE);
            // The loading overlay is shown before the request and hidden when the image is ready.
            // On failure it stays visible.
            Glide.with(this).load(image)
                    .listener(new RequestListener<Drawable>() {
                        @Override
                        public boolean onLoadFailed(GlideException e, Object o, Target<Drawable> target, boolean b) {
                            // Returning false lets Glide continue its normal failure handling on
                            // the target.
                            return false;
                        }

                        @Override
                        public boolean onResourceReady(Drawable drawable, Object o, Target<Drawable> target, DataSource dataSource, boolean b) {
                            if (drawable != null) {
                                mContentsLoadingLayout.setVisibility(View.GONE);
                            }

                            // Returning false lets Glide still set the drawable into the
                            // ImageView. This listener only hides the overlay.
                            return false;
                        }
                    })
                    .into(mTodayImageView);

            String title = MagazineManager.mTodayContent.getTitle();
            mTitleTextView.setText(title);
            String subTitle = MagazineManager.mTodayContent.getSubTitle();
            mSubTitleTextView.setText(subTitle);
            String message = MagazineManager.mTodayContent.getIntroTitle();
            mMessageTextView.setText(message);
            // Selection is applied 100 ms after the text is set, not right away, through a new
            // Handler on the calling thread.
            new Handler().postDelayed(new Runnable() {

                @Override
                public void run() {
                    mMessageTextView.setSelected(true);
                }
            }, 100);
        }

        // Category and score are applied separately from the image, so they can update even
        // without an image link.
        String category = MagazineManager.mTodayContent.getProperty("category");
        if (category != null && category.length() > 0) {
            updateBioView(category);
        }

        // The score must be an integer string. parseInt throws on anything else, and the exception
        // is not caught here.
        String scoreStr = MagazineManager.mTodayContent.getProperty("score");
        if (scoreStr != null && scoreStr.length() > 0) {
            updateStarView(Integer.parseInt(scoreStr));
        }
    }

    /**
     * With isVisible true, the period texts fade out, then on completion both period layouts hide,
     * the date layout shows, and the date texts fade in. With false, the layouts switch at once
     * without animation.
     */
    private void showAnimationTodayTextView(boolean isVisible) {
        if (isVisible) {
            Animation animationHide = AnimationUtils.loadAnimation(mContext, R.anim.hide_today_text);
            animationHide.setInterpolator(new LinearInterpolator());
            animationHide.setAnimationListener(new Animation.AnimationListener() {
                @Override public void onAnimationStart(Animation animation) {}
                @Override public void onAnimationEnd(Animation animation) {
                    mDdayLayout.setVisibility(View.GONE);
                    mMensesLayout.setVisibility(View.GONE);
                    mTodayLayout.setVisibility(View.VISIBLE);

                    Animation animationShow = AnimationUtils.loadAnimation(mContext, R.anim.show_today_text);
                    animationShow.setInterpolator(new LinearInterpolator());

                    mDateTextView.startAnimation(animationShow);
                    mTodayTextView.startAnimation(animationShow);
                }
                @Override public void onAnimationRepeat(Animation animation) {}
            });

            // Only the texts of the layout currently showing are faded, chosen by mIsMensesPeriod.
            if (mIsMensesPeriod) {
                mMensesTitleTextView.startAnimation(animationHide);
                mDayCountTextView.startAnimation(animationHide);
            } else {
                mDdayTextView.startAnimation(animationHide);
                mNextMensesDayTextView.startAnimation(animationHide);
                mNextMensesTextView.startAnimation(animationHide);
            }
        } else {
            mDdayLayout.setVisibility(View.GONE);
            mMensesLayout.setVisibility(View.GONE);
            mTodayLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Reverse of showAnimationTodayTextView: the date texts fade out, then the period layout
     * chosen by mIsMensesPeriod appears and its texts fade in.
     */
    private void showAnimationMensesInfoTextView() {
        Animation animationHide = AnimationUtils.loadAnimation(mContext, R.anim.hide_today_text);
        animationHide.setInterpolator(new LinearInterpolator());
        animationHide.setAnimationListener(new Animation.AnimationListener() {
            @Override public void onAnimationStart(Animation animation) {}
            @Override public void onAnimationEnd(Animation animation) {
                if (mIsMensesPeriod) {
                    mDdayLayout.setVisibility(View.GONE);
                    mMensesLayout.setVisibility(View.VISIBLE);
                    mTodayLayout.setVisibility(View.GONE);
                } else {
                    mDdayLayout.setVisibility(View.VISIBLE);
                    mMensesLayout.setVisibility(View.GONE);
                    mTodayLayout.setVisibility(View.GONE);
                }

                Animation animationShow = AnimationUtils.loadAnimation(mContext, R.anim.show_today_text);
                animationShow.setInterpolator(new LinearInterpolator());

                if (mIsMensesPeriod) {
                    mMensesTitleTextView.startAnimation(animationShow);
                    mDayCountTextView.startAnimation(animationShow);
                } else {
                    mDdayTextView.startAnimation(animationShow);
                    mNextMensesDayTextView.startAnimation(animationShow);
                    mNextMensesTextView.startAnimation(animationShow);
                }
            }
            @Override public void onAnimationRepeat(Animation animation) {}
        });

        // The single hide animation is started on both date texts. The layout swap happens in its
        // end callback.
        mDateTextView.startAnimation(animationHide);
        mTodayTextView.startAnimation(animationHide);
    }

    /**
     * Maps the four known category keys to localised labels. An unknown key leaves the previous
     * label in place.
     */
    private void updateBioView(String category) {
        if (category.equals("body")) {
            String body = MaResourceUtil.getStringResource(OnceConstant.sContext, R.string.today_body);
            mBioTextView.setText(body);
        } else if (category.equals("intelligence")) {
            String intelligence = MaResourceUtil.getStringResource(OnceConstant.sContext, R.string.today_intelligence);
            mBioTextView.setText(intelligence);
        } else if (category.equals("feel")) {
            String feel = MaResourceUtil.getStringResource(OnceConstant.sContext, R.string.today_feel);
            mBioTextView.setText(feel);
        } else if (category.equals("libido")) {
            String libido = MaResourceUtil.getStringResource(OnceConstant.sContext, R.string.today_libido);
            mBioTextView.setText(libido);

        }
    }

    /**
     * Top-level refresh. It chooses between the empty state and the content scroll view, sets the
     * reload and error card by connectivity and content availability, and then recomputes period
     * and fertility state when the root view exists.
     */
    private void updateTodayLayout() {
        List<HistoryData> dataList = MagicdayHistoryDatabaseHelper.getHistoryAllData(OnceConstant.sContext);

        // 데이터가 없다
        if (dataList.size() == 0) {
            // With no history at all, the scroll view is hidden and the empty-state layout shown.
            // Nothing below runs in this case, so period state is not recalculated.
            if (mTodayScrollView != null) {
                mTodayScrollView.setVisibility(View.GONE);
                if (mNoHistoryLayout != null) {
                    mNoHistoryLayout.setVisibility(View.VISIBLE);
                }
            }
        } else {
            if (mTodayScrollView != null) {
                mTodayScrollView.setVisibility(View.VISIBLE);
                if (mKnowHowLayout != null) {
                    mKnowHowLayout.setVisibility(View.VISIBLE);
                }
                if (mNoHistoryLayout != null) {
                    mNoHistoryLayout.setVisibility(View.GONE);
                }

                // The first refresh with history plays the tip card's slide-in. Setting the flag
                // first makes later refreshes skip it.
                if (mDoneTipAnimation == false) {
                    mDoneTipAnimation = true;

                    // The top block is brought above the tip card before the animation, so the
                    // card slides in from beneath it instead of over it.
                    moveToBack(mKnowHowLayout);

                    Animation tipAnimation = AnimationUtils.loadAnimation(mContext, R.anim.tip_in_from_up);
                    if (mKnowHowLayout != null) {
                        mKnowHowLayout.startAnimation(tipAnimation);
                    }
                }
            }

            // Online hides the reload control. If content is still missing, it reappears with the
            // no-data text and hidden stars. The offline branch always shows the reload control
            // with the disconnected text.
            if (MaNetworkUtil.isOnline(OnceConstant.sContext)) {
                if (mTodayScrollView != null) {
                    if (mContentsReloadLayout != null) {
                        mContentsReloadLayout.setVisibility(View.GONE);
                    }
                }

                // The no-data texts go into the message and bio views and replace whatever the
                // last content draw left there.
                if (MagazineManager.mTodayContent == null) {
                    if (mKnowHowLayout != null) {
                        if (mContentsReloadLayout != null) {
                            mContentsReloadLayout.setVisibility(View.VISIBLE);
                        }
                        String title = MaResourceUtil.getStringResource(mContext, R.string.today_no_data_title);
                        String message = MaResourceUtil.getStringResource(mContext, R.string.today_no_data_refresh);
                        if (mMessageTextView != null) {
                            mMessageTextView.setText(title);
                        }
                        if (mBioTextView != null) {
                            mBioTextView.setText(message);
                        }
                        if (mStarView1 != null) {
                            mStarView1.setVisibility(View.GONE);
                        }
                        if (mStarView2 != null) {
                            mStarView2.setVisibility(View.GONE);
                        }
                        if (mStarView3 != null) {
                            mStarView3.setVisibility(View.GONE);
                        }
                        if (mStarView4 != null) {
                            mStarView4.setVisibility(View.GONE);
                        }
                        if (mStarView5 != null) {
                            mStarView5.setVisibility(View.GONE);
                        }
                    }
                }
            } else {
                // Offline always shows the disconnected message, even when earlier content is
                // still cached.
                if (mContentsReloadLayout != null) {
                    mContentsReloadLayout.setVisibility(View.VISIBLE);
                }
                String title = MaResourceUtil.getStringResource(mContext, R.string.today_network_disconnect);
                String message = MaResourceUtil.getStringResource(mContext, R.string.today_network_disconnect_guide);
                if (mMessageTextView != null) {
                    mMessageTextView.setText(title);
                }
                if (mBioTextView != null) {
                    mBioTextView.setText(message);
                }
                if (mStarView1 != null) {
                    mStarView1.setVisibility(View.GONE);
                }
                if (mStarView2 != null) {
                    mStarView2.setVisibility(View.GONE);
                }
                if (mStarView3 != null) {
                    mStarView3.setVisibility(View.GONE);
                }
                if (mStarView4 != null) {
                    mStarView4.setVisibility(View.GONE);
                }
                if (mStarView5 != null) {
                    mStarView5.setVisibility(View.GONE);
                }
            }

            // The three calls must stay in this order. calTodayMensesInfo fills the state,
            // calTodayPregnancyInfo sets the fertility texts, and updateMensesInfoLayout draws the
            // stored state without animation.
            if (mTodayFragmentView != null) {
                calTodayMensesInfo();
                calTodayPregnancyInfo();
                updateMensesInfoLayout(mIsMensesPeriod, false);
            }
        }
    }

    /**
     * Shows or hides the pill section according to the most recent valid package: active today,
     * not yet started, or already ended. Without a valid package the whole section is hidden.
     */
    private void updateContraceptiveLayout() {
        if (ContraceptiveDatabaseHelper.isValidContraceptive(mContext)) {
            mContraceptivesLayout.setVisibility(View.VISIBLE);
            ContraceptiveData data = ContraceptiveDatabaseHelper.getRecentValidData(mContext);

            Calendar contrcepStartCal = MaTimeUtil.getCalendarStartDate(data.mStartDate);
            Calendar contraceEndCal = MaTimeUtil.getCalendarEndDate(data.mEndDate);

            Calendar current = Calendar.getInstance();
            // Active package: all control panels are shown. The missed-pill count must be
            // recomputed before updateOnceTip and updateContraceptiveBottomLayout, because both
            // read mLostContraceptive.
            if (MaTimeUtil.isBetweenDay(contrcepStartCal, contraceEndCal, current)) {
                mControlPillLayout.setVisibility(View.VISIBLE);
                mPillAdviceLayout.setVisibility(View.VISIBLE);
                mBlankView1.setVisibility(View.VISIBLE);
                mContraceptiveBottom1Layout.setVisibility(View.VISIBLE);
                mContraceptiveBottom2Layout.setVisibility(View.VISIBLE);
                mContraceptiveBottom3Layout.setVisibility(View.VISIBLE);
                mPillStartGuideLayout.setVisibility(View.GONE);

                checkLossContraceptive();
                updateOnceTip();
                updateContraceptiveBottomLayout();
            } else if (contrcepStartCal.after(current)) {
                // Future package: the controls are hidden and only the start guide is shown, with
                // a days-until-start countdown and the start date.
                mControlPillLayout.setVisibility(View.GONE);
                mPillAdviceLayout.setVisibility(View.GONE);
                mBlankView1.setVisibility(View.GONE);
                mContraceptiveBottom1Layout.setVisibility(View.GONE);
                mContraceptiveBottom2Layout.setVisibility(View.GONE);
                mContraceptiveBottom3Layout.setVisibility(View.GONE);
                mPillStartGuideLayout.setVisibility(View.VISIBLE);

                // The countdown shows diffOfDate plus one, so a returned 2 yields 3 in the guide
                // text.
                int days = MaTimeUtil.diffOfDate(current.getTime(), contrcepStartCal.getTime());
                mPillStartGuideTextView.setText(String.format(MaResourceUtil.getStringResource(mContext, R.string.today_start_day_guide), days + 1));

                String dateStr = "";

                // Older devices format the start date by hand. For the language code "EN" it is
                // month.day.year with zero padding; for any other language it is year.month.day.
                if (Build.VERSION.SDK_INT >= 18) {
                    dateStr = MaTimeUtil.getModifiedDate(contrcepStartCal.getTime(), "MM/dd/yyyy");
                    dateStr = MaResourceUtil.getStringResource(mContext, R.string.setting_pill_taking_starts) + " " + MaResourceUtil.removeLastDot(dateStr);
                } else {
                    String country = MaDeviceUtil.getLanguage();
                    if (country.equals("EN")) {
                        int month = contrcepStartCal.get(Calendar.MONTH);
                        int date = contrcepStartCal.get(Calendar.DAY_OF_MONTH);
                        int year = contrcepStartCal.get(Calendar.YEAR);
                        dateStr = String.format("%s %02d.%02d.%d", MaResourceUtil.getStringResource(mContext, R.string.setting_pill_taking_starts), month + 1, date, year);
                    } else {
                        int month = contrcepStartCal.get(Calendar.MONTH);
                        int date = contrcepStartCal.get(Calendar.DAY_OF_MONTH);
                        int year = contrcepStartCal.get(Calendar.YEAR);
                        dateStr = String.format("%s %d.%02d.%02d", MaResourceUtil.getStringResource(mContext, R.string.setting_pill_taking_starts), year, month + 1, date);
                    }
                }
                mPillStartDateTextView.setText(dateStr);
            } else if (contraceEndCal.before(current)) {
                // 끝난 경우
                mContraceptivesLayout.setVisibility(View.GONE);
                // Ended package: the section is hidden and the package is switched off through
                // ServerBackupManager, so later checks see it as finished.
                data.mContraceptiveOn = 0;
                ServerBackupManager.updateContraceptive(mContext, data);
            }
        } else {
            // Covers both no package and a package that isValidContraceptive rejects.
            mContraceptivesLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Counts missed pills: from the package's first day, each day whose alarm time plus one minute
     * has already passed is checked, and state 0 counts as a miss. Only state 0 counts, so state 2
     * days are never counted as missed.
     */
    private void checkLossContraceptive() {
        // The previous count is kept so that a change from one miss to none can pick a new tip
        // below.
        int prevLost = mLostContraceptive;

        mLostContraceptive = 0;
        ContraceptiveData data = ContraceptiveDatabaseHelper.getRecentValidData(mContext);
        Calendar startDate = MaTimeUtil.getCalendarStartDate(data.mStartDate);
        String timeStr = data.mAlarmTime;
        boolean isPM = false;

        // The stored alarm time may carry an "AM " or "PM " prefix. It is stripped before parsing
        // and remembered for the AM_PM field.
        if (timeStr.contains("PM")) {
            timeStr = timeStr.replace("PM ", "");
            isPM = true;
        } else if (timeStr.contains("AM")) {
            timeStr = timeStr.replace("AM ", "");
        }

        try {
            // Parsed as a 12-hour "hh:mm" time. An unparseable time returns early; the count is
            // already reset to 0 at that point, so the screen shows no missed pills.
            SimpleDateFormat sdf = new SimpleDateFormat("hh:mm", Locale.getDefault());
            Calendar alarm = Calendar.getInstance();
            alarm.setTime(sdf.parse(timeStr));

            startDate.set(Calendar.HOUR_OF_DAY, alarm.get(Calendar.HOUR_OF_DAY));
            startDate.set(Calendar.MINUTE, alarm.get(Calendar.MINUTE));
            // One minute of grace: a day counts only after its alarm time has passed by a minute.
            // Example: an alarm at 9:00 PM means a day is checked from 9:01 PM onwards.
            startDate.add(Calendar.MINUTE, 1);

            // The AM/PM marker is applied after hour and minute, so a PM time lands in the
            // afternoon of the start day.
            if (isPM) {
                startDate.set(Calendar.AM_PM, Calendar.PM);
            } else {
                startDate.set(Calendar.AM_PM, Calendar.AM);
            }

        } catch (ParseException e) {
            return;
        }

        // Pill states are indexed by day offset from the package start: 0 and 2 are untaken, 1 and
        // 3 are taken, and 4 is an out-of-period day.
        int[] arrDrugCheck = MaResourceUtil.convertFromStringToArray(data.mDrugCheck);
        Calendar currentDate = Calendar.getInstance();

        // The loop advances one day per pill and stops at the first day whose checkpoint is not
        // yet past. Days after today are never counted.
        for (int i = 0; i < data.mDrugCount; i++) {
            if (startDate.before(currentDate) == false) break;
            // A stored array shorter than mDrugCount ends the count early instead of reading past
            // its end.
            if (i > arrDrugCheck.length - 1)  break;

            int drugState = arrDrugCheck[i];

            // 복용하지 않은 날
            if (drugState == 0) {
                mLostContraceptive++;
            }

            startDate.add(Calendar.DAY_OF_MONTH, 1);
        }

        // When the single missed day has just been corrected, a new random local and server tip is
        // chosen. The tip card therefore shows a different tip after the advice goes away.
        if (prevLost == 1 && mLostContraceptive == 0) {
            mLocalTipRandom = (int)(Math.random() * 5);
            mOnceTipRandom = (int)(Math.random() * MagazineManager.mContraceptiveTipArray.size());
        }
    }

    /**
     * Toggles today's pill through the main check button. It mirrors a cell tap but uses the cell
     * views captured by instantiateItem.
     */
    private void checkTodayContraceptive() {
        // No cell matched today when the pager was built, so there is nothing to toggle.
        if (mTodayDrugIndex == -1) return;

        ContraceptiveData data = ContraceptiveDatabaseHelper.getRecentValidData(mContext);
        int[] arrDrugCheck = MaResourceUtil.convertFromStringToArray(data.mDrugCheck);
        // Reads the freshly stored state, so the toggle works from the persisted value and not
        // from what the cell currently shows.
        int drugState = arrDrugCheck[mTodayDrugIndex];

        // 복용 상태를 0 <-> 1, 2 <-> 3 으로 바꾼다
        switch (drugState) {
            case 0:
                drugState = 1;

                if (mTodayContraceptiveBackView != null) {
                    mTodayContraceptiveBackView.setBackgroundResource(R.drawable.pill_type_finish);
                }
                if (mTodayContraceptiveTextView != null) {
                    mTodayContraceptiveTextView.setTextColor(getResources().getColor(R.color.white));
                }
                break;

            case 1:
                drugState = 0;

                if (mTodayContraceptiveBackView != null) {
                    mTodayContraceptiveBackView.setBackgroundResource(R.drawable.pill_type_a);
                }
                if (mTodayContraceptiveTextView != null) {
                    mTodayContraceptiveTextView.setTextColor(getResources().getColor(R.color.color_545454));
                }
                break;

            case 2:
                drugState = 3;

                if (mTodayContraceptiveBackView != null) {
                    mTodayContraceptiveBackView.setBackgroundResource(R.drawable.pill_type_finish);
                }
                if (mTodayContraceptiveTextView != null) {
                    mTodayContraceptiveTextView.setTextColor(getResources().getColor(R.color.white));
                }
                break;

            case 3:
                drugState = 2;

                if (mTodayContraceptiveBackView != null) {
                    mTodayContraceptiveBackView.setBackgroundResource(R.drawable.pill_type_b);
                }
                if (mTodayContraceptiveTextView != null) {
                    mTodayContraceptiveTextView.setTextColor(getResources().getColor(R.color.color_545454));
                }
                break;
        }

        // Only the today entry changes. The whole array is written back with the package's pill
        // count.
        arrDrugCheck[mTodayDrugIndex] = drugState;

        // Persists first, then recomputes in the same order as a cell tap: missed count, then tip,
        // then bottom panels.
        ServerBackupManager.updateContraceptive(mContext, data, arrDrugCheck, data.mDrugCount);
        checkLossContraceptive();
        updateOnceTip();
        updateContraceptiveBottomLayout();

        // Marking the last pill taken can open a popup. State 1 opens the break-alarm prompt only
        // when a break period is enabled; state 3 opens the new-package prompt.
        if (mTodayDrugIndex + 1 == data.mDrugCount) {
            if (drugState == 1) {
                if (data.mOutPeriodOn == 1) {
                    showContraceptiveAlarmPopup();
                }
            } else if (drugState == 3) {
                showNewContraceptivePopup();
            }
        }

        // An analytics event is recorded only when the toggle marks a pill as taken, not when it
        // is undone.
        if (drugState == 1 || drugState == 3) {
            GoogleAnalyticsManager.trackEvent(mContext, "AddData", "Pill_BC", "Today_btn", null);
        }
    }

    /**
     * Fills the tip card. With no missed pills it shows a tip, from the server list if it has
     * entries and otherwise from the local list. With misses it shows the advice for one, two, or
     * three or more missed days.
     */
    private void updateOnceTip() {
        if (mTipAdviceTextView == null) return;

        // The header text switches between the tip title and the advice title according to the
        // missed count.
        if (mLostContraceptive == 0) {
            mTipAdviceTextView.setText(MaResourceUtil.getStringResource(mContext, R.string.today_once_tip));

            OnceTipData data = null;
            // mOnceTipRandom was drawn from the server list's size and mLocalTipRandom from 0 to
            // 4, so each index matches the list it is used with.
            if (mOnceTipArray.size() == 0) {
                data = mLocalTipArray.get(mLocalTipRandom);
            } else {
                data = mOnceTipArray.get(mOnceTipRandom);
            }

            mOnceTipTitleTextView.setText(data.title);
            mOnceTipTitleTextView.setTag(data);
            mOnceTipMessageTextView.setVisibility(View.VISIBLE);
            mOnceTipMessageTextView.setTag(data);

            if (mIsOnceTipDetailView) {
                mOnceTipMessageTextView.setText(data.message);
            } else {
                String seeDetail = String.format("%s>", MaResourceUtil.getStringResource(mContext, R.string.today_see_details));
                mOnceTipMessageTextView.setText(seeDetail);
            }
        } else {
            mTipAdviceTextView.setText(MaResourceUtil.getStringResource(mContext, R.string.today_once_advice));

            OnceTipData data = null;
            // Counts above two share the last advice entry. loadOnceAdvice builds exactly three,
            // so indexes 0 to 2 exist once it has run.
            switch (mLostContraceptive) {
                case 1:
                    data = mOnceAdviceArray.get(0);
                    break;

                case 2:
                    data = mOnceAdviceArray.get(1);
                    break;

                default:
                    data = mOnceAdviceArray.get(2);
                    break;
            }
            // The advice has no message, so the message line is hidden. Both views are still
            // tagged so that a tap reads the advice entry.
            mOnceTipMessageTextView.setVisibility(View.GONE);
            mOnceTipTitleTextView.setText(data.title);
            mOnceTipTitleTextView.setTag(data);
            mOnceTipMessageTextView.setTag(data);
        }
    }

    /**
     * Chooses which bottom guidance panel appears, based on two facts: whether two or more pills
     * were missed, and whether today falls in the pill-free break.
     */
    private void updateContraceptiveBottomLayout() {
        boolean isTwoOrMoreContraceptive = false;

        // True from two missed days upward; a single missed day counts as false here.
        if (mLostContraceptive >= 2) {
            isTwoOrMoreContraceptive = true;
        }

        boolean isOutOfPeriod = false;
        ContraceptiveData data = ContraceptiveDatabaseHelper.getRecentValidData(mContext);
        // A break period exists only when mOutPeriodOn is 1. Otherwise isOutOfPeriod stays false.
        if (data.mOutPeriodOn == 1) {
            Calendar startDate = MaTimeUtil.getCalendarStartDate(data.mStartDate);
            // The break starts drugCount days after the package start. With 21 pills, break days
            // are offsets 21 to 27 for a 7-day term.
            startDate.add(Calendar.DAY_OF_MONTH, data.mDrugCount);

            Calendar outPeriodDate = MaTimeUtil.getCalendarStartDate(data.mStartDate);
            outPeriodDate.add(Calendar.DAY_OF_MONTH, data.mDrugCount + data.mOutPeriodTerm);
            // Minus one millisecond makes the break end at the last instant before the day
            // following the break, so the first day after the break is excluded.
            outPeriodDate.add(Calendar.MILLISECOND, -1);

            Calendar currentDate = Calendar.getInstance();

            // 현재가 휴약 기간이면 true
            if (MaTimeUtil.isBetweenDay(startDate, outPeriodDate, currentDate)) {
                isOutOfPeriod = true;
            }
        }

        // Two or more missed during the break shows panel 2. Two or more outside the break shows
        // panel 3. Fewer than two during the break shows none. Fewer than two outside the break
        // shows panel 1.
        if (isTwoOrMoreContraceptive && isOutOfPeriod) {
            mContraceptiveBottom1Layout.setVisibility(View.GONE);
            mContraceptiveBottom2Layout.setVisibility(View.VISIBLE);
            mContraceptiveBottom3Layout.setVisibility(View.GONE);
        } else if (isTwoOrMoreContraceptive && isOutOfPeriod == false) {
            mContraceptiveBottom1Layout.setVisibility(View.GONE);
            mContraceptiveBottom2Layout.setVisibility(View.GONE);
            mContraceptiveBottom3Layout.setVisibility(View.VISIBLE);
        } else if (isTwoOrMoreContraceptive == false && isOutOfPeriod) {
            mContraceptiveBottom1Layout.setVisibility(View.GONE);
            mContraceptiveBottom2Layout.setVisibility(View.GONE);
            mContraceptiveBottom3Layout.setVisibility(View.GONE);
        } else if (isTwoOrMoreContraceptive == false && isOutOfPeriod == false) {
            mContraceptiveBottom1Layout.setVisibility(View.VISIBLE);
            mContraceptiveBottom2Layout.setVisibility(View.GONE);
            mContraceptiveBottom3Layout.setVisibility(View.GONE);
        }
    }

    /**
     * Sets both check buttons to "take" for untaken states 0 and 2, and to "cancel" for taken
     * states 1 and 3. State 4 keeps the current label.
     */
    private void updateTodayDrugButton() {
        if (mTodayDrugIndex == -1) return;

        ContraceptiveData data = ContraceptiveDatabaseHelper.getRecentValidData(mContext);
        int[] drugArray = MaResourceUtil.convertFromStringToArray(data.mDrugCheck);
        int index = drugArray[mTodayDrugIndex];

        // The state is re-read from storage, so the label follows the persisted value even when
        // called straight after a toggle.
        switch (index) {
            case 0:
            case 2:
                mCheckPillButton.setText(MaResourceUtil.getStringResource(mContext, R.string.today_check_pill_talking));
                mCheckPill1Button.setText(MaResourceUtil.getStringResource(mContext, R.string.today_check_pill_talking));
                break;

            case 1:
            case 3:
                mCheckPillButton.setText(MaResourceUtil.getStringResource(mContext, R.string.today_cancel_pill_talking));
                mCheckPill1Button.setText(MaResourceUtil.getStringResource(mContext, R.string.today_cancel_pill_talking));
                break;
        }
    }

    /**
     * Builds the five bundled tips in a fixed order. Their url stays empty.
     */
    private void loadLocalOnceTip() {
        mLocalTipArray.clear();

        for (int i = 0; i < 5; i++) {
            OnceTipData data = new OnceTipData();

            switch (i) {
                case 0:
                    data.title = MaResourceUtil.getStringResource(mContext, R.string.today_tip_control_pill_title1);
                    data.message = MaResourceUtil.getStringResource(mContext, R.string.today_tip_control_pill_message1);
                    break;
                case 1:
                    data.title = MaResourceUtil.getStringResource(mContext, R.string.today_tip_control_pill_title2);
                    data.message = MaResourceUtil.getStringResource(mContext, R.string.today_tip_control_pill_message2);
                    break;
                case 2:
                    data.title = MaResourceUtil.getStringResource(mContext, R.string.today_tip_control_pill_title3);
                    data.message = MaResourceUtil.getStringResource(mContext, R.string.today_tip_control_pill_message3);
                    break;
                case 3:
                    data.title = MaResourceUtil.getStringResource(mContext, R.string.today_tip_control_pill_title4);
                    data.message = MaResourceUtil.getStringResource(mContext, R.string.today_tip_control_pill_message4);
                    break;
                case 4:
                    data.title = MaResourceUtil.getStringResource(mContext, R.string.today_tip_control_pill_title5);
                    data.message = MaResourceUtil.getStringResource(mContext, R.string.today_tip_control_pill_message5);
                    break;
            }

            mLocalTipArray.add(data);
        }
    }

    /**
     * Builds the three advice entries for one, two, and three or more missed days. Only titles are
     * set.
     */
    private void loadOnceAdvice() {
        mOnceAdviceArray.clear();

        for (int i = 0; i < 3; i++) {
            OnceTipData data = new OnceTipData();

            switch (i) {
                case 0:
                    data.title = MaResourceUtil.getStringResource(mContext, R.string.today_control_pill_advice1);
                    break;
                case 1:
                    data.title = MaResourceUtil.getStringResource(mContext, R.string.today_control_pill_advice2);
                    break;
                case 2:
                    data.title = MaResourceUtil.getStringResource(mContext, R.string.today_control_pill_advice3);
                    break;
            }

            mOnceAdviceArray.add(data);
        }
    }

    /**
     * Asks MagazineManager for server tips only when online and none are cached. Handling
     * what-code 302 copies whatever it then holds.
     */
    private void requestOnceTip() {
        if (MaNetworkUtil.isOnline(OnceConstant.sContext) == false) return;

        if (MagazineManager.mContraceptiveTipArray.size() > 0) return;

        MagazineManager.loadContraceptiveTip();
    }

    /**
     * Brings mTopLayout, not the given view, to the front of the given view's parent. The tip card
     * therefore ends up drawn behind the top block.
     */
    private void moveToBack(View view) {
        final ViewGroup parent = (ViewGroup)view.getParent();

        parent.bringChildToFront(mTopLayout);
    }

    /**
     * Resets the today index and attaches a fresh adapter. The section is made visible here;
     * updateContraceptiveLayout decides its final visibility on resume.
     */
    private void loadContraceptivesViewPager() {
        mTodayDrugIndex = -1;
        mContraceptivesLayout.setVisibility(View.VISIBLE);

        mContraceptivesViewPagerAdapter = new ContraceptivesViewPagerAdapter();
        if (mContraceptivesViewPager != null) {
            mContraceptivesViewPager.setAdapter(mContraceptivesViewPagerAdapter);
        }
    }

    /**
     * Pages pill days into 5x7 grids. Blank cells come first to align the first pill with its
     * weekday, and the arrows and separators after the last day are hidden.
     */
    private class ContraceptivesViewPagerAdapter extends PagerAdapter {
        /**
         * These arrays are shared across pages and hold the views of the page instantiated most
         * recently. They are only valid inside instantiateItem; click handlers use the clicked
         * view and its tag.
         */
        private ScalableLayout[] mDrugViewArray;
        private TextView[] mDrugTextViewArray;
        private View[] mArrowViewArray;
        private ScalableLayout[] mSeparatorViewArray;

        /**
         * 35 cells per page, 30 arrows (six between the seven cells of each of five rows), and 4
         * separators between the five rows.
         */
        public ContraceptivesViewPagerAdapter() {
            mDrugViewArray = new ScalableLayout[35];
            mDrugTextViewArray = new TextView[35];
            mArrowViewArray = new View[30];
            mSeparatorViewArray = new ScalableLayout[4];
        }

        @Override
        public int getCount() {
            // Returns no pages when there is no valid package.
            if (ContraceptiveDatabaseHelper.isValidContraceptive(mContext) == false) {
                return 0;
            }

            ContraceptiveData data = ContraceptiveDatabaseHelper.getRecentValidData(mContext);

            Calendar startDate = MaTimeUtil.getCalendarStartDate(data.mStartDate);

            // Leading blank cells: startDayOfWeek minus one, while instantiateItem offsets by the
            // unreduced value and numbers days from position 1. Both describe the same alignment.
            int dayOfWeek = MaTimeUtil.startDayOfWeek(mContext, startDate) - 1;
            // With a break period the grid covers the break days; without one it covers the
            // placebo count.
            int outOfPeriodTerm = (data.mOutPeriodOn == 1) ? data.mOutPeriodTerm : data.mPlaceboCount;
            // Total cells occupied, blanks included. Example: 3 blanks + 21 pills + 7 break days =
            // 31 cells.
            int total_index = dayOfWeek + data.mDrugCount + outOfPeriodTerm;

            // 한 페이지에 최대 35칸을 보여준다.
            int count = total_index / 35;
            int remain = total_index % 35;
            if (remain == 0) count -= 1;
            MaLog.d(TAG, "viewCount = ", Integer.toString(count), " remain = ", Integer.toString(remain));
            // Pages = ceil(total / 35). 31 cells give 0 full pages plus a remainder, so 1 page.
            // Exactly 35 gives 1 page because a zero remainder removes the extra page. 36 gives 2
            // pages.
            return count + 1;
        }

        /**
         * Uses the View-based overload. PagerAdapter's ViewGroup variant delegates to it, so the
         * ViewPager reaches this method.
         */
        @Override
        public Object instantiateItem(View pagerView, int pagePosition) {
            View viewItemLayout = getActivity().getLayoutInflater().inflate(R.layout.fragment_today_contraceptives, (ViewGroup) pagerView, false);
            ((ViewPager) pagerView).addView(viewItemLayout);

            TextView sunTextView = viewItemLayout.findViewById(R.id.firstWeekDayTextView);
            TextView monTextView = viewItemLayout.findViewById(R.id.secondWeekDayTextView);
            TextView tueTextView = viewItemLayout.findViewById(R.id.thirdWeekDayTextView);
            TextView wedTextView = viewItemLayout.findViewById(R.id.fourthWeekDayTextView);
            TextView thuTextView = viewItemLayout.findViewById(R.id.fifthWeekDayTextView);
            TextView friTextView = viewItemLayout.findViewById(R.id.sixthWeekDayTextView);
            TextView satTextView = viewItemLayout.findViewById(R.id.seventhWeekDayTextView);
            String strMonday = MaResourceUtil.getStringResource(mContext, R.string.setting_first_day_monday);
            String strSunday = MaResourceUtil.getStringResource(mContext, R.string.setting_first_day_sunday);
            // The stored week-start choice is compared against the localised "Monday" string. When
            // it matches, the header starts on Monday; any other value starts on Sunday.
            String startWeekDay = MaPreference.getPreferences(mContext, "user_week_start_day", strSunday);

            if (startWeekDay.equals(strMonday)) {
                sunTextView.setText(MaResourceUtil.getStringResource(mContext, R.string.calendar_mon));
                monTextView.setText(MaResourceUtil.getStringResource(mContext, R.string.calendar_tue));
                tueTextView.setText(MaResourceUtil.getStringResource(mContext, R.string.calendar_wed));
                wedTextView.setText(MaResourceUtil.getStringResource(mContext, R.string.calendar_thu));
                thuTextView.setText(MaResourceUtil.getStringResource(mContext, R.string.calendar_fri));
                friTextView.setText(MaResourceUtil.getStringResource(mContext, R.string.calendar_sat));
                satTextView.setText(MaResourceUtil.getStringResource(mContext, R.string.calendar_sun));
            } else {
                sunTextView.setText(MaResourceUtil.getStringResource(mContext, R.string.calendar_sun));
                monTextView.setText(MaResourceUtil.getStringResource(mContext, R.string.calendar_mon));
                tueTextView.setText(MaResourceUtil.getStringResource(mContext, R.string.calendar_tue));
                wedTextView.setText(MaResourceUtil.getStringResource(mContext, R.string.calendar_wed));
                thuTextView.setText(MaResourceUtil.getStringResource(mContext, R.string.calendar_thu));
                friTextView.setText(MaResourceUtil.getStringResource(mContext, R.string.calendar_fri));
                satTextView.setText(MaResourceUtil.getStringResource(mContext, R.string.calendar_sat));
            }

            // Binds the 35 cell texts, 35 cell layouts, 30 arrows and 4 separators of this page by
            // their numbered ids.
            mDrugTextViewArray[0] = viewItemLayout.findViewById(R.id.drug1TextView);
            mDrugTextViewArray[1] = viewItemLayout.findViewById(R.id.drug2TextView);
            mDrugTextViewArray[2] = viewItemLayout.findViewById(R.id.drug3TextView);
            mDrugTextViewArray[3] = viewItemLayout.findViewById(R.id.drug4TextView);
            mDrugTextViewArray[4] = viewItemLayout.findViewById(R.id.drug5TextView);
            mDrugTextViewArray[5] = viewItemLayout.findViewById(R.id.drug6TextView);
            mDrugTextViewArray[6] = viewItemLayout.findViewById(R.id.drug7TextView);
            mDrugTextViewArray[7] = viewItemLayout.findViewById(R.id.drug8TextView);
            mDrugTextViewArray[8] = viewItemLayout.findViewById(R.id.drug9TextView);
            mDrugTextViewArray[9] = viewItemLayout.findViewById(R.id.drug10TextView);
            mDrugTextViewArray[10] = viewItemLayout.findViewById(R.id.drug11TextView);
            mDrugTextViewArray[11] = viewItemLayout.findViewById(R.id.drug12TextView);
            mDrugTextViewArray[12] = viewItemLayout.findViewById(R.id.drug13TextView);
            mDrugTextViewArray[13] = viewItemLayout.findViewById(R.id.drug14TextView);
            mDrugTextViewArray[14] = viewItemLayout.findViewById(R.id.drug15TextView);
            mDrugTextViewArray[15] = viewItemLayout.findViewById(R.id.drug16TextView);
            mDrugTextViewArray[16] = viewItemLayout.findViewById(R.id.drug17TextView);
            mDrugTextViewArray[17] = viewItemLayout.findViewById(R.id.drug18TextView);
            mDrugTextViewArray[18] = viewItemLayout.findViewById(R.id.drug19TextView);
            mDrugTextViewArray[19] = viewItemLayout.findViewById(R.id.drug20TextView);
            mDrugTextViewArray[20] = viewItemLayout.findViewById(R.id.drug21TextView);
            mDrugTextViewArray[21] = viewItemLayout.findViewById(R.id.drug22TextView);
            mDrugTextViewArray[22] = viewItemLayout.findViewById(R.id.drug23TextView);
            mDrugTextViewArray[23] = viewItemLayout.findViewById(R.id.drug24TextView);
            mDrugTextViewArray[24] = viewItemLayout.findViewById(R.id.drug25TextView);
            mDrugTextViewArray[25] = viewItemLayout.findViewById(R.id.drug26TextView);
            mDrugTextViewArray[26] = viewItemLayout.findViewById(R.id.drug27TextView);
            mDrugTextViewArray[27] = viewItemLayout.findViewById(R.id.drug28TextView);
            mDrugTextViewArray[28] = viewItemLayout.findViewById(R.id.drug29TextView);
            mDrugTextViewArray[29] = viewItemLayout.findViewById(R.id.drug30TextView);
            mDrugTextViewArray[30] = viewItemLayout.findViewById(R.id.drug31TextView);
            mDrugTextViewArray[31] = viewItemLayout.findViewById(R.id.drug32TextView);
            mDrugTextViewArray[32] = viewItemLayout.findViewById(R.id.drug33TextView);
            mDrugTextViewArray[33] = viewItemLayout.findViewById(R.id.drug34TextView);
            mDrugTextViewArray[34] = viewItemLayout.findViewById(R.id.drug35TextView);

            mDrugViewArray[0] = viewItemLayout.findViewById(R.id.drug1Layout);
            mDrugViewArray[1] = viewItemLayout.findViewById(R.id.drug2Layout);
            mDrugViewArray[2] = viewItemLayout.findViewById(R.id.drug3Layout);
            mDrugViewArray[3] = viewItemLayout.findViewById(R.id.drug4Layout);
            mDrugViewArray[4] = viewItemLayout.findViewById(R.id.drug5Layout);
            mDrugViewArray[5] = viewItemLayout.findViewById(R.id.drug6Layout);
            mDrugViewArray[6] = viewItemLayout.findViewById(R.id.drug7Layout);
            mDrugViewArray[7] = viewItemLayout.findViewById(R.id.drug8Layout);
            mDrugViewArray[8] = viewItemLayout.findViewById(R.id.drug9Layout);
            mDrugViewArray[9] = viewItemLayout.findViewById(R.id.drug10Layout);
            mDrugViewArray[10] = viewItemLayout.findViewById(R.id.drug11Layout);
            mDrugViewArray[11] = viewItemLayout.findViewById(R.id.drug12Layout);
            mDrugViewArray[12] = viewItemLayout.findViewById(R.id.drug13Layout);
            mDrugViewArray[13] = viewItemLayout.findViewById(R.id.drug14Layout);
            mDrugViewArray[14] = viewItemLayout.findViewById(R.id.drug15Layout);
            mDrugViewArray[15] = viewItemLayout.findViewById(R.id.drug16Layout);
            mDrugViewArray[16] = viewItemLayout.findViewById(R.id.drug17Layout);
            mDrugViewArray[17] = viewItemLayout.findViewById(R.id.drug18Layout);
            mDrugViewArray[18] = viewItemLayout.findViewById(R.id.drug19Layout);
            mDrugViewArray[19] = viewItemLayout.findViewById(R.id.drug20Layout);
            mDrugViewArray[20] = viewItemLayout.findViewById(R.id.drug21Layout);
            mDrugViewArray[21] = viewItemLayout.findViewById(R.id.drug22Layout);
            mDrugViewArray[22] = viewItemLayout.findViewById(R.id.drug23Layout);
            mDrugViewArray[23] = viewItemLayout.findViewById(R.id.drug24Layout);
            mDrugViewArray[24] = viewItemLayout.findViewById(R.id.drug25Layout);
            mDrugViewArray[25] = viewItemLayout.findViewById(R.id.drug26Layout);
            mDrugViewArray[26] = viewItemLayout.findViewById(R.id.drug27Layout);
            mDrugViewArray[27] = viewItemLayout.findViewById(R.id.drug28Layout);
            mDrugViewArray[28] = viewItemLayout.findViewById(R.id.drug29Layout);
            mDrugViewArray[29] = viewItemLayout.findViewById(R.id.drug30Layout);
            mDrugViewArray[30] = viewItemLayout.findViewById(R.id.drug31Layout);
            mDrugViewArray[31] = viewItemLayout.findViewById(R.id.drug32Layout);
            mDrugViewArray[32] = viewItemLayout.findViewById(R.id.drug33Layout);
            mDrugViewArray[33] = viewItemLayout.findViewById(R.id.drug34Layout);
            mDrugViewArray[34] = viewItemLayout.findViewById(R.id.drug35Layout);

            mArrowViewArray[0] = viewItemLayout.findViewById(R.id.drug1ArrowView);
            mArrowViewArray[1] = viewItemLayout.findViewById(R.id.drug2ArrowView);
            mArrowViewArray[2] = viewItemLayout.findViewById(R.id.drug3ArrowView);
            mArrowViewArray[3] = viewItemLayout.findViewById(R.id.drug4ArrowView);
            mArrowViewArray[4] = viewItemLayout.findViewById(R.id.drug5ArrowView);
            mArrowViewArray[5] = viewItemLayout.findViewById(R.id.drug6ArrowView);
            mArrowViewArray[6] = viewItemLayout.findViewById(R.id.drug7ArrowView);
            mArrowViewArray[7] = viewItemLayout.findViewById(R.id.drug8ArrowView);
            mArrowViewArray[8] = viewItemLayout.findViewById(R.id.drug9ArrowView);
            mArrowViewArray[9] = viewItemLayout.findViewById(R.id.drug10ArrowView);
            mArrowViewArray[10] = viewItemLayout.findViewById(R.id.drug11ArrowView);
            mArrowViewArray[11] = viewItemLayout.findViewById(R.id.drug12ArrowView);
            mArrowViewArray[12] = viewItemLayout.findViewById(R.id.drug13ArrowView);
            mArrowViewArray[13] = viewItemLayout.findViewById(R.id.drug14ArrowView);
            mArrowViewArray[14] = viewItemLayout.findViewById(R.id.drug15ArrowView);
            mArrowViewArray[15] = viewItemLayout.findViewById(R.id.drug16ArrowView);
            mArrowViewArray[16] = viewItemLayout.findViewById(R.id.drug17ArrowView);
            mArrowViewArray[17] = viewItemLayout.findViewById(R.id.drug18ArrowView);
            mArrowViewArray[18] = viewItemLayout.findViewById(R.id.drug19ArrowView);
            mArrowViewArray[19] = viewItemLayout.findViewById(R.id.drug20ArrowView);
            mArrowViewArray[20] = viewItemLayout.findViewById(R.id.drug21ArrowView);
            mArrowViewArray[21] = viewItemLayout.findViewById(R.id.drug22ArrowView);
            mArrowViewArray[22] = viewItemLayout.findViewById(R.id.drug23ArrowView);
            mArrowViewArray[23] = viewItemLayout.findViewById(R.id.drug24ArrowView);
            mArrowViewArray[24] = viewItemLayout.findViewById(R.id.drug25ArrowView);
            mArrowViewArray[25] = viewItemLayout.findViewById(R.id.drug26ArrowView);
            mArrowViewArray[26] = viewItemLayout.findViewById(R.id.drug27ArrowView);
            mArrowViewArray[27] = viewItemLayout.findViewById(R.id.drug28ArrowView);
            mArrowViewArray[28] = viewItemLayout.findViewById(R.id.drug29ArrowView);
            mArrowViewArray[29] = viewItemLayout.findViewById(R.id.drug30ArrowView);

            mSeparatorViewArray[0] = viewItemLayout.findViewById(R.id.separator1Layout);
            mSeparatorViewArray[1] = viewItemLayout.findViewById(R.id.separator2Layout);
            mSeparatorViewArray[2] = viewItemLayout.findViewById(R.id.separator3Layout);
            mSeparatorViewArray[3] = viewItemLayout.findViewById(R.id.separator4Layout);

            TextView termStartTextView = viewItemLayout.findViewById(R.id.drugTermTextView);
            ContraceptiveData data = ContraceptiveDatabaseHelper.getRecentValidData(mContext);

            Calendar startDate = MaTimeUtil.getCalendarStartDate(data.mStartDate);

            // Here the grid offset is the unreduced weekday value. Cell i on page p has position
            // p*35+i+1, and its day offset is that position minus this value.
            int dayOfWeek = MaTimeUtil.startDayOfWeek(mContext, startDate);
            MaLog.d(TAG, "dayOfWeek = ", Integer.toString(dayOfWeek));

            Calendar current = Calendar.getInstance();
            int currentYear = current.get(Calendar.YEAR);
            int currentMonth = current.get(Calendar.MONTH);
            int currentDate = current.get(Calendar.DAY_OF_MONTH);

            // Same choice of trailing days as getCount, so both agree on where the grid ends.
            int outOfPeriodTerm = (data.mOutPeriodOn == 1) ? data.mOutPeriodTerm : data.mPlaceboCount;
            updateDrugTermText(termStartTextView, data.mStartDate, data.mDrugCount, outOfPeriodTerm, data.mOutPeriodOn);

            for (int i = 0; i < 35; i++) {
                // Example with dayOfWeek 4 on page 0: cells 0 to 2 give offsets -3 to -1 and stay
                // blank, and cell 3 gives offset 0, shown as day "1".
                int position = pagePosition * 35 + i + 1;
                int drugDayText = position - dayOfWeek;

                // Blank leading cells hide only their following arrow. They get no number,
                // listener or state colour.
                if (drugDayText < 0) {
                    mArrowViewArray[i].setVisibility(View.GONE);
                    continue;
                }

                // The first cell past the last pill or break day. Hiding starts here and the loop
                // ends, so later cells keep their layout defaults.
                if (drugDayText == data.mDrugCount + outOfPeriodTerm) {
                    // 마지막 약까지 온것
                    MaLog.d(TAG, "last index = ", Integer.toString(pagePosition * 35 + i));
                    // Splits the cell index into row (0 to 4) and column (0 to 6).
                    int line = i / 7;
                    int day = i % 7;

                    // Each row owns six arrows, so this is the first arrow after the last filled
                    // cell. Example: i 31 is row 4, column 3, so calIndex is 6*4+2 = 26, and
                    // arrows 26 to 29 are hidden, leaving the arrows that link cells 28 to 30.
                    int calIndex = 6 * line + Math.max(day - 1, 0);
                    for (int j = calIndex; j < 30; j++) {
                        mArrowViewArray[j].setVisibility(View.GONE);
                    }

                    // If the end falls on the first column, that whole row is empty, so the
                    // separator above it is hidden too.
                    if (day == 0) {
                        line -= 1;
                    }

                    for (int j = line; j < 4; j++) {
                        mSeparatorViewArray[j].setVisibility(View.GONE);
                    }
                    break;
                }
                MaLog.d(TAG, "position = ", Integer.toString(pagePosition), " dayOfWeek = ", Integer.toString(dayOfWeek), " drugDayText = ", Integer.toString(drugDayText));

                // Day numbers shown are one-based. The click handler parses this text back and
                // subtracts one to recover the array index.
                mDrugTextViewArray[i].setText(Integer.toString(drugDayText + 1));

                int[] arrDrugCheck = MaResourceUtil.convertFromStringToArray(data.mDrugCheck);
                MaLog.d(TAG, "arrDrugCheck = ", Arrays.toString(arrDrugCheck));
                // Colours the cell from its stored state. This needs the array to have an entry
                // for every offset up to drugCount + break - 1.
                updateDrugButton(i, arrDrugCheck[drugDayText]);

                Calendar todayCalendar = MaTimeUtil.getCalendarStartDate(data.mStartDate);
                todayCalendar.add(Calendar.DAY_OF_MONTH, drugDayText);

                int todayYear = todayCalendar.get(Calendar.YEAR);
                int todayMonth = todayCalendar.get(Calendar.MONTH);
                int todayDate = todayCalendar.get(Calendar.DAY_OF_MONTH);

                MaLog.d(TAG, "todayYear = ", Integer.toString(currentYear), " todayMonth = ", Integer.toString(currentMonth), " todayDay = ", Integer.toString(currentDate),
                        " drugYear = ", Integer.toString(todayYear), " drugMonth = ", Integer.toString(todayMonth), " drugDay = ", Integer.toString(todayDate));
                // The cell whose calendar date equals today gets the focus background and becomes
                // the target of the main check button. The pager jumps to this page.
                if (currentYear == todayYear && currentMonth == todayMonth && currentDate == todayDate) {
                    mDrugTextViewArray[i].setBackgroundResource(R.drawable.pill_type_focus);
                    mTodayDrugIndex = drugDayText;
                    mTodayContraceptiveBackView = mDrugViewArray[i];
                    mTodayContraceptiveTextView = mDrugTextViewArray[i];
                    // Setting the current item from inside instantiateItem moves the pager to the
                    // page that holds today.
                    mContraceptivesViewPager.setCurrentItem(pagePosition);
                }

                // The tag lets the listener reach this cell's text view after the shared arrays
                // have moved on to another page.
                mDrugViewArray[i].setTag(mDrugTextViewArray[i]);
                mDrugViewArray[i].setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Taps are refused with a toast during a sync, as with the main check
                        // button.
                        if (ServerBackupManager.mIsUpdatingContraceptive) {
                            MaToast.show(mContext, MaResourceUtil.getStringResource(mContext, R.string.setting_sync_ing));
                            return;
                        }

                        ScalableLayout drugLayout = (ScalableLayout)view;
                        TextView drugTextView = (TextView)view.getTag();

                        int todayDrugIndex = -1;

                        MaLog.d(TAG, "drug index = ", drugTextView.getText().toString());
                        // The one-based text is turned back into the zero-based offset into the
                        // drug-check array.
                        todayDrugIndex = Integer.parseInt(drugTextView.getText().toString());
                        todayDrugIndex -= 1;

                        ContraceptiveData contraceptiveData = ContraceptiveDatabaseHelper.getRecentValidData(mContext);
                        int[] arrDrugCheck = MaResourceUtil.convertFromStringToArray(contraceptiveData.mDrugCheck);
                        int drugState = arrDrugCheck[todayDrugIndex];

                        // The same toggles as checkTodayContraceptive: 0 and 1 swap, 2 and 3 swap.
                        // State 4 is a break day, which only shows a toast and returns before
                        // anything is written.
                        switch (drugState) {
                            case 0:
                                drugState = 1;

                                drugLayout.setBackgroundResource(R.drawable.pill_type_finish);
                                drugTextView.setTextColor(getResources().getColor(R.color.white));
                                break;

                            case 1:
                                drugState = 0;

                                drugLayout.setBackgroundResource(R.drawable.pill_type_a);
                                drugTextView.setTextColor(getResources().getColor(R.color.color_545454));
                                break;

                            case 2:
                                drugState = 3;

                                drugLayout.setBackgroundResource(R.drawable.pill_type_finish);
                                drugTextView.setTextColor(getResources().getColor(R.color.white));
                                break;

                            case 3:
                                drugState = 2;
                                drugLayout.setBackgroundResource(R.drawable.pill_type_b);
                                drugTextView.setTextColor(getResources().getColor(R.color.color_545454));
                                break;

                            case 4:
                                MaToast.show(mContext, MaResourceUtil.getStringResource(mContext, R.string.today_contraceptive_out_peirod));
                                return;
                        }

                        // The sync spinner appears before the write. What-code 401 hides it.
                        mContraceptiveProgress.setVisibility(View.VISIBLE);

                        arrDrugCheck[todayDrugIndex] = drugState;

                        // Write and recompute order matches checkTodayContraceptive: persist,
                        // missed count, tip, bottom panels.
                        ServerBackupManager.updateContraceptive(mContext, contraceptiveData, arrDrugCheck, contraceptiveData.mDrugCount);
                        checkLossContraceptive();
                        updateOnceTip();
                        updateContraceptiveBottomLayout();

                        // The main buttons are relabelled only when the tapped cell is today's.
                        if (todayDrugIndex == mTodayDrugIndex) {
                            updateTodayDrugButton();
                        }
                        // Marking the last pill taken (state 1 or 3) opens the break-alarm prompt
                        // when a break period is on, and otherwise the new-package prompt.
                        if (todayDrugIndex + 1 == contraceptiveData.mDrugCount) {
                            if (drugState == 1 || drugState == 3) {
                                if (contraceptiveData.mOutPeriodOn == 1) {
                                    showContraceptiveAlarmPopup();
                                } else {
                                    showNewContraceptivePopup();
                                }
                            }
                        }

                        if (drugState == 1 || drugState == 3) {
                            GoogleAnalyticsManager.trackEvent(mContext, "AddData", "Pill_BC", "Today_pill", null);
                        }
                    }
                });
            }
            updateTodayDrugButton();

            return viewItemLayout;
        }

        /**
         * Pages are identified by their root view, which instantiateItem returns as the key
         * object.
         */
        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        /**
         * PagerAdapter's default ViewGroup variant delegates to the View variant below, which
         * removes the page.
         */
        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            super.destroyItem(container, position, object);
        }

        /**
         * Removes the page view that instantiateItem added, using the object key, which is that
         * same view.
         */
        @Override
        public void destroyItem(View pagerView, int position, Object view) {
            ((ViewPager) pagerView).removeView((View) view);
        }

        @Override
        public void notifyDataSetChanged() {
            super.notifyDataSetChanged();
        }

        /**
         * Colours one cell by state: 0 uses style a, 2 uses style b, 1 and 3 use the finished
         * style, and 4 uses the empty style with dimmed text. Other values leave the cell
         * unchanged.
         */
        private void updateDrugButton(int drugIndex, int index) {
            switch (index) {
                case 0:
                    mDrugViewArray[drugIndex].setBackgroundResource(R.drawable.pill_type_a);
                    mDrugTextViewArray[drugIndex].setTextColor(getResources().getColor(R.color.color_545454));
                    break;

                case 1:
                case 3:
                    mDrugViewArray[drugIndex].setBackgroundResource(R.drawable.pill_type_finish);
                    mDrugTextViewArray[drugIndex].setTextColor(getResources().getColor(R.color.white));
                    break;

                case 2:
                    mDrugViewArray[drugIndex].setBackgroundResource(R.drawable.pill_type_b);
                    mDrugTextViewArray[drugIndex].setTextColor(getResources().getColor(R.color.color_545454));
                    break;

                case 4:
                    mDrugViewArray[drugIndex].setBackgroundResource(R.drawable.pill_type_empty);
                    mDrugTextViewArray[drugIndex].setTextColor(getResources().getColor(R.color.color_b3545454));
                    break;
            }
        }

        /**
         * Writes "label : start ~ end" where end = start + drugCount + placeboCount - 1 days. With
         * 21 and 7, the end is 27 days after the start. The caller passes the break term as
         * placeboCount when a break is enabled.
         */
        private void updateDrugTermText(TextView termTextView, int startDate, int drugCount, int placeboCount, int outPeriodOn) {
            Calendar startCal = MaTimeUtil.getCalendarStartDate(startDate);
            String START_DATE = "";
            String END_DATE = "";

            if (Build.VERSION.SDK_INT >= 18) {
                START_DATE = MaTimeUtil.getModifiedDate(startCal.getTime(), "MM/dd");
                START_DATE = MaResourceUtil.removeLastDot(START_DATE);

                // On API 18 and above the end date comes from the same calendar after the offset
                // is added, so the start is formatted before adding.
                startCal.add(Calendar.DAY_OF_MONTH, placeboCount + drugCount - 1);

                END_DATE = MaTimeUtil.getModifiedDate(startCal.getTime(), "MM/dd");
                END_DATE = MaResourceUtil.removeLastDot(END_DATE);
            } else {
                String country = MaDeviceUtil.getLanguage();

                int startMonth = startCal.get(Calendar.MONTH);
                int startDay = startCal.get(Calendar.DAY_OF_MONTH);

                startCal.add(Calendar.DAY_OF_MONTH, placeboCount + drugCount - 1);
                int endMonth = startCal.get(Calendar.MONTH);
                int endDay = startCal.get(Calendar.DAY_OF_MONTH);
                if (country.equals("EN")) {
                    START_DATE = String.format("%02d.%02d", startMonth + 1, startDay);
                    END_DATE = String.format("%02d.%02d", endMonth + 1, endDay);
                } else {
                    START_DATE = String.format("%02d.%02d", startMonth + 1, startDay);
                    END_DATE = String.format("%02d.%02d", endMonth + 1, endDay);
                }
            }

            termTextView.setText(String.format("%s : %s ~ %s", MaResourceUtil.getStringResource(mContext, R.string.today_pill_taking_term), START_DATE, END_DATE));
            // With a break enabled, the text uses the normal colour only from the start through
            // start + drugCount and is dimmed during the break and outside it. Without a break it
            // always uses the normal colour.
            if (outPeriodOn == 1) {
                Calendar drugEndCal = MaTimeUtil.getCalendarStartDate(startDate);
                drugEndCal.add(Calendar.DAY_OF_MONTH, drugCount);

                SimpleDateFormat format = new SimpleDateFormat("yyyyMMddHHmmssSSS", Locale.getDefault());
                MaLog.d(TAG, "updateDrugTermText end date = ", format.format(drugEndCal.getTime()));

                if (MaTimeUtil.isBetweenDay(MaTimeUtil.getCalendarStartDate(startDate), drugEndCal, Calendar.getInstance())) {
                    termTextView.setTextColor(getResources().getColor(R.color.color_735754));
                } else {
                    termTextView.setTextColor(getResources().getColor(R.color.color_b3545454));
                }
            } else {
                termTextView.setTextColor(getResources().getColor(R.color.color_735754));
            }
        }
    }

    /**
     * Asks whether to start a new package. Yes opens the package list. No switches the current
     * package off, refreshes the section and confirms with a toast.
     */
    private void showNewContraceptivePopup() {
        String title = MaResourceUtil.getStringResource(mContext, R.string.today_start_new_package);
        String message = MaResourceUtil.getStringResource(mContext, R.string.today_start_new_package_message2);

        new MaDialogYesNo(mContext, title, message, null, null, new MaDialogYesNoCallback() {
            @Override
            public void onSelectYes() {
                Intent intent = new Intent(mContext, ContraceptiveListActivity.class);
                intent.putExtra("extra_close_type_is_back", false);
                startActivity(intent);
            }

            @Override
            public void onSelectNo() {
                // The latest package is re-read when the button is pressed, so the current record
                // is the one switched off.
                ContraceptiveData contraceptiveData = ContraceptiveDatabaseHelper.getRecentValidData(mContext);
                contraceptiveData.mContraceptiveOn = 0;
                ServerBackupManager.updateContraceptive(mContext, contraceptiveData);
                updateContraceptiveLayout();

                MaToast.show(mContext, MaResourceUtil.getStringResource(mContext, R.string.today_end_pill_taking));
            }
        }, R.style.PopupDialog).show();
    }

    /**
     * Offers to set the break-period alarm. Yes unregisters before registering, so the alarm is
     * not registered twice.
     */
    private void showContraceptiveAlarmPopup() {
        String title = MaResourceUtil.getStringResource(mContext, R.string.today_new_contraceptive_title);
        String message = MaResourceUtil.getStringResource(mContext, R.string.today_new_contraceptive_alarm_guide);

        new MaDialogYesNo(mContext, title, message, null, null, new MaDialogYesNoCallback() {
            @Override
            public void onSelectYes() {
                OnceAlarmManager.unregisterOutPeriodAlarm(mContext);
                OnceAlarmManager.registerOutPeriodAlarm(mContext);

                MaToast.show(mContext, MaResourceUtil.getStringResource(mContext, R.string.today_new_contraceptive_done));
            }

            @Override
            public void onSelectNo() {}
        }, R.style.PopupDialog).show();
    }

    /**
     * Confirms stopping the package. On confirm it switches the package off, then refreshes both
     * the period/fertility views and the pill section, because calTodayPregnancyInfo depends on
     * whether a package is active.
     */
    private void showStopPopup() {
        String title = MaResourceUtil.getStringResource(mContext, R.string.setting_stop_pill_taking);
        String message = MaResourceUtil.getStringResource(mContext, R.string.setting_really_stop_pill_taking);
        String btnNo = MaResourceUtil.getStringResource(mContext, R.string.btn_cancel);
        String btnYes = MaResourceUtil.getStringResource(mContext, R.string.btn_confirm);

        new MaDialogYesNo(mContext, title, message, btnYes, btnNo, new MaDialogYesNoCallback() {
            @Override
            public void onSelectYes() {
                ContraceptiveData contraceptiveData = ContraceptiveDatabaseHelper.getRecentValidData(mContext);

                contraceptiveData.mContraceptiveOn = 0;
                ServerBackupManager.updateContraceptive(mContext, contraceptiveData);

                MaToast.show(mContext, MaResourceUtil.getStringResource(mContext, R.string.setting_pill_taking_end));

                updateTodayLayout();
                updateContraceptiveLayout();
                GoogleAnalyticsManager.trackEvent(mContext, "AddData", "BCPillFinish", "Stop", "Today");
            }

            @Override
            public void onSelectNo() {
            }
        }, R.style.PopupDialog).show();
    }

    /**
     * Rebuilds the pager from scratch after external changes. Without a valid package it does
     * nothing and leaves the old adapter.
     */
    private void refreshContraceptivePage() {
        if (ContraceptiveDatabaseHelper.isValidContraceptive(mContext) == false) return;

        mTodayDrugIndex = -1;
        // A new adapter instance makes the ViewPager recreate every page, which recolours the
        // cells and finds today's index again.
        mContraceptivesViewPagerAdapter = null;
        mContraceptivesViewPagerAdapter = new ContraceptivesViewPagerAdapter();
        if (mContraceptivesViewPager != null) {
            mContraceptivesViewPager.setAdapter(mContraceptivesViewPagerAdapter);
        }
    }

    // 피임약 영역으로 스크롤
    private void moveContraceptiveView() {
        // Scrolls only when the section is visible. Its top offset within the scroll view is the
        // target.
        if (mContraceptivesLayout.getVisibility() == View.VISIBLE) {
            int y = mContraceptivesLayout.getTop();
            mTodayScrollView.smoothScrollTo(0, y);
        }
    }

    /**
     * Opens the system share chooser with a plain-text invite and records an analytics event. The
     * same localised string serves as subject, title and chooser label.
     */
    private void sendInvite() {
        String title = MaResourceUtil.getStringResource(OnceConstant.sContext, R.string.magazine_share);
        String text = MaResourceUtil.getStringResource(OnceConstant.sContext, R.string.today_recommend_share_message);
        String chooser = MaResourceUtil.getStringResource(OnceConstant.sContext, R.string.magazine_share);

        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra(Intent.EXTRA_SUBJECT, title);
        intent.putExtra(Intent.EXTRA_TEXT, text);
        intent.putExtra(Intent.EXTRA_TITLE, title);
        intent.setType("text/plain");

        startActivity(Intent.createChooser(intent, chooser));
        GoogleAnalyticsManager.trackEvent(mContext, "Invite", "InToday", null, null);
    }

    // 배너
    private static List<BannerListData> mBannerList = new ArrayList<BannerListData>();

    /**
     * Sorts banners by start date, newest first, by comparing rhs against lhs with a locale
     * Collator. A missing or empty date on either side ties the pair, so those banners keep no
     * defined place.
     */
    private static Comparator<BannerListData> sBannerListComparator = new Comparator<BannerListData>() {
        private final Collator 		mCollator = Collator.getInstance();
        @Override
        public int compare(BannerListData lhs, BannerListData rhs) {
            String startDate1 = lhs.getProperty("startDate");
            String startDate2 = rhs.getProperty("startDate");

            if (startDate1 == null || startDate1.length() == 0 || startDate2 == null || startDate2.length() == 0) {
                return 0;
            }

            // Reversed arguments give descending order. Dates must be stored in a form that sorts
            // as text, so equal-width digit strings compare correctly.
            int ret = mCollator.compare(startDate2, startDate1);

            return ret;
        }
    };

    /**
     * Pages banner items, each showing an image that routes a tap by the banner's source link.
     */
    private class BannerViewPagerAdapter extends PagerAdapter {
        private List<BannerListData> mBannerList;

        public BannerViewPagerAdapter(List<BannerListData> items) {
            mBannerList = items;
        }

        @Override
        public int getCount() {
            return mBannerList.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public Object instantiateItem(View pagerView, final int currentPosition) {
            final BannerListData data = mBannerList.get(currentPosition);
            mBannerList.get(currentPosition).getProperty("_id");

            View viewItemLayout = getActivity().getLayoutInflater().inflate(R.layout.fragment_today_banner_item, (ViewGroup) pagerView, false);

            final ImageView imageView = (ImageView)viewItemLayout.findViewById(R.id.bannerImageView);
            imageView.setScaleType(ImageView.ScaleType.FIT_XY);
            // The image is scaled FIT_XY. On failure it is centred on a grey background, and
            // returning true handles the failure here instead of in Glide. On success the
            // background is cleared and false lets Glide set the image.
            Glide.with(getActivity()).load(data.getImageLink())
                    .listener(new RequestListener<Drawable>() {

                        @Override
                        public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                            imageView.setScaleType(ImageView.ScaleType.CENTER);
                            imageView.setBackgroundColor(Color.rgb(214, 214, 212));

                            return true;
                        }

                        @Override
                        public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                            imageView.setBackgroundColor(Color.TRANSPARENT);
                            imageView.setScaleType(ImageView.ScaleType.FIT_XY);
                            return false;
                        }
                    })
                    .into(imageView);

            ((ViewPager) pagerView).addView(viewItemLayout);
            // The listener is bound per page and captures that page's data item.
            viewItemLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // 예외 처리
                    if (data == null) return;
                    // Banners with an empty source link are inert. No click is recorded.
                    if (data.getImageSourceLink().length() == 0) return;

                    // The click is reported before routing, so it is counted even when the link
                    // leads nowhere.
                    MagazineManager.clickBanner(mContext, data.getProperty("_id"));

                    // A link containing "://magazine;" carries an object id after the semicolon.
                    // The banner opens the magazine item with that id, by its list position, in
                    // either the event page or the magazine screen.
                    if (data.getImageSourceLink().contains("://magazine;")) {
                        // Only the first two parts are used. A link with nothing after the
                        // semicolon leaves split with a single element.
                        String[] split = data.getImageSourceLink().split(";");
                        String move = split[0];
                        String objectId = split[1];

                        MaLog.d(TAG, "move = ", move, "objectId = ", objectId);

                        for (int j = 0; j < MagazineManager.mMagazineItems.size(); j++) {
                            Content magazineContent = MagazineManager.mMagazineItems.get(j);

                            if (objectId.equals(magazineContent.getProperty("_id"))) {
                                String subCategory = magazineContent.getProperty("subcategory");

                                // A null subcategory falls through to the magazine screen. If no
                                // item matches the id, nothing opens.
                                if (subCategory != null && subCategory.equals("4") == false) {
                                    Intent intent = new Intent(mContext, EventPageActivity.class);
                                    intent.putExtra("extra_magazine_position", j);
                                    startActivity(intent);
                                } else {
                                    Intent intent = new Intent(mContext, MagazineActivity.class);
                                    intent.putExtra("extra_magazine_position", j);
                                    startActivity(intent);
                                }
                                break;
                            }
                        }
                    } else if (data.getImageSourceLink().toLowerCase().contains("://calendar")) {
                        // Calendar links send broadcast 11, the same code as the empty-state tap.
                        // Menses-info links send 12. Both checks are case-insensitive.
                        MessageHandlerManager.sendBroadcastEmpty(11);
                    } else if (data.getImageSourceLink().toLowerCase().contains("://mensesinfo")) {
                        MessageHandlerManager.sendBroadcastEmpty(12);

                    } else if (data.getImageSourceLink().toLowerCase().contains("://magazine") == false) {
                        // Links containing "://magazine" without the semicolon form match no
                        // branch and do nothing. Other links either open the invite share or are
                        // opened as a URI.
                        if (data.getImageSourceLink().contains("sendInvite")) {
                            sendInvite();
                        }
                        else {
                            // With no activity able to handle the URI, the exception is logged and
                            // the tap does nothing.
                            Uri webpage = Uri.parse(data.getImageSourceLink());
                            Intent openWebpage = new Intent(Intent.ACTION_VIEW, webpage);
                            try {
                                startActivity(openWebpage);
                            } catch (ActivityNotFoundException e) {
                                MaLog.e(TAG, "no activity for image link");
                            }
                        }
                    }
                }
            });

            return viewItemLayout;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            super.destroyItem(container, position, object);
        }

        /**
         * Removes the banner page view that instantiateItem added. The ViewGroup overload reaches
         * this method through PagerAdapter's delegation.
         */
        @Override
        public void destroyItem(View pagerView, int position, Object view) {
            ((ViewPager) pagerView).removeView((View) view);
        }
    }

}
