package com.zenrovel.sdk.cashbutton.core.advertise.loader

/** One ad source of a placement. */
interface AdvertiseLoader {
    val TAG: String get() = "CashButtonAD"

    fun requestAD()
    fun release()
    fun onResume()
    fun onPause()
}
