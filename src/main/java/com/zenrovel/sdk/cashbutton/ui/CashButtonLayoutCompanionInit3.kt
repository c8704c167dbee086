package com.zenrovel.sdk.cashbutton.ui

import com.google.android.gms.common.ConnectionResult

/**
 * Formats message text for a Google Play services availability code: success is true only when the
 * code equals ConnectionResult.SUCCESS, and the raw code is printed too.
 */
internal class CashButtonLayoutCompanionInit3(private val googlePlayServiceStatus: Int) : () -> String {
    override fun invoke(): String {
        return "CashButtonLayout -> isGooglePlayServicesAvailable -> { success:${googlePlayServiceStatus == ConnectionResult.SUCCESS}, value:${googlePlayServiceStatus} }"
    }
}
