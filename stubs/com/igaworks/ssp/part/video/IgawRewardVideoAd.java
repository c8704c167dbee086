// Stand-in for the old IGAWorks SSP ad API (not served by any registry; Central has only the renamed AdPopcornSSP): ads never fill.
package com.igaworks.ssp.part.video;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import com.igaworks.ssp.SSPErrorCode;
import com.igaworks.ssp.part.video.listener.IRewardVideoAdEventCallbackListener;

public class IgawRewardVideoAd {
    private String placementId;
    private IRewardVideoAdEventCallbackListener listener;

    public IgawRewardVideoAd(Activity activity) {}

    public void setPlacementId(String id) { placementId = id; }
    public void setNetworkScheduleTimeout(int seconds) {}
    public void setRewardVideoAdEventCallbackListener(IRewardVideoAdEventCallbackListener value) { listener = value; }
    public boolean isReady() { return false; }

    /** No video fills: the listener hears OnRewardVideoAdLoadFailed. */
    public void loadAd() {
        new Handler(Looper.getMainLooper()).post(() -> { if (listener != null) listener.OnRewardVideoAdLoadFailed(SSPErrorCode.noAd()); });
    }

    public void showAd() { if (listener != null) listener.OnRewardVideoAdOpenFalied(); }
    public void onResume() {}
    public void onPause() {}
    public void destroy() { listener = null; }
}
