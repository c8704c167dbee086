/*
 * Shows the menses cycle and term summary above a list of past period entries, and sends edits to
 * other screens. onViewCreated builds the list with a header (summary and an optional pill guide)
 * and a footer (add row), opens a history cursor for HistoryDetailCursorAdapter, then calls
 * setMensesInfo to fill the summary. Clicks and the adapter's item callback start UserInfoActivity
 * with request 15 or PeriodInfoSetActivity with request 1, and onActivityResult handles whichever
 * comes back. The cursor field is shared: refreshHistoryCursor replaces it, findCursorIndex walks
 * it, and onDestroyView closes it, so the list may only be used between onViewCreated and
 * onDestroyView.
 */
package net.melvono.wzdworks.magicday.view.mensesinfo;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.cyrelix.android.widget.ScalableLayout;

import net.melvono.wzdworks.magicday.R;
import net.melvono.wzdworks.magicday.data.ContraceptiveData;
import net.melvono.wzdworks.magicday.database.ContraceptiveDatabaseHelper;
import net.melvono.wzdworks.magicday.database.MagicdayHistoryDatabaseHelper;
import net.melvono.wzdworks.magicday.define.OnceConstant;
import net.melvono.wzdworks.magicday.manager.MagazineManager;
import net.melvono.wzdworks.magicday.manager.MessageHandlerManager;
import net.melvono.wzdworks.magicday.manager.PeriodManager;
import net.melvono.wzdworks.magicday.manager.ServerBackupManager;
import net.melvono.wzdworks.magicday.utility.MaLog;
import net.melvono.wzdworks.magicday.utility.MaPreference;
import net.melvono.wzdworks.magicday.utility.MaResourceUtil;
import net.melvono.wzdworks.magicday.view.calendar.HistoryDetailCursorAdapter;
import net.melvono.wzdworks.magicday.view.calendar.HistoryItemSelectCallback;
import net.melvono.wzdworks.magicday.view.calendar.PeriodInfoSetActivity;
import net.melvono.wzdworks.magicday.view.setting.UserInfoActivity;

public class MensesInfoFragment extends Fragment implements View.OnClickListener {
    private final String TAG = MensesInfoFragment.class.getSimpleName();

    private TextView mIsUseAverageTextView = null;
    private TextView mMensesCycleTextView = null;
    private TextView mMensesCycleDescriptionTextView = null;
    private TextView mMensesTermTextView = null;
    private TextView mMensesTermDescriptionTextView = null;

    private ListView mHistoryListView = null;
    private HistoryDetailCursorAdapter mHistoryCursorAdapter = null;
    /**
     * The fragment owns this cursor; the adapter reads rows from it, and it is closed in
     * refreshHistoryCursor or onDestroyView.
     */
    private Cursor mHistoryCursor = null;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // With a null parent, the layout_ attributes on the layout's root are not applied; the
        // fragment manager attaches the returned view itself.
        return inflater.inflate(R.layout.fragment_menses_info, null, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ImageButton mAddHistoryTopButton = (ImageButton) view.findViewById(R.id.addHistoryTopButton);
        mAddHistoryTopButton.setOnClickListener(this);

        mHistoryListView = (ListView)view.findViewById(R.id.historyListView);
        mHistoryListView.setDivider(null);

        ViewGroup headerView = (ViewGroup)View.inflate(getActivity(), R.layout.list_header_menses_info, null);
        // The header is not selectable and takes list position 0, which is why findCursorIndex
        // counts rows from 1.
        mHistoryListView.addHeaderView(headerView, null, false);

        ViewGroup footerView = (ViewGroup)View.inflate(getActivity(), R.layout.list_footer_menses_info, null);
        mHistoryListView.addFooterView(footerView, null, false);
        // The footer's add row shares onClick with the top add button, so both open the same empty
        // entry screen.
        footerView.findViewById(R.id.mensesInfoAddLayout).setOnClickListener(this);

        // The cursor is opened with the global context in OnceConstant.sContext rather than the
        // activity.
        mHistoryCursor = MagicdayHistoryDatabaseHelper.getHistoryCursor(OnceConstant.sContext);

        mHistoryCursorAdapter = new HistoryDetailCursorAdapter(getActivity(), mHistoryCursor, true, mItemSelectCallback);
        mHistoryListView.setAdapter(mHistoryCursorAdapter);

        mIsUseAverageTextView = (TextView) headerView.findViewById(R.id.isUseAverageTextView);
        TextView mAverageChangeTextView = (TextView) headerView.findViewById(R.id.averageChangeTextView);
        mAverageChangeTextView.setOnClickListener(this);
        mMensesCycleTextView = (TextView) headerView.findViewById(R.id.mensesCycleTextView);
        mMensesCycleDescriptionTextView = (TextView) view.findViewById(R.id.mensesCycleDescriptionTextView);
        mMensesTermTextView = (TextView) headerView.findViewById(R.id.mensesTermTextView);
        mMensesTermDescriptionTextView = (TextView) view.findViewById(R.id.mensesTermDescriptionTextView);

        LinearLayout contraceptiveGuideLayout = (LinearLayout)headerView.findViewById(R.id.contraceptiveGuideLayout);
        // The pill guide shows only when a valid contraceptive record exists; otherwise the whole
        // block is GONE and takes no space.
        if(ContraceptiveDatabaseHelper.isValidContraceptive(getActivity())) {
            contraceptiveGuideLayout.setVisibility(View.VISIBLE);

            ContraceptiveData contraceptiveData = ContraceptiveDatabaseHelper.getRecentValidData(getActivity());
            int nDaysAmount, nDays;
            // The cycle length is the drug count plus either the off-period term (when
            // mOutPeriodOn is 1) or the placebo count. For example, 21 drug days and 7 placebo
            // days give 28 in total and 7 days.
            if(contraceptiveData.mOutPeriodOn == 1) {
                nDays = contraceptiveData.mOutPeriodTerm;
                nDaysAmount = contraceptiveData.mDrugCount + contraceptiveData.mOutPeriodTerm;
            } else {
                nDays = contraceptiveData.mPlaceboCount;
                nDaysAmount = contraceptiveData.mDrugCount + contraceptiveData.mPlaceboCount;
            }

            // The total is passed as the first format argument and the off days as the second, so
            // the order must match the string resource.
            String strContraceptiveGuide = String.format(MaResourceUtil.getStringResource(getActivity(),
                    R.string.calendar_pill_estimate_guide), nDaysAmount, nDays);

            TextView contraceptiveGuideTextView = (TextView)headerView.findViewById(R.id.contraceptiveGuideTextView);
            contraceptiveGuideTextView.setText(strContraceptiveGuide);
        } else {
            contraceptiveGuideLayout.setVisibility(View.GONE);
        }
        ((ScalableLayout)footerView.findViewById(R.id.bottomLayout)).setVisibility(View.INVISIBLE);
        ((ScalableLayout)footerView.findViewById(R.id.pinkDiaryLayout)).setVisibility(View.GONE);

        // This must run after the text view fields above are assigned, because setMensesInfo
        // writes to them directly.
        setMensesInfo();
    }

    @Override
    public void onClick(View v) {
        // The view is disabled while the intent is built, and each branch turns it back on after
        // the launch call.
        v.setEnabled(false);
        switch (v.getId()) {
            case R.id.averageChangeTextView:
                Intent intentUserInfo = new Intent(getActivity(), UserInfoActivity.class);
                intentUserInfo.putExtra("extra_close_type_is_back", true);
                // Request code 15 comes back to onActivityResult, which only redraws the summary.
                startActivityForResult(intentUserInfo, 15);
                v.setEnabled(true);
                break;
            case R.id.addHistoryTopButton:
            case R.id.mensesInfoAddLayout:
                Intent intent = new Intent(getActivity(), PeriodInfoSetActivity.class);
                // Request code 1 is also used by the item callback for editing an existing entry,
                // so adding and editing return through the same branch.
                startActivityForResult(intent, 1);
                v.setEnabled(true);
                break;
            default:
                v.setEnabled(true);
                break;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        switch (requestCode) {
            case 15:
                // The result code is ignored here, so the summary is redrawn even when the user
                // cancels.
                setMensesInfo();
                break;
            case 1:
                // The list is reloaded only when the entry screen reports RESULT_OK.
                if(resultCode == Activity.RESULT_OK) {
                    refreshHistoryCursor();
                    // A missing history_id defaults to 0, and the id > 0 check below then skips
                    // the scroll.
                    final long id = data.getLongExtra("history_id", 0L);

                    // The selection is posted 100 ms later on the current thread's looper, after
                    // the adapter has taken the new cursor. findCursorIndex already includes the
                    // header offset, so the third row gives position 3.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (id > 0L) {
                                int position = findCursorIndex(id);
                                mHistoryListView.setSelection(position);
                            }
                        }
                    }, 100L);
                }
                break;
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // The cursor is closed and cleared here, so it does not outlive the view.
        if(mHistoryCursor != null) {
            mHistoryCursor.close();
            mHistoryCursor = null;
        }
    }

    private void setMensesInfo() {
        String mensesPeriodTypeText;
        String mensesValueDate, mensesValueDateType;
        // The preference only picks the label and the colour set; the numbers shown below come
        // from PeriodManager in both modes.
        boolean bIsAverage = MaPreference.getPreferences(OnceConstant.sContext, "is_average_menses_cycle", false);
        if (bIsAverage) {
            mensesPeriodTypeText = MaResourceUtil.getStringResource(OnceConstant.sContext, R.string.calendar_use_average_value);

            mMensesCycleDescriptionTextView.setTextColor(getResources().getColor(R.color.color_545454));
            mMensesTermDescriptionTextView.setTextColor(getResources().getColor(R.color.color_545454));

            mMensesCycleTextView.setTextColor(getResources().getColor(R.color.color_bab7b4));
            mMensesTermTextView.setTextColor(getResources().getColor(R.color.color_bab7b4));
        } else {
            mensesPeriodTypeText = MaResourceUtil.getStringResource(OnceConstant.sContext, R.string.calendar_use_default_value);

            // When average mode is off, the 4d-prefixed colour resources are used for the same
            // four views.
            mMensesCycleDescriptionTextView.setTextColor(getResources().getColor(R.color.color_4d545454));
            mMensesTermDescriptionTextView.setTextColor(getResources().getColor(R.color.color_4d545454));

            mMensesCycleTextView.setTextColor(getResources().getColor(R.color.color_4dbab7b4));
            mMensesTermTextView.setTextColor(getResources().getColor(R.color.color_4dbab7b4));
        }

        mIsUseAverageTextView.setText(mensesPeriodTypeText);

        int nCycle = PeriodManager.getMensesCycleAverage(OnceConstant.sContext);
        // Exactly 1 takes the singular unit and anything else the plural, so 28 becomes "28"
        // followed by the plural unit with no space.
        if (nCycle == 1) {
            mensesValueDateType = MaResourceUtil.getStringResource(OnceConstant.sContext, R.string.input_day_unit);
        } else {
            mensesValueDateType = MaResourceUtil.getStringResource(OnceConstant.sContext, R.string.input_days_unit);
        }

        mensesValueDate = String.format("%d%s", nCycle, mensesValueDateType);
        mMensesCycleTextView.setText(mensesValueDate);

        int nTerm = PeriodManager.getMensesTermAverage(OnceConstant.sContext);
        if (nTerm == 1) {
            mensesValueDateType = MaResourceUtil.getStringResource(OnceConstant.sContext, R.string.input_day_unit);
        } else {
            mensesValueDateType = MaResourceUtil.getStringResource(OnceConstant.sContext, R.string.input_days_unit);
        }

        mensesValueDate = String.format("%d%s", nTerm, mensesValueDateType);
        mMensesTermTextView.setText(mensesValueDate);
    }

    /**
     * This redraws the summary, swaps in a freshly queried cursor, and then notifies other parts
     * of the app through MagazineManager and MessageHandlerManager. It needs a non-null cursor, so
     * it must be called after onViewCreated and before onDestroyView.
     */
    public void refreshHistoryCursor() {
        setMensesInfo();

        // The old cursor is closed before the new one is opened, and the field is never left
        // pointing at a closed cursor once changeCursor runs.
        mHistoryCursor.close();
        mHistoryCursor = null;
        mHistoryCursor = MagicdayHistoryDatabaseHelper.getHistoryCursor(OnceConstant.sContext);

        mHistoryCursorAdapter.changeCursor(mHistoryCursor);
        mHistoryCursorAdapter.notifyDataSetChanged();

        MagazineManager.loadTodayItem();
        MessageHandlerManager.sendBroadcastEmpty(201);
    }

    /**
     * The adapter calls this callback for row taps and deletions.
     */
    private HistoryItemSelectCallback mItemSelectCallback = new HistoryItemSelectCallback() {
        @Override
        public void onSelectItem(long startMensesID, int viewId) {
            MaLog.d(TAG, "onSelectItem id = ", Long.toString(startMensesID), " viewType = ", Integer.toString(viewId));

            // An existing entry opens the same screen as adding, with its id and the tapped view
            // id, under request code 1.
            Intent intent = new Intent(getActivity(), PeriodInfoSetActivity.class);
            intent.putExtra("history_id", startMensesID);
            intent.putExtra("extra_selected_view", viewId);
            startActivityForResult(intent, 1);
        }

        @Override
        public void onDeleteItem(long startMensesID) {
            // The deletion is handed to ServerBackupManager first, and the list and summary are
            // then reloaded from the database.
            ServerBackupManager.sendDeleteHistory(startMensesID, true);
            refreshHistoryCursor();
        }
    };

    /**
     * This returns a 1-based count up to and including the matching row, which equals its ListView
     * position because the header sits at 0. With ids [9, 5, 3], id 5 gives 2. An empty cursor
     * gives 0 (the header), and an id that is not found gives the row count. The cursor is left
     * positioned on the last row it read.
     */
    public int findCursorIndex(long id) {
        int nPos = 0;
        if (mHistoryCursor.moveToFirst()) {
            long curId = 0L;
            do {
                nPos++;
                int columnID = mHistoryCursor.getColumnIndexOrThrow("_id");
                curId = mHistoryCursor.getLong(columnID);
                if (id == curId) {
                    break;
                }
            } while (mHistoryCursor.moveToNext());
        }
        return nPos;
    }
}
