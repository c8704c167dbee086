/*
 * Binds a cursor of period history rows to list items showing start date, end date, term and
 * cycle. newView inflates a row, caches its four TextViews in a holder and attaches one shared
 * touch listener and one shared long-click listener. bindView fills the views, gets cycle and term
 * from PeriodManager, dims rows that ContraceptiveDatabaseHelper.isValidOutPeriod flags, and tags
 * each view with the row's _id. The listeners read that tag: a tap on a date calls onSelectItem, a
 * long press asks to confirm and calls onDeleteItem. The mIsLongClick flag keeps the release after
 * a long press from also counting as a tap.
 */
package net.melvono.wzdworks.magicday.view.calendar;

import android.content.Context;
import android.database.Cursor;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CursorAdapter;
import android.widget.TextView;

import java.util.Calendar;

import net.melvono.wzdworks.magicday.R;
import net.melvono.wzdworks.magicday.database.ContraceptiveDatabaseHelper;
import net.melvono.wzdworks.magicday.define.OnceConstant;
import net.melvono.wzdworks.magicday.manager.PeriodManager;
import net.melvono.wzdworks.magicday.utility.MaDeviceUtil;
import net.melvono.wzdworks.magicday.utility.MaLog;
import net.melvono.wzdworks.magicday.utility.MaResourceUtil;
import net.melvono.wzdworks.magicday.utility.MaTimeUtil;
import net.melvono.wzdworks.magicday.view.base.MaDialogYesNo;
import net.melvono.wzdworks.magicday.view.base.MaDialogYesNoCallback;

public class HistoryDetailCursorAdapter extends CursorAdapter {
	private final String TAG = "HistoryDetailCursorAdapter";

	private Context mContext = null;
	private HistoryItemSelectCallback mItemSelectCallback = null;
	private View.OnTouchListener mTouchListener;
	private View.OnLongClickListener mLongClickListener;
	/**
	 * Shared by all rows because the listeners are shared; set by a long press and cleared on the
	 * next ACTION_UP anywhere in the list.
	 */
	private boolean mIsLongClick = false;
	/**
	 * Read once at construction and used only on the pre-JELLY_BEAN_MR2 date path.
	 */
	private String mLanguage = "";

	public HistoryDetailCursorAdapter(Context context, Cursor c, boolean autoRequery, HistoryItemSelectCallback itemSelectCallback) {
		super(context, c, autoRequery);

		mContext = context;
		mItemSelectCallback = itemSelectCallback;

		mLanguage = MaDeviceUtil.getLanguage();

		mTouchListener = new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Only the release is handled; returning false lets the view keep processing
				// touches, which its long-press detection needs.
				if (event.getAction() == MotionEvent.ACTION_UP) {
					// The tag is the row _id set in bindView; a view never bound would hold no
					// Long here and the unboxing would throw.
					long itemId = (Long)v.getTag();
					if (mIsLongClick == false) {
						// Term and cycle views reach this switch but match no case, so a tap there
						// only clears the flag.
						switch (v.getId()) {
						case R.id.startDayTextView:
							if (mItemSelectCallback != null) {
								MaLog.d(TAG, "onClick id = ", Long.toString(itemId));
								mItemSelectCallback.onSelectItem(itemId, 0);
							}
							break;
						case R.id.endDayTextView:
							if (mItemSelectCallback != null) {
								MaLog.d(TAG, "onClick id = ", Long.toString(itemId));
								mItemSelectCallback.onSelectItem(itemId, 1);
							}
							break;
						}
					}
					// Cleared on every release, so exactly one tap after a long press is skipped.
					mIsLongClick = false;
				}
				return false;
			}
		};

		mLongClickListener = new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				// A long press fires while the finger is still down, so the ACTION_UP that follows
				// sees this flag set.
				mIsLongClick = true;
				final long itemId = (Long)v.getTag();
				// Texts come from OnceConstant.sContext while the dialog itself uses the adapter's
				// context.
				String title = MaResourceUtil.getStringResource(OnceConstant.sContext, R.string.calendar_history_delete);
				String content = MaResourceUtil.getStringResource(OnceConstant.sContext, R.string.calendar_delete_data);
				String ok = MaResourceUtil.getStringResource(OnceConstant.sContext, R.string.calendar_delete);
				String cancel = MaResourceUtil.getStringResource(OnceConstant.sContext, R.string.btn_cancel);
				// Deletion happens only through onSelectYes; choosing cancel does nothing.
				new MaDialogYesNo(mContext, title, content, ok, cancel, new MaDialogYesNoCallback() {
					@Override
					public void onSelectYes() {
						// 삭제 버튼 눌렀을 때
						mItemSelectCallback.onDeleteItem(itemId);
					}

					@Override
					public void onSelectNo() {
					}
				}, R.style.PopupDialog).show();
				return false;
			}
		};
	}

	/**
	 * Kept in the row's tag so bindView skips findViewById on every bind.
	 */
	public class HistoryDetailViewHolder {
		public TextView startDayTextView;
		public TextView endDayTextView;
		public TextView termTextView;
		public TextView cycleTextView;
	}

	@Override
	public View newView(Context context, Cursor cursor, ViewGroup parent) {
		final LayoutInflater inflater = LayoutInflater.from(context);
		// Passing parent with attachToRoot false applies the list's layout params; CursorAdapter
		// adds the view itself.
		View view = inflater.inflate(R.layout.list_item_history_detail, parent, false);

		HistoryDetailViewHolder holder = new HistoryDetailViewHolder();
		holder.startDayTextView = (TextView)view.findViewById(R.id.startDayTextView);
		holder.endDayTextView = (TextView)view.findViewById(R.id.endDayTextView);
		holder.termTextView = (TextView)view.findViewById(R.id.termTextView);
		holder.cycleTextView = (TextView)view.findViewById(R.id.cycleTextView);
		view.setTag(holder);

		// The same listener objects serve every row; which row was touched is known only from the
		// tag bindView sets.
		holder.startDayTextView.setOnTouchListener(mTouchListener);
		holder.endDayTextView.setOnTouchListener(mTouchListener);
		holder.termTextView.setOnTouchListener(mTouchListener);
		holder.cycleTextView.setOnTouchListener(mTouchListener);

		holder.startDayTextView.setOnLongClickListener(mLongClickListener);
		holder.endDayTextView.setOnLongClickListener(mLongClickListener);
		holder.termTextView.setOnLongClickListener(mLongClickListener);
		holder.cycleTextView.setOnLongClickListener(mLongClickListener);

		return view;
	}

	@Override
	public void bindView(View view, Context context, Cursor cursor) {
		HistoryDetailViewHolder holder = (HistoryDetailViewHolder) view.getTag();

		// getColumnIndexOrThrow throws IllegalArgumentException when a column is missing, so the
		// cursor must supply _id and all six date columns.
		long id = cursor.getLong(cursor.getColumnIndexOrThrow("_id"));

		int startYear = cursor.getInt(cursor.getColumnIndexOrThrow("history_year"));
		// Months are 0-based, as the +1 in every formatted date shows.
		int startMonth = cursor.getInt(cursor.getColumnIndexOrThrow("history_month"));
		int startDate = cursor.getInt(cursor.getColumnIndexOrThrow("history_date"));

		int endYear = cursor.getInt(cursor.getColumnIndexOrThrow("history_end_year"));
		int endMonth = cursor.getInt(cursor.getColumnIndexOrThrow("history_end_month"));
		int endDate = cursor.getInt(cursor.getColumnIndexOrThrow("history_end_date"));

		String startDay = "";
		String endDay = "";

		// From API 18 the date goes through MaTimeUtil with MM/dd/yyyy; older versions format by
		// hand, so year 2000, month index 1, day 3 gives 02.03.2000 for EN and 2000.02.03
		// otherwise.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
			Calendar startCalendar = Calendar.getInstance();
			startCalendar.set(startYear, startMonth, startDate, 0, 0, 0);
			startCalendar.set(Calendar.MILLISECOND, 0);

			startDay = MaResourceUtil.removeLastDot(MaTimeUtil.getModifiedDate(startCalendar.getTime(), "MM/dd/yyyy"));

			Calendar endCalendar = Calendar.getInstance();
			// Only the date part reaches the MM/dd/yyyy text, so the end-of-day time does not
			// change what is shown.
			endCalendar.set(endYear, endMonth, endDate, 23, 59, 59);
			endCalendar.set(Calendar.MILLISECOND, 999);

			endDay = MaResourceUtil.removeLastDot(MaTimeUtil.getModifiedDate(endCalendar.getTime(), "MM/dd/yyyy"));
		} else {
			if (mLanguage.equals("EN")) {
				startDay = String.format("%02d.%02d.%d", (startMonth + 1), startDate, startYear);
				endDay = String.format("%02d.%02d.%d", (endMonth + 1), endDate, endYear);
			} else {
				startDay = String.format("%d.%02d.%02d", startYear, (startMonth + 1), startDate);
				endDay = String.format("%d.%02d.%02d", endYear, (endMonth + 1), endDate);
			}
		}
		holder.startDayTextView.setText(startDay);
		holder.endDayTextView.setText(endDay);

		// The key has two-digit month and day and keeps the 0-based month, e.g. year 2000, month
		// index 1, day 3 gives "20000103".
		String strID = String.format("%d%02d%02d", startYear, startMonth, startDate);

		// 생리 주기 계산
		int cycle = PeriodManager.getMensesCycle(strID);
		// A cycle of 0 is shown as "-", while a term is shown as its number even when 0.
		String cycleText = "-";
		if (cycle != 0) {
			cycleText = String.format("%d", cycle);
		}
		holder.cycleTextView.setText(cycleText);

		// 생리 기간 계산
		int term = PeriodManager.getMensesTerm(strID);
		String termText = String.format("%d", term);
		holder.termTextView.setText(termText);
		
		// Unlike the PeriodManager key this uses the 1-based month: year 2000, month index 1, day
		// 3 gives 20000203.
		int selected = Integer.parseInt(String.format("%04d%02d%02d", startYear, (startMonth+1), startDate));
		boolean isValidOut = ContraceptiveDatabaseHelper.isValidOutPeriod(context, selected);
		// Both branches set all four colors so a recycled row never keeps the previous row's
		// shade.
		if (isValidOut) {
			holder.startDayTextView.setTextColor(mContext.getResources().getColor(R.color.color_66545454));
			holder.endDayTextView.setTextColor(mContext.getResources().getColor(R.color.color_66545454));
			holder.termTextView.setTextColor(mContext.getResources().getColor(R.color.color_66545454));
			holder.cycleTextView.setTextColor(mContext.getResources().getColor(R.color.color_66545454));
		} else {
			holder.startDayTextView.setTextColor(mContext.getResources().getColor(R.color.color_545454));
			holder.endDayTextView.setTextColor(mContext.getResources().getColor(R.color.color_545454));
			holder.termTextView.setTextColor(mContext.getResources().getColor(R.color.color_545454));
			holder.cycleTextView.setTextColor(mContext.getResources().getColor(R.color.color_545454));
		}

		// Overwritten on every bind so recycled views report the id of the row they now show.
		holder.startDayTextView.setTag(id);
		holder.endDayTextView.setTag(id);
		holder.termTextView.setTag(id);
		holder.cycleTextView.setTag(id);
	}
}
