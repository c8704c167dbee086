/*
 * Lets the user pick one of six options for a reminder offset, same day or one to five days
 * before, and hands the choice back to the activity that started it. onCreate reads the starting
 * offset and an alarm-type flag from the launching Intent, attaches one shared click listener to
 * each row and to the confirm button, and draws the current choice through updateLayoutEnable. Row
 * taps only redraw the rows and store the offset in mBeforeDay. The confirm button is the only
 * place that returns it, as the BEFORE_DAY extra with RESULT_OK, before the activity finishes.
 */
package net.melvono.wzdworks.magicday.view.setting;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.cyrelix.android.widget.ScalableLayout;

import net.melvono.wzdworks.magicday.R;
import net.melvono.wzdworks.magicday.define.MagicDayConstant;
import net.melvono.wzdworks.magicday.utility.MaLog;
import net.melvono.wzdworks.magicday.utility.MaResourceUtil;
import net.melvono.wzdworks.magicday.view.base.BaseActivity;

/**
 * Shown as a dimmed overlay over the previous screen. Each row is a ScalableLayout holding a
 * TextView label and an ImageView checkbox, and the three field groups below are ordered alike,
 * from today through five days.
 */
public class BeforeDayActivity extends BaseActivity {
    private final String TAG = "BeforeDayActivity";

    private Button mConfirmButton;

    private ScalableLayout mTodayLayout;
    private ScalableLayout mOneLayout;
    private ScalableLayout mTwoLayout;
    private ScalableLayout mThreeLayout;
    private ScalableLayout mFourLayout;
    private ScalableLayout mFiveLayout;

    private TextView mTodayTextView;
    private TextView mOneTextView;
    private TextView mTwoTextView;
    private TextView mThreeTextView;
    private TextView mFourTextView;
    private TextView mFiveTextView;

    private ImageView mTodayImageView;
    private ImageView mOneImageView;
    private ImageView mTwoImageView;
    private ImageView mThreeImageView;
    private ImageView mFourImageView;
    private ImageView mFiveImageView;

    /**
     * Currently selected offset in days, 0 for the same day. It is set from the Intent,
     * overwritten by every row tap, and sent back on confirm; only the values 0 to 5 have a
     * matching row.
     */
    private int mBeforeDay = 0;
    /**
     * Chooses only the label of the zero-day row: true shows the same-day text, false shows the
     * pregnancy-start text. It defaults to true when the extra is absent.
     */
    private boolean mIsMensesAlarm = true;

    /**
     * All views must be looked up and labelled before updateLayoutEnable runs, because that method
     * writes to every text view and image view.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_before_day);
        // Stretches the window to full size and makes its background transparent, so the layout
        // draws over the previous screen, which FLAG_DIM_BEHIND then darkens at 0.9, where 1.0
        // would be fully black.
        getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // The attributes object is edited and then handed back through setAttributes; editing it
        // alone does not change the window.
        WindowManager.LayoutParams lpWindow = getWindow().getAttributes();
        lpWindow.flags |= WindowManager.LayoutParams.FLAG_DIM_BEHIND;
        lpWindow.dimAmount = 0.9f;
        getWindow().setAttributes(lpWindow);

        mConfirmButton = (Button) findViewById(R.id.confirmButton);
        mConfirmButton.setOnClickListener(mClickListener);

        mTodayLayout = (ScalableLayout) findViewById(R.id.todayLayout);
        mOneLayout = (ScalableLayout) findViewById(R.id.oneLayout);
        mTwoLayout = (ScalableLayout) findViewById(R.id.twoLayout);
        mThreeLayout = (ScalableLayout) findViewById(R.id.threeLayout);
        mFourLayout = (ScalableLayout) findViewById(R.id.fourLayout);
        mFiveLayout = (ScalableLayout) findViewById(R.id.fiveLayout);
        mTodayLayout.setOnClickListener(mClickListener);
        mOneLayout.setOnClickListener(mClickListener);
        mTwoLayout.setOnClickListener(mClickListener);
        mThreeLayout.setOnClickListener(mClickListener);
        mFourLayout.setOnClickListener(mClickListener);
        mFiveLayout.setOnClickListener(mClickListener);

        mTodayTextView = (TextView) findViewById(R.id.todayTextView);
        mOneTextView = (TextView) findViewById(R.id.oneTextView);
        // Rows one to five share one format string and differ only in the number passed in, so the
        // three-day row receives 3. The zero-day row is labelled later, from mIsMensesAlarm.
        mOneTextView.setText(String.format(MaResourceUtil.getStringResource(
                MagicDayConstant.sContext, R.string.setting_day_before), 1));
        mTwoTextView = (TextView) findViewById(R.id.twoTextView);
        mTwoTextView.setText(String.format(MaResourceUtil.getStringResource(
                MagicDayConstant.sContext, R.string.setting_day_before), 2));
        mThreeTextView = (TextView) findViewById(R.id.threeTextView);
        mThreeTextView.setText(String.format(MaResourceUtil.getStringResource(
                MagicDayConstant.sContext, R.string.setting_day_before), 3));
        mFourTextView = (TextView) findViewById(R.id.fourTextView);
        mFourTextView.setText(String.format(MaResourceUtil.getStringResource(
                MagicDayConstant.sContext, R.string.setting_day_before), 4));
        mFiveTextView = (TextView) findViewById(R.id.fiveTextView);
        mFiveTextView.setText(String.format(MaResourceUtil.getStringResource(
                MagicDayConstant.sContext, R.string.setting_day_before), 5));

        mTodayImageView = (ImageView) findViewById(R.id.todayImageView);
        mOneImageView = (ImageView) findViewById(R.id.oneImageView);
        mTwoImageView = (ImageView) findViewById(R.id.twoImageView);
        mThreeImageView = (ImageView) findViewById(R.id.threeImageView);
        mFourImageView = (ImageView) findViewById(R.id.fourImageView);
        mFiveImageView = (ImageView) findViewById(R.id.fiveImageView);

        // Both extras fall back to defaults when missing, giving offset 0 and the same-day label.
        // The offset is used as given, with no range check here.
        Intent intent = getIntent();
        if (intent != null) {
            mBeforeDay = intent.getIntExtra("BEFORE_DAY", 0);
            mIsMensesAlarm = intent.getBooleanExtra("is_menses_alarm", true);
            MaLog.d(TAG, " onCreate mBeforeDay = ", Integer.toString(mBeforeDay));
        }

        // Draws the starting selection. An offset outside 0 to 5 hits the default branch and
        // leaves every row as the layout inflated it.
        updateLayoutEnable(mBeforeDay);

        if (mIsMensesAlarm) {
            mTodayTextView.setText(MaResourceUtil.getStringResource(mContext,
                    R.string.setting_same_day));
        } else {
            mTodayTextView.setText(MaResourceUtil.getStringResource(mContext,
                    R.string.setting_pregnancy_start_day));
        }
    }

    /**
     * Records day as the selection, then restyles all six rows so that exactly one has the on
     * colour and checkbox_on, while the rest get the off colour and checkbox_off. Every case sets
     * all twelve views, so the result does not depend on what was shown before. For day 3, only
     * the three-day row is on. Both colours are read again on each call.
     */
    private void updateLayoutEnable(int day) {
        mBeforeDay = day;
        int textColorOn = getResources().getColor(R.color.color_545454);
        int textColorOff = getResources().getColor(R.color.color_4d545454);

        switch (mBeforeDay) {
            case 0:
                mTodayTextView.setTextColor(textColorOn);
                mTodayImageView.setImageResource(R.drawable.checkbox_on);
                mOneTextView.setTextColor(textColorOff);
                mOneImageView.setImageResource(R.drawable.checkbox_off);
                mTwoTextView.setTextColor(textColorOff);
                mTwoImageView.setImageResource(R.drawable.checkbox_off);
                mThreeTextView.setTextColor(textColorOff);
                mThreeImageView.setImageResource(R.drawable.checkbox_off);
                mFourTextView.setTextColor(textColorOff);
                mFourImageView.setImageResource(R.drawable.checkbox_off);
                mFiveTextView.setTextColor(textColorOff);
                mFiveImageView.setImageResource(R.drawable.checkbox_off);
                break;
            case 1:
                mTodayTextView.setTextColor(textColorOff);
                mTodayImageView.setImageResource(R.drawable.checkbox_off);
                mOneTextView.setTextColor(textColorOn);
                mOneImageView.setImageResource(R.drawable.checkbox_on);
                mTwoTextView.setTextColor(textColorOff);
                mTwoImageView.setImageResource(R.drawable.checkbox_off);
                mThreeTextView.setTextColor(textColorOff);
                mThreeImageView.setImageResource(R.drawable.checkbox_off);
                mFourTextView.setTextColor(textColorOff);
                mFourImageView.setImageResource(R.drawable.checkbox_off);
                mFiveTextView.setTextColor(textColorOff);
                mFiveImageView.setImageResource(R.drawable.checkbox_off);
                break;
            case 2:
                mTodayTextView.setTextColor(textColorOff);
                mTodayImageView.setImageResource(R.drawable.checkbox_off);
                mOneTextView.setTextColor(textColorOff);
                mOneImageView.setImageResource(R.drawable.checkbox_off);
                mTwoTextView.setTextColor(textColorOn);
                mTwoImageView.setImageResource(R.drawable.checkbox_on);
                mThreeTextView.setTextColor(textColorOff);
                mThreeImageView.setImageResource(R.drawable.checkbox_off);
                mFourTextView.setTextColor(textColorOff);
                mFourImageView.setImageResource(R.drawable.checkbox_off);
                mFiveTextView.setTextColor(textColorOff);
                mFiveImageView.setImageResource(R.drawable.checkbox_off);
                break;
            case 3:
                mTodayTextView.setTextColor(textColorOff);
                mTodayImageView.setImageResource(R.drawable.checkbox_off);
                mOneTextView.setTextColor(textColorOff);
                mOneImageView.setImageResource(R.drawable.checkbox_off);
                mTwoTextView.setTextColor(textColorOff);
                mTwoImageView.setImageResource(R.drawable.checkbox_off);
                mThreeTextView.setTextColor(textColorOn);
                mThreeImageView.setImageResource(R.drawable.checkbox_on);
                mFourTextView.setTextColor(textColorOff);
                mFourImageView.setImageResource(R.drawable.checkbox_off);
                mFiveTextView.setTextColor(textColorOff);
                mFiveImageView.setImageResource(R.drawable.checkbox_off);
                break;
            case 4:
                mTodayTextView.setTextColor(textColorOff);
                mTodayImageView.setImageResource(R.drawable.checkbox_off);
                mOneTextView.setTextColor(textColorOff);
                mOneImageView.setImageResource(R.drawable.checkbox_off);
                mTwoTextView.setTextColor(textColorOff);
                mTwoImageView.setImageResource(R.drawable.checkbox_off);
                mThreeTextView.setTextColor(textColorOff);
                mThreeImageView.setImageResource(R.drawable.checkbox_off);
                mFourTextView.setTextColor(textColorOn);
                mFourImageView.setImageResource(R.drawable.checkbox_on);
                mFiveTextView.setTextColor(textColorOff);
                mFiveImageView.setImageResource(R.drawable.checkbox_off);
                break;
            case 5:
                mTodayTextView.setTextColor(textColorOff);
                mTodayImageView.setImageResource(R.drawable.checkbox_off);
                mOneTextView.setTextColor(textColorOff);
                mOneImageView.setImageResource(R.drawable.checkbox_off);
                mTwoTextView.setTextColor(textColorOff);
                mTwoImageView.setImageResource(R.drawable.checkbox_off);
                mThreeTextView.setTextColor(textColorOff);
                mThreeImageView.setImageResource(R.drawable.checkbox_off);
                mFourTextView.setTextColor(textColorOff);
                mFourImageView.setImageResource(R.drawable.checkbox_off);
                mFiveTextView.setTextColor(textColorOn);
                mFiveImageView.setImageResource(R.drawable.checkbox_on);
                break;
            // An out-of-range value has already been stored in mBeforeDay above, so confirm
            // returns it unchanged even though no row looks selected.
            default:
                break;
        }
    }

    /**
     * One listener serves the six rows and the confirm button, which it tells apart by view id.
     * Each row id maps to a fixed offset, from 0 for today up to 5.
     */
    private View.OnClickListener mClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {

            switch (v.getId()) {
                case R.id.todayLayout:
                    updateLayoutEnable(0);
                    break;
                case R.id.oneLayout:
                    updateLayoutEnable(1);
                    break;
                case R.id.twoLayout:
                    updateLayoutEnable(2);
                    break;
                case R.id.threeLayout:
                    updateLayoutEnable(3);
                    break;
                case R.id.fourLayout:
                    updateLayoutEnable(4);
                    break;
                case R.id.fiveLayout:
                    updateLayoutEnable(5);
                    break;
                // Only this path sets a result. Leaving the activity any other way, such as with
                // the back key, returns to the caller without the BEFORE_DAY extra.
                case R.id.confirmButton:
                    Intent intent = new Intent();
                    // Sends whatever was stored last: the value from the Intent, or the last row
                    // tapped. With no taps, the starting offset goes back unchanged.
                    intent.putExtra("BEFORE_DAY", mBeforeDay);
                    setResult(RESULT_OK, intent);
                    finish();
                    break;
                default:
                    break;
            }
        }
    };

}
