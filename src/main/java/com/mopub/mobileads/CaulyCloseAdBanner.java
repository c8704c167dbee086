/*
 * Supplies a MoPub custom banner backed by a Cauly custom ad, shown only on tall portrait screens.
 * loadBanner measures the full display, rejects screens whose width-to-height ratio reaches 0.6,
 * and otherwise requests an ad whose callbacks are forwarded to the MoPub listener held in
 * mBannerListener. A chargeable ad's bitmap is placed in an inflated layout stored in mAdView,
 * which onInvalidate later detaches from its parent after a delay.
 */
package com.mopub.mobileads;

import android.content.Context;
import android.graphics.Point;
import android.os.Build;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.fsn.cauly.CaulyAdInfo;
import com.fsn.cauly.CaulyAdInfoBuilder;
import com.fsn.cauly.CaulyCustomAd;
import com.fsn.cauly.CaulyCustomAdListener;
import com.mopub.common.util.Views;

import java.util.Map;

import net.melvono.wzdworks.magicday.R;

class CaulyCloseAdBanner extends CustomEventBanner {
    /**
     * Set only when a chargeable ad loads; onInvalidate removes it from its parent.
     */
    private RelativeLayout mAdView;
    private CustomEventBannerListener mBannerListener;

    @Override
    protected void loadBanner(final Context context,
                              final CustomEventBannerListener customEventBannerListener,
                              final Map<String, Object> localExtras,
                              final Map<String, String> serverExtras) {

        // Kept in a field because the Cauly callbacks below fire later and report through it.
        mBannerListener = customEventBannerListener;

        WindowManager w = (WindowManager)context.getSystemService(Context.WINDOW_SERVICE);
        Display d = w.getDefaultDisplay();
        DisplayMetrics metrics = new DisplayMetrics();
        d.getMetrics(metrics);
        // Starts from the getMetrics size; the branches below replace it with the full display
        // size when their call succeeds, and any exception keeps these values.
        float realWidth = metrics.widthPixels;
        float realHeight = metrics.heightPixels;

        // On API 14 to 16 the raw size is read by reflection through getRawWidth and getRawHeight.
        if (Build.VERSION.SDK_INT >= 14 && Build.VERSION.SDK_INT < 17) {
            try {
                realWidth = ((Integer) Display.class.getMethod("getRawWidth").invoke(d)).intValue();
                realHeight = ((Integer) Display.class.getMethod("getRawHeight").invoke(d)).intValue();
            } catch (Exception e) {
                ;
            }
        }

        // From API 17 getRealSize, also called by reflection, fills a Point with the full display
        // size.
        if (Build.VERSION.SDK_INT >= 17) {
            try {
                Point realSize = new Point();
                Display.class.getMethod("getRealSize", new Class[]{Point.class}).invoke(d, new Object[]{realSize});
                realWidth = realSize.x;
                realHeight = realSize.y;
            } catch (Exception e) {
                ;
            }
        }

        // Portrait phones pass: 1080x1920 gives 0.5625 and loads, while 1200x1920 gives 0.625 and
        // any landscape size gives more than 1, both reported as INTERNAL_ERROR without requesting
        // an ad.
        float dimensionRatio = realWidth / realHeight;
        if (dimensionRatio >= 0.6) {
            mBannerListener.onBannerFailed(MoPubErrorCode.INTERNAL_ERROR);
        } else {
            CaulyAdInfo adInfo = new CaulyAdInfoBuilder("YOUR_CAULY_APP_CODE").build();
            final CaulyCustomAd adView = new CaulyCustomAd(context);
            adView.setAdInfo(adInfo);
            adView.setCustomAdListener(new CaulyCustomAdListener() {
                public void onShowedAd() {
                    mBannerListener.onBannerExpanded();
                }

                public void onLoadedAd(boolean isChargeableAd) {
                    // The ad's bitmap is copied into the inflated layout's imageView, the Cauly ad
                    // is attached to that layout, and the layout is handed to MoPub as the banner
                    // view; a non-chargeable load is reported as no fill.
                    if(isChargeableAd){
                        mAdView = (RelativeLayout) LayoutInflater.from(context).inflate(R.layout.cauly_ad_content, null);
                        ImageView imageView;
                        imageView = (ImageView) mAdView.findViewById(R.id.imageView);
                        imageView.setImageBitmap(adView.getImageBitmap());

                        adView.attachLayout(mAdView);
                        mBannerListener.onBannerLoaded(mAdView);
                    } else {
                        mBannerListener.onBannerFailed(MoPubErrorCode.NETWORK_NO_FILL);
                    }
                }

                public void onFailedAd(int errCode, String errMsg) {
                    Log.d("sam.lee", "onFailedAd errMsg : " + errMsg);
                    mBannerListener.onBannerFailed(MoPubErrorCode.INTERNAL_ERROR);
                }

                public void onClikedAd() {
                    mBannerListener.onBannerClicked();
                }
            });
            adView.requestAd(0);
        }
    }

    /**
     * Posts the removal 1000 ms later on a Handler bound to the calling thread's looper, so
     * mAdView stays attached briefly after invalidation.
     */
    @Override
    protected void onInvalidate() {
        // Remove the ad view after a short delay
        new Handler().postDelayed(new Runnable() {
            public void run() {
                Views.removeFromParent(mAdView);
            }
        }, 1000);
    }
}
