package com.zenrovel.sdk.cashbutton.ui

import com.zenrovel.sdk.cashbutton.CashButtonConfig

/**
 * Formats message text with CashButtonConfig's initialization flag and button status, both read at
 * the moment of the call.
 */
internal object CashButtonLayoutCompanionInit4 : () -> String {
    override fun invoke(): String {
        return "CashButton#SDK { isInitialized: ${CashButtonConfig.isInitialized}, cashButtonStatus:${CashButtonConfig.cashButtonStatus} }"
    }
}
