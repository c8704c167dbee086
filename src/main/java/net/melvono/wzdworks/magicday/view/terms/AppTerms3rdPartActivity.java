/*
 * Shows one consent screen and reports the choice through the result code alone: the agree handler
 * sets RESULT_OK, the disagree handler RESULT_CANCELED, and each finishes at once without
 * attaching an intent, so the caller gets a single answer per launch.
 */
package net.melvono.wzdworks.magicday.view.terms;

import android.os.Bundle;
import android.view.View;

import net.melvono.wzdworks.magicday.R;
import net.melvono.wzdworks.magicday.view.base.BaseActivity;

/**
 * Asks for consent to hand data to third-party offers; RESULT_OK means agreed (request 7725).
 */
public class AppTerms3rdPartActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_app_terms_3rd_part);
    }

    public void clickThirdPartAgree(View v) {
        setResult(RESULT_OK);
        finish();
    }

    public void clickThirdPartDisagree(View v) {
        setResult(RESULT_CANCELED);
        finish();
    }
}
