/*
 * Shows the user's average cycle and period length, an optional pill-schedule guide, and a list of
 * past history records read from a database cursor. onViewCreated builds the list with a header
 * and footer, attaches a cursor adapter, and fills the header labels through setMensesInfo. Taps
 * and row callbacks open an editing activity (request code 1) or a user-info activity (request
 * code 15), and onActivityResult either requeries the history or re-reads the averages. The
 * fragment owns mHistoryCursor, swapping it in refreshHistoryCursor and closing it in
 * onDestroyView, so refreshHistoryCursor and findCursorIndex need onViewCreated to have run first.
 */
package net.melvono.wzdworks.magicday.view;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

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
	
	private final String TAG = "MensesInfoFragment";
	
	private TextView mIsUseAverageTextView = null;
	private TextView mMensesCycleTextView = null;
	private TextView mMensesCycleDescriptionTextView = null;
	private TextView mMensesTermTextView = null;
	private TextView mMensesTermDescriptionTextView = null;
	private ListView mHistoryListView = null;
	private HistoryDetailCursorAdapter mHistoryCursorAdapter = null;
	/**
	 * Owned by this fragment: replaced in refreshHistoryCursor and closed and nulled in
	 * onDestroyView.
	 */
	private Cursor mHistoryCursor = null;
	
	/**
	 * The adapter calls back here for row taps and deletes. A selected row opens the editor with
	 * the row id and view type under request code 1, so the result is handled by that case in
	 * onActivityResult.
	 */
	private HistoryItemSelectCallback mItemSelectCallback = new HistoryItemSelectCallback() {
		
		@Override
		public void onSelectItem(long id, int viewType) {
			
			MaLog.d(TAG, "onSelectItem id = ", Long.toString(id), " viewType = ", Integer.toString(viewType));
			
			Intent intent = new Intent(getActivity(), PeriodInfoSetActivity.class);
			intent.putExtra("history_id", id);
			intent.putExtra("extra_selected_view", viewType);
			
			startActivityForResult(intent, 1);
		}

		@Override
		public void onDeleteItem(long id) {
		
			// The list is requeried only after the delete call returns, so the removed record and
			// the averages derived from history both update.
			ServerBackupManager.sendDeleteHistory(id, true);
			
			refreshHistoryCursor();
		}
		
	};
	
	public MensesInfoFragment() {
		
	}
	
	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
	
		return inflater.inflate(R.layout.fragment_menses_info, null, false);
	}
	
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		
		super.onViewCreated(view, savedInstanceState);
		
		ImageButton addHistoryTopButton = (ImageButton)view.findViewById(R.id.addHistoryTopButton);
		addHistoryTopButton.setOnClickListener(this);
		
		mHistoryListView = (ListView)view.findViewById(R.id.historyListView);
		// Removing the divider leaves row spacing entirely to the row layouts.
		mHistoryListView.setDivider(null);
		
		ViewGroup listHeaderView = (ViewGroup)View.inflate(getActivity(), R.layout.list_header_menses_info, null);
		// The header is added as non-selectable and before setAdapter. It takes list position 0,
		// which findCursorIndex relies on.
		mHistoryListView.addHeaderView(listHeaderView, null, false);
		
		ViewGroup listFooterView = (ViewGroup)View.inflate(getActivity(), R.layout.list_footer_menses_info, null);
		mHistoryListView.addFooterView(listFooterView, null, false);
		
		mHistoryCursor = MagicdayHistoryDatabaseHelper.getHistoryCursor(OnceConstant.sContext);
		mHistoryCursorAdapter = new HistoryDetailCursorAdapter(getActivity(), mHistoryCursor, true, mItemSelectCallback);
		mHistoryListView.setAdapter(mHistoryCursorAdapter);
		
		mIsUseAverageTextView = (TextView)listHeaderView.findViewById(R.id.isUseAverageTextView);
		TextView averageChangeTextView = (TextView)listHeaderView.findViewById(R.id.averageChangeTextView);
		averageChangeTextView.setOnClickListener(this);
		
		mMensesCycleTextView = (TextView)listHeaderView.findViewById(R.id.mensesCycleTextView);
		mMensesCycleDescriptionTextView = (TextView)view.findViewById(R.id.mensesCycleDescriptionTextView);
		mMensesTermTextView = (TextView)listHeaderView.findViewById(R.id.mensesTermTextView);
		mMensesTermDescriptionTextView = (TextView)view.findViewById(R.id.mensesTermDescriptionTextView);
		
		LinearLayout contraceptiveGuideLayout = (LinearLayout)listHeaderView.findViewById(R.id.contraceptiveGuideLayout);
		// The pill guide is shown only when a valid contraceptive record exists; otherwise its
		// layout is removed from the header.
		if(ContraceptiveDatabaseHelper.isValidContraceptive(getActivity()) == true) {
			
			contraceptiveGuideLayout.setVisibility(View.VISIBLE);
			
			ContraceptiveData recentData = ContraceptiveDatabaseHelper.getRecentValidData(getActivity());
			int dayCount = 0;
			int breakCount = 0;
			
			// The break length comes from either the out-period term or the placebo count, and the
			// cycle length is pills plus break. For example, 21 pills with 7 placebo days and
			// mOutPeriodOn not 1 gives dayCount 28 and breakCount 7.
			if(recentData.mOutPeriodOn == 1) {
				
				dayCount = recentData.mDrugCount + recentData.mOutPeriodTerm;
				breakCount = recentData.mOutPeriodTerm;
				
			} else {
				
				dayCount = recentData.mDrugCount + recentData.mPlaceboCount;
				breakCount = recentData.mPlaceboCount;
			}
			
			// The format string takes two integers, in the order dayCount then breakCount.
			String guideString = String.format(MaResourceUtil.getStringResource(getActivity(), R.string.calendar_pill_estimate_guide), dayCount, breakCount);
			
			TextView guideTextView = (TextView)listHeaderView.findViewById(R.id.contraceptiveGuideTextView);
			guideTextView.setText(guideString);
			
		} else {
			
			contraceptiveGuideLayout.setVisibility(View.GONE);
		}
		
		ScalableLayout bottomLayout = (ScalableLayout)listFooterView.findViewById(R.id.bottomLayout);
		// INVISIBLE keeps the bottom layout's space in the footer, while GONE removes the diary
		// layout entirely.
		bottomLayout.setVisibility(View.INVISIBLE);
		
		ScalableLayout pinkDiaryLayout = (ScalableLayout)listFooterView.findViewById(R.id.pinkDiaryLayout);
		pinkDiaryLayout.setVisibility(View.GONE);

		setMensesInfo();
	}
	
	@Override
	public void onClick(View v) {
		
		// The view is disabled while its click is handled and re-enabled at the end.
		// startActivityForResult returns at once, so re-enabling follows immediately.
		v.setEnabled(false);
		
		switch (v.getId()) {
		
			case R.id.addHistoryTopButton:
			case R.id.mensesInfoAddLayout: {
				
				Intent intent = new Intent(getActivity(), PeriodInfoSetActivity.class);
				startActivityForResult(intent, 1);
			}
			break;
			
			case R.id.averageChangeTextView: {
				
				Intent intent = new Intent(getActivity(), UserInfoActivity.class);
				intent.putExtra("extra_close_type_is_back", true);
				// The result code for request 15 is ignored, so the averages are re-read on any
				// return from this screen.
				startActivityForResult(intent, 15);
				
			} break;
			
			default:
				break;
		}
		
		v.setEnabled(true);
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		
		switch (requestCode) {
		
			case 1: {
				
				// Only a successful edit refreshes the list, and data is read without a null check
				// on this path.
				if(resultCode == Activity.RESULT_OK) {
					
					refreshHistoryCursor();
					
					// A missing extra defaults to 0, which the id > 0 check below turns into
					// "don't scroll".
					final long id = data.getLongExtra("history_id", 0);
					
					Handler handler = new Handler();
					// Scrolling is posted 100 ms later instead of run at once, giving the list
					// time to take rows from the new cursor before setSelection.
					handler.postDelayed(new Runnable() {
						
						@Override
						public void run() {
							
							if(id > 0) {
								int index = findCursorIndex(id);
								mHistoryListView.setSelection(index);
							}
						}
					}, 100);
				}
				
			} break;
			
			case 15: {
				
				setMensesInfo();

			} break;
			default:
				break;
		}
	}
	
	@Override
	public void onDestroyView() {
		super.onDestroyView();
		
		// Nulling after close keeps a second call from closing the same cursor again.
		if(mHistoryCursor != null) {
			
			mHistoryCursor.close();
			mHistoryCursor = null;
		}
	}
	
	private void setMensesInfo() {
	
		String useInfo = null;
		
		// Defaults to false, so the default-value wording and colour set apply until the
		// preference is stored.
		boolean isUseAverage = MaPreference.getPreferences(OnceConstant.sContext, "is_average_menses_cycle", false);
		if(isUseAverage == true) {
			
			useInfo = MaResourceUtil.getStringResource(OnceConstant.sContext, R.string.calendar_use_average_value);
			// The average case uses one set of colour resources and the default case the other, so
			// the two modes look different.
			mMensesCycleDescriptionTextView.setTextColor(getResources().getColor(R.color.color_545454));
			mMensesTermDescriptionTextView.setTextColor(getResources().getColor(R.color.color_545454));
			mMensesCycleTextView.setTextColor(getResources().getColor(R.color.color_bab7b4));
			mMensesTermTextView.setTextColor(getResources().getColor(R.color.color_bab7b4));
			
		} else {
			
			useInfo = MaResourceUtil.getStringResource(OnceConstant.sContext, R.string.calendar_use_default_value);
			mMensesCycleDescriptionTextView.setTextColor(getResources().getColor(R.color.color_4d545454));
			mMensesTermDescriptionTextView.setTextColor(getResources().getColor(R.color.color_4d545454));
			mMensesCycleTextView.setTextColor(getResources().getColor(R.color.color_4dbab7b4));
			mMensesTermTextView.setTextColor(getResources().getColor(R.color.color_4dbab7b4));
		}
		
		mIsUseAverageTextView.setText(useInfo);
		
		
		String unit = null;
		
		int menses_cycle = PeriodManager.getMensesCycleAverage(OnceConstant.sContext);
		
		// Only exactly 1 takes the singular unit; 0 and every other value take the plural.
		if(menses_cycle == 1) {
			
			unit = MaResourceUtil.getStringResource(OnceConstant.sContext, R.string.input_day_unit);
		}
		else {
			
			unit = MaResourceUtil.getStringResource(OnceConstant.sContext, R.string.input_days_unit);
		}
		
		// The number and unit are joined with no space, e.g. 28 with the plural unit becomes "28"
		// followed directly by that unit string.
		String menses_cycle_string = String.format("%d%s", menses_cycle, unit);		
		mMensesCycleTextView.setText(menses_cycle_string);
		
		
		int menses_term = PeriodManager.getMensesTermAverage(OnceConstant.sContext);
		
		if(menses_term == 1) {
			unit = MaResourceUtil.getStringResource(OnceConstant.sContext, R.string.input_day_unit);
		}
		else {
			unit = MaResourceUtil.getStringResource(OnceConstant.sContext, R.string.input_days_unit);
		}
		
		String menses_term_string = String.format("%d%s", menses_term, unit);
		mMensesTermTextView.setText(menses_term_string);
	}
	
	public void refreshHistoryCursor() {
		
		// Averages are recomputed first because they depend on the history that just changed.
		setMensesInfo();
		
		// The old cursor is closed before a fresh query replaces it, and the adapter is then
		// pointed at the new cursor.
		mHistoryCursor.close();
		mHistoryCursor = null;
		
		mHistoryCursor = MagicdayHistoryDatabaseHelper.getHistoryCursor(OnceConstant.sContext);
		mHistoryCursorAdapter.changeCursor(mHistoryCursor);
		mHistoryCursorAdapter.notifyDataSetChanged();
		
		// After the list is updated, today's magazine item is reloaded and an empty message with
		// code 201 is broadcast.
		MagazineManager.loadTodayItem();
		MessageHandlerManager.sendBroadcastEmpty(201);
	}
	
	/**
	 * Returns a list position, not a cursor position. The count is incremented before each
	 * comparison, so the first row returns 1, matching its list position after the header at 0. If
	 * the id is absent, the result is the number of rows (the last data row); for an empty cursor
	 * it is 0, the header.
	 */
	public int findCursorIndex(long findId) {
		
		int index = 0;
		
		if(mHistoryCursor.moveToFirst()) {
			
			do {
				
				// Throws if the query has no _id column; the column index is looked up again on
				// every row.
				int keyOrder = mHistoryCursor.getColumnIndexOrThrow("_id");
				
				long key = mHistoryCursor.getLong(keyOrder);
				
				index++;
				
				if(findId == key) {
					break;
				}
				
			} while(mHistoryCursor.moveToNext());
		}
		
		return index;
	}
}
