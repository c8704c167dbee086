/*
 * Events a coordinator reports for its interstitial: loaded, failed, opened and closed.
 */
package com.zenrovel.sdk.cashbutton.core.advertise.coordinator.interstitial

internal interface IInterstitialADCoordinatorCallback {
    fun onLoaded()
    fun ondFailed()
    fun onOpened()
    fun onClosed()
}
