/*
 * Shows the averaged cycle and term lengths in a list header, the stored history records in the
 * list body from a database cursor, and an add entry and a pink diary entry in the footer.
 * onCreate builds the list, header and footer and the pill guide. onResume and
 * refreshHistoryCursor both redraw the averages through setMensesInfo. Adding or editing a record
 * opens PeriodInfoSetActivity with request code 1. An OK result for it swaps in a fresh cursor,
 * sets isSave and scrolls to the returned record. The activity owns mHistoryCursor: it replaces it
 * on each refresh and closes it in onDestroy.
 */
package net.melvono.wzdworks.magicday.view.calendar;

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

import com.cyrelix.android.widget.ScalableLayout;
import com.cyrelix.android.widget.ScalableLinearLayout;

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
import net.melvono.wzdworks.magicday.view.LoadGuideActivity;
import net.melvono.wzdworks.magicday.view.base.BaseActivity;
import net.melvono.wzdworks.magicday.view.setting.UserInfoActivity;

public class MensesInfoActivity extends BaseActivity {
	private final String TAG = MensesInfoActivity.class.getSimpleName();
	
	/**
	 * Guards against opening the add screen twice before it returns. It is cleared on back, on
	 * resume and on an OK result.
	 */
	Boolean isAddMenses = false;
	/**
	 * Set only after an OK result from PeriodInfoSetActivity. Leaving the screen runs
	 * checkReviewPopup only when this is true.
	 */
	Boolean isSave = false;
	private TextView mIsUseAverageTextView = null;
	private TextView mMensesCycleTextView = null;
	private TextView mMensesCycleDescriptionTextView = null;
	private TextView mMensesTermTextView = null;
	private TextView mMensesTermDescriptionTextView = null;
	
	private ListView mHistoryListView = null;
	private HistoryDetailCursorAdapter mHistoryCursorAdapter = null;
	/**
	 * Kept as a field so the old cursor can be closed when a refresh replaces it and again in
	 * onDestroy.
	 */
	private Cursor mHistoryCursor = null;
	
	/**
	 * Does the same as the back button: returns RESULT_OK with an empty intent and runs the review
	 * check only if a record was saved on this screen.
	 */
	@Override
	public void onBackPressed() {
		isAddMenses = false;
		
		Intent intent = new Intent();
		this.setResult(RESULT_OK, intent);
		
		if(this.isSave == true) {
			checkReviewPopup();
		}
		super.onBackPressed();
		finish();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_menses_info);
		
		ImageButton backButton = (ImageButton) findViewById(R.id.backButton);
		backButton.setOnClickListener(mButtonClickListener);
		
		ImageButton addHistoryButton = (ImageButton) this.findViewById(R.id.addHistoryTopButton);
		addHistoryButton.setOnClickListener(mButtonClickListener);
		
		mHistoryListView = (ListView)findViewById(R.id.historyListView);
		mHistoryListView.setDivider(null);

		LayoutInflater inflater = getLayoutInflater();
		ViewGroup headerView = (ViewGroup) inflater.inflate(R.layout.list_header_menses_info, mHistoryListView, false);
		
		// The header and footer are added as non-selectable, so taps on them are not list item
		// clicks. The header also takes list position 0, which findCursorIndex relies on.
		mHistoryListView.addHeaderView(headerView, null, false);
		
		ViewGroup footerView = (ViewGroup) inflater.inflate(R.layout.list_footer_menses_info, mHistoryListView, false);
		mHistoryListView.addFooterView(footerView, null, false);


		mHistoryCursor = MagicdayHistoryDatabaseHelper.getHistoryCursor(OnceConstant.sContext);
		// The adapter gets mItemSelectCallback, so row taps and deletes come back to this
		// activity.
		mHistoryCursorAdapter = new HistoryDetailCursorAdapter(
				this.mContext, 
				mHistoryCursor, 
				true, 
				mItemSelectCallback);
		mHistoryListView.setAdapter(mHistoryCursorAdapter);

		mIsUseAverageTextView = (TextView)headerView.findViewById(R.id.isUseAverageTextView);
		
		
		TextView averageChangeTextView = (TextView)headerView.findViewById(R.id.averageChangeTextView);
		averageChangeTextView.setOnClickListener(mButtonClickListener);
		
		
		mMensesCycleTextView = (TextView)headerView.findViewById(R.id.mensesCycleTextView);
		// The description views are looked up on the activity, while their value views are looked
		// up on the inflated header.
		mMensesCycleDescriptionTextView = (TextView)this.findViewById(R.id.mensesCycleDescriptionTextView);
		
		mMensesTermTextView = (TextView)headerView.findViewById(R.id.mensesTermTextView);
		mMensesTermDescriptionTextView = (TextView)this.findViewById(R.id.mensesTermDescriptionTextView);
		
		// 알약 회수 
		LinearLayout contraceptiveGuideLayout = (LinearLayout)headerView.findViewById(R.id.contraceptiveGuideLayout);
		// The pill guide is shown only when a valid contraceptive record exists, and its counts
		// come from the most recent one.
		if(ContraceptiveDatabaseHelper.isValidContraceptive(this.mContext) == true) {
			contraceptiveGuideLayout.setVisibility(View.VISIBLE);
			
			ContraceptiveData contraceptiveData = ContraceptiveDatabaseHelper.getRecentValidData(this.mContext);
			
			int estimateCount = 0;
			int remainCount = 0;
			// With the out period on, the estimate is drug count plus out period term. Otherwise
			// it is drug count plus placebo count. For example, 21 drugs and 7 placebos put 28 and
			// 7 into the guide text.
			if(contraceptiveData.mOutPeriodOn == 1) {
				estimateCount = contraceptiveData.mDrugCount + contraceptiveData.mOutPeriodTerm;
				remainCount = contraceptiveData.mOutPeriodTerm;
			} else {
				estimateCount = contraceptiveData.mDrugCount + contraceptiveData.mPlaceboCount;
				remainCount = contraceptiveData.mPlaceboCount;
			}
			
			String textFormat = MaResourceUtil.getStringResource(mContext, R.string.calendar_pill_estimate_guide);
			String text = String.format(textFormat, estimateCount, remainCount);
			
			TextView remainPillCountTextView = (TextView)headerView.findViewById(R.id.contraceptiveGuideTextView);
			remainPillCountTextView.setText(text);
		} else {
			contraceptiveGuideLayout.setVisibility(View.GONE);
		}
		
		ScalableLinearLayout addMensesButton = (ScalableLinearLayout)footerView.findViewById(R.id.mensesInfoAddLayout);
		addMensesButton.setOnClickListener(mButtonClickListener);

		ScalableLayout pinkDiaryLayout = (ScalableLayout)footerView.findViewById(R.id.pinkDiaryLayout);		
		pinkDiaryLayout.setOnClickListener(mButtonClickListener);
		TextView pinkDiaryTextView = (TextView)footerView.findViewById(R.id.pinkDiaryTextView);
		pinkDiaryTextView.setOnClickListener(mButtonClickListener);
		
		// The flag is fixed at false, so the pink diary layout is always hidden.
		boolean isInstalledPink = false;
		MaLog.i(TAG, "onCreate() isInstalledPink = ", Boolean.toString(isInstalledPink));
		if(isInstalledPink == false) {
			pinkDiaryLayout.setVisibility(View.GONE);
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// The averages are recomputed every time the screen comes back to the front, for example
		// after UserInfoActivity closes.
		isAddMenses = false;
		
		setMensesInfo();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		
		if(mHistoryCursor != null) {
			mHistoryCursor.close();
			mHistoryCursor = null;
		}
	}
	
	/**
	 * The preference is_average_menses_cycle (default false) picks the label and colors. When it
	 * is true, the full colors are used. When it is false, the color_4d variants of the same
	 * colors are used.
	 */
	private void setMensesInfo() {
		
		// 생리 주기/기간 정보 텍스트뷰 글자 색 변경
		boolean isAverageCycle = MaPreference.getPreferences(OnceConstant.sContext, "is_average_menses_cycle", false);
		String isAverageCycleText = "";
		if(isAverageCycle == true) {
			isAverageCycleText = MaResourceUtil.getStringResource(OnceConstant.sContext, R.string.calendar_use_average_value);
			mMensesCycleDescriptionTextView.setTextColor(getResources().getColor(R.color.color_545454));
			mMensesTermDescriptionTextView.setTextColor(getResources().getColor(R.color.color_545454));
			mMensesCycleTextView.setTextColor(getResources().getColor(R.color.color_bab7b4));
			mMensesTermTextView.setTextColor(getResources().getColor(R.color.color_bab7b4));
		} else {
			isAverageCycleText = MaResourceUtil.getStringResource(OnceConstant.sContext, R.string.calendar_use_default_value);
			mMensesCycleDescriptionTextView.setTextColor(getResources().getColor(R.color.color_4d545454));
			mMensesTermDescriptionTextView.setTextColor(getResources().getColor(R.color.color_4d545454));
			mMensesCycleTextView.setTextColor(getResources().getColor(R.color.color_4dbab7b4));
			mMensesTermTextView.setTextColor(getResources().getColor(R.color.color_4dbab7b4));
		}
		mIsUseAverageTextView.setText(isAverageCycleText);
		
		
		int average = PeriodManager.getMensesCycleAverage(OnceConstant.sContext);
		String sDayUnits = "";
		// The singular unit is used only for exactly 1. For example, 28 gives "28" followed by the
		// plural unit string.
		if(average == 1) {
			sDayUnits = MaResourceUtil.getStringResource(OnceConstant.sContext, R.string.input_day_unit);
		} else {
			sDayUnits = MaResourceUtil.getStringResource(OnceConstant.sContext, R.string.input_days_unit);
		}
		String cycle = String.format("%d%s", average, sDayUnits);
		mMensesCycleTextView.setText(cycle);

		average = PeriodManager.getMensesTermAverage(OnceConstant.sContext);
		sDayUnits = "";
		if(average == 1) {
			sDayUnits = MaResourceUtil.getStringResource(OnceConstant.sContext, R.string.input_day_unit);
		} else {
			sDayUnits = MaResourceUtil.getStringResource(OnceConstant.sContext, R.string.input_days_unit);
		}
		String term = String.format("%d%s", average, sDayUnits);
		
		mMensesTermTextView.setText(term);
		
		
	}
	
	private View.OnClickListener mButtonClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch(v.getId()) {
			// Same steps as onBackPressed, but it finishes directly.
			case R.id.backButton:
				// 돌아가기 버튼
				Intent intent = new Intent();
				MensesInfoActivity.this.setResult(RESULT_OK, intent);
				
				if(MensesInfoActivity.this.isSave == true) {
					checkReviewPopup();
				}
				MensesInfoActivity.this.finish();
				break;
			case R.id.addHistoryTopButton:
			case R.id.mensesInfoAddLayout:
				// Once set, the flag blocks repeat taps until onResume or onActivityResult clears
				// it.
				if(MensesInfoActivity.this.isAddMenses == false) {
					MensesInfoActivity.this.isAddMenses = true;
					
					Intent mensesInfoIntent = new Intent(mContext, PeriodInfoSetActivity.class);
					// Request code 1 is the only code onActivityResult acts on.
					startActivityForResult(mensesInfoIntent, 1);
					overridePendingTransition(R.anim.slide_enter_bottom, R.anim.slide_xdelta_stop);
				}
				break;
			case R.id.averageChangeTextView:
				// Opened without asking for a result, so any change shows up through onResume
				// rather than onActivityResult.
				Intent userInfoIntent = new Intent(mContext, UserInfoActivity.class);
				userInfoIntent.putExtra("extra_close_type_is_back", true);
				startActivity(userInfoIntent);
				overridePendingTransition(R.anim.slide_enter_right, R.anim.slide_xdelta_stop);
				break;
			case R.id.pinkDiaryLayout:
			case R.id.pinkDiaryTextView:
				Intent intentLoadGuide = new Intent(mContext, LoadGuideActivity.class);
				startActivity(intentLoadGuide);
				break;
			default:
				break;
			}
		}
	};
	
	private HistoryItemSelectCallback mItemSelectCallback = new HistoryItemSelectCallback() {
		@Override
		public void onSelectItem(long _id, int selectedViewId) {
			MaLog.d(TAG, "onSelectItem id = ", Long.toString(_id), " viewType = ", Integer.toString(selectedViewId));
			
			// Editing an existing record passes its id and the tapped view id. It uses the same
			// request code 1, so an OK result refreshes the list and scrolls to the record.
			Intent intent = new Intent(mContext, PeriodInfoSetActivity.class);
			intent.putExtra("history_id", _id);
			intent.putExtra("extra_selected_view", selectedViewId);
			
			startActivityForResult(intent, 1);
			overridePendingTransition(R.anim.slide_enter_bottom, R.anim.slide_xdelta_stop);
		}

		@Override
		public void onDeleteItem(long _id) {
			// Deletion goes through ServerBackupManager, and then the cursor is requeried so the
			// row disappears and the averages are redrawn.
			ServerBackupManager.sendDeleteHistory(_id, true);
			refreshHistoryCursor();
		}
		
	};
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		
		// Cancelled results and other request codes are ignored.
		if(resultCode == RESULT_OK) {			
			if(requestCode == 1) {
				refreshHistoryCursor();
				
				isAddMenses = false;
				this.isSave = true;

				// The id defaults to 0 when the extra is absent, and the id > 0 check then skips
				// scrolling.
				final long id = data.getLongExtra("history_id", 0);
				Handler handler = new Handler();
				// The scroll is posted 100 ms later so that setSelection runs after the list has
				// had time to take the new cursor's rows.
				handler.postDelayed(new Runnable() {
					
				    public void run() {
				    	if(id > 0) {
					    	int index = findCursorIndex(id);
							MensesInfoActivity.this.mHistoryListView.setSelection(index);
				    	}
					}
				}, 100);
			}
		}
	}
	
	/**
	 * Redraws the header averages, swaps in a freshly queried cursor and notifies the adapter. It
	 * then reloads today's magazine item and broadcasts message 201.
	 */
	public void refreshHistoryCursor() {
		
		setMensesInfo();
		
		// The old cursor is closed before the field is replaced, so only the new cursor stays
		// open.
		mHistoryCursor.close();
		mHistoryCursor = null;
		mHistoryCursor = MagicdayHistoryDatabaseHelper.getHistoryCursor(OnceConstant.sContext);
		mHistoryCursorAdapter.changeCursor(mHistoryCursor);
		mHistoryCursorAdapter.notifyDataSetChanged();

		MagazineManager.loadTodayItem();
		MessageHandlerManager.sendBroadcastEmpty(201);
	}
	
	/**
	 * Returns a 1-based count of rows up to and including the matching _id. Because the header
	 * sits at list position 0, this count is the row's list position. For example, a match on the
	 * third row returns 3. With no match, the result is the total row count, the position of the
	 * last row. An empty cursor returns 0.
	 */
	public int findCursorIndex(long historyId) {
		
		long findId = 0;
		int index = 0;
		boolean isNext = mHistoryCursor.moveToFirst();
		
		if(isNext == true) {
			do {
				int columnIndex = mHistoryCursor.getColumnIndexOrThrow("_id");
				findId = mHistoryCursor.getLong(columnIndex);
				index ++;
			
				if(historyId == findId) {
					break;
				}
				
				isNext = mHistoryCursor.moveToNext();
			} while(isNext);
		}
		
		return index;
	}
	
	/**
	 * Runs only when leaving after a save. It does not set IS_SHOW_REVIEW_POPUP itself, so it
	 * stops firing only if the flag is set elsewhere.
	 */
	private void checkReviewPopup() {
		// 한번 보여지고 난 이후로는 해당 창이 출력되지 않도록 한다.
		boolean isShowReview = MaPreference.getPreferences(mContext, "IS_SHOW_REVIEW_POPUP", false);
		MaLog.d(TAG, "checkReviewPopup isShowReview = ", Boolean.toString(isShowReview));
		if(isShowReview == true) {
			return;
		}
		
		int inputMensesCount = MaPreference.getPreferences(mContext, "input_first_menses_count", 0);
		MaLog.d(TAG, "checkReviewPopup InputMensesCount = ", Integer.toString(inputMensesCount));
		// Message 310 is broadcast only when the stored count is exactly 1.
		if(inputMensesCount == 1) {
			// 최초의 생리 입력 시 보여지도록 한다. 
			MessageHandlerManager.sendBroadcastEmpty(310);
		}
	}

}
