/*
 * Shows a full-screen dimmed activity with one numeric wheel and returns the chosen number to its
 * caller. onCreate reads the minimum, maximum and starting value from intent extras, builds a
 * NumericAdapter over that range and positions the wheel. The confirm button's listener converts
 * the wheel index back to a value, sets RESULT_OK and finishes. Wheel indexes are offsets from the
 * minimum, so each direction adds or subtracts mMinValue.
 */
package net.melvono.wzdworks.magicday.view.base;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager.LayoutParams;
import android.widget.Button;
import android.widget.TextView;

import net.melvono.wzdworks.magicday.R;
import net.melvono.wzdworks.magicday.utility.MaLog;
import net.melvono.wzdworks.magicday.view.base.wheel.WheelView;
import net.melvono.wzdworks.magicday.view.base.wheel.adapters.NumericWheelAdapter;

public class MaNumberPicker extends BaseActivity {
    
    // Main UI
    private WheelView mNumberWheel = null;
    private Button mConfirmButton = null;
    
    /**
     * These field defaults last only when getIntent() is null; otherwise each missing extra
     * becomes 0.
     */
    private int mMinValue = 0;
    private int mMaxValue = 100;
    private int mCurrentValue = 50;
    
    /**
     * Created with the instance, before onCreate, but it reads mNumberWheel only on a click, and a
     * click can happen only after onCreate has set the field and attached the listener.
     */
    private View.OnClickListener mClickListener = new View.OnClickListener() {
        public void onClick(View v) {
            // Only confirmButton is handled; any other view id does nothing.
            switch (v.getId()) {
                case R.id.confirmButton: {
                    Intent intent = new Intent();
                    
                    int pos = mNumberWheel.getCurrentItem();
                    
                    MaLog.d("BaseActivity", "onClick pos = ", Integer.toString(pos), " pos + mMinValue = ",
                            Integer.toString((pos + mMinValue)));
                    
                    // Example: with minimum 10, wheel index 7 returns 17.
                    intent.putExtra("extra_picker_number", pos + mMinValue);
                    setResult(Activity.RESULT_OK, intent);
                    finish();
                    // Called right after finish() so closing uses the slide-out animation.
                    overridePendingTransition(R.anim.slide_xdelta_stop,
                            R.anim.slide_exit_bottom);
                }
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        setContentView(R.layout.activity_number_picker);
        
        // set background & dim
        getWindow().setLayout(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        
        LayoutParams lpWindow = getWindow().getAttributes();
        lpWindow.flags = lpWindow.flags | LayoutParams.FLAG_DIM_BEHIND;
        lpWindow.dimAmount = 0.9f;
        getWindow().setAttributes(lpWindow);
        
        // main UI
        mNumberWheel = (WheelView)findViewById(R.id.numberWheelView);
        mConfirmButton = (Button)findViewById(R.id.confirmButton);
        
        mConfirmButton.setOnClickListener(mClickListener);
        
        Intent intent = getIntent();

        if (null != intent) {
            mMinValue = intent.getIntExtra("extra_picker_min_number", 0);
            // A missing max extra becomes 0, unlike the field's 100; if the minimum is also 0, the
            // range is the single value 0.
            mMaxValue = intent.getIntExtra("extra_picker_max_number", 0);
            mCurrentValue = intent.getIntExtra("extra_picker_current_number", 0);
            MaLog.d("BaseActivity", "onCreate mMinValue = ", Integer.toString(mMinValue), " mMaxValue = ",
                Integer.toString(mMaxValue), " mCurrentValue = ",
                Integer.toString(mCurrentValue));
        }
        
        // The last argument is only stored as currentValue; the wheel's starting position comes
        // from setCurrentItem below.
        NumericAdapter numberAdapter = new NumericAdapter(mContext, mMinValue,
                mMaxValue, 0);
        mNumberWheel.setViewAdapter(numberAdapter);
        
        // Converts the value to an index: minimum 10 and current 15 give index 5.
        mNumberWheel.setCurrentItem(mCurrentValue - mMinValue);
        
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Same exit animation as the confirm path; Back sets no result extras.
        overridePendingTransition(R.anim.slide_xdelta_stop, R.anim.slide_exit_bottom);
    }
    
    /**
     * Subclass of NumericWheelAdapter that only records the last index it was asked to render.
     */
    private class NumericAdapter extends NumericWheelAdapter {
        
        // Index of current item
        int currentItem;
        
        // Index of item to be highlighted
        int currentValue;
        
        /**
         * Constructor
         */
        public NumericAdapter(Context context, int minValue, int maxValue, int current) {
            super(context, minValue, maxValue);
            this.currentValue = current;
        }
        
        /**
         * Only delegates to the base styling.
         */
        protected void configureTextView(TextView view) {
            super.configureTextView(view);
        }
        
        public View getItem(int index, View cachedView, ViewGroup parent) {
            // Overwritten on every call, so it holds the most recently requested index, which need
            // not be the selected item.
            currentItem = index;
            return super.getItem(index, cachedView, parent);
        }
    }
}
