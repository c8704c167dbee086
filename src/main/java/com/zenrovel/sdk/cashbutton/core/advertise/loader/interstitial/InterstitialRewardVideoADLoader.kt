/*
 * Wraps an IGAW SSP reward video ad so it can serve as an interstitial, forwarding its load, open
 * and play events to an IInterstitialADCallback. The init block creates the ad, sets its placement
 * and registers this object as the ad's event listener. requestAD starts loading and arms a
 * 15-second main-thread timer that reports failure if no SDK event has arrived by then. The two
 * flags decide which of the timer or the SDK reports first. release cancels the timer and destroys
 * the ad.
 */
package com.zenrovel.sdk.cashbutton.core.advertise.loader.interstitial

import android.app.Activity
import android.os.Handler
import android.os.Looper
import android.os.Message
import com.zenrovel.sdk.cashbutton.core.AppConstants
import com.zenrovel.sdk.cashbutton.core.advertise.loader.AdvertiseLoader
import com.zenrovel.sdk.cashbutton.core.platform.LogTracer
import com.igaworks.ssp.SSPErrorCode
import com.igaworks.ssp.part.video.IgawRewardVideoAd
import com.igaworks.ssp.part.video.listener.IRewardVideoAdEventCallbackListener

internal class InterstitialRewardVideoADLoader(
    private val activity: Activity,
    private val placementID: String,
    private val callback: IInterstitialADCallback
) : IRewardVideoAdEventCallbackListener, AdvertiseLoader {

    companion object {
        const val NAME = "InterstitialRewardVideoADLoader"
    }
    /**
     * Uses the default TAG from AdvertiseLoader rather than NAME.
     */
    override val TAG: String get() = super.TAG

    /**
     * Runs the timeout on the main looper, and release clears it from here.
     */
    private val leakHandler = LeakHandler()

    private var igawInterstitialRewardVideoAd: IgawRewardVideoAd? = null

    /**
     * Set by every SDK callback except the closed one, so the timeout only reports when nothing
     * has arrived yet.
     */
    private var isEvent = false
    /**
     * Set once the timeout has reported failure, after which SDK callbacks only skip forwarding.
     */
    private var isEventSend = false

    init {
        igawInterstitialRewardVideoAd = IgawRewardVideoAd(activity)
        igawInterstitialRewardVideoAd?.setPlacementId(placementID)
        igawInterstitialRewardVideoAd?.setNetworkScheduleTimeout(3)
        igawInterstitialRewardVideoAd?.setRewardVideoAdEventCallbackListener(this)
    }

    fun isLoaded(): Boolean {
        return if (igawInterstitialRewardVideoAd?.isReady == true) {
            true
        } else false
    }

    /**
     * Passes true to action as soon as showAd is called, before the SDK confirms the ad opened.
     */
    fun show(action: (Boolean) -> Unit = {}) {
        if (igawInterstitialRewardVideoAd?.isReady == true) {
            igawInterstitialRewardVideoAd?.showAd()
            action.invoke(true)
        } else
            action.invoke(false)
    }

    /**
     * Neither flag is reset here, so after one event, later requests arm a timer that stays
     * silent.
     */
    override fun requestAD() {
        if (AppConstants.Device.allowAdsApiLevel) {
            if (igawInterstitialRewardVideoAd != null) {
                igawInterstitialRewardVideoAd?.loadAd()
                // report a failure if the SDK sends no event within 15 seconds
                leakHandler.postDelayed({
                    if (!isEvent) {
                        isEventSend = true
                        callback.ondFailed("time over")
                        LogTracer.e { "InterstitialRewardVideoADLoader -> OnInterstitialRewardVideoAdLoadFailed -> request time over(15sec)" }
                    }
                }, 15000)
            } else {
                LogTracer.e { "$TAG -> InterstitialRewardVideoADLoader -> requestAD -> fail(loader is null)" }
                // Reports failure through the open-failure handler, which goes quiet once the
                // timeout has reported.
                OnRewardVideoAdOpenFalied()
            }
        } else {
            LogTracer.e { "InterstitialRewardVideoADLoader -> OnInterstitialRewardVideoAdLoadFailed -> apiLevelLimited" }
            OnRewardVideoAdOpenFalied()
        }
    }

    override fun onResume() {
        igawInterstitialRewardVideoAd?.onResume()
    }

    override fun onPause() {
        igawInterstitialRewardVideoAd?.onPause()
    }

    override fun release() {
        // Cancels the pending timeout before destroying the ad, so it cannot report after release.
        leakHandler.removeCallbacksAndMessages(null)
        try {
            igawInterstitialRewardVideoAd?.destroy()
            igawInterstitialRewardVideoAd = null
        } catch (e: Exception) {
            LogTracer.e { "$TAG -> InterstitialRewardVideoADLoader -> release -> exception(${e.message})" }
        }
    }

    override fun OnRewardVideoAdLoadFailed(sspErrorCode: SSPErrorCode?) {
        isEvent = true
        if (!isEventSend) {
            callback.ondFailed(sspErrorCode?.errorMessage ?: "unknown")
            LogTracer.e { "$TAG -> InterstitialRewardVideoADLoader -> OnInterstitialVideoAdLoadFailed -> { pid:$placementID, code:${sspErrorCode?.errorCode}, message:${sspErrorCode?.errorMessage} }" }
        }
    }

    override fun OnRewardVideoAdOpened() {
        isEvent = true
        if (!isEventSend) {
            callback.onOpened()
            LogTracer.i { "$TAG ->InterstitialRewardVideoADLoader -> OnInterstitialRewardVideoAdOpened" }
        }
    }

    override fun OnRewardVideoAdOpenFalied() {
        isEvent = true
        if (!isEventSend) {
            callback.ondFailed("OnRewardVideoAdOpenFalied")
            LogTracer.e { "$TAG -> InterstitialRewardVideoADLoader -> OnInterstitialRewardVideoAdOpenFalied" }
        }
    }

    /**
     * Only logs, without setting isEvent or notifying the callback.
     */
    override fun OnRewardVideoAdClosed() {
        if (!isEventSend) {
            LogTracer.i { "$TAG -> InterstitialRewardVideoADLoader -> OnInterstitialRewardVideoAdClosed" }
        }
    }

    override fun OnRewardVideoAdLoaded() {
        isEvent = true
        if (!isEventSend) {
            callback.onLoaded()
            LogTracer.i { "$TAG -> InterstitialRewardVideoADLoader -> OnInterstitialRewardVideoAdLoaded" }
        }
    }

    /**
     * Completion of playback is what the callback receives as onClosed, whatever the two arguments
     * hold.
     */
    override fun OnRewardVideoPlayCompleted(p0: Int, p1: Boolean) {
        isEvent = true
        if (!isEventSend) {
            callback.onClosed()
            LogTracer.i { "$TAG -> InterstitialRewardVideoADLoader -> OnInterstitialRewardVideoAdClosed" }
        }
    }

    /**
     * Overrides handleMessage with only the super call; the loader posts runnables to it and sends
     * it no messages.
     */
    private class LeakHandler : Handler(Looper.getMainLooper()) {
        override fun handleMessage(msg: Message) {
            super.handleMessage(msg)
        }
    }
}
