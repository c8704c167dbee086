/*
 * Wraps one IGAWorks InterstitialAd for a placement and turns its listener events into
 * IInterstitialADCallback calls. requestAD starts the load, and the callback's onLoaded signals
 * that the ad is ready. show then displays it. release destroys the ad; after that, requests fail
 * and show reports false.
 */
package com.zenrovel.sdk.cashbutton.core.advertise.loader.interstitial

import android.app.Activity
import com.igaworks.ssp.SSPErrorCode
import com.igaworks.ssp.part.interstitial.InterstitialAd
import com.igaworks.ssp.part.interstitial.listener.IInterstitialEventCallbackListener
import com.zenrovel.sdk.cashbutton.core.advertise.loader.AdvertiseLoader

/** The video interstitial of an "open" placement; an empty placement id fails at once. */
internal class InterstitialVideoADLoader(
    activity: Activity,
    private val placementID: String,
    private val callback: IInterstitialADCallback
) : IInterstitialEventCallbackListener, AdvertiseLoader {
    /**
     * This loader is the ad's listener, so every SDK event reaches the overrides below.
     */
    private var videoAD: InterstitialAd? = InterstitialAd(activity).apply {
        setPlacementId(placementID)
        setCurrentActivity(activity)
        setInterstitialEventCallbackListener(this@InterstitialVideoADLoader)
    }

    fun isLoaded(): Boolean = videoAD?.isLoaded == true

    /**
     * action(true) means showAd was called, not that the ad opened; opening is reported later
     * through OnInterstitialOpened. Before loading finishes, or after release, only action(false)
     * runs.
     */
    fun show(action: (Boolean) -> Unit = {}) {
        if (isLoaded()) {
            videoAD?.showAd()
            action(true)
        } else {
            action(false)
        }
    }

    override fun requestAD() {
        val ad = videoAD
        // Fails with the message "no placement" both for an empty id and after release.
        if (ad == null || placementID.isEmpty()) callback.ondFailed("no placement") else ad.loadAd()
    }

    override fun release() {
        videoAD?.destroy()
        videoAD = null
    }

    override fun onResume() { videoAD?.onResume() }
    override fun onPause() {}

    override fun OnInterstitialLoaded() = callback.onLoaded()
    /**
     * Load failures and open failures both end in ondFailed, with the SDK's message, or "unknown"
     * when no error code came.
     */
    override fun OnInterstitialReceiveFailed(errorCode: SSPErrorCode?) = callback.ondFailed(errorCode?.errorMessage ?: "unknown")
    override fun OnInterstitialOpened() = callback.onOpened()
    override fun OnInterstitialOpenFailed(errorCode: SSPErrorCode?) = callback.ondFailed(errorCode?.errorMessage ?: "unknown")
    /**
     * The close reason is dropped, and every close reports onClosed.
     */
    override fun OnInterstitialClosed(reason: Int) = callback.onClosed()
}
