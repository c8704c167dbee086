/*
 * Shows the settings tab, whose rows open the account, health, alarm, settings, question, app info
 * and billing screens. The inflated view is cached in mSettingFragmentView and returned again by
 * later onCreateView calls; onDestroyView detaches it from its old parent so it can be reused.
 * "New" markers on the rows are recomputed by updateNewIconView on resume, on some clicks, and
 * when a message with what 404 reaches the handler registered with MessageHandlerManager in the
 * constructor. The number of visible markers is broadcast as message 402. onAttach sets mContext
 * and mIsAttached, which that work depends on.
 */
package net.melvono.wzdworks.magicday.view.setting;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.cyrelix.android.widget.ScalableLayout;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

import net.melvono.wzdworks.magicday.R;
import net.melvono.wzdworks.magicday.data.CalendarData;
import net.melvono.wzdworks.magicday.data.ContraceptiveData;
import net.melvono.wzdworks.magicday.data.HistoryData;
import net.melvono.wzdworks.magicday.database.ContraceptiveDatabaseHelper;
import net.melvono.wzdworks.magicday.database.MagicdayDatabaseHelper;
import net.melvono.wzdworks.magicday.database.MagicdayHistoryDatabaseHelper;
import net.melvono.wzdworks.magicday.define.OnceConstant;
import net.melvono.wzdworks.magicday.manager.GoogleAnalyticsManager;
import net.melvono.wzdworks.magicday.manager.MessageHandlerManager;
import net.melvono.wzdworks.magicday.utility.MaPreference;
import net.melvono.wzdworks.magicday.utility.MaResourceUtil;
import net.melvono.wzdworks.magicday.utility.MaSupportPolicyUtil;
import net.melvono.wzdworks.magicday.view.AuthUserActivity;

public class SettingFragment extends Fragment implements View.OnClickListener {
    /**
     * Created during field initialisation, so it already exists when the constructor registers it.
     * It holds the fragment only weakly, so the registration alone does not keep the fragment
     * reachable.
     */
    final Handler mMessageHandler = new MessageHandler(this);
    private final String TAG = SettingFragment.class.getSimpleName();
    private Context mContext = null;
    private TextView mAccountTextView = null;

    private View mAccountNewImageView = null;
    private View mAlarmNewImageView = null;
    private View mSettingNewImageView = null;
    private View mAppInfoNewImageView = null;
    private View mSettingFragmentView = null;

    /**
     * Set in onAttach and cleared in onDetach. updateNewIconView returns at once while it is
     * false, because 404 messages can arrive at any time.
     */
    private boolean mIsAttached = false;

    public SettingFragment() {
        // Required empty public constructor
        MessageHandlerManager.addHandler(mMessageHandler);
    }

    /**
     * Both parameters are ignored; the fragment gets an empty Bundle as its arguments.
     */
    public static SettingFragment newInstance(String param1, String param2) {
        SettingFragment fragment = new SettingFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Only code 404 is acted on; messages with any other what value are dropped here.
     */
    private void handleMessage(Message msg) {
        switch (msg.what) {
            case 404:
                updateNewIconView();
                break;

        }
    }

    private static class MessageHandler extends Handler {
        private final WeakReference<SettingFragment> mActivity;
        public MessageHandler(SettingFragment activity) {
            mActivity = new WeakReference<SettingFragment>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            // If the fragment has already been collected, the message is dropped.
            SettingFragment activity = mActivity.get();
            if (activity != null) {
                activity.handleMessage(msg);
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Finding views and wiring listeners happen only on the first inflation; later calls
        // return the cached view unchanged.
        View view = mSettingFragmentView;
        if (view == null) {

            view = inflater.inflate(R.layout.fragment_setting, container, false);

            mAccountTextView = (TextView) view.findViewById(R.id.accountTextView);

            ScalableLayout scalableLayoutAccount = (ScalableLayout) view.findViewById(R.id.accountLayout);
            scalableLayoutAccount.setOnClickListener(this);

            ScalableLayout scalableLayoutHealth = (ScalableLayout) view.findViewById(R.id.healthLayout);
            scalableLayoutHealth.setOnClickListener(this);

            ScalableLayout scalableLayoutAlarm = (ScalableLayout) view.findViewById(R.id.alarmLayout);
            scalableLayoutAlarm.setOnClickListener(this);

            ScalableLayout scalableLayoutSetting = (ScalableLayout) view.findViewById(R.id.settingLayout);
            scalableLayoutSetting.setOnClickListener(this);

            ScalableLayout scalableLayoutMessage = (ScalableLayout) view.findViewById(R.id.questionLayout);
            scalableLayoutMessage.setOnClickListener(this);

            ScalableLayout scalableLayoutAbout = (ScalableLayout) view.findViewById(R.id.applicationLayout);
            scalableLayoutAbout.setOnClickListener(this);

            ScalableLayout scalableLayoutInappbilling = (ScalableLayout) view.findViewById(R.id.inappbillingLayout);
            scalableLayoutInappbilling.setOnClickListener(this);

            // This check runs only when the view is first inflated and is not repeated on later
            // onCreateView calls. When it fails, the listener set just above is removed and the
            // children are made INVISIBLE rather than GONE, so the row keeps its space but shows
            // nothing.
            if (MaSupportPolicyUtil.isSupport(getActivity(), 4)) {
                scalableLayoutInappbilling.setBackgroundResource(R.drawable.button_tap_item);
                scalableLayoutInappbilling.setOnClickListener(this);

                for (int i = 0; i < scalableLayoutInappbilling.getChildCount(); ++i) {
                    scalableLayoutInappbilling.getChildAt(i).setVisibility(View.VISIBLE);
                }
            } else {
                scalableLayoutInappbilling.setBackgroundResource(R.color.white);
                scalableLayoutInappbilling.setOnClickListener(null);

                for (int i = 0; i < scalableLayoutInappbilling.getChildCount(); ++i) {
                    scalableLayoutInappbilling.getChildAt(i).setVisibility(View.INVISIBLE);
                }
            }

            mAccountNewImageView = view.findViewById(R.id.accountNewIconView);
            mAlarmNewImageView = view.findViewById(R.id.alarmNewIconView);
            mSettingNewImageView = view.findViewById(R.id.settingNewIconView);
            mAppInfoNewImageView = view.findViewById(R.id.appInfoNewIconView);

            // Caching the view here makes every later onCreateView skip inflation.
            mSettingFragmentView = view;
        }

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();

        // A static one-shot flag: it is cleared before the activity starts, so the contraceptive
        // list opens only once per request, with the back-close extra set to false.
        if (OnceConstant.sIsOpenContraceptiveList) {
            OnceConstant.sIsOpenContraceptiveList = false;

            Intent intent = new Intent(mContext, ContraceptiveListActivity.class);
            intent.putExtra("extra_close_type_is_back", false);
            startActivity(intent);
        }

        // Both are refreshed on every resume, because the login state and the row-click
        // preferences may change while other screens are open.
        updateNewIconView();
        updateAccountText();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.accountLayout:
                boolean isDoneLogin = MaPreference.getPreferences(mContext,
                        "is_done_login", false);
                // A logged-out user is sent to AuthUserActivity with extra 31 instead, and a
                // Signup/Start/Setting analytics event is recorded.
                if (isDoneLogin) {
                    Intent intent = new Intent(mContext, AccountInfoActivity.class);
                    startActivity(intent);
                } else {
                    Intent intent = new Intent(mContext, AuthUserActivity.class);
                    intent.putExtra("extra_load_activity", 31);
                    startActivity(intent);

                    GoogleAnalyticsManager.trackEvent(mContext,
                            "Signup",
                            "Start",
                            "Setting",
                            null);
                }
                break;
            case R.id.healthLayout:
                // This intent variable is declared in the scope of the whole switch, so the later
                // cases reuse it by assignment only.
                Intent intent = new Intent(mContext, UserInfoActivity.class);
                startActivity(intent);
                break;
            case R.id.alarmLayout:
                // The click is recorded before the screen opens, so the alarm marker is hidden and
                // the broadcast badge count drops right away.
                MaPreference.setPreferences(mContext, "is_click_setting_alarm", true);
                updateNewIconView();

                intent = new Intent(mContext, UserAlarmActivity.class);
                startActivity(intent);
                break;
            case R.id.settingLayout:
                // Same pattern as the alarm row: the settings marker is cleared once and stays
                // cleared, because the preference is never reset here.
                MaPreference.setPreferences(mContext, "is_click_setting_set", true);
                updateNewIconView();

                intent = new Intent(mContext, UserSetActivity.class);
                startActivity(intent);
                break;
            case R.id.questionLayout:
                intent = new Intent(mContext, SendQuestionActivity.class);
                startActivity(intent);
                break;
            case R.id.applicationLayout:
                intent = new Intent(mContext, AppInfoActivity.class);
                startActivity(intent);
                break;
            case R.id.inappbillingLayout:
                intent = new Intent(mContext, InAppBillingActivity.class);
                startActivity(intent);
                break;

            default:
                break;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            // mContext keeps this activity after detach, since onDetach clears only mIsAttached.
            mContext = activity;
            mIsAttached = true;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mIsAttached = false;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The cached view would still have its old parent when onCreateView returns it again, and
        // Android refuses to add a view that already has a parent. Removing it here lets it be
        // attached to the new container.
        if (mSettingFragmentView != null) {
            final ViewGroup parentViewGroup = (ViewGroup) mSettingFragmentView.getParent();
            if (null != parentViewGroup) {
                parentViewGroup.removeView(mSettingFragmentView);
            }
        }
    }

    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(Uri uri);
    }

    /**
     * The badge count can only reach 3, from the account, alarm and settings markers. Example:
     * logged in, no pending sync rows, alarm clicked, settings not clicked gives account GONE,
     * alarm GONE, settings VISIBLE, so 1 is broadcast.
     */
    private void updateNewIconView() {
        if (!mIsAttached) {
            return;
        }

        // The marker views exist only after onCreateView, so an attached fragment with no view yet
        // skips the update.
        if (mAccountNewImageView == null ||
            mAlarmNewImageView == null ||
            mSettingNewImageView == null ||
            mAppInfoNewImageView == null) {
            return;
        }

        boolean isDoneLogin = MaPreference.getPreferences(mContext, "is_done_login", false);
        ArrayList<HistoryData> historyList = MagicdayHistoryDatabaseHelper.getEmptyInsertId(mContext);
        ArrayList<HistoryData> deletedHistoryList = MagicdayHistoryDatabaseHelper.getDeletedHistory(mContext);

        ArrayList<CalendarData> calendarList = MagicdayDatabaseHelper.getEmptyInsertId(mContext);
        ArrayList<CalendarData> deletedCalendarList = MagicdayDatabaseHelper.getDeletedCalendar(mContext);

        ArrayList<ContraceptiveData> contraceptiveList = ContraceptiveDatabaseHelper.getEmptyInsertId(mContext);
        ArrayList<ContraceptiveData> deletedContraceptiveList = ContraceptiveDatabaseHelper.getDeletedContraceptive(mContext);

        // Any unsynced inserts or deletions mark the account item as new
        boolean isNewMessage = false;
        // A single non-empty list, whether of inserts without an id or of deletions, for history,
        // calendar or contraceptive data, marks the account row.
        if (historyList.size() > 0 ||
            calendarList.size() > 0 ||
            contraceptiveList.size() > 0 ||
            deletedHistoryList.size() > 0 ||
            deletedCalendarList.size() > 0 ||
            deletedContraceptiveList.size() > 0) {
            isNewMessage = true;
        }

        int badgeCount = 0;
        // Pending data matters only when logged in. When logged out, the account marker is always
        // shown and always counted.
        if (isDoneLogin) {
            if (isNewMessage) {
                mAccountNewImageView.setVisibility(View.VISIBLE);
                ++badgeCount;
            } else {
                mAccountNewImageView.setVisibility(View.GONE);
            }
        } else {
            mAccountNewImageView.setVisibility(View.VISIBLE);
            ++badgeCount;
        }

        boolean isClickAlarm = MaPreference.getPreferences(mContext, "is_click_setting_alarm", false);
        if (isClickAlarm) {
            mAlarmNewImageView.setVisibility(View.GONE);
        } else {
            mAlarmNewImageView.setVisibility(View.VISIBLE);
            ++badgeCount;
        }

        boolean isClickSet = MaPreference.getPreferences(mContext, "is_click_setting_set", false);
        if (isClickSet) {
            mSettingNewImageView.setVisibility(View.GONE);
        } else {
            mSettingNewImageView.setVisibility(View.VISIBLE);
            ++badgeCount;
        }

        // The app info marker is always hidden and never counted.
        mAppInfoNewImageView.setVisibility(View.GONE);

        // Sent every time the markers are recomputed, even when the count has not changed.
        MessageHandlerManager.sendBroadcastInteger(402, badgeCount);
    }

    /**
     * Must run after onCreateView has set mAccountTextView. The row reads as the account label
     * when logged in and as the login button label otherwise.
     */
    private void updateAccountText() {
        boolean isDoneLogin = MaPreference.getPreferences(mContext, "is_done_login", false);
        if (isDoneLogin) {
            mAccountTextView.setText(MaResourceUtil.getStringResource(mContext, R.string.setting_account));
        } else {
            mAccountTextView.setText(MaResourceUtil.getStringResource(mContext, R.string.btn_login));
        }
    }
}
