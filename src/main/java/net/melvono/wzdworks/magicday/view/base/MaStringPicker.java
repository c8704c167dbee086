/*
 * Shows a full-screen dimmed wheel of strings passed in by the caller, starts it on the entry
 * equal to the given current string, and returns the chosen string as the activity result.
 * onCreate reads the caller's array into mValues and builds the wheel adapter over that same
 * array, and clickStringPickerOk later indexes it with the wheel's current position, so wheel
 * positions and array indexes stay in step. The OK path and the back path both close with the same
 * slide-out animation.
 */
package net.melvono.wzdworks.magicday.view.base;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;

import java.util.Arrays;

import net.melvono.wzdworks.magicday.R;
import net.melvono.wzdworks.magicday.utility.MaLog;
import net.melvono.wzdworks.magicday.view.base.wheel.WheelView;
import net.melvono.wzdworks.magicday.view.base.wheel.adapters.ArrayWheelAdapter;

/**
 * 일반 문자열을 위한 picker 구현 Activity.
 */

public class MaStringPicker extends BaseActivity {

    /**
     * Found in onCreate and read again when OK is clicked to get the selected position.
     */
    private WheelView mStringWheel = null;

    /**
     * Starts as an empty array so the adapter has an array even without an intent; replaced by the
     * caller's array when an intent is present.
     */
    private String mValues[] = new String[0];


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_string_picker);

        // Fills the screen with a transparent background and dims what lies behind by 0.9, so the
        // picker shows as an overlay.
        getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT,
                WindowManager.LayoutParams.MATCH_PARENT);
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        WindowManager.LayoutParams lpWindow = getWindow().getAttributes();
        lpWindow.flags |= WindowManager.LayoutParams.FLAG_DIM_BEHIND;
        lpWindow.dimAmount = 0.9f;
        getWindow().setAttributes(lpWindow);

        // 테이블 컨트롤에 대한 설정을 해 준다.
        mStringWheel     = findViewById(R.id.stringWheelView);

        // Stays 0, the first entry, when no entry equals the current string or that extra is
        // absent.
        int currentIndex = 0;
        Intent it = getIntent();
        if (it != null) {
            mValues = it.getStringArrayExtra("extra_picker_string_array");
            // 초기 상태를 설정을 해 준다....
            String sCurrent = it.getStringExtra("extra_picker_current_string");
            // Linear search where the first equal entry wins, so with duplicates the earliest is
            // chosen: values {"A","B","B"} with current "B" give index 1. Null entries are
            // skipped.
            for (int i = 0; i < mValues.length; i++) {
                if (mValues[i] != null && mValues[i].equals(sCurrent)) {
                    currentIndex = i;
                    break;
                }
            }
            MaLog.d("BaseActivity", "onCreate mValues = ", Arrays.toString(mValues), " currentValue = ", sCurrent,
                    " currentIndex = ", Integer.toString(currentIndex));
        }

        ArrayWheelAdapter<String> wheelAdapter = new ArrayWheelAdapter<>(this, mValues);
        mStringWheel.setViewAdapter(wheelAdapter);
        mStringWheel.setCurrentItem(currentIndex);
    }

    /**
     * Click handler that returns the string at the wheel's position in mValues under
     * extra_picker_string with RESULT_OK.
     */
    public void clickStringPickerOk(View v) {
        Intent it = new Intent();
        int pos = mStringWheel.getCurrentItem();
        String values = mValues[pos];
        MaLog.d("BaseActivity", "onClick pos = ", Integer.toString(pos), " selectedString = ", values);
        it.putExtra("extra_picker_string", values);

        setResult(RESULT_OK, it);
        finish();
        // Called after finish() so the picker slides out toward the bottom instead of using the
        // default transition.
        overridePendingTransition(R.anim.slide_xdelta_stop, R.anim.slide_exit_bottom);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Same exit animation as the OK path, so both ways of leaving look alike.
        overridePendingTransition(R.anim.slide_xdelta_stop, R.anim.slide_exit_bottom);
    }


}   // end of MaStringPicker
