/*
 * Supplies message text telling whether the dashboard's first-show day preference is empty,
 * reading the preference again on each call.
 */
package com.zenrovel.sdk.cashbutton.ui

import com.zenrovel.sdk.cashbutton.core.repository.local.PrefRepository

internal object CashButtonLayoutActionCashButton1 : () -> String {
    override fun invoke(): String {
        return "NotifyHelper : PrefRepository.DashBoard.firstShowDay.isEmpty() ${PrefRepository.DashBoard.firstShowDay.isEmpty()}"
    }
}
