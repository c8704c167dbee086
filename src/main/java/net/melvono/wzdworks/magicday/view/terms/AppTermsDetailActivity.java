/*
 * Shows one legal document: the titleResId extra sets the title text and also picks the page the
 * AppTermsWebView loads, and the close handler only finishes the screen.
 */
package net.melvono.wzdworks.magicday.view.terms;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import net.melvono.wzdworks.magicday.R;
import net.melvono.wzdworks.magicday.view.base.BaseActivity;

/**
 * Shows the terms of service or the privacy policy (extra titleResId) from its web page.
 */
public class AppTermsDetailActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_app_terms_detail);

        // A missing extra falls back to the terms of service for both title and page.
        int titleResId = getIntent().getIntExtra("titleResId", R.string.app_terms_of_service);
        ((TextView) findViewById(R.id.titleTextView)).setText(titleResId);

        AppTermsWebView webView = (AppTermsWebView) findViewById(R.id.termsWebView);
        // Only the privacy policy id loads the privacy page; any other id loads the terms of use.
        webView.loadUrl(titleResId == R.string.app_privacy_policy
                ? AppTermsUtils.PRIVACY_POLICY_URL_KO : AppTermsUtils.TERMS_OF_USE_URL_KO);
    }

    public void clickTermsDetailClose(View v) {
        finish();
    }
}
