/*
 * Wraps one SSP InterstitialAd for a single placement and relays its events to an
 * IInterstitialADCallback. The ad is built and configured once in init, with this loader
 * registered as its event listener. requestAD only starts a load, and results arrive later through
 * the OnInterstitial overrides. show succeeds only once the ad reports loaded. After release the
 * ad reference is null, so requestAD reports a failure and show passes false.
 */
package com.zenrovel.sdk.cashbutton.core.advertise.loader.interstitial

import android.app.Activity
import android.graphics.Color
import com.zenrovel.sdk.cashbutton.core.AppConstants
import com.zenrovel.sdk.cashbutton.core.advertise.loader.AdvertiseLoader
import com.zenrovel.sdk.cashbutton.core.platform.LogTracer
import com.igaworks.ssp.SSPErrorCode
import com.igaworks.ssp.part.interstitial.InterstitialAd
import com.igaworks.ssp.part.interstitial.listener.IInterstitialEventCallbackListener
import java.lang.ref.WeakReference

internal class InterstitialADLoader(
    private val activity: Activity,
    private val placementID: String,
    private val callback: IInterstitialADCallback
) : IInterstitialEventCallbackListener, AdvertiseLoader {
    companion object {
        const val NAME: String = "InterstitialADLoader"
    }

    /**
     * Source of the activity handed to the ad as context and current activity in init.
     */
    private val weakActivity: WeakReference<Activity> = WeakReference(activity)

    /**
     * Null only after release; every use goes through a safe call.
     */
    private var interstitialAD: InterstitialAd? = null
    init {
        // Placement, current activity and extras are set only here; requestAD does not reapply
        // them.
        this.interstitialAD = InterstitialAd(weakActivity.get()).apply {
            setPlacementId(placementID)
            setCurrentActivity(weakActivity.get())
            // Extra options passed to the ad as given, with the background colour converted to an
            // int by Color.parseColor.
            setCustomExtras(
                hashMapOf(
                    "cancelableTimeMillis" to 1500,
                    "isEndingAd" to false,
                    "backgroundColor" to Color.parseColor("#4C000000")
                )
            )
            setInterstitialEventCallbackListener(this@InterstitialADLoader)
        }
    }

    override fun requestAD() {
        // When this flag is false no load is attempted and the callback gets ondFailed with
        // "apiLevelLimited" at once.
        if (AppConstants.Device.allowAdsApiLevel) {
            when(val loader = this.interstitialAD) {
                null -> {
                    // Reached only after release, since init always assigns a constructed ad.
                    this.callback.ondFailed("loader is null")
                    LogTracer.i { "$TAG -> $NAME -> requestAD -> fail(loader is null)" }
                }
                else -> {
                    // Loading is asynchronous, so the success log means only that the request was
                    // issued.
                    loader.loadAd()
                    LogTracer.i { "$TAG -> $NAME -> requestAD -> success" }
                }
            }
        } else {
            this.callback.ondFailed("apiLevelLimited")
            LogTracer.e { "$TAG -> $NAME -> requestAD -> apiLevelLimited" }
        }

    }
    /**
     * OnResumeEvent
     */
    override fun onResume() {
        // Forwards the host's resume to the ad; onPause forwards nothing.
        this.interstitialAD?.onResume()
    }

    /**
     * OnPauseEvent
     */
    override fun onPause() {

    }

    /**
     * OnReleaseEvent: destroy 후 null 처리
     */
    override fun release() {
        // If destroy throws, the exception is logged and swallowed, and the reference is left
        // uncleared.
        try {
            this.interstitialAD?.destroy()
            this.interstitialAD = null
        } catch (e: Exception) {
            LogTracer.e { "$TAG -> $NAME -> release -> Exception(${e.message})" }
        }
    }

    //region [ enabledLoader ]
    fun isLoaded(): Boolean {
        // False both before loading finishes and after release.
        return this.interstitialAD?.isLoaded == true
    }

    /**
     * Passes true when showAd was called, which does not mean the ad opened; that arrives later
     * via OnInterstitialOpened or OnInterstitialOpenFailed.
     */
    fun show(action: (Boolean) -> Unit = {}) {
        if (this.interstitialAD?.isLoaded == true) {
            this.interstitialAD?.showAd()
            action(true)
        } else {
            action(false)
        }
    }
    //endregion
    //region [ IInterstitialEventCallbackListener: Method ]
    override fun OnInterstitialLoaded() {
        this.callback.onLoaded()
        LogTracer.i{ "$TAG -> $NAME -> OnInterstitialLoaded" }
    }

    override fun OnInterstitialReceiveFailed(sspErrorCode: SSPErrorCode?) {
        // Receive and open failures both map to ondFailed, with "unknown" when the error is null,
        // so the callback cannot tell them apart.
        this.callback.ondFailed(sspErrorCode?.errorMessage ?: "unknown")
        LogTracer.e{ "$TAG -> $NAME -> OnInterstitialReceiveFailed -> { pid:$placementID, code:${sspErrorCode?.errorCode}, message:${sspErrorCode?.errorMessage} }" }
    }

    override fun OnInterstitialOpened() {
        this.callback.onOpened()
        LogTracer.i{ "$TAG -> $NAME -> OnInterstitialOpened" }
    }

    override fun OnInterstitialOpenFailed(sspErrorCode: SSPErrorCode?) {
        this.callback.ondFailed(sspErrorCode?.errorMessage ?: "unknown")
        LogTracer.e{ "$TAG -> $NAME -> OnInterstitialOpenFailed -> { pid:$placementID, code:${sspErrorCode?.errorCode}, message:${sspErrorCode?.errorMessage} }" }
    }

    /**
     * The close reason is only logged; onClosed gets no argument.
     */
    override fun OnInterstitialClosed(reason: Int) {
        this.callback.onClosed()
        LogTracer.i{ "$TAG -> $NAME -> OnInterstitialClosed -> { reason:$reason }" }
    }
    //endregion
}
