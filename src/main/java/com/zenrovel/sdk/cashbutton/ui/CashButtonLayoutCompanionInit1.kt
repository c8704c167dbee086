package com.zenrovel.sdk.cashbutton.ui

/**
 * Supplies fixed message text naming the SDK's version name and code.
 */
internal object CashButtonLayoutCompanionInit1 : () -> String {
    override fun invoke(): String {
        return "CashButton#SDK { versionName:1.3.13, versionCode: 33 }"
    }
}
