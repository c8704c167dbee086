/*
 * Runs a three-step first-time setup flow (cycle settings, recent history, age) in a ViewPager
 * whose pages change only through setCurrentItem calls from the back and next handlers. Each page
 * change reaches onPageSelected, which calls setButtonChange to light the matching indicator, set
 * the title, the next-button label and the back icon, and record the page in mCurrentView. The
 * button handlers read mCurrentView to decide whether to go back, advance, finish or complete. On
 * the next-button path, when mCurrentView reads HISTORY_VIEW, the code may offer to restore a
 * local backup, first asking for storage read permission on API 23 and up. The permission result
 * comes back through onRequestPermissionsResult, which either shows the restore prompt or opens
 * the app settings screen. Completing on the age step requires a stored birth year, then opens the
 * main tab screen and closes this one.
 */
package net.melvono.wzdworks.magicday.view;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import net.melvono.wzdworks.magicday.R;
import net.melvono.wzdworks.magicday.define.OnceConstant;
import net.melvono.wzdworks.magicday.manager.AccountManager;
import net.melvono.wzdworks.magicday.manager.GoogleAnalyticsManager;
import net.melvono.wzdworks.magicday.manager.MessageHandlerManager;
import net.melvono.wzdworks.magicday.manager.PeriodManager;
import net.melvono.wzdworks.magicday.manager.RestoreDataManager;
import net.melvono.wzdworks.magicday.utility.MaLog;
import net.melvono.wzdworks.magicday.utility.MaPreference;
import net.melvono.wzdworks.magicday.utility.MaResourceUtil;
import net.melvono.wzdworks.magicday.utility.OneSignalUtil;
import net.melvono.wzdworks.magicday.view.base.MaDialogConfirm;
import net.melvono.wzdworks.magicday.view.base.MaDialogConfirmCallback;
import net.melvono.wzdworks.magicday.view.base.MaDialogYesNo;
import net.melvono.wzdworks.magicday.view.base.MaDialogYesNoCallback;
import net.melvono.wzdworks.magicday.view.base.MaToast;

public class UserDataInputActivity extends AppCompatActivity implements
        InputHistoryFragment.OnFragmentInteractionListener,
        InputAgeFragment.OnFragmentInteractionListener,
        InputPeriodFragment.OnFragmentInteractionListener, ActivityCompat.OnRequestPermissionsResultCallback {
    private final String TAG = "UserDataInputActivity";
    private InputViewPager mViewPager = null;
    private PagerAdapter mPagerAdapter;
    /**
     * Must equal the number of page indices handled in PagerAdapter.getItem (0, 1 and 2 below),
     * since the pager only asks for positions below this count.
     */
    private final int PAGER_COUNT = 3;
    private ImageButton mFirstButton = null;
    private ImageButton mSecondButton = null;
    private ImageButton mThirdButton = null;
    /**
     * These values are both ViewPager positions and switch keys, and their order 0, 1, 2 is the
     * flow order, because back and next move by exactly one position.
     */
    private final int PERIOD_VIEW = 0;
    private final int HISTORY_VIEW = 1;
    private final int AGE_VIEW = 2;
    private ImageButton mBackButton = null;
    private Button mNextButton = null;
    private TextView mTitleTextView = null;
    /**
     * Written only by setButtonChange, so it follows the pager's selected page; it starts on the
     * first page to match the initial setButtonChange call in onCreate.
     */
    private int mCurrentView = PERIOD_VIEW;
    private Context mContext = null;
    private Activity mActivity = null;
    /**
     * Only ever set to true here, so the restore prompt path on the next button runs at most once
     * per activity instance.
     */
    private boolean mIsShowPopup = false;
    /**
     * Request code passed to requestPermissions and matched again in onRequestPermissionsResult to
     * recognise the storage permission reply.
     */
    private int REQUEST_READ_STORAGE = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_data_input);
        // The layout supplies its own title text and back button, which setButtonChange updates
        // per page.
        getSupportActionBar().hide();
        mContext = this;
        mActivity = this;

        mBackButton = (ImageButton)findViewById(R.id.backButton);
        mNextButton = (Button)findViewById(R.id.nextButton);

        mBackButton.setOnClickListener(mClickListener);
        mNextButton.setOnClickListener(mClickListener);

        mTitleTextView = (TextView)findViewById(R.id.titleTextView);

        mViewPager = (InputViewPager)findViewById(R.id.userInputPager);
        mPagerAdapter = new PagerAdapter(getSupportFragmentManager());
        mViewPager.setAdapter(mPagerAdapter);
        mViewPager.setPagingEnable(false);

        mFirstButton = (ImageButton)findViewById(R.id.firstButton);
        mSecondButton = (ImageButton)findViewById(R.id.secondButton);
        mThirdButton = (ImageButton)findViewById(R.id.thirdButton);

        // Clearing first leaves exactly one page listener attached, so setButtonChange runs once
        // per page change.
        mViewPager.clearOnPageChangeListeners();
        mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                MaLog.d(TAG, "onPageScrolled() position = ", Integer.toString(position),
                        " positionOffset = ", Float.toString(positionOffset));
            }

            @Override
            public void onPageSelected(int position) {
                MaLog.d(TAG, "onPageSelected() position = ", Integer.toString(position));
                // For example, pressing next on page 0 calls setCurrentItem(1), the pager reports
                // position 1 here, and the screen switches to the history state with HISTORY_VIEW
                // stored in mCurrentView.
                setButtonChange(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        // 첫번째 화면으로 설정
        setButtonChange(PERIOD_VIEW);
    }

    /**
     * Updates the step indicator, labels and current-page field for a page index; the last step
     * shows the done label and the first step shows a close icon. Each step also sends a
     * first-visit analytics event guarded by its own preference flag.
     */
    public void setButtonChange(int position) {
        MaLog.d(TAG, "setButtonChange() position = ", Integer.toString(position));
        // Assigned before the switch, so even an index with no matching case is still recorded as
        // the current page.
        mCurrentView = position;

        String strButton = null;
        String strTitle = null;

        switch (position) {
            case AGE_VIEW:
                // 연령 뷰
                mFirstButton.setBackgroundResource(R.drawable.controller_off);
                mSecondButton.setBackgroundResource(R.drawable.controller_off);
                mThirdButton.setBackgroundResource(R.drawable.controller_on);

                strButton = MaResourceUtil.getStringResource(OnceConstant.sContext, R.string.btn_done);
                mNextButton.setText(strButton);

                strTitle = MaResourceUtil.getStringResource(OnceConstant.sContext, R.string.input_last_step);
                mTitleTextView.setText(strTitle);

                mBackButton.setBackgroundResource(R.drawable.icon_act_back);

                // The flag defaults to true when it has never been stored, so the event fires on
                // the first visit to this step and the flag is then cleared; later visits skip the
                // event.
                boolean isFirstInputProfileInfoTime = MaPreference.getPreferences(mContext, "first_input_user_info", true);
                if(isFirstInputProfileInfoTime) {
                    MaLog.d(TAG, "trackEvent FirstProfile");

                    GoogleAnalyticsManager.trackEvent(this, "Screen", "FirstProfile", null, null);

                    MaPreference.setPreferences(mContext, "first_input_user_info", false);
                }

                break;

            case HISTORY_VIEW:
                // 히스토리 뷰
                mFirstButton.setBackgroundResource(R.drawable.controller_off);
                mSecondButton.setBackgroundResource(R.drawable.controller_on);
                mThirdButton.setBackgroundResource(R.drawable.controller_off);

                strButton = MaResourceUtil.getStringResource(OnceConstant.sContext, R.string.btn_next);
                mNextButton.setText(strButton);

                strTitle = MaResourceUtil.getStringResource(OnceConstant.sContext, R.string.input_menses_recent);
                mTitleTextView.setText(strTitle);

                mBackButton.setBackgroundResource(R.drawable.icon_act_back);

                boolean isFirstInputPeriodListTime = MaPreference.getPreferences(mContext, "first_input_period_list", true);
                if(isFirstInputPeriodListTime) {
                    MaLog.d(TAG, "trackEvent FirstPeriodList");

                    GoogleAnalyticsManager.trackEvent(this, "Screen", "FirstPeriodList", null, null);

                    MaPreference.setPreferences(mContext, "first_input_period_list", false);
                }

                break;

            case PERIOD_VIEW:
                // 초기 설정 뷰
                mFirstButton.setBackgroundResource(R.drawable.controller_on);
                mSecondButton.setBackgroundResource(R.drawable.controller_off);
                mThirdButton.setBackgroundResource(R.drawable.controller_off);

                strButton = MaResourceUtil.getStringResource(OnceConstant.sContext, R.string.btn_next);
                mNextButton.setText(strButton);

                strTitle = MaResourceUtil.getStringResource(OnceConstant.sContext, R.string.input_menses_cycle1);
                mTitleTextView.setText(strTitle);

                // The close icon matches the back-button behaviour on this page, where the click
                // handler finishes the activity instead of paging back.
                mBackButton.setBackgroundResource(R.drawable.icon_act_close);

                boolean isFirstInputPeriodInfoTime = MaPreference.getPreferences(mContext, "first_input_period_info", true);
                if(isFirstInputPeriodInfoTime) {
                    MaLog.d(TAG, "trackEvent FirstPeriodInfo");

                    GoogleAnalyticsManager.trackEvent(this, "Screen", "FirstPeriodInfo", null, null);

                    MaPreference.setPreferences(mContext, "first_input_period_info", false);
                }
                break;

            default:
                break;
        }

        return;
    }

    /**
     * Builds the three step fragments on demand; as a FragmentStatePagerAdapter it may destroy
     * off-screen fragments and recreate them later through getItem with their saved state.
     */
    private class PagerAdapter extends FragmentStatePagerAdapter {
        public PagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            switch (position) {
                case PERIOD_VIEW:
                    return InputPeriodFragment.create(position);

                case HISTORY_VIEW:
                    return InputHistoryFragment.create(position);

                case AGE_VIEW:
                    return InputAgeFragment.create(position);

                default:
                    // 에러인 경우 처리
                    break;
            }

            // Positions outside 0 to 2 land here; with getCount returning 3 the pager only
            // requests 0, 1 and 2.
            return InputHistoryFragment.create(position);
        }

        @Override
        public int getCount() {
            return PAGER_COUNT;
        }
    }

    // 현재 위치에서 i만큼 이동한 페이지 리턴
    private int getItem(int i) {
        // For example, on page 1, getItem(-1) gives 0 and getItem(1) gives 2; ViewPager clamps a
        // target outside its page range.
        return mViewPager.getCurrentItem() + i;
    }

    private View.OnClickListener mClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // Both buttons share this listener, so the handler picks its action from the clicked
            // view's id.
            switch(v.getId())  {
                case R.id.backButton:
                    // On the first page, back leaves the flow entirely; on the other pages it
                    // moves one page back with animation.
                    if(mCurrentView == PERIOD_VIEW)
                        finish();
                    else
                        mViewPager.setCurrentItem(getItem(-1), true);
                    break;

                case R.id.nextButton:
                    // '완료' 버튼처리
                    if(mCurrentView == AGE_VIEW) {

                        // Completion is gated on a stored birth year; without it the user stays on
                        // the age page and sees a toast asking for the year.
                        boolean isUserBirth = AccountManager.isContainUserBirthYear();
                        if(isUserBirth) {
                            Intent intent = new Intent(mContext, MainTabActivity.class);
                            startActivity(intent);

                            MessageHandlerManager.sendBroadcastEmpty(9);

                            OneSignalUtil.sendTag("completeInitData", "YES");

                            // Finishing after starting the main screen takes this setup screen off
                            // the back stack.
                            finish();
                        } else {
                            MaToast.show(OnceConstant.sContext, R.string.input_birth_year);
                        }
                    } else {
                        // The page move is requested before the restore check, and the
                        // HISTORY_VIEW test below reads mCurrentView after this call.
                        mViewPager.setCurrentItem(getItem(1), true);

                        if(mCurrentView == HISTORY_VIEW) {
                            boolean isExist = RestoreDataManager.isMagicdayFileExist();

                            // magicday back-up 파일 존재여부
                            MaLog.d(TAG, "onClick isExist = ", Boolean.toString(isExist));
                            // No backup file means there is nothing to offer, so the user simply
                            // moves on.
                            if(!isExist)
                                return;

                            // 데이타 불러오기가 이미 되었는지 여부
                            boolean isLoad = MaPreference.getPreferences(mContext, "is_load_local_back_up", false);
                            MaLog.d(TAG, "onClick isLoad = ", Boolean.toString(isLoad));
                            // A stored true flag means a backup was already restored successfully,
                            // so the prompt is not offered again.
                            if(isLoad)
                                return;

                            // 데이타 불러오기 팝업이 돌아있는지 여부
                            MaLog.d(TAG, "onClick isLoad = ", Boolean.toString(mIsShowPopup));
                            // Stops a second prompt while an earlier one, or its permission
                            // request, is already under way.
                            if(mIsShowPopup)
                                return;

                            // Set before the permission branch, so both the permission dialog path
                            // and the direct prompt path count as the one attempt.
                            mIsShowPopup = true;

                            // Runtime permission checks apply from API 23; on older versions the
                            // permission is granted at install, so the code goes straight to the
                            // restore prompt.
                            if (Build.VERSION.SDK_INT >= 23) {
                                // Marshmallow+
                                int permissionCheck = ActivityCompat.checkSelfPermission(mActivity,
                                        Manifest.permission.READ_EXTERNAL_STORAGE);

                                // 권한이 있는지 처리
                                if (permissionCheck != PackageManager.PERMISSION_GRANTED) {
                                    String title = MaResourceUtil.getStringResource(mContext, R.string.load_magicday_popup_title);
                                    String msg = MaResourceUtil.getStringResource(mContext, R.string.load_magicday_xml_permission_guide);

                                    // Shows an explanation first; confirming opens the system
                                    // permission dialog, whose answer arrives in
                                    // onRequestPermissionsResult, while backing out of this dialog
                                    // does nothing.
                                    new MaDialogConfirm(mContext, title, msg,
                                            new MaDialogConfirmCallback() {
                                                @Override
                                                public void onSelectConfirm() {
                                                    ActivityCompat.requestPermissions(mActivity,
                                                            new String[]{Manifest.permission.READ_EXTERNAL_STORAGE},
                                                            REQUEST_READ_STORAGE);

                                                }

                                                @Override
                                                public void onBackPressed() {

                                                }
                                            },
                                            R.style.PopupDialog).show();
                                    // Returning here keeps the restore prompt from showing until
                                    // the permission reply arrives.
                                    return;
                                }
                            }

                            // 우선 기존에 기록된 백업 파일이 있는지 체크하여 있으면 불러올건지 물어본다
                            showPopupMagicDayLoadData();
                        }
                    }
                    break;
            }
        }
    };

    @Override
    public void onBackPressed() {
        // Mirrors the on-screen back button, so the hardware back key pages backwards instead of
        // leaving from a middle step.
        if(mCurrentView == PERIOD_VIEW)
            finish();
        else
            mViewPager.setCurrentItem(getItem(-1), true);
    }

    /**
     * Required by the fragment listener interfaces; nothing is handled here.
     */
    @Override
    public void onFragmentInteraction(Uri uri){
    }

    /**
     * Asks whether to restore the local backup. On yes it rechecks the loaded flag, restores
     * preference history and the backup file, and if either succeeds it recomputes the cycle
     * values, broadcasts, sets the loaded flag and shows a success toast. If both fail the flag
     * stays false and a failure toast is shown.
     */
    private void showPopupMagicDayLoadData() {
        String title = MaResourceUtil.getStringResource(mContext, R.string.load_magicday_popup_title);
        String msg = MaResourceUtil.getStringResource(mContext, R.string.load_magicday_popup_msg);
        String yes = MaResourceUtil.getStringResource(mContext, R.string.btn_load);
        String no = MaResourceUtil.getStringResource(mContext, R.string.btn_cancel);
        new MaDialogYesNo(mContext, title, msg, yes, no, new MaDialogYesNoCallback() {
            @Override
            public void onSelectYes() {
                // Rechecked at selection time because the flag could have been set since the
                // prompt path began, and a second restore is skipped with the finished message.
                boolean isLoad = MaPreference.getPreferences(mContext, "is_load_local_back_up", false);
                MaLog.d(TAG, "onClick isLoad = ", Boolean.toString(isLoad));

                if(isLoad) {
                    MaToast.show(mContext, R.string.load_magicday_finish_title);
                    return;
                }

                // user preference 정보와 back-up file을 가져옴
                boolean isPreference = PeriodManager.restorePreferenceHistory(OnceConstant.sContext);
                // Both restores run as separate statements, so the file load is attempted even
                // when the preference restore already succeeded.
                boolean isFile = RestoreDataManager.loadMagicDayBackupFileFirst();

                MaLog.d(TAG, "onClick isPreference = ", Boolean.toString(isPreference), " isFile = ", Boolean.toString(isFile));
                // Either source succeeding is enough; the recalculations below then run on
                // whatever data was restored.
                if (isPreference || isFile) {
                    // 데이터 불러오기
                    PeriodManager.calMensesCycle();
                    PeriodManager.calMensesTerm();
                    PeriodManager.calcDateStep(OnceConstant.sContext);

                    // Sent after the recalculations, so any receiver sees the recomputed values.
                    MessageHandlerManager.sendBroadcastEmpty(320);
                    // back-up 파일을 불러왔는지 기록
                    MaPreference.setPreferences(mContext, "is_load_local_back_up", true);

                    MaToast.show(mContext, R.string.load_magicday_finish_title);

                } else {
                    MaToast.show(mContext, R.string.load_magicday_fail);
                }
            }

            @Override
            public void onSelectNo() {

            }
        }, R.style.PopupDialog).show();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        MaLog.d(TAG, "onRequestPermissionsResult requestCode = ", Integer.toString(requestCode));

        // Replies for other request codes fall through without action.
        if (requestCode == REQUEST_READ_STORAGE) {
            // Exactly one permission was requested, so a single granted entry is expected; an
            // empty result array takes the else branch.
            if (grantResults.length == 1
                    && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                showPopupMagicDayLoadData();

            } else {
                // 앱 설정 화면으로 이동
                Intent intent = new Intent(
                        android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                intent.addCategory(Intent.CATEGORY_DEFAULT);
                // The package URI opens this app's own details screen, where storage access can be
                // granted by hand; the restore prompt is not shown on this path.
                intent.setData(Uri.parse("package:" + getPackageName()));
                startActivity(intent);
            }

            return;
        }
    }
}
