/*
 * Loads a Cauly custom ad as a MoPub banner, but only when the screen's real width-to-height ratio
 * is below 0.6 (tall portrait screens). loadBanner measures the display, builds a CaulyCustomAd
 * and relays its callbacks to the stored MoPub listener. A chargeable load inflates a layout
 * holding the ad image and hands that layout to MoPub. onInvalidate removes the layout from its
 * parent one second later. mAdView is shared between the load callback that sets it and the
 * delayed removal that reads it.
 */
package com.mopub.mobileads;

import android.content.Context;
import android.graphics.Point;
import android.os.Build;
import android.os.Handler;
import android.util.DisplayMetrics;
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

class CaulyCloseAdBannerNew extends CustomEventBanner {
    
    /**
     * Kept so the asynchronous Cauly callbacks can report back after loadBanner has returned.
     */
    private CustomEventBannerListener mBannerListener = null;
    /**
     * Set only when a chargeable ad loads, so it stays null if no ad was shown.
     */
    private RelativeLayout mAdView = null;

    @Override
    protected void loadBanner(final Context context, final CustomEventBannerListener bannerListener, Map<String, Object> localExtras, Map<String, String> serverExtras) {
        
        mBannerListener = bannerListener;
        
        WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Display display = windowManager.getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics ();
        float realWidth = 0;
        float realHeight = 0;
        
        display.getMetrics(outMetrics);
    
        // getMetrics values are the fallback if both reflective lookups below fail or are skipped.
        realWidth = outMetrics.widthPixels;
        realHeight = outMetrics.heightPixels;
    
        // On API 14–16, getRawWidth/getRawHeight are reached by reflection; any failure leaves the
        // getMetrics size in place.
        if (Build.VERSION.SDK_INT >= 14 && Build.VERSION.SDK_INT < 17) {
            try {
                realWidth = (Integer) Display.class.getMethod("getRawWidth").invoke(display);
                realHeight = (Integer) Display.class.getMethod("getRawHeight").invoke(display);
            } catch (Exception ignored) {
            }
        }
        // On API 17+, getRealSize overwrites the size with the full display, system bars included.
        if (Build.VERSION.SDK_INT >= 17) {
            try {
                Point realSize = new Point();
                Display.class.getMethod("getRealSize", Point.class).invoke(display, realSize);
                realWidth = realSize.x;
                realHeight = realSize.y;
            } catch (Exception ignored) {
            }
        }
        
        // 가로세로 비율이 0.6 이상인 화면에서는 광고를 요청하지 않음
        if(!(realWidth/realHeight >= 0.6)) {
            
            // Example: a 1080x1920 screen gives 0.5625, so the ad is requested; landscape
            // 1920x1080 gives 1.78 and goes to the failure branch.
            CaulyAdInfo adInfo = new CaulyAdInfoBuilder("YOUR_CAULY_APP_CODE").build();
            final CaulyCustomAd adView = new CaulyCustomAd(context);
            adView.setAdInfo(adInfo);
            
            adView.setCustomAdListener(new CaulyCustomAdListener() {
                @Override
                public void onShowedAd() {
                    // Cauly's show event is reported to MoPub as an expansion.
                    mBannerListener.onBannerExpanded();
                }
                
                @Override
                public void onLoadedAd(boolean isChargeableAd) {
                    // A load that isn't chargeable produces no view and is reported as no fill.
                    if(isChargeableAd) {
                        mAdView = (RelativeLayout) LayoutInflater.from(context).inflate(R.layout.cauly_ad_content, null);
                        ImageView imageView = (ImageView)mAdView.findViewById(R.id.imageView);
                        imageView.setImageBitmap(adView.getImageBitmap());
                        
                        // Attaches Cauly's ad handling to the inflated layout before MoPub
                        // receives it.
                        adView.attachLayout(mAdView);
                        
                        mBannerListener.onBannerLoaded(mAdView);
                    } else {
                        mBannerListener.onBannerFailed(MoPubErrorCode.NETWORK_NO_FILL);
                    }
                }
                
                @Override
                public void onFailedAd(int errCode, String errMsg) {
                    mBannerListener.onBannerFailed(MoPubErrorCode.INTERNAL_ERROR);
                }
                @Override
                public void onClikedAd() {
                    mBannerListener.onBannerClicked();
                }
            });
            
            // call request api at the bottom
            adView.requestAd(0);
        } else {
            // Too-wide screens are reported as an internal error, so no Cauly request is made.
            bannerListener.onBannerFailed(MoPubErrorCode.INTERNAL_ERROR);
        }
    }

    // MoPub 데이터 삭제시 호출
    @Override
    protected void onInvalidate() {
        // 배너 광고 삭제시 딜레이를 1초(1000) 을 주어 Cauly 광고 삭제처리
        Handler handler = new Handler();
        // new Handler() runs on the calling thread's looper, delaying removal by 1000 ms.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                Views.removeFromParent(mAdView);
           }
        }, 1000);
        
    }
}
