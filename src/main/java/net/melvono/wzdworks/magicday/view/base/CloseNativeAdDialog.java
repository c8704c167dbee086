/*
 * Shows a translucent dialog that asks the finish question, with a native ad area above OK and
 * Cancel buttons. The message and buttons start hidden and appear only after an ad load succeeds
 * or fails. show() chooses between requesting a new ad from NativeAdFactory and reusing the one
 * already shown. The listener puts the ad view in the container and fades the buttons in. The
 * button setters must be called before the first show(), because onCreate passes their listeners
 * to the buttons only once.
 */
package net.melvono.wzdworks.magicday.view.base;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mopub.nativeads.NativeAdFactory;
import com.mopub.nativeads.NativeAd;

import net.melvono.wzdworks.magicday.R;

public class CloseNativeAdDialog extends Dialog {

    private Context mContext = null;
    private TextView mDscTextView = null; // 텍스트 설명
    private LinearLayout mButtonlayout = null; // Negative 버튼 , PositiveButton 버튼 레이아웃
    private FrameLayout mContentLayout = null; // 네이티 브 광고 등이 들어갈 레이아웃
    /**
     * Built by the setters below and null until a setter runs; onCreate hands the current value to
     * the button.
     */
    private View.OnClickListener mPositiveButtonListener;
    private View.OnClickListener mNegativeButtonListener;
    private TextView mPositiveButton = null; // 긍정 버튼
    private TextView mNegativeButton = null; // 부정 버튼.
    /**
     * The last ad delivered to onSuccess; while it is null, show() always requests a load.
     */
    private NativeAd mNativeAd = null;

    public CloseNativeAdDialog(Activity context) {
        super(context, android.R.style.Theme_Translucent_NoTitleBar);
        mContext = context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // A fresh LayoutParams replaces all window attributes; flag value 2 is WindowManager's
        // FLAG_DIM_BEHIND, and dimAmount 0.80 darkens the activity behind.
        WindowManager.LayoutParams windowManager = new WindowManager.LayoutParams();
        final int FLAG_DIM_BEHIND = 2;
        windowManager.flags = FLAG_DIM_BEHIND;
        windowManager.dimAmount = 0.80f;
        getWindow().setAttributes(windowManager);

        setContentView(R.layout.close_native_ad_dialog_layout);

        mDscTextView = findViewById(R.id.messageTextView);
        mDscTextView.setText(R.string.finish_question);
        // INVISIBLE keeps the message's space in the layout, while the ad container below is GONE
        // and takes none until an ad arrives.
        mDscTextView.setVisibility(View.INVISIBLE);

        mButtonlayout = findViewById(R.id.button_layout);
        mButtonlayout.setVisibility(View.INVISIBLE);

        mContentLayout = findViewById(R.id.native_ad_conatiner);
        mContentLayout.setVisibility(View.GONE);

        mNegativeButton = findViewById(R.id.negativeButton);
        mNegativeButton.setText(android.R.string.cancel);
        // The listener is read here only once, so calling the setter after the first show() does
        // not change the button.
        mNegativeButton.setOnClickListener(mNegativeButtonListener);

        mPositiveButton = findViewById(R.id.positiveButton);
        mPositiveButton.setText(android.R.string.ok);
        mPositiveButton.setOnClickListener(mPositiveButtonListener);
    }

    @Override
    public void dismiss() {
        super.dismiss();
        // Hiding the buttons after dismissal means the next show() starts with them hidden and
        // fades them in again.
        mButtonlayout.setVisibility(View.INVISIBLE);

        NativeAdFactory.preloadAd("YOUR_AD_UNIT_ID");
    }

    @Override
    public void show() {
        super.show();

        if (mNativeAd == null) {
            loadNativeAd();
        } else {
            // When the factory already has an ad ready, the old ad is destroyed and a new load
            // replaces it; otherwise the old view stays in the container and only the buttons are
            // faded back in.
            if (NativeAdFactory.getNativeAd("YOUR_AD_UNIT_ID") != null) {

                if (mNativeAd != null && !mNativeAd.isDestroyed()) {
                    mNativeAd.destroy();
                    mNativeAd = null;
                }
                loadNativeAd();
            } else {
                loadButtonLayout();
            }
        }
    }

    private void loadNativeAd() {
        // Emptying the container lets onSuccess's child-count check add the new ad view.
        mContentLayout.removeAllViews();
        // 네이티브 광고 리스너 등록.
        NativeAdFactory.addListener(mNativeAdListener);
        NativeAdFactory.loadAd("YOUR_AD_UNIT_ID");
    }

    private void loadButtonLayout() {
        // The fade begins 850 ms after the call and runs from alpha 0 to 1 over 500 ms, so the
        // buttons are fully shown about 1350 ms later; setListener(null) clears any listener left
        // on the shared animator.
        mButtonlayout.postDelayed(new Runnable() {
            @Override
            public void run() {
                mButtonlayout.setVisibility(View.VISIBLE);
                mButtonlayout.setAlpha(0.0f);
                mButtonlayout.animate()
                        .alpha(1.0f)
                        .setDuration(500)
                        .setListener(null);
            }
        }, 850);
    }

    /**
     * 종료버튼
     *
     * @param listener
     */
    public void setPositiveButtonClickListener(final DialogInterface.OnClickListener listener) {
        // Reports BUTTON_POSITIVE to the caller's listener, if any, then dismisses; a null
        // listener still closes the dialog.
        mPositiveButtonListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onClick(CloseNativeAdDialog.this, DialogInterface.BUTTON_POSITIVE);
                }
                CloseNativeAdDialog.this.dismiss();
            }
        };
    }

    /**
     * 취소버튼
     *
     * @param listener
     */
    public void setNegativeButtonClickListener(final DialogInterface.OnClickListener listener) {
        // The same as the positive wrapper, but it reports BUTTON_NEGATIVE.
        mNegativeButtonListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onClick(CloseNativeAdDialog.this, DialogInterface.BUTTON_NEGATIVE);
                }
                CloseNativeAdDialog.this.dismiss();
            }
        };
    }

    private NativeAdFactory.NativeAdListener mNativeAdListener = new NativeAdFactory.NativeAdListener() {

        @Override
        public void onSuccess(String adUnitId, NativeAd nativeAd) {
            try {
                // Results for any other unit id are ignored, and the listener stays registered.
                if (adUnitId.equals("YOUR_AD_UNIT_ID")) {
                    NativeAdFactory.removeListener(mNativeAdListener);

                    mNativeAd = nativeAd;

                    View view = NativeAdFactory.getNativeAdView(mContext, "YOUR_AD_UNIT_ID", null, null);
                    // The view is added only to an empty container, so a repeated callback cannot
                    // stack two ads.
                    if(mContentLayout.getChildCount() == 0) {
                        mContentLayout.addView(view);
                    }
                    mContentLayout.setVisibility(View.VISIBLE);
                    mDscTextView.setVisibility(View.VISIBLE);
                    loadButtonLayout();
                }
            }
            catch (Exception e) {
                e.printStackTrace();
                // If building or adding the ad view throws, the message and buttons are shown at
                // once, with no fade, so the user can still answer.
                mDscTextView.setVisibility(View.VISIBLE);
                mButtonlayout.setVisibility(View.VISIBLE);
            }
        }

        @Override
        public void onFailure(String adUnitId) {
            NativeAdFactory.removeListener(mNativeAdListener);
            // On failure the container stays GONE, and the question and buttons appear
            // immediately.
            mDscTextView.setVisibility(View.VISIBLE);
            mButtonlayout.setVisibility(View.VISIBLE);
        }
    };
}
