/*
 * Receives load, failure, open and close events from an interstitial loader.
 */
package com.zenrovel.sdk.cashbutton.core.advertise.loader.interstitial

internal interface IInterstitialADCallback {
    fun onLoaded()
    fun ondFailed(reason: String)
    fun onOpened()
    fun onClosed()
}
