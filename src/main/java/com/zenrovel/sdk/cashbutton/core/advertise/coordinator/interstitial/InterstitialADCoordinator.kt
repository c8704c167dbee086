/*
 * Picks, loads and shows one interstitial ad for a single placement by falling back across four
 * loaders: SSP, native, video and reward video. The placement type chooses each loader's ad unit
 * ID and the order of the chain. Close placements use SSP then native. TICKET_OPEN and
 * CASH_BOX_OPEN put video first, and RV_TICKET_OPEN puts reward video first. requestAD starts only
 * the first usable loader; each inner callback class requests the next loader when its own loader
 * fails, and forwards load, open and close events to the one coordinator callback.
 */
package com.zenrovel.sdk.cashbutton.core.advertise.coordinator.interstitial

import android.app.Activity
import com.zenrovel.sdk.cashbutton.core.AppConstants
import com.zenrovel.sdk.cashbutton.core.advertise.coordinator.AdvertiseCoordinator
import com.zenrovel.sdk.cashbutton.core.advertise.loader.interstitial.IInterstitialADCallback
import com.zenrovel.sdk.cashbutton.core.advertise.loader.interstitial.InterstitialADLoader
import com.zenrovel.sdk.cashbutton.core.advertise.loader.interstitial.InterstitialNativeADLoader
import com.zenrovel.sdk.cashbutton.core.advertise.loader.interstitial.InterstitialRewardVideoADLoader
import com.zenrovel.sdk.cashbutton.core.advertise.loader.interstitial.InterstitialVideoADLoader
import com.zenrovel.sdk.cashbutton.core.platform.LogTracer

/**
 * Implements the AdvertiseCoordinator lifecycle hooks (onResume, onPause, release, requestAD) by
 * passing each one on to whichever loaders are still non-null.
 */
internal class InterstitialADCoordinator(
    private val activity: Activity,
    private val placementType: PlacementType,
    private val callback: IInterstitialADCoordinatorCallback
) : AdvertiseCoordinator() {

    /**
     * Each constant selects its own group of ad unit IDs in getSspID, getNativeID and getVideoID,
     * and its own chain in requestAD and showAD.
     */
    internal enum class PlacementType {
        TICKET_OPEN, TICKET_CLOSE, RV_TICKET_OPEN, RV_TICKET_CLOSE, CASH_BOX_OPEN, CASH_BOX_CLOSE
    }

    /**
     * All four loaders are built when the coordinator is constructed, whatever the placement.
     * Close placements still create both video loaders, using the else value of getVideoID.
     */
    private var sspLoader: InterstitialADLoader? = InterstitialADLoader(activity, getSspID(), CallbackInterstitial())
    private var nativeLoader: InterstitialNativeADLoader? = InterstitialNativeADLoader(activity, this.getNativeID(), CallbackNative())
    private var videoLoader: InterstitialVideoADLoader? = InterstitialVideoADLoader(activity, this.getVideoID(), CallbackVideo())
    /**
     * Uses the same getVideoID value as videoLoader and a CallbackVideo instance, so its failures
     * follow the same fallback as the plain video loader.
     */
    private var rewardVideoLoader: InterstitialRewardVideoADLoader? = InterstitialRewardVideoADLoader(activity, this.getVideoID(), CallbackVideo())

    /**
     * Checks all four loaders whatever the placement and returns true as soon as one has an ad.
     * requestAD and showAD consult only the loaders in the placement's own chain.
     */
    fun isLoaded(): Boolean {
        return when {
            this.sspLoader?.isLoaded() ?: false -> true
            this.nativeLoader?.isLoaded() ?: false -> true
            this.videoLoader?.isLoaded() ?: false -> true
            this.rewardVideoLoader?.isLoaded() ?: false -> true
            else -> false
        }
    }

    override fun onResume() {
        this.sspLoader?.onResume()
        this.nativeLoader?.onResume()
        this.videoLoader?.onResume()
        this.rewardVideoLoader?.onResume()
    }

    override fun onPause() {
        this.sspLoader?.onPause()
        this.nativeLoader?.onPause()
        this.videoLoader?.onPause()
        this.rewardVideoLoader?.onPause()
    }

    /**
     * Each loader is released and then set to null, so later calls skip it through the safe calls.
     * If one release throws, the loaders after it keep their references and the exception is only
     * logged.
     */
    override fun release() {
        try {
            this.sspLoader?.release()
            this.sspLoader = null
            this.nativeLoader?.release()
            this.nativeLoader = null
            this.videoLoader?.release()
            this.videoLoader = null
            this.rewardVideoLoader?.release()
            this.rewardVideoLoader = null

            LogTracer.i { "$TAG -> InterstitialADCoordinator($this) -> release -> success" }
        } catch (e: Exception) {
            LogTracer.e { "$TAG -> InterstitialADCoordinator -> release -> exception(${e.message})" }
        }
    }

    /**
     * If a loader in the placement's chain already holds an ad, callback.onLoaded fires at once
     * and nothing new is requested. Otherwise only the first non-null loader is asked, and later
     * loaders are reached through the failure callbacks. Example for TICKET_OPEN with nothing
     * loaded: video fails, CallbackVideo requests SSP; SSP fails, CallbackInterstitial requests
     * native; native fails, CallbackNative calls callback.ondFailed.
     */
    override fun requestAD() {
        when (this.placementType) {
            PlacementType.CASH_BOX_CLOSE, PlacementType.TICKET_CLOSE, PlacementType.RV_TICKET_CLOSE -> {
                when {
                    // Close placements check and request only SSP and native. A native request
                    // happens only after an SSP failure, through CallbackInterstitial.
                    this.sspLoader?.isLoaded() ?: false -> this.callback.onLoaded()
                    this.nativeLoader?.isLoaded() ?: false -> this.callback.onLoaded()
                    else -> this.sspLoader?.requestAD() ?: this.callback.ondFailed()
                }
            }

            PlacementType.TICKET_OPEN, PlacementType.CASH_BOX_OPEN -> {
                when {
                    this.videoLoader?.isLoaded() ?: false -> this.callback.onLoaded()
                    this.sspLoader?.isLoaded() ?: false -> this.callback.onLoaded()
                    this.nativeLoader?.isLoaded() ?: false -> this.callback.onLoaded()
                    else -> {
                        // Each elvis step moves to the next loader only when the left side
                        // evaluates to null, such as after release has cleared that loader. If
                        // every loader is null, callback.ondFailed is called directly.
                        this.videoLoader?.requestAD()
                            ?: this.sspLoader?.requestAD()
                            ?: this.nativeLoader?.requestAD()
                            ?: this.callback.ondFailed()
                    }
                }
            }

            PlacementType.RV_TICKET_OPEN -> {
                when {
                    this.rewardVideoLoader?.isLoaded() ?: false -> this.callback.onLoaded()
                    this.sspLoader?.isLoaded() ?: false -> this.callback.onLoaded()
                    this.nativeLoader?.isLoaded() ?: false -> this.callback.onLoaded()
                    else -> {
                        this.rewardVideoLoader?.requestAD()
                            ?: this.sspLoader?.requestAD()
                            ?: this.nativeLoader?.requestAD()
                            ?: this.callback.ondFailed()
                    }
                }
            }
        }
    }

    /**
     * Shows the first loaded ad in the same priority order that requestAD uses for this placement.
     * action receives true after show is called, or false when no loader in the chain has an ad.
     * The default action ignores the result.
     */
    fun showAD(action: (Boolean) -> Unit = {}) {
        when (this.placementType) {
            PlacementType.CASH_BOX_CLOSE, PlacementType.TICKET_CLOSE, PlacementType.RV_TICKET_CLOSE -> {
                when {
                    this.sspLoader?.isLoaded() ?: false -> {
                        this.sspLoader?.show()
                        action.invoke(true)
                    }

                    this.nativeLoader?.isLoaded() ?: false -> {
                        this.nativeLoader?.show()
                        action.invoke(true)
                    }

                    else -> {
                        action.invoke(false)
                    }
                }
            }

            PlacementType.TICKET_OPEN, PlacementType.CASH_BOX_OPEN -> {
                when {
                    this.videoLoader?.isLoaded() ?: false -> {
                        this.videoLoader?.show()
                        action.invoke(true)
                    }

                    this.sspLoader?.isLoaded() ?: false -> {
                        this.sspLoader?.show()
                        action.invoke(true)
                    }

                    this.nativeLoader?.isLoaded() ?: false -> {
                        this.nativeLoader?.show()
                        action.invoke(true)
                    }

                    else -> {
                        action.invoke(false)
                    }
                }
            }

            PlacementType.RV_TICKET_OPEN -> {
                when {
                    this.rewardVideoLoader?.isLoaded() ?: false -> {
                        this.rewardVideoLoader?.show()
                        action.invoke(true)
                    }

                    this.sspLoader?.isLoaded() ?: false -> {
                        this.sspLoader?.show()
                        action.invoke(true)
                    }

                    this.nativeLoader?.isLoaded() ?: false -> {
                        this.nativeLoader?.show()
                        action.invoke(true)
                    }

                    else -> {
                        action.invoke(false)
                    }
                }
            }
        }
    }

    /**
     * Maps each placement to its SSP ad unit ID from AppConstants. The when covers every constant,
     * so it needs no else branch.
     */
    private fun getSspID(): String {
        return when (this.placementType) {
            PlacementType.TICKET_OPEN -> AppConstants.Setting.Advertise.placement.cashTicket.interstitialOpenSSP
            PlacementType.TICKET_CLOSE -> AppConstants.Setting.Advertise.placement.cashTicket.interstitialCloseSSP

            PlacementType.RV_TICKET_OPEN -> AppConstants.Setting.Advertise.placement.rvTicket.interstitialOpenSSP
            PlacementType.RV_TICKET_CLOSE -> AppConstants.Setting.Advertise.placement.rvTicket.interstitialCloseSSP

            PlacementType.CASH_BOX_OPEN -> AppConstants.Setting.Advertise.placement.cashBox.interstitialOpenSSP
            PlacementType.CASH_BOX_CLOSE -> AppConstants.Setting.Advertise.placement.cashBox.interstitialCloseSSP
        }
    }

    private fun getNativeID(): String {
        return when (this.placementType) {
            PlacementType.TICKET_OPEN -> AppConstants.Setting.Advertise.placement.cashTicket.interstitialOpenNative
            PlacementType.TICKET_CLOSE -> AppConstants.Setting.Advertise.placement.cashTicket.interstitialCloseNative

            PlacementType.RV_TICKET_OPEN -> AppConstants.Setting.Advertise.placement.rvTicket.interstitialOpenNative
            PlacementType.RV_TICKET_CLOSE -> AppConstants.Setting.Advertise.placement.rvTicket.interstitialCloseNative

            PlacementType.CASH_BOX_OPEN -> AppConstants.Setting.Advertise.placement.cashBox.interstitialOpenNative
            PlacementType.CASH_BOX_CLOSE -> AppConstants.Setting.Advertise.placement.cashBox.interstitialCloseNative
        }
    }

    /**
     * Only the three open placements have a video ID. Close placements fall to the else value,
     * which both video loaders receive.
     */
    private fun getVideoID(): String {
        return when (this.placementType) {
            PlacementType.TICKET_OPEN -> AppConstants.Setting.Advertise.placement.cashTicket.interstitialOpenVideo
            PlacementType.RV_TICKET_OPEN -> AppConstants.Setting.Advertise.placement.rvTicket.interstitialOpenVideo

            PlacementType.CASH_BOX_OPEN -> AppConstants.Setting.Advertise.placement.cashBox.interstitialOpenVideo
            else -> ""
        }
    }

    /**
     * Receives events from sspLoader. It passes onLoaded, onOpened and onClosed straight to the
     * coordinator callback, and turns a failure into a native request.
     */
    inner class CallbackInterstitial : IInterstitialADCallback {
        override fun onLoaded() {
            callback.onLoaded()
            LogTracer.i { "$TAG -> InterstitialADCoordinator -> ${getSspID()} -> ${placementType.name} -> SSP -> onLoaded" }
        }

        override fun ondFailed(reason: String) {
            // Both branches do the same thing: ask the native loader next, or report failure if it
            // has been released. The reason string is only logged and is not passed on.
            when (placementType) {
                PlacementType.CASH_BOX_OPEN, PlacementType.TICKET_OPEN, PlacementType.RV_TICKET_OPEN -> {
                    (nativeLoader?.requestAD() ?: callback.ondFailed())
                    LogTracer.i { "$TAG -> InterstitialADCoordinator -> ${placementType.name} ${getSspID()} -> SSP -> ondFailed($reason) -> nativeLoader -> requestLoad" }
                }

                PlacementType.CASH_BOX_CLOSE, PlacementType.TICKET_CLOSE, PlacementType.RV_TICKET_CLOSE -> {
                    (nativeLoader?.requestAD() ?: callback.ondFailed())
                    LogTracer.i { "$TAG -> InterstitialADCoordinator -> ${placementType.name} ->${getSspID()} SSP -> ondFailed($reason) -> nativeLoader -> requestLoad" }
                }
            }
        }

        override fun onOpened() {
            callback.onOpened()
            LogTracer.i { "$TAG -> InterstitialADCoordinator -> ${placementType.name} -> SSP -> onOpened" }
        }

        override fun onClosed() {
            callback.onClosed()
            LogTracer.i { "$TAG -> InterstitialADCoordinator -> ${placementType.name} -> SSP -> onClosed" }
        }
    }

    /**
     * Receives events from nativeLoader. Native is the last step in every chain, so its failure
     * ends the cascade.
     */
    inner class CallbackNative : IInterstitialADCallback {
        override fun onLoaded() {
            callback.onLoaded()
            LogTracer.i { "$TAG -> InterstitialADCoordinator -> ${placementType.name} -> Native -> onLoaded" }
        }

        override fun ondFailed(reason: String) {
            // Every placement reports failure to the coordinator callback, which takes no reason
            // argument, so the reason appears only in the log.
            when (placementType) {
                PlacementType.CASH_BOX_OPEN, PlacementType.TICKET_OPEN, PlacementType.RV_TICKET_OPEN -> {
                    callback.ondFailed()
                    LogTracer.i { "$TAG -> InterstitialADCoordinator -> ${placementType.name} -> Native -> ondFailed($reason)" }
                }

                PlacementType.CASH_BOX_CLOSE, PlacementType.TICKET_CLOSE, PlacementType.RV_TICKET_CLOSE -> {
                    callback.ondFailed()
                    LogTracer.i { "$TAG -> InterstitialADCoordinator -> ${placementType.name} -> Native -> ondFailed($reason)" }
                }
            }
        }

        override fun onOpened() {
            callback.onOpened()
            LogTracer.i { "$TAG -> InterstitialADCoordinator -> ${placementType.name} -> Native -> onOpened" }
        }

        override fun onClosed() {
            callback.onClosed()
            LogTracer.i { "$TAG -> InterstitialADCoordinator -> ${placementType.name} -> Native -> onClosed" }
        }
    }

    /**
     * One instance per loader serves both videoLoader and rewardVideoLoader, so log lines from
     * either one are tagged Video.
     */
    inner class CallbackVideo : IInterstitialADCallback {
        override fun onLoaded() {
            callback.onLoaded()
            LogTracer.i { "$TAG -> InterstitialADCoordinator -> ${placementType.name} -> Video -> onLoaded" }
        }

        override fun ondFailed(reason: String) {
            // For open placements a video failure falls back to SSP, then native, then
            // callback.ondFailed, depending on which loaders are still non-null. Later failures
            // are handled by CallbackInterstitial and CallbackNative.
            when (placementType) {
                PlacementType.CASH_BOX_OPEN, PlacementType.TICKET_OPEN, PlacementType.RV_TICKET_OPEN -> {
                    (sspLoader?.requestAD() ?: nativeLoader?.requestAD() ?: callback.ondFailed())
                    LogTracer.i { "$TAG -> InterstitialADCoordinator -> ${placementType.name} -> Video -> ondFailed($reason) -> SSP -> requestLoad" }
                }

                // requestAD never asks the video loaders for close placements, so this branch only
                // logs and does not report to the coordinator callback.
                PlacementType.CASH_BOX_CLOSE, PlacementType.TICKET_CLOSE, PlacementType.RV_TICKET_CLOSE -> {
                    LogTracer.i { "$TAG -> InterstitialADCoordinator -> ${placementType.name} -> Video -> ondFailed($reason)" }
                }
            }
        }

        override fun onOpened() {
            callback.onOpened()
            LogTracer.i { "$TAG -> InterstitialADCoordinator -> ${placementType.name} -> Video -> onOpened" }
        }

        override fun onClosed() {
            callback.onClosed()
            LogTracer.i { "$TAG -> InterstitialADCoordinator -> ${placementType.name} -> Video -> onClosed" }
        }
    }

    companion object {
        const val NAME = "InterstitialADCoordinator"
    }
}
