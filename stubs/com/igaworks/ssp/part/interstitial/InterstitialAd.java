// Stand-in for the old IGAWorks SSP ad API (not served by any registry; Central has only the renamed AdPopcornSSP): ads never fill.
package com.igaworks.ssp.part.interstitial;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import com.igaworks.ssp.SSPErrorCode;
import com.igaworks.ssp.part.interstitial.listener.IInterstitialEventCallbackListener;
import java.util.HashMap;

public class InterstitialAd {
    private String placementId;
    private IInterstitialEventCallbackListener listener;

    public InterstitialAd(Context context) {}

    public void setPlacementId(String id) { placementId = id; }
    public void setCurrentActivity(Activity activity) {}
    public void setCustomExtras(HashMap<String, Object> extras) {}
    public void setInterstitialEventCallbackListener(IInterstitialEventCallbackListener value) { listener = value; }

    /** No ad fills: the listener hears OnInterstitialReceiveFailed. */
    public void loadAd() {
        new Handler(Looper.getMainLooper()).post(() -> { if (listener != null) listener.OnInterstitialReceiveFailed(SSPErrorCode.noAd()); });
    }

    public boolean isLoaded() { return false; }

    public void showAd() {
        if (listener != null) listener.OnInterstitialOpenFailed(SSPErrorCode.noAd());
    }

    public void onResume() {}
    public void destroy() { listener = null; }
}
