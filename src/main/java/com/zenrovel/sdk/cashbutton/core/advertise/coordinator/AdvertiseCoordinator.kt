package com.zenrovel.sdk.cashbutton.core.advertise.coordinator

/** Runs one placement's chain of ad loaders. */
internal abstract class AdvertiseCoordinator {
    val TAG: String get() = "CashButtonAD"

    abstract fun requestAD()
    abstract fun release()
    abstract fun onResume()
    abstract fun onPause()
}
