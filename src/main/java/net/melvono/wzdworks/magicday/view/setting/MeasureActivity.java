/*
 * A settings page for choosing the weight unit, kg or lb, shown as two checkbox rows. onCreate
 * checks the row that matches the preference stored in AccountManager. Tapping the other unit
 * opens a yes/no dialog, and only a yes saves the new unit locally, sends it to the server when a
 * user name is stored, and moves the checkmark. Nothing is returned to the caller, and the back
 * button just finishes.
 */
package net.melvono.wzdworks.magicday.view.setting;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.cyrelix.android.widget.ScalableLayout;

import net.melvono.wzdworks.magicday.R;
import net.melvono.wzdworks.magicday.define.MagicDayConstant;
import net.melvono.wzdworks.magicday.manager.AccountManager;
import net.melvono.wzdworks.magicday.utility.MaResourceUtil;
import net.melvono.wzdworks.magicday.view.base.BaseActivity;
import net.melvono.wzdworks.magicday.view.base.MaDialogYesNo;
import net.melvono.wzdworks.magicday.view.base.MaDialogYesNoCallback;

public class MeasureActivity extends BaseActivity {
    private final String TAG = "MeasureActivity";

    private ImageButton mBackButton;

    private ScalableLayout mMeasureTitleLayout;
    private ScalableLayout mMeasureGuideLayout;
    private ScalableLayout mKgLayout;
    private ScalableLayout mLbLayout;
    private TextView mMeasureGuideTextView;
    private ImageButton mKgButton;
    private ImageButton mLbButtion;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_measure);

        mBackButton = (ImageButton) findViewById(R.id.backButton);
        mBackButton.setOnClickListener(mClickListener);

        mMeasureTitleLayout = (ScalableLayout) findViewById(R.id.measureTitleLayout);
        mMeasureGuideLayout = (ScalableLayout) findViewById(R.id.measureGuideLayout);

        mKgLayout = (ScalableLayout) findViewById(R.id.kgLayout);
        mLbLayout = (ScalableLayout) findViewById(R.id.lbLayout);

        mKgLayout.setOnClickListener(mClickListener);
        mLbLayout.setOnClickListener(mClickListener);

        mKgButton = (ImageButton) findViewById(R.id.kgButton);
        mKgButton.setOnClickListener(mClickListener);

        mLbButtion = (ImageButton) findViewById(R.id.lbButton);
        mLbButtion.setOnClickListener(mClickListener);

        // Only the exact strings kg and lb are matched; any other stored value leaves both
        // checkboxes as the layout inflated them.
        String getWeightUnit = AccountManager.getPreferenceMeasureWeight();
        if (getWeightUnit.equals("kg")) {
            measureInit(true);
        } else if (getWeightUnit.equals("lb")) {
            measureInit(false);
        }
    }

    /**
     * Sets the two checkboxes as a pair so that exactly one is on: true checks kg and false checks
     * lb.
     */
    private void measureInit(boolean setKg) {
        if (setKg) {
            mKgButton.setBackgroundResource(R.drawable.checkbox_on);
            mLbButtion.setBackgroundResource(R.drawable.checkbox_off);
        } else {
            mKgButton.setBackgroundResource(R.drawable.checkbox_off);
            mLbButtion.setBackgroundResource(R.drawable.checkbox_on);
        }
    }

    /**
     * Each unit can be reached both by its row and by its checkbox button, and both ids lead to
     * the same setMeasure call.
     */
    private View.OnClickListener mClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.backButton:
                    finish();
                    break;
                case R.id.kgLayout:
                case R.id.kgButton:
                    setMeasure("kg");
                    break;
                case R.id.lbLayout:
                case R.id.lbButton:
                    setMeasure("lb");
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Compares the tapped unit with the stored one first, so tapping the unit already chosen
     * returns without a dialog or any write.
     */
    private void setMeasure(final String measure) {
        String getWeightUnit = AccountManager.getPreferenceMeasureWeight();
        if (getWeightUnit.equals(measure)) {
            return;
        }

        String title = MaResourceUtil.getStringResource(mContext,
                R.string.setting_change_weight_unit);
        // The chosen unit string, kg or lb, is passed into the message format, so the dialog names
        // the unit being switched to.
        String message = String.format(MaResourceUtil.getStringResource(mContext,
                R.string.setting_chage_weight_unit_message), measure);
        String yesText = MaResourceUtil
                .getStringResource(mContext, R.string.btn_confirm);
        String noText = MaResourceUtil.getStringResource(mContext, R.string.btn_cancel);

        MaDialogYesNo dialog = new MaDialogYesNo(mContext, title, message, yesText, noText,
                new MaDialogYesNoCallback() {
                    @Override
                    public void onSelectYes() {
                        // setKg starts as true, so any unit other than lb is drawn as kg. From the
                        // listener, only kg and lb reach this point.
                        boolean setKg = true;
                        if (measure.equals("kg")) {
                            setKg = true;
                        } else if (measure.equals("lb")) {
                            setKg = false;
                        }
                        // The local preference is saved before the server call and whatever its
                        // outcome; the server call's success and failure callbacks do nothing.
                        AccountManager.setPreferenceMeasureWeight(measure);

                        String userId = AccountManager.getUserName();
                        // The server update runs only when a user name is stored; without one, the
                        // change stays local.
                        if (!TextUtils.isEmpty(userId)) {
                            AccountManager.updateWeightUnit(MagicDayConstant.sContext, measure,
                                    new AccountManager.OnAccountListener() {
                                        @Override
                                        public void onSuccess() {
                                        }

                                        @Override
                                        public void onFailure(long errorCode) {
                                        }
                                    });
                        }
                        // The checkboxes switch at once rather than after the server answers,
                        // because the request is not awaited.
                        measureInit(setKg);
                    }

                    // Cancelling leaves both the preference and the checkboxes as they were.
                    @Override
                    public void onSelectNo() {
                    }
                }, R.style.PopupDialog);
        dialog.show();
    }

}
