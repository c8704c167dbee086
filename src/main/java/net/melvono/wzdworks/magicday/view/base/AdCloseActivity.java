/*
 * Gives a screen its ads only when no ad-free pass is active. Subclasses call registerAdfreeResult
 * and, in its callback, set up or tear down the interstitial, the exit dialog and the cash button.
 * The billing processor is made in onCreate, so registerAdfreeResult works only after it.
 * onDestroy removes the interstitial and the dialog before releasing billing.
 */
package net.melvono.wzdworks.magicday.view.base;

import android.content.DialogInterface;
import android.os.Bundle;

import com.anjlab.android.iab.v3.BillingProcessor;
import com.anjlab.android.iab.v3.TransactionDetails;
import com.mopub.mobileads.MoPubInterstitial;
import com.zenrovel.sdk.cashbutton.ICashButtonCallback;
import com.zenrovel.sdk.cashbutton.ui.CashButtonLayout;

import net.melvono.wzdworks.magicday.R;
import net.melvono.wzdworks.magicday.api.MalangAPI;
import net.melvono.wzdworks.magicday.api.callback.MalangCallback;
import net.melvono.wzdworks.magicday.define.MaPreferenceDefine;
import net.melvono.wzdworks.magicday.utility.MaPreference;
import net.melvono.wzdworks.magicday.utility.MaSupportPolicyUtil;

/**
 * A screen with ads unless the user bought the ad-free pass: the interstitial, the exit dialog with
 * a native ad (shown on Back) and the cash button.
 */
public class AdCloseActivity extends BaseActivity {

    /**
     * The two outcomes of registerAdfreeResult: initAdGroup when ads should show, finalAdGroup
     * when they should go.
     */
    public interface AdfreeResult {
        void initAdGroup();

        void finalAdGroup();
    }

    /** The ad-free products and the days each one lasts from its purchase. */
    private static final String[] ADFREE_PRODUCTS = {"adfree_30", "adfree_3650"};
    /**
     * Parallel to ADFREE_PRODUCTS by index, so both arrays must keep the same length and order.
     */
    private static final int[] ADFREE_DAYS = {30, 3650};

    private BillingProcessor mBillingProcessor = null;
    private MoPubInterstitial mInterstitial = null;
    private CloseNativeAdDialog mAdCloseDialog = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mBillingProcessor = new BillingProcessor(this, getString(R.string.in_app_billing_license_key), null);
    }

    /**
     * Decides from the stored purchase: an unexpired ad-free pass, verified by the server, gives
     * finalAdGroup(); anything else initAdGroup(). The verified purchase token is kept in the
     * preference verifyPurchase.purchaseToken.
     */
    public void registerAdfreeResult(final AdfreeResult result) {
        final TransactionDetails purchase = getAdfreePurchase();
        if (purchase == null) {
            // Clearing the stored token means a later purchase is verified again rather than
            // matched.
            MaPreference.setPreferences(this, MaPreferenceDefine.IN_APP_BILLING_PURCHASETOKEN, "");
            result.initAdGroup();
            return;
        }
        final String token = purchase.purchaseToken;
        // A token already stored as verified skips the server round trip; a new or changed token
        // goes to verification.
        if (token.equals(MaPreference.getPreferences(this, MaPreferenceDefine.IN_APP_BILLING_PURCHASETOKEN, ""))) {
            result.finalAdGroup();
            return;
        }
        // Both outcomes are posted with runOnUiThread, so the caller's callbacks run on the UI
        // thread whatever thread the reply arrives on.
        MalangAPI.verifyPurchase(purchase.productId, getPackageName(), purchase.purchaseInfo.responseData, new MalangCallback<Boolean>() {
            @Override
            public void onResponse(final Boolean verified) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (verified) {
                            MaPreference.setPreferences(AdCloseActivity.this, MaPreferenceDefine.IN_APP_BILLING_PURCHASETOKEN, token);
                            result.finalAdGroup();
                        } else {
                            result.initAdGroup();
                        }
                    }
                });
            }

            @Override
            public void onException(int returnCode, Exception exception) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        result.initAdGroup();
                    }
                });
            }
        });
    }

    /**
     * Returns the first product, in array order, whose purchase time plus its days is still in the
     * future. For example, adfree_30 bought at time T stays valid until T + 30 × 86,400,000 = T +
     * 2,592,000,000 ms.
     */
    private TransactionDetails getAdfreePurchase() {
        for (int i = 0; i < ADFREE_PRODUCTS.length; i++) {
            TransactionDetails details = mBillingProcessor.getPurchaseTransactionDetails(ADFREE_PRODUCTS[i]);
            // The 24L makes the product a long: 3650 days in milliseconds is 315,360,000,000,
            // which would overflow an int.
            if (details != null && details.purchaseTime.getTime() + ADFREE_DAYS[i] * 24L * 60 * 60 * 1000 > System.currentTimeMillis()) {
                return details;
            }
        }
        return null;
    }

    public void initMoPubInterstitial() {
        // When the policy check fails, mInterstitial stays null, which finalMoPubInterstitial
        // tolerates.
        if (MaSupportPolicyUtil.isSupport(this, MaSupportPolicyUtil.AD_TYPE_FULL_SCREEN_POPUP)) {
            mInterstitial = new MoPubInterstitial(this, "YOUR_INTERSTITIAL_AD_UNIT_ID");
            mInterstitial.load();
        }
    }

    public void finalMoPubInterstitial() {
        if (mInterstitial != null) {
            mInterstitial.destroy();
            mInterstitial = null;
        }
    }

    public void initAdCloseDialog() {
        if (MaSupportPolicyUtil.isSupport(this, MaSupportPolicyUtil.AD_TYPE_CLOSE_POPUP)) {
            mAdCloseDialog = new CloseNativeAdDialog(this);
            // Only the positive button finishes the screen, which makes the dialog the gate that
            // Back goes through.
            mAdCloseDialog.setPositiveButtonClickListener(new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    finish();
                }
            });
            mAdCloseDialog.setNegativeButtonClickListener(null);
        }
    }

    public void finalAdCloseDialog() {
        // Dismissing a showing dialog before the activity goes keeps its window from outliving the
        // screen.
        if (mAdCloseDialog != null && mAdCloseDialog.isShowing()) {
            mAdCloseDialog.dismiss();
        }
        mAdCloseDialog = null;
    }

    /**
     * Adds the cash button; the layout puts itself on this screen when the SDK's login succeeds.
     */
    public void initCashButton() {
        CashButtonLayout.init(this, new ICashButtonCallback() {
            @Override
            public void onSuccess(CashButtonLayout cashButtonLayout) {
            }
        });
    }

    /**
     * Back asks through the exit dialog when it is set up.
     */
    @Override
    public void onBackPressed() {
        // With no dialog, because the policy is off or finalAdCloseDialog has run, Back behaves
        // normally.
        if (mAdCloseDialog != null) {
            mAdCloseDialog.show();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onDestroy() {
        finalMoPubInterstitial();
        finalAdCloseDialog();
        if (mBillingProcessor != null) {
            mBillingProcessor.release();
        }
        super.onDestroy();
    }
}
