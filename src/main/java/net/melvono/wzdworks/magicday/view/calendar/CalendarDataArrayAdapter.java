/*
 * Shows a list of CalendarListData as rows, each with an icon chosen from its type code and its
 * comment text. Items arrive only through setArrayData, which swaps in the caller's list and asks
 * the list to redraw. getCount and getView read that list instead of the ArrayAdapter's own
 * storage. Tapping any row starts AddNoteActivity.
 */
package net.melvono.wzdworks.magicday.view.calendar;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;

import net.melvono.wzdworks.magicday.R;
import net.melvono.wzdworks.magicday.utility.MaLog;

public class CalendarDataArrayAdapter extends ArrayAdapter<CalendarListData> {
	private final String TAG = "CalendarDataArrayAdapter";

	private Context mContext;
	/**
	 * Backing list for getCount and getView, so items added through the inherited ArrayAdapter
	 * methods never appear.
	 */
	private ArrayList<CalendarListData> mCalendarListData;
	/**
	 * Symptom icons indexed by mSubType for type 3 rows; with nine entries the usable indices are
	 * 0 to 8.
	 */
	private int[] mArrSymptomImage;

	public CalendarDataArrayAdapter(Context context, int resource) {
		super(context, resource);
		mCalendarListData = new ArrayList<CalendarListData>();
		mArrSymptomImage = new int[] {
			R.drawable.mensesamount,
			R.drawable.cramps,
			R.drawable.waistpain,
			R.drawable.blackhead,
			R.drawable.chesttumefy,
			R.drawable.appetite,
			R.drawable.constipation,
			R.drawable.diarrhea,
			R.drawable.headache
		};

		mContext = context;
	}

	@Override
	public int getCount() {
		return mCalendarListData.size();
	}

	/**
	 * Empties the list held so far, which may be one a caller passed earlier, then keeps a
	 * reference to the new list rather than a copy; a null argument throws at size().
	 */
	public void setArrayData(ArrayList<CalendarListData> calendarListData) {
		mCalendarListData.clear();
		mCalendarListData = calendarListData;

		MaLog.d(TAG, "mCalendarListData count = ", Integer.toString(calendarListData.size()));

		this.notifyDataSetChanged();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		MaLog.d(TAG, "getView position = ", Integer.toString(position));

		ImageView dataIconImageView;
		TextView commentTextView;
		View view = convertView;
		// The click listener is attached only when a row is first inflated and recycled rows keep
		// it; it ignores position, so every row opens the same screen with no extras.
		if (view == null) {
			LayoutInflater layoutInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			view = layoutInflater.inflate(R.layout.list_item_calendar_data, null);

			view.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent memoIntent = new Intent(mContext, AddNoteActivity.class);
					mContext.startActivity(memoIntent);
				}
			});
		}

		CalendarListData calendarListData = mCalendarListData.get(position);
		// A null entry leaves the recycled row's previous icon and text in place.
		if (calendarListData != null) {
			dataIconImageView = (ImageView) view.findViewById(R.id.dataIconImageView);
			commentTextView = (TextView) view.findViewById(R.id.commentTextView);

			// Codes 0 to 5 each set an icon, e.g. type 3 with subtype 2 uses the third symptom
			// drawable; any other code keeps whatever background the recycled view had.
			switch (calendarListData.mType) {
			case 0:
				dataIconImageView.setBackgroundResource(R.drawable.icon_calendar_note_fertile);
				break;
			case 1:
				dataIconImageView.setBackgroundResource(R.drawable.icon_calendar_note_hospital);
				break;
			case 2:
				dataIconImageView.setBackgroundResource(R.drawable.icon_calendar_note_weight);
				break;
			case 3:
				dataIconImageView.setBackgroundResource(mArrSymptomImage[calendarListData.mSubType]);
				break;
			case 4:
				dataIconImageView.setBackgroundResource(R.drawable.icon_calendar_note_memo);
				break;
			case 5:
				dataIconImageView.setBackgroundResource(R.drawable.icon_calendar_note_pill);
				break;
			}

			// Null or empty comments set empty text so a recycled row drops its old comment.
			if (calendarListData.mComment != null && calendarListData.mComment.length() > 0) {
				commentTextView.setText(calendarListData.mComment);
			} else {
				commentTextView.setText("");
			}
		}

		return view;
	}
}
