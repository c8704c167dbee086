/*
 * Base of the native-view ad loaders. It builds one IgawNativeAd for a placement id at
 * construction and registers itself as that ad's event listener. The outcome of loadAd then goes
 * to the subclass's onLoadSuccess or onLoadFailed.
 */
package com.zenrovel.sdk.cashbutton.core.advertise.loader

import android.content.Context
import android.view.View
import com.igaworks.ssp.SSPErrorCode
import com.igaworks.ssp.part.nativead.IgawNativeAd
import com.igaworks.ssp.part.nativead.listener.INativeAdEventCallbackListener

/** Loads one IGAWorks native ad view for [placementID]; an empty id fails at once. */
internal abstract class NativeViewLoader(context: Context, private val placementID: String) : AdvertiseLoader, INativeAdEventCallbackListener {
    /**
     * Created in the constructor, so each loader is bound to one view and one placement for its
     * whole life.
     */
    private var adView: IgawNativeAd? = IgawNativeAd(context).also {
        it.setPlacementId(placementID)
        it.setNativeAdEventCallbackListener(this)
    }

    abstract fun onLoadSuccess(view: View)
    abstract fun onLoadFailed()

    fun isLoaded(): Boolean = adView?.isLoaded == true

    override fun requestAD() {
        val view = adView
        // After release the view is null, so a later request reports failure synchronously instead
        // of loading.
        if (view == null || placementID.isEmpty()) onLoadFailed() else view.loadAd()
    }

    override fun release() {
        adView?.destroy()
        adView = null
    }

    override fun onResume() {}
    override fun onPause() {}

    /**
     * The same IgawNativeAd is passed on. If release already ran, nothing is passed.
     */
    override fun onNativeAdLoadSuccess() { adView?.let { onLoadSuccess(it) } }
    override fun onNativeAdLoadFailed(errorCode: SSPErrorCode?) = onLoadFailed()
    override fun onImpression() {}
    override fun onClicked() {}
}
