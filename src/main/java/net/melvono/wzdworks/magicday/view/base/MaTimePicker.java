/*
 * Shows a dimmed full-screen picker with three wheels for AM/PM, hour 1 to 12 and minute 0 to 59,
 * and returns the chosen time as the activity result. onCreate attaches an adapter to each wheel,
 * then positions each one from the intent's default extras, falling back to the device's current
 * time for any extra left at -1. The confirm button's listener reads the three wheel positions,
 * turns them back into values and finishes. Confirm and back share the same slide-out animation.
 */
package net.melvono.wzdworks.magicday.view.base;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;

import java.util.Calendar;

import net.melvono.wzdworks.magicday.R;
import net.melvono.wzdworks.magicday.utility.MaLog;
import net.melvono.wzdworks.magicday.view.base.wheel.WheelView;
import net.melvono.wzdworks.magicday.view.base.wheel.adapters.ArrayWheelAdapter;
import net.melvono.wzdworks.magicday.view.base.wheel.adapters.NumericWheelAdapter;

/**
 * 시간을 위한 picker 구현 Activity.
 */

public class MaTimePicker extends BaseActivity {

    /**
     * Position 0 is AM and 1 is PM, matching both the adapter array and the values of
     * Calendar.AM_PM.
     */
    private WheelView mAmPmWheelView = null;
    private WheelView mHourWheelView = null;
    private WheelView mMinuteWheelView = null;

    private Button mConfirmButton = null;

    /**
     * Assigned to the confirm button in onCreate; it switches on the view id, so only a click on
     * the confirm button produces a result.
     */
    private View.OnClickListener mClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            int idx = view.getId();
            switch (idx) {
                case R.id.confirmButton:
                    Intent it = new Intent();
                    int ampmPos   = mAmPmWheelView.getCurrentItem();
                    int hourPos   = mHourWheelView.getCurrentItem();
                    int minutsPos = mMinuteWheelView.getCurrentItem();
                    MaLog.d("BaseActivity", "onClick ampmPos = ", Integer.toString(ampmPos),
                            " hourPos = ", Integer.toString(hourPos),
                            " minutsPos = ", Integer.toString(minutsPos));
                    // Any position other than 0 maps to PM.
                    String ampm = ampmPos == 0 ? "AM" : "PM" ;
                    MaLog.d("BaseActivity", "onClick ampm = ", ampm);
                    it.putExtra("extra_am_pm", ampm);
                    // The hour wheel starts at 1, so the position is one less than the hour:
                    // position 6 returns hour 7.
                    it.putExtra("extra_hour", hourPos + 1);
                    // The minute wheel starts at 0, so the position equals the minute.
                    it.putExtra("extra_minute", minutsPos);

                    setResult(RESULT_OK, it);
                    finish();
                    overridePendingTransition(R.anim.slide_xdelta_stop, R.anim.slide_exit_bottom);
                    break;
            }
        }   // end of onClick()
    };  // end of mClickListener


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_time_picker);

        Window w = getWindow();
        // Fills the screen with a transparent background and dims what lies behind by 0.9, so the
        // picker shows as an overlay.
        w.setLayout(WindowManager.LayoutParams.MATCH_PARENT,
                WindowManager.LayoutParams.MATCH_PARENT);
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        WindowManager.LayoutParams lpWindow = getWindow().getAttributes();
        lpWindow.flags |= WindowManager.LayoutParams.FLAG_DIM_BEHIND;
        lpWindow.dimAmount = 0.9f;
        getWindow().setAttributes(lpWindow);

        // confirm 버튼 및 click listener 설정
        mConfirmButton = findViewById(R.id.confirmButton);
        mConfirmButton.setOnClickListener(mClickListener);

        // 테이블 컨트롤에 대한 설정을 해 준다.
        mAmPmWheelView   = findViewById(R.id.ampmWheelView);
        mHourWheelView   = findViewById(R.id.hourWheelView);
        mMinuteWheelView = findViewById(R.id.minuteWheelView);

        String[] ampm = {"AM", "PM"};
        ArrayWheelAdapter<String> ampmAdapter = new ArrayWheelAdapter<>(this, ampm);
        mAmPmWheelView.setViewAdapter(ampmAdapter);

        // "%02d" pads single digits, so the hours read 01 to 12 and the minutes 00 to 59.
        NumericWheelAdapter hourAdapter = new NumericWheelAdapter(this, 1, 12, "%02d");
        mHourWheelView.setViewAdapter(hourAdapter);

        NumericWheelAdapter minuteAdapter = new NumericWheelAdapter(this, 0, 59, "%02d");
        mMinuteWheelView.setViewAdapter(minuteAdapter);

        // 초기 상태를 설정을 해 준다....
        Intent it = getIntent();
        // -1 marks a value that was not supplied; getIntExtra also returns -1 for a missing key,
        // so both cases lead to the current-time fallback.
        int currentAmPm = -1;
        int currentHour = -1;
        int currentMinutes = -1;

        if (it != null) {
            currentAmPm   = it.getIntExtra("extra_default_time_am_pm", -1);
            currentHour   = it.getIntExtra("extra_default_time_hour", -1);
            currentMinutes = it.getIntExtra("extra_default_time_minute", -1);
        }

        Calendar calendar = Calendar.getInstance();

        if (currentAmPm != -1) {
            mAmPmWheelView.setCurrentItem(currentAmPm);
        } else {
            // Calendar.AM_PM is 0 for AM and 1 for PM, the same order as the wheel.
            mAmPmWheelView.setCurrentItem(calendar.get(Calendar.AM_PM));
        }

        if (currentHour != -1) {
            // A supplied value is used directly as a wheel position, not as a clock hour: 0
            // selects 1 o'clock.
            mHourWheelView.setCurrentItem(currentHour);
        } else {
            // Calendar.HOUR는 0~11 (0은 12시), wheel 인덱스 0은 1시
            mHourWheelView.setCurrentItem((calendar.get(Calendar.HOUR) + 11) % 12);
        }

        if (currentMinutes != -1) {
            mMinuteWheelView.setCurrentItem(currentMinutes);
        } else {
            // Minutes need no shift because the minute wheel's position equals the minute.
            mMinuteWheelView.setCurrentItem(calendar.get(Calendar.MINUTE));
        }

    }   // end of onCreate()


    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Same exit animation as confirm, so both ways of leaving look alike.
        overridePendingTransition(R.anim.slide_xdelta_stop, R.anim.slide_exit_bottom);
    }

}   // end of MaTimePicker
