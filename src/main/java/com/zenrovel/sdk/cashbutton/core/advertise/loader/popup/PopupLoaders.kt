/*
 * Two thin NativeViewLoader subclasses for popup placements. Each forwards its load result to an
 * IPopupADCallback.
 */
package com.zenrovel.sdk.cashbutton.core.advertise.loader.popup

import android.content.Context
import android.view.View
import com.zenrovel.sdk.cashbutton.core.advertise.loader.NativeViewLoader

/**
 * Receives either the loaded view or a failure, from whichever loader holds it.
 */
internal interface IPopupADCallback {
    fun onLoadSuccess(view: View)
    fun onLoadFailed()
}

/** The SSP ad of a popup placement. */
internal class PopupADLoader(context: Context, placementID: String, private val callback: IPopupADCallback) :
    NativeViewLoader(context, placementID) {
    /**
     * Results go straight to callback. An empty placementID fails on requestAD without a load.
     */
    override fun onLoadSuccess(view: View) = callback.onLoadSuccess(view)
    override fun onLoadFailed() = callback.onLoadFailed()
}

/** The native fallback of a popup placement. */
internal class PopupADNativeLoader(context: Context, placementID: String, private val callback: IPopupADCallback) :
    NativeViewLoader(context, placementID) {
    override fun onLoadSuccess(view: View) = callback.onLoadSuccess(view)
    override fun onLoadFailed() = callback.onLoadFailed()
}
