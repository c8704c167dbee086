/*
 * Settings screen for the menses cycle, the menses term and the auto-average switch, all stored in
 * preferences. onCreate wires one shared click listener, fills the rows with the averages and the
 * stored values, and colors the switch from the stored flag. Tapping a row opens a number picker
 * for a result. onActivityResult saves the picked value and shows it; for the cycle, it also
 * recomputes dates and alarms when auto average is off. The switch toggles the stored flag and
 * asks for confirmation only when turning it on. Each toggle pushes the current cycle and term to
 * the analytics cohorts, recomputes dates and resets alarms.
 */
package net.melvono.wzdworks.magicday.view.setting;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.igaworks.adbrix.IgawAdbrix;
import com.igaworks.adbrix.interfaces.ADBrixInterface;
import com.cyrelix.android.widget.ScalableLayout;

import net.melvono.wzdworks.magicday.R;
import net.melvono.wzdworks.magicday.alarm.MagicDayAlarmManager;
import net.melvono.wzdworks.magicday.define.MagicDayConstant;
import net.melvono.wzdworks.magicday.manager.PeriodManager;
import net.melvono.wzdworks.magicday.utility.MaPreference;
import net.melvono.wzdworks.magicday.utility.MaResourceUtil;
import net.melvono.wzdworks.magicday.view.base.BaseActivity;
import net.melvono.wzdworks.magicday.view.base.MaDialogYesNoCallback;
import net.melvono.wzdworks.magicday.view.base.MaNumberPicker;

/******
 * 자동 평균 설정 Activity Class
 *
 */


public class AutoAverageActivity extends BaseActivity  {


    private ImageButton mBackButton = null;

    /**
     * The average rows keep their normal colors only while auto average is on; otherwise
     * setAutoButtonState switches them to the color_4d variants.
     */
    private TextView mAverageCycleTitleTextView = null;
    private TextView mAverageCycleTextView = null;

    private TextView mAverageTermTitleTextView = null;
    private TextView mAverageTermTextView = null;

    /**
     * Tapping either layout opens the number picker for the manual cycle or term.
     */
    private ScalableLayout mCycleLayout = null;
    private ScalableLayout mTermLayout = null;

    /**
     * Show the manually entered values, which are read with defaults of 28 and 5.
     */
    private TextView mMensesCycleTextView = null;
    private TextView mMensesTermTextView = null;

    private ImageButton mAutoAverageButton = null;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_auto_calc);

        mBackButton = (ImageButton) findViewById(R.id.backButton);
        mBackButton.setOnClickListener(mClickListener);

        mAverageCycleTitleTextView = (TextView) findViewById(R.id.averageCycleTitleTextView);
        mAverageCycleTextView = (TextView) findViewById(R.id.averageCycleTextView);

        mAverageTermTitleTextView = (TextView) findViewById(R.id.averageTermTitleTextView);
        mAverageTermTextView = (TextView) findViewById(R.id.averageTermTextView);

        mCycleLayout = (ScalableLayout) findViewById(R.id.cycleLayout);
        mTermLayout = (ScalableLayout) findViewById(R.id.termLayout);

        mCycleLayout.setOnClickListener(mClickListener);
        mTermLayout.setOnClickListener(mClickListener);

        mMensesCycleTextView = (TextView) findViewById(R.id.mensesCycleTextView);
        mMensesTermTextView = (TextView) findViewById(R.id.mensesTermTextView);

        mAutoAverageButton = (ImageButton) findViewById(R.id.autoAverageButton);
        mAutoAverageButton.setOnClickListener(mClickListener);

        setAverageMensesInfo();
        setMensesInfo();
        setAutoButtonState();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // A cancelled picker changes nothing. Request code 5 is the cycle picker and 6 the term
        // picker, matching the startActivityForResult calls in the click listener.
        if ( resultCode == RESULT_OK ) {
            switch ( requestCode ) {
                case 5: {

                    // The default 0 is used only if the picker returned no number; the picker
                    // itself was opened with a range of 1 to 365.
                    int cycle = data.getIntExtra("extra_picker_number", 0);

                    // 주기 저장
                    MaPreference.setPreferences(MagicDayConstant.sContext, "menses_cycle", cycle);

                    String day_unit = MaResourceUtil.getStringResource(MagicDayConstant.sContext, R.string.input_day_unit);

                    // For example, a cycle of 30 becomes "30" followed by the day-unit string.
                    String str_cycle = String.format("%d%s", cycle, day_unit);
                    mMensesCycleTextView.setText(str_cycle);

                    // Re-reads the averages so the top rows reflect the state after the save.
                    setAverageMensesInfo();


                    // The manual cycle drives the calculations only while auto average is off, so
                    // only then are the cycle, the date steps and the alarms recomputed, in that
                    // order. With auto average on, the saved value is only displayed.
                    boolean is_average_cycle = MaPreference.getPreferences(MagicDayConstant.sContext, "is_average_menses_cycle", false);
                    if ( is_average_cycle == false ) {
                        // 평균계산이 false 인 경우
                        PeriodManager.calMensesCycle();

                        // 주기, 생리일수 등을 다시 계산한다
                        PeriodManager.calcDateStep(MagicDayConstant.sContext);

                        // Alarm 설정
                        MagicDayAlarmManager.resetAlarm(MagicDayConstant.sContext);
                    }
                    break;
                }
                case 6: {

                    // Unlike the cycle branch, a new term is only saved and shown; it triggers no
                    // recalculation or alarm reset here.
                    int term  = data.getIntExtra("extra_picker_number", 0);

                    // 생리일수 저장
                    MaPreference.setPreferences(MagicDayConstant.sContext, "menses_term", term);

                    String day_unit = MaResourceUtil.getStringResource(MagicDayConstant.sContext, R.string.input_day_unit);

                    String str_term = String.format("%d%s", term, day_unit);
                    mMensesTermTextView.setText(str_term);

                    break;
                }
            }

        }
    }

    /**
     * Works from the inverse of the stored flag. If the flag is false, the target state is on and
     * needs confirmation; if it is true, the target is off and is applied at once.
     */
    private void setAutoAverage(){
        boolean is_auto_average = MaPreference.getPreferences(MagicDayConstant.sContext, "is_average_menses_cycle", false);
        // Flips the value: a stored false gives true, and a stored true gives false.
        is_auto_average = (is_auto_average == true ? false : true);

        if ( is_auto_average == true ) {
            String strTitle = MaResourceUtil.getStringResource(MagicDayConstant.sContext, R.string.setting_auto_average_use);
            String strMessage = MaResourceUtil.getStringResource(MagicDayConstant.sContext, R.string.setting_auto_average_use_message);
            // The yes callback does all the work. Until yes is chosen the preference is unchanged,
            // and choosing no leaves everything as it was.
            AverageConfirmDialog averageConfirmDialog = new AverageConfirmDialog(mContext, strTitle, strMessage, new MaDialogYesNoCallback() {
                @Override
                public void onSelectYes() {
                    // 자동 평균 사용 설정
                    MaPreference.setPreferences(MagicDayConstant.sContext, "is_average_menses_cycle", true);

                    // Auto avg 버튼의 상태를 바꾼다
                    setAutoButtonState();

                    // 평균 생리주기를 화면에 업데이트 한다
                    setAverageMensesInfo();

                    // Adbrix cohort 에 생리 주기와 생리일수를 설정한다
                    int cycle = PeriodManager.getMensesCycle(MagicDayConstant.sContext);
                    int term = PeriodManager.getMensesTerm(MagicDayConstant.sContext);
                    // Cohort 1 receives the cycle and cohort 2 the term, both as decimal strings;
                    // for example, 28 becomes "28". Both are read after the flag has been written,
                    // and the dates and then the alarms are recomputed afterwards, so every step
                    // sees the new setting.
                    IgawAdbrix.setCustomCohort(ADBrixInterface.CohortVariable.COHORT_1, Integer.toString(cycle));
                    IgawAdbrix.setCustomCohort(ADBrixInterface.CohortVariable.COHORT_2, Integer.toString(term));

                    // 주기, 생리일수 등을 다시 계산한다
                    PeriodManager.calcDateStep(MagicDayConstant.sContext);

                    // 변경된 주기에 따라 알람이 다시 설정되도록 한다
                    MagicDayAlarmManager.resetAlarm(MagicDayConstant.sContext);
                }

                @Override
                public void onSelectNo() {
                    // 사용안함을 선택한 경우
                    //   아무 액션을 취하지 않는다
                }
            });

            // show() only displays the dialog; the preference is written later, in onSelectYes.
            averageConfirmDialog.show();
        }
        else {
            // 자동 평균 사용 중지 설정
            MaPreference.setPreferences(MagicDayConstant.sContext, "is_average_menses_cycle", false);

            // Auto avg 버튼의 상태를 바꾼다
            setAutoButtonState();

            // Adbrix cohort 에 생리 주기와 생리일수를 설정한다
            int cycle = PeriodManager.getMensesCycle(MagicDayConstant.sContext);
            // The turn-off path mirrors the yes path but does not refresh the average rows.
            int term = PeriodManager.getMensesTerm(MagicDayConstant.sContext);
            IgawAdbrix.setCustomCohort(ADBrixInterface.CohortVariable.COHORT_1, Integer.toString(cycle));
            IgawAdbrix.setCustomCohort(ADBrixInterface.CohortVariable.COHORT_2, Integer.toString(term));

            // 주기, 생리일수 등을 다시 계산한다
            PeriodManager.calcDateStep(MagicDayConstant.sContext);

            // 변경된 주기에 따라 알람이 다시 설정되도록 한다
            MagicDayAlarmManager.resetAlarm(MagicDayConstant.sContext);
        }
    }
    /**
     * Reads both averages from PeriodManager rather than from preferences, and formats each one as
     * the number followed by the day-unit resource.
     */
    private void setAverageMensesInfo(){
        int nAverageCycle = PeriodManager.getMensesCycleAverage(MagicDayConstant.sContext);
        int nAverageTerm  = PeriodManager.getMensesTermAverage(MagicDayConstant.sContext);

        String day_unit = MaResourceUtil.getStringResource(MagicDayConstant.sContext, R.string.input_day_unit);

        String str_cycle = String.format("%d%s", nAverageCycle, day_unit);
        String str_term = String.format("%d%s", nAverageTerm, day_unit);

        mAverageCycleTextView.setText(str_cycle);
        mAverageTermTextView.setText(str_term);
    }

    /**
     * The defaults 28 and 5 apply when nothing is stored yet; the pickers use the same defaults as
     * their starting values.
     */
    private void setMensesInfo(){
        int cycle = MaPreference.getPreferences(MagicDayConstant.sContext, "menses_cycle", 28);
        int term = MaPreference.getPreferences(MagicDayConstant.sContext, "menses_term", 5);

        String day_unit = MaResourceUtil.getStringResource(MagicDayConstant.sContext, R.string.input_day_unit);

        String str_cycle = String.format("%d%s", cycle, day_unit);
        String str_term = String.format("%d%s", term, day_unit);

        mMensesCycleTextView.setText(str_cycle);
        mMensesTermTextView.setText(str_term);
    }

    /**
     * Only reads the flag, so the caller must save the flag first, as both toggle paths do, or the
     * switch shows the old state.
     */
    private void setAutoButtonState(){
        boolean is_auto_average = MaPreference.getPreferences(MagicDayConstant.sContext, "is_average_menses_cycle", false);
        if ( is_auto_average == true ) {
            mAutoAverageButton.setBackgroundResource(R.drawable.switch_on);

            mAverageCycleTitleTextView.setTextColor(getResources().getColor(R.color.color_545454));
            mAverageCycleTextView.setTextColor(getResources().getColor(R.color.color_bab7b4));
            mAverageTermTitleTextView.setTextColor(getResources().getColor(R.color.color_545454));
            mAverageTermTextView.setTextColor(getResources().getColor(R.color.color_bab7b4));
        }
        else {
            mAutoAverageButton.setBackgroundResource(R.drawable.switch_off);

            mAverageCycleTitleTextView.setTextColor(getResources().getColor(R.color.color_4d545454));
            mAverageCycleTextView.setTextColor(getResources().getColor(R.color.color_4dbab7b4));
            mAverageTermTitleTextView.setTextColor(getResources().getColor(R.color.color_4d545454));
            mAverageTermTextView.setTextColor(getResources().getColor(R.color.color_4dbab7b4));
        }
    }

    /**
     * One listener is shared by the back button, the switch and the two row layouts, and it
     * dispatches on the view id.
     */
    private View.OnClickListener mClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            switch ( v.getId() ) {
                case R.id.backButton: {
                    finish();
                    break;
                }
                case R.id.autoAverageButton: {
                    setAutoAverage();
                    break;
                }
                case R.id.cycleLayout: {

                    Intent intent = new Intent(mContext, MaNumberPicker.class);

                    // Picker에 표시할 numbers를 지정해준다
                    intent.putExtra("extra_picker_min_number", 1);
                    // The cycle picker allows 1 to 365 days and starts on the stored cycle, which
                    // defaults to 28.
                    intent.putExtra("extra_picker_max_number", 365);
                    int cur_number = MaPreference.getPreferences(MagicDayConstant.sContext, "menses_cycle", 28);
                    intent.putExtra("extra_picker_current_number", cur_number);

                    // The result comes back through onActivityResult with request code 5.
                    startActivityForResult(intent, 5);

                    break;
                }
                case R.id.termLayout: {
                    Intent intent = new Intent(mContext, MaNumberPicker.class);

                    // Picker에 표시할 numbers를 지정해준다
                    intent.putExtra("extra_picker_min_number", 1);
                    // The term picker allows 1 to 30 days and starts on the stored term, which
                    // defaults to 5.
                    intent.putExtra("extra_picker_max_number", 30);
                    int cur_number = MaPreference.getPreferences(MagicDayConstant.sContext, "menses_term", 5);
                    intent.putExtra("extra_picker_current_number", cur_number);

                    // The result comes back through onActivityResult with request code 6.
                    startActivityForResult(intent, 6);
                    break;
                }
            }
        }
    };
}
