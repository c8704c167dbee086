/*
 * Shows a year wheel from 1950 to the current year in a dimmed, full-screen window. On Confirm it
 * returns the chosen year in birth_year with RESULT_OK, and Back and Confirm close with the same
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
import net.melvono.wzdworks.magicday.view.base.wheel.WheelView;
import net.melvono.wzdworks.magicday.view.base.wheel.adapters.NumericWheelAdapter;

/**
 * Full-screen dimmed birth-year picker: opens at extra_default_birth_year (1996 when missing)
 * and returns the chosen year in birth_year.
 */
public class MaYearPicker extends BaseActivity {

    private static final int MIN_YEAR = 1950;

    private WheelView mYearWheel = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_year_picker);

        getWindow().setLayout(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        LayoutParams lpWindow = getWindow().getAttributes();
        lpWindow.flags = lpWindow.flags | LayoutParams.FLAG_DIM_BEHIND;
        lpWindow.dimAmount = 0.9f;
        getWindow().setAttributes(lpWindow);

        // The wheel's upper end follows the device clock, so its length grows each year.
        int maxYear = Calendar.getInstance().get(Calendar.YEAR);
        int year = getIntent().getIntExtra("extra_default_birth_year", 1996);

        mYearWheel = (WheelView) findViewById(R.id.yearWheelView);
        mYearWheel.setViewAdapter(new NumericWheelAdapter(mContext, MIN_YEAR, maxYear));
        // The start year is clamped into the wheel's range: 1996 gives index 46, a year after the
        // current one goes to the last entry, and one before 1950 goes to index 0.
        mYearWheel.setCurrentItem(Math.max(0, Math.min(maxYear, year) - MIN_YEAR));

        findViewById(R.id.confirmButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                // The index converts back to a year: index 46 returns 1950 + 46 = 1996.
                intent.putExtra("birth_year", MIN_YEAR + mYearWheel.getCurrentItem());
                setResult(Activity.RESULT_OK, intent);
                finish();
                // Called after finish so that the exit uses these animations instead of the
                // default.
                overridePendingTransition(R.anim.slide_xdelta_stop, R.anim.slide_exit_bottom);
            }
        });
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        overridePendingTransition(R.anim.slide_xdelta_stop, R.anim.slide_exit_bottom);
    }
}
