/*
 * Collects the terms consents on one screen and hands them back to the caller. The five checkboxes
 * are looked up once in onCreate. The all box copies its state onto the four item boxes, and the
 * detail buttons open AppTermsDetailActivity on the chosen document. The confirm handler refuses
 * to finish until both required boxes are checked, then packs the four choices into the result
 * intent.
 */
package net.melvono.wzdworks.magicday.view.terms;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import net.melvono.wzdworks.magicday.R;
import net.melvono.wzdworks.magicday.view.base.BaseActivity;
import net.melvono.wzdworks.magicday.view.base.MaToast;

/**
 * Terms agreement: terms of use and privacy are required, marketing and night push optional.
 * Returns RESULT_OK with the booleans TOS, PRIVACY, MARKETING and NIGHT (request 7724).
 */
public class AppTermsActivity extends BaseActivity {

    private CheckBox mAllCheckBox = null;
    private CheckBox mTosCheckBox = null;
    private CheckBox mPrivacyCheckBox = null;
    private CheckBox mMarketingCheckBox = null;
    private CheckBox mNightCheckBox = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_app_terms);

        mAllCheckBox = (CheckBox) findViewById(R.id.termsAllCheckBox);
        mTosCheckBox = (CheckBox) findViewById(R.id.termsTosCheckBox);
        mPrivacyCheckBox = (CheckBox) findViewById(R.id.termsPrivacyCheckBox);
        mMarketingCheckBox = (CheckBox) findViewById(R.id.termsMarketingCheckBox);
        mNightCheckBox = (CheckBox) findViewById(R.id.termsNightCheckBox);

        // Reads the all box after the click has toggled it; ticking an item box by hand leaves the
        // all box unchanged.
        mAllCheckBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                boolean checked = mAllCheckBox.isChecked();
                mTosCheckBox.setChecked(checked);
                mPrivacyCheckBox.setChecked(checked);
                mMarketingCheckBox.setChecked(checked);
                mNightCheckBox.setChecked(checked);
            }
        });
    }

    public void clickTermsDetail(View v) {
        Intent intent = new Intent(this, AppTermsDetailActivity.class);
        // Any view other than the terms-of-service detail button opens the privacy policy.
        intent.putExtra("titleResId", v.getId() == R.id.termsTosDetailButton
                ? R.string.app_terms_of_service : R.string.app_privacy_policy);
        startActivity(intent);
    }

    public void clickTermsConfirm(View v) {
        // With either required box clear, a toast is shown and the screen stays open with no
        // result set.
        if (!mTosCheckBox.isChecked() || !mPrivacyCheckBox.isChecked()) {
            MaToast.show(mContext, R.string.app_terms_need_required);
            return;
        }
        Intent data = new Intent();
        // Written as literal true because the guard above has already returned unless both
        // required boxes are checked.
        data.putExtra(AppTermsUtils.KEY_0_SUB_TERMS_OF_USE, true);
        data.putExtra(AppTermsUtils.KEY_1_SUB_PRIVACY_AND_POLICY, true);
        data.putExtra(AppTermsUtils.KEY_3_SUB_MARKETING_RECEIVE, mMarketingCheckBox.isChecked());
        data.putExtra(AppTermsUtils.KEY_4_SUB_NIGHT_PUSH_RECEIVE, mNightCheckBox.isChecked());
        setResult(RESULT_OK, data);
        finish();
    }
}
