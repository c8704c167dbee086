/*
 * Loads one linear ad for a placement by trying an SSP loader first and falling back to a native
 * loader. Both loaders are built at construction, using IDs chosen by placement type. requestAD
 * starts the chain, CallbackSSPAD moves on to the native loader when SSP fails, and
 * CallbackNativeAD reports the end result to the caller's callback. Resume, pause and release are
 * forwarded to both loaders.
 */
package com.zenrovel.sdk.cashbutton.core.advertise.coordinator.linear

import android.content.Context
import android.view.View
import com.zenrovel.sdk.cashbutton.core.AppConstants
import com.zenrovel.sdk.cashbutton.core.advertise.coordinator.AdvertiseCoordinator
import com.zenrovel.sdk.cashbutton.core.advertise.loader.linear.ILinearADCallback
import com.zenrovel.sdk.cashbutton.core.advertise.loader.linear.LinearADLoader
import com.zenrovel.sdk.cashbutton.core.advertise.loader.linear.LinearADNativeLoader
import com.zenrovel.sdk.cashbutton.core.platform.LogTracer

internal class LinearADCoordinator(
    private val context: Context,
    private val placementType: PlacementType,
    private val callback: ILinearADCoordinatorCallback
) : AdvertiseCoordinator() {

    private var sspLoader: LinearADLoader? = null
    private var nativeLoader: LinearADNativeLoader? = null

    init {
        sspLoader = LinearADLoader(
            context = context,
            appKey = getSspID(),
            placementType = placementType,
            callback = CallbackSSPAD()
        )
        nativeLoader = LinearADNativeLoader(
            context = context,
            appKey = getNativeID(),
            callback = CallbackNativeAD()
        )
    }

    /**
     * True if either loader holds an ad; for example, when SSP failed but native then succeeded,
     * this returns true.
     */
    fun isLoaded(): Boolean = (sspLoader?.isLoaded() == true) || (nativeLoader?.isLoaded() == true)

    /**
     * Always starts with SSP; the native loader is reached only through an SSP failure or a
     * missing SSP loader.
     */
    override fun requestAD() {
        requestSSP()
    }

    override fun release() {
        // One try covers both releases, so an exception from the SSP loader skips the native
        // release and is logged rather than thrown.
        try {
            sspLoader?.release()
            nativeLoader?.release()
            LogTracer.i { "$TAG -> LinearADCoordinator -> release -> success" }
        } catch (e: Exception) {
            LogTracer.e { "$TAG -> LinearADCoordinator -> release -> exception(${e.message})" }
        }
    }

    override fun onResume() {
        LogTracer.i { "$TAG -> LinearADCoordinator -> onResume()" }
        sspLoader?.onResume()
        nativeLoader?.onResume()
    }

    override fun onPause() {
        LogTracer.i { "$TAG -> LinearADCoordinator -> onPause() " }
        sspLoader?.onPause()
        nativeLoader?.onPause()
    }

    /**
     * Falls back to the native loader when there is no SSP loader.
     */
    private fun requestSSP() {
        if (sspLoader != null) {
            sspLoader?.requestAD()
        } else {
            requestNative()
        }
    }

    /**
     * Last step of the chain: without a native loader, the caller is told of failure at once.
     */
    private fun requestNative() {
        if (nativeLoader != null) {
            nativeLoader?.requestAD()
        } else {
            this.callback.onFailure()
        }
    }

    /**
     * The when is exhaustive over PlacementType, so adding a new enum value requires a branch
     * here.
     */
    private fun getSspID(): String {
        return when (placementType) {
            PlacementType.TICKET -> AppConstants.Setting.Advertise.placement.cashTicket.linearSSP
            PlacementType.INAPP -> AppConstants.Setting.Advertise.placement.inApp.linearSSP
            PlacementType.CASH_BOX -> AppConstants.Setting.Advertise.placement.cashBox.linearSSP
            PlacementType.RV_TICKET -> AppConstants.Setting.Advertise.placement.rvTicket.linearSSP
        }
    }

    /**
     * TICKET uses the cash ticket popup native ID, while INAPP, CASH_BOX and RV_TICKET all use the
     * in-app linear native ID.
     */
    private fun getNativeID(): String {
        return when (placementType) {
            PlacementType.TICKET -> AppConstants.Setting.Advertise.placement.cashTicket.popupNative
            PlacementType.INAPP -> AppConstants.Setting.Advertise.placement.inApp.linearNative
            else -> AppConstants.Setting.Advertise.placement.inApp.linearNative
        }
    }


    /**
     * On SSP success the chain ends here; on failure it hands off to the native loader instead of
     * notifying the caller.
     */
    inner class CallbackSSPAD : ILinearADCallback {

        override fun onLoadSuccess(view: View) {
            callback.oSuccess(view)
            LogTracer.i { "$TAG -> LinearADCoordinator -> ${placementType.name} -> SSP -> onLoadSuccess" }
        }

        override fun onLoadFailed() {
            requestNative()
            LogTracer.i { "$TAG -> LinearADCoordinator -> ${placementType.name} -> SSP -> onLoadFailed -> Native -> requestLoad" }
        }

    }

    /**
     * The native loader is the last fallback, so both of its outcomes go straight to the caller's
     * callback.
     */
    inner class CallbackNativeAD : ILinearADCallback {

        override fun onLoadSuccess(view: View) {
            callback.oSuccess(view)
            LogTracer.i { "$TAG -> LinearADCoordinator -> ${placementType.name} -> Native -> onLoadSuccess" }
        }

        override fun onLoadFailed() {
            callback.onFailure()
            LogTracer.i { "$TAG -> LinearADCoordinator -> ${placementType.name} -> Native -> onLoadFailed" }
        }

    }

    enum class PlacementType {
        TICKET,
        INAPP,
        CASH_BOX,
        RV_TICKET,
    }

    companion object {
        const val NAME = "LinearADCoordinator"
    }

}
