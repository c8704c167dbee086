/*
 * Shows a full-screen dimmed overlay activity with four wheels (day offset, AM/PM, hour and
 * minute) and returns the picked values to the activity that started it. onCreate reads optional
 * defaults from the launching intent, builds one adapter per wheel and positions each wheel. Any
 * time extra left at -1 falls back to the current clock time. clickAlarmTimePickerClose then reads
 * the wheel positions, converts them to result extras and finishes with RESULT_OK; it relies on
 * onCreate having assigned the wheels first. Closing with Back sets no result extras and uses the
 * same slide-out animation.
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
import net.melvono.wzdworks.magicday.define.OnceConstant;
import net.melvono.wzdworks.magicday.utility.MaLog;
import net.melvono.wzdworks.magicday.utility.MaResourceUtil;
import net.melvono.wzdworks.magicday.view.base.wheel.WheelView;
import net.melvono.wzdworks.magicday.view.base.wheel.adapters.ArrayWheelAdapter;
import net.melvono.wzdworks.magicday.view.base.wheel.adapters.NumericWheelAdapter;

public class MaAlarmTimePicker extends BaseActivity {
    
    // Main UI
    private WheelView mBeforeDayWheelView = null;
    private WheelView mAmPmWheelView = null;
    private WheelView mHourWheelView = null;
    private WheelView mMinuteWheelView = null;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        setContentView(R.layout.activity_alarm_time_picker);
        
        // set background & dim
        getWindow().setLayout(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        // A transparent window background leaves only the layout's own views drawn, so the dimmed
        // screen behind shows through around them.
        getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        
        LayoutParams lpWindow = getWindow().getAttributes();
        // OR-ing keeps the window's existing flags; FLAG_DIM_BEHIND with dimAmount 0.9 darkens
        // everything behind this window almost to black.
        lpWindow.flags = lpWindow.flags | LayoutParams.FLAG_DIM_BEHIND;
        lpWindow.dimAmount = 0.9f;
        getWindow().setAttributes(lpWindow);
        
        // main UI
        mBeforeDayWheelView = (WheelView)findViewById(R.id.beforeDayWheelView);
        mAmPmWheelView = (WheelView)findViewById(R.id.ampmWheelView);
        mHourWheelView = (WheelView)findViewById(R.id.hourWheelView);
        mMinuteWheelView = (WheelView)findViewById(R.id.minuteWheelView);
        
        // Defaults used when there is no intent: day offset 1, and -1 for each time part, which
        // later means take it from the current time.
        int defBeforeDay = 1;
        int defAlarmAmPm = -1;
        int defAlarmHour = -1;
        int defAlarmMinute = -1;
        // -1 matches no type, so any value other than 4 gets the same-day-plus-days-before list.
        int alarmType = -1;
        
        Intent intent = getIntent();
        // Captured once so the AM/PM, hour and minute fallbacks all come from the same instant.
        Calendar defCal = Calendar.getInstance();
        
        if (null != intent) {
            alarmType = intent.getIntExtra("extra_alarm_type", -1);
            // Missing extras get the same defaults as the locals above, so an intent without
            // extras behaves like a null intent.
            defBeforeDay = intent.getIntExtra("extra_default_before_day", 1);
            defAlarmAmPm = intent.getIntExtra("extra_default_time_am_pm", -1);
            defAlarmHour = intent.getIntExtra("extra_default_time_hour", -1);
            defAlarmMinute = intent.getIntExtra("extra_default_time_minute", -1);
        }
        
        String[] list;
        
        // alarm type 4 counts days after instead of days before
        if (4 == alarmType) {
            // Five entries formatted with 1 to 5, so index 0 is the first day after and there is
            // no zero-day entry.
            list = new String[] {String.format(MaResourceUtil.getStringResource(
                                    OnceConstant.sContext, R.string.setting_day_after), 1),
                                String.format(MaResourceUtil.getStringResource(
                                    OnceConstant.sContext, R.string.setting_day_after), 2),
                                String.format(MaResourceUtil.getStringResource(
                                    OnceConstant.sContext, R.string.setting_day_after), 3),
                                String.format(MaResourceUtil.getStringResource(
                                    OnceConstant.sContext, R.string.setting_day_after), 4),
                                String.format(MaResourceUtil.getStringResource(
                                    OnceConstant.sContext, R.string.setting_day_after), 5)};
            
            // Shifts the incoming day count onto this list's indexes because the list lacks a
            // same-day entry: the default 1 becomes index 0, the first day-after entry.
            defBeforeDay = defBeforeDay - 1;
        }
        else {
            // Six entries: index 0 is the same day and index n is n days before, so here the day
            // count and the wheel index coincide.
            list = new String[] {MaResourceUtil.getStringResource(mContext, R.string.setting_same_day),
                                String.format(MaResourceUtil.getStringResource(
                                        OnceConstant.sContext, R.string.setting_day_before), 1),
                                String.format(MaResourceUtil.getStringResource(
                                        OnceConstant.sContext, R.string.setting_day_before), 2),
                                String.format(MaResourceUtil.getStringResource(
                                        OnceConstant.sContext, R.string.setting_day_before), 3),
                                String.format(MaResourceUtil.getStringResource(
                                        OnceConstant.sContext, R.string.setting_day_before), 4),
                                String.format(MaResourceUtil.getStringResource(
                                        OnceConstant.sContext, R.string.setting_day_before), 5)};
        }
        
        ArrayWheelAdapter<String> beforeDayAdapter = new ArrayWheelAdapter<String>(this, list);
        mBeforeDayWheelView.setViewAdapter(beforeDayAdapter);
        
        ArrayWheelAdapter<String> ampmAdapter = new ArrayWheelAdapter<String>(this, new String[]{"AM",
                "PM"});
        mAmPmWheelView.setViewAdapter(ampmAdapter);
        
        // Items are the numbers 1 to 12 shown with two digits, so wheel index i shows hour i + 1;
        // the close handler adds the 1 back.
        NumericWheelAdapter hourAdapter = new NumericWheelAdapter(this, 1, 12, "%02d");
        mHourWheelView.setViewAdapter(hourAdapter);
        
        // Index equals the minute value, 0 to 59, so minutes need no conversion in either
        // direction.
        NumericWheelAdapter minuteAdapter = new NumericWheelAdapter(this, 0, 59, "%02d");
        mMinuteWheelView.setViewAdapter(minuteAdapter);
        
        // set current
        mBeforeDayWheelView.setCurrentItem(defBeforeDay);
        
        if (-1 != defAlarmAmPm) {
            // The extra is used directly as a wheel index: 0 selects AM and 1 selects PM.
            mAmPmWheelView.setCurrentItem(defAlarmAmPm);
        }
        else {
            // Calendar.AM_PM is 0 for AM and 1 for PM, which matches the adapter order.
            mAmPmWheelView.setCurrentItem(defCal.get(Calendar.AM_PM));
        }
        
        // Example for the fallback: Calendar.HOUR 3 gives (3 + 11) % 12 = 2, item "03"; HOUR 0
        // gives 11, item "12".
        if (-1 != defAlarmHour) {
            // Taken as an index, not an hour value: 0 selects "01" and 11 selects "12".
            mHourWheelView.setCurrentItem(defAlarmHour);
        }
        else {
            // hour 0 is shown as 12, the last item
            mHourWheelView.setCurrentItem((defCal.get(Calendar.HOUR) + 11) % 12);
        }
        
        if (-1 != defAlarmMinute) {
            mMinuteWheelView.setCurrentItem(defAlarmMinute);
        }
        else {
            mMinuteWheelView.setCurrentItem(defCal.get(Calendar.MINUTE));
        }
    }
    
    /**
     * Reads all four wheels and turns their indexes into result extras; the View argument is not
     * used.
     */
    public void clickAlarmTimePickerClose(View v) {
        Intent intent = new Intent();
        
        int beforeDayPos = mBeforeDayWheelView.getCurrentItem();
        int ampmPos = mAmPmWheelView.getCurrentItem();
        int hourPos = mHourWheelView.getCurrentItem();
        int minutePos = mMinuteWheelView.getCurrentItem();

        MaLog.d("BaseActivity", "onClick beforeDay = ", Integer.toString(beforeDayPos),
                " ampmPos = ", Integer.toString(ampmPos), " hourPos = ",
                Integer.toString(hourPos), " minutePos = ", Integer.toString(minutePos));
        
        // Only index 0 yields "AM"; every other position is reported as "PM".
        String ampm = "AM";
        
        if (0 == ampmPos) {
            ampm = "AM";
        }
        else {
            ampm = "PM";
        }
        
        MaLog.d("BaseActivity", "onClick ampm = ", ampm);
        
        // Sent as the raw wheel index, so its meaning depends on the list built in onCreate: for
        // alarm type 4 index 0 is one day after, otherwise index 0 is the same day.
        intent.putExtra("extra_before_day", beforeDayPos);
        intent.putExtra("extra_am_pm", ampm);
        // Converts the zero-based index back to the displayed hour, e.g. index 11 returns 12.
        intent.putExtra("extra_hour", hourPos + 1);
        intent.putExtra("extra_minute", minutePos);

        // The result is set before finish() so the caller receives RESULT_OK together with these
        // extras.
        setResult(Activity.RESULT_OK, intent);

        finish();
        // Called right after finish() so closing uses this slide-out animation instead of the
        // default one.
        overridePendingTransition(R.anim.slide_xdelta_stop, R.anim.slide_exit_bottom);
    }
    
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Back leaves without calling setResult, so the caller gets no extras; the exit animation
        // matches the close path.
        overridePendingTransition(R.anim.slide_xdelta_stop, R.anim.slide_exit_bottom);
    }
}
