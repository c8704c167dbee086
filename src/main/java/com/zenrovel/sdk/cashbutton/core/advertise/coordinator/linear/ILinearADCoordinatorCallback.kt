/*
 * Receives the final result of a linear ad request: a ready ad view, or failure.
 */
package com.zenrovel.sdk.cashbutton.core.advertise.coordinator.linear

import android.view.View

interface ILinearADCoordinatorCallback {
    fun oSuccess(adView: View)
    fun onFailure()
}
