/*
 * Shows the stored history entries as a cursor-backed list, or an empty-state prompt when the
 * history table has no rows. The cursor is opened in onCreateView, handed to HistoryCursorAdapter,
 * replaced by refreshHistoryCursor and closed when the view or fragment is destroyed. Adding or
 * editing goes through PeriodInfoSetActivity with request code 1, and deleting goes through
 * ServerBackupManager; each path then runs updateHistoryView and refreshHistoryCursor so that
 * visibility and rows match the database. A Handler registered with MessageHandlerManager triggers
 * the same refresh when message 320 arrives.
 */
package net.melvono.wzdworks.magicday.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import androidx.fragment.app.Fragment;

import com.cyrelix.android.widget.ScalableLayout;
import com.cyrelix.android.widget.ScalableLinearLayout;

import java.lang.ref.WeakReference;

import net.melvono.wzdworks.magicday.R;
import net.melvono.wzdworks.magicday.database.MagicdayHistoryDatabaseHelper;
import net.melvono.wzdworks.magicday.define.OnceConstant;
import net.melvono.wzdworks.magicday.manager.MessageHandlerManager;
import net.melvono.wzdworks.magicday.manager.ServerBackupManager;
import net.melvono.wzdworks.magicday.utility.MaLog;
import net.melvono.wzdworks.magicday.view.calendar.HistoryItemSelectCallback;
import net.melvono.wzdworks.magicday.view.calendar.PeriodInfoSetActivity;

/**
 * Activities that contain this fragment must implement
 * {@link OnFragmentInteractionListener} to handle interaction events.
 * Use the {@link InputHistoryFragment#create} factory method to
 * create an instance of this fragment.
 *
 */
public class InputHistoryFragment extends Fragment {

    /**
     * Log tag passed to MaLog.
     */
    private final String TAG								= "InputHistoryFragment";
    private OnFragmentInteractionListener mListener;
    private ListView mHistoryListView						= null;
    private HistoryCursorAdapter mHistoryCursorAdapter		= null;
    /**
     * Owned by this fragment: refreshHistoryCursor closes it before opening a replacement, and the
     * destroy callbacks close it.
     */
    private Cursor mHistoryCursor							= null;
    private Context mContext								= null;

    /**
     * Empty-state views, shown only while the history table is empty; mAddHistoryLayout sits in
     * the list footer instead.
     */
    private ScalableLinearLayout  mTopLayout				= null;
    private ScalableLayout  mLine1Layout					= null;
    private ScalableLayout  mInputDataLayout				= null;
    private ScalableLinearLayout  mAddHistoryLayout			= null;

    public InputHistoryFragment() {

    }

    public static InputHistoryFragment create(int page) {
        InputHistoryFragment fragment = new InputHistoryFragment();
        Bundle args = new Bundle();
        args.putInt("page", page);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The field is nulled after closing so that refreshHistoryCursor will not close it again.
        if (mHistoryCursor != null) {
            mHistoryCursor.close();
            mHistoryCursor = null;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Close cursor
        mHistoryCursor.close();

        // Pairs with addHandler in onCreateView, so that messages stop reaching views that no
        // longer exist.
        MessageHandlerManager.removeHandler(mMessageHandler);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        MaLog.d(TAG, "onCreateView");
        View view = inflater.inflate(R.layout.fragment_input_history, container, false);

        // The cursor has to exist before the adapter below is built on it.
        mHistoryCursor = MagicdayHistoryDatabaseHelper.getHistoryCursor(OnceConstant.sContext);

        // list
        mHistoryListView = (ListView)view.findViewById(R.id.historyListView);
        mHistoryListView.setDivider(null);

        // list header
        ViewGroup header = (ViewGroup)inflater.inflate(R.layout.list_header_input_history, mHistoryListView, false);
        // Header and footer are added as non-selectable rows before setAdapter.
        mHistoryListView.addHeaderView(header, null, false);

        // list footer
        ViewGroup footer = (ViewGroup)inflater.inflate(R.layout.list_footer_input_history, mHistoryListView, false);
        mHistoryListView.addFooterView(footer, null, false);

        // mContext was set in onAttach, which runs before onCreateView. The adapter reports taps
        // and deletes through mItemSelectCallback.
        mHistoryCursorAdapter = new HistoryCursorAdapter(mContext, mHistoryCursor, true, mItemSelectCallback);
        mHistoryListView.setAdapter(mHistoryCursorAdapter);

        mTopLayout = (ScalableLinearLayout)view.findViewById(R.id.historyTopLayout);
        mLine1Layout = (ScalableLayout)view.findViewById(R.id.historyLine1Layout);
        mInputDataLayout = (ScalableLayout)view.findViewById(R.id.inputDataLayout);
        mInputDataLayout.setOnClickListener(mButtonClickListener);
        // The add row lives in the footer layout, so it is looked up there rather than in the
        // fragment's view.
        mAddHistoryLayout = (ScalableLinearLayout)footer.findViewById(R.id.addHistoryLayout);
        mAddHistoryLayout.setOnClickListener(mButtonClickListener);

        // Sets list or empty-state visibility before the first frame.
        updateHistoryView();

        // Registered only after every view exists, because handleMessage updates them straight
        // away.
        MessageHandlerManager.addHandler(mMessageHandler);
        
        return view;
    }

    public void onButtonPressed(Uri uri) {
        if (mListener != null) {
            mListener.onFragmentInteraction(uri);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            mListener = (OnFragmentInteractionListener) activity;
            mContext = activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    public interface OnFragmentInteractionListener {
        public void onFragmentInteraction(Uri uri);
    }

    /**
     * Both targets open the editor with no history_id extra, unlike onSelectItem, which passes the
     * chosen entry's id.
     */
    private View.OnClickListener mButtonClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            switch (view.getId()) {
                case R.id.addHistoryLayout: {
                    Intent intent = new Intent(mContext,  PeriodInfoSetActivity.class);
                    startActivityForResult(intent, 1);
                    getActivity().overridePendingTransition(R.anim.slide_enter_bottom, R.anim.slide_xdelta_stop);
                    break;
                }
                case R.id.inputDataLayout: {
                    Intent intent = new Intent(mContext,  PeriodInfoSetActivity.class);
                    startActivityForResult(intent, 1);
                    getActivity().overridePendingTransition(R.anim.slide_enter_bottom, R.anim.slide_xdelta_stop);
                    break;
                }
            }
        }
    };

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                // Request code 1 is shared by the add, empty-state and edit launches, so any
                // confirmed edit takes this path.
                case 1: {
                    updateHistoryView();
                    refreshHistoryCursor();

                    // 아래까지 스크롤
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            // The 200 ms delay gives the list time to take the new cursor before
                            // it jumps to position getCount() - 1.
                            mHistoryListView.setSelection(mHistoryCursorAdapter.getCount() - 1);
                        }
                    }, 200);
                    break;
                }
            }
        }
    }

    /**
     * Re-queries the database and swaps the new cursor into the adapter; the old cursor is closed
     * first so it does not stay open once replaced.
     */
    public void refreshHistoryCursor() {
        MaLog.d(TAG, "refreshHistoryCursor");

        // Re load from DB
        if (mHistoryCursor != null) {
            mHistoryCursor.close();
        }

        mHistoryCursor = null;
        mHistoryCursor = MagicdayHistoryDatabaseHelper.getHistoryCursor(OnceConstant.sContext);

        // Apply new cursor
        mHistoryCursorAdapter.changeCursor(mHistoryCursor);
        mHistoryCursorAdapter.notifyDataSetChanged();
    }

    private HistoryItemSelectCallback mItemSelectCallback = new HistoryItemSelectCallback() {
        @Override
        public void onSelectItem(long historyId, int viewType) {
            MaLog.d(TAG, "onSelectItem id = ", Long.toString(historyId), " viewType = ", Integer.toString(viewType));
            Intent intent = new Intent(mContext, PeriodInfoSetActivity.class);
            intent.putExtra("history_id", historyId);
            intent.putExtra("extra_selected_view", viewType);
            startActivityForResult(intent, 1);
            getActivity().overridePendingTransition(R.anim.slide_enter_bottom, R.anim.slide_xdelta_stop);
        }

        @Override
        public void onDeleteItem(long historyId) {
            // After the delete is sent, the same two refresh steps as onActivityResult bring
            // visibility and rows up to date.
            ServerBackupManager.sendDeleteHistory(historyId, true);
            // update view
            updateHistoryView();
            // update list
            refreshHistoryCursor();
        }
    };

    /**
     * Holds the fragment weakly so that queued messages do not keep it alive; once it is
     * collected, incoming messages are dropped.
     */
    private static class MessageHandler extends Handler {
        private final WeakReference<InputHistoryFragment> mActivity;

        public MessageHandler(InputHistoryFragment activity) {
            mActivity = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            InputHistoryFragment service = mActivity.get();
            if (service != null) {
                service.handleMessage(msg);
            }
        }
    }
    /**
     * Created during construction with this fragment as the target, so it exists before
     * onCreateView registers it.
     */
    private Handler mMessageHandler = new MessageHandler(this);

    private void handleMessage(Message msg) {
        // Only message 320 is handled, by running both refresh steps; all other codes are ignored.
        switch (msg.what) {
            case 320: {
                updateHistoryView();
                // update list
                refreshHistoryCursor();
                break;
            }
            default:
                break;
        }
    }

    private void updateHistoryView(){
        // Loads every history row only to test for none: with zero rows the prompt views show and
        // the list is hidden, otherwise the reverse.
        if (MagicdayHistoryDatabaseHelper.getHistoryAllData(OnceConstant.sContext).size() == 0) {
            mTopLayout.setVisibility(View.VISIBLE);
            mLine1Layout.setVisibility(View.VISIBLE);
            mInputDataLayout.setVisibility(View.VISIBLE);
            mHistoryListView.setVisibility(View.GONE);
        } else {
            mTopLayout.setVisibility(View.GONE);
            mLine1Layout.setVisibility(View.GONE);
            mInputDataLayout.setVisibility(View.GONE);
            mHistoryListView.setVisibility(View.VISIBLE);
        }
    }
}
