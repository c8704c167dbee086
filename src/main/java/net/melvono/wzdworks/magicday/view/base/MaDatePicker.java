/*
 * Reads the year, month and day extras, using today's date where they are missing, and shows them
 * on three wheels. On Confirm it returns them under the same keys with RESULT_OK. Year and month
 * changes rebuild the day wheel to the month's length, and Back and Confirm close with the same
 * animations.
 */
package net.melvono.wzdworks.magicday.view.base;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager.LayoutParams;

import java.util.Calendar;

import net.melvono.wzdworks.magicday.R;
import net.melvono.wzdworks.magicday.view.base.wheel.OnWheelChangedListener;
import net.melvono.wzdworks.magicday.view.base.wheel.WheelView;
import net.melvono.wzdworks.magicday.view.base.wheel.adapters.NumericWheelAdapter;

/**
 * Full-screen dimmed date picker. Reads and returns year, month (0-based, as Calendar.MONTH)
 * and day; the year wheel spans ten years around the given one.
 */
public class MaDatePicker extends BaseActivity {

    /**
     * The given year sits at this index of the year wheel, with as many years on either side.
     */
    private static final int YEAR_SIZE_HALF = 5;

    private WheelView mYearWheel = null;
    private WheelView mMonthWheel = null;
    private WheelView mDayWheel = null;
    private int mMinYear;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_date_picker);

        // Fills the screen with a transparent window and dims what lies behind it by 0.9.
        getWindow().setLayout(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        LayoutParams lpWindow = getWindow().getAttributes();
        lpWindow.flags = lpWindow.flags | LayoutParams.FLAG_DIM_BEHIND;
        lpWindow.dimAmount = 0.9f;
        getWindow().setAttributes(lpWindow);

        Calendar today = Calendar.getInstance();
        Intent intent = getIntent();
        int year = intent.getIntExtra("year", today.get(Calendar.YEAR));
        int month = intent.getIntExtra("month", today.get(Calendar.MONTH));
        int day = intent.getIntExtra("day", today.get(Calendar.DAY_OF_MONTH));
        // For example, year 2020 gives mMinYear 2015 and a wheel from 2015 to 2025: eleven
        // entries, with index 5 on 2020.
        mMinYear = year - YEAR_SIZE_HALF;

        mYearWheel = (WheelView) findViewById(R.id.yearWheelView);
        mMonthWheel = (WheelView) findViewById(R.id.monthWheelView);
        mDayWheel = (WheelView) findViewById(R.id.dayWheelView);

        mYearWheel.setViewAdapter(new NumericWheelAdapter(mContext, mMinYear, year + YEAR_SIZE_HALF));
        mYearWheel.setCurrentItem(YEAR_SIZE_HALF);
        // The month wheel shows 01 to 12, but its index is the 0-based month, so Calendar.MONTH
        // maps straight onto it.
        mMonthWheel.setViewAdapter(new NumericWheelAdapter(mContext, 1, 12, "%02d"));
        mMonthWheel.setCurrentItem(month);
        // The day adapter must exist before its index is set; the listeners are added only
        // afterwards, so these setup calls do not trigger updateDays.
        updateDays();
        // A day beyond the month's length is ignored by setCurrentItem, which leaves the first day
        // selected.
        mDayWheel.setCurrentItem(day - 1);

        OnWheelChangedListener listener = new OnWheelChangedListener() {
            @Override
            public void onChanged(WheelView wheel, int oldValue, int newValue) {
                updateDays();
            }
        };
        mYearWheel.addChangingListener(listener);
        mMonthWheel.addChangingListener(listener);

        findViewById(R.id.confirmButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent result = new Intent();
                result.putExtra("year", mMinYear + mYearWheel.getCurrentItem());
                result.putExtra("month", mMonthWheel.getCurrentItem());
                // Wheel indexes convert back: the year adds mMinYear, the month stays 0-based and
                // the day adds one.
                result.putExtra("day", mDayWheel.getCurrentItem() + 1);
                setResult(Activity.RESULT_OK, result);
                finish();
                overridePendingTransition(R.anim.slide_xdelta_stop, R.anim.slide_exit_bottom);
            }
        });
    }

    /**
     * Fits the day wheel to the chosen month, keeping the day where it still exists.
     */
    private void updateDays() {
        Calendar calendar = Calendar.getInstance();
        // Clearing the calendar and setting day 1 stops any leftover day or time from rolling the
        // date into the next month before the maximum is read.
        calendar.clear();
        calendar.set(mMinYear + mYearWheel.getCurrentItem(), mMonthWheel.getCurrentItem(), 1);
        int maxDays = calendar.getActualMaximum(Calendar.DAY_OF_MONTH);
        int current = mDayWheel.getCurrentItem();
        mDayWheel.setViewAdapter(new NumericWheelAdapter(mContext, 1, maxDays, "%02d"));
        // For example, January 31 (index 30) switched to February 2021 gives maxDays 28, so the
        // index becomes min(30, 27) = 27, the 28th.
        mDayWheel.setCurrentItem(Math.min(current, maxDays - 1));
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        overridePendingTransition(R.anim.slide_xdelta_stop, R.anim.slide_exit_bottom);
    }
}
