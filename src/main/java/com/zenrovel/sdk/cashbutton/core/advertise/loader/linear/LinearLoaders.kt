/*
 * Two thin NativeViewLoader subclasses for linear placements. Both forward their load results to
 * an ILinearADCallback, and they differ only in that LinearADLoader carries a PlacementType.
 */
package com.zenrovel.sdk.cashbutton.core.advertise.loader.linear

import android.content.Context
import android.view.View
import com.zenrovel.sdk.cashbutton.core.advertise.coordinator.linear.LinearADCoordinator
import com.zenrovel.sdk.cashbutton.core.advertise.loader.NativeViewLoader

/**
 * Receives either the loaded view or a failure, from whichever loader holds it.
 */
internal interface ILinearADCallback {
    fun onLoadSuccess(view: View)
    fun onLoadFailed()
}

/** The SSP banner of a linear placement. */
internal class LinearADLoader(
    context: Context,
    appKey: String,
    val placementType: LinearADCoordinator.PlacementType,
    private val callback: ILinearADCallback
) : NativeViewLoader(context, appKey) {
    /**
     * Results go straight to callback. placementType is not read here; it is only carried for the
     * loader's holder. appKey serves as NativeViewLoader's placement id, so an empty one fails on
     * requestAD.
     */
    override fun onLoadSuccess(view: View) = callback.onLoadSuccess(view)
    override fun onLoadFailed() = callback.onLoadFailed()
}

/** The native fallback of a linear placement. */
internal class LinearADNativeLoader(context: Context, appKey: String, private val callback: ILinearADCallback) :
    NativeViewLoader(context, appKey) {
    override fun onLoadSuccess(view: View) = callback.onLoadSuccess(view)
    override fun onLoadFailed() = callback.onLoadFailed()
}
