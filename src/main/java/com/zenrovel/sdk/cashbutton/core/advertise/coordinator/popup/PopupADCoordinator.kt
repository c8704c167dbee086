/*
 * Loads a popup ad for one of three placements by trying the SSP loader first and falling back to
 * the native loader when it fails. The placement decides which configured IDs from AppConstants
 * both loaders use. Each request releases and rebuilds the loader it uses. Results pass through
 * the inner callback classes to the caller's callback, which gets oSuccess with the view, or
 * onFailure once the native attempt fails. Lifecycle calls are forwarded to whichever loaders
 * currently exist.
 */
package com.zenrovel.sdk.cashbutton.core.advertise.coordinator.popup

import android.content.Context
import android.view.View
import com.zenrovel.sdk.cashbutton.core.AppConstants
import com.zenrovel.sdk.cashbutton.core.advertise.coordinator.AdvertiseCoordinator
import com.zenrovel.sdk.cashbutton.core.advertise.loader.popup.IPopupADCallback
import com.zenrovel.sdk.cashbutton.core.advertise.loader.popup.PopupADLoader
import com.zenrovel.sdk.cashbutton.core.advertise.loader.popup.PopupADNativeLoader
import com.zenrovel.sdk.cashbutton.core.platform.LogTracer

internal class PopupADCoordinator constructor(
    private val context: Context,
    internal val placementType: PlacementType,
    private val callback: IPopupADCoordinatorCallback
) : AdvertiseCoordinator() {

    private var sspLoader: PopupADLoader? = null
    private var nativeLoader: PopupADNativeLoader? = null

    /**
     * Both loaders are built up front so onResume and onPause reach them before any request;
     * requestSSP and requestNative later replace these instances.
     */
    init {
        sspLoader = PopupADLoader(context, getSspID(), CallbackSSPAD())
        nativeLoader = PopupADNativeLoader(context, getNativeID(), CallbackNativeAD())
    }

    override fun requestAD() {
        requestSSP()
    }

    /**
     * Both loaders are set to null so later lifecycle calls do nothing. If the SSP release throws,
     * the exception is logged and the native loader is not released.
     */
    override fun release() {
        try {
            sspLoader?.release()
            sspLoader = null
            nativeLoader?.release()
            nativeLoader = null
            LogTracer.e { "$TAG -> PopupADCoordinator -> release -> success" }
        } catch (e: Exception) {
            LogTracer.e { "$TAG -> PopupADCoordinator -> release -> exception(${e.message})" }
        }
    }

    override fun onResume() {
        sspLoader?.onResume()
        nativeLoader?.onResume()
    }

    override fun onPause() {
        sspLoader?.onPause()
        nativeLoader?.onPause()
    }

    //////////////////////////////////////////////////////////////////////
    // CASHBUTTON REQUEST AD - SSP -> Native
    //////////////////////////////////////////////////////////////////////
    private fun requestSSP() {
        // The previous SSP loader is released before the new one replaces it, so only the newest
        // SSP loader is held.
        sspLoader?.release()
        sspLoader = PopupADLoader(context, getSspID(), CallbackSSPAD())
        if (sspLoader != null) {
            sspLoader?.requestAD()
        } else {
            // 광고가 없으면 네아티브 광고 호출
            requestNative()
        }
    }

    private fun requestNative() {
        // This runs after the SSP loader reports failure, and it replaces the native loader in the
        // same way requestSSP replaces its own.
        nativeLoader?.release()
        nativeLoader = PopupADNativeLoader(context, getNativeID(), CallbackNativeAD())
        if (nativeLoader != null) {
            nativeLoader?.requestAD()
        } else {
            callback.onFailure()
        }
    }

    //////////////////////////////////////////////////////////////////////
    // region FUNCTION
    //////////////////////////////////////////////////////////////////////
    private fun getSspID() = when (placementType) {
        // Each placement maps to its own SSP ID; for example, TICKET reads the cashTicket popupSSP
        // setting. Because the when is exhaustive, adding a PlacementType will not compile until
        // it is mapped here.
        PlacementType.CASHBUTTON -> AppConstants.Setting.Advertise.placement.cashButton.popupSSP
        PlacementType.TICKET -> AppConstants.Setting.Advertise.placement.cashTicket.popupSSP
        PlacementType.CASH_BOX -> AppConstants.Setting.Advertise.placement.cashBox.popupSSP
    }

    /**
     * This mirrors getSspID and picks the native fallback ID for the same placement.
     */
    private fun getNativeID() = when (placementType) {
        PlacementType.CASHBUTTON -> AppConstants.Setting.Advertise.placement.cashButton.popupNative
        PlacementType.TICKET -> AppConstants.Setting.Advertise.placement.cashTicket.popupNative
        PlacementType.CASH_BOX -> AppConstants.Setting.Advertise.placement.cashBox.popupNative
    }
    //////////////////////////////////////////////////////////////////////
    // endregion
    //////////////////////////////////////////////////////////////////////

    //////////////////////////////////////////////////////////////////////
    // region CALLBACK
    //////////////////////////////////////////////////////////////////////
    inner class CallbackSSPAD : IPopupADCallback {
        /**
         * An SSP success goes straight to the caller, and no native request is made.
         */
        override fun onLoadSuccess(view: View) {
            callback.oSuccess(view)
            LogTracer.i { "$TAG -> PopupADCoordinator -> $placementType -> SSP -> onLoadSuccess" }
        }

        override fun onLoadFailed() {

            // Every placement reacts the same way by falling back to the native loader, so the
            // caller is not told about this failure.
            when (placementType) {
                PlacementType.CASHBUTTON -> {
                    // Native 광고 load
                    requestNative()
                    LogTracer.i { "$TAG -> PopupADCoordinator -> $placementType -> SSP -> onLoadFailed -> Native -> requestLoad" }
                }
                PlacementType.TICKET -> {
                    // Native 광고 load
                    requestNative()
                    LogTracer.i { "$TAG -> PopupADCoordinator -> $placementType -> SSP -> onLoadFailed -> Native -> requestLoad" }
                }
                PlacementType.CASH_BOX -> {
                    requestNative()
                    LogTracer.i { "$TAG -> PopupADCoordinator -> $placementType -> SSP -> onLoadFailed -> Native -> requestLoad" }
                }
            }
        }
    }

    inner class CallbackNativeAD : IPopupADCallback {
        /**
         * A native success ends the chain by handing the loaded view to the caller.
         */
        override fun onLoadSuccess(view: View) {
            callback.oSuccess(view)
            LogTracer.i { "$TAG -> PopupADCoordinator -> $placementType -> Native -> onLoadSuccess" }
        }

        /**
         * Native is the last attempt, so its failure is reported to the caller as onFailure.
         */
        override fun onLoadFailed() {
            callback.onFailure()
            LogTracer.i { "$TAG -> PopupADCoordinator -> $placementType -> Native -> onLoadFailed" }
        }
    }
    //////////////////////////////////////////////////////////////////////
    // endregion
    //////////////////////////////////////////////////////////////////////

    enum class PlacementType {
        /**
         * This value selects which placement settings getSspID and getNativeID read.
         */
        CASHBUTTON,
        TICKET,
        CASH_BOX
    }

    companion object {
        /**
         * This is a fixed identifier string; the log lines in this class use TAG instead.
         */
        const val NAME = "PopupADCoordinator"
    }
}
