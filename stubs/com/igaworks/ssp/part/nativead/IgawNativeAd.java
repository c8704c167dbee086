// Stand-in for the old IGAWorks SSP ad API (not served by any registry; Central has only the renamed AdPopcornSSP): ads never fill.
package com.igaworks.ssp.part.nativead;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import com.igaworks.ssp.SSPErrorCode;
import com.igaworks.ssp.part.nativead.binder.AdFitViewBinder;
import com.igaworks.ssp.part.nativead.binder.FacebookViewBinder;
import com.igaworks.ssp.part.nativead.binder.IgawViewBinder;
import com.igaworks.ssp.part.nativead.listener.INativeAdEventCallbackListener;

public class IgawNativeAd extends FrameLayout {
    private String placementId;
    private INativeAdEventCallbackListener listener;

    public IgawNativeAd(Context context) { super(context); }
    public IgawNativeAd(Context context, AttributeSet attrs) { super(context, attrs); }

    /**
     * The three binder setters keep nothing in this stub, because no ad content is ever bound; the
     * library uses them to lay out a filled ad.
     */
    public void setIgawViewBinder(IgawViewBinder binder) {}
    public void setAdFitViewBinder(AdFitViewBinder binder) {}
    public void setFacebookAudienceViewBinder(FacebookViewBinder binder) {}
    public void setPlacementId(String id) { placementId = id; }
    public void setNativeAdEventCallbackListener(INativeAdEventCallbackListener value) { listener = value; }

    /** No ad fills: the listener hears onNativeAdLoadFailed. */
    public void loadAd() {
        new Handler(Looper.getMainLooper()).post(() -> { if (listener != null) listener.onNativeAdLoadFailed(SSPErrorCode.noAd()); });
    }

    public boolean isLoaded() { return false; }
    public void destroy() { listener = null; }
}
