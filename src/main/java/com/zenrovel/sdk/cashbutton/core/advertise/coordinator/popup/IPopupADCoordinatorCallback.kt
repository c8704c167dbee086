/*
 * Receives the final result of a popup ad request: a loaded view or failure.
 */
package com.zenrovel.sdk.cashbutton.core.advertise.coordinator.popup

import android.view.View

internal interface IPopupADCoordinatorCallback {

    fun oSuccess(adView: View)

    fun onFailure()
}
