package com.zenrovel.sdk.cashbutton

import com.zenrovel.sdk.cashbutton.ui.CashButtonLayout

/** Answer of CashButtonLayout.init: the attached layout, or null when the button stays off. */
interface ICashButtonCallback {
    fun onSuccess(cashButtonLayout: CashButtonLayout?)
}
