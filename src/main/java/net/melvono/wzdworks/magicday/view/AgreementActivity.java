/*
 * Shows two web-hosted documents, a clause page and a privacy page, in stacked WebViews, with two
 * tab buttons choosing which one is visible. Both pages load once in onCreate, picked by the
 * device language, and a refresh button reloads both while spinning an icon. The privacy view's
 * client hides or shows a disconnected banner based on the current network state, and stops the
 * spin when its page finishes or fails. Both the back button and clickMoveBack return RESULT_OK to
 * the caller, which AgreePermissionActivity treats as acceptance of the terms.
 */
package net.melvono.wzdworks.magicday.view;

import android.annotation.TargetApi;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import java.util.Locale;

import net.melvono.wzdworks.magicday.R;
import net.melvono.wzdworks.magicday.define.OnceConstant;
import net.melvono.wzdworks.magicday.utility.MaLog;
import net.melvono.wzdworks.magicday.utility.MaNetworkUtil;
import net.melvono.wzdworks.magicday.view.base.BaseActivity;
import net.melvono.wzdworks.magicday.view.base.MaToast;

public class AgreementActivity extends BaseActivity {
    String TAG    = getClass().getSimpleName();

    /**
     * Banner shown while offline. Its visibility is recomputed in onResume and after each page
     * load or error of the privacy view.
     */
    private LinearLayout    mDisconnectLayout   = null;
    private ImageView       mReloadImageView    = null;
    private Button          mLeftButton         = null;
    private Button          mRightButton        = null;

    private WebView         mClauseWebView      = null;
    private WebView         mPrivacyWebView     = null;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_agreement);

        mDisconnectLayout   = (LinearLayout)findViewById(R.id.disconnectLayout);
        mReloadImageView    = (ImageView)findViewById(R.id.reloadImageView);
        mLeftButton         = (Button)findViewById(R.id.joinButton);
        mRightButton        = (Button)findViewById(R.id.protectButton);

        mClauseWebView      = (WebView)findViewById(R.id.clauseWebView);
        mPrivacyWebView     = (WebView)findViewById(R.id.privacyWebView);

        mClauseWebView.getSettings().setJavaScriptEnabled(true);
        mClauseWebView.setHorizontalScrollBarEnabled(false);
        mClauseWebView.setVerticalScrollBarEnabled(false);
        // Followed links load inside this same view rather than leaving the screen.
        mClauseWebView.setWebViewClient(new WebViewClient() {
            @SuppressWarnings("deprecation")
            public boolean shouldOverrideUrlLoading(WebView view, String url){
                view.loadUrl(url);
                return(false);
            }
        });

        mPrivacyWebView.getSettings().setJavaScriptEnabled(true);
        mPrivacyWebView.setHorizontalScrollBarEnabled(false);
        mPrivacyWebView.setVerticalScrollBarEnabled(false);
        mPrivacyWebView.setWebViewClient(new WebViewClient() {
            @SuppressWarnings("deprecation")
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                view.loadUrl(url);
                return (false);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                MaLog.d(TAG, "onPageFinished");
                // Only the privacy view has these callbacks, so the banner and the spinning icon
                // follow that page alone. The clause view's load results are not watched.
                if(MaNetworkUtil.isOnline(OnceConstant.sContext)) {
                    mDisconnectLayout.setVisibility(View.GONE);
                }
                else{
                    mDisconnectLayout.setVisibility(View.VISIBLE);
                }
                mReloadImageView.clearAnimation();
            }

            // The framework calls this overload only from API 23, so on older devices only
            // onPageFinished updates the banner and the icon.
            @TargetApi(23)
            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error){
                super.onReceivedError(view, request, error);
                MaLog.d(TAG, "onReceivedError");
                if(MaNetworkUtil.isOnline(OnceConstant.sContext)) {
                    mDisconnectLayout.setVisibility(View.GONE);
                }
                else{
                    mDisconnectLayout.setVisibility(View.VISIBLE);
                }
                mReloadImageView.clearAnimation();
            }
        });

        // The check uses contains on the upper-cased language code, so any code holding those two
        // letters picks the first pair of pages. Every other language gets the second pair.
        String languageString = Locale.getDefault().getLanguage().toUpperCase();
        if (languageString.contains("KO")) {
            mClauseWebView.loadUrl("https://docs.google.com/document/d/e/2PACX-1vQBtpM7JCIq6Savsdq4iqH3XSc4ljhF3CxETBgoK-NuhET0l8CaYLL_ird86hc5Xp_MV_PofHCOu5zW/pub");
            mPrivacyWebView.loadUrl("https://docs.google.com/document/d/e/2PACX-1vQXAw3nOEL1jhz3fHMTIGFq12QITD1F_N1b2sMXH4ezNV3OXVIUAwD4NGs-VWLh57SOkjaG4Y560lpj/pub");
        } else {
            mClauseWebView.loadUrl("https://docs.google.com/document/d/e/2PACX-1vSmYMt1CNro1czz1dLnDwpZLeA3DWhz1Qka47w-FNwWnTtIPjPHz8Lg2ih5a1zdKpisUoMEpMTBcsVH/pub");
            mPrivacyWebView.loadUrl("https://docs.google.com/document/d/e/2PACX-1vQAM_BJuhX3tz-ilPmDfnqFcYMBnazylwK9C4HhYkb4XARdNBOkS24znir_Ecme2wRoZt3C-1h0NgKD/pub");
        }

        // The clause tab starts selected. The privacy page was also loaded above but stays hidden
        // until its tab is chosen.
        updateTermLayout(true);
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Rechecks connectivity on each resume, since the network may have changed while the
        // screen was away. Pages are not reloaded here.
        if(MaNetworkUtil.isOnline(OnceConstant.sContext)) {
            mDisconnectLayout.setVisibility(View.GONE);
        } else {
            mDisconnectLayout.setVisibility(View.VISIBLE);
        }
    }

    public void clickMoveBack(View v) {
        Intent intent = new Intent();
        // The result must be set before finish for the caller's onActivityResult to receive
        // RESULT_OK.
        setResult(RESULT_OK, intent);
        finish();
        overridePendingTransition(R.anim.slide_xdelta_stop, R.anim.slide_exit_right);
    }

    public void clickJoin(View v) {
        updateTermLayout(true);
    }

    public void clickProtect(View v) {
        updateTermLayout(false);
    }

    /**
     * The spin started here is cleared by the privacy view's finish or error callback. When
     * offline, nothing reloads and only a toast appears.
     */
    public void clickAgreementRefresh(View v) {
        if(MaNetworkUtil.isOnline(OnceConstant.sContext)) {
            Animation RotateAnimation = AnimationUtils.loadAnimation(mContext, R.anim.rotate);
            RotateAnimation.setInterpolator(new LinearInterpolator());
            mReloadImageView.startAnimation(RotateAnimation);

            mClauseWebView.reload();
            mPrivacyWebView.reload();
        } else {
            MaToast.show(OnceConstant.sContext, R.string.msg_network_disconnect);
        }
    }

    /**
     * When isLeft is true the clause tab is selected, and when false the privacy tab. Button
     * selection and view visibility are switched together so they always agree.
     */
    private void updateTermLayout(boolean isLeft) {
        if (isLeft) {
            mLeftButton.setSelected(true);
            mRightButton.setSelected(false);

            mClauseWebView.setVisibility(View.VISIBLE);
            mPrivacyWebView.setVisibility(View.GONE);
        } else {
            mLeftButton.setSelected(false);
            mRightButton.setSelected(true);

            mClauseWebView.setVisibility(View.GONE);
            mPrivacyWebView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onBackPressed() {
        // setResult comes before super.onBackPressed, which finishes the activity. If it were set
        // afterwards, the result would not reach the caller.
        Intent intent = new Intent();
        setResult(RESULT_OK, intent);
        super.onBackPressed();
        finish();
        overridePendingTransition(R.anim.slide_xdelta_stop, R.anim.slide_exit_right);
    }

}
