/*
 * Binds rows of a history cursor into list items, each row holding a start date, end date, term
 * and cycle, and turns touches on those items into callbacks. bindView formats the dates, looks up
 * cycle and term through PeriodManager with a date key, and stores the row's _id as the tag of
 * every text view. A tap lifted on the start or end date reports that id with 0 or 1. A long press
 * on any column opens a delete confirmation that reports the id when yes is chosen. The shared
 * mIsLongClick flag keeps the finger lift after a long press from also counting as a tap.
 */
package net.melvono.wzdworks.magicday.view;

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
import net.melvono.wzdworks.magicday.define.OnceConstant;
import net.melvono.wzdworks.magicday.manager.PeriodManager;
import net.melvono.wzdworks.magicday.utility.MaDeviceUtil;
import net.melvono.wzdworks.magicday.utility.MaLog;
import net.melvono.wzdworks.magicday.utility.MaResourceUtil;
import net.melvono.wzdworks.magicday.utility.MaTimeUtil;
import net.melvono.wzdworks.magicday.view.base.MaDialogYesNo;
import net.melvono.wzdworks.magicday.view.base.MaDialogYesNoCallback;
import net.melvono.wzdworks.magicday.view.calendar.HistoryItemSelectCallback;

public class HistoryCursorAdapter extends CursorAdapter {
    private final String TAG = "HistoryCursorAdapter";

    private Context                 mContext            = null;
    private HistoryItemSelectCallback   mItemSelectCallback  = null;
    /**
     * A single flag for the whole adapter. onLongClick sets it, and the next ACTION_UP from any
     * row clears it.
     */
    private boolean                 mIsLongClick        = false;

    public HistoryCursorAdapter(Context context, Cursor c, boolean autoRequery, HistoryItemSelectCallback itemSelectCallback) {
        super(context, c, autoRequery);
        mContext = context;
        mItemSelectCallback = itemSelectCallback;
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        LayoutInflater inflater = LayoutInflater.from(context);
        View view = inflater.inflate(R.layout.list_item_history_detail, parent, false);

        // The holder is stored as the view's tag so bindView can reuse the looked-up text views
        // when the row is recycled.
        HistoryViewHolder holder = new HistoryViewHolder();
        holder.startDayTextView    = (TextView) view.findViewById(R.id.startDayTextView);
        holder.endDayTextView      = (TextView) view.findViewById(R.id.endDayTextView);
        holder.termTextView        = (TextView) view.findViewById(R.id.termTextView);
        holder.cycleTextView       = (TextView) view.findViewById(R.id.cycleTextView);

        // The cycle column's touch listener only clears the long-press flag; tapping it selects
        // nothing. It only responds to a long press.
        holder.startDayTextView.setOnTouchListener(mTouchListener);
        holder.endDayTextView.setOnTouchListener(mTouchListener);
        holder.termTextView.setOnTouchListener(mTouchListener);
        holder.cycleTextView.setOnTouchListener(mTouchListener);

        holder.startDayTextView.setOnLongClickListener(mLongClickListener);
        holder.endDayTextView.setOnLongClickListener(mLongClickListener);
        holder.termTextView.setOnLongClickListener(mLongClickListener);
        holder.cycleTextView.setOnLongClickListener(mLongClickListener);

        view.setTag(holder);

        return view;
    }

    /**
     * Runs on every touch event but acts only on ACTION_UP. Returning false leaves the event to
     * the view's normal handling, which is what lets the long-press listener fire.
     */
    private View.OnTouchListener mTouchListener = new View.OnTouchListener() {
        public boolean onTouch(View v, MotionEvent event) {
            if (event.getAction() == MotionEvent.ACTION_UP) {
                // The tag is the row's _id set in bindView, so unboxing it relies on bindView
                // having run for this view.
                long time = (Long)v.getTag();

                // Example: the user holds and then releases on the start date. onLongClick sets
                // the flag first, so this ACTION_UP skips onSelectItem and only resets the flag.
                if (!mIsLongClick) {
                    switch (v.getId()) {
                        case R.id.startDayTextView :
                            if (mItemSelectCallback != null) {
                                MaLog.d(TAG, "onClick id = " , Long.toString(time));
                                mItemSelectCallback.onSelectItem(time, 0);
                            }
                            break;

                        case R.id.endDayTextView :
                            if (mItemSelectCallback != null) {
                                MaLog.d(TAG, "onClick id = " , Long.toString(time));
                                mItemSelectCallback.onSelectItem(time, 1);
                            }
                            break;
                    }
                }

                mIsLongClick = false;
            }

            return false;
        }
    };

   private View.OnLongClickListener mLongClickListener = new View.OnLongClickListener() {
        @Override
        public boolean onLongClick(View v) {
            // Sets the flag before showing the dialog so the matching ACTION_UP is not read as a
            // tap.
            mIsLongClick = true;

            // Captured as final so the dialog callback, which runs later, deletes the row that was
            // pressed even if the view is rebound in the meantime.
            final long id = (Long)v.getTag();

            String titleString  = MaResourceUtil.getStringResource(OnceConstant.sContext, R.string.calendar_history_delete);
            String msgString    = MaResourceUtil.getStringResource(OnceConstant.sContext, R.string.calendar_delete_data);
            String btn1String   = MaResourceUtil.getStringResource(OnceConstant.sContext, R.string.calendar_delete);
            String btn2String   = MaResourceUtil.getStringResource(OnceConstant.sContext, R.string.btn_cancel);
            MaDialogYesNo dialog = new MaDialogYesNo(mContext,
                    titleString,
                    msgString,
                    btn1String,
                    btn2String,
                    new MaDialogYesNoCallback() {
                        @Override
                        public void onSelectYes() {
                            // Deletion is left to the callback owner; this adapter does not touch
                            // the cursor.
                            mItemSelectCallback.onDeleteItem(id);
                        }
                        @Override
                        public void onSelectNo() {
                            // do nothing
                        }
                    }, R.style.PopupDialog);
            dialog.show();

            return false;
        }
    };

    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        HistoryViewHolder holder = (HistoryViewHolder)view.getTag();

        long    _id;
        int     year;
        int     month;
        int     day;

        int     end_year;
        int     end_month;
        int     end_day;

        int     cycle;
        int     term;

        // Column lookups by name throw IllegalArgumentException if the cursor lacks a column.
        _id         = cursor.getLong(cursor.getColumnIndexOrThrow("_id"));

        // Months are stored zero-based, which matches Calendar.set below and the +1 in the
        // fallback formats.
        year        = cursor.getInt(cursor.getColumnIndexOrThrow("history_year"));
        month       = cursor.getInt(cursor.getColumnIndexOrThrow("history_month"));
        day         = cursor.getInt(cursor.getColumnIndexOrThrow("history_date"));

        end_year    = cursor.getInt(cursor.getColumnIndexOrThrow("history_end_year"));
        end_month   = cursor.getInt(cursor.getColumnIndexOrThrow("history_end_month"));
        end_day     = cursor.getInt(cursor.getColumnIndexOrThrow("history_end_date"));

        String startTitleString = "";
        String endTitleString   = "";

        // From API 18 the dates go through Calendar and a shared "MM/dd/yyyy" formatter. Older
        // releases use hand-built strings.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
            Calendar startCalendar = Calendar.getInstance();
            // Start is pinned to 00:00:00.000 and end to 23:59:59.999 of their days. Clearing
            // milliseconds removes the leftover current time from getInstance.
            startCalendar.set(year, month, day, 0, 0, 0);
            startCalendar.set(Calendar.MILLISECOND, 0);
            startTitleString = MaResourceUtil.removeLastDot(MaTimeUtil.getModifiedDate(startCalendar.getTime(), "MM/dd/yyyy"));

            Calendar endCalendar = Calendar.getInstance();
            endCalendar.set(end_year, end_month, end_day, 23, 59, 59);
            endCalendar.set(Calendar.MILLISECOND, 999);
            endTitleString = MaResourceUtil.removeLastDot(MaTimeUtil.getModifiedDate(endCalendar.getTime(), "MM/dd/yyyy"));
        }
        else {
            // Example: year 2020, month 0, day 5 gives "01.05.2020" when the language is EN and
            // "2020.01.05" otherwise.
            if (MaDeviceUtil.getLanguage().equals("EN")) {
                startTitleString  = String.format("%02d.%02d.%d", month + 1, day, year);
                endTitleString    = String.format("%02d.%02d.%d", end_month + 1, end_day, end_year);
            } else {
                startTitleString  = String.format("%d.%02d.%02d", year, month + 1, day);
                endTitleString    = String.format("%d.%02d.%02d", end_year, end_month + 1, end_day);
            }
        }

        holder.startDayTextView.setText(startTitleString);
        holder.endDayTextView.setText(endTitleString);

        // cycle
        String strDate  = "";
        cycle   = 0;
        // The key is year, zero-based month and day joined with two-digit month and day. Example:
        // 2020, 0, 5 gives "20200005". Both lookups below use this exact form.
        strDate = String.format("%d" + "%02d" + "%02d", year, month, day);
        cycle = PeriodManager.getMensesCycle(strDate);
        // A cycle of 0 is shown as "-", while a term of 0 below is shown as "0".
        if (cycle != 0) {
            strDate = String.format("%d", cycle);
        } else {
            strDate = "-";
        }
        holder.cycleTextView.setText(strDate);

        // term
        strDate = "";
        term  = 0;
        // Same key as for the cycle, so both values are looked up by the row's start date.
        strDate = String.format("%d" + "%02d" + "%02d", year, month, day);
        term = PeriodManager.getMensesTerm(strDate);
        strDate = String.format("%d", term);
        holder.termTextView.setText(strDate);

        // Tags are rewritten on every bind because recycled views keep the previous row's id. The
        // touch and long-press listeners read the id from here.
        holder.startDayTextView.setTag(_id);
        holder.endDayTextView.setTag(_id);
        holder.termTextView.setTag(_id);
        holder.cycleTextView.setTag(_id);
    }


    /**
     * Holds the four text views found once in newView, so bindView avoids a findViewById call for
     * each bind.
     */
    public class HistoryViewHolder {
        public TextView startDayTextView;
        public TextView endDayTextView;
        public TextView termTextView;
        public TextView cycleTextView;
    }
}
