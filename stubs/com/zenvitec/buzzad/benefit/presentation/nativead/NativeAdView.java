// Stand-in for the BuzzAdBenefit SDK (not served by any registry): no ads ever fill; only the members the cash button SDK calls.
package com.zenvitec.buzzad.benefit.presentation.nativead;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import com.zenvitec.buzzad.benefit.presentation.media.MediaView;
import com.zenvitec.buzzad.benefit.presentation.reward.RewardResult;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class NativeAdView extends FrameLayout {
    public interface OnNativeAdEventListener {
        void onImpressed(NativeAdView view, NativeAd ad);
        void onClicked(NativeAdView view, NativeAd ad);
        void onRewardRequested(NativeAdView view, NativeAd ad);
        void onRewarded(NativeAdView view, NativeAd ad, RewardResult rewardResult);
        void onParticipated(NativeAdView view, NativeAd ad);
    }

    private NativeAd nativeAd;
    private MediaView mediaView;
    private final List<View> clickableViews = new ArrayList<>();
    private final List<OnNativeAdEventListener> listeners = new ArrayList<>();

    public NativeAdView(Context context) { super(context); }
    public NativeAdView(Context context, AttributeSet attrs) { super(context, attrs); }

    public void setNativeAd(NativeAd ad) { nativeAd = ad; }
    public void setMediaView(MediaView view) { mediaView = view; }
    public void setClickableViews(Collection<View> views) { clickableViews.clear(); clickableViews.addAll(views); }
    /**
     * Listeners are only stored and nothing in this stub calls them, whereas the SDK's view
     * reports impressions, clicks, rewards and participation through them.
     */
    public void addOnNativeAdEventListener(OnNativeAdEventListener listener) { listeners.add(listener); }
}
