/*
 * Shows an in-app web page whose URL comes from the launching intent, with back, forward, refresh
 * and close controls. The WebViewClient keeps every link inside the WebView and refreshes the back
 * and forward icons on each page event. It also counts history entries added while a page is still
 * loading. The back key uses that count to step over redirect entries, so one press returns to the
 * page the user actually saw. An intent flag switches the close icon and adds a slide-out
 * transition when closing.
 */
package net.melvono.wzdworks.magicday.view.base;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;

import net.melvono.wzdworks.magicday.R;
import net.melvono.wzdworks.magicday.utility.MaLog;

/**
 * 앱 내 웹 브라우저
 */
public class InnerBrowserActivity extends BaseActivity {
    String TAG = "InnerBrowserActivity";

    /**
     * Starts true so the first link tap resets the redirect count; onPageStarted sets it false and
     * onPageFinished sets it back to true.
     */
    boolean mIsPageFinished = true;

    private ImageButton mWebViewBackButton = null;
    private ImageButton mWebViewForwardButton = null;
    private WebView mWebView = null;
    /**
     * The number of history entries recorded while a load was in progress, treated as redirects to
     * skip on back.
     */
    private int mRedirectedCount = 0;
    private boolean mIsBackButton = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_inner_browser);

        mWebViewBackButton = findViewById(R.id.webViewBackButton);
        mWebViewForwardButton = findViewById(R.id.webViewForwardButton);
        mWebView = findViewById(R.id.contentsWebView);

        String loadUrl = "";
        Intent intent = getIntent();
        if (intent != null) {
            // Without a usable URL the activity finishes, because there is nothing to show.
            loadUrl = intent.getStringExtra("web_view_load_url");
            if (loadUrl == null || loadUrl.length() == 0) {
                MaLog.e(TAG, "load url null.");
                finish();
            }

            // When true, the close button gets the back icon, and closing plays a slide-out to the
            // right.
            mIsBackButton = intent.getBooleanExtra("extra_close_type_is_back", false);
            if (mIsBackButton == true) {
                ImageButton imageButton = findViewById(R.id.backButton);
                imageButton.setBackgroundResource(R.drawable.icon_act_back);
            }
        }

        mWebView.getSettings().setJavaScriptEnabled(true);
        mWebView.setHorizontalScrollBarEnabled(false);
        mWebView.setVerticalScrollBarEnabled(false);
        mWebView.setVisibility(View.VISIBLE);
        mWebView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                if (mIsPageFinished) {
                    // A tap made after the page finished starts a new navigation, so only
                    // redirects from this point are counted.
                    mRedirectedCount = 0;
                }
                // Loading the URL here and returning true keeps navigation inside this WebView.
                view.loadUrl(url);
                return true;
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                refreshButtonState();

                MaLog.d(TAG, "onPageFinished");

                mIsPageFinished = true;
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                refreshButtonState();

                MaLog.d(TAG, "onPageStarted");

                mIsPageFinished = false;
            }

            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                super.onReceivedError(view, request, error);
                refreshButtonState();
            }

            @Override
            public void doUpdateVisitedHistory(WebView view, String url, boolean isReload) {
                super.doUpdateVisitedHistory(view, url, isReload);
                // Only new entries added while the page is still loading count; reloads and
                // entries after the finish are not redirects.
                if (!isReload && mIsPageFinished == false) {
                    ++mRedirectedCount;
                }
            }
        });
        mWebView.loadUrl(loadUrl);

        // Both arrows start in the off state until the first page callback calls
        // refreshButtonState.
        mWebViewBackButton.setBackgroundResource(R.drawable.btn_back_off);
        mWebViewForwardButton.setBackgroundResource(R.drawable.btn_forward_off);
    }

    public void clickInnerBrowserClose(View view) {
        finish();
        if (mIsBackButton) {
            // The transition is set right after finish() so it applies to this activity's exit.
            overridePendingTransition(R.anim.slide_xdelta_stop, R.anim.slide_exit_right);
        }
    }

    public void clickInnerBrowserBack(View view) {
        if (mWebView.canGoBack()) {
            mWebView.goBack();
        }
    }

    public void clickInnerBrowserForward(View view) {
        if (mWebView.canGoForward()) {
            mWebView.goForward();
        }
    }

    public void clickInnerBrowserRefresh(View view) {
        if (mWebView != null) mWebView.reload();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK && mWebView.canGoBack()) {
            // Example: if a link redirected twice, the count is 2, so two goBack calls remove
            // those entries and one more goBack reaches the previous page.
            while (mRedirectedCount > 0) {
                mWebView.goBack();
                --mRedirectedCount;
            }

            // If no history is left after skipping, the key goes to the default handling, which
            // closes the activity.
            if (!mWebView.canGoBack()) {
                return super.onKeyDown(keyCode, event);
            }

            mWebView.goBack();
            return true;
        }

        return super.onKeyDown(keyCode, event);

    }

    /**
     * Each arrow's on or off icon matches whether the WebView can move in that direction.
     */
    private void refreshButtonState() {
        if (mWebView != null && mWebView.canGoBack()) {
            mWebViewBackButton.setBackgroundResource(R.drawable.btn_back_on);
        } else {
            mWebViewBackButton.setBackgroundResource(R.drawable.btn_back_off);
        }

        if (mWebView != null && mWebView.canGoForward()) {
            mWebViewForwardButton.setBackgroundResource(R.drawable.btn_forward_on);
        } else {
            mWebViewForwardButton.setBackgroundResource(R.drawable.btn_forward_off);
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        if (mIsBackButton) {
            overridePendingTransition(R.anim.slide_xdelta_stop, R.anim.slide_exit_right);
        }
    }
}
