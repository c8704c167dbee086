package com.zenrovel.sdk.cashbutton.ui

import android.app.Activity
import com.zenrovel.sdk.cashbutton.ICashButtonCallback

/**
 * Captures an activity and callback so that CashButtonLayout.requestLoginFlow can be started later
 * by invoking this object.
 */
internal class CashButtonLayoutCompanionInit2(
    private val activity: Activity,
    private val callback: ICashButtonCallback,
) : () -> Unit {
    override fun invoke() = CashButtonLayout.requestLoginFlow(activity, callback)

}
